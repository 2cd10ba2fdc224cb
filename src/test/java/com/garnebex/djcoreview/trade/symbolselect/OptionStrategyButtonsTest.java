/*
 * Checks, under Robolectric, which button rules OrderBoxFactory gives each option strategy, and
 * how those rules enable or disable the bid and ask buttons of small option tables. Each test
 * builds its own tables with table(), fills an OptionTableHolder or OptionTableSnapshot, and calls
 * bind before clear or refresh. It then reads isEnabled through bid() and ask(). The box reads the
 * bound holder again on each clear, so a field changed after bind, such as mSelectButtonIsChecked,
 * takes effect on the next clear.
 */
package com.garnebex.djcoreview.trade.symbolselect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.SparseArray;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.dataagent.model.MonthInfo;
import com.garnebex.djcoreview.trade.symbolselect.buttonstate.OptionButtonStrategy;
import com.garnebex.djcoreview.trade.symbolselect.buttonstate.PutOptionStrategy;
import com.garnebex.djcoreview.trade.symbolselect.orderbox.OptionTableHolder;
import com.garnebex.djcoreview.trade.symbolselect.orderbox.OptionTableSnapshot;
import com.garnebex.djcoreview.trade.symbolselect.orderbox.OrderBoxBase;
import com.garnebex.djcoreview.trade.symbolselect.orderbox.OrderBoxFactory;
import com.garnebex.djcoreview.trade.symbolselect.state.Strategy;
import com.garnebex.djcoreview.trade.symbolselect.widget.option.multi.MultiOptionSelector;
import com.garnebex.djcoreview.view.ResourceIds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;

/**
 * The multi-leg option order box: which strategy rules drive the T-quote buttons, and which bid
 * buttons a calendar (time) spread leaves open for its second leg.
 */
@RunWith(RobolectricTestRunner.class)
public class OptionStrategyButtonsTest {

    /**
     * Two months and two strikes give each table a 2x2 grid of cells. Index 0 in bid() and ask()
     * means 202501 or strike 100, and index 1 means 202502 or strike 105.
     */
    private static final String[] MONTHS = {"202501", "202502"};
    private static final String[] STRIKES = {"100", "105"};

    private Context mContext;

    @Before
    public void setUp() {
        // Strategy names come from the theme, which reads the app context.
        AppDebug.setContext(RuntimeEnvironment.getApplication());
        // setUp runs before each test, so every test starts with the application set in both
        // AppDebug and mContext.
        mContext = RuntimeEnvironment.getApplication();
    }

    /** One row per strike, one cell per month; each cell holds a bid and an ask button. */
    private TableLayout table(boolean[] shortPeriod) {
        TableLayout table = new TableLayout(mContext);
        for (String strike : STRIKES) {
            TableRow row = new TableRow(mContext);
            // shortPeriod is indexed by month, so it needs at least MONTHS.length entries or this
            // loop throws ArrayIndexOutOfBoundsException.
            for (int m = 0; m < MONTHS.length; m++) {
                LinearLayout cell = new LinearLayout(mContext);
                // Button 0 of each cell is read back as the bid and button 1 as the ask, and both
                // carry the same tags.
                for (int b = 0; b < 2; b++) {
                    ImageButton button = new ImageButton(mContext);
                    // The month id, the strike and that month's short-period flag go under tag
                    // keys 1, 2 and 7. Every button in a column shares a month and flag, and every
                    // button in a row shares a strike.
                    button.setTag(ResourceIds.IdRes.tag_key1, MONTHS[m]);
                    button.setTag(ResourceIds.IdRes.tag_key2, strike);
                    button.setTag(ResourceIds.IdRes.tag_key7, shortPeriod[m]);
                    cell.addView(button);
                }
                row.addView(cell);
            }
            table.addView(row);
        }
        return table;
    }

    private ImageButton bid(TableLayout table, int strike, int month) {
        // Indices are strike row, then month cell, then child 0 for the bid. An index past 1 makes
        // getChildAt return null, so the next call throws NullPointerException.
        return (ImageButton) ((LinearLayout) ((TableRow) table.getChildAt(strike)).getChildAt(month)).getChildAt(0);
    }

    private ImageButton ask(TableLayout table, int strike, int month) {
        return (ImageButton) ((LinearLayout) ((TableRow) table.getChildAt(strike)).getChildAt(month)).getChildAt(1);
    }

    @Test
    public void eachStrategyGetsItsButtonRules() {
        // Strategy20 gets OptionButtonStrategy rules and Strategy00 gets PutOptionStrategy rules.
        // StrategyNone and null both give null, so a caller has nothing to bind.
        assertTrue(OrderBoxFactory.create(mContext, Strategy.Strategy20) instanceof OptionButtonStrategy);
        assertTrue(OrderBoxFactory.create(mContext, Strategy.Strategy00) instanceof PutOptionStrategy);
        // No rules for "no strategy" or for none given.
        assertNull(OrderBoxFactory.create(mContext, Strategy.StrategyNone));
        assertNull(OrderBoxFactory.create(mContext, null));
    }

