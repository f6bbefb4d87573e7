/*
 * Inflates an image news row and caches its text views, small photo and icon, plus the large image
 * and the view that encloses it.
 */
package com.galvezo.legacy.library.adapters.rootholders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvezo.legacy.library.fanatixlib.R;

public class BlankEspnImageRowHolder extends RootHolder {
    public TextView title;
    public TextView mainText;
    public TextView date;
    public ImageView thumb;
    public ImageView icon;
    public TextView author;
    public ImageView largeImage;
    /**
     * Typed as a plain View, so code using it can call View methods such as setVisibility but
     * nothing specific to images.
     */
    public View largeImageHolder;

    @Override
    public View inflateInternal(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.list_item_news_espn_image, parent, false);

        title = (TextView) view.findViewById(R.id.news_row_title);
        mainText = (TextView) view.findViewById(R.id.news_row_main_txt);
        date = (TextView) view.findViewById(R.id.news_row_date);
        // thumb is bound to the small-photo id, not to a thumb id.
        thumb = (ImageView) view.findViewById(R.id.news_row_small_photo);
        icon = (ImageView) view.findViewById(R.id.news_row_icon);
        largeImage = (ImageView) view.findViewById(R.id.news_row_lrg_img);
        largeImageHolder = view.findViewById(R.id.news_row_lrg_image_holder);
        author = (TextView) view.findViewById(R.id.news_row_author);

        return view;
    }

}
