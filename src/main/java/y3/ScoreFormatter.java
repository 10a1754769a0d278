package y3;

import com.es.es_edu.tools.FilterCharacterTool;

/**
 * Cleans text typed or computed for sending: special characters removed
 * (FilterCharacterTool), and a whole number written with a zero fraction ("5.0") shown as "5".
 */
public class ScoreFormatter {

    public static String format(String text) {
        if (text == null) {
            return "";
        }
        String s = new FilterCharacterTool().FilterCharacters(text);
        if (s.matches("-?[0-9]+\\.0+")) {
            s = s.substring(0, s.indexOf("."));
        }
        return s;
    }

    /** As format, but keeps the characters of an address: letters, digits, "@", ".", "_", "-". */
    public static String formatEmail(String text) {
        if (text == null) {
            return "";
        }
        return text.replaceAll("[^A-Za-z0-9@._\\-]", "");
    }
}
