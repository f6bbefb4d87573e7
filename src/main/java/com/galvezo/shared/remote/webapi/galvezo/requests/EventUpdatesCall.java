/*
 * Polls an event's stream from /event/stream, sending the caller's limit, commentary count,
 * optional datetime and optional tweet id as query parameters. After an empty scorecard array is
 * rewritten to an object, Gson maps the body with adapters for Date, MatchDetail and InGameEvent.
 * Each in-game event is then paired by index with its raw JSON payload, and unsupported ones are
 * reported and removed from the list. Nothing is persisted, the body is parsed twice (once by
 * Gson, once as a tree for the payloads), and any failure returns null. doAsyncGet wraps doGet in
 * a WebApiResponseTask.
 */
package com.galvezo.shared.remote.webapi.galvezo.requests;

import android.content.Context;

import com.galvezo.legacy.library.model.EventItem;
import com.galvezo.legacy.library.model.Response;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.webapi.WebApiClient;
import com.galvezo.legacy.library.webapi.WebApiResponseTask;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.exceptions.GalvezoException;
import com.galvezo.shared.exceptions.UnsupportedEventTypeException;
import com.galvezo.shared.remote.webapi.galvezo.response.EventUpdatesResponse;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.InGameEvent;
import com.galvezo.shared.util.DateUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.Date;
import java.util.Iterator;

import net.hockeyapp.android.ExceptionHandler;

public class EventUpdatesCall {

    /**
     * limit and commentTotal are always sent, even when they are 0; sinceId and datetimeSecs are
     * added only when non-null. For example, eventId "e1", limit 20, commentTotal 5 and both
     * optionals null give
     * "<base>/event/stream<suffix>&eventid=e1&limit=20&commentary-since=5<auth>".
     */
    public static EventUpdatesResponse doGet(Context context, String eventId, int limit, String sinceId, int commentTotal, Long datetimeSecs) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(AppController.getInstance().getApiUrl());
        urlBuilder.append("/event/stream");
        urlBuilder.append(WebApiClient.getURLSuffix());
        //add extra params
        urlBuilder.append("&eventid=" + eventId);
        urlBuilder.append("&limit=" + limit);
        urlBuilder.append("&commentary-since=" + commentTotal);
        if (datetimeSecs != null) {
            urlBuilder.append("&datetime=" + datetimeSecs);
        }

        if (sinceId != null) {
            urlBuilder.append("&tweets-since=" + sinceId);
        }
        urlBuilder.append(WebApiClient.getAuthParams(context));

        String url = urlBuilder.toString();
        try {
            String response = WebApiClient.getRequest(url, null);
            if (response != null && response.length() > 0) {
                //replace scorecard empty array with empty object
                response = response.replace("\"scorecard\":[]", "\"scorecard\":{}");

                GsonBuilder gsonb = new GsonBuilder();
                // This adapter applies to every Date field in the response, not only to tweets.
                gsonb.registerTypeAdapter(Date.class, new TwitterDateTypeAdapter());
                gsonb.registerTypeAdapter(EventItem.MatchDetail.class, new EventItem.MatchDetailTypeAdapter());
                gsonb.registerTypeAdapter(InGameEvent.class, new InGameEvent.InGameEventTypeAdapter());
                Gson gson = gsonb.create();

                Type objType = new TypeToken<Response<EventUpdatesResponse>>() {
                }.getType();
                // Gson maps from the string here, so the raw payloads below require a second,
                // tree-based parse.
                Response<EventUpdatesResponse> responseObject = gson.fromJson(response, objType);

                //process each event's raw payload, dropping unsupported events
                if (responseObject.response.inGameEvents != null) {
                    JsonParser parser = new JsonParser();
                    JsonArray inGameEventsJSONArray = parser.parse(response)
                            .getAsJsonObject().getAsJsonObject("response").getAsJsonArray("ingame-events");
                    // The typed list and the raw array must match one to one for index pairing. A
                    // mismatch throws, and the whole call returns null.
                    if (inGameEventsJSONArray.size() != responseObject.response.inGameEvents.size()) {
                        throw new RuntimeException(("these have to be the same size!!" + inGameEventsJSONArray
                                .size()) + "!=" + responseObject.response.inGameEvents.size());
                    }

                    // Incremented before each use, so the first event reads index 0. The counter
                    // also advances past removed events, which keeps later events aligned with
                    // their raw entries.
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
                            // Iterator removal drops only the unsupported event. Other exceptions
                            // from processPayloadJson escape to the outer catch and void the
                            // result.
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


    public static final void doAsyncGet(final Context context,
                                        final String eventId,
                                        final int limit,
                                        final String sinceId,
                                        final int commentaryTotal,
                                        final Long datetimeSecs,
                                        WebApiResponseTaskListener<EventUpdatesResponse> listener) {
        WebApiResponseTask<EventUpdatesResponse> task = new WebApiResponseTask<EventUpdatesResponse>() {
            @Override
            public EventUpdatesResponse getResponse() {
                return doGet(context, eventId, limit, sinceId, commentaryTotal, datetimeSecs);
            }
        };
        task.registerListener(listener);
        task.execute();
    }

    /**
     * Reads date strings through DateUtils.parseTwitterDate. The write method emits nothing.
     */
    public static class TwitterDateTypeAdapter extends TypeAdapter<Date> {
        @Override
        public void write(JsonWriter jsonWriter, Date date) throws IOException {

        }

        @Override
        public Date read(JsonReader jsonReader) throws IOException {
            // Stays null when parsing fails, so a bad date string leaves that field null instead
            // of failing the whole response.
            Date date = null;
            String twitterDateStr = jsonReader.nextString();
            try {
                date = DateUtils.parseTwitterDate(twitterDateStr);
            } catch (ParseException e) {
                // The parse error is recorded through HockeyApp's ExceptionHandler, wrapped in a
                // GalvezoException, and is not rethrown.
                ExceptionHandler.saveException(new GalvezoException("cant parse twitter date", e), null);
            }
            return date;
        }
    }
}
