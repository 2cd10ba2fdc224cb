/*
 * Builds a tab bar holding one plain view tagged "day", records every mode its selection listener
 * is told, and selects "day" and then the unknown "week". The recorded list and the view's
 * selected flag show that only the known mode reaches the listener and that the unknown one leaves
 * the day view unselected.
 */
package com.garnebex.djcoreview.widget.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.garnebex.djcore.data.AppDebug;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Selecting a tab of the tab bar by its mode. */
@RunWith(RobolectricTestRunner.class)
public class DJTabBarTest {

    @Test
    public void anUnknownModeSelectsNoTabAndTellsNoListener() {
        AppDebug.setContext(RuntimeEnvironment.getApplication());
        DJTabBar bar = new DJTabBar(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
        View day = new View(RuntimeEnvironment.getApplication());
        // The tag is the same string that is later passed to selectTabByName.
        day.setTag("day");
        bar.addView(day);
        final List<String> told = new ArrayList<>();
        bar.setSelectedListener(new DJTabBar.TabSelectedListener() {
            public void onTabSelected(int tabIndex, String mode, View itemView) { told.add(mode); }
        });

        bar.selectTabByName("day");
        bar.selectTabByName("week");

        assertEquals("[day]", told.toString());
        assertFalse(day.isSelected());
    }
}
