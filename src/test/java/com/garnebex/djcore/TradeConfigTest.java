/*
 * Writes a TSConfig XML into the per-broker file store kept by AppContextHolder, then builds a
 * TradeConfig for that broker and queries its lookups. Text lookups give "" when nothing matches,
 * while a currency lookup gives null. A broker with no stored file gives empty texts.
 */
package com.garnebex.djcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.ContentType;
import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.util.TradeConfig;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Trade files (job 1 and the order boxes, jobs 30-32): a broker's TSConfig, as the trade-file sync
 * stores it, gives the order-box warnings by symbol and account type, billing warnings by trade
 * type and filter, currency names and pre-order messages by flag.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeConfigTest {
    /**
     * Two Order items share ID 2330 and differ only in AccountType. Billing group S holds two
     * items that differ by filter value. The top-level PasswordRule sits beside a group rule with
     * FilterID L.
     */
    private static final String TSCONFIG = "<TSConfig>"
            + "<PasswordRule><![CDATA[6-12 letters or digits]]></PasswordRule>"
            + "<PasswordRuleGroup><PasswordRule FilterID=\"L\"><Text>login rule</Text></PasswordRule></PasswordRuleGroup>"
            + "<PreOrderMsg><Item Type=\"2\"><Text><![CDATA[pre-order]]></Text></Item></PreOrderMsg>"
            + "<Currency><Item ID=\"USD\" Name=\"US dollar\"/><Item ID=\"JPY\" Name=\"Yen\"/></Currency>"
            + "<Warning>"
            + "<Order>"
            + "<Item ID=\"2330\" Name=\"a\" AccountType=\"1\"><Text><![CDATA[stock warning]]></Text></Item>"
            + "<Item ID=\"2330\" Name=\"b\" AccountType=\"2\"><Text><![CDATA[future warning]]></Text></Item>"
            + "</Order>"
            + "<Billing>"
            + "<Group ID=\"S\"><Item FilterKeys=\"k\" FilterValues=\"1\"><Text>one</Text></Item>"
            + "<Item FilterKeys=\"k\" FilterValues=\"2\"><Text>two</Text></Item></Group>"
            + "</Billing>"
            + "</Warning>"
            + "</TSConfig>";

    /**
     * The context is set up before the file store is fetched. The file is written under the name
     * "TSConfig" before the TradeConfig is built for the same tsid.
     */
    private TradeConfig load(String tsid, String xml) throws Exception {
        AppContextHolder.initialize(RuntimeEnvironment.getApplication());
        AppContextHolder.getFileStore(tsid).updateFileContent("TSConfig",
                xml.getBytes(StandardCharsets.UTF_8), null, ContentType.XML, false);
        return new TradeConfig(tsid);
    }

    @Test
    public void warningsFollowSymbolAccountTypeAndFilters() throws Exception {
        TradeConfig config = load("TST1", TSCONFIG);

        // An order warning must match both the symbol and the account type. Sub has no item, and
        // 2317 has none either, so both give "".
        assertEquals("stock warning", config.getOrderText("2330", AccountType.Stock));
        assertEquals("future warning", config.getOrderText("2330", AccountType.Future));
        assertEquals("", config.getOrderText("2330", AccountType.Sub));
        assertEquals("", config.getOrderText("2317", AccountType.Stock));

        // Billing is matched by group ID, then by filter key and value. A group F does not exist,
        // so that lookup gives "".
        assertEquals("two", config.getBillingText("S", "k", "2"));
        assertEquals("", config.getBillingText("F", "k", "1"));

        assertEquals("Yen", config.getCurrencyName("JPY"));
        // An unknown currency gives null, not "".
        assertNull(config.getCurrencyName("EUR"));
        // 2|4 is 6, which contains the bit 2 of the item's Type, so it matches. 1 shares no bit
        // with 2, so it gives "".
        assertEquals("pre-order", config.findPreOrderMsg(2 | 4));
        assertEquals("", config.findPreOrderMsg(1));
        assertEquals("login rule", config.getPasswordRule("L"));
        // V is not in the group, so the top-level rule is returned.
        assertEquals("6-12 letters or digits", config.getPasswordRule("V"));
    }

    @Test
    public void brokerWithoutTradeFileGivesEmptyTexts() {
        AppContextHolder.initialize(RuntimeEnvironment.getApplication());
        // Nothing was ever stored for "NOFILE".
        TradeConfig config = new TradeConfig("NOFILE");

        assertEquals("", config.getOrderText("2330", AccountType.Stock));
        assertEquals("", config.getBillingText("S", "k", "1"));
    }
}
