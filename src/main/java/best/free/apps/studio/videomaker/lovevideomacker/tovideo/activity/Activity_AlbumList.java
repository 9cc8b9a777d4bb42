/*
 * Shows the device's image buckets from MediaStore as rows in a RecyclerView behind a reveal
 * animation, then gathers every pick made on child screens into one list for Activity_SelectImage.
 * onResume starts LoadAlbumsTask while either album list is empty. Its background query fills the
 * local albums list with one cover row per bucket and the shared AppData.albums with every image
 * of each bucket, and its onPostExecute binds the adapter. Results from child screens refresh the
 * adapter or update its row counts. The Next button shows a progress dialog and, when an
 * interstitial is loaded, the ad. It then chains BuildMediaListTask, which copies picks into
 * AppData.selectedImages and the database, and SortAndOpenTask, which sorts them and opens the
 * selection screen. The tasks share the progressDialog field and the static AppData lists.
 */
package best.free.apps.studio.videomaker.lovevideomacker.tovideo.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import best.free.apps.studio.videomaker.lovevideomacker.R;
import best.free.apps.studio.videomaker.lovevideomacker.tovideo.utils.PreferenceManager;
import best.free.apps.studio.videomaker.lovevideomacker.tovideo.view.CustomTextView;
import best.free.apps.studio.videomaker.lovevideomacker.tovideo.view.RevealBackgroundView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import unnamed.AlbumAdapter;
import unnamed.AlbumDatabase;
import unnamed.AlbumGroup;
import unnamed.Album;
import unnamed.AppData;
import unnamed.BaseActivity;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import unnamed.GalleryItem;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import unnamed.MediaItem;

/**
 * Lists the device's image folders (MediaStore buckets), one row per bucket, leaving out the app's
 * own folder. When Next is pressed, every picked image, video, externalImages entry and extraImages
 * entry is gathered into AppData.selectedImages before Activity_SelectImage opens.
 */
public class Activity_AlbumList extends BaseActivity implements RevealBackgroundView.OnStateChangeListener {

    /**
     * Read from the "instaidx" extra in onCreate and passed on to Activity_DisplayAlbum and
     * Activity_SelectImage. Being static, it keeps the last launch's value when a new intent
     * carries no extras.
     */
    static int instaIndex = 0;

    RelativeLayout parentLayout;
    RecyclerView albumListView;
    CustomTextView toolbarTitle;

    RevealBackgroundView revealBackground;
    /**
     * Only loadAlbums uses this cursor, and it closes it after walking all rows.
     */
    Cursor cursor;
    private LayoutInflater inflater;
    private InterstitialAd interstitialAd;
    /**
     * Stays null until a load finds at least one cover row, which is why onActivityResult checks
     * it before refreshing or updating counts.
     */
    AlbumAdapter albumAdapter;
    ImageLoader imageLoader;

    ImageButton backButton, nextButton;
    LinearLayout layoutContainer;
    Context context;
    Toolbar toolbar;
    /**
     * Items of the bucket currently being collected in loadAlbums; a fresh list is started each
     * time the bucket id changes.
     */
    ArrayList<MediaItem> albumItems = null;
    /**
     * One cover row per bucket, handed to the adapter. It is a fresh list before each load, so the
     * adapter of an earlier load keeps its own list.
     */
    ArrayList<Album> albums = null;

    /**
     * Bucket id of the group being filled in loadAlbums, compared with each row to detect where
     * one bucket ends.
     */
    String currentBucketId = "";

