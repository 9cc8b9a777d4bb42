/*
 * End-to-end Robolectric tests of making a video. Slides are put into `AppData.selectedImages`,
 * and `VideoMakerActivity` is driven through preview, duration, filter, theme, music and sticker
 * menus. Saving composes frame JPEGs in the app folder and produces an MP4, which is checked with
 * ffprobe. Activities started for a result are built by `open`, their request is kept in the
 * static `asked`, and `answer` delivers the result back. For that reason each `answer` must follow
 * the `open` it belongs to. `until` steps the main looper one task at a time, so timing and loads
 * on the image loader's threads behave as in real time. `freshSession` resets the static app state
 * before each test.
 */
package best.free.apps.studio.videomaker.lovevideomacker;

import android.app.*;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.os.*;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;
import best.free.apps.studio.videomaker.lovevideomacker.tovideo.activity.*;
import best.free.apps.studio.videomaker.lovevideomacker.video.sticker.SingleFingerView;
import best.free.apps.studio.videomaker.lovevideomacker.tovideo.utils.PreferenceManager;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.veltefen.maker.VideoMakerActivity;
import java.io.*;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.Callable;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import unnamed.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Photos → VideoMakerActivity (preview, menus, sticker) → Save → <app folder>/<name>.mp4; the sticker picker. */
@RunWith(RobolectricTestRunner.class)
public class VideoMakerTest {
    /**
     * The last request popped by `open`. `answer` and the first test read it, so a second `open`
     * before `answer` would replace it.
     */
    static ShadowActivity.IntentForResult asked;
    File app;

    /**
     * Runs before each test. It clears slides, edit data, theme, filter (-1), the audio-selected
     * preference and sticker views, and leaves the image loader uninitialised with an empty disk
     * cache.
     */
    @Before
    public void freshSession() {
        TestSupport.registerMediaStore();
        app = TestSupport.appFolder();
        AppData.selectedImages.clear();
        AppData.editDataList.clear();
        AppData.themePath = null;
        AppData.filterIndex = -1;
        PreferenceManager.setAudioSelected(false);
        VideoMakerActivity.stickerViews.clear();
        TestSupport.freshImageLoader();
    }

    @Test
    public void threePhotosBecomeFirstMp4() throws Exception {
        int[] photo = {Color.RED, Color.GREEN, Color.BLUE};
        for (int c : photo) slide(c);
        // The bitmap is 720×720 magenta, with its 600×600 centre from (60,60) set to zero pixels,
        // which are transparent. This leaves a 60 px magenta border.
        Bitmap theme = Bitmap.createBitmap(720, 720, Bitmap.Config.ARGB_8888);
        theme.eraseColor(Color.MAGENTA);
        theme.setPixels(new int[600 * 600], 0, 600, 60, 60, 600, 600);
        new File(app, "Themes").mkdirs();
        // The same bitmap serves as both thumbnail and full-size theme.
        for (String name : new String[]{"n_thumb_love_rose", "n_love_rose"}) {
            theme.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(app + "/Themes/" + name + ".png"));
        }
        // Next once the grid shows every slide, as the loading dialog makes a user wait.
        Activity select = Robolectric.buildActivity(Activity_SelectImage.class).setup().get();
        until(() -> Activity_SelectImage.dragView.getChildCount() == 3);
        click(select, R.id.ivBtnNext);
        Intent[] next = new Intent[1];
        // A one-element array lets the lambda store the intent. The test waits because Next may
        // start the maker only after posted work has run.
        until(() -> (next[0] = shadowOf(select).getNextStartedActivity()) != null);
        Activity vm = Robolectric.buildActivity(VideoMakerActivity.class, next[0]).setup().get();
        ViewPager pager = vm.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        // Tapping page 1 starts the photo editor for a result with position 1 and viewsave 1.
        // `open(vm, 0)` builds it without clicking.
        pager.getChildAt(1).performClick();
        assertEquals("PhotoEditorActivity 1 1", open(vm, 0).getClass().getSimpleName() + " "
                + asked.intent.getIntExtra("position", 0) + " " + asked.intent.getIntExtra("viewsave", 0));

