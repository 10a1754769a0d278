package parser;

import com.es.es_edu.service.Fct_Service;

/**
 * Whether the user came in as a guest: the reply's "isGuest" is "true" (Fct_Service.isGuest).
 */
public class GuestParser {

    public static boolean isGuest(String json) {
        try {
            return Fct_Service.isGuest(json);
        } catch (Exception e) {
            return false;
        }
    }
}
