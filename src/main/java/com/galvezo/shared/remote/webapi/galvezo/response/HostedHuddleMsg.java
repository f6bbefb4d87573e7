/*
 * A hosted huddle message, exposed through the HuddleMsg interface so callers can read it without
 * knowing its concrete type. Most getters return the raw public fields directly.
 */
package com.galvezo.shared.remote.webapi.galvezo.response;

import com.galvezo.shared.remote.webapi.galvezo.response.obj.HuddleMsg;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.HuddleUser;

import java.io.Serializable;

public class HostedHuddleMsg implements HuddleMsg {
	public String huddleid;
	public String datetime;
	public String originid;
	public HostedHuddleUser user;
	public String _id;
	public String text;
	public String replyto;
	public Quote quote;

	public HuddleUser getHuddleUser() {
		return user;
	}

	public String getText() {
		return text;
	}

	public String getDateTime() {
		return datetime;
	}

	public String getOriginId() {
		return originid;
	}

	public String getImageUrl() {
		// Requires user to be set, otherwise this throws.
		return user.image;
	}

	public String getHuddleId() {
		return huddleid;
	}

	public String getMsgId() {
		return _id;
	}

	public String getQuoteTxt() {
		// Returns null when the message quotes nothing.
		return quote != null ? quote.text : null;
	}

	/**
	 * Message quoted by a reply. Only its text is exposed, through getQuoteTxt.
	 */
	public static class Quote implements Serializable {
		public String _id;
		public String text;
		public HostedHuddleUser user;
	}
}
