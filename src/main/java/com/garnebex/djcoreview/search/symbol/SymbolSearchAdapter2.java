/*
 * Fills a list view with one row per symbol ID held in a SymbolDataEntry, reusing row views
 * through a SymbolRowHolder stored in each view's tag. For each position, getView takes the stored
 * display detail, or builds one from the stock detail, then binds the name and code, the
 * add-to-portfolio toggle and, under some conditions, the related-symbol buttons. Ticked symbols
 * are kept in one set shared by all rows; the add button's click handler updates it and reports it
 * to OnAddPortfolioListener. The setters for the display flags change only later bindings, so the
 * caller has to trigger a redraw for existing rows to pick them up.
 */
package com.garnebex.djcoreview.search.symbol;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.SymbolDetail;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.userlogger.UserLogConstants;
import com.garnebex.djcore.util.userlogger.UserLogDispatcher;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.symbol.SymbolUtils;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.widget.text.ShadowTextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SymbolSearchAdapter2 extends BaseAdapter {
    private static final Logger logger = LoggerFactory.getLogger(SymbolSearchAdapter2.class);
    private static ThemeManager mUITheme = ThemeManager.getInstance();
    protected static final int ID_SYMBOL_PRODUCT_NAME = ResourceIds.IdRes.id_symbol_list_product_name;
    protected static final int ID_SYMBOL_PRODUCT_CODE = ResourceIds.IdRes.id_symbol_list_product_code;
    protected Context mContext = null;
    protected SymbolDataEntry mSymbolDataEntry = null;
    protected int mResourceId = 0;
    protected LayoutInflater mInflater = null;
    protected ColorPair mRowColorPair = mUITheme.getUiColor(ResourceIds.ColorIds.color_SYM_SymbolSearchTextFG);
    protected RelateSymbolListener mRelateSymbolListener = null;
    protected OnAddPortfolioListener mOnAddPortfolioListener = null;
    /**
     * IDs ticked for adding to the portfolio; the add-button click handler toggles entries, and a
     * non-empty set hides the related-symbol strip on every row bound afterwards.
     */
    protected HashSet<String> mAddToPortflioSymbols = new HashSet<String>();
    /**
     * IDs already in the portfolio; their rows hide the add button. May be set to null, which
     * updatePortfolioState tolerates.
     */
    protected List<String> mPortfolioList = new ArrayList<String>();

    /**
     * Hides the related-symbol buttons of each row.
     */
    protected boolean mHideRelatedSymbolItem = false;
    /**
     * 零股改成整股 --> 零股有關的商品改成顯示整股買賣
     */
    protected boolean mChangeOddButtonToBoard = false;

    /**
     * 隱藏加入自選的UI
     */
    protected boolean mHideAddToPortfolioUI = false;

    /**
     * 停用關聯商品按鈕的點擊
     */
    protected boolean mDisableRelatedSymbolClick = false;

    /**
     * 顯示下單列時, 不顯示關連代碼
     */
    protected boolean mShowListTradeRow = false;


    /**
     * Only ProductType.None shows the add button and the related-symbol strip; any other type
     * hides the add button.
     */
    protected ProductType mTradeType;

    public static interface OnAddPortfolioListener {
        void onPortfolioChanged(HashSet<String> addList);
    }

    public static interface RelateSymbolListener {
        void onRelatedInfoSelected(StockDetail stockDetail, Boolean changeOddButtonToBoard);

        void onRelatedCodeSelected(String code);
    }

    public void setPortfolioList(List<String> list) {
        mPortfolioList = list;
    }

    public void setOnAddPortfolioListener(OnAddPortfolioListener listener) {
        mOnAddPortfolioListener = listener;
    }

    public List<String> getAddToPortfolioSymbols() {
        // Returns a copy, so callers cannot change the ticked set through it.
        return new ArrayList<String>(mAddToPortflioSymbols);
    }

    public void setAddToPortfolioSymbols(HashSet<String> symbols) {
        // Keeps the given set itself; it must not be null, since bind and the click handler call
        // contains on it. The listener later receives this same object.
        mAddToPortflioSymbols = symbols;
    }

    public void clearAddToPortfolioSymbols() {
        // Clearing does not notify mOnAddPortfolioListener or redraw rows; the caller must refresh
        // the list for icons and strips to update.
        if (mAddToPortflioSymbols.size() == 0) {
            return;
        }
        mAddToPortflioSymbols.clear();
    }

    public void setHideRelatedSymbolItem(boolean status) {
        mHideRelatedSymbolItem = status;
    }

    public void setChangeOddButtonToBoard(boolean status) {
        mChangeOddButtonToBoard = status;
    }

    public void setHideAddToPortfolioUI(boolean status) {
        mHideAddToPortfolioUI = status;
    }

    public void setDisableRelatedSymbolClick(boolean status) {
        mDisableRelatedSymbolClick = status;
    }

    public void setShowListTradeRow(boolean status) {
        mShowListTradeRow = status;
    }

    /**
     * symbolArray must be non-null, since getCount uses it without a check. listener must be
     * non-null whenever related buttons are clickable, because the click handlers call it
     * directly.
     */
    public SymbolSearchAdapter2(Context context, int resourceId, SymbolDataEntry symbolArray, RelateSymbolListener listener, ProductType tradeType) {
        super();
        mContext = context;
        mSymbolDataEntry = symbolArray;
        mResourceId = resourceId;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRelateSymbolListener = listener;
        mTradeType = tradeType;
    }

    /**
     * Holds the views found once per inflated row, so recycled rows skip the lookups; getView
     * stores it as the row view's tag.
     */
    private class SymbolRowHolder implements View.OnClickListener {

        LinearLayout mRelatedSymbolView;
        ShadowTextView mProductName;
        ShadowTextView mProductCode;

        ImageView mAddPortfolio;

        ShadowTextView mRelatedButton0;
        ShadowTextView mRelatedButton1;
        ShadowTextView mRelatedButton2;
        ShadowTextView mRelatedButton3;

        public SymbolRowHolder(View itemView) {


            mRelatedSymbolView = (LinearLayout) itemView.findViewById(ResourceIds.IdRes.id_symbol_search_related_symbol_view);
            mProductName = (ShadowTextView) itemView.findViewById(ID_SYMBOL_PRODUCT_NAME);
            mProductCode = (ShadowTextView) itemView.findViewById(ID_SYMBOL_PRODUCT_CODE);

            mAddPortfolio = (ImageView) itemView.findViewById(ResourceIds.IdRes.id_symbol_search_add);

            mRelatedButton0 = (ShadowTextView) itemView.findViewById(ResourceIds.IdRes.id_relate_symbol_type_0);
            mRelatedButton1 = (ShadowTextView) itemView.findViewById(ResourceIds.IdRes.id_relate_symbol_type_1);
            mRelatedButton2 = (ShadowTextView) itemView.findViewById(ResourceIds.IdRes.id_relate_symbol_type_2);
            mRelatedButton3 = (ShadowTextView) itemView.findViewById(ResourceIds.IdRes.id_relate_symbol_type_3);

            if (mAddPortfolio != null) {
                // Added once per holder; it reads the symbol ID from the button's tag, which
                // getView resets on every binding, so a recycled row toggles its current symbol.
                mAddPortfolio.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String symbolId = (String) v.getTag();
                        if (DjHelper.isNullOrEmpty(symbolId)) {
                            return;
                        }

                        // Toggle: clicking a ticked ID unticks it and shows the plain icon;
                        // clicking an unticked one adds it and shows the active icon.
                        if (mAddToPortflioSymbols.contains(symbolId)) {
                            mAddToPortflioSymbols.remove(symbolId);
                            setAddPortfolioIcon(false);
                        } else {
                            mAddToPortflioSymbols.add(symbolId);
                            setAddPortfolioIcon(true);
                        }

                        if (mOnAddPortfolioListener != null) {
                            // The live set is passed, not a copy, so the listener sees later
                            // changes too.
                            mOnAddPortfolioListener.onPortfolioChanged(mAddToPortflioSymbols);
                        }
                    }
                });
            }
        }

        public void bind(SymbolDetail item) {
            mProductName.setText(item.dispName);
            mProductCode.setText(item.dispID);

            if (mAddPortfolio != null) {
                // The tag has to be set before bind runs; getView calls setAddButtonTag first.
                String symbolId = (String) mAddPortfolio.getTag();

                // The hide flag takes precedence over the trade type: when it is set, the button
                // is hidden whatever mTradeType is.
                if (mHideAddToPortfolioUI) {
                    setAddPortfolioVisible(false);
                    return;
                }

                if (mTradeType == ProductType.None) {
                    setAddPortfolioVisible(true);
                } else {
                    setAddPortfolioVisible(false);
                    return;
                }

                // This runs only when mTradeType is None.
                updatePortfolioState(symbolId);
            }
        }

        private void updatePortfolioState(String symbolId) {
            // Recycled rows can carry a previous symbol's icon, so the icon is reset on each
            // binding from the ticked set; rows already in the portfolio just hide the button.
            if (mPortfolioList != null && mPortfolioList.contains(symbolId)) {
                setAddPortfolioVisible(false);
            } else {
                setAddPortfolioVisible(true);
                setAddPortfolioIcon(mAddToPortflioSymbols.contains(symbolId));
            }
        }

        public void setAddButtonTag(String tag) {
            if (mAddPortfolio != null) {
                mAddPortfolio.setTag(tag);
            }
        }

        /**
         * Hides the whole related-symbol strip unless the stock is both halted and suspended, the
         * option to hide it is off, and nothing is ticked; a null detail hides it too.
         */
        public void bindRelatedSymbols(StockDetail stockDetail) {

            if (stockDetail == null) {
                mRelatedSymbolView.setVisibility(View.INVISIBLE);
                return;
            }

            // The strip is shown only when the detail has a market type and is valid; each later
            // check can still hide it.
            boolean show = stockDetail.hasMarketType() && stockDetail.isValid();

            if (!show) {
                mRelatedSymbolView.setVisibility(View.INVISIBLE);
                return;
            }

            if (mHideRelatedSymbolItem) {
                mRelatedSymbolView.setVisibility(View.INVISIBLE);
                return;
            }

            // Any ticked symbol switches all rows to multi-select mode, in which no row shows
            // related buttons.
            if (mAddToPortflioSymbols.size() > 0) {
                mRelatedSymbolView.setVisibility(View.INVISIBLE); //多選
                return;
            }

            mRelatedSymbolView.setVisibility(View.VISIBLE);

            // The board mode takes precedence over the foreign-stock case; only this branch sets
            // the button's text, and both branches attach a listener only when clicks are enabled.
            if (mChangeOddButtonToBoard) {
                mRelatedButton0.setVisibility(View.VISIBLE);
                mRelatedButton0.setText(ResourceIds.StringResources.string_relate_board);
                if (!mDisableRelatedSymbolClick) {
                    mRelatedButton0.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The listener captures this binding's stockDetail, and a new listener
                            // is attached on each binding, so a recycled row reports its current
                            // stock.
                            mRelateSymbolListener.onRelatedInfoSelected(stockDetail, mChangeOddButtonToBoard);
                        }
                    });
                }
            } else if (stockDetail.isForeign()) {
                mRelatedButton0.setVisibility(View.VISIBLE);

                if (!mDisableRelatedSymbolClick) {
                    mRelatedButton0.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mRelateSymbolListener.onRelatedInfoSelected(stockDetail, mChangeOddButtonToBoard);
                        }
                    });
                }
            } else {
                mRelatedButton0.setVisibility(View.INVISIBLE);
            }


            if (!DjHelper.isNullOrEmpty(stockDetail.getStockFutureGroupId())) {
                mRelatedButton1.setVisibility(View.VISIBLE);
                // The group ID goes into the button tag, and the click handler reads it from there
                // rather than from stockDetail.
                mRelatedButton1.setTag(stockDetail.getStockFutureGroupId());
                if (!mDisableRelatedSymbolClick) {
                    mRelatedButton1.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Here this is the anonymous click listener, not the adapter or the
                            // holder.
                            UserLogDispatcher.logEvent(this, UserLogConstants.PageId.PAGE_SEARCH_FUTURE.getValue());
                            mRelateSymbolListener.onRelatedCodeSelected((String) v.getTag());
                        }
                    });
                }
            } else {
                mRelatedButton1.setVisibility(View.INVISIBLE);
            }
            if (!DjHelper.isNullOrEmpty(stockDetail.getOptionGroupId())) {
                mRelatedButton2.setVisibility(View.VISIBLE);
                mRelatedButton2.setTag(stockDetail.getOptionGroupId());
                if (!mDisableRelatedSymbolClick) {
                    mRelatedButton2.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            UserLogDispatcher.logEvent(this, UserLogConstants.PageId.PAGE_SEARCH_OPTION.getValue());
                            mRelateSymbolListener.onRelatedCodeSelected((String) v.getTag());
                        }
                    });
                }
            } else {
                mRelatedButton2.setVisibility(View.INVISIBLE);
            }
            if (!DjHelper.isNullOrEmpty(stockDetail.getWarrantGroupId())) {
                mRelatedButton3.setVisibility(View.VISIBLE);
                mRelatedButton3.setTag(stockDetail.getWarrantGroupId());
                if (!mDisableRelatedSymbolClick) {

                    mRelatedButton3.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            UserLogDispatcher.logEvent(this, UserLogConstants.PageId.PAGE_SEARCH_Warrant.getValue());
                            mRelateSymbolListener.onRelatedCodeSelected((String) v.getTag());
                        }
                    });
                }

            } else {
                mRelatedButton3.setVisibility(View.INVISIBLE);
            }

        }

        @Override
        public void onClick(View v) {
            String symbolId = (String) v.getTag();

            mRelateSymbolListener.onRelatedCodeSelected(symbolId);
        }

        protected void setAddPortfolioIcon(boolean isSel) {
            // A ticked state shows the active icon; otherwise the selector drawable is used.
            int id = isSel ? ResourceIds.DrawableRes.icon_28_e_04_active : ResourceIds.DrawableRes.selector_28_e_04;
            mAddPortfolio.setImageResource(id);
        }

        protected void setAddPortfolioVisible(boolean visible) {
            if (visible) {
                // Visibility changes only when it differs; hiding uses GONE, so the button gives
                // up its space in the layout.
                if (mAddPortfolio.getVisibility() != View.VISIBLE) {
                    mAddPortfolio.setVisibility(View.VISIBLE);
                }
            } else {
                if (mAddPortfolio.getVisibility() != View.GONE) {
                    mAddPortfolio.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself as a boxed Integer, not the symbol data.
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public int getCount() {
        // Follows the entry's ID list directly, so the caller must redraw the list after that list
        // changes.
        return mSymbolDataEntry.getSymbolCount();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SymbolRowHolder rowHolder = null;

        if (convertView == null) {
            // With a null parent the layout's root attributes are not applied from a parent; the
            // holder is built once, here, per new view.
            convertView = mInflater.inflate(mResourceId, null);

            View view = convertView;
            rowHolder = new SymbolRowHolder(view);

            // Returning false leaves the touch unconsumed, so the list's normal click handling
            // still runs.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    return false;
                }
            });

            convertView.setTag(rowHolder);
        } else {
            rowHolder = (SymbolRowHolder) convertView.getTag();
        }

        // Positions beyond the current ID count are left showing whatever the recycled view held
        // before.
        if (mSymbolDataEntry != null && position < mSymbolDataEntry.getSymbolCount()) {
            SymbolDetail searchItem = mSymbolDataEntry.getSearchItemAt(position);
            String symbolId;
            // With no stored search item, a display item is built from the ID and the stock
            // detail; it is not put into the map, so it is rebuilt on every binding.
            if (searchItem == null) {
                symbolId = mSymbolDataEntry.getSymbolIdAt(position);
                searchItem = SymbolUtils.toDispItem(symbolId, mSymbolDataEntry.getSymbolRelatedInfoAt(position), true);
                rowHolder.setAddButtonTag(symbolId);
            } else {
                rowHolder.setAddButtonTag(searchItem.symbolID);
            }


            // Null unless a key for this ID is already cached, because getSymbolRelatedInfo reads
            // the cache only.
            StockDetail relatedInfo = mSymbolDataEntry.getSymbolRelatedInfoAt(position);
            if (relatedInfo != null) {
                // Writes into the SymbolDetail object itself; when it came from the entry's map,
                // the stored item's dispName changes too.
                searchItem.dispName = TradeUtil.resolveDisplayName(searchItem.dispName,
                        relatedInfo.getPrimaryName(),
                        relatedInfo.getDisplayName(),
                        relatedInfo.getMarketType(),
                        relatedInfo.getSubSymbolType(),
                        relatedInfo.getMarket());
            }
            rowHolder.bind(searchItem);

            // The strip is bound only when the build flag mOpenRelateSymbol is on, the trade type
            // is None and the trade-row mode is off; otherwise the strip keeps its inflated or
            // previous state.
            if (AppContextHolder.getAppBuildInfo().mOpenRelateSymbol && mTradeType == ProductType.None && !mShowListTradeRow) {
                rowHolder.bindRelatedSymbols(relatedInfo);
            }
        }

        return convertView;
    }

}
