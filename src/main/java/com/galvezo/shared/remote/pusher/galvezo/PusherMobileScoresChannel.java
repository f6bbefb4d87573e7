/*
 * Declares a public class in this pusher package that has no members.
 */
package com.galvezo.shared.remote.pusher.galvezo;

public class PusherMobileScoresChannel {

}
