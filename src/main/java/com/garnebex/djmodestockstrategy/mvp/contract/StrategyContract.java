package com.garnebex.djmodestockstrategy.mvp.contract;

import com.garnebex.djdatasvc.WebService.DataModel.TabInfo;
import com.garnebex.djmodestockstrategy.entity.StrategyPackageList;
import com.garnebex.djmodestockstrategy.model.save.StrategySaveRequest;
import com.garnebex.djmodestockstrategy.stockpackage.StockPackage;
import com.garnebex.djmodestockstrategy.model.strategypackage.StocksPackage;
import com.garnebex.djmodestockstrategy.model.StrategyIndex;
import com.garnebex.djmodestockstrategy.mvp.ActionView;

/**
 * 選股策略綱頁
 */
public class StrategyContract {

    /**
     * 選股策略綱頁介面
     */
    public interface StrategyPresenter {
        /**
         * 顯示初始頁面資料時
         */
        void onLoad();

        /**
         * 當點選選股策略頁面
         * @param info save data
         */
        void onTabChange(StrategySaveRequest info);

        /**
         * 當選股條件選取變動
         *
         * @param strategy selection
         */
        void onConditionChange(StockPackage strategy);

        /**
         * 當點選歷史回測
         *
         * @param pkg mine package
         */
        void onBackTest(StrategyPackageList pkg);

        /**
         * 選股策略頁面被關閉時
         */
        void onDestroy();
    }

    /**
     * 選股策略頁面的顯示資料方法
     */
    public interface StrategyView extends ActionView {
        /**
         * 顯示選股策略頁面頂部 tab
         *
         * @param tabItem tab 資料物件
         */
        void showTabItem(TabInfo.Item tabItem);

        /**
         * 顯示選股策略頁面內選股條件組合
         *
         * @param stockPackage 選股條件組合資料物件
         */
        void showStrategyGroup(StocksPackage stockPackage);

        /**
         * 顯示選股策略頁面內選股策略細節
         *
         * @param strategyInfoListResult 選股策略細節資料物件
         */
        void showStrategyDetail(StrategyIndex strategyInfoListResult);

        /**
         * api 呼叫中顯示 progress
         */
        void showProgress();

        /**
         * 隱藏 progress
         */
        void hideProgress();
    }
}
