package unnamed;

/** A gift theme; state is 1 while its file is missing and 99 once it is on disk. */
public class ThemeItem {
    public String themeName;
    public boolean locked;
    public int state;
}
