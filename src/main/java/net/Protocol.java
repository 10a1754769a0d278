package net;

import com.es.es_edu.provider.SysSetAndRequestUrl;

/**
 * The scheme put in front of server addresses that come without one.
 */
public class Protocol {

    public static String getPrefix() {
        return SysSetAndRequestUrl.CURRENT_PROTOCOL;
    }
}
