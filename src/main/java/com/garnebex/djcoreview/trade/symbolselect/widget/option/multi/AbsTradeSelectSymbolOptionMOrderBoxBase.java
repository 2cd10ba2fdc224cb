/*
 * Abstract view base that only forwards its context and attributes to its parent class and
 * declares two callback types: one that hands over a chosen SymbolSelection and one that signals
 * an action without data.
 */
package com.garnebex.djcoreview.trade.symbolselect.widget.option.multi;

import android.content.Context;
import android.util.AttributeSet;

import com.garnebex.djcoreview.trade.symbolselect.state.SymbolSelection;
import com.garnebex.djcoreview.trade.symbolselect.widget.option.TradeSelectSymbolOptionOrderBoxBase;

public abstract class AbsTradeSelectSymbolOptionMOrderBoxBase extends TradeSelectSymbolOptionOrderBoxBase {

    public AbsTradeSelectSymbolOptionMOrderBoxBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnSymbolSelectedListener{
        void onSymbolSelected(SymbolSelection selection);
    }

    public interface ActionListener {

        void onAction();
    }

}
