/*
 * Tells Base64 image text apart from links and paths, strips any data-URI head before decoding,
 * and turns the bytes into a bitmap or a bitmap into a JPEG file.
 */
package util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.FileOutputStream;

/**
 * Images sent as Base64 text, with or without a "data:image/...;base64," head.
 */
public class Base64ImageHelper {

    public static boolean isBase64Image(String text) {
        if (text == null) {
            return false;
        }
        String t = text.trim();
        // Text starting with data:image always passes; other text passes only when it is
        // non-empty, is not a link or an absolute path, and holds nothing but Base64 characters
        // and whitespace.
        return t.startsWith("data:image") || (t.length() > 0 && !t.startsWith("http")
                && !t.startsWith("/") && t.matches("[A-Za-z0-9+/=\\s]+"));
    }

    public static byte[] decode(String text) {
        String t = text == null ? "" : text.trim();
        if (t.startsWith("data:") && t.indexOf(",") >= 0) {
            t = t.substring(t.indexOf(",") + 1);
        }
        return Base64.decode(t, Base64.DEFAULT);
    }

    public static Bitmap base64ToBitmap(String text) {
        byte[] bytes = decode(text);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static void saveBitmap(Bitmap bitmap, String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // The JPEG is written at quality 100, and any failure to open or write the file is
            // only printed, so callers get no signal of it.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
