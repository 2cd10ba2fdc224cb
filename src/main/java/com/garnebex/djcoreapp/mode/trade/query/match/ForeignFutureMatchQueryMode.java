/*
 * Foreign-futures match query mode. It builds its view through createMatchView, which skips
 * MatchQueryModeBase's controller inflation, and it sets no account type of its own.
 */
package com.garnebex.djcoreapp.mode.trade.query.match;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ForeignFutureMatchQueryMode extends MatchQueryModeBase {
    public ForeignFutureMatchQueryMode(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ForeignFutureMatchQueryMode(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return createMatchView(inflater, container);
    }
}
