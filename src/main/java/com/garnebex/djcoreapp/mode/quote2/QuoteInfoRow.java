/*
 * Shows several consecutive quote rows side by side as equal-width grids inside one list row, each
 * grid with its own name, price, change and ratio fields, symbol id, market label and two hint
 * texts. The row view is inflated in createView, and initRowViews then builds one grid per symbol
 * and keeps its child views in parallel lists indexed by grid position. bindSymbols is called per
 * refresh with the first row index. It binds row visibleIndex + i into grid i and passes a running
 * column tag index from one grid to the next. Grids whose row does not qualify stay in the layout
 * but are made invisible.
 */
package com.garnebex.djcoreapp.mode.quote2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.SymbolIdxDefField;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoretrade.base.TradeDataSource;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoreview.quote.row.QuoteRowModel;
import com.garnebex.djcoreview.view.quote.QuoteUtils;
import com.garnebex.djcoreview.view.quote.column.ColumnInfo;
import com.garnebex.djcoreview.view.quote.column.PagedRowSource;
import com.garnebex.djcoreview.view.quote.row.BaseQuoteRow;
import com.garnebex.djcoreview.widget.listview.QuoteHorizontalScrollView;
import com.garnebex.djcoreview.widget.text.AutoFitTextView;
import com.garnebex.djcoreview.widget.text.FieldTextView;

import java.util.ArrayList;
import java.util.List;

public class QuoteInfoRow extends BaseQuoteRow {

    /**
     * Root view inflated by createView; initRowViews and getRowView read it, so createView must
     * run first.
     */
    private View mView;
    /**
     * Number of grids per row, fixed at construction; the per-grid lists below all have this many
     * entries after initRowViews.
     */
    private int mSymbolCount;
    /**
     * Left and right margin in pixels applied to the header container in initRowViews.
     */
    private int mMargin = 0;
    private int mSymbolNameColor;
    private int mSymbolIdColor;
    /**
     * Per-grid lists that share one index: entry i of each belongs to grid i, which shows model
     * row visibleIndex + i.
     */
    private List<View> mGridViewList;
    private List<TextView> mHeaderHintTextList;
    private List<TextView> mInfoHintTextList;
    private List<AutoFitTextView> mSymbolIdList;
    private List<TextView> mMarketList;

    public QuoteInfoRow(Context context, int symbolCount) {
        super(context);
        mSymbolCount = symbolCount;
        // Base-class field filled from the estimated column width for this context.
        mUpDownSignWidth = QuoteUtils.getEstimatedColumnWidth(context);
        mMargin = ThemeManager.getInstance().getDimensionPixels(AppResources.DimenRes.dimen_size_8sp);
        mSymbolNameColor = ThemeManager.getInstance().getColor(AppResources.ColorRes.color_default_white);
        mSymbolIdColor = ThemeManager.getInstance().getColor(AppResources.ColorRes.color_quote_symbol_id);
    }

    @Override
    protected void createView() {
        mView = LayoutInflater.from(mContext).inflate(AppResources.LayoutRes.layout_quote_info_row2, null);
    }

    public View getRowView() {
        return mView;
    }

