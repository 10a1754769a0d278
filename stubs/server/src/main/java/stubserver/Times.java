package stubserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The app's date text "yyyy-MM-dd HH:mm:ss" (some screens send '/' instead of '-'). */
public final class Times {
    public static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

    private Times() {
    }

    public static String now() {
        return format(new Date());
    }

    public static String format(Date d) {
        return new SimpleDateFormat(FORMAT, Locale.ROOT).format(d);
    }

    /** Milliseconds of a date text; an empty or unreadable text counts as the very beginning (0). */
    public static long millis(String s) {
        if (s == null) {
            return 0;
        }
        String t = s.trim().replace('/', '-').replace('T', ' ');
        for (String f : new String[] {FORMAT, "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            try {
                SimpleDateFormat fmt = new SimpleDateFormat(f, Locale.ROOT);
                fmt.setLenient(false);
                return fmt.parse(t).getTime();
            } catch (ParseException ignored) {
                // try the next form
            }
        }
        return 0;
    }

    /** True when date text {@code a} is later than date text {@code b}. */
    public static boolean after(String a, String b) {
        return millis(a) > millis(b);
    }
}
