/*
 * Shows likes fetched from the server as a checklist, for one group when the launching intent asks
 * for it, and lets the user tick, untick or select all of them. onResume creates the adapter once
 * and starts the fetch when online, and the async reply decides which of the list, select-all
 * label, Facebook buttons, no-likes panel and error view are visible. Saving goes through
 * LikesFragmentBase: triggerSave saves with dialogs and closes the activity, while onStop saves
 * silently unless such a save already went through. Facebook-connected events arrive over EventBus
 * and reload the list.
 */
package com.galvezo.legacy.library.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvezo.legacy.library.activities.LikesCheckListFragmentActivity;
import com.galvezo.legacy.library.activities.LikesHierarchyFragmentActivity;
import com.galvezo.legacy.library.adapters.LikesAdapter;
import com.galvezo.legacy.library.adapters.LikesAdapterBase;
import com.galvezo.legacy.library.application.ApplicationBase;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.model.LikeFromServer;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.util.CommunicationUtility;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.activities.ApplicationRootNavActivity;
import com.galvezo.shared.remote.facebook.FbConnectHelper;
import com.galvezo.shared.remote.webapi.galvezo.requests.UserGetLikesCall;
import com.galvezo.shared.ui.nav.FragmentFactory;

import de.greenrobot.event.EventBus;

