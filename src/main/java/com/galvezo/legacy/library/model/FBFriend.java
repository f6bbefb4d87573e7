/*
 * Model of one Facebook friend, mapped by field name: name and id.
 */
package com.galvezo.legacy.library.model;

public class FBFriend {
    public String name;
    public String id;
}
