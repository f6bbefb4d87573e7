/*
 * Renders one EventItem as a card whose layout depends on the event kind and the host package, and
 * keeps its score, check-in count and check-in button in step with shared live models through
 * Observers. Each item goes through setDataToDisplayAndSetupObservers, which detaches the
 * observers of the previous item, inflates a new layout only when the kind changes, fills the
 * views, and registers observers on the Score, CheckInCount and CheckInState objects fetched from
 * Model. Pressing the check-in button flips the local state at once, starts an asynchronous
 * check-in or check-out call, and rolls the state back when the call fails. releaseObserverRefs
 * lets the models stop referencing the card.
 */
package com.galvezo.shared.ui.view.custom;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.model.EventItem;
import com.galvezo.legacy.library.model.Response;
import com.galvezo.legacy.library.util.CommunicationUtility;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.fragments.SocialLoginFragment;
import com.galvezo.shared.model.LiveCheckInInfoRouter;
import com.galvezo.shared.model.LiveCheckInUserState;
import com.galvezo.shared.model.LiveScoresRouter;
import com.galvezo.shared.model.Model;
import com.galvezo.shared.remote.picasso.PicassoFix;
import com.galvezo.shared.remote.webapi.galvezo.requests.EventCheckInCall;
import com.galvezo.shared.remote.webapi.galvezo.requests.EventCheckOutCall;
import com.galvezo.shared.util.XLog;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Uses a cricket layout, a default layout with an AOTG link, or a default layout for everything else.
 */
public class EventCard extends FrameLayout {
    /**
     * Item currently bound, and the key releaseObserverRefs uses to find the model objects to
     * detach from; null while nothing is observed.
     */
    private EventItem mEventItem;
    /**
     * Observers are kept so they can be removed by identity later; the score observer stays null
     * when live scores were not requested.
     */
    private Observer mScoreObserver;
    private Observer mCheckInCountObserver;
    private Observer mCheckInStateObserver;
    private SocialLoginFragment.LoginFragmentHost mLoginFragmentHost;

    /**
     * Logs each failed image load with its URI and the exception message.
     */
    public static class PicassoListener implements Picasso.Listener {
        @Override
        public void onImageLoadFailed(Picasso picasso, Uri uri, Exception e) {
            XLog.w("Image load failed: " + uri + " : " + e.getMessage());
        }
    }

    /**
     * Told when the user presses the check-in button while already checked in, after the check-out
     * request has been started.
     */
    public interface CheckoutRequestListener {
        void checkoutRequested(EventCard eventCard);
    }

    /**
     * One Picasso instance shared by every card, built once when the class loads.
     */
    private static Picasso sPicasso;
    static {
        sPicasso = PicassoFix.getSafeBuilder()
                .listener(new PicassoListener())
                .build();
    }
    /**
     * Which of the three layouts is inflated; setLayoutBasedOnSportType compares against it to
     * skip re-inflation.
     */
    private enum ShowingType {CRICKET, DEFAULT, ASTRO_WITH_AOTG_LINK}

    private TextView mTitle;
    private TextView mAttractionLineOne;
    private TextView mAttractionLineTwo;
    private TextView mScoreLineOne;
    private TextView mScoreLineTwo;
    private ImageView mImage;
    private TextView mCheckinCount;
    private ImageButton mCheckInButton;
    private ImageButton mAOTGButton;
    private View mOnNow;
    private ImageView mChannelLogo;
    /**
     * Null until the first item is bound, which forces the first inflation.
     */
    private ShowingType mShowingLayoutForViewType;

    private CheckoutRequestListener mCheckoutRequestListener;
    private Context mContext;

    public EventCard(Context context) {
        super(context);
        mContext = context;
    }

    public EventCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public EventCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    /**
     * Swaps the inflated layout only when the requested type differs from the current one, so a
     * reused card that keeps its type keeps its views. On a switch, all children are removed
     * before inflating, and view handles are fetched again because the old ones point at removed
     * views.
     */
    private void setLayoutBasedOnSportType(ShowingType type) {
        if(mShowingLayoutForViewType == null || mShowingLayoutForViewType != type) {
            this.removeAllViews();
            // Set before grabViewHandles, because that method reads it to decide whether to look
            // up the AOTG button.
            mShowingLayoutForViewType = type;
            int cardLayoutResId;
            if(type == ShowingType.CRICKET) {
                cardLayoutResId = R.layout.view_event_card_cricket;
            }
            else if (type == ShowingType.ASTRO_WITH_AOTG_LINK) {
                cardLayoutResId = R.layout.view_event_card_default_aotg;
            }
            else {
                cardLayoutResId = R.layout.view_event_card_default;
            }
            inflate(this.getContext(), cardLayoutResId, this);

            grabViewHandles();
        }
    }

