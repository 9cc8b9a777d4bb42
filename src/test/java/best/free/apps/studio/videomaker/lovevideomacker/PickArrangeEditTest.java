/*
 * Walks the new-video flow from MainActivity through the album list, an album's photo grid and
 * Activity_SelectImage, and into the photo editor. setUp writes four JPEGs under Colors/ and one
 * under More/ on external storage, plus one in the app folder, and the list is expected to show
 * two albums. Helpers chain in call order: newVideo or openList, openAlbum, tap, next, arrange.
 * tap returns the expected tile colours, and assertTiles compares them with colours drawn from the
 * tiles. The static album field, the AppData lists and the image loader carry over between calls
 * and tests, so reset runs both before and after each test.
 */
package best.free.apps.studio.videomaker.lovevideomacker;

import android.app.*;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.os.*;
import android.support.v7.widget.*;
import android.view.*;
import android.widget.*;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.*;
import java.time.Duration;
import java.util.*;

import best.free.apps.studio.videomaker.lovevideomacker.images.editpack.PhotoEditorActivity;
import best.free.apps.studio.videomaker.lovevideomacker.tovideo.activity.*;
import best.free.apps.studio.videomaker.lovevideomacker.tovideo.imagealbumselection.MainActivity;
import unnamed.*;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Pick photos, arrange, edit a photo, from MainActivity's new video on. */
@RunWith(RobolectricTestRunner.class)
public class PickArrangeEditTest {
    /**
     * Half-strength channels, compared per channel with a tolerance of 12 after JPEG encoding;
     * COLORS[0..3] go to Colors/p0..p3 and COLORS[4] to More/m.jpg.
     */
    static final int[] COLORS = {0xFF800000, 0xFF008000, 0xFF000080, 0xFF808000, 0xFF008080};
    /**
     * Set by each openAlbum call, so a test can reach the album screen it opened inside a longer
     * expression, as in next(album).
     */
    static Activity_DisplayAlbum album;

    @Before
    public void setUp() throws Exception {
        // reset also runs first, clearing anything a previous test class left in the static lists.
        reset();
        TestSupport.registerMediaStore();
        File ext = Environment.getExternalStorageDirectory();
        for (int i = 0; i < 5; i++) TestSupport.writeJpeg(new File(ext, i < 4 ? "Colors/p" + i + ".jpg" : "More/m.jpg"), COLORS[i], 64, 64);
        // The app folder gets a white photo, yet pickPhotos still expects only two albums, so this
        // photo is not listed.
        TestSupport.writeJpeg(new File(TestSupport.appFolder(), "own.jpg"), Color.WHITE, 64, 64);
    }

    @After
    public void reset() {
        // isInited guards the destroy, because reset also runs at setup before any loader exists.
        if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
        AppData.selectedImages.clear();
        AppData.albums.clear();
        AppData.editDataList.clear();
    }

    @Test
    public void pickPhotos() throws Exception {
        Activity_AlbumList list = newVideo();
        for (int r = 0; r < 2; r++) {
            assertEquals(r == 0 ? "Colors" : "More", text(row(list, R.id.rvAlbumList, r), R.id.tvAlbumName));
            ImageView cover = row(list, R.id.rvAlbumList, r).findViewById(R.id.ivAlbumCover);
            TestSupport.waitFor(() -> cover.getDrawable() != null);
            // Each album cover shows that album's first photo, compared by its centre colour.
            assertColor(colorOf(list, r, 0), center(((BitmapDrawable) cover.getDrawable()).getBitmap()));
        }
        assertEquals(2, ((RecyclerView) list.findViewById(R.id.rvAlbumList)).getAdapter().getItemCount());
        Activity_DisplayAlbum album = openAlbum(list, 0);
        for (Activity screen : new Activity[]{list, album}) {
            // Clearing toasts first makes the wait see this screen's toast, not the previous
            // screen's.
            ShadowToast.reset();
            screen.findViewById(R.id.ivBtnNext).performClick();
            TestSupport.waitFor(() -> "Select At Least One Image".equals(ShadowToast.getTextOfLatestToast()));
            assertNull(shadowOf(screen).getNextStartedActivity());
        }

        // Taps photos 2, 0 and 1, then tapping 0 again deselects it; colors was [c2, c0, c1], and
        // remove(1) takes index 1, which is c0, leaving [c2, c1].
        List<Integer> colors = tap(album, 2, 0, 1);
        tap(album, 0);
        colors.remove(1);
        assertEquals("Photos (2)", title(album));
        album.onBackPressed();
        // The album's Back result is handed to the list by hand, and the list then shows 2 as the
        // Colors count.
        shadowOf(list).receiveResult(album.getIntent(), shadowOf(album).getResultCode(), null);
        assertEquals("2", text(row(list, R.id.rvAlbumList, 0), R.id.tvAlbumCount));
        Activity_SelectImage select = arrange(next(list), 2);
        // The database rows, ordered by sort_order, match the pick order kept in AppData.
        assertEquals(paths(), dbPaths(select));
        assertTiles(select, colors);
    }

