/*
 * Fetches one page of events from the web API and copies each event's live data into the shared
 * model before handing the array back. A subclass supplies the endpoint path and group id, and may
 * supply a team id. doGet turns these, the paging values and the auth parameters into a query
 * string, parses the JSON and calls persist for each item. doAsyncGet runs the same doGet from a
 * WebApiResponseTask and reports the result to the listener.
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
import com.galvezo.shared.model.Model;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public abstract class EventsCallBase {

    protected abstract String getMethod();

    protected abstract String getGroupId();

    /**
     * The team filter is optional; null here leaves eventteamid out of the query.
     */
    protected String getTeamId(){
        return null;
    }

    /**
     * Example: path /events/results, group g, team null, offset 20 and limit 10 give apiUrl + path
     * + suffix + &eventgroupid=g&offset=20&limit=10 + auth params. Returns null on an empty body
     * or on any exception. That includes a body with no response field, since the loop then
     * throws.
     */
    public EventItem[] doGet(Context context, int offset, int limit) {

        StringBuilder builder = new StringBuilder();
        builder.append(AppController.getInstance().getApiUrl());
        builder.append(getMethod());
        builder.append(WebApiClient.getURLSuffix());
        if (getGroupId() != null){
            builder.append("&eventgroupid=").append(getGroupId());
        }
        if (getTeamId() != null){
            builder.append("&eventteamid=").append(getTeamId());
        }
        builder.append("&offset=").append(offset);
        builder.append("&limit=").append(limit);
        builder.append(WebApiClient.getAuthParams(context));
        final String url = builder.toString();
        try {
            String json = WebApiClient.getRequest(url, null);

            if(json != null && json.length() > 0){
                final GsonBuilder gBuilder = new GsonBuilder();
                // MatchDetail is read through its own adapter instead of Gson's default field
                // mapping.
                gBuilder.registerTypeAdapter(EventItem.MatchDetail.class, new EventItem.MatchDetailTypeAdapter());
                final Gson gson = gBuilder.create();
                final Type objType = new TypeToken<Response<EventItem[]>>(){}.getType();
                final Response<EventItem[]> responses = gson.fromJson(json, objType);
                // Each item is persisted before the array is returned, so the model already holds
                // the fetched state when a caller sees it.
                for(EventItem item : responses.response)
                    persist(item);
                return responses.response;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public final void doAsyncGet(final Context context,final int offset,final int limit,WebApiResponseTaskListener<EventItem[]> listener) {
        Handler handler = new Handler();
        final WebApiResponseTask<EventItem[]> task = new WebApiResponseTask<EventItem[]>() {
            @Override
            public EventItem[] getResponse() {
                return doGet(context, offset, limit);
            }
        };
        task.registerListener(listener);
        task.execute();
    }

    /**
     * Scores are written only when the item carries match detail with scores. The check-in count
     * and the user's check-in state are written for every item.
     */
    protected void persist(EventItem eventItem){
        if (eventItem.matchDetail != null && eventItem.matchDetail.scores != null){
            String home = eventItem.matchDetail.scores.getHomeScore();
            String away = eventItem.matchDetail.scores.getAwayScore();
            Model.getInstance().getLiveScoresRouter().putScores(eventItem.id, home, away, false);
        }
        Model.getInstance().getLiveCheckInInfoRouter().putCheckInCount(eventItem.id, eventItem.checkins, false);
        Model.getInstance().getLiveCheckInUserState().putRemoteCheckInState(eventItem.id, eventItem.checkedIn, false);
    }



}
