/*
 * Base Android Application that runs one fixed startup sequence in onCreate: crash reporting
 * through Fabric with Crashlytics, then the video-delegate and API-key hooks, the default
 * navigation menu, static instance and package setup, and finally the tracking hook. Subclasses
 * must supply setupApiKeys and may override the other protected hooks, getFragmentFactory and
 * getActionBarLogoResourceId. getInstance and getAppContext are filled only inside doLegacySetup,
 * so they return null to any code that runs earlier in onCreate, including the first three hooks.
 */
package com.galvezo.legacy.library.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.crashlytics.android.Crashlytics;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.model.EventItem;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.util.FileCache;
import com.galvezo.legacy.library.webapi.WebApiClient;
import com.galvezo.shared.activities.EventStatsActivity;
import com.galvezo.shared.ui.nav.DefaultRootLevelFragmentFactory;
import com.galvezo.shared.ui.nav.FragmentFactory;
import com.galvezo.shared.ui.nav.SlidingMenuItem;

import io.fabric.sdk.android.Fabric;

public abstract class ApplicationBase extends Application {

    protected static final String GOOGLE_API_GCM_PROJECT_ID = "YOUR_GCM_PROJECT_ID";

    protected static final String GOOGLE_API_LEGACY_PROJECT_GPLUS_SERVER_CLIENT_ID = "YOUR_GPLUS_SERVER_CLIENT_ID.apps.googleusercontent.com";

    /**
     * Static, so any class can reach the application without a Context; null until doLegacySetup
     * has run during onCreate.
     */
    private static ApplicationBase mInstance;
    private static Context mAppContext;

    public static ApplicationBase getInstance() {
        return mInstance;
    }

    public static Context getAppContext() {
        return mAppContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Crash reporting is started before every other setup step, so an exception thrown by any
        // later hook in this method can be reported.
        Fabric fabric = new Fabric.Builder(this)
                .kits(new Crashlytics())
                .debuggable(true)
                .build();
        Fabric.with(fabric);

        setup3rdPartyVideoDelegate();

        setupApiKeys();

        setupDefaultSlidingMenuItems();

        doLegacySetup();

        setupTracking();
    }

    /**
     * Empty hook called last in onCreate, after the static instance and package info are set, so
     * overrides here can already use getInstance and getAppContext.
     */
    protected void setupTracking() {
    }

    protected void setup3rdPartyVideoDelegate() {
        // NOOP for Galvezo
    }

    public int getActionBarLogoResourceId() {
        return R.drawable.ab_logo;
    }

    /**
     * The fragment factory is stored on AppController before the eight menu entries are added;
     * each entry pairs an icon drawable, a label string and a FragmentType.
     */
    protected void setupDefaultSlidingMenuItems() {

        AppController.getInstance().setFragmentFactory(getFragmentFactory());

        AppController.getInstance().addMainNavItem(
                SlidingMenuItem.buildMenuItem(
                        R.drawable.menu_icon_news,
                        R.string.main_nav_feeds,
                        FragmentFactory.FragmentType.FEED));

        AppController.getInstance().addMainNavItem(
                SlidingMenuItem.buildMenuItem(
                        R.drawable.menu_icon_trending,
                        R.string.main_nav_trending,
                        FragmentFactory.FragmentType.TRENDING));

        AppController.getInstance().addMainNavItem(
                SlidingMenuItem.buildMenuItem(
                        R.drawable.menu_icon_world,
                        R.string.main_nav_all_sports_fixtures,
                        FragmentFactory.FragmentType.LIVE_SCORES));

        AppController.getInstance().addMainNavItem(
                SlidingMenuItem.buildMenuItem(
                        R.drawable.menu_icon_results,
                        R.string.main_nav_results,
                        FragmentFactory.FragmentType.RESULTS));

        AppController.getInstance().addMainNavItem(
                SlidingMenuItem.buildMenuItem(
                        R.drawable.menu_icon_standings,
                        R.string.main_nav_atsro_standings,
                        FragmentFactory.FragmentType.LEAGUE_TABLES));

        AppController.getInstance().addMainNavItem(
                SlidingMenuItem.buildMenuItem(
                        R.drawable.menu_icon_my_check_ins,
                        R.string.main_nav_my_check_ins,
                        FragmentFactory.FragmentType.MY_CHECK_INS));

        AppController.getInstance().addMainNavItem(
                SlidingMenuItem.buildMenuItem(
                        R.drawable.menu_icon_faves,
                        R.string.main_nav_my_faves,
                        FragmentFactory.FragmentType.MY_FAVES));

        AppController.getInstance().addMainNavItem(
                SlidingMenuItem.buildMenuItem(
                        R.drawable.menu_icon_huddles,
                        R.string.main_nav_huddles,
                        FragmentFactory.FragmentType.HUDDLES));
    }

    /**
     * Builds a new DefaultRootLevelFragmentFactory on each call; overriding it changes the factory
     * that setupDefaultSlidingMenuItems hands to AppController.
     */
    public FragmentFactory getFragmentFactory() {
        return new DefaultRootLevelFragmentFactory();
    }

    public abstract void setupApiKeys();

    /**
     * Runs fourth in onCreate, so the three hooks before it see null from getInstance and
     * getAppContext.
     */
    private void doLegacySetup() {
        mInstance = this;
        mAppContext = getApplicationContext();

        // initialize file cache
        FileCache.getInstance().initializeStore(this);

        try {
            // Looks up this app's own package; if NameNotFoundException is thrown, the trace is
            // printed, neither the web client version nor the package path is set, and startup
            // continues.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
            WebApiClient.setVersionBuildNum(packageInfo.versionName);
            AppController.getInstance().setPackagePath(packageInfo.packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The event reaches EventStatsActivity only as item.id under the INTENT_KEY_EVENT_ID extra; a
     * null item throws NullPointerException before the intent is sent.
     */
    public void showEventStats(Context context, EventItem item) {
        Intent fsIntent = new Intent(context, EventStatsActivity.class);
        fsIntent.putExtra("INTENT_KEY_EVENT_ID", item.id);
        context.startActivity(fsIntent);
    }

    public interface APP_IDS {
        String CricInfo = "espncricinfo-android";
    }

}
