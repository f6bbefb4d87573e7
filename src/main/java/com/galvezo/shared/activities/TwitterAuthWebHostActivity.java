package com.galvezo.shared.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.remote.twitter.TwitterConnectHelper;
import com.galvezo.shared.remote.webapi.galvezo.requests.AuthTwitterCall;
import com.galvezo.shared.util.XLog;

/**
 * Twitter sign-in: gets the auth url through TwitterConnectHelper, shows it in a WebView, catches
 * the redirect to TwitterConnectHelper.TWITTER_CALLBACK_URL, swaps it for the user's token and
 * secret, and signs in to galvezo with them through AuthTwitterCall. Finishes with RESULT_OK once
 * signed in, RESULT_CANCELED otherwise.
 */
public class TwitterAuthWebHostActivity extends ActionBarActivity {

    /**
     * Holds the request token between the two steps, so both steps use this one instance.
     */
    private TwitterConnectHelper mTwitterConnectHelper = new TwitterConnectHelper();
    private WebView mWebView;
    private View mLoadingView;
    /**
     * Set on the first callback redirect and never reset, so one instance completes at most one
     * sign-in.
     */
    private boolean mCallbackCaught = false;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar();
        setContentView(R.layout.activity_twitter_auth_web_host);
        mLoadingView = findViewById(R.id.twitter_auth_loading);
        mWebView = (WebView) findViewById(R.id.twitter_auth_web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new TwitterAuthWebViewClient());

        // A recreated activity has lost the request token, so the sign-in starts again.
        mTwitterConnectHelper.stepOneAsyncGetAuthUrl(this, new TwitterConnectHelper.GetAuthUrlCallback() {
            @Override
            public void authUrlReceived(String url) {
                // The url can arrive after the user has left with the up arrow. Nothing is loaded
                // into a finishing activity.
                if (isFinishing()) {
                    return;
                }
                XLog.d(url);
                mLoadingView.setVisibility(View.GONE);
                mWebView.loadUrl(url);
            }

            @Override
            public void authUrlFailedToReceive() {
                finishWithFailure();
            }
        });
    }

    private void setupActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rv;
        if (item.getItemId() == android.R.id.home) {
            // Leaving with the up arrow reports RESULT_CANCELED like a failure, but shows no
            // toast.
            setResult(RESULT_CANCELED);
            finish();
            rv = true;
        } else {
            rv = super.onOptionsItemSelected(item);
        }
        return rv;
    }

    private class TwitterAuthWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The match is on a prefix, so the query string the redirect adds to the callback url
            // still matches.
            if (url.startsWith(TwitterConnectHelper.TWITTER_CALLBACK_URL)) {
                // The callback url is not a web page; it carries the verifier for step two.
                // Only the first redirect is used, should the page send it twice.
                if (!mCallbackCaught) {
                    mCallbackCaught = true;
                    completeSignIn(url);
                }
                // Returning true keeps the WebView from trying to load the callback url. Returning
                // false lets every other url load inside the WebView.
                return true;
            }
            return false;
        }
    }

    private void completeSignIn(String callbackUrl) {
        XLog.d(callbackUrl);
        // The page is hidden while step two and the server sign-in run.
        mWebView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);

        mTwitterConnectHelper.stepTwoAsyncGetUserCredsWithCallbackUrl(callbackUrl, new TwitterConnectHelper.GetUserCredsCallback() {
            @Override
            public void credsReceived(TwitterConnectHelper.UserIdTokenAndSecret twitterCreds) {
                // AuthTwitterCall stores the galvezo and the Twitter credentials once the server
                // accepts them.
                AuthTwitterCall.doAsyncGet(twitterCreds.userId, twitterCreds.token, twitterCreds.secret,
                        new WebApiResponseTaskListener<AuthTwitterCall.AssociateTwitter>() {
                            @Override
                            public void onLoadComplete(Integer taskId, AuthTwitterCall.AssociateTwitter result) {
                                // A null result is treated as a failed galvezo sign-in.
                                if (result == null) {
                                    finishWithFailure();
                                } else {
                                    // RESULT_OK is set only after both the Twitter exchange and
                                    // the galvezo sign-in have succeeded.
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            }
                        });
            }

            @Override
            public void credsFailedToReceive() {
                finishWithFailure();
            }
        });
    }

    private void finishWithFailure() {
        // Several async failure paths, and the up arrow, can end this activity. The guard keeps a
        // later failure from showing a toast or changing the result of an activity that is already
        // finishing.
        if (isFinishing()) {
            return;
        }
        Toast.makeText(this, R.string.twitter_auth_failed, Toast.LENGTH_LONG).show();
        setResult(RESULT_CANCELED);
        finish();
    }
}
