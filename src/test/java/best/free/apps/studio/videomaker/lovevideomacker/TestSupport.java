package best.free.apps.studio.videomaker.lovevideomacker;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

import mediastore.MediaStoreProvider;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the job tests: the device's media, files on external storage, waiting. */
public final class TestSupport {
    private TestSupport() {}

    public static void registerMediaStore() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    /**
     * The image loader is one per test JVM and its disk cache outlives a test: start each test
     * with an empty cache and no configuration, as a fresh app process does.
     */
    public static void freshImageLoader() {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) loader.init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        loader.clearDiskCache();
        loader.destroy();
    }

    public static File appFolder() {
        File folder = new File(Environment.getExternalStorageDirectory(), "LoveVideo");
        folder.mkdirs();
        return folder;
    }

    /** Writes a solid-colour JPEG of the given size. */
    public static File writeJpeg(File file, int color, int width, int height) throws IOException {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** Runs ffmpeg (as the encoder stand-in does) and fails the test if it fails. */
    public static void ffmpeg(String... args) throws Exception {
        String[] command = new String[args.length + 4];
        command[0] = "ffmpeg";
        command[1] = "-y";
        command[2] = "-loglevel";
        command[3] = "error";
        System.arraycopy(args, 0, command, 4, args.length);
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        process.getInputStream().readAllBytes();
        assertTrue("ffmpeg failed", process.waitFor() == 0);
    }

    /** Idles the main looper until the condition holds (background tasks and image loads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("condition not reached in time");
    }
}
