/*
 * Connects toolbar navigation to the activity's back handling or removes the navigation icon. It
 * also applies the color_purple colour resource to swipe-refresh spinners.
 */
package com.dralezo.flobber.helper;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dralezo.flobber.R;

public class ToolbarUtil {
    /**
     * When hasBack is false, the icon is cleared and no listener is set. When it is true, the
     * existing icon is kept and a tap calls onBackPressed.
     */
    public static void setupNavigation(final Activity activity, Toolbar toolbar, boolean hasBack) {
        if (hasBack) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onBackPressed();
                }
            });
        } else {
            toolbar.setNavigationIcon(null);
        }

    }

    public static void setColorScheme(SwipeRefreshLayout refreshLayout) {
        refreshLayout.setColorSchemeResources(R.color.color_purple);
    }
}
