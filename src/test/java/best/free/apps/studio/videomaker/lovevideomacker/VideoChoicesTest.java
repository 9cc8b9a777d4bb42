/*
 * Robolectric tests of the music picker `Activity_AudioSelect` and the theme picker
 * `Activity_ThemeTab`. Tracks are real one-second sine files written with ffmpeg, and themes are
 * PNGs placed in the app folder's Themes directory. The pickers are driven by clicks, typed search
 * text and a synthetic pull gesture. Each test checks the result code, the result extras or
 * `AppData.themePath`, and the toast shown. `page`, `texts`, `titles` and `row` read the rows
 * currently attached to a `RecyclerView`. `tearDown` resets the static state that would otherwise
 * carry into the next test in the same JVM.
 */
package best.free.apps.studio.videomaker.lovevideomacker;

import android.app.Activity;
import android.content.*;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.*;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltefen.maker.VideoMakerActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.util.*;

import best.free.apps.studio.videomaker.lovevideomacker.tovideo.activity.*;
import unnamed.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Music picker (from VideoMakerActivity's music menu) and theme picker. */
@RunWith(RobolectricTestRunner.class)
public class VideoChoicesTest {
    /**
     * JUnit creates a new instance for each test, so these initialisers run again per test, and
     * `appFolder` recreates the LoveVideo folder first.
     */
    File ext = Environment.getExternalStorageDirectory(), themes = new File(TestSupport.appFolder(), "Themes");

    @After
    public void tearDown() {
        // `AppData` fields are static and outlive a test. The music test fills `selectedImages`,
        // and choosing a theme sets `themePath`.
        AppData.selectedImages.clear();
        AppData.themePath = null;
        // The image loader is a process-wide singleton. Destroying it lets the next test
        // initialise it afresh.
        if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
        // Both switches are static and are turned on by the theme test; they are reset so later
        // tests run with the default shadows.
        ShadowView.setUseRealViewAnimations(false);
        ShadowView.setUseRealDrawTraversals(false);
    }

    @Test
    public void musicPickerListsSearchesAndHandsTheTrackToTheMusicMenu() throws Exception {
        TestSupport.registerMediaStore();
        // With the two fixed tracks that `audio` always adds, this makes four device files: love1,
        // ocean, red_rose and rose.
        audio("Music/red_rose.mp3", "Download/ocean.wav");
        // Every media player data source reports a 1000 ms duration.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Two empty items form the slide list that `VideoMakerActivity` reads when it is created.
        Collections.addAll(AppData.selectedImages, new GalleryItem(), new GalleryItem());
        VideoMakerActivity maker = Robolectric.buildActivity(VideoMakerActivity.class).setup().get();
        // Opens the music menu first; its choose button then starts the picker for a result.
        maker.findViewById(R.id.ivbtn_preview_music).performClick();
        maker.findViewById(R.id.btn_music_choose).performClick();
        // The request is kept so the picker's answer can be delivered back under the same intent
        // and request code.
        IntentForResult request = shadowOf(maker).getNextStartedActivityForResult();
        Activity_AudioSelect picker = Robolectric.buildActivity(Activity_AudioSelect.class, request.intent).setup().get();
        // The download message is the first toast the picker shows here, so the test waits for any
        // toast before checking its text.
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Error in Downloading File...", ShadowToast.getTextOfLatestToast());
        assertEquals("[Love1, Rose]", titles(page(picker, 0), R.id.tvMusicName));
        // Page 1 lists device audio by file name without extension. `titles` sorts the names,
        // since the folder order is not fixed.
        RecyclerView device = page(picker, 1);
        assertEquals("[love1, ocean, red_rose, rose]", titles(device, R.id.tvAudioTitle));
        picker.findViewById(R.id.action_search).performClick();
        // Searching "rose", clearing the field, then searching "rose" again checks both the filter
        // and its undo. Each step waits for 2 rows (red_rose, rose) or 4 rows (empty query).
        for (String text : new String[]{"rose", "", "rose"}) {
            ((TextView) picker.findViewById(R.id.search_src_text)).setText(text);
            TestSupport.waitFor(() -> device.getChildCount() == (text.isEmpty() ? 4 : 2));
        }
        assertEquals("[red_rose, rose]", titles(device, R.id.tvAudioTitle));
        // `row` looks the title up in the unsorted children, so it returns the child actually
        // showing red_rose.
        row(device, R.id.tvAudioTitle, "red_rose").performClick();
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The result carries the track's absolute path under external storage, not a content URI.
        assertEquals(new File(ext, "Music/red_rose.mp3").getPath(), result.getStringExtra("audiopath"));
        // Hands the picker's result back to the maker as the system would, then runs the maker's
        // posted work.
        shadowOf(maker).receiveResult(request.intent, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("red_rose", ((TextView) maker.findViewById(R.id.tv_music_name)).getText().toString());
    }

    @Test
    public void themePickerListsDiskThemesRefreshesAndSetsTheOverlay() throws Exception {
        // `writeJpeg` picks PNG from the `.png` name. The red 40×40 file is the thumbnail, and the
        // green 200×200 file is the full-size overlay.
        TestSupport.writeJpeg(new File(themes, "n_thumb_love_rose.png"), Color.RED, 40, 40);
        TestSupport.writeJpeg(new File(themes, "n_love_rose.png"), Color.GREEN, 200, 200);
        ShadowView.setUseRealViewAnimations(true); // the refresh spinner calls its listener when its animation ends
        ShadowView.setUseRealDrawTraversals(true);
        Activity_ThemeTab picker = Robolectric.buildActivity(Activity_ThemeTab.class).setup().get();
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        // Thumbnails load asynchronously, so the test waits for both the row and its drawable.
        TestSupport.waitFor(() -> list.getChildCount() == 1
                && ((ImageView) list.getChildAt(0).findViewById(R.id.ivThemeThumb)).getDrawable() != null);
        assertEquals("[Love_rose]", titles(list, R.id.tvThemeTitle));
        ImageView thumb = list.getChildAt(0).findViewById(R.id.ivThemeThumb);
        // A red pixel shows that the row displays the thumbnail file, not the green full-size
        // file.
        assertEquals(Color.RED, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getPixel(5, 5));
        assertEquals("Please connect to internet for more Themes...", ShadowToast.getTextOfLatestToast());

        // This thumbnail appears after the first listing, so the list can only show it once the
        // refresh has re-read the folder.
        TestSupport.writeJpeg(new File(themes, "n_thumb_love_heart.png"), Color.BLUE, 40, 40);
        long t = SystemClock.uptimeMillis();
        // Sends 21 events from y=20 to y=420 in steps of 20: DOWN (0) at 20, MOVE (2) in between,
        // and UP (1) at 420, with event times t+20 to t+420. This is a 400 px pull.
        for (int y = 20; y <= 420; y += 20) { // pull down and let go
            picker.findViewById(R.id.swipe_refresh_layout)
                    .dispatchTouchEvent(MotionEvent.obtain(t, t + y, y == 20 ? 0 : y == 420 ? 1 : 2, 100, y, 0));
        }
        TestSupport.waitFor(() -> list.getChildCount() == 2);
        // Love_heart has only a thumbnail file, yet it is listed, because the list follows the
        // thumbnail files.
        assertEquals("[Love_heart, Love_rose]", titles(list, R.id.tvThemeTitle));
        row(list, R.id.tvThemeTitle, "Love_rose").performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("file://" + new File(themes, "n_love_rose.png").getPath(), AppData.themePath);
    }

    @Test
    public void offlinePickersKeepLocalEntriesAndBackCancels() throws Exception {
        TestSupport.registerMediaStore();
        TestSupport.writeJpeg(new File(themes, "n_thumb_love_rose.png"), Color.RED, 40, 40);
        // With no arguments, only the two LoveVideo/music tracks are written.
        audio();
        offline();
        // Started with the extra "mindex" set to 1, while the network is down.
        Activity_AudioSelect picker = Robolectric.buildActivity(Activity_AudioSelect.class, new Intent().putExtra("mindex", 1)).setup().get();
        assertEquals("Please connect to Internet...", ShadowToast.getTextOfLatestToast());
        // Even offline, the first page still offers the local Rose track, and choosing it returns
        // its path.
        row(page(picker, 0), R.id.tvMusicName, "Rose").performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(new File(ext, "LoveVideo/music/rose.mp3").getPath(), shadowOf(picker).getResultIntent().getStringExtra("audiopath"));

        Activity_ThemeTab themePicker = Robolectric.buildActivity(Activity_ThemeTab.class).setup().get();
        TestSupport.waitFor(() -> ((RecyclerView) themePicker.findViewById(R.id.recyclerView)).getChildCount() == 1);
        assertEquals("Please connect to Internet...", ShadowToast.getTextOfLatestToast());
        // The second audio picker is built without extras. Back on each picker must cancel and
        // finish.
        for (Activity activity : new Activity[]{Robolectric.buildActivity(Activity_AudioSelect.class).setup().get(), themePicker}) {
            activity.findViewById(R.id.ivBtnBack).performClick();
            assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
            assertTrue(activity.isFinishing());
        }
    }

    void audio(String... more) throws Exception {
        List<String> files = new ArrayList<>(Arrays.asList(more));
        Collections.addAll(files, "LoveVideo/music/love1.mp3", "LoveVideo/music/rose.mp3");
        for (String f : files) {
            new File(ext, f).getParentFile().mkdirs();
            TestSupport.ffmpeg("-f", "lavfi", "-i", "sine=duration=1", new File(ext, f).getPath());
        }
    }

    static void offline() {
        // A null active network makes any connectivity check in the app see no connection.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    static RecyclerView page(FragmentActivity activity, int index) {
        // The picker's pages are fragments in the order the fragment manager holds them. Each
        // page's list has the id `rvAlubmPhotos`.
        return activity.getSupportFragmentManager().getFragments().get(index).getView().findViewById(R.id.rvAlubmPhotos);
    }

    static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        // Only attached children are read, so the small lists used here are assumed to fit on
        // screen.
        for (int i = 0; i < list.getChildCount(); i++) texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        return texts;
    }

    /** Sorted: folder listings come in no fixed order. */
    static String titles(RecyclerView list, int id) {
        List<String> titles = texts(list, id);
        // A null comparator sorts by natural String order, for example "Love_heart" before
        // "Love_rose".
        titles.sort(null);
        return titles.toString();
    }

    static View row(RecyclerView list, int id, String title) {
        // An absent title gives index -1. `getChildAt` then returns null, and the caller's click
        // fails with a `NullPointerException`.
        return list.getChildAt(texts(list, id).indexOf(title));
    }
}
