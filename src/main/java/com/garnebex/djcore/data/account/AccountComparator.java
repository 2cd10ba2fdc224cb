/*
 * Orders trade accounts by trade system id (TSID) for sorting account lists. Accounts with no TSID
 * go last, after the SYSCAMPUS accounts; SYSTRADE accounts sort just before SYSCAMPUS, and all
 * other accounts sort by plain String order of the TSID. The raw compare casts both arguments to
 * TradeAccount, so any other type throws ClassCastException.
 */
package com.garnebex.djcore.data.account;

import com.garnebex.djcore.data.trade.TradeSystem;

import java.util.Comparator;

public class AccountComparator implements Comparator {
    public AccountComparator() {

    }

    @Override
    public int compare(Object a1, Object a2) {

        return compareAccounts((TradeAccount) a1, (TradeAccount) a2);
    }

    public int compareAccounts(TradeAccount a1, TradeAccount a2) {

        // Null accounts or null TSIDs sort after everything; two such accounts compare as equal.
        if ((a1 == null || a1.getTSID() == null) && (a2 == null || a2.getTSID() == null)) {
            return 0;
        } else if (a1 == null || a1.getTSID() == null) {
            return 1;
        } else if (a2 == null || a2.getTSID() == null) {
            return -1;
        } else if (a1.getTSID().equals(a2.getTSID())) {
            return 0;
        } else {
            TradeSystem sys1;
            TradeSystem sys2;
            // SYSCAMPUS 與 SYSTRADE 排在最後, 其餘依 TSID 排序
            sys1 = TradeSystem.fromId(a1.getTSID().toUpperCase());
            // SYSCAMPUS is checked on both sides before SYSTRADE is checked, so a SYSTRADE account
            // compared with a SYSCAMPUS one returns -1 and sorts first.
            if (sys1 == TradeSystem.SYSCAMPUS) {
                return 1;
            }
            sys2 = TradeSystem.fromId(a2.getTSID().toUpperCase());

            if (sys2 == TradeSystem.SYSCAMPUS) {
                return -1;
            }

            if (sys1 == TradeSystem.SYSTRADE) {
                return 1;
            }

            if (sys2 == TradeSystem.SYSTRADE) {
                return -1;
            }
            // TSIDs are upper-cased only for the system lookup; this final comparison is
            // case-sensitive.
            return a1.getTSID().compareTo(a2.getTSID());
        }
    }
}
