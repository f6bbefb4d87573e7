/*
 * Runs a paged news feed inside a fragment. Network requests go through a RoboSpice manager that
 * runs between onStart and onStop, and every response passes through one listener that updates the
 * list, the paging footer, the flyer header and the ad slot. A first load or a pull-to-refresh
 * asks for offset 0 and replaces the list, while paging asks from the offset the last response
 * reported and appends to it. Subclasses must assign the list and status views and call
 * initializeInOnCreateView, and the host activity must supply the pull-to-refresh attacher. The
 * item list, the flyer row and the offset are saved with the instance state and put back in
 * onViewCreated.
 */
package com.galvezo.legacy.library.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.admarvel.android.ads.AdMarvelView;
import com.galvezo.legacy.library.adapters.NewsItemAdapter;
import com.galvezo.legacy.library.application.ApplicationBase;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.model.NewsItem;
import com.galvezo.legacy.library.util.CommunicationUtility;
import com.galvezo.legacy.library.webapi.WebApiClient;
import com.galvezo.shared.activities.EventDetailActivity;
import com.galvezo.shared.activities.HuddleChatHostedActivity;
import com.galvezo.shared.remote.robospice.BasicOkHttpSpiceService;
import com.galvezo.shared.remote.webapi.galvezo.requests.NewsAllCall;
import com.galvezo.shared.ui.view.custom.SystemCellUtils;
import com.galvezo.shared.ui.view.widgets.PagedListCallback;
import com.galvezo.shared.ui.view.widgets.PullToRefreshAttacherHost;
import com.galvezo.shared.util.XLog;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.HashMap;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

/**
 * Custom fragment base class for fragments that present a list of news items, Newsfeed, Home screen no login, etc
 * 
 * You should call {@link #firstLoadItemsIfNetworkConnection()} to load the first page of items.
 * 
 * You should implement {@link #getAdHolderId()}
 * to get your advertising showing properly based on {@link #showDfpAd(String)} and {@link #showAdMarvelAd(String, String)}
 * 
 * New lists are processed so that a first item of type "system" is shown as an html flyer header.
 */
public abstract class FeedListFragmentBase extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener, PullToRefreshAttacher.OnRefreshListener
{

    /**
     * Created with the fragment and also handed to the adapter, so both use one manager, started
     * in onStart and stopped in onStop.
     */
    private SpiceManager mSpiceManager = new SpiceManager(BasicOkHttpSpiceService.class);

    /**
     * Bundle keys under which onSaveInstanceState stores the list, the flyer row and the offset,
     * for onViewCreated to read back.
     */
    public static final String SAVE_STATE_NEWS_ITEMS = "SAVE_STATE_NEWS_ITEMS";
    public static final String SAVE_STATE_FIRST_LOAD_OP_ID = "SAVE_STATE_FIRST_LOAD_OP_ID";
    public static final String SAVE_STATE_CURRENT_SERVER_OFFSET = "SAVE_STATE_CURRENT_SERVER_OFFSET";
    public static final String SAVE_STATE_SYSTEM_FLYER_FIRST_ROW = "SAVE_STATE_SYSTEM_FLYER_FIRST_ROW";

    /**
     * Paging footer state: LOADING while a page request runs, ERROR after it fails (tap to retry),
     * HIDDEN otherwise.
     */
    private enum FooterViewState
    {
        LOADING, ERROR, HIDDEN
    }

    /**
     * Last state passed to showPagedFooterView; onFail and FooterClickListener read it to tell
     * whether the request that failed was a page load.
     */
    private FooterViewState mCurrentFooterViewState;

    protected View mView;
    protected ListView mList;

    protected View mErrorView;
    protected View mEmptyView;
    protected View mProgress;
    protected NewsItemAdapter mAdapter;
    /**
     * Items currently shown, without any leading system row; LOAD_MORE appends to it, while first
     * load and refresh replace its contents.
     */
    protected ArrayList<NewsItem> mNewsItemList = new ArrayList<NewsItem>();

    private View mLoadingFooter;

    /**
     * Server offset for the next LOAD_MORE, taken from each successful response; first load and
     * refresh always request from 0 regardless of it.
     */
    private int mCurrentServerOffset;
    private WebView mFlyerWebView;
    /**
     * Latest system row taken off the top of a new list, kept so it can be saved and shown again
     * after recreation.
     */
    private NewsItem.DataSystem mSystemFlyerFirstRow;
    /**
     * Set by setupWebViewHeader; when true, the flyer HTML is logged before it is loaded.
     */
    private boolean mDebugFlyer;

