/*
 * Checks that BidAskPresenter, after one quote table update, shows field 106 of the table as its
 * bid total and field 107 as its ask total. The UI config is parsed from the app asset
 * XQM.uiconfig.json into AppObjectStore once AppContextHolder has the application. The stock and
 * the quote table are dynamic proxies. The stock answers code, market, market type and sub-symbol
 * type, and the table answers every call with a VolumeQuoteField chosen by the call's first
 * argument.
 */
package com.garnebex.djcoreview.widget.fivepricekeyboard;

import static org.junit.Assert.assertEquals;

import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.quote.QuoteTable;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcoretrade.calculate.VolumeQuoteField;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The totals of the bid/ask ladder: 106 is the total bid size, 107 the total ask size. */
@RunWith(RobolectricTestRunner.class)
public class BidAskPresenterTest {

    @Test
    public void theBidTotalIsTheBidSideAndTheAskTotalTheAskSide() throws Exception {
        // The UI config reads the app's settings as it parses.
        AppContextHolder.initialize(RuntimeEnvironment.getApplication());
        // try-with-resources closes the asset stream, and the bytes are decoded as UTF-8 before
        // fromJson4 parses them.
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("appfiles/XQM.uiconfig.json")) {
            AppObjectStore.put(DataTableType.UIConfig, UIConfig.fromJson4(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        }
        // Any other StockDetail method returns null, and a method with a primitive return type
        // would then throw when the null is unboxed.
        StockDetail stock = (StockDetail) Proxy.newProxyInstance(StockDetail.class.getClassLoader(), new Class<?>[]{StockDetail.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getCode": return "2330";
                        case "getMarket": return Exchange.TW;
                        case "getMarketType": return MarketType.STOCK;
                        case "getSubSymbolType": return 0;
                    }
                    return null;
                });
        // args[0] is read as an Integer: 106 gives "1200", 107 gives "800" and any other value
        // gives "10". A method with no arguments would get a null args array and throw.
        QuoteTable table = (QuoteTable) Proxy.newProxyInstance(QuoteTable.class.getClassLoader(), new Class<?>[]{QuoteTable.class},
                (proxy, method, args) -> new VolumeQuoteField((Integer) args[0] == 106 ? "1200" : (Integer) args[0] == 107 ? "800" : "10", 0, 0));

        BidAskPresenter presenter = new BidAskPresenter(stock);
        // The update carries the same code, "2330", that the stock reports.
        presenter.onQuoteTableUpdate("2330", table);

        // The bid shows 1200 from field 106 and the ask shows 800 from field 107. Swapped fields
        // would give 800 and 1200, and any other field would give 10.
        assertEquals("1200", presenter.getBidField().value);
        assertEquals("800", presenter.getAskField().value);
    }
}
