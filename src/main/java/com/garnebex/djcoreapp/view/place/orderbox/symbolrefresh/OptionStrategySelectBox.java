/*
 * Drives option symbol selection with a strategy step in front of it. selectStrategy stores the
 * symbol info and opens a full-screen OptionStrategyView through the mode host. Choosing a
 * strategy there records it and calls setSelection for the group resolved from that symbol info.
 * refreshSymbolBox then fills the symbol box with the group's option chain and contract plus the
 * strategy, and onSymbolSelected stamps the strategy onto the result before closing the strategy
 * view.
 */
package com.garnebex.djcoreapp.view.place.orderbox.symbolrefresh;

import android.content.Context;

import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.model.OptionKey;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.data.trade.option.IOptionContract;
import com.garnebex.djcore.data.trade.option.ContractRepository;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcoreapp.view.place.symbolselect.StrategyOptionSymbolSelect;
import com.garnebex.djcoreapp.view.place.symbolselect.optionstrategy.OptionStrategyView;
import com.garnebex.djcoretrade.dataagent.model.TradeDataConverter;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.symbol.SymbolUtils;
import com.garnebex.djcoreview.trade.symbolselect.state.Strategy;
import com.garnebex.djcoreview.trade.symbolselect.state.SymbolSelection;

import java.util.List;

public class OptionStrategySelectBox extends StrategyOptionSymbolSelect {

    /**
     * Strategy picked in the popup; clearState nulls it, and buildBoxParams, refreshSymbolBox and
     * onSymbolSelected read it.
     */
    protected Strategy mStrategyType;

    protected OptionStrategyView mOptionStrategyView;
    protected TradeSymbolInfo mSymbolInfo;

    public OptionStrategySelectBox(Context c, ModeHost modeHost, DataManager dataMgr, ProductType tt) {
        super(c, modeHost, dataMgr, tt);
    }

    /**
     * Only keeps the symbol info so onStrategySelected can later resolve the group name from it;
     * nothing is shown here.
     */
    @Override
    public void openSymbolBox(TradeSymbolInfo symbolInfo) {
        mSymbolInfo = symbolInfo;
    }

    @Override
    protected void clearState() {
        mStrategyType = null;
        super.clearState();
    }

    /**
     * Initial parameters carry chain and contract data converted from null, in the same order that
     * refreshSymbolBox later passes to setParams; bRunAsFutureVIP is not used.
     */
    @Override
    protected Object[] buildBoxParams(boolean bRunAsFutureVIP) {
        return new Object[]{mTitle, TradeDataConverter.toOptionChains(null), TradeDataConverter.toContractInfo((IOptionContract) null), mFoTradeSelectMenuView, isNotFromMenu(), mStrategyType};
    }

    public void selectStrategy(Strategy type, TradeSymbolInfo symbolInfo) {
        openSymbolBox(symbolInfo);
        showStrategyView(type);
    }

    /**
     * Any open view is closed first, which also nulls the field, so every call builds a fresh
     * OptionStrategyView with a new listener.
     */
    private void showStrategyView(Strategy strategy) {

        if (mOptionStrategyView != null) {
            closeStrategyView();
        }

        if (mOptionStrategyView == null) {
            mOptionStrategyView = new OptionStrategyView(mContext);
        }

        mOptionStrategyView.init(mIModeHost);
        mOptionStrategyView.setSelectedStrategyType(strategy);
        mOptionStrategyView.setEventListener(new OptionStrategyView.OptionStrategyListener() {
            @Override
            public void onStrategySelected(Strategy strategy) {

                logger.debug("onItemClick, strategyType.ID={}, strategyType.Name={}", strategy.getID(), strategy.getName());
                OptionStrategySelectBox.this.onStrategySelected(strategy);

            }

            @Override
            public void onBack() {
                // Only the reference is dropped, so a later closeStrategyView sends no
                // EndFullScreenPopupView for this view.
                mOptionStrategyView = null;
            }
        });

        mIModeHost.onModeWindowNotify(this, ModeAction.StartFullScreenPopupView, null, mOptionStrategyView);

    }

    private void onStrategySelected(Strategy strategy) {


        // clearState also nulls mStrategyType, so the new strategy must be assigned after it.
        if (mTradeSelectSymbolBox != null) {
            clearState();
        }

        mStrategyType = strategy;

        mIsInitGroup = false;
        mIsNeedOpenSymbolBox = true;
        String gName = SymbolUtils.resolveName(mSymbolInfo, "TXON");
        OptionKey gType = DEFAULT_SYMBOL_SELECT_GTYPE;
        ContractRepository optionInfo = mISymbolService.getContractRepository(gType, gName);

        // The display name is the group's contract name when both the repository and the group
        // exist, otherwise the resolved group name itself.
        setSelection(
                gName,
                gType,
                optionInfo != null && optionInfo.getOptionGroup(gName) != null ? optionInfo.getOptionGroup(gName).getContractName() : gName,
                false
        );

    }

    private void closeStrategyView() {
        if (null != mOptionStrategyView) {
            mIModeHost.onModeWindowNotify(this, ModeAction.EndFullScreenPopupView, null, mOptionStrategyView);
        }
        mOptionStrategyView = null;
    }

    @Override
    public void onSymbolSelected(SymbolSelection symbolSelection) {
        // The strategy is written before the parent handles the selection, and the popup is closed
        // only after that.
        if (symbolSelection != null && mStrategyType != null) {
            symbolSelection.mStrategy = mStrategyType;
        }
        super.onSymbolSelected(symbolSelection);
        closeStrategyView();
    }

    @Override
    protected void refreshSymbolBox(String groupID, OptionKey optionKey) {


        // Does nothing before the symbol box exists. A missing repository is logged and skips the
        // update, but a missing contract still updates the box, with data converted from a null
        // row list and a null contract.
        if (mTradeSelectSymbolBox == null) {
            return;
        }

        mTradeOptionInfo = mISymbolService.getContractRepository(optionKey, groupID);

        if (mTradeOptionInfo == null) {
            logger.error("launchSymbolSelBox, mTradeOptionInfo=null");
            return;
        }

        IOptionContract oc = mTradeOptionInfo.getOptionContract(groupID, true);
        if (oc == null) {
            logger.error("launchSymbolSelBox, cid={}, gType={}, fullOptionData=null", groupID, optionKey);
        }

        String displayName = mTradeOptionInfo.getOptionGroup(groupID) != null ? mTradeOptionInfo.getOptionGroup(groupID).getContractName() : groupID;

        final List fullOptProductRowList = (oc != null) ? oc.getFullOptProductRowList() : null;

        mTradeSelectSymbolBox.setParams(
                displayName,
                TradeDataConverter.toOptionChains(fullOptProductRowList),
                TradeDataConverter.toContractInfo(oc),
                mFoTradeSelectMenuView,
                isNotFromMenu(),
                mStrategyType
        );

    }

}
