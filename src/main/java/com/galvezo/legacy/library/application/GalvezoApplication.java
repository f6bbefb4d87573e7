package com.galvezo.legacy.library.application;

import android.content.res.Resources;
import android.text.TextUtils;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.shared.activities.helper.ActivityCounter;
import com.galvezo.shared.remote.pusher.lib.Pusher;

/**
 * The app's Application: server urls, ids and keys come from res/values/settings.xml.
 */
public class GalvezoApplication extends ApplicationBase {

    @Override
    public void onCreate() {
        super.onCreate();
        // Counts started activities so the move into the background can be announced.
        registerActivityLifecycleCallbacks(new ActivityCounter());
    }

    /**
     * Runs before doLegacySetup, so it reads the settings through this Application rather than
     * through getAppContext.
     */
    @Override
    public void setupApiKeys() {
        Resources res = getResources();
        AppController appController = AppController.getInstance();

        appController.setApiUrl(res.getString(R.string.settings_api_url));
        appController.setHuddleApiUrl(res.getString(R.string.settings_huddle_api_url));
        appController.setHuddleApiPort(res.getInteger(R.integer.settings_huddle_api_port));
        appController.setHostedHuddleApiPort(res.getInteger(R.integer.settings_hosted_huddle_api_port));

        appController.setGalvezoAppId(res.getString(R.string.settings_galvezo_app_id));
        appController.setGroupId(res.getString(R.string.settings_group_id));
        appController.setNewsConfig(res.getString(R.string.settings_news_config));
        appController.setHasSportsTypeHierarchy(res.getBoolean(R.bool.settings_has_sports_type_hierarchy));

        appController.setFlurryKey(res.getString(R.string.settings_flurry_key));
        // MainFeedFragment registers crash uploads only for a non-null id, so an empty setting
        // is stored as null.
        String hockeyAppId = res.getString(R.string.settings_hockey_app_id);
        appController.setHockeyAppId(TextUtils.isEmpty(hockeyAppId) ? null : hockeyAppId);

        appController.setGoogleApiProjectId(GOOGLE_API_GCM_PROJECT_ID);
        appController.setGoogleApiServerClientId(GOOGLE_API_LEGACY_PROJECT_GPLUS_SERVER_CLIENT_ID);

        // Set before any channel connects.
        Pusher.setServer(res.getString(R.string.settings_pusher_host), res.getInteger(R.integer.settings_pusher_port));

        // twitter4j reads its endpoints from system properties when it first builds a
        // configuration, so these must be set before any Twitter call.
        System.setProperty("twitter4j.restBaseURL", res.getString(R.string.settings_twitter_rest_base_url));
        System.setProperty("twitter4j.oauth.requestTokenURL", res.getString(R.string.settings_twitter_oauth_request_token_url));
        System.setProperty("twitter4j.oauth.authorizationURL", res.getString(R.string.settings_twitter_oauth_authorization_url));
        System.setProperty("twitter4j.oauth.accessTokenURL", res.getString(R.string.settings_twitter_oauth_access_token_url));
        System.setProperty("twitter4j.oauth.authenticationURL", res.getString(R.string.settings_twitter_oauth_authentication_url));
    }
}
