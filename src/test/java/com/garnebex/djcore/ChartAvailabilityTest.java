package com.garnebex.djcore;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garnebex.djcore.data.uiconfig.ChartAvailableConfig;
import com.garnebex.djcore.data.uiconfig.UiConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Chart indicators (jobs 15-16): the chart config says, per indicator, for which markets (st) and
 * exchanges it is offered: everywhere, only on listed products, or everywhere but listed ones.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartAvailabilityTest {
    private static final String JSON = "{\"chartAvailable\":{\"availableList\":["
            + "{\"mid\":101,\"supportAll\":true},"
            + "{\"mid\":102,\"product\":[{\"st\":\"1\",\"exch\":[1]},{\"st\":\"16\"}]},"
            + "{\"mid\":103,\"unProduct\":[{\"st\":\"6\"}]}]}}";

    @Test
    public void indicatorIsOfferedByItsProductRules() {
        ChartAvailableConfig config = UiConfig.parse(JSON).mChartAvailableConfig;

        assertTrue(config.matchesIndicator(101, 9, 3));

        assertTrue(config.matchesIndicator(102, 1, 1));
        assertFalse(config.matchesIndicator(102, 1, 2));
        // A rule without exchanges covers every exchange of its market.
        assertTrue(config.matchesIndicator(102, 16, 7));

        assertFalse(config.matchesIndicator(103, 6, 3));
        assertTrue(config.matchesIndicator(103, 1, 1));

        assertFalse(config.matchesIndicator(999, 1, 1));
    }
}
