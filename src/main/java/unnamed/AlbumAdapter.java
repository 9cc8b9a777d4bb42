/*
 * The constructor sizes counts to the album list and fills it from the picks in AppData.albums.
 * refresh recounts every row, and updateCount sets one row from a count the caller supplies; each
 * then rebinds the rows it changed. Binding shows the count badge only when a row has picks, and a
 * tap hands the row's current position to Activity_AlbumList.openAlbum.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import best.free.apps.studio.videomaker.lovevideomacker.R;
import best.free.apps.studio.videomaker.lovevideomacker.tovideo.activity.Activity_AlbumList;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/** Rows of the album list: cover, folder name and how many of its photos are picked. */
public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.Holder> {
    Activity_AlbumList activity;
    ImageLoader imageLoader;
    ArrayList<Album> albums;
    int[] counts;

    public AlbumAdapter(Activity_AlbumList activity, ImageLoader imageLoader, ArrayList<Album> albums) {
        this.activity = activity;
        this.imageLoader = imageLoader;
        this.albums = albums;
        counts = new int[albums.size()];
        readCounts();
    }

    /** Row i shows the picks of AppData.albums.get(i), the group Activity_DisplayAlbum edits. */
    private void readCounts() {
        // Stops at the shorter of the two lists; rows without a matching AppData entry keep their
        // previous count, which is 0 right after construction.
        for (int row = 0; row < counts.length && row < AppData.albums.size(); row++) {
            int count = 0;
            for (MediaItem item : AppData.albums.get(row).images) {
                // Any selectedIndex of 0 or more counts the item as picked.
                if (item.selectedIndex >= 0) count++;
            }
            counts[row] = count;
        }
    }

    public void refresh() {
        readCounts();
        notifyDataSetChanged();
    }

    public void updateCount(int row, int count) {
        counts[row] = count;
        // Rebinds just this row, so the rest of the list keeps its state.
        notifyItemChanged(row);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.row_album, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        Album album = albums.get(position);
        imageLoader.displayImage(album.uri.toString(), holder.cover);
        holder.name.setText(album.bucketName);
        holder.count.setText(String.valueOf(counts[position]));
        holder.count.setVisibility(counts[position] > 0 ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at tap time rather than the one bound here, which later
                // changes to the list can make stale.
                activity.openAlbum(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        ImageView cover;
        TextView name, count;

        Holder(View view) {
            super(view);
            cover = (ImageView) view.findViewById(R.id.ivAlbumCover);
            name = (TextView) view.findViewById(R.id.tvAlbumName);
            count = (TextView) view.findViewById(R.id.tvAlbumCount);
        }
    }
}
