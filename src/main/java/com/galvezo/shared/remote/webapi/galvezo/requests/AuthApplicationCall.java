/*
 * Requests an application-level auth token from /auth/application and returns it as a Result,
 * either synchronously or through a WebApiResponseTask. The reply is parsed with Gson as a
 * Response wrapper whose response field holds the user id and token. Every failure path in doGet
 * still yields a non-null Result whose debugErrorString describes the problem, so callers test the
 * fields instead of testing for null.
 */
package com.galvezo.shared.remote.webapi.galvezo.requests;

import android.os.Handler;

import com.galvezo.legacy.library.model.Response;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.webapi.WebApiClient;
import com.galvezo.legacy.library.webapi.WebApiResponseTask;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Type;

public class AuthApplicationCall {

    public static class Result {
        @SerializedName("userid")
        public String userId;

        @SerializedName("token")
        public String token;

        /**
         * Not read from the JSON; set only on failure, to the raw reply, a fixed marker or a stack
         * trace report.
         */
        public String debugErrorString;
    }


    public static Result doGet() {
        StringBuilder url = new StringBuilder();
        url.append(AppController.getInstance().getApiUrl())
           .append("/auth/application")
           .append(WebApiClient.getURLSuffix());

        String urlString = url.toString();

        // The TypeToken keeps the generic argument, so Gson fills Response.response as a Result
        // and not as a generic map.
        final Type type = new TypeToken<Response<Result>>() {
        }.getType();

        String responseStr = null;
        Result result;

        try {
            responseStr = WebApiClient.getRequest(null, urlString);
            if (responseStr != null) {
                Gson gson = new Gson();
                Response<Result> parsersResponse = gson.fromJson(responseStr, type);
                // If Gson returns null, for example for a blank body, the dereference here throws
                // and the catch below builds the error Result.
                result = parsersResponse.response;
                // A reply without a "response" object, such as an error reply, is the error.
                if (result == null) {
                    result = new Result();
                    result.debugErrorString = responseStr;
                }

            } else {
                result = new Result();
                result.debugErrorString = "responseStr == null";
            }
        } catch (Exception e) {

            e.printStackTrace();

            // Builds a report from the stack trace, the current epoch milliseconds, the URL and
            // the raw reply if one arrived, so a failure can be diagnosed from the Result alone.
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String sStackTrace = sw.toString(); // stack trace as a string
            sStackTrace += "\n /time/ " + System.currentTimeMillis();
            sStackTrace += "\n /url/ " + urlString;
            if (responseStr != null) {
                sStackTrace += "\n /response/ " + responseStr;
            } else {
                sStackTrace += "\n /NO response/";
            }

            result = new Result();
            result.debugErrorString = sStackTrace;
        }

        return result;
    }


    /**
     * Runs doGet in a WebApiResponseTask and hands its Result to the listener, which therefore
     * never receives null from doGet.
     */
    public static final void doAsyncGet(WebApiResponseTaskListener<Result> listener) {
        final Handler handler = new Handler();
        WebApiResponseTask<Result> task = new WebApiResponseTask<Result>() {
            @Override
            public Result getResponse() {
                return doGet();
            }
        };
        task.registerListener(listener);
        task.execute();
    }

}
