/*
 * Lays out several symbols side by side in one quote row, each with its own header and info column
 * views, and binds consecutive data rows to them. After construction, callers set the column
 * configs, listeners and display flags, then call setupViews, which inflates one block per symbol
 * and appends its title and then its info column views to the shared mColumnList. bindSymbols
 * walks the symbols in the same order and passes the running column index from one to the next, so
 * each symbol's data lands on its own block. Rows that are null or report enabled get their block
 * hidden and their column visibility reset instead of values.
 */
package com.garnebex.djcoreview.view.quote.row;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.field.MultipleLineTextField;
import com.garnebex.djcore.field.SymbolIdxDefField;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoretrade.base.TradeDataSource;
import com.garnebex.djcoreview.view.ResourceIds.DrawableRes;
import com.garnebex.djcoreview.view.ResourceIds.IdRes;
import com.garnebex.djcoreview.view.quote.column.ColumnInfo;
import com.garnebex.djcoreview.view.quote.column.PagedRowSource;
import com.garnebex.djcoreview.view.quote.QuoteUtils;
import com.garnebex.djcoreview.widget.text.FieldTextView;
import com.garnebex.djcoreview.widget.text.SettleHintTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Def row for multiple symbols side by side.
 */

public class MultiSymbolInfoRow extends BaseQuoteRow {
    /**
     * Root inflated in createView, which the base constructor calls before mSymbolCount is set.
     */
    private View mView;

    private int mSymbolCount;
    private List<View> mSymbolRootViewList;
    private List<View> mSymbolContentViewList;
    /**
     * Holds each symbol's header layout, which receives the status background when the symbol is
     * not StopTrading.
     */
    private List<View> mHeaderSettleBgList;
    private List<TextView> mInfoHintTextList;
    private boolean mShowFieldName;
    private ColorPair mRowColorPair;
    private int mSettleHintTextWidth;
    /**
     * Gets one SettleHintTextView per id-2 column and is indexed by symbol position in
     * setHeaderHintText.
     */
    private List<SettleHintTextView> mHeaderHintTextList;
    private int mHintTextHeight;

    /**
     * symbolCount fixes how many symbol blocks setupViews builds and how many data rows one
     * bindSymbols call reads.
     */
    public MultiSymbolInfoRow(Context context, int symbolCount) {
        super(context);
        mSymbolCount = symbolCount;

        mUpDownSignWidth = QuoteUtils.getEstimatedColumnWidth(context);
        mSettleHintTextWidth = ThemeManager.getInstance().getDimensionPixels(com.garnebex.djcoreview.view.ResourceIds.DimenIds.quote_settle_hint_text_width);
        // Hint height comes from the same two-line, font-3 setup the column views use, so header
        // hints match their height.
        mHintTextHeight = measureRowHeight(mContext);
    }

    @Override
    protected void createView() {
        mView = LayoutInflater.from(mContext).inflate(com.garnebex.djcoreview.view.ResourceIds.LayoutIds.layout_quote_info_row, null);
    }

    public View getView() {
        return mView;
    }

