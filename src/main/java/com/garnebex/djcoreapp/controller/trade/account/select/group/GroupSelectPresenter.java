/*
 * Drives the group-then-branch picker. It waits for campus data and lists the groups from the
 * account manager. A group tap fetches that group's branches, and a branch tap opens the trade
 * login. mCurrentInfo is the shared state that decides which level a tap belongs to. mKeyword and
 * mFilteredList keep the current search, so returning to the groups restores either the full list
 * or the filtered one.
 */
package com.garnebex.djcoreapp.controller.trade.account.select.group;

import com.garnebex.djcore.data.trade.config.broker.BrokerList;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreapp.controller.trade.account.TradeAccountManager;
import com.garnebex.djcoreapp.controller.trade.account.select.BaseSelectPresenter;
import com.garnebex.djcoreapp.controller.trade.account.select.ProviderItem;
import com.garnebex.djcoretrade.response.SubCompanyCallback;
import com.garnebex.djcoretrade.response.SubCompanyResult;
import com.garnebex.djcoretrade.response.SubGroupResult;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GroupSelectPresenter extends BaseSelectPresenter implements GroupSelectContract.Presenter {

    private final Logger logger = LoggerFactory.getLogger(getClass());

    private GroupSelectContract.View2 mView;
    /**
     * Selected group, or null while groups are shown; when non-null, the next id passed to
     * onProviderSelected is handled as a branch id.
     */
    private SubGroupResult.SubGroup mCurrentInfo;
    private List<ProviderItem> mFilteredList;
    private String mKeyword;
    /**
     * Branches from the last accepted branch query; handed to the login dialog together with the
     * chosen branch id.
     */
    private List<SubCompanyResult.Branch> mBranchInfoList;

    public GroupSelectPresenter(GroupSelectContract.View2 view) {
        super(view);
        mView = view;
    }

    @Override
    public void load() {
        // The spinner stays up, and the base load is put off, until the manager reports that
        // campus data is ready.
        mView.showLoading();
        mAccountManager.queryCampusData(new TradeAccountManager.CampusDataListener() {

            @Override
            public void onCampusDataReady() {
                mView.hideLoading();
                GroupSelectPresenter.super.load();
            }
        });
    }

    @Override
    protected List<ProviderItem> recycle() {
        List<ProviderItem> list = new ArrayList<>();

        //將集團的資料轉型態
        for (SubGroupResult.SubGroup g : mAccountManager.getGroupIdInfoMap().values())
            list.add(new GroupItem(g));
        return list;
    }

    @Override
    protected void showResult() {
        // With no groups at all, the search bar is hidden because there is nothing to filter.
        if (mProviderList == null || mProviderList.isEmpty()) {
            mView.hideSearchLayout();
            mView.showEmpty();
        } else {
            mView.showSearchLayout();
            mView.showProviders(mProviderList);
        }
    }

    @Override
    public void onProviderSelected(String id) {
        /*
         * 點下去的當下可能有兩種狀況:
         * 第一種狀況是，集團資料還沒加入
         * 第二種，已經加入集團資料; 則表示選擇的是分校，此時可將其加入
         * 完成之後可進入交易或者向下一頁
         */
        if (mCurrentInfo == null) {
            mCurrentInfo = mAccountManager.getGroupInfo(id);
            loadBranches(mCurrentInfo.groupID);
        } else {
            if (mAccountManager.getCampusBranchInfo(id) == null) {
                logger.error("Current SubGroup:{} {}, No Selected Branch: {}", mCurrentInfo.groupID, mCurrentInfo.groupName, id);

                if (mBranchInfoList == null) {
                    logger.error("Branch Info List null");
                } else
                    for (SubCompanyResult.Branch b : mBranchInfoList) {
                        logger.error("Branch info List:{} {}", b.branchID, b.branchName);
                    }

            }
            // The trade screen opens even when the branch lookup above returned null; the logging
            // only records the group and the known branches for diagnosis.
            mView.openBranchTrade(mAccountManager.getBroker("SYSCAMPUS"), id, mBranchInfoList, mCurrentInfo);
        }
    }

    private void loadBranches(final String groupID) {
        mView.showLoading();
        mView.hideSearchLayout();
        mAccountManager.queryCampusBranches(groupID, new SubCompanyCallback() {
            @Override
            public void onResult(SubCompanyResult subCompanyResult) {
                // 已離開該集團或切換到其他集團時，忽略過時的結果
                if (mCurrentInfo == null || !mCurrentInfo.groupID.equalsIgnoreCase(groupID)) {
                    return;
                }
                mBranchInfoList = subCompanyResult.mSubCompanyList;

                List<ProviderItem> branches = new ArrayList<>();
                for (SubCompanyResult.Branch b : mBranchInfoList)
                    branches.add(new BranchItem(b));

                // Slides the list in first, then replaces its rows with the branch items.
                mView.animateIn();
                mView.showBranchList(mCurrentInfo, branches);
            }
        });
    }

    @Override
    public void showGroupList() {
        // Cleared first, so the next tap is treated as a group choice again.
        mCurrentInfo = null;
        mView.animateOut();
        // An active keyword re-shows the last filtered result instead of every group.
        if (DjHelper.isEmpty(mKeyword)) {
            showResult();
        } else {
            mView.showSearchLayout();
            clearProviders();
        }
    }

    @Override
    public void clearSelection() {
        mCurrentInfo = null;
    }

    @Override
    public void filterByKeyword(String text) {
        mKeyword = text;
        if (DjHelper.isEmpty(text)) {
            // Null means no filter, and showResult then shows the full group list.
            mFilteredList = null;
            showResult();
        } else {
            mFilteredList = new ArrayList<>();
            // Always filters the group items in mProviderList and rebuilds the result from scratch
            // on each call.
            for (ProviderItem item : mProviderList) {
                if (item.matches(text)) {
                    mFilteredList.add(item);
                }
            }
            clearProviders();
        }
    }

    private void clearProviders() {
        // A null or empty filtered list shows the no-match message instead of an empty list.
        if (mFilteredList == null || mFilteredList.isEmpty()) {
            mView.showNoMatchData();
        } else {
            mView.showProviders(mFilteredList);
        }
    }
}
