/*
 * Builds a bottom-anchored dialog that shows one symbol's name and id, a grid of action items, and
 * buy, sell and cancel buttons, then routes the chosen action. The constructor builds and wires
 * all views once through initView. show stores the group and symbol context in fields, fills the
 * header and opens the dialog; later taps read that stored context. Grid taps and the buy and sell
 * buttons all go through performAction, which first offers the action id to an optional listener
 * and otherwise handles ids 1 to 5 through a QuoteMenuController before closing the dialog.
 * setOddQuote and setTT change which items are offered and how chart and trade requests are made.
 */
package com.garnebex.djcoreview.view.quote;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.garnebex.djcore.data.model.DataCategory;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.field.MultipleLineTextField;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.util.symbol.SymbolId;
import com.garnebex.djcore.util.symbol.SymbolModes;
import com.garnebex.djcore.util.userlogger.UserLogConstants;
import com.garnebex.djcore.util.userlogger.UserLogDispatcher;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.widget.XQuoteMenuView;
import com.garnebex.djcoreview.widget.text.FieldTextView;
import com.garnebex.djcoreview.widget.text.ShadowTextView;

public class QuoteActionSheet {
    protected Context mContext;
    protected ModeHost mModeHost;
    protected GridView mActionItemGridView;
    protected TextView mCancelTv;
    protected TextView mBuyTv;
    protected TextView mSellTv;
    protected FieldTextView mNameFtv;
    protected Display mDisplay;
    protected DialogInterface.OnDismissListener mOnDismissListener;
    protected ActionItemAdapter mQuoteActionSheetAdapter;
    protected Dialog mDialog;
    /**
     * Optional hook consulted before the built-in handling in performAction; while null, every
     * action uses the default switch.
     */
    protected OnActionSelectedListener mQuoteActionSheetActionListener;
    /**
     * Created in the constructor and used for every default action: adding to the portfolio,
     * opening symbol pages and requesting trades.
     */
    protected QuoteMenuController mQuotePopupMenuController;
    private StockDetail mISymbolInfo;
    private DataCategory mGroupCategory;
    /**
     * Symbol and group context from the last show call, read by performAction when an action is
     * chosen.
     */
    private String mSymbolID;
    private String mGroupID;
    private String mGroupSymbolIDs;
    /**
     * False until setOddQuote is called; it selects the odd item set, the odd button labels and
     * the odd flag passed to chart and trade requests.
     */
    private boolean mOddQuote;
    /**
     * Forwarded to the controller only while mOddQuote is true; otherwise buy and sell pass null.
     */
    private ProductType mTT;

    public QuoteActionSheet(Context argContext, ModeHost argModeHost) {
        this.mContext = argContext;
        this.mModeHost = argModeHost;
        mQuotePopupMenuController = new QuoteMenuController(mContext, mModeHost);
        this.initView();
    }

    public void setQuoteActionSheetActionListener (OnActionSelectedListener argLinster) {
        mQuoteActionSheetActionListener = argLinster;
    }

    public void setOnDismissListener( DialogInterface.OnDismissListener onDismissListener) {
        this.mOnDismissListener = onDismissListener;
    }

    protected void initView() {
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mDisplay = windowManager.getDefaultDisplay();
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);

        // Inflated without a parent because setContentView below attaches it to the dialog window.
        View contentView = layoutInflater.inflate(ResourceIds.LayoutIds.layout_quote_action_sheet, null);
        mNameFtv = (FieldTextView) contentView.findViewById(ResourceIds.IdRes.quote_action_sheet_symbol_name);
        mCancelTv = (TextView) contentView.findViewById(ResourceIds.IdRes.quote_action_sheet_cancel);
        mBuyTv = (TextView) contentView.findViewById(ResourceIds.IdRes.quote_action_sheet_buy);
        mSellTv = (TextView) contentView.findViewById(ResourceIds.IdRes.quote_action_sheet_sell);

