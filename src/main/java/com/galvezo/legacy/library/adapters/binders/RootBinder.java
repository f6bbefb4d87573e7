/*
 * Base class for row binders, which turn a NewsItem.Data into views held by a typed holder. The
 * adapter supplies Picasso and a Context through setContext, and a holder from createHolderObject
 * must already be the row view's tag. The final two-argument setData reads that tag and hands it,
 * cast to T, to the subclass's three-argument setData.
 */
package com.galvezo.legacy.library.adapters.binders;

import android.content.Context;
import android.view.View;

import com.galvezo.legacy.library.adapters.rootholders.RootHolder;
import com.galvezo.legacy.library.model.NewsItem;
import com.galvezo.shared.util.XLog;
import com.squareup.picasso.Picasso;

public abstract class RootBinder<T extends RootHolder> {

    /**
     * Must be called before setData, since subclasses use mContext and mPicasso without null
     * checks.
     */
    public void setContext(Picasso picasso, Context context) {
        mContext = context;
        mPicasso = picasso;
    }

    /**
     * Entry point for the adapter; subclasses implement only the three-argument overload.
     */
    public final void setData(NewsItem.Data uncastData, View root) {
        setData(uncastData, root, getHolderFromTag(root));
    }

    protected abstract void setData(NewsItem.Data data, View root, T holder);

    private T getHolderFromTag(View root) {
        if (root.getTag()==null) {
            XLog.e("holder shoudve been created by now");
            throw new RuntimeException("holder shoudve been created and tagged by now by now (see inflateAndtag())");
        }
        // This cast is unchecked, so a tag of the wrong holder type surfaces later as a
        // ClassCastException inside the subclass.
        return (T)root.getTag();
    }

    /**
     * The returned holder is expected to be stored as the root view's tag before setData runs.
     */
    public abstract T createHolderObject();

    protected Context mContext;
    protected Picasso mPicasso;

}
