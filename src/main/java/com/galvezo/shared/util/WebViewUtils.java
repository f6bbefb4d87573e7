/*
 * Configures a WebView. It clears content in a way chosen by the SDK level, enables JavaScript,
 * and points the app cache at a "webview" folder under the app's external cache directory. Each
 * method acts only on the WebView passed in, and enableCache also reads the application from
 * ApplicationBase.
 */
package com.galvezo.shared.util;

import android.annotation.SuppressLint;
import android.app.Application;
import android.os.Build;
import android.support.annotation.NonNull;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.galvezo.legacy.library.application.ApplicationBase;

import java.io.File;

public class WebViewUtils {
    public static final String CACHE_FOLDER_NAME = "webview";

    public static final String ABOUT_BLANK = "about:blank";

    /**
     * Clears the web view: below sdk version 18 via clearView, otherwise by loading a blank page
     */
    public static void clearView(WebView webView) {
        // JELLY_BEAN_MR2 is API 18. From that level the view is blanked by loading about:blank
        // instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            clearViewPre18(webView);
        } else {
            webView.loadUrl(ABOUT_BLANK);
        }
    }

    private static void clearViewPre18(WebView webView) {
        webView.clearView();
    }

    /**
     * Enable javascript within web view
     */
    @SuppressLint("SetJavaScriptEnabled")
    public static void enableJavascript(@NonNull WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
    }

    /**
     * Enable application cache within web view
     */
    public static void enableCache(@NonNull WebView webView) {
        Application app = ApplicationBase.getInstance();
        WebSettings settings = webView.getSettings();

        // The cache folder is resolved from the app's external cache directory joined with
        // CACHE_FOLDER_NAME.
        settings.setAppCachePath(new File(app.getExternalCacheDir(), WebViewUtils.CACHE_FOLDER_NAME).getAbsolutePath());
        settings.setAppCacheEnabled(true);
        // LOAD_DEFAULT uses cached content according to normal HTTP cache rules.
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
    }
}
