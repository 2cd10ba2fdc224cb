/*
 * Tick-list view whose click handler asks the host to open the symbol page on the info mode with
 * the tick sub-mode, then records a user-log event for the switch.
 */
package com.garnebex.djcoreapp.mode.symbol.tick;

import android.content.Context;
import android.util.AttributeSet;

import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.symbol.OpenSymbolRequest;
import com.garnebex.djcore.util.userlogger.UserLogConstants;
import com.garnebex.djcore.util.userlogger.UserLogDispatcher;
import com.garnebex.djcoreapp.controller.symbol.kind.SymbolFeedType;
import com.garnebex.djcoreapp.controller.symbol.kind.SymbolInfoType;
import com.garnebex.mode.DJSymbolTickMode;

public class DaqSymbolTickMode extends DJSymbolTickMode {
    public DaqSymbolTickMode(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DaqSymbolTickMode(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 給 sub class 實作點擊事件的回覆
     */
    @Override
    protected void onTickListClick() {
        // Mode and sub-mode ids are taken from the enum names. The force flag is set so the
        // request asks for a mode change rather than reusing the current one.
        OpenSymbolRequest symbolRequest = new OpenSymbolRequest();
        symbolRequest.mModeID = SymbolInfoType.INFO.getName();
        symbolRequest.mSubModeID = SymbolFeedType.TICK.getName();
        symbolRequest.mForceChangeMode = true;

        mHost.onModeWindowNotify(this, ModeAction.OpenSymbolPage, null, symbolRequest);
        // Logged only after onModeWindowNotify returns, under this view's page id for the
        // tick-mode switch button.
        UserLogDispatcher.logEvent(DaqSymbolTickMode.this, UserLogConstants.PageId.PAGE_SYMBOL_SWITCH_TICK_MODE_BUTTON.getValue());
    }
}
