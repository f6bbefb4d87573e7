/*
 * Base screen that lists huddles for one event, article or video and offers to start a new one.
 * onCreate requires id, type and title extras, then sets the layout returned by getContentView.
 * Subclasses change that layout and can hide the create action through
 * shouldHideCreateHuddleOption. The create action forwards the same three values to
 * HuddleCreateActivity.
 */
package com.galvezo.shared.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.shared.ui.view.widgets.PullToRefreshAttacherHost;
import com.galvezo.shared.util.XLog;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshAttacher;

public class HuddleFilteredListActivity extends ActivityBase implements PullToRefreshAttacherHost{
    private PullToRefreshAttacher mPullToRefreshAttacher;
    /**
     * Protected so subclasses build intents with the same keys; the strings also match the keys
     * HuddleCreateActivity reads.
     */
    protected static final String INTENT_KEY_ITEM_ID = "INTENT_KEY_ITEM_ID";
    protected static final String INTENT_KEY_ITEM_TYPE = "INTENT_KEY_ITEM_TYPE";
    protected static final String INTENT_KEY_ITEM_TITLE = "INTENT_KEY_ITEM_TITLE";
    private String mItemId;
    private String mItemType;
    private String mItemTitle;
    public static final String INTENT_VAL_ITEM_TYPE_VIDEO = "video";
    public static final String INTENT_VAL_ITEM_TYPE_ARTICLE = "article";
    public static final String INTENT_VAL_ITEM_TYPE_EVENT = "event";

    public static Intent getIntent(Context ctx, String itemId, String itemName, String itemType) {
        Intent intent = new Intent(ctx, HuddleFilteredListActivity.class);
        intent.putExtra(INTENT_KEY_ITEM_ID, itemId);
        intent.putExtra(INTENT_KEY_ITEM_TITLE, itemName);
        intent.putExtra(INTENT_KEY_ITEM_TYPE, itemType);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createPtrAttacher();
        mItemType = getIntent().getExtras().getString(INTENT_KEY_ITEM_TYPE);
        mItemId = getIntent().getExtras().getString(INTENT_KEY_ITEM_ID);
        mItemTitle = getIntent().getExtras().getString(INTENT_KEY_ITEM_TITLE);
        // Unlike HuddleCreateActivity, a missing type also throws here.
        if (mItemId == null || mItemType==null || mItemTitle==null) {
            throw new RuntimeException("intents extras cannot be null");
        }
        setContentView(getContentView());
        setupActionBar();
    }

    /**
     * Subclasses override this to swap the layout; it is called from onCreate, before any subclass
     * setup of its own.
     */
    protected int getContentView() {
        return R.layout.activity_huddle_list;
    }

    private void setupActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    public String getItemId() {
        return mItemId;
    }

    public String getItemTitle() {
        return mItemTitle;
    }

    public String getItemType() {
        return mItemType;
    }

    /**
     * The attacher is built before the content view is set and is handed out through
     * getPullToRefreshAttacher.
     */
    private void createPtrAttacher() {
        uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher.Options options = new uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher.Options();
        options.refreshScrollDistance = 0.3f;
        mPullToRefreshAttacher = PullToRefreshAttacher.get(this, options);
        XLog.d("attacher null?:" + (mPullToRefreshAttacher == null));
    }

    @Override
    public PullToRefreshAttacher getPullToRefreshAttacher() {
        return mPullToRefreshAttacher;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.huddle_list_from_event, menu);
        // This hides whatever item comes first in the inflated menu.
        if(shouldHideCreateHuddleOption()){
            menu.getItem(0).setVisible(false);
        }
        return true;
    }

    protected boolean shouldHideCreateHuddleOption() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();

        } else if (itemId == R.id.huddle_new) {
            // Passes on this item's id, title and type, so the new huddle is about the same item.
            startActivity(HuddleCreateActivity.getIntent(this,getItemId(),mItemTitle,mItemType));

        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
