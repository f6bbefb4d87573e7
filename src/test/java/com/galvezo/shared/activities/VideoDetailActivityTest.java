/*
 * Opens VideoDetailActivity from an intent that carries only a video id, and checks that the
 * video's title and description load from the server. It then checks that tapping the preview
 * starts VideoPlayerActivity, which shows that video's media id.
 */
package com.galvezo.shared.activities;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.galvezo.standin.StandInServer;
import com.galvezo.start.Phone;
import com.thirdparty.videoplayer.VideoPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoDetailActivityTest {

    @Test
    public void theVideoScreenShowsItsVideoById() throws Exception {
        StandInServer.start();
        Phone phone = new Phone();
        // as a huddle about the video opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class);
        intent.putExtra("video_id", "n-astro-1");
        phone.start(intent);

        // The title gets 3000 ms to load, while the description gets only 100 because it should
        // already be on screen once the title is.
        assertTrue(phone.screen(), phone.waitFor("Derby preview", 3000));
        assertTrue(phone.screen(), phone.waitFor("What to expect when the Lions meet the Harbour.", 100));
        phone.tap("activity_video_details_preview");
        assertTrue(phone.current() instanceof VideoPlayerActivity);
        assertTrue(phone.screen(), phone.find("Video: media-3301\n(playback is not available in this build)") != null);
    }
}
