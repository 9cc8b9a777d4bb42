/*
 * Builds the launcher `MainActivity` under Robolectric against the test media provider and checks
 * that its empty-list view is visible. It then clicks that view and each of five buttons in turn.
 * After every click, `open` takes the intent the launcher started, checks that it names the
 * expected screen, and builds that screen from the same intent. The test passes only if no screen
 * finishes itself while it is being set up.
 */
package best.free.apps.studio.videomaker.lovevideomacker;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import best.free.apps.studio.videomaker.lovevideomacker.tovideo.activity.Activity_AlbumList;
import best.free.apps.studio.videomaker.lovevideomacker.tovideo.activity.Activity_Draft;
import best.free.apps.studio.videomaker.lovevideomacker.tovideo.activity.Activity_GiftAppsList;
import best.free.apps.studio.videomaker.lovevideomacker.tovideo.activity.Activity_GiftThemeList;
import best.free.apps.studio.videomaker.lovevideomacker.tovideo.activity.Activity_Settings;
import best.free.apps.studio.videomaker.lovevideomacker.tovideo.imagealbumselection.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The launcher shows the empty video list and reaches every screen nothing else starts. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsEmptyListAndOpensEveryEntry() {
        // The provider must be registered before the activity is built, so that any query to the
        // "media" authority during setup reaches the test provider.
        TestSupport.registerMediaStore();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the tasks posted during setup, so the list's empty state is settled before
        // visibility is read.
        shadowOf(Looper.getMainLooper()).idle();
        View noVideo = main.findViewById(R.id.noVideo);
        assertEquals(View.VISIBLE, noVideo.getVisibility());

        // The empty-list view itself acts as an entry: it must start the album list, just as the
        // New Video button does below.
        noVideo.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        open(main, Activity_AlbumList.class);

        // These are parallel arrays: clicking `entries[i]` must start `screens[i]`, and the loop
        // bound relies on both having five items.
        int[] entries = {R.id.btnNewVideo, R.id.btnDrafts, R.id.btnGiftThemes, R.id.btnGiftApps, R.id.btnSettings};
        Class<?>[] screens = {Activity_AlbumList.class, Activity_Draft.class, Activity_GiftThemeList.class,
                Activity_GiftAppsList.class, Activity_Settings.class};
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            open(main, screens[i]);
        }
    }

    @SuppressWarnings("unchecked")
    private static void open(MainActivity main, Class<?> screen) {
        // This takes the oldest recorded start. If a click started nothing, the intent is null and
        // `getComponent` throws, failing the test.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The cast is needed because `screens` holds `Class<?>`. Passing the started intent gives
        // the new screen the same extras the launcher sent.
        Activity opened = Robolectric.buildActivity((Class<Activity>) screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // A screen that closes itself during create, start or resume would report `isFinishing` as
        // true here.
        assertFalse(opened.isFinishing());
    }
}
