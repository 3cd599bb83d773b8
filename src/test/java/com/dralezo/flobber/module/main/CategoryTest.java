/*
 * Exercises the Category tab of MainActivity against the server Env.server sets up. It covers
 * load-more paging up to the end footer, the condition dialog saving a category and a year into
 * ConfigManager, search filtering with its history popup, and pull-to-refresh returning to the
 * condition-only result. The titles helper reads the grid adapter's data list rather than the
 * laid-out views, so the checks do not depend on which rows are on screen. The steps must run in
 * this order, because each leaves state (saved conditions, the search word, the history entry)
 * that the next one relies on.
 */
package com.dralezo.flobber.module.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.dralezo.flobber.Env;
import com.dralezo.flobber.R;
import com.dralezo.flobber.common.ConfigManager;
import com.dralezo.flobber.common.TVInfo;
import com.dralezo.flobber.module.movie.MovieInfoActivity;
import com.dralezo.flobber.module.search.ConditionDialog;
import com.eldevik.framework.base.BaseAdapter;
import com.eldevik.framework.base.BaseBean;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Category tab's grid, load-more, conditions, search with its history, pull-to-refresh. */
@RunWith(RobolectricTestRunner.class)
public class CategoryTest {

    @Before
    public void fresh() throws Exception {
        // Set up before the activity starts, so its first requests are answered.
        Env.server();
        // Drops ConfigManager's instance so that conditions saved by an earlier test do not filter
        // this grid.
        Env.forget(ConfigManager.class);
    }

    @Test
    public void gridPagingConditionsSearchHistoryAndRefresh() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.action_cate);
        View cate = main.getSupportFragmentManager().findFragmentByTag("tag_cate").getView();
        RecyclerView grid = cate.findViewById(R.id.recyclerView);
        // The first page holds 5 titles; waiting for at least 5 lets the first load finish before
        // any scrolling.
        Env.until(() -> titles(grid).size() >= 5);
        // Load-more: scrolling down asks for the next page at the end, until the last (14 titles, 5 a page).
        Env.until(() -> {
            // Each pass scrolls 60 pixels and checks again; the loop ends once all three pages (5
            // + 5 + 4 = 14) are in the adapter.
            grid.scrollBy(0, 60);
            return titles(grid).size() == 14;
        });
        Env.settle();
        // Position 14 is one past the last title, the footer item, which is only bound once it is
        // scrolled into view.
        grid.scrollToPosition(14);
        Env.settle();
        TextView end = grid.findViewHolderForAdapterPosition(14).itemView.findViewById(com.eldevik.framework.R.id.message);
        assertEquals(main.getString(R.string.no_more_data), end.getText().toString());

        // The condition dialog: Movie, 2022; saved and applied.
        main.toolbar.getMenu().performIdentifierAction(R.id.action_condition, 0);
        Env.settle();
        ConditionDialog dialog = (ConditionDialog) main.getSupportFragmentManager().findFragmentByTag("condition");
        View form = dialog.getView();
        RecyclerView cates = form.findViewById(R.id.cateRecyclerView);
        // The first category row is picked; the saved category "16" checked below is what that row
        // stands for in ConfigManager.
        cates.getChildAt(0).performClick();
        ((TextView) form.findViewById(R.id.editYear)).setText("2022");
        form.findViewById(R.id.btnSave).performClick();
        assertEquals("16", ConfigManager.getInstance().getCate());
        assertEquals("2022", ConfigManager.getInstance().getYear());
        // With both conditions applied, the grid shows just these two titles, in this order.
        Env.until(() -> titles(grid).equals(Arrays.asList("Orbit Nine", "青石小镇")));

        // Search within the conditions; the word goes into the history popup, where it can be picked and removed.
        SearchView search = main.toolbar.findViewById(R.id.searchView);
        search.setIconified(false);
        // The second argument true submits the query, which filters the grid and also records the
        // word in the search history.
        search.setQuery("青", true);
        Env.until(() -> titles(grid).equals(Collections.singletonList("青石小镇")));
        TextView box = search.findViewById(androidx.appcompat.R.id.search_src_text);
        // Clearing focus and then expanding again brings up the history popup, which the shadow
        // application reports as its latest popup window.
        box.clearFocus();
        search.setIconified(false);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Env.settle();
        RecyclerView history = popup.getContentView().findViewById(R.id.recycler_view);
        assertEquals(1, history.getAdapter().getItemCount());
        View word = history.getChildAt(0);
        assertEquals("青", ((TextView) word.findViewById(R.id.textView)).getText().toString());
        // Empties the box first, so the next check shows that the tap on the history word writes
        // it back.
        box.setText("");
        word.performClick();
        assertEquals("青", box.getText().toString());
        // The item's clickView removes the word, taking the history adapter from 1 item to 0.
        word.findViewById(R.id.clickView).performClick();
        assertEquals(0, history.getAdapter().getItemCount());

        // Pull-to-refresh with the box emptied: page 1 again, under the saved conditions only.
        search.setQuery("", false);
        SwipeRefreshLayout refresh = cate.findViewById(R.id.swipeRefreshLayout);
        // What the end of the pull's animation does (view animations do not run here).
        refresh.setRefreshing(true);
        // Reaches SwipeRefreshLayout's private listener by reflection to call onRefresh directly,
        // as the layout would at the end of the pull.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // Waits for both the two titles and the end of refreshing, so the fragment's call to stop
        // the spinner is checked too.
        Env.until(() -> titles(grid).equals(Arrays.asList("Orbit Nine", "青石小镇")) && !refresh.isRefreshing());

        // A tap on a film opens its detail (last: the scene transition then holds this window's layout).
        Env.until(() -> grid.findViewHolderForAdapterPosition(0) != null);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent film = shadowOf(main).getNextStartedActivity();
        assertEquals(MovieInfoActivity.class.getName(), film.getComponent().getClassName());
        // The id is read through getExtras().get and String.valueOf, so the check holds whether
        // the screen puts it as a string or a number.
        assertEquals("104", String.valueOf(film.getExtras().get("id")));
    }

    @SuppressWarnings("unchecked")
    private static List<String> titles(RecyclerView grid) {
        List<String> titles = new ArrayList<>();
        List<BaseBean> rows = ((BaseAdapter<?, BaseBean>) grid.getAdapter()).getDataList();
        for (BaseBean bean : rows == null ? Collections.<BaseBean>emptyList() : rows) {
            if (bean.getObject() instanceof TVInfo) {
                titles.add(((TVInfo) bean.getObject()).getTitle());
            }
        }
        return titles;
    }
}
