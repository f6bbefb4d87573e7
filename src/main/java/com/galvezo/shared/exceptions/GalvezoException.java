/*
 * Checked exception that subclasses such as UnsupportedEventTypeException extend; its four
 * constructors only forward message and cause to Exception.
 */
package com.galvezo.shared.exceptions;

public class GalvezoException extends Exception {

    public GalvezoException() {
    }

    public GalvezoException(String detailMessage) {
        super(detailMessage);
    }

    public GalvezoException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public GalvezoException(Throwable throwable) {
        super(throwable);
    }
}