    @Test
    public void aCalendarSpreadBuyOpensOnlyTheChosenStrikeInTheChosenMonth() {
        OptionTableHolder holder = new OptionTableHolder();
        holder.mSelectTable = table(new boolean[] {false, false});
        holder.mOppositeTable = table(new boolean[] {false, false});
        // This is a list of two null MonthInfo entries, so only its size matches MONTHS and it
        // carries no month data.
        holder.mMonthList = Arrays.asList(new MonthInfo[MONTHS.length]);
        // The setup is a buy (side B) on strike 100 in month 202501, with no short-period months
        // and empty selection maps.
        holder.mSelectBS = OrderSide.B;
        holder.mSelectExercise = "100";
        holder.mSelectMonthID = "202501";
        holder.mSelectedPair = new HashMap<OrderSide, MultiOptionSelector.SelectedItem>();
        holder.mDoublePair = new SparseArray<MultiOptionSelector.SelectedItem>();

        OrderBoxBase box = OrderBoxFactory.create(mContext, Strategy.Strategy20);
        // bind comes before clear, because clear acts on the bound holder.
        box.bind(holder);
        box.clear();
        // With the leg button unchecked, only row 0 (strike 100) in cell 0 (202501) keeps its bid
        // open. Another strike in the same month is closed, and so is the same strike in the other
        // month.
        assertTrue(bid(holder.mSelectTable, 0, 0).isEnabled());
        assertFalse(bid(holder.mSelectTable, 1, 0).isEnabled());
        assertFalse(bid(holder.mSelectTable, 0, 1).isEnabled());

        // With the leg button checked and nothing quoted yet, every bid may be picked.
        holder.mSelectButtonIsChecked = true;
        // A second clear reads the holder again. Now that it is checked and both pair maps are
        // empty, the other strikes, the other month and the opposite table all open.
        box.clear();
        assertTrue(bid(holder.mSelectTable, 1, 0).isEnabled());
        assertTrue(bid(holder.mSelectTable, 0, 1).isEnabled());
        // Position (1,1) on the opposite table is strike 105 in month 202502.
        assertTrue(bid(holder.mOppositeTable, 1, 1).isEnabled());
    }

    @Test
    public void aCheckedCalendarSpreadBuyWithOnlyAPairedQuoteKeepsTheChosenBid() {
        OptionTableHolder holder = new OptionTableHolder();
        holder.mSelectTable = table(new boolean[] {false, false});
        holder.mOppositeTable = table(new boolean[] {false, false});
        holder.mMonthList = Arrays.asList(new MonthInfo[MONTHS.length]);
        holder.mSelectBS = OrderSide.B;
        holder.mSelectExercise = "100";
        holder.mSelectMonthID = "202501";
        holder.mSelectButtonIsChecked = true;
        holder.mSelectedPair = new HashMap<OrderSide, MultiOptionSelector.SelectedItem>();
        // A quote is held only in the double pair, so there is no buy entry in the selected pair.
        holder.mDoublePair = new SparseArray<MultiOptionSelector.SelectedItem>();
        // SelectedItem is an inner class, so it is built through a MultiOptionSelector instance.
        // An empty item goes under key 0 of the double pair.
        holder.mDoublePair.put(0, new MultiOptionSelector().new SelectedItem());

        OrderBoxBase box = OrderBoxFactory.create(mContext, Strategy.Strategy20);
        box.bind(holder);
        box.clear();
        // Unlike the checked case with both maps empty, a quote in the double pair keeps the
        // choice narrow: 100/202501 stays open and 105/202501 is closed.
        assertTrue(bid(holder.mSelectTable, 0, 0).isEnabled());
        assertFalse(bid(holder.mSelectTable, 1, 0).isEnabled());
    }

    @Test
    public void theEmptyStrategyIdMeansNoStrategy() {
        // This is a round trip: the id of StrategyNone maps back to StrategyNone through fromID.
        assertEquals(Strategy.StrategyNone, Strategy.fromID(Strategy.StrategyNone.getID()));
    }

    @Test
    public void theLegButtonsOfTheOtherSideAreClosedOnRefresh() {
        OptionTableSnapshot snapshot = new OptionTableSnapshot();
        // In both tables the second month, 202502, is flagged short-period and the first is not.
        snapshot.mCallTable = table(new boolean[] {false, true});
        snapshot.mPutTable = table(new boolean[] {false, true});
        snapshot.mMonthList = Arrays.asList(new MonthInfo[MONTHS.length]);

        // Strategy00's rules close every tagged button of the put table and leave the call table.
        OrderBoxBase box = OrderBoxFactory.create(mContext, Strategy.Strategy00);
        box.bind(snapshot);
        // The put buttons checked cover a normal month (bid at 0,0) and a short-period month (ask
        // at 1,1), and both are closed.
        box.refresh();
        assertFalse(bid(snapshot.mPutTable, 0, 0).isEnabled());
        assertFalse(ask(snapshot.mPutTable, 1, 1).isEnabled());
        // The call table's bid for strike 100 in 202501 is left enabled.
        assertTrue(bid(snapshot.mCallTable, 0, 0).isEnabled());
    }
}
