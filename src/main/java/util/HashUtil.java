package util;

/**
 * Short stable names for cache keys: the MD5 of the text.
 */
public class HashUtil {

    public static String hash(String text) {
        return Md5Utils.md5(text);
    }
}
