/*
 * Logs a user in by email and password as a RoboSpice request and stores the returned credentials.
 * loadDataFromNetwork calls doGet, which posts the credentials and checks the JSON body for an
 * error key. It then unwraps the response object, persists the id and token, and starts GCM
 * registration. Failures inside doGet come back as a Result flagged with an error, not as an
 * exception.
 */
package com.galvezo.shared.remote.webapi.galvezo.requests;

import com.galvezo.legacy.library.model.Response;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.webapi.WebApiClient;
import com.galvezo.shared.remote.AccountHelper;
import com.galvezo.shared.remote.gcm.GcmHelper;
import com.galvezo.shared.remote.webapi.galvezo.response.BaseResult;
import com.galvezo.shared.util.XLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.octo.android.robospice.request.okhttp.OkHttpSpiceRequest;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.lang.reflect.Type;

public class GalvezoLoginCall extends OkHttpSpiceRequest<GalvezoLoginCall.Result>{

    private String mEmail;
    private String mPassword;

    /**
     * Gson fills these fields from the response object; the token is read from the auth-token key.
     */
    public static class Result extends BaseResult{
        String id;
        @SerializedName("auth-token")
        String token;
        String name;
        String image;
        int likes;
    }

    public GalvezoLoginCall(String email, String password){
        super(Result.class);
        mEmail = email;
        mPassword = password;
    }

    @Override
    public Result loadDataFromNetwork() throws Exception {
        XLog.d();
        return doGet(mEmail, mPassword);
    }

    /**
     * Sends a POST carrying the form built below. A body holding an error key yields a Result with
     * that message. An empty body, or any exception along the way, yields an error Result with no
     * message.
     */
    private Result doGet(String email, String password) throws InterruptedException {

        XLog.d();
        StringBuilder builder = new StringBuilder();
        builder.append(AppController.getInstance().getApiUrl());
        builder.append("/auth/galvezo-login");
        builder.append(WebApiClient.getURLSuffix());
        builder.append(WebApiClient.getAuthParams());

        final String url = builder.toString();
        try {
            // The credentials go in a form body, encoded, and so stay out of the url and its logs.
            RequestBody form = new FormEncodingBuilder()
                    .add("auth-galvezo-username", email)
                    .add("auth-galvezo-password", password)
                    .build();
            // The no-cache header asks caches not to answer this login from a stored copy.
            Request request = new Request.Builder().url(url).addHeader("Cache-Control", "no-cache").post(form).build();
            String json = getOkHttpClient().newCall(request).execute().body().string();
            if(json != null && json.length() > 0){
                final GsonBuilder gBuilder = new GsonBuilder();
                final Gson gson = gBuilder.create();
                JsonObject jsonObject = gson.fromJson(json, JsonObject.class);
                // The error is read as a primitive. If it is an object or an array the call
                // throws, and the catch turns that into the generic error Result.
                if(jsonObject.has("error")) {
                    Result result = new Result();
                    result.setError(true, jsonObject.getAsJsonPrimitive("error").getAsString());
                    return result;
                }
                final Type objType = new TypeToken<Response<Result>>() {
                }.getType();
                final Response<Result> responses = gson.fromJson(jsonObject, objType);

                // If the body has no response object, persist throws on null and the caller gets
                // the generic error Result instead.
                persist(responses.response);

                // Runs only after persist, once per successful parse.
                GcmHelper.regForGcmIfNeeded();
                return responses.response;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        Result result = new Result();
        result.setError(true, null);
        return result;
    }

    /**
     * Saves nothing unless both id and token came back. hasLikes is true for any non-zero like
     * count, so 3 gives true and 0 gives false.
     */
    private static void persist(Result response){
        if (response.id != null && response.token != null) {
            AccountHelper.saveNewAuthParams(response.id, response.token);
            AccountHelper.setConnectedWithRegisteredGalvezo(true);
            AccountHelper.saveHasLikes(response.likes == 0? false : true);
        }
    }
}
