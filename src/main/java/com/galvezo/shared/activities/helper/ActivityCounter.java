package com.galvezo.shared.activities.helper;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.galvezo.shared.util.XLog;

import de.greenrobot.event.EventBus;

/**
 * Counts the app's started activities and posts ApplicationMovedIntoBackgroundEvent on the default
 * EventBus when the last one stops. Moving from one activity to the next never reaches zero,
 * because the next activity starts before the previous one stops.
 */
public class ActivityCounter implements Application.ActivityLifecycleCallbacks {

    /**
     * No locking is used, because Android delivers activity lifecycle callbacks on the main
     * thread.
     */
    private int mStartedCount;

    public static class ApplicationMovedIntoBackgroundEvent {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mStartedCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Must be registered before any activity starts. Otherwise a stop without a matching start
        // drives the count to -1, and zero is not reached when the app really leaves.
        mStartedCount--;
        if (mStartedCount == 0) {
            XLog.d("no started activities left - app moved into background");
            // This is posted every time the count reaches zero, so once for each visit to the
            // background.
            EventBus.getDefault().post(new ApplicationMovedIntoBackgroundEvent());
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
