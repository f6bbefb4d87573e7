/*
 * Shows the recommended news feed, switching between a start screen of buttons and the loaded list
 * depending on the stored "HasLikes" preference. onCreateView finds the views, styles and wires
 * the buttons, and attaches the adapter it shares with the base list class. Each onResume then
 * decides whether to empty the list, hide the start buttons, or start a first load. Between
 * onCreate and onDestroy the fragment listens on the default EventBus, so a Facebook connection
 * can hide the Facebook button and start loading once likes exist. A successful first load from
 * NewsAllCall hides all start buttons, and the two buttons lead to the parent MainFeedFragment or
 * to the Facebook association dialog.
 */
package com.galvezo.legacy.library.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.galvezo.legacy.library.application.ApplicationBase;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.util.Constants;
import com.galvezo.legacy.library.util.FontUtil;
import com.galvezo.legacy.library.util.SharedPreferencesUtil;
import com.galvezo.shared.activities.ApplicationRootNavActivity;
import com.galvezo.shared.model.LikesChangeTracker;
import com.galvezo.shared.remote.facebook.FbConnectHelper;
import com.galvezo.shared.remote.webapi.galvezo.requests.NewsAllCall;
import com.galvezo.shared.util.XLog;

import de.greenrobot.event.EventBus;

@SuppressWarnings("unused")
public class FeedRecommendedListFragment extends FeedListFragmentBase implements View.OnClickListener {

    // view stuff
    private View mStartButtonsViewGroup;
    private Button mButtonPickTeams;
    private Button mButtonFacebookGet;

    ////////////////////////////////
    // Life Cycle
    ////////////////////////////////

    @Override
   public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        XLog.d();
        // Registering here, paired with unregistering in onDestroy, keeps onEvent delivery alive
        // for the whole fragment life, across view recreation.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        XLog.d();
        // mView must be set before getViewHandles, setFonts and setListeners, since all three look
        // up or use views inside it.
        mView = inflater.inflate(R.layout.fragment_main_recommended_list, container, false);

        getViewHandles();
        setFonts();
        setListeners();

