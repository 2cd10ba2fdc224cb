/*
 * Drives PriceSubPresenter2 through a real TradeOrderFutureSingleView2. Prices are written into
 * the view as text, the presenter is asked to step or reset, and the view's text is read back. The
 * presenter gets its tick rule from a spread table entry with one 0.05 band over all prices. It
 * gets the symbol from a proxied StockDetail that returns that entry's type and 2 decimals. Up and
 * down limits of 11.00 and 9.00 bound every step.
 */
package com.garnebex.djmodetrade.order.multi;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.AppPreferences;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.spread.Spread;
import com.garnebex.djcore.data.spread.SpreadTable;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djmodetrade.order.multi.future.controller2.TradeOrderFutureSingleView2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.Collections;

/**
 * Price stepping of a multi-leg order box: the up/down buttons move an on-grid price by one tick,
 * snap an off-grid price onto the tick grid, stay inside the limit prices, and leave an empty
 * field alone; a price reset clears the entered price.
 */
@RunWith(RobolectricTestRunner.class)
public class PriceSubPresenter2Test {

    /**
     * The same number keys the table entry and is what the fake detail returns from getSpreadType,
     * tying the symbol to that one band.
     */
    private static final int SPREAD_TYPE = 7;

    private TradeOrderFutureSingleView2 view;
    private PriceSubPresenter2 presenter;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppDebug.setContext(app);
        // The view's text fields read the display preferences when first drawn.
        AppObjectStore.put(DataTableType.AppPreference, new AppPreferences());

        SpreadTable table = new SpreadTable();
        // A band from -MAX_VALUE to MAX_VALUE makes 0.05 the step at every price. The 2 matches
        // the decimals given to the detail.
        table.put(new Spread(SPREAD_TYPE, 2,
                Collections.singletonList(new Spread.Band(-Double.MAX_VALUE, Double.MAX_VALUE, 0.05))));
        AppObjectStore.put(DataTableType.SpreabTable, table);

        view = new TradeOrderFutureSingleView2(app, null);
        // The presenter writes its results back into this view, which is how the tests read them.
        presenter = new PriceSubPresenter2(app, view, ProductType.FutureM);
        presenter.setSuperSymbolInfo(new TradeSymbolInfo(detail(SPREAD_TYPE, 2)));
        // The limits are set after the symbol, as strings in the same two-decimal form the view
        // shows.
        presenter.setUplimitPrice("11.00");
        presenter.setDownlimitPrice("9.00");
    }

    /** A symbol detail with only the tick table type and decimals that the price rules read. */
    private static StockDetail detail(int spreadType, int decimals) {
        // Answers by method name, and otherwise by return type: 0, 0f, false or "", else null. A
        // method with a long or double return type would get null, and the proxy call would then
        // throw NullPointerException.
        return (StockDetail) Proxy.newProxyInstance(StockDetail.class.getClassLoader(), new Class<?>[]{StockDetail.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getSpreadType": return spreadType;
                        case "getPrecision": return decimals;
                        // The first constant is used as is; only its presence matters to the code
                        // under test.
                        case "getMarketType": return MarketType.values()[0];
                        case "getMarket": return Exchange.TW;
                        // Without this case toString would fall through to the String default and
                        // give an empty string.
                        case "toString": return "detail";
                    }
                    Class<?> t = method.getReturnType();
                    if (t == int.class) return 0;
                    if (t == float.class) return 0f;
                    if (t == boolean.class) return false;
                    if (t == String.class) return "";
                    return null;
                });
    }

    @Test
    public void onGridPriceMovesByOneTick() {
        // 10.05 is on the grid, so one step up gives 10.05 + 0.05 = 10.10.
        view.setCurrentPrice("10.05");
        presenter.onPriceUp();
        assertEquals("10.10", view.getCurrentPrice());

        // Two steps down go 10.10 to 10.05 to 10.00.
        presenter.onPriceDown();
        presenter.onPriceDown();
        assertEquals("10.00", view.getCurrentPrice());
    }

    @Test
    public void offGridPriceSnapsOntoTheGrid() {
        // 10.03 lies between 10.00 and 10.05. Up snaps to 10.05 rather than adding a full tick to
        // reach 10.08.
        view.setCurrentPrice("10.03");
        presenter.onPriceUp();
        assertEquals("10.05", view.getCurrentPrice());

        view.setCurrentPrice("10.03");
        // Down snaps to 10.00 rather than giving 9.98.
        presenter.onPriceDown();
        assertEquals("10.00", view.getCurrentPrice());
    }

    @Test
    public void steppingStopsAtTheLimitPrices() {
        // 10.95 steps to 11.00, and the second step is held at the 11.00 upper limit.
        view.setCurrentPrice("10.95");
        presenter.onPriceUp();
        presenter.onPriceUp();
        assertEquals("11.00", view.getCurrentPrice());

        // Already at the 9.00 lower limit, so stepping down leaves it unchanged.
        view.setCurrentPrice("9.00");
        presenter.onPriceDown();
        assertEquals("9.00", view.getCurrentPrice());
    }

    @Test
    public void resetPriceClearsTheEnteredPrice() {
        view.setCurrentPrice("10.05");
        // Clears the field to an empty string rather than setting a default price.
        presenter.resetPrice();
        assertEquals("", view.getCurrentPrice());
    }

    @Test
    public void emptyPriceIsLeftAlone() {
        // With no price to start from, the up step neither invents a price nor throws.
        view.setCurrentPrice("");
        presenter.onPriceUp();
        assertEquals("", view.getCurrentPrice());
    }
}