    /**
     * Looks up every view by id in the current layout; findViewById gives null for an id that the
     * inflated layout lacks.
     */
    private void grabViewHandles() {
        mTitle = (TextView) findViewById(R.id.event_card_title);
        mAttractionLineOne = (TextView) findViewById(R.id.event_card_attraction_line_1);
        mAttractionLineTwo = (TextView) findViewById(R.id.event_card_attraction_line_2);
        mScoreLineOne = (TextView) findViewById(R.id.event_card_score_line_1);
        mScoreLineTwo = (TextView) findViewById(R.id.event_card_score_line_2);
        mImage = (ImageView) findViewById(R.id.event_card_main_image);
        mCheckinCount = (TextView) findViewById(R.id.event_card_checkin_count);
        mCheckInButton = (ImageButton) findViewById(R.id.event_card_check_in_button);
        mOnNow = findViewById(R.id.event_card_on_now);
        mChannelLogo = (ImageView) findViewById(R.id.event_card_channel_logo);
        if(mShowingLayoutForViewType == ShowingType.ASTRO_WITH_AOTG_LINK) {
            mAOTGButton = (ImageButton) findViewById(R.id.event_card_aotg_button);
        }
    }

    public void setCheckoutRequestListener(CheckoutRequestListener checkoutRequestListener) {
        mCheckoutRequestListener = checkoutRequestListener;
    }

    /**
     * Order matters here. Old observers are released while mEventItem still names the previous
     * item. The layout is then chosen so that the view handles used below belong to it. eventItem
     * and its images map must be non-null. When there is neither an espnTitle nor a venue name for
     * the one host package, eventGroups needs at least one element.
     */
    public void setDataToDisplayAndSetupObservers(EventItem eventItem,
                                                  SocialLoginFragment.LoginFragmentHost loginFragmentHost,
                                                  boolean registerForLiveScores) {
        mLoginFragmentHost = loginFragmentHost;

        // Release any old entry we were observing
        releaseObserverRefs();

        mEventItem = eventItem;

        if(mEventItem.isCricket()) {
            setLayoutBasedOnSportType(ShowingType.CRICKET);
        }
        else if(mEventItem.isAstroWithAOTG() && mContext.getPackageName().equals("com.astro.stadium.activities")) {
            setLayoutBasedOnSportType(ShowingType.ASTRO_WITH_AOTG_LINK);
        }
        else {
            setLayoutBasedOnSportType(ShowingType.DEFAULT);
        }

        // Description
        StringBuilder titleBuilder = new StringBuilder();

        // Example: an event starting at 19:05 local time gives a title starting with "7:05 PM, "
        // in an English locale.
        SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");
        titleBuilder.append(sdf.format(eventItem.getCalender().getTime()));
        titleBuilder.append(", ");
        // Title suffix priority: a non-empty espnTitle, then the venue name for one host package,
        // otherwise the first event group's name.
        if (eventItem.espnTitle != null && !eventItem.espnTitle.isEmpty()) {
            titleBuilder.append(eventItem.espnTitle);
        } else if (mContext.getPackageName().equals("com.superrugby.mobile") && eventItem.venue != null && eventItem.venue.name != null) {
            titleBuilder.append(eventItem.venue.name);
        }else {
            titleBuilder.append(eventItem.eventGroups[0].name);
        }

        mTitle.setText(titleBuilder.toString());

        // Title
        if(eventItem.attractions != null && eventItem.attractions.length >= 2) {
            mAttractionLineOne.setText(eventItem.attractions[0].getName());
            mAttractionLineTwo.setText(eventItem.attractions[1].getName());
        }
        else {
            mAttractionLineOne.setText(eventItem.title);
            mAttractionLineTwo.setText("");
        }

        // Image
		// Clear the old image first
        mImage.setImageDrawable(null);
        // The 320x200 image is preferred and 150x150 is the fallback; with neither, the image
        // stays cleared.
        if(eventItem.images.containsKey("320x200") && eventItem.images.get("320x200") != null) {
            String url = eventItem.images.get("320x200");
			sPicasso.load(url).into(mImage);
        }
        else if(eventItem.images.containsKey("150x150") && eventItem.images.get("150x150") != null) {
            String url = eventItem.images.get("150x150");
			sPicasso.load(url).into(mImage);
        }

        // Checkin count
        LiveCheckInInfoRouter.CheckInCount checkInCount =
                Model.getInstance().getLiveCheckInInfoRouter().getCheckInCountForEvent(eventItem.id);
        mCheckinCount.setText(checkInCount.getFriendlyUiCount());

        // Checkin button
        LiveCheckInUserState.CheckInState checkInState =
                Model.getInstance().getLiveCheckInUserState().getCheckInState(eventItem.id);
        if (mCheckInButton == null) {
            XLog.e("checkInButton should not be null!");
        }
        // The selected state mirrors whether the user is checked in; the click handler reads it
        // back to choose between check-in and check-out.
        mCheckInButton.setSelected(checkInState.isCheckedIn());
        mCheckInButton.setOnClickListener(mCheckInButtonListener);

        // Initial score peek so we know whether to show the score lines
        LiveScoresRouter.Score scores =
                Model.getInstance().getLiveScoresRouter().getScore(eventItem.id);
        // Without a score, the lines are INVISIBLE rather than GONE, so they keep their space in
        // the layout.
        if(scores.anySet()) {
            mScoreLineOne.setVisibility(View.VISIBLE);
            mScoreLineTwo.setVisibility(View.VISIBLE);
            mScoreLineOne.setText(String.valueOf(scores.getHome()));
            mScoreLineTwo.setText(String.valueOf(scores.getAway()));
        }
        else {
            mScoreLineOne.setVisibility(View.INVISIBLE);
            mScoreLineTwo.setVisibility(View.INVISIBLE);
            mScoreLineOne.setText(String.valueOf(""));
            mScoreLineTwo.setText(String.valueOf(""));
        }

        //channel logo
        if(eventItem.stadiumAstro != null && eventItem.stadiumAstro.channelid != null
                && mContext.getPackageName().equals("com.astro.stadium.activities")) {

            // The logo URL is built from the channel id; for example, channel id 101 gives a path
            // ending in /101.png.
            String channelLogoUrl = "http://cdn.sportsapp.example/resource/img/channel/epg/retina/"+eventItem.stadiumAstro.channelid+".png";
			sPicasso.load(channelLogoUrl).into(mChannelLogo);

            mChannelLogo.setVisibility(View.VISIBLE);
        } else {
            // A recycled card may still show the previous event's logo.
            mChannelLogo.setVisibility(View.GONE);
        }
        // Same condition that chose the AOTG layout, so mAOTGButton refers to a button in the
        // layout now shown.
        if(mEventItem.isAstroWithAOTG() && mContext.getPackageName().equals("com.astro.stadium.activities")) {
            setUpAOTGButtonClickListener();
        }
		
        // Shown only while the start time has passed and the ended flag is present and false.
        mOnNow.setVisibility(isMatchOnNow() ? View.VISIBLE : View.GONE);

        // Passes the same model objects already read, so the observers watch exactly what the card
        // just displayed.
        setupLiveDataObservers(scores, checkInCount, checkInState, registerForLiveScores);
    }

