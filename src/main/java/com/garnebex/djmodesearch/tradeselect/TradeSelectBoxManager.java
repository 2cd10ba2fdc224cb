/*
 * Holds at most one instance of each of four order-box views (futures single and multi-lot,
 * options single and multi-lot) and hands them out for placement in a layout. Each box is created
 * lazily with the shared context and the full-screen listener held at that moment. The obtain
 * methods create the box if needed, fill in titles and identifiers, and detach it from any current
 * parent so the caller can add it elsewhere. Data setters forward only to boxes that already
 * exist, except refreshOptionOrderBox, which creates its box first. The clear methods tear a box
 * down and null its field, so the next obtain builds a new one.
 */
package com.garnebex.djmodesearch.tradeselect;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.garnebex.djcore.data.model.SymbolNode;
import com.garnebex.djcore.data.trade.option.TradeSide;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoretrade.dataagent.model.ContractInfo;
import com.garnebex.djcoretrade.dataagent.model.ContractSummary;
import com.garnebex.djcoretrade.dataagent.model.OptionChain;
import com.garnebex.djcoretrade.dataagent.model.OptionRow;
import com.garnebex.djcoretrade.symbol.SymbolInfo;
import com.garnebex.djcoretrade.symbol2.ContractDetail;
import com.garnebex.djcoreview.trade.symbolselect.widget.FullScreenButtonListener;
import com.garnebex.djcoreview.trade.symbolselect.widget.TradeSelectSymbolFutureMOrderBox;
import com.garnebex.djcoreview.trade.symbolselect.widget.TradeSelectSymbolFutureOrderBox;
import com.garnebex.djcoreview.trade.symbolselect.widget.option.TradeSelectSymbolOptionOrderBox2;
import com.garnebex.djcoreview.trade.symbolselect.widget.option.multi.TradeSelectSymbolOptionMOrderBox;
import com.garnebex.djmodesearch.R2;

import java.util.List;

public class TradeSelectBoxManager {

    private static ThemeManager mUITheme = ThemeManager.getInstance();

    private Context mContext;
    /**
     * Handed to each box only when that box is created.
     */
    private FullScreenButtonListener mOnFOTradeSelectBoxFullScreenButtonClickListener;

    /**
     * Each box field stays null until its first obtain (or refresh, for the single option box) and
     * returns to null after its clear method.
     */
    private TradeSelectSymbolFutureOrderBox mFutureOrderBox = null;
    private TradeSelectSymbolFutureMOrderBox mFutureMOrderBox = null;
    private TradeSelectSymbolOptionOrderBox2 mOptionOrderBox = null;
    private TradeSelectSymbolOptionMOrderBox mOptionMOrderBox = null;

    public TradeSelectBoxManager(Context pContext) {
        mContext = pContext;
    }

    /**
     * Boxes that were never created are skipped, so this can be called at any time.
     */
    public void clearAll() {
        this.clearFutureOrderBox();
        this.clearFutureMOrderBox();
        this.clearOptionOrderBox();
        this.clearOptionMOrderBox();
    }

    public void clearFutureOrderBox() {
        if (null != mFutureOrderBox) {
            mFutureOrderBox.release();
            mFutureOrderBox = null;
        }
    }

    public void clearFutureMOrderBox() {
        if (null != mFutureMOrderBox) {
            mFutureMOrderBox.destroy();
            mFutureMOrderBox = null;
        }
    }

    public void clearOptionOrderBox() {
        if (null != mOptionOrderBox) {
            mOptionOrderBox.release();
            mOptionOrderBox = null;
        }
    }

    public void clearOptionMOrderBox() {
        if (null != mOptionMOrderBox) {
            // The multi-lot option box is torn down by hiding its complete and reset buttons,
            // where the other boxes use release or destroy.
            mOptionMOrderBox.hideCompleteAndResetButtons();
            mOptionMOrderBox = null;
        }
    }

    /**
     * Only boxes created after this call get this listener, because the create methods read the
     * field once; set it before the first obtain.
     */
    public void setFullScreenButtonListener(FullScreenButtonListener pListener) {
        mOnFOTradeSelectBoxFullScreenButtonClickListener = pListener;
    }

