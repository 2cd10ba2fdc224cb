/*
 * Base for the strategy presenters. It holds the list view they drive and turns strategy items
 * into a line of category names. The constructor rejects a null view, so subclasses call mView
 * without checks. refresh does nothing until a subclass overrides it.
 */
package com.garnebex.djmodestockstrategy.adapter;

import android.text.TextUtils;

import com.garnebex.djmodestockstrategy.manager.StrategyInfoManager;
import com.garnebex.djmodestockstrategy.log.LoggerWrapper;
import com.garnebex.djmodestockstrategy.stockpackage.StrategyItem;
import com.garnebex.djmodestockstrategy.mvp.contract.ReportContract;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;

abstract class BasePresenter implements ReportContract.Refreshable {
    protected final Logger logger = new LoggerWrapper(getClass());

    ReportContract.ReportListView mView;

    BasePresenter(ReportContract.ReportListView view) {
        if (null == view) {
            throw new RuntimeException("Should not assign null view to init presenter!");
        }
        mView = view;
    }

    /**
     * Collects each distinct group type in first-seen order, skipping -1, then maps it through two
     * tables: the group type indexes groupTypeArray, and that value indexes categoryArray.
     * Example: group types 2, -1, 0, 2 give the set {2, 0}, so the names for 2 and then 0 are
     * joined by one space. An empty list, or one with only -1 items, yields an empty string.
     */
    protected String buildStrategyNames(List<StrategyItem> list) {
        final Set<Integer> categoryIndexSet = new LinkedHashSet<>();
        for (StrategyItem item : list) {
            // -1 marks an item without a group type
            if (-1 == item.getGroupType()) {
                continue;
            }
            categoryIndexSet.add(item.getGroupType());
        }
        final String[] categoryArray = StrategyInfoManager.getInstance().getCategoryStrArray();
        final int[] groupTypeArray = StrategyInfoManager.getInstance().getGroupTypeIndexArray();
        final StringBuilder sb = new StringBuilder();
        for (Integer category : categoryIndexSet) {
            if (!TextUtils.isEmpty(sb)) {
                sb.append(" ");
            }
            sb.append(categoryArray[groupTypeArray[category]]);
        }
        return sb.toString();
    }

    /**
     * Wraps one item in a list so it goes through the same lookup and the same -1 rule.
     */
    protected String buildStrategyName(StrategyItem item) {
        final List<StrategyItem> sCond = new ArrayList<>();
        sCond.add(item);
        return buildStrategyNames(sCond);
    }

    @Override
    public void refresh() {}
}
