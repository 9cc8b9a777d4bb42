/*
 * Drives saving and opening drafts through the app's screens under Robolectric. Tests put
 * solid-colour JPEGs into the static AppData.selectedImages, build Activity_SelectImage and wait
 * for its three tiles, then press Back for the name dialog. Its Save writes numbered frame files
 * into a folder named after the draft and moves on to MainActivity. The opening tests write such
 * frames by hand and pick the folder in Activity_Draft. The shared AppData lists are emptied
 * before each test.
 */
package best.free.apps.studio.videomaker.lovevideomacker;

import android.app.*;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;
import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltefen.maker.VideoMakerActivity;
import best.free.apps.studio.videomaker.lovevideomacker.tovideo.activity.*;
import best.free.apps.studio.videomaker.lovevideomacker.tovideo.imagealbumselection.MainActivity;
import unnamed.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Save a draft, open a draft. */
@RunWith(RobolectricTestRunner.class)
public class DraftTest {
    /**
     * Index i is the colour of slide i; full-strength primaries keep the top bit of each channel
     * through JPEG, which assertColor relies on.
     */
    static final int[] COLORS = {Color.BLUE, Color.RED, Color.GREEN};

    @Before
    public void clear() {
        AppData.selectedImages.clear();
        AppData.editDataList.clear();
    }

    @After
    public void releaseLoader() {
        // The image loader is a process-wide singleton; destroying it after each test keeps one
        // test's loader out of the next.
        ImageLoader.getInstance().destroy();
    }

    /** Slides render 120 ms apart: advance the clock. */
    static void await(Callable<Boolean> condition) throws Exception {
        TestSupport.waitFor(() -> {
            // Each check moves the clock 150 ms, more than the 120 ms between slides, so every
            // poll covers at least one slide interval.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
            return condition.call();
        });
    }

