package com.dralezo.flobber.helper

import com.dralezo.flobber.App
import com.eldevik.framework.BaseApplication

class AnalyticsTracker {

    companion object {
        /**
         * Every exception, including a ClassCastException when the application isn't App, is
         * printed and swallowed.
         */
        fun trackScreen(screenName: String, category: String?) {
            try {
                val application = BaseApplication.getInstance() as App
                val tracker = application.getTracker()
                tracker.H0(screenName)
                val builder = com.google.android.gms.analytics.d_2()
                // A null category is passed through unchanged.
                builder.c(category)
                builder.d(false)
                tracker.E0(builder.a())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Same as trackScreen but with no category set.
         */
        fun trackScreenOnly(screenName: String) {
            try {
                val application = BaseApplication.getInstance() as App
                val tracker = application.getTracker()
                tracker.H0(screenName)
                tracker.E0(com.google.android.gms.analytics.f_2().a())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}
