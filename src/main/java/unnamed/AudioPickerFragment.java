/*
 * Lists audio from the device media store in a RecyclerView and narrows the list when a local
 * "searchmusic" broadcast arrives. buildCursor turns the current filter into one SQL selection
 * with positional arguments. It runs that selection on the external and internal audio tables and
 * joins the two results in a MergeCursor that the host activity manages. onCreateView builds the
 * first, unfiltered list and registers the receiver. Each broadcast then calls refreshAdapter,
 * which swaps a new cursor into the adapter and closes the previous one; the receiver stays
 * registered until onDestroy.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MergeCursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import best.free.apps.studio.videomaker.lovevideomacker.R;
import best.free.apps.studio.videomaker.lovevideomacker.tovideo.activity.Activity_AudioSelect;

import java.util.ArrayList;

/**
 * Context is the one passed to the constructor, and every list's cursor is managed by it as an
 * Activity_AudioSelect, so this fragment only works inside that activity.
 */
@SuppressLint("ValidFragment")
public class AudioPickerFragment extends BaseFragment {
    RecyclerView recyclerView;
    AudioAdapter adapter;
    
    Context context;
    /**
     * Chooses the selection in buildCursor: when true, any path matches; while false, which is its
     * default, only paths ending in an extension from AudioFormats match.
     */
    private boolean showAll;

    /**
     * Handles "searchmusic" broadcasts, whose "message" extra is the search text. A missing extra
     * arrives as null, and buildCursor treats null like an empty filter, so no search clause is
     * added.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String search = intent.getStringExtra("message");
            refreshAdapter(search);
        }
    };

    /**
     * The two projections differ only in their last entry, the table's content URI wrapped in
     * double quotes as an extra selected column.
     */
    private static final String[] projectionInternal = new String[] {
            "_id", "_data", "title", "artist", "album", "is_ringtone",
            "is_alarm", "is_notification", "is_music",
            "\"" + MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "\"" };
    private static final String[] projectionExternal = new String[] {
            "_id", "_data", "title", "artist", "album", "is_ringtone",
            "is_alarm", "is_notification", "is_music",
            "\"" + MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "\"" };

    private Cursor queryInternal(String selection, String[] selectionArgs) {
        // Rows come back ordered by title_key. The activity manages only the merged cursor of
        // buildCursor, whose close also closes this one.
        return context.getContentResolver().query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, projectionInternal, selection, selectionArgs,
                "title_key");
    }

    /**
     * Same query on the external volume; buildCursor puts these rows ahead of the internal ones in
     * the merged cursor.
     */
    private Cursor queryExternal(String selection, String[] selectionArgs) {
        return context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projectionExternal, selection, selectionArgs,
                "title_key");
    }

    private void setupRecycler(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rvAlubmPhotos);
        // Returning 300 from getExtraLayoutSpace makes the layout manager lay out 300 extra pixels
        // beyond the visible area, so rows near the edge are ready before they scroll in.
        LinearLayoutManager recyclerViewLayoutManager = new LinearLayoutManager(context) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                return 300;
            }
        };
        recyclerView.setLayoutManager(recyclerViewLayoutManager);
        // An empty filter adds no search clause, so the first list shows every file the extension
        // selection allows.
        Cursor cursor = this.buildCursor("");
        adapter = new AudioAdapter(context, cursor);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Does nothing until setupRecycler has created the adapter.
     */
    private void refreshAdapter(String search) {
        if (adapter != null) {
            Cursor old = adapter.cursor;
            Cursor cursor = this.buildCursor(search);
            int count = cursor.getCount();
            // The adapter is switched to the new cursor before the old one is closed, so it never
            // reads from a closed cursor.
            adapter.updateCursor(cursor, count);
            // The replaced cursor is released now rather than when the activity is destroyed.
            ((Activity_AudioSelect) context).stopManagingCursor(old);
            old.close();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_album_photos, container, false);

        setupRecycler(view);

        // Registered through the stored context; onDestroy unregisters through the same
        // LocalBroadcastManager instance.
        LocalBroadcastManager.getInstance(context).registerReceiver(refreshReceiver, new IntentFilter("searchmusic"));

        return view;
    }
    public AudioPickerFragment(Context context) {
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Shows a toast only for read-only, shared or absent storage. The fragment still builds
        // its list in each of these cases.
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            Toast.makeText(context,getResources().getText(R.string.sdcard_readonly),Toast.LENGTH_SHORT).show();
        } else if (status.equals(Environment.MEDIA_SHARED)) {
            Toast.makeText(context,getResources().getText(R.string.sdcard_shared),Toast.LENGTH_SHORT).show();
        } else if (!status.equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(context,getResources().getText(R.string.no_sdcard),Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Builds the selection and its arguments side by side, and likeArgs must receive values in the
     * same order as the ? markers appear in where. Example, with mp3 and ogg as extensions and
     * filter "love": where = "(((_data LIKE ?) OR (_data LIKE ?)) AND (_data NOT LIKE ?) AND
     * ((title LIKE ?) OR (artist LIKE ?) OR (album LIKE ?)))" and the arguments are "%.mp3",
     * "%.ogg", "%espeak-data/scratch%", "%love%", "%love%", "%love%".
     */
    Cursor buildCursor(String filter) {
        String where = null;
        String whereArgs[] = null;
        ArrayList<String> likeArgs = new ArrayList<String>();
        // This zero-length array only gives toArray its element type; toArray allocates a
        // correctly sized array when the list holds any items.
        whereArgs = new String[likeArgs.size()];

        if (showAll) {
            where = MediaStore.Audio.Media.DATA + " LIKE ?";
            likeArgs.add("%");
        } else {
            String extensionClause = "(";

            for (String extension : AudioFormats.getExtensions()) {
                likeArgs.add("%." + extension);
                // A length above 1 means a term already follows the opening parenthesis, so " OR "
                // goes only between terms.
                if (extensionClause.length() > 1) {
                    extensionClause += " OR ";
                }
                extensionClause += "(" + MediaStore.Audio.Media.DATA + " LIKE ?)";
            }

            where = extensionClause + ")";

            where += " AND (" + MediaStore.Audio.Media.DATA + " NOT LIKE ?)";
            // Any path containing this fragment is excluded.
            likeArgs.add("%espeak-data/scratch%");
        }

        // Wildcards on both sides turn the filter into a substring match on title, artist or
        // album.
        if (filter != null && filter.length() > 0) {
            filter = "%" + filter + "%";
            where = "(" + where + " AND ((" + MediaStore.Audio.Media.TITLE
                    + " LIKE ?) OR (" + MediaStore.Audio.Media.ARTIST
                    + " LIKE ?) OR (" + MediaStore.Audio.Media.ALBUM
                    + " LIKE ?)))";
            likeArgs.add(filter);
            likeArgs.add(filter);
            likeArgs.add(filter);
        }

        whereArgs = likeArgs.toArray(whereArgs);

        // MergeCursor concatenates rather than interleaves: all external rows in title_key order
        // come first, then all internal rows in title_key order. refreshAdapter later stops the
        // activity's management of this cursor before closing it.
        Cursor c = new MergeCursor(new Cursor[] {
                queryExternal(where, whereArgs), queryInternal(where, whereArgs) });
        ((Activity_AudioSelect) context).startManagingCursor(c);

        return c;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration made in onCreateView.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }
}
