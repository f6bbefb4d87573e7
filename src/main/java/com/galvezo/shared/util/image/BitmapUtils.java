package com.galvezo.shared.util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;

import com.galvezo.shared.util.XLog;

import java.io.IOException;

public class BitmapUtils {


    public static Bitmap loadScaleAndCropImg(String path, int croppedLengthSize) throws IOException {
        XLog.d("get file from:" + path);

        //Load bitmap metadata
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Only the dimensions are read here. No pixel memory is allocated.
        BitmapFactory.decodeFile(path, options);

        //Calc scaling factor
        int sourceHeight = options.outHeight;
        int sourceWidth = options.outWidth;

        //now load and scale the down image
        BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
        // A power-of-two sampling factor such as 3 is applied as 2, so the result can stay larger
        // than the target. The final square crop then scales it down.
        sampleOptions.inSampleSize = calcScaledBySampleSize(sourceWidth, sourceHeight, croppedLengthSize);
        Bitmap sampledDownBitmap = BitmapFactory.decodeFile(path, sampleOptions);
        XLog.d("is original bitmap null:" + (sampledDownBitmap == null));

        //check for orientation
        ExifInterface exif = new ExifInterface(path);
        String orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
        int orientationInt = ExifInterface.ORIENTATION_NORMAL;
        if(orientation!=null) {
            // A non-numeric orientation tag throws NumberFormatException.
            orientationInt = Integer.parseInt(orientation);
        }

        int rotate = 0;
        if (orientationInt == ExifInterface.ORIENTATION_ROTATE_90) rotate = 90;
        if (orientationInt == ExifInterface.ORIENTATION_ROTATE_180) rotate = 180;
        if (orientationInt == ExifInterface.ORIENTATION_ROTATE_270) rotate = 270;

        Matrix mat = new Matrix();
        // A null decode fails here with a NullPointerException.
        mat.setRotate(rotate, sampledDownBitmap.getWidth() / 2.0f,sampledDownBitmap.getHeight() / 2.0f);

        //apply the rotation from the exif orientation
        Bitmap rotatedBitmap = Bitmap.createBitmap(sampledDownBitmap, 0, 0, sampledDownBitmap.getWidth(), sampledDownBitmap.getHeight(), mat, true);

        // createBitmap can return its source unchanged when no transform is needed. Recycling it
        // then would destroy the rotated result.
        if(sampledDownBitmap!=rotatedBitmap) {
            sampledDownBitmap.recycle();
        }

        //Crop to a centred square of the requested size
        Bitmap croppedBitmap = ThumbnailUtils.extractThumbnail(rotatedBitmap, croppedLengthSize, croppedLengthSize);

        //Recycle, unless the crop returned the same bitmap because it already had that size
        if(croppedBitmap!=rotatedBitmap) {
            rotatedBitmap.recycle();
        }

        return croppedBitmap;
    }


    /**
     * Attempt to scale the min_length of the scaled images scaledMinLength pixels using Android's inbuilt sample sizing
     * This efficient as android never resamples the larger full size image into memory
     */
    private static int calcScaledBySampleSize(int srcwidth, int srcheight, int scaledMinLength) {
        // For example, a 4000x3000 source with a target of 150 gives 150/3000 = 0.05, a multiplier
        // of 20, and a sample size of 20. A zero-size source gives a scale of Infinity and a
        // multiplier of 0, which clamps to 1.
        float sampleDownMult = 1.0f / calcScaledExact(srcwidth, srcheight, scaledMinLength);

        int roundUpSampleInt = (int) Math.ceil(sampleDownMult);

        //Check for a sane minimum
        roundUpSampleInt = Math.max(1, roundUpSampleInt);

        XLog.i("Scaling info: Src width:" + srcwidth + " src height:" + srcheight + " sampleDownMult:" + sampleDownMult + " roundedSampleInt:" + roundUpSampleInt);
        return Math.max(1, roundUpSampleInt);
    }

    /**
     * Returns the exact scaling multiple factor required to get the min length to scaledMinLengthPx
     *
     * @return the exact scaling multiple factor required to get the min length to scaledMinLengthPx
     */
    private static float calcScaledExact(int srcwidth, int srcheight, int scaledMinLengthPx) {
        // The shorter side sets the scale, so after the crop the square still fills the output.
        return  scaledMinLengthPx / (float) Math.min(srcwidth, srcheight);
    }
}
