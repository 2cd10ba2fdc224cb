/*
 * Drives a quote popup menu for one symbol: showPopup stores the symbol and its group context,
 * builds or refreshes a PopupView holding an XQuoteMenuView whose items come from the UIConfig
 * quote popup list, and shows it at an anchor view. A tapped item dismisses the popup and, in
 * portrait, goes to the optional ItemClickListener and then handleMenuAction; in landscape it is
 * held until onConfigurationChanged reports portrait. handleMenuAction turns the numeric action ID
 * into a ModeHost notification that opens a symbol page, adds to a portfolio or opens a trade
 * page, using the state stored by showPopup. Trades on TW_FUTURE symbols with sub type 1 first
 * wait for an asynchronous symbol conversion.
 */
package com.garnebex.djcoreview.view.quote;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.View;

import com.garnebex.djcore.symbol.OpenSymbolRequest;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.model.DataCategory;
import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.data.trade.option.SymbolConversion;
import com.garnebex.djcore.data.uiconfig.ActionConfig.ActionEntry;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.util.FullScreenHelper;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.symbol.SymbolModes;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoreview.widget.XQuoteMenuView;
import com.garnebex.djcoreview.widget.XQuoteMenuView.OnQuoteItemClickListener;
import com.garnebex.djcoreview.widget.XQuoteMenuView.QuoteItem;
import com.garnebex.djcoreview.widget.h.PopupView;
import com.garnebex.djcoreview.widget.h.PopupView.PopupAlignment;
import com.garnebex.djcoreview.widget.h.PopupView.PopupViewDismissListener;

import java.util.ArrayList;
import java.util.List;

public class QuoteMenuController implements XQuoteMenuView.OnQuoteItemClickListener, PopupViewDismissListener {

    /**
     * Receives the tapped item's action ID just before handleMenuAction runs it, and only on the
     * portrait path of onQuoteItemClick.
     */
    public interface ItemClickListener {
        void onItemClick(int actionID);
    }

    protected ItemClickListener mItemClickCallback;

    /**
     * Group context stored by showPopup and passed unchanged to openSymbolPage for the summary and
     * TA actions.
     */
    private String mGroupSymbolIDs;
    private DataCategory mGroupCategory;
    private String mGroupID;

    protected Context mContext;
    protected PopupView mPopWindow;
    protected ModeHost mHost;

    /**
     * Menu items loaded from UIConfig; the same list object is reused, and while it is empty
     * initPopup tries to load it again.
     */
    protected List<QuoteItem> mQuotePopItemList;

    protected XQuoteMenuView mQuoteMenuView;
    /**
     * True while the popup is shown, so initPopup refreshes it in place; cleared by dismissPopup
     * and onDismiss.
     */
    private boolean mIsInitPopup = false;
    /**
     * When set, replaces this controller as the item click handler, so onQuoteItemClick, its
     * landscape deferral and handleMenuAction are not reached from the menu.
     */
    private OnQuoteItemClickListener mOnQuotePopupItemClickListener;
    private PopupViewDismissListener mOnPopupMenuDismissListener;
    private String mSymbolID;
    private StockDetail mISymbolInfo;
    /**
     * Symbol and side of the latest requestTrade call; the conversion callback ignores results for
     * other symbols and uses this side, not the one captured at request time.
     */
    private String mTradeSymbolID     = "";
    private OrderSide mTradeBS         = OrderSide.None;
    /**
     * Item tapped in landscape, replayed by onConfigurationChanged; a second tap before the
     * rotation replaces it.
     */
    private QuoteItem mPendingActionMenuItem;
    /**
     * Private and never reassigned, so openTradePage always ends up passing an empty list ID.
     */
    private String mListID      = "";
    private PopupAlignment mAlignment  = PopupAlignment.ALIGN_LEFT;
    /**
     * Only marks symbol page requests as day-trade odd; menu trades go through requestTradeNormal
     * with the flag off.
     */
    private boolean       mIsDayTradeOdd = false;
    /**
     * Trade type used by openTradePage only when its isDayTradeOdd argument is true.
     */
    private com.garnebex.djcoretrade.data.order.ProductType  mTT;

