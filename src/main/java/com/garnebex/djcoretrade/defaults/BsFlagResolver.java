/*
 * Maps a time-price field id, or a given side, to a buy or sell side for an order. resolveBsType
 * first checks whether trade settings are enabled. If they are, the stored BSDIRECT mode keeps,
 * swaps or hides the given side. If not, it looks the id up in mBSFlagMap, which loadBsFlagMap
 * rebuilds from the active account's broker config when the account's TSID changes. The map and
 * the cached TSID are instance state shared by both methods, so lookups only reflect the current
 * account after loadBsFlagMap has run.
 */
package com.garnebex.djcoretrade.defaults;

import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.data.TradeDataManager;
import com.garnebex.djcore.data.trade.config.broker.BrokerList.Broker;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoretrade.base.TradeScreenHost;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.setting.ReverseMode;
import com.garnebex.djcoretrade.data.setting.TradeSettingHelper;
import com.garnebex.djcoretrade.data.setting.TradeSettingKey;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class BsFlagResolver {

    /**
     * Field ids per side, held as strings and filled only by loadBsFlagMap; a side with no entry
     * makes every lookup on it miss.
     */
    protected HashMap<OrderSide, List<String>> mBSFlagMap = new HashMap<OrderSide, List<String>>();

    /**
     * Twenty comma-separated integers with no spaces, used as one side's id list when no TSID is
     * known.
     */
    protected String mDefaultBids = String.format("%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d", 17, 18, 19, 20, 21, 32, 33, 34, 35, 36,  670, 671, 672, 673, 674, 685, 686, 687, 688, 689);
    protected String mDefaultAsks = String.format("%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d",    27, 28, 29, 30, 31, 22, 23, 24, 25, 26,  680, 681, 682, 683, 684, 675, 676, 677, 678, 679);
    /**
     * TSID last seen on the active account; the empty default means none has been seen yet, which
     * sends loadBsFlagMap to the built-in lists.
     */
    protected String mActiveAccTSID = "";

    /**
     * Returns null when nothing matches: in settings mode for an unknown mode, or under Reverse
     * for a category that is neither B nor S; in lookup mode when the id is in neither list.
     * Example: Reverse with category B returns S, and Reverse with None returns null.
     */
    public OrderSide resolveBsType( String timePriceId, OrderSide category) {
        boolean bEnable = TradeUtil.isTradeSettingEnabled() ;

        if(bEnable) {
            TradeSettingHelper helper = TradeSettingHelper.getInstance();
            ReverseMode mode = (ReverseMode) helper.getSetting(TradeSettingKey.BSDIRECT);
            if(mode ==  ReverseMode.Same) { //正向
                return category;

            } else if(mode ==  ReverseMode.Reverse) { //反向
                //return reverse category
                if(category == OrderSide.B) {
                    return OrderSide.S;

                } else if(category == OrderSide.S) {
                    return OrderSide.B;
                }

            } else if(mode ==  ReverseMode.None) { //隱藏
                return OrderSide.None;
            }

        } else {
            // Refreshing before the lookup lets a switch of active account take effect on this
            // same call.
            loadBsFlagMap();
            // If the broker config has no B or S item, the list is null and is skipped.
            List<String> list = mBSFlagMap.get(OrderSide.B);

            // Matching is exact string equality with no trimming, and B is tested first, so an id
            // present in both lists resolves to B.
            if (list != null && list.contains(timePriceId)) {
                return OrderSide.B;
            }

            list = mBSFlagMap.get(OrderSide.S);

            if (list != null && list.contains(timePriceId)) {
                return OrderSide.S;
            }
        }

        return null;
    }


    /**
     * Reloads only when the active account's TSID changes or no active account can be found.
     * Old entries are cleared before each reload.
     */
    private void loadBsFlagMap() {

        boolean bAccountChange = false;

        // The first receiver registered for this event is cast to the screen host that supplies
        // the active account; with no receiver the map is rebuilt anyway.
        LinkedList<Object> receiverList = EventBus.getReceivers("TRADE_GET_ACTIVE_ACCOUNT");

        if (receiverList.size() > 0) {
            TradeScreenHost h = (TradeScreenHost) (receiverList.get(0));
            TradeAccount acc_active = h.getActiveAccount();

            if (acc_active != null) {
                // The compare ignores case, and only a different TSID marks a change, so repeated
                // calls for the same account reuse the map. A null active account also forces a
                // rebuild but keeps the old TSID, so that rebuild uses the last known account.
                if ( mActiveAccTSID.compareToIgnoreCase( acc_active.getTSID() ) != 0 )
                {
                    mActiveAccTSID = acc_active.getTSID();
                    bAccountChange = true;
                }

            } else {
                bAccountChange = true;
            }

        }
        else {
            bAccountChange = true;
        }

        if (bAccountChange) {
            // Clearing first means a missing broker, or a broker without a B or S item, leaves
            // that side empty rather than holding the previous account's ids.
            mBSFlagMap.clear();
            if ( !DjHelper.isNullOrEmpty(mActiveAccTSID) )
            {
                Broker broker = TradeDataManager.getInstance().getTradeCache().brokers.findBroker(mActiveAccTSID);

                if (broker != null)	{
                    // Each item's fieldIDs is split on commas; an item whose flag matches neither
                    // side name is ignored, and a later item for the same side replaces an earlier
                    // one.
                    for (Broker.TradeDefaultSetting.ApplyBsConfig.ApplyBsItem item : broker.tradeDefaultSetting.defaultApplyBS.itemList) {

                        List<String> applyBSList = Arrays.asList( item.fieldIDs.split(",") );

                        if ( item.tradeBSFlag.equalsIgnoreCase(OrderSide.B.getName()) )
                        {
                            mBSFlagMap.put(OrderSide.B, applyBSList);
                        }
                        else
                        if ( item.tradeBSFlag.equalsIgnoreCase( OrderSide.S.getName()) )
                        {
                            mBSFlagMap.put(OrderSide.S, applyBSList);
                        }
                    }
                }
            }
            else
            {
                // With no TSID yet, both sides come from the built-in strings: the B side takes
                // the list from mDefaultAsks and the S side the list from mDefaultBids.
                List<String> applyBSList = Arrays.asList(mDefaultAsks.split(","));
                mBSFlagMap.put(OrderSide.B, applyBSList);

                applyBSList = Arrays.asList(mDefaultBids.split(","));
                mBSFlagMap.put(OrderSide.S, applyBSList);
            }
        }
    }
}
