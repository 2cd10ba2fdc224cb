/*
 * Keeps a named list of alert conditions for a grouped list, where position 0 stands for the group
 * name and positions 1 onward map onto the conditions, so the item count is always one more than
 * the list size.
 */
package com.garnebex.djmodealert.AlertMonitor;

import com.garnebex.djcore.data.alert.Cond;

import java.util.ArrayList;
import java.util.List;

public class AlertGroup {

    private String mGroupName;
    private List<Cond> mGroupItemList;

    public AlertGroup(String groupName) {
        mGroupItemList = new ArrayList<>();
        mGroupName = groupName;
    }

    public String getGroupName() {
        return mGroupName;
    }

    public List<Cond> getGroupItems() {
        return mGroupItemList;
    }

    /**
     * Returns early if a condition with the same SubID is already present, so CondSortIdx is
     * stamped only on items that actually get added.
     */
    public void addItem(Cond item, String condSortIdx) {
        for(Cond i : mGroupItemList) {
            if(i.SubID.equals(item.SubID))
                return;
        }
        item.CondSortIdx = condSortIdx;
        mGroupItemList.add(item);
    }

    public String getItemSubId(int position) {
        //第一筆是 Group Name
        if (position == 0)
            return mGroupName;
        return mGroupItemList.get(position - 1).SubID;
    }

    public int getItemCount() {
        return mGroupItemList.size() + 1;
    }
}