    /**
     * The popup and menu view are created lazily by initPopup, so nothing is built until the first
     * showPopup.
     */
    public QuoteMenuController(Context context, ModeHost host) {
        mContext = context;
        mHost = host;
        mQuotePopItemList = new ArrayList<QuoteItem>();
    }

    public void setItemClickCallback(ItemClickListener callback) {
        mItemClickCallback = callback;
    }

    public void setQuotePopupItemClickListener(OnQuoteItemClickListener l) {
        mOnQuotePopupItemClickListener = l;
    }

    public void setOnPopupMenuDismissListener(PopupViewDismissListener l) {
        mOnPopupMenuDismissListener = l;
    }

    public void setDayTradeOdd(boolean dayTradeOdd) {
        mIsDayTradeOdd = dayTradeOdd;
    }

    public void setTT(com.garnebex.djcoretrade.data.order.ProductType tt) {
        mTT = tt;
    }

    /**
     * Stores nothing and shows nothing when symbolId is null or empty, leaving the previous symbol
     * state in place.
     */
    public void showPopup(View anchor,
                          DataCategory category,
                          String listId,
                          String symbolId,
                          StockDetail symbolInfo,
                          String glmSymbols) {

        if (DjHelper.isNullOrEmpty(symbolId)) {
            return;
        }

        mGroupCategory = category;
        mGroupID = listId;
        mSymbolID = symbolId;
        mISymbolInfo = symbolInfo;
        mGroupSymbolIDs = glmSymbols;

        // init popwindow
        this.initPopup(mISymbolInfo);

        // set list item click callback
        if (mOnQuotePopupItemClickListener != null) {
            // initPopup above must run first because it is what creates mQuoteMenuView.
            mQuoteMenuView.setOnQuotePopupItemClickListener(mOnQuotePopupItemClickListener);
        } else {
            mQuoteMenuView.setOnQuotePopupItemClickListener(this);
        }
        mPopWindow.setOnDismissListener(this);
        mPopWindow.show(anchor, true, mAlignment);
        // Set after show, so the initPopup call of a first show skips update, while a repeated
        // showPopup on a visible popup refreshes it.
        mIsInitPopup = true;
    }

    /**
     * The popup window and menu view are built once and reused; later calls only update
     * trade-button visibility, and load the menu list again while it is still empty.
     */
    public void initPopup(StockDetail symbolInfo) {

        // Without symbol details the trade button stays hidden.
        boolean enableMenuTrade = false;

        if (symbolInfo != null) {
            enableMenuTrade = TradeUtil.isTradeableSymbol(symbolInfo);
        }

        // Rebuilds content when the popup is missing or the item list is still empty; otherwise
        // only the trade button and refresh below run.
        if (mPopWindow == null || mQuotePopItemList.size() == 0) {
            if (mPopWindow == null) mPopWindow = new PopupView(mContext);

            if (mQuoteMenuView == null || mQuotePopItemList.size() == 0) {
                if (mQuoteMenuView == null) mQuoteMenuView = new XQuoteMenuView(mContext, null);
                // Set popup menu list
                if (mQuotePopItemList.size() == 0) {
                    UIConfig uiCfg = (UIConfig) com.garnebex.djcore.data.AppObjectStore.get(DataTableType.UIConfig);
                    // Without a loaded config the list stays empty and is loaded on a later call.
                    List<ActionEntry> actionList = (uiCfg == null) ? null : uiCfg.getQuotePopupList();
                    if (actionList != null) {
                        for (ActionEntry action : actionList) {
                            QuoteItem item = new QuoteItem();
                            item.id = action.id;
                            item.name = action.name;
                            // Resolves the configured icon name to a drawable resource ID at
                            // runtime; Android returns 0 when no such drawable exists.
                            item.icon = mContext.getResources().getIdentifier(action.icon,
                                                                              "drawable",
                                                                              mContext.getPackageName());
                            item.tag = action.tag;

                            mQuotePopItemList.add(item);
                        }
                    }
                }
            }
            mQuoteMenuView.setQuotePopupItems(mQuotePopItemList);
            mPopWindow.setFocusable(false);
            mPopWindow.setContentView(mQuoteMenuView);
        }

        // set popup trade button enable/disable
        this.setTradeButtonVisible(enableMenuTrade);

        // if already shown, refresh the popwindow
        if (mIsInitPopup) {
            mPopWindow.update();
        }
    }