    // --------------------------------------------------------------------------------------------
    /**
     * 期貨單筆下單BOX
     */
    public TradeSelectSymbolFutureOrderBox obtainFutureOrderBox(SymbolNode node, SymbolInfo symbol) {
        if (null == mFutureOrderBox) {
            createFutureOrderBox();
        }
        // When both node and symbol are given, the symbol block runs second and overwrites the
        // title and group taken from the node.
        if (null != node) {
            mFutureOrderBox.setFullScreenTitle(node.getCode());
            mFutureOrderBox.setGroup(node.getSymbol());
        }
        if (null != symbol) {
            mFutureOrderBox.setFullScreenTitle(symbol.getDispName());
            mFutureOrderBox.setGroup(symbol.getSymbolID());
        }

        // --------------------------------------------------------------------------------------------------------
        // 防呆：及時將 mFutureOrderBox 從原有的 parent view 中移除
        if (null != mFutureOrderBox.getParent()) {
            ((ViewGroup) mFutureOrderBox.getParent()).removeView(mFutureOrderBox);
        }

        // The box has no parent here; an Android view can belong to only one parent, and adding it
        // to a second would throw IllegalStateException.
        return mFutureOrderBox;
    }

    /**
     * Returns null if the box was never obtained or has been cleared.
     */
    public TradeSelectSymbolFutureOrderBox getFutureOrderBox() {
        return mFutureOrderBox;
    }

    private void createFutureOrderBox() {
        mFutureOrderBox = new TradeSelectSymbolFutureOrderBox(mContext);
        mFutureOrderBox.setOnFOTradeSelectBoxFullScreenButtonClickListener(mOnFOTradeSelectBoxFullScreenButtonClickListener);
    }

    // --------------------------------------------------------------------------------------------
    /**
     * 期貨多口下單
     */
    public TradeSelectSymbolFutureMOrderBox obtainFutureMOrderBox(SymbolNode node, SymbolInfo symbol, TradeSide mode) {
        if (null == mFutureMOrderBox) {
            createFutureMOrderBox();
        }
        // The side is applied on every obtain, so a reused box switches between buy and sell.
        mFutureMOrderBox.setMode(mode);

        // 依買賣方向決定全螢幕標題的後綴
        String titleSuffix = mUITheme.getUiString(R2.Strings.string_TRA_FutureM_Order_Box_BuyTitle);
        // Any side other than Sell gets the buy suffix; for example, node code "TX" with Sell
        // gives the title "TX" plus the sell suffix string.
        if (mode == TradeSide.Sell) {
            titleSuffix = mUITheme.getUiString(R2.Strings.string_TRA_FutureM_Order_Box_SellTitle);
        }

        if (null != node) {
            mFutureMOrderBox.setGroupName(node.getCode());
            mFutureMOrderBox.setFullScreenTitle(node.getCode() + titleSuffix);
            mFutureMOrderBox.setContractId(node.getSymbol());
        }
        // As in the single box, symbol values applied here replace those just taken from the node.
        if (null != symbol) {
            mFutureMOrderBox.setGroupName(symbol.getDispName());
            mFutureMOrderBox.setFullScreenTitle(symbol.getDispName() + titleSuffix);
            mFutureMOrderBox.setContractId(symbol.getSymbolID());
        }

        // --------------------------------------------------------------------------------------------------------
        // 防呆：及時將 mFutureMOrderBox 從原有的 parent view 中移除
        if (null != mFutureMOrderBox.getParent()) {
            ((ViewGroup) mFutureMOrderBox.getParent()).removeView(mFutureMOrderBox);
        }

        return mFutureMOrderBox;

    }


    /**
     * Returns null until obtained, and again after clearFutureMOrderBox.
     */
    public TradeSelectSymbolFutureMOrderBox getFutureMOrderBox() {
        return mFutureMOrderBox;
    }

    private void createFutureMOrderBox() {
        mFutureMOrderBox = new TradeSelectSymbolFutureMOrderBox(mContext);
        mFutureMOrderBox.setOnFOTradeSelectBoxFullScreenButtonClickListener(mOnFOTradeSelectBoxFullScreenButtonClickListener);
    }

    // --------------------------------------------------------------------------------------------
    /**
     * 選擇權下單BOX，單筆
     */
    public TradeSelectSymbolOptionOrderBox2 obtainOptionOrderBox(SymbolNode node, SymbolInfo symbol) {
        if (null == mOptionOrderBox) {
            createOptionOrderBox();
        }

        // Detached for the same reason as the futures boxes, so the caller can attach it to a new
        // container.
        if (null != mOptionOrderBox.getParent()) {
            ((ViewGroup) mOptionOrderBox.getParent()).removeView(mOptionOrderBox);
        }
        return mOptionOrderBox;
    }

    public TradeSelectSymbolOptionOrderBox2 getOptionOrderBox() {
        return mOptionOrderBox;
    }

