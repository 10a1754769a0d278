package rules;

/**
 * Scoring-rule text such as "&gt;10" or "&lt;=3".
 */
public class RuleUtil {

    /** The digits of rule ("&gt;10" gives "10"), or "" when it has none. */
    public static String extractNumber(String rule) {
        StringBuilder digits = new StringBuilder();
        if (rule != null) {
            for (int i = 0; i < rule.length(); i++) {
                char c = rule.charAt(i);
                if (c >= '0' && c <= '9') {
                    digits.append(c);
                }
            }
        }
        return digits.toString();
    }
}
