/*
 * Base for row holders: subclasses inflate a row, and getViewAndTag stores the holder as that
 * view's tag so it can be fetched back from a reused view.
 */
package com.galvezo.legacy.library.adapters.rootholders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class RootHolder {

    public final View getViewAndTag(LayoutInflater inflater, ViewGroup parent) {
        View view = inflateInternal(inflater, parent);
        view.setTag(this);
        return view;
    }

    /**
     * An empty listener still makes the row clickable and replaces a recycled row's listener, so a
     * tap does nothing.
     */
    public final void setBlankRowClickListener(final View root) {
        root.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //BLANK ROW
            }

        });
    }

    protected abstract View inflateInternal(LayoutInflater inflater, ViewGroup parent);
}
