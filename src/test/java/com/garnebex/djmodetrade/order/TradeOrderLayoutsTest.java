package com.garnebex.djmodetrade.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.XmlResourceParser;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.AppPreferences;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcoreview.widget.chekablebutton.DJRadioGroup;
import com.garnebex.djcoreview.widget.chekablebutton.DJToolbarRadioButton;
import com.garnebex.djmodetrade.R;
import com.garnebex.djmodetrade.order.controller.AbsTradeOrderController;
import com.garnebex.djmodetrade.order.controller.AbsTradeOrderController2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Method;

/**
 * The trade page (layout_trade_order_2, the view of DJTradeMode) and the page layouts its tabs
 * inflate: the page holds the tab bar and the dock its initView looks up, and every layout
 * getLayoutIdForType gives a tab is rooted at the controller the page casts it to. The page
 * controllers themselves build their order views in their constructors from the app's started
 * state (trade services, quantity limits, broker settings), so here their layouts are read, not
 * inflated.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeOrderLayoutsTest {

    private static final String P = "com.garnebex.djmodetrade.order.";
    private final ProductType[] TYPES = {
            ProductType.Stock, ProductType.Future, ProductType.Option, ProductType.EmgStock, ProductType.Oversea};

    private Application mApp;
    private TradeOrderController2 mPage;
    private Method mLayoutIdForType;
    private final boolean mNewFeature = AppConfig.mEnableTradeBrokerNewFeature;
    private final boolean mTradeSetting = AppConfig.mEnableTradeSetting;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        // As the app's start does before any view: the theme's context and the preferences the
        // tab buttons' labels read.
        AppDebug.setContext(mApp);
        AppObjectStore.put(DataTableType.AppPreference, new AppPreferences());
        mPage = (TradeOrderController2) LayoutInflater.from(mApp).inflate(R.layout.layout_trade_order_2, null);
        mLayoutIdForType = TradeOrderController2.class.getDeclaredMethod("getLayoutIdForType", ProductType.class, boolean.class);
        mLayoutIdForType.setAccessible(true);
    }

    @After
    public void tearDown() {
        AppConfig.mEnableTradeBrokerNewFeature = mNewFeature;
        AppConfig.mEnableTradeSetting = mTradeSetting;
    }

    private int layoutIdFor(ProductType type, boolean drawView) throws Exception {
        return (Integer) mLayoutIdForType.invoke(mPage, type, drawView);
    }

    @Test
    public void thePageHoldsTheTabBarWithAButtonPerProductAndTheDock() throws Exception {
        View bar = mPage.findViewById(R.id.id_tradebar);
        assertTrue(bar instanceof DJRadioGroup);
        assertTrue(mPage.findViewById(R.id.id_trade_order_sub_viewdock) instanceof LinearLayout);
        for (ProductType type : TYPES) {
            // the tab the holding page selects for a product: a labelled toolbar button of the bar
            View button = bar.findViewById(layoutIdFor(type, false));
            assertTrue(type.name(), button instanceof DJToolbarRadioButton);
            assertSame(bar, button.getParent());
            assertFalse(type.name(), ((DJToolbarRadioButton) button).getTimeText().isEmpty());
        }
    }

    @Test
    public void eachTabsLayoutIsRootedAtThePageControllerTheTradePageCastsItTo() throws Exception {
        AppConfig.mEnableTradeBrokerNewFeature = true;
        AppConfig.mEnableTradeSetting = true;
        assertPages(AbsTradeOrderController2.class, "s.stock.TradeOrderStockController3",
                "multi.future.controller2.TradeOrderFutureController2", "multi.option.controller2.TradeOrderOptionController2",
                "s.emerge.TradeOrderEmergeController2", "s.oversea.TradeOrderOverseaController3");
        AppConfig.mEnableTradeSetting = false;
        assertPages(AbsTradeOrderController2.class, "s.stock.TradeOrderStockController3",
                "multi.future.controller2.TradeOrderFutureController2", "multi.option.controller2.TradeOrderOptionController2",
                "s.emerge.TradeOrderEmergeController2", "s.oversea.TradeOrderOverseaController2");
        AppConfig.mEnableTradeBrokerNewFeature = false;
        assertPages(AbsTradeOrderController.class, "s.stock.TradeOrderStockController",
                "multi.future.controller.TradeOrderFutureController", "multi.option.controller.TradeOrderOptionController",
                "s.emerge.TradeOrderEmergeController", "s.oversea.TradeOrderOverseaController");
    }

    /** For each of TYPES in order, the page class its layout is rooted at (without children). */
    private void assertPages(Class<?> castTo, String... pages) throws Exception {
        for (int i = 0; i < TYPES.length; i++) {
            int layout = layoutIdFor(TYPES[i], true);
            String name = mApp.getResources().getResourceEntryName(layout);
            XmlResourceParser parser = mApp.getResources().getLayout(layout);
            while (parser.next() != XmlPullParser.START_TAG) {
            }
            String root = parser.getName();
            assertEquals(name, P + pages[i], root);
            int depth = parser.getDepth();
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                assertFalse(name + " has children", parser.getEventType() == XmlPullParser.START_TAG && parser.getDepth() > depth);
            }
            Class<?> page;
            try {
                page = Class.forName(root);
            } catch (ClassNotFoundException e) {
                // the legacy stock page (TradeOrderStockController) is still left out of the build
                assertEquals(ProductType.Stock, TYPES[i]);
                continue;
            }
            assertTrue(name, castTo.isAssignableFrom(page));
        }
    }
}