    /**
     * GONE removes the trade button from the layout instead of leaving an empty slot.
     */
    protected void setTradeButtonVisible(boolean isVisible) {
        if (isVisible) {
            mQuoteMenuView.setTradeButtonVisibility(View.VISIBLE);
        } else {
            mQuoteMenuView.setTradeButtonVisibility(View.GONE);
        }
    }

    /**
     * Clears the shown flag even when the popup was never built.
     */
    public void dismissPopup() {
        if (mPopWindow != null) {
            mPopWindow.dismiss();
        }
        mIsInitPopup = false;
    }

    public void setLoadingViewVisibility(int visibility) {
        if (mQuoteMenuView != null) {
            mQuoteMenuView.setLoadingViewVisibility(visibility);
        }
    }

    /* Quote popwindow Item on click */
    @Override
    public void onQuoteItemClick(QuoteItem item) {
        // The popup closes before the action in both branches, so the action never runs under an
        // open menu.
        mPopWindow.dismiss();

        // in landscape, switch to portrait first and run the action after the configuration change
        if (FullScreenHelper.getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            FullScreenHelper.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // The listener and handleMenuAction both wait for the replay; nothing runs now.
            mPendingActionMenuItem = item;
        } else {
            // The external listener sees the ID before the page is opened.
            if (mItemClickCallback != null) {
                mItemClickCallback.onItemClick(item.id);
            }
            handleMenuAction(item.id);
        }

    }

    /**
     * handle menu action with open proper page
     *
     * @param action
     */
    public void handleMenuAction(final int action) {
        // IDs come from the UIConfig action entries: 1 summary page, 2 TA page, 3 add to
        // portfolio, 4 buy, 5 sell; any other ID only dismisses the popup.
        switch (action) {
        case 1:
            // Forces a mode change with an empty sub mode and no extra object, and the same holds
            // for the TA case.
            openSymbolPage(SymbolModes.Mode.SymbolSummary,
                           mSymbolID,
                           mISymbolInfo,
                           mGroupCategory,
                           mGroupID,
                           true,
                           mGroupSymbolIDs,
                           "",
                           null);
            break;

        case 2: // TA action
            openSymbolPage(SymbolModes.Mode.SymbolTA,
                           mSymbolID,
                           mISymbolInfo,
                           mGroupCategory,
                           mGroupID,
                           true,
                           mGroupSymbolIDs,
                           "",
                           null);
            break;

        case 3: // add symbol to my account action
            addToPortfolio(mSymbolID);
            break;

        case 4: // trade action - buy
            // Buy and sell start with empty quantity and price and no day-trade odd flag.
            requestTradeNormal(OrderSide.B, mSymbolID, "", "");
            break;

        case 5: // trade action - sell
            requestTradeNormal(OrderSide.S, mSymbolID, "", "");
            break;

        default:
            break;
        }

        // Also dismisses when handleMenuAction is called directly instead of through a menu tap.
        mPopWindow.dismiss();
    }

