package com.garnebex.djmodetrade.order.multi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.data.trade.broker.BrokerConfiguration;
import com.garnebex.djcoretrade.defaults.TradeDefaults;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The quantity rule of a multi-leg order box: a quantity is accepted only inside the inclusive
 * [down, up] limits, and an empty field or missing limits are rejected.
 */
@RunWith(RobolectricTestRunner.class)
public class QtySubPresenterTest {

    @Before
    public void setUp() {
        // Blank-value checks read the theme, which needs the app context.
        AppDebug.setContext(RuntimeEnvironment.getApplication());
        // The handler reads the default trade volumes from the broker configuration; an empty
        // configuration gives the built-in defaults only.
        TradeDefaults.setBrokerConfig(new BrokerConfiguration());
    }

    @After
    public void tearDown() {
        TradeDefaults.setBrokerConfig(null);
    }

    private QtySubPresenter presenterWithLimits(String down, String up) {
        QtySubPresenter p = new QtySubPresenter(null, null, ProductType.FutureM);
        p.setDownlimitQty(down);
        p.setUplimitQty(up);
        return p;
    }

    @Test
    public void quantityInsideInclusiveLimitsIsValid() {
        QtySubPresenter p = presenterWithLimits("1", "10");
        assertTrue(p.isQtyValid("1"));
        assertTrue(p.isQtyValid("10"));
    }

    @Test
    public void quantityOverOrUnderTheLimitIsRejected() {
        QtySubPresenter p = presenterWithLimits("2", "10");
        assertFalse(p.isQtyValid("11"));
        assertFalse(p.isQtyValid("1"));
    }

    @Test
    public void emptyFieldOrMissingLimitIsRejected() {
        assertFalse(presenterWithLimits("1", "10").isQtyValid(""));
        assertFalse(presenterWithLimits("1", null).isQtyValid("5"));
    }

    @Test
    public void parseQtyGivesMinusOneForBlank() {
        assertEquals(-1, presenterWithLimits("1", "10").parseQty(""));
        assertEquals(7, presenterWithLimits("1", "10").parseQty("7"));
    }
}
