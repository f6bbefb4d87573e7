/*
 * Runs the main feed screen: a two-page ViewPager with custom tab views, plus an interstitial ad
 * shown after launch from the splash screen. In onActivityCreated the pager and tabs are built and
 * the first tab is picked from the stored "HasLikes" preference. An AppConfigCall is then queued
 * through the SpiceManager, and the fragment answers its EventBus event by requesting and
 * displaying an AdMarvel interstitial. Tab clicks, page swipes and setTab all go through
 * showCustomTabSelected, which keeps the tab views in step with the pager and tags an analytics
 * event. EventBus registration and the SpiceManager follow onStart and onStop.
 */
package com.galvezo.legacy.library.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.admarvel.android.ads.AdMarvelActivity;
import com.admarvel.android.ads.AdMarvelAd;
import com.admarvel.android.ads.AdMarvelInterstitialAds;
import com.admarvel.android.ads.AdMarvelUtils;
import com.admarvel.android.ads.AdMarvelVideoActivity;
import com.galvezo.legacy.library.activities.LikesCheckListFragmentActivity;
import com.galvezo.legacy.library.activities.LikesHierarchyFragmentActivity;
import com.galvezo.legacy.library.adapters.MainListViewPageAdapter;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.util.SharedPreferencesUtil;
import com.galvezo.legacy.library.util.TagUtil;
import com.galvezo.legacy.library.webapi.WebApiClient;
import com.galvezo.shared.remote.robospice.BasicOkHttpSpiceService;
import com.galvezo.shared.remote.webapi.galvezo.requests.AppConfigCall;
import com.galvezo.shared.remote.webapi.galvezo.requests.HuddlesGetUnreadCall;
import com.galvezo.shared.util.CrashReportHelper;
import com.galvezo.shared.util.XLog;
import com.google.android.gms.tagmanager.DataLayer;
import com.octo.android.robospice.SpiceManager;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

public class MainFeedFragment extends Fragment implements ViewPager.OnPageChangeListener {
    public final static String EXTRA_SELECT_TAB = "ExtraSelectTab";
    /**
     * When the EXTRA_SELECT_TAB extra equals this value, setupViewPager moves the pager to page 1
     * after the first layout.
     */
    public final static String TAB_RECOMENDED = "RECOMENDED";
    public static final String INTENT_EXTRA_STARTING_FROM_SPLASH = "INTENT_EXTRA_STARTING_FROM_SPLASH";
    /**
     * Written on every save. Only the key's presence is checked, not its value, to skip a second
     * config download.
     */
    public static final String SAVED_STATE_SHOWN_INTERSTITIAL = "SAVED_STATE_SHOWN_INTERSTITIAL";


    private ViewPager mViewPager;
    private MainListViewPageAdapter mViewPageAdapter;
    private ImageView mAllTabImageText;
    private View mAllTab;
    private View mFeedTab;
    /**
     * Set when AdMarvel reports that it launched its activity, so onCloseInterstitialAd can finish
     * that activity and clear the reference.
     */
    private Activity mAdMarvelActivity;
    /**
     * Set before any likes screen is started, so that on return onStart re-reads HasLikes and may
     * switch tabs. It is then reset.
     */
    private boolean mAddLikesButtonPressed;
    /**
     * Created with the application context in onActivityCreated and replaced on each
     * showAdMarvelInterstitial call. onDestroy detaches the listener from whichever instance is
     * current.
     */
    private AdMarvelInterstitialAds mAdMarvelInterstitialAds;
    private Activity mAdMarvelVideoActivity;

    /**
     * Started in onStart and asked to stop in onStop, so it follows the fragment's visible
     * lifetime.
     */
    private SpiceManager spiceManager = new SpiceManager(BasicOkHttpSpiceService.class);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_feeds, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Created here so that onDestroy has an instance to clear, even when no interstitial was
        // ever requested.
        mAdMarvelInterstitialAds = new AdMarvelInterstitialAds(getActivity().getApplicationContext());

