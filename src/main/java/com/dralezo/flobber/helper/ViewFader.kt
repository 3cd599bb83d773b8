/*
 * Fades a view in with the platform fade-in animation, which is loaded once per instance.
 */
package com.dralezo.flobber.helper

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils

class ViewFader(context: Context) {
    private val appContext = context
    private val fadeInAnimation: Animation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in)
    private val fadeOutAnimation: Animation = AnimationUtils.loadAnimation(appContext, android.R.anim.fade_out)

    fun show(view: View, visibility: Int = View.VISIBLE, duration: Long = 500) {
        // The animation object is shared, so this duration stays for later calls. Visibility is
        // set right after the animation starts, so the view shows during the fade.
        fadeInAnimation.duration = duration
        view.startAnimation(fadeInAnimation)
        view.visibility = visibility
    }
}
