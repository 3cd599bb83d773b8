/*
 * Exercises the Home tab of MainActivity: the rows loaded through the server, the notice banner
 * with its link and close button, and a row's "more" link. A second MainActivity is then started,
 * and it should read its rows from HomeRecCache. The cached JSON is edited to rename the first
 * row, so a title of "Cached" shows that the later start used the cache. The banner, once closed
 * on the first screen, must stay hidden on the second.
 */
package com.dralezo.flobber.module.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.dralezo.flobber.Env;
import com.dralezo.flobber.R;
import com.dralezo.flobber.common.ConfigManager;
import com.dralezo.flobber.helper.NoticeStore;
import com.dralezo.flobber.module.WebActivity;
import com.dralezo.flobber.module.more.MoreActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Home tab's rows (server, then the cached copy), the notice banner and "more". */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void fresh() throws Exception {
        // Set up before the activity starts, so the home request is answered.
        Env.server();
        // These singletons outlive an earlier test's App in this sandbox; a new process starts without them.
        Env.forget(ConfigManager.class, NoticeStore.class);
    }

    @Test
    public void rowsFromServerThenCacheNoticeBannerAndMore() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View home = main.getSupportFragmentManager().findFragmentByTag("tag_home").getView();
        RecyclerView rows = home.findViewById(R.id.homeRecyclerView);
        // Waits for both the adapter count and the laid-out child count to reach 3, since
        // getChildAt below needs the views to exist.
        Env.until(() -> rows.getAdapter().getItemCount() == 3 && rows.getChildCount() == 3);
        View featured = rows.getChildAt(0);
        assertEquals("Featured", ((TextView) featured.findViewById(R.id.tvTitle)).getText().toString());
        RecyclerView films = featured.findViewById(R.id.rvList);
        // The first row holds 4 films in its own nested list.
        assertEquals(4, films.getAdapter().getItemCount());

        // The banner: a tap opens the notice's page, close hides it.
        View notice = home.findViewById(R.id.vNotice);
        // The notice is waited for on its own, since it may become visible after the rows.
        Env.until(() -> notice.getVisibility() == View.VISIBLE);
        assertTrue(((TextView) home.findViewById(R.id.tvNoticeContent)).getText().toString().startsWith("New titles"));
        notice.performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The notice's page address travels in the "URL" extra.
        assertEquals("http://localhost:18733/media/notice.html", web.getStringExtra("URL"));
        home.findViewById(R.id.ivNoticeClose).performClick();
        assertEquals(View.GONE, notice.getVisibility());

        // "more" on the row opens the More list of that row.
        featured.findViewById(R.id.tvMore).performClick();
        Intent more = shadowOf(main).getNextStartedActivity();
        assertEquals(MoreActivity.class.getName(), more.getComponent().getClassName());
        // The extras are the row's index as a string and its title, the same ones MoreTest builds
        // by hand.
        assertEquals("0", more.getStringExtra("tag"));
        assertEquals("Featured", more.getStringExtra("tag_name"));

        // A later start shows the cached rows (marked here), and the closed notice stays closed.
        HomeRecCache cache = new HomeRecCache();
        // Replaces the quoted row title in the stored JSON, so the later screen's first row reads
        // "Cached" only if it came from this cache.
        cache.setHomeRec(cache.getHomeRec().replace("\"Featured\"", "\"Cached\""));
        View later = Robolectric.buildActivity(MainActivity.class).setup().get()
                .getSupportFragmentManager().findFragmentByTag("tag_home").getView();
        RecyclerView cachedRows = later.findViewById(R.id.homeRecyclerView);
        Env.until(() -> cachedRows.getChildCount() == 3);
        // Settling after the rows appear lets pending work run before the first row's title is
        // read.
        Env.settle();
        assertEquals("Cached", ((TextView) cachedRows.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(View.GONE, later.findViewById(R.id.vNotice).getVisibility());
    }
}
