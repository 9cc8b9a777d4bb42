/*
 * Shows a list of music file names drawn from two sources: the files already in the app's music
 * folder on external storage, and song names returned by a SOAP web service. onCreateView resolves
 * the folder, scans it into musicNames and the static musicFiles, then binds the RecyclerView and,
 * when a network is available, starts FetchSongsTask, which appends remote names on a background
 * thread and then refreshes the adapter. downloadMusic runs DownloadMusicTask, which streams one
 * file into the music folder and rescans it. Every addition to musicNames first checks contains,
 * so a name appears once even when it is both local and remote.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * The context comes in through the constructor instead of fragment arguments, which is why the
 * ValidFragment lint check is suppressed.
 */
@SuppressLint("ValidFragment")
public class MusicListFragment extends BaseFragment {

    /**
     * Static and empty until resolved; each path that needs the folder resolves it first when it
     * is null or empty.
     */
    private static String appFolder = "";
    /**
     * Display list given to the adapter: local file names plus remote names with ".mp3" appended.
     * It must exist before loadMusicFiles runs, because that method adds to it.
     */
    ArrayList<String> musicNames;
    /**
     * Rebuilt from scratch on each scan, so unlike musicNames it holds only the names actually
     * present on disk.
     */
    public static ArrayList<String> musicFiles;
    MusicAdapter musicAdapter;
    RecyclerView musicRecycler;
    Context context;

    /**
     * The context is used for the layout manager, the progress dialogs and the toasts.
     */
    public MusicListFragment(Context c) {
        context = c;
    }

    /**
     * Recreates musicFiles and merges into musicNames without removing anything, so remote names
     * fetched earlier survive a rescan. A missing folder leaves musicFiles empty.
     */
    private void loadMusicFiles() {
        if (appFolder == null || appFolder.equals("")) {
            appFolder = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name);
        }
        File folder = new File(appFolder + "/music");
        musicFiles = new ArrayList<>();

