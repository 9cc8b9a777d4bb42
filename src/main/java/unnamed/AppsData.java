package unnamed;

/** The fetched app suggestions, each "package,name". */
public class AppsData {
    public static String packageName;
    public static String[] appEntries;
}
