/*
 * Shows a pull-to-refresh list of events grouped under day headings, with separate loading, error
 * and empty-data views, for subclasses that supply the web call, the empty-state texts and the row
 * views. Pages arrive through beginLegacyStyleRemoteDataLoad: the subclass's doWebCall gets a
 * listener and an offset, and the listener appends the page to mEventItems and calls
 * notifyDataSetChanged. That call makes EventAdapter rebuild its day groups from the same list.
 * When hasPagedData is true, a footer row shows loading or error state, and reaching the end of
 * the list requests the next page. The list and the has-more flag are kept in the saved state, so
 * a restored fragment does not reload.
 */
package com.galvezo.shared.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;
import android.widget.Toast;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.model.EventItem;
import com.galvezo.legacy.library.util.CommunicationUtility;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.model.Model;
import com.galvezo.shared.remote.facebook.FbConnectHelper;
import com.galvezo.shared.remote.webapi.galvezo.requests.EventsCallBase;
import com.galvezo.shared.ui.ViewConstants;
import com.galvezo.shared.ui.view.custom.EventCard;
import com.galvezo.shared.ui.view.widgets.GroupedListView;
import com.galvezo.shared.ui.view.widgets.PagedGroupedListAdapter;
import com.galvezo.shared.ui.view.widgets.PullToRefreshAttacherHost;
import com.galvezo.shared.util.DateUtils;
import com.galvezo.shared.util.XLog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

/**
 * Must be hosted by an activity that implements PullToRefreshAttacherHost, because getPtrAttacher
 * casts the activity to it.
 */
