/*
 * Pushes a stock symbol onto the order-box view. With symbol data set, it sends the normalized id,
 * an optional name and the settle state to onPriceUpdate, then calls onSizeChanged with the same
 * enabled hint colour twice. With no data, it calls onStart.
 */
package com.garnebex.djcoreapp.view.place.orderbox.symbolrefresh;

import android.content.Context;

import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.util.symbol.SymbolId;
import com.garnebex.djcoreapp.view.place.orderbox.stockemg.DaqAbsBaseTradeOrderStockEmgViewV2;
import com.garnebex.djmodetrade2.AppResIds;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StockSymbolRefresher extends BaseSymbolRefresher {

    private static final Logger logger = LoggerFactory.getLogger(StockSymbolRefresher.class);

    private String TAG = getClass().getSimpleName();

    public StockSymbolRefresher(Context c, DaqAbsBaseTradeOrderStockEmgViewV2 view) {
        super(c, view, false);
    }

    @Override
    public void doRefresh() {

        if (mSymbolData != null) {

            String id, id2;

            // The settle state is derived from the region type value, not from the market type.
            SettleState sst = SettleState.fromValue(mSymbolData.symbolBaseInfo.getRegionType());

            // The name is passed only for region type 0 with a market type other than ST_NONE's
            // version code; every other case sends an empty name, while the id is normalized
            // either way.
            if((mSymbolData.symbolBaseInfo.getRegionType() == 0) && (mSymbolData.symbolBaseInfo.getMarketType() != MarketType.ST_NONE.getVersionCode())){
                id = SymbolId.normalizeBaseId(mSymbolData.symbolBaseInfo.getSymbolId());
                id2 = mSymbolData.symbolBaseInfo.getSymbolName();
            } else {
                id = SymbolId.normalizeBaseId(mSymbolData.symbolBaseInfo.getSymbolId());
                id2 = "";
            }

            mView.onPriceUpdate(id, id2, sst);
            mView.onSizeChanged(ViewUtils.getColor(mContext, AppResIds.color.tradebar_sell_button_hint_text_color_enable), ViewUtils.getColor(mContext, AppResIds.color.tradebar_sell_button_hint_text_color_enable));

        } else {

            mView.onStart();

        }

    }

}
