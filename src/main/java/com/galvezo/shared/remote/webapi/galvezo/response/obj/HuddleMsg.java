/*
 * Common read-only accessors for a huddle message, implemented here by HostedHuddleMsg. It extends
 * Serializable.
 */
package com.galvezo.shared.remote.webapi.galvezo.response.obj;

import java.io.Serializable;

public interface HuddleMsg extends Serializable {
	String getText();
	String getDateTime();
	String getOriginId();
	String getImageUrl();
	HuddleUser getHuddleUser();
	String getHuddleId();
	String getMsgId();
	String getQuoteTxt();
}
