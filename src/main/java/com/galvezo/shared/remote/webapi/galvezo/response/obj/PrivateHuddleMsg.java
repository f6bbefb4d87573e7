/*
 * Holds a private huddle chat message and exposes its fields through HuddleMsg: groupId as the
 * huddle id, _id as the message id and url as the image URL. Private messages carry no quote, so
 * getQuoteTxt returns null.
 */
package com.galvezo.shared.remote.webapi.galvezo.response.obj;

public class PrivateHuddleMsg implements HuddleMsg {

	String groupId;
	String text;
	String datetime;
	String originId;
	String url;
	PrivateHuddleUser user;
	String _id;

	public PrivateHuddleMsg() {
	}

	@Override
	public PrivateHuddleUser getHuddleUser() {
		return user;
	}

	@Override
	public String getText() {
		return text;
	}

	@Override
	public String getDateTime() {
		return datetime;
	}

	@Override
	public String getOriginId() {
		return originId;
	}

	@Override
	public String getImageUrl() {
		return url;
	}

	@Override
	public String getHuddleId() {
		return groupId;
	}

	@Override
	public String getMsgId() {
		return _id;
	}

	@Override
	public String getQuoteTxt() {
		return null;
	}

}
