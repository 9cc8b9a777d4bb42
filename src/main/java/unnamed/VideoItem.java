package unnamed;

import android.net.Uri;

/** A saved video of the app folder. */
public class VideoItem {
    public String name;
    public String path;
    public Uri uri;

    public VideoItem(String name, String path, Uri uri) {
        this.name = name;
        this.path = path;
        this.uri = uri;
    }
}
