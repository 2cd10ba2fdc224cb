package com.garnebex.djmodesymbol.tick;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.garnebex.djcore.data.AppDebug;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The tick list's adapter: what it tells the list when its rows change. */
@RunWith(RobolectricTestRunner.class)
public class TickListAdapterTest {

    @Test
    public void clearWithAFixedRowCountRemovesNoRowsItStillCounts() {
        // the adapter's row colours come from the theme, which needs the app context
        AppDebug.setContext(RuntimeEnvironment.getApplication());
        TickListAdapter adapter = new TickListAdapter(RuntimeEnvironment.getApplication(), 0, null);
        adapter.setMaxVisibleRowCount(5);
        final int[] removed = {0};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                removed[0] += itemCount;
            }
        });
        int before = adapter.getItemCount();

        adapter.clear();

        // the rows announced as removed must be the rows the count lost
        assertEquals(before - adapter.getItemCount(), removed[0]);
    }
}
