/*
 * Exercises paging from two sides: the Page object fed with pagination response headers, and the
 * RecyclerManager footer that asks for more rows when the list reaches its end. The first test
 * applies the headers through PaginationHelper and only then asks PageUtil for the next page, so
 * that order matters. The second builds a real RecyclerView inside an activity and idles the main
 * looper after every change. It counts load-more callbacks in a one-element array that the
 * listener lambda can change.
 */
package com.dralezo.flobber.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.eldevik.framework.R;
import com.eldevik.framework.base.Page;
import com.eldevik.framework.utils.PageUtil;
import com.eldevik.load.LoadStatusAdapter;
import com.eldevik.load.RecyclerManager;
import okhttp3.Headers;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The paging rules the More list and the Category grid rest on: headers, next page, ends, reset, footer. */
@RunWith(RobolectricTestRunner.class)
public class PagingTest {

    /**
     * Builds the four pagination headers with a fixed page size of 5; a total of 14 then gives
     * three pages (5, 5, 4), which the count argument must match.
     */
    private static Headers headers(int total, int current, int count) {
        return Headers.of("X-Pagination-Total-Count", "" + total, "X-Pagination-Per-Page", "5",
                "X-Pagination-Current-Page", "" + current, "X-Pagination-Page-Count", "" + count);
    }

    @Test
    public void pageFollowsTheHeaders() {
        Page page = new Page();
        // A fresh page asks for page 1 before any headers arrive.
        assertEquals(1, page.getNextPage());
        PaginationHelper.Companion.applyPaginationHeaders(page, headers(14, 1, 3));
        // applyPaginationHeaders only records what the server sent; updateNextPage then sets next
        // to current + 1, here 1 + 1 = 2.
        PageUtil.updateNextPage(page);
        assertEquals(14, page.getTotalCount());
        assertEquals(5, page.getPerPage());
        assertEquals(2, page.getNextPage());
        assertTrue(page.isFirstPage());
        assertFalse(page.isLastPage());

        PaginationHelper.Companion.applyPaginationHeaders(page, headers(14, 3, 3));
        PageUtil.updateNextPage(page);
        // On page 3 of 3 the next page is still current + 1 = 4; isLastPage, not the next number,
        // is what tells callers to stop.
        assertEquals(4, page.getNextPage());
        assertFalse(page.isFirstPage());
        assertTrue(page.isLastPage());

        page.reset();
        assertEquals(1, page.getNextPage());
        assertTrue(page.isFirstPage());

        // An empty result is both the first and the last page.
        PaginationHelper.Companion.applyPaginationHeaders(page, headers(0, 1, 0));
        assertTrue(page.isFirstPage() && page.isLastPage());

        // The condition dialog turns a saved mask back into one flag per label.
        assertArrayEquals(new int[] {0, 1, 0, 1}, PaginationHelper.Companion.parseDigits("0101"));
    }

    @Test
    public void footerStatesAndOneLoadPerApproachToTheEnd() {
        // The activity supplies the window, so the RecyclerView is attached and laid out.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        Rows rows = new Rows(10);
        // A lambda can only capture effectively final locals, so the count lives in an array
        // element that the listener increments.
        int[] loads = {0};
        RecyclerManager manager = new RecyclerManager(list);
        manager.setLayoutManager(new LinearLayoutManager(activity));
        manager.setAdapter(rows);
        manager.setOnLoadMoreListener(() -> loads[0]++);
        // A 500 px high list of 100 px rows shows five rows, so the first layout does not reach
        // the end and fires no load.
        activity.setContentView(list, new ViewGroup.LayoutParams(300, 500));
        idle();
        assertEquals(10, list.getAdapter().getItemCount());

        // The loading status adds a footer row after the ten data rows, giving 11.
        manager.setStatus(LoadStatusAdapter.Status.STATUS_LOADING);
        manager.notifyStatusChanged();
        idle();
        assertEquals(11, list.getAdapter().getItemCount());
        assertEquals(0, loads[0]);

        // Reaching the end asks once; moving about near the end does not ask again.
        list.scrollToPosition(10);
        idle();
        list.scrollBy(0, -10);
        idle();
        assertEquals(1, loads[0]);

        // New rows re-arm it.
        rows.count = 15;
        manager.notifyItemRangeInserted(10, 5);
        list.scrollToPosition(15);
        idle();
        assertEquals(2, loads[0]);

        // No more: the footer says so and the end asks no further.
        manager.setStatus(LoadStatusAdapter.Status.STATUS_NO_MORE);
        manager.notifyStatusChanged();
        // Scrolling 300 px up takes the footer out of view, so coming back is a new approach to
        // the end, which in the no-more state still asks nothing.
        list.scrollBy(0, -300);
        idle();
        list.scrollToPosition(15);
        idle();
        assertEquals(2, loads[0]);
        // After the 15 data rows, position 15 is the footer.
        TextView message = list.findViewHolderForAdapterPosition(15).itemView.findViewById(R.id.message);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(activity.getString(R.string.no_more_data), message.getText().toString());

        // Hiding the status removes the footer, leaving only the 15 data rows.
        manager.setStatus(LoadStatusAdapter.Status.STATUS_LOAD_HIDE);
        manager.notifyStatusChanged();
        idle();
        assertEquals(15, list.getAdapter().getItemCount());
    }

    private static void idle() {
        // Robolectric queues layout passes, scroll callbacks and posted work on the main looper;
        // running them all here lets each assertion see the settled list.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Rows of 100 px. */
    private static final class Rows extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * getItemCount reads this on every call, so changing it changes the list size once
         * RecyclerView is notified.
         */
        int count;

        Rows(int count) {
            this.count = count;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView row = new TextView(parent.getContext());
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
            // ViewHolder is abstract, so an empty anonymous subclass wraps the row.
            return new RecyclerView.ViewHolder(row) { };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText("row " + position);
        }

        @Override
        public int getItemCount() {
            return count;
        }
    }
}
