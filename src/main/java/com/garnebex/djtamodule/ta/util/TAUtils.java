/*
 * Static helpers for the chart module that keep no state. The index helpers read the agent on each
 * call: the smallest data index over the enabled lines of the chart configs available for this
 * stock and period, merged with the K-line record count. Other helpers map numeric data-kind codes
 * to timebar IndicatorType values. The rest read account and broker state from the AccountService
 * and TradeDataManager singletons.
 */
package com.garnebex.djtamodule.ta.util;

import android.util.Log;

import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.account.AccountService;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.trade.TradeSystem;
import com.garnebex.djcore.data.trade.broker.BrokerConfiguration;
import com.garnebex.djcore.data.trade.broker.UrlConfig;
import com.garnebex.djcore.data.TradeDataManager;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djtamodule.dataagent.data.ChartConfig;
import com.garnebex.djtamodule.dataagent.data.ITADataAgent;
import com.garnebex.djtamodule.tacoreview.ta.PeriodConverter;
import app.chart2.IndicatorType;

import java.util.ArrayList;

public class TAUtils {
    //--------------------------------------------------
    // method for chart
    //--------------------------------------------------
    /**
     * line 的最小index
     *
     */
    public static int getMinLineIndex(ITADataAgent iTADataAgent) {
        // Starting at MAX_VALUE means that value comes back unchanged when no config is available
        // or no line is enabled. getMinIndex then falls back to the start index.
        int minIndex = Integer.MAX_VALUE;
        ArrayList<ChartConfig> chartConfigList = iTADataAgent.getUpdateStatuses();
        UIConfig uiConfig = (UIConfig) AppObjectStore.get(DataTableType.UIConfig);
        StockDetail stockDetail = iTADataAgent.getStatus();

        // The period code is computed once and used for every availability check in the loop.
        int period = PeriodConverter.toCode(iTADataAgent.getDataInfo());

        for (ChartConfig chartConfig : chartConfigList) {
            if (chartConfig == null) {
                continue;
            }
            // A config counts only if UIConfig allows its model for this period, market type and
            // market ID. Configs that fail the check add no lines.
            if (uiConfig.isTaAvailable(chartConfig.mModelID.getMid(), period,
                    stockDetail.getMarketType().getValue(), stockDetail.getMarket().getID())) {
                int size = chartConfig.mParam.getLineCount();

                for (int i = 0; i < size; i++) {
                    if (chartConfig.mParam.isLineEnable(i)) {
                        int index = iTADataAgent.getIndex(chartConfig.mModelID, i);
                        if (minIndex > index) {
                            minIndex = index;
                        }
                    }
                }
            }
        }

        return minIndex;
    }

    /**
     * 起始index
     *
     * @return startIndex
     */
    public static int getStartIndex(ITADataAgent iTADataAgent) {
        // The start index is the count of K-line records for the agent's current frequency.
        return iTADataAgent.getCount(iTADataAgent.getKLineModelID(iTADataAgent.getDataInfo()));
    }

    /**
     * 合併 line與data 的最小index
     *
     * @return minIndex
     */
    public static int getMinIndex(ITADataAgent iTADataAgent) {
        // Example: a line minimum of 25 and a K-line count of 300 give 25. With no enabled lines,
        // MAX_VALUE against 300 gives 300.
        return Math.min(getMinLineIndex(iTADataAgent), getStartIndex(iTADataAgent));
    }


    /**
     * 轉換timebar mid 型態
     *
     * @return type
     */
    public static IndicatorType toMidDataType(int dataKind) {
        IndicatorType type = IndicatorType.MID_None;

        // Codes 1 to 12 each map to one type; for example, 8 gives MID_WeekData. Any other code,
        // such as 0 or 13, leaves MID_None.
        switch (dataKind) {
            case 7:
                type = IndicatorType.MID_DayData;
                break;

            case 8:
                type = IndicatorType.MID_WeekData;
                break;

            case 9:
                type = IndicatorType.MID_MonthData;
                break;

            case 1:
                type = IndicatorType.MID_1MinData;
                break;

            case 2:
                type = IndicatorType.MID_5MinData;
                break;

            case 3:
                type = IndicatorType.MID_10MinData;
                break;

            case 4:
                type = IndicatorType.MID_15MinData;
                break;

            case 5:
                type = IndicatorType.MID_30MinData;
                break;

            case 6:
                type = IndicatorType.MID_60MinData;
                break;

            case 10:
                type = IndicatorType.MID_AdjDayData;
                break;
            case 11:
                type = IndicatorType.MID_AdjWeekData;
                break;
            case 12:
                type = IndicatorType.MID_AdjMonthData;
                break;
        }

        return type;
    }

    /**
     * 是否具有付費權限
     */
    public static boolean hasPayAuth() {
        // The result is just the paid-member flag of the current user's pay authorisation level.
        boolean result = AccountService.getInstance().getUserInfo().getPayAuthLevel().isPaidMember();

        return result;
    }

    /**
     * 取得下單超連結
     *
     * @return String XQLiteBuyLink
     */
    public static String getBuyLinkUrl() {
        String buyLink = null;
        BrokerConfiguration brokerConfig = TradeDataManager.getInstance().getTradeCache();
        // Each level of the broker configuration is null-checked. If any is missing, or no entry
        // matches the key, the method returns null.
        if (brokerConfig != null &&
                brokerConfig.urls != null &&
                brokerConfig.urls.urlList != null) {
            for (UrlConfig.UrlEntry entry : brokerConfig.urls.urlList) {
                // With the literal on the left, an entry whose key is null compares false instead
                // of throwing. The break makes the first matching entry win.
                if ("XQLiteBuyLink".equals(entry.key)) {
                    buyLink = entry.value;
                    if (AppDebug.isLogEnabled()) {
                        Log.d("<TAUtils>", "find XQLiteBuyLink from Broker Config " + buyLink);
                    }
                    break;
                }
            }
        }
        return buyLink;
    }

    /**
     * 是否有 Trading System Id
     */
    public static boolean hasTSID() {
        // True for any TSID that TradeSystem.fromId maps to a value other than NONE.
        return TradeSystem.fromId(AccountService.getInstance().getUserInfo().getTSID()) != TradeSystem.NONE;
    }
}
