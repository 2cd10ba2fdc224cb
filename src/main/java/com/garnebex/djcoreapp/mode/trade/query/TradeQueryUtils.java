/*
 * Static helpers for the trade query screens. They format the last system update time, pass a
 * product type to the single registered fullscreen trade host, keep the symbol filter in static
 * fields of DaqTradePageContainer, and pick a color resource for an order side.
 */
package com.garnebex.djcoreapp.mode.trade.query;

import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.AppPreferences;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.SystemStatus;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.trade.pages.DaqTradePageContainer;
import com.garnebex.djcoretrade.base.TradeScreenHost;
import com.garnebex.djcoretrade.data.order.OrderSide;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TradeQueryUtils {

    private static final Logger logger = LoggerFactory.getLogger(TradeQueryUtils.class);

    public static String getCurrentTimeText() {
        Date date = SystemStatus.getInstance().getLastUpdate();
        String ret = "";
        try {
            // If formatting throws, the message is logged and an empty string is returned.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            ret = dateFormat.format(date);
        } catch (Exception ex) {
            logger.error(ex.getMessage());
        }
        return ret;
    }

    public static void setFullscreenTradeType(ProductType productType) {
        LinkedList<Object> items = EventBus.getReceivers("TRADE_OPEN_FULLSCREEN");
        // Nothing happens unless exactly one receiver is registered; zero or several receivers are
        // ignored.
        if (items.size() == 1) {
            TradeScreenHost h = (TradeScreenHost) items.get(0);
            h.setActiveTradeType(productType);
        }
    }

    /**
     * The filter lives in static fields shared through DaqTradePageContainer, so every reader sees
     * the latest type, id and name.
     */
    public static void setSymbolFilter(ProductType productType, String symbolId, String symbolName) {
        TradeQueryUtils.resetSymbolFilter(productType);
        DaqTradePageContainer.gFilterTradeType = productType;
        DaqTradePageContainer.gFilterSymbolId = symbolId;
        DaqTradePageContainer.gFilterSymbolName = symbolName;
    }

    public static void resetSymbolFilter(ProductType productType) {
        // 當原本已經設定過的 productType 不同時要重設
        if (DaqTradePageContainer.gFilterTradeType == null) {
            return;
        }
        if (DaqTradePageContainer.gFilterTradeType != productType) {
            DaqTradePageContainer.gFilterSymbolId = "";
            DaqTradePageContainer.gFilterSymbolName = "";
        }
    }

    public static int getSideColor(OrderSide side) {
        // A null side and None both get the grey default color.
        if (side == null || side == OrderSide.None) {
            return AppResources.ColorRes.color_default_FFB3B3B3;
        }
        AppPreferences appPref = (AppPreferences) AppObjectStore.get(DataTableType.AppPreference);
        // The preference chooses between the default and high-contrast color pairs. Side B gets
        // the first color of the pair, and any other side gets the second.
        if (appPref.isUseDefaultColorSetting()) {
            return side == OrderSide.B ? AppResources.ColorRes.color_default_17 : AppResources.ColorRes.color_default_22;
        }
        else {
            return side == OrderSide.B ? AppResources.ColorRes.color_default_price_up_high_contrast : AppResources.ColorRes.color_default_price_down_high_contrast;
        }
    }
}
