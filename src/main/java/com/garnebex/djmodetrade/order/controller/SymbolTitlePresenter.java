/*
 * Fills the symbol title of an order view from the inherited symbol data, or asks the view to
 * refresh its quote when there is none. refresh clears that data before updating, so it always
 * ends in refreshQuote; updateView alone uses whatever data is set at the time. joinNonEmpty is a
 * static helper that joins two strings with a space.
 */
package com.garnebex.djmodetrade.order.controller;

import android.content.Context;

import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djmodetrade.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SymbolTitlePresenter extends BaseOrderHandler {
    /**
     * TAG is the runtime class's simple name, so the log prefix names the subclass.
     */
    private final Logger logger = LoggerFactory.getLogger(getClass());
    private String TAG = getClass().getSimpleName();// 做為debug是否為此派生物件使用

    //================================================================================
    // Constructor
    //================================================================================
    public SymbolTitlePresenter(Context context, AbsTradeOrderView view) {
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

    /**
     * Only mSymbolData is cleared; nothing else in the inherited state changes.
     */
    private void clearSymbolData(){
        mSymbolData = null;
    }

    @Override
    public void updateView() {
        if (mSymbolData != null) {
            // When the market type is nonzero, or equals the ST_NONE version code, the symbol ID
            // is passed with an empty second value; otherwise the symbol name goes with it.
            if (mSymbolData.symbolBaseInfo.getMarketType() != 0 || mSymbolData.symbolBaseInfo.getMarketType() == MarketType.ST_NONE.getVersionCode()) {
                mView.setLimitPriceData(new Pair2<String, String>(mSymbolData.symbolBaseInfo.getSymbolID(), ""), null);
            } else {
                mView.setLimitPriceData(new Pair2<String, String>(mSymbolData.symbolBaseInfo.getSymbolID(), mSymbolData.symbolBaseInfo.getSymbolName()), null);
            }

            // This runs only when symbol data exists, after the limit price data above has been
            // set.
            mView.setSelectedTabIndex(ViewUtils.getColor(mContext, R.color.tradebar_sell_button_hint_text_color_enable));
        }

        else{
            mView.refreshQuote();
        }
    }

    // 第二段為空時只回傳第一段，否則以空白連接
    static public final String joinNonEmpty(String s1, String s2) {
        // An empty or null second part returns s1 unchanged: ("2330", "") gives "2330", and
        // ("2330", "A") gives "2330 A".
        return DjHelper.isNullOrEmpty(s2) ? s1 : s1 + " " + s2;
    }
}
