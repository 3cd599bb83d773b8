/*
 * Launches MainActivity against the local API server. It first checks the app class, the injected
 * presenter and the three bottom navigation items. Then it polls with Env.until for the results of
 * the start-up requests, since rows, config and notice appear only after their answers reach the
 * main looper.
 */
package com.dralezo.flobber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import androidx.recyclerview.widget.RecyclerView;
import com.dralezo.flobber.common.ConfigManager;
import com.dralezo.flobber.helper.NoticeStore;
import com.dralezo.flobber.module.main.MainActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app starts, injects MainActivity, shows the three tabs and runs the start-up requests. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void server() {
        Env.server();
    }

    @Test
    public void startsWithThreeTabsAndLoadsCheckConfigNoticeAndRows() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(activity.presenter);

        Menu tabs = ((BottomNavigationView) activity.findViewById(R.id.bottomNavigationView)).getMenu();
        assertEquals(3, tabs.size());
        assertNotNull(tabs.findItem(R.id.action_home));
        assertNotNull(tabs.findItem(R.id.action_cate));
        assertNotNull(tabs.findItem(R.id.action_my));

        RecyclerView rows = activity.findViewById(R.id.homeRecyclerView);
        // Three or more rows in the home adapter show that the rows request was answered and
        // applied.
        Env.until(() -> rows.getAdapter().getItemCount() >= 3);
        Env.until(() -> ConfigManager.getConfig().getLast() > 0);
        Env.until(() -> NoticeStore.Companion.getInstance().getLastNotice() != null);
        // Read once the other answers are in; the stored country is US.
        assertEquals("US", ConfigManager.getInstance().getCountry());
    }
}
