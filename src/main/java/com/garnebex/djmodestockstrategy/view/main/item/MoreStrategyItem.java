/*
 * Gives rows of the user's own packages an action that opens a popup menu anchored to the row
 * itself. The menu offers three entries: show the package's conditions, add its stocks to the
 * portfolio, and edit it. Each entry's id selects the StrategyHelper call that runs for it.
 */
package com.garnebex.djmodestockstrategy.view.main.item;

import android.content.Context;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.garnebex.djmodestockstrategy.R;
import com.garnebex.djmodestockstrategy.common2.StrategyHelper;
import com.garnebex.djmodestockstrategy.stockpackage.StockPackage;

/**
 * A row of the user's own packages (MY): its action opens a menu with the package's conditions,
 * adding its stocks to the portfolio and editing a copy of it.
 */
public class MoreStrategyItem extends StrategyItemBase {

    /**
     * These ids are the only link between the menu entries added below and the cases of the click
     * switch, so each one must stay unique.
     */
    private static final int MENU_CONDITIONS = 1;
    private static final int MENU_ADD_PORTFOLIO = 2;
    private static final int MENU_EDIT = 3;

    public MoreStrategyItem(Context context) {
        super(context);
    }

    @Override
    protected int getActionTextId() {
        return R.string.string_mode_strategy_cond_display_title;
    }

    @Override
    protected void onActionClick(final StockPackage pkg) {
        PopupMenu menu = new PopupMenu(getContext(), this);
        // The third argument to add is the display order, which places the entries as conditions,
        // portfolio, edit.
        menu.getMenu().add(0, MENU_CONDITIONS, 0, R.string.string_mode_strategy_cond_display_title);
        menu.getMenu().add(0, MENU_ADD_PORTFOLIO, 1, R.string.string_POR_AddPortfolio);
        menu.getMenu().add(0, MENU_EDIT, 2, R.string.strategy_alert_monitor_edit_button_edit);
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case MENU_CONDITIONS:
                        StrategyHelper.showConditionDialog(getContext(), pkg);
                        return true;
                    case MENU_ADD_PORTFOLIO:
                        StrategyHelper.addToPortfolio(pkg.getStockList());
                        return true;
                    case MENU_EDIT:
                        StrategyHelper.editStrategy(getContext(), pkg, null);
                        return true;
                    // An id that is not one of the three returns false, which marks the click as
                    // not handled.
                    default:
                        return false;
                }
            }
        });
        menu.show();
    }
}
