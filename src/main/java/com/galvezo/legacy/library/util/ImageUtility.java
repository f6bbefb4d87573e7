/*
 * Decodes image bytes into a Bitmap scaled down toward a target size, in two passes. The first
 * pass reads only the dimensions; the second decodes with a power-of-two sample size.
 * getSampleSize fits the target box to the image's aspect ratio using getResizedWidth, called once
 * for width and once with arguments swapped for height. findBestSampleSize then picks the largest
 * power of two not above the smaller shrink ratio.
 */
package com.galvezo.legacy.library.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Size;

/**
 * Helper class to assist with image manipulation.
 */
public class ImageUtility {
   
    public static Bitmap decodeFile(byte[] file, Size maxSize)  { 
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, this decode allocates no pixels and only fills outWidth and
        // outHeight.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(file, 0, file.length, options);

        int sampleSize = getSampleSize(options, maxSize);

        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeByteArray(file, 0, file.length, options);
    }

    public static int getSampleSize(BitmapFactory.Options options, Size maxSize) {
        final int actualWidth = options.outWidth, actualHeight = options.outHeight;

        int scaledWidth = getResizedWidth(maxSize.getWidth(), maxSize.getHeight(), actualWidth, actualHeight);
        // Swapping width and height lets the width routine compute the height. For example,
        // maxSize 200x0 on an 800x600 image gives width 200 and height 600 * (200 / 800) = 150.
        int scaledHeight = getResizedWidth(maxSize.getHeight(), maxSize.getWidth(), actualHeight, actualWidth);

        return findBestSampleSize(actualWidth, actualHeight, scaledWidth, scaledHeight);
    }

    /**
     * A zero bound means that side is unconstrained. If both are zero, the original width is kept.
     * If only the width is zero, the width scales by the height ratio. Otherwise the width is
     * capped so the height fits. For example, bounds 300x200 on 800x600: 300 * 0.75 = 225 exceeds
     * 200, so the width becomes (int)(200 / 0.75) = 266.
     */
    public static int getResizedWidth(int width, int height, int originalWidth, int originalHeight) {
        int scaledWidth = originalWidth;
        if (width == 0 && height == 0) {
            return scaledWidth;
        }

        if (width == 0) {
            double ratio = (double)height / (double)originalHeight;
            scaledWidth = (int)(originalWidth * ratio);
        } else {
            scaledWidth = width;
            if (height != 0) {
                double ratio = (double)originalHeight / (double)originalWidth;
                if ((scaledWidth * ratio) > height) {
                    scaledWidth = (int)((double)height / ratio);
                }
            }
        }
        return scaledWidth;
    }

    public static int findBestSampleSize(int actualWidth, int actualHeight, int desiredWidth, int desiredHeight) {
        // Whole-number ratios are enough here, since only powers of two are compared against them
        double wr = actualWidth / desiredWidth;
        double hr = actualHeight / desiredHeight;
        // Using the smaller ratio keeps both decoded sides at least the desired size. For example,
        // 800x600 down to 200x150 gives ratios 4 and 4. n doubles through 1, 2 and 4, then stops
        // since 8 > 4, returning 4.
        double ratio = Math.min(wr, hr);
        float n = 1.0f;
        while ((n * 2) <= ratio) {
            n *= 2;
        }

        return (int)n;
    }
    
    /**
     * Returns an immutable copy with the same pixel config, or null for null input.
     */
    public static Bitmap copyBitmap(Bitmap bitmap) {
        return (bitmap == null) ? null : bitmap.copy(bitmap.getConfig(), false);
    }
    
}
