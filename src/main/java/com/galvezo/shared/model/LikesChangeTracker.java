package com.galvezo.shared.model;

/**
 * Process-wide note that the user's likes changed, so the recommended feed knows to reload.
 */
public class LikesChangeTracker {

    /**
     * Set when changed likes are sent to the server and cleared when the feed list starts its
     * reload.
     */
    public static boolean sHasLikesBeenUpdatedSinceLastFeedListLoad = false;
}
