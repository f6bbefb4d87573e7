/*
 * Unchecked Gson JsonParseException subtype for bad JSON; each constructor passes its message and
 * cause straight to the superclass.
 */
package com.galvezo.shared.exceptions;

import com.google.gson.JsonParseException;

public class BadJsonException extends JsonParseException {

    public BadJsonException(String detailMessage) {
        super(detailMessage);
    }

    public BadJsonException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public BadJsonException(Throwable cause) {
        super(cause);
    }
}
