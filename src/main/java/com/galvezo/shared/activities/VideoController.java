package com.galvezo.shared.activities;

import android.app.Activity;
import android.content.Intent;

import com.galvezo.shared.util.XLog;
import com.thirdparty.videoplayer.VideoPlayerActivity;

/**
 * Starts the outside players that play videos for the app.
 */
public class VideoController {

    /**
     * Hands the hosted video over to the third-party player screen, which needs the account api
     * key, the Android application alias and the media id.
     */
    public static void show3rdPartyMovideoPlayer(Activity activity, String apiKey, String appAlias, String mediaId) {
        XLog.d("media id:" + mediaId);
        Intent intent = new Intent(activity, VideoPlayerActivity.class);
        intent.putExtra(VideoPlayerActivity.EXTRA_API_KEY, apiKey);
        intent.putExtra(VideoPlayerActivity.EXTRA_APP_ALIAS, appAlias);
        intent.putExtra(VideoPlayerActivity.EXTRA_MEDIA_ID, mediaId);
        // The player runs as a separate activity on top of the caller. Nothing is expected back
        // from it.
        activity.startActivity(intent);
    }
}
