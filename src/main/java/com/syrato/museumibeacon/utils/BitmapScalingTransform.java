/*
 * Picasso transformation that scales a bitmap so its shorter side equals maxSize while keeping the
 * aspect ratio, and recycles the source when a new bitmap is produced.
 */
package com.syrato.museumibeacon.utils;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

public class BitmapScalingTransform implements Transformation {
    private final int maxSize;

    public BitmapScalingTransform(int maxSize) {
        this.maxSize = maxSize;
    }

    @Override public Bitmap transform(Bitmap source) {
        int targetWidth, targetHeight;
        double aspectRatio;

        // For example, 400x800 with maxSize 200 becomes 200x400.
        if (source.getWidth() < source.getHeight()) {
            targetWidth = maxSize;
            aspectRatio = (double) source.getHeight() / (double) source.getWidth();
            targetHeight = (int) (targetWidth * aspectRatio);
        } else {
            targetHeight = maxSize;
            aspectRatio = (double) source.getWidth() / (double) source.getHeight();
            targetWidth = (int) (targetHeight * aspectRatio);
        }

        Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, true);
        // Picasso expects the source to be recycled when a different bitmap is returned.
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    /**
     * Picasso uses this key to cache results, so it changes whenever maxSize changes.
     */
    @Override public String key() {
        return maxSize + "x" + maxSize;
    }
}
