/*
 * Lets the user walk the event group hierarchy one screen at a time and records like changes made
 * through its adapter. AddLikesController fetches the groups for mGroupId and reports back through
 * onSuccess or onFail, which drive the list, spinner and error view. Row taps start a new activity
 * for the next level or for the checklist, copying the done-destination extras along so the last
 * screen knows where to return. Changes are saved with dialogs by donePressed, otherwise silently
 * in onStop, and a Facebook connect button is offered until an account is linked.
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
import com.galvezo.legacy.library.adapters.EventGroupsAdapter;
import com.galvezo.legacy.library.adapters.LikesAdapterBase;
import com.galvezo.legacy.library.controllers.AddLikesController;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.model.EventGroup;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.util.CommunicationUtility;
import com.galvezo.legacy.library.util.DialogUtility;
import com.galvezo.shared.remote.facebook.FbConnectHelper;

import de.greenrobot.event.EventBus;

/**
 * Shows one level of the event group hierarchy; groups with children open another level, leaf groups open the check list.
 */
public class LikesHierarchyFragment
	extends LikesFragmentBase
	implements View.OnClickListener, AddLikesController.AddLikesView
{
	private ListView mList;

	private View mView;
	private TextView mTextSubTitle;
	private View mViewSubTitle;
	private Button mButtonFacebook;
	private AddLikesController mLikesController;
	private View mLoading;
	private View mErrorView;

	/**
	 * Also the adapter that LikesFragmentBase reads pending changes from when saving.
	 */
	private EventGroupsAdapter mAdapter;
	/**
	 * Null until the first successful load; once set, loadLikes(false) skips fetching, and row
	 * positions index into it.
	 */
	private EventGroup[] mEventGroup;

	/**
	 * Starts as the app's group id and is replaced by the GroupId extra at each load when the
	 * intent carries one.
	 */
	private String mGroupId = AppController.getInstance().getGroupId();
	/**
	 * Set only after donePressed's save gets a reply or finds nothing to send.
	 */
	private boolean mDonePressed;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mView = inflater.inflate(R.layout.fragment_addlikes, container, false);

		getViewHandles();

		setListeners();

		mLikesController = new AddLikesController(this);
		setSubTitle();

		// The connect button stays visible and listened to only while no Facebook account is
		// linked.
		if(!FbConnectHelper.hasUserAssociatedFbAccount())
		{
			setListeners();
		}
		else
		{
			mButtonFacebook.setVisibility(View.GONE);
		}
		return mView;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		setListAdapter();

		Context context = getActivity();
		// Offline shows a dialog whose retry calls loadLikes without checking the connection
		// again.
		if(CommunicationUtility.isOnline(context))
		{
			loadLikes(false);
		}
		else
		{
			DialogUtility.getNoConnectionDialog(context, new DialogUtility.OnClickListener()
			{
				@Override
				public void onRetry()
				{
					loadLikes(false);
				}

			}).show();
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();
		// donePressed saves with dialogs itself, so onStop skips its silent save after it succeeds.
		if(!mDonePressed)
		{
			// save likes
			saveLikesThatHaveChangedToRemote(false, null);
		}
	}

	@Override
	public void onDestroy()
	{
		mLikesController.onDestroy();
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Same pattern as the checklist's triggerSave: the wrapper sets mDonePressed and calls
	 * doAfterSave, which must not be null. After a failed save neither runs, so onStop still saves
	 * silently.
	 */
	public void donePressed(final Runnable doAfterSave)
	{
		saveLikesThatHaveChangedToRemote(true, new Runnable()
		{
			@Override
			public void run()
			{
				mDonePressed = true;
				doAfterSave.run();
			}
		});
	}

	@Override
	protected LikesAdapterBase getAdapter()
	{
		return mAdapter;
	}

	private void setSubTitle()
	{
		if(getActivity().getIntent().hasExtra("GroupName"))
		{
			String txt = getActivity().getIntent().getStringExtra("GroupName");
			// An empty GroupName hides the subtitle bar; the text is set either way.
			mViewSubTitle.setVisibility(txt.length() > 0 ? View.VISIBLE : View.GONE);
			mTextSubTitle.setText(txt);
		}
		else
		{
			mViewSubTitle.setVisibility(View.GONE);
		}
	}

	protected void getViewHandles()
	{
		mList = (ListView)mView.findViewById(R.id.addlikes_list);
		mLoading = mView.findViewById(R.id.addlikes_list_progress);
		mErrorView = mView.findViewById(R.id.addlikes_error_getting_data);
		mViewSubTitle = mView.findViewById(R.id.addlikes_sub_title);
		mTextSubTitle = (TextView)mView.findViewById(R.id.sub_title_text);
		mButtonFacebook = (Button)mView.findViewById(R.id.addlikes_button_connect);
	}

	private void loadLikes(boolean force)
	{
		// A resume after a successful load does not fetch again; the error view's retry passes
		// force to refetch.
		if(force || mEventGroup == null)
		{
			if(getActivity().getIntent().hasExtra("GroupId"))
				mGroupId = getActivity().getIntent().getStringExtra("GroupId");

			mLoading.setVisibility(View.VISIBLE);
			mErrorView.setVisibility(View.GONE);

			mLikesController.beginLoadLikes(mGroupId);
		}
	}

	private void setListAdapter()
	{
		if(mAdapter == null)
		{
			mAdapter = new EventGroupsAdapter(new OnEventRowClickListener());
			mList.setAdapter(mAdapter);
		}
	}

	private void updateList()
	{
		// Nothing is shown until both the data and the adapter exist.
		if(mEventGroup != null && mAdapter != null)
		{
			mAdapter.setData(mEventGroup);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onSuccess(EventGroup[] result)
	{
		mLoading.setVisibility(View.GONE);

		mEventGroup = result;
		updateList();

		mErrorView.setVisibility(View.GONE);
	}

	@Override
	public void onFail(String toastMsg)
	{
		if(getActivity() != null)
		{
			Toast.makeText(getActivity(), toastMsg, Toast.LENGTH_LONG).show();
		}
		mLoading.setVisibility(View.GONE);

		mErrorView.setVisibility(View.VISIBLE);
		// A new listener replaces the old one on each failure; its retry forces a reload even if
		// older data is held.
		mErrorView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				loadLikes(true);
			}
		});
	}

	private class OnEventRowClickListener
		implements EventGroupsAdapter.OnRowClickListener
	{
		@Override
		public void onRowClicked(int position)
		{
			// Positions map straight onto mEventGroup, the array last given to the adapter. A
			// group with, say, three children opens another hierarchy screen for its id and name;
			// null or empty children open the checklist for that group.
			EventGroup eventGroup = mEventGroup[position];
			Context context = getActivity();
			Intent intent;
			if(null != eventGroup.children && eventGroup.children.length > 0)
			{
				intent = new Intent(context, LikesHierarchyFragmentActivity.class);
				intent.putExtra("GroupId", eventGroup.id);
				intent.putExtra("GroupName", eventGroup.name);
			}
			else
			{
				intent = LikesCheckListFragmentActivity.getIntent(getActivity(), eventGroup.id, eventGroup.name);
			}
			decorateIntentWithFinishActions(intent);
			getActivity().startActivity(intent);
		}
	}

	private void decorateIntentWithFinishActions(Intent intent)
	{
		// Without the destination extra nothing is copied; with it, the destination and menu index
		// travel down every level, the index defaulting to -1 when missing.
		if(getActivity().getIntent().hasExtra("INTENT_EXTRA_ACTIVITY_WHEN_DONE"))
		{
			Class activityWhenDone = (Class) getActivity().getIntent().getSerializableExtra("INTENT_EXTRA_ACTIVITY_WHEN_DONE");
			int indexToShow = getActivity().getIntent().getIntExtra("INTENT_EXTRA_MENU_ITEM_INDEX_TO_SHOW_WHEN_DONE", -1);

			intent.putExtra("INTENT_EXTRA_ACTIVITY_WHEN_DONE", activityWhenDone);
			intent.putExtra("INTENT_EXTRA_MENU_ITEM_INDEX_TO_SHOW_WHEN_DONE", indexToShow);
		}
	}

	protected void setListeners()
	{
		mButtonFacebook.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		if(v.getId() == R.id.addlikes_button_connect)
		{
			showFacebookDialog();
		}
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
	 * Unlike the checklist, only the button is hidden; the hierarchy is not reloaded.
	 */
	public void onEvent(FbConnectHelper.EventFacebookConnected event)
	{
		mButtonFacebook.setVisibility(View.GONE);
	}
}