    @Test
    public void arrangeSlides() throws Exception {
        // Four picks in tap order 2, 0, 3, 1 give the colours [c2, c0, c3, c1].
        List<Integer> colors = tap(openAlbum(newVideo(), 0), 2, 0, 3, 1);
        Activity_SelectImage select = arrange(next(album), 4);
        assertEquals("Edit Photos (4)", title(select));
        assertTiles(select, colors);
        assertEquals(View.VISIBLE, select.findViewById(R.id.panel_import).getVisibility());
        select.findViewById(R.id.ivBtnOk).performClick();
        assertEquals(View.GONE, select.findViewById(R.id.panel_import).getVisibility());

        View grid = select.dragView;
        // The grid has three columns, so t is one tile's side and (t/2, 3t/2) is the centre of
        // tile 3, the first tile in the second row.
        int t = grid.getWidth() / 3;
        List<String> order = paths();
        touch(grid, ACTION_DOWN, t / 2, t * 3 / 2);
        // The hold lasts past the long-press timeout before the move, so the gesture is a long
        // press, not a tap.
        idle(ViewConfiguration.getLongPressTimeout() + 50);
        touch(grid, ACTION_MOVE, t / 2, t);
        touch(grid, ACTION_UP, t / 2, t / 2);
        // Dropping at tile 0's centre moves tile 3 to the front: [c2, c0, c3, c1] becomes [c1, c2,
        // c0, c3], and the paths and database rows follow the same order.
        colors.add(0, colors.remove(3));
        order.add(0, order.remove(3));
        assertTiles(select, colors);
        assertEquals(order, paths());
        assertEquals(order, dbPaths(select));

        for (int button : new int[]{AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            // (2t - 4, t - 4) is just inside the bottom-right corner of tile 1, and touching it
            // brings up a confirm dialog. The negative button keeps the tile; the positive one
            // removes index 1, leaving [c1, c0, c3].
            touch(grid, ACTION_DOWN, 2 * t - 4, t - 4);
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
            idle(100);
            if (button == AlertDialog.BUTTON_POSITIVE) colors.remove(1);
            assertTiles(select, colors);
        }
        assertEquals("Edit Photos (3)", title(select));

        // The photo button empties the grid; Back from the album list fills it again.
        ViewGroup toolbar = select.findViewById(R.id.toolbar);
        toolbar.getChildAt(toolbar.getChildCount() - 1).performClick();
        Intent request = forResult(select);
        Activity_AlbumList list = openList(request);
        list.onBackPressed();
        // Back from the list sends its result to the grid by hand, and the grid then shows the
        // same three tiles again.
        shadowOf(select).receiveResult(request, shadowOf(list).getResultCode(), null);
        waitTiles(select, 3);
        assertTiles(select, colors);
        toolbar.getChildAt(toolbar.getChildCount() - 1).performClick();
        // Group 1's only photo, COLORS[4], is appended to the three kept tiles, giving four.
        colors.addAll(tap(openAlbum(openList(forResult(select)), 1), 0));
        Activity_SelectImage again = arrange(next(album), 4);
        assertTiles(again, colors);
        assertNull(again.findViewById(R.id.panel_import));
    }

    @Test
    public void editPhoto() throws Exception {
        List<Integer> colors = tap(openAlbum(newVideo(), 0), 0, 1, 2);
        Activity_SelectImage select = arrange(next(album), 3);
        int t = select.dragView.getWidth() / 3;
        // (t + 4, t - 4) lies inside tile 1's bottom-left corner; the touch starts the editor for
        // position 1.
        touch(select.dragView, ACTION_DOWN, t + 4, t - 4);
        edit(select, forResult(select), 200, true);
        waitTiles(select, 3);
        int bright = tileColor(select.dragView.getChildAt(1));
        // COLORS[1] has green 128 and the other channels 0; brightness 200 must lift green above
        // 200 and red and blue above 80.
        assertTrue(Integer.toHexString(bright), Color.red(bright) > 80 && Color.green(bright) > 200 && Color.blue(bright) > 80);
        // bright is reused below as the expected colour of the preview frame for slide 1.
        colors.set(1, bright);
        assertTiles(select, colors);
        touch(select.dragView, ACTION_DOWN, 4, t - 4);
        edit(select, forResult(select), 200, false);
        waitTiles(select, 3);

        // From the video preview (viewsave 1) the rendered frame is rewritten: brightness back to 0.
        select.findViewById(R.id.ivBtnNext).performClick();
        // Each check advances the clock 150 ms so the preview can start.
        TestSupport.waitFor(() -> { idle(150); return shadowOf(select).peekNextStartedActivity() != null; });
        String frame = TestSupport.appFolder() + "/QyzxcTmp/1.jpg";
        // Frame 1 in QyzxcTmp is slide 1, so it carries the brightened colour.
        assertColor(bright, center(BitmapFactory.decodeFile(frame)));
        edit(select, new Intent(select, PhotoEditorActivity.class).putExtra("position", 1).putExtra("viewsave", 1), 100, true);
        // Progress 100 yields the unedited COLORS[1], so 100 is the neutral setting and 200 the
        // brightened one.
        assertColor(COLORS[1], center(BitmapFactory.decodeFile(frame)));

        // Back in the grid after the preview, an edit fills the grid again and starts no second video.
        shadowOf(select).getNextStartedActivity();
        waitTiles(select, 3);
        touch(select.dragView, ACTION_DOWN, 4, t - 4);
        edit(select, forResult(select), 100, true);
        waitTiles(select, 3);
        assertNull(shadowOf(select).getNextStartedActivity());
    }

    @Test
    public void photosGoneSincePickingAreLeftOut() throws Exception {
        File ext = Environment.getExternalStorageDirectory();
        // Only the two Colors paths exist; the two missing files get no tile, and the kept ones
        // stay in pick order.
        for (String name : new String[]{"gone.jpg", "Colors/p1.jpg", "gone2.jpg", "Colors/p3.jpg"}) {
            GalleryItem item = new GalleryItem();
            item.path = new File(ext, name).getPath();
            item.isLocalFile = true;
            AppData.selectedImages.add(item);
        }
        Activity_SelectImage select = arrange(null, 2);
        // A second of idling lets any remaining load finish before the progress dialog is checked.
        idle(1000);
        assertTiles(select, Arrays.asList(COLORS[1], COLORS[3]));
        assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
    }

    @Test
    public void albumsLoadOnceAndAgainAfterNext() throws Exception {
        // Starting over keeps one group per folder; after Next and back, the folders open with their photos.
        ActivityController<Activity_AlbumList> again = Robolectric.buildActivity(Activity_AlbumList.class, newVideo().getIntent()).setup();
        idle(1000);
        assertEquals(2, AppData.albums.size());
        tap(openAlbum(again.get(), 0), 1);
        next(again.get());
        // After Next, a pause and resume must still leave group 1 opening with its one photo.
        again.pause().resume();
        idle(1000);
        assertEquals(1, ((RecyclerView) openAlbum(again.get(), 1).findViewById(R.id.rvAlubmPhotos)).getAdapter().getItemCount());
    }

    /** Brightness, then Done or Back: the result carries the position and goes back to the grid. */
    static void edit(Activity_SelectImage select, Intent intent, int brightness, boolean done) {
        // Done gives RESULT_OK and Back gives RESULT_CANCELED; either way the result intent
        // carries the request's position. The defaults -1 and -2 differ, so an extra missing on
        // either side fails the check.
        PhotoEditorActivity editor = start(PhotoEditorActivity.class, intent);
        ((SeekBar) editor.findViewById(R.id.sbBrightness)).setProgress(brightness);
        if (done) editor.findViewById(R.id.btnDone).performClick();
        else editor.onBackPressed();
        assertEquals(done ? Activity.RESULT_OK : Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        assertEquals(intent.getIntExtra("position", -1), shadowOf(editor).getResultIntent().getIntExtra("position", -2));
        // The result is delivered to the grid by hand, since the two activities are built
        // separately and Robolectric does not connect them.
        shadowOf(select).receiveResult(intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static Activity_AlbumList newVideo() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnNewVideo).performClick();
        // MainActivity's new-video button starts the album list, which is then built from that
        // recorded intent.
        return openList(shadowOf(main).getNextStartedActivity());
    }

    static Activity_AlbumList openList(Intent intent) {
        Activity_AlbumList list = start(Activity_AlbumList.class, intent);
        // One second of idling lets the albums load before the list is checked as visible.
        idle(1000);
        assertEquals(View.VISIBLE, list.findViewById(R.id.rvAlbumList).getVisibility());
        return list;
    }

    static Intent forResult(Activity activity) {
        // The plain start record is popped first so that later started-activity checks do not see
        // it again.
        shadowOf(activity).getNextStartedActivity();
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    static Activity_DisplayAlbum openAlbum(Activity_AlbumList list, int index) throws Exception {
        row(list, R.id.rvAlbumList, index).performClick();
        return album = start(Activity_DisplayAlbum.class, forResult(list));
    }

    /** Returns the colours of the tapped photos in tap order. */
    static List<Integer> tap(Activity_DisplayAlbum album, int... positions) throws Exception {
        List<Integer> colors = new ArrayList<>();
        for (int p : positions) {
            // The album's bucketid extra serves as the index into AppData.albums.
            colors.add(colorOf(album, album.getIntent().getIntExtra("bucketid", 0), p));
            row(album, R.id.rvAlubmPhotos, p).performClick();
        }
        return colors;
    }

    static Intent next(Activity activity) throws Exception {
        activity.findViewById(R.id.ivBtnNext).performClick();
        // peek waits without consuming the start; get then removes it so its class can be checked.
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activity_SelectImage.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static Activity_SelectImage arrange(Intent intent, int tiles) throws Exception {
        Activity_SelectImage select = start(Activity_SelectImage.class, intent);
        waitTiles(select, tiles);
        return select;
    }

    static void waitTiles(Activity_SelectImage select, int tiles) throws Exception {
        // Each check advances the clock 150 ms, so tiles added on a timer keep appearing.
        TestSupport.waitFor(() -> { idle(150); return select.dragView.getChildCount() == tiles; });
    }

    static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static View row(Activity activity, int listId, int position) throws Exception {
        RecyclerView list = activity.findViewById(listId);
        // The holder is null until the RecyclerView has laid out that position, so the test waits
        // for it.
        TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String title(Activity activity) {
        return text(activity.getWindow().getDecorView(), R.id.toolbar_title);
    }

    static void touch(View view, int action, int x, int y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        // Idling 100 ms after each event lets work posted by the handler run before the next step.
        idle(100);
    }

    static int colorOf(Activity activity, int group, int photo) throws Exception {
        // Photos are read back through their content URIs and compared by their centre pixel.
        try (InputStream in = activity.getContentResolver().openInputStream(AppData.albums.get(group).images.get(photo).uri)) {
            return center(BitmapFactory.decodeStream(in));
        }
    }

    static int center(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    static int tileColor(View tile) {
        Bitmap bitmap = Bitmap.createBitmap(tile.getWidth(), tile.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing the tile into a bitmap captures its background and anything drawn over it.
        tile.draw(new Canvas(bitmap));
        return center(bitmap);
    }

    static void assertColor(int expected, int actual) {
        // Shifts of 0, 8 and 16 compare blue, green and red and ignore alpha; 0xFF008000 against
        // 0xFF058A03 differs by 3, 10 and 5, so it passes.
        for (int shift = 0; shift < 24; shift += 8)
            assertEquals(Integer.toHexString(actual), expected >> shift & 255, actual >> shift & 255, 12);
    }

    static void assertTiles(Activity_SelectImage select, List<Integer> colors) {
        assertEquals(colors.size(), select.dragView.getChildCount());
        for (int i = 0; i < colors.size(); i++) assertColor(colors.get(i), tileColor(select.dragView.getChildAt(i)));
    }

    static List<String> paths() {
        List<String> paths = new ArrayList<>();
        for (GalleryItem item : AppData.selectedImages) paths.add(item.path);
        return paths;
    }

    static List<String> dbPaths(Activity activity) {
        List<String> paths = new ArrayList<>();
        // id breaks ties between equal sort_order values, so the order is fixed.
        try (Cursor c = new AlbumDatabase(activity).getReadableDatabase().rawQuery("SELECT path FROM images ORDER BY sort_order, id", null)) {
            while (c.moveToNext()) paths.add(c.getString(0));
        }
        return paths;
    }
}
