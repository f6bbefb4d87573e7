/*
 * Lists hosted huddle summaries fetched from the web API and shows loading, error, empty and
 * content states through a FrameLayoutWithState. onCreate restores a saved summary array, and
 * onStart fetches only when none is held; the error view's click and pull-to-refresh both start
 * the fetch again. The fetch callback stores the response in mHostedHuddleSummaries, which the
 * inner adapter reads on every redraw and the item click handler indexes by position. When exactly
 * one huddle comes back and auto-forward is on, that huddle's chat opens and the activity finishes
 * instead of showing the list. The parent fragment, or the activity when there is none, must
 * implement HostedHuddleListFragmentHolder, and the activity must implement
 * PullToRefreshAttacherHost.
 */
package com.galvezo.shared.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.util.CommunicationUtility;
import com.galvezo.legacy.library.util.FontUtil;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.activities.HuddleChatHostedActivity;
import com.galvezo.shared.remote.picasso.PicassoFix;
import com.galvezo.shared.remote.webapi.galvezo.requests.HostedHuddleListCall;
import com.galvezo.shared.remote.webapi.galvezo.response.HostedHuddleSummary;
import com.galvezo.shared.ui.view.widgets.FrameLayoutWithState;
import com.galvezo.shared.ui.view.widgets.PullToRefreshAttacherHost;
import com.galvezo.shared.util.DateUtils;
import com.galvezo.shared.util.XLog;
import com.galvezo.shared.util.image.ImageHelper;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Calendar;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

public class HostedHuddlesListFragment extends FragmentAnimHack implements PullToRefreshAttacher.OnRefreshListener {

    /**
     * beginLegacyStyleRemoteDataLoad casts the parent fragment, or the activity when there is no
     * parent, to this type. One of them must implement it, or the cast throws ClassCastException.
     */
    public interface HostedHuddleListFragmentHolder {
        public String getFilterHostedHuddleListById(); // return null or an event id if you want to filter.
    }

    public static final String SAVED_STATE_HOSTED_HUDDLES = "SAVED_STATE_HOSTED_HUDDLES";

    private static Picasso sPicasso;

    static {
        // One Picasso instance, built once when the class loads, is shared by every instance of
        // this fragment. Image-load failures from all list rows are logged through
        // PicassoListener.
        sPicasso = PicassoFix.getSafeBuilder()
                .listener(new PicassoListener())
                .build();
    }

    private ListView mList;
    /**
     * The adapter holds no data of its own and reads mHostedHuddleSummaries each time. Replacing
     * that array and then notifying the adapter is how the list changes.
     */
    private BaseAdapter mListAdapter = new HostedHuddlesAdapter();
    /**
     * Null until it is restored or loaded. A successful response with no huddles leaves an empty
     * array here.
     */
    private HostedHuddleSummary[] mHostedHuddleSummaries = null;
    private FrameLayoutWithState mFrameLayoutWithState;

    /**
     * When true, a result of exactly one huddle opens that huddle directly.
     * HuddleHostedTypeSwitcherFragment sets this to false.
     */
    private boolean autoforward = true;

