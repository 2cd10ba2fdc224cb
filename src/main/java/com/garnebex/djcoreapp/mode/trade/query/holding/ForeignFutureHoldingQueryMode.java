/*
 * Foreign-future holding screen that builds its view through inflateQueryView, which is the
 * DaqTradeQueryModeBase view. It does not inflate the holding controller layout, so this class
 * never sets mTradeHoldingQueryController, and the null-guarded paths of the base apply.
 */
package com.garnebex.djcoreapp.mode.trade.query.holding;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ForeignFutureHoldingQueryMode extends HoldingQueryModeBase {

    public ForeignFutureHoldingQueryMode(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ForeignFutureHoldingQueryMode(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup parent) {
        return inflateQueryView(inflater, parent);
    }
}
