/*
 * Checks screens opened from MainActivity's buttons: the gift-theme and gift-app lists after a
 * failed fetch, and the settings screen. open() builds MainActivity, clicks one button and builds
 * the target activity from the recorded start. It returns the controller so a test can drive that
 * screen's lifecycle. The helpers page() and offline() come from the static import of
 * VideoChoicesTest, and the image loader singleton is destroyed after each test.
 */
package best.free.apps.studio.videomaker.lovevideomacker;

import android.app.*;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.widget.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import best.free.apps.studio.videomaker.lovevideomacker.tovideo.activity.*;
import best.free.apps.studio.videomaker.lovevideomacker.tovideo.imagealbumselection.MainActivity;
import best.free.apps.studio.videomaker.lovevideomacker.tovideo.utils.PreferenceManager;

import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static best.free.apps.studio.videomaker.lovevideomacker.VideoChoicesTest.*;

/** Gift themes, gift apps and settings, each opened from MainActivity's button. */
@RunWith(RobolectricTestRunner.class)
public class GiftsAndSettingsTest {
    @After
    public void tearDown() {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().destroy();
    }

    <T extends Activity> ActivityController<T> open(int button, Class<T> type) {
        TestSupport.registerMediaStore();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(button).performClick();
        // setup() runs create, start and resume; returning the controller lets tests pause, stop
        // and destroy the screen.
        return Robolectric.buildActivity(type, shadowOf(main).getNextStartedActivity()).setup();
    }

    @Test
    public void giftThemesShowTheServerFailureAndAnEmptyList() throws Exception {
        Activity_GiftThemeList gifts = open(R.id.btnGiftThemes, Activity_GiftThemeList.class).get();
        // The dialog shown at setup is captured so its dismissal can be checked after the failure.
        Dialog loading = ShadowDialog.getLatestDialog();
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Error in Downloading File...", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(loading).hasBeenDismissed());
        assertEquals(0, page(gifts, 0).getAdapter().getItemCount());
        gifts.findViewById(R.id.ivBtnBack).performClick();
        assertTrue(gifts.isFinishing());
    }

    @Test
    public void giftThemeRefreshPastTheEndIsIgnoredAndAClosedListStopsListening() throws Exception {
        offline();
        // One theme name gives the list a single row at position 0; the ArrayList wrapper makes
        // the list modifiable, which List.of is not.
        Activity_GiftThemeList.themeNames = new ArrayList<>(List.of("n_thumb_love_rose"));
        ActivityController<Activity_GiftThemeList> gifts = open(R.id.btnGiftThemes, Activity_GiftThemeList.class);
        RecyclerView list = page(gifts.get(), 0);
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(gifts.get());
        broadcasts.sendBroadcastSync(new Intent("refreshadapter").putExtra("pos", 1)); // one past the end
        gifts.pause().stop().destroy();
        broadcasts.sendBroadcastSync(new Intent("refreshadapter").putExtra("pos", 0)); // the closed list must not react
        // A fresh row bound at position 0 still offers the download, so neither broadcast changed
        // that entry.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 0);
        assertEquals("Download", ((Button) row.itemView.findViewById(R.id.btnThemeDownload)).getText().toString());
    }

    @Test
    public void giftAppsOpenEmptyAfterTheFailedFetchAndClose() throws Exception {
        Activity_GiftAppsList apps = open(R.id.btnGiftApps, Activity_GiftAppsList.class).get();
        Dialog loading = ShadowDialog.getLatestDialog();
        TestSupport.waitFor(() -> shadowOf(loading).hasBeenDismissed());
        assertEquals(0, ((RecyclerView) apps.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        apps.findViewById(R.id.ivBtnBack).performClick();
        assertTrue(apps.isFinishing());
        // Once offline, the no-connection toast is already shown when setup returns, so no wait is
        // needed.
        offline();
        open(R.id.btnGiftApps, Activity_GiftAppsList.class);
        assertEquals("Please Connect to Internet...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void giftAppsClosedWhileLoadingTakeTheirDialogAlong() {
        // A paused executor holds AsyncTask background work until runAll, so the screen can be
        // destroyed while its fetch is still pending.
        org.robolectric.android.util.concurrent.PausedExecutorService background = new org.robolectric.android.util.concurrent.PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        try {
            ActivityController<Activity_GiftAppsList> apps = open(R.id.btnGiftApps, Activity_GiftAppsList.class);
            Dialog loading = ShadowDialog.getLatestDialog();
            apps.pause().stop().destroy();
            // Destroying the screen must also hide its loading dialog.
            assertFalse(loading.isShowing());
            // The held task then finishes after the screen is gone; the test passes if that raises
            // nothing.
            background.runAll();
            shadowOf(android.os.Looper.getMainLooper()).idle();
        } finally {
            // Restores the default executor so that later tests run background tasks normally.
            ShadowPausedAsyncTask.reset();
        }
    }

    @Test
    public void settingsKeepTheColourAndSignInsFailAsTheCodeExpects() throws Exception {
        // Each colour is chosen and the screen closed and destroyed. A new settings screen from a
        // new MainActivity must then show the same choice checked, so the choice outlives the
        // instance.
        for (int choice : new int[]{R.id.radiobtnWhite, R.id.radiobtnBlack}) {
            ActivityController<Activity_Settings> settings = open(R.id.btnSettings, Activity_Settings.class);
            settings.get().findViewById(choice).performClick();
            settings.get().findViewById(R.id.ivBtnBack).performClick();
            settings.pause().stop().destroy();
            assertTrue(((RadioButton) open(R.id.btnSettings, Activity_Settings.class).get().findViewById(choice)).isChecked());
        }
        PreferenceManager.setDropboxUserName("dropbox user");
        ActivityController<Activity_Settings> controller = open(R.id.btnSettings, Activity_Settings.class);
        Activity_Settings settings = controller.get();
        TextView dropboxName = settings.findViewById(R.id.tvDropboxUserName);
        assertEquals("dropbox user", dropboxName.getText().toString());
        settings.findViewById(R.id.llLoginDropbox).performClick();
        controller.pause().resume(); // back from the sign-in, which never succeeds
        // On resume with no completed sign-in, the stored user name is cleared from both the view
        // and the preferences, and no toast appears.
        assertEquals("", dropboxName.getText().toString());
        assertEquals("", PreferenceManager.getDropboxUserName());
        assertNull(ShadowToast.getTextOfLatestToast());
        settings.findViewById(R.id.llLoginInstagram).performClick();
        assertTrue(settings.isFinishing()); // the sign-in's onFail closes the screen
    }
}
