/*
 * Loads a single news item by id from the web API and extracts its AdMarvel banner and
 * interstitial settings from the item payload. doGet builds an authenticated URL, performs a
 * blocking GET and returns a Result on every path, recording errors through setError instead of
 * throwing. doAsyncGet wraps the same call in a WebApiResponseTask, so the listener receives that
 * Result.
 */
package com.galvezo.shared.remote.webapi.galvezo.requests;

import android.text.TextUtils;

import com.galvezo.legacy.library.application.ApplicationBase;
import com.galvezo.legacy.library.model.NewsItem;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.webapi.WebApiClient;
import com.galvezo.legacy.library.webapi.WebApiResponseTask;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.remote.webapi.galvezo.response.BaseResult;

import org.json.JSONObject;

public class NewsGetItemCall {

    /**
     * Error message set when the server returns an empty body.
     */
    private final static String EMPTY_RESPONSE = "Empty Response";


    public static Result doGet(String articleId) {
        Result retVal;
        String apiUrl = AppController.getInstance().getApiUrl();
        String urlSuffix = WebApiClient.getURLSuffix();
        String authParams = WebApiClient.getAuthParams(ApplicationBase.getAppContext());
        String articleIdParam = "&itemid=" + articleId;

        final String url = apiUrl + "/news/get-item" + urlSuffix +
                authParams + articleIdParam;

        try {
            final String response = WebApiClient.getRequest(url, null);
            // TextUtils.isEmpty treats both null and "" as empty, so either one gives the
            // EMPTY_RESPONSE error.
            if (TextUtils.isEmpty(response)) {
                retVal = new Result(null);
                retVal.setError(true, EMPTY_RESPONSE);
            } else {
                final JSONObject jsonWhole = new JSONObject(response);
                // A top-level "error" key carries the server's message, which becomes the error
                // text; no item is built in that case.
                if (jsonWhole.has("error")) {
                    String error = jsonWhole.getString("error");
                    retVal = new Result(null);
                    retVal.setError(true, error);
                } else {
                    // construct the NewsItem object from the response item json
                    retVal = new Result(new NewsItem(jsonWhole.getJSONObject("response")));

                    // read ad settings from the item payload
                    JSONObject payloadJson = jsonWhole.getJSONObject("response").getJSONObject(
                            "payload");

                    // The getJSONObject call above throws when "payload" is missing. That sends
                    // control to the catch, which replaces the already parsed item with an error
                    // Result.
                    boolean shouldShowAdmarvelOnHeader = payloadJson.optBoolean("AdMarvelBanner", false);

                    // The banner ids are read only when the flag is true; otherwise they stay
                    // null.
                    if (shouldShowAdmarvelOnHeader) {
                        retVal.adMarvelPid = payloadJson.optString("AdMarvelPID", null);
                        retVal.adMarvelSid = payloadJson.optString("AdMarvelSID", null);
                    }
                    boolean shouldShowAdmarvelInterstitial = payloadJson.optBoolean("AdMarvelInt", false);

                    if (shouldShowAdmarvelInterstitial) {
                        retVal.adMarvelIntPid = payloadJson.optString("AdMarvelIntPID", null);
                        retVal.adMarvelIntSid = payloadJson.optString("AdMarvelIntSID", null);
                        // A missing frequency defaults to 1 and a missing limit to 9999. With the
                        // interstitial flag off, both stay 0.
                        retVal.adMarvelIntFreq = payloadJson.optInt("AdMarvelIntAFreq", 1);
                        retVal.adMarvelIntLimit = payloadJson.optInt("AdMarvelIntDLimit", 9999);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any JSON or network failure becomes an error Result with the exception message
            // appended.
            retVal = new Result(null);
            retVal.setError(true, "Unknown error:" + e.getMessage());
        }

        return retVal;
    }


    public static final void doAsyncGet(final String articleId,
                                        WebApiResponseTaskListener<Result> listener) {
        WebApiResponseTask<Result> wat = new WebApiResponseTask<Result>() {
            @Override
            public Result getResponse() {
                return doGet(articleId);
            }
        };
        // The listener is optional; without one the task still executes but has no listener
        // registered.
        if (listener != null) {
            wat.registerListener(listener);
        }
        wat.execute();
    }


    /**
     * Holds the item and its ad settings; newsItem is null on every error path.
     */
    public static class Result extends BaseResult {
        public NewsItem newsItem;
        public String adMarvelPid;
        public String adMarvelSid;

        public String adMarvelIntPid;
        public String adMarvelIntSid;
        public int adMarvelIntFreq;
        public int adMarvelIntLimit;

        public Result(NewsItem ni) {
            this.newsItem = ni;
        }
    }


}
