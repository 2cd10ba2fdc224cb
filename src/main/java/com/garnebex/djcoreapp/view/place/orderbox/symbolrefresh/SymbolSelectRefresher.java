/*
 * Pushes the selected symbol onto the order-box view. With data and base info present, it sends id
 * and name to onPriceUpdate with no settle state and sets both hint colours. Without data, it
 * calls onStart.
 */
package com.garnebex.djcoreapp.view.place.orderbox.symbolrefresh;

import android.content.Context;

import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.util.symbol.SymbolId;
import com.garnebex.djcoreapp.view.place.orderbox.stockemg.DaqAbsBaseTradeOrderStockEmgViewV2;
import com.garnebex.djmodetrade2.AppResIds;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SymbolSelectRefresher extends BaseSymbolRefresher {

    private final Logger logger = LoggerFactory.getLogger(SymbolSelectRefresher.class);

    public SymbolSelectRefresher(Context c, DaqAbsBaseTradeOrderStockEmgViewV2 view) {
        super(c, view, false);
    }

    @Override
    public void doRefresh() {

        if (mSymbolData != null) {

            if (mSymbolData.symbolBaseInfo != null) {

                String id, id2;
                // Region type 0 passes the raw symbol id together with the name; other regions get
                // the normalized base id and an empty name.
                if (mSymbolData.symbolBaseInfo.getRegionType() == 0) {
                    id = mSymbolData.symbolBaseInfo.getSymbolId();
                    id2 = mSymbolData.symbolBaseInfo.getSymbolName();
                }
                else{
                    id = SymbolId.normalizeBaseId(mSymbolData.symbolBaseInfo.getSymbolId());
                    id2 = "";
                }

                mView.onPriceUpdate(id, id2, null);
                mView.onSizeChanged(ViewUtils.getColor(mContext, AppResIds.color.tradebar_sell_button_hint_text_color_enable), ViewUtils.getColor(mContext, AppResIds.color.tradebar_sell_button_hint_text_color_enable));

            } else{

                // Missing base info is only logged; the view is not updated.
                logger.error("Error, refreshSymbolSelectView, mSymbolData.symbolBaseInfo=null");

            }

        } else {

            mView.onStart();

        }

    }

}
