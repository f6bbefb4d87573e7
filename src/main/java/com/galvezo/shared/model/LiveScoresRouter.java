package com.galvezo.shared.model;

import com.galvezo.shared.activities.helper.ActivityCounter;
import com.galvezo.shared.remote.controllers.LiveMatchDetailUpdater;
import com.galvezo.shared.util.XLog;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

/**
 * Latest known score per event id. Each event has one Score object for the life of the process,
 * so views observe it and later remove their observer from the same object.
 * <p/>
 * Scores come from the event web calls (stored without notifying) and from the live channel that
 * startUpdatingOnStart opens (stored and announced on the main thread).
 */
public class LiveScoresRouter {

    /**
     * Entries are never removed, which keeps one Score per event for the life of the process.
     */
    private final Map<String, Score> mScores = new HashMap<String, Score>();
    private LiveMatchDetailUpdater mLiveMatchDetailUpdater;

    /**
     * Home and away are kept as the server sends them, as text; null means not known yet.
     * Observers are told only when a setter asks to notify and a value has changed since the last
     * notification.
     */
    public static class Score extends Observable {
        private String mHome;
        private String mAway;

        public synchronized String getHome() {
            return mHome;
        }

        public synchronized String getAway() {
            return mAway;
        }

        public synchronized boolean anySet() {
            return mHome != null || mAway != null;
        }

        public Score setHome(String home, boolean notify) {
            synchronized (this) {
                // equal treats two nulls as the same, so setting null again raises no change.
                if (!equal(mHome, home)) {
                    mHome = home;
                    setChanged();
                }
            }
            // Outside the lock. A change made earlier without notify is announced by the next call
            // with notify, even if that call changes nothing.
            if (notify) {
                notifyObservers();
            }
            return this;
        }

        public Score setAway(String away, boolean notify) {
            synchronized (this) {
                if (!equal(mAway, away)) {
                    mAway = away;
                    setChanged();
                }
            }
            if (notify) {
                notifyObservers();
            }
            return this;
        }

        private static boolean equal(String a, String b) {
            return (a == null) ? (b == null) : a.equals(b);
        }
    }

    /**
     * Never null: an event without a score yet gets an empty Score that later updates fill in.
     */
    public synchronized Score getScore(String eventId) {
        Score score = mScores.get(eventId);
        if (score == null) {
            score = new Score();
            mScores.put(eventId, score);
        }
        return score;
    }

    /**
     * Called from web-call worker threads with notify false; observers then pick the values up
     * when their views are next bound.
     */
    public void putScores(String eventId, String home, String away, boolean notify) {
        // Home is set silently and away carries notify, so a change to either value gives
        // observers one notification, e.g. home 1 to 2 with away unchanged.
        getScore(eventId).setHome(home, false).setAway(away, notify);
    }

    /**
     * Opens the live scores channel unless it is already open. Safe to call from every onStart;
     * the channel stays open until the app moves into the background, and the next call after
     * that opens it again.
     */
    public synchronized void startUpdatingOnStart() {
        // Null means the channel is closed, so repeated onStart calls open it only once.
        if (mLiveMatchDetailUpdater == null) {
            XLog.d("starting live scores");
            mLiveMatchDetailUpdater = new LiveMatchDetailUpdater();
            mLiveMatchDetailUpdater.connectAndStart();
            // Listens for the background event only while the channel is open.
            EventBus.getDefault().register(this);
        }
    }

    /**
     * EventBus calls this on a background thread. The lock keeps it from overlapping
     * startUpdatingOnStart.
     */
    public synchronized void onEventBackgroundThread(ActivityCounter.ApplicationMovedIntoBackgroundEvent event) {
        if (mLiveMatchDetailUpdater != null) {
            XLog.d("stopping live scores");
            mLiveMatchDetailUpdater.disconnectOnWorker();
            mLiveMatchDetailUpdater = null;
            // Unregistered so that the next startUpdatingOnStart can register this object again.
            EventBus.getDefault().unregister(this);
        }
    }
}
