/*
 * Builds the settings screen from activity_settings and gives it an Up button and the settings
 * title; Up finishes the activity, and any other menu item goes to the base class.
 */
package com.galvezo.shared.activities;

import android.os.Bundle;
import android.view.MenuItem;

import com.galvezo.legacy.library.fanatixlib.R;

/**
 * Hosts SettingsFragment. The fragment reaches the Facebook helper through this activity.
 */
public class SettingsActivity extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setupActionBar();
    }

    private void setupActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.settings_screen_title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rv;
        // Up only finishes, so the user comes back to whatever screen opened this one.
        if (item.getItemId() == android.R.id.home) {
            finish();
            rv = true;
        } else {
            rv = super.onOptionsItemSelected(item);
        }
        return rv;
    }
}
