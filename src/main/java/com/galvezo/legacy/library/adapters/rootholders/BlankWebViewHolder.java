/*
 * Builds a web view row in code instead of from a layout. A grey RelativeLayout fills the parent's
 * width and wraps its height, and it holds a WebView with JavaScript and plugins on, a default
 * WebChromeClient and URL overrides from SystemCellUtils. The RelativeLayout, not the WebView, is
 * returned, so getViewAndTag tags the container.
 */
package com.galvezo.legacy.library.adapters.rootholders;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.shared.ui.view.custom.SystemCellUtils;

@SuppressLint("SetJavaScriptEnabled")
public class BlankWebViewHolder extends RootHolder {
    public RelativeLayout root;
    public WebView webView;
    
    @Override
    public View inflateInternal(LayoutInflater inflater, ViewGroup parent) {
        root = new RelativeLayout(parent.getContext());
        // AbsListView.LayoutParams suits a list parent. FILL_PARENT is the deprecated name for
        // MATCH_PARENT, hence the suppression.
        @SuppressWarnings("deprecation")
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        root.setLayoutParams(layoutParams);
        root.setBackgroundResource(R.color.bg_grey);
        
        webView = new WebView(parent.getContext());
        root.addView(webView);
        
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.setWebChromeClient(new WebChromeClient());
        // Being focusable in touch mode lets the page take focus from a tap, for example to type
        // into a field.
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        SystemCellUtils.setupWebViewUrlOverrides(webView);
        
        // setLayerType exists only from Honeycomb on, so older devices skip it and keep the
        // default layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        
        return root;
    }
}
