package best.free.apps.studio.videomaker.lovevideomacker.tovideo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

/**
 * Static access to the app's stored settings and counters. VideoApplication hands over the
 * application Context once; init() then (re)opens the preference file.
 */
public class PreferenceManager {
    private static final String PREF_NAME = "lovevideomaker_prefs";
    private static Context appContext;
    private static SharedPreferences prefs;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        init();
    }

    public static void init() {
        prefs = appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private static int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    private static void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    private static String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    private static void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public static int getAlbumFlag() { return getInt("album_flag", 0); }
    public static void setAlbumFlag(int flag) { putInt("album_flag", flag); }

    public static int getBackgroundColor() { return getInt("background_color", Color.BLACK); }
    public static void setBackgroundColor(int color) { putInt("background_color", color); }

    public static String getDropboxAccessToken() { return getString("dropbox_token", ""); }
    public static void setDropboxAccessToken(String token) { putString("dropbox_token", token); }

    public static String getDropboxUserName() { return getString("dropbox_user", ""); }
    public static void setDropboxUserName(String name) { putString("dropbox_user", name); }

    public static boolean isDropboxLoggedIn() { return prefs.getBoolean("dropbox_logged_in", false); }
    public static void setDropboxLoggedIn(boolean loggedIn) { prefs.edit().putBoolean("dropbox_logged_in", loggedIn).apply(); }

    public static String getInstagramUserName() { return getString("instagram_user", ""); }
    public static void setInstagramUserName(String name) { putString("instagram_user", name); }

    /** One counter for every GalleryItem id, so ids never collide in AlbumDatabase. */
    public static int getImageCounter() { return getInt("image_counter", 1); }
    public static void setImageCounter(int counter) { putInt("image_counter", counter); }

    /** "square", "portrait" or "landscape"; nothing in the app changes it, so it stays square. */
    public static String getVideoRatio() { return getString("video_ratio", "square"); }

    public static int getSquareSize() { return 720; }
    public static int getShortSide() { return 720; }
    public static int getLongSide() { return 1280; }

    /** 1 shows the import tutorial, 2 means it was dismissed. */
    public static int getImportTutorialState() { return getInt("import_tutorial", 1); }
    public static void setImportTutorialState(int state) { putInt("import_tutorial", state); }

    public static int getRateCount() { return getInt("rate_count", 0); }
    public static void setRateCount(int count) { putInt("rate_count", count); }

    public static int getNotNowCount() { return getInt("not_now_count", 0); }
    public static void setNotNowCount(int count) { putInt("not_now_count", count); }

    public static int getShareCount() { return getInt("share_count", 0); }
    public static void setShareCount(int count) { putInt("share_count", count); }

    /**
     * Whether the video being made has a track. Kept for the running process only: the video
     * maker's audio path is not stored, so a stored flag would outlive the track it stood for.
     */
    private static boolean audioSelected;

    public static boolean isAudioSelected() { return audioSelected; }
    public static void setAudioSelected(boolean selected) { audioSelected = selected; }

    public static void setSaveState(int state) { putInt("save_state", state); }
}
