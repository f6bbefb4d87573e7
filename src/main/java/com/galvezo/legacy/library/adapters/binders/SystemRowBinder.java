/*
 * Fills a system row by loading HTML content into a WebView whose height is the item's height
 * scaled by the screen density. A delayed invalidate follows the load to trigger a later repaint.
 */
package com.galvezo.legacy.library.adapters.binders;

import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.galvezo.legacy.library.adapters.rootholders.BlankWebViewHolder;
import com.galvezo.legacy.library.model.NewsItem;

public class SystemRowBinder extends RootBinder<BlankWebViewHolder> {

    /**
     * Scale factor applied to the item's height to get pixels.
     */
    private float mDensityMult;

    public SystemRowBinder(float densityMult) {
        mDensityMult = densityMult;
    }

    @Override
    protected void setData(NewsItem.Data uncastData, View root, BlankWebViewHolder holder) {

        NewsItem.DataSystem specificData = (NewsItem.DataSystem) uncastData;

        String content = specificData.content;
        // Example: height 100 with a multiplier of 1.5 gives 150 px, and floor drops any fraction.
        final int heightOfWebView = (int) Math.floor(specificData.height * mDensityMult);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, heightOfWebView);
        holder.webView.setLayoutParams(layoutParams);

        // The HTML is loaded with a null base URL, as text/html in UTF-8.
        holder.webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
        forceWebViewRedraw(holder.webView);

    }

    @Override
    public BlankWebViewHolder createHolderObject() {
        return new BlankWebViewHolder();
    }

    // delayed invalidate so the WebView repaints after its new content has loaded
    private static void forceWebViewRedraw(final WebView webView) {
        // The invalidate runs 500 ms later on the view's message queue.
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                webView.invalidate();
            }
        }, 500);
    }
}
