/*
 * Adapts a SubGroupResult.SubGroup to ProviderItem for the shared provider list; type 1 marks a
 * group row, which GroupViewHolder shows with an arrow.
 */
package com.garnebex.djcoreapp.controller.trade.account.select.group;

import com.garnebex.djcoreapp.controller.trade.account.select.ProviderItem;
import com.garnebex.djcoretrade.response.SubGroupResult;

class GroupItem implements ProviderItem {

    private SubGroupResult.SubGroup mInfo;

    public GroupItem(SubGroupResult.SubGroup info) {
        mInfo = info;
    }

    @Override
    public String getTsid() {
        return mInfo.groupID;
    }

    @Override
    public CharSequence getName() {
        return mInfo.groupName;
    }

    @Override
    public boolean matches(String keyword) {
        // Case-sensitive substring test, so "Hill" matches "North Hill" but not "north hill".
        return mInfo.groupName.contains(keyword);
    }

    @Override
    public int getType() {
        return 1;
    }
}
