package com.galvezo.shared.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.util.CommunicationUtility;
import com.galvezo.legacy.library.util.FontUtil;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.activities.HuddleChatPrivateActivity;
import com.galvezo.shared.activities.HuddleFilteredListActivity;
import com.galvezo.shared.remote.controllers.HuddleChatsManager;
import com.galvezo.shared.remote.webapi.galvezo.requests.HuddlesGetGroupsCall;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.HuddleSummary;
import com.galvezo.shared.ui.view.widgets.FrameLayoutWithState;
import com.galvezo.shared.ui.view.widgets.PullToRefreshAttacherHost;
import com.galvezo.shared.util.DateUtils;
import com.galvezo.shared.util.XLog;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Observable;
import java.util.Observer;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

/**
 * Lists the user's private huddles, most recently updated first, and opens the chat of the one
 * tapped. While started it follows live updates: a new message moves its huddle to the top and a
 * new huddle is added at the top.
 * <p/>
 * Made with create(true) it lists the huddles about every item; made with the no-argument
 * constructor (as the fragment tag in activity_huddle_list does) it lists only the huddles about
 * the item of its HuddleFilteredListActivity, whose menu offers to create a new one.
 */
public class HuddlesListFragment extends FragmentAnimHack implements PullToRefreshAttacher.OnRefreshListener, Observer {

    /**
     * Argument key read by getItemIdFilter. Without arguments, which is the no-argument
     * constructor's case, the list is filtered by the host's item.
     */
    private static final String BUNDLE_ALL_ITEMS = "BUNDLE_ALL_ITEMS";
    /**
     * Each load asks for huddles starting at offset 0 and gets at most this many. Nothing loads
     * further pages.
     */
    private static final int HUDDLES_LIMIT = 100;

    private ListView mList;
    /**
     * The adapter keeps no rows of its own and reads mHuddleChatsManager's current list each time.
     * A change to that list shows only after notifyDataSetChanged.
     */
    private BaseAdapter mListAdapter = new HuddlesAdapter();
    private FrameLayoutWithState mFrameLayoutWithState;
    private HuddleChatsManager mHuddleChatsManager;
    /**
     * False until the first successful load, so a failed reload keeps the older list on screen.
     */
    private boolean mHasLoaded = false;

