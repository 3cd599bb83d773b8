/*
 * Sends analytics hits through the tracker held by the App instance: either a screen view, or an
 * event tagged with a category after the screen name is set. Each call fetches the tracker anew.
 * Any exception, such as the application not being an App, is printed and swallowed, so a failed
 * hit does not reach the caller.
 */
package com.dralezo.flobber.helper

import com.dralezo.flobber.App
import com.eldevik.framework.BaseApplication

class AnalyticsTracker {

    companion object {
        fun trackScreen(screenName: String, category: String?) {
            try {
                val application = BaseApplication.getInstance() as App
                val tracker = application.getTracker()
                tracker.setScreenName(screenName)
                val builder = com.google.android.gms.analytics.HitBuilders.EventBuilder()
                builder.setCategory(category)
                // false marks the event as a user interaction.
                builder.setNonInteraction(false)
                tracker.send(builder.build())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun trackScreenOnly(screenName: String) {
            try {
                val application = BaseApplication.getInstance() as App
                val tracker = application.getTracker()
                tracker.setScreenName(screenName)
                tracker.send(com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}
