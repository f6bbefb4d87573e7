/*
 * Shows a drill-down list of event groups for one of three content types: live scores, results or
 * video. The list data comes from saved instance state, from the children of a group passed in the
 * arguments, or else from a remote call chosen by the type. Tapping a row with children pushes
 * another instance of this fragment holding that group, so deeper levels fill without a network
 * call. Tapping a leaf pushes a type-specific fragment for that group's id. The remote-load
 * listener switches the loading, error and empty views, and tapping the error view retries the
 * load.
 */
package com.galvezo.shared.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvezo.legacy.library.adapters.EventGroupsAdapter;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.model.EventGroup;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.util.CommunicationUtility;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.remote.webapi.galvezo.requests.EventGroupEventsCall;
import com.galvezo.shared.remote.webapi.galvezo.requests.EventGroupResultsCall;
import com.galvezo.shared.remote.webapi.galvezo.requests.EventGroupVideosCall;
import com.galvezo.shared.util.XLog;

import java.util.Arrays;

public class EventGroupHierarchyFragment extends FragmentAnimHack implements View.OnClickListener {

    public enum TypeToShow {
        LIVE_SCORES,
        RESULTS,
        VIDEO
    }

    private static final String BUNDLE_KEY_EVENT_GROUP = "BUNDLE_KEY_EVENT_GROUP";
    private static final String BUNDLE_KEY_TYPE_TO_SHOW = "BUNDLE_KEY_TYPE_TO_SHOW";

    /**
     * Duration in milliseconds shared by the loading view's fade-out and the list's fade-in.
     */
    private static int ANIMATION_MS = 300;

    /**
     * Bundle key under which onSaveInstanceState stores the adapter's data array and onCreate
     * reads it back.
     */
    private static String SAVED_STATE_DATA = "SAVED_STATE_DATA";

    private EventGroupsAdapter mAdapter;

    private TextView mEmptyMessage;

    private View mLoadingView;
    private View mErrorView;
    private View mEmptyView;
    private ListView mList;

    /**
     * Read from the arguments in onViewCreated; the remote load and row clicks both switch on it,
     * so they depend on onViewCreated having run first.
     */
    private TypeToShow mTypeToShow;

