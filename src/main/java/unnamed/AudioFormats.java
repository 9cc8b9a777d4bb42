package unnamed;

/** Audio file extensions (without the dot) that the device music list looks for. */
public class AudioFormats {
    public static String[] getExtensions() {
        return new String[]{"mp3", "wav", "m4a", "aac", "ogg", "amr", "flac", "3gp", "mid", "wma"};
    }
}