        ((SeekBar) click(vm, R.id.ivbtn_preview_time).findViewById(R.id.sb_duration)).setProgress(2);
        // The total reads 00:09 for three slides, matching the 3 s per slide measured below.
        assertEquals("00:09", text(vm, R.id.tv_seek_player));
        // A full play shows the slides in turn, 3 s each, then stops; Stop returns to the menus.
        View menus = vm.findViewById(R.id.ll_edit_menu), preview = vm.findViewById(R.id.fl_preview);
        // `LinkedHashMap` with `putIfAbsent` records the first moment each colour was shown, in
        // the order shown.
        Map<Integer, Long> shownAt = new LinkedHashMap<>();
        ImageView shown = click(vm, R.id.ivbtn_preview).findViewById(R.id.iv_preview);
        assertFalse(menus.isShown());
        until(() -> {
            // Pixel (9,9) identifies the slide by its solid colour. `uptimeMillis` is the looper
            // clock that `runOneTask` advances.
            if (preview.isShown()) shownAt.putIfAbsent(((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(9, 9), SystemClock.uptimeMillis());
            return menus.isShown();
        });
        assertEquals(Arrays.asList(Color.RED, Color.GREEN, Color.BLUE), new ArrayList<>(shownAt.keySet()));
        // Allows 100 ms of slack around the 3000 ms slide length.
        assertEquals(3000, shownAt.get(Color.GREEN) - shownAt.get(Color.RED), 100);
        assertEquals(3000, shownAt.get(Color.BLUE) - shownAt.get(Color.GREEN), 100);
        // Starts a second play; stopping it once the preview is up must bring the menus back.
        click(vm, R.id.ivbtn_preview);
        until(preview::isShown);
        click(vm, R.id.ivbtn_preview);
        assertTrue(menus.isShown() && !preview.isShown());

        ViewGroup menu = click(vm, R.id.ivbtn_preview_filter).findViewById(R.id.ll_sub_menu);
        // Reaches the fourth item of the first row inside the sub-menu, which relies on that
        // nesting of the filter menu's layout.
        TextView invert = (TextView) ((ViewGroup) ((ViewGroup) menu.getChildAt(0)).getChildAt(0)).getChildAt(3);
        assertEquals("Invert", invert.getText());
        invert.performClick();
        click(click(vm, R.id.ivbtn_preview_theme), R.id.btn_theme_choose);
        // Taps the first theme row, which is the only one, and returns its result to the maker.
        answer(vm, tap(open(vm, 0), R.id.recyclerView, 0));
        assertTrue(AppData.themePath.endsWith("/Themes/n_love_rose.png"));
        ImageView overlay = click(vm, R.id.ivbtn_preview).findViewById(R.id.iv_preview_theme);
        until(() -> ((BitmapDrawable) overlay.getDrawable()).getBitmap() != null);
        // (20,20) lies in the magenta border. Green, magenta's inverse, is expected because Invert
        // was chosen.
        near(Color.GREEN, ((BitmapDrawable) overlay.getDrawable()).getBitmap().getPixel(20, 20));
        click(vm, R.id.ivbtn_preview);

        // The second heart sticker is placed over the preview, selected, and dragged.
        click(vm, R.id.ivbtn_preview_sticker);
        // Presses the heart category, selects row 1, and confirms with Next. The sticker's asset
        // URI then reaches the maker.
        answer(vm, click(tap(open(vm, R.id.ivbtn_heart), R.id.recyclerView, 1), R.id.ivBtnNext));
        ViewGroup layer = vm.findViewById(R.id.fl_sticker);
        // The newest sticker is added last to the sticker layer.
        SingleFingerView placed = (SingleFingerView) layer.getChildAt(layer.getChildCount() - 1);
        assertTrue(placed.isSelected());
        int x = (int) placed.getImageX() + placed.getImageWidth() / 2, y = (int) placed.getImageY() + placed.getImageHeight() / 2;
        // DOWN (0) at the sticker's centre, then MOVE (2) and UP (1) at 200 px left and 150 px
        // down. The result is a drag of (-200, +150).
        for (int action : new int[]{0, 2, 1}) {
            placed.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, action == 0 ? x : x - 200, action == 0 ? y : y + 150, 0));
        }
        assertEquals(x - 200, (int) placed.getImageX() + placed.getImageWidth() / 2);
        // Asset index 1 matches picker row 1. Its centre pixel is what the frames must show at the
        // dragged position.
        Bitmap heart = BitmapFactory.decodeStream(vm.getAssets().open("heart/" + vm.getAssets().list("heart")[1]));

