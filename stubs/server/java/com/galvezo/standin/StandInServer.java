package com.galvezo.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the servers the app talks to (its web API, the huddle and hosted-huddle APIs,
 * Pusher and the Twitter API), which can't be had here. In-memory state, seeded from small data
 * files on the classpath, listening on 127.0.0.1 only, on the ports that the app's settings
 * (res/values/settings.xml) name. Not part of the app: the tests and the start command run it.
 */
public final class StandInServer {

    public static final String HOST = "127.0.0.1";
    public static final int API_PORT = 18080;
    public static final int HUDDLE_PORT = 18081;
    public static final int HOSTED_HUDDLE_PORT = 18082;
    public static final int PUSHER_PORT = 18083;

    /** Answers one request; the returned object is sent as JSON (a String is sent as it is). */
    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    /** Publishes an event on a Pusher channel to the subscribed clients. */
    public interface Publisher {
        void publish(String channel, String event, Object data);
    }

    /** A reply with a status other than 200. */
    public static class HttpError extends RuntimeException {
        public final int status;

        public HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final Map<String, Handler> mRoutes = new LinkedHashMap<String, Handler>();
    private final Map<String, Handler> mPrefixRoutes = new LinkedHashMap<String, Handler>();
    private final List<HttpServer> mServers = new ArrayList<HttpServer>();
    private final Accounts mAccounts = new Accounts();
    /** Path to how many of its next calls fail with 503 (test hook /stand-in/fail?path=&times=). */
    private final Map<String, Integer> mFailures = new LinkedHashMap<String, Integer>();
    private Publisher mPublisher;

    private static StandInServer sRunning;

    /** Starts the server once per process; later calls return the running one. */
    public static synchronized StandInServer start() throws IOException {
        if (sRunning == null) {
            StandInServer server = new StandInServer();
            new WebApiModule().register(server);
            new HuddleModule().register(server);
            new TwitterModule().register(server);
            server.route("/stand-in/fail", call -> {
                server.mFailures.put(call.required("path"), Integer.parseInt(call.params.getOrDefault("times", "1")));
                return Map.of("failing", call.param("path"));
            });
            server.setPublisher(PusherEndpoint.start(HOST, PUSHER_PORT));
            for (int port : new int[]{API_PORT, HUDDLE_PORT, HOSTED_HUDDLE_PORT}) {
                server.listen(port);
            }
            sRunning = server;
        }
        return sRunning;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in server on " + HOST + " ports " + API_PORT + ", " + HUDDLE_PORT + ", "
                + HOSTED_HUDDLE_PORT + " and Pusher " + PUSHER_PORT);
        Thread.currentThread().join();
    }

    public Accounts accounts() {
        return mAccounts;
    }

    /** Exact path, on any of the ports. */
    public void route(String path, Handler handler) {
        mRoutes.put(path, handler);
    }

    /** Any path that starts with prefix, when no exact route matches. */
    public void routePrefix(String prefix, Handler handler) {
        mPrefixRoutes.put(prefix, handler);
    }

    public void setPublisher(Publisher publisher) {
        mPublisher = publisher;
    }

    public void publish(String channel, String event, Object data) {
        if (mPublisher != null) {
            mPublisher.publish(channel, event, data);
        }
    }

    /** Reads a data file of this server from the classpath. */
    public static String readResource(String name) {
        try (InputStream in = StandInServer.class.getResourceAsStream("/" + name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("missing stand-in data file " + name, e);
        }
    }

    private void listen(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(HOST, port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-http");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        mServers.add(server);
    }

    private Handler find(String path) {
        Handler handler = mRoutes.get(path);
        if (handler != null) {
            return handler;
        }
        String longest = null;
        for (String prefix : mPrefixRoutes.keySet()) {
            if (path.startsWith(prefix) && (longest == null || prefix.length() > longest.length())) {
                longest = prefix;
            }
        }
        return longest == null ? null : mPrefixRoutes.get(longest);
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        String body;
        try {
            Call call = new Call(exchange);
            Handler handler = find(call.path);
            if (handler == null) {
                throw new HttpError(404, "no stand-in for " + call.path);
            }
            Object result;
            synchronized (this) {
                Integer failures = mFailures.remove(call.path);
                if (failures != null && failures > 0) {
                    mFailures.put(call.path, failures - 1);
                    throw new HttpError(503, "stand-in told to fail " + call.path);
                }
                result = handler.handle(call);
            }
            body = result instanceof String ? (String) result : GSON.toJson(result);
            status = call.status;
            type = call.contentType;
        } catch (HttpError e) {
            status = e.status;
            body = GSON.toJson(Map.of("error", String.valueOf(e.getMessage())));
        } catch (Exception e) {
            status = 500;
            body = GSON.toJson(Map.of("error", String.valueOf(e)));
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** One request: its path, query and form parameters (url-encoded or multipart) and body. */
    public static final class Call {
        public final String method;
        public final String path;
        public final int port;
        public final Map<String, String> params = new LinkedHashMap<String, String>();
        public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        public final String body;
        public final HttpExchange exchange;
        /** Status and content type of a successful reply; a handler may change them (headers such as Location go on exchange). */
        public int status = 200;
        public String contentType = "application/json; charset=utf-8";

        Call(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            port = exchange.getLocalAddress().getPort();
            parseQuery(exchange.getRequestURI().getRawQuery());
            byte[] raw = exchange.getRequestBody().readAllBytes();
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/form-data")) {
                parseMultipart(raw, type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", ""));
                body = "";
            } else {
                body = new String(raw, StandardCharsets.UTF_8);
                if (type.startsWith("application/x-www-form-urlencoded")) {
                    parseQuery(body);
                }
            }
        }

        public String param(String name) {
            return params.get(name);
        }

        /** A parameter that must be there. */
        public String required(String name) {
            String value = params.get(name);
            if (value == null || value.isEmpty()) {
                throw new HttpError(400, "missing " + name);
            }
            return value;
        }

        private void parseQuery(String query) {
            if (query == null || query.isEmpty()) {
                return;
            }
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }

        private void parseMultipart(byte[] raw, String boundary) {
            String text = new String(raw, StandardCharsets.ISO_8859_1);
            for (String part : text.split("--" + boundary)) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) {
                    continue;
                }
                String headers = part.substring(0, split);
                String content = part.substring(split + 4);
                if (content.endsWith("\r\n")) {
                    content = content.substring(0, content.length() - 2);
                }
                int nameAt = headers.indexOf("name=\"");
                if (nameAt < 0) {
                    continue;
                }
                String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
                if (headers.contains("filename=")) {
                    files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
                } else {
                    params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        }
    }
}
