/*
 * Splits one tab type's packages into pages, one per sub-folder index. The indexes are the keys of
 * the strategy map for that type, sorted ascending. When the only index is -1, there is a single
 * page that receives the whole list unsplit. setItems groups packages by sub-folder index and
 * gives the k-th smallest index's group to page k, then notifies the pager.
 */
package com.garnebex.djmodestockstrategy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.garnebex.djdatasvc.WebService.DataModel.TabInfo;
import com.garnebex.djmodestockstrategy.model.StrategyIndex;
import com.garnebex.djmodestockstrategy.stockpackage.StockPackage;
import com.garnebex.djmodestockstrategy.stockpackage.SubFolderPackage;
import com.garnebex.djmodestockstrategy.view.main.StockStrategyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class SubTypePagerAdapter extends PagerAdapter {

	private Context mContext;
	private StockStrategyListView mViewArray[];
	private SortedSet<Integer> subTypesIdxs;
	
    public SubTypePagerAdapter(Context context, StrategyIndex strategyGroup, TabInfo.Type currentType) {
    	mContext = context;
    	mViewArray = null;
    	
    	// With a null group or type, mViewArray and subTypesIdxs stay null, so getCount returns 0
    	// and instantiateItem returns null.
    	if ((null == strategyGroup) || (null == currentType)) {
    		return;
    	}
    	
    	// The TreeSet sorts the keys. Keys {3, 1, 2} become pages for 1, 2 and 3, in that order.
    	subTypesIdxs = new TreeSet<Integer>(strategyGroup.getStrategyMap().get(currentType.Type).keySet());
    	
        if (isSingleSubType()) {
        	mViewArray = new StockStrategyListView[1];
        	mViewArray[0] = new StockStrategyListView(mContext);
        } else {
        	// Every other case, including one index that is not -1, gets one view per index.
        	mViewArray = new StockStrategyListView[subTypesIdxs.size()];
        	for (int i = 0; i < subTypesIdxs.size(); i++) {
        		mViewArray[i] = new StockStrategyListView(mContext);
        	}
        }        
    }
    
    // a single sub type with index -1 means the type has no sub folders
    private boolean isSingleSubType() {
    	return (1 == subTypesIdxs.size()) && (subTypesIdxs.contains(-1));
    }
    
    public void setItems(List<StockPackage> tagStrategyGroupDbs) {
    	if (isSingleSubType()) {
    		mViewArray[0].setStockStrategyPkgs(tagStrategyGroupDbs);
    	}
    	else {
            // build result list
            Map<Integer,List<StockPackage>> resultMap = new HashMap<Integer,List<StockPackage>>();
            // Only SubFolderPackage entries are grouped, so other package types are dropped in
            // multi-page mode. In single-page mode, all of them are passed through.
            for (StockPackage pkg : tagStrategyGroupDbs) {
            	if (!(pkg instanceof SubFolderPackage)) {
            		continue;
            	}
            	int subTypeIdx = ((SubFolderPackage)pkg).getSubFolderIdx();
            	if (null == resultMap.get(subTypeIdx)) {
            		List<StockPackage> pkgs = new ArrayList<StockPackage>();
            		pkgs.add(pkg);
            		resultMap.put(subTypeIdx, pkgs);
            	}
            	else {
            		resultMap.get(subTypeIdx).add(pkg);
            	}
            }

            int i=0;
            for (Integer idx : subTypesIdxs) {
            	// A sub-folder index with no matching packages gives its page null from
            	// resultMap.get. Packages whose index is not a key of the type are not shown on
            	// any page.
            	this.mViewArray[i].setStockStrategyPkgs(resultMap.get(idx));
            	i++;
            }
    	}
        // notifyDataSetChanged is called in both branches.
        notifyDataSetChanged();
    }

    public void setIndicatorVisible(boolean visible) {
        for (StockStrategyListView view : mViewArray) {
            view.setHideProductList(visible);
        }
    }
    
    @Override
    public int getCount() {
        if (mViewArray != null) {
            return mViewArray.length;
        }
        return 0;
    }
    
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (mViewArray == null) {
            return null;
        }
        View view = mViewArray[position].getView();
        if (view.getParent() == null) {
            container.addView(view);
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        mViewArray[position].releaseAdapter();
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return object == view;
    }

}
