package com.garnebex.djmodestockstrategy.view.main.item;

import android.content.Context;

import com.garnebex.djmodestockstrategy.R;
import com.garnebex.djmodestockstrategy.common2.StrategyHelper;
import com.garnebex.djmodestockstrategy.stockpackage.StockPackage;

/**
 * A row of a condition group (COND): its action takes the condition into a new package of the
 * user's own to edit.
 */
public class BasicStrategyItem extends StrategyItemBase {

    public BasicStrategyItem(Context context) {
        super(context);
    }

    @Override
    protected int getActionTextId() {
        return R.string.strategy_alert_monitor_edit_button_edit;
    }

    @Override
    protected void onActionClick(StockPackage pkg) {
        StrategyHelper.editStrategy(getContext(), pkg, null);
    }
}
