/*
 * Loads the subject group from the sidebar symbol tree and runs text searches for the subject
 * picker. It sends search results back through the SubjectView it was built with.
 */
package com.garnebex.djcoreapp.mode.quote.warrant.subject;

import com.garnebex.djcore.data.model.DataCategory;
import com.garnebex.djcore.data.model.SymbolNode;
import com.garnebex.djcore.data.model.SymbolTree;
import com.garnebex.djcore.data.field.result.RowLoader;
import com.garnebex.djcore.data.warrant.model.Condition;
import com.garnebex.djcoretrade.symbol.SymbolUtils;
import com.garnebex.djdatasvc.SymbolService.SymbolDataManager;

public class SubjectPresenterImpl implements SubjectPresenter {

    private SubjectView mView;

    public SubjectPresenterImpl(SubjectView view){
        mView = view;
    }

    @Override
    public SymbolNode loadSubjectGroup(Condition condition) {
        if(condition == null) return null;
        SymbolTree sidebarTree = SymbolDataManager.getInstance().getGroup(DataCategory.Sidebar);
        if(sidebarTree != null){
            SymbolTree symbolTree = sidebarTree.findDescendant(condition.items.get(1).Param);
            if(symbolTree != null) {
                return SymbolUtils.copyNodeTree(null, symbolTree.getParent());
            }
        }
        return null;
    }

    @Override
    public void filterSubjects(SymbolNode subjectGroup, final String filterText) {
        SymbolDataManager.getInstance().createSearchHost().loadRows(subjectGroup, filterText, new RowLoader.RowLoaderCallback() {
            @Override
            public void onRowsLoaded(RowLoader host, SymbolNode result) {
                mView.setSubjectSearchGroup(result);
            }
        });
    }

}
