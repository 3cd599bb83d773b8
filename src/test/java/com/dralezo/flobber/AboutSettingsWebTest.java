/*
 * Runs three screen checks under Robolectric against the local API server on port 18733. Each test
 * gets a fresh ConfigManager, so stored About data and checker values from one test don't carry
 * into the next. The About test alternates saves through ConfigManager with building new
 * AboutActivity instances. The pinyin test writes its setting through the Settings screen before
 * building MainActivity.
 */
package com.dralezo.flobber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import com.dralezo.flobber.common.Checker;
import com.dralezo.flobber.common.ConfigManager;
import com.dralezo.flobber.common.TVInfo;
import com.dralezo.flobber.common.response.AboutResponse;
import com.dralezo.flobber.module.WebActivity;
import com.dralezo.flobber.module.about.AboutActivity;
import com.dralezo.flobber.module.main.MainActivity;
import com.dralezo.flobber.module.settings.SettingsActivity;
import com.eldevik.framework.base.BaseAdapter;
import com.eldevik.framework.base.BaseBean;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The About screen (server, then the stored copy), the pinyin setting and the Web screen. */
@RunWith(RobolectricTestRunner.class)
public class AboutSettingsWebTest {

    @Before
    public void freshConfig() throws Exception {
        // Starts the server only if this sandbox has none yet.
        Env.server();
        // ConfigManager outlives an earlier test's App in this sandbox; a new process starts without one.
        Env.forget(ConfigManager.class);
    }

    @Test
    public void aboutFromServerThenStoredCopyUntilAnUpdate() {
        // With no stored copy yet, the title comes from the server's about answer, named Flobber.
        TextView title = aboutTitle();
        Env.until(() -> "Flobber".contentEquals(title.getText()));
        // Loading the screen also stored that answer, which the next step edits.
        AboutResponse stored = ConfigManager.getInstance().getAbout();
        assertEquals("Flobber", stored.getName());

        stored.setName("Stored copy");
        ConfigManager.getInstance().saveAbout(stored);
        // The new screen shows the edited copy; settle runs the looper long enough for a server
        // answer to replace it, and the assertion shows none did.
        TextView cached = aboutTitle();
        Env.settle();
        assertEquals("Stored copy", cached.getText().toString());

        // After a new checker is saved, the next screen shows the server's name again instead of
        // the stored copy.
        ConfigManager.getInstance().saveChecker(new Checker(0, "US", 42));
        TextView updated = aboutTitle();
        Env.until(() -> "Flobber".contentEquals(updated.getText()));
    }

    private static TextView aboutTitle() {
        // setup takes the activity from create through resume; every call builds a separate
        // activity.
        return Robolectric.buildActivity(AboutActivity.class).setup().get().findViewById(R.id.title);
    }

    @Test
    public void pinyinSettingChangesSearchHintAndMatchesInitials() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        RecyclerView rows = ((PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(R.id.container)).getListView();
        // The first preference row is treated as the pinyin switch; one click turns the stored
        // value on from its false default.
        rows.getChildAt(0).performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("pinyin", false));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.action_cate);
        SearchView search = main.toolbar.findViewById(R.id.searchView);
        TextView box = search.findViewById(androidx.appcompat.R.id.search_src_text);
        // With pinyin on, the category tab's search hint is search_hint_2.
        assertEquals(main.getString(R.string.search_hint_2), box.getHint().toString());

        RecyclerView grid = main.getSupportFragmentManager().findFragmentByTag("tag_cate").getView()
                .findViewById(R.id.recyclerView);
        // Waiting for more than one title makes the filter below narrow a loaded list rather than
        // an empty one.
        Env.until(() -> titles(grid).size() > 1);
        // The second argument submits the query; only one title is expected to match these
        // initials.
        search.setQuery("tql", true);
        Env.until(() -> titles(grid).equals(Collections.singletonList("The Quiet Lighthouse")));
    }

    @SuppressWarnings("unchecked")
    private static List<String> titles(RecyclerView grid) {
        List<String> titles = new ArrayList<>();
        List<BaseBean> rows = ((BaseAdapter<?, BaseBean>) grid.getAdapter()).getDataList();
        // A null data list counts as empty, and rows whose object is not a TVInfo are skipped, so
        // only titles are compared.
        for (BaseBean bean : rows == null ? Collections.<BaseBean>emptyList() : rows) {
            if (bean.getObject() instanceof TVInfo) {
                titles.add(((TVInfo) bean.getObject()).getTitle());
            }
        }
        return titles;
    }

    @Test
    public void webScreenOpensTheUrl() {
        // Same port as the server Env starts; WebActivity takes the address from the URL extra.
        String url = "http://localhost:18733/media/notice.html";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("URL", url);
        WebView web = Robolectric.buildActivity(WebActivity.class, intent).setup().get().findViewById(R.id.webView);
        // The shadow records the address passed to the WebView, so no page has to load.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }
}
