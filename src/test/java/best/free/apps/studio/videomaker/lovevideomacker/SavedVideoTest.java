/*
 * Covers the saved-video list on MainActivity and the Activity_VideoView player. Before each test,
 * two red videos, each 2 seconds long and 64 by 64, are encoded into the app folder through
 * TestSupport.ffmpeg. Older.mp4 is dated a minute back, so Newer.mp4 is expected first. play()
 * builds the player and hands it a prepared MediaPlayer whose duration comes from the file's
 * media-store row. Tests then share, delete from the player or the list, go back after a fresh
 * video, and rebuild the list fragment.
 */
package best.free.apps.studio.videomaker.lovevideomacker;

import android.app.*;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore.Video.Media;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import java.io.File;
import java.time.Duration;
import com.nostra13.universalimageloader.core.ImageLoader;
import best.free.apps.studio.videomaker.lovevideomacker.tovideo.activity.*;
import best.free.apps.studio.videomaker.lovevideomacker.tovideo.imagealbumselection.MainActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Watch, share, delete; delete from the list. */
@RunWith(RobolectricTestRunner.class)
public class SavedVideoTest {
    File older, newer;

    @Before
    public void twoVideos() throws Exception {
        TestSupport.registerMediaStore();
        older = new File(TestSupport.appFolder(), "Older.mp4");
        newer = new File(TestSupport.appFolder(), "Newer.mp4");
        for (File f : new File[]{older, newer}) {
            TestSupport.ffmpeg("-f", "lavfi", "-i", "color=c=red:s=64x64:d=2", "-pix_fmt", "yuv420p", f.getPath());
        }
        // Newer.mp4 is then the most recent file and is expected at row 0.
        older.setLastModified(System.currentTimeMillis() - 60000);
    }

    @After
    public void releaseLoader() {
        ImageLoader.getInstance().destroy();
    }

    static Cursor rows(File video) {
        // Matches the row by its file path and returns only the duration column.
        return RuntimeEnvironment.getApplication().getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
                new String[]{Media.DURATION}, Media.DATA + "=?", new String[]{video.getPath()}, null);
    }

    static RecyclerView list(Activity main) {
        // Idling lets the fragment's list load and lay out before it is read, so each call sees
        // the latest state.
        shadowOf(Looper.getMainLooper()).idle();
        return main.findViewById(R.id.rvAlubmPhotos);
    }

    static View row(RecyclerView list, int position, int id) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    static Intent started(Activity a, Class<?> expected) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The shadow VideoView never prepares: hand it a player with the file's MediaStore duration. */
    Activity_VideoView play(Intent intent) throws Exception {
        Activity_VideoView player = Robolectric.buildActivity(Activity_VideoView.class, intent).setup().get();
        String path = intent.getStringExtra("videourl");
        Cursor c = rows(new File(path));
        c.moveToFirst();
        // The duration read from the media store, 2000 ms for these 2-second clips, is registered
        // for the path so the shadow MediaPlayer can prepare; the player shows it as 00:02.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(c.getInt(0), 0));
        MediaPlayer mp = new MediaPlayer();
        mp.setDataSource(path);
        mp.prepare();
        // The player's own prepared listener receives the prepared MediaPlayer, as a real
        // VideoView would deliver it.
        shadowOf((VideoView) player.findViewById(R.id.vvScreen)).getOnPreparedListener().onPrepared(mp);
        return player;
    }

    @Test
    public void watchShareAndDelete() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = list(main);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Newer.mp4", text(row(list, 0, R.id.tvVideoName)));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = started(main, Activity_VideoView.class);
        assertEquals(newer.getPath(), open.getStringExtra("videourl"));
        Activity_VideoView player = play(open);
        assertEquals("00:02", text(player.findViewById(R.id.tvSeekRight)));

        player.findViewById(R.id.ivBtnShare).performClick();
        // The intent started for a result wraps the send intent in EXTRA_INTENT.
        Intent send = shadowOf(player).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        assertEquals(Uri.fromFile(newer), send.getParcelableExtra(Intent.EXTRA_STREAM));

        player.findViewById(R.id.ivBtnDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(newer.exists());
        // The move back to MainActivity is read only after the clock passes 2 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // A new MainActivity built from that start must list only Older.mp4.
        list = list(Robolectric.buildActivity(MainActivity.class, started(player, MainActivity.class)).setup().get());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Older.mp4", text(row(list, 0, R.id.tvVideoName)));
    }

    @Test
    public void listViewRecreatedOrFragmentRestoredShowsEachVideoOnce() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        var fragments = main.getSupportFragmentManager();
        var shown = fragments.findFragmentById(R.id.flVideoList);
        fragments.beginTransaction().detach(shown).commitNow(); // e.g. back from the back stack
        fragments.beginTransaction().attach(shown).commitNow();
        // After the detach and attach, the list still holds two rows, not each video twice.
        assertEquals(2, list(main).getAdapter().getItemCount());
        // As the system recreates it: through the empty constructor.
        var restored = android.support.v4.app.Fragment.instantiate(main, "unnamed.VideoListFragment");
        // The restored fragment, made through its empty constructor, must also load both videos
        // once, newest first.
        fragments.beginTransaction().replace(R.id.flVideoList, restored).commitNow();
        assertEquals(2, list(main).getAdapter().getItemCount());
        assertEquals("Newer.mp4", text(row(list(main), 0, R.id.tvVideoName)));
    }

    @Test
    public void backAfterNewVideoRatesThenOffersAnother() throws Exception {
        Activity_VideoView player = play(new Intent(RuntimeEnvironment.getApplication(), Activity_VideoView.class)
                .putExtra("videourl", newer.getPath()).putExtra("fromactivity", "vmaker"));
        // With fromactivity set to vmaker, the first Back shows the rating dialog.
        player.onBackPressed();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertEquals("Rate our App?", text(rate.findViewById(R.id.tvHeader)));
        rate.findViewById(R.id.tvCancel).performClick();
        // Cancel starts MainActivity, and the player can still handle a second Back.
        started(player, MainActivity.class);
        player.onBackPressed();
        // On the second Back, the latest dialog's save button starts MainActivity with createmore
        // set to 1.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvSave).performClick();
        Intent more = started(player, MainActivity.class);
        assertEquals(1, more.getIntExtra("createmore", 0));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, more).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // A MainActivity started with createmore 1 goes straight on to the album list for another
        // video.
        started(main, Activity_AlbumList.class);

        // A new video the player reports an error on: Back still leaves for MainActivity.
        Activity_VideoView broken = play(player.getIntent());
        shadowOf((VideoView) broken.findViewById(R.id.vvScreen)).getOnErrorListener().onError(null, 1, 0);
        broken.onBackPressed();
        started(broken, MainActivity.class);
    }

    @Test
    public void deleteFromTheList() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Deleting from the list needs no confirmation: the row goes, the file is removed and a
        // toast confirms.
        row(list(main), 0, R.id.ivBtnDeleteVideo).performClick();
        RecyclerView list = list(main);
        assertEquals(1, list.getAdapter().getItemCount());
        assertFalse(newer.exists());
        assertEquals("Video Deleted Successfully", ShadowToast.getTextOfLatestToast());

        row(list, 0, R.id.ivBtnDeleteVideo).performClick();
        list(main);
        View empty = main.findViewById(R.id.noVideo);
        // With both files gone the empty-list view shows, and clicking it starts the album list
        // for a new video.
        assertTrue(empty.isShown() && !older.exists());
        empty.performClick();
        started(main, Activity_AlbumList.class);
    }
}
