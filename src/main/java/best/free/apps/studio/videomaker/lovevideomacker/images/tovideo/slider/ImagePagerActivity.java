package best.free.apps.studio.videomaker.lovevideomacker.images.tovideo.slider;

import android.app.Activity;

/** Target of Activity_Settings.galleryClickListener, which no view carries; nothing to show. */
public class ImagePagerActivity extends Activity {
}
