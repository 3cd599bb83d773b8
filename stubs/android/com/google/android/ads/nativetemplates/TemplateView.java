/*
 * Shows only the headline in a plain TextView; the public view inflates a template that also shows
 * the icon, body, media and call-to-action.
 */
package com.google.android.ads.nativetemplates;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * Stand-in for the native-templates TemplateView (Google's source-only template module, not a
 * served artifact). A plain FrameLayout that shows a native ad's headline in a TextView made in
 * code (no layouts), on the style's main background colour. Members the app calls
 * (module/main/MainAdapter.kt): setStyles, setNativeAd.
 */
public class TemplateView extends FrameLayout {

    private TextView headlineView;

    public TemplateView(Context context) {
        super(context);
    }

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStyles(NativeTemplateStyle styles) {
        if (styles != null && styles.getMainBackgroundColor() != null) {
            setBackground(styles.getMainBackgroundColor());
        }
    }

    /** Shows the ad's headline; a null ad clears it. */
    public void setNativeAd(UnifiedNativeAd nativeAd) {
        if (headlineView == null) {
            headlineView = new TextView(getContext());
            addView(headlineView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        headlineView.setText(nativeAd == null ? null : nativeAd.getHeadline());
    }
}
