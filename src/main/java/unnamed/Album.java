package unnamed;

import android.net.Uri;

/** A row of the album list: the bucket and its cover image. */
public class Album {
    public String bucketName;
    public String bucketId;
    public Uri uri;
    public int imageId;
}
