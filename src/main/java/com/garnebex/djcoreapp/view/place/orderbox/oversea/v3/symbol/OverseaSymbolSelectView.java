/*
 * Fills the symbol header of a stock-style order view for oversea symbols. updateView reads
 * mSymbolData in three cases. With none, it resets the quantity. With base info, it shows a symbol
 * id and display name and sets both tab colours to one value. With data but no base info, it only
 * logs an error.
 */
package com.garnebex.djcoreapp.view.place.orderbox.oversea.v3.symbol;

import android.content.Context;

import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreapp.view.place.orderbox.stockemg.stock.v3.DaqAbsBaseTradeOrderStockEmgViewV3;
import com.garnebex.djcoreapp.view.place.orderbox.stockemg.stock.v3.helper.AbsStockOrderHelper;
import com.garnebex.djmodetrade2.AppResIds;
import com.garnebex.djmodetrade2.view.helper.StockSymbolPresenter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OverseaSymbolSelectView extends AbsStockOrderHelper {
    private final Logger logger = LoggerFactory.getLogger(OverseaSymbolSelectView.class);

    public OverseaSymbolSelectView(Context context, DaqAbsBaseTradeOrderStockEmgViewV3 parent) {
        super(context, parent, false);
    }

    @Override
    public void updateView(){
        if(mSymbolData == null){
            mView.onQtyReset();
        }else if(mSymbolData.symbolBaseInfo != null){
            String exchange, category;

            // Trading state 0 shows the display id with the symbol name; any other state shows the
            // raw symbol id with an empty name, e.g. state 1 gives (symbol id, "").
            if(mSymbolData.symbolBaseInfo.getTradingState() == 0){
                exchange = mSymbolData.symbolBaseInfo.getDisplaySymbolId();
                category = mSymbolData.symbolBaseInfo.getSymbolName();
            }else{
                exchange = mSymbolData.symbolBaseInfo.getSymbolId();
                category = "";
            }

            // category is overwritten with the display name built from both parts, and that name
            // is what the view shows.
            category = StockSymbolPresenter.buildDisplayName(exchange, category);

            mView.updateSettleInfo(exchange, category, null);

            int normalTextColor = ViewUtils.getColor(mContext, AppResIds.ColorRes.tradebar_sell_button_hint_text_color_enable);
            // The same colour goes to both tab arguments, so neither tab is styled differently.
            mView.setTabStyle(normalTextColor, normalTextColor);
        }else{
            logger.error("refreshSymbolSelectView, mSymbolData.symbolBaseInfo==null");
        }
    }
}
