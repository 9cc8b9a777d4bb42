/*
 * Lists suggested apps fetched at run time, leaving out any that are already installed on the
 * device. onCreate sets up the image loader, the toolbar and an empty RecyclerView. If a network
 * is available, it shows a blocking dialog and runs LoadAppsTask, which fetches entries off the UI
 * thread and then gives the filtered list to the adapter. Without a network only a toast is shown
 * and the list stays empty.
 */
package best.free.apps.studio.videomaker.lovevideomacker.tovideo.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import best.free.apps.studio.videomaker.lovevideomacker.R;
import best.free.apps.studio.videomaker.lovevideomacker.tovideo.view.CustomTextView;

import java.util.ArrayList;

import unnamed.AppData;
import unnamed.AppListModel;
import unnamed.AppsAdapter;
import unnamed.AppsData;
import unnamed.AppsFetcher;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class Activity_GiftAppsList extends Activity {

    CustomTextView toolbarTitle;
    /**
     * Built with the shared imageLoader, so initImageLoader must run before initRecycler.
     */
    AppsAdapter appsAdapter;
    ProgressDialog progressDialog;
    ImageLoader imageLoader;
    ImageButton backButton, nextButton;
    RecyclerView recyclerView;
    Context context;
    /**
     * Rebuilt on each LoadAppsTask run; it is written in doInBackground and read in onPostExecute.
     */
    ArrayList<AppListModel.AppListItem> appItems;
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    private void initViews() {
        toolbarTitle = (CustomTextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText("Apps Suggestion");
        backButton = (ImageButton) findViewById(R.id.ivBtnBack);
        backButton.setOnClickListener(backClickListener);
        nextButton = (ImageButton) findViewById(R.id.ivBtnNext);
        nextButton.setVisibility(View.GONE);
    }

    /**
     * getPackageInfo throws when the package is absent, so any exception counts as not installed;
     * this is called from doInBackground for each fetched entry.
     */
    private boolean isPackageInstalled(String packagename) {
        try {
            this.context.getPackageManager().getPackageInfo(packagename,
                    PackageManager.GET_META_DATA);
            return true;
        } catch (Exception e) {
            // not installed
        }
        return false;
    }

    private void initRecycler() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager llm = new LinearLayoutManager(context) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                // Lays out 300 extra pixels beyond the visible area, so rows just off screen are
                // prepared before they scroll into view.
                return 300;
            }
        };
        recyclerView.setLayoutManager(llm);
        appsAdapter = new AppsAdapter(context, imageLoader);
        recyclerView.setAdapter(appsAdapter);
    }

    /**
     * Configures the process-wide ImageLoader singleton that the adapter uses to load app icons.
     */
    private void initImageLoader() {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                        .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(400)).build()).build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_giftapps_list);
        context = this;
        initImageLoader();
        initViews();
        initRecycler();
        // The dialog cannot be cancelled and is dismissed in onPostExecute, or in onDestroy if the
        // activity goes away first.
        if (AppData.isNetworkAvailable(context)) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            new LoadAppsTask().execute();
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            Toast.makeText(context, "Please Connect to Internet...", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Dismissing here avoids leaving the dialog attached to a destroyed window while the task
        // is still running.
        if (progressDialog != null) progressDialog.dismiss();
        if (imageLoader != null) {
            imageLoader.stop();
            imageLoader.clearMemoryCache();
        }
    }

    /**
     * Fetches the app entries in the background and keeps only those not already installed, then
     * fills the adapter on the UI thread.
     */
    public class LoadAppsTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            try {
                // Stores this app's package name in shared AppsData before the fetch starts; if
                // the lookup fails, a fixed name is used instead.
                AppsData.packageName = context.getPackageName();
            } catch (Exception e) {
                AppsData.packageName = "com.veltefen.maker";
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            AppsData.appEntries = new AppsFetcher().fetchApps();
            appItems = new ArrayList<>();
            // A null result means the fetch failed; the task returns false and the list is left as
            // it was.
            if (AppsData.appEntries == null) {
                return false;
            } else {
                int size = AppsData.appEntries.length;
                String[] entryFields;
                // each entry is "packageName,name"; only apps that are not installed are listed
                for (int i = 0; i < size; i++) {
                    entryFields = AppsData.appEntries[i].split(",");
                    if (!isPackageInstalled(entryFields[0])) {
                        // Arguments are the name, the package and the entry's position i in
                        // appEntries, so items keep their original index even when earlier entries
                        // are skipped.
                        appItems.add(new AppListModel.AppListItem(entryFields[1], entryFields[0], i));
                    }
                }
                return true;
            }
        }

        @Override
        protected void onPostExecute(Boolean status) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // The adapter is only updated when the fetch succeeded and at least one app remained
            // after filtering.
            if (status) {
                if (appItems.size() > 0) {
                    appsAdapter.setItems(appItems);
                }
            }
        }

    }

}
