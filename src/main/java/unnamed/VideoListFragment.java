/*
 * Lists the media-store videos stored under the app's folder, newest first, and lets an entry be
 * removed from the list. onCreateView takes the host activity as context and queries the external
 * video table. It turns each row into a VideoItem with its content URI. It then shows either the
 * RecyclerView or a clickable empty view that asks the host MainActivity to create a new video.
 * deleteVideo drops one entry from the same videos list the adapter was given and switches between
 * the two views.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.nostra13.universalimageloader.core.ImageLoader;

import best.free.apps.studio.videomaker.lovevideomacker.R;
import best.free.apps.studio.videomaker.lovevideomacker.tovideo.imagealbumselection.MainActivity;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class VideoListFragment extends BaseFragment {
    RecyclerView recyclerView;
    VideoAdapter adapter;
    RelativeLayout emptyView;

    /**
     * Held here and passed to the adapter with setItems; deleteVideo edits it and passes it again.
     */
    ArrayList<VideoItem> videos = new ArrayList<>();
    Context context;
    ImageLoader imageLoader;

    /**
     * The system recreates the fragment with this constructor; onCreateView takes the context from
     * the host activity, and the loader is the shared one.
     */
    public VideoListFragment() {
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * onCreateView replaces the stored context with getActivity().
     */
    public VideoListFragment(Context context,ImageLoader imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
    }

    /**
     * Returns the row id as text; it is appended to the table URI to form the item's content URI,
     * e.g. id 42 gives EXTERNAL_CONTENT_URI followed by "/42".
     */
    private String getIdFromCursor(Cursor videoCursor) {
        int idColumn = videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
        return String.valueOf(videoCursor.getLong(idColumn));
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException for a column the cursor lacks, so
     * columnName must be one of the projected columns.
     */
    private String getColumnValue(Cursor videoCursor,String columnName) {
        int column = videoCursor.getColumnIndexOrThrow(columnName);
        return videoCursor.getString(column);
    }

    private void setupRecycler(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rvAlubmPhotos);
        LinearLayoutManager recyclerViewLayoutManager = new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false){
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                return 300;
            }
        };
        recyclerView.setLayoutManager(recyclerViewLayoutManager);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_video_list, container, false);
        // getActivity() is null when the fragment is not attached. In that case no query runs and
        // the view is returned without an adapter.
        context = getActivity();

        emptyView = (RelativeLayout)view.findViewById(R.id.noVideo);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the host activity to be a MainActivity.
                if(context!=null){
                   ((MainActivity)context).createNewVideo();
                }
            }
        });
        setupRecycler(view);
        if(context!=null){
            String[] projection = {
                    MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.DISPLAY_NAME,
                    MediaStore.Video.Media.SIZE,
                    MediaStore.Video.Media.DURATION,
                    MediaStore.Video.Media.DATE_ADDED
            };
            // Matches any path that contains "/<app folder name>/", at any depth.
            String selection = MediaStore.Video.Media.DATA
                    + " like ? ";
            String[] selectionArgs = new String[]{
                    "%/"+getResources().getString(R.string.app_folder_name)+"/%"
            };

            String sortOrder = MediaStore.Video.Media.DATE_TAKEN + " DESC";
            Cursor videoCursor = context.getContentResolver().
                    query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, sortOrder);
            // Same stepping as in ThemeListFragment2, e.g. 25 rows give 0, 10, 20, 30.
            AppData.positions.clear();
            int index = 0;
            int position = 0;
            for(int i=0; i<videoCursor.getCount(); i++){
                position=index;
                AppData.positions.add(position);
                index = index + 10;
                if(position>videoCursor.getCount()){
                    break;
                }
            }
            // A recreated view lists the videos again, so the old entries go first.
            videos.clear();
            // moveToFirst must succeed before any column is read. Each row then yields exactly one
            // VideoItem.
            if(videoCursor.getCount() > 0 && videoCursor.moveToFirst()) {
                do {
                    String id = getIdFromCursor(videoCursor);
                    Uri filePathUri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                    String path = getColumnValue(videoCursor, MediaStore.Video.Media.DATA);
                    String name = getColumnValue(videoCursor, MediaStore.Video.Media.DISPLAY_NAME);
                    VideoItem item = new VideoItem(name,path,filePathUri);
                    videos.add(item);
                } while(videoCursor.moveToNext());

                adapter = new VideoAdapter(context,imageLoader,this);
                recyclerView.setAdapter(adapter);
                adapter.setItems(videos);
                if(videoCursor.getCount()>0){
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }else{
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
                // The items hold the strings and URIs already read, so the cursor can be closed
                // once the list is built.
                videoCursor.close();
            }else{
                // Reached when there are no rows, so videos stays empty and the empty view is
                // shown.
                adapter = new VideoAdapter(context,imageLoader,this);
                recyclerView.setAdapter(adapter);
                adapter.setItems(videos);
                if(videoCursor.getCount()>0){
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }else{
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
                videoCursor.close();
            }
        }

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * position must be a valid index into videos, or remove throws IndexOutOfBoundsException. The
     * call also needs the adapter that onCreateView creates. Only the in-memory list changes here,
     * and the dialog is shown and dismissed within this same call.
     */
    public void deleteVideo(final int position){
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Deleting Video....");
        progressDialog.setCancelable(false);
        progressDialog.show();
        videos.remove(position);
        adapter.setItems(videos);
        adapter.refresh();
        // An empty list after removal brings back the empty view.
        if(videos.size()<=0){
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }else{
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        if(context!=null){
            Toast.makeText(context, "Video Deleted Successfully", Toast.LENGTH_SHORT).show();
        }
        if (progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }
}
