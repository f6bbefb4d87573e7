/*
 * Shows a single page in a WebView that fills the fragment. createFragment puts the address in the
 * arguments, and onCreateView reads it back, builds a new WebView and starts loading it.
 */
package com.galvezo.shared.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

public class WebFragment extends Fragment {
    private static final String MIME = "text/html";
    private static final String ENCODING = "utf-8";
    public static final String BUNDLE_KEY_URL = "BUNDLE_KEY_URL";

    public static Fragment createFragment(String url) {
        Fragment frag = new WebFragment();
        Bundle args = new Bundle();
        args.putString(BUNDLE_KEY_URL, url);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The URL must be set through createFragment; a missing value throws before any WebView is
        // built.
        String url = getArguments().getString(BUNDLE_KEY_URL);
        if (url == null) {
            throw new NullPointerException("url cant be null here!");
        }
        // A new WebView is made each time the view is recreated, so the page loads again from the
        // URL.
        WebView webView = new WebView(getActivity());
        webView.loadUrl(url);
        return webView;
    }
}
