package com.dralezo.flobber.helper;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import java.security.MessageDigest;

public class BlurTransformation extends com.bumptech.glide.load.resource.bitmap.f_2 {
    @Override
    public void a(@NonNull MessageDigest messageDigest) {

    }

    @Override
    protected Bitmap c(@NonNull com.bumptech.glide.load.engine.x.e_2 pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Every image gets a fixed radius of 20, inside the 25 limit, at the size Glide asks for.
        return BlurHelper.getInstance().blur(toTransform, 20f, outWidth, outHeight);
    }
}
