/*
 * Shows the chosen two-leg option selection in the multi-order sub-view, or a hint string when
 * nothing is chosen. A caller stores the selection with setSymbolData. refreshView then renders it
 * through buildSymbolDescription and switches the view between loading defaults and showing the
 * price selector. clearSymbol drops the selection and renders the empty state again.
 */
package com.garnebex.djmodetrade.order.multi.option.controller;

import android.content.Context;

import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreview.trade.symbolselect.state.SymbolSelection;
import com.garnebex.djmodetrade.AppResources;
import com.garnebex.djmodetrade.order.multi.AbsTradeOrderMultiSubView;
import com.garnebex.djmodetrade.order.multi.AbsTradeSymbolController;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OptionMultiSymbolController extends AbsTradeSymbolController {

    private final Logger logger = LoggerFactory.getLogger(this.getClass());
    private String TAG = this.getClass().getSimpleName();
    protected SymbolSelection mOptionMSymbolData;

    public OptionMultiSymbolController(Context context, AbsTradeOrderMultiSubView view, boolean useOneSymbol,ProductType productType) {
        super(context, view,useOneSymbol, productType);
    }

    public void setSymbolData(SymbolSelection symbolData) {
        mOptionMSymbolData = symbolData;
    }

    @Override
    public void refreshView() {

        // Both checks below test the same field, so the view gets either the description with
        // loaded defaults or the hint with the price selector.
        if (mOptionMSymbolData != null) {
            mView.updateSymbolInfo(buildSymbolDescription(mOptionMSymbolData), null, SettleState.Normal);
        } else {
            mView.updateSymbolInfo(mContext.getResources().getString(AppResources.StringIds.string_hint_select_symbol_m), null, SettleState.Normal);
        }

        if (mOptionMSymbolData != null) {
            mView.loadDefaults();
        } else {
            mView.showPriceSelector();
        }

    }

    /**
     * The match is case-sensitive: only the exact string "C" gives the call-type label, and any
     * other value gives the put-type label.
     */
    String getOptionTypeName(String cpType) {
        return cpType.equals("C") ?
                mContext.getResources().getString(AppResources.StringIds.string_optType_c)
                : mContext.getResources().getString(AppResources.StringIds.string_optType_p);
    }

    /**
     * The result has two lines. The first is the contract name plus the strategy name when
     * mIsShowStrategy is set. The second is "leg1 - leg2", where each leg is side, year and month,
     * optional short period, exercise and type name, ending in a space.
     */
    public String buildSymbolDescription(SymbolSelection symbolData) {
        if (symbolData == null) {
            return "";
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append(symbolData.mCtrName).append(" ");
            if (symbolData.mIsShowStrategy) {
                builder.append(symbolData.mStrategy.getName());
            }

            builder.append("\n");
            // A month that is not exactly two characters gets a leading zero, so "3" becomes "03"
            // and "12" stays "12". The year and month are joined with no separator.
            builder.append(symbolData.mFirstBS).append(" ").append(symbolData.mFirstYear).append(symbolData.mFirstMonth.length() == 2 ? symbolData.mFirstMonth : "0" + symbolData.mFirstMonth);
            // The short period is glued directly after the month with no space. It is skipped when
            // DjHelper reports it null or empty.
            if (!DjHelper.isNullOrEmpty(symbolData.mFirstShortPeriod)) {
                builder.append(symbolData.mFirstShortPeriod);
            }

            builder.append(" ").append(symbolData.mFirstExercise).append(" ").append(getOptionTypeName(symbolData.mFirstCPType)).append(" ");
            builder.append("- ");
            builder.append(symbolData.mSecondBS).append(" ").append(symbolData.mSecondYear).append(symbolData.mSecondMonth.length() == 2 ? symbolData.mSecondMonth : "0" + symbolData.mSecondMonth);
            if (!DjHelper.isNullOrEmpty(symbolData.mSecondShortPeriod)) {
                builder.append(symbolData.mSecondShortPeriod);
            }

            builder.append(" ").append(symbolData.mSecondExercise).append(" ").append(getOptionTypeName(symbolData.mSecondCPType)).append(" ");
            return builder.toString();
        }
    }


    @Override
    public void clearSymbol() {
        // With the selection gone, refreshView shows the hint and the price selector.
        mOptionMSymbolData = null;
        refreshView();

    }
}
