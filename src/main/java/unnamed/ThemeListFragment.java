/*
 * Lists theme images from the local Themes folder and from a SOAP service, and lets the user
 * download one and pick it. onCreateView fixes the prefix "n" and the folder, then posts
 * loadThemes. loadThemes rebuilds the static themes list from local thumbnail files and then
 * starts FetchThemesTask, which appends remote themes marked needsDownload; when offline, the
 * adapter is created at once instead. downloadTheme runs DownloadThemeTask twice, first for the
 * thumbnail and then for the full image, sequenced through the downloadStep field.
 * setSelectedTheme stores the chosen image path in AppData.themePath and finishes the host
 * activity with RESULT_OK; the back button finishes it with RESULT_CANCELED.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;
import com.nostra13.universalimageloader.core.ImageLoader;

import best.free.apps.studio.videomaker.lovevideomacker.R;
import best.free.apps.studio.videomaker.lovevideomacker.tovideo.activity.Activity_ThemeTab;
import best.free.apps.studio.videomaker.lovevideomacker.tovideo.utils.PreferenceManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

@SuppressLint("ValidFragment")
public class ThemeListFragment extends BaseFragment {

    /**
     * Context and image loader come in through the constructor, not fragment arguments, so the
     * ValidFragment lint check is suppressed.
     */
    @SuppressLint("ValidFragment")
    public ThemeListFragment(Context c, ImageLoader loader) {
        if (c == null) {
            Log.d("context", "cNull");
        }
        context = c;
        if (context == null) {
            Log.d("context", "cNull");
        }
        imageLoader = loader;
    }

    /**
     * Static and rebuilt by loadThemes. DownloadThemeTask has a field with the same name, so it
     * reaches this list as ThemeListFragment.themes.
     */
    public static ArrayList<ThemeItem2> themes;
    /**
     * Set to "n" in onCreateView. Thumbnails are named "<prefix>_thumb_<name>.png" and full images
     * "<prefix>_<name>.png".
     */
    static String themePrefix = "";
    private static String appFolder = null;
    /**
     * Names of listed themes, without ".png", used to skip service entries that duplicate local
     * files. For example, "n_thumb_love_red.png" is stored as "n_thumb_love_red".
     */
    ArrayList<String> loadedNames;
    public static ThemeAdapter2 themeAdapter;
    ImageLoader imageLoader;
    int themeCount = 0;
    SwipeRefreshLayout refreshLayout;
    RecyclerView themeRecycler;
    /**
     * Starts with the placeholder "Select Theme"; each distinct text before the first underscore
     * of a theme name is then added once.
     */
    ArrayList<String> categories;
    Context context;

    private void initRecyclerView() {
        // The list is not reversed.
        themeRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                // Lays out 300 extra pixels beyond the visible area, so upcoming rows are prepared
                // before they scroll in.
                return 300;
            }
        });
    }

    private void loadThemes() {
        // The spinner stays on until FetchThemesTask finishes, or until the offline branch below
        // turns it off.
        refreshLayout.setRefreshing(true);
        loadedNames = new ArrayList<>();
        categories = new ArrayList<>();
        categories.add("Select Theme");
        themes = new ArrayList<>();
        if (appFolder == null || appFolder.equals("")) {
            appFolder = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name);
        }
        String themeFolder = appFolder + "/Themes";
        File folder = new File(themeFolder);
        // The loop adds 0, 10, 20, 30, 40 and 50, then 60; since 60 > 50 it breaks, so 7 steps are
        // stored and the bound of 40 is never reached.
        AppData.durationSteps.clear();
        int sec = 0;
        for (int i = 0; i < 40; i++) {
            AppData.durationSteps.add(sec);
            if (sec > 50) {
                break;
            }
            sec = sec + 10;
        }

        if (folder.exists()) {
            String[] files = folder.list();
            int len = files == null ? 0 : files.length;
            if (len > 0) {
                for (String entryName : files) {
                    File file = new File(entryName);
                    String fileName = file.getName();
                    if (fileName.equals(".nomedia")) {
                        continue;
                    }
                    // Only thumbnails are listed; a full-size image such as "n_love_red.png" does
                    // not start with "n_thumb" and is skipped.
                    if (fileName.startsWith(themePrefix + "_thumb")) {
                        loadedNames.add(fileName
                                .replace(".png", ""));
                        ThemeItem2 th = new ThemeItem2();
                        // For "n_thumb_love_red.png", name becomes "love_red", the category is
                        // "love" and the title is "Love_red".
                        String name = fileName.replace(themePrefix + "_thumb_", "").replace(".png", "");
                        int index = name.indexOf("_");
                        String category = name.substring(0, index);
                        if (!categories.contains(category)) {
                            categories.add(category);
                        }
                        name = name.substring(0, 1).toUpperCase() + name.substring(1);
                        th.title = name;
                        th.thumbnail = "file://" + themeFolder + "/" + fileName;
                        th.needsDownload = false;
                        themes.add(th);
                        themeCount++;
                    }
                }
            }
        }
        // Online, the adapter is created in FetchThemesTask.onPostExecute, once the remote themes
        // have been appended.
        if (AppData.isNetworkAvailable(context)) {
            new FetchThemesTask().execute();
        } else {
            refreshLayout.setRefreshing(false);
            Toast.makeText(context, "Please connect to Internet...", Toast.LENGTH_SHORT).show();
            themeAdapter = new ThemeAdapter2(this, context, themes, imageLoader);
            themeRecycler.setAdapter(themeAdapter);
        }
    }

    /**
     * Casts the context to Activity_ThemeTab, so the fragment must be hosted by that activity.
     */
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((Activity_ThemeTab) context).setResult(Activity.RESULT_CANCELED);
            ((Activity_ThemeTab) context).finish();
        }
    };

    private void bindViews(View v) {
        ImageButton btnBack = (ImageButton) v.findViewById(R.id.ivBtnBack);
        btnBack.setOnClickListener(backClickListener);
        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadThemes();
            }
        });
        int col = context.getResources().getColor(R.color.primary_color);
        // A single color is repeated for all four slots, so the spinner does not change color.
        refreshLayout.setColorSchemeColors(col, col, col, col);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_theme_list, container, false);
        bindViews(v);
        PreferenceManager.init();
        themePrefix = "n";
        // Resolved here, before the posted loadThemes runs.
        appFolder = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name);
        if (context == null) {
            Log.d("context", "mNull");
        }
        themeRecycler = (RecyclerView) v.findViewById(R.id.recyclerView);
        initRecyclerView();
        // Posting runs loadThemes after the view is attached and laid out, so the refresh spinner
        // set here is actually shown.
        refreshLayout.post(new Runnable() {

            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                loadThemes();
            }
        });
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Canonical paths resolve ".." and links, and the appended separator stops a sibling such as
     * ".../Themes2" from matching ".../Themes".
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * Resets downloadStep so the task starts with the thumbnail, and creates the Themes folder
     * because FileOutputStream cannot create missing directories.
     */
    public void downloadTheme(String name, int position, ArrayList<ThemeItem2> themeList) {
        if (AppData.isNetworkAvailable(context)) {
            downloadStep = 0;
            if (appFolder == null) {
                appFolder = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name);
            }
            File tempFile = new File(appFolder + "/Themes");
            if (!tempFile.exists()) {
                tempFile.mkdirs();
            }
            new DownloadThemeTask(name, position, themeList).execute();
        } else {
            Toast.makeText(context, "Contect Internet for more Themes", Toast.LENGTH_SHORT).show();
        }
    }

    class FetchThemesTask extends AsyncTask<Void, Object, Boolean> {

        ProgressDialog progressDialog = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean success;
            try {
                // fetchThemeList changes loadedNames, categories and themes from this background
                // thread; the adapter is only built from them afterwards.
                success = fetchThemeList();
            } catch (Exception e) {
                success = false;
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            refreshLayout.setRefreshing(false);
            if (!result) {
                Toast.makeText(context, "Please connect to internet for more Themes...", Toast.LENGTH_SHORT).show();
            }
            // A fresh adapter is built even on failure, so the local themes and any remote themes
            // added before the error are shown.
            themeAdapter = new ThemeAdapter2(ThemeListFragment.this, context, themes, imageLoader);
            themeRecycler.setAdapter(themeAdapter);

        }
    }

    // 0 downloads the thumbnail, 1 the full theme image
    int downloadStep = 0;

    class DownloadThemeTask extends AsyncTask<Void, Integer, Boolean> {

        ProgressDialog progressDialog = null;
        String themeName;
        /**
         * The task's own copy of the caller's list, filled in the constructor; the chained second
         * task receives this copy.
         */
        ArrayList<ThemeItem2> themes = new ArrayList<>();
        int position;

        public DownloadThemeTask(String name, int pos, ArrayList<ThemeItem2> themeList) {
            // Lowercased so both the remote URL and the local file name use the lowercase form
            // that setSelectedTheme builds.
            themeName = name.toLowerCase();
            position = pos;
            themes.addAll(themeList);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            int count;
            String uri = "", filename = "";
            // The step is read from the fragment field when the task runs. For themeName
            // "love_red", step 0 fetches "n_thumb_love_red.png" and step 1 fetches
            // "n_love_red.png", both from the same remote base and into the same folder.
            switch (downloadStep) {
                case 0:
                    uri = HexStringCipher.decrypt("3EE2C3BD3662B6296C85F6C52B384458CA6BD7E2EC722E81E9AB08BF1CB3041497084C0036F6C7607F9C3D10D070CA63")
                            + themePrefix + "_thumb_" + themeName + ".png";
                    filename = appFolder + "/Themes/" + themePrefix + "_thumb_" + themeName + ".png";

                    break;
                case 1:
                    uri = HexStringCipher.decrypt("3EE2C3BD3662B6296C85F6C52B384458CA6BD7E2EC722E81E9AB08BF1CB3041497084C0036F6C7607F9C3D10D070CA63")
                            + themePrefix + "_" + themeName + ".png";
                    filename = appFolder + "/Themes/" + themePrefix + "_" + themeName + ".png";
                    break;
                default:
                    break;
            }
            InputStream input = null;
            OutputStream output = null;
            try {
                // Returns false without network access when the name would resolve outside the
                // Themes folder.
                if (!isInsideFolder(new File(appFolder + "/Themes"), new File(filename))) {
                    return false;
                }
                URL url = new URL(uri);
                URLConnection connection = url.openConnection();
                connection.connect();
                // Used to turn bytes read into a percentage: 512 of 2048 bytes publishes 25. An
                // unknown length (-1) publishes nothing.
                int lengthOfFile = connection.getContentLength();
                // openStream opens a new connection for the data; the length above came from the
                // first connection.
                input = new BufferedInputStream(url.openStream());
                output = new FileOutputStream(filename);

                byte data[] = new byte[1024];
                long total = 0;
                while ((count = input.read(data)) != -1) {
                    // total is a long so total * 100 cannot overflow int.
                    total += count;
                    if (lengthOfFile > 0) {
                        publishProgress((int) (total * 100 / lengthOfFile));
                    }
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
                return true;
            } catch (Exception e) {
                // What was opened is closed, and a partial file is removed so it is not listed as
                // present later.
                try {
                    if (output != null) {
                        output.close();
                        new File(filename).delete();
                    }
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException ignored) {
                }
                return false;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Downloading Themes..");
            // The horizontal bar's default maximum is 100, matching the published percentages.
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            if (progressDialog != null) {
                progressDialog.setProgress(progress[0]);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // After a successful thumbnail, the step becomes 1 and a new task with the same
                // arguments fetches the full image, showing its own dialog.
                if (downloadStep < 1) {
                    downloadStep++;
                    new DownloadThemeTask(themeName, position, themes).execute();
                } else {
                    downloadStep = 0;
                    // From here on, the entry shows the local thumbnail instead of the remote one.
                    String uri = Uri.parse("file://" + appFolder + "/Themes/" + themePrefix + "_thumb_" + themeName + ".png").toString();
                    themes.get(position).needsDownload = false;
                    themes.get(position).thumbnail = uri;

                    // mark every entry of the shared list with the same title as downloaded
                    int len = ThemeListFragment.themes.size();
                    // Entries are matched by title because the shared list and the task's copy can
                    // hold different objects for the same theme.
                    for (int i = 0; i < len; i++) {
                        if (themes.get(position).title.equals(ThemeListFragment.themes.get(i).title)) {
                            ThemeListFragment.themes.get(i).needsDownload = false;
                            ThemeListFragment.themes.get(i).thumbnail = uri;
                        }
                    }

                    if (themeAdapter != null) {
                        // The adapter receives the task's copy, in which the entry at position was
                        // just updated.
                        themeAdapter.updateThemes(themes);
                    }
                }
            } else {
                // downloadStep is left unchanged on failure; the next downloadTheme call resets it
                // to 0.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(context, "File Download Error", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends the SOAP request with the parameter name = "love". Each property is a base name such
     * as "n_thumb_love_red"; a name not yet in loadedNames becomes a theme whose thumbnail is the
     * remote URL. Any exception returns false, but themes added before it stay in the lists.
     */
    boolean fetchThemeList() {
        String METHOD_NAME = "get_videoappsthemeslist";
        String SOAP_ACTION = "ns_songlist" + "/" + METHOD_NAME;
        SoapObject request = new SoapObject("ns_songlist", METHOD_NAME);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        PropertyInfo pi = new PropertyInfo();
        pi.setName("name");
        pi.setValue("love");
        pi.setType(String.class);
        request.addProperty(pi);

        envelope.setOutputSoapObject(request);
        envelope.dotNet = true;

        try {
            HttpTransportSE androidHttpTransport = new HttpTransportSE(HexStringCipher
                    .decrypt("3EE2C3BD3662B6296C85F6C52B384458CA6BD7E2EC722E81E9AB08BF1CB304142C91CA9E4772BD5DAC88FAF0B9A068AF48AD1A0CC085A14B01CACCA8A6574A00"));
            androidHttpTransport.call(SOAP_ACTION, envelope);
            try {
                SoapObject result = (SoapObject) envelope.getResponse();
                if (result == null)
                    return false;
                for (int i = 0; i < result.getPropertyCount(); i++) {
                    String name = result.getProperty(i).toString();

                    // Names are compared lowercased, so a theme whose thumbnail is already on disk
                    // under a lowercase name is not listed twice.
                    if (!loadedNames.contains(name.toLowerCase())) {
                        loadedNames.add(name.toLowerCase());
                        ThemeItem2 th = new ThemeItem2();
                        // Service names carry no ".png" (it is appended below), so only the prefix
                        // is stripped: "n_thumb_love_red" gives "love_red", the category "love"
                        // and the title "Love_red".
                        String displayname = name.replace(themePrefix + "_thumb_", "");
                        int index = displayname.indexOf("_");
                        String category = displayname.substring(0, index);
                        if (!categories.contains(category)) {
                            categories.add(category);
                        }
                        displayname = displayname.substring(0, 1).toUpperCase() + displayname.substring(1);
                        th.title = displayname;
                        th.thumbnail = HexStringCipher
                                .decrypt("3EE2C3BD3662B6296C85F6C52B384458CA6BD7E2EC722E81E9AB08BF1CB3041497084C0036F6C7607F9C3D10D070CA63") + name + ".png";
                        th.needsDownload = true;
                        themes.add(th);
                        themeCount++;
                    }
                }
                return true;
            } catch (SoapFault e) {
                return false;

            } catch (Exception e) {
                return false;
            }

        } catch (SocketTimeoutException e) {
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    public void setSelectedTheme(String name) {
        // Points at the full image, not the thumbnail: the title "Love_red" gives
        // ".../Themes/n_love_red.png", the same name DownloadThemeTask writes in step 1.
        AppData.themePath = "file://" + appFolder + "/Themes/" + themePrefix + "_" + name.toLowerCase() + ".png";
        ((Activity_ThemeTab) context).setResult(Activity.RESULT_OK);
        ((Activity_ThemeTab) context).finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the folder path if the static field is null when the fragment resumes.
        if (appFolder == null) {
            appFolder = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name);
        }
    }

}
