package com.galvezo.shared.exceptions;

/**
 * Checked exception raised for an event type the code does not handle; catching GalvezoException
 * also covers it.
 */
public class UnsupportedEventTypeException extends GalvezoException {

    public UnsupportedEventTypeException() {
    }

    public UnsupportedEventTypeException(String detailMessage) {
        super(detailMessage);
    }

    public UnsupportedEventTypeException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public UnsupportedEventTypeException(Throwable throwable) {
        super(throwable);
    }
}