    /**
     * Must run after createView and after mTitleColumnInfo is set; with no title columns, no field
     * views are registered in mColumnList and only the symbol id is clickable.
     */
    public void initRowViews() {
        mSymbolIdxDefFields = new ArrayList<>();
        mColumnList = new ArrayList<>();
        mPriceChangeList = new ArrayList<>();
        mSettleBGViewList = new ArrayList<>();
        mHeaderHintTextList = new ArrayList<>();
        mInfoHintTextList = new ArrayList<>();
        mGridViewList = new ArrayList<>();
        mSymbolIdList = new ArrayList<>();
        mMarketList = new ArrayList<>();
        // The header container is stretched to full width with mMargin on both sides, and the
        // grids share it.
        mHeaderLayout = (LinearLayout) mView.findViewById(AppResources.IdRes.id_quote_info_row_header_container);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mHeaderLayout.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.setMargins(mMargin, 0, mMargin, 0);
        mHeaderLayout.setLayoutParams(layoutParams);
        mInfoLayout = (LinearLayout) mView.findViewById(AppResources.IdRes.id_quote_info_row_info_container);
        mHsv = (QuoteHorizontalScrollView) mView.findViewById(AppResources.IdRes.id_quote_info_row_hsv);
        mHsv.setPadingEnabled(false);
        // Only the header part of the inflated layout is used; the info container and scroll view
        // are hidden.
        mInfoLayout.setVisibility(View.GONE);
        mHsv.setVisibility(View.GONE);
        //Create multiple header view with one column in the row.
        LinearLayout.LayoutParams gridLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        LinearLayout.LayoutParams gridLayoutParamsNoSep = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        int topMargin = ThemeManager.getInstance().getDimensionPixels(AppResources.DimenRes.dimen_quotelistview_grid_mode_margin);
        int lineWidth = ThemeManager.getInstance().getDimensionPixels(AppResources.DimenRes.dimen_quotelistview_grid_mode_horizontal_divider_margin);
        gridLayoutParams.setMargins(0, topMargin, lineWidth, 0);
        gridLayoutParamsNoSep.setMargins(0, topMargin, 0, 0);
        // For each grid, its views are stored in the lists at the same index i, so every lookup by
        // symbolIndex elsewhere depends on this loop order.
        for (int i = 0; i < mSymbolCount; i++) {
            FrameLayout view = (FrameLayout) LayoutInflater.from(mContext).inflate(AppResources.LayoutRes.layout_quote_info_row_grid2, mHeaderLayout, false);

            // Grid position as tag, matching the index used in the per-grid lists.
            view.setTag(i);
            FieldTextView disName = (FieldTextView) view.findViewById(AppResources.IdRes.id_quote_info_row_grid_disp_name);
            disName.setOptionalColorKey(AppResources.ColorRes.color_default_white);
            disName.setUIColorEnabled(false);
            FieldTextView price = (FieldTextView) view.findViewById(AppResources.IdRes.id_quote_info_row_grid_price);
            FieldTextView pricChange = (FieldTextView) view.findViewById(AppResources.IdRes.id_quote_info_row_grid_price_change);
            FieldTextView priceChangeRatio = (FieldTextView) view.findViewById(AppResources.IdRes.id_quote_info_row_grid_price_change_ratio);
            TextView headerHintText = (TextView) view.findViewById(AppResources.IdRes.id_quote_info_row_grid_header_hint_text);
            TextView infoHintText = (TextView) view.findViewById(AppResources.IdRes.id_quote_info_row_grid_info_hint_text);
            AutoFitTextView symbolId = (AutoFitTextView) view.findViewById(AppResources.IdRes.id_quote_info_row_grid_disp_id);
            TextView market = (TextView) view.findViewById(AppResources.IdRes.id_quote_info_row_grid_market);

            mGridViewList.add(view);
            mHeaderHintTextList.add(headerHintText);
            mInfoHintTextList.add(infoHintText);
            mSymbolIdList.add(symbolId);
            mMarketList.add(market);

            // The symbol id is clickable like a field: it carries FID 1 and points its hit cell
            // and anchor at the whole grid.
            symbolId.setTag(AppResources.IdRes.id_quote_tag_fid, 1);
            symbolId.setTag(AppResources.IdRes.id_quote_tag_hit_cell, view);
            symbolId.setTag(AppResources.IdRes.id_quote_tag_anchor_view, view);
            symbolId.setOnClickListener(mOnFieldClickListener);
            // The four field views are paired in order with the first four title columns. For
            // example, three title columns leave the ratio view untagged, and mColumnList grows by
            // up to four views per grid in grid order.
            if (mTitleColumnInfo != null) {
                FieldTextView[] arrRowView = new FieldTextView[]{
                        disName, price, pricChange, priceChangeRatio
                };
                for (int j = 0; j < mTitleColumnInfo.size() && j < arrRowView.length; j++) {
                    ColumnInfo columnInfo = mTitleColumnInfo.get(j);
                    // Only the first FID and first alignment of each column are used for that
                    // view.
                    final int fid = columnInfo.m_arrFID.get(0).intValue();
                    arrRowView[j].setTag(AppResources.IdRes.id_quote_tag_fid, fid);
                    arrRowView[j].setTag(AppResources.IdRes.id_quote_tag_hit_cell, view);
                    arrRowView[j].setTag(AppResources.IdRes.id_quote_tag_anchor_view, view);
                    arrRowView[j].setOnClickListener(mOnFieldClickListener);
                    arrRowView[j].setHAlignment(columnInfo.m_arrAlign.get(0));
                    mColumnList.add(arrRowView[j]);
                }
            }
            // Every grid except the last gets the separator gap. With three symbols, grids 0 and 1
            // have the right margin and grid 2 has none.
            mHeaderLayout.addView(view, i < mSymbolCount - 1 ? gridLayoutParams : gridLayoutParamsNoSep);
        }
    }