        if (folder.exists()) {
            String[] files = folder.list();
            // File.list returns null on an I/O error or when the path is not a directory; that
            // case is treated like an empty folder.
            int len = files == null ? 0 : files.length;
            if (len > 0) {
                for (String entryName : files) {
                    // list() yields bare entry names, so getName returns the entry name unchanged.
                    File file = new File(entryName);
                    String name = file.getName();
                    // The .nomedia marker is a file in the folder but not a song, so it is left
                    // out of both lists.
                    if (name.equals(".nomedia")) {
                        continue;
                    }
                    musicFiles.add(name);
                    if (!musicNames.contains(name)) {
                        musicNames.add(name);
                    }
                }
            }

        }
    }

    private void bindViews(View v) {
        musicRecycler = (RecyclerView) v.findViewById(R.id.rvAlubmPhotos);
        musicRecycler.setLayoutManager(new LinearLayoutManager(context) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                // Lays out 300 extra pixels beyond the visible area, so rows just off screen are
                // built before they scroll in.
                return 300;
            }
        });
        musicAdapter = new MusicAdapter(context, musicNames, MusicListFragment.this);
        musicRecycler.setAdapter(musicAdapter);
        // Offline, no fetch is started, and the list shows only the local files found by
        // loadMusicFiles.
        if (AppData.isNetworkAvailable(context)) {
            new FetchSongsTask().execute();
        } else {
            Toast.makeText(context, "Please connect to Internet...", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.view_album_photos, container, false);
        // The order matters: musicNames is created before loadMusicFiles adds to it, and bindViews
        // comes last so the adapter starts with the scanned names.
        appFolder = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name);
        musicNames = new ArrayList<>();
        loadMusicFiles();
        bindViews(v);
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. A separator is appended so
     * that a sibling such as ".../music2/x" does not pass for ".../music". For example, the name
     * "../x.mp3" resolves to the app folder itself, not to its music folder, so the check returns
     * false.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    public void downloadMusic(String music) {
        if (AppData.isNetworkAvailable(context)) {
            new DownloadMusicTask(music).execute();
        } else {
            Toast.makeText(context, "Please Connect to Internet For Load More Music...", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Shows a modal, non-cancelable dialog for the whole fetch.
     */
    class FetchSongsTask extends AsyncTask<Void, Object, Boolean> {

        ProgressDialog progressDialog = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs off the UI thread and adds to musicNames directly; the adapter is only told
            // about it in onPostExecute.
            return fetchSongNames();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The adapter is refreshed even after a failure, so any names added before the error
            // are still shown.
            musicAdapter.updateMusicList(musicNames);
            if (!result) {
                Toast.makeText(context, "Error in Downloading File...", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Sends a SOAP 1.1 request with one string parameter, appname; dotNet selects the .NET
         * style of serialization. Each property of the response becomes a file name, and any
         * exception makes the result false.
         */
        boolean fetchSongNames() {
            String METHOD_NAME = "get_videoapps_song";
            String SOAP_ACTION = "ns_songlist" + "/" + METHOD_NAME;
            SoapObject request = new SoapObject("ns_songlist", METHOD_NAME);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            PropertyInfo pi = new PropertyInfo();
            pi.setName("appname");
            pi.setValue("love");
            pi.setType(String.class);
            request.addProperty(pi);

            envelope.setOutputSoapObject(request);
            envelope.dotNet = true;

            boolean success;

            try {

                HttpTransportSE androidHttpTransport = new HttpTransportSE(HexStringCipher
                        .decrypt("3EE2C3BD3662B6296C85F6C52B384458CA6BD7E2EC722E81E9AB08BF1CB304142C91CA9E4772BD5DAC88FAF0B9A068AF48AD1A0CC085A14B01CACCA8A6574A00"));
                androidHttpTransport.call(SOAP_ACTION, envelope);
                try {
                    // A response that is not a SoapObject throws ClassCastException, which the
                    // inner catch turns into false.
                    SoapObject result = (SoapObject) envelope.getResponse();
                    if (result == null) {
                        success = false;
                    } else {
                        for (int i = 0; i < result.getPropertyCount(); i++) {
                            String name = result.getProperty(i).toString();
                            // A service name "song1" becomes "song1.mp3", matching the name of a
                            // downloaded file, so the contains check merges the two entries.
                            name += ".mp3";
                            if (!musicNames.contains(name)) {
                                musicNames.add(name);
                            }
                        }
                        success = true;
                    }
                } catch (SoapFault e) {
                    success = false;
                } catch (Exception e) {
                    success = false;
                }

            } catch (SocketTimeoutException e) {
                success = false;
            } catch (IOException | XmlPullParserException e) {
                success = false;
            } catch (Exception e) {
                success = false;
            }

            return success;

        }

    }

    class DownloadMusicTask extends AsyncTask<Void, Integer, Boolean> {

        ProgressDialog progressDialog = null;
        String fileName = "";

        public DownloadMusicTask(String name) {
            fileName = name;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            int count;
            String uri = "http://media.example/vm/lovesongs/" + fileName, filePath;
            if (appFolder == null || appFolder.equals("")) {
                appFolder = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name);
            }
            filePath = appFolder + "/music/" + fileName;
            InputStream input = null;
            OutputStream output = null;
            try {
                // Returns false before any network access when the name would resolve outside the
                // music folder.
                if (!isInsideFolder(new File(appFolder + "/music"), new File(filePath))) {
                    return false;
                }
                URL url = new URL(uri);
                URLConnection connection = url.openConnection();
                // The length comes from this first connection; openStream below opens a new
                // connection to read the data.
                connection.connect();
                int lengthOfFile = connection.getContentLength();
                input = new BufferedInputStream(url.openStream());
                // Nothing here creates the music folder; if it does not exist the constructor
                // throws, and the catch returns false.
                output = new FileOutputStream(filePath);

                byte data[] = new byte[1024];
                long total = 0;
                while ((count = input.read(data)) != -1) {
                    // total is a long so total * 100 cannot overflow int for large files.
                    total += count;
                    // For example, 512 of 2048 bytes publishes 25; an unknown length (-1) publishes
                    // nothing.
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
                        new File(filePath).delete();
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
            progressDialog.setMessage("Downloading Music..");
            // The horizontal bar's default maximum is 100, matching the percentages sent by
            // publishProgress.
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
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (result) {
                // The rescan adds the new file to musicFiles before the adapter redraws.
                loadMusicFiles();
                musicAdapter.notifyDataSetChanged();
            } else {
                Toast.makeText(context, "File Download Error", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
