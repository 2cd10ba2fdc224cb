package com.garnebex.djmodestockstrategy.mvp.contract;

import com.garnebex.djmodestockstrategy.model.filter.FilterResultResponse;
import com.garnebex.djmodestockstrategy.model.filter.FilterSymbolResult;
import com.garnebex.djmodestockstrategy.mvp.ActionView;

import java.util.List;

/**
 * 策略列表綱頁
 */
public class StrategyListContract {
    /**
     * 策略列表頁面功能
     */
    public interface StrategyListView extends ActionView {
        /**
         * 顯示策略列表
         *
         * @param strategyListResult 策略資料物件
         */
        void showStrategies(List<FilterSymbolResult> strategyListResult);

        /**
         * 點選個別策略後顯示內部
         *
         * @param strategy 該策略細節
         */
        void showStrategy(FilterResultResponse strategy);

        /**
         * 顯示無資料
         */
        void showEmpty();

        /**
         * 顯示錯誤
         */
        void showError();

        /**
         * The strategy was saved.
         */
        void onStrategySaved();

        /**
         * The chosen strategies were deleted.
         */
        void onStrategiesDeleted();
    }
}
