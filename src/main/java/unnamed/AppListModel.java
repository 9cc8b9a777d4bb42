/*
 * Holds a suggested app's display name and package name, which AppsAdapter uses for the row text
 * and store link, plus an index.
 */
package unnamed;

/** Suggested apps of the gift-apps screen. */
public class AppListModel {
    public static class AppListItem {
        public String name;
        public String packageName;
        public int index;

        public AppListItem(String name, String packageName, int index) {
            this.name = name;
            this.packageName = packageName;
            this.index = index;
        }
    }
}
