// Stand-in for the third-party hosted-video player SDK that VideoController hands videos to; no
// network work is done here: the screen only names the media it was given.
package com.thirdparty.videoplayer;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class VideoPlayerActivity extends Activity {

    /** The player account's api key. */
    public static final String EXTRA_API_KEY = "com.thirdparty.videoplayer.EXTRA_API_KEY";
    /** The player application alias for Android. */
    public static final String EXTRA_APP_ALIAS = "com.thirdparty.videoplayer.EXTRA_APP_ALIAS";
    /** The id of the media to play. */
    public static final String EXTRA_MEDIA_ID = "com.thirdparty.videoplayer.EXTRA_MEDIA_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        text.setText("Video: " + getIntent().getStringExtra(EXTRA_MEDIA_ID)
                + "\n(playback is not available in this build)");
        setContentView(text);
    }
}
