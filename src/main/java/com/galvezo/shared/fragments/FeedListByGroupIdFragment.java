/*
 * Shows a feed list for one group id on top of FeedListFragmentBase. createFragment stores the
 * group id and a video-suffix flag in the arguments bundle, and the getEventGroupId and
 * addVideoSuffix overrides read them back. onCreateView inflates this class's own layout, fills
 * the inherited view fields, and attaches the inherited adapter and click listener. onResume
 * starts the first load only while the fragment is visible and holds no items.
 */
package com.galvezo.shared.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.fragments.FeedListFragmentBase;
import com.galvezo.legacy.library.util.Constants;

public class FeedListByGroupIdFragment extends FeedListFragmentBase {

    public static final String BUNDLE_ARG_ADD_VIDEO_SUFFIX = "BUNDLE_ARG_ADD_VIDEO_SUFFIX";
    public static final String BUNDLE_ARG_GROUP_ID = "BUNDLE_ARG_GROUP_ID";

    /**
     * The values go in the arguments bundle because, unlike constructor parameters, it is kept
     * when the system recreates the fragment.
     */
    public static Fragment createFragment(String groupId, boolean addVideoSuffix) {
        FeedListByGroupIdFragment fragment = new FeedListByGroupIdFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean(BUNDLE_ARG_ADD_VIDEO_SUFFIX, addVideoSuffix);
        arguments.putString(BUNDLE_ARG_GROUP_ID, groupId);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view the parent returns is discarded; mView is replaced with this class's own layout
        // below.
        super.onCreateView(inflater, container, savedInstanceState);
        mView = inflater.inflate(R.layout.fragment_generic_ptr_list_with_loading, container, false);
        // Fills mList and the other view fields; it must run before mList.setAdapter, or mList
        // would still be null there.
        getViewHandles();
        initializeInOnCreateView(inflater);
        setupWebViewHeader(false);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only while visible, when the list is missing or empty.
        if (isVisible() && (mNewsItemList == null || mNewsItemList.size() == 0)) {
            firstLoadItemsIfNetworkConnection();
        }
    }

    @Override
    public int getAdHolderId() {
        return R.id.generic_ptr_list_ad_holder;
    }

    protected void getViewHandles() {
        mErrorView = mView.findViewById(R.id.legacy_feed_list_error);
        mEmptyView = mView.findViewById(R.id.legacy_feed_list_empty);
        mList = (ListView) mView.findViewById(R.id.generic_ptr_list);
        mProgress = mView.findViewById(R.id.generic_ptr_list_loading);
    }

    @Override
    protected int getListType() {
        return Constants.LIST_TYPE_ALL;
    }

    @Override
    protected boolean addVideoSuffix() {
        // With no arguments bundle, or no flag stored in it, this is false.
        return getArguments() != null && getArguments().getBoolean(BUNDLE_ARG_ADD_VIDEO_SUFFIX, false);
    }

    @Override
    protected String getEventGroupId() {
        // Null when the fragment was built with the bare constructor instead of createFragment, or
        // when no id was stored.
        return getArguments() != null ? getArguments().getString(BUNDLE_ARG_GROUP_ID) : null;
    }
}
