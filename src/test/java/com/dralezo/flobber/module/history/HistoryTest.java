/*
 * Drives the history screen end to end under Robolectric. Two titles are stored through
 * PlayHistoryDao, and HistoryActivity is started and checked for both rows and their saved source
 * names. A tap on a row must start MovieInfoActivity with that title's id. The delete button is
 * then tried with the snackbar undo, and the store is read back after each step to show that a
 * delete reaches it only when the screen pauses, not when the row disappears.
 */
package com.dralezo.flobber.module.history;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.dralezo.flobber.Env;
import com.dralezo.flobber.R;
import com.dralezo.flobber.common.TVInfo;
import com.dralezo.flobber.common.TVSource;
import com.dralezo.flobber.db.PlayHistoryDao;
import com.dralezo.flobber.module.movie.MovieInfoActivity;
import com.dralezo.flobber.module.play.PlayEnv;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The history screen lists played titles with their source, opens one, and deletes one (with undo). */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @Before
    public void prepare() throws Exception {
        // Runs before every test, so each one starts from the environment PlayEnv sets up.
        PlayEnv.prepare();
    }

    @Test
    public void listsOpensAndDeletesHistory() {
        PlayHistoryDao store = new PlayHistoryDao();
        // The two records differ in id, sid, title, one late numeric field (0 against 1) and
        // source name; only the ids, titles and source names are checked below.
        store.save(new TVInfo("101", "", "", "", "poster", "", "", "", "501", "", "The Quiet Lighthouse", 1, "", 0, ""),
                new TVSource("HD", PlayEnv.media("blue.ts")));
        store.save(new TVInfo("102", "", "", "", "poster", "", "", "", "502", "", "Harbour Lights", 1, "", 1, ""),
                new TVSource("EP2", PlayEnv.media("green.ts")));
        ActivityController<HistoryActivity> controller = Robolectric.buildActivity(HistoryActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.historyRecyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        // Row order is not assumed: the index, 0 or 1, of whichever row shows "Harbour Lights" is
        // used for the rest of the test.
        int harbour = "Harbour Lights".equals(text(Env.row(list, 0), R.id.tvItemTitle)) ? 0 : 1;
        assertEquals("EP2", text(Env.row(list, harbour), R.id.tvItemSubTitle));

        Env.row(list, harbour).performClick();
        Intent open = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MovieInfoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("102", open.getStringExtra("id"));

        // Delete hides the row with an undo; undone it comes back, deleted again it is gone once the screen is left,
        // also when the screen only pauses and comes back, where undo then brings back nothing.
        Env.row(list, harbour).findViewById(R.id.vDelete).performClick();
        // The adapter drops the row at once, while the store still holds both records, as the
        // check after the second delete shows.
        assertEquals(1, list.getAdapter().getItemCount());
        View decor = controller.get().getWindow().getDecorView();
        int undo = com.google.android.material.R.id.snackbar_action;
        // The snackbar is shown asynchronously, so the test waits until its action view exists
        // before tapping it.
        Env.until(() -> decor.findViewById(undo) != null);
        decor.findViewById(undo).performClick();
        assertEquals(2, list.getAdapter().getItemCount());
        Env.row(list, harbour).findViewById(R.id.vDelete).performClick();
        // The second delete, this time not undone, has still not reached the store.
        assertEquals(2, store.list().size());
        // Pausing commits the pending delete: after resume the store holds one record and the list
        // stays at one row.
        controller.pause().resume();
        assertEquals(1, store.list().size());
        assertEquals(1, list.getAdapter().getItemCount());
        // The snackbar action is still in the window, but tapping it now restores nothing because
        // the delete is already committed.
        decor.findViewById(undo).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        // Leaving the screen keeps the one remaining record, the lighthouse title.
        controller.get().onBackPressed();
        assertEquals(1, store.list().size());
        assertEquals("The Quiet Lighthouse", store.list().get(0).getTitle());
    }

    /**
     * Reads the text of a TextView inside a row; the cast fails if the id names a view of another
     * type.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
