/*
 * Does the same title update as the first-generation presenter, but for the second-generation view
 * and base handler. refresh drops the inherited symbol data and then calls updateView, so it
 * always ends in refreshQuote on the view. With symbol data present, updateView passes the symbol
 * ID, and the name when the market type is zero, into setLimitPriceData.
 */
package com.garnebex.djmodetrade.order.controller;

import android.content.Context;

import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djmodetrade.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SymbolTitleViewPresenter extends BaseOrderHandlerV2 {
    /**
     * TAG is the runtime class's simple name, used to mark which subclass produced a log line.
     */
    private final Logger logger = LoggerFactory.getLogger(getClass());
    private String TAG = getClass().getSimpleName();// 做為debug是否為此派生物件使用

    //================================================================================
    // Constructor
    //================================================================================
    public SymbolTitleViewPresenter(Context context, AbsTradeOrderView2 view) {
        // The false argument goes straight to the base handler's constructor.
        super(context, view, false);
    }

    //================================================================================
    // Methods
    //================================================================================

    public void refresh() {

        // 清除商品資料
        clearSymbolData();

        // 執行刷新
        updateView();
    }

    private void clearSymbolData(){
        // Only the symbol data is dropped, so the updateView call that follows in refresh always
        // takes the quote branch.
        mSymbolData = null;
    }

    @Override
    public void updateView() {
        if (mSymbolData != null) {
            // A nonzero market type, or one equal to the ST_NONE version code, gets an empty
            // second value next to the symbol ID; a zero market type gets the symbol name.
            if (mSymbolData.symbolBaseInfo.getMarketType() != 0 || mSymbolData.symbolBaseInfo.getMarketType() == MarketType.ST_NONE.getVersionCode()) {
                mView.setLimitPriceData(new Pair2<String, String>(mSymbolData.symbolBaseInfo.getSymbolID(), ""), null);
            } else {
                mView.setLimitPriceData(new Pair2<String, String>(mSymbolData.symbolBaseInfo.getSymbolID(), mSymbolData.symbolBaseInfo.getSymbolName()), null);
            }

        mView.setSelectedTabIndex(ViewUtils.getColor(mContext, R.color.tradebar_sell_button_hint_text_color_enable));
        }

        else{
            mView.refreshQuote();
        }
    }

}
