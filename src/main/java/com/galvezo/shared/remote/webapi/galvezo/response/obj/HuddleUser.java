package com.galvezo.shared.remote.webapi.galvezo.response.obj;

import com.galvezo.shared.remote.AccountHelper;

import java.io.Serializable;

/**
 * Huddle users may be from different sources (hosted, private) but share the following:
 *  - GalvezoId
 *  - FB id (may be null)
 *  - Name
 */
public abstract class HuddleUser implements Serializable {
	public abstract String getId();
	public abstract String getName();
	public abstract String getFacebookId();

	/**
	 * Throws if getId() returns null; the check compares this user's id with the signed-in
	 * account's id.
	 */
	public boolean isCurrentUser() {
		return getId().equals(AccountHelper.getAuthId());
	}
}