        // The header gets its text from setSymbolInfo; UI colouring is turned off, so the fixed
        // white colour key applies.
        mNameFtv.setField(new MultipleLineTextField());
        mNameFtv.setUIColorEnabled(false);
        mNameFtv.setOptionalColorKey(ResourceIds.ColorIds.color_default_white);
        mCancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; no action id reaches the listener.
                mDialog.dismiss();
            }
        });
        // Buy and sell use ids 4 and 5, the same ids the performAction switch maps to OrderSide B
        // and S, so a listener sees them just like grid items.
        mBuyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // buy
                performAction(4);
            }
        });
        mSellTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // sell
                performAction(5);
            }
        });

        // Built once and reused on every show; only the header, buttons and grid contents change
        // between shows.
        mDialog = new Dialog(mContext, ResourceIds.StyleResources.QuoteActionSheetDialogStyle);
        // The wrapper reads mOnDismissListener at dismiss time, so a listener set through
        // setOnDismissListener after construction is still called.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mOnDismissListener != null)
                    mOnDismissListener.onDismiss(dialog);
            }
        });
        mDialog.setContentView(contentView);
        Window dialogWindow = mDialog.getWindow();
        // Bottom-left gravity with match-parent width and zero offsets pins the sheet full width
        // along the bottom of the screen.
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.x = 0;
        lp.y = 0;
        dialogWindow.setAttributes(lp);

        mActionItemGridView = (GridView) contentView.findViewById(ResourceIds.IdRes.quote_action_sheet_action_grid_view);
        // Names and ids pair by index: getView reads mIds at each name's position, so the id array
        // needs at least as many entries as the name array.
        String[] names = mContext.getResources().getStringArray(ResourceIds.ArrayIds.string_array_quote_action_sheet_name);
        int[] ids = mContext.getResources().getIntArray(ResourceIds.ArrayIds.integer_array_quote_action_sheet_id);

        // Default item set; setOddQuote replaces this adapter with either the odd or the default
        // set.
        mQuoteActionSheetAdapter = new ActionItemAdapter(names, ids);
        mActionItemGridView.setAdapter(mQuoteActionSheetAdapter);
    }

    /**
     * The fields are stored before setSymbolInfo runs because its null branch shows mSymbolID,
     * which must already hold the new id.
     */
    public void show(DataCategory argGroupCategory,
                     String argGroupId, String argSymbolId, StockDetail argSymbolInfo,
                     String argGroupSymbolIDs) {
        mGroupCategory = argGroupCategory;
        mGroupID = argGroupId;
        mSymbolID = argSymbolId;
        mISymbolInfo = argSymbolInfo;
        mGroupSymbolIDs = argGroupSymbolIDs;
        setSymbolInfo(argSymbolInfo);
        mDialog.show();
        // Logs a symbol menu page event on every show.
        UserLogDispatcher.logEventWithTag(this, UserLogConstants.PageId.SYMBOL_MENU.getValue(), "");
    }

    /**
     * Buy and sell start disabled and are enabled only for a non-null symbol that TradeUtil
     * reports as tradeable; for null, the header falls back to the bare symbol id.
     */
    public void setSymbolInfo(StockDetail argSymbolInfo) {
        mISymbolInfo = argSymbolInfo;

        boolean enable = false;
        if (argSymbolInfo != null) {
            enable = TradeUtil.isTradeableSymbol(argSymbolInfo);
            String symbName;
            // For non-standard exchanges the English name is used, falling back to the secondary
            // name when that is null or empty.
            boolean isNonExchange = QuoteFormatUtil.isNonStandardExchange(argSymbolInfo.getMarketType(),
                    argSymbolInfo.getMarket());
            symbName = argSymbolInfo.getName();
            if(isNonExchange) {
                symbName = argSymbolInfo.getEnglishName();
                if(symbName == null || symbName.isEmpty())
                    symbName = argSymbolInfo.getSecondaryName();
            }
            // The header reads as the name, a space, then the base id; String.format writes a null
            // name as the text null.
            mNameFtv.setFieldValue(String.format("%s %s", symbName, SymbolId.getBaseId(argSymbolInfo.getSymbolId(), false)));
        } else {
            mNameFtv.setFieldValue(mSymbolID);
        }
        mBuyTv.setEnabled(enable);
        mSellTv.setEnabled(enable);
    }

    /**
     * A listener returning true takes over the action and returns before the dismiss at the end,
     * so the sheet stays open; false or no listener runs the default handling and then closes it.
     */
    protected void performAction(int argActionId) {
        if (mQuoteActionSheetActionListener != null) {
            if (mQuoteActionSheetActionListener.onActionSelected(argActionId, mSymbolID,
                    mISymbolInfo, mGroupID, mGroupSymbolIDs))
                return;
        }

        // Ids outside 1 to 5 match no case and only close the dialog.
        switch (argActionId) {
            case 3: // add to portfolio
                UserLogDispatcher.logEventWithTag(this, UserLogConstants.PageId.SYMBOL_MENU_ADD_PORTFOLIO.getValue(), "");
                mQuotePopupMenuController.addToPortfolio(mSymbolID);
                break;
            case 1: // chart
                UserLogDispatcher.logEventWithTag(this, UserLogConstants.PageId.SYMBOL_MENU_CHART.getValue(), "");
                // Sets the odd flag on the shared controller right before each page request so
                // that it matches this sheet's current mode.
                mQuotePopupMenuController.setDayTradeOdd(mOddQuote);
                mQuotePopupMenuController.openSymbolPage(SymbolModes.Mode.SymbolSummary, mSymbolID,
                        mISymbolInfo, mGroupCategory, mGroupID, true, mGroupSymbolIDs, "", null);
                break;
            case 2: // technical analysis
                UserLogDispatcher.logEventWithTag(this, UserLogConstants.PageId.SYMBOL_MENU_TA.getValue(), "");
                mQuotePopupMenuController.setDayTradeOdd(mOddQuote);
                mQuotePopupMenuController.openSymbolPage(SymbolModes.Mode.SymbolTA, mSymbolID,
                        mISymbolInfo, mGroupCategory, mGroupID, true, mGroupSymbolIDs, "", null);
                break;
            case 4: // buy
                UserLogDispatcher.logEventWithTag(this, UserLogConstants.PageId.SYMBOL_MENU_BUY.getValue(), "");
                // The product type goes to the controller only in odd mode; in default mode null
                // is passed before the trade request.
                mQuotePopupMenuController.setTT(mOddQuote ? mTT : null);
                mQuotePopupMenuController.requestTrade(OrderSide.B, mSymbolID, "", "", mOddQuote);
                break;
            case 5: // sell
                UserLogDispatcher.logEventWithTag(this, UserLogConstants.PageId.SYMBOL_MENU_SELL.getValue(), "");
                mQuotePopupMenuController.setTT(mOddQuote ? mTT : null);
                mQuotePopupMenuController.requestTrade(OrderSide.S, mSymbolID, "", "", mOddQuote);
                break;
        }
        mDialog.dismiss();
    }

    /**
     * Replaces the whole grid with the odd or default item arrays by building a new adapter, then
     * relabels buy and sell to match.
     */
    public void setOddQuote(boolean argOddQuote) {
        mOddQuote = argOddQuote;
        String[] names;
        int[] ids;
        if (argOddQuote) {
            names = mContext.getResources().getStringArray(ResourceIds.ArrayIds.string_array_quote_action_sheet_name_odd);
            ids = mContext.getResources().getIntArray(ResourceIds.ArrayIds.integer_array_quote_action_sheet_id_odd);
        } else {
            names = mContext.getResources().getStringArray(ResourceIds.ArrayIds.string_array_quote_action_sheet_name);
            ids = mContext.getResources().getIntArray(ResourceIds.ArrayIds.integer_array_quote_action_sheet_id);
        }
        mQuoteActionSheetAdapter = new ActionItemAdapter(names, ids);
        mActionItemGridView.setAdapter(mQuoteActionSheetAdapter);

        mBuyTv.setText(argOddQuote ? ResourceIds.StringResources.string_quote_action_sheet_buy_odd
                : ResourceIds.StringResources.string_quote_action_sheet_buy);
        mSellTv.setText(argOddQuote ? ResourceIds.StringResources.string_quote_action_sheet_sell_odd
                : ResourceIds.StringResources.string_quote_action_sheet_sell);
    }

    public void setTT(ProductType argTT) {
        mTT = argTT;
    }

    public boolean isOddQuote() {
        return mOddQuote;
    }

    public void dismiss() {
        if (mDialog != null)
            mDialog.dismiss();
    }


    /**
     * Returning true consumes the action, which skips both the default handling and the automatic
     * dismiss.
     */
    public interface OnActionSelectedListener {
        public boolean onActionSelected(int actionId, String symbolID, StockDetail symbInfo,
                                        String groupID, String groupSymbolIDs);
    }

    /**
     * Binds the name and id arrays to grid cells and carries each cell's id in its view tag for
     * the click handler.
     */
    class ActionItemAdapter extends BaseAdapter {

        private String[] mNames;
        private int[] mIds;

        public ActionItemAdapter(String[] argNames, int[] argIds) {
            super();
            mNames = argNames;
            mIds = argIds;
        }

        @Override
        public int getCount() {
            // The count follows the names array only; null names give an empty grid.
            return mNames == null ? 0 : mNames.length;
        }

        @Override
        public Object getItem(int position) {
            // Items are not exposed here; each cell's data travels in its tag instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ShadowTextView shadow;
            // The click listener is added only to newly inflated cells, and recycled cells keep
            // theirs; it reads the tag at click time, so it acts on whatever item was bound last.
            if (convertView == null) {
                shadow = (ShadowTextView) LayoutInflater.from(mContext).
                        inflate(ResourceIds.LayoutIds.layout_quote_action_sheet_item, mActionItemGridView, false);
                shadow.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        XQuoteMenuView.QuoteItem item = (XQuoteMenuView.QuoteItem) v.getTag();
                        performAction(item.id);
                    }
                });
            } else {
                shadow = (ShadowTextView) convertView;
            }
            shadow.setText(mNames[position]);

            // A fresh QuoteItem is tagged on every bind so that a recycled cell's tag always
            // matches its current position.
            XQuoteMenuView.QuoteItem item = new XQuoteMenuView.QuoteItem();
            item.name = mNames[position];
            item.id = mIds[position];
            shadow.setTag(item);
            return shadow;
        }

    }

}
