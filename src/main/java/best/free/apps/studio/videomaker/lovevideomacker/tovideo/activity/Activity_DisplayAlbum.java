/*
 * Lets the user browse one gallery album in a pager, then gathers every selected image from all
 * shared AppData lists into a stored selection and opens the image-selection screen. onCreate
 * reads the album index, slides the layout in, wires the buttons, configures the ImageLoader
 * singleton and builds the pager. Back records the album's selected count and finishes with
 * RESULT_OK. Next shows a blocking progress dialog and, when an interstitial is loaded, waits for
 * it to close; it then runs BuildAlbumListTask, which chains into SortAndOpenTask, and both tasks
 * share the progressDialog field. canProceed blocks a second run and is set back to true only when
 * nothing was selected.
 */
package best.free.apps.studio.videomaker.lovevideomacker.tovideo.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import best.free.apps.studio.videomaker.lovevideomacker.R;
import best.free.apps.studio.videomaker.lovevideomacker.tovideo.utils.PreferenceManager;
import best.free.apps.studio.videomaker.lovevideomacker.tovideo.view.CustomTextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;

import unnamed.AlbumDatabase;
import unnamed.AlbumPagerAdapter;
import unnamed.AppData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import unnamed.GalleryItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import android.support.v7.app.AppCompatActivity;

public class Activity_DisplayAlbum extends AppCompatActivity {

    /**
     * Static so updateTitle can be called without an instance; it is only set in initViews, so
     * updateTitle must not run before that.
     */
    static CustomTextView toolbarTitle;
    ViewPager viewPager;
    AlbumPagerAdapter pagerAdapter;
    /**
     * albumIndex picks the entry in AppData.albums shown and counted here; instaIndex is read from
     * the intent and passed unchanged to Activity_SelectImage.
     */
    int albumIndex, viewMode = 1, instaIndex = 0;
    ImageLoader imageLoader;
    ImageButton backButton, nextButton;
    LinearLayout parentLayout;
    Context context;
    /**
     * Set to false once a build has started, so further taps on next do nothing.
     */
    Boolean canProceed = true;
    private InterstitialAd interstitialAd;

