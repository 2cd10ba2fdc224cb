/*
 * Builds the order box for a chosen Strategy by mapping each enum constant to one OrderBoxBase
 * subclass, creating a new instance on every call. StrategyCustom picks between two classes by an
 * application config flag. The box comes back unbound: its backgrounds and table data stay null
 * until the caller runs bind, which stores the OptionTableHolder and loads the drawables.
 */
package com.garnebex.djcoreview.trade.symbolselect.orderbox;

import android.content.Context;

import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcoreview.trade.symbolselect.buttonstate.CallButtonStateUpdater;
import com.garnebex.djcoreview.trade.symbolselect.buttonstate.CallOptionStrategy;
import com.garnebex.djcoreview.trade.symbolselect.buttonstate.CallOptionStrategy2;
import com.garnebex.djcoreview.trade.symbolselect.buttonstate.CallOptionView;
import com.garnebex.djcoreview.trade.symbolselect.buttonstate.CallStrategy;
import com.garnebex.djcoreview.trade.symbolselect.buttonstate.OptionButtonStateHandler;
import com.garnebex.djcoreview.trade.symbolselect.buttonstate.OptionButtonStateHandler2;
import com.garnebex.djcoreview.trade.symbolselect.buttonstate.OptionButtonStateUpdater;
import com.garnebex.djcoreview.trade.symbolselect.buttonstate.OptionButtonStrategy;
import com.garnebex.djcoreview.trade.symbolselect.buttonstate.OptionButtonStrategy2;
import com.garnebex.djcoreview.trade.symbolselect.buttonstate.OptionStrategyButtonUpdater;
import com.garnebex.djcoreview.trade.symbolselect.buttonstate.OptionTableButtonStyler;
import com.garnebex.djcoreview.trade.symbolselect.buttonstate.PutOptionStrategy;
import com.garnebex.djcoreview.trade.symbolselect.buttonstate.PutOptionStrategy2;
import com.garnebex.djcoreview.trade.symbolselect.buttonstate.PutOptionView;
import com.garnebex.djcoreview.trade.symbolselect.buttonstate.PutStrategy;
import com.garnebex.djcoreview.trade.symbolselect.state.Strategy;

public class OrderBoxFactory {

    /**
     * Returns null for a null strategy and for StrategyNone, Strategy40 and Strategy41, which have
     * no case, so callers must check the result. The switch keys on the constant, not on its ID
     * string: Strategy.fromID("42") gives Strategy31, which builds a CallOptionStrategy2, while
     * fromID("") and any unknown ID give StrategyNone and so null.
     */
    public static OrderBoxBase create(Context context, Strategy strategy) {
        OrderBoxBase rc = null;
        if (strategy != null) {
            switch (strategy) {
                case Strategy00:
                    rc = new PutOptionStrategy(context);
                    break;
                case Strategy10:
                    rc = new PutOptionView(context);
                    break;
                case Strategy01:
                    rc = new CallOptionStrategy(context);
                    break;
                case Strategy11:
                    rc = new CallOptionView(context);
                    break;

                case Strategy02:
                    rc = new OptionButtonStateUpdater(context);
                    break;

                case Strategy12:
                    rc = new CallButtonStateUpdater(context);
                    break;

                case Strategy20:
                    rc = new OptionButtonStrategy(context);
                    break;
                case Strategy21:
                    rc = new OptionButtonStateHandler(context);
                    break;
                case Strategy42:
                    rc = new PutStrategy(context);
                    break;

                case Strategy43:
                    rc = new OptionButtonStrategy2(context);
                    break;

                case Strategy30:
                    rc = new OptionTableButtonStyler(context);
                    break;
                case Strategy33:
                    rc = new CallStrategy(context);
                    break;

                case Strategy31:
                    rc = new CallOptionStrategy2(context);
                    break;
                case Strategy32:
                    rc = new PutOptionStrategy2(context);
                    break;
                case StrategyCustom:
                {
                    AppContextHolder.getAppBuildInfo();
                    // The flag is read on every call, so changing it at run time changes which
                    // class later calls build for StrategyCustom, the constant that
                    // Strategy.fromID("-1") returns.
                    if(AppConfig.mEnableCustomOptionMOrderBoxLogic) {
                        rc = new OptionStrategyButtonUpdater(context);
                    }
                    else {
                        rc = new OptionButtonStateHandler2(context);
                    }
                }
                break;
            }
        }
        // Stays null unless a case matched, since the switch has no default.
        return rc;
    }
}
