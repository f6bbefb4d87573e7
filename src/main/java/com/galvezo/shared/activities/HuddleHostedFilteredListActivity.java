/*
 * Lists only the huddles hosted for one item: the hosted-huddle fragment reads the item id as its
 * filter, the layout is swapped for the hosted one, and the create action is hidden.
 */
package com.galvezo.shared.activities;

import android.content.Context;
import android.content.Intent;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.shared.fragments.HostedHuddlesListFragment;

public class HuddleHostedFilteredListActivity extends HuddleFilteredListActivity implements HostedHuddlesListFragment.HostedHuddleListFragmentHolder{

    /**
     * Targets this class but reuses the parent's protected keys, so the parent's onCreate reads
     * them unchanged.
     */
    public static Intent getIntent(Context ctx, String itemId, String itemName, String itemType) {
        Intent intent = new Intent(ctx, HuddleHostedFilteredListActivity.class);
        intent.putExtra(INTENT_KEY_ITEM_ID, itemId);
        intent.putExtra(INTENT_KEY_ITEM_TITLE, itemName);
        intent.putExtra(INTENT_KEY_ITEM_TYPE, itemType);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_hosted_huddle_list;
    }

    @Override
    public String getFilterHostedHuddleListById() {
        return getItemId();
    }

    @Override
    protected boolean shouldHideCreateHuddleOption() {
        return true;
    }
}
