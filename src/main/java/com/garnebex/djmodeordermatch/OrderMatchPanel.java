/*
 * Abstract order-match panel that adds a quote popup menu and symbol selection to
 * BaseOrderMatchView. initialize creates the menu controller and registers this panel as its item
 * listener. destroy releases that controller, so it needs a prior initialize. Menu clicks either
 * go back to the controller or become a buy or sell call to the subclass's placeOrder.
 * selectSymbol asks the shared symbol-info wrapper for data and names this panel as the callback.
 */
package com.garnebex.djmodeordermatch;

import android.content.Context;

import com.garnebex.djcore.data.model.SymbolInfo;
import com.garnebex.djcore.data.titletable.TitleTableManager;
import com.garnebex.djcore.data.fieldtable.FieldTableLoader;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoretrade.dataagent.symbolInfo.SymbolInfoCallback;
import com.garnebex.djcoretrade.dataagent.symbolInfo.SymbolInfoWrapper;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoreview.view.quote.QuoteMenuController;
import com.garnebex.djcoreview.widget.XQuoteMenuView;
import com.garnebex.djcoreview.widget.listview.QuoteListView;

import pkt.field.values.Omits;

/**
 * 帶有報價選單的 Order match view
 */
public abstract class OrderMatchPanel extends BaseOrderMatchView
        implements SymbolInfoCallback, XQuoteMenuView.OnQuoteItemClickListener{

    protected QuoteMenuController mQuotePopupMenuController;

    protected int mSelectedIndex;

    protected String mSelectSymbolID;

    protected SymbolInfo mSelectedSymbolInfo;

    private SymbolInfoWrapper mSymbolInfoWrapper;

    public OrderMatchPanel(Context context, QuoteListView view, String mainCategory, String titleCategory, String sectionCategory, TitleTableManager titleTableManager, FieldTableLoader fieldTableLoader) {
        super(context, view, mainCategory, titleCategory, sectionCategory, titleTableManager, fieldTableLoader);
        // The selected index starts as Omits.OmitInt rather than a list position.
        this.mSelectedIndex = Omits.OmitInt;
    }

    @Override
    public void initialize() {
        super.initialize();
        mQuotePopupMenuController = new QuoteMenuController(mContext, mModeHost);
        mQuotePopupMenuController.setQuotePopupItemClickListener(this);
    }

    @Override
    public void destroy() {
        super.destroy();
        mQuotePopupMenuController.release();
    }

    @Override
    public void onQuoteItemClick(XQuoteMenuView.QuoteItem quoteItem) {
        // The popup is dismissed before any action runs, including for ids the switch ignores.
        mQuotePopupMenuController.dismissPopup();

        // Ids 1 to 3 are handed back to the controller, and 4 and 5 map to BUY and SELL. Any other
        // id only closes the popup.
        switch (quoteItem.id) {
            case 1:
            case 2:
            case 3:
                mQuotePopupMenuController.handleMenuAction(quoteItem.id);
                break;
            case 4:
                placeOrder(TradeAction.BUY, quoteItem); break;
            case 5:
                placeOrder(TradeAction.SELL, quoteItem); break;
        }
    }

    public abstract void placeOrder(TradeAction buy, XQuoteMenuView.QuoteItem item);

    protected boolean selectSymbol(String sid ) {
        // A null or empty id returns false without changing the stored id or issuing a request.
        if( DjHelper.isNullOrEmpty(sid) ) return false;
        mSelectSymbolID = sid;

        if( mSymbolInfoWrapper == null ) {
            // The wrapper instance is fetched on the first selection and reused afterwards.
            mSymbolInfoWrapper = SymbolInfoWrapper.getInstance();
        }

        // The result arrives through this panel's SymbolInfoCallback methods. The true return only
        // means the request was issued.
        mSymbolInfoWrapper.requestSymbolInfo(sid, this);
        return true;
    }

    protected void loadSymbolInfo( String sid ) {
        if( DjHelper.isNullOrEmpty(sid) ) {
            return;
        } else {
            mSelectedSymbolInfo = TradeUtil.buildQuoteInfoFromCode(sid, "").symbolBaseInfo;
        }
    }

    /**
     * 設定選擇的商品資訊
     */
    protected void setSelectedSymbolInfo(SymbolInfo info ) {
        // A null info is ignored, so the previous selection stays.
        if( info == null ) return ;
        mSelectedSymbolInfo = info;
    }

    public enum TradeAction {
        BUY,
        SELL
    }
}
