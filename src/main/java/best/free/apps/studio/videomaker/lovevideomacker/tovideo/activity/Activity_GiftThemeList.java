/*
 * Fetches a list of theme names from a SOAP web service and downloads theme images to external
 * storage. On start, if the network is up, a background task fills the static themeNames list and
 * then builds the view pager; offline, the pager is built at once. downloadTheme starts a two-step
 * download that ThemeDownloader runs through the shared downloadStep field. Step 0 fetches
 * "<name>.png" and step 1 fetches the same name with "thumb_" removed. onPostExecute chains step 1
 * after a successful step 0, and then sends a local "refreshadapter" broadcast carrying the item
 * position.
 */
package best.free.apps.studio.videomaker.lovevideomacker.tovideo.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import best.free.apps.studio.videomaker.lovevideomacker.R;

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
import org.xmlpull.v1.XmlPullParserException;

import unnamed.AppData;
import unnamed.HexStringCipher;
import unnamed.ThemePagerAdapter;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;

public class Activity_GiftThemeList extends AppCompatActivity {

    Toolbar toolbar;
    ImageButton backButton;
    ViewPager viewPager;
    /**
     * Static, so its contents outlive this activity. onCreate replaces it with a new empty list
     * only on the online path, and ThemeListLoader fills it on its background thread before
     * initViewPager runs.
     */
    public static ArrayList<String> themeNames;
    /**
     * Passed to the adapter constructor and not changed in this class.
     */
    int pageNumber = 1;
    ThemePagerAdapter themeAdapter;
    ProgressDialog progressDialog;
    boolean dataLoaded = false;
    /**
     * Selects which file ThemeDownloader fetches: 0 for the first file, 1 for the second.
     * downloadTheme resets it to 0, onPostExecute raises it to 1 between the steps, and it goes
     * back to 0 once both steps succeed.
     */
    int downloadStep = 0;
    Context context;
    ImageLoader imageLoader;

    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            onBackPressed();

        }
    };

    private void initBackButton() {

        backButton = (ImageButton) findViewById(R.id.ivBtnBack);
        backButton.setOnClickListener(backClickListener);

    }

    private void initViewPager() {

        /*
        * Init viewpager
        * */
        viewPager = (ViewPager)findViewById(R.id.viewpager);
        // Needs context and imageLoader, which onCreate sets before either path can reach this
        // method.
        themeAdapter = new ThemePagerAdapter(getSupportFragmentManager(),pageNumber,context,imageLoader);
        viewPager.setAdapter(themeAdapter);

    }

    class ThemeListLoader extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {

            final String NAMESPACE = "ns_songlist";
            final String METHOD = "get_videoappsthemeslist";
            // Joins namespace and method with a slash, giving
            // "ns_songlist/get_videoappsthemeslist".
            final String SOAP_ACTION = NAMESPACE + "/" + METHOD;
            final String URL = HexStringCipher.decrypt("3EE2C3BD3662B6296C85F6C52B384458CA6BD7E2EC722E81E9AB08BF1CB304142C91CA9E4772BD5DAC88FAF0B9A068AF48AD1A0CC085A14B01CACCA8A6574A00");

            // Starts true; any null response, fault or exception below sets it to false.
            boolean loaded = true;


            SoapObject soapObj = new SoapObject(NAMESPACE, METHOD);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11
            );

            PropertyInfo propInfo = new PropertyInfo();
            propInfo.setName("name");
            // The request sends a single string parameter, name = "love".
            propInfo.setValue("love");
            propInfo.setType(String.class);
            soapObj.addProperty(propInfo);

            envelope.setOutputSoapObject(soapObj);
            // ksoap2's dotNet flag serialises the request in the form .NET web services expect.
            envelope.dotNet = true;

            try {
                HttpTransportSE trans = new HttpTransportSE(URL);
                trans.call(SOAP_ACTION, envelope);

                try {
                    // A response that is not a SoapObject fails this cast, and the generic catch
                    // below turns that into a failed load.
                    SoapObject response = (SoapObject) envelope.getResponse();

                    if (response == null) {
                        loaded = false;
                    } else {
                        for (int i = 0; i < response.getPropertyCount(); i++) {
                            // Appends each returned property as a string, in response order. The
                            // list is only read after onPostExecute, so the background writes do
                            // not overlap with reads on the UI thread.
                            themeNames.add(response.getProperty(i).toString());
                        }
                    }

                } catch (SoapFault soapFault) {
                    loaded = false;
                } catch (Exception e) {
                    loaded = false;
                }

            } catch (SocketTimeoutException e) {
                loaded = false;
            } catch (IOException | XmlPullParserException e) {
                loaded = false;
            }

            return loaded;

        }


        @Override
        protected void onPostExecute(Boolean loaded) {

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // On failure the pager is still built below, using whatever names were added before
            // the error.
            if (!loaded) {
                Toast.makeText(context, "Error in Downloading File...", Toast.LENGTH_SHORT).show();
            }

            initViewPager();

        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the prefix test. A separator is
     * appended to the base so that a sibling such as "/x/Themes2/a.png" does not pass as inside
     * "/x/Themes".
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String target = file.getCanonicalPath();
        return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * Checks connectivity and resets downloadStep, so every call starts at the first file.
     */
    public void downloadTheme(String themeName, int itemposition) {

        if (AppData.isNetworkAvailable(context)) {

            downloadStep = 0;
            new ThemeDownloader(themeName, itemposition).execute();

        } else {
            Toast.makeText(context, "Please Connect to Internet...", Toast.LENGTH_SHORT).show();
        }

    }

    class ThemeDownloader extends AsyncTask<Void, Integer, Boolean> {

        /**
         * Each task owns its own dialog, which hides the activity's progressDialog field inside
         * this class.
         */
        ProgressDialog progressDialog = null;
        String themeName;
        int position;

        public ThemeDownloader(String themeName, int itemposition) {
            // Lowercases the name, so both the URL and the saved file name use the lowercase form.
            this.themeName = themeName.toLowerCase();
            this.position = itemposition;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Downloading Themes..");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            File file;
            String themeUrl = "";
            String themePath = null;
            InputStream input = null;
            OutputStream output = null;

            // Resolves to <external storage>/<app_folder_name>/Themes.
            String themeDirFilePath = Environment.getExternalStorageDirectory().getPath() + "/" + context.getResources().getString(R.string.app_folder_name) + "/Themes";

            switch (downloadStep) {
                case 0:

                    file = new File(themeDirFilePath);
                    // The folder and its .nomedia marker are only created on step 0, and only when
                    // the folder is missing. The marker tells Android's media scanner to skip the
                    // folder. A failure to create the marker is ignored.
                    if (!file.exists()) {
                        file.mkdirs();
                        try {
                            (new File(themeDirFilePath, ".nomedia")).createNewFile();  //Create .nomedia file in directory
                        } catch (IOException e) {
                        }
                    }

                    themeUrl = HexStringCipher.decrypt("3EE2C3BD3662B6296C85F6C52B384458CA6BD7E2EC722E81E9AB08BF1CB3041497084C0036F6C7607F9C3D10D070CA63") + themeName + ".png";
                    themePath = themeDirFilePath + "/" + themeName + ".png";

                    break;

                case 1:
                    // Strips every "thumb_" occurrence, so "thumb_rose" fetches and saves
                    // "rose.png".
                    themeUrl = HexStringCipher.decrypt("3EE2C3BD3662B6296C85F6C52B384458CA6BD7E2EC722E81E9AB08BF1CB3041497084C0036F6C7607F9C3D10D070CA63") + themeName.replace("thumb_", "") + ".png";
                    Log.i("DT", themeUrl);
                    themePath = themeDirFilePath + "/" + themeName.replace("thumb_", "") + ".png";

                    break;
            }

            try {

                // Rejects names containing path segments such as "../" that would write outside
                // the Themes folder. If downloadStep is neither 0 nor 1, themePath stays null, the
                // File constructor throws, and the catch returns false.
                if (!isInsideDirectory(new File(themeDirFilePath), new File(themePath))) {
                    return false;
                }

                URL url = new URL(themeUrl);
                // This connection is only used to read the content length. The bytes come from the
                // separate url.openStream() call below.
                URLConnection connection = url.openConnection();
                connection.connect();

                // Returns -1 when the server sends no length.
                int fileLength = connection.getContentLength();

                input = new BufferedInputStream(url.openStream());
                output = new FileOutputStream(themePath);

                byte data[] = new byte[1024];
                long total = 0;
                int count;

                while ((count = input.read(data)) != -1) {

                    total += count;
                    // Integer percentage of bytes received so far; for example, 512 of 2048 bytes
                    // gives 25.
                    int progress = (int) ((total * 100) / fileLength);
                    // Progress is only published when the length is known.
                    if (fileLength > 0) publishProgress(progress);
                    output.write(data, 0, count);

                }

                output.flush();
                output.close();
                input.close();

            } catch (Exception e) {
                // A failed download closes its streams and leaves no partial theme file.
                try { if (input != null) input.close(); } catch (IOException x) { }
                // The partial file is deleted only when its output stream had been opened.
                try { if (output != null) { output.close(); new File(themePath).delete(); } } catch (IOException x) { }
                return false;
            }

            return true;

        }

        protected void onProgressUpdate(Integer... progress) {

            if (progressDialog != null) {
                progressDialog.setProgress(progress[0]);
            }

        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (success) {

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // After step 0 succeeds, a new task runs step 1 for the same name and position.
                // This task's dialog is already dismissed, and the new task's onPreExecute shows
                // its own.
                if (downloadStep < 1) {

                    downloadStep += 1;
                    new ThemeDownloader(themeName, position).execute();

                } else {

                    downloadStep = 0;

                    // Receivers must register with LocalBroadcastManager for the "refreshadapter"
                    // action. They get the item position in the "pos" extra.
                    Intent i = new Intent("refreshadapter");
                    i.putExtra("pos", position);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(i);

                }

            } else {

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                Toast.makeText(context, "File Download Error", Toast.LENGTH_SHORT).show();

            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the screen on while this screen is open; onDestroy clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_gifttheme_list);
        context = this;

        // The field is null on every new instance, so a new activity always configures the shared
        // ImageLoader here.
        if (imageLoader == null)
            initImageLoader();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        initBackButton();

        // Copies the caller's "ifFromDrawer" extra, defaulting to false, into the shared AppData
        // flag.
        AppData.isFromDrawer = getIntent().getBooleanExtra("ifFromDrawer", false);

        if (AppData.isNetworkAvailable(context)) {

            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();

            // Gives the loader a fresh empty list, so names from an earlier visit are not
            // duplicated.
            themeNames = new ArrayList<>();
            new ThemeListLoader().execute();

        } else {
            initViewPager();
            Toast.makeText(context, "Please Connect to Internet...", Toast.LENGTH_SHORT).show();
        }

    }

    private void initImageLoader() {

        // Images are cached in memory and on disk, decoded as RGB_565 (two bytes per pixel instead
        // of ARGB_8888's four), and shown with a 400 ms fade-in.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(400)).build();
        // Disk cache files are named by the hash code of the image URI.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).diskCacheFileNameGenerator(new HashCodeFileNameGenerator()).defaultDisplayImageOptions(options).build();

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (imageLoader != null) {
            // Stops pending loads and empties the memory cache of the singleton loader. It then
            // drops this activity's reference to it.
            imageLoader.stop();
            imageLoader.clearMemoryCache();
            imageLoader = null;
        }
    }

}
