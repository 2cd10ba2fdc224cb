/*
 * Resolves a condition's broker group from the sidebar symbol tree and runs broker searches,
 * passing each search result to the BrokerView given at construction.
 */
package com.garnebex.djcoreapp.mode.quote.warrant.broker;

import com.garnebex.djcore.data.field.result.RowLoader;
import com.garnebex.djcore.data.model.DataCategory;
import com.garnebex.djcore.data.model.SymbolNode;
import com.garnebex.djcore.data.model.SymbolTree;
import com.garnebex.djcore.data.warrant.model.Condition;
import com.garnebex.djcoretrade.symbol.SymbolUtils;
import com.garnebex.djdatasvc.SymbolService.SymbolDataManager;

public class BrokerPresenterImpl implements BrokerPresenter {

    private BrokerView mView;

    public BrokerPresenterImpl(BrokerView view) {
        mView = view;
    }

    @Override
    public SymbolNode loadBrokerGroup(Condition condition) {
        if (condition == null) return null;
        final SymbolTree root = SymbolDataManager.getInstance().getGroup(DataCategory.Sidebar);
        if (root == null) return null;
        // The condition must hold at least two items, because the second item's Param names the
        // descendant to look up in the sidebar tree.
        SymbolTree brokerGroup = root.findDescendant(condition.items.get(1).Param);
        if (brokerGroup == null) return null;
        // Returns the result of copyNodeTree on the matched node's parent, not on the match
        // itself, so the caller gets the level that holds the brokers.
        return SymbolUtils.copyNodeTree(null, brokerGroup.getParent());
    }

    @Override
    public void searchBrokers(SymbolNode brokerParentNode, final String filter) {
        // Each call creates a new search host, and the result reaches the view only when
        // onRowsLoaded fires, so searchBrokers returns before any rows are shown.
        SymbolDataManager.getInstance().createSearchHost().loadRows(brokerParentNode, filter, new RowLoader.RowLoaderCallback() {
            @Override
            public void onRowsLoaded(RowLoader loader, SymbolNode node) {
                mView.showBrokerSearchGroup(node);
            }
        });
    }
}
