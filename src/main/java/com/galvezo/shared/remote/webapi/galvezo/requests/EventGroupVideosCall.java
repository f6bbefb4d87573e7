/*
 * Fetches video event groups through the shared base class but replaces its doGet, so the URL
 * starts from a string resource rather than the API base. Query building, Gson mapping and
 * null-on-failure work the same as in the base version. The inherited doAsyncGet reaches this
 * override by dynamic dispatch.
 */
package com.galvezo.shared.remote.webapi.galvezo.requests;

import android.content.Context;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.model.Response;
import com.galvezo.legacy.library.webapi.WebApiClient;
import com.galvezo.shared.util.XLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * Uses the static JSON address from the video_eventgroups_url setting instead of the API base URL,
 * so getMethod is not used for this request.
 */
public class EventGroupVideosCall extends EventGroupCallBase {
    @Override
    public com.galvezo.legacy.library.model.EventGroup[] doGet(Context context, String eventGroupId) {
        StringBuilder urlBuilder = new StringBuilder();
        // Reads the resource through the given Context, so a null context throws before the try
        // block and is not caught here.
        String apiUrl = context.getString(R.string.video_eventgroups_url);
        urlBuilder.append(apiUrl);
        urlBuilder.append(WebApiClient.getURLSuffix());
        //add extra params
        if (eventGroupId != null) {
            // As in the base class, a null id leaves the eventgroupid parameter out.
            urlBuilder.append("&eventgroupid=" + eventGroupId);
        }
        urlBuilder.append(WebApiClient.getAuthParams(context));

        String url = urlBuilder.toString();
        try {
            String response = WebApiClient.getRequest(url, null);
            XLog.d(response);
            if (response != null && response.length() > 0) {
                GsonBuilder gsonb = new GsonBuilder();
                Gson gson = gsonb.create();

                Type objType = new TypeToken<Response<com.galvezo.legacy.library.model.EventGroup[]>>() {
                }.getType();
                Response<com.galvezo.legacy.library.model.EventGroup[]> eventGroupResp = gson.fromJson(response, objType);
                // Returns null when the body lacks a "response" field.
                return eventGroupResp.response;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected String getMethod() {
        return "/eventgroup/videos";
    }
}