    /**
     * @param savedInstanceState If the activity is being re-initialized after
     *                           previously being shut down then this Bundle contains the data it most
     *                           recently supplied in {@link #onSaveInstanceState(Bundle)}.<br><b><i>Note: Otherwise it is null</i></b>
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_list);

        // Keeps the display on while this screen is shown; onDestroy clears the flag again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Loading starts here so the ad may be ready by the time Next is pressed; if it is not,
        // Next skips the ad.
        initInterstitialAd();

        // context must be set before initAlbumList, which passes it to the layout manager.
        context = this;
        initImageLoader();

        if (getIntent() != null) {
            if (getIntent().getExtras() != null) {
                // Defaults to 0 when the extra is missing but other extras exist.
                instaIndex = getIntent().getIntExtra("instaidx", 0);
            }
        }

        parentLayout = (RelativeLayout) findViewById(R.id.rlParentView);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // initViews must run before setupReveal, which uses revealBackground. initAlbumList must
        // run before the reveal, because onStateChange sets albumListView's visibility.
        initViews();
        initAlbumList();
        setupReveal(savedInstanceState);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    private void setupReveal(Bundle savedInstanceState) {
        revealBackground.setFillPaintColor(Color.parseColor("#ffffff"));
        revealBackground.setOnStateChangeListener(this);
        // A null bundle means a fresh launch, so the animation starts from the caller's location.
        // With no location extra, no animation is started here. A recreated activity jumps
        // straight to the finished state, so the list is visible at once.
        if (savedInstanceState == null) {
            final int[] revealLocation = getIntent().getIntArrayExtra("reveal_start_location");
            if (revealLocation != null) {
                revealBackground.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // The listener removes itself so the reveal starts only on the first
                        // pre-draw, when the view has its size; returning true lets that frame
                        // draw.
                        revealBackground.getViewTreeObserver().removeOnPreDrawListener(this);
                        revealBackground.startFromLocation(revealLocation);
                        return true;
                    }
                });
            }
        } else {
            revealBackground.showFinished();
        }
    }

    @Override
    public void onStateChange(int state) {
        // The list is hidden for every state except finished, so rows appear only once the reveal
        // has covered the screen.
        if (state == RevealBackgroundView.STATE_FINISHED)
            albumListView.setVisibility(View.VISIBLE);
        else
            albumListView.setVisibility(View.INVISIBLE);
    }

    //================================================= Static Launch Method =======================================================================

    public static void launch(int[] revealStartLocation, final Activity activity, int selectedIndex) {
        // The two extras set here are the ones onCreate and setupReveal read back.
        final Intent intent = new Intent(activity, Activity_AlbumList.class);
        intent.putExtra("reveal_start_location", revealStartLocation);
        intent.putExtra("instaidx", selectedIndex);
        activity.startActivity(intent);
    }

    /**
     * Same extras as launch; the caller also gets a result under its own request code.
     */
    public static void launchForResult(int[] revealStartLocation, final Activity activity, int requestCode, int selectedIndex) {
        final Intent intent = new Intent(activity, Activity_AlbumList.class);
        intent.putExtra("reveal_start_location", revealStartLocation);
        intent.putExtra("instaidx", selectedIndex);
        activity.startActivityForResult(intent, requestCode);
    }

    //======================================================= Ads Initializer & Listener ===================================================

    private void initInterstitialAd() {
        // A new ad object is made on each call. onInterstitialDismissed calls this again, so each
        // Next press after a dismissal has a freshly loading ad.
        interstitialAd = new InterstitialAd(this, getString(R.string.inst_placement));
        interstitialAd.loadAd();
    }

    //======================================================= Initiate Views ===========================================================================

    private void initViews() {
        revealBackground = (RevealBackgroundView) findViewById(R.id.vRevealBackground);

        toolbarTitle = (CustomTextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getResources().getString(R.string.selectalbum_title));

        backButton = (ImageButton) findViewById(R.id.ivBtnBack);
        backButton.setOnClickListener(backClickListener);

        nextButton = (ImageButton) findViewById(R.id.ivBtnNext);
        nextButton.setOnClickListener(nextClickListener);

        layoutContainer = (LinearLayout) findViewById(R.id.ll_layout);
    }

