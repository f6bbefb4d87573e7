/*
 * Fetches the news entry for one event by GET and maps the JSON body straight onto Result with
 * plain Gson. Result's own fields are read from the top level of the body. Payload describes a
 * nested object that carries an image url.
 */
package com.galvezo.shared.remote.webapi.galvezo.requests;

import com.galvezo.legacy.library.model.Response;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.webapi.WebApiClient;
import com.galvezo.shared.util.XLog;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class EventsNewsCall {

    /**
     * Returns the parsed Result, or null when the body is empty or when the request or parse
     * throws. The event id is appended as it is, without encoding.
     */
    public Result doGet(String eventId) {

        StringBuilder builder = new StringBuilder();
        builder.append(AppController.getInstance().getApiUrl());
        builder.append("/event/news");
        builder.append(WebApiClient.getURLSuffix());
        builder.append("&eventid=" + eventId);
        builder.append(WebApiClient.getAuthParams());
        final String url = builder.toString();
        try {
            String json = WebApiClient.getRequest(null, url);
            XLog.d(json);
            if (json != null && json.length() > 0) {
                final Gson gson = new Gson();
                return gson.fromJson(json, Result.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static class Result extends Response{

        public static class Payload{
            public String id;
            public String token;
            @SerializedName("api-key")
            public String apiKey;
            public String title;
            public String description;
            public Image image;

            public static class Image{
                public String url;
            }

        }

        public String type;
        public String typegroup;
        public String source;


        public long datetime;


    }

}
