package unnamed;

public class FileEntry {
	public String name;
	public String path;
	/**
	 * index defaults to -1 until it is set.
	 */
	public int index = -1;
}
