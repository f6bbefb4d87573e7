package com.galvezo.legacy.library.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.fragments.LikesCheckListFragment;
import com.galvezo.shared.activities.ActivityBase;

/**
 * Hosts the likes check list. Done saves the changed likes; when the intent was decorated with
 * done actions, the given activity is then brought back showing the given menu item, otherwise
 * this screen just closes.
 */
public class LikesCheckListFragmentActivity extends ActivityBase {

    private static final String INTENT_EXTRA_ACTIVITY_WHEN_DONE = "INTENT_EXTRA_ACTIVITY_WHEN_DONE";
    private static final String INTENT_EXTRA_MENU_ITEM_INDEX_TO_SHOW_WHEN_DONE = "INTENT_EXTRA_MENU_ITEM_INDEX_TO_SHOW_WHEN_DONE";

    /**
     * Lists the attractions of the group groupId (LikesType 2). A null groupName leaves out the
     * "GroupName" extra, so the list is titled as the user's favourites.
     */
    public static Intent getIntent(Context context, String groupId, String groupName) {
        Intent intent = new Intent(context, LikesCheckListFragmentActivity.class);
        intent.putExtra("LikesType", 2);
        intent.putExtra("GroupID", groupId);
        if (groupName != null) {
            intent.putExtra("GroupName", groupName);
        }
        return intent;
    }

    /**
     * Adds the activity to return to, and the index of the menu item it should show, once the
     * user presses done.
     */
    public static void decorateIntentWithDoneActions(Intent intent, Class activityWhenDone, int menuItemIndexToShowWhenDone) {
        intent.putExtra(INTENT_EXTRA_ACTIVITY_WHEN_DONE, activityWhenDone);
        intent.putExtra(INTENT_EXTRA_MENU_ITEM_INDEX_TO_SHOW_WHEN_DONE, menuItemIndexToShowWhenDone);
    }

    /**
     * Starts the done activity of activity's intent, if it has one, clearing the likes screens
     * above it, and finishes activity.
     */
    static void goToActivityWhenDone(Activity activity) {
        Intent doneIntent = activity.getIntent();
        if (doneIntent.hasExtra(INTENT_EXTRA_ACTIVITY_WHEN_DONE)) {
            Class activityWhenDone = (Class) doneIntent.getSerializableExtra(INTENT_EXTRA_ACTIVITY_WHEN_DONE);
            Intent intent = new Intent(activity, activityWhenDone);
            intent.putExtra("INTENT_EXTRA_SHOW_CONTENT_BASED_ON_MENU_ITEM_INDEX",
                    doneIntent.getIntExtra(INTENT_EXTRA_MENU_ITEM_INDEX_TO_SHOW_WHEN_DONE, -1));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        }
        activity.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_likes_check_list);
        setupActionBar();
    }

    private void setupActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.likes_done, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
        } else if (itemId == R.id.likes_done) {
            // The fragment saves with a progress dialog; the done action follows a successful
            // save, or runs at once when nothing changed.
            LikesCheckListFragment fragment = (LikesCheckListFragment) getSupportFragmentManager().findFragmentById(R.id.likes_check_list_fragment);
            fragment.triggerSave(new Runnable() {
                @Override
                public void run() {
                    goToActivityWhenDone(LikesCheckListFragmentActivity.this);
                }
            });
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