    /**
     * Back button and system back both go through saveAndFinish, so the album's selected count is
     * stored either way.
     */
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            saveAndFinish();
        }
    };
    View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (canProceed) {
                // The dialog cannot be cancelled, so the user is blocked until a task dismisses
                // it: either the no-selection branch of BuildAlbumListTask or SortAndOpenTask.
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("Preparing...");
                progressDialog.setCancelable(false);
                progressDialog.show();
                // When interstitialAd.isAdLoaded() is true, the build waits for onInterstitialDismissed
                // after show() is called; otherwise it starts at once.
                if (interstitialAd.isAdLoaded()) {
                    interstitialAd.setAdListener(new InterstitialAdListener() {
                        @Override
                        public void onAdLoaded(Ad ad) {
                        }

                        @Override
                        public void onError(Ad ad, AdError error) {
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
                            // Loads a fresh interstitial before the build starts, since the one
                            // just shown has been used.
                            initAd();
                            new BuildAlbumListTask().execute();
                            // Setting the flag after execute() is fine, because the task's
                            // onPostExecute also runs on the UI thread and cannot start before
                            // this handler returns.
                            canProceed = false;
                        }
                    });
                    interstitialAd.show();
                } else {
                    new BuildAlbumListTask().execute();
                    canProceed = false;
                }
            }

        }
    };
    /**
     * Shared with both inner tasks, which dismiss it when the chain ends or stops.
     */
    ProgressDialog progressDialog = null;

    public static void updateTitle() {
        toolbarTitle.setText("Photos (" + AppData.photoCount + ")");
    }

    private void initAd() {
        // Called in onCreate so the ad can load while the user browses, and again after each
        // dismissal so the next tap can show a new one.
        interstitialAd = new InterstitialAd(this, getString(R.string.inst_placement));
        interstitialAd.loadAd();
    }

    private void initViews() {
        toolbarTitle = (CustomTextView) findViewById(R.id.toolbar_title);
        updateTitle();
        backButton = (ImageButton) findViewById(R.id.ivBtnBack);
        backButton.setOnClickListener(backClickListener);
        nextButton = (ImageButton) findViewById(R.id.ivBtnNext);
        nextButton.setOnClickListener(nextClickListener);
    }

    private void initPager() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Needs imageLoader to be set already, which is why onCreate calls initImageLoader before
        // initPager.
        pagerAdapter = new AlbumPagerAdapter(getSupportFragmentManager(), viewMode, this, imageLoader, albumIndex);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
    }

    private void saveAndFinish() {
        // The flag only ever moves from 0 to 1 here; other values are left unchanged.
        if (PreferenceManager.getAlbumFlag() == 0)
            PreferenceManager.setAlbumFlag(1);
        // Counts images whose selectedIndex is 0 or more, so selectedIndex values -1, 0 and 2 give
        // a count of 2.
        int selectedCount = 0;
        int size = AppData.albums.get(albumIndex).images.size();
        for (int i = 0; i < size; i++)
            if (AppData.albums.get(albumIndex).images.get(i).selectedIndex >= 0)
                selectedCount++;
        AppData.albums.get(albumIndex).selectedCount = selectedCount;
        if (imageLoader != null) {
            imageLoader.stop();
            imageLoader.clearMemoryCache();
        }
        // RESULT_OK tells the calling screen to read the updated selectedCount from AppData.
        setResult(Activity.RESULT_OK);
        finish();
    }

    private void slideInParent() {
        // Starts one screen width to the left and slides to 0 over 300 ms after a 300 ms delay.
        parentLayout.setTranslationX(-AppData.getScreenWidth());
        parentLayout.animate().translationX(0).setDuration(300).setStartDelay(300);
    }

    private void initImageLoader() {
        // ImageLoader is a process-wide singleton, so this setup (RGB_565 bitmaps, memory and disk
        // caching, 400 ms fade-in) is shared with the other screens that use it.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                        .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(400)).build()).build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    @Override
    public void onBackPressed() {
        saveAndFinish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this activity is open; onDestroy clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_display_album);
        initAd();
        context = this;
        Intent intent = getIntent();
        // Defaults to album 0 when the caller does not supply the extra.
        albumIndex = intent.getIntExtra("bucketid", 0);
        instaIndex = intent.getIntExtra("instaidx", 0);
        parentLayout = (LinearLayout) findViewById(R.id.llParentView);
        slideInParent();
        initViews();
        initImageLoader();
        initPager();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (imageLoader != null) {
            imageLoader.stop();
            imageLoader.clearMemoryCache();
            // Nulled so that onResume knows to set the loader up again.
            imageLoader = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // throws when the shared album data is no longer available
            String albumName = AppData.albums.get(albumIndex).name;
            if (imageLoader == null) {
                initImageLoader();
            }
        } catch (Exception e) {
            Intent intent = new Intent(this, Activity_AlbumList.class);
            // CLEAR_TOP removes any activities above an existing Activity_AlbumList, so back does
            // not return to this screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    // Collects every selected image into AppData.selectedImages and stores it in the database
    class BuildAlbumListTask extends AsyncTask<Void, Void, String> {

        /**
         * Opened in onPreExecute on the UI thread and closed in onPostExecute on both branches.
         */
        AlbumDatabase albumDatabase = null;

        @Override
        protected void onPreExecute() {
            try {
                albumDatabase = new AlbumDatabase(context);
                albumDatabase.open();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            try {

                int size, size2;
                int i, j;
                int ind;
                // Four sources are read in a fixed order (gallery albums, external albums,
                // external images, extra images), and this sets the order items are appended
                // before sorting.
                size = AppData.albums.size();
                for (i = 0; i < size; i++) {
                    size2 = AppData.albums.get(i).images.size();
                    for (j = 0; j < size2; j++) {
                        ind = AppData.albums.get(i).images.get(j).selectedIndex;
                        if (ind >= 0) {
                            GalleryItem item = new GalleryItem();
                            // Ids come from a stored counter that is advanced once per item: with
                            // the counter at 7, three selected images get ids 7, 8 and 9, and the
                            // counter is left at 10.
                            item.id = PreferenceManager.getImageCounter();
                            PreferenceManager.setImageCounter(item.id + 1);
                            // Gallery images keep their media imageId and are flagged as not local
                            // files.
                            item.imageId = AppData.albums.get(i).images.get(j).imageId;
                            item.path = AppData.albums.get(i).images.get(j).uri.toString();
                            item.position = -1;
                            item.isLocalFile = false;
                            item.selectedIndex = ind;
                            item.isExtra = false;
                            albumDatabase.insertImage(item);
                            AppData.selectedImages.add(item);
                        }
                    }
                }

                size = AppData.externalAlbums.size();
                for (i = 0; i < size; i++) {
                    size2 = AppData.externalAlbums.get(i).images.size();
                    for (j = 0; j < size2; j++) {
                        ind = AppData.externalAlbums.get(i).images.get(j).selectedIndex;
                        if (ind >= 0) {
                            GalleryItem item = new GalleryItem();
                            item.id = PreferenceManager.getImageCounter();
                            PreferenceManager.setImageCounter(item.id + 1);
                            item.imageId = -1;
                            item.path = AppData.externalAlbums.get(i).images.get(j).uri.toString();
                            item.position = -1;
                            item.isLocalFile = true;
                            item.selectedIndex = ind;
                            item.isExtra = false;
                            albumDatabase.insertImage(item);
                            AppData.selectedImages.add(item);
                            // Selections in external albums are reset once they are copied, so a
                            // later run does not pick them up again.
                            AppData.externalAlbums.get(i).images.get(j).selectedIndex = -1;
                            AppData.externalAlbums.get(i).selectedCount = 0;
                        }
                    }
                }

                size = AppData.externalImages.size();
                for (i = 0; i < size; i++) {
                    ind = AppData.externalImages.get(i).selectedIndex;
                    if (ind >= 0) {
                        GalleryItem item = new GalleryItem();
                        item.id = PreferenceManager.getImageCounter();
                        PreferenceManager.setImageCounter(item.id + 1);
                        item.imageId = -1;
                        item.path = AppData.externalImages.get(i).path;
                        item.position = -1;
                        item.isLocalFile = true;
                        item.selectedIndex = ind;
                        item.isExtra = false;
                        // External images are also reset after copying; extra images below are not
                        // reset, and they are marked isExtra instead.
                        AppData.externalImages.get(i).selectedIndex = -1;
                        albumDatabase.insertImage(item);
                        AppData.selectedImages.add(item);
                    }
                }
                size = AppData.extraImages.size();
                for (i = 0; i < size; i++) {
                    ind = AppData.extraImages.get(i).selectedIndex;
                    if (ind >= 0) {
                        GalleryItem item = new GalleryItem();
                        item.id = PreferenceManager.getImageCounter();
                        PreferenceManager.setImageCounter(item.id + 1);
                        item.imageId = -1;
                        item.path = AppData.extraImages.get(i).path;
                        item.position = -1;
                        item.isLocalFile = false;
                        item.selectedIndex = ind;
                        item.isExtra = true;
                        albumDatabase.insertImage(item);
                        AppData.selectedImages.add(item);
                    }
                }

            } catch (ArrayIndexOutOfBoundsException e) {

            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {

            // This counts everything in AppData.selectedImages, including entries from earlier
            // runs, because this task only appends to it.
            if (AppData.selectedImages.size() > 0) {
                if (AppData.albums.size() > 0) {
                    // The browsing lists are emptied only once something has been collected, and
                    // leaving them empty is what makes onResume redirect if the user comes back
                    // here.
                    AppData.albums.clear();
                }
                if (AppData.extraImages.size() > 0) {
                    AppData.extraImages.clear();
                }
                if (AppData.tempImages.size() > 0) {
                    AppData.tempImages.clear();
                }
                if (AppData.tempAlbums.size() > 0) {
                    AppData.tempAlbums.clear();
                }
                if (albumDatabase != null)
                    albumDatabase.close();
                // The progress dialog stays open here; SortAndOpenTask dismisses it once sorting
                // is done.
                new SortAndOpenTask().execute();
            } else {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (albumDatabase != null)
                    albumDatabase.close();
                Toast.makeText(context, "Select At Least One Image", Toast.LENGTH_SHORT).show();
                // Lets the user pick images and tap next again.
                canProceed = true;
            }

        }
    }

    class SortAndOpenTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            // Sorting runs off the UI thread. It is ascending by getSortIndex, and
            // Collections.sort is stable, so items with equal keys keep the order in which they
            // were collected.
            Collections.sort(AppData.selectedImages, new Comparator<GalleryItem>() {
                @Override
                public int compare(GalleryItem one, GalleryItem two) {
                    // Uses compareTo rather than subtracting the two values, so large indexes
                    // cannot overflow.
                    return Integer.valueOf(one.getSortIndex()).compareTo(Integer.valueOf(two.getSortIndex()));
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            Intent intent = new Intent(Activity_DisplayAlbum.this,
                    Activity_SelectImage.class);
            intent.putExtra("instaidx", instaIndex);
            // NEW_TASK with CLEAR_TOP removes any activities above an existing
            // Activity_SelectImage, including this one if it was started from there.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

        }
    }

}