    /**
     * The group is optional: when given, this level lists its children directly instead of loading
     * them remotely. The type is required, and a null type throws before any arguments are set.
     */
    public static Fragment newInstance(EventGroup group, TypeToShow typeToShow) {
        Fragment frag = new EventGroupHierarchyFragment();
        Bundle args = new Bundle();
        if (group != null) { // if we already have a group, we want to be able to use it
            args.putSerializable(BUNDLE_KEY_EVENT_GROUP, group);
        }
        if (typeToShow == null) {
            throw new RuntimeException("this cant be null");
        }
        args.putSerializable(BUNDLE_KEY_TYPE_TO_SHOW, typeToShow);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created here rather than in onViewCreated, so rows it holds survive view
        // re-creation and onViewCreated can skip reloading them.
        mAdapter = new EventGroupsAdapter(new OnEventRowClickListener());
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(SAVED_STATE_DATA)) {
                // The saved value is cast to Object[] and copied into a new EventGroup[] with
                // Arrays.copyOf, so the adapter gets a correctly typed array whatever array type
                // the bundle hands back.
                Object[] dataPasser = (Object[])savedInstanceState.getSerializable(SAVED_STATE_DATA);
                EventGroup[] dataItems = Arrays.copyOf(dataPasser, dataPasser.length,
                        EventGroup[].class);
                mAdapter.setData(dataItems);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_event_hierarchy, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mList = (ListView)view.findViewById(R.id.fragment_event_hierarchy_list);
        mLoadingView = view.findViewById(R.id.fragment_event_hierarchy_list_progress);
        mErrorView = view.findViewById(R.id.fragment_event_hierarchy_list_error);
        mEmptyView = view.findViewById(R.id.fragment_event_hierarchy_list_empty);

        mEmptyMessage = (TextView)mEmptyView.findViewById(R.id.empty_message);

        mErrorView.setOnClickListener(this);

        mList.setAdapter(mAdapter);

        mTypeToShow = (TypeToShow)getArguments().getSerializable(BUNDLE_KEY_TYPE_TO_SHOW);

        // Each type sets its own empty-state text; the default branch is reached only if the enum
        // gains a value with no case here, and it fails fast.
        switch (mTypeToShow) {
            case LIVE_SCORES:
                mEmptyMessage.setText("Your teams have no upcoming games yet.");
                break;
            case RESULTS:
                mEmptyMessage.setText("This category has no results yet.");
                break;
            case VIDEO:
                mEmptyMessage.setText("No Videos available.");
                break;
            default:
                throw new RuntimeException("no matching case!:" + mTypeToShow.name());

        }

        // Three paths: rows restored in onCreate only fade the list in; a group in the arguments
        // supplies its children; otherwise the loading view shows and a remote load starts.
        if (mAdapter.getCount() == 0) {
            if (getArguments() != null && getArguments().containsKey(BUNDLE_KEY_EVENT_GROUP)) {
                EventGroup group = (EventGroup)getArguments().get(BUNDLE_KEY_EVENT_GROUP);
                mAdapter.setData(group.children);
                mAdapter.notifyDataSetInvalidated();
                animateInContentViewIfNotVis();
            } else {
                showLoadingView(true);
                loadRemoteDataIfNetworkConnection();
            }
        } else {
            animateInContentViewIfNotVis();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a non-empty adapter is saved, so an empty or failed list loads again when the
        // fragment is re-created.
        if (mAdapter.getCount() > 0) {
            outState.putSerializable(SAVED_STATE_DATA, mAdapter.getData());
        }
    }

    /**
     * Showing is immediate. Hiding fades the view from full to zero opacity over ANIMATION_MS and
     * sets it GONE when the fade ends, and does nothing if the view is not already visible.
     */
    private void showLoadingView(boolean toLoadingVis) {
        if (toLoadingVis) {
            mLoadingView.setVisibility(toLoadingVis ? View.VISIBLE : View.GONE);
        } else {
            if (mLoadingView.getVisibility() == View.VISIBLE) {
                Animation anim = new AlphaAnimation(1.0f, 0.0f);
                anim.setDuration(ANIMATION_MS);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {}

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mLoadingView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                });
                mLoadingView.startAnimation(anim);
            }
        }
    }

    private void animateInContentViewIfNotVis() {
        // The check stops a list that is already showing from replaying the fade-in when data is
        // set again.
        if (mList.getVisibility() != View.VISIBLE) {
            Animation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(ANIMATION_MS);
            mList.setVisibility(View.VISIBLE);
            mList.startAnimation(anim);
        }
    }

    private void loadRemoteDataIfNetworkConnection() {
        // When offline, the loading view fades out, a toast is shown and the error view appears;
        // tapping it calls this method again through onClick.
        if (CommunicationUtility.isOnline(getActivity())) {
            beginLegacyStyleRemoteDataLoad();
        } else {
            showLoadingView(false);
            Toast.makeText(getActivity(), R.string.no_network_loading_problem_toast_msg, Toast.LENGTH_SHORT).show();
            mErrorView.setVisibility(View.VISIBLE);
        }
    }

    private void beginLegacyStyleRemoteDataLoad() {
        // Shared by all three remote calls: a null result counts as failure and shows the error
        // view, an empty array shows the empty view, and any other array replaces the adapter data
        // and fades the list in.
        WebApiResponseTaskListener<EventGroup[]> taskListener = new WebApiResponseTaskListener<EventGroup[]>() {
            @Override
            public void onLoadComplete(Integer taskId, EventGroup[] webObject) {
                showLoadingView(false);
                if (webObject == null) {
                    XLog.e("FAIL");
                    // The fragment may be detached by the time the call returns, so the toast is
                    // skipped when there is no activity.
                    Context activity = getActivity();
                    if (activity != null) {
                        Toast.makeText(activity, "Error getting event data", Toast.LENGTH_SHORT).show();
                    }
                    mErrorView.setVisibility(View.VISIBLE);
                } else if (webObject.length == 0) {
                    mErrorView.setVisibility(View.GONE);
                    mEmptyView.setVisibility(View.VISIBLE);
                } else {
                    XLog.d("success");
                    mAdapter.setData(webObject);
                    mAdapter.notifyDataSetInvalidated();
                    mErrorView.setVisibility(View.GONE);
                    mEmptyView.setVisibility(View.GONE);
                    animateInContentViewIfNotVis();
                }
            }
        };

        // Live scores and results send the filtered id from getGroupIdForOnlyAstroAndGalvezo,
        // while video sends the app's group id unchanged.
        switch (mTypeToShow) {
            case LIVE_SCORES:
                EventGroupEventsCall forEvents = new EventGroupEventsCall();
                forEvents.doAsyncGet(getActivity(), getGroupIdForOnlyAstroAndGalvezo(), taskListener);
                break;
            case RESULTS:
                EventGroupResultsCall forResults = new EventGroupResultsCall();
                forResults.doAsyncGet(getActivity(), getGroupIdForOnlyAstroAndGalvezo(), taskListener);
                break;
            case VIDEO:
                EventGroupVideosCall forVideos = new EventGroupVideosCall();
                forVideos.doAsyncGet(getActivity(), AppController.getInstance().getGroupId(), taskListener);
                break;
            default:
                throw new RuntimeException("no matching case!:" + mTypeToShow.name());
        }
    }

    /**
     * Returns the app's group id, except that one hard-coded group id becomes null unless the app
     * id is one of two listed values. For example, with that group id and any other app id, the
     * live-score and result calls receive null.
     */
    String getGroupIdForOnlyAstroAndGalvezo() {
        String groupId = AppController.getInstance().getGroupId();
        if (groupId != null && groupId.equals("4d483d20ee59a7c1f5661c6a")) {
            // this group id is only passed on for the galvezo and astro apps:
            if (!AppController.getInstance().getGalvezoAppId().equals("galvezo-android")
                    && !AppController.getInstance().getGalvezoAppId().equals("astro-android")) {
                groupId = null;
            }
        }
        if (groupId == null) {
            groupId = null;
        }
        return groupId;
    }

    @Override
    public void onClick(View v) {
        // The error view is the only view given this listener, and a tap on it retries the load.
        int id = v.getId();
        if (id == R.id.fragment_event_hierarchy_list_error) {
            loadRemoteDataIfNetworkConnection();
        }
    }

    /**
     * Replaces the root navigation container, sliding the new fragment in and this one out, with
     * fades when the back stack pops. The back-stack entry lets Back return to this level.
     */
    private void showNextFragment(Fragment toWhat) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction trans = fm.beginTransaction();
        trans.setCustomAnimations(R.anim.slide_in_right_to_left,
                R.anim.slide_out_right_to_left,
                R.anim.fade_in,
                R.anim.fade_out);
        trans.replace(R.id.root_nav_activity_fragment_holder,
                toWhat,
                "hierarchyFragmentTag");
        trans.addToBackStack("hierarchyFragmentBackTag");
        trans.commit();
    }

    private class OnEventRowClickListener implements EventGroupsAdapter.OnRowClickListener {
        @Override
        public void onRowClicked(int rowPosition) {
            // rowPosition indexes straight into the adapter's current data array.
            EventGroup eventGroup = mAdapter.getData()[rowPosition];

            // first, we want to determine if we have children. if we do, we want to keep on digging
            // to our right:
            if (eventGroup.children != null && eventGroup.children.length > 0) { // we have kids
                // Example: a row whose group has three children opens a new level that lists those
                // three groups at once, with no load.
                Fragment nextFragment = EventGroupHierarchyFragment.newInstance(eventGroup,
                        mTypeToShow);
                showNextFragment(nextFragment);
            } else {
                // we are at a leaf - lets now display the data for this group to the right:
                String groupId = eventGroup.id;
                Fragment nextFragment = null;
                // The leaf's id goes to an upcoming-events, results or feed fragment, according to
                // the type this level was built with.
                switch (mTypeToShow) {
                    case LIVE_SCORES:
                        nextFragment = UpcomingEventsByGroupIdFragment.newInstance(groupId, null);
                        break;
                    case RESULTS:
                        nextFragment = EventResultsByGroupIdFragment.newInstance(groupId, null);
                        break;
                    case VIDEO:
                        nextFragment = FeedListByGroupIdFragment.createFragment(groupId, true);
                        break;
                    default:
                        throw new RuntimeException("has to have a type here");
                }
                showNextFragment(nextFragment);
            }
        }
    }
}
