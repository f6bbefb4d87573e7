package com.galvezo.shared.model;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

/**
 * Whether the user is checked in, per event id, one CheckInState object per event for the life
 * of the process.
 */
public class LiveCheckInUserState {

    private final Map<String, CheckInState> mCheckInStates = new HashMap<String, CheckInState>();

    /**
     * Holds the state the server last reported (remote) and the state set on this device ahead of
     * the server's answer (local). isCheckedIn gives the local state while there is one; a new
     * remote state replaces it. Observers are told only when a setter asks to notify and the
     * answer of isCheckedIn has changed since the last notification.
     */
    public static class CheckInState extends Observable {
        private boolean mRemoteCheckedIn;
        /**
         * Null means no local state, so isCheckedIn falls back to the remote one.
         */
        private Boolean mLocalCheckedIn;

        public synchronized boolean isCheckedIn() {
            return (mLocalCheckedIn != null) ? mLocalCheckedIn : mRemoteCheckedIn;
        }

        public void setLocalCheckInState(boolean checkedIn, boolean notify) {
            synchronized (this) {
                // Compares what isCheckedIn answers before and after, not the raw field. A local
                // true over a remote true therefore notifies no one.
                boolean before = isCheckedIn();
                mLocalCheckedIn = checkedIn;
                if (before != isCheckedIn()) {
                    setChanged();
                }
            }
            if (notify) {
                // Called outside the lock. A change made without notify stays pending until the
                // next setter that notifies.
                notifyObservers();
            }
        }

        public void setRemoteCheckInState(boolean checkedIn, boolean notify) {
            synchronized (this) {
                boolean before = isCheckedIn();
                mRemoteCheckedIn = checkedIn;
                // The server's answer always replaces the local one, even when they agree.
                mLocalCheckedIn = null;
                if (before != isCheckedIn()) {
                    setChanged();
                }
            }
            if (notify) {
                notifyObservers();
            }
        }
    }

    /**
     * Never null: an event with no known state gets one that is not checked in.
     */
    public synchronized CheckInState getCheckInState(String eventId) {
        CheckInState checkInState = mCheckInStates.get(eventId);
        if (checkInState == null) {
            checkInState = new CheckInState();
            mCheckInStates.put(eventId, checkInState);
        }
        return checkInState;
    }

    public void putRemoteCheckInState(String eventId, boolean checkedIn, boolean notify) {
        getCheckInState(eventId).setRemoteCheckInState(checkedIn, notify);
    }

    /**
     * Marks every known event as not checked in and tells the observers, e.g. after the user's
     * account has changed.
     */
    public void checkOutOfAll() {
        CheckInState[] checkInStates;
        synchronized (this) {
            // Copied under the lock and notified outside it. An observer that calls
            // getCheckInState for a new event can then add to the map without breaking this loop.
            checkInStates = mCheckInStates.values().toArray(new CheckInState[mCheckInStates.size()]);
        }
        for (CheckInState checkInState : checkInStates) {
            // Sets the remote state and clears the local one, so even a local check-in reads as
            // checked out afterwards.
            checkInState.setRemoteCheckInState(false, true);
        }
    }
}