public abstract class RootEventFragment extends FragmentAnimHack
        implements View.OnClickListener, PullToRefreshAttacher.OnRefreshListener {
    private static final String SAVED_STATE_EVENT_DATA = "SAVED_STATE_EVENT_DATA";
    private static final String SAVED_STATE_HAS_MORE_DATA = "SAVED_STATE_HAS_MORE_DATA";
    /**
     * A response shorter than this many items marks the last page.
     */
    private static final int DEFAULT_PAGE_SIZE = 30;

    /**
     * LOADING and ERROR pick which child of the paged footer is shown, and HIDDEN hides both. Only
     * ERROR lets a footer tap or a new load retry.
     */
    private enum FooterViewState {LOADING, ERROR, HIDDEN}

    private GroupedListView mPtrList;
    private View mLoadingView;
    private View mErrorView;
    /**
     * Source list for the adapter's groups, in the order the pages arrived. It is replaced as a
     * whole on restore, so code must read it through the field and not keep a copy of the
     * reference.
     */
    private ArrayList<EventItem> mEventItems = new ArrayList<EventItem>();
    private EventAdapter mListAdapter = new EventAdapter();
    /**
     * Becomes false once a page comes back shorter than the page size. A new load (newDataLoad
     * true) resets it to true.
     */
    private boolean mHasMoreData = true;
    private View mLoadingFooter;
    /**
     * Null until showPagedFooterView first runs, which happens only in setupListView when
     * hasPagedData is true.
     */
    private FooterViewState mCurrentFooterViewState;
    private ViewGroup mEmptyDataExtraViewWrapper;
    private TextView mEmptyDataTitle;
    private TextView mEmptyDataDetail;
    private View mEmptyDataView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_generic_grouped_list_with_loading, container,
                false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mPtrList = (GroupedListView) view.findViewById(R.id.generic_ptr_list);
        mLoadingView = view.findViewById(R.id.generic_ptr_list_loading);
        mErrorView = view.findViewById(R.id.generic_ptr_list_error);
        mErrorView.setOnClickListener(this);
        mEmptyDataView = view.findViewById(R.id.generic_ptr_list_empty_data);
        mEmptyDataTitle = (TextView) view.findViewById(R.id.no_data_title);
        mEmptyDataDetail = (TextView) view.findViewById(R.id.no_data_detail);
        // The abstract texts are read here, while the view is created, so subclasses must be able
        // to return them this early.
        mEmptyDataTitle.setText(getEmptyDataTitle());
        mEmptyDataDetail.setText(getEmptyDataDetail());
        mEmptyDataExtraViewWrapper = (ViewGroup) view
                .findViewById(R.id.no_data_extra_view_wrapper);
        inflateExtraEmptyView(mEmptyDataExtraViewWrapper);
        setupListView();
        setupPtr(view);

        // Restore existing events if possible
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(SAVED_STATE_HAS_MORE_DATA)) {
                mHasMoreData = savedInstanceState.getBoolean(SAVED_STATE_HAS_MORE_DATA);
            }
            // The adapter reads mEventItems each time it rebuilds, so replacing the list and then
            // notifying is enough to redraw the restored rows.
            if (savedInstanceState.containsKey(SAVED_STATE_EVENT_DATA)) {
                mEventItems = (ArrayList<EventItem>) savedInstanceState
                        .getSerializable(SAVED_STATE_EVENT_DATA);
                mListAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        // The 500 ms delay and the isVisible check mean nothing is loaded or started if the
        // fragment is hidden or gone by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isVisible()) {
                    // A restored or already filled list skips the network, and so does an empty
                    // list that has already reached its end. In that case the empty view is shown.
                    if ((mEventItems == null || mEventItems.size() == 0) && mHasMoreData) {
                        showLoadingView(true);
                        loadRemoteDataIfNetworkConnection();
                    } else {
                        showContentOrEmptyView();
                    }
                    Model.getInstance().getLiveScoresRouter().startUpdatingOnStart();
                    Model.getInstance().getLiveCheckInInfoRouter().startUpdatingOnStart();
                }
            }
        }, 500);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(SAVED_STATE_EVENT_DATA, mEventItems);
        // The Boolean is boxed as a Serializable. Bundle.getBoolean in onViewCreated still reads
        // it back, because both calls use the same key.
        outState.putSerializable(SAVED_STATE_HAS_MORE_DATA, mHasMoreData);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        Model.getInstance().getLiveCheckInInfoRouter().stopUpdatingOnStop();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the rows currently attached to the list can be reached here. Recycled views that
        // are not attached are not visited.
        for (int i = 0; i < mPtrList.getChildCount(); i++) {
            // Release the observer references held by each list row
            mListAdapter.doObserverCleanUp(mPtrList.getChildAt(i));
        }
    }

    @Override
    public void onClick(View view) {
        // The full-screen error view works as a retry button. It loads the next offset, which is 0
        // while the list is empty.
        if (view.getId() == R.id.generic_ptr_list_error) {
            loadRemoteDataIfNetworkConnection();
        }
    }

    public List<EventItem> getEventItems() {
        return mEventItems;
    }

    /**
     * Appends without de-duplication, so the same event sent twice appears twice in its day group.
     */
    public void addEventItems(EventItem[] eventItems) {
        mEventItems.addAll(Arrays.asList(eventItems));
    }

    private void animateInContentViewIfNotVis() {
        // Fades in only on the first switch to visible, so repeated page loads do not restart the
        // animation.
        if (mPtrList.getVisibility() != View.VISIBLE) {
            Animation fadeInAnim = new AlphaAnimation(0, 1);
            fadeInAnim.setDuration(ViewConstants.LOADING_ANIMATION_MS);
            mPtrList.setVisibility(View.VISIBLE);
            mPtrList.startAnimation(fadeInAnim);
        }
    }

    protected void showLoadingView(boolean visible) {
        if (visible) {
            Animation fadeInAnim = new AlphaAnimation(0, 1);
            fadeInAnim.setDuration(ViewConstants.LOADING_ANIMATION_MS);
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.startAnimation(fadeInAnim);
        } else if (mLoadingView.getVisibility() == View.VISIBLE) {
            Animation fadeOutAnim = new AlphaAnimation(1, 0);
            fadeOutAnim.setDuration(ViewConstants.LOADING_ANIMATION_MS);
            fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mLoadingView.setVisibility(View.GONE);

                }
            });
            mLoadingView.startAnimation(fadeOutAnim);
        }
    }

    private void loadRemoteDataIfNetworkConnection() {
        // Offline, no request is made. The loading view is hidden and the error view is shown, so
        // the user can tap it to try again.
        if (CommunicationUtility.isOnline(getActivity())) {
            beginLegacyStyleRemoteDataLoad(false);
        } else {
            showLoadingView(false);
            Toast.makeText(getActivity(), R.string.no_network_loading_problem_toast_msg,
                    Toast.LENGTH_SHORT).show();
            mErrorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * newDataLoad true means a full refresh: the request uses offset 0 and the old items are
     * cleared only when the response succeeds, so they stay on screen until then. False requests
     * the page after the items already held. For example, with 30 items loaded the offset is 30.
     */
    protected void beginLegacyStyleRemoteDataLoad(boolean newDataLoad) {
        if (newDataLoad) {
            mHasMoreData = true;
        }

        // Set paged listview footer to loading only if the paged listview
        // currently has the error view set, if it doesn't and we're here, then
        // its already loading!
        if (mCurrentFooterViewState != null && mCurrentFooterViewState == FooterViewState.ERROR) {
            showPagedFooterView(FooterViewState.LOADING);
        }

        WebApiResponseTaskListener<EventItem[]> taskListener = new WebApiResponseTaskListener<EventItem[]>() {
            @Override
            public void onLoadComplete(Integer taskId, EventItem[] response) {
                // A response that arrives after the fragment is hidden is dropped completely,
                // including its data, so the list is not updated in the background.
                if (isVisible()) {
                    getPtrAttacher().setRefreshComplete();
                    showLoadingView(false);
                    boolean showErrorView = false;
                    // A null response is treated as failure. The error view is shown only if there
                    // is nothing to list. Otherwise the existing rows stay, and a paged list shows
                    // the footer in its error state for retry.
                    if (response == null) {
                        // Failure
                        XLog.e("FAIL");
                        Context context = getActivity();
                        if (hasPagedData()) {
                            showPagedFooterView(FooterViewState.ERROR);
                        }

                        if (context != null) {
                            Toast.makeText(context,
                                    "Error getting event data", Toast.LENGTH_SHORT).show();
                        }
                        if (mEventItems.size() == 0) {
                            showErrorView = true;
                        }
                    } else {
                        // Success
                        XLog.d("success");
                        // With the default page size of 30, a page of 12 items sets mHasMoreData
                        // to false and hides the footer. A page of exactly 30 leaves it true, so
                        // one more request follows, and it may come back empty.
                        if (response.length < getPageSize()) {
                            mHasMoreData = false;
                        }

                        if (hasPagedData() && !mHasMoreData) {
                            // Hide footer view and stop requesting more data if no more
                            showPagedFooterView(FooterViewState.HIDDEN);
                        }

                        if (newDataLoad) {
                            mEventItems.clear();
                        }
                        addEventItems(response);

                        mListAdapter.notifyDataSetChanged();
                        showContentOrEmptyView();
                    }
                    mErrorView.setVisibility(showErrorView ? View.VISIBLE : View.GONE);
                }

            }
        };

        // The offset is taken now, before the response arrives, from the items held at the time of
        // the call.
        doWebCall(taskListener, newDataLoad ? 0 : mEventItems.size());
    }

    /**
     * Implementations start the request and must call the listener's onLoadComplete, with null on
     * failure, so the loading state ends.
     */
    protected abstract void doWebCall(WebApiResponseTaskListener<EventItem[]> taskListener,
                                      int offset);

    protected abstract boolean hasPagedData();

    /**
     * Helper for doWebCall implementations. It passes the current page size along with the offset.
     */
    protected void doAsyncGet(EventsCallBase eventService, int offset,
                              WebApiResponseTaskListener<EventItem[]> taskListener) {
        eventService
                .doAsyncGet(getActivity(), offset, getPageSize(), taskListener);
    }

    protected abstract String getEmptyDataTitle();

    protected abstract String getEmptyDataDetail();

    protected View getEmptyStateView() {
        return mEmptyDataView;
    }

    protected void inflateExtraEmptyView(ViewGroup extraViewWrapper) {
        // Optional implementation for subclasses
    }

    /**
     * Hides the empty view when there are items but never hides the list when there are none, so
     * with an empty list the empty view is drawn on top of it.
     */
    protected void showContentOrEmptyView() {
        if (getEventItems().size() == 0) {
            mEmptyDataView.setVisibility(View.VISIBLE);
        } else {
            mEmptyDataView.setVisibility(View.GONE);
            animateInContentViewIfNotVis();
        }
    }

    /**
     * Subclasses may override this. The value is both the request size and the threshold in the
     * success handler that decides whether more pages exist.
     */
    protected int getPageSize() {
        return DEFAULT_PAGE_SIZE;
    }

    /**
     * Overridden by subclasses if they want to remove the event item from the
     * adapter list after checkout
     */
    public boolean shouldRemoveFromListOnCheckout() {
        return false;
    }

    private void setupPtr(View view) {
        PullToRefreshLayout layout = (PullToRefreshLayout) view.findViewById(R.id.ptr_layout);
        layout.setPullToRefreshAttacher(getPtrAttacher(), this);
    }

    private uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshAttacher getPtrAttacher() {
        return ((PullToRefreshAttacherHost) getActivity())
                .getPullToRefreshAttacher();
    }

    private void setupListView() {
        mPtrList.setDividerHeight(0);
        if (hasPagedData()) {
            // The footer exists only for paged lists, and it starts hidden until the end of the
            // list is reached.
            mLoadingFooter = getLayoutInflater(null).inflate(
                    R.layout.loading_list_footer_with_refresh, mPtrList, false);
            mLoadingFooter.setOnClickListener(new FooterClickListener());
            mPtrList.addFooterView(mLoadingFooter);
            showPagedFooterView(FooterViewState.HIDDEN);
        }
        mPtrList.setAdapter(mListAdapter);
    }

    /*
     * Called by PTR
     */
    @Override
    public void onRefreshStarted(View view) {
        refreshList();
    }

    protected void refreshList() {
        beginLegacyStyleRemoteDataLoad(true);
    }

    /**
     * Only the error state reacts to taps, so tapping the footer while it is loading cannot start
     * a second request.
     */
    public class FooterClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (mCurrentFooterViewState == FooterViewState.ERROR) {
                beginLegacyStyleRemoteDataLoad(false);
            }
        }
    }

    /**
     * Records the state before changing the views, because beginLegacyStyleRemoteDataLoad and
     * FooterClickListener read it. Requires that setupListView has inflated mLoadingFooter.
     */
    private void showPagedFooterView(FooterViewState newFooterViewState) {
        mCurrentFooterViewState = newFooterViewState;

        switch (newFooterViewState) {
            case LOADING:
                mLoadingFooter.findViewById(R.id.loading_list_footer_loading)
                        .setVisibility(View.VISIBLE);
                mLoadingFooter.findViewById(R.id.loading_list_footer_error).setVisibility(
                        View.GONE);
                break;
            case ERROR:
                mLoadingFooter.findViewById(R.id.loading_list_footer_loading)
                        .setVisibility(View.GONE);
                mLoadingFooter.findViewById(R.id.loading_list_footer_error).setVisibility(
                        View.VISIBLE);
                break;
            case HIDDEN:
                mLoadingFooter.findViewById(R.id.loading_list_footer_loading)
                        .setVisibility(View.GONE);
                mLoadingFooter.findViewById(R.id.loading_list_footer_error).setVisibility(
                        View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * The base view adapter for the list view
     */
    public class EventAdapter extends PagedGroupedListAdapter {

        /**
         * Holds the day keys in first-seen order. The list copy beside it allows access by group
         * position, and both must stay in step.
         */
        private LinkedHashSet<String> mSortedGroupNameSet;
        private List<String> mSortedGroupNameArray;
        private Map<String, List<EventItem>> mEventItemsByDayGroup;

        @Override
        public void notifyDataSetInvalidated() {
            rebuildDataSet();
            super.notifyDataSetInvalidated();
        }

        @Override
        public void notifyDataSetChanged() {
            rebuildDataSet();
            super.notifyDataSetChanged();
        }

        /**
         * Recomputes every group from mEventItems on each notify. Items are grouped by their
         * formatted day, and groups take the order in which each day first appears. For example,
         * items on day A, day B and day A give the groups [A (2 items), B (1 item)].
         */
        private void rebuildDataSet() {
            mEventItemsByDayGroup = new HashMap<String, List<EventItem>>();
            mSortedGroupNameSet = new LinkedHashSet<String>();

            for (EventItem event : mEventItems) {
                String dayGroupStr = DateUtils.formatDayMonthDate(event.getCalender());
                if (!mEventItemsByDayGroup.containsKey(dayGroupStr)) {
                    mEventItemsByDayGroup.put(dayGroupStr, new ArrayList<EventItem>());
                }
                mEventItemsByDayGroup.get(dayGroupStr).add(event);
                mSortedGroupNameSet.add(dayGroupStr);
            }

            mSortedGroupNameArray = new ArrayList<String>();
            mSortedGroupNameArray.addAll(mSortedGroupNameSet);
        }

        @Override
        protected int getGroupCount() {
            // Returns 0 until the first rebuild, so the list can be drawn before any data arrives.
            return (mSortedGroupNameSet == null) ? 0 : mSortedGroupNameSet.size();
        }

        @Override
        protected int getGroupSize(int groupPosition) {
            return mEventItemsByDayGroup.get(mSortedGroupNameArray.get(groupPosition)).size();
        }

        @Override
        protected View getGroupView(int groupPosition, View convertView, ViewGroup parent) {
            return getAdapterDelegate().getGroupView(groupPosition, convertView, parent,
                    mSortedGroupNameArray.get(groupPosition));
        }

        @Override
        protected View getChildView(int groupPosition, int childPosition, View convertView,
                                    ViewGroup parent) {
            return getAdapterDelegate().getChildView(
                    groupPosition,
                    childPosition,
                    convertView,
                    parent,
                    getGroupEventList(groupPosition).get(childPosition),
                    getGroupEventList(groupPosition).size());
        }

        /**
         * Looks the group up by its day key. The returned list is the one the adapter holds, so
         * removing an item from it changes that group directly.
         */
        public List<EventItem> getGroupEventList(int groupPosition) {
            return mEventItemsByDayGroup.get(mSortedGroupNameArray.get(groupPosition));
        }

        @Override
        protected int getGroupViewId() {
            return getAdapterDelegate().getGroupViewId();
        }

        @Override
        protected int getChildViewId() {
            return getAdapterDelegate().getChildViewId();
        }

        @Override
        public void doObserverCleanUp(View view) {
            // Header and footer rows have no event card, so they are skipped.
            View eventCard = view.findViewById(R.id.list_item_event_child_event_card);
            if (eventCard != null) {
                ((EventCard) eventCard).releaseObserverRefs();
            }
        }

        @Override
        public void firstTimeEndOfListReached(int childrenCount) {
            // Only load the next page once at least 10 items are in the list
            if (childrenCount >= 10 && hasPagedData() && mHasMoreData) {
                showPagedFooterView(FooterViewState.LOADING);
                loadRemoteDataIfNetworkConnection();
            }

        }

        /**
         * Removes the day key from all three structures together so positions stay aligned. It
         * does not change mEventItems, so the next notifyDataSetChanged rebuilds the group if its
         * events are still in that list.
         */
        public void removeGroupIfEmpty(int groupIndex) {
            if (getEventAdapter().getGroupEventList(groupIndex).size() == 0) {
                String groupRemoved = mSortedGroupNameArray.remove(groupIndex);
                mSortedGroupNameSet.remove(groupRemoved);
                mEventItemsByDayGroup.remove(groupRemoved);
            }
        }
    }

    public EventAdapter getEventAdapter() {
        return mListAdapter;
    }

    // Abstract implementation needs to return views it wants for the group and
    // child
    public interface AdapterDelegate {
        public View getGroupView(int groupPosition, View convertView, ViewGroup parent,
                                 String groupTitle);

        public int getGroupViewId();

        public View getChildView(int groupPosition, int childPosition, View convertView,
                                 ViewGroup parent, EventItem eventItem, int groupSize);

        public int getChildViewId();
    }

    protected abstract AdapterDelegate getAdapterDelegate();

    /**
     * These two handlers run only between onStart and onStop, while the fragment is registered
     * with the bus. Each one reloads from offset 0.
     */
    public void onEvent(FbConnectHelper.EventFacebookConnected event) {
        refreshList();
    }

    public void onEvent(FbConnectHelper.EventFacebookDisconnected dcEvent) {
        refreshList();
    }
}
