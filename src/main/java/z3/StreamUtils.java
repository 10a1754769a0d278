package z3;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PushbackInputStream;

/**
 * Reads the upload server's one-line replies.
 */
public class StreamUtils {

    /**
     * Reads up to "\n", "\r" or "\r\n" (a "\r" not followed by "\n" leaves the next byte in the
     * stream). Returns null at end of stream before any byte.
     */
    public static String readLine(PushbackInputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c = -1;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                break;
            }
            if (c == '\r') {
                int next = in.read();
                if (next != '\n' && next != -1) {
                    in.unread(next);
                }
                break;
            }
            line.write(c);
        }
        if (c == -1 && line.size() == 0) {
            return null;
        }
        return new String(line.toByteArray());
    }
}
