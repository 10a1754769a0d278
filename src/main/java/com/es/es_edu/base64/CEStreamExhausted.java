/*
 * IOException subclass adding no state or constructors, so it carries no message.
 */
package com.es.es_edu.base64;

import java.io.IOException;

public class CEStreamExhausted extends IOException {
}
