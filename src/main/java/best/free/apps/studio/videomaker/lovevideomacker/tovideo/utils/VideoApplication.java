package best.free.apps.studio.videomaker.lovevideomacker.tovideo.utils;

import android.app.Application;

/**
 * Hands the application Context to the static PreferenceManager before any screen starts.
 */
public class VideoApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        PreferenceManager.init(this);
    }
}
