/*
 * Registers this device's push token with the API by GET and reports whether the server accepted
 * it. The body is read with org.json. doAsyncGet runs the same call through a WebApiResponseTask.
 */
package com.galvezo.shared.remote.webapi.galvezo.requests;

import com.galvezo.legacy.library.application.ApplicationBase;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.webapi.WebApiClient;
import com.galvezo.legacy.library.webapi.WebApiResponseTask;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.util.XLog;

import org.json.JSONObject;

public class GcmRegCall {

    /**
     * Holds only the server's device-registered flag.
     */
    public static class Response {
        public boolean registered;
    }

    public static Response doGet(String deviceToken) {

        StringBuilder builder = new StringBuilder();
        builder.append(AppController.getInstance().getApiUrl());
        builder.append("/user/register-device");
        builder.append(WebApiClient.getURLSuffix());
        builder.append(WebApiClient.getAuthParams(ApplicationBase.getAppContext()));
        // The token is appended after the auth parameters, without encoding.
        builder.append("&device-token=" + deviceToken);
        final String url = builder.toString();

        try {
            final String json = WebApiClient.getRequest(url, null);
            XLog.d(json);
            if (json != null && json.length() > 0){
                final Response response = new Response();
                JSONObject result = new JSONObject(json);

                // Reads response.device-registered. A missing object or key throws JSONException,
                // and the catch turns that into a null return.
                response.registered = result.getJSONObject("response").getBoolean("device-registered");
                return response;
            }
        } catch (Exception e) {
            // null covers both an empty body and any failure, so callers cannot tell the two
            // apart.
            e.printStackTrace();
            return null;
        }
        return null;
    }

    public static final void doAsyncGet(final String deviceToken,WebApiResponseTaskListener<Response> listener) {
        final WebApiResponseTask<Response> task = new WebApiResponseTask<Response>(){
            @Override
            public Response getResponse(){

                return doGet(deviceToken);
            }
        };

        task.registerListener(listener);
        task.execute();
    }
}
