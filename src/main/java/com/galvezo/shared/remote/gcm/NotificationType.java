/*
 * Three message kinds, each with its own notification target and slot.
 */
package com.galvezo.shared.remote.gcm;

public enum NotificationType { EVENT, HUDDLE, ARTICLE}
