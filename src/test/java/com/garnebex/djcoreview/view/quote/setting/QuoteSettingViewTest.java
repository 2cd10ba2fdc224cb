/*
 * Builds a QuoteSettingView on the Robolectric application with a null attribute set, then checks
 * that six of its views can be found by id. It then clicks the grid row and checks that
 * onRowModeSelected receives RowMode.GRID exactly once. The listener records row modes into a list
 * and ignores every other callback, so the count also shows that one click gives one report.
 */
package com.garnebex.djcoreview.view.quote.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.View;

import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcoreview.view.ResourceIds;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The quote setting panel, the largest layout djcoreview inflates into itself, finds its views and reports a style row. */
@RunWith(RobolectricTestRunner.class)
public class QuoteSettingViewTest {

    @Test
    public void inflatesItsLayoutAndReportsTheChosenRowStyle() {
        Context context = RuntimeEnvironment.getApplication();
        // This is set before the view is constructed, because the ids are looked up straight after
        // construction with no other setup call.
        AppDebug.setContext(context);
        QuoteSettingView view = new QuoteSettingView(context, null);
        // The list is final so the anonymous listener can add to it, and it collects every row
        // mode reported.
        final List<QuoteSettingView.RowMode> chosen = new ArrayList<>();
        view.setOnItemClickListener(new QuoteSettingView.Listener() {
            public void onAddFavClick() { }
            public void onRemoveFavClick() { }
            public void onTitleQuoteClick() { }
            public void onRowModeSelected(QuoteSettingView.RowMode mode) { chosen.add(mode); }
            public void onAddPortfolio() { }
            public void onEditPortfolioClick() { }
            public void onRename() { }
            public void onSaveAs() { }
            public void onTQuoteTitleDisplayClick(com.garnebex.djcoreview.widget.listview.TQuoteTitleView.TitleMode mode) { }
        });
        // These are the ids for the single, multi and grid rows, rename, save-as and the row4
        // text. A missing id makes findViewById return null and fails the assertion.
        for (int id : new int[] {ResourceIds.IdRes.id_quote_setting_single_row, ResourceIds.IdRes.id_quote_setting_multi_row,
                ResourceIds.IdRes.id_quote_setting_grid_row, ResourceIds.IdRes.id_quote_setting_row_rename,
                ResourceIds.IdRes.id_quote_setting_row_saveas, ResourceIds.IdRes.id_quote_setting_row4_text}) {
            assertNotNull(view.findViewById(id));
        }
        View gridRow = view.findViewById(ResourceIds.IdRes.id_quote_setting_grid_row);
        // performClick runs the click handler on the spot, so chosen is filled before the next
        // line.
        gridRow.performClick();
        assertEquals(1, chosen.size());
        assertEquals(QuoteSettingView.RowMode.GRID, chosen.get(0));
    }
}
