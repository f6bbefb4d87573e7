/*
 * A private huddle plus helpers for its list-row text. The two getLast methods prefer lastMessage,
 * fall back to initMessage, and return an empty string when neither has the value. formatPeople
 * lists first names of users other than the signed-in one.
 */
package com.galvezo.shared.remote.webapi.galvezo.response.obj;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents a single private huddle
 */
public class HuddleSummary implements Serializable {
	public String _id;
	public String type;
	public String eventid;
	public String title;
	public PrivateHuddleUser[] users;

	public String startDate;
	public String lastUpdate;
	public String ownerid;
	public int messageCount;
	public InitMsg initMessage;
	public LastMsg lastMessage;

	public String getLastMessage() {
		return lastMessage != null && lastMessage.message != null ? lastMessage.message
				: initMessage != null && initMessage.text != null ? initMessage.text : "";
	}

	public String getLastMessageName() {
		return lastMessage != null && lastMessage.name != null ? lastMessage.name
				: initMessage != null && initMessage.originId != null ? initMessage.originId : "";
	}

	public String formatPeople() {
		StringBuilder sb = new StringBuilder();
		// We want to avoid listing the current user
		List<PrivateHuddleUser> noCurrentUser = new ArrayList<>();
		// users must be non-null, and each user needs a non-null id, because isCurrentUser calls
		// equals on it.
		for (PrivateHuddleUser user : users) {
			if (user.isCurrentUser()) {
				continue;
			}
			noCurrentUser.add(user);
		}

		// At most three names are shown. With five other users A to E, the result is "A, B, C +
		// 2".
		for (int i = 0; i < Math.min(3, noCurrentUser.size()); ++i) {
			if (i > 0) {
				sb.append(", ");
			}
			String name = getFirstName(noCurrentUser.get(i).name);
			sb.append(name);
		}

		// The count after "+" is how many other users were left out.
		if (noCurrentUser.size() > 3) {
			sb.append(" + " + (noCurrentUser.size() - 3));
		}

		return sb.toString();
	}

	public static String getFirstName(String fullName) {
		// Cuts at the first space, so "First Last" gives "First". A name without a space is
		// returned whole, and a null name throws.
		int i = fullName.indexOf(' ');
		if(i!=-1) {
			fullName = fullName.substring(0, i);
		}
		return fullName;
	}

	public static class LastMsg implements Serializable {
		public String message;
		public String userid;
		public String name;
	}

	public static class InitMsg implements Serializable {
		public String text;
		public String originId;
	}
}
