/*
 * Adds an options-menu item to the likes check list that opens the likes hierarchy for the user's
 * faves, and passes every other menu item to the base class.
 */
package com.galvezo.shared.fragments;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.fragments.LikesCheckListFragment;

public class FavesFragment extends LikesCheckListFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu is never invoked and the add item
        // never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        boolean returnValue;
        if (itemId == R.id.legacy_likes_toggle_add_likes) {
            startLikesHierarchyForMyFaves();
            returnValue = true;
        } else {
            returnValue = super.onOptionsItemSelected (item);
        }
        return returnValue;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.legacy_likes_toggle_add, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

}
