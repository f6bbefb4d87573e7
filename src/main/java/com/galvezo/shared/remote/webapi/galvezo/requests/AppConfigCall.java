/*
 * Downloads the per-app, per-version JSON config from the API's static path, parses it with Gson
 * into a Response, or a subclass set through setResponseClass, and posts it on the default
 * EventBus instead of returning it. When the config asks for a launch ad of the expected type with
 * both ids present, an interstitial event is posted before the config itself, so subscribers see
 * the ad event first. Network and parse failures are logged and dropped.
 */
package com.galvezo.shared.remote.webapi.galvezo.requests;

import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.webapi.WebApiClient;
import com.galvezo.shared.util.XLog;
import com.google.gson.Gson;
import com.octo.android.robospice.request.okhttp.OkHttpSpiceRequest;

import de.greenrobot.event.EventBus;

public class AppConfigCall extends OkHttpSpiceRequest<Void> {

    /**
     * Static, so a class set here applies to every later AppConfigCall in the process; it has to
     * be set before the request runs.
     */
    private static Class<? extends Response> sResponseClass = Response.class;

    public static void setResponseClass(Class<? extends Response> responseClass) {
        sResponseClass = responseClass;
    }

    public AppConfigCall() {
        super(Void.class);
        XLog.d();
    }

    @Override
    public Void loadDataFromNetwork() throws Exception {
        XLog.d();
        // Always returns null; the parsed config reaches subscribers only through EventBus.
        return doGet(sResponseClass);
    }

    private Void doGet(Class<? extends Response> responseClass) {
        String appId = AppController.getInstance().getGalvezoAppId();
        String majorMinorVersion = WebApiClient.getVersionBuildNumMajorMinor();
        StringBuffer url = new StringBuffer();
        url.append(AppController.getInstance().getApiUrl());
        // Example: with app id "galvezo-android" and version "2.3", the path is
        // /static/app-config/android/galvezo-android/2.3.json.
        url.append("/static/app-config" + "/" + "android" + "/" + appId + "/" + majorMinorVersion + ".json");
        try {
            String responseStr = WebApiClient.getRequest(getOkHttpClient(), url.toString());
            XLog.d(responseStr);
            // A null or empty body posts nothing, so subscribers receive no event at all in that
            // case.
            if (responseStr != null && responseStr.length() > 0) {
                Gson gson = new Gson();
                final Response response = gson.fromJson(responseStr, responseClass);
                fireEvent(response);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void fireEvent(Response response) {
        EventBus bus = EventBus.getDefault();
        // A config with launchAd set and no type shows no interstitial.
        if (response.launchAd && "AdMarvel".equalsIgnoreCase(response.launchAdType) &&
                response.AdMarvelIntPID != null && response.AdMarvelIntSID != null) {
            bus.post(new EventShowAdMarvelInterstitial(response.AdMarvelIntSID, response.AdMarvelIntPID));
        }
        // The config itself is posted whether or not the ad event was.
        bus.post(response);
    }

    public static class EventShowAdMarvelInterstitial {
        public final String intSid;
        public final String intPid;

        public EventShowAdMarvelInterstitial(String intSid, String intPid) {
            this.intSid = intSid;
            this.intPid = intPid;
        }
    }

    /**
     * Field names are matched to JSON keys as written, since there are no SerializedName
     * annotations; a missing launchAd reads as false.
     */
    public static class Response {
        String AdMarvelIntSID;
        String AdMarvelIntPID;
        boolean launchAd;
        String launchAdType;
    }
}