    /**
     * mSymbolIdxDefFields is rebuilt from scratch. The tag index returned by each grid becomes the
     * starting index of the next, so grids must be bound in order from 0.
     */
    public void bindSymbols(PagedRowSource model, int visibleIndex) {
        mSymbolIdxDefFields.clear();
        int tagIndex = 0;
        for (int i = 0; i < mSymbolCount; i++) {
            tagIndex = bindSymbol(model, visibleIndex + i, tagIndex, i);
        }
    }

    /**
     * Returns the tag index after this grid's title and info columns, for the next grid to start
     * from.
     */
    private int bindSymbol(PagedRowSource model,
                           int rowIndex,
                           int tagIndex, int symbolIndex) {
        TradeDataSource IDisplay = model.getRow(rowIndex);
        int resultTagIndex;
        // The full bind path runs only for a row that exists and reports isEnabled() as false; a
        // null row or any other row takes the else branch.
        if ((IDisplay != null) && (!IDisplay.isEnabled())) {
            mGridViewList.get(symbolIndex).setVisibility(View.VISIBLE);
            // Field 999 of the row is collected so mSymbolIdxDefFields lines up with the grids
            // bound through this branch.
            mSymbolIdxDefFields.add((SymbolIdxDefField) IDisplay.getField(999));
            // Title columns then info columns, each call continuing from the index the previous
            // one returned.
            resultTagIndex = bindColumns(mTitleColumnInfo, IDisplay, tagIndex, rowIndex);
            resultTagIndex = bindColumns(mInfoColumnInfo, IDisplay, resultTagIndex, rowIndex);

            if (symbolIndex < mSymbolIdList.size()) {
                // The symbol id remembers which model row it shows, so a click on it can be traced
                // back to that row.
                mSymbolIdList.get(symbolIndex).setTag(AppResources.IdRes.id_quote_tag_data_index, new Integer(rowIndex));
            }
            SettleState settleState = SettleState.StopTrading;
            if (mSettleBGViewList != null && mSettleBGViewList.size() > symbolIndex) {
                settleState = IDisplay.getSchema();
            }
            // Hint texts follow the row's settle state, and subclasses are then notified through
            // onRowDataBound.
            updateHintText(IDisplay.getSchema(), IDisplay, symbolIndex);
            onRowDataBound(symbolIndex, IDisplay.getSchema(), IDisplay);
            bindSymbolIdAndMarket(IDisplay, symbolIndex);
        } else {
            // The column tag index is still advanced for a grid with no usable row, so later grids
            // keep their positions.
            resultTagIndex = applyColumnVisibility(mTitleColumnInfo, IDisplay, tagIndex);
            resultTagIndex = applyColumnVisibility(mInfoColumnInfo, IDisplay, resultTagIndex);
            updateHintText(SettleState.Invalid, IDisplay, symbolIndex);
            clearSymbolIdAndMarket(symbolIndex);
            // INVISIBLE rather than GONE keeps the grid's share of the width, so the remaining
            // grids do not stretch.
            mGridViewList.get(symbolIndex).setVisibility(View.INVISIBLE);
        }
        return resultTagIndex;
    }

