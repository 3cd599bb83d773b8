/*
 * Glide bitmap transformation that passes each decoded bitmap to BlurHelper with a fixed radius of
 * 20, at the width and height Glide asks for.
 */
package com.dralezo.flobber.helper;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import java.security.MessageDigest;

public class BlurTransformation extends com.bumptech.glide.load.resource.bitmap.BitmapTransformation {
    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {

    }

    @Override
    protected Bitmap transform(@NonNull com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // A radius of 20 lies inside the range the RenderScript blur accepts, so setRadius does
        // not reject it.
        return BlurHelper.getInstance().blur(toTransform, 20f, outWidth, outHeight);
    }
}
