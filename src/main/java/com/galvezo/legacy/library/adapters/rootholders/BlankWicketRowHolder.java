/*
 * Inflates the cricket wicket row and caches its title, time and two content lines for
 * WicketRowBinder to fill.
 */
package com.galvezo.legacy.library.adapters.rootholders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvezo.legacy.library.fanatixlib.R;

public  class BlankWicketRowHolder extends RootHolder {
    public TextView title;
    public TextView time;
    public TextView contents;
    public TextView contents2;

    @Override
    public View inflateInternal(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.list_item_generic_cricket_wicket, parent, false);

        title = (TextView) view.findViewById(R.id.generic_row_wicket_title);
        time = (TextView) view.findViewById(R.id.generic_row_wicket_time);
        // contents takes the batsman line and contents2 the dismissal line, matching the arguments
        // to WicketRowBinder's formatContentLines.
        contents = (TextView) view.findViewById(R.id.generic_row_wicket_content);
        contents2 = (TextView) view.findViewById(R.id.generic_row_wicket_content2);

        return view;
    }

}
