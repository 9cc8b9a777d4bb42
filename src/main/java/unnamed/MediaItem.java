package unnamed;

import android.net.Uri;

/** One photo of a device album; selectedIndex is its pick number, -1 while not picked. */
public class MediaItem {
    public Uri uri;
    public int imageId;
    public int selectedIndex = -1;
    public int width;
    public int height;
    public boolean checked;
}