    /**
     * Filled from the default display in onAttach, for subclasses to use.
     */
    protected DisplayMetrics mDisplayMetrics = new DisplayMetrics();

    private AdMarvelView mAdMarvelView;

    /**
     * You should call this in {@link #onCreateView} after the view is inflated
     * 
     * @param inflater
     */
    protected void initializeInOnCreateView(LayoutInflater inflater)
    {
        // The adapter reports when the end of the list is first reached, and that triggers the
        // next page load.
        mAdapter = new NewsItemAdapter(getActivity(), new PagedListCallback()
        {
            @Override
            public void firstTimeEndOfListReached(int firstInvisibleItem)
            {
                loadPagedItems();
            }
        }, mSpiceManager);

        // mList must already be assigned here, since it is the inflation parent and receives the
        // footer; the footer starts hidden until a page load begins.
        mLoadingFooter = inflater.inflate(R.layout.loading_list_footer_with_refresh, mList, false);
        mLoadingFooter.setOnClickListener(new FooterClickListener());
        mList.addFooterView(mLoadingFooter);
        showPagedFooterView(FooterViewState.HIDDEN);

    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // Runs on attach, before any view is created, so the metrics are ready for subclasses
        // during view setup.
        activity.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // mErrorView must be assigned before this point; tapping it goes to onClick, which retries
        // only if the view has the id legacy_feed_list_error.
        mErrorView.setOnClickListener(this);

        // Requires a ptr_layout view in the layout and a host activity implementing
        // PullToRefreshAttacherHost, because getPtrAttacher casts the activity.
        setupPtr(view);

        if (savedInstanceState != null)
        {
            // restore list

            if (savedInstanceState.containsKey(SAVE_STATE_NEWS_ITEMS))
            {
                // The saved list refills the adapter directly, without a network request.
                mNewsItemList = (ArrayList<NewsItem>) savedInstanceState.getSerializable(SAVE_STATE_NEWS_ITEMS);

                mAdapter.setFeedItems(mNewsItemList);
                mAdapter.notifyDataSetChanged();
            }
            else if (savedInstanceState.containsKey(SAVE_STATE_FIRST_LOAD_OP_ID))
            {
            }

            if (savedInstanceState.containsKey(SAVE_STATE_SYSTEM_FLYER_FIRST_ROW))
            {
                mSystemFlyerFirstRow = (NewsItem.DataSystem) savedInstanceState.getSerializable(SAVE_STATE_SYSTEM_FLYER_FIRST_ROW);

                // Showing the saved flyer uses mFlyerWebView, so setupWebViewHeader must already
                // have run whenever a flyer was saved.
                showSystemRow(mSystemFlyerFirstRow);
            }

            // Restores the paging position so the next LOAD_MORE continues where it stopped;
            // without the key the field keeps its current value.
            if (savedInstanceState.containsKey(SAVE_STATE_CURRENT_SERVER_OFFSET))
                mCurrentServerOffset = savedInstanceState.getInt(SAVE_STATE_CURRENT_SERVER_OFFSET);
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Requests run only while the manager is started, so this pairs with the shouldStop call
        // in onStop.
        mSpiceManager.start(getActivity());
    }

    @Override
    public void onStop()
    {
        if (mSpiceManager.isStarted())
        {
            // Stopped only when started, so a stop without a matching start does nothing here.
            mSpiceManager.shouldStop();
        }
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Releases the AdMarvel view made by showAdMarvelAd; DFP views are not kept in a field.
        if (mAdMarvelView != null)
            mAdMarvelView.destroy();

    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (mNewsItemList != null)
            outState.putSerializable(SAVE_STATE_NEWS_ITEMS, mNewsItemList);
        if (mSystemFlyerFirstRow != null)
            outState.putSerializable(SAVE_STATE_SYSTEM_FLYER_FIRST_ROW, mSystemFlyerFirstRow);

        // The offset is always saved, even when it is 0.
        outState.putInt(SAVE_STATE_CURRENT_SERVER_OFFSET, mCurrentServerOffset);

    }

    public void firstLoadItemsIfNetworkConnection()
    {
        // The list stays invisible until a successful response shows it; when offline it stays
        // hidden behind the error view.
        mList.setVisibility(View.INVISIBLE);
        final Context context = getActivity();

        final boolean isConnected = CommunicationUtility.isOnline(context);

        if (isConnected)
        {
            //show loading
            mProgress.setVisibility(View.VISIBLE);
            //make request
            NewsAllCall request = new NewsAllCall(NewsAllCall.LoadType.FIRST_LOAD, getEventGroupId(), getListType(), 0, getInitialLoadAmount(), addVideoSuffix());

            // A first load asks for getInitialLoadAmount items from offset 0, using the group,
            // list type and video flag from overridable methods; the listener routes the result by
            // its load type.
            mSpiceManager.execute(request, new NewsAllRequestListener());
        }
        else
        {
            // Only show the error if not a refresh.
            Toast.makeText(getActivity(), R.string.no_network_loading_problem_toast_msg, Toast.LENGTH_SHORT).show();
            // Tapping the error view calls firstLoadItemsIfNetworkConnection again through
            // onClick.
            mErrorView.setVisibility(View.VISIBLE);
        }
    }

    public void refreshByPtrIfNetworkConnection()
    {
        final Context context = getActivity();
        final boolean isConnected = CommunicationUtility.isOnline(context);

        if (isConnected)
        {
            // Same request as a first load but typed REFRESH, so onSuccess replaces the list
            // without hiding it first and without showing the empty view.
            NewsAllCall request = new NewsAllCall(NewsAllCall.LoadType.REFRESH, getEventGroupId(), getListType(), 0, getInitialLoadAmount(), addVideoSuffix());

            mSpiceManager.execute(request, new NewsAllRequestListener());
        }
        else
        {
            // Offline, no response will arrive to end the pull indicator, so it is ended here.
            getPtrAttacher().setRefreshComplete();
            Toast.makeText(getActivity(), R.string.no_network_loading_problem_toast_msg, Toast.LENGTH_SHORT).show();
        }
    }

    public void loadPagedItems()
    {
        // The footer switches to LOADING before the request, so onFail can recognise a page
        // failure and show the tap-to-retry error.
        showPagedFooterView(FooterViewState.LOADING);
        // Same page size, starting at mCurrentServerOffset; for example, if the previous response
        // reported 20, this request starts from 20.
        NewsAllCall request = new NewsAllCall(NewsAllCall.LoadType.LOAD_MORE, getEventGroupId(), getListType(), mCurrentServerOffset, getInitialLoadAmount(), addVideoSuffix());

        mSpiceManager.execute(request, new NewsAllRequestListener());
    }

    /**
     * Turns RoboSpice callbacks into onSuccess or onFail; a result flagged as an error counts as a
     * failure, and a null result triggers neither.
     */
    private class NewsAllRequestListener implements RequestListener<NewsAllCall.Result>
    {

        @Override
        public void onRequestFailure(SpiceException e)
        {
            XLog.w(e.getMessage());
            onFail();
        }

        @Override
        public void onRequestSuccess(NewsAllCall.Result result)
        {
            if (result != null)
            {
                if (result.isError())
                {
                    XLog.w(result.getErrorMsg());
                    onFail();
                }
                else
                {
                    XLog.v();
                    onSuccess(result);
                }
            }
        }
    }


    /**
     * Does nothing when the fragment is detached; otherwise the ad and offset update for every
     * load type, then the list is replaced or extended according to result.loadType.
     */
    protected void onSuccess(NewsAllCall.Result result)
    {
        if (!isDetached())
        {
            // DFP wins when its unit id is non-empty; AdMarvel runs only when both sid and pid are
            // non-null; otherwise the ad holder is left as it is.
            if( result.dfpAdUnitId != null && result.dfpAdUnitId.length() > 0)
            {
                showDfpAd(result.dfpAdUnitId);
            }
            else if( result.marvelAdSid != null && result.marvelAdPid != null)
            {
                showAdMarvelAd(result.marvelAdSid, result.marvelAdPid);
            }

            // The offset is updated before the retry below, so a batch that failed to parse
            // completely is skipped instead of requested again.
            mCurrentServerOffset = result.maxRequestMaxIndexAfterOffset;

            // if resultsReturnedButParseAllFailed is set, it means that there were 
            // some items returned from the server, but all of them failed to get parsed.
            // so, instead of setting the list to empty, simply call the LOAD_MORE again.
            if (result.resultsReturnedButParseAllFailed)
            {
                loadPagedItems();
            }
            else
            {
                ArrayList<NewsItem> newsFeed = result.newsItemList;
                // handles html from server
                for (NewsItem item : newsFeed)
                {
                    // Html.fromHtml drops tags and decodes entities in titles, so "Tom &amp;
                    // Jerry" becomes "Tom & Jerry".
                    if (item.title != null)
                        item.title = Html.fromHtml(item.title).toString();
                }

                // Ends the pull indicator for every load type, not only refreshes.
                getPtrAttacher().setRefreshComplete();

                // reset view status in case it was a pull to refresh and the loading view was visible
                showPagedFooterView(FooterViewState.HIDDEN);
                mErrorView.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.GONE);
                mList.setVisibility(View.VISIBLE);

                if (mProgress.getVisibility() == View.VISIBLE)
                    mProgress.setVisibility(View.GONE);

                switch (result.loadType)
                {
                    // Only a non-empty list goes through processNewList, since it reads element 0;
                    // it may remove a leading system row, so the list copied below lacks the
                    // flyer.
                    case FIRST_LOAD:
                        if (newsFeed.size() > 0)
                        {
                            processNewList(newsFeed);
                        }
                        // lets just do it every time.
                        mNewsItemList.clear();

                        mNewsItemList.addAll(newsFeed);
                        // With no items the empty view is shown and the adapter is not updated.
                        if (newsFeed.size() == 0)
                        {
                            mEmptyView.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            // The adapter receives newsFeed, which at this point holds the same
                            // items as mNewsItemList; the layout animation plays for the first
                            // display.
                            mAdapter.setFeedItems(newsFeed);
                            mAdapter.notifyDataSetInvalidated();
                            mList.startLayoutAnimation();
                            mList.setVisibility(View.VISIBLE);
                        }
                        break;

                    // Unlike FIRST_LOAD, the adapter is updated even when the refresh returns
                    // nothing, and the empty view stays hidden.
                    case REFRESH:
                        if (newsFeed.size() > 0)
                        {
                            processNewList(newsFeed);
                        }
                        // lets just do it every time.
                        mNewsItemList.clear();

                        mNewsItemList.addAll(newsFeed);

                        mAdapter.setFeedItems(newsFeed);
                        mAdapter.notifyDataSetChanged();
                        mList.setVisibility(View.VISIBLE);
                        break;

                    // Pages are appended without processNewList, so a system item on a later page
                    // stays an ordinary row; the adapter gets the accumulated list.
                    case LOAD_MORE:
                        mNewsItemList.addAll(newsFeed);
                        mAdapter.setFeedItems(mNewsItemList);
                        mAdapter.notifyDataSetChanged();
                        break;
                    default:
                        XLog.e("invalid type:" + result.loadType.name());
                        break;
                }
            }
        }
    }