    static Intent started(Activity a, Class<?> expected) throws Exception {
        // peekNextStartedActivity leaves the start queued, so waiting does not consume it;
        // getNextStartedActivity then removes it, so a later call sees only later starts.
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Waits for the three slides, as the user must behind the progress dialog. */
    static Activity_SelectImage arrange(Intent intent) throws Exception {
        Activity_SelectImage a = Robolectric.buildActivity(Activity_SelectImage.class, intent).setup().get();
        // dragView is static and read through the class; the count reaches 3 once each picked
        // photo has its tile.
        await(() -> Activity_SelectImage.dragView.getChildCount() == 3);
        return a;
    }

    /** Pure primaries: the top bit of each channel survives JPEG. */
    static void assertColor(int color, Bitmap b) {
        // The mask keeps alpha and the top bit of each channel: Color.BLUE 0xff0000ff becomes
        // 0xff000080, and a decoded 0xff0306f9 masks to the same value.
        assertEquals(color & 0xff808080, b.getPixel(b.getWidth() / 2, b.getHeight() / 2) & 0xff808080);
    }

    static Dialog saveAs(Activity_SelectImage a, String name) {
        // Back on the grid opens the name dialog, whose field is prefilled with a name starting
        // "Draft ".
        a.onBackPressed();
        Dialog d = ShadowDialog.getLatestDialog();
        EditText field = d.findViewById(R.id.edDraftName);
        assertTrue(field.getText().toString().startsWith("Draft "));
        field.setText(name);
        d.findViewById(R.id.tvSave).performClick();
        return d;
    }

    /** Three picked photo files, blue, red and green. */
    static void threePhotos() throws Exception {
        for (int i = 0; i < 3; i++) {
            GalleryItem item = new GalleryItem();
            // Each photo is an 80 by 80 JPEG under pics/ in the app folder, coloured COLORS[i].
            item.path = TestSupport.writeJpeg(new File(TestSupport.appFolder(), "pics/p" + i + ".jpg"), COLORS[i], 80, 80).getPath();
            item.isLocalFile = true;
            AppData.selectedImages.add(item);
        }
    }

    @Test
    public void saveDraftWritesFramesAndRefusesBadNames() throws Exception {
        threePhotos();
        Activity_SelectImage select = arrange(null);
        // An empty name is refused: the dialog stays showing and a toast asks for a name.
        assertTrue(saveAs(select, "").isShowing());
        assertEquals("Please Enter Story Name.", ShadowToast.getTextOfLatestToast());
        saveAs(select, "Trip");
        started(select, MainActivity.class);
        assertTrue(select.isFinishing());
        File trip = new File(TestSupport.appFolder(), "Trip");
        // Three photos give four frames, and frame i holds COLORS[max(i - 1, 0)]: frames 0 and 1
        // blue, 2 red, 3 green, so the first slide appears twice.
        for (int i = 0; i <= 3; i++) {
            Bitmap frame = BitmapFactory.decodeFile(trip + "/frame_0000" + i + ".jpg");
            // The frames are 720 wide although the photos are 80 pixels, so saving scales each
            // slide.
            assertEquals(720, frame.getWidth());
            assertColor(COLORS[Math.max(i - 1, 0)], frame);
        }

        // The three picks are still in AppData, because clear only runs before each test, so this
        // second grid shows the same photos.
        Activity_SelectImage again = arrange(null);
        Dialog d = saveAs(again, "Trip");
        assertEquals("Story Name Already Exist.", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        d.findViewById(R.id.tvDiscard).performClick();
        started(again, MainActivity.class);
    }

    @Test
    public void draftSavedAfterAPreviewStartsAtFrameOne() throws Exception {
        threePhotos();
        Activity_SelectImage select = arrange(null);
        select.findViewById(R.id.ivBtnNext).performClick();
        started(select, VideoMakerActivity.class);
        saveAs(select, "Later");
        started(select, MainActivity.class);
        // After the preview has started, the saved frames keep the direct-save layout: frames 0
        // and 1 blue, then red and green.
        for (int i = 0; i <= 3; i++) {
            assertColor(COLORS[Math.max(i - 1, 0)], BitmapFactory.decodeFile(TestSupport.appFolder() + "/Later/frame_0000" + i + ".jpg"));
        }
    }

    @Test
    public void draftOpensWithoutTheDatabaseAndAFailedOneIsKept() throws Exception {
        File app = TestSupport.appFolder();
        for (int i = 0; i <= 3; i++) {
            // Frames are written by hand in the layout a save produces, at 72 pixels, so this test
            // needs no save first.
            TestSupport.writeJpeg(new File(app, "Trip/frame_0000" + i + ".jpg"), COLORS[Math.max(i - 1, 0)], 72, 72);
        }
        Activity_Draft draft = Robolectric.buildActivity(Activity_Draft.class).setup().get();
        // mkdirs puts a directory where the database file would be.
        draft.getDatabasePath("albums.db").mkdirs(); // the album database cannot open
        tapFirstRow(draft);
        started(draft, Activity_SelectImage.class);
        // The four frames come back as three picks, one per slide.
        assertEquals(3, AppData.selectedImages.size());

        File bad = new File(app, "Bad/frame_00001.jpg");
        bad.mkdirs(); // a frame that cannot be copied
        draft = Robolectric.buildActivity(Activity_Draft.class).setup().get();
        tapFirstRow(draft);
        // The error toast can arrive after the tap returns, so the test polls for it.
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Error in Preparing Data...", ShadowToast.getTextOfLatestToast());
        assertTrue(bad.exists());
        assertNull(shadowOf(draft).getNextStartedActivity());
    }

    static void tapFirstRow(Activity_Draft draft) {
        // Idling lets the RecyclerView lay out its rows, so child 0 exists before it is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) draft.findViewById(R.id.rvAlubmPhotos)).getChildAt(0).performClick();
    }

    @Test
    public void openDraftBringsBackItsSlidesInOrder() throws Exception {
        TestSupport.registerMediaStore();
        File app = TestSupport.appFolder();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity_SelectImage select = null;
        // A second draft opened in the same session reuses the first one's tmp/ names.
        for (int[] colors : new int[][]{{Color.GREEN, Color.BLUE, Color.RED}, COLORS}) {
            for (int i = 0; i <= 3; i++) {
                // Each round overwrites the Trip frames with that round's colours, at 720 pixels.
                TestSupport.writeJpeg(new File(app, "Trip/frame_0000" + i + ".jpg"), colors[Math.max(i - 1, 0)], 720, 720);
            }
            main.findViewById(R.id.btnDrafts).performClick();
            Activity_Draft draft = Robolectric.buildActivity(Activity_Draft.class, started(main, Activity_Draft.class)).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            View row = ((RecyclerView) draft.findViewById(R.id.rvAlubmPhotos)).findViewHolderForAdapterPosition(0).itemView;
            assertEquals("Trip", ((TextView) row.findViewById(R.id.tvFolderName)).getText().toString());
            TestSupport.waitFor(() -> ((ImageView) row.findViewById(R.id.ivFolderThumb)).getDrawable() != null);
            row.performClick();
            select = arrange(started(draft, Activity_SelectImage.class));
            for (int i = 0; i < 3; i++) {
                // Tile backgrounds are bitmaps; tile i shows the round's colour i, so the first
                // round expects green, blue, red.
                assertColor(colors[i], ((BitmapDrawable) Activity_SelectImage.dragView.getChildAt(i).getBackground()).getBitmap());
            }
        }
        select.findViewById(R.id.ivBtnNext).performClick();
        started(select, VideoMakerActivity.class);
        // The temporary frames must hold the second round's colours, blue, red and green, showing
        // that the second draft's files replaced the first's under the same names.
        for (int i = 0; i < 3; i++) {
            assertColor(COLORS[i], BitmapFactory.decodeFile(app + "/QyzxcTmp/" + i + ".jpg"));
        }
    }
}
