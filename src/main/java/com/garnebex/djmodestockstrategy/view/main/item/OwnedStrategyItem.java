package com.garnebex.djmodestockstrategy.view.main.item;

import android.content.Context;

import com.garnebex.djmodestockstrategy.R;
import com.garnebex.djmodestockstrategy.common2.StrategyHelper;
import com.garnebex.djmodestockstrategy.stockpackage.StockPackage;

/**
 * A row of the broker's packages (KGI): its action adds the package's stocks to the portfolio.
 */
public class OwnedStrategyItem extends StrategyItemBase {

    public OwnedStrategyItem(Context context) {
        super(context);
    }

    @Override
    protected int getActionTextId() {
        return R.string.string_POR_AddPortfolio;
    }

    @Override
    protected void onActionClick(StockPackage pkg) {
        StrategyHelper.addToPortfolio(pkg.getStockList());
    }
}
