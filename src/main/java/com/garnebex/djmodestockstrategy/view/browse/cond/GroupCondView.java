/*
 * Adds three actions to the browse page, one per tag, for the conditions, adding to the portfolio
 * and editing; each click hands the package, or its stock list, to StrategyHelper.
 */
package com.garnebex.djmodestockstrategy.view.browse.cond;

import android.content.Context;
import android.view.View;

import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djmodestockstrategy.R;
import com.garnebex.djmodestockstrategy.common2.StrategyHelper;
import com.garnebex.djmodestockstrategy.stockpackage.StockPackage;
import com.garnebex.djmodestockstrategy.view.browse.BaseStrategyBrowseView;

/**
 * Browse page of a package: its conditions, adding its stocks to the portfolio, and editing a copy
 * of it as a package of the user's own.
 */
public class GroupCondView extends BaseStrategyBrowseView {

    /**
     * Each tag keys one item in the base class's action map; adding under an existing tag would
     * replace that item.
     */
    private static final String TAG_CONDITIONS = "conditions";
    private static final String TAG_ADD_PORTFOLIO = "addPortfolio";
    private static final String TAG_EDIT = "edit";

    public GroupCondView(Context context, StockPackage pkg) {
        super(context, pkg);
        ThemeManager theme = ThemeManager.getInstance();
        addItem(TAG_CONDITIONS, theme.getUIText(R.string.string_mode_strategy_cond_display_title), new OnClickListener() {
            @Override
            public void onClick(View v) {
                StrategyHelper.showConditionDialog(getContext(), mPackage);
            }
        });
        addItem(TAG_ADD_PORTFOLIO, theme.getUIText(R.string.string_POR_AddPortfolio), new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stock list is passed as it is, and is null for a package that has none.
                StrategyHelper.addToPortfolio(mPackage.getStockList());
            }
        });
        // Added last, so it sits at the right end of the action row.
        addItem(TAG_EDIT, theme.getUIText(R.string.strategy_alert_monitor_edit_button_edit), new OnClickListener() {
            @Override
            public void onClick(View v) {
                StrategyHelper.editStrategy(getContext(), mPackage, null);
            }
        });
    }
}