    /**
     * Shared failure path. The footer moves to ERROR only if a page load was running, so
     * first-load and refresh failures leave it hidden, and the full error view appears only when
     * no items are shown.
     */
    private void onFail()
    {
        if (!isDetached())
        {
            getPtrAttacher().setRefreshComplete();

            if (mCurrentFooterViewState == FooterViewState.LOADING)
                showPagedFooterView(FooterViewState.ERROR);

            mProgress.setVisibility(View.GONE);
            if (mNewsItemList.size() == 0)
                mErrorView.setVisibility(View.VISIBLE);

            Toast.makeText(ApplicationBase.getAppContext(), "Failure downloading news", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Records the state first, then sets the footer's two children; footer dividers are on only
     * while the loading or error view shows.
     */
    private void showPagedFooterView(FooterViewState footerViewState)
    {
        mCurrentFooterViewState = footerViewState;

        switch (footerViewState)
        {
            case LOADING:
                mLoadingFooter.findViewById(R.id.loading_list_footer_loading).setVisibility(View.VISIBLE);
                mLoadingFooter.findViewById(R.id.loading_list_footer_error).setVisibility(View.GONE);
                mList.setFooterDividersEnabled(true);
                break;
            case ERROR:
                mLoadingFooter.findViewById(R.id.loading_list_footer_loading).setVisibility(View.GONE);
                mLoadingFooter.findViewById(R.id.loading_list_footer_error).setVisibility(View.VISIBLE);
                mList.setFooterDividersEnabled(true);
                break;
            case HIDDEN:
                mLoadingFooter.findViewById(R.id.loading_list_footer_loading).setVisibility(View.GONE);
                mLoadingFooter.findViewById(R.id.loading_list_footer_error).setVisibility(View.GONE);
                mList.setFooterDividersEnabled(false);
                break;
        }
    }


    /**
     * Page size from the integer resource newsFeedInitialLoadAmount, used alike for first load,
     * refresh and each further page.
     */
    private int getInitialLoadAmount()
    {
        return getResources().getInteger(R.integer.newsFeedInitialLoadAmount);
    }

    /**
     * Overridable request parameters; by default there is no video suffix and no event group id.
     */
    protected boolean addVideoSuffix()
    {
        return false;
    }

    protected String getEventGroupId()
    {
        return null;
    }

    /**
     * List type the subclass sends with every request.
     */
    protected abstract int getListType();

    @Override
    public void onClick(View v)
    {
        // Only the error view triggers a retry; clicks from other views are ignored.
        if (v.getId() == R.id.legacy_feed_list_error)
        {
            firstLoadItemsIfNetworkConnection();
        }
    }

    /**
     * Calls {@link #loadPagedItems()} when the footer shows an error
     */
    public class FooterClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // Taps while LOADING or HIDDEN are ignored, so a running page request is not issued
            // twice.
            if (mCurrentFooterViewState == FooterViewState.ERROR)
            {
                loadPagedItems();
            }
        }
    }

    @Override
    public void onRefreshStarted(View view)
    {
        refreshByPtrIfNetworkConnection();
    }

    private void setupPtr(View view)
    {
        // Binds the layout to the attacher shared through the host activity, with this fragment as
        // refresh listener.
        final PullToRefreshLayout ptrLayout = (PullToRefreshLayout) view.findViewById(R.id.ptr_layout);
        ptrLayout.setPullToRefreshAttacher(getPtrAttacher(), this);
    }

    private uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshAttacher getPtrAttacher()
    {
        // Throws ClassCastException if the host activity does not implement
        // PullToRefreshAttacherHost.
        PullToRefreshAttacherHost host = (PullToRefreshAttacherHost) getActivity();
        return host.getPullToRefreshAttacher();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Get NewsItem from parent
        Context context = getActivity();
        // Reads through the parent's adapter so header and footer positions are handled; a header
        // or footer row added without data gives null.
        final NewsItem newsItem = (NewsItem) parent.getAdapter().getItem(position);

        if (newsItem != null)
        {
            // Logs a Flurry event with the item id for each click on a real item.
            FlurryAgent.logEvent("News clicked " + newsItem.id);
        }

        if (newsItem == null)
        {
            Toast.makeText(context, "There are no feeds. Refreshing the feeds..", Toast.LENGTH_SHORT).show();
        }
        else
        {
            // Only items of type "galvezo-ingame" (case-insensitive) open anything, and a huddle
            // chat takes precedence over event detail.
            if (newsItem.getType().equalsIgnoreCase("galvezo-ingame"))
            {
                // Without an event id only the notice is shown, unless there is a huddle to open.
                if (newsItem.eventId == null)
                {
                    Toast.makeText(getActivity(), "Missing game data", Toast.LENGTH_SHORT).show();
                }
                if (newsItem.huddle != null)
                {
                    startActivity(HuddleChatHostedActivity.getIntent(getActivity(), newsItem.huddle._id, false, newsItem.huddle.eventid, newsItem.huddle.title));
                }
                else if (newsItem.eventId != null)
                {
                    Intent intent = EventDetailActivity.getStartIntentWithExtras(getActivity(), newsItem.eventId, true);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Must return the id of a FrameLayout in the fragment's view; both ad methods cast that view
     * and clear it.
     */
    public abstract int getAdHolderId();

    /**
     * Place DFP ad in ad holder view.
     * 
     * @param dfpAdUnitId
     */
    public void showDfpAd(String dfpAdUnitId)
    {
        XLog.d();
        // Each call builds a new banner-sized DFP view, and removeAllViews drops whatever ad the
        // holder held before.
        PublisherAdView ad = new PublisherAdView(getActivity());
        ad.setAdUnitId(dfpAdUnitId);
        ad.setAdSizes(AdSize.BANNER);
        // getView() must be non-null here, so ads can only be placed after onCreateView.
        FrameLayout adHolderView = (FrameLayout) getView().findViewById(getAdHolderId());
        adHolderView.removeAllViews();
        adHolderView.addView(ad);
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
        ad.loadAd(adRequest);
    }

    /**
     * Place AdMarvel Ad view in ad holder view.
     * @param sid
     * @param pid
     */
    public void showAdMarvelAd(String sid, String pid)
    {

        XLog.d("Showing Ad marvel " + sid + "." + pid);
        // Kept in a field so onDestroy can destroy it; a newer call destroys the one it replaces.
        if (mAdMarvelView != null)
            mAdMarvelView.destroy();
        mAdMarvelView = new AdMarvelView(getActivity());

        mAdMarvelView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT));
        final FrameLayout adHolderView = (FrameLayout) getView().findViewById(getAdHolderId());
        adHolderView.removeAllViews();
        adHolderView.addView(mAdMarvelView);
        // The targeting map carries APP_VERSION, taken from the WebApiClient build number.
        HashMap<String, Object> targetParams = new HashMap<String, Object>();
        final String version = WebApiClient.getVersionBuildNum();
        targetParams.put("APP_VERSION", version);
        mAdMarvelView.requestNewAd(targetParams, pid, sid);

    }

    /**
     * Adds the flyer header; it must run before processNewList or showSystemRow use mFlyerWebView,
     * and on older Android before an adapter is set on the list. Each call adds another header.
     */
    protected void setupWebViewHeader(boolean urlLoadDebugging)
    {
        XLog.d("FLYER", "");
        mDebugFlyer = urlLoadDebugging;
        //set top cell to have system row
        RelativeLayout rl = new RelativeLayout(getActivity());

        //WEB VIEW IS ALWAYS AT TOP OF LIST, no margins
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        rl.setLayoutParams(lp);

        rl.setBackgroundResource(R.color.bg_grey);

        // The grey wrapper stays in the list as a header even while the WebView inside it is
        // hidden.
        mList.addHeaderView(rl);

        mFlyerWebView = new WebView(getActivity());
        mFlyerWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mFlyerWebView.setScrollbarFadingEnabled(false);
        // Hidden until a system row arrives.
        mFlyerWebView.setVisibility(View.GONE);

        rl.addView(mFlyerWebView);

        SystemCellUtils.setupWebViewUrlOverrides(mFlyerWebView);
    }

    /**
     * If the first item of a newly loaded list is of type "system", removes it from the list
     * and shows it in the flyer header; otherwise hides the flyer header.
     * 
     * @param newsFeed
     */
    private void processNewList(ArrayList<NewsItem> newsFeed)
    {
        //if first item is system type, show it and remove it from list
        if (newsFeed.get(0).getType().equals("system"))
        {
            // The type check is exact and case-sensitive, unlike the one in onItemClick.
            XLog.d("FLYER", "yes");

            //remove it
            mSystemFlyerFirstRow = (NewsItem.DataSystem) newsFeed.remove(0).getUncastData();
            // Removing the row from newsFeed keeps it out of the adapter; it is stored even
            // without an activity but shown only when one is present.
            if (getActivity() != null)
                showSystemRow(mSystemFlyerFirstRow);
        }
        else
        {
            XLog.d("FLYER", "no");
            // A non-system first item hides any flyer from an earlier load.
            mFlyerWebView.setVisibility(View.GONE);
        }
    }

    private void showSystemRow(NewsItem.DataSystem dataSystem)
    {
        // Size the system view properly and load the content into it
        mFlyerWebView.setVisibility(View.VISIBLE);

        // convert dp to px based on screen density
        float densityMult = getActivity().getResources().getDisplayMetrics().density;
        // dp to pixels, rounded down: a height of 120 at density 2.0 gives 240 px, and 101 at 1.5
        // gives 151.5, floored to 151.
        int heightOfWebView = (int) Math.floor(dataSystem.height * densityMult);

        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, heightOfWebView);
        mFlyerWebView.setLayoutParams(rlp);
        mFlyerWebView.requestLayout();

        if (mDebugFlyer)
            XLog.d("FLYER", "loading content:" + dataSystem.content);

        // Loads the HTML as UTF-8 with no base URL and no history URL; link handling is whatever
        // setupWebViewUrlOverrides set up.
        mFlyerWebView.loadDataWithBaseURL(null, dataSystem.content, "text/html", "UTF-8", null);
    }

    protected void hideFlyerHeaderView()
    {
        XLog.d("FLYER");
        // Only hides the view; mSystemFlyerFirstRow remains and is still saved, so recreation
        // shows the flyer again.
        mFlyerWebView.setVisibility(View.GONE);
    }
}