    public void openSymbolPage(final SymbolModes.Mode mode,
                               final String symbolId,
                               final StockDetail symbolInfo,
                               final DataCategory groupCategory,
                               final String groupID,
                               final Boolean forceChangeMode,
                               final String glmSymbols,
                               final String subModeID,
                               final Object obj) {


        // After release the host is null and no page is opened.
        if (mHost == null) return;

        OpenSymbolRequest request = new OpenSymbolRequest();
        // Positional copy of the request data in this order: symbol ID, market type code, sub
        // type, group ID, mode name, category text, sub mode, force flag, group symbols.
        List<Object> tmpList = new ArrayList<Object>();
        tmpList.add(symbolId);

        // Without symbol details both codes stay 0, and MarketType.fromValue receives 0.
        int st = 0, sst = 0;
        if (symbolInfo != null) {
            st = symbolInfo.getMarketType().getVersionCode();
            sst = symbolInfo.getSubSymbolType();
        }

        tmpList.add(st);
        tmpList.add(sst);
        tmpList.add(groupID);
        tmpList.add(mode.getName());
        // A null category becomes an empty string so the list keeps its positions.
        if (groupCategory != null) {
            tmpList.add(groupCategory.toString());
        } else {
            tmpList.add("");
        }

        tmpList.add(subModeID);
        tmpList.add(forceChangeMode);
        tmpList.add(glmSymbols);

        // data prepare
        request.mSymbolID = symbolId;
        request.mST = MarketType.fromValue(st);
        request.mSST = sst;
        request.mListID = groupID;
        request.mModeID = mode.getName();
        request.mSubModeID = subModeID;
        request.mForceChangeMode = forceChangeMode;
        request.mGroupSymbolIDs = glmSymbols;

        // Only ever sets the flag; when off, the request keeps its default.
        if (mIsDayTradeOdd) {
            request.mInDayTradeOdd = true;
        }

        mHost.onModeWindowNotify(this, ModeAction.OpenSymbolPage, tmpList, request);
    }

    /**
     * Sends the host a one-element list holding the symbol ID and no request object.
     */
    public void addToPortfolio(String symbolID) {
        if (mHost == null) return;

        List<Object> tmpList = new ArrayList<Object>();
        tmpList.add(symbolID);
        mHost.onModeWindowNotify(this, ModeAction.AddPortfolio, tmpList, null);
    }

    public void requestTrade(OrderSide type, String symbolID, final String qty, final String price, boolean isDayTradeOdd) {
        // A null or empty symbol ID returns before the trade state is stored.
        if (symbolID == null || symbolID.isEmpty()) {
            return;
        }
        if (mHost == null) return;

        mTradeBS = type;
        mTradeSymbolID = symbolID;

        // The key gives the symbol's market type and sub type, which decide whether conversion is
        // needed.
        SymbolKey akey = mHost.SymbolSvc().createSymbolKey(symbolID);
        StockDetail symbol = akey.getStockDetail();

        MarketType st = symbol.getMarketType();
        int sst = symbol.getSubSymbolType();

        // Convert twio
        if (st == MarketType.TW_FUTURE && sst == 1) {

            mHost.SymbolSvc().setTradeOption(symbolID, new com.garnebex.djcore.data.trade.option.ConversionListener() {

                @Override
                public void onSymbolConverted(final SymbolConversion conversion) {

                    // Drops conversions for a symbol other than the latest requested one, so an
                    // older request cannot open a page after a newer one.
                    if (!conversion.matchesFirstSource(mTradeSymbolID) || conversion.hasError()) {
                        return;
                    }

                    // Index 0 is the source symbol and index 1 the converted result; the page
                    // receives both.
                    String sourceSymbol = conversion.mResultSymbolID.get(0);
                    String resultSymbol = conversion.mResultSymbolID.get(1);

                    SymbolKey sourceKey = mHost.SymbolSvc().createSymbolKey(sourceSymbol);
                    SymbolKey resultKey = mHost.SymbolSvc().createSymbolKey(resultSymbol);

                    final TradeSymbolInfo source = new TradeSymbolInfo(sourceKey.getStockDetail());
                    final TradeSymbolInfo result = new TradeSymbolInfo(resultKey.getStockDetail());

                    // The keys are only needed long enough to wrap their details in
                    // TradeSymbolInfo.
                    mHost.SymbolSvc().releaseSymbolKey(sourceKey);
                    mHost.SymbolSvc().releaseSymbolKey(resultKey);

                    openTradePage(mTradeBS, source, result, qty, price, isDayTradeOdd);
                }
            });

        } else {
            // Without conversion the result is null and the side comes from this call.
            openTradePage(type, new TradeSymbolInfo(symbol), null, qty, price, isDayTradeOdd);
        }
    }

