/*
 * Blurs bitmaps with the RenderScript intrinsic blur through one shared, lazily created instance.
 * blur first scales the source to the requested size. It then blurs that scaled bitmap, writes the
 * result back into it, and destroys the allocations and the RenderScript context before returning
 * it.
 */
package com.dralezo.flobber.helper;

import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.eldevik.framework.BaseApplication;

public class BlurHelper {

    private static BlurHelper instance = null;

    private BlurHelper() {
    }

    /**
     * Creates the instance on the first call and takes the class lock only while the field is
     * still null.
     */
    public static BlurHelper getInstance() {
        if (instance == null) {
            synchronized (BlurHelper.class) {
                if (instance == null) {
                    instance = new BlurHelper();
                }
            }
        }
        return instance;
    }

    public Bitmap blur(Bitmap bitmap, float radius, int outWidth, int outHeight) {
        // Scaling comes before blurring, so the radius works on output pixels. For example, a
        // large source requested at 216x312 is blurred at 216x312.
        Bitmap inputBitmap = Bitmap.createScaledBitmap(bitmap, outWidth, outHeight, false);
        RenderScript rs = RenderScript.create(BaseApplication.getInstance());
        final Allocation input = Allocation.createFromBitmap(rs, inputBitmap, Allocation.MipmapControl.MIPMAP_FULL, Allocation.USAGE_SCRIPT);
        final Allocation output = Allocation.createTyped(rs, input.getType());
        // The element must match the input allocation, which uses four 8-bit channels per pixel.
        final ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        script.setInput(input);
        // ScriptIntrinsicBlur accepts a radius above 0 and up to 25 and rejects other values.
        script.setRadius(radius);
        script.forEach(output);
        // The blurred pixels go back into the scaled bitmap, and that bitmap is what the method
        // returns.
        output.copyTo(inputBitmap);
        rs.finish();
        output.destroy();
        input.destroy();
        rs.destroy();
        return inputBitmap;
    }
}
