/*
 * Adapts the T-quote list so that in row modes 4 and 5 each list row shows one strike: call fields
 * in the call row, the strike price view, and put fields in the put row. The data entry is cast to
 * MonthOptionAdapter and its rows to MonthOptionItem, so those types are required there. List
 * position p binds flat rows 2p (call) and 2p+1 (put). Other row modes fall through to
 * TradeChartAdapter. mExecurise, set through setExercisePrice, highlights the matching strike text
 * and is also the target that a double tap on the price centers on.
 */
package com.garnebex.djmodequote;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.trade.option.OptionPairRow;
import com.garnebex.djcore.field.SymbolIdxDefField;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoretrade.base.TradeDataSource;
import com.garnebex.djcoreview.view.quote.TradeChartAdapter;
import com.garnebex.djcoreview.view.quote.column.ColumnInfo;
import com.garnebex.djcoreview.view.quote.column.QuoteRowViews.Holder;
import com.garnebex.djcoreview.widget.listview.QuoteHorizontalScrollView;
import com.garnebex.djcoreview.widget.listview.TQuoteView;
import com.garnebex.djcoreview.widget.text.AutoFitTextView;
import com.garnebex.djcoreview.widget.text.FieldTextView;

import java.util.ArrayList;
import java.util.List;

public class StrikePriceQuoteAdapter extends TradeChartAdapter {

    /**
     * Android requires every view type to be below this count, so pair types 4 and 5 fit.
     */
    public static final int VIEW_TYPE_COUNT = 6;
    /**
     * Strike price compared ignoring case against each pair's strike; it starts empty.
     */
    protected String mExecurise = "";
    protected DoubleClickListener mDoubleClickOnTouchListener;

    public StrikePriceQuoteAdapter(Context context, String schema, boolean isPutSideFrozen, boolean enablePaddingOnScrollView, boolean enableHintText) {
        super(context, schema, isPutSideFrozen, enablePaddingOnScrollView, enableHintText);
        mDoubleClickOnTouchListener = new DoubleClickListener(context);
        // Hint text is turned off here whatever enableHintText was passed.
        setEnableHintText(false);
    }

    /**
     * Touch listener for the strike price view that reacts only to double taps.
     */
    public class DoubleClickListener implements View.OnTouchListener {
        GestureDetector mGestureDetector;
        Context mContext;

        public DoubleClickListener(Context context) {
            mContext = context;
            // GestureDetector needs a full OnGestureListener, and every callback here declines the
            // event.
            mGestureDetector = new GestureDetector(mContext, new GestureDetector.OnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return false;
                }

                @Override
                public void onShowPress(MotionEvent e) {

                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return false;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    return false;
                }

                @Override
                public void onLongPress(MotionEvent e) {

                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    return false;
                }
            });
            mGestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    return false;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {

                    if (mListView == null) {
                        return false;
                    }

                    // Center the row of the current exercise price in the list
                    int index = ((MonthOptionAdapter) mDataEntry).indexOfSymbol2(mExecurise);
                    // The index is a pair index, which matches the list position because each list
                    // row holds one pair; an unknown strike gives 0, the top row. For example, a
                    // list 800 px high with a first child 60 px high gives a top offset of 370;
                    // with no children the row height stays 0 and the offset is 400.
                    int listViewHeight = mListView.getHeight();
                    int listViewRowHeight = 0;
                    if (mListView.getChildCount() > 0) {
                        listViewRowHeight = mListView.getChildAt(0).getHeight();
                    }
                    mListView.setSelectionFromTop(index, listViewHeight / 2 - listViewRowHeight / 2);
                    return false;
                }

