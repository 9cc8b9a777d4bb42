package best.free.apps.studio.videomaker.lovevideomacker.tovideo.ideas;

import android.app.Activity;

/** Target of Activity_SelectImage for instaIndex 2, which nothing sets; nothing to show. */
public class InstaMovieMakerActivity extends Activity {
}
