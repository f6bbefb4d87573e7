/*
 * Shows one hosted huddle message and lets the user post a reply to it. getIntent packs the
 * message as a serializable extra. onCreate reads it, draws it in the left or right bubble layout
 * and wires up the edit text. onClick on the send button's id, or the keyboard's Done action,
 * reads the text, and after a short delay beginLegacyStyleSendMessage locks the input and posts
 * the reply. A non-null response goes back to the caller with RESULT_OK and the activity finishes;
 * a null one re-enables input and shows a toast.
 */
package com.galvezo.shared.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.model.Model;
import com.galvezo.shared.remote.picasso.PicassoFix;
import com.galvezo.shared.remote.webapi.galvezo.requests.HostedHuddlesInsertMessageCall;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.HuddleMsg;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.HuddleSummary;
import com.galvezo.shared.util.DateUtils;
import com.galvezo.shared.util.XLog;
import com.galvezo.shared.util.image.HuddleChatIconHelper;
import com.galvezo.shared.util.image.ImageHelper;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.util.Calendar;

public class HostedHuddleReplyActivity extends ActivityBase implements View.OnClickListener
{

    public static final String INTENT_EXTRA_HUDDLE_MSG = "INTENT_EXTRA_HUDDLE_MSG";

    /**
     * The result intent carries the server's insert response under this key, not the original
     * HuddleMsg.
     */
    public static final String RESULT_DATA_KEY_HUDDLE_MSG = "RESULT_DATA_KEY_HUDDLE_MSG";

    private HuddleMsg mHuddleMsgToReplyTo;

    private EditText mNewMessageEt;

    private Button   mSendBut;

    /**
     * Every instance of this activity shares one Picasso instance; its listener only logs failed
     * loads.
     */
    private static Picasso           sPicasso   = PicassoFix.getSafeBuilder().listener(new PicassoListener()).build();

    public static Intent getIntent(Context theContext, HuddleMsg theMessageToReplyTo)
    {
        Intent intent = new Intent(theContext, HostedHuddleReplyActivity.class);
        intent.putExtra(INTENT_EXTRA_HUDDLE_MSG, theMessageToReplyTo);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setupActionBar();
        setContentView(R.layout.activity_huddle_reply);
        // The caller must start this activity through getIntent; with no extras at all,
        // getExtras() returns null and this line throws.
        mHuddleMsgToReplyTo = (HuddleMsg) getIntent().getExtras().getSerializable(INTENT_EXTRA_HUDDLE_MSG);
        showMessageToReplyTo();
        setupMessageFooter();
    }

    private void setupActionBar()
    {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean consumed = false;

        switch (item.getItemId())
        {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                consumed = true;
                break;
        }

        if (!consumed)
        {
            consumed = super.onOptionsItemSelected(item);
        }

        return consumed;
    }

    @Override
    public void onClick(View theView)
    {
        if (theView.getId() == R.id.huddles_chat_send)
        {
            sendMsg();
        }
    }

