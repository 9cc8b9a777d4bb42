/*
 * Lists song file names and, on a tap, either ends the hosting activity with the song's path and
 * display name as its result, or asks the fragment to download the song. Whether a song is local
 * is read at tap time from MusicListFragment.musicFiles, so a song added there after binding is
 * handed back on its next tap without a rebind.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import best.free.apps.studio.videomaker.lovevideomacker.R;

import java.util.ArrayList;

/**
 * Song file names of the app's music folder and of the server list. A song on disk is handed back
 * to the caller of Activity_AudioSelect; any other is downloaded first.
 */
public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.Holder> {
    Context context;
    ArrayList<String> musicNames;
    MusicListFragment fragment;

    public MusicAdapter(Context context, ArrayList<String> musicNames, MusicListFragment fragment) {
        this.context = context;
        this.musicNames = musicNames;
        this.fragment = fragment;
    }

    /**
     * Keeps the given list itself rather than a copy, so later changes the caller makes to that
     * list show up after the next notify.
     */
    public void updateMusicList(ArrayList<String> musicNames) {
        this.musicNames = musicNames;
        notifyDataSetChanged();
    }

    /** "love1.mp3" is shown and returned as "Love1". */
    static String displayName(String fileName) {
        // A dot at index 0 is not taken as an extension, so ".mp3" stays whole, while "a.b.mp3"
        // becomes "A.b".
        int dot = fileName.lastIndexOf('.');
        String name = dot > 0 ? fileName.substring(0, dot) : fileName;
        return name.substring(0, 1).toUpperCase() + name.substring(1);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_music, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final String fileName = musicNames.get(position);
        final String name = displayName(fileName);
        holder.name.setText(name);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MusicListFragment.musicFiles.contains(fileName)) {
                    String path = Environment.getExternalStorageDirectory().getPath() + "/"
                            + context.getResources().getString(R.string.app_folder_name) + "/music/" + fileName;
                    // The context is cast to Activity, so this adapter must be built with the
                    // hosting activity; setResult comes before finish so that the result reaches
                    // the caller.
                    Activity activity = (Activity) context;
                    activity.setResult(Activity.RESULT_OK, new Intent().putExtra("audiopath", path).putExtra("audioname", name));
                    activity.finish();
                } else {
                    fragment.downloadMusic(fileName);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return musicNames.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        TextView name;

        Holder(View v) {
            super(v);
            name = (TextView) v.findViewById(R.id.tvMusicName);
        }
    }
}
