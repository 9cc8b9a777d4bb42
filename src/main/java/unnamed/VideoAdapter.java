/*
 * Lists saved videos with a thumbnail, a name and a delete button. A tap opens Activity_VideoView
 * with the video's path and a "videolist" origin. Delete removes the file, then its MediaStore
 * row, then tells the fragment which position to drop; the adapter itself never removes items from
 * its list.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import best.free.apps.studio.videomaker.lovevideomacker.R;
import best.free.apps.studio.videomaker.lovevideomacker.tovideo.activity.Activity_VideoView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

/** Saved videos in VideoListFragment: thumbnail and name; a tap plays, the delete button removes. */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.Holder> {
    Context context;
    ImageLoader imageLoader;
    VideoListFragment fragment;
    /**
     * Starts empty, so counting and binding work before setItems is first called.
     */
    ArrayList<VideoItem> items = new ArrayList<>();
    // The loader takes a frame of a "file://" video; a play icon stands in when it cannot.
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(android.R.drawable.ic_media_play)
            .showImageForEmptyUri(android.R.drawable.ic_media_play)
            .showImageOnFail(android.R.drawable.ic_media_play)
            .cacheInMemory(true).build();

    public VideoAdapter(Context context, ImageLoader imageLoader, VideoListFragment fragment) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.fragment = fragment;
    }

    /**
     * Keeps the given list itself, so changes the caller later makes to that same list show after
     * a notify.
     */
    public void setItems(ArrayList<VideoItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * For callers that changed the list in place and need every row rebound.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.row_video, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        VideoItem item = items.get(position);
        holder.name.setText(item.name);
        // Thumbnails are kept in the memory cache, so a path shown again gets its cached frame.
        imageLoader.displayImage("file://" + item.path, holder.thumb, options);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, Activity_VideoView.class);
                // The current adapter position is read at tap time, because rows shift after
                // deletions and the bound position may be stale.
                intent.putExtra("videourl", items.get(holder.getAdapterPosition()).path);
                intent.putExtra("fromactivity", "videolist");
                context.startActivity(intent);
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                VideoItem video = items.get(position);
                // The file is deleted first and the MediaStore row second; neither result is
                // checked before the fragment is told to drop the row.
                new File(video.path).delete();
                context.getContentResolver().delete(video.uri, null, null);
                // Passes the same position read above, before any change to the items.
                fragment.deleteVideo(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        ImageView thumb;
        TextView name;
        ImageButton delete;

        Holder(View view) {
            super(view);
            thumb = (ImageView) view.findViewById(R.id.ivVideoThumb);
            name = (TextView) view.findViewById(R.id.tvVideoName);
            delete = (ImageButton) view.findViewById(R.id.ivBtnDeleteVideo);
        }
    }
}
