/*
 * getIntent packs the tweet id and the author's handle into extras, and onCreate reads them back
 * to show the reply target and fill the text box. The SpiceManager runs between onStart and
 * onStop. The send button queues a ReplyToTweet request on it and shows a non-cancelable progress
 * dialog under a fixed tag. ReplyRequestListener finds that dialog by the same tag to dismiss it,
 * then shows the error or finishes on success.
 */
package com.galvezo.shared.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.shared.fragments.DialogProgressFragment;
import com.galvezo.shared.remote.robospice.BasicOkHttpSpiceService;
import com.galvezo.shared.remote.twitter.api.ReplyToTweet;
import com.galvezo.shared.util.XLog;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

/**
 * Writes and sends a reply to one tweet with the user's connected Twitter account. The text starts
 * with the replied-to handle; the screen closes once the reply is sent.
 */
public class TweetReplyActivity extends ActionBarActivity implements View.OnClickListener {

    /**
     * Extra keys written by getIntent and read back in onCreate; both sides must use the same
     * constants.
     */
    private static final String INTENT_KEY_TWEET_ID = "INTENT_KEY_TWEET_ID";
    private static final String INTENT_KEY_TWEET_NAME = "INTENT_KEY_TWEET_NAME";
    /**
     * Links sendReply, which shows the dialog, to hideSendingDialog, which finds it again to
     * dismiss it.
     */
    private static final String FRAGMENT_TAG_SENDING_DIALOG = "FRAGMENT_TAG_SENDING_DIALOG";

    /**
     * One manager per activity instance, started in onStart and told to stop in onStop.
     */
    private SpiceManager mSpiceManager = new SpiceManager(BasicOkHttpSpiceService.class);

    private long mReplyingTweetId;
    private EditText mReplyText;

    /**
     * @param replyingTweetName the Twitter handle of the tweet's author, without the "@"
     */
    public static Intent getIntent(Context ctx, long replyingTweetId, String replyingTweetName) {
        Intent intent = new Intent(ctx, TweetReplyActivity.class);
        intent.putExtra(INTENT_KEY_TWEET_ID, replyingTweetId);
        intent.putExtra(INTENT_KEY_TWEET_NAME, replyingTweetName);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar();
        setContentView(R.layout.activity_tweet_reply);

        // A missing id extra reads as 0, and that 0 would then be sent as the replied-to tweet id.
        mReplyingTweetId = getIntent().getLongExtra(INTENT_KEY_TWEET_ID, 0);
        // Java string joining turns a missing name into "@null"; a name of "jane" gives "@jane".
        String handle = "@" + getIntent().getStringExtra(INTENT_KEY_TWEET_NAME);

        ((TextView) findViewById(R.id.tweet_reply_to)).setText("Reply to " + handle);
        mReplyText = (EditText) findViewById(R.id.tweet_reply_text);
        // A recreated EditText restores its own text, so the handle is only filled in the first
        // time.
        if (savedInstanceState == null) {
            // The trailing space lets typing start a new word, so the box holds "@jane " for the
            // handle "jane".
            mReplyText.setText(handle + " ");
            // Puts the caret after the prefilled handle so the user types the reply body straight
            // away.
            mReplyText.setSelection(mReplyText.getText().length());
        }
        findViewById(R.id.tweet_reply_send).setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        mSpiceManager.start(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Pairs with the start in onStart, so the manager runs only while the screen is started.
        mSpiceManager.shouldStop();
        super.onStop();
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
            finish();
            rv = true;
        } else {
            rv = super.onOptionsItemSelected(item);
        }
        return rv;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tweet_reply_send) {
            // Trimming rejects text made only of spaces, but the untouched prefill "@jane " trims
            // to "@jane" and is still sent.
            String text = mReplyText.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                Toast.makeText(this, R.string.tweet_reply_empty, Toast.LENGTH_SHORT).show();
            } else {
                sendReply(text);
            }
        }
    }

    private void sendReply(String text) {
        DialogProgressFragment.newInstance(null, getString(R.string.tweet_reply_sending))
                .show(getSupportFragmentManager(), FRAGMENT_TAG_SENDING_DIALOG);
        mSpiceManager.execute(new ReplyToTweet(text, mReplyingTweetId), new ReplyRequestListener());
    }

    private void hideSendingDialog() {
        // The dialog is looked up by tag instead of kept in a field, so the fragment manager's
        // current instance is the one dismissed.
        DialogFragment dialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_SENDING_DIALOG);
        // Null when no dialog with that tag is currently attached.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private class ReplyRequestListener implements RequestListener<ReplyToTweet.Result> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            XLog.w(spiceException.getMessage());
            hideSendingDialog();
            Toast.makeText(TweetReplyActivity.this, "Error sending tweet", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onRequestSuccess(ReplyToTweet.Result result) {
            hideSendingDialog();
            // A reply the request delivered can still carry an error; its message is shown and the
            // screen stays open so the user can send again.
            if (result.isError()) {
                Toast.makeText(TweetReplyActivity.this, result.getErrorMsg(), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(TweetReplyActivity.this, R.string.tweet_reply_sent, Toast.LENGTH_SHORT).show();
                // The screen closes only here, after a reply without an error.
                finish();
            }
        }
    }
}
