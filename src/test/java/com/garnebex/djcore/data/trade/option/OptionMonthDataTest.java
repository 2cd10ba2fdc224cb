package com.garnebex.djcore.data.trade.option;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A month's option rows answer to the contract and month they were loaded for, so a late reply
 * for another month of the same contract is not taken for the shown one.
 */
public class OptionMonthDataTest {

    @Test
    public void matchesOnlyItsContractAndMonth() {
        OptionMonthData data = new OptionMonthData();
        data.setContractID("TXO");
        data.setCurrentMonth("202401");

        assertTrue(data.matchesContractPair("TXO", "202401"));
        assertFalse(data.matchesContractPair("TXO", "202402"));
        assertFalse(data.matchesContractPair("TEO", "202401"));
    }
}
