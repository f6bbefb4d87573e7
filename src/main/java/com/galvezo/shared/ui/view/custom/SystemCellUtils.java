/*
 * Routes link taps inside a WebView to app screens or external apps instead of loading them in the
 * WebView. setupWebViewUrlOverrides installs a WebViewClient that tests each URL against custom
 * schemes and base-URL paths in a fixed order. External and overlay schemes become http or https
 * links opened with ACTION_VIEW. Event ids open the event detail screen, and menu paths map to a
 * FragmentFactory type or to settings. Article paths open a news item. The helpers below all end
 * in startActivityWithCatch, which ignores ActivityNotFoundException.
 */
package com.galvezo.shared.ui.view.custom;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.galvezo.legacy.library.activities.NewsItemHtmlFragmentActivity;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.shared.activities.ApplicationRootNavActivity;
import com.galvezo.shared.activities.EventDetailActivity;
import com.galvezo.shared.activities.SettingsActivity;
import com.galvezo.shared.ui.nav.FragmentFactory;
import com.galvezo.shared.util.XLog;

public class SystemCellUtils {

    /**
     * Each scheme ending in "s" is rewritten to https, and its plain twin to http.
     */
    private static final String PROTOCOL_EXTERNAL_S = "galvezo-externals://";
    private static final String PROTOCOL_EXTERNAL = "galvezo-external://";
    private static final String PROTOCOL_OVERLAY_S = "galvezo-overlays://";
    private static final String PROTOCOL_OVERLAY = "galvezo-overlay://";

    /**
     * Prefix for in-app links; the event, article, videos and menu paths are appended to it.
     */
    private static final String GALVEZO_BASE = "http://app.sportshub.example/";
    private static final String GALVEZO_EVENT = GALVEZO_BASE + "event/";
    private static final String GALVEZO_ARTICLE = GALVEZO_BASE + "article/";
    private static final String GALVEZO_VIDEOS = GALVEZO_BASE + "videos/";
    private static final String GALVEZO_MENU = "menu/";

    /**
     * Full menu URLs, tested with contains in the if-chain of shouldOverrideUrlLoading.
     */
    private static final String MENU_ALLSPORTS = GALVEZO_BASE + GALVEZO_MENU + "allsports";
    private static final String MENU_EPG  = GALVEZO_BASE + GALVEZO_MENU +"epg";
    private static final String MENU_PREMIUM  = GALVEZO_BASE + GALVEZO_MENU +"premium";
    private static final String MENU_FANTASY  = GALVEZO_BASE + GALVEZO_MENU +"fantasy";
    private static final String MENU_FEED  = GALVEZO_BASE + GALVEZO_MENU +"feed";
    private static final String MENU_HUDDLES  = GALVEZO_BASE + GALVEZO_MENU +"huddles";
    private static final String MENU_LEAGUE  = GALVEZO_BASE + GALVEZO_MENU +"league";
    private static final String MENU_LIVESCORES  = GALVEZO_BASE + GALVEZO_MENU +"livescores";
    private static final String MENU_MYCHECKINS  = GALVEZO_BASE + GALVEZO_MENU +"mycheckins";
    private static final String MENU_RESULTS  = GALVEZO_BASE + GALVEZO_MENU +"results";
    private static final String MENU_MYFAVS  = GALVEZO_BASE + GALVEZO_MENU +"myfavourites";
    private static final String MENU_TRENDING  = GALVEZO_BASE + GALVEZO_MENU +"trending";
    private static final String MENU_VIDEO  = GALVEZO_BASE + GALVEZO_MENU +"video";
    private static final String MENU_SETTINGS  = GALVEZO_BASE + GALVEZO_MENU +"settings";

    private static final String FORMAT = "%s";

    /**
     * The event id follows this prefix; the URL is matched with contains, so the prefix may appear
     * anywhere in it.
     */
    private static final String PROTOCOL_GALVEZO_EVENT = "galvezo://eventid/";

