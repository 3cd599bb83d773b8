/*
 * Loads an image URL into an ImageView with Glide. The image is scaled to 216x312 and blurred by
 * BlurTransformation, with a logo placeholder, a 500 ms cross-fade and disk caching of both source
 * and result.
 */
package com.dralezo.flobber.helper;

import android.content.Context;
import android.widget.ImageView;

import com.dralezo.flobber.R;
import com.eldevik.framework.BaseApplication;

public class ImageLoader {
    public static void load(ImageView imageView, String url) {
        Context context = imageView.getContext();
        // Falls back to the application context, so Glide.with always receives a context.
        if (context == null) {
            context = BaseApplication.getInstance();
        }
        // The blur reads and writes pixel memory, which hardware-config bitmaps do not allow.
        com.bumptech.glide.request.RequestOptions options = com.bumptech.glide.request.RequestOptions.bitmapTransform(new BlurTransformation())
                .disallowHardwareConfig()
                .placeholder(R.drawable.icon_logo_and)
                .dontAnimate()
                .override(216, 312)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);

        com.bumptech.glide.Glide.with(context)
                .load(url)
                .transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade(500))
                .apply(options)
                .into(imageView);
    }
}
