package com.galvezo.legacy.library.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.util.Constants;

/**
 * Fragment class that shows all news items for the current event group.
 */
public class FeedAllListFragment extends FeedListFragmentBase {

	/**
	 * Boolean argument read by addVideoSuffix; it defaults to false when absent.
	 */
	public static final String BUNDLE_ARG_ADD_VIDEO_SUFFIX = "BUNDLE_ARG_ADD_VIDEO_SUFFIX";

	/**
	 * Returns a new instance of FeedAllListFragment.
	 * 
	 * @param addVideoSuffix
	 *            whether video stories should get the video suffix added to their URL
	 * @return a new instance of FeedAllListFragment
	 */
	public static Fragment createFragment(boolean addVideoSuffix) {
		FeedAllListFragment frag = new FeedAllListFragment();

		Bundle args = new Bundle();
		args.putBoolean(BUNDLE_ARG_ADD_VIDEO_SUFFIX, addVideoSuffix);

		frag.setArguments(args);
		return frag;
	}

	/**
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The base view is inflated by the super call but replaced by this layout, so base code
		// must use mView only after this method returns.
		super.onCreateView(inflater, container, savedInstanceState);

		mView = inflater.inflate(
				R.layout.fragment_generic_ptr_list_with_loading, container,
				false);

		// Handles must be set before initializeInOnCreateView and the adapter setup, which use
		// mList and the other views.
		getViewHandles();

		// custom initialization
		initializeInOnCreateView(inflater);

		setupWebViewHeader(false);

		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(this);

		return mView;
	}

	/**
	 * @see android.support.v4.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();

		// Loads only while visible, when the list is missing or empty.
		if (isVisible()
				&& (mNewsItemList == null
				|| mNewsItemList.size() == 0))
			firstLoadItemsIfNetworkConnection();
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
		// List type value that the base class uses to tell this list apart from other feed lists.
		return Constants.LIST_TYPE_ALL;
	}

	@Override
	protected boolean addVideoSuffix() {
		return this.getArguments() != null
				&& this.getArguments().getBoolean(
						BUNDLE_ARG_ADD_VIDEO_SUFFIX, false);
	}

	@Override
	protected String getEventGroupId() {
		// Read from the shared AppController on every call, so the feed follows whichever group is
		// current.
		return AppController.getInstance().getGroupId();
	}

}
