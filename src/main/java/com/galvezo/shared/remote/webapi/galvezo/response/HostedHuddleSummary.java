/*
 * Data model of one hosted huddle: its event and event preview, title, dates, message and member
 * counts, and participating users.
 */
package com.galvezo.shared.remote.webapi.galvezo.response;

import java.io.Serializable;

/**
* Represents a single hosted huddle (group of same huddleid)
*/
public class HostedHuddleSummary implements Serializable {
	public String _id;
	public String eventid;
	public Event event;
	public String startDate;
	public String title;
	public String lastUpdate;
	public int messages;
	public int members;
	public HostedHuddleUser[] users;

	public static class Event implements Serializable {
		public String image;
		public String title;
	}
}
