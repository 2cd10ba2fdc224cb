/*
 * Presenter for the strategy filter view: forwards browse requests to the mode host and turns a
 * stock package's strategies into dialog items, using the shared strategy index.
 */
package com.garnebex.djmodestockstrategy.product.adapter;

import com.garnebex.djmodestockstrategy.model.StrategyIndex;
import com.garnebex.djmodestockstrategy.stockpackage.StockPackage;
import com.garnebex.djmodestockstrategy.stockpackage.StrategyItem;
import com.garnebex.djmodestockstrategy.manager.StrategyInfoManager;
import com.garnebex.djmodestockstrategy.log.LoggerWrapper;
import com.garnebex.djmodestockstrategy.mvp.contract.FilterContract;
import com.garnebex.djmodestockstrategy.view.browse.BaseStrategyBrowseView;
import com.garnebex.djmodestockstrategy.view.dialog.StrategyInfoDialog;
import com.garnebex.djmodestockstrategy.view.main.StockStrategyMode;

import java.util.List;

import org.slf4j.Logger;

public class StrategyProductPresenter implements FilterContract.FilterPresenter {
	private final Logger logger = new LoggerWrapper(getClass());
	private FilterContract.FilterView mView;

	public StrategyProductPresenter(FilterContract.FilterView view) {
		mView = view;
	}


	///
	// FilterPresenter
	///

	@Override
	public void onBrowse(BaseStrategyBrowseView view) {
		StockStrategyMode.getModeHost().openFullScreenStackView(view);
	}

	/**
	 * Appends one item per strategy of the package to the caller's list, in package order, and
	 * returns the package description as the label. Each item carries the strategy's formatted
	 * name, or an empty name plus a warning when the index has no entry for that ID. It also
	 * records whether the strategy was updated after the package's trading date.
	 */
	@Override
	public String buildLabel(StockPackage stockPackage, List<StrategyInfoDialog.Item> items) {
		// 取得所有策略的id及對應的中文名稱資訊
		StrategyIndex index = StrategyInfoManager.getInstance().getStrategyInfoListResult();

		String lastTradingDate = stockPackage.getTradingDate();
		List<StrategyItem> itemList = stockPackage.getSimpleStrategyList();

		for (StrategyItem item : itemList) {
			String strategy;

			if (null == index.getStrategyIdMap().get(item.getId())) {
				strategy = "";
				logger.warn("unable to find Strategy from StrategyIDMap by id {} \n\tcheck out strategy id-map:{}", item.getId(), index.getStrategyIdMap());
			} else {
				strategy = index.getStrategyIdMap().get(item.getId()).formatNameFor(item.getId());
			}

			items.add(new StrategyInfoDialog.Item(strategy, item.isUpdatedAfter(lastTradingDate)));
		}

		return stockPackage.getDesc();
	}
}
