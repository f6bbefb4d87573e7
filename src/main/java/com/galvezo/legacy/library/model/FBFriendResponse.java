/*
 * One page of friends, with paging links and an optional error.
 */
package com.galvezo.legacy.library.model;

public class FBFriendResponse {
    public FBFriend[] data;
    public FBPaging paging;
    public FacebookResponse.Error error;
}
