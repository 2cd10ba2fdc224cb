/*
 * Presenter that pushes the current symbol tree to the view and, when a group id is set, narrows
 * what the view shows to that one group.
 */
package com.garnebex.djcoreapp.mode.portfolio2;

import android.content.Context;

import com.garnebex.djcore.data.model.DefaultSymbolGroup;
import com.garnebex.djcore.data.model.SymbolTree;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreapp.mode.portfolio.PortfolioPresenterImpl;

import java.util.List;

public class EditPortfolioPresenter2 extends PortfolioPresenterImpl implements PortfolioPresenter2 {
    /**
     * When true, the next refreshSymbolList that finds a tree also refreshes the group list, then
     * clears the flag so this happens only once.
     */
    protected boolean mEnablePopupAddPortfolioGroup;
    
	public EditPortfolioPresenter2(Context context) {
		super(context);
	}

	@Override
	public void refreshSymbolList() {
		SymbolTree twnSymbolTWS = getSymbolListItem();
        if (twnSymbolTWS != null) {
            mPortfolioView.setSymbolListItem(twnSymbolTWS);
            if (mEnablePopupAddPortfolioGroup) {
                mEnablePopupAddPortfolioGroup = false;
                mPortfolioView.refreshGroupList();
            }
            // The full tree is set first; a non-empty mGroupListID then replaces it with a tree
            // built from the child groups, holding only the matching group.
            if (!DjHelper.isNullOrEmpty(mGroupListID)) {
    			mPortfolioView.setSymbolListItem(buildSymbolListItem(twnSymbolTWS.getChildren(), mGroupListID));
            }
        }
	}

    /**
     * A tree whose only group is the one with groupID, so the list shows that group alone; when no
     * group has that id the tree keeps all of them.
     */
    protected SymbolTree buildSymbolListItem(List<SymbolTree> groups, String groupID) {
        DefaultSymbolGroup tree = new DefaultSymbolGroup();
        int index = findGroupIndex(groups, groupID);
        if (index >= 0) {
            tree.groups.add(groups.get(index));
        } else {
            tree.groups.addAll(groups);
        }
        return tree;
    }
}
