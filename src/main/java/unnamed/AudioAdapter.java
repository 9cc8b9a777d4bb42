/*
 * Binds each row of a device-audio cursor to a title and artist row. A tap returns the track's
 * file path and title as the activity result and closes the screen. One cursor serves every row,
 * and the row count is kept beside it.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import best.free.apps.studio.videomaker.lovevideomacker.R;

/** Rows of the device's audio; a tap hands the track back to the caller of Activity_AudioSelect. */
public class AudioAdapter extends RecyclerView.Adapter<AudioAdapter.Holder> {
    Context context;
    Cursor cursor;
    /**
     * The count is stored apart from the cursor. In updateCursor the caller supplies it, and it
     * must not exceed the cursor's rows or moveToPosition will land past the end.
     */
    int count;

    public AudioAdapter(Context context, Cursor cursor) {
        this.context = context;
        this.cursor = cursor;
        this.count = cursor.getCount();
    }

    public void updateCursor(Cursor cursor, int count) {
        this.cursor = cursor;
        this.count = count;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_audio, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // All rows share this cursor, so it is moved to the row before any column is read.
        cursor.moveToPosition(position);
        // Path and title are captured at bind time because the cursor will have moved to other
        // rows by the time of the tap.
        final String path = cursor.getString(cursor.getColumnIndex("_data"));
        final String title = cursor.getString(cursor.getColumnIndex("title"));
        holder.title.setText(title);
        holder.artist.setText(cursor.getString(cursor.getColumnIndex("artist")));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter's context must be an Activity; any other context fails this cast.
                Activity activity = (Activity) context;
                // The caller reads the track from the "audiopath" and "audioname" extras.
                activity.setResult(Activity.RESULT_OK, new Intent().putExtra("audiopath", path).putExtra("audioname", title));
                activity.finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        return count;
    }

    static class Holder extends RecyclerView.ViewHolder {
        TextView title;
        TextView artist;

        Holder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.tvAudioTitle);
            artist = (TextView) v.findViewById(R.id.tvAudioArtist);
        }
    }
}
