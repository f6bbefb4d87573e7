package com.galvezo.shared.remote.pusher.lib;

import android.os.Handler;
import android.os.Looper;

import com.galvezo.shared.util.XLog;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;
import com.squareup.okhttp.ws.WebSocket;
import com.squareup.okhttp.ws.WebSocketCall;
import com.squareup.okhttp.ws.WebSocketListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okio.Buffer;

/**
 * Client for the Pusher WebSocket protocol (version 7) on public channels.
 * <p/>
 * Channels can be subscribed before or after connect(); on every connection all of them are
 * subscribed again. Channel events and the connection's "connected" / "disconnected" events are
 * delivered on the main thread. Each connect() that starts an attempt ends in exactly one
 * "disconnected", whether the attempt fails, the server drops the socket or disconnect() closes
 * it; nothing reconnects by itself.
 */
public class Pusher {

    private static final String PROTOCOL_QUERY = "?protocol=7&client=java&version=1";
    /**
     * The standard WebSocket code for a normal closure.
     */
    private static final int CLOSE_NORMAL = 1000;

    /**
     * Volatile so values set by setServer are seen by the thread that calls connect().
     */
    private static volatile String sHost;
    private static volatile int sPort;

    /**
     * No read timeout: the socket idles between events, and the server checks it is alive with
     * pusher:ping.
     */
    private static final OkHttpClient sHttpClient = new OkHttpClient();
    static {
        sHttpClient.setReadTimeout(0, TimeUnit.MILLISECONDS);
    }

    private final String mAppKey;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * One Connection for the client's whole life, so callbacks from bindAll hold across
     * reconnects.
     */
    private final Connection mConnection = new Connection();
    /**
     * Keeps subscribe order for resubscribing. Subscribing a name again replaces its channel
     * object, so callbacks bound on the old object stop getting events.
     */
    private final Map<String, PusherChannel> mChannels = new LinkedHashMap<String, PusherChannel>();

    // Guarded by this. mCall is the current connection attempt; mWebSocket is set once it opens
    // and mSocketId once the server has established the connection.
    private WebSocketCall mCall;
    private WebSocket mWebSocket;
    private String mSocketId;

    /**
     * Where every Pusher connects: ws://host:port. Set once from the settings before any
     * connection is made.
     */
    public static void setServer(String host, int port) {
        sHost = host;
        sPort = port;
    }

    /**
     * Only the app key is used; it names the app in the connection path. The other arguments are
     * accepted for the callers' constructor form: this client joins public channels only, over
     * the plain connection given to setServer, so it needs no secret, user or encryption setting.
     */
    public Pusher(String appKey, String appSecret, String userId, boolean encrypted, JSONObject userInfo) {
        mAppKey = appKey;
    }

    public Connection connection() {
        return mConnection;
    }

    public PusherChannel subscribe(String channelName) {
        final PusherChannel channel = new PusherChannel(channelName);
        final WebSocket webSocket;
        synchronized (this) {
            mChannels.put(channelName, channel);
            // Sent from here only once the server has established the connection. Before that, the
            // connection_established handler subscribes everything in mChannels. Both read under
            // this lock, so each channel is subscribed exactly once per connection.
            webSocket = (mSocketId != null) ? mWebSocket : null;
        }
        if (webSocket != null) {
            // Already connected: subscribe now, off the calling thread.
            new Thread() {
                @Override
                public void run() {
                    sendSubscribe(webSocket, channel.getName());
                }
            }.start();
        }
        return channel;
    }

    /**
     * Starts connecting and returns at once; "connected" follows when the server has accepted the
     * connection. While an attempt or connection is already under way it does nothing.
     */
    public synchronized void connect() {
        // mCall stays set from connect() until the attempt ends or disconnect() clears it.
        if (mCall != null) {
            return;
        }
        String url = "ws://" + sHost + ":" + sPort + "/app/" + mAppKey + PROTOCOL_QUERY;
        XLog.d("connecting to " + url);
        Request request = new Request.Builder().url(url).build();
        mCall = WebSocketCall.create(sHttpClient, request);
        // The listener keeps its own call so that callbacks from an abandoned attempt can be
        // recognised and ignored.
        mCall.enqueue(new SocketListener(mCall));
    }

    /**
     * Closes the socket, or abandons the attempt if it is not open yet. Events still in flight on
     * it are dropped.
     */
    public void disconnect() {
        WebSocketCall call;
        WebSocket webSocket;
        synchronized (this) {
            // Cleared under the lock first, so the old listener's callbacks no longer see their
            // call as current and a new connect() can start at once.
            call = mCall;
            webSocket = mWebSocket;
            mCall = null;
            mWebSocket = null;
            mSocketId = null;
        }
        if (webSocket != null) {
            closeQuietly(webSocket);
        } else if (call != null) {
            call.cancel();
        }
    }

    /**
     * Connection state events: "connected" with the server's data (socket_id) and
     * "disconnected" with empty data.
     */
    public static class Connection {
        /**
         * Read only on the main thread, where dispatch runs.
         */
        private final List<PusherCallback> mCallbacks = new ArrayList<PusherCallback>();

        public void bindAll(PusherCallback callback) {
            mCallbacks.add(callback);
        }

        private void dispatch(String eventName, JSONObject data) {
            for (PusherCallback callback : mCallbacks) {
                callback.onEvent(eventName, data, null);
            }
        }
    }

