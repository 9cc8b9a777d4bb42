package unnamed;

import java.util.ArrayList;

/** The photos of one bucket, in the order of the album list rows. */
public class AlbumGroup {
    public String bucketId;
    public String name;
    public ArrayList<MediaItem> images = new ArrayList<>();
    public int selectedCount;
}
