/*
 * Declares the interfaces linking the portfolio view, its presenter and the mode that hosts them;
 * the outer class holds no state. The presenter pushes display mode, symbol trees and save results
 * into the view and reads the view's display mode back. The mode and the view drive the presenter.
 * The presenter reports the end or closing of the add flow through AddPortfolioListener.
 */
package com.garnebex.djcoreapp.mode.portfolio;

import com.garnebex.djcore.data.model.SymbolTree;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcoreapp.controller.portfolio.PortfolioView2;

import java.util.List;

public class PortfolioContract {
    public interface PortfolioViewContract {
        void setPresenter(PortfolioPresenter presenter);
        void scrollToPosition(int position);
        /**
         * The default presenter passes false on the first visible refresh and true on each later
         * one.
         */
        void refreshView(PortfolioView2.DisplayMode displayMode, SymbolTree tree, boolean isRefreshFromMode);
        void onVisible();
        void onHidden();
        void onPortfolioSaved();
        void onPortfolioSaveFailed();
        void showAddPortfolio();
        void showEditPortfolio();
        void refreshGroupList();
        void setSymbolIDsToAdd(List<String> symbolIDs);
        void setEditPortfolioList(String groupListID);
        boolean isSearchMode();
        void setSearchComplete(List<String> symbolIDs);
        /**
         * Read by the default presenter to decide whether a successful save ends the add flow.
         */
        PortfolioView2.DisplayMode getDisplayMode();
        void setSymbolListItem(SymbolTree tree);

        /**
         * Receives the raw SymbolInfo payload without any conversion.
         */
        void showResponse(Object rptStr);

        void closePage();
    }

    public interface PortfolioPresenter {
        void setModeHost(ModeHost modeHost);
        void setAddPortfolioListener(PortfolioContract.AddPortfolioListener listener);
        void attachView(PortfolioViewContract portfolioView);
        void setAddPortfolioMode();
        void setEditPortfolioMode();
        void setSymbolIDsToAdd2(List<String> symbolIDs);
        void setGroupListID(String groupListID);
        void onViewVisible(boolean isVisible);
        void refreshSymbolList();
        SymbolTree getSymbolListItem();
        void onWebApiResponse(Object rptStr);
        void onPortfolioSaved();
        void onPortfolioSaveFailed();
        void saveSymbolListItem(SymbolTree tree);
        void closeAddPortfolio();
        void openSymbolSearch(List<String> symbolIDs);
        void onSymbolSearch(String groupName);
        void onGroupsChanged();
        List<String> getUserPortfolioList();
        void onSymbolsAdded(List<String> symbolIDs);
        void handleBackPressed();
    }

    /**
     * EditPortfolioMode implements this, forwarding completion to its own listener and turning a
     * close into back navigation.
     */
    public interface AddPortfolioListener {
        void onAddPortfolioCompleted();
        void onCloseAddPortfolio();
    }

}
