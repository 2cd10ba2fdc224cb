/*
 * Sends a trade-order user-log event at most once per pair of full user ID and market code,
 * remembered in a static list that lives until resetAccountPairs drops it. trackOrder recreates
 * the list when needed and asks addAccountPairIfNew whether the pair is new. Only then does it
 * build the field map from buildAccountKey, the order action, the market name and getUserIdFull.
 * Because the pair ignores the action, a later action by the same user in the same market is not
 * logged.
 */
package com.garnebex.djcoretrade.order.tracking;

import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.data.account.AccountService;
import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.account.UserAccountData;
import com.garnebex.djcore.event.TrackEvent;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.userlogger.UserLogDispatcher;
import com.garnebex.djcore.util.userlogger.UserLogInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Logs a trade order event once per full user ID and exchange market.
 */
public class TradeEventTracker {

    private static final String ACCTYPE_STOCK = "S";
    private static final String ACCTYPE_FUTURE = "F";
    private static final String ACCTYPE_OVERSEA = "H";
    private static final String TRADE_TSOURCE = "1";

    /**
     * Pairs of full user ID and market code already logged; null before the first trackOrder call
     * and after a reset.
     */
    private static List<Pair2<String, String>> mTradePiwikEventAccountFullUserIDPairList;

    public static void trackOrder(Object sender, TradeAccount account, OrderAction orderType, ExchangeMarket market) {
        if (orderType == null) {
            return;
        }
        // The list must exist before addAccountPairIfNew runs, since that method returns false on
        // a null list and would suppress every event.
        if (mTradePiwikEventAccountFullUserIDPairList == null) {
            mTradePiwikEventAccountFullUserIDPairList = new ArrayList<>();
        }
        if (addAccountPairIfNew(account, market)) {
            HashMap<UserLogInfo.InfoKey, String> infoMap = new HashMap<>();
            infoMap.put(UserLogInfo.InfoKey.Broker, buildAccountKey(account));
            infoMap.put(UserLogInfo.InfoKey.TSource, TRADE_TSOURCE);
            infoMap.put(UserLogInfo.InfoKey.OType, orderType.getName());
            // A null market leaves the exchange field out of the event entirely.
            if (market != null) {
                infoMap.put(UserLogInfo.InfoKey.FexChange, market.getName());
            }
            infoMap.put(UserLogInfo.InfoKey.UserIDFull, getUserIdFull(account));
            UserLogDispatcher.logFields(sender, TrackEvent.TrackEventKind.TradeOrder, infoMap);
        }
    }

    /**
     * Adds a suffix by account type: TSID "abc" of type Stock gives "abc-S", Future gives "-F",
     * Sub gives "-H"; any other type yields the bare TSID.
     */
    private static String buildAccountKey(TradeAccount tradeAccount) {
        String accType = "";
        if (tradeAccount.getAccType() == AccountType.Stock) {
            accType = ACCTYPE_STOCK;
        } else if (tradeAccount.getAccType() == AccountType.Future) {
            accType = ACCTYPE_FUTURE;
        } else if (tradeAccount.getAccType() == AccountType.Sub) {
            accType = ACCTYPE_OVERSEA;
        }
        if (!DjHelper.isNullOrEmpty(accType)) {
            return tradeAccount.getTSID() + "-" + accType;
        }
        return tradeAccount.getTSID();
    }

    /**
     * Looks the account up again by TSID and PID; returns "" when no account info is found.
     */
    private static String getUserIdFull(TradeAccount tradeAccount) {
        UserAccountData userAccountData = AccountService.getInstance().findAccountInfo(tradeAccount.getTSID(), tradeAccount.getPID());
        if (userAccountData != null) {
            return userAccountData.getFullUserID();
        }
        return "";
    }

    /**
     * Returns true and records the pair only when the account is non-null, isSysTrade and
     * isSysCampus are both false for its TSID, its account info and full user ID exist, and no
     * stored pair matches both values ignoring case. A null market is stored as "", so a user's
     * orders without a known market share one entry; e.g. two HK orders and one US order for one
     * user give two events.
     */
    private static boolean addAccountPairIfNew(TradeAccount tradeAccount, ExchangeMarket market) {
        if (tradeAccount != null && mTradePiwikEventAccountFullUserIDPairList != null
                && !DjHelper.isSysTrade(tradeAccount.getTSID())
                && !DjHelper.isSysCampus(tradeAccount.getTSID())) {
            UserAccountData userAccountData = AccountService.getInstance().findAccountInfo(tradeAccount.getTSID(), tradeAccount.getPID());
            if (userAccountData != null) {
                String fullUserID = userAccountData.getFullUserID();
                if (fullUserID != null) {
                    String marketCode = "";
                    if (market != null) {
                        marketCode = market.getName();
                    }
                    for (Pair2<String, String> pair : mTradePiwikEventAccountFullUserIDPairList) {
                        String existFullUserID = pair.first;
                        String existMarketCode = pair.second;
                        if (existFullUserID.equalsIgnoreCase(fullUserID) && existMarketCode.equalsIgnoreCase(marketCode)) {
                            return false;
                        }
                    }
                    mTradePiwikEventAccountFullUserIDPairList.add(new Pair2<>(fullUserID, marketCode));
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Forgets every logged pair, so the next trackOrder starts a fresh list and logs each pair
     * again.
     */
    public static void resetAccountPairs() {
        mTradePiwikEventAccountFullUserIDPairList = null;
    }

    /**
     * Maps the five matching exchanges one to one; null or any other exchange returns null, and a
     * new pair with that null market is logged without an exchange field.
     */
    public static ExchangeMarket toExchangeMarket(Exchange exchange) {
        if (exchange != null) {
            if (exchange == Exchange.HK) {
                return ExchangeMarket.HK;
            } else if (exchange == Exchange.US) {
                return ExchangeMarket.US;
            } else if (exchange == Exchange.SH) {
                return ExchangeMarket.SH;
            } else if (exchange == Exchange.SZ) {
                return ExchangeMarket.SZ;
            } else if (exchange == Exchange.JP) {
                return ExchangeMarket.JP;
            }
        }

        return null;
    }
}