    /**
     * @param allItems true for the huddles about every item, false for only those about the item
     *                 of the host HuddleFilteredListActivity
     */
    public static HuddlesListFragment create(boolean allItems) {
        HuddlesListFragment fragment = new HuddlesListFragment();
        Bundle args = new Bundle();
        args.putBoolean(BUNDLE_ALL_ITEMS, allItems);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The live updates use the same filter: null follows new huddles for every item.
        mHuddleChatsManager = new HuddleChatsManager(getItemIdFilter());
        // Added here and removed in onDestroy, so update() can arrive before the view exists.
        // update() checks for that.
        mHuddleChatsManager.addObserver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_huddles, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mFrameLayoutWithState = (FrameLayoutWithState) view.findViewById(R.id.root_state);
        mFrameLayoutWithState.setOnClickForError(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the spinner first. If the device is still offline,
                // loadRemoteDataIfNetworkConnection puts the error state back.
                mFrameLayoutWithState.setViewState(FrameLayoutWithState.ViewState.LOADING);
                loadRemoteDataIfNetworkConnection();
            }
        });
        mList = (ListView) view.findViewById(R.id.huddles_summary_list);
        setupListView();
        setupPtr(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Live updates run only between onStart and onStop. A huddle that changes while the
        // fragment is stopped is picked up by the reload below.
        mHuddleChatsManager.startLiveUpdate();
        // Reloaded on every start, as a chat opened from here may have changed the huddles; a list
        // already shown stays up meanwhile.
        if (!mHasLoaded) {
            mFrameLayoutWithState.setViewState(FrameLayoutWithState.ViewState.LOADING);
        }
        loadRemoteDataIfNetworkConnection();
    }

    @Override
    public void onStop() {
        super.onStop();
        mHuddleChatsManager.stopLiveUpdate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHuddleChatsManager.deleteObserver(this);
    }

    /**
     * Null lists the huddles about every item.
     */
    private String getItemIdFilter() {
        if (getArguments() != null && getArguments().getBoolean(BUNDLE_ALL_ITEMS)) {
            return null;
        }
        // The host must be a HuddleFilteredListActivity unless the fragment was made with
        // create(true). Called from onCreate, when the activity is already attached.
        return ((HuddleFilteredListActivity) getActivity()).getItemId();
    }

    /**
     * Called by the HuddleChatsManager when its huddles change, from a load or a live update.
     */
    @Override
    public void update(Observable observable, Object data) {
        // Skipped before onViewCreated and after detach. The adapter reads the manager's list
        // again when the view is next bound.
        if (getActivity() == null || mFrameLayoutWithState == null) {
            return;
        }
        // An empty result shows the EMPTY state rather than a blank list.
        mFrameLayoutWithState.setViewState(mHuddleChatsManager.getHuddles().isEmpty()
                ? FrameLayoutWithState.ViewState.EMPTY : FrameLayoutWithState.ViewState.CONTENT);
        mListAdapter.notifyDataSetChanged();
    }

    private void setupListView() {
        mList.setAdapter(mListAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The position indexes the manager's list, the same list the adapter drew the row
                // from.
                HuddleSummary huddleSummary = mHuddleChatsManager.getHuddles().get(position);
                startActivity(HuddleChatPrivateActivity.getIntent(getActivity(), huddleSummary._id, false));
            }
        });
    }

    private void loadRemoteDataIfNetworkConnection() {
        if (CommunicationUtility.isOnline(getActivity())) {
            beginLegacyStyleRemoteDataLoad();
        }
        else {
            // Ends the pull-to-refresh indicator even though no request was sent; otherwise it
            // keeps spinning.
            getPtrAttacher().setRefreshComplete();
            // Offline with a list already shown keeps that list instead of the error state.
            if (!mHasLoaded) {
                mFrameLayoutWithState.setViewState(FrameLayoutWithState.ViewState.ERROR);
            }
        }
    }

    private void beginLegacyStyleRemoteDataLoad() {
        WebApiResponseTaskListener<HuddleSummary[]> asyncGetListener = new WebApiResponseTaskListener<HuddleSummary[]>() {
            @Override
            public void onLoadComplete(Integer taskId, HuddleSummary[] response) {
                // The response can arrive after the fragment is detached.
                if (getActivity() == null) {
                    return;
                }
                // Ends the refresh indicator for both success and failure.
                getPtrAttacher().setRefreshComplete();
                if (response == null) {
                    XLog.e("FAIL");
                    Context context = getActivity();
                    Toast.makeText(context, "Error getting huddle data", Toast.LENGTH_SHORT).show();
                    if (!mHasLoaded) {
                        mFrameLayoutWithState.setViewState(FrameLayoutWithState.ViewState.ERROR);
                    }
                }
                else {
                    mHasLoaded = true;
                    // notifies this fragment through update()
                    mHuddleChatsManager.resetHuddleChats(response);
                }
            }
        };
        // Same filter as the live updates. Offset 0 and HUDDLES_LIMIT give one page of at most 100
        // huddles.
        HuddlesGetGroupsCall.doAsyncGet(getItemIdFilter(), 0, HUDDLES_LIMIT, asyncGetListener);
    }

    private void setupPtr(View view) {
        PullToRefreshLayout ptrLayout = (PullToRefreshLayout) view.findViewById(R.id.ptr_layout);
        // This fragment is the refresh listener, so a pull calls onRefreshStarted.
        ptrLayout.setPullToRefreshAttacher(getPtrAttacher(), this);
    }

    /**
     * The host activity must implement PullToRefreshAttacherHost.
     */
    private uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshAttacher getPtrAttacher() {
        return ((PullToRefreshAttacherHost) getActivity()).getPullToRefreshAttacher();
    }

    @Override
    public void onRefreshStarted(View ignore) {
        loadRemoteDataIfNetworkConnection();
    }

    private class HuddlesAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mHuddleChatsManager.getHuddles().size();
        }

        @Override
        public HuddleSummary getItem(int position) {
            return mHuddleChatsManager.getHuddles().get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are only positions, so they change when a huddle moves to the top.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // A recycled row already holds its ViewHolder in the tag and has its fonts applied, so
            // only new rows are inflated and set up.
            if (convertView == null) {
                convertView = getLayoutInflater(null).inflate(R.layout.list_item_huddle_summary, parent, false);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.huddle_summary_title);
                holder.people = (TextView) convertView.findViewById(R.id.huddle_summary_people);
                holder.lastMsg = (TextView) convertView.findViewById(R.id.huddle_summary_last_msg);
                holder.time = (TextView) convertView.findViewById(R.id.huddle_summary_time);
                convertView.setTag(holder);
                // Applied once per inflated row; recycled rows keep the font.
                FontUtil.overrideFonts(convertView);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            HuddleSummary huddleSummary = getItem(position);

            holder.title.setText(huddleSummary.title);
            holder.people.setText(huddleSummary.formatPeople());
            holder.lastMsg.setText(huddleSummary.getLastMessage());
            holder.time.setText(getTimeAgo(huddleSummary.lastUpdate));
            return convertView;
        }

        /**
         * Shows "?" when the timestamp cannot be parsed as ISO 8601, so one bad row does not stop
         * the list.
         */
        private String getTimeAgo(String iso8601TimeStr) {
            String timeAgoStr;
            try {
                Calendar calendar = DateUtils.ISO8601.toCalendar(iso8601TimeStr);
                timeAgoStr = DateUtils.formatTimeAgoIfLastWeek(calendar);
            } catch (ParseException e) {
                e.printStackTrace();
                timeAgoStr = "?";
            }
            return timeAgoStr;
        }

        private class ViewHolder {
            TextView title;
            TextView people;
            TextView lastMsg;
            TextView time;
        }
    }
}
