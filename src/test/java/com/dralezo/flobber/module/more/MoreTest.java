/*
 * Opens MoreActivity with the extras a "more" tap sends for the first home row, then checks its
 * toolbar title, its paged list and its end footer. Titles are read by reflection from the private
 * adapter field, so the checks follow the adapter's data rather than the laid-out views. The row
 * has 6 titles served 5 a page, so one load-more gives the whole list, and the footer then shows
 * the no-more-data message.
 */
package com.dralezo.flobber.module.more;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.dralezo.flobber.Env;
import com.dralezo.flobber.R;
import com.dralezo.flobber.common.TVInfo;
import com.eldevik.framework.base.BaseAdapter;
import com.eldevik.framework.base.BaseBean;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The More list shows a row's whole list, page 2 on load-more, and ends at "no more". */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {

    @Test
    public void rowListPagedToTheEnd() {
        // Set up before the activity's first request.
        Env.server();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreActivity.class)
                .putExtra("tag", "0").putExtra("tag_name", "Featured");
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class, intent).setup().get();
        // The tag_name extra becomes the toolbar title.
        assertEquals("Featured", more.toolbar.getTitle().toString());
        RecyclerView list = more.findViewById(R.id.moreRecyclerView);
        // Waits for the first page of 5 before scrolling, so the footer that asks for page 2
        // exists.
        Env.until(() -> titles(more).size() >= 5);
        // Scrolling to the footer asks for page 2 (the row has 6 titles, 5 a page).
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Env.until(() -> titles(more).size() == 6);
        Env.settle();
        // Page 1's five titles, then page 2's one, in server order.
        assertEquals(Arrays.asList("The Quiet Lighthouse", "Orbit Nine", "Glass River", "青石小镇", "海边的灯塔",
                "Iron Orchard"), titles(more));
        // Adapter position 6 is the footer that follows the six titles.
        list.scrollToPosition(6);
        Env.settle();
        View footer = list.findViewHolderForAdapterPosition(6).itemView;
        TextView message = footer.findViewById(com.eldevik.framework.R.id.message);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(more.getString(R.string.no_more_data), message.getText().toString());
        // Six titles plus the footer give an adapter count of 7.
        assertEquals(7, list.getAdapter().getItemCount());
    }

    /** The titles in the list's adapter, in order. */
    @SuppressWarnings("unchecked")
    private static List<String> titles(MoreActivity more) {
        // Every bean's object is taken as a TVInfo; a null data list gives an empty result, and a
        // missing field fails the test as an AssertionError.
        List<String> titles = new ArrayList<>();
        try {
            java.lang.reflect.Field field = MoreActivity.class.getDeclaredField("adapter");
            field.setAccessible(true);
            List<BaseBean> rows = ((BaseAdapter<?, BaseBean>) field.get(more)).getDataList();
            for (BaseBean bean : rows == null ? new ArrayList<BaseBean>() : rows) {
                titles.add(((TVInfo) bean.getObject()).getTitle());
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return titles;
    }
}