    /**
     * Opens the target app through its launch intent if it is installed, otherwise opens its store
     * page with an ACTION_VIEW intent.
     */
    private void setUpAOTGButtonClickListener(){
        mAOTGButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String targetPackage = "com.astro.astro";
                if(doesPackageExist(targetPackage))
                {
                    Intent LaunchIntent = mContext.getPackageManager()
                            .getLaunchIntentForPackage(targetPackage);
                    mContext.startActivity(LaunchIntent);
                }
                else
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW)
                            .setData(Uri.parse("https://play.google.com/store/apps/details?id="+targetPackage));
                    mContext.startActivity(intent);
                }

            }
        });
    }

    /**
     * Scans every installed application for an exact package-name match and stops at the first
     * one; returns false when none matches.
     */
    public boolean doesPackageExist(String targetPackage){
        boolean doesPackageExist = false;
        PackageManager pm = mContext.getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if(packageInfo.packageName.equals(targetPackage))
            {
                doesPackageExist = true;
                break;
            }
        }
        return doesPackageExist;
    }

    /**
     * Each observer closes over the model object it watches and writes to the card's view fields
     * as they are when it fires. The score observer is created only when registerForLiveScores is
     * true; the check-in count and state observers are created on every call.
     */
    private void setupLiveDataObservers(final LiveScoresRouter.Score scores,
                                        final LiveCheckInInfoRouter.CheckInCount checkInCount,
                                        final LiveCheckInUserState.CheckInState checkInState,
                                        boolean registerForLiveScores) {

        if(registerForLiveScores) {
            // Score
            mScoreObserver = new Observer() {
                @Override
                public void update(Observable observable, Object o) {
                    // TODO: Each score in its own box with it own observer
                    mScoreLineOne.setVisibility(View.VISIBLE);
                    mScoreLineTwo.setVisibility(View.VISIBLE);
                    mScoreLineOne.setText(String.valueOf(scores.getHome()));
                    mScoreLineTwo.setText(String.valueOf(scores.getAway()));
                }
            };
            // Registered on the same Score instance that releaseObserverRefs later looks up by
            // event id.
            scores.addObserver(mScoreObserver);
        }

        // Check-in count
        mCheckInCountObserver = new Observer() {
            @Override
            public void update(Observable observable, Object o) {
                mCheckinCount.setText(checkInCount.getFriendlyUiCount());
            }
        };
        checkInCount.addObserver(mCheckInCountObserver);

        // Check-in state (selected or not)
        mCheckInStateObserver = new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                mCheckInButton.setSelected(checkInState.isCheckedIn());
            }
        };
        checkInState.addObserver(mCheckInStateObserver);
    }

    /**
     * Detaches the card's observers from the current item's model objects, found again through
     * Model by id, then clears the item. It does nothing when no item is bound, so calling it
     * twice is harmless.
     */
    public void releaseObserverRefs() {
        if(mEventItem != null) {
            Model.getInstance().getLiveScoresRouter().getScore(mEventItem.id).deleteObserver(mScoreObserver);
            Model.getInstance().getLiveCheckInInfoRouter().getCheckInCountForEvent(mEventItem.id).deleteObserver(mCheckInCountObserver);
            Model.getInstance().getLiveCheckInUserState().getCheckInState(mEventItem.id).deleteObserver(mCheckInStateObserver);
            mEventItem = null;
            mScoreObserver = null;
            mCheckInCountObserver = null;
            mLoginFragmentHost = null;
        }
    }
    
    /**
     * The selected state is read before anything changes. Selected means checked in, so a press
     * requests the opposite. When the card was already checked in, the checkout listener is told
     * as well.
     */
    private OnClickListener mCheckInButtonListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            boolean selectStateBeforePress = mCheckInButton.isSelected();
            doRemoteCallIfNetworkConnection(!selectStateBeforePress);
            if(selectStateBeforePress && mCheckoutRequestListener != null) {
                mCheckoutRequestListener.checkoutRequested(EventCard.this);
            }
        }
    };

    /**
     * With no network, only a toast is shown, and the local check-in state is left untouched.
     */
    private void doRemoteCallIfNetworkConnection(boolean checkingIn) {
        if(CommunicationUtility.isOnline(getContext())) {
            beginLegacyStyleRemoteDataLoad(checkingIn);
        } else {
            Toast.makeText(getContext(), R.string.check_in_failed_no_network, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Example: with checkingIn=true, the local state becomes checked in straight away. A null
     * response then sets it back to not checked in and shows the network-error toast.
     */
    private void beginLegacyStyleRemoteDataLoad(final boolean checkingIn) {
        // The id is captured now because the listener runs later, possibly after the card has been
        // bound to another item.
        final String eventId = mEventItem.id;

        // 1) notify the local checkin state manager
        Model.getInstance().getLiveCheckInUserState()
                .getCheckInState(eventId).setLocalCheckInState(checkingIn, checkingIn);

        // 2) a failed call puts the local state back; only a missing response is also reported
        WebApiResponseTaskListener<Response<?>> listener = new WebApiResponseTaskListener<Response<?>>() {
            // Only a null response produces a message. A response with an error, or none, puts
            // back the state from before the press.
            public void onLoadComplete(Integer taskId, Response<?> response) {
                if (response != null) {
                    if (response.error != null) {
                        Model.getInstance().getLiveCheckInUserState()
                                .getCheckInState(eventId).setLocalCheckInState(!checkingIn, true);
                    } else {

                    }
                } else {
                    Model.getInstance().getLiveCheckInUserState()
                            .getCheckInState(eventId).setLocalCheckInState(!checkingIn, true);
                    Toast.makeText(getContext(), R.string.check_in_status_change_failed_network_error, Toast.LENGTH_SHORT).show();
                }
            }

        };

        // Both requests report to the same listener, so rollback works the same way for check-in
        // and check-out.
        if(checkingIn) {
            EventCheckInCall.doAsyncGet(getContext(), eventId, listener);
        } else {
            EventCheckOutCall.doAsyncGet(getContext(), eventId, listener);
        }
    }

    /**
     * Converts the start time from seconds to milliseconds before comparing it with the clock; for
     * example, 90 s becomes 90000 ms. The long literal keeps the multiplication in long
     * arithmetic.
     */
    private boolean isPastMatchStartTime() {
        long msPast = mEventItem.dateTimeUtcSeconds * 1000L;
        if(msPast < System.currentTimeMillis()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A null ended flag counts as not on now. The null check must come first because the final
     * comparison unboxes the flag.
     */
    private boolean isMatchOnNow() {

        return (mEventItem.ended != null) &&
                isPastMatchStartTime() &&
                mEventItem.ended == false;
    }
}
