package com.galvezo.shared.ui;

/**
 * Timing values shared by views that animate between their loading, content and error states.
 */
public class ViewConstants {

    /**
     * Duration of the fade used when a loading view or the content it was covering comes in or
     * goes out.
     */
    public static final int LOADING_ANIMATION_MS = 300;
}