        SecurityManager before = System.getSecurityManager();
        // This manager turns `System.exit` into a `SecurityException` so the test survives the
        // exit and can check what came before it. Every other permission is allowed, including
        // restoring the old manager.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) {}
            @Override public void checkExit(int status) { throw new SecurityException("exit"); }
        });
        try {
            // The empty name is refused with a toast; "First" is then saved.
            save(vm, "", "First");
            assertEquals("Please Enter Story Name.", ShadowToast.getTextOfLatestToast());
            // The composed frames, looked at before the encoder's clean-up removes them.
            TestSupport.waitFor(() -> new File(app, "frame_00000.jpg").exists());
            // Frame files 00001 to 00003 hold the three slides, and 00004 must not be written.
            assertFalse(new File(app, "frame_00004.jpg").exists());
            for (int i = 0; i < 3; i++) {
                Bitmap frame = BitmapFactory.decodeFile(app + "/frame_0000" + (i + 1) + ".jpg");
                assertEquals(720, frame.getWidth());
                // (360,200) falls in the theme's transparent centre, so it shows the inverted
                // photo. For red, `near` compares its low 24 bits with cyan.
                near(~photo[i], frame.getPixel(360, 200));
                near(Color.GREEN, frame.getPixel(20, 20));
                near(heart.getPixel(heart.getWidth() / 2, heart.getHeight() / 2), frame.getPixel(x - 200, y + 150));
            }
            // The frames are removed once encoding has finished, so their absence means the MP4 is
            // complete.
            TestSupport.waitFor(() -> !new File(app, "frame_00001.jpg").exists());
            String probe = ffprobe("First.mp4");
            // The output must be one h264 video stream and no audio, with a duration between 8.5
            // and 9.0x seconds.
            assertTrue(probe, probe.matches("h264,video\\n(8\\.[5-9]|9\\.0)\\d*\\n"));
            // Saving the same name again is refused with a toast.
            save(vm, "First");
            assertEquals("Story Name Already Exist.", ShadowToast.getTextOfLatestToast());
            // Within 3 s of looper time the app must call `System.exit`, which throws and skips
            // `fail`.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            fail("System.exit was not reached");
        } catch (SecurityException exit) {
            // Before exiting, the app started the video viewer with the new MP4's path.
            Intent view = shadowOf(vm).getNextStartedActivity();
            assertEquals(".tovideo.activity.Activity_VideoView " + app + "/First.mp4",
                    view.getComponent().getShortClassName() + " " + view.getStringExtra("videourl"));
        } finally {
            System.setSecurityManager(before);
        }
    }

    /** Stopping the preview midway leaves the image loader's cached slides whole. */
    @Test
    public void stoppingThePreviewLeavesTheLoadersSlidesWhole() throws Exception {
        int[] photo = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < 3; i++) {
            slide(photo[i]);
            // These QyzxcTmp files are the slide images the preview and encoder read, written here
            // directly instead of by the photo grid.
            TestSupport.writeJpeg(new File(app, "QyzxcTmp/" + i + ".jpg"), photo[i], 720, 720);
        }
        Activity vm = Robolectric.buildActivity(VideoMakerActivity.class).setup().get();
        ImageView shown = click(vm, R.id.ivbtn_preview).findViewById(R.id.iv_preview);
        MemoryCache cache = ImageLoader.getInstance().getMemoryCache();
        // The third slide's URI in the form the image loader uses as its cache key.
        String last = "file://" + app + "/QyzxcTmp/2.jpg";
        // Stop while the second slide shows and the third, loaded for it, has reached the screen.
        until(() -> shown.getDrawable() != null && ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(9, 9) == Color.GREEN
                && !MemoryCacheUtils.findCachedBitmapsForImageUri(last, cache).isEmpty());
        // Runs three further main-looper tasks, pausing 20 ms after each, before the cached bitmap
        // is taken.
        for (int i = 0; i < 3; i++, Thread.sleep(20)) shadowOf(Looper.getMainLooper()).runOneTask();
        // `get(0)` takes the first cached bitmap for that URI, whatever size key it was stored
        // under.
        Bitmap third = MemoryCacheUtils.findCachedBitmapsForImageUri(last, cache).get(0);
        click(vm, R.id.ivbtn_preview);
        assertTrue(vm.findViewById(R.id.ll_edit_menu).isShown());
        // Stopping the preview must not recycle a bitmap the loader's cache still holds.
        assertFalse(third.isRecycled());
    }

    /** A slide whose frame cannot be read is left out; the one before it is not written twice. */
    @Test
    public void aMissingSlideIsLeftOutOfTheFrames() throws Exception {
        int[] photo = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < 3; i++) {
            slide(photo[i]);
            // Slide 1 gets no QyzxcTmp file, so its frame cannot be read.
            if (i != 1) TestSupport.writeJpeg(new File(app, "QyzxcTmp/" + i + ".jpg"), photo[i], 720, 720);
        }
        save(Robolectric.buildActivity(VideoMakerActivity.class).setup().get(), "Gap");
        TestSupport.waitFor(() -> new File(app, "frame_00000.jpg").exists());
        assertFalse(new File(app, "frame_00003.jpg").exists());
        // Blue in frame 00002 shows that slide 2 follows slide 0 directly. (360,360) is the
        // centre, and no theme is set.
        near(Color.BLUE, BitmapFactory.decodeFile(app + "/frame_00002.jpg").getPixel(360, 360));
        TestSupport.waitFor(() -> new File(app, "Gap.mp4").exists() && !new File(app, "frame_00001.jpg").exists());
    }

    @Test
    public void oneSlideIsRefusedAndATrackGivesAudio() throws Exception {
        slide(Color.RED);
        Activity select = click(Robolectric.buildActivity(Activity_SelectImage.class).setup().get(), R.id.ivBtnNext);
        // With a single slide, Next shows a toast and starts nothing.
        assertEquals("Select at Least 2 images", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(select).getNextStartedActivity());

        slide(Color.GREEN);
        // Two red QyzxcTmp slides are written for the maker, which is built directly.
        for (int i = 0; i < 2; i++) TestSupport.writeJpeg(new File(app, "QyzxcTmp/" + i + ".jpg"), Color.RED, 720, 720);
        new File(app, "music").mkdirs();
        TestSupport.ffmpeg("-f", "lavfi", "-i", "sine=duration=20", app + "/music/song.mp3");
        // As on a device, "prepared" is reported through the looper, also after prepare().
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20000, 0));
        // Each new player posts its prepared callback to the main looper, so preparation completes
        // only when the looper runs.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> new Handler(Looper.getMainLooper()).post(shadow::invokePreparedListener));
        Activity vm = Robolectric.buildActivity(VideoMakerActivity.class).setup().get();
        click(click(vm, R.id.ivbtn_preview_music), R.id.btn_music_choose);
        // Position 0 of the music picker's list `rvAlubmPhotos`; song.mp3 is the only file in the
        // music folder here.
        answer(vm, tap(open(vm, 0), R.id.rvAlubmPhotos, 0));
        assertEquals("Song", text(vm, R.id.tv_music_name));
        save(vm, "Second");
        TestSupport.waitFor(() -> new File(app, "Second.mp4").exists() && !new File(app, "frame_00001.jpg").exists());
        // A second stream line, aac audio, shows that the track was encoded.
        assertTrue(ffprobe("Second.mp4").startsWith("h264,video\naac,audio\n"));
    }

    /** The default track reloaded, removed and chosen again: each dropped player is released, and a track no player can read is left out. */
    @Test
    public void droppedPlayersAreReleasedAndAnUnreadableTrackIsLeftOut() throws Exception {
        for (int i = 0; i < 2; i++) {
            slide(Color.RED);
            TestSupport.writeJpeg(new File(app, "QyzxcTmp/" + i + ".jpg"), Color.RED, 720, 720);
        }
        File track = new File(app, "music/love1.mp3");
        track.getParentFile().mkdirs();
        Files.write(track.toPath(), "not audio".getBytes());
        // The device's player refuses the file, as ffmpeg does.
        ShadowMediaPlayer.addException(DataSource.toDataSource(track.getPath()), new IOException("Prepare failed."));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects the shadows in creation order, so index 0 is the player made when the menu
        // opens and index 1 is the next one.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Activity vm = Robolectric.buildActivity(VideoMakerActivity.class).setup().get();
        click(vm, R.id.ivbtn_preview_music);
        // `END` is the state after `release`.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        click(vm, R.id.btn_music_remove);
        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
        click(vm, R.id.btn_music_choose);
        // Selects the unreadable love1.mp3 again before saving.
        answer(vm, tap(open(vm, 0), R.id.rvAlubmPhotos, 0));
        save(vm, "Quiet");
        TestSupport.waitFor(() -> new File(app, "Quiet.mp4").exists() && !new File(app, "frame_00001.jpg").exists());
        // Only a video line and a duration line: the track was left out.
        assertTrue(ffprobe("Quiet.mp4").matches("h264,video\\n[0-9.]+\\n"));
    }

    /** A track chosen on a screen the user then left is not encoded into the next screen's video. */
    @Test
    public void aTrackOfALeftScreenIsNotEncodedLater() throws Exception {
        for (int i = 0; i < 2; i++) slide(Color.RED);
        new File(app, "music").mkdirs();
        TestSupport.ffmpeg("-f", "lavfi", "-i", "sine=duration=20", app + "/music/song.mp3");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20000, 0));
        Activity vm = Robolectric.buildActivity(VideoMakerActivity.class).setup().get();
        click(click(vm, R.id.ivbtn_preview_music), R.id.btn_music_choose);
        answer(vm, tap(open(vm, 0), R.id.rvAlubmPhotos, 0));
        // Back closes the music menu, then leaves for the photo grid, which writes the slides again.
        vm.onBackPressed();
        vm.onBackPressed();
        for (int i = 0; i < 2; i++) TestSupport.writeJpeg(new File(app, "QyzxcTmp/" + i + ".jpg"), Color.RED, 720, 720);
        // A new maker is built with the same slides. It must not reuse the song chosen on the
        // screen that was left.
        save(Robolectric.buildActivity(VideoMakerActivity.class).setup().get(), "Later");
        TestSupport.waitFor(() -> new File(app, "Later.mp4").exists() && !new File(app, "frame_00001.jpg").exists());
        assertTrue(ffprobe("Later.mp4").matches("h264,video\\n[0-9.]+\\n"));
    }

    /** The sticker picker; the sticker's placement and frames are checked above. */
    @Test
    public void stickerPickerGivesEachCategorysOwnAndCancels() throws Exception {
        // For each category, its button must show the pressed drawable, and row 1 plus Next must
        // return that category's second asset.
        for (String category : new String[]{"balloon", "cake", "flower", "heart", "love", "text"}) {
            Activity sticker = Robolectric.buildActivity(Activity_Sticker.class).setup().get();
            // Resolved by name. A missing resource gives id 0, and `findViewById` then finds
            // nothing.
            ImageButton button = sticker.findViewById(id(sticker, "ivbtn_" + category, "id"));
            button.performClick();
            assertEquals(id(sticker, category + "_presed", "drawable"), shadowOf(button.getDrawable()).getCreatedFromResId());
            click(tap(sticker, R.id.recyclerView, 1), R.id.ivBtnNext);
            assertEquals(Activity.RESULT_OK, shadowOf(sticker).getResultCode());
            assertEquals("assets://" + category + "/" + sticker.getAssets().list(category)[1],
                    shadowOf(sticker).getResultIntent().getStringExtra("sticker"));
        }
        // With nothing chosen, both Next and Back cancel and finish. The system back key alone
        // leaves the screen open.
        for (int id : new int[]{R.id.ivBtnNext, R.id.ivBtnBack}) {
            Activity sticker = Robolectric.buildActivity(Activity_Sticker.class).setup().get();
            sticker.onBackPressed();
            assertFalse(sticker.isFinishing());
            assertTrue(click(sticker, id).isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(sticker).getResultCode());
        }
    }

    static int id(Activity activity, String name, String type) {
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }

    void slide(int color) throws Exception {
        GalleryItem item = new GalleryItem();
        // DCIM sits beside the app folder on external storage. The file is named after the
        // colour's int value, for example -65536 for red.
        item.path = TestSupport.writeJpeg(new File(app.getParentFile(), "DCIM/" + color + ".jpg"), color, 800, 600).getPath();
        item.isLocalFile = true;
        // Ids run from 1 in the order slides are added.
        item.id = AppData.selectedImages.size() + 1;
        AppData.selectedImages.add(item);
    }

    /**
     * Returns the activity so calls can be chained, as in `click(click(vm, a), b)`.
     */
    static Activity click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return activity;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Builds the activity started for result, clicking a button (id ≠ 0) on it. */
    static Activity open(Activity caller, int button) throws Exception {
        // Pops the next for-result request, and the class to build is read from its component.
        asked = shadowOf(caller).getNextStartedActivityForResult();
        Activity opened = Robolectric.buildActivity(Class.forName(asked.intent.getComponent().getClassName())
                .asSubclass(Activity.class), asked.intent).setup().get();
        // A button of 0 means "no click"; generated view ids are never 0.
        return button == 0 ? opened : click(opened, button);
    }

    static void answer(Activity caller, Activity answering) {
        // Passes the answering activity's code and intent back under the original request.
        shadowOf(caller).receiveResult(asked.intent, shadowOf(answering).getResultCode(), shadowOf(answering).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Activity tap(Activity activity, int list, int position) throws Exception {
        RecyclerView view = activity.findViewById(list);
        // Waits until the adapter has bound that position, since lists may load after setup.
        until(() -> view.findViewHolderForAdapterPosition(position) != null);
        view.findViewHolderForAdapterPosition(position).itemView.performClick();
        return activity;
    }

    /** Next → Save dialog ("Love Video <date>"); each name is typed and saved. */
    static void save(Activity vm, String... names) {
        // Next opens the save dialog, whose name field is prefilled with "Love Video " and a date.
        click(vm, R.id.ivBtnNext);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.edStoryName);
        assertTrue(name.getText().toString().startsWith("Love Video "));
        // Each name replaces the previous one in the field and is saved, so several names test
        // refusals in order.
        for (String text : names) {
            name.setText(text);
            dialog.findViewById(R.id.tvSave).performClick();
        }
    }

    /**
     * Runs main-looper tasks one by one, each at its time, until the condition holds; the pause
     * between tasks (a 3 s slide is ~180 animation frames) lets slide loads on the image loader's
     * threads finish within the slide, as they do in real time.
     */
    static void until(Callable<Boolean> condition) throws Exception {
        // The condition is checked before every task. If it already holds, nothing runs. Otherwise
        // one task runs per 5 ms of real time, for up to 60 s.
        for (long end = System.currentTimeMillis() + 60000; !condition.call(); Thread.sleep(5)) {
            assertTrue("condition not reached in time", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    static void near(int expected, int actual) {
        // Compares the blue, green and red channels (shifts 0, 8, 16) within 40 each and ignores
        // alpha. For example, 0xFF00FF00 against 0xFF10F020 passes, with differences of 32, 15 and
        // 16.
        for (int shift = 0; shift < 24; shift += 8) assertEquals(expected >> shift & 255, actual >> shift & 255, 40);
    }

    String ffprobe(String video) throws Exception {
        // With `csv=p=0`, the output has one "codec,type" line per stream, then the format's
        // duration. Only stdout is read.
        return new String(new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_name,codec_type:format=duration",
                "-of", "csv=p=0", app + "/" + video).start().getInputStream().readAllBytes());
    }
}
