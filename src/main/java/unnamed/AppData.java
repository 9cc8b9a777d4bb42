package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * State shared by the screens of one session: the picks, their edits, the album data of the
 * pickers and the choices made in the video maker.
 */
public class AppData {
    public static ArrayList<GalleryItem> selectedImages = new ArrayList<>();
    public static ArrayList<AlbumGroup> albums = new ArrayList<>();
    public static ArrayList<AlbumGroup> externalAlbums = new ArrayList<>();
    public static ArrayList<FileEntry> externalImages = new ArrayList<>();
    public static ArrayList<FileEntry> extraImages = new ArrayList<>();
    public static ArrayList<GalleryItem> tempImages = new ArrayList<>();
    public static ArrayList<AlbumGroup> tempAlbums = new ArrayList<>();
    public static ArrayList<PhotoEditData> editDataList = new ArrayList<>();
    public static ArrayList<SlideState> slideStates = new ArrayList<>();
    public static List<Integer> durationSteps = new ArrayList<>();
    public static ArrayList<Integer> positions = new ArrayList<>();
    /** "file://" path of the theme overlay drawn over every frame, or null for none. */
    public static String themePath;
    /** Index of the colour filter, -1 for none. */
    public static int filterIndex = -1;
    public static int photoCount;
    public static int screenMode;
    public static int selectedIndex = -1;
    public static Object modeData;
    public static String instaType;
    public static String startDate;
    public static String endDate;
    public static String message;
    public static boolean isFromDrawer;

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Locked themes open only after a purchase. Nothing in the app sells one, so this answers from
     * a stored flag that nothing here sets.
     */
    public static boolean isUnlocked(Context context) {
        return context.getSharedPreferences("purchases", Context.MODE_PRIVATE).getBoolean("unlocked", false);
    }
}
