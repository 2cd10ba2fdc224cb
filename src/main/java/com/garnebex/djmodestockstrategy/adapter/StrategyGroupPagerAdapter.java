/*
 * Shows one page per type of a tab item. All CondStrategyPagerView pages are built in the
 * constructor and then reused, so instantiateItem only attaches a cached view and destroyItem
 * clears and detaches it. setGroupData feeds each page the category list that buildConditions
 * produced for that page's group type.
 */
package com.garnebex.djmodestockstrategy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.garnebex.djdatasvc.WebService.DataModel.TabInfo;
import com.garnebex.djmodestockstrategy.log.LoggerWrapper;
import com.garnebex.djmodestockstrategy.manager.StrategyInfoManager;
import com.garnebex.djmodestockstrategy.model.StrategyIndex;
import com.garnebex.djmodestockstrategy.stockpackage.StockPackage;
import com.garnebex.djmodestockstrategy.view.main.CondStrategyPagerView;

import java.util.List;

import org.slf4j.Logger;

public class StrategyGroupPagerAdapter extends PagerAdapter {
    
    private final Logger logger = new LoggerWrapper(getClass());
    private CondStrategyPagerView mCondStockStrategyGroupViews[];
    /**
     * Equal to the number of tab types and fixed at construction, so it always matches the length
     * of the view array.
     */
    private int mCount;
    
    public StrategyGroupPagerAdapter(Context context, StrategyIndex strategyGroup, TabInfo.Item tabItem) {
        this.mCount = tabItem.Types.size();
        this.mCondStockStrategyGroupViews = new CondStrategyPagerView[tabItem.Types.size()];
        int i = 0;
        for (TabInfo.Type type : tabItem.Types) {
            this.mCondStockStrategyGroupViews[i++] = new CondStrategyPagerView(context, strategyGroup, type);
        }
    }
    
    /**
     * Page i receives tagStrategyGroupDbs[getIndexGroupTypeArray()[i]]. With an index array of {2,
     * 0}, page 0 gets bucket 2 and page 1 gets bucket 0. The index array must have at least one
     * entry per page.
     */
    public void setGroupData(List<StockPackage>[] tagStrategyGroupDbs) {
        int i = 0;
        for (CondStrategyPagerView girdView : this.mCondStockStrategyGroupViews) {
            girdView.setData(tagStrategyGroupDbs[StrategyInfoManager.getInstance().getIndexGroupTypeArray()[i++]]);
        }
    }
    
    public void setGroupInteractive(boolean interactive) {
        for (CondStrategyPagerView girdView : this.mCondStockStrategyGroupViews) {
            girdView.setHideProductList(interactive);
        }
    }

    @Override
    public int getCount() {
        return this.mCount;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (this.mCondStockStrategyGroupViews == null) {
            return null;
        }
        CondStrategyPagerView cond = this.mCondStockStrategyGroupViews[position];
        // Views are reused, so a view is added only when it is not already attached to a parent.
        if (cond.getParent() == null) {
            container.addView(cond);
        }
        return cond;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    	logger.debug("destroyItem {} ", position);
        // The page's data is cleared before it is detached, but the view object stays in the array
        // for the next instantiateItem.
        this.mCondStockStrategyGroupViews[position].clear();
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return object == view;
    }

}
