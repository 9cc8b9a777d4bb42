package unnamed;

/**
 * One picked photo (a slide). id is the AlbumDatabase key; path is a MediaStore content URI, or a
 * plain file path when isLocalFile is set.
 */
public class GalleryItem {
    public int id;
    public int imageId = -1;
    public String path;
    public int position = -1;
    public boolean isLocalFile;
    /** Pick order in the album screens. */
    public int selectedIndex = -1;
    public boolean isExtra;
    /** Place in the slide sequence once the slide was dragged, -1 before. */
    public int order = -1;

    public int getSortIndex() {
        return order >= 0 ? order : selectedIndex;
    }
}
