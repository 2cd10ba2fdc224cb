package com.garnebex.djcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.garnebex.djcore.data.model.DelayType;
import com.garnebex.djcore.data.model.DelayUtil;
import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.field.IDataRow;
import com.garnebex.djcore.field.PriceField;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Quote values (jobs 8 and 13-14): a price cell takes its text, colour and trading state from a
 * quote row; the delay value of a quote says real-time, delayed, end-of-day or closing.
 */
@RunWith(RobolectricTestRunner.class)
public class QuoteFieldTest {
    private static class Row extends IDataRow {
        Row(Object... values) {
            m_row = values;
        }
    }

    @Test
    public void priceCellReadsTextColourAndTradingState() {
        PriceField field = new PriceField();
        field.updateSpotData(new Row("x", "612.0", 0xFF0000, SettleState.StopTrading.getVersionCode()), 1);
        assertEquals("612.0", field.value);
        assertEquals(0xFF0000, field.color);
        assertSame(SettleState.StopTrading, field.settleState);

        // A state code the table does not know falls back to normal trading.
        field.updateSpotData(new Row("613.0", 0x00FF00, 99), 0);
        assertSame(SettleState.Normal, field.settleState);

        // Missing slots keep what the cell had.
        field.updateSpotData(new Row("614.0"), 0);
        assertEquals("614.0", field.value);
        assertEquals(0x00FF00, field.color);
    }

    @Test
    public void delayValueGivesDelayKind() {
        assertSame(DelayType.CLOSE, DelayUtil.getDelayType("-1"));
        assertSame(DelayType.EOD, DelayUtil.getDelayType("1440"));
        assertSame(DelayType.Delay, DelayUtil.getDelayType("15"));
        assertSame(DelayType.Normal, DelayUtil.getDelayType("0"));
        assertSame(DelayType.Normal, DelayUtil.getDelayType("-2"));
        assertSame(DelayType.Normal, DelayUtil.getDelayType("soon"));
    }
}
