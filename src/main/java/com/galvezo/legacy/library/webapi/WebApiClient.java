/*
 * Builds query-string URLs for a web API and performs blocking OkHttp calls against it. Static
 * state holds the app version and a lazily built, cached suffix of platform, version and app id.
 * Each endpoint URL starts with the API base, a path and that suffix, followed by endpoint and
 * auth parameters. The response text is parsed with Gson or org.json into model objects. Both
 * lookup methods catch every exception and return null, so callers treat null as failure.
 */
package com.galvezo.legacy.library.webapi;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.galvezo.legacy.library.application.ApplicationBase;
import com.galvezo.legacy.library.model.AssociateFacebook;
import com.galvezo.legacy.library.model.EventGroup;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.util.SharedPreferencesUtil;
import com.galvezo.shared.model.Model;
import com.galvezo.shared.remote.AccountHelper;
import com.galvezo.shared.remote.okhttp.OkHttpHelper;
import com.galvezo.shared.util.XLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class WebApiClient {
	private static final String LOG_TAG = WebApiClient.class.getSimpleName();

	public static final String URI_HARDWARE = "android";
	/**
	 * The leading "?" starts the query string, so this must follow the path directly and come
	 * before any "&" parameter such as URI_AUTH.
	 */
	private static final String URI_SUFFIX = "?app-platform=%s&app-version=%s&app-id=%s";
	private static final String URI_AUTH = "&auth-galvezo-id=%s&auth-galvezo-token=%s";

	private static final String NEWS_ICON_URL = "http://cdn.sportsfeed.example/img/source-icons/iphone/retina/%s.png";

	/**
	 * Built once by getURLSuffix and never reset, so a later setVersionBuildNum does not change
	 * it.
	 */
	private static String mUrlSuffix;
	private static String mVersionBuildNum;
    /**
     * Seconds, applied only to clients that getRequest creates itself.
     */
    public static final int CONNECT_TIMEOUT = 20;
    public static final int READ_TIMEOUT = 60;


    /**
     * Joins lines with no separator, so line breaks are dropped: "a\nb" yields "ab"; the reader
     * uses the platform default charset.
     */
    public static String convertToString(InputStream instream) throws IOException {
        BufferedReader r = new BufferedReader(new InputStreamReader(instream));
        String line = r.readLine();
        StringBuilder feed = new StringBuilder();
        while (line != null) {
            feed.append(line);
            line = r.readLine();
        }
        return feed.toString();
    }

	public static String getURLSuffix() {
        // If this runs before setVersionBuildNum, the version formats as "null" and stays that way
        // in the cached suffix.
        if (mUrlSuffix == null ) {
			mUrlSuffix = String.format(URI_SUFFIX, URI_HARDWARE, mVersionBuildNum, AppController.getInstance().getGalvezoAppId());
		}
		return mUrlSuffix;
	}

	public static String getUserId() {
		SharedPreferences sharedPref = SharedPreferencesUtil.getPreferences(ApplicationBase.getAppContext());
		return sharedPref.getString("AUTH_ID", "");
	}

	/**
	 * Yields the "&auth-galvezo-id=…&auth-galvezo-token=…" pair only when AccountHelper reports
	 * stored credentials; otherwise it returns an empty string and the request goes out without
	 * auth.
	 */
	public static String getAuthParams() {
		if (AccountHelper.hasAuthParams())
		 {
			return String.format(URI_AUTH, AccountHelper.getAuthId(), AccountHelper.getAuthToken());
		}
		else
		{
			return "";
		}
	}

	public static String getNewsIconUrl(String newsSource) {
		return String.format(NEWS_ICON_URL, newsSource);
	}

    /**
     * @deprecated
     * use getAuthParams()
     */
    @Deprecated
    public static String getAuthParams(Context context) {
        return getAuthParams();
    }

	public static void setVersionBuildNum(String versionBuildNum) {
        mVersionBuildNum = versionBuildNum;
    }

	public static String getVersionBuildNum() {
        return mVersionBuildNum;
    }

	public static String getVersionBuildNumMajorMinor() {
		return getVersionBuildNumMajorMinor(getVersionBuildNum());
	}

	/**
	 * Keeps the first three characters, e.g. "4.2.1" gives "4.2"; the input must be at least three
	 * characters long or substring throws StringIndexOutOfBoundsException.
	 */
	public static String getVersionBuildNumMajorMinor(String longVersion) {
		return longVersion.substring(0, 3);
	}

    /**
     * @deprecated
     * use getRequest(OkHttpClient okHttpClient, String urlStr)
     */
    @Deprecated
    public static String getRequest(String urlStr, String[] headers) throws IOException, JSONException {
        return getRequest(null, urlStr);
    }

    /**
     * Performs a GET request using the given okhttp client, or a new one if none is given.
     */
    public static String getRequest(OkHttpClient okHttpClient, String urlStr) throws IOException {


        // A client that is passed in keeps its own timeouts; only a newly created client gets
        // CONNECT_TIMEOUT and READ_TIMEOUT.
        if ( okHttpClient == null )
        {
            XLog.d( "creating okhttpclient for call");
            okHttpClient = OkHttpHelper.createOkHttpClientWithOwnSslContext();
            okHttpClient.setConnectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS);
            okHttpClient.setReadTimeout(READ_TIMEOUT, TimeUnit.SECONDS);
        }

        // The status code is not checked here, so an error reply's body is returned just like a
        // successful one, and a missing body yields null.
        XLog.d(urlStr);


        XLog.d("get url connection");

        //Build request
        Request request = new Request.Builder()
                .url(urlStr)
                .addHeader("Cache-Control", "no-cache")
                .get()
                .build();

        //Execute request
        Response response = okHttpClient.newCall(request).execute();

        //Process whatever JSON, String, Json-Array is sent back
        return (response.body() == null)?null:response.body().string();
    }

    /**
     * Sends the pairs as a form-encoded POST body; with null pairs it falls back to a GET with no
     * body, so all data must already be in the URL.
     */
    public static String postRequest(String urlString, List<NameValuePair> nameValuePairs) throws IOException, JSONException {
        XLog.d(urlString);

        OkHttpClient cli = OkHttpHelper.createOkHttpClientWithOwnSslContext();

        Request request;

        if ( nameValuePairs != null ) {
            //Prepare post body to submit
            FormEncodingBuilder formBuilder = new FormEncodingBuilder();
            for (NameValuePair nvp : nameValuePairs) {
                formBuilder.add(nvp.getName(), nvp.getValue());
            }
            //Prepare request
            request = new Request.Builder()
                    .url(urlString)
                    .post(formBuilder.build())
                    .build();

        }
        else
        {
            //Prepare request
            request = new Request.Builder()
                    .url(urlString)
                    .get()
                    .build();
        }

        //Execute request
        Response response = cli.newCall(request).execute();

        // The body is read before the status check so an error body can still be logged, and it is
        // kept in a variable because a body can be read only once.
        String responseData = (response.body() == null)?null:response.body().string();
        if (!response.isSuccessful()) {
            XLog.d("Error stream: ",responseData);
            throw new IOException("Unexpected HTTP response: " + response.code() + " " + response.message() );
        }

        return responseData;
    }

	/**
	 * Joins the pairs as UTF-8 URL-encoded name=value items separated by "&", e.g.
	 * [("a","1"),("b","x y")] gives "a=1&b=x+y"; an empty list gives "".
	 */
	private static String getPostQuery(List<NameValuePair> params) throws UnsupportedEncodingException
	{
		StringBuilder result = new StringBuilder();
		boolean first = true;

		for (NameValuePair pair : params) {
			if (first) {
				first = false;
			} else {
				result.append("&");
			}
			result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
			result.append("=");
			result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
		}

		return result.toString();
	}

	/**
	 * Fetches the event-group tree, optionally for one group, and returns the array inside the
	 * response wrapper, or null on an empty body or any exception.
	 */
	public static EventGroup[] getAvailableLikes(String groupId) {
		EventGroup[] response = null;

		final StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(AppController.getInstance().getApiUrl()).append("/eventgroup/get-tree");
		urlBuilder.append(getURLSuffix());
		// this group id is only sent by the two main apps; other apps drop it
		if (groupId != null && groupId.equals("4d483d20ee59a7c1f5661c6a")
				&& !AppController.getInstance().getGalvezoAppId().equals("galvezo-android")
				&& !AppController.getInstance().getGalvezoAppId().equals("astro-android")) {
			// The id is dropped, so the tree is requested without an eventgroupid parameter, when
			// it matches that specific id and the app id is neither of the two listed.
			groupId = null;
		}

		if(groupId != null) {
			urlBuilder.append("&eventgroupid=").append(groupId);
		}
		urlBuilder.append(getAuthParams(ApplicationBase.getAppContext()));

		try {
			final String rsp = getRequest(urlBuilder.toString(), null);

			if (rsp != null && rsp.length() > 0) 
			{
            GsonBuilder gsonb = new GsonBuilder();

                Gson gson = gsonb.create();

            	// The JSON is a wrapper object whose response field holds the array; the TypeToken
            	// keeps the generic type so Gson can deserialize it.
            	Type objType = new TypeToken<com.galvezo.legacy.library.model.Response<EventGroup[]>>(){}.getType();

				com.galvezo.legacy.library.model.Response<EventGroup[]> obj = gson.fromJson(rsp, objType);
				// This is null if the body has no response field; a body that is the JSON literal
				// null leaves obj null, and the resulting exception is caught below.
				response = obj.response;
			}

		} catch (Exception e) {
			e.printStackTrace();
            response = null;
		}

		return response;
	}


	/**
	 * Exchanges a Facebook access token for this service's id and token plus the user's friends,
	 * which are persisted to the shared Model; returns null on an empty body, any network or parse
	 * failure, or when persisting fails.
	 */
	public static AssociateFacebook associateFacebookWithGalvezo(final String fbAccessToken) {
        AssociateFacebook assocFb = null;
		Context context = ApplicationBase.getAppContext();
		final StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(AppController.getInstance().getApiUrl()).append("/auth/facebook");
		urlBuilder.append(getURLSuffix());
		urlBuilder.append("&auth-facebook-token=").append(fbAccessToken);
		urlBuilder.append("&return-friends=true");
		urlBuilder.append(getAuthParams(context));
        String groupID = AppController.getInstance().getGroupId();
        // this group id is only sent by the two main apps; other apps drop it
        if (groupID != null && groupID.equals("4d483d20ee59a7c1f5661c6a")
                && !AppController.getInstance().getGalvezoAppId().equals("galvezo-android")
                && !AppController.getInstance().getGalvezoAppId().equals("astro-android")) {
            // Same group-id rule as getAvailableLikes, applied here to the app's configured group.
            groupID = null;
        }
		if(groupID != null) {
            urlBuilder.append("&eventgroupid=").append(groupID);
		}
		try {
			Log.i(LOG_TAG, "url = " + AppController.getInstance().getApiUrl() + "/auth/facebook");
			// With null pairs postRequest issues a GET, so every value travels in the query
			// string; a non-2xx status throws and ends in the catch below.
			String response = postRequest(urlBuilder.toString(), null);

            XLog.d( response );

			if (response != null && response.length() > 0) {
				// Every field read here except friends must be present; a missing one throws
				// JSONException and the method returns null.
				JSONObject json = new JSONObject(response).getJSONObject("response");
				assocFb = new AssociateFacebook();
				assocFb.galvezoId = json.getString("id");
				assocFb.galvezoToken = json.getString("token");
				assocFb.likes = json.getInt("likes");
				assocFb.facebookId = json.getString("facebookid");
				assocFb.userName = json.getString("name");
				// Friends are kept as raw JSON array text, and a missing list becomes "[]" so
				// persisting always receives an array.
				if (json.has("friends")) {
					assocFb.friends = json.getJSONArray("friends").toString();
				}
				else {
					assocFb.friends = "[]";
				}
                //persist raw json to model
                boolean success = com.galvezo.shared.model.Model.getInstance().getGalvezoFriends().persistRawJson( assocFb.friends );

                XLog.d( "Success= " + success );

                // A result is returned only if the friend list was stored, so callers never get
                // ids without the matching friends.
                if ( !success )
                {
                    assocFb = null;
                }
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			assocFb = null;
		}

		return assocFb;
	}


}
