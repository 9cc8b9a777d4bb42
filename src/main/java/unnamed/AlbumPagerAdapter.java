/*
 * Shows one album of AppData.albums as a three-column grid in which each tap picks or un-picks a
 * photo. The adapter always has a single page. Its constructor recounts the picks across all
 * albums into AppData.photoCount, and togglePick numbers every new pick from that counter. Picks
 * live in each MediaItem's selectedIndex, which is shared through AppData.albums. A photo's badge
 * shows its place among the picks made on these screens.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import best.free.apps.studio.videomaker.lovevideomacker.R;
import best.free.apps.studio.videomaker.lovevideomacker.tovideo.activity.Activity_DisplayAlbum;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/** The single page of Activity_DisplayAlbum: a grid of the album's photos in which photos are picked. */
public class AlbumPagerAdapter extends FragmentPagerAdapter {
    /**
     * This is an index into AppData.albums, not a bucket id.
     */
    int albumIndex;

    public AlbumPagerAdapter(FragmentManager fm, int viewMode, Activity_DisplayAlbum activity, ImageLoader imageLoader, int albumIndex) {
        super(fm);
        this.albumIndex = albumIndex;
        // photoCount is the number of photos picked so far in all albums of the list.
        int count = 0;
        for (AlbumGroup group : AppData.albums) {
            for (MediaItem item : group.images) {
                if (item.selectedIndex >= 0) count++;
            }
        }
        AppData.photoCount = count;
        Activity_DisplayAlbum.updateTitle();
    }

    @Override
    public Fragment getItem(int position) {
        PhotosFragment fragment = new PhotosFragment();
        Bundle args = new Bundle();
        // The "bucketid" argument carries the album's index; onCreateView reads it back under the
        // same key.
        args.putInt("bucketid", albumIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return 1;
    }

    public static class PhotosFragment extends BaseFragment {
        ArrayList<MediaItem> images;
        PhotoAdapter adapter;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.view_album_photos, container, false);
            // images is the album's own list in AppData.albums, so picks change the shared
            // MediaItem objects rather than copies.
            images = AppData.albums.get(getArguments().getInt("bucketid")).images;
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rvAlubmPhotos);
            // Three columns, matched by the row height of a third of the screen width set in
            // onCreateViewHolder.
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
            adapter = new PhotoAdapter();
            recyclerView.setAdapter(adapter);
            return view;
        }

        /**
         * Picks are numbered in pick order after the slides already chosen (AppData.selectedImages),
         * so Activity_DisplayAlbum's sort by selectedIndex keeps them in that order. Un-picking
         * closes the gap in every album.
         */
        void togglePick(int position) {
            MediaItem item = images.get(position);
            if (item.selectedIndex < 0) {
                // New picks are numbered after the earlier slides and picks. With 3 slides already
                // chosen and photoCount 2, this pick gets selectedIndex 5 and photoCount becomes
                // 3.
                item.selectedIndex = AppData.selectedImages.size() + AppData.photoCount;
                AppData.photoCount++;
            } else {
                int removed = item.selectedIndex;
                item.selectedIndex = -1;
                for (AlbumGroup group : AppData.albums) {
                    for (MediaItem other : group.images) {
                        // Un-picking index 4 lowers every pick above it by one in every album, so
                        // index 5 becomes 4 and the numbers stay gapless.
                        if (other.selectedIndex > removed) other.selectedIndex--;
                    }
                }
                AppData.photoCount--;
            }
            // Every row is rebound, because an un-pick can shift the badge numbers of rows other
            // than the tapped one.
            adapter.notifyItemRangeChanged(0, images.size());
            Activity_DisplayAlbum.updateTitle();
        }

        class PhotoAdapter extends RecyclerView.Adapter<PhotoHolder> {
            @Override
            public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_photo, parent, false);
                // Height equals a third of the screen width, so each cell is roughly square in the
                // three-column grid.
                view.getLayoutParams().height = AppData.getScreenWidth() / 3;
                return new PhotoHolder(view);
            }

            @Override
            public void onBindViewHolder(final PhotoHolder holder, int position) {
                MediaItem item = images.get(position);
                ImageLoader.getInstance().displayImage(item.uri.toString(), holder.photo);
                if (item.selectedIndex >= 0) {
                    // The badge shows a 1-based number among these picks. With 3 slides already
                    // chosen, selectedIndex 5 shows 3.
                    holder.pickNumber.setText(String.valueOf(item.selectedIndex - AppData.selectedImages.size() + 1));
                    holder.pickNumber.setVisibility(View.VISIBLE);
                } else {
                    holder.pickNumber.setVisibility(View.GONE);
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The holder's position is read at tap time, not captured at bind time, so
                        // a rebound holder toggles its current item.
                        togglePick(holder.getAdapterPosition());
                    }
                });
            }

            @Override
            public int getItemCount() {
                return images.size();
            }
        }
    }

    static class PhotoHolder extends RecyclerView.ViewHolder {
        ImageView photo;
        TextView pickNumber;

        PhotoHolder(View view) {
            super(view);
            photo = (ImageView) view.findViewById(R.id.ivPhoto);
            pickNumber = (TextView) view.findViewById(R.id.tvPickNumber);
        }
    }
}
