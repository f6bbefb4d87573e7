/*
 * Models a tweet with its author, text, creation time, string id and media entities. getPhotoUrl
 * gives the first media item's URL only when that item's type is exactly "photo", and null
 * otherwise.
 */
package com.galvezo.shared.remote.webapi.galvezo.response.obj;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class TweetItem {
	public static class Media {

		public String media_url;
		public String type;

		public static class Sizes {

			public static class Size {
				public int w;
				public int h;
			}

			/**
			 * Only the medium size is mapped.
			 */
			public Size medium;
		}
	}

	public static class Entities {
		public Media[] media;
	}

	@SerializedName("from_user_name")
	public String from_user_name;

	@SerializedName("profile_image_url")
	public String profile_image_url;

	@SerializedName("text")
	public String text;

	@SerializedName("from_user")
	public String from_user;

	@SerializedName("created_at")
	public Date created_at;

	@SerializedName("id_str")
	public String id_str;

	@SerializedName("entities")
	public Entities entities;

	/**
	 *
	 * @return photo url (null if none)
	 */
	public String getPhotoUrl() {
		String photoUrl = null;
		// Each check guards the next, so missing entities, a missing media array or an empty array
		// all give null. Only index 0 is examined, so a photo in a later slot is ignored.
		if (entities != null
				&& entities.media != null
				&& entities.media.length != 0
				&& entities.media[0].type.equals("photo")) {
			photoUrl = entities.media[0].media_url;
		}
		return photoUrl;
	}
}
