/*
 * Fetches one page of the news feed from the web API as a RoboSpice request and turns the JSON
 * into NewsItem objects plus ad identifiers. The constructor captures the list type, group id,
 * offset, limit and load type. loadDataFromNetwork runs doGet on the spice worker, which builds
 * the URL, makes a blocking GET, parses the body and packs everything into a Result. The load type
 * plays no part in the request itself; it only travels back in the Result, so the caller can tell
 * a first load, a refresh and a load-more apart.
 */
package com.galvezo.shared.remote.webapi.galvezo.requests;

import android.text.TextUtils;

import com.galvezo.legacy.library.application.ApplicationBase;
import com.galvezo.legacy.library.model.NewsItem;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.util.Constants;
import com.galvezo.legacy.library.webapi.WebApiClient;
import com.galvezo.shared.exceptions.BadJsonException;
import com.galvezo.shared.remote.webapi.galvezo.response.BaseResult;
import com.galvezo.shared.util.XLog;
import com.octo.android.robospice.request.okhttp.OkHttpSpiceRequest;

import java.util.ArrayList;

import net.hockeyapp.android.ExceptionHandler;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsAllCall extends OkHttpSpiceRequest<NewsAllCall.Result> {

    public static enum LoadType {
        /**
         * First load of news items
         */
        FIRST_LOAD,
        /**
         * Refresh/pull-to-refresh of news items
         */
        REFRESH,
        /**
         * Load more items, using offset just after last item displayed.
         */
        LOAD_MORE
    }

    /**
     * Not sent to the server; it is copied into Result.loadType only when a page is parsed.
     */
    private final LoadType mLoadType;
    private int mListType;
    private String mGroupId;
    /**
     * Offset and limit go straight into the query string and also set
     * Result.maxRequestMaxIndexAfterOffset.
     */
    private int mOffset;
    private int mLimit;
    /**
     * When true, "-video" is appended to the news-config value, because it is written immediately
     * after that value in the URL.
     */
    private final boolean mAddVideoSuffix;

    public NewsAllCall(LoadType loadType, String groupId, int listType, int offset, int limit,
                       boolean addVideoSuffix) {
        super(Result.class);
        mLoadType = loadType;
        mListType = listType;
        mGroupId = groupId;
        mOffset = offset;
        mLimit = limit;
        mAddVideoSuffix = addVideoSuffix;
    }


    @Override
    public Result loadDataFromNetwork() throws Exception {
        return doGet();
    }


    /**
     * execute call synchronously
     */
    private Result doGet() {
        Result retVal;

        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(AppController.getInstance().getApiUrl());
        // 1: all news, 2: recommended news
        if (mListType == Constants.LIST_TYPE_ALL) {
            urlBuilder.append("/news/all");
            urlBuilder.append(WebApiClient.getURLSuffix());
        } else if (mListType == Constants.LIST_TYPE_RECOMENDED) {
            urlBuilder.append("/news/recommended");
            urlBuilder.append(WebApiClient.getURLSuffix());
            // Only the recommended list sends auth params; the all-news list is requested without
            // them.
            urlBuilder.append(WebApiClient.getAuthParams(ApplicationBase.getAppContext()));
        }

        // add news configuration profile name
        urlBuilder.append("&news-config=").append(AppController.getInstance().getNewsConfig());

        if (mAddVideoSuffix) {
            // No separator is added, so a config value "abc" becomes "abc-video".
            urlBuilder.append("-video");
        }
        // add params for limit/offset pagination
        urlBuilder.append("&offset=").append(mOffset);
        urlBuilder.append("&limit=").append(mLimit);
        urlBuilder.append("&filter-content=true");

        // This group id is dropped unless the app id is "galvezo-android" or "astro-android". In
        // that case no eventgroupid is sent. The same check appears in UserCheckInsCall,
        // UserGetLikesCall and UserHasLikesCall.
        if (!TextUtils.isEmpty(mGroupId) && mGroupId.equals("4d483d20ee59a7c1f5661c6a")
                && !AppController.getInstance().getGalvezoAppId().equals("galvezo-android")
                && !AppController.getInstance().getGalvezoAppId().equals("astro-android")) {
            // This clears the field rather than a local, so the instance keeps the null for any
            // later run.
            mGroupId = null;
        }

        if (!TextUtils.isEmpty(mGroupId)) {
            urlBuilder.append("&eventgroupid=").append(mGroupId);
        }

        final String url = urlBuilder.toString();

        try {
            final String response = WebApiClient.getRequest(url, null);
            XLog.d(response);

            // A null body is reported as an error Result rather than as an exception.
            if (response == null) {
                retVal = new Result();
                retVal.setError(true, null);
            } else {

                final JSONObject jsonWhole = new JSONObject(response);
                final JSONArray jsonFeedArray = jsonWhole.optJSONArray("response");
                if (jsonFeedArray == null) {
                    // A body with no "response" array yields null, not an error Result, so callers
                    // must also handle a null return.
                    return null;
                } else {
                /*
                 * Parse the advertising ad-unit-id and ad-marvel info. May be null.
                 */
                    String dfpAdUnitId = null;
                    String adMarvelPid = null;
                    String adMarvelSid = null;
                    // The ad lookup has its own try, so a malformed "adverts" block is logged and
                    // ignored without losing the feed. optString returns "" for a missing key, so
                    // an "adverts" object without the key gives "", while an absent block leaves
                    // null.
                    try {
                        // may be null
                        if (jsonWhole.has("adverts")) {
                            dfpAdUnitId = jsonWhole.getJSONObject("adverts").optString("adUnitID");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Kept in a separate try so a failure here does not undo the ad unit id
                    // already read above.
                    try {
                        // may be null
                        if (jsonWhole.has("adverts")) {
                            adMarvelPid = jsonWhole.getJSONObject("adverts").optString("AdMarvelPID");
                            adMarvelSid = jsonWhole.getJSONObject("adverts").optString("AdMarvelSID");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                /*
                 * An array of json news objects, which may vary by type, so must
                 * check 'type' to parse and create proper news item objects.
                 */
                    JSONObject newsItemJson;
                    String type = null;
                    ArrayList<NewsItem> parsedFeedList = new ArrayList<NewsItem>();
                    // Each element is parsed on its own; a bad item is logged and skipped and the
                    // loop carries on, so one broken item does not fail the page.
                    for (int i = 0; i < jsonFeedArray.length(); ++i) {
                        newsItemJson = jsonFeedArray.optJSONObject(i);
                        try {
                            // Elements that are not objects come back null from optJSONObject and
                            // are skipped without logging.
                            if (newsItemJson != null) {
                                type = newsItemJson.getString("type");
                                if (NewsItem.isNewsTypeSupported(type)) {
                                    // Items of type "system" are kept without a payload; every
                                    // other supported type must pass checkHasPayload.
                                    if (!type.equalsIgnoreCase("system") && !NewsItem.checkHasPayload(newsItemJson)) {
                                        // don't proceed adding this item to the list of items
                                        XLog.w("missing payload:" + newsItemJson.toString(3));
                                    } else {
                                        parsedFeedList.add(new NewsItem(newsItemJson));
                                    }
                                } else {
                                    XLog.w("ignoring news item json for type:" + type);
                                }
                            }
                        } catch (NewsItem.UnsupportedTypeException uste) {
                            uste.printStackTrace();
                            // log exception in hockey app
                            ExceptionHandler.saveException(uste, null);
                        } catch (Exception e) {
                            // Wraps the failure together with the item's JSON, indented by 2, so
                            // the saved report shows what could not be parsed.
                            Exception e1 = new BadJsonException(newsItemJson.toString(2), e);
                            e1.printStackTrace();
                            // log exception in hockey app
                            ExceptionHandler.saveException(e1, null);
                        }
                    }

                /*
                 * Log a warning if we received some items and failed to parse them all
                 */
                    retVal = new Result();
                    // Example: a 10-element array in which every item is skipped gives an empty
                    // list and sets the flag. An empty array gives an empty list without setting
                    // it.
                    if (jsonFeedArray.length() > 0 && parsedFeedList.size() == 0) {
                        XLog.w("failed to parse complete response of size:" + jsonFeedArray.length());
                        retVal.resultsReturnedButParseAllFailed = true;
                    }
                    retVal.newsItemList = parsedFeedList;
                    retVal.dfpAdUnitId = dfpAdUnitId;
                    retVal.marvelAdPid = adMarvelPid;
                    retVal.marvelAdSid = adMarvelSid;
                    // index just past the last item requested
                    retVal.maxRequestMaxIndexAfterOffset = this.mOffset + this.mLimit;
                    retVal.loadType = mLoadType;
                }
            }

        } catch (final Exception e) {
            // Any failure in the request or in the top-level JSON becomes an error Result; that
            // Result leaves the list, the ad ids and loadType unset.
            e.printStackTrace();
            retVal = new Result();
            retVal.setError(true, null);
        }
        return retVal;
    }


    /**
     * Carries the parsed page back to the spice listener; the error state comes from
     * BaseResult.setError.
     */
    public static class Result extends BaseResult {
        public ArrayList<NewsItem> newsItemList;
        public String dfpAdUnitId;
        public String marvelAdPid;
        public String marvelAdSid;

        public int maxRequestMaxIndexAfterOffset;
        public boolean resultsReturnedButParseAllFailed;
        public LoadType loadType;
    }


}
