/*
 * Holds app-wide configuration in one lazily created, process-wide instance: API endpoints and
 * ports, keys and ids for outside services, the app id, the news setting, the fragment factory and
 * the main sliding-menu entries. Callers fill it through the setters, usually at startup, and read
 * it anywhere through getInstance(). For example, TagUtil reads the app id to decide whether to
 * push events. Menu items keep their insertion order, and getFragmentMenuIndex maps a fragment
 * type back to a position in that order, so items must be added before any lookup.
 */
package com.galvezo.legacy.library.util;

import com.galvezo.shared.ui.nav.FragmentFactory;
import com.galvezo.shared.ui.nav.SlidingMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Controller for App.
 */
public class AppController {
    private static AppController mInstance;
    private String mApiUrl;
    private String mHuddleApiUrl;
    private String mFlurryKey;
    private String mGoogleApiProjectId;
    private String mGoogleApiServerClientId;
    private String mHockeyAppId;
    private List<SlidingMenuItem> mMainSlidingNavItems;
    private FragmentFactory mFragmentFactory;
    private String mPackagePath;
    private String mGalvezoAppId;
    private String mNewsConfig;
    private int mHuddleApiPort;
    private int mHostedHuddleApiPort;
    private boolean mIsRelease;
    private String mGroupId;
    private boolean mHasSportsTypeHierarchy;

    /**
     * Fields not set here start at Java defaults. The strings and the factory are null,
     * getHuddleApiPort returns 0, and the boolean flags other than the sports-type hierarchy are
     * false. Readers will see these values until the matching setters run.
     */
    private AppController() {
        mMainSlidingNavItems = new ArrayList<SlidingMenuItem>();
        mHostedHuddleApiPort = 8081;
        mGalvezoAppId = "";
        mPackagePath = "";
        mHasSportsTypeHierarchy = true;
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized AppController getInstance() {
        if (mInstance == null) {
            mInstance = new AppController();
        }
        return mInstance;
    }

    public void addMainNavItem(SlidingMenuItem slidingMenuItem) {
        mMainSlidingNavItems.add(slidingMenuItem);
    }

    /**
     * Returns the controller's own list, not a copy. A caller that adds or removes items changes
     * the menu every other reader sees, and shifts the indices getFragmentMenuIndex returns.
     */
    public List<SlidingMenuItem> getMainNavItems() {
        return mMainSlidingNavItems;
    }

    /**
     * Returns the position of the first item whose fragment type matches, compared with ==. Items
     * with a null type are skipped. For example, with types [null, A, B], asking for B returns 2.
     */
    public int getFragmentMenuIndex(FragmentFactory.FragmentType inFragType) {
        for (int i = 0; i < mMainSlidingNavItems.size(); i++) {
            FragmentFactory.FragmentType fragType = mMainSlidingNavItems.get(i).getFragmentType();
            if (fragType != null) {
                if (fragType == inFragType) {

                    return i;
                }
            }
        }
        // Reached when no item has the type, including when the list is empty. The caller gets an
        // unchecked exception, not a sentinel such as -1.
        throw new RuntimeException("does not exist!");
    }

    public String getApiUrl() {
        return mApiUrl;
    }

    public void setApiUrl(String apiUrl) {
        mApiUrl = apiUrl;
    }

    public String getHuddleApiUrl() {
        return mHuddleApiUrl;
    }

    public void setHuddleApiUrl(String huddleApiUrl) {
        mHuddleApiUrl = huddleApiUrl;
    }

    public String getFlurryKey() {
        return mFlurryKey;
    }

    public void setFlurryKey(String flurryKey) {
        mFlurryKey = flurryKey;
    }

    public String getPackagePath() {
        return mPackagePath;
    }

    public void setPackagePath(String packagePath) {
        mPackagePath = packagePath;
    }

    public String getGalvezoAppId() {
        return mGalvezoAppId;
    }

    public void setGalvezoAppId(String appId) {
        mGalvezoAppId = appId;
    }

    public void setGroupId(String groupId) {
        mGroupId = groupId;
    }

    public String getGroupId() {
        return mGroupId;
    }

    public void setNewsConfig(String newsConfig) {
        mNewsConfig = newsConfig;
    }

    public String getNewsConfig() {
        return mNewsConfig;
    }

    public String getHockeyAppId() {
        return mHockeyAppId;
    }

    public void setHockeyAppId(String hockeyAppId) {
        mHockeyAppId = hockeyAppId;
    }

    public void setHuddleApiPort(int huddleApiPort) {
        mHuddleApiPort = huddleApiPort;
    }

    public int getHuddleApiPort() {
        return mHuddleApiPort;
    }

    /**
     * Starts at 8081 from the constructor, while the other Huddle port starts at 0.
     */
    public int getHostedHuddleApiPort() {
        return mHostedHuddleApiPort;
    }

    public void setHostedHuddleApiPort(int hostedHuddleApiPort) {
        mHostedHuddleApiPort = hostedHuddleApiPort;
    }

    public FragmentFactory getFragmentFactory() {
        return mFragmentFactory;
    }

    public void setFragmentFactory(FragmentFactory fragmentFactory) {
        mFragmentFactory = fragmentFactory;
    }

    public String getGoogleApiProjectId() {
        return mGoogleApiProjectId;
    }

    public void setGoogleApiProjectId(String googleApiProjectId) {
        mGoogleApiProjectId = googleApiProjectId;
    }

    public String getGoogleApiServerClientId() {
        return mGoogleApiServerClientId;
    }

    public void setGoogleApiServerClientId(String googleApiServerClientId) {
        mGoogleApiServerClientId = googleApiServerClientId;
    }

    public boolean hasSportsTypeHierarchy() {
        return mHasSportsTypeHierarchy;
    }

    public void setHasSportsTypeHierarchy(boolean hasSportsTypeHierarchy) {
        mHasSportsTypeHierarchy = hasSportsTypeHierarchy;
    }
}
