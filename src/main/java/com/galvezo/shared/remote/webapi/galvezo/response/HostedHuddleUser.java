/*
 * User taken from a hosted huddle. getId returns the _id field, and getFacebookId always returns
 * null.
 */
package com.galvezo.shared.remote.webapi.galvezo.response;

import com.galvezo.shared.remote.webapi.galvezo.response.obj.HuddleUser;

public class HostedHuddleUser extends HuddleUser {
	public String image;
	public String _id;
	public String name;

	@Override
	public String getId() {
		return this._id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getFacebookId() {
		return null;
	}
}
