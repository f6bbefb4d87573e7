/*
 * Inflates a cricket play row layout and caches its title, sub heading, two text lines, small
 * image and two score views. It also sets the row background in code.
 */
package com.galvezo.legacy.library.adapters.rootholders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvezo.legacy.library.fanatixlib.R;

public class BlankCricketPlayHolder extends RootHolder {
    public TextView title;
    public TextView subHeading;
    public TextView lineOne;
    public TextView lineTwo;
    public ImageView smallImg;
    public TextView scoreHome;
    public TextView scoreAway;
    @Override
    public View inflateInternal(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.list_item_generic_start_and_end_of_play_cricket, parent, false);

        title = (TextView) view.findViewById(R.id.list_item_event_detail_title);
        subHeading = (TextView) view.findViewById(R.id.list_item_event_detail_sub_heading_blue);
        lineOne = (TextView) view.findViewById(R.id.event_detail_sop_line_one);
        lineTwo = (TextView) view.findViewById(R.id.event_detail_sop_line_two);
        smallImg = (ImageView) view.findViewById(R.id.list_item_event_detail_sub_image);
        // scoreHome is bound to the line-one score view and scoreAway to the line-two score view.
        scoreHome = (TextView) view.findViewById(R.id.event_detail_sop_line_one_score_left);
        scoreAway = (TextView) view.findViewById(R.id.event_detail_sop_line_two_score_left);

        // Applied after inflation, this background replaces whatever the layout declared for the
        // row root.
        view.setBackgroundResource(R.drawable.list_item_news_selector);

        return view;
    }
}