public class LikesCheckListFragment
	extends LikesFragmentBase
	implements View.OnClickListener
{
	private ListView mList;
	private LikesAdapter mAdapter;

	private View mView;
	private TextView mTextSubTitle;
	private View mViewSubTitle;
	private Button mTopButtonFacebook; //The FB button that shows at the top if there's a list of rows for the user to see
	private View mNoLikesFbBut; //The FB button shown when there are no likes (so no rows)
	private View mNoLikesButtons; //Holds the two buttons shown when no likes (mNoLikesFbBut plus button that launches Likes Hierarchy)
	private TextView mSelectAllNoneButton;
	private View mPickTeamsBut;
	private View mErrorView;
	private View mProgress;
	/**
	 * Set only by a non-empty successful load; the same array is handed to the adapter, and
	 * invalidateSelectAllNoneButton reads the liked flags from it.
	 */
	private LikeFromServer[] mLikesFromServer;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		// Registered here and unregistered in onDestroy, so onEvent receives Facebook-connected
		// events for the fragment's whole lifetime rather than just while resumed.
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		mView = inflater.inflate(R.layout.fragment_likes, container, false);

		getViewHandles();

		setClickListeners();

		setSubTitle();

		return mView;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// The adapter must exist before the fetch starts, because onLikesLoadSuccess treats a
		// reply that arrives while mAdapter is null as the no-likes case.
		setupAdapter();
		
		Context context = getActivity();
		
		loadLikesFromRemoteIfConnected(context);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		// A successful triggerSave sets mSaveTriggered, so an explicit save is not followed by a
		// second save without dialogs when the activity finishes; after a failed one it still saves.
		if(!mSaveTriggered)
		{
			// save likes
			saveLikesThatHaveChangedToRemote(false, null);
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Called after a non-empty load; the top connect button appears only while no Facebook account
	 * is linked.
	 */
	private void showTopFbButtonIfNotAssociated()
	{
		if(!FbConnectHelper.hasUserAssociatedFbAccount())
		{
			setClickListeners();
			mTopButtonFacebook.setVisibility(View.VISIBLE);
		}
		else
		{
			mTopButtonFacebook.setVisibility(View.GONE);
		}
	}

	private void setSubTitle()
	{
		mViewSubTitle.setVisibility(View.VISIBLE);
		// The heading shows the GroupName extra from the launching intent, or the favourites title
		// when it is absent.
		if(getActivity().getIntent().hasExtra("GroupName"))
		{
			mTextSubTitle.setText(getActivity().getIntent().getStringExtra("GroupName"));
		}
		else
		{
			mTextSubTitle.setText(R.string.my_favourites);
		}
	}

	protected void getViewHandles()
	{
		mList = (ListView)mView.findViewById(R.id.likes_list);
		mProgress = mView.findViewById(R.id.likes_progress);
		mViewSubTitle = mView.findViewById(R.id.likes_sub_title);
		mTextSubTitle = (TextView)mView.findViewById(R.id.sub_title_text);
		mTopButtonFacebook = (Button)mView.findViewById(R.id.likes_button_connect);
		mSelectAllNoneButton = (TextView)mView.findViewById(R.id.fragment_likes_select_all_none_button);

		mNoLikesButtons = mView.findViewById(R.id.faves_list_start_buttons);
		mPickTeamsBut = mView.findViewById(R.id.faves_list_btn_pickteams);
		mNoLikesFbBut = mView.findViewById(R.id.faves_list_btn_facebookget);
		mErrorView = mView.findViewById(R.id.fragment_faves_list_error);
	}

	private void showNoLikesButtons(boolean show)
	{
		// When shown, the panel drops its own Facebook button once an account is linked, leaving
		// the rest of the panel visible.
		if(show)
		{
			mNoLikesButtons.setVisibility(View.VISIBLE);
			if(FbConnectHelper.hasUserAssociatedFbAccount())
			{
				mNoLikesFbBut.setVisibility(View.GONE);
			}
			else
			{
				mNoLikesFbBut.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			mNoLikesButtons.setVisibility(View.GONE);
		}
	}

	private void setupAdapter()
	{
		// Created once per fragment instance; the callback keeps the select-all label in step
		// whenever the adapter reports a change.
		if(mAdapter == null)
		{
			mAdapter = new LikesAdapter();
			mList.setAdapter(mAdapter);
			mAdapter.setLikesChangedCallback(new LikesAdapterBase.LikesChangedCallback()
			{
				@Override
				public void likesChanged()
				{
					invalidateSelectAllNoneButton();
				}
			});
		}
	}

	protected void setClickListeners()
	{
		mTopButtonFacebook.setOnClickListener(this);
		mSelectAllNoneButton.setOnClickListener(this);
		mPickTeamsBut.setOnClickListener(this);
		mNoLikesFbBut.setOnClickListener(this);
		mErrorView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		// Both Facebook buttons open the same dialog; tapping the error view retries the fetch
		// straight away, without the connectivity check done in onResume.
		if(v.getId() == R.id.likes_button_connect)
		{
			showFacebookDialog();
		}
		else if(v.getId() == R.id.fragment_likes_select_all_none_button)
		{
			toggleSelectAllNoneButton();
		}
		else if(v.getId() == R.id.faves_list_btn_facebookget)
		{
			showFacebookDialog();
		}
		else if(v.getId() == R.id.faves_list_btn_pickteams)
		{
			startLikesHierarchyForMyFaves();
		}
		else if(v.getId() == R.id.fragment_faves_list_error)
		{
			loadLikes();
		}
	}

  	protected void startLikesHierarchyForMyFaves()
	{
		// With a sports-type hierarchy the user starts at its top level; otherwise they go
		// straight to a checklist for the app's group id with no group name. Both routes name the
		// root navigation activity and the MY_FAVES menu index as the place to return to when
		// done.
		if(AppController.getInstance().hasSportsTypeHierarchy())
		{
			Intent intent = LikesHierarchyFragmentActivity.getIntent(getActivity(), ApplicationRootNavActivity.class, AppController.getInstance().getFragmentMenuIndex(FragmentFactory.FragmentType.MY_FAVES));
			startActivity(intent);
		}
		else
		{
			Intent intent = LikesCheckListFragmentActivity.getIntent(getActivity(), AppController.getInstance().getGroupId(),null);
			LikesCheckListFragmentActivity.decorateIntentWithDoneActions(intent, ApplicationRootNavActivity.class, AppController.getInstance().getFragmentMenuIndex(FragmentFactory.FragmentType.MY_FAVES));
			startActivity(intent);
		}
	}

	public void toggleSelectAllNoneButton()
	{
		// The label doubles as the state: if it reads select all, every row is selected and the
		// label flips to select none; otherwise every row is cleared and it flips back.
		if(mSelectAllNoneButton.getText().equals(getString(R.string.select_all)))
		{
			mSelectAllNoneButton.setText(R.string.select_none);
			mAdapter.selectAll();
		}
		else
		{
			mSelectAllNoneButton.setText(R.string.select_all);
			mAdapter.selectNone();
		}
	}

	public void invalidateSelectAllNoneButton()
	{
		// One unliked entry is enough: with A and B liked and C not, the scan stops at C and the
		// label becomes select all; only when every like is set does it offer select none.
		boolean anyUnselected = false;
		for(LikeFromServer like : mLikesFromServer)
		{
			if(!like.getLiked())
			{
				anyUnselected = true;
				break;
			}
		}
		if(anyUnselected)
		{
			mSelectAllNoneButton.setText(R.string.select_all);
		}
		else
		{
			mSelectAllNoneButton.setText(R.string.select_none);
		}
	}

	@Override
	protected LikesAdapterBase getAdapter()
	{
		return mAdapter;
	}

	private void loadLikesFromRemoteIfConnected(Context context)
	{
		if(CommunicationUtility.isOnline(context))
		{
			loadLikes();
		}
		else
		{
			// Offline, nothing is requested; the error view is shown so a tap can retry through
			// loadLikes.
			Toast.makeText(getActivity(), R.string.no_network_loading_problem_toast_msg, Toast.LENGTH_SHORT).show();
			mProgress.setVisibility(View.GONE);
			mErrorView.setVisibility(View.VISIBLE);
			mSelectAllNoneButton.setVisibility(View.GONE);
		}
	}
	
	private void loadLikes()
	{
		mProgress.setVisibility(View.VISIBLE);
		
		// Hidden while loading so an earlier empty result does not linger; the reply handlers
		// decide again.
		showNoLikesButtons(false);

		Intent intent = getActivity().getIntent();
		String groupId = "";
		// Only LikesType 2 narrows the request to the GroupID extra; any other or missing type
		// keeps groupId as the empty string.
		if (intent.hasExtra("LikesType") && intent.getIntExtra("LikesType", 0) == 2)
		{
			groupId = intent.getStringExtra("GroupID");
		}
		
		UserGetLikesCall.doAsyncGet(groupId,
				new WebApiResponseTaskListener<LikeFromServer[]>()
				{
					@Override
					public void onLoadComplete(Integer taskId, LikeFromServer[] response)
					{
						// Null is the only failure signal checked here; an empty array counts as
						// success and is handled there.
						if (response == null)
							onLikesLoadFail();
						else
							onLikesLoadSuccess(response);
					}
				});
	}

	private void onLikesLoadSuccess(LikeFromServer[] events)
	{
		// An empty result, or one that arrives before the adapter exists, is shown as the no-likes
		// panel instead of an empty list.
		if (events.length > 0 && mAdapter != null)
		{
			mLikesFromServer = events;

			mList.setVisibility(View.VISIBLE);

			mAdapter.setData(mLikesFromServer);

			mAdapter.notifyDataSetChanged();

			mList.startLayoutAnimation();

			showTopFbButtonIfNotAssociated();

			mSelectAllNoneButton.setVisibility(View.VISIBLE);

			showNoLikesButtons(false);

			// Runs after setData so the label reflects the freshly loaded liked flags.
			invalidateSelectAllNoneButton();
		}
		else
		{
			mSelectAllNoneButton.setVisibility(View.GONE);
			mTopButtonFacebook.setVisibility(View.GONE);
			mList.setVisibility(View.GONE);
			showNoLikesButtons(true);
		}
		mProgress.setVisibility(View.GONE);
		mErrorView.setVisibility(View.GONE);
	}

	private void onLikesLoadFail()
	{
		mProgress.setVisibility(View.GONE);
		mErrorView.setVisibility(View.VISIBLE);
		mSelectAllNoneButton.setVisibility(View.GONE);
		Toast.makeText(ApplicationBase.getAppContext(), "Failed to load likes", Toast.LENGTH_LONG).show();
	}

	/** Set once an explicit save has succeeded or found nothing changed, so onStop doesn't save again */
	private boolean mSaveTriggered;

	/**
	 * Saves with a progress dialog and finishes the activity when the server replies. The wrapper
	 * sets mSaveTriggered and then calls doAfterSave, so doAfterSave must not be null; neither
	 * runs after a failed save, which leaves onStop to save again silently.
	 */
	public void triggerSave(final Runnable doAfterSave)
	{
		saveLikesThatHaveChangedToRemote(true, new Runnable()
		{
			@Override
			public void run()
			{
				mSaveTriggered = true;
				doAfterSave.run();
			}
		});
	}

	/**
	 * The hosting activity must implement FacebookHelperHost, or the cast throws
	 * ClassCastException.
	 */
	protected void showFacebookDialog()
	{
		((FbConnectHelper.FacebookHelperHost)getActivity()).getFbConnectHelper().showAssociateFacebookDialog(R.string.facebook_default_prompt_text);
	}

	/**
	 * Called by EventBus for a Facebook-connected event: the list is fetched again and the top
	 * connect button hidden, since an account is now linked.
	 */
	public void onEvent(FbConnectHelper.EventFacebookConnected event)
	{
		loadLikes();

		mTopButtonFacebook.setVisibility(View.GONE);
	}
}
