/*
 * Tick-list view for the in-day-trade odd mode whose click handler asks the host to open the
 * symbol page on the info mode and tick sub-mode, with the mInDayTradeOdd flag set on the request.
 */
package com.garnebex.djcoreapp.mode.symbol.tick;

import android.content.Context;
import android.util.AttributeSet;

import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.symbol.OpenSymbolRequest;
import com.garnebex.djcoreapp.controller.symbol.kind.SymbolFeedType;
import com.garnebex.djcoreapp.controller.symbol.kind.SymbolInfoType;
import com.garnebex.mode.DJSymbolTickModeInDayTradeOddMode;

public class DaqSymbolTickModeInDayTradeOddMode extends DJSymbolTickModeInDayTradeOddMode {
    public DaqSymbolTickModeInDayTradeOddMode(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DaqSymbolTickModeInDayTradeOddMode(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 給 sub class 實作點擊事件的回覆
     */
    @Override
    protected void onTickListClick() {
        OpenSymbolRequest symbolRequest = new OpenSymbolRequest();
        symbolRequest.mModeID = SymbolInfoType.INFO.getName();
        symbolRequest.mSubModeID = SymbolFeedType.TICK.getName();
        symbolRequest.mForceChangeMode = true;
        // This flag is what sets this request apart from the one the plain tick view sends; unlike
        // that view, no user-log event is recorded after the notify.
        symbolRequest.mInDayTradeOdd = true;

        mHost.onModeWindowNotify(this, ModeAction.OpenSymbolPage, null, symbolRequest);
    }
}
