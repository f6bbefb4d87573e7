package com.galvezo.shared.util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Bitmap helpers for the image loading done through Picasso.
 */
public class ImageHelper {

    /**
     * Rounds the corners of the loaded image. The radius is a fixed share of the shorter side, so
     * small thumbnails and larger images look alike.
     */
    public static class RoundedCornersTransformation implements Transformation {

        private static final float RADIUS_SHARE_OF_SHORTER_SIDE = 0.125f;

        @Override
        public Bitmap transform(Bitmap source) {
            int width = source.getWidth();
            int height = source.getHeight();
            // A 200 x 120 image gets a radius of 120 * 0.125 = 15 px.
            float radius = Math.min(width, height) * RADIUS_SHARE_OF_SHORTER_SIDE;

            Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            // The rectangle covers exactly the source's bounds, so CLAMP never has to extend the
            // edges.
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);

            // Picasso requires the source to be recycled when a new bitmap is returned
            source.recycle();
            return output;
        }

        @Override
        public String key() {
            // Picasso caches transformed images under this key. The share is part of the key, so
            // changing it does not reuse old rounded images.
            return "rounded_corners(" + RADIUS_SHARE_OF_SHORTER_SIDE + ")";
        }
    }
}
