/*
 * Turns an adapter's pending like changes into one set-likes request and handles the reply for the
 * likes screens. Subclasses supply the adapter through getAdapter and choose either a silent save
 * or one that shows a progress dialog, reports failure and finishes the activity. The optional
 * callback runs only when there was nothing to send or the server sent a non-null reply.
 */
package com.galvezo.legacy.library.fragments;

import android.app.ProgressDialog;

import com.galvezo.legacy.library.adapters.LikesAdapterBase;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.util.DialogUtility;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.fragments.FragmentAnimHack;
import com.galvezo.shared.model.LikesChangeTracker;
import com.galvezo.shared.remote.webapi.galvezo.requests.UserSetLikesCall;
import com.galvezo.shared.util.XLog;

/**
 * Common functionality for the "team select / likes" fragments: saving the changed likes to the server.
 */
public abstract class LikesFragmentBase
	extends FragmentAnimHack
{
	/**
	 * Holds the progress dialog of the latest save, or null when that save was silent; the reply
	 * dismisses it.
	 */
	private ProgressDialog mFinalProgressDialog;

	/**
	 * Must return a non-null adapter whenever a save runs, since its four change lists are read at
	 * once.
	 */
	protected abstract LikesAdapterBase getAdapter();

	protected void saveLikesThatHaveChangedToRemote(boolean showDialogsAndFinish, final Runnable doAfterSave)
	{
		String[] added = getAdapter().getAdded().toArray(new String[getAdapter().getAdded().size()]);
		String[] removed = getAdapter().getRemoved().toArray(new String[getAdapter().getRemoved().size()]);
		String[] addedGroupId = getAdapter().getAddedEventGroup().toArray(new String[getAdapter().getAddedEventGroup().size()]);
		String[] removedGroupId = getAdapter().getRemovedEventGroup().toArray(new String[getAdapter().getRemovedEventGroup().size()]);

		// With no additions or removals of either kind no request is made, no dialog is shown and
		// the activity is not finished; only the callback runs.
		if(0 == added.length && 0 == removed.length && 0 == addedGroupId.length && 0 == removedGroupId.length)
		{
			//Nothing to do.  No changes saved.
			if(doAfterSave != null)
			{
				doAfterSave.run();
			}
		}
		else
		{
			// Set before the request is sent, so it stays set even if the save later fails.
			LikesChangeTracker.sHasLikesBeenUpdatedSinceLastFeedListLoad = true;
			ProgressDialog progressDialog = null; //Not used if !showDialogsAndFinish
			if (showDialogsAndFinish && getActivity() != null)
				progressDialog = ProgressDialog.show(getActivity(), "Saving likes", "Please wait", true, true);
			mFinalProgressDialog = progressDialog;
			
			UserSetLikesCall.doAsyncGet (added, removed, addedGroupId, removedGroupId, new Listener(showDialogsAndFinish, doAfterSave));
		}
	}

	private class Listener implements WebApiResponseTaskListener<UserSetLikesCall.SetLikes> {
		private boolean mShowDialogsAndFinish;
		private Runnable mDoAfterSave;
		
		private Listener (boolean showDialogsAndFinish, final Runnable doAfterSave) {
			mShowDialogsAndFinish = showDialogsAndFinish;
			mDoAfterSave = doAfterSave;
		}
		
		@Override
		public void onLoadComplete(Integer taskId, UserSetLikesCall.SetLikes response)
		{
			// A reply is dropped only when the fragment has no activity and is also not visible.
			if(getActivity() != null || isVisible())
			{
				if (mFinalProgressDialog != null)
				{
					mFinalProgressDialog.dismiss();
				}
				// On failure the callback is skipped, so any flag it would set stays unset; the
				// error dialog appears only in dialog mode.
				if (response == null)
				{
					XLog.e("Failed to set likes");
					if (mShowDialogsAndFinish)
					{
						DialogUtility.getGeneralErrorDialog(getActivity(), R.string.dialog_failed_to_save_likes).show();
					}
				}
				else
				{
					if(mDoAfterSave != null)
					{
						mDoAfterSave.run();
					}
					
					// The callback runs before finish(), while the activity is still open.
					if (mShowDialogsAndFinish)
					{
						getActivity().finish();
					}
				}
			}
		}
	}
}
