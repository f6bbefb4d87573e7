// Stand-in for Google Play services (com.google.android.gms.plus.PlusClient); no network or sign-in work is done here:
// connect() reports onConnected with a stand-in account.
package com.google.android.gms.plus;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.ArrayList;
import java.util.List;

public class PlusClient implements GooglePlayServicesClient {

    public interface OnAccessRevokedListener {
        void onAccessRevoked(ConnectionResult status);
    }

    /** The signed-in person; only the id is offered. */
    public static class Person {
        private final String id;

        Person(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    public static class Builder {
        private final ConnectionCallbacks connectionCallbacks;
        private final OnConnectionFailedListener connectionFailedListener;

        public Builder(Context context, ConnectionCallbacks connectionCallbacks,
                OnConnectionFailedListener connectionFailedListener) {
            this.connectionCallbacks = connectionCallbacks;
            this.connectionFailedListener = connectionFailedListener;
        }

        /**
         * Scopes are ignored here, while the real builder requests them at sign-in.
         */
        public Builder setScopes(String... scopes) {
            return this;
        }

        public PlusClient build() {
            return new PlusClient(connectionCallbacks, connectionFailedListener);
        }
    }

    private static final String STAND_IN_ACCOUNT_NAME = "stand-in-user@example.com";
    private static final String STAND_IN_PERSON_ID = "stand-in-gplus-id";

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<ConnectionCallbacks>();
    private final List<OnConnectionFailedListener> connectionFailedListeners = new ArrayList<OnConnectionFailedListener>();
    private boolean connected;
    private boolean connecting;

    private PlusClient(ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
        if (callbacks != null) {
            connectionCallbacks.add(callbacks);
        }
        if (failedListener != null) {
            connectionFailedListeners.add(failedListener);
        }
    }

    /**
     * Calls onConnected on the main thread. The call is posted twice so that UI work the caller
     * queues right after connect() (e.g. showing a progress dialog) is in place first.
     */
    public void connect() {
        // Connecting never fails in this stub, so no OnConnectionFailedListener is ever called,
        // unlike the real client, which reports failures such as a missing sign-in.
        if (connected || connecting) {
            return;
        }
        connecting = true;
        main.post(new Runnable() {
            @Override
            public void run() {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!connecting) {
                            return; // disconnected meanwhile
                        }
                        connecting = false;
                        connected = true;
                        for (ConnectionCallbacks callbacks : new ArrayList<ConnectionCallbacks>(connectionCallbacks)) {
                            callbacks.onConnected(null);
                        }
                    }
                });
            }
        });
    }

    public void disconnect() {
        connecting = false;
        connected = false;
    }

    /**
     * Does nothing here, unlike the real client, which clears the remembered default account.
     */
    public void clearDefaultAccount() {
    }

    /** Reports a successful revoke on the main thread and disconnects. */
    public void revokeAccessAndDisconnect(final OnAccessRevokedListener listener) {
        disconnect();
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAccessRevoked(new ConnectionResult(ConnectionResult.SUCCESS));
                }
            }
        });
    }

    /**
     * A fixed address here, not the signed-in account the real client returns.
     */
    public String getAccountName() {
        return STAND_IN_ACCOUNT_NAME;
    }

    public Person getCurrentPerson() {
        return new Person(STAND_IN_PERSON_ID);
    }

    public void unregisterConnectionCallbacks(ConnectionCallbacks callbacks) {
        connectionCallbacks.remove(callbacks);
    }

    public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) {
        connectionFailedListeners.remove(listener);
    }
}
