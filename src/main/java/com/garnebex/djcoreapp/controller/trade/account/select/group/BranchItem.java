/*
 * Adapts a SubCompanyResult.Branch to ProviderItem so a branch can appear in the shared provider
 * list, with type 2 marking it as a branch row.
 */
package com.garnebex.djcoreapp.controller.trade.account.select.group;

import com.garnebex.djcoreapp.controller.trade.account.select.ProviderItem;
import com.garnebex.djcoretrade.response.SubCompanyResult;

public class BranchItem implements ProviderItem {

    private SubCompanyResult.Branch mInfo;

    public BranchItem(SubCompanyResult.Branch info) {
        mInfo = info;
    }

    @Override
    public String getTsid() {
        return mInfo.branchID;
    }

    @Override
    public CharSequence getName() {
        return mInfo.branchName;
    }

    @Override
    public boolean matches(String keyword) {
        // Case-sensitive substring test on the branch name; an empty keyword matches every branch.
        return mInfo.branchName.contains(keyword);
    }

    @Override
    public int getType() {
        return 2;
    }
}
