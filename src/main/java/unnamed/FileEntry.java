package unnamed;

public class FileEntry {
	public String name;
	public String path;
	/**
	 * selectedIndex defaults to -1 until it is set.
	 */
	public int selectedIndex = -1;
}
