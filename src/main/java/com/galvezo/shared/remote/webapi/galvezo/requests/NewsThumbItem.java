/*
 * Sends a thumbs-up or thumbs-down for a news item as a RoboSpice request and reads back the
 * server's status. loadDataFromNetwork calls doGet with the article id and ThumbType captured by
 * the constructor. doGet builds the authenticated URL and performs the GET through the spice
 * request's OkHttp client. It returns a Result whose status is parsed from the "response" object,
 * or an error Result.
 */
package com.galvezo.shared.remote.webapi.galvezo.requests;

import com.galvezo.legacy.library.application.ApplicationBase;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.webapi.WebApiClient;
import com.galvezo.shared.remote.webapi.galvezo.response.BaseResult;
import com.google.gson.Gson;
import com.octo.android.robospice.request.okhttp.OkHttpSpiceRequest;

import net.hockeyapp.android.ExceptionHandler;

import org.json.JSONObject;

public class NewsThumbItem extends OkHttpSpiceRequest<NewsThumbItem.Result> {

    /**
     * toString returns the value sent as the type query parameter, so UP produces "&type=up".
     */
    public static enum ThumbType {
        UP("up"),
        DOWN("down");

        private final String mUrlArg;

        private ThumbType(String urlArg) {
            mUrlArg = urlArg;
        }

        @Override
        public String toString() {
            return mUrlArg;
        }
    }


    // instance data
    private String mArticleId;
    private NewsThumbItem.ThumbType mThumbType;

    public NewsThumbItem(String articleId, NewsThumbItem.ThumbType thumbType) {
        super(Result.class);
        this.mArticleId = articleId;
        this.mThumbType = thumbType;
    }

    @Override
    public NewsThumbItem.Result loadDataFromNetwork() throws Exception {
        return doGet(mArticleId, mThumbType);
    }


    /**
     * execute call synchronously
     */
    private Result doGet(String articleId, NewsThumbItem.ThumbType thumbType) {
        NewsThumbItem.Result retVal;

        String apiUrl = AppController.getInstance().getApiUrl();
        String urlSuffix = WebApiClient.getURLSuffix();
        String authParams = WebApiClient.getAuthParams(ApplicationBase.getAppContext());
        String articleIdParam = "&itemid=" + articleId;
        String thumbParam = "&type=" + thumbType.toString();

        final String url = apiUrl + "/news/thumb-item" + urlSuffix +
                authParams + articleIdParam + thumbParam;
        String response = null;


        try {
            // Passes this spice request's own OkHttp client to the GET.
            response = WebApiClient.getRequest(getOkHttpClient(), url);

            // A null or non-JSON body throws here and ends in the catch as an error Result.
            final JSONObject jsonWhole = new JSONObject(response);
            if (jsonWhole.has("error")) {
                String error = jsonWhole.getString("error");
                retVal = new NewsThumbItem.Result(null);
                retVal.setError(true, error);
            } else {

                // parse response object
                final Gson gson = new Gson();
                // Gson maps only the "response" object, so its "status" field fills Result.status.
                retVal = gson.fromJson(jsonWhole.get("response").toString(),
                        NewsThumbItem.Result.class);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // log exception in hockey app
            ExceptionHandler.saveException(e, null);

            // Failures are saved to the crash reporter and also returned as an error Result, so
            // nothing is thrown to RoboSpice.
            retVal = new NewsThumbItem.Result(null);
            retVal.setError(true, "Unkown error:" + e.getMessage());
        }

        return retVal;
    }


    // --------------------------------------------------------------------
    public static class Result extends BaseResult {
        /**
         * Status strings that a caller can compare Result.status against.
         */
        public static final String STATUS_CREATED = "created";
        public static final String STATUS_UPDATED = "updated";
        public static final String STATUS_DELETED = "deleted";

        public String status;

        public Result(String status) {
            this.status = status;
        }
    }

}