                @Override
                public boolean onDoubleTapEvent(MotionEvent e) {
                    return false;
                }
            });
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returns false so the price view's own click handling still sees every event.
            mGestureDetector.onTouchEvent(event);
            return false;
        }
    }

    @Override
    public int getCount() {
        // While isClearAllRow is set the list stays empty; the next notifyDataSetChanged() clears it.
        if (mDataEntry == null || isClearAllRow) {
            return 0;
        }

        // Row modes 4 and 5 show a call/put pair per list row
        if (mCurrentRowMode == 4 || mCurrentRowMode == 5) {
            // Rounding up keeps an unpaired last row, so 7 flat rows give 4 list rows.
            return (int) Math.ceil(mDataEntry.getRefedRowCount() / 2.0f);
        }

        return super.getCount();
    }

    @Override
    protected View createRowView(Holder holder, int rowMode) {
        View contentView;
        // Pair rows get their own layout, and their holder lists start empty and are filled below.
        if (rowMode == 4 || rowMode == 5) {
            contentView = mLayoutInflater.inflate(R.layout.layout_t_quote_info_row, null);
            holder.mSymbolIdxDefFields = new ArrayList<>();
            holder.mColumnList = new ArrayList<>();
            holder.mPriceChangeList = new ArrayList<>();
            holder.mSettleBGViewList = new ArrayList<>();
            holder.mPriceView = (AutoFitTextView) contentView.findViewById(R.id.id_t_quote_price);
            // Hooks the double-tap centering onto the strike price view.
            holder.mPriceView.setOnTouchListener(mDoubleClickOnTouchListener);
            holder.mHeaderLayout = (LinearLayout) contentView.findViewById(R.id.id_t_quote_call_row);
            holder.mInfoLayout = (LinearLayout) contentView.findViewById(R.id.id_t_quote_put_row);
            holder.mHsv = (QuoteHorizontalScrollView) contentView.findViewById(R.id.id_t_quote_put_horizontalScrollView);
            holder.mHsv.setPadingEnabled(mEnableFieldScroll);
            // Under the put-side tag key the put scroll view is marked true and the call one false
            // below.
            holder.mHsv.setTag(R.id.id_quote_tag_is_put_side, new Boolean(true));
            if (mEnableFieldScroll) {
                holder.mHsv.setOnScrollListener(mContentScrollListener);
            }
            holder.mCallScrollView = (QuoteHorizontalScrollView) contentView.findViewById(R.id.id_t_quote_call_horizontalScrollView);
            holder.mCallScrollView.setPadingEnabled(mEnableFieldScroll);
            // The call side starts scrolled to its end.
            holder.mCallScrollView.setAutoScrollToEnd(true);
            holder.mCallScrollView.setTag(R.id.id_quote_tag_is_put_side, new Boolean(false));
            if (mEnableFieldScroll) {
                holder.mCallScrollView.setOnScrollListener(mContentScrollListener);
            }
            ImageView priceChangeSign = new ImageView(mContext);
            // Width is five up/down-sign widths, -1 is MATCH_PARENT height, and the bottom aligns
            // with the header container.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mUpDownSignWidth * 5, -1);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.id_quote_info_row_header_container);
            holder.mPriceChangeList.add(priceChangeSign);
            ((RelativeLayout) contentView).addView(priceChangeSign, params);
            if (mTitleColumnInfo != null) {
                // Title columns go into the call row and info columns into the put row, both
                // appended to the same mColumnList, so put fields follow call fields. bindRowData
                // relies on this by passing the index reached after the call columns as the put
                // start.
                buildColumnViews(contentView, holder.mHeaderLayout, holder.mColumnList, mTitleColumnInfo);
            }
            if (mInfoColumnInfo != null) {
                buildColumnViews(contentView, holder.mInfoLayout, holder.mColumnList, mInfoColumnInfo);
            }
            // Index 0 is the call row and index 1 the put row; bindRowData reads the backgrounds
            // by those positions.
            holder.mSettleBGViewList.add(holder.mHeaderLayout);
            holder.mSettleBGViewList.add(holder.mInfoLayout);
            contentView.setTag(holder);
        } else {
            contentView = super.createRowView(holder, rowMode);
        }
        return contentView;
    }

    public String getExercisePrice() {
        return mExecurise;
    }

    public void setExercisePrice(String price) {
        this.mExecurise = price;
    }

    /**
     * Builds one vertical container per column and one FieldTextView per field id, appending each
     * view to fieldList in column order.
     */
    protected void buildColumnViews(View ancestor, LinearLayout container, List<FieldTextView> fieldList, List<ColumnInfo> columnList) {
        for (ColumnInfo column : columnList) {
            LinearLayout fieldContainer = new LinearLayout(mContext);
            fieldContainer.setOrientation(LinearLayout.VERTICAL);
            // One LayoutParams object is shared by every field of the column; the margins set
            // inside the loop are the same each time.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(column.m_nWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            for (int i = 0; i < column.m_arrFID.size(); i++) {
                FieldTextView fieldView = new FieldTextView(mContext);
                // Field ids 8 and 9 get a filled background.
                if (column.m_arrFID.get(i) == 8 || column.m_arrFID.get(i) == 9) {
                    fieldView.setFillBackgroundEnable(true);
                }
                fieldView.setTag(R.id.id_quote_tag_fid, Integer.valueOf(column.m_arrFID.get(i)));
                // Each view is tagged with its field id, the whole row view as hit cell, and
                // itself as anchor.
                fieldView.setTag(R.id.id_quote_tag_hit_cell, ancestor);
                fieldView.setTag(R.id.id_quote_tag_anchor_view, fieldView);
                fieldView.setHAlignment(column.m_arrAlign.get(i));
                fieldView.setUIFont(2);
                fieldView.setOnClickListener(this);
                params.setMargins(column.m_leftPading, 0, mFieldPadding, 0);
                fieldList.add(fieldView);
                int fieldSize = column.m_arrFID.size();
                // In a column with two or more fields each field gets one line; a single-field
                // column lets its field use two.
                fieldView.setLineNum(fieldSize >= 2 ? 1.0f : 2.0f);
                fieldContainer.addView(fieldView, params);
            }
            container.addView(fieldContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected void bindView(Holder holder, View view, int viewType, int pos) {
        // pos is the list position. The pair's call row sits at flat index pos * 2 and its put row
        // at pos * 2 + 1, so pos 3 reads flat rows 6 and 7.
        if (viewType == 4 || viewType == 5) {
            // Colors alternate by list position.
            view.setBackgroundColor(pos % 2 == 0 ? mRowColorPair.foreground : mRowColorPair.background);
            updateHorizontalScroll(holder);
            setNotifyDataSetChangedListener(holder);
            TradeDataSource row = mDataEntry.getRow(pos * 2);
            bindRowData(holder, pos * 2, row);
            // Both scroll views and both layouts carry the list position.
            holder.mHsv.setTag(pos);
            holder.mInfoLayout.setTag(R.id.id_quote_tag_data_index, pos);
            holder.mCallScrollView.setTag(pos);
            holder.mHeaderLayout.setTag(R.id.id_quote_tag_data_index, pos);
        } else {
            super.bindView(holder, view, viewType, pos);
        }
    }

    /**
     * Brings the call-side scroll view to the shared scroll position.
     */
    private void setNotifyDataSetChangedListener(final Holder holder) {

        // Wait for layout before syncing the call side scroll position
        if (holder.mCallScrollView.getWidth() == 0) {
            holder.mCallScrollView.post(new Runnable() {
                @Override
                public void run() {
                    setNotifyDataSetChangedListener(holder);
                }
            });
        } else {
            // With ENABLE_PATENT the listener's call-side x is used as is; otherwise the shared
            // scroll x is mirrored. For example, a header 1000 wide, a scroll view 600 wide and a
            // scroll x of 100 give 1000 - 600 - 100 = 300. With no listener the value starts at 0.
            int padding = mContentScrollListener != null ? (AppConfig.ENABLE_PATENT ? ((TQuoteView.TQuoteScrollSyncListener) mContentScrollListener).getCallSideX() : ((TQuoteView.TQuoteScrollSyncListener) mContentScrollListener).getScrollX()) : 0;
            if (!AppConfig.ENABLE_PATENT) {
                padding = holder.mHeaderLayout.getWidth() - holder.mCallScrollView.getWidth() - padding;
            }

            // Skips the scroll call when the view is already in place.
            if (holder.mCallScrollView.getScrollX() != padding) {
                holder.mCallScrollView.onOverScrolled(padding, 0, true, true);
            }
        }
    }

    /**
     * In pair modes a flat index is mapped to its list child and rounded down to the call row, so
     * the whole pair is rebound. For example, flat 7 with first visible position 2 gives child 1
     * and pos 6. Children off screen come back null and are skipped.
     */
    @Override
    public void refreshRow(int flatIdx) {
        if (mListView == null) {
            return;
        }
        int firstPos = mListView.getFirstVisiblePosition();
        int posInListView = flatIdx - firstPos;
        int pos = flatIdx;
        if (getColorPair(mCurrentRowMode)) {
            posInListView = (int) Math.floor(flatIdx / 2.0f) - firstPos;
            pos = flatIdx % 2 == 0 ? flatIdx : flatIdx - 1;
        }
        View v = mListView.getChildAt(posInListView);
        if (v != null) {
            bindRowData((Holder) v.getTag(), pos, mDataEntry.getRow(pos));
        }
    }


    /**
     * In pair modes rowIdx is the call row and rowIdx + 1 the put row.
     */
    @Override
    protected void bindRowData(Holder holder, int rowIdx, TradeDataSource dataSource) {

        if (mCurrentRowMode != 4 && mCurrentRowMode != 5) {
            super.bindRowData(holder, rowIdx, dataSource);
            return;
        }

        if (dataSource == null) {
            return;
        }

        // A named row only sets the subtitle text and touches no fields.
        if (dataSource.getName() != null && !dataSource.getName().equals("")) {
            holder.mSubtitle.setText(mDataEntry.getRow(rowIdx).getName());
        } else {
            holder.mSymbolIdxDefFields.clear();
            int nextStartIndex = 0;
            // An enabled call row only has column visibility applied, and its put row is not read.
            // A row that is not enabled stores its field 999 and has its values filled.
            if (dataSource == null || dataSource.isEnabled()) {
                nextStartIndex = applyColumnVisibility(mTitleColumnInfo, holder, nextStartIndex);
                applyColumnVisibility(mInfoColumnInfo, holder, nextStartIndex);
            } else {
                holder.mSymbolIdxDefFields.add((SymbolIdxDefField) dataSource.getField(999));
                // The index reached after the call columns is where the put columns start in the
                // holder's shared field list.
                int startIndex = fillColumnValues(mTitleColumnInfo, holder, dataSource, nextStartIndex, rowIdx);
                if (holder.mSettleBGViewList.size() > 0) {
                    updateRowBackground(holder.mSettleBGViewList.get(0), dataSource.getSchema(), dataSource);
                }
                TradeDataSource secondDataSource = mDataEntry.getRow(rowIdx + 1);
                // The put row follows the same rule: missing or enabled gets visibility only,
                // otherwise field 999 and values.
                if (secondDataSource == null || secondDataSource.isEnabled()) {
                    applyColumnVisibility(mInfoColumnInfo, holder, startIndex);
                } else {
                    holder.mSymbolIdxDefFields.add((SymbolIdxDefField) secondDataSource.getField(999));
                    fillColumnValues(mInfoColumnInfo, holder, secondDataSource, startIndex, rowIdx + 1);
                    if (holder.mSettleBGViewList.size() > 1) {
                        updateRowBackground(holder.mSettleBGViewList.get(1), secondDataSource.getSchema(), secondDataSource);
                    }
                }
            }
        }
    }

    /**
     * Casts to MonthOptionItem, so rows must come from MonthOptionAdapter. There both halves of a
     * pair carry the same OptionPairRow, so the strike text set for the call row is set again,
     * unchanged, for the put row.
     */
    @Override
    protected int fillColumnValues(List<ColumnInfo> pageDefine, Holder holder, TradeDataSource dataSource, int startIndex, int flatIdx) {

        TradeDataSource item = dataSource;
        OptionPairRow row = ((MonthOptionItem) item).getMonthOptionRow();
        if (row != null) {
            String executePrice = row.getStrikePrice();
            holder.mPriceView.setText(executePrice);
            // The highlight is a case-insensitive match against mExecurise.
            if (executePrice.equalsIgnoreCase(mExecurise)) {
                holder.mPriceView.setTextColor(ViewUtils.getColor(mContext, R.color.t_quote_listview_strike_price_highlight));
            } else {
                holder.mPriceView.setTextColor(ViewUtils.getColor(mContext, R.color.t_quote_listview_strike_price));
            }
        }

        return super.fillColumnValues(pageDefine, holder, dataSource, startIndex, flatIdx);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    /**
     * True for the pair modes, where refreshRow maps flat indices onto half as many list rows.
     */
    private boolean getColorPair(int mode) {
        return mode == 4 || mode == 5;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }
}