    private void initAlbumList() {
        albumListView = (RecyclerView) findViewById(R.id.rvAlbumList);
        // The cast requires the RecyclerView to sit in a LinearLayout; both side margins are
        // zeroed so rows span the full width.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) albumListView.getLayoutParams();
        lp.leftMargin = 0;
        lp.rightMargin = 0;
        albumListView.setLayoutParams(lp);
        albumListView.setLayoutManager(new LinearLayoutManager(context) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                // Asks the layout manager for 300 pixels of extra layout space, so rows just
                // outside the screen are laid out ahead of scrolling.
                return 300;
            }
        });
        // An empty, non-null list lets onResume's size check run before any load has finished.
        albums = new ArrayList<>();
    }

    //========================================================= Button Click Listeners ================================================================

    /**
     * Click listener of {@link #backButton}. Finishes activity when clicked.
     */
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    /**
     * Click listener of {@link #nextButton}. Shows the interstitial ad if it is loaded,
     * then builds the list of selected media.
     */
    View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A new dialog is made on each press and stored in the shared field, which
            // BuildMediaListTask or SortAndOpenTask dismisses later.
            progressDialog = new ProgressDialog(context, R.style.AppDialogTheme);
            progressDialog.setMessage("Preparing...");
            // Not cancelable, so the user cannot dismiss it while the tasks are still running.
            progressDialog.setCancelable(false);
            progressDialog.show();
            // Both branches end in BuildMediaListTask. In the first, it starts only from listener
            // callback onInterstitialDismissed, so the dialog stays up until that callback runs.
            if (interstitialAd.isAdLoaded()) {
                // This listener is set on each press, just before show, and replaces any listener
                // set earlier.
                interstitialAd.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onAdLoaded(Ad ad) {

                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {

                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }


                    @Override
                    public void onInterstitialDisplayed(Ad ad) {

                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        // Reload the ad and continue building the media list
                        initInterstitialAd();
                        new BuildMediaListTask().execute();
                    }
                });
                interstitialAd.show();
            } else {
                new BuildMediaListTask().execute();
            }
        }
    };

    /**
     * Shared by the Next listener and both chained tasks; it is null until Next is first pressed,
     * so the tasks check it before dismissing.
     */
    ProgressDialog progressDialog = null;

    //======================================================== Load Albums ===================================================================

    AlbumGroup currentAlbum = null;

    private void initImageLoader() {
        // Images are cached in memory and on disk, with disk file names taken from hash codes.
        // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888. Each image fades in over 400
        // ms.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(400)).build())
                .build();

        imageLoader = ImageLoader.getInstance();
        // The loader is a process-wide singleton; onDestroy stops it and nulls this field, and
        // onResume calls this method again when the field is null.
        imageLoader.init(config);
    }

    /**
     * Runs on the LoadAlbumsTask background thread. Rows are sorted by bucket name, then newest
     * _id first, so the first surviving row of each bucket becomes that bucket's cover.
     * AppData.albums is emptied before each load and appended to here. It is also cleared in
     * BuildMediaListTask once a selection has been built.
     */
    private void loadAlbums() {

        Uri collection;
        String[] projection;
        String selection;
        String[] selectionArgs;
        String sortOrder;

        // Bucket ids that already have a cover row. contains scans the list, so each row costs one
        // comparison per bucket found so far.
        ArrayList<String> addedAlbums = new ArrayList<String>();

        collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        String dataCol = MediaStore.Images.Media.DATA;
        String bucketDisplayName = MediaStore.Images.Media.BUCKET_DISPLAY_NAME;
        String bucketIdCol = MediaStore.Images.Media.BUCKET_ID;
        projection = new String[]{MediaStore.Images.Media._ID, dataCol, bucketIdCol, bucketDisplayName, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT};
        // Rows whose bucket name equals the app's folder name are left out. Under SQL rules, a row
        // with a null bucket name also fails the != test and is left out.
        selection = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " != ?";
        selectionArgs = new String[]{getResources().getString(R.string.app_folder_name)};
        sortOrder = "bucket_display_name ASC,_id DESC";

        cursor = getContentResolver().query(collection, projection, selection, selectionArgs, sortOrder);

        int count = cursor.getCount();
        if (count >= 0) {
            if (cursor.moveToFirst()) {
                int bucketNameIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                int bucketIdIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                int idIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                // The first row's bucket seeds the first group, so the bucket-change test below
                // does not push an empty group for it.
                currentBucketId = cursor.getString(bucketIdIndex);
                currentAlbum = new AlbumGroup();
                albumItems = new ArrayList<>();

                currentAlbum.bucketId = currentBucketId;

                do {
                    Album album = new Album();
                    album.bucketName = cursor.getString(bucketNameIndex);
                    album.bucketId = cursor.getString(bucketIdIndex);

                    int id = cursor.getInt(idIndex);
                    Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Integer.toString(id));

                    String pathName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));

                    // Rows whose file no longer exists yield neither a cover row nor an item. A
                    // bucket whose files are all missing gets no row in albums.
                    if (new File(pathName).exists()) {
                        int width = 0, height = 0;
                        // The height is only read when the width could be parsed
                        try {
                            // When the width is missing or not a number, parseInt throws, width
                            // stays 0 and height becomes 1. For example, a null WIDTH gives 0 by
                            // 1.
                            width = Integer.parseInt(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.WIDTH)));
                            try {height = Integer.parseInt(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT)));} catch (Exception e) {height = 1;}
                        } catch (Exception e) {height = 1;}

                        // Only the first surviving row of a bucket gets uri and imageId set and is
                        // added to albums, so with _id DESC the newest image is the cover.
                        if (!addedAlbums.contains(album.bucketId)) {
                            addedAlbums.add(album.bucketId);

                            album.uri = uri;
                            album.imageId = id;

                            albums.add(album);

                            // On the first row of a new bucket, the finished group is pushed
                            // before this row's item is added. For buckets A with two images then
                            // B with one: A1 and A2 go into group A; at B1 group A with two items
                            // is pushed; B1 starts group B, which is pushed after the loop.
                            if (!currentBucketId.equals(album.bucketId)) {
                                currentAlbum.bucketId = currentBucketId;
                                currentAlbum.images = new ArrayList<>();
                                currentAlbum.images.addAll(albumItems);
                                AppData.albums.add(currentAlbum);

                                currentBucketId = album.bucketId;
                                currentAlbum = new AlbumGroup();
                                albumItems = new ArrayList<>();
                            }
                        }
                        // Each surviving row, cover or not, becomes an unselected item
                        // (selectedIndex -1) in the current group.
                        MediaItem mediaItem = new MediaItem();
                        mediaItem.uri = uri;
                        mediaItem.imageId = id;
                        mediaItem.selectedIndex = -1;
                        mediaItem.width = width;
                        mediaItem.height = height;
                        mediaItem.checked = false;
                        albumItems.add(mediaItem);
                    }
                } while (cursor.moveToNext());

                // Pushes the last group. This also runs when no row survived the file check,
                // leaving one group with an empty image list.
                currentAlbum.bucketId = currentBucketId;
                currentAlbum.images = new ArrayList<>();
                currentAlbum.images.addAll(albumItems);
                AppData.albums.add(currentAlbum);
            }
            cursor.close();
        }
    }

    private void slideInParent() {

        // Moves the parent one screen width to the right, then slides it back over 300 ms after a
        // 300 ms delay; each of the three handled results calls it.
        parentLayout.setTranslationX(AppData.getScreenWidth());
        parentLayout.animate().translationX(0).setDuration(300).setStartDelay(300);
    }

    /**
     * The albumIndex argument goes under the key "bucketid", and the result comes back as request
     * code 11.
     */
    public void openAlbum(int albumIndex) {
        Intent intent = new Intent(context, Activity_DisplayAlbum.class);
        intent.putExtra("bucketid", albumIndex);
        intent.putExtra("instaidx", instaIndex);
        startActivityForResult(intent, 11);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 11 refreshes the adapter whatever the result code is.
        if (requestCode == 11) {
            if (albumAdapter != null) {
                albumAdapter.refresh();
            }
            slideInParent();
        }

        // Counts externalImages with a selectedIndex of 0 or more. A count of 0 leaves the
        // adapter's count for row 1 unchanged.
        if (resultCode == RESULT_OK && requestCode == 13) {
            int count = 0, size = AppData.externalImages.size();
            for (int index = 0; index < size; index++) {
                if (AppData.externalImages.get(index).selectedIndex >= 0) {count++;}
            }
            if (count > 0) {
                if (albumAdapter != null) albumAdapter.updateCount(1, count);
            }
            slideInParent();
        }

        if (resultCode == RESULT_OK && requestCode == 14) {
            // Row 2's count comes from the result's "count" extra; 0 or a missing extra leaves the
            // adapter's count unchanged.
            int count = data.getIntExtra("count", 0);
            if (count > 0) {
                if (albumAdapter != null) albumAdapter.updateCount(2, count);
            }
            slideInParent();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Second task in the Next chain: it sorts the selected items off the main thread, then on the
     * main thread dismisses the dialog and opens Activity_SelectImage.
     */
    class SortAndOpenTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            // Sort the selected items before opening the selection screen
            Collections.sort(AppData.selectedImages, new Comparator<GalleryItem>() {
                public int compareByOrder(GalleryItem first, GalleryItem second) {
                    // Ascending by getSortIndex. Collections.sort is stable, so items with equal
                    // sort indexes keep the order in which BuildMediaListTask added them.
                    return Integer.valueOf(first.getSortIndex()).compareTo(second.getSortIndex());
                }

                @Override
                public int compare(GalleryItem first, GalleryItem second) {
                    return compareByOrder(first, second);
                }
            });

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (progressDialog != null) {
                if (progressDialog.isShowing()) progressDialog.dismiss();
            }

            Intent intent = new Intent(Activity_AlbumList.this, Activity_SelectImage.class);
            intent.putExtra("instaidx", instaIndex);
            // CLEAR_TOP closes any activities above an existing Activity_SelectImage instance in
            // the task before delivering this intent.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     * Copies every selection into AppData.selectedImages and the database, in this order: images,
     * videos, externalImages, extraImages.
     */
    class BuildMediaListTask extends AsyncTask<Void, Void, String> {
        /**
         * Opened in onPreExecute on the main thread, used in doInBackground and closed in
         * onPostExecute.
         */
        AlbumDatabase database = null;

        BuildMediaListTask() {}

        @Override
        protected String doInBackground(Void... params) {
            try {
                for (int albumIndex = 0, size = AppData.albums.size(); albumIndex < size; albumIndex++) {
                    for (int imageIndex = 0, imageCount = AppData.albums.get(albumIndex).images.size(); imageIndex < imageCount; imageIndex++) {
                        if (AppData.albums.get(albumIndex).images.get(imageIndex).selectedIndex >= 0) {
                            MediaItem mediaItem      = AppData.albums.get(albumIndex).images.get(imageIndex);

                            GalleryItem galleryItem  = new GalleryItem();
                            // Each picked item takes the persisted counter as its id and stores
                            // the next value, so ids continue across runs. A counter of 7 and
                            // three picks gives ids 7, 8 and 9 and leaves the counter at 10.
                            galleryItem.id           = PreferenceManager.getImageCounter();
                            PreferenceManager.setImageCounter(galleryItem.id + 1);

                            galleryItem.imageId        = AppData.albums.get(albumIndex).images.get(imageIndex).imageId;
                            // MediaStore images keep their MediaStore id, and their path is the
                            // content URI string, not a file path, hence isLocalFile false.
                            galleryItem.path           = AppData.albums.get(albumIndex).images.get(imageIndex).uri.toString();
                            galleryItem.position       = -1;
                            galleryItem.isLocalFile        = false;
                            galleryItem.selectedIndex = mediaItem.selectedIndex;
                            galleryItem.isExtra        = false;

                            database.insertImage(galleryItem);
                            AppData.selectedImages.add(galleryItem);
                        }
                    }
                }

                for (int albumIndex = 0, size = AppData.externalAlbums.size(); albumIndex < size; albumIndex++) {
                    for (int imageIndex = 0, imageCount = AppData.externalAlbums.get(albumIndex).images.size(); imageIndex < imageCount; imageIndex++) {
                        if (AppData.externalAlbums.get(albumIndex).images.get(imageIndex).selectedIndex >= 0) {
                            GalleryItem galleryItem     = new GalleryItem();
                            galleryItem.id              = PreferenceManager.getImageCounter();
                            PreferenceManager.setImageCounter(galleryItem.id + 1);

                            // imageId -1 marks an item with no MediaStore id; these entries are
                            // flagged as local files.
                            galleryItem.imageId         = -1;
                            galleryItem.path            = AppData.externalAlbums.get(albumIndex).images.get(imageIndex).uri.toString();
                            galleryItem.position        = -1;
                            galleryItem.isLocalFile         = true;
                            galleryItem.selectedIndex  = AppData.externalAlbums.get(albumIndex).images.get(imageIndex).selectedIndex;
                            galleryItem.isExtra         = false;

                            database.insertImage(galleryItem);
                            AppData.selectedImages.add(galleryItem);
                            // Video and externalImages selections are reset to -1 here. Image
                            // selections are not reset; they are dropped when albums is
                            // cleared in onPostExecute.
                            AppData.externalAlbums.get(albumIndex).images.get(imageIndex).selectedIndex = -1;
                            // The group's selectedCount is zeroed once for each picked item, so a
                            // group with no picks keeps its count.
                            AppData.externalAlbums.get(albumIndex).selectedCount = 0;
                        }
                    }
                }

                // selectedIndex is copied into galleryItem before the source is reset to -1, so
                // the reset does not change the copy.
                for (int imageIndex = 0, size = AppData.externalImages.size(); imageIndex < size; imageIndex++) {
                    if (AppData.externalImages.get(imageIndex).selectedIndex >= 0) {
                        GalleryItem galleryItem  = new GalleryItem();
                        galleryItem.id           = PreferenceManager.getImageCounter();
                        PreferenceManager.setImageCounter(galleryItem.id + 1);

                        galleryItem.imageId        = -1;
                        galleryItem.path           = AppData.externalImages.get(imageIndex).path;
                        galleryItem.position       = -1;
                        galleryItem.isLocalFile        = true;
                        galleryItem.selectedIndex = AppData.externalImages.get(imageIndex).selectedIndex;
                        galleryItem.isExtra        = false;

                        AppData.externalImages.get(imageIndex).selectedIndex = -1;

                        database.insertImage(galleryItem);
                        AppData.selectedImages.add(galleryItem);
                    }
                }

                // extraImages entries are not reset here, but onPostExecute clears the whole list
                // when the result is non-empty. They are the only entries flagged isExtra.
                for (int imageIndex = 0, size = AppData.extraImages.size(); imageIndex < size; imageIndex++) {
                    if (AppData.extraImages.get(imageIndex).selectedIndex >= 0) {
                        GalleryItem galleryItem  = new GalleryItem();
                        galleryItem.id           = PreferenceManager.getImageCounter();
                        PreferenceManager.setImageCounter(galleryItem.id + 1);

                        galleryItem.imageId        = -1;
                        galleryItem.path           = AppData.extraImages.get(imageIndex).path;
                        galleryItem.position       = -1;
                        galleryItem.isLocalFile        = false;
                        galleryItem.selectedIndex = AppData.extraImages.get(imageIndex).selectedIndex;
                        galleryItem.isExtra        = true;

                        database.insertImage(galleryItem);
                        AppData.selectedImages.add(galleryItem);
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // The database is closed whichever branch follows.
            if (database != null) database.close();
            // selectedImages is appended to and not cleared here, so entries left from an earlier
            // run also count toward this check. Only a non-empty result clears the source lists
            // and continues to SortAndOpenTask, which dismisses the dialog.
            if (AppData.selectedImages.size() > 0) {
                // albums, extraImages, tempAlbums and tempImages are cleared, but externalAlbums
                // and externalImages are not; their selections were reset to -1 in doInBackground.
                if (AppData.albums.size() > 0) AppData.albums.clear();
                if (AppData.extraImages.size() > 0) AppData.extraImages.clear();
                if (AppData.tempAlbums.size() > 0) AppData.tempAlbums.clear();
                if (AppData.tempImages.size() > 0) AppData.tempImages.clear();
                new SortAndOpenTask().execute();
            } else {
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) progressDialog.dismiss();
                }
                // The dialog is dismissed first so the user can pick again; no screen is opened.
                Toast.makeText(context, "Select At Least One Image", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            try {
                // Opened on the main thread before the loops run; an IOException is only printed,
                // and the task still runs doInBackground.
                database = new AlbumDatabase(getApplicationContext());
                database.open();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs loadAlbums off the main thread and binds the result on the main thread; onResume starts
     * it.
     */
    class LoadAlbumsTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            loadAlbums();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The adapter is set only when at least one cover row was found; otherwise a toast is
            // shown and any earlier albumAdapter is kept.
            if (albums.size() > 0) {
                albumAdapter = new AlbumAdapter(Activity_AlbumList.this, imageLoader, albums);
                albumListView.setAdapter(albumAdapter);
            } else {
                Toast.makeText(Activity_AlbumList.this, "No Media Record Found", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            // Replaces the list and empties the shared groups on the main thread before
            // doInBackground fills them, so a second load never adds to old rows or groups.
            albums = new ArrayList<>();
            AppData.albums.clear();
        }
    }

//======================================================== Perform Activity Actions =======================================================================

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Undoes the keep-screen-on flag added in onCreate.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Clears and stops the shared loader, then nulls the field so onResume knows to build
        // it again.
        if (imageLoader != null) {
            imageLoader.clearMemoryCache();
            imageLoader.stop();
            imageLoader = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onCreate already sets the field, so this only rebuilds the loader when the field has
        // been nulled.
        if (imageLoader == null) initImageLoader();

        // Albums load only while a list is empty, so coming back from child screens does not
        // query MediaStore again, but after Next has cleared the shared groups they load anew.
        if (albums.size() <= 0 || AppData.albums.size() <= 0) {
            try {
                new LoadAlbumsTask().execute();
            } catch (Exception e) { }
        }
    }
}
