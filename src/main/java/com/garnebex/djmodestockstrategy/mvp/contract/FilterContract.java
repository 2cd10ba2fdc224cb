/*
 * Pairs a filter view that adds nothing to ActionView with a presenter that handles browse
 * requests and builds a label from a package and its dialog items.
 */
package com.garnebex.djmodestockstrategy.mvp.contract;

import com.garnebex.djmodestockstrategy.stockpackage.StockPackage;
import com.garnebex.djmodestockstrategy.mvp.ActionView;
import com.garnebex.djmodestockstrategy.view.browse.BaseStrategyBrowseView;
import com.garnebex.djmodestockstrategy.view.dialog.StrategyInfoDialog;

import java.util.List;

/**
 * 篩選頁面的 View 與 Presenter 介面
 */
public class FilterContract {

    public interface FilterView extends ActionView {}

    public interface FilterPresenter {
        void onBrowse(BaseStrategyBrowseView view);

        String buildLabel(StockPackage strategies, List<StrategyInfoDialog.Item> items);
    }
}
