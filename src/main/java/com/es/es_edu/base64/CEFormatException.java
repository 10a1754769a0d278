/*
 * IOException subclass whose single constructor passes its message string to the superclass.
 */
package com.es.es_edu.base64;

import java.io.IOException;

public class CEFormatException extends IOException {

    public CEFormatException(String s) {
        super(s);
    }
}