    /**
     * Menu entry point for trades: always with the day-trade odd flag off.
     */
    public void requestTradeNormal(OrderSide type, String symbolID, final String qty, final String price) {
        requestTrade(type, symbolID, qty, price, false);
    }

    public void openTradePage(OrderSide type,
                              TradeSymbolInfo source,
                              TradeSymbolInfo result,
                              String qty, String price, boolean isDayTradeOdd) {
        if (mHost == null) return;

        TradeParams params = new TradeParams();
        params.setBS(type);
        params.setSymbolBaseInfos(source, result);
        // Overwritten by setListID(mListID) further down.
        params.setListID(mGroupID);

        // Product type comes from the source symbol only, even when a converted result exists.
        int st = source.getMarketType();
        int sst = source.getSubType();
        ProductType PT    = TradeUtil.getTradeType(st, sst);

        params.setTradeType(PT);
        // The trade type set here is replaced by the check below, which keeps mTT for day-trade
        // odd lots.
        if ((mTT != null) && (isDayTradeOdd)) {
            params.setTT(mTT);
        } else {
            params.setTT(isDayTradeOdd ? com.garnebex.djcoretrade.data.order.ProductType.STK_QUOTE_ODD : com.garnebex.djcoretrade.data.order.ProductType.None);
        }

        // A trade type set through setTT for day-trade odd lots is kept; otherwise stock products
        // get the odd-lot or normal stock trade type and every other product gets None.
        if ((mTT != null) && (isDayTradeOdd)) {
            // Example: PT Stock with isDayTradeOdd false gives STK_NORMAL; mTT set and
            // isDayTradeOdd true gives mTT whatever PT is; a non-stock PT with isDayTradeOdd true
            // and no mTT gives None.
            params.setTT(mTT);
        } else if (PT == ProductType.Stock) {
            if (isDayTradeOdd) {
                params.setTT(com.garnebex.djcoretrade.data.order.ProductType.STK_QUOTE_ODD);
            } else {
                params.setTT(com.garnebex.djcoretrade.data.order.ProductType.STK_NORMAL);
            }
        } else {
            params.setTT(com.garnebex.djcoretrade.data.order.ProductType.None);
        }

        params.setOT(AccountType.None);
        params.setListID(mListID);
        params.setQty(qty);
        params.setPrice(price);

        // No positional list here; the params object carries everything.
        mHost.onModeWindowNotify(this, ModeAction.OpenTradePage, null, params);
    }

    @Override
    public void onDismiss() {
        if (mOnPopupMenuDismissListener != null) {
            mOnPopupMenuDismissListener.onDismiss();
        }
        mIsInitPopup = false;
    }

    /**
     * Drops the host and the click callbacks; the popup, menu items and dismiss listener are kept,
     * so showPopup still works but actions needing the host return early.
     */
    public void release() {

        mHost = null;
        mItemClickCallback = null;
        mOnQuotePopupItemClickListener = null;
    }

    /**
     * Replays the item held by onQuoteItemClick once the new configuration is portrait; other
     * changes leave it pending.
     */
    public void onConfigurationChanged(Configuration cfg) {

        if (mPendingActionMenuItem != null) {
            if (cfg.orientation == Configuration.ORIENTATION_PORTRAIT) {
                onQuoteItemClick(mPendingActionMenuItem);
                mPendingActionMenuItem = null;
            }
        }
    }
}
