/*
 * Inflates the shared video row layout and caches the title, text, date, author and thumbnail
 * views that YoutubeOfficialBinder fills.
 */
package com.galvezo.legacy.library.adapters.rootholders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvezo.legacy.library.fanatixlib.R;

public class BlankYoutubeOfficialRowHolder extends RootHolder {
    public TextView title;
    public TextView mainText;
    public TextView date;
    public TextView author;
    public ImageView thumb;

    @Override
    public View inflateInternal(LayoutInflater inflater, ViewGroup parent) {
        // Field for field the same as BlankAstroVideoRowHolder and BlankEspnVideoRowHolder, so a
        // layout id change must be made in all three.
        View view = inflater.inflate(R.layout.list_item_news_video, parent, false);

        title = (TextView) view.findViewById(R.id.news_row_title);
        mainText = (TextView) view.findViewById(R.id.news_row_main_txt);
        date = (TextView) view.findViewById(R.id.news_row_date);
        thumb = (ImageView) view.findViewById(R.id.news_row_video_thumb);
        author = (TextView) view.findViewById(R.id.news_row_author);

        return view;
    }
}
