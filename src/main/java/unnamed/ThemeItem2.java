package unnamed;

/** A theme of the picker: its title, thumbnail URI and whether it still has to be downloaded. */
public class ThemeItem2 {
    public String title;
    public String thumbnail;
    public boolean needsDownload;
}
