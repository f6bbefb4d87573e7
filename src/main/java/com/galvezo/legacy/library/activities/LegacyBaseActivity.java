package com.galvezo.legacy.library.activities;

import android.support.v7.app.ActionBarActivity;

/**
 * Base of the legacy activities: each layout's views are looked up in getElements, right after
 * the layout is set.
 */
public abstract class LegacyBaseActivity extends ActionBarActivity {

    /**
     * Called right after each setContentView, to look up the views of the layout just set.
     */
    protected abstract void getElements();

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        getElements();
    }
}