        // Order matters: getElements assigns mViewPager for setupViewPager, and setupCustomTabs
        // assigns the tab views that showFeedTabIfLikesExist selects. Reordering these calls would
        // hit null fields.
        getElements();
        setupViewPager();
        setupCustomTabs();
        //first check if preference is there
        showFeedTabIfLikesExist();
        //do async to get actual value
        HuddlesGetUnreadCall.doAsyncGet(null);

        //start adMarvel flow
        checkIfNeedToDownloadAppConfigFileAndShowMarvelAds(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        spiceManager.start(getActivity());
        // The likes flow may have changed HasLikes, so the tab choice is redone once after
        // returning from it.
        if (mAddLikesButtonPressed) {
            showFeedTabIfLikesExist();
            mAddLikesButtonPressed = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume. Crash reporting is registered only when an app id is configured;
        // crashes upload automatically with the debug string as their description.
        checkForCrashes();
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        spiceManager.shouldStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the ad listener, whose callbacks reach back into this fragment's activity and
        // fields.
        mAdMarvelInterstitialAds.setListener(null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Example: after a rotation, the restored bundle holds this key, so
        // checkIfNeedToDownloadAppConfigFileAndShowMarvelAds skips AppConfigCall and no second
        // interstitial is requested.
        outState.putBoolean(SAVED_STATE_SHOWN_INTERSTITIAL, true);
    }

    private void checkForCrashes() {
        XLog.d("Hockey app version:3.5.0");
        String hockeyAppId = AppController.getInstance().getHockeyAppId();
        if (hockeyAppId != null) {
            CrashManager.register(getActivity(), hockeyAppId, new CrashManagerListener() {
                @Override
                public boolean shouldAutoUploadCrashes() {
                    return true;
                }

                @Override
                public String getDescription() {
                    return CrashReportHelper.getDebugString();
                }
            });
        }
    }

    private void setupCustomTabs() {
        mAllTab = getView().findViewById(R.id.main_list_custom_tab_all);
        mAllTabImageText = (ImageView) getView().findViewById(R.id.main_list_custom_tab_all_image_txt);
        mFeedTab = getView().findViewById(R.id.main_list_custom_tab_feed);

        View.OnClickListener tabListener = new TabClickListener();
        mAllTab.setOnClickListener(tabListener);
        mAllTabImageText.setOnClickListener(tabListener);
        mFeedTab.setOnClickListener(tabListener);
        //for espn and astro the "all" tab is shown as an image instead of text
        if (getString(R.string.tab_all).equalsIgnoreCase("ESPN Cricinfo")) {
            mAllTab.setVisibility(View.GONE);
            mAllTabImageText.setVisibility(View.VISIBLE);
            mAllTabImageText.setImageResource(R.drawable.tab_all_espn);
        } else if (getString(R.string.tab_all).equalsIgnoreCase("Astro")) {
            mAllTab.setVisibility(View.GONE);
            mAllTabImageText.setVisibility(View.VISIBLE);
            mAllTabImageText.setImageResource(R.drawable.tab_all_astro);
        }
    }


    /**
     * Position 0 selects both "all" views and position 1 selects the feed view. Each case also
     * pushes a DataLayer navigation event with its own label.
     */
    private void showCustomTabSelected(int pos) {
        switch (pos) {
            case 0: {
                mAllTab.setSelected(true);
                mAllTabImageText.setSelected(true);
                mFeedTab.setSelected(false);

                Map<String, Object> bundle = DataLayer.mapOf("event", "userAction" , "screenName", "Feeds",
                        "eventCategory","Navigation",
                        "eventAction","Feeds Option",
                        "eventLabel","Astro");
                TagUtil.tagEvent(getActivity(), bundle);

                break;
            }
            case 1: {
                mAllTab.setSelected(false);
                mAllTabImageText.setSelected(false);
                mFeedTab.setSelected(true);

                Map<String, Object> galvezoBundle = DataLayer.mapOf("event", "userAction" , "screenName", "Feeds",
                        "eventCategory","Navigation",
                        "eventAction","Feeds Option",
                        "eventLabel","galvezo");
                TagUtil.tagEvent(getActivity(), galvezoBundle);

                break;
            }
            default:
                // Any position other than 0 or 1 throws, so every caller must stay within the two
                // tabs.
                throw new RuntimeException("tab does not exist:" + pos);
        }
    }

    private void showFeedTabIfLikesExist() {
        //if there are no likes, it is first time user, select the "all" tab instead of feed
        if (!TextUtils.equals("astro-android",AppController.getInstance().getGalvezoAppId())) {
            boolean hasLikes = SharedPreferencesUtil.getPreferences().getBoolean("HasLikes", false);
            setTab((hasLikes) ? 1 : 0);
        }else{
            setTab(0);
        }
    }

    /**
     * Tab views are updated before the pager moves. If the page actually changes, onPageSelected
     * calls showCustomTabSelected a second time.
     */
    private void setTab(int position) {
        showCustomTabSelected(position);
        mViewPager.setCurrentItem(position);
    }

    /**
     * EventBus calls this on the main thread because of the onEventMainThread naming. It is
     * delivered only while the fragment is registered, between onStart and onStop.
     */
    public void onEventMainThread(AppConfigCall.EventShowAdMarvelInterstitial event) {
        showAdMarvelInterstitial(event.intPid, event.intSid);
    }

    private void checkIfNeedToDownloadAppConfigFileAndShowMarvelAds(Bundle savedInstanceState) {
        //only download if started from splash and the interstitial was not shown yet
        if (getActivity().getIntent().hasExtra(INTENT_EXTRA_STARTING_FROM_SPLASH)) {
            if (savedInstanceState == null || !savedInstanceState.containsKey(SAVED_STATE_SHOWN_INTERSTITIAL)) {
                // No request listener is passed; the fragment reacts to the
                // EventShowAdMarvelInterstitial event instead.
                spiceManager.execute(new AppConfigCall(),null);
            }
        }
    }

    private void showAdMarvelInterstitial(String pid,String sid) {
        // The local variable and the field point to the same new instance, built from the activity
        // context, which replaces the instance made in onActivityCreated.
        AdMarvelInterstitialAds adMarvelInterstitialAds = mAdMarvelInterstitialAds = new AdMarvelInterstitialAds(getActivity(), 0, 7499117, 65280, 0);
        Map<String, Object> targetParams = new HashMap<String, Object>();
        // The only targeting parameter is the app's version build number.
        targetParams.put("APP_VERSION", WebApiClient.getVersionBuildNum());

        mAdMarvelInterstitialAds.setListener(new AdMarvelInterstitialAds.AdMarvelInterstitialAdListener() {
            @Override
            public void onRequestInterstitialAd(AdMarvelInterstitialAds adMarvelInterstitialAds) {
                XLog.d();
            }

            @Override
            public void onReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork sdkAdNetwork, AdMarvelInterstitialAds adMarvelInterstitialAds, AdMarvelAd adMarvelAd) {
                XLog.d();
                // The ad is displayed as soon as it arrives, using the fragment's current
                // activity.
                adMarvelInterstitialAds.displayInterstitial(getActivity(), sdkAdNetwork, adMarvelAd.getPubId(), adMarvelAd);
            }

            @Override
            public void onFailedToReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork sdkAdNetwork, AdMarvelInterstitialAds adMarvelInterstitialAds, int errorCode, AdMarvelUtils.ErrorReason errorReason) {
                // A failed request is only logged; nothing retries it.
                XLog.e(errorReason.toString());
            }

            @Override
            public void onClickInterstitialAd(String clickUrl, AdMarvelInterstitialAds adMarvelInterstitialAds) {
                if (clickUrl != null) {
                    Log.e("admarvel", "InterstitialClickUrl: " + clickUrl);
                }
            }

            @Override
            public void onCloseInterstitialAd(AdMarvelInterstitialAds adMarvelInterstitialAds) {
                // Finishes at most one recorded activity per close, checking the ad activity
                // before the video activity, and clears that reference.
                Log.e("admarvel", "onCloseInterstitialAd");
                if (mAdMarvelActivity != null) {
                    mAdMarvelActivity.finish();
                    mAdMarvelActivity = null;
                } else if (mAdMarvelVideoActivity != null) {
                    mAdMarvelVideoActivity.finish();
                    mAdMarvelVideoActivity = null;
                }

            }

            @Override
            public void onInterstitialDisplayed(AdMarvelInterstitialAds adMarvelInterstitialAds) {
            }

            @Override
            public void onAdmarvelActivityLaunched(AdMarvelActivity adMarvelActivity, AdMarvelInterstitialAds adMarvelInterstitialAds) {
                XLog.d();
                Log.e("admarvel", "onAdmarvelActivityLaunched");
                mAdMarvelActivity = adMarvelActivity;
            }

            @Override
            public void onAdMarvelVideoActivityLaunched(AdMarvelVideoActivity adMarvelVideoActivity, AdMarvelInterstitialAds adMarvelInterstitialAds) {
                XLog.d();
                mAdMarvelVideoActivity = adMarvelVideoActivity;
            }
        });
        // The pid and sid come straight from the event. The listener above handles display and
        // cleanup.
        adMarvelInterstitialAds.requestNewInterstitialAd(getActivity(), targetParams,pid,sid);
    }

