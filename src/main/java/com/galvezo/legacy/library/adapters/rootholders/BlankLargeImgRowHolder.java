/*
 * Inflates the large-image news row and caches its author, title, date, text, small photo and icon
 * views, plus the large image and its holder view.
 */
package com.galvezo.legacy.library.adapters.rootholders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvezo.legacy.library.fanatixlib.R;

public class BlankLargeImgRowHolder extends RootHolder {
    public TextView titleTv;
    public TextView author;
    public TextView date;
    public TextView mainText;
    public View lrgImgHolder;
    public ImageView lrgImg;
    public ImageView smallPhoto;
    public ImageView icon;

    /**
     * final keeps subclasses from swapping the layout or the view bindings that code using these
     * fields relies on.
     */
    @Override
    public final View inflateInternal(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.list_item_news_image_large, parent, false);

        author = (TextView) view.findViewById(R.id.news_row_author);
        titleTv = (TextView) view.findViewById(R.id.news_row_title);
        date = (TextView) view.findViewById(R.id.news_row_date);
        mainText = (TextView) view.findViewById(R.id.news_row_main_txt);
        // The holder view needs no cast. Its field and id names match BlankTweetRowHolder's, so
        // both kinds of row expose the same large-image fields.
        lrgImgHolder =  view.findViewById(R.id.news_row_lrg_image_holder);
        lrgImg = (ImageView) view.findViewById(R.id.news_row_lrg_img);
        smallPhoto = (ImageView) view.findViewById(R.id.news_row_small_photo);
        icon = (ImageView) view.findViewById(R.id.news_row_icon);

        return view;
    }

}
