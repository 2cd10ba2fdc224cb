/*
 * ListView adapter for the drag-to-sort edit list of strategy packages. It keeps the list passed
 * to setStrategies by reference, so drop and remove reorder and shrink that same list. Every
 * removed package is moved into a second list, which is read back through getRemovedStrategies.
 * setStrategies empties that second list, so each edit starts with nothing removed.
 */
package com.garnebex.djmodestockstrategy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garnebex.djcoreview.view.touchlist.DragSortListView;
import com.garnebex.djmodestockstrategy.log.LoggerWrapper;
import com.garnebex.djmodestockstrategy.stockpackage.StockPackage;
import com.garnebex.djmodestockstrategy.view.main.item.DragSortItemHolder;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;

/**
 * 編輯交易技巧列表的adapter
 */
public class StrategyEditAdapter extends BaseAdapter implements DragSortListView.DropListener, DragSortListView.RemoveListener {
    private final Logger logger = new LoggerWrapper(getClass());

    private Context mContext;

    private List<StockPackage> mPkgList = new ArrayList<>();
    private List<StockPackage> mRmStockStrategyPkgList = new LinkedList<>();

    public StrategyEditAdapter(Context context) {
        mContext = context;
    }

    /**
     * 取得被刪除的交易技巧
     *
     * @return 被使用者刪除的交易技巧
     */
    public List<StockPackage> getRemovedStrategies() {
        return mRmStockStrategyPkgList;
    }

    public void setStrategies(List<StockPackage> pkgList) {
        mPkgList = pkgList;
        mRmStockStrategyPkgList.clear();
    }

    @Override
    public int getCount() {
        return mPkgList == null ? 0 : mPkgList.size();
    }

    @Override
    public Object getItem(int position) {
        if (mPkgList == null) {
            return null;
        }
        return mPkgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so a package's id changes whenever it is dragged to another row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DragSortItemHolder myStrategyEditListViewItem;
        View result;
        if (convertView == null) {
            myStrategyEditListViewItem = new DragSortItemHolder(mContext);
            result = myStrategyEditListViewItem.createView();
        } else {
            // A reused view must carry its DragSortItemHolder as its tag. Without one, the null
            // holder is logged and the view is returned unbound.
            myStrategyEditListViewItem = (DragSortItemHolder) convertView.getTag();
            result = convertView;
        }
        if (myStrategyEditListViewItem != null) {
            myStrategyEditListViewItem.bindStrategy(mPkgList.get(position));
        } else {
            logger.error("Null myStrategyEditListViewItem!");
        }
        return result;
    }

    @Override
    public void drop(int from, int to) {
        if (from == to) {
            return;
        }

        // to is applied after the removal: with A, B, C, drop(0, 2) removes A to give B, C, then
        // inserts it at 2 for B, C, A.
        StockPackage tmp1 = mPkgList.remove(from);
        mPkgList.add(to, tmp1);
        notifyDataSetChanged();
    }

    @Override
    public void remove(int which) {
        // Removed packages are kept in removal order.
        mRmStockStrategyPkgList.add(mPkgList.remove(which));
        notifyDataSetChanged();
    }
}
