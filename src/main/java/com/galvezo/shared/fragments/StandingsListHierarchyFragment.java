/*
 * Browses a tree of event groups one level per fragment. A root instance, built without a group,
 * fetches the top groups from the remote web API. A child instance lists the children of the
 * EventGroup in its arguments. Tapping a row pushes either another instance for that group or,
 * when the group has no children, a LeagueTableFragment. The adapter's array is saved in
 * onSaveInstanceState and restored in onCreate, so a recreated fragment shows it without loading
 * again. Loading, error and empty views are switched as results arrive, and tapping the error view
 * retries the load.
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
import com.galvezo.shared.remote.webapi.galvezo.requests.EventsGroupStandingsListCall;
import com.galvezo.shared.util.XLog;

import java.util.Arrays;

public class StandingsListHierarchyFragment extends FragmentAnimHack implements View.OnClickListener {


    private static final String BUNDLE_KEY_EVENT_GROUP = "BUNDLE_KEY_EVENT_GROUP";
    /**
     * Length of both the loading-view fade-out and the list fade-in.
     */
    private static int ANIMATION_MS = 300;
    /**
     * Key under which the adapter's EventGroup array survives recreation.
     */
    private static String SAVED_STATE_DATA = "SAVED_STATE_DATA";
    private EventGroupsAdapter mAdapter;
    private ListView mList;
    private TextView mEmptyMessage;
    private View mLoadingView;
    private View mErrorView;
    private View mEmptyView;

    /**
     * Maps a tapped row position to the same index in the adapter's current array and pushes the
     * next level of the tree.
     */
    private class OnEventRowClickListener implements EventGroupsAdapter.OnRowClickListener {

        @Override
        public void onRowClicked(int position) {
            EventGroup eventGroup = mAdapter.getData()[position];
            // A null or empty children array marks a leaf group, which opens its league table
            // instead of another list.
            if (eventGroup.children != null && eventGroup.children.length > 0) {
                Fragment fragment = newInstance(eventGroup);
                showNextFragment(fragment);
            } else {
                Fragment fragment = LeagueTableFragment.newInstance(eventGroup.id, eventGroup.name);
                showNextFragment(fragment);
            }
        }
    }

    /** Fragment showing the children of the given group, or the root list when the group is null */
    public static Fragment newInstance(EventGroup eventGroup) {
        Fragment fragment = new StandingsListHierarchyFragment();
        Bundle bundle = new Bundle();
        if (eventGroup != null) {
            bundle.putSerializable(BUNDLE_KEY_EVENT_GROUP, eventGroup);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built before any view exists, so data restored below is already in place when
        // onViewCreated checks the count.
        mAdapter = new EventGroupsAdapter(new OnEventRowClickListener());

        if (savedInstanceState != null && savedInstanceState.containsKey(SAVED_STATE_DATA)) {
            Object[] savedData = (Object[]) savedInstanceState.getSerializable(SAVED_STATE_DATA);
            // The restored array is copied into a new EventGroup[] of the same length, so the
            // adapter gets a typed array whatever array type the bundle returns.
            EventGroup[] data = Arrays.copyOf(savedData, savedData.length, EventGroup[].class);
            mAdapter.setData(data);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return
                inflater.inflate(
                        R.layout.fragment_event_hierarchy, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        mList = (ListView) v.findViewById(R.id.fragment_event_hierarchy_list);
        mLoadingView = v.findViewById(R.id.fragment_event_hierarchy_list_progress);
        mErrorView = v.findViewById(R.id.fragment_event_hierarchy_list_error);
        mEmptyView = v.findViewById(R.id.fragment_event_hierarchy_list_empty);
        // The empty message lives inside mEmptyView, so it is looked up there rather than in the
        // root view.
        mEmptyMessage = (TextView) mEmptyView.findViewById(R.id.empty_message);
        mErrorView.setOnClickListener(this);
        mList.setAdapter(mAdapter);
        mEmptyMessage.setText("No leagues available.");


        // A non-empty adapter means the data was restored or kept from an earlier view, so only
        // the fade-in is needed.
        if (mAdapter.getCount() == 0) {

            // if the arguments passed in for this instance said:
            // (1) this represents a particular data item, simply load and display it
            if (getArguments() != null && getArguments().containsKey(BUNDLE_KEY_EVENT_GROUP)) {
                EventGroup eventGroup = (EventGroup) getArguments().get(BUNDLE_KEY_EVENT_GROUP);

                mAdapter.setData(eventGroup.children);
                // Invalidate rather than a data-change notice, so the ListView rebuilds its rows
                // from the new array.
                mAdapter.notifyDataSetInvalidated();
                animateInContentViewIfNotVis();
            } else {
                // (2) this is the root, so show loading and fetch the groups from the remote server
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
        // Only a non-empty list is saved; an empty or failed load is fetched again after
        // recreation.
        if (mAdapter.getCount() > 0) {
            outState.putSerializable(SAVED_STATE_DATA, mAdapter.getData());
        }
    }

    private void showLoadingView(boolean show) {
        // Showing is immediate. Hiding fades out over ANIMATION_MS and sets GONE when the fade
        // ends, and only if the view is visible now; otherwise nothing happens.
        if (show) {
            mLoadingView.setVisibility(show ? View.VISIBLE : View.GONE);
        } else if (mLoadingView.getVisibility() == View.VISIBLE) {
            Animation anim = new AlphaAnimation(1f, 0f);
            anim.setDuration(ANIMATION_MS);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mLoadingView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            mLoadingView.startAnimation(anim);
        }
    }

    private void animateInContentViewIfNotVis() {
        // The visibility check keeps repeated calls, such as a retry after a result, from
        // restarting the fade on a list already shown.
        if (mList.getVisibility() != View.VISIBLE) {
            Animation anim = new AlphaAnimation(0f, 1f);
            anim.setDuration(ANIMATION_MS);
            mList.setVisibility(View.VISIBLE);
            mList.startAnimation(anim);
        }
    }

    private void loadRemoteDataIfNetworkConnection() {
        // When offline, no request is made: the spinner is hidden, a toast is shown and the error
        // view appears, and tapping it runs this method again.
        if (CommunicationUtility.isOnline(getActivity())) {
            beginLegacyStyleRemoteDataLoad();

        } else {
            showLoadingView(false);

            Toast.makeText
                    (
                            getActivity(),
                            R.string.no_network_loading_problem_toast_msg,
                            Toast.LENGTH_SHORT
                    ).show();
            mErrorView.setVisibility(View.VISIBLE);
        }

    }


    private void beginLegacyStyleRemoteDataLoad() {

                WebApiResponseTaskListener<EventGroup[]> resultsListener = new WebApiResponseTaskListener<EventGroup[]>() {

                    @Override
                    public void onLoadComplete(Integer taskId, EventGroup[] eventGroups) {

                        showLoadingView(false);

                        // A null array is treated as a failed call; the activity is checked
                        // because the fragment may be detached when the result arrives.
                        if (eventGroups == null) {
                            XLog.e("FAIL");
                            Context context = getActivity();
                            if (context != null) {
                                 Toast.makeText(context, "Error getting event data", Toast.LENGTH_SHORT).show();
                            }
                            mErrorView.setVisibility(View.VISIBLE);
                        } else if (eventGroups.length == 0) {
                            mEmptyView.setVisibility(View.VISIBLE);
                        } else {
                            XLog.d("success");
                            mAdapter.setData(eventGroups);
                            mAdapter.notifyDataSetInvalidated();
                            // Hides the error and empty views left from an earlier attempt before
                            // the list fades in.
                            mErrorView.setVisibility(View.GONE);
                            mEmptyView.setVisibility(View.GONE);
                            animateInContentViewIfNotVis();
                        }

                    }
                };

       // The group id goes through getGroupIdForOnlyAstroAndGalvezo before the call, so it may
       // reach the request as null.
       new EventsGroupStandingsListCall().doAsyncGet(getActivity(), getGroupIdForOnlyAstroAndGalvezo("4d483d1fee59a7c1f5661c00"), resultsListener);



    }

    /**
     * Returns null only when the id equals the single literal checked here and the app id is
     * neither of the two listed values; any other id, or a null id, is returned unchanged.
     */
    String getGroupIdForOnlyAstroAndGalvezo(String premiershipLeaguesGroupIdFromWebApi) {
        if (null  != premiershipLeaguesGroupIdFromWebApi
                && premiershipLeaguesGroupIdFromWebApi.equals("4d483d20ee59a7c1f5661c6a")
                && !AppController.getInstance().getGalvezoAppId().equals("galvezo-android")
                && !AppController.getInstance().getGalvezoAppId().equals("astro-android")){
            premiershipLeaguesGroupIdFromWebApi = null;
        }
        return premiershipLeaguesGroupIdFromWebApi == null ? null : premiershipLeaguesGroupIdFromWebApi;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fragment_event_hierarchy_list_error) {
            loadRemoteDataIfNetworkConnection();
        }
    }

    /**
     * Replaces whatever is in the activity's root_nav_activity_fragment_holder and adds the step
     * to the back stack, so Back returns to this level. The activity must be attached and hold
     * that container.
     */
    private void showNextFragment(Fragment fragment) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_right_to_left,
                R.anim.slide_out_right_to_left, R.anim.fade_in, R.anim.fade_out);
        ft.replace(R.id.root_nav_activity_fragment_holder, fragment, "hierarchyFragmentTag");
        ft.addToBackStack("hierarchyFragmentBackTag");
        ft.commit();
    }
}
