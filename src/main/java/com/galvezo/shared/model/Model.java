/*
 * Holds one shared instance that owns a random UUID string plus one each of the live routers, the
 * check-in user state and the friends object, all built when the instance is built. Callers reach
 * them through getInstance() and the getters, so every caller works on the same objects for the
 * life of that instance.
 */
package com.galvezo.shared.model;

import java.util.UUID;

/**
 * Uses:
 * <ul>
 *  <li>for setting/getting of singleton classes that contain only in-memory data. those singleton classes are in turn referenced by all relevant classes.</li>
 * </ul>
 *
 */
public class Model {

    private static Model sInstance;

    /**
     * Generated once per Model; since getInstance() builds only one Model, every call to getUuid()
     * returns the same string for the life of that instance.
     */
    private String mUuid = UUID.randomUUID().toString();

    private LiveScoresRouter mLiveScoresRouter = new LiveScoresRouter();
    private LiveCheckInInfoRouter mLiveCheckInInfoRouter = new LiveCheckInInfoRouter();
    private LiveCheckInUserState mLiveCheckInUserState = new LiveCheckInUserState();
    private LiveMatchEventRouter mLiveMatchEventRouter = new LiveMatchEventRouter();
    private LiveHuddleRouter mLiveHuddleRouter = new LiveHuddleRouter();

    private GalvezoFriends mGalvezoFriends = new GalvezoFriends();


    /**
     * Lazily built on the first call; each later call returns that same object.
     */
    public static Model getInstance(){
        if(sInstance == null)
            sInstance = new Model();
        return sInstance;
    }

    /**
     * Private so that getInstance() is the only way to obtain a Model.
     */
    private Model(){
    }

    public LiveScoresRouter getLiveScoresRouter() {
        return mLiveScoresRouter;
    }

    public LiveCheckInInfoRouter getLiveCheckInInfoRouter() {
        return mLiveCheckInInfoRouter;
    }

    public LiveCheckInUserState getLiveCheckInUserState() {
        return mLiveCheckInUserState;
    }

    public LiveMatchEventRouter getLiveMatchEventRouter() {
        return mLiveMatchEventRouter;
    }

    public LiveHuddleRouter getLiveHuddleRouter() {
        return mLiveHuddleRouter;
    }

    public String getUuid() {
        return mUuid;
    }

    public GalvezoFriends getGalvezoFriends() {
        return mGalvezoFriends;
    }
}
