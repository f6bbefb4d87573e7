package com.galvezo.shared.model;

import com.galvezo.shared.remote.controllers.LiveCheckInUpdater;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.CheckInHistory;
import com.galvezo.shared.util.NumberFormatter;
import com.galvezo.shared.util.XLog;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

/**
 * Latest known check-in count per event id, one CheckInCount object per event for the life of the
 * process. Counts come from the event web calls (stored without notifying) and from the live
 * check-in channel that startUpdatingOnStart opens (stored and announced on the main thread).
 */
public class LiveCheckInInfoRouter {

    /**
     * Entries are never removed, so an observer added to a CheckInCount can later be removed from
     * the same object.
     */
    private final Map<String, CheckInCount> mCheckInCounts = new HashMap<String, CheckInCount>();
    private LiveCheckInUpdater mLiveCheckInUpdater;
    /**
     * Screens started and not yet stopped that want live check-ins. A screen that opens over
     * another starts before the one below it stops, so the channel closes only when none is left.
     */
    private int mStartedScreens;

    /**
     * Observers are told only when a put asks to notify and the count has changed since the last
     * notification.
     */
    public static class CheckInCount extends Observable {
        private int mCount;

        /**
         * e.g. 950 gives "950" and 1250 gives "1.3k".
         */
        public synchronized String getFriendlyUiCount() {
            return NumberFormatter.getUiFriendlyCount(mCount);
        }

        /**
         * setChanged is called only when the value differs. If the count is set without notify,
         * the change stays pending, and the next call with notify announces it even when that call
         * sets the same value.
         */
        private void setCount(int count, boolean notify) {
            synchronized (this) {
                if (mCount != count) {
                    mCount = count;
                    setChanged();
                }
            }
            if (notify) {
                // Called outside the lock, so observers never run while this count is locked.
                // notifyObservers does nothing when no change is pending.
                notifyObservers();
            }
        }
    }

    /**
     * Never null: an event without a known count gets one at 0.
     */
    public synchronized CheckInCount getCheckInCountForEvent(String eventId) {
        CheckInCount checkInCount = mCheckInCounts.get(eventId);
        if (checkInCount == null) {
            checkInCount = new CheckInCount();
            mCheckInCounts.put(eventId, checkInCount);
        }
        return checkInCount;
    }

    public void putCheckInCount(String eventId, int checkins, boolean notify) {
        // Creates the event's entry on first use, so a count can be stored before anyone observes
        // it.
        getCheckInCountForEvent(eventId).setCount(checkins, notify);
    }

    /**
     * A check-in that has just happened, posted on the default EventBus; check-ins come for every
     * event, so a listener filters by eventId.
     */
    public static class LiveCheckIn {
        public final String eventId;
        public final CheckInHistory checkIn;

        LiveCheckIn(String eventId, CheckInHistory checkIn) {
            this.eventId = eventId;
            this.checkIn = checkIn;
        }
    }

    /**
     * A named user has just checked in live. The count is stored by putCheckInCount; this posts
     * the check-in on the default EventBus as a LiveCheckIn holding a CheckInHistory row (the user
     * being the checkins-th to check in, timed now) for any screen that lists an event's check-ins.
     */
    public void putCheckInEvent(String eventId, int checkins, String image, String name, String userId) {
        XLog.d(name + " checked in to " + eventId + " as number " + checkins);
        CheckInHistory checkIn = new CheckInHistory();
        checkIn.userId = userId;
        checkIn.name = name;
        checkIn.image = image;
        checkIn.number = String.valueOf(checkins);
        // Seconds since the epoch, e.g. 1700000000123 ms gives 1700000000.
        checkIn.datetimeSecs = System.currentTimeMillis() / 1000L;
        EventBus.getDefault().post(new LiveCheckIn(eventId, checkIn));
    }

    /**
     * Opens the live check-in channel unless it is already open. The updater closes itself when
     * the app moves into the background, and the next call after that opens a new one. Each call
     * is matched by a stopUpdatingOnStop when the screen stops.
     */
    public synchronized void startUpdatingOnStart() {
        // Counted even when the channel is already open, so each start needs its matching
        // stopUpdatingOnStop.
        mStartedScreens++;
        // An updater no longer registered on the EventBus has closed itself. It is replaced, not
        // reused.
        if (mLiveCheckInUpdater == null || !EventBus.getDefault().isRegistered(mLiveCheckInUpdater)) {
            XLog.d("starting live check-ins");
            mLiveCheckInUpdater = new LiveCheckInUpdater();
            EventBus.getDefault().register(mLiveCheckInUpdater);
            mLiveCheckInUpdater.connectAndStart();
        }
    }

    /**
     * Closes the channel once no started screen wants it any more.
     */
    public synchronized void stopUpdatingOnStop() {
        // An unmatched stop leaves the count at 0 instead of going negative.
        if (mStartedScreens > 0) {
            mStartedScreens--;
        }
        if (mStartedScreens == 0 && mLiveCheckInUpdater != null) {
            XLog.d("stopping live check-ins");
            // If the updater has already unregistered itself, it has closed, and only the
            // reference is dropped.
            if (EventBus.getDefault().isRegistered(mLiveCheckInUpdater)) {
                EventBus.getDefault().unregister(mLiveCheckInUpdater);
                mLiveCheckInUpdater.disconnectOnWorker();
            }
            mLiveCheckInUpdater = null;
        }
    }
}
