package com.galvezo.legacy.library.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.fragments.LikesHierarchyFragment;
import com.galvezo.shared.activities.ActivityBase;

/**
 * Hosts one level of the likes hierarchy ("GroupId" / "GroupName" extras, the app's group when
 * absent). Done saves the changed likes and then behaves as on the check list screen.
 */
public class LikesHierarchyFragmentActivity extends ActivityBase {

    /**
     * Starts at the top of the hierarchy; the done actions are passed down the chain of likes
     * screens by the fragment.
     */
    public static Intent getIntent(Context context, Class activityWhenDone, int menuItemIndexToShowWhenDone) {
        Intent intent = new Intent(context, LikesHierarchyFragmentActivity.class);
        LikesCheckListFragmentActivity.decorateIntentWithDoneActions(intent, activityWhenDone, menuItemIndexToShowWhenDone);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_likes_hierarchy);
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
            LikesHierarchyFragment fragment = (LikesHierarchyFragment) getSupportFragmentManager().findFragmentById(R.id.likes_hierarchy_fragment);
            fragment.donePressed(new Runnable() {
                @Override
                public void run() {
                    LikesCheckListFragmentActivity.goToActivityWhenDone(LikesHierarchyFragmentActivity.this);
                }
            });
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
