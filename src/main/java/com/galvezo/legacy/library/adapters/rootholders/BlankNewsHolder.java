/*
 * Inflates the main feed news row and caches its text and image views, plus the like, dislike and
 * huddle buttons inside an actions area.
 */
package com.galvezo.legacy.library.adapters.rootholders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvezo.legacy.library.fanatixlib.R;

public class BlankNewsHolder extends RootHolder {
    public TextView title;
    public TextView mainText;
    public TextView date;
    public TextView author;
    public ImageView thumb;
    public ImageView icon;
    public View likesBut;
    public View dislikesBut;
    public View huddleBut;
    public View actionsHolder;

    @Override
    public View inflateInternal(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.list_item_main_feed_news, parent, false);

        title = (TextView) view.findViewById(R.id.news_row_title);
        mainText = (TextView) view.findViewById(R.id.news_row_main_txt);
        date = (TextView) view.findViewById(R.id.news_row_date);
        thumb = (ImageView) view.findViewById(R.id.news_row_thumb);
        icon = (ImageView) view.findViewById(R.id.news_row_icon);
        author = (TextView) view.findViewById(R.id.news_row_author);
        // The three buttons and the actions area are kept as plain Views with no cast, so only
        // View methods apply to them.
        likesBut = view.findViewById(R.id.news_row_like_but);
        dislikesBut = view.findViewById(R.id.news_row_dislike_but);
        huddleBut = view.findViewById(R.id.news_row_huddle_but);
        actionsHolder = view.findViewById(R.id.news_row_actions_holder);
        // Setting a listener makes actionsHolder clickable, so taps inside it are handled there.
        // If the layout lacks news_row_actions_holder, findViewById returns null and this call
        // throws during inflation.
        actionsHolder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //DO NOTHING, JUST PREVENT THE ITEM ONCLICK ACTION
            }
        });

        return view;
    }
}
