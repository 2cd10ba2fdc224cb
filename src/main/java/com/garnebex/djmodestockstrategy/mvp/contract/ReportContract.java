/*
 * Contracts for the report pages. ReportBrowser, ReportCallback and ReportView all extend
 * ReportListView, which adds showing a package list to ActionView's toolbar, loading and error
 * calls. Both presenters and ReportCompletion share Refreshable's single refresh call.
 */
package com.garnebex.djmodestockstrategy.mvp.contract;

import com.garnebex.djmodestockstrategy.entity.StrategyPackageList;
import com.garnebex.djmodestockstrategy.model.packagelist.StockPackageMap;
import com.garnebex.djmodestockstrategy.stockpackage.StockPackage;
import com.garnebex.djmodestockstrategy.model.Strategy;
import com.garnebex.djmodestockstrategy.model.StrategyIndex;
import com.garnebex.djmodestockstrategy.mvp.ActionView;

import java.util.List;

/**
 * 選股心得綱頁
 */
public class ReportContract {
    public interface Refreshable {
        void refresh();
    }

    /**
     * Declares nothing beyond ReportListView.
     */
    public interface ReportBrowser extends ReportListView {

    }

    public interface ReportListView extends ActionView {
        /**
         * 顯示選股組合
         *
         * @param packageList 選股組合資料
         */
        void showConditions(List<StockPackage> packageList);
    }

    /**
     * Adds item selection by tag, from Callbacks.ItemCallback, to the list view.
     */
    public interface ReportCallback extends ReportListView, Callbacks.ItemCallback {

    }

    public interface ReportView extends ReportListView {
        /**
         * 顯示選股心得綱頁
         *
         * @param packageMap     股票資料
         */
        void showReport(StockPackageMap packageMap);

        /**
         * 點選選股心得綱頁後的個別股票顯示
         *
         * @param strategyInfoListResult 顯示股票資料
         */
        void showReportDetail(StrategyIndex strategyInfoListResult);
        void showColumns(String[] columns, int[] fxId);
    }

    /**
     * 選股心得綱頁頁面
     */
    public interface ReportPresenter extends Refreshable {
        /**
         * Starts loading the report; applyFilters then takes the IDs of the columns the user
         * chose.
         */
        void load();
        void applyFilters(List<String> selectedColumnIds);
        /**
         * Returns an array of package lists built from the given strategies.
         */
        List<StockPackage>[] buildConditions(List<Strategy> localIDs);

    }

    public interface ReportDetailPresenter extends Refreshable{
    }

    public interface ReportCompletion extends Callbacks.ActionCallback, Refreshable {
        /**
         * 選股心得頁面內細項股票
         *
         * @param result 股票資料
         */
        void buildStrategyName(StrategyPackageList result);
    }
}
