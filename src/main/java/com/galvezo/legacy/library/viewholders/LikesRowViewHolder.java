/*
 * Caches the label and toggle of a likes list row, looked up once by id in the constructor, so
 * callers reach them through the getters each time the row is reused.
 */
package com.galvezo.legacy.library.viewholders;

import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galvezo.legacy.library.fanatixlib.R;

public class LikesRowViewHolder {

    private TextView mTextName;
    private ToggleButton mToggleButton;

    private View mView;


    public LikesRowViewHolder(View view) {

        //set the views
        mView = view;

        //setup elements
        getElements();

    }

    private void getElements() {
        //Find the components of the view
        mTextName = (TextView) mView.findViewById(R.id.label);
        // The cast throws ClassCastException if the layout's toggle id is not a ToggleButton.
        mToggleButton = (ToggleButton) mView.findViewById(R.id.toggle);
    }

    public ToggleButton getToggleButton() {
        return mToggleButton;
    }

    public TextView getTextName() {
        return mTextName;
    }

    public View getRoot() {
        return mView;
    }

}