    private class SocketListener implements WebSocketListener {
        private final WebSocketCall mOwnCall;
        private WebSocket mOwnSocket;
        /**
         * onClose and onFailure can both arrive for one socket. This flag keeps it to one
         * "disconnected" per attempt.
         */
        private boolean mEnded;

        SocketListener(WebSocketCall call) {
            mOwnCall = call;
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            mOwnSocket = webSocket;
            boolean current;
            synchronized (Pusher.this) {
                // A call that is no longer current was disconnected or replaced during the
                // handshake.
                current = (mCall == mOwnCall);
                if (current) {
                    mWebSocket = webSocket;
                }
            }
            if (!current) {
                // disconnect() came while the handshake was finishing
                closeQuietly(webSocket);
            }
        }

        @Override
        public void onMessage(ResponseBody message) throws IOException {
            String text = message.string();
            synchronized (Pusher.this) {
                // Messages on a socket that is no longer current are dropped.
                if (mCall != mOwnCall) {
                    return;
                }
            }
            try {
                handleMessage(new JSONObject(text));
            } catch (JSONException e) {
                XLog.e("bad pusher message: " + text, e);
            }
        }

        private void handleMessage(JSONObject message) throws JSONException {
            String event = message.getString("event");
            if (event.equals("pusher:connection_established")) {
                JSONObject data = dataAsObject(message.opt("data"));
                List<String> channelNames;
                synchronized (Pusher.this) {
                    // The socket id is set and the names copied in one locked step, so a
                    // concurrent subscribe() is sent either here or by itself, not both.
                    mSocketId = data.getString("socket_id");
                    channelNames = new ArrayList<String>(mChannels.keySet());
                }
                XLog.d("connected, socket id " + data.getString("socket_id"));
                for (String channelName : channelNames) {
                    // Every channel is subscribed again on every connection, before "connected" is
                    // dispatched.
                    sendSubscribe(mOwnSocket, channelName);
                }
                dispatchConnectionEvent("connected", data);
            } else if (event.equals("pusher:ping")) {
                // Answering the server's ping keeps it from dropping the connection as dead.
                send(mOwnSocket, "pusher:pong", new JSONObject());
            } else if (event.equals("pusher:error")) {
                XLog.w("pusher error: " + message.opt("data"));
            } else if (event.startsWith("pusher_internal:")) {
                XLog.d(event + " " + message.optString("channel"));
            } else if (message.has("channel")) {
                PusherChannel channel;
                synchronized (Pusher.this) {
                    channel = mChannels.get(message.getString("channel"));
                }
                // Events for a channel not in mChannels are dropped.
                if (channel != null) {
                    dispatchChannelEvent(channel, event, dataAsObject(message.opt("data")));
                }
            }
        }

        @Override
        public void onPong(Buffer payload) {
        }

        @Override
        public void onClose(int code, String reason) {
            ended("closed " + code + " " + reason);
        }

        @Override
        public void onFailure(IOException e, Response response) {
            ended("failed: " + e);
        }

        private void ended(String why) {
            synchronized (Pusher.this) {
                if (mEnded) {
                    return;
                }
                mEnded = true;
                // Shared state is cleared only if this is still the current attempt; a newer
                // connect() may already be running.
                if (mCall == mOwnCall) {
                    mCall = null;
                    mWebSocket = null;
                    mSocketId = null;
                }
            }
            XLog.d("connection " + why);
            // Sent even for an attempt abandoned by disconnect(), so each started connect() ends
            // in exactly one "disconnected".
            dispatchConnectionEvent("disconnected", new JSONObject());
        }
    }

    /**
     * Event data is normally a JSON-encoded string; an object is taken as it is and missing data
     * gives an empty object.
     */
    private static JSONObject dataAsObject(Object data) throws JSONException {
        if (data instanceof JSONObject) {
            return (JSONObject) data;
        } else if (data instanceof String) {
            // A string that is not a JSON object throws. onMessage then logs the message and drops
            // it.
            return new JSONObject((String) data);
        }
        return new JSONObject();
    }

    private void dispatchConnectionEvent(final String eventName, final JSONObject data) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mConnection.dispatch(eventName, data);
            }
        });
    }

    private void dispatchChannelEvent(final PusherChannel channel, final String eventName, final JSONObject data) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                channel.dispatch(eventName, data);
            }
        });
    }

    private static void sendSubscribe(WebSocket webSocket, String channelName) {
        try {
            send(webSocket, "pusher:subscribe", new JSONObject().put("channel", channelName));
        } catch (JSONException e) {
            XLog.e("could not build subscribe for " + channelName, e);
        }
    }

    /**
     * Serialised per socket, since the socket allows only one message writer at a time.
     */
    private static void send(WebSocket webSocket, String event, JSONObject data) {
        try {
            JSONObject message = new JSONObject().put("event", event).put("data", data);
            // Locks the socket object, the same lock closeQuietly takes, so sends and the close
            // never overlap.
            synchronized (webSocket) {
                webSocket.sendMessage(RequestBody.create(WebSocket.TEXT, message.toString()));
            }
        } catch (JSONException | IOException | IllegalStateException e) {
            // IllegalStateException: the socket was closed in the meantime
            XLog.w("could not send " + event + ": " + e);
        }
    }

    private static void closeQuietly(WebSocket webSocket) {
        try {
            synchronized (webSocket) {
                webSocket.close(CLOSE_NORMAL, "disconnect");
            }
        } catch (IOException | IllegalStateException e) {
            XLog.w("close failed: " + e);
        }
    }
}
