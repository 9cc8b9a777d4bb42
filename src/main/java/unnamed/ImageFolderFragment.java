/*
 * Shows the app's saved slide folders and turns a chosen one into a fresh image selection.
 * loadFolders scans the app folder on external storage. It keeps each subfolder that holds
 * frame_00001.jpg, deletes the others, and gives a FolderAdapter a reference back to this
 * fragment. startPrepareTask runs PrepareFolderTask, which calls prepareFolder off the UI thread
 * to copy the folder's frames into tmp, fill AppData.selectedImages and store the items in
 * AlbumDatabase. On success the task deletes the source folder and opens Activity_SelectImage with
 * the folder name.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;
import com.nostra13.universalimageloader.core.ImageLoader;

import best.free.apps.studio.videomaker.lovevideomacker.R;
import best.free.apps.studio.videomaker.lovevideomacker.tovideo.activity.Activity_SelectImage;
import best.free.apps.studio.videomaker.lovevideomacker.tovideo.utils.PreferenceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;

@SuppressLint("ValidFragment")
public class ImageFolderFragment extends BaseFragment {
    RecyclerView recyclerView;
    FolderAdapter adapter;

    Context context;
    /**
     * Shared by PrepareFolderTask's onPreExecute and onPostExecute; each task run replaces it with
     * a new dialog.
     */
    ProgressDialog progressDialog = null;
    /**
     * Static and replaced by each loadFolders call, so it holds the result of the latest scan by
     * any instance.
     */
    public static ArrayList<String> folderNames;
    ImageLoader imageLoader;

    public ImageFolderFragment(Context context,ImageLoader imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
    }

    /**
     * Deletes only .jpg and .png files directly inside tmp; subfolders and any other files, such
     * as .nomedia, stay.
     */
    private void clearTempFolder() {
        File myDir = new File(Environment.getExternalStorageDirectory().getPath()+"/"+getResources().getString(R.string.app_folder_name)+"/tmp");
        if(myDir.exists()){
            File[] files = myDir.listFiles();
            if(files!=null){
                for(File file : files){
                    if(file.getName().endsWith(".jpg")||file.getName().endsWith(".png")){
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * Must run after setupRecycler, because it sets the adapter on recyclerView. The four excluded
     * names are never listed or deleted. Any other subfolder without frame_00001.jpg is removed
     * with all its contents during the scan.
     */
    private void loadFolders() {
        folderNames = new ArrayList<>();
        File myDir = new File(Environment.getExternalStorageDirectory().getPath()+"/"+getResources().getString(R.string.app_folder_name));
        // list() returns null when the folder cannot be read; this check skips the scan in that
        // case.
        if(myDir.exists()&&myDir.list()!=null){
            for(String folder : myDir.list()){
                File subFolder = new File(myDir.getAbsolutePath()+"/"+folder);
                if(subFolder.isDirectory()&&!subFolder.getName().equals("music")&&!subFolder.getName().equals("Themes")&&!subFolder.getName().equals("tmp")&&!subFolder.getName().equals("QyzxcTmp")){
                    File check = new File(subFolder, "frame_00001.jpg");
                    if(check.exists()){
                        folderNames.add(folder);
                    }else{
                        deleteFolder(subFolder.getAbsolutePath());
                    }
                }
            }
        }
        adapter = new FolderAdapter(context,imageLoader,ImageFolderFragment.this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Works depth first: children are deleted before their directory, since File.delete fails on a
     * non-empty directory. The first failed delete stops the walk and returns false; a plain file
     * is just deleted.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (String child : fileOrDirectory.list())
                if(!deleteRecursive(new File(fileOrDirectory, child)))
                    return false;
        return fileOrDirectory.delete();
    }

    /**
     * Same 300 pixels of extra layout space as the other lists, so rows are laid out before they
     * scroll into view.
     */
    private void setupRecycler(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rvAlubmPhotos);
        LinearLayoutManager recyclerViewLayoutManager = new LinearLayoutManager(context){
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                return 300;
            }
        };
        recyclerView.setLayoutManager(recyclerViewLayoutManager);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_album_photos, container, false);

        setupRecycler(view);
        // loadFolders needs recyclerView, so setupRecycler has to run first.
        loadFolders();

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * prepareFolder runs off the UI thread. Any exception becomes false, so no activity is
     * started, the source folder is kept and a toast says so.
     */
    class PrepareFolderTask extends AsyncTask<Void,Void,Boolean> {
        /**
         * Folder name relative to the app folder, used by prepareFolder, by deleteFolder and as
         * the intent extra.
         */
        String folderName = "";

        public PrepareFolderTask(String name){
            this.folderName = name;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the user waits until onPostExecute dismisses it.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Preparing data...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean success;
            try{
                prepareFolder(folderName);
                success = true;
            }catch (Exception e){
                success = false;
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean done) {
            super.onPostExecute(done);
            // Only success deletes the source folder and opens Activity_SelectImage.
            if (progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            if(done){
                // Selected items point at the copies in tmp, so removing the source folder here
                // leaves them in place.
                deleteFolder(folderName);
                Intent start = new Intent(context,Activity_SelectImage.class);
                start.putExtra("foldername",folderName);
                // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing
                // Activity_SelectImage in its task, and FLAG_ACTIVITY_NEW_TASK lets the start work
                // from a context that is not an activity.
                start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(start);
            }else{
                Toast.makeText(context, "Error in Preparing Data...", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Each call creates and starts a new task.
     */
    public void startPrepareTask(String folderName){
        new PrepareFolderTask(folderName).execute();
    }

    /**
     * Results go into the shared AppData.selectedImages list, which is cleared first, and into
     * AlbumDatabase.
     */
    private void prepareFolder(String folder){
        FileChannel inChannel = null;
        // Clearing first means the list holds only this folder's frames once the call returns.
        if(AppData.selectedImages.size()>0){
            AppData.selectedImages.clear();
        }
        // The catch block repeats the same temp-dir and copy steps as the code after it, for the
        // case where the database cannot be opened, and then returns.
        AlbumDatabase db = null;
        try{
            // open may throw IOException; the catch branch then sets db to null and finishes with
            // no database inserts.
            db = new AlbumDatabase(context);
            db.open();
        }catch (IOException io){
            io.printStackTrace();
            db = null;
            String tmpDirPath = Environment.getExternalStorageDirectory().getPath() + "/"+getResources().getString(R.string.app_folder_name) + "/tmp";
            File tmpFile = new File(tmpDirPath);
            // An existing tmp folder is emptied of images. A new one gets an empty .nomedia file,
            // which tells the media scanner to skip the folder.
            if(tmpFile.exists()){
                clearTempFolder();
            }else{
                tmpFile.mkdirs();
                File nomedia = new File(tmpFile, ".nomedia");
                try{
                    nomedia.createNewFile();
                }catch (IOException ex){
                    ex.printStackTrace();
                }
            }

            File myDir = new File(Environment.getExternalStorageDirectory().getPath()+"/"+getResources().getString(R.string.app_folder_name)+"/" + folder);
            if(myDir.exists()){
                File[] files = myDir.listFiles();
                if(files!=null){
                    // File sorts by path name, and the five-digit zero padding makes that order
                    // the frame order, e.g. frame_00002.jpg before frame_00010.jpg.
                    Arrays.sort(files);
                    for(File file : files){
                        // Every slide frame_ file is copied to tmp and recorded; the thumbnail
                        // frame_00000.jpg is deleted from the source folder.
                        if(file.getName().startsWith("frame_")){
                            if(!file.getName().equals("frame_00000.jpg")){
                                GalleryItem galleryItem = new GalleryItem();
                                galleryItem.imageId = -1;
                                File tmpCopy = new File(tmpFile, file.getName());
                                try {
                                    inChannel = new FileInputStream(file).getChannel();
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                                // Try-with-resources closes both channels after each copy,
                                // inChannel included.
                                try (FileChannel source = inChannel; FileChannel target = new FileOutputStream(tmpCopy).getChannel()) {
                                    // transferFrom copies the source's full size into the target,
                                    // starting at position 0.
                                    target.transferFrom(source, 0, source.size());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                // The item records the tmp copy's path, not the source's.
                                galleryItem.path = tmpDirPath + "/"+file.getName();
                                galleryItem.position = -1;
                                galleryItem.isExtra = false;
                                galleryItem.isLocalFile = true;
                                // id comes from a persistent counter that is bumped once per
                                // item, e.g. counter 7 gives id 7 and stores 8.
                                galleryItem.id = PreferenceManager.getImageCounter();
                                PreferenceManager.setImageCounter(galleryItem.id + 1);
                                AppData.selectedImages.add(galleryItem);
                                // db is null in this branch, so nothing is inserted.
                                if(db!=null){
                                    db.insertImage(galleryItem);
                                }
                            }else{
                                file.delete();
                            }
                        }
                    }
                }
            }
            if(db!=null){
                db.close();
            }
            return;
        }
        // Reached only when the database opened; the steps match the catch branch, except that
        // each item is also inserted.
        String tmpDirPath = Environment.getExternalStorageDirectory().getPath() + "/"+getResources().getString(R.string.app_folder_name) + "/tmp";
        File tmpFile = new File(tmpDirPath);
        if(tmpFile.exists()){
            clearTempFolder();
        }else{
            tmpFile.mkdirs();
            File nomedia = new File(tmpFile, ".nomedia");
            try{
                nomedia.createNewFile();
            }catch (IOException e){
                e.printStackTrace();
            }

        }

        // Example: a folder holding frame_00000.jpg, frame_00001.jpg and frame_00002.jpg, with the
        // counter at 7, yields two items with ids 7 and 8. It leaves the counter at 9 and deletes
        // frame_00000.jpg; files whose names do not start with frame_ are left alone.
        File myDir = new File(Environment.getExternalStorageDirectory().getPath()+"/"+getResources().getString(R.string.app_folder_name)+"/" + folder);
        if(myDir.exists()){
            File[] files = myDir.listFiles();
            if(files!=null){
                Arrays.sort(files);
                for(File file : files){
                    if(file.getName().startsWith("frame_")){
                        if(!file.getName().equals("frame_00000.jpg")){
                            GalleryItem galleryItem = new GalleryItem();
                            galleryItem.imageId = -1;
                            File tmpCopy = new File(tmpFile, file.getName());
                            try {
                                inChannel = new FileInputStream(file).getChannel();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                            try (FileChannel source = inChannel; FileChannel target = new FileOutputStream(tmpCopy).getChannel()) {
                                target.transferFrom(source, 0, source.size());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            galleryItem.path = tmpDirPath + "/"+file.getName();
                            galleryItem.position = -1;
                            galleryItem.isExtra = false;
                            galleryItem.isLocalFile = true;
                            galleryItem.id = PreferenceManager.getImageCounter();
                            PreferenceManager.setImageCounter(galleryItem.id + 1);
                            AppData.selectedImages.add(galleryItem);
                            // db is not null here, because open succeeded.
                            db.insertImage(galleryItem);
                        }else{
                            file.delete();
                        }
                    }
                }
            }
        }
        // Closes the database once every insert is done.
        if(db!=null){
            db.close();
        }
    }

    /**
     * Resolves folderName under the app folder and removes it with everything inside; the boolean
     * from deleteRecursive is discarded.
     */
    public void deleteFolder(String folderName){
        File myDir = new File(Environment.getExternalStorageDirectory().getPath()+"/"+getResources().getString(R.string.app_folder_name)+"/" + folderName);
        deleteRecursive(myDir);
    }

}