        initializeInOnCreateView(inflater);
        setupWebViewHeader(false);
        // mList comes from getViewHandles above, so this must follow it; passing this as the item
        // click listener means the class hierarchy implements that callback.
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);

        return mView;
    }

    //////////////////////////////////////////////////////////////////////////////////
    //
    // onResume()
    //
    //////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onResume() {

        XLog.d();
        super.onResume();

        //If we don't have likes, clear out the list. Do it here (and NOT in the single use OnCreate())
        if (!SharedPreferencesUtil.getPreferences(getActivity()).getBoolean("HasLikes", false)) {
            // Runs on every resume rather than once, so the feed empties whenever "HasLikes" has
            // turned false since the last visit; the null check skips clearing before any list
            // exists.
            if (mNewsItemList != null) {
                mNewsItemList.clear();
                mProgress.setVisibility(View.GONE);
                mAdapter.clear();
                mAdapter.notifyDataSetChanged();
                hideFlyerHeaderView();
            }
        }

        if (SharedPreferencesUtil.getPreferences(getActivity()).getBoolean("HasLikes", false)) {
            mStartButtonsViewGroup.setVisibility(View.GONE);
            mButtonFacebookGet.setVisibility(View.GONE);
            mButtonPickTeams.setVisibility(View.GONE);

            // Example: resuming with 20 items and the tracker flag false does nothing; with the
            // flag true a fresh first load starts.
            if (mNewsItemList == null ||
                mNewsItemList.size() == 0 ||
                LikesChangeTracker.sHasLikesBeenUpdatedSinceLastFeedListLoad) {
                firstLoadItemsIfNetworkConnection();
                // The flag is reset as soon as the load starts, not when it finishes, so a failed
                // load is retried on the next resume only if the list is still empty.
                LikesChangeTracker.sHasLikesBeenUpdatedSinceLastFeedListLoad = false;
            }

        } else {
            // Without likes, pick-teams always shows, and the Facebook button shows only while no
            // Facebook account is associated.
            if (FbConnectHelper.hasUserAssociatedFbAccount()) {
                mStartButtonsViewGroup.setVisibility(View.VISIBLE);
                mButtonFacebookGet.setVisibility(View.GONE);
                mButtonPickTeams.setVisibility(View.VISIBLE);
            } else {
                mStartButtonsViewGroup.setVisibility(View.VISIBLE);
                mButtonFacebookGet.setVisibility(View.VISIBLE);
                mButtonPickTeams.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPause() {

        super.onPause();
        XLog.d();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        XLog.d();
        EventBus.getDefault().unregister(this);
    }

    //////////////////////////////////////////////////////////////////////////////////
    //
    // INHERITED METHODS
    //
    //////////////////////////////////////////////////////////////////////////////////
    @Override
    protected int getListType() {
        return Constants.LIST_TYPE_RECOMENDED;
    }

    @Override
    protected String getEventGroupId() {
        return AppController.getInstance().getGroupId();
    }

    //////////////////////////////////////////////////////////////////////////////////
    //
    // PRIVATE METHODS
    //
    //////////////////////////////////////////////////////////////////////////////////
    protected void getViewHandles() {
        // These ids must exist in fragment_main_recommended_list; the later visibility and
        // listener calls use the results without null checks.
        mErrorView = mView.findViewById(R.id.legacy_feed_list_error);
        mEmptyView = mView.findViewById(R.id.legacy_feed_list_empty);
        mList = (ListView) mView.findViewById(R.id.main_recommended_list);
        mProgress = mView.findViewById(R.id.main_recommended_list_progress);
        mStartButtonsViewGroup = mView.findViewById(R.id.main_recommended_list_startbuttons);
        mButtonPickTeams = (Button) mView.findViewById(R.id.fragment_main_recommended_list_btn_pickteams);
        mButtonFacebookGet = (Button) mView.findViewById(R.id.fragment_main_recommended_list_btn_facebookget);
    }

    protected void setListeners() {
        mButtonFacebookGet.setOnClickListener(this);
        mButtonPickTeams.setOnClickListener(this);
    }

    //////////////////////////////////////////////////////////////////////////////////
    //
    // private service methods
    //
    //////////////////////////////////////////////////////////////////////////////////
    private void showFacebookDialog() {
        // The cast requires the host activity to be an ApplicationRootNavActivity, or a
        // ClassCastException is thrown.
        mProgress.setVisibility(View.GONE);
        ((ApplicationRootNavActivity)getActivity()).getFbConnectHelper().showAssociateFacebookDialog(R.string.facebook_default_prompt_text);
    }

    /**
     * EventBus delivers this by its method name and parameter type; it hides the Facebook button
     * and, when likes exist and the list is empty or null, starts the first load.
     */
    public void onEvent(FbConnectHelper.EventFacebookConnected event) {
        if (FbConnectHelper.hasUserAssociatedFbAccount()) {
            mButtonFacebookGet.setVisibility(View.GONE);
        }

        if (SharedPreferencesUtil.getPreferences(ApplicationBase.getAppContext()).getBoolean("HasLikes", false)) {
            if (mNewsItemList == null || mNewsItemList.size() == 0) {
                firstLoadItemsIfNetworkConnection();
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////////////
    //
    // Service Handler Interface Methods
    //
    //////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onSuccess(NewsAllCall.Result result) {
        // The base class handles the result first; only a FIRST_LOAD hides the start buttons, so
        // other load types leave their visibility as it is.
        super.onSuccess(result);
        if (result.loadType == NewsAllCall.LoadType.FIRST_LOAD) {
            mStartButtonsViewGroup.setVisibility(View.GONE);
            mButtonFacebookGet.setVisibility(View.GONE);
            mButtonPickTeams.setVisibility(View.GONE);
        }
    }

    //////////////////////////////////////////////////////////////////////////////////
    //
    // onClick() (Android onClick callback method)
    //
    //////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onClick(View v) {

        // Base click handling runs first for every view, then the two button ids are checked here.
        super.onClick(v);

        // The pick-teams branch casts the parent fragment, so this fragment must be nested inside
        // a MainFeedFragment.
        if (v.getId() == R.id.fragment_main_recommended_list_btn_pickteams) {
            // launch the addLikes fragment
            ((MainFeedFragment)getParentFragment()).addLikesOrPickTeamsButtonPressed();
        } else if (v.getId() == R.id.fragment_main_recommended_list_btn_facebookget) {
            showFacebookDialog();
        }
    }

    //////////////////////////////////////////////////////////////////////////////////
    //
    // getAdHolderId()
    //
    //////////////////////////////////////////////////////////////////////////////////
    @Override
    public int getAdHolderId() {
        // Names the container in this layout that the base class fills with its ad.
        return R.id.fragment_main_recommended_list_ad_holder;
    }

    //////////////////////////////////////////////////////////////////////////////////
    //
    // OTHER PRIVATE METHODS
    //
    //////////////////////////////////////////////////////////////////////////////////
    protected void setFonts() {

        // Both buttons get the same font asset; this runs after getViewHandles, so the button
        // fields are already set.
        FontUtil.getInstance().setButtonFont(mButtonPickTeams, getActivity(), "fonts/HelveticaNeue-Bold.otf");
        FontUtil.getInstance().setButtonFont(mButtonFacebookGet, getActivity(), "fonts/HelveticaNeue-Bold.otf");
    }
}
