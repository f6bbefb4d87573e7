/*
 * Fetches one event's details from /event/details, maps them with Gson, pushes scores and check-in
 * data into the shared Model routers, and returns the parsed item. doGet builds the URL, makes a
 * blocking GET and rewrites an empty scorecard array to an object. It then parses the body once
 * into a JsonObject tree and maps that tree to typed objects. In-game events are paired by index
 * with their raw JSON so each can read its own payload; events of an unsupported type are reported
 * and removed. An empty body or any exception yields null, and doAsyncGet only wraps doGet in a
 * WebApiResponseTask.
 */
package com.galvezo.shared.remote.webapi.galvezo.requests;

import android.content.Context;
import android.os.Handler;

import com.galvezo.legacy.library.model.EventItem;
import com.galvezo.legacy.library.model.Response;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.webapi.WebApiClient;
import com.galvezo.legacy.library.webapi.WebApiResponseTask;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.exceptions.UnsupportedEventTypeException;
import com.galvezo.shared.model.Model;
import com.galvezo.shared.remote.webapi.galvezo.response.EventDetailsResponseEventItem;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.InGameEvent;
import com.galvezo.shared.util.XLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Iterator;

import net.hockeyapp.android.ExceptionHandler;

public class EventDetailsCall {

    public static EventDetailsResponseEventItem doGet(Context context, String eventId, Handler handler) {
        String apiUrl = AppController.getInstance().getApiUrl();
        String urlSuffix = WebApiClient.getURLSuffix();
        String eventIdParam = "&eventid=" + eventId;
        String filterParam = "&filter=wicket";
        // The eventid and filter=wicket parameters begin with '&' and sit between the URL suffix
        // and the auth parameters.
        String url = apiUrl + "/event/details" + urlSuffix + eventIdParam + filterParam + WebApiClient.getAuthParams(context);

        try {
            String response = WebApiClient.getRequest(url, null);
            XLog.d(response);
            if (response != null && response.length() > 0) {
                //replace scorecard empty array with empty object
                response = response.replace("\"scorecard\":[]", "\"scorecard\":{}");
                // The body is parsed into a tree once, so the same JsonObject feeds both the Gson
                // mapping and the raw ingame-events lookup below.
                JsonParser parser = new JsonParser();
                JsonObject responseMapped = parser.parse(response).getAsJsonObject();
                GsonBuilder gsonb = new GsonBuilder();
                // Custom adapters decide how MatchDetail and InGameEvent values are read; every
                // other type uses Gson's reflective mapping.
                gsonb.registerTypeAdapter(EventItem.MatchDetail.class, new EventItem.MatchDetailTypeAdapter());
                gsonb.registerTypeAdapter(InGameEvent.class, new InGameEvent.InGameEventTypeAdapter());
                Gson gson = gsonb.create();

                // The anonymous TypeToken subclass keeps the generic argument, so Gson fills the
                // wrapper's response field as an EventDetailsResponseEventItem.
                Type objType = new TypeToken<Response<EventDetailsResponseEventItem>>() {
                }.getType();
                Response<EventDetailsResponseEventItem> responseObject = gson.fromJson(responseMapped, objType);

                EventItem eventItem = responseObject.response;
                // Persisting happens before the in-game events are filtered. A body without
                // "response" gives a null item here, and persist then throws NullPointerException,
                // which the outer catch turns into a null result.
                persist(eventItem);

                //process each event's raw payload, dropping unsupported events
                if (responseObject.response.inGameEvents != null) {
                    JsonArray inGameEventsJSONArray = responseMapped.getAsJsonObject("response")
                            .getAsJsonArray("ingame-events");
                    // Pairing depends on the typed list and the raw array matching one to one. A
                    // mismatch throws, the outer catch handles it, and the whole call returns
                    // null.
                    if (inGameEventsJSONArray.size() != responseObject.response.inGameEvents.size()) {
                        throw new RuntimeException(("these have to be the same size!!" + inGameEventsJSONArray
                                .size()) + "!=" + responseObject.response.inGameEvents.size());
                    }

                    // Starts at -1 because it is incremented before each use. The counter keeps
                    // advancing past removed events, so the raw index stays aligned: with A, B and
                    // C where B is unsupported, A reads index 0, B reads 1 and is removed, and C
                    // still reads 2.
                    int indexCounter = -1;

                    Iterator<InGameEvent> iterator = responseObject.response.inGameEvents.listIterator();
                    while (iterator.hasNext()) {
                        indexCounter++;
                        try {
                            InGameEvent inGameEvent = iterator.next();
                            inGameEvent.processPayloadJson(
                                    inGameEventsJSONArray.get(indexCounter)
                                            .getAsJsonObject()
                                            .getAsJsonObject("payload"));
                        }
                        catch (UnsupportedEventTypeException e) {
                            e.printStackTrace();
                            ExceptionHandler.saveException(e, null);
                            // Removing through the iterator avoids a
                            // ConcurrentModificationException. Any exception other than
                            // UnsupportedEventTypeException escapes to the outer catch and voids
                            // the whole result.
                            iterator.remove();
                        }
                    }
                }

                return responseObject.response;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Scores are pushed only when match detail and its scores both exist. The check-in count and
     * the user's check-in state are always pushed, keyed by event id, each with false as the last
     * argument.
     */
    private static void persist(EventItem eventItem) {
        if (eventItem.matchDetail != null && eventItem.matchDetail.scores != null) {
            String scoreHome = eventItem.matchDetail.scores.getHomeScore();
            String scoreAway = eventItem.matchDetail.scores.getAwayScore();
            Model.getInstance().getLiveScoresRouter().putScores(eventItem.id, scoreHome, scoreAway, false);
        }
        Model.getInstance().getLiveCheckInInfoRouter().putCheckInCount(eventItem.id, eventItem.checkins, false);
        Model.getInstance().getLiveCheckInUserState().putRemoteCheckInState(eventItem.id, eventItem.checkedIn, false);
    }

    public static final void doAsyncGet(final Context context,
                                        final String eventId,
                                        WebApiResponseTaskListener<EventDetailsResponseEventItem> listener) {
        // new Handler() binds to the calling thread's Looper, so doAsyncGet must be called from a
        // thread that has one.
        final Handler handler = new Handler();
        WebApiResponseTask<EventDetailsResponseEventItem> task = new WebApiResponseTask<EventDetailsResponseEventItem>() {
            @Override
            public EventDetailsResponseEventItem getResponse() {
                return doGet(context, eventId, handler);
            }
        };
        task.registerListener(listener);
        task.execute();
    }
}
