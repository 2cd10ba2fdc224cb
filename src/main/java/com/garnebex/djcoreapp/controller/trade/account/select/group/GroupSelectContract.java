/*
 * Declares the presenter and view roles for a two-step selection: the user first picks a group,
 * then a branch of that group, and the branch choice opens the trade login. Both interfaces extend
 * the shared select contract. They add loading, search, slide animation and branch-list calls on
 * top of it.
 */
package com.garnebex.djcoreapp.controller.trade.account.select.group;

import com.garnebex.djcore.data.trade.config.broker.BrokerList;
import com.garnebex.djcoreapp.controller.trade.account.select.ProviderItem;
import com.garnebex.djcoreapp.controller.trade.account.select.SelectContract;
import com.garnebex.djcoretrade.response.SubCompanyResult;
import com.garnebex.djcoretrade.response.SubGroupResult;

import java.util.List;

public class GroupSelectContract {

    /**
     * Group-level actions added to the shared presenter; in GroupSelectPresenter, clearSelection
     * must run before the next tap for that tap to be read as a group choice again.
     */
    interface Presenter extends SelectContract.Presenter {

        /**
         * 清除選中
         */
        void clearSelection();

        /**
         * 顯示所有學校集團
         */
        void showGroupList();

        /**
         * 根據過濾器顯示集團或分校學校
         */
        void filterByKeyword(String keyword);
    }

    /**
     * View operations the presenter drives; showBranchList swaps the visible rows for branches,
     * and GroupSelectPresenter calls openBranchTrade only after a group is already selected.
     */
    interface View2 extends SelectContract.View2 {

        /**
         * 顯示loading動畫
         */
        void showLoading();

        /**
         * 隱藏loading動畫
         */
        void hideLoading();

        /**
         * 顯示探尋欄
         */
        void showSearchLayout();

        /**
         * 隱藏搜尋欄
         */
        void hideSearchLayout();

        /**
         * 顯示沒有符合過濾條件的資料
         */
        void showNoMatchData();

        /**
         * 左移入場
         */
        void animateIn();

        /**
         * 右移出場
         */
        void animateOut();

        /**
         * 顯示學校分校列表
         *
         * @param info 要顯示的集團資料
         * @param list 分校列表
         */
        void showBranchList(SubGroupResult.SubGroup info, List<ProviderItem> list);

        /**
         * 開啟交易畫面
         *
         * @param broker        交易系列的 {@link BrokerList.Broker} 代表該券商提供的功能
         * @param currentBranch 選中的分校
         * @param subCompanyList 分校列表
         * @param currentGroup  選中的集團
         */
        void openBranchTrade(BrokerList.Broker broker, String currentBranch, List<SubCompanyResult.Branch> subCompanyList, SubGroupResult.SubGroup currentGroup);
    }
}
