package com.dralezo.flobber.helper;

import android.content.Context;
import android.widget.ImageView;

import com.dralezo.flobber.R;
import com.eldevik.framework.BaseApplication;

public class ImageLoader {
    public static void load(ImageView imageView, String url) {
        Context context = imageView.getContext();
        // Falls back to the application context so the Glide request always has a context.
        if (context == null) {
            context = BaseApplication.getInstance();
        }
        // Every image loaded here goes through BlurTransformation, and so through a RenderScript
        // blur on each load.
        com.bumptech.glide.request.e_2 options = com.bumptech.glide.request.e_2.l0(new BlurTransformation())
                .h()
                .W(R.drawable.icon_logo_and)
                .j()
                .V(216, 312)
                .f(com.bumptech.glide.load.engine.h_2.a);

        com.bumptech.glide.c.t(context)
                .p(url)
                .C0(new com.bumptech.glide.load.k.e.c().f(500))
                .a(options)
                .w0(imageView);
    }
}