    public static void setupWebViewUrlOverrides(WebView webView) {
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Context ctx = view.getContext();
                XLog.d("FLYER", "" + url);
                if (url.contains(PROTOCOL_EXTERNAL) || url.contains(PROTOCOL_EXTERNAL_S)
                        || url.contains(PROTOCOL_OVERLAY) || url.contains(PROTOCOL_OVERLAY_S)) {
                    String httpAdjustedTarget = url.replace(PROTOCOL_EXTERNAL_S, "https://").replace(PROTOCOL_EXTERNAL, "http://").replace(PROTOCOL_OVERLAY_S, "https://").replace(PROTOCOL_OVERLAY, "http://");
                    Intent i = new Intent();
                    i.setAction(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(httpAdjustedTarget));
                    ctx.startActivity(i);
                } else if (url.contains(PROTOCOL_GALVEZO_EVENT)) {
                    String eventId = url.replace(PROTOCOL_GALVEZO_EVENT, "");
                    startEventDetailActivity(ctx, eventId);
                } else if (url.startsWith(GALVEZO_BASE + GALVEZO_MENU)) {
                    // The type stays null for allsports, premium, settings and any unknown menu
                    // name, so the root navigation screen opens only for the mapped types.
                    FragmentFactory.FragmentType type = null;
                    if (url.contains(MENU_VIDEO)) {
                        type = FragmentFactory.FragmentType.ASTRO_VIDEO;
                    } else if (url.contains(MENU_ALLSPORTS)) {
                        // no screen is opened for this entry
                    } else if (url.contains(MENU_EPG)) {
                        type = FragmentFactory.FragmentType.ASTRO_PROGRAMME_GUIDE;
                    } else if (url.contains(MENU_PREMIUM)) {
                        // no screen is opened for this entry
                    } else if (url.contains(MENU_FANTASY)) {
                        type = FragmentFactory.FragmentType.ASTRO_FANTASY;
                    } else if (url.contains(MENU_FEED)) {
                        type = FragmentFactory.FragmentType.FEED;
                    } else if (url.contains(MENU_HUDDLES)) {
                        type = FragmentFactory.FragmentType.HUDDLES;
                    } else if (url.contains(MENU_LEAGUE)) {
                        type = FragmentFactory.FragmentType.SUPER_RUGBY_LEAGUE;
                    } else if (url.contains(MENU_LIVESCORES)) {
                        type = FragmentFactory.FragmentType.LIVE_SCORES;
                    } else if (url.contains(MENU_MYCHECKINS)) {
                        type = FragmentFactory.FragmentType.MY_CHECK_INS;
                    } else if (url.contains(MENU_RESULTS)) {
                        type = FragmentFactory.FragmentType.RESULTS;
                    } else if (url.contains(MENU_MYFAVS)) {
                        type = FragmentFactory.FragmentType.MY_FAVES;
                    } else if (url.contains(MENU_TRENDING)) {
                        type = FragmentFactory.FragmentType.TRENDING;
                    } else if (url.contains(MENU_SETTINGS)) {
                        // Settings is its own activity rather than a menu index, so it is launched
                        // here and type stays null.
                        Intent settingsIntent = new Intent(ctx, SettingsActivity.class);
                        startActivityWithCatch(ctx, settingsIntent);
                    }
                    if (type != null) startActivityForType(ctx, type);
                } else if (url.startsWith(GALVEZO_ARTICLE)) {
                    // The article id is whatever follows the article prefix. A URL equal to the
                    // prefix gives an empty id and opens nothing.
                    String articleId = url.replace(GALVEZO_ARTICLE, "");
                    if (!TextUtils.isEmpty(articleId)) {
                        Intent activityIntent = NewsItemHtmlFragmentActivity.getStartIntentWithExtras(ctx, articleId, "");
                        startActivityWithCatch(ctx, activityIntent);
                    }
                } else if (url.startsWith(GALVEZO_EVENT)) {
                    String eventId = url.replace(GALVEZO_EVENT, "");
                    startEventDetailActivity(ctx, eventId);

                } else if (url.startsWith(GALVEZO_VIDEOS)) {
                    // no screen is opened for this entry

                } else {
                    // Any URL matching no branch is logged and reported with a toast. The method
                    // still returns true, so the WebView does not load it.
                    XLog.w("Unknown protocol:" + url);
                    Toast.makeText(ctx, "Unknown protocol", Toast.LENGTH_SHORT).show();
                }

                // Returning true tells the WebView that the app handled the URL.
                return true;
            }
        });
    }

    /**
     * Looks up the type's position in the app menu through AppController. A negative index means
     * the type has no menu entry, and then nothing opens. Otherwise ApplicationRootNavActivity
     * starts with that index as an extra so it shows the matching content.
     */
    public static void startActivityForType(Context context, FragmentFactory.FragmentType type) {
        if (context == null || type == null) return;
        int position = AppController.getInstance().getFragmentMenuIndex(type);
        if (position >= 0) {
            Intent intent = new Intent(context, ApplicationRootNavActivity.class);
            intent.putExtra(ApplicationRootNavActivity.INTENT_EXTRA_SHOW_CONTENT_BASED_ON_MENU_ITEM_INDEX, position);
            startActivityWithCatch(context, intent);
        }
    }



    /**
     * Needs a non-null context and a non-empty event id; otherwise the call does nothing.
     */
    public static void startEventDetailActivity(Context ctx, String eid) {
        if (ctx != null && !TextUtils.isEmpty(eid)) {
            Intent evtDetailsActivityIntent = EventDetailActivity.getStartIntentWithExtras(ctx, eid, true);
            startActivityWithCatch(ctx, evtDetailsActivityIntent);
        }
    }

    /**
     * A null context or intent makes this a no-op. An ActivityNotFoundException is caught so that
     * an unresolved intent does not crash the caller.
     */
    public static void startActivityWithCatch(Context context, Intent intent) {
        if (context == null || intent == null) return;
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ae) {
        }
    }

}
