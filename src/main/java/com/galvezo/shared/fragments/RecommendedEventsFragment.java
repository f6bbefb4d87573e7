/*
 * Shows recommended events as paged event cards. When there are none, it adds buttons to pick
 * teams or to link Facebook. Clicks from the inherited card list and from these buttons both reach
 * onClick. A Facebook connection event hides the Facebook button. Once the HasLikes preference is
 * true, that event also hides the empty state and refreshes the list.
 */
package com.galvezo.shared.fragments;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvezo.legacy.library.activities.LikesCheckListFragmentActivity;
import com.galvezo.legacy.library.activities.LikesHierarchyFragmentActivity;
import com.galvezo.legacy.library.application.ApplicationBase;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.model.EventItem;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.util.SharedPreferencesUtil;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.activities.ApplicationRootNavActivity;
import com.galvezo.shared.remote.facebook.FbConnectHelper;
import com.galvezo.shared.remote.webapi.galvezo.requests.EventsRecommendedCall;
import com.galvezo.shared.ui.nav.FragmentFactory;

public class RecommendedEventsFragment extends RootEventCardsFragment {

    private View mPickTeamsBut;
    private View mFbBut;

    @Override
    protected void doWebCall(WebApiResponseTaskListener<EventItem[]> listener, int offset) {
        doAsyncGet(new EventsRecommendedCall(), offset, listener);
    }
    @Override
    protected String getEmptyDataTitle() {
        return getString(R.string.no_data_no_recommended_events);
    }

    @Override
    protected String getEmptyDataDetail() {
        return getString(R.string.no_data_no_recommended_events_detail);
    }

    @Override
    protected void inflateExtraEmptyView(ViewGroup root) {
        // The buttons are inflated straight into the empty-state root, and the fragment itself
        // listens for their clicks.
        LayoutInflater inflater = getLayoutInflater(null);
        inflater.inflate(R.layout.include_empty_recommended_buttons, root, true);
        mPickTeamsBut = root.findViewById(R.id.include_no_likes_pick_teams);
        mFbBut = root.findViewById(R.id.include_no_likes_get_from_facebook);
        mPickTeamsBut.setOnClickListener(this);
        mFbBut.setOnClickListener(this);
        // The Facebook button is hidden when an account is already linked, and onEvent hides it
        // again after a later connection.
        if (FbConnectHelper.hasUserAssociatedFbAccount()) {
            mFbBut.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean hasPagedData() {
        return true;
    }

    @Override
    public void onClick(View view) {
        // Let super handle its own clicks first.
        super.onClick(view);

        // Then handle the button click for our EmptyCell views.
        if (view.getId() == R.id.include_no_likes_pick_teams) {
            startLikesHierarchy();
        } else if (view.getId() == R.id.include_no_likes_get_from_facebook) {
            showFacebookDialog();
        }
    }

    /**
     * Opens the likes hierarchy, or the likes check list when there is no sports type hierarchy.
     */
    protected void startLikesHierarchy() {
        // Both branches pass the root navigation activity and the recommended screen's menu index
        // to the started activity. The check-list path passes the group id with a null third
        // argument and attaches those two values through decorateIntentWithDoneActions.
        if (AppController.getInstance().hasSportsTypeHierarchy()) {
            Intent intent = LikesHierarchyFragmentActivity.getIntent(
                    getActivity(),
                    ApplicationRootNavActivity.class,
                    AppController.getInstance().getFragmentMenuIndex(FragmentFactory.FragmentType.RECOMMENDED)
            );
            startActivity(intent);
        } else {
            Intent intent = LikesCheckListFragmentActivity.getIntent(
                    getActivity(),
                    AppController.getInstance().getGroupId(),
                    null
            );
            LikesCheckListFragmentActivity.decorateIntentWithDoneActions(
                    intent,
                    ApplicationRootNavActivity.class,
                    AppController.getInstance().getFragmentMenuIndex(FragmentFactory.FragmentType.RECOMMENDED)
            );
            startActivity(intent);
        }
    }

    /**
     * The host activity must implement FacebookHelperHost, or this cast throws ClassCastException.
     */
    private void showFacebookDialog() {
        ((FbConnectHelper.FacebookHelperHost) getActivity()).getFbConnectHelper().showAssociateFacebookDialog(
                R.string.facebook_prompt_from_recommended);
    }


    @Override
    public void onEvent(FbConnectHelper.EventFacebookConnected event) {
        if (FbConnectHelper.hasUserAssociatedFbAccount()) {
            mFbBut.setVisibility(View.GONE);
        }
        // HasLikes defaults to false, so the empty state is hidden and the list refreshed only
        // once that preference has been stored as true.
        if (SharedPreferencesUtil.getPreferences(ApplicationBase.getAppContext())
                .getBoolean("HasLikes", false)) {
            getEmptyStateView().setVisibility(View.GONE);
            refreshList();
        }
    }
}
