/*
 * Runs a WebSocket server that start() launches and then waits on: onStart, or onError for the
 * server socket itself, releases the latch, and a recorded error makes start() throw. Each open
 * socket gets an empty channel set, which subscribe and unsubscribe messages edit and publish()
 * reads to pick its recipients; onClose drops the set.
 */
package com.galvezo.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Part of the stand-in server (see StandInServer): a WebSocket server speaking the Pusher client
 * protocol (version 7) — connection_established on open, subscribe / unsubscribe / ping — that
 * sends published events to the sockets subscribed to their channel. Any app key is accepted.
 */
final class PusherEndpoint extends WebSocketServer implements StandInServer.Publisher {

    /** Channels each open socket is subscribed to. */
    private final Map<WebSocket, Set<String>> mSubscriptions = new ConcurrentHashMap<WebSocket, Set<String>>();
    private final AtomicInteger mNextSocket = new AtomicInteger(100);
    private final CountDownLatch mStarted = new CountDownLatch(1);
    private volatile Exception mStartError;

    private PusherEndpoint(String host, int port) {
        super(new InetSocketAddress(host, port));
        setReuseAddr(true);
        setDaemon(true);
    }

    /** Starts listening and returns once the server accepts connections. */
    static StandInServer.Publisher start(String host, int port) throws IOException {
        PusherEndpoint endpoint = new PusherEndpoint(host, port);
        endpoint.start();
        try {
            if (!endpoint.mStarted.await(10, TimeUnit.SECONDS)) {
                throw new IOException("Pusher stand-in did not start on " + host + ":" + port);
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        if (endpoint.mStartError != null) {
            throw new IOException("Pusher stand-in could not listen on " + host + ":" + port, endpoint.mStartError);
        }
        return endpoint;
    }

    @Override
    public void publish(String channel, String event, Object data) {
        String message = frame(event, channel, StandInServer.GSON.toJson(data));
        for (Map.Entry<WebSocket, Set<String>> entry : mSubscriptions.entrySet()) {
            if (entry.getValue().contains(channel) && entry.getKey().isOpen()) {
                try {
                    entry.getKey().send(message);
                } catch (WebsocketNotConnectedException e) {
                    // The socket closed after the check; its onClose drops it.
                }
            }
        }
    }

    @Override
    public void onStart() {
        mStarted.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        mSubscriptions.put(conn, ConcurrentHashMap.newKeySet());
        JsonObject data = new JsonObject();
        data.addProperty("socket_id", mNextSocket.incrementAndGet() + "." + (System.nanoTime() % 10000000));
        data.addProperty("activity_timeout", 120);
        conn.send(frame("pusher:connection_established", null, data.toString()));
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        JsonObject json = JsonParser.parseString(message).getAsJsonObject();
        String event = json.get("event").getAsString();
        Set<String> channels = mSubscriptions.get(conn);
        if (event.equals("pusher:ping")) {
            conn.send(frame("pusher:pong", null, "{}"));
        } else if (event.equals("pusher:subscribe") || event.equals("pusher:unsubscribe")) {
            JsonElement data = json.get("data");
            // Clients send data as an object; some send it as a JSON-encoded string.
            JsonObject dataObject = data.isJsonPrimitive() ? JsonParser.parseString(data.getAsString()).getAsJsonObject() : data.getAsJsonObject();
            String channel = dataObject.get("channel").getAsString();
            if (event.equals("pusher:subscribe")) {
                // Every channel name is subscribed at once, without the auth signature that Pusher
                // requires for private- and presence- channels before it confirms them.
                channels.add(channel);
                conn.send(frame("pusher_internal:subscription_succeeded", channel, "{}"));
            } else {
                channels.remove(channel);
            }
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        mSubscriptions.remove(conn);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            // The server socket itself failed, e.g. the port is taken.
            mStartError = ex;
            mStarted.countDown();
        }
    }

    private static String frame(String event, String channel, String data) {
        JsonObject json = new JsonObject();
        json.addProperty("event", event);
        if (channel != null) {
            json.addProperty("channel", channel);
        }
        json.addProperty("data", data);
        return json.toString();
    }
}