    private void clearSymbolIdAndMarket(int index) {
        if (index < mSymbolIdList.size()) {
            mSymbolIdList.get(index).setText("");
        }
        if (index < mMarketList.size()) {
            mMarketList.get(index).setText("");
        }
    }

    /**
     * The row is cast to QuoteRowModel, so rows reaching this branch must be of that type.
     */
    private void bindSymbolIdAndMarket(TradeDataSource IDisplay, int symbolIndex) {
        QuoteRowModel quoteRowModel = (QuoteRowModel) IDisplay;
        if (symbolIndex < mSymbolIdList.size()) {
            if (symbolIndex == 0) {
                mSymbolIdList.get(symbolIndex).setText(quoteRowModel.getDisplaySymbolID());
            } else {
                mSymbolIdList.get(symbolIndex).setText(quoteRowModel.getDisplaySymbolID());
            }
        }
        if (symbolIndex <= mMarketList.size()) {
            StockDetail symbolInfo = quoteRowModel.getSymbolInfo();
            int descId = 0;
            // With no symbol info, or no description resource for its exchange and market, the
            // market label is hidden and cleared.
            if (symbolInfo != null) {
                descId = QuoteUtils.getExchangeDescResId(symbolInfo.getExchange(), symbolInfo.getMarket());
            }
            if (descId != 0) {
                mMarketList.get(symbolIndex).setVisibility(View.VISIBLE);
                mMarketList.get(symbolIndex).setText(descId);
            } else {
                mMarketList.get(symbolIndex).setVisibility(View.GONE);
                mMarketList.get(symbolIndex).setText("");
            }
        }
    }

    @Override
    protected void onBindColumn(FieldTextView tv, Field column, int columnFID, int columnIndex) {
        if (columnFID == 79) {
            // Appends a percent sign to non-blank values that lack one. For example, "1.25"
            // becomes "1.25%" and "1.25%" stays as it is. The Field object itself is changed, so
            // the suffix is already there on the next pass.
            if ((column != null) && (!QuoteFormatUtil.isBlankValue(column.value))) {
                if ('%' != ((column.value.charAt(column.value.length() - 1)))) {
                    column.value += "%";
                }
            }
        } else if (columnFID == 2) {
            // With no colour set on the field, UI colouring is turned off and the field is painted
            // white. Any field that already has a colour keeps UI colouring on.
            if ((column != null) && (column.optionalColor == 0)) {
                tv.setUIColorEnabled(false);
                column.optionalColor = AppResources.ColorRes.color_default_white;
            } else {
                tv.setUIColorEnabled(true);
            }
        }
    }

    @Override
    protected void setHeaderHintText(boolean bHasSettle, String szText, int columnIndex) {
        if (mHeaderHintTextList != null && columnIndex < mHeaderHintTextList.size()) {
            if (!bHasSettle || DjHelper.isNullOrEmpty(szText)) {
                mHeaderHintTextList.get(columnIndex).setVisibility(View.GONE);
            } else {
                mHeaderHintTextList.get(columnIndex).setVisibility(View.VISIBLE);
                mHeaderHintTextList.get(columnIndex).setText(szText);
            }
        }
    }

    @Override
    protected void setInfoHintText(boolean bHasSettle, String szText, int columnIndex) {
        if (mInfoHintTextList != null && columnIndex < mInfoHintTextList.size()) {
            if (bHasSettle) {
                mInfoHintTextList.get(columnIndex).setVisibility(View.VISIBLE);
                mInfoHintTextList.get(columnIndex).setText(szText);
            } else {
                mInfoHintTextList.get(columnIndex).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Empty hook called after a grid's row is bound; subclasses override it for extra per-grid
     * work.
     */
    protected void onRowDataBound(int columnIndex, SettleState settleState, TradeDataSource data) {
    }
}
