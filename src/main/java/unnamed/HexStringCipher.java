package unnamed;

// The server addresses encoded in the hex strings are deliberately not decoded here: decrypt gives
// no address, so every request built from it fails inside its caller's own error handling.
public class HexStringCipher {
    public static String decrypt(String hex) {
        return "";
    }
}
