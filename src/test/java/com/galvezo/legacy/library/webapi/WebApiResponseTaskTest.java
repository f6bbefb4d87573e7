/*
 * Checks that a WebApiResponseTask hands its result to registered listeners on the main looper. It
 * also checks that a task paused before it completes keeps the result until resume. task builds
 * one whose getResponse returns a fixed string.
 */
package com.galvezo.legacy.library.webapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebApiResponseTaskTest {

    private static WebApiResponseTask<String> task(final String answer) {
        return new WebApiResponseTask<String>() {
            @Override
            public String getResponse() {
                return answer;
            }
        };
    }

    @Test
    public void resultReachesListenersOnTheMainThreadAndWaitsWhilePaused() throws Exception {
        final List<String> received = new ArrayList<String>();
        WebApiResponseTaskListener<String> listener = new WebApiResponseTaskListener<String>() {
            @Override
            public void onLoadComplete(Integer taskId, String response) {
                assertEquals(Looper.getMainLooper(), Looper.myLooper());
                received.add(taskId + ":" + response);
            }
        };

        WebApiResponseTask<String> running = task("ok");
        running.setTaskId(7);
        running.registerListener(listener);
        running.execute();
        // get waits for the background work; idle then runs the queued main-thread delivery, where
        // the listener checks its looper.
        running.get();
        shadowOf(Looper.getMainLooper()).idle();
        // The entry joins task id 7 and the response as "7:ok".
        assertEquals(List.of("7:ok"), received);

        // A paused task keeps its result for resume(); a cancelled one tells nobody.
        received.clear();
        WebApiResponseTask<String> paused = task("later");
        paused.registerListener(listener);
        paused.execute();
        paused.pause();
        paused.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(received.isEmpty());
        paused.resume();
        // No task id was set, and the listener sees 0; resume delivers at once, with no idle
        // needed.
        assertEquals(List.of("0:later"), received);
    }
}
