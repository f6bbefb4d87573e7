package com.galvezo.legacy.library.util;

/**
 * Shared across module constants.
 */
public class Constants {
    /**
     * Integer codes for list types; callers compare against these exact values.
     */
    public static final int LIST_TYPE_ALL = 1;
    public static final int LIST_TYPE_RECOMENDED = 2;
}
