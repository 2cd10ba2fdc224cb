/*
 * Checks that DJPVHListView shows new adapter data when the row count stays the same. A plain
 * two-row ArrayAdapter is set and the view is laid out. Then the first row's text is replaced, the
 * adapter is notified and the view is laid out again before the first child's text is read.
 */
package com.garnebex.djmodesymbol.pvh;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garnebex.djcore.data.AppDebug;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The price-volume list: its rows follow the adapter's data. */
@RunWith(RobolectricTestRunner.class)
public class DJPVHListViewTest {

    @Test
    public void newDataOfTheSameSizeIsShown() {
        // the row height comes from the theme, which needs the app context
        AppDebug.setContext(RuntimeEnvironment.getApplication());
        DJPVHListView list = new DJPVHListView(RuntimeEnvironment.getApplication(), null);
        List<String> rows = new ArrayList<>(Arrays.asList("100", "101"));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(RuntimeEnvironment.getApplication(),
                android.R.layout.simple_list_item_1, rows);
        list.setAdapter(adapter);
        layOut(list);

        // Replacing a value keeps two rows, so the row count alone cannot reveal the change; only
        // notifyDataSetChanged and a new layout pass bring the new text to the child view.
        rows.set(0, "102");
        adapter.notifyDataSetChanged();
        layOut(list);

        assertEquals("102", ((TextView) list.getChildAt(0)).getText().toString());
    }

    /**
     * Measures and lays out at exactly 400 by 400 pixels. Without a layout pass the list creates
     * no child views, and getChildAt(0) would have nothing to return.
     */
    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);
    }
}