    private String getFormattedDate(String theIso8601TimeStr)
    {
        // Returned unchanged when the timestamp fails to parse.
        String formattedDate = "?";
        try
        {
            Calendar date = DateUtils.ISO8601.toCalendar(theIso8601TimeStr);
            // Today's messages show the time only; older ones use the day-and-time formatter.
            if (DateUtils.isToday(date))
            {
                formattedDate = DateUtils.TIME_FORMATTER.format(date.getTime());
            }
            else
            {
                formattedDate = DateUtils.DAY_TIME_FORMATTER.format(date.getTime());
            }

        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        return formattedDate;
    }

    private void showMessageToReplyTo()
    {
        View containerToShow = null;
        View containerToGone = null;
        {
            View leftContainer = findViewById(R.id.reply_left_msg_view);
            View rightContainer = findViewById(R.id.reply_right_msg_view);
            // The current user's own message goes in the right layout and anyone else's in the
            // left; the unused layout is hidden.
            if (mHuddleMsgToReplyTo.getHuddleUser().isCurrentUser())
            {
                containerToShow = rightContainer;
                containerToGone = leftContainer;
            }
            else
            {
                containerToShow = leftContainer;
                containerToGone = rightContainer;
            }
            containerToGone.setVisibility(View.GONE);
        }

        TextView chatText = (TextView) containerToShow.findViewById(R.id.chat_text);
        TextView quoteText = (TextView) containerToShow.findViewById(R.id.quote_text);
        TextView userName = (TextView) containerToShow.findViewById(R.id.list_item_chat_name);
        TextView date = (TextView) containerToShow.findViewById(R.id.list_item_chat_date);
        ImageView simpleIcon = (ImageView) containerToShow.findViewById(R.id.list_item_chat_icon);

        // The quote line is shown, wrapped in double quotes, only when the message has one.
        if (mHuddleMsgToReplyTo.getQuoteTxt() != null)
        {
            quoteText.setText("\"" + mHuddleMsgToReplyTo.getQuoteTxt() + "\"");
        }
        else
        {
            quoteText.setVisibility(View.GONE);
        }
        chatText.setText(mHuddleMsgToReplyTo.getText());
        userName.setText(HuddleSummary.getFirstName(mHuddleMsgToReplyTo.getHuddleUser().getName()));
        date.setText(getFormattedDate(mHuddleMsgToReplyTo.getDateTime()));

        // Icon source order: the message's own image URL, then a Facebook picture URL built from
        // the user's Facebook id; otherwise no image is loaded and the view keeps its layout
        // default.
        if (mHuddleMsgToReplyTo.getImageUrl() != null)
        {
            sPicasso.load(mHuddleMsgToReplyTo.getImageUrl()).transform(new ImageHelper.RoundedCornersTransformation()).into(simpleIcon);
        }
        else if (mHuddleMsgToReplyTo.getHuddleUser() != null && mHuddleMsgToReplyTo.getHuddleUser().getFacebookId() != null)
        {
            String fastLoadFacebookUrl = HuddleChatIconHelper.getFbImgUrl(mHuddleMsgToReplyTo.getHuddleUser().getFacebookId());
            sPicasso.load(fastLoadFacebookUrl).transform(new ImageHelper.RoundedCornersTransformation()).into(simpleIcon);
        }
        else
        {
            XLog.w("unknown type - not loading any image");
        }

    }

    private void setupMessageFooter()
    {
        mNewMessageEt = (EditText) findViewById(R.id.huddles_chat_edit_text);
        mSendBut = (Button) findViewById(R.id.huddles_chat_send);

        // Sends on the keyboard's Done action; onClick handles the send button's id.
        mNewMessageEt.setOnEditorActionListener(new DoneOnEditorActionListener());
    }

    private void sendMsg()
    {
        final String text = mNewMessageEt.getText().toString();
        // Empty input sends nothing and leaves the UI unchanged.
        if (text == null || text.length() < 1)
        {
            return;
        }

        // The text is captured now, and the send starts 500 ms later on the UI thread.
        mNewMessageEt.postDelayed(new Runnable() {
            @Override
            public void run()
            {
                beginLegacyStyleSendMessage(text);
            }
        }, 500);
    }

    protected void doUiChangesSendingMsg()
    {
        setSupportProgressBarIndeterminateVisibility(Boolean.TRUE);

        mSendBut.setEnabled(false);

        // Input stays disabled until doUiChangesSendingMsgFinished runs from the response
        // callback.
        mNewMessageEt.setFocusable(false);
        mNewMessageEt.setEnabled(false);
    }

    protected void doUiChangesSendingMsgFinished(boolean success)
    {
        setSupportProgressBarIndeterminateVisibility(Boolean.FALSE);

        mSendBut.setEnabled(true);

        mNewMessageEt.setFocusable(true);
        // setFocusable(false) also cleared focusability in touch mode, so both flags are restored
        // before focus is requested.
        mNewMessageEt.setFocusableInTouchMode(true);
        mNewMessageEt.requestFocus();
        mNewMessageEt.setEnabled(true);

        // Typed text is kept on failure so it can be sent again.
        if (success)
        {
            mNewMessageEt.setText("");
        }
    }

    protected void beginLegacyStyleSendMessage(final String theMessage)
    {
        doUiChangesSendingMsg();

        WebApiResponseTaskListener<HostedHuddlesInsertMessageCall.InsertMsgResponse> listener = new WebApiResponseTaskListener<HostedHuddlesInsertMessageCall.InsertMsgResponse>() {

            @Override
            public void onLoadComplete(Integer taskId, HostedHuddlesInsertMessageCall.InsertMsgResponse theResponse)
            {
                // A null response counts as failure: input is re-enabled, a toast is shown and the
                // activity stays open.
                doUiChangesSendingMsgFinished(theResponse != null);

                if (theResponse == null)
                {
                    Toast.makeText(HostedHuddleReplyActivity.this, "Problem sending message", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Intent data = new Intent();
                    data.putExtra(RESULT_DATA_KEY_HUDDLE_MSG, theResponse);
                    // On success the caller receives RESULT_OK with the response, and this screen
                    // closes.
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        };
        // Posts the reply with the huddle id and message id of the message being replied to, plus
        // the uuid from Model.
        HostedHuddlesInsertMessageCall.doAsyncPost(mHuddleMsgToReplyTo.getHuddleId(), theMessage, Model.getInstance().getUuid(), mHuddleMsgToReplyTo.getMsgId(), listener);
    }

    private class DoneOnEditorActionListener implements TextView.OnEditorActionListener
    {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
        {
            boolean handled = false;
            // Other editor actions return false, so their default handling still applies.
            if (actionId == EditorInfo.IME_ACTION_DONE)
            {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                sendMsg();
                handled = true;
            }
            return handled;
        }
    }

    /**
     * Being static, the listener holds no reference to an activity, although sPicasso outlives
     * each one.
     */
    public static class PicassoListener implements Picasso.Listener
    {
        @Override
        public void onImageLoadFailed(Picasso picasso, Uri uri, Exception exception)
        {
            XLog.w("Image load failed: " + uri + " : " + exception.getMessage());
        }
    }
}
