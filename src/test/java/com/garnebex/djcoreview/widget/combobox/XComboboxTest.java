/*
 * Refreshes one combo box before and after it gets a two-item list and a selection, then checks
 * that the repeat refresh leaves as many children as a single refresh and that the display text
 * shows the selected label.
 */
package com.garnebex.djcoreview.widget.combobox;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcoreview.view.ResourceIds;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The account combo box, refreshed again after its list is set. */
@RunWith(RobolectricTestRunner.class)
public class XComboboxTest {

    /**
     * Label and value are both the given string; two items match when their labels are equal, and
     * never against null.
     */
    private static ComboboxItem item(final String label) {
        return new ComboboxItem() {
            public boolean matches(ComboboxItem other) { return other != null && label.equals(other.getLabel()); }
            public String getLabel() { return label; }
            public Object getValue() { return label; }
        };
    }

    private XCombobox refreshedTwice() {
        AppDebug.setContext(RuntimeEnvironment.getApplication());
        XCombobox box = new XCombobox(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
        box.refresh();
        ArrayList<ComboboxItem> items = new ArrayList<>();
        items.add(item("9801-0012345"));
        items.add(item("9801-0067890"));
        box.setSourceList(items);
        // The second item is picked, so "9801-0067890" is the text the display should show after
        // the next refresh.
        box.setSelectedItem(items.get(1));
        box.refresh();
        return box;
    }

    @Test
    public void aSecondRefreshKeepsOneLayout() {
        XCombobox box = refreshedTwice();
        // A box refreshed only once gives the child count that a repeat refresh must keep.
        XCombobox once = new XCombobox(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
        once.refresh();
        assertEquals(once.getChildCount(), box.getChildCount());
    }

    @Test
    public void aSecondRefreshShowsTheKeptSelection() {
        XCombobox box = refreshedTwice();
        TextView text = box.findViewById(ResourceIds.IdRes.id_combobox_display_text);
        assertEquals("9801-0067890", text.getText().toString());
    }
}
