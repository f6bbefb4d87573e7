// Stand-in for the third-party OpenYouTubePlayer (com.keyes.youtube.OpenYouTubePlayerActivity); no network work
// is done here: the screen only names the video it was given.
package com.keyes.youtube;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class OpenYouTubePlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        text.setText("YouTube video: " + videoIdOf(getIntent().getData())
                + "\n(playback is not available in this build)");
        setContentView(text);
    }

    /** The app starts this screen with data "ytv://<videoId>". */
    private static String videoIdOf(Uri data) {
        if (data == null) {
            return "(none)";
        }
        String id = data.getSchemeSpecificPart();
        if (id == null) {
            return data.toString();
        }
        while (id.startsWith("/")) {
            id = id.substring(1);
        }
        return id.isEmpty() ? data.toString() : id;
    }
}
