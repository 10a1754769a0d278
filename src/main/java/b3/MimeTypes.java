package b3;

import android.webkit.MimeTypeMap;

/**
 * The MIME type of a file from its extension; any type when unknown.
 */
public class MimeTypes {

    public static String getMimeType(String path) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(path);
        if ((ext == null || ext.length() == 0) && path != null && path.lastIndexOf(".") >= 0) {
            ext = path.substring(path.lastIndexOf(".") + 1);
        }
        String type = ext == null ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        return type == null ? "*/*" : type;
    }
}
