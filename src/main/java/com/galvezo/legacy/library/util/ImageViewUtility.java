/*
 * Detaches an ImageView's background callback and clears its image, dropping references without
 * recycling any bitmap. A null view is ignored.
 */
package com.galvezo.legacy.library.util;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Helper class to assist with any ImageView cleanup.
 */
public final class ImageViewUtility {

    public static void recycleBitmap(ImageView view) {
        if (view != null) {
            final Drawable current = view.getBackground();
            if (current != null) {
                current.setCallback(null);
            }
            view.setImageDrawable(null);
            view.setImageBitmap(null);
        }
    }

}