    protected void getElements() {
        mViewPager = (ViewPager) getView().findViewById(R.id.main_list_viewpager);
    }

    /**
     * The fragment is the page listener, so swipes update the custom tabs. The adapter uses the
     * child fragment manager, so its pages are nested fragments.
     */
    private void setupViewPager() {
        mViewPager.setOnPageChangeListener(this);
        mViewPageAdapter = new MainListViewPageAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mViewPageAdapter);

        // Example: with EXTRA_SELECT_TAB set to "RECOMENDED", page 1 is shown even if
        // showFeedTabIfLikesExist chose 0, because this runs after the first layout. Any other
        // value is ignored.
        if (getActivity().getIntent().hasExtra(EXTRA_SELECT_TAB) &&
                getActivity().getIntent().getStringExtra(EXTRA_SELECT_TAB).equals(TAB_RECOMENDED)) {
            // The page change waits for the first global layout. The listener then removes itself,
            // so it fires only once.
            mViewPager.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            mViewPager.setCurrentItem(1);
                            mViewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
            );
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        showCustomTabSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }


    /**
     * The flag is set first so onStart re-checks the tab on return. With HasLikes set, the check
     * list opens with LikesType 2. Without it, the check list opens for the group id when there is
     * no sports hierarchy, and the hierarchy screen opens when there is one.
     */
    public void addLikesOrPickTeamsButtonPressed() {
        mAddLikesButtonPressed = true;
        if (SharedPreferencesUtil.getPreferences(getActivity()).getBoolean("HasLikes", false)) {
            //update likes
            Intent likesIntent = new Intent(getActivity(), LikesCheckListFragmentActivity.class);
            likesIntent.putExtra("LikesType", 2);
            startActivity(likesIntent);
        } else {
            if(!AppController.getInstance().hasSportsTypeHierarchy()) {
                startActivity(LikesCheckListFragmentActivity.getIntent(getActivity(),AppController.getInstance().getGroupId(),null));
            }else{
                //first time
                Intent addLikesIntent = new Intent(getActivity(), LikesHierarchyFragmentActivity.class);
                startActivity(addLikesIntent);
            }
        }
    }

    /**
     * Both "all" views map to page 0 and the feed view maps to page 1. Any other view id throws.
     */
    private class TabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.main_list_custom_tab_all || view.getId() == R.id.main_list_custom_tab_all_image_txt) {
                showCustomTabSelected(0);
                mViewPager.setCurrentItem(0);
            } else if (view.getId() == R.id.main_list_custom_tab_feed) {
                showCustomTabSelected(1);
                mViewPager.setCurrentItem(1);
            } else {
                throw new RuntimeException("no matching id");
            }
        }
    }
}