    private void createOptionOrderBox() {
        mOptionOrderBox = new TradeSelectSymbolOptionOrderBox2(mContext);
        mOptionOrderBox.setOnFOTradeSelectBoxFullScreenButtonClickListener(mOnFOTradeSelectBoxFullScreenButtonClickListener);
    }

    // --------------------------------------------------------------------------------------------
    /**
     * 選擇權多口下單
     */
    public TradeSelectSymbolOptionMOrderBox obtainOptionMOrderBox(SymbolNode node, SymbolInfo symbol) {
        if (null == mOptionMOrderBox) {
            createOptionMOrderBox();
        }

        // Each obtain resets the selections and the date scroll bar, so a reused box does not
        // carry over the previous session's state.
        mOptionMOrderBox.resetToDefault();
        mOptionMOrderBox.resetDateScrollBar();

        if (null != mOptionMOrderBox.getParent()) {
            ((ViewGroup) mOptionMOrderBox.getParent()).removeView(mOptionMOrderBox);
        }
        return mOptionMOrderBox;
    }

    public TradeSelectSymbolOptionMOrderBox getOptionMOrderBox() {
        return mOptionMOrderBox;
    }

    private void createOptionMOrderBox() {
        mOptionMOrderBox = new TradeSelectSymbolOptionMOrderBox(mContext);
        mOptionMOrderBox.setOnFOTradeSelectBoxFullScreenButtonClickListener(mOnFOTradeSelectBoxFullScreenButtonClickListener);
    }

    // --------------------------------------------------------------------------------------------
    public void resetFutureMOrderBox(TradeSide mode) {
        // Logs the current reference, which is null when the box has not been obtained.
        Log.d("resetFutureMOrderBox", "mFutureMOrderBox=" + mFutureMOrderBox);
        if (null != mFutureMOrderBox) {
            // Does nothing when the box was never obtained; otherwise it clears the selection and
            // then applies the given side.
            mFutureMOrderBox.resetSelection();
            mFutureMOrderBox.setMode(mode); // 重新設置目前的 mode
        }
    }

    public void refreshOptionOrderBox(String contractId) {
        if (null == mOptionOrderBox) {
            // Unlike the other refresh and update methods, this one creates the box when it is
            // absent, so refresh always has a target.
            createOptionOrderBox();
        }
        mOptionOrderBox.refresh();
    }

    public void refreshOptionMOrderBox() {
        if (null != mOptionMOrderBox) {
            // Only an existing multi-lot option box is reset; none is created here.
            mOptionMOrderBox.resetToDefault();
        }
    }

    public void setFutureOrderData(List<ContractDetail> src) {
        if (null != mFutureOrderBox) {
            // The list goes only to an existing box; data sent before obtainFutureOrderBox is
            // dropped.
            mFutureOrderBox.setFutureOrderDataList(src);
        }

    }

    public void setFutureMOrderData(List<ContractDetail> src) {
        if (null != mFutureMOrderBox) {
            mFutureMOrderBox.setFutureOrderDataList(src);
        }
    }

    public void setOptionTitle(String title) {
        if (null != mOptionOrderBox) {
            // A null or empty title is ignored and the previous title is kept.
            if (!DjHelper.isNullOrEmpty(title)) {
                mOptionOrderBox.setFullScreenTitle(title);
            }
        }
    }

    public void setOptionMTitle(String title) {
        if (null != mOptionMOrderBox) {
            if (!DjHelper.isNullOrEmpty(title)) {
                mOptionMOrderBox.setFullScreenTitle(title);
            }
        }
    }

    public void setOptionSymbol(String symbolID) {
        if (null != mOptionOrderBox) {
            // Skipped when the single option box has not been created yet.
            mOptionOrderBox.updateSymbol(symbolID);
        }
    }

    public void setOptionMSymbol(String symbolID) {
        if (null != mOptionMOrderBox) {
            // For the multi-lot box, the symbol ID is passed to updateAtmExercise rather than
            // updateSymbol.
            mOptionMOrderBox.updateAtmExercise(symbolID);
        }
    }

    public void updateOptionData(List<OptionChain> src, ContractInfo info, boolean isFFC) {
        // Without contract info, neither option box is updated, even when the chain list has
        // entries.
        if (null == info) return;

        if (null != mOptionOrderBox) {
            mOptionOrderBox.updateOptionData(src, info);
        }

        // Both option boxes receive the same chain list and contract info when both exist.
        if (null != mOptionMOrderBox) {
            mOptionMOrderBox.setOptionMData(src, info);
        }
    }

    public void updateOptionRows(List<OptionRow> src, ContractSummary summary) {
    }

}
