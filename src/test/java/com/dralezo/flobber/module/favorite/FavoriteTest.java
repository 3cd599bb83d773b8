/*
 * Runs the favourites screen over two favourites saved through FavoriteDao before the activity is
 * created, so its first load shows both. The test does not assume a row order and finds the row by
 * title. It clicks that row to check the detail intent, then deletes it and checks both the list
 * and the store, including after a pause and resume.
 */
package com.dralezo.flobber.module.favorite;

import com.dralezo.flobber.Env;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.dralezo.flobber.R;
import com.dralezo.flobber.common.TVInfo;
import com.dralezo.flobber.db.FavoriteDao;
import com.dralezo.flobber.module.movie.MovieInfoActivity;
import com.dralezo.flobber.module.play.PlayEnv;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The favourites screen lists the stored favourites, opens one in the detail screen and removes one. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteTest {

    @Before
    public void prepare() throws Exception {
        PlayEnv.prepare();
    }

    @Test
    public void listsOpensAndRemovesFavourites() {
        FavoriteDao store = new FavoriteDao();
        // The third argument is what the row shows as its subtitle, as the assertion below checks.
        store.add(new TVInfo("101", "", "A keeper", "", "poster", "HD", "", "", "501", "", "The Quiet Lighthouse", 1, "", 0, ""));
        store.add(new TVInfo("102", "", "Three families", "", "poster", "", "", "", "502", "", "Harbour Lights", 1, "", 1, ""));
        ActivityController<FavoriteActivity> controller = Robolectric.buildActivity(FavoriteActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.favoriteRecyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        // The list order is not fixed, so the first row's title decides which index holds the
        // lighthouse.
        int lighthouse = "The Quiet Lighthouse".equals(title(Env.row(list, 0))) ? 0 : 1;
        assertEquals("A keeper", ((TextView) Env.row(list, lighthouse).findViewById(R.id.tvItemSubTitle)).getText());

        Env.row(list, lighthouse).performClick();
        // The click starts the detail screen with the title id, not the source id, as the "id"
        // extra.
        Intent open = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MovieInfoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("101", open.getStringExtra("id"));

        // The delete button inside the row removes it from the adapter at once.
        Env.row(list, lighthouse).findViewById(R.id.vDelete).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Harbour Lights", title(Env.row(list, 0)));
        // Pausing and resuming must not bring the deleted row back, and the store itself holds
        // only the other favourite.
        controller.pause().resume();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Harbour Lights", store.list().get(0).getTitle());
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.tvItemTitle)).getText().toString();
    }
}
