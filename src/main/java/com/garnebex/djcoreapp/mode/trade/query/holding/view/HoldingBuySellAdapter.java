/*
 * Holdings quote adapter that takes the buy/sell side from the row's own data source instead of
 * the offset entry looked up by row index, so the fid and row index arguments go unused.
 */
package com.garnebex.djcoreapp.mode.trade.query.holding.view;

import android.content.Context;

import com.garnebex.djcoreapp.mode.trade.query.holding.HoldingDetailInfo;
import com.garnebex.djcoretrade.base.TradeDataSource;
import com.garnebex.djcoretrade.data.order.OrderSide;

public class HoldingBuySellAdapter extends HoldingQuoteAdapter
{
    public HoldingBuySellAdapter(Context context, String titleName, boolean showSymbolStatus, boolean needQuoteRef, boolean enablePadding)
    {
        super(context, titleName, showSymbolStatus, needQuoteRef, enablePadding);
    }

    @Override
    protected OrderSide getBuySellSide(TradeDataSource source, int fid, int rowIndex)
    {
        HoldingDetailInfo info = (HoldingDetailInfo) source;
        return info.getBS();
    }
}
