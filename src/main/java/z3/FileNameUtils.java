package z3;

import com.es.es_edu.tools.uploadtools.URLTools;

import java.io.UnsupportedEncodingException;

/**
 * File names and addresses for uploads and downloads.
 */
public class FileNameUtils {

    /** A unique server-side name that keeps the extension (URLTools.CreateNewName). */
    public static String generateNewName(String fileName) {
        return URLTools.CreateNewName(fileName);
    }

    /** The name URL-encoded (UTF-8) for the upload header. */
    public static String getFileName(String fileName) {
        return URLTools.enCodeURL(fileName);
    }

    /** Encodes only the non-Latin-1 characters of a url. */
    public static String encodeUrl(String url, String charset) throws UnsupportedEncodingException {
        return URLTools.encodeURL(url, charset);
    }

    public static String encodeName(String url, String charset) throws UnsupportedEncodingException {
        return encodeUrl(url, charset);
    }
}
