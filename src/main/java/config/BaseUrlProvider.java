package config;

import com.es.es_edu.provider.SysSetAndRequestUrl;

/**
 * The scheme put in front of server addresses that come without one.
 */
public class BaseUrlProvider {

    public static String getBaseUrl() {
        return SysSetAndRequestUrl.CURRENT_PROTOCOL;
    }
}
