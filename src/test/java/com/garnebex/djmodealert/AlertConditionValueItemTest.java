/*
 * Binds alert value items for one-parameter conditions to an activity and checks where the first
 * value comes from and how typed text is handled. Each item gets a quote field map for a symbol
 * (field 125 "52.3", field 126 "-"), a listener counting value changes, and the symbol "2330.TW";
 * conditions of type "1" stand for price and "2" for volume in the test names. The view's text
 * shows what is displayed, and its tag what the item took.
 */
package com.garnebex.djmodealert;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.util.SparseArray;
import android.widget.EditText;
import android.widget.TextView;

import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.alert.AlertCondition;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The value of a price or volume alert condition (job 21): where the first value comes from and
 * which typed values the condition takes.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertConditionValueItemTest {

    private Activity mActivity;
    /**
     * JUnit makes a new instance for each test, so this count starts at 0 in each.
     */
    private int mChanges;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        AppDebug.setContext(mActivity.getApplication());
    }

    private static AlertCondition condition(String typeId, String defaultVal, String defaultFid) {
        AlertCondition ac = new AlertCondition();
        ac.TypeID = typeId;
        AlertCondition.AlertParam p = new AlertCondition.AlertParam();
        p.Param_Title = "Price";
        p.Param_DefaultVal = defaultVal;
        p.Param_DefaultFID = defaultFid;
        // parse is called only after the title, default value and default field id are set.
        p.parse();
        ac.Params = new ArrayList<>();
        ac.Params.add(p);
        return ac;
    }

    private AlertConditionValueItem bind(AlertCondition ac, int st, String fieldMapSymbol) {
        AlertConditionValueItem item = new AlertConditionValueItem();
        SparseArray<String> fields = new SparseArray<>();
        fields.put(125, "52.3");
        fields.put(126, "-");
        // The map is tied to fieldMapSymbol, which lets a test bind a map of another symbol than
        // the item's "2330.TW".
        item.setFieldMap(fieldMapSymbol, fields);
        item.setValueChangedListener(() -> mChanges++);
        // st 0 is passed with -1 and any other st with 0; st 0 is the case the last test treats as
        // the market not yet known.
        item.bind(mActivity, ac, 0, st, st == 0 ? -1 : 0, "2330.TW");
        return item;
    }

    private static String text(AlertConditionValueItem item) {
        return ((TextView) item.getValueView()).getText().toString();
    }

    @Test
    public void firstValueComesFromTheDefaultOrTheQuoteFieldOfTheSameSymbol() {
        // a quote field of this symbol fills the value
        AlertConditionValueItem item = bind(condition("1", null, "125"), 1, "2330.TW");
        assertEquals("52.3", text(item));
        assertEquals("52.3", item.getValueView().getTag());

        // a field map of another symbol is not used; "-" counts as no value
        assertEquals("", text(bind(condition("1", null, "125"), 1, "2317.TW")));
        assertEquals("", text(bind(condition("1", null, "126"), 1, "2330.TW")));

        // the condition's own default wins over the quote
        assertEquals("48", text(bind(condition("1", "48", "125"), 1, "2330.TW")));
    }

    @Test
    public void typedValueIsTakenAndQuoteUpdatesStopAfterIt() {
        AlertConditionValueItem item = bind(condition("2", null, null), 1, "2330.TW");
        ((EditText) item.getValueView()).setText("1500");
        assertEquals("1500", item.getValueView().getTag());
        assertEquals(1, mChanges);

        // A quote arriving after the typed value leaves the text at 1500.
        item.updateValueFromQuote("9999");
        assertEquals("1500", text(item));
        // a quote refresh of the rows keeps it too
        item.refreshValueView();
        assertEquals("1500", text(item));
    }

    @Test
    public void negativeVolumeIsNotTaken() {
        AlertConditionValueItem item = bind(condition("2", null, null), 1, "2330.TW");
        ((EditText) item.getValueView()).setText("-5");
        assertEquals("", item.getValueView().getTag());
        assertEquals(0, mChanges);
        // the refused text does not stay in the field
        assertEquals("", text(item));
    }

    @Test
    public void negativePriceIsRejectedForAStockButTakenBeforeTheMarketIsKnown() {
        AlertConditionValueItem stock = bind(condition("1", null, null), 1, "2330.TW");
        ((EditText) stock.getValueView()).setText("-5");
        assertEquals("", stock.getValueView().getTag());

        AlertConditionValueItem unknown = bind(condition("1", null, null), 0, "2330.TW");
        ((EditText) unknown.getValueView()).setText("-5");
        // With st 0 the same "-5" is taken as the value and lands in the tag.
        assertEquals("-5", unknown.getValueView().getTag());
    }
}
