/*
 * Hosted-huddle variant of the filtered huddle list: it uses its own layout, hides the
 * create-huddle option and filters the hosted list by the item id from the intent.
 */
package com.galvezo.shared.activities;

import android.content.Context;
import android.content.Intent;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.shared.fragments.HostedHuddlesListFragment;

public class HostedHuddleFilteredListActivity extends HuddleFilteredListActivity implements HostedHuddlesListFragment.HostedHuddleListFragmentHolder
{
	/**
	 * Stores id, title and type under the parent's extra keys; the id comes back through
	 * getItemId() as the filter for the hosted list.
	 */
	public static Intent getIntent(Context ctx, String theId, String theTitle, String theType)
	{
		Intent intent = new Intent(ctx, HostedHuddleFilteredListActivity.class);
		intent.putExtra(INTENT_KEY_ITEM_ID, theId);
		intent.putExtra(INTENT_KEY_ITEM_TITLE, theTitle);
		intent.putExtra(INTENT_KEY_ITEM_TYPE, theType);

		return intent;
	}

	@Override
	protected int getContentView()
	{
		return R.layout.activity_hosted_huddle_list;
	}

	@Override
	protected boolean shouldHideCreateHuddleOption()
	{
		return true;
	}

	@Override
	public String getFilterHostedHuddleListById()
	{
		return getItemId();
	}
}
