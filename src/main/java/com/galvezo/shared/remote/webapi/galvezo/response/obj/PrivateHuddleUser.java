/*
 * Holds a private huddle user and maps _id, name and facebookid onto HuddleUser's getters. The
 * online flag is stored as a string and has no getter here.
 */
package com.galvezo.shared.remote.webapi.galvezo.response.obj;

import java.io.Serializable;

public class PrivateHuddleUser extends HuddleUser implements Serializable {

	public String _id;
	public String name;
	public String facebookid;
	public String galvezoImageUrl;
	public String online;

	@Override
	public String getId() {
		return _id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getFacebookId() {
		return facebookid;
	}

	public String getGalvezoImageUrl() {
		return galvezoImageUrl;
	}
}
