/*
 * getIntent stores the page url in an extra, and onCreate reads it back on first creation to add a
 * WebFragment for it to url_fragment_holder. The action bar shows the logo and an Up button but no
 * title. Up finishes the activity, and other menu items go to the superclass.
 */
package com.galvezo.shared.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.shared.fragments.WebFragment;

/**
 * Shows one web page, such as the terms, in a WebFragment.
 */
public class UrlActivity extends ActionBarActivity {

    private static final String INTENT_KEY_URL = "INTENT_KEY_URL";

    public static Intent getIntent(Context ctx, String url) {
        Intent intent = new Intent(ctx, UrlActivity.class);
        intent.putExtra(INTENT_KEY_URL, url);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_url);
        setupActionBar();

        // After a recreation the fragment manager brings the fragment back by itself.
        if (savedInstanceState == null) {
            // A missing extra gives a null url, which is passed on unchanged to
            // WebFragment.createFragment.
            String url = getIntent().getStringExtra(INTENT_KEY_URL);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.url_fragment_holder, WebFragment.createFragment(url))
                    .commit();
        }
    }

    private void setupActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rv;
        // Up only finishes, so the user comes back to the screen that opened this one.
        if (item.getItemId() == android.R.id.home) {
            finish();
            rv = true;
        } else {
            rv = super.onOptionsItemSelected(item);
        }
        return rv;
    }
}