    /**
     * Must run after setTitleColumnInfo, setInfoColumnInfo, setOnFieldClickListener,
     * setShowFieldName and setHScrollViewTouchListener, because the views it builds copy those
     * values when created; both column configs must be non-null.
     */
    public void setupViews() {
        mHeaderHintTextList = new ArrayList<>();
        mInfoHintTextList = new ArrayList<>();
        mSymbolRootViewList = new ArrayList<>();
        mSymbolContentViewList = new ArrayList<>();
        mHeaderSettleBgList = new ArrayList<>();

        mRootView = mView.findViewById(IdRes.id_quote_info_row_root);
        mHeaderLayout = mView.findViewById(IdRes.id_quote_info_row_header_container);
        ViewGroup.LayoutParams params = mHeaderLayout.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mHeaderLayout.setLayoutParams(params);
        mInfoLayout = mView.findViewById(IdRes.id_quote_info_row_info_container);

        mHsv = mView.findViewById(IdRes.id_quote_info_row_hsv);
        // The horizontal scroller is hidden; symbol blocks sit in the header layout, which is
        // stretched to full width above.
        mHsv.setPadingEnabled(false);
        mHsv.setOnTouchListener(mHScrollViewTouchListener);
        mHsv.setVisibility(View.GONE);

        mView.findViewById(IdRes.id_quote_info_row_header_hint_text).setVisibility(View.GONE);
        mView.findViewById(IdRes.id_quote_info_row_info_hint_text).setVisibility(View.GONE);

        Drawable divider = ViewUtils.getDrawable(mContext, DrawableRes.divider_quote_info_row_multi_symbol);
        mHeaderLayout.setDividerDrawable(divider);
        // Dividers go before, between and after the symbol blocks.
        mHeaderLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_BEGINNING | LinearLayout.SHOW_DIVIDER_MIDDLE | LinearLayout.SHOW_DIVIDER_END);
        addSymbolViews(mHeaderLayout);
    }

    public void setShowFieldName(boolean showFieldName) {
        mShowFieldName = showFieldName;
    }

    public void setRowColorPair(ColorPair colorPair) {
        mRowColorPair = colorPair;
    }

    /**
     * Estimates the height of a two-line, font-3 FieldTextView and rounds down, so an estimate of
     * 37.6 px gives 37.
     */
    public static int measureRowHeight(Context context) {
        FieldTextView textView = new FieldTextView(context);
        int lineNum = 2;

        textView.setLineNum(lineNum);
        textView.setUIFont(3);

        float floatHeight = textView.getEstHeight();
        return (int) Math.floor(floatHeight);
    }

    /**
     * For each symbol, inflates a block and records its hint text, status background view, content
     * view and header layout at that symbol's position in the matching lists. Title column views
     * are added before info column views, the order bindSymbol reads them in.
     */
    public void addSymbolViews(LinearLayout container) {
        for (int symbolIndexInRow = 0; symbolIndexInRow < mSymbolCount; symbolIndexInRow++) {
            ViewGroup symbolContainer = (ViewGroup) LayoutInflater.from(mContext).inflate(com.garnebex.djcoreview.view.ResourceIds.LayoutIds.layout_quote_info_row_multi_symbol, null);

            ViewGroup symbolContent = (ViewGroup) symbolContainer.findViewById(com.garnebex.djcoreview.view.ResourceIds.IdRes.id_quote_info_row_multi_symbol_content);
            LinearLayout symbolHeader = symbolContainer.findViewById(com.garnebex.djcoreview.view.ResourceIds.IdRes.id_quote_info_row_multi_symbol_header);
            LinearLayout infoContainer = symbolContainer.findViewById(com.garnebex.djcoreview.view.ResourceIds.IdRes.id_quote_info_row_multi_symbol_info);
            TextView hintText = symbolContainer.findViewById(com.garnebex.djcoreview.view.ResourceIds.IdRes.id_quote_info_row_multi_symbol_info_settle_text);
            View segmentView = symbolContainer.findViewById(com.garnebex.djcoreview.view.ResourceIds.IdRes.id_quote_info_row_multi_symbol_settle_bg);

            mInfoHintTextList.add(hintText);
            mSettleBGViewList.add(segmentView);
            mSymbolContentViewList.add(symbolContent);
            mHeaderSettleBgList.add(symbolHeader);
            addColumnViews(mTitleColumnInfo, symbolHeader, symbolContent);
            addColumnViews(mInfoColumnInfo, infoContainer, symbolContent);

            // Width 0 with weight 1 gives every symbol block an equal share of the row width.
            LinearLayout.LayoutParams symbolParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            container.addView(symbolContainer, symbolParams);

            mSymbolRootViewList.add(symbolContainer);
        }
    }

    /**
     * Creates one FieldTextView per ColumnInfo from its first entry only, while binding advances
     * one index per field id, so views and binding stay aligned when each ColumnInfo holds a
     * single field. Each view is tagged with the symbol's content view, with itself and with its
     * field id.
     */
    private void addColumnViews(List<ColumnInfo> columnInfo, LinearLayout container, View symbolContainer) {
        LinearLayout.LayoutParams stretchFullLayoutParams = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        for (int i = 0; i < columnInfo.size(); i++) {
            ColumnInfo info = columnInfo.get(i);
            int fieldId = info.m_arrFID.get(0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1f);

            FieldTextView columnTextView = new FieldTextView(mContext);

            columnTextView.setTag(IdRes.id_quote_tag_hit_cell, symbolContainer);
            columnTextView.setTag(IdRes.id_quote_tag_anchor_view, columnTextView);
            columnTextView.setTag(IdRes.id_quote_tag_fid, fieldId);
            columnTextView.setOnClickListener(mOnFieldClickListener);
            columnTextView.setHAlignment(info.m_arrAlign.get(0));
            columnTextView.setLineNum(2);
            columnTextView.setUIFont(3);


            // With field names on, the view shows the column title until bindColumns sets the data
            // field.
            if (mShowFieldName) {
                MultipleLineTextField field = new MultipleLineTextField();
                field.value = info.m_arrTitleText.get(0);
                columnTextView.setField(field);
            }

            // Id 99999 gets the fixed width measured in the constructor and no weight; every other
            // column shares the remaining width equally.
            if (fieldId == 99999) {
                params.width = mUpDownSignWidth;
                params.weight = 0;
            } else {
                params.width = 0;
                params.weight = 1f;
            }
            params.setMargins(info.m_leftPading, 0, info.m_leftPading, 0);
            mColumnList.add(columnTextView);
            container.addView(columnTextView, params);

            // Each id-2 column is followed by a fixed-size, vertically centered hint text view in
            // the same container.
            if (fieldId == 2) {
                SettleHintTextView hintTextView = new SettleHintTextView(mContext);

                LinearLayout.LayoutParams hintTextParams = new LinearLayout.LayoutParams(mSettleHintTextWidth, mHintTextHeight);
                hintTextParams.gravity = Gravity.CENTER_VERTICAL;
                container.addView(hintTextView, hintTextParams);

                mHeaderHintTextList.add(hintTextView);
            }
        }
    }

    public void setSymbolBackgroundColor(int color) {
        for (int i = 0; i < mSymbolContentViewList.size(); i++) {
            mSymbolContentViewList.get(i).setBackgroundColor(color);
        }
    }

    /**
     * Binds rows dataIndex through dataIndex + mSymbolCount - 1, one per symbol; with three
     * symbols and dataIndex 6 it reads rows 6, 7 and 8. mSymbolIdxDefFields is rebuilt and holds
     * only the symbols bound with data.
     */
    public void bindSymbols(PagedRowSource dataSetPager, int dataIndex) {
        mSymbolIdxDefFields.clear();

        int columnIndex = 0;
        for (int symbolIndexInRow = 0; symbolIndexInRow < mSymbolCount; symbolIndexInRow++) {
            columnIndex = bindSymbol(dataSetPager, dataIndex + symbolIndexInRow, columnIndex, symbolIndexInRow);
        }
    }

    private int bindSymbol(PagedRowSource dataSource, int dataIndex, int columnIndex, int symbolIndexInRow) {
        int resultColumnIndex;
        // A null or enabled row takes this branch: the block is made INVISIBLE so the row keeps
        // its layout, column visibility is reset without values, and the hint uses
        // SettleState.Invalid.
        TradeDataSource tradeDataSource = dataSource.getRow(dataIndex);
        if (tradeDataSource == null || tradeDataSource.isEnabled()) {
            if (symbolIndexInRow < mSymbolRootViewList.size()) {
                mSymbolRootViewList.get(symbolIndexInRow).setVisibility(View.INVISIBLE);
            }

            columnIndex = applyColumnVisibility(mTitleColumnInfo, tradeDataSource, columnIndex);
            resultColumnIndex = applyColumnVisibility(mInfoColumnInfo, tradeDataSource, columnIndex);

            updateHintText(SettleState.Invalid, tradeDataSource, symbolIndexInRow);
        } else {
            if (symbolIndexInRow < mSymbolRootViewList.size()) {
                mSymbolRootViewList.get(symbolIndexInRow).setVisibility(View.VISIBLE);
            }

            // Field 999 is cast to SymbolIdxDefField, so a field of another type here throws.
            mSymbolIdxDefFields.add((SymbolIdxDefField) tradeDataSource.getField(999));

            columnIndex = bindColumns(mTitleColumnInfo, tradeDataSource, columnIndex, dataIndex);
            resultColumnIndex = bindColumns(mInfoColumnInfo, tradeDataSource, columnIndex, dataIndex);

            if (mSettleBGViewList != null && mSettleBGViewList.size() > symbolIndexInRow) {

                // A StopTrading symbol gets the status color on its separate settle background
                // view; any other state colors the header layout instead.
                if (tradeDataSource.getSchema() == SettleState.StopTrading)//交易status判斷
                {
                    setSymbolStatusBackground(mSettleBGViewList.get(symbolIndexInRow), tradeDataSource.getSchema(), tradeDataSource);
                } else {
                    setSymbolStatusBackground(mHeaderSettleBgList.get(symbolIndexInRow), tradeDataSource.getSchema(), tradeDataSource);
                }
            }

            updateHintText(tradeDataSource.getSchema(), tradeDataSource, symbolIndexInRow);
            // Runs after updateHintText and colors the info hint with the same status color logic,
            // transparent when no status applies.
            setInfoHintBackground(symbolIndexInRow, tradeDataSource.getSchema(), tradeDataSource);
        }
        return resultColumnIndex;
    }

    protected void setInfoHintBackground(int symbolIndexInRow, SettleState schema, TradeDataSource source) {
        int bgColor = getStatusBackgroundColor(schema, source);
        mInfoHintTextList.get(symbolIndexInRow).setBackgroundColor(bgColor);
    }

    @Override
    protected void setHeaderHintText(boolean visible, String text, int symbolIndexInRow) {
        // Out-of-range positions are ignored; hiding uses INVISIBLE, so the space stays and the
        // old text is kept.
        if (mHeaderHintTextList != null && symbolIndexInRow < mHeaderHintTextList.size()) {
            if (visible) {
                mHeaderHintTextList.get(symbolIndexInRow).setVisibility(View.VISIBLE);
                mHeaderHintTextList.get(symbolIndexInRow).setText(text);
            } else {
                mHeaderHintTextList.get(symbolIndexInRow).setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void setInfoHintText(boolean visible, String text, int symbolIndexInRow) {
        // Same rules as the header hint, applied to the per-symbol info hint view.
        if (mInfoHintTextList != null && symbolIndexInRow < mInfoHintTextList.size()) {
            if (visible) {
                mInfoHintTextList.get(symbolIndexInRow).setVisibility(View.VISIBLE);
                mInfoHintTextList.get(symbolIndexInRow).setText(text);
            } else {
                mInfoHintTextList.get(symbolIndexInRow).setVisibility(View.INVISIBLE);
            }
        }
    }
}
