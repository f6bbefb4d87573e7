/*
 * Holds an empty class with no fields or methods.
 */
package com.galvezo.shared.remote.webapi.galvezo;

public class HostedHuddleCalls {
}