    public void setAutoForward(boolean autoforward) {
        this.autoforward = autoforward;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.containsKey(SAVED_STATE_HOSTED_HUDDLES)) {
            // The array is read as Object[] and copied with Arrays.copyOf into a
            // HostedHuddleSummary[]. This gives a correctly typed array whatever array type the
            // bundle returns, as long as each element is a HostedHuddleSummary.
            Object[] savedData = (Object[]) savedInstanceState.getSerializable(SAVED_STATE_HOSTED_HUDDLES);
            mHostedHuddleSummaries = Arrays.copyOf(savedData, savedData.length, HostedHuddleSummary[].class);
        }
    }

    public static class PicassoListener implements Picasso.Listener {

        @Override
        public void onImageLoadFailed(Picasso picasso, Uri uri, Exception e) {
            XLog.w("Image load failed: " + uri + " : " + e.getMessage());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Two specific host package names get the alternative layout, and every other app gets the
        // standard one. Both layouts must contain root_state, huddles_hosted_summary_list and
        // ptr_layout, because onViewCreated looks them up.
        if (getActivity().getPackageName().equals("com.cricinfo.mobile") || getActivity().getPackageName().equals("com.astro.stadium.activities")) {
            return inflater.inflate(R.layout.fragment_game_huddles, container, false);
        }
        else {
            return inflater.inflate(R.layout.fragment_hosted_huddles, container, false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mFrameLayoutWithState = (FrameLayoutWithState) view.findViewById(R.id.root_state);
        // Tapping the error state retries the fetch. While still offline it simply stays in ERROR.
        mFrameLayoutWithState.setOnClickForError(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadRemoteDataIfNetworkConnection();
            }
        });
        mList = (ListView) view.findViewById(R.id.huddles_hosted_summary_list);
        // setupPtr also needs the activity attached, because getPtrAttacher throws when it is not.
        setupListView();
        setupPtr(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A summary array restored in onCreate is shown straight away without a fetch. A null or
        // empty array shows LOADING and fetches.
        if (mHostedHuddleSummaries == null || mHostedHuddleSummaries.length == 0) {
            mFrameLayoutWithState.setViewState(FrameLayoutWithState.ViewState.LOADING);
            loadRemoteDataIfNetworkConnection();
        }
        else {
            mFrameLayoutWithState.setViewState(FrameLayoutWithState.ViewState.CONTENT);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a non-empty array is saved, so an empty result is fetched again after recreation.
        if (mHostedHuddleSummaries != null && mHostedHuddleSummaries.length != 0) {
            outState.putSerializable(SAVED_STATE_HOSTED_HUDDLES, mHostedHuddleSummaries);
        }
    }

    private void setupListView() {
        mList.setAdapter(mListAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The position indexes straight into mHostedHuddleSummaries, the same array the
                // adapter draws from, to open the chat for the tapped huddle's id, event id and
                // title.
                startActivity(HuddleChatHostedActivity.getIntent(getActivity(), mHostedHuddleSummaries[position]._id, false, mHostedHuddleSummaries[position].eventid, mHostedHuddleSummaries[position].title));
            }
        });
    }

    private void loadRemoteDataIfNetworkConnection() {
        // When offline, the ERROR state is shown, and its click listener calls back here to retry.
        if (CommunicationUtility.isOnline(getActivity())) {
            beginLegacyStyleRemoteDataLoad(false);
        }
        else {
            mFrameLayoutWithState.setViewState(FrameLayoutWithState.ViewState.ERROR);
        }
    }

    protected void beginLegacyStyleRemoteDataLoad(boolean reloadAll) {

        // Only NOT_INIT is moved to LOADING here, so a refresh over existing content keeps that
        // content visible while the request runs.
        if(mFrameLayoutWithState.getViewState() == FrameLayoutWithState.ViewState.NOT_INIT) {
            XLog.d("viewstate here");
            mFrameLayoutWithState.setViewState(FrameLayoutWithState.ViewState.LOADING);
        }
        WebApiResponseTaskListener<HostedHuddleSummary[]> asyncGetListener = new WebApiResponseTaskListener<HostedHuddleSummary[]>() {
            @Override
            public void onLoadComplete(Integer taskId, HostedHuddleSummary[] response) {

                // The response can arrive after the fragment has detached. Returning early here
                // also keeps getPtrAttacher from throwing on a null activity.
                if (getActivity() == null) {
                    // activity no longer attached
                    return;
                }

                // The refresh indicator is stopped for every response that reaches this point,
                // success or failure, before visibility is checked.
                getPtrAttacher().setRefreshComplete();
                // A response that arrives while the fragment is not visible is dropped, data
                // included, so mHostedHuddleSummaries keeps its earlier value.
                if (isVisible()) {
                    // update UI
                    if (response == null) {
                        XLog.e("FAIL");
                        Context context = getActivity();
                        if(context != null) {
                            Toast.makeText(context, "Error getting hosted huddle data", Toast.LENGTH_SHORT).show();
                        }
                        // The error state appears only when no earlier data exists. After a failed
                        // refresh the old list stays and only the toast shows.
                        if (mHostedHuddleSummaries == null) {
                            mFrameLayoutWithState.setViewState(FrameLayoutWithState.ViewState.ERROR);
                        }
                        // allow the caller to retry load
                    }
                    else {
                        // For example, a response of length 0 shows EMPTY, while one of length 3
                        // shows CONTENT and then invalidates the list.
                        if(response.length == 0) {
                            mFrameLayoutWithState.setViewState(FrameLayoutWithState.ViewState.EMPTY);
                        }
                        else {
                            XLog.d("viewstate here (content)");
                            mFrameLayoutWithState.setViewState(FrameLayoutWithState.ViewState.CONTENT);
                        }
                        mHostedHuddleSummaries = response;
                        // just one hosted huddle? jump straight in
                        if (mHostedHuddleSummaries.length == 1 && autoforward) {
                            // The chat is started before the activity is finished, so leaving the
                            // chat does not return to this list.
                            startActivity(HuddleChatHostedActivity.getIntent(getActivity(), mHostedHuddleSummaries[0]._id, false, mHostedHuddleSummaries[0].eventid, mHostedHuddleSummaries[0].title));
                            getActivity().finish();
                        }
                        else {
                            // The ListView then rebuilds itself from the adapter's new count and
                            // rows.
                            mListAdapter.notifyDataSetInvalidated();
                        }
                    }
                }
            }
        };
        String eventIdToFilterBy;
        // The parent fragment takes precedence over the activity as the filter source, so inside
        // HuddleHostedTypeSwitcherFragment its filter is the one used.
        if (getParentFragment() != null) {
            eventIdToFilterBy = ((HostedHuddleListFragmentHolder)getParentFragment()).getFilterHostedHuddleListById();
        }
        else {
            eventIdToFilterBy = ((HostedHuddleListFragmentHolder)getActivity()).getFilterHostedHuddleListById();
        }
        HostedHuddleListCall.doAsyncGet(0, 100, eventIdToFilterBy, asyncGetListener);
    }

    private void setupPtr(View view) {
        PullToRefreshLayout ptrLayout = (PullToRefreshLayout) view.findViewById(R.id.ptr_layout);
        ptrLayout.setPullToRefreshAttacher(getPtrAttacher(), this);
    }

    /**
     * Throws rather than returning null when detached. The load callback reaches it only after its
     * own activity check.
     */
    private uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshAttacher getPtrAttacher() {
        if (getActivity() == null) {
            throw new RuntimeException("Activity == null here");
        }
        return ((PullToRefreshAttacherHost) getActivity()).getPullToRefreshAttacher();
    }

    @Override
    public void onRefreshStarted(View ignore) {
        beginLegacyStyleRemoteDataLoad(true);
    }

    /**
     * Binds each summary to a recycled row showing the huddle title, the event title, the relative
     * update time and the rounded event image.
     */
    private class HostedHuddlesAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null array counts as zero rows, so the list is empty before the first load.
            return mHostedHuddleSummaries == null ? 0 : mHostedHuddleSummaries.length;
        }

        @Override
        public HostedHuddleSummary getItem(int position) {
            return mHostedHuddleSummaries[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // A row is inflated, and its views cached in a ViewHolder tag, only when no recycled
            // view is passed in. Fonts are therefore overridden once per inflated row, not on
            // every bind.
            if (convertView == null) {
                convertView = getLayoutInflater(null).inflate(R.layout.list_item_huddle_hosted_summary, parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.huddle_hosted_summary_image);
                holder.huddleTitle = (TextView) convertView.findViewById(R.id.huddle_hosted_summary_huddle_title);
                holder.eventTitle = (TextView) convertView.findViewById(R.id.huddle_hosted_summary_event_title);
                holder.time = (TextView) convertView.findViewById(R.id.huddle_hosted_summary_time);
                convertView.setTag(holder);
                FontUtil.overrideFonts(convertView);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            HostedHuddleSummary huddleSummary = getItem(position);

            holder.huddleTitle.setText(huddleSummary.title);
            holder.eventTitle.setText(huddleSummary.event.title);
            holder.time.setText(getTimeAgo(huddleSummary.lastUpdate));

            // Uses the shared sPicasso instance; the rounded placeholder shows until the event
            // image arrives. Loading into a recycled ImageView replaces its earlier request.
            sPicasso.load(huddleSummary.event.image)
                    .transform(new ImageHelper.RoundedCornersTransformation())
                    .placeholder(R.drawable.shape_rounded_corners)
                    .into(holder.image);
            return convertView;
        }

        /**
         * Parses the ISO 8601 string and formats it with DateUtils.formatTimeAgoIfLastWeek. An
         * unparseable timestamp shows "?" instead of failing the row.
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
            ImageView image;
            TextView huddleTitle;
            TextView eventTitle;
            TextView time;
        }
    }
}
