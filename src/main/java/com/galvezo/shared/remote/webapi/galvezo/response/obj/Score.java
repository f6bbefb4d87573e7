/*
 * Home and away score, kept as strings rather than numbers.
 */
package com.galvezo.shared.remote.webapi.galvezo.response.obj;

public class Score {

	public String home;
	public String away;
}
