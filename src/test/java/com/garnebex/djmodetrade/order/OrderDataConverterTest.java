/*
 * Exercises two static conversions in OrderDataConverter. toOrderRequest maps a TDateRefRecord
 * onto a TradeOrder: mTT becomes the account info, the PreOrder query state becomes
 * OrderType.PreOrder, and the date and session carry over; a null record gives null.
 * toStockTypePair takes its pair from the symbol first, falls back to the lot-size result when the
 * symbol's type is ST_NONE, and gives null when neither has a type or both inputs are null.
 */
package com.garnebex.djmodetrade.order;

import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.dataagent.tdateref.TDateRefRecord;
import com.garnebex.djcoretrade.response.PairLotSizeResult;
import com.garnebex.djcoretrade.tradeapi.OrderType;
import com.garnebex.djcoretrade.tradeapi.TradeOrder;
import com.garnebex.djcoretrade.tradequery.QueryOrderType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The trade-date record the order pages check before sending (pre-order or not), and the stock
 * type pair that decides whether an emerging or odd-lot symbol can be ordered.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderDataConverterTest {

    @Test
    public void tDateRefRecordBecomesTradeOrderWithItsStateDateAndSession() {
        // A fixed instant, so the date comparison below is exact and does not depend on the clock.
        final Date date = new Date(1700000000000L);
        // Double-brace initialisation: an anonymous subclass whose instance initialiser sets the
        // record's fields directly.
        TDateRefRecord record = new TDateRefRecord() {{
            mTT = ProductType.STK_NORMAL;
            mState = QueryOrderType.PreOrder;
            mTDate = date;
            mSession = "1";
        }};

        TradeOrder order = OrderDataConverter.toOrderRequest(record);

        assertEquals(ProductType.STK_NORMAL, order.getAccountInfo());
        assertEquals(OrderType.PreOrder, order.getOrderType());
        assertEquals(date, order.getOrderDate());
        assertEquals("1", order.getSession());
        assertNull(OrderDataConverter.toOrderRequest(null));
    }

    @Test
    public void stockTypePairComesFromSymbolThenLotSizeResultElseNone() {
        // The assertions show that the fourth and fifth constructor arguments (5 and 3) are the
        // ones returned as the pair.
        TradeSymbolInfo emg = new TradeSymbolInfo("7777.TW", "7777", "X", 5, 3, -1, 0);
        // An ST_NONE type makes the symbol unusable as a source, so the pair must come from the
        // lot result instead.
        TradeSymbolInfo unknown = new TradeSymbolInfo("8888.TW", "8888", "Y", MarketType.ST_NONE.getValue(), 9, -1, 0);
        PairLotSizeResult lot = new PairLotSizeResult();
        lot.st1 = 6;
        lot.sst1 = 2;

        Pair2<Integer, Integer> fromSymbol = OrderDataConverter.toStockTypePair(lot, emg);
        assertEquals(Integer.valueOf(5), fromSymbol.first);
        assertEquals(Integer.valueOf(3), fromSymbol.second);

        // The lot result's st1 and sst1 (6 and 2) become first and second.
        Pair2<Integer, Integer> fromLot = OrderDataConverter.toStockTypePair(lot, unknown);
        assertEquals(Integer.valueOf(6), fromLot.first);
        assertEquals(Integer.valueOf(2), fromLot.second);

        // sst1 is still 2, yet the result is null, so st1 alone decides whether the lot result
        // counts.
        lot.st1 = MarketType.ST_NONE.getValue();
        assertNull(OrderDataConverter.toStockTypePair(lot, unknown));
        // Null inputs give null rather than throwing.
        assertNull(OrderDataConverter.toStockTypePair(null, null));
    }
}
