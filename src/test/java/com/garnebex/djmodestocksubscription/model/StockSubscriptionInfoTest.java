/*
 * Builds StockSubscriptionInfo from a QuoteItem and reads the formatted pairs from its group,
 * child and condition maps. All item fields are fixed except the subscription price and the market
 * price. The constructor takes an Android Context, supplied here by Robolectric. updateMarketValue
 * recomputes the market value, price change and up/down sign from a live price, and falls back to
 * the item's own market price when there is none.
 */
package com.garnebex.djmodestocksubscription.model;

import static org.junit.Assert.assertEquals;

import com.garnebex.djcore.data.model.item.QuoteItem;
import com.garnebex.djmodestocksubscription.model.StockSubscriptionInfo.GroupField;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The IPO list row (job 26): the columns built from the quote item and the price-change rule. */
@RunWith(RobolectricTestRunner.class)
public class StockSubscriptionInfoTest {

    /**
     * Only the subscription price and the market price vary between tests; null leaves that field
     * unset.
     */
    private static QuoteItem item(String subsPrice, String marketPrice) {
        QuoteItem q = new QuoteItem();
        q.V1 = "6999";
        q.V2 = "IPO";
        q.V5 = subsPrice;
        q.V6 = "2500000";
        q.V7 = "20261201";
        q.V8 = "20261203";
        q.V18 = marketPrice;
        q.V23 = "12.5";
        return q;
    }

    /**
     * Each group entry is a pair: the shown text is in second, and first holds a marker such as
     * the up/down sign.
     */
    private static String value(StockSubscriptionInfo info, GroupField f) {
        return info.getGroupInfo().get(f).second;
    }

    @Test
    public void columnsAreFormattedFromTheItem() {
        StockSubscriptionInfo info = new StockSubscriptionInfo(RuntimeEnvironment.getApplication(), item("50", null));
        // The end date is shown as month/day, without the year, and 2500000 is shown divided by
        // 1000 with a thousands separator: 2,500.
        assertEquals("12/03", value(info, GroupField.END_DATE));
        assertEquals("2,500", value(info, GroupField.TOTAL_SUBS_AMT));
        assertEquals("-", value(info, GroupField.SUBS_AMT));
        // the reminder rows carry the condition ids the alert service subscribes with
        assertEquals("ConditionID_27", info.getChildInfo().get(0).get1());
        assertEquals("2026/12/01", info.getChildInfo().get(0).get3());
        assertEquals("12.5%", info.getChildSubInfo().get(1).get3());
        Map<String, ?> conds = info.getConditionInfo();
        assertEquals(7, conds.size());
    }

    @Test
    public void priceChangeSignAndPercentFollowTheMarketPrice() {
        StockSubscriptionInfo info = new StockSubscriptionInfo(RuntimeEnvironment.getApplication(), item("50", "40"));
        info.updateMarketValue(RuntimeEnvironment.getApplication(), "55");
        assertEquals("55", value(info, GroupField.MARKET_VALUE));
        // With subscription price 50 and live price 55, the change is 55 − 50 = +5.00 and 5 / 50 =
        // 10.00%, and the sign pair's first holds +.
        assertEquals("+5.00(10.00%)", value(info, GroupField.PRICE_CHANGE));
        assertEquals("+", info.getGroupInfo().get(GroupField.UPDOWN_STATE).first);

        // no live price ("-" or empty): the item's own market price V18 is used
        info.updateMarketValue(RuntimeEnvironment.getApplication(), "-");
        assertEquals("40", value(info, GroupField.MARKET_VALUE));
        // After falling back to 40, the change is 40 − 50 = −10.00 and −10 / 50 = −20.00%.
        assertEquals("-10.00(-20.00%)", value(info, GroupField.PRICE_CHANGE));
        assertEquals("-", info.getGroupInfo().get(GroupField.UPDOWN_STATE).first);

        info.updateMarketValue(RuntimeEnvironment.getApplication(), "50");
        assertEquals("0.00(0.00%)", value(info, GroupField.PRICE_CHANGE));
        // A live price equal to the subscription price gives zeros in both parts and an empty sign
        // marker.
        assertEquals("", info.getGroupInfo().get(GroupField.UPDOWN_STATE).first);
    }

    @Test
    public void noSubscriptionPriceLeavesTheChangeOpen() {
        StockSubscriptionInfo info = new StockSubscriptionInfo(RuntimeEnvironment.getApplication(), item(null, null));
        info.updateMarketValue(RuntimeEnvironment.getApplication(), "55");
        // Without a subscription price there is nothing to compare the live price with, so both
        // the change text and the sign pair's text stay "-".
        assertEquals("-", value(info, GroupField.PRICE_CHANGE));
        assertEquals("-", info.getGroupInfo().get(GroupField.UPDOWN_STATE).second);
    }
}
