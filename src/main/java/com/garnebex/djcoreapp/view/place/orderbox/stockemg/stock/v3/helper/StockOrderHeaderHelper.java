/*
 * Fills the header of the stock order view from the current symbol data. It picks the stock id and
 * display name according to trading state and market type, passes them to the view together with
 * the settle state, and then sets the tab colors. With no symbol data it resets the view's
 * quantity instead.
 */
package com.garnebex.djcoreapp.view.place.orderbox.stockemg.stock.v3.helper;

import android.content.Context;

import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.util.symbol.SymbolId;
import com.garnebex.djcoreapp.view.place.orderbox.stockemg.stock.v3.DaqAbsBaseTradeOrderStockEmgViewV3;
import com.garnebex.djcoretrade.symbol.SymbolUtils;
import com.garnebex.djmodetrade2.AppResIds;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 股票單元格抬頭內容
 */
public class StockOrderHeaderHelper extends AbsStockOrderHelper
{
    private final static Logger logger = LoggerFactory.getLogger(StockOrderHeaderHelper.class);

    private String TAG = this.getClass().getSimpleName();

    public StockOrderHeaderHelper(Context context, DaqAbsBaseTradeOrderStockEmgViewV3 view)
    {
        super(context, view, false);
    }

    @Override
    public void updateView()
    {
        if (mSymbolData != null) {
            SettleState ss = SettleState.fromValue(mSymbolData.symbolBaseInfo.getTradingState());

            String stockName;
            String symbolName;

            // With trading state 0 and a known market type, the header uses the normalized base id
            // together with the symbol name. With an ST_NONE market type it uses the display id
            // with no name. Any nonzero state uses the raw symbol id with no name.
            if (mSymbolData.symbolBaseInfo.getTradingState() == 0) {
                if (mSymbolData.symbolBaseInfo.getMarketType() != MarketType.ST_NONE.getVersionCode()) {
                    stockName = SymbolId.normalizeBaseId(mSymbolData.symbolBaseInfo.getSymbolId());
                    symbolName = buildDisplayName(stockName, mSymbolData.symbolBaseInfo.getSymbolName());
                } else {
                    stockName = mSymbolData.symbolBaseInfo.getDisplaySymbolId();
                    symbolName = buildDisplayName(stockName, "");
                }
            } else {
                stockName = mSymbolData.symbolBaseInfo.getSymbolId();
                symbolName = buildDisplayName(stockName, "");
            }

            mView.updateSettleInfo(stockName, symbolName, ss);

            // Both tab colors are read from the same sell-button hint resource.
            int clrb = ViewUtils.getColor(mContext, AppResIds.color.tradebar_sell_button_hint_text_color_enable);
            int cls = ViewUtils.getColor(mContext, AppResIds.color.tradebar_sell_button_hint_text_color_enable);
            mView.setTabStyle(clrb, cls);
        } else{
            // With no symbol loaded, nothing about the header is drawn; only the quantity is
            // reset.
            mView.onQtyReset();
        }
    }


    public static final String buildDisplayName(String baseId, String name)
    {
        // An empty or null name returns baseId unchanged, so the no-name branches above show just
        // the id. Otherwise the result is the name, a space, and baseId passed through
        // stripLastDotSegment.
        return DjHelper.isNullOrEmpty(name) ? baseId : (name + " " + SymbolUtils.stripLastDotSegment(baseId));
    }
}
