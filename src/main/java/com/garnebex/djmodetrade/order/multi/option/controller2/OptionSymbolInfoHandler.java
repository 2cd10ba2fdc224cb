/*
 * Shows the chosen two-leg option selection in the symbol area as a two-line label. With no
 * selection it shows a select-symbol hint and the price selector, and clearSymbol drops the
 * selection and redraws.
 */
package com.garnebex.djmodetrade.order.multi.option.controller2;

import android.content.Context;
import android.content.res.Resources;

import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreview.trade.symbolselect.state.SymbolSelection;
import com.garnebex.djmodetrade.AppResources;
import com.garnebex.djmodetrade.order.multi.AbsTradeOrderMultiSubView2;
import com.garnebex.djmodetrade.order.multi.AbsTradeSymbolController2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OptionSymbolInfoHandler extends AbsTradeSymbolController2 {

    private final Logger logger = LoggerFactory.getLogger(getClass());

    private String TAG = getClass().getSimpleName();
    /**
     * The selection is set by the controller through setSymbolData. When it is null, refreshView
     * shows the hint state.
     */
    protected SymbolSelection mOptionMSymbolData;

    public OptionSymbolInfoHandler(Context context, AbsTradeOrderMultiSubView2 view, boolean hasOrderBook, ProductType pt) {
        super(context, view, hasOrderBook, pt);
    }

    public void setSymbolData(SymbolSelection selection) {
        mOptionMSymbolData = selection;
    }

    @Override
    public void refreshView() {
        // With a selection, the label is built and the view loads its defaults. Without one, the
        // localized hint is shown along with the price selector.
        if (mOptionMSymbolData != null) {
            mView.updateSymbolInfo(buildSymbolDisplayText(mOptionMSymbolData), null, SettleState.Normal);
            mView.loadDefaults();
        } else {
            Resources res = mContext.getResources();
            mView.updateSymbolInfo(res.getString(AppResources.StringIds.string_hint_select_symbol_m), null, SettleState.Normal);
            mView.showPriceSelector();
        }
    }

    String getOptionTypeLabel(String cpType) {
        Resources res = mContext.getResources();
        String optionTypeToDisp;
        // Only "C" gets the call label, and any other value gets the put label. A null cpType
        // throws NullPointerException.
        if (cpType.equals("C")) {
            optionTypeToDisp = res.getString(AppResources.StringIds.string_optType_c);
        } else {
            optionTypeToDisp = res.getString(AppResources.StringIds.string_optType_p);
        }
        return optionTypeToDisp;
    }

    /**
     * Line one is the contract name, followed by the strategy name when mIsShowStrategy is set.
     * Line two is leg one, " - ", then leg two, each as side, year, two-digit month, optional
     * short period, exercise price and option type. For example, a month of "3" becomes "03" and
     * "12" stays as it is. A null month or CP type throws.
     */
    public String buildSymbolDisplayText(SymbolSelection symbol) {
        if (symbol == null) return "";
        StringBuilder builder = new StringBuilder();
        builder.append(symbol.mCtrName);
        builder.append(" ");
        if (symbol.mIsShowStrategy) {
            builder.append(symbol.mStrategy.getName());
        }
        builder.append("\n");
        builder.append(symbol.mFirstBS);
        builder.append(" ");
        builder.append(symbol.mFirstYear);
        if (symbol.mFirstMonth.length() == 2) {
            builder.append(symbol.mFirstMonth);
        } else {
            builder.append("0");
            builder.append(symbol.mFirstMonth);
        }

        if (!DjHelper.isNullOrEmpty(symbol.mFirstShortPeriod)) {
            builder.append(symbol.mFirstShortPeriod);
        }
        builder.append(" ").append(symbol.mFirstExercise).append(" ");
        builder.append(getOptionTypeLabel(symbol.mFirstCPType));
        builder.append(" ").append("- ").append(symbol.mSecondBS).append(" ").append(symbol.mSecondYear);
        if (symbol.mSecondMonth.length() == 2) {
            builder.append(symbol.mSecondMonth);
        } else {
            builder.append("0");
            builder.append(symbol.mSecondMonth);
        }
        if (!DjHelper.isNullOrEmpty(symbol.mSecondShortPeriod)) {
            builder.append(symbol.mSecondShortPeriod);
        }
        builder.append(" ").append(symbol.mSecondExercise).append(" ");
        builder.append(getOptionTypeLabel(symbol.mSecondCPType)).append(" ");
        return builder.toString();
    }

    @Override
    public void clearSymbol() {
        // Clearing the selection and redrawing puts the view back into the select-symbol hint
        // state.
        mOptionMSymbolData = null;
        refreshView();
    }
}
