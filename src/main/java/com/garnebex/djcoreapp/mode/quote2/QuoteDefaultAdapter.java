/*
 * Builds and fills the rows of a quote list for several row types. getView either asks
 * createRowView for a new row or reuses convertView, then always finishes in bindView. Types 0 and
 * 1 inflate an info row with fixed title columns and scrollable info columns, and keep their views
 * in a Holder stored as the view's tag. Types 2 and 7 hand building and binding to QuoteInfoRow or
 * MultiSymbolInfoRow objects, which become the tag instead. HeaderScrollListener turns drags on
 * the fixed header into offsets for the shared content scroll listener, and refreshRow rebinds
 * grouped rows starting from their first symbol.
 */
package com.garnebex.djcoreapp.mode.quote2;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoretrade.base.TradeDataSource;
import com.garnebex.djcoreview.chart.TradeChartView;
import com.garnebex.djcoreview.view.quote.TradeChartAdapter;
import com.garnebex.djcoreview.view.quote.column.ColumnInfo;
import com.garnebex.djcoreview.view.quote.column.QuoteRowViews.Holder;
import com.garnebex.djcoreview.view.quote.row.MultiSymbolInfoRow;
import com.garnebex.djcoreview.widget.listview.QuoteHeaderLayout;
import com.garnebex.djcoreview.widget.listview.QuoteHorizontalScrollView;
import com.garnebex.djcoreview.widget.text.AutoFitTextView;
import com.garnebex.djcoreview.widget.text.FieldTextView;
import com.garnebex.djcoreview.widget.text.SettleHintTextView;
import com.garnebex.djcoreview.widget.text.UIFontTextView;

import java.util.ArrayList;

public class QuoteDefaultAdapter extends TradeChartAdapter {

    /**
     * Column height for type 1 rows. Every title and info column in such a row gets this height,
     * and its fields split it evenly.
     */
    private int mMultiRowHeight;

    public QuoteDefaultAdapter(Context context, String style, boolean isNamePriceChart, boolean enableFieldScroll, boolean enableHintText) {
        super(context, style, isNamePriceChart, enableFieldScroll, enableHintText);
        // Resolved to whole pixels once, at construction; getDimensionPixelOffset truncates any
        // fraction.
        mMultiRowHeight = context.getResources().getDimensionPixelOffset(AppResources.DimenRes.dimen_size_68sp);
    }

    @Override
    protected FieldTextView createHeaderFieldView() {
        // Inflating with a null parent drops the root layout params from the XML, so whoever adds
        // this view must supply its own LayoutParams, as createRowView does.
        final FieldTextView view = (FieldTextView) LayoutInflater.from(mContext).inflate(
                AppResources.LayoutRes.layout_quote_mode_quote_default_textview2, null);
        return view;
    }

    @Override
    protected FieldTextView createInfoFieldView() {
        // Uses the same layout as the header fields; subclasses can override either factory
        // separately.
        final FieldTextView view = (FieldTextView) LayoutInflater.from(mContext).inflate(
                AppResources.LayoutRes.layout_quote_mode_quote_default_textview2, null);
        return view;
    }

    @Override
    protected int getDefaultFieldHeight() {
        Resources res = mContext.getResources();
        // The 56sp dimension converted to a pixel offset, so the result depends on the device
        // density and font scale.
        return res.getDimensionPixelOffset(AppResources.DimenRes.dimen_size_56sp);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The view type picks both the build path in createRowView and the bind path in bindView.
        final int type = getItemViewType(position);
        View v = null;
        Holder tag = null;
        if (convertView == null) {
            // The first time a row is created, the parent is recorded as the list view, and it is
            // cast to ListView.
            if (mListView == null) {
                mListView = (ListView) parent;

            }
            // A fresh Holder is always passed to createRowView; types 2 and 7 leave it unused
            // because their views carry a row object as tag.
            tag = new Holder();
            tag.mSymbolIdxDefFields = new ArrayList<>();
            v = createRowView(tag, type);
        } else {
            // On reuse, types 2 and 7 keep tag null because their view tag is a QuoteInfoRow or
            // MultiSymbolInfoRow, so casting it to Holder would throw ClassCastException; bindView
            // must therefore accept a null Holder.
            switch (type) {
                case 2:
                case 7:
                    v = convertView;
                    break;
                default:
                    v = convertView;
                    tag = (Holder) v.getTag();
            }

        }
        // Both new and reused rows are bound here, so every row is bound on each call.
        bindView(tag, v, type, position);
        return v;
    }

    @Override
    protected View createRowView(Holder tag, int type) {
        // Types other than 0, 1, 2, 3 and 7 match no case and return null.
        View view = null;
        switch (type) {
            case 0: {
                view = mLayoutInflater.inflate(AppResources.LayoutRes.layout_quote_info_row2, null);
                // Each list starts empty per row; mColumnList ends up holding the title fields
                // first, then the info fields, in column and FID order.
                tag.mSymbolIdxDefFields = new ArrayList<>();
                tag.mColumnList = new ArrayList<>();
                tag.mPriceChangeList = new ArrayList<>();
                tag.mSettleBGViewList = new ArrayList<>();
                tag.mInfoSettleHintTextList = new ArrayList<>();
                tag.mHeaderLayout = (LinearLayout) view.findViewById(AppResources.IdRes.id_quote_info_row_header_container);
                tag.mInfoLayout = (LinearLayout) view.findViewById(AppResources.IdRes.id_quote_info_row_info_container);
                tag.mHsv = (QuoteHorizontalScrollView) view.findViewById(AppResources.IdRes.id_quote_info_row_hsv);
                tag.mQuoteHeaderLayout = (QuoteHeaderLayout) view.findViewById(AppResources.IdRes.id_quote_info_row_fixed_container);
                // The fixed header forwards fake scrolls only when field scrolling is enabled;
                // otherwise the header does not move the content.
                if (mEnableFieldScroll) {
                    tag.mQuoteHeaderLayout.setOnFakeScrollListener(new HeaderScrollListener(tag.mHsv, tag.mQuoteHeaderLayout,
                            tag.mInfoLayout, mContentScrollListener));
                }
                tag.mHsv.setPadingEnabled(mEnableFieldScroll);
                if (mEnableFieldScroll) {
                    tag.mHsv.setOnScrollListener(mContentScrollListener);
                }
                // A tap anywhere on the info area goes to this adapter's click handler, which can
                // find the row view through the hit-cell tag.
                tag.mInfoLayout.setOnClickListener(this);
                tag.mInfoLayout.setTag(AppResources.IdRes.id_quote_tag_hit_cell, view);
                tag.mHeaderHintText = (SettleHintTextView) view.findViewById(AppResources.IdRes.id_quote_info_row_header_hint_text);
                tag.mHeaderHintText.setDimmed(false);
                tag.mInfoHintText = (AutoFitTextView) view.findViewById(AppResources.IdRes.id_quote_info_row_info_hint_text);
                tag.mRootView = (RelativeLayout) view.findViewById(AppResources.IdRes.id_quote_info_row_root);
                ImageView priceChangeView = new ImageView(mContext);
                // The price change image spans five up/down sign widths at full row height, e.g. a
                // 20px sign width gives 100px; it is added last, so it draws above the root's
                // earlier children.
                RelativeLayout.LayoutParams priceChangeParams = new RelativeLayout.LayoutParams(mUpDownSignWidth * 5,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                tag.mPriceChangeList.add(priceChangeView);
                tag.mRootView.addView(priceChangeView, priceChangeParams);
                // Each title column becomes a vertical LinearLayout holding one FieldTextView per
                // FID; the whole column is the anchor view for its fields.
                if (mTitleColumnInfo != null) {
                    for (ColumnInfo columnInfo : mTitleColumnInfo) {
                        LinearLayout columnLayout = new LinearLayout(mContext);
                        columnLayout.setOrientation(LinearLayout.VERTICAL);
                        for (int j = 0; j < columnInfo.m_arrFID.size(); j++) {
                            FieldTextView fieldView = createHeaderFieldView();
                            fieldView.setTag(AppResources.IdRes.id_quote_tag_fid, columnInfo.m_arrFID.get(j));
                            fieldView.setTag(AppResources.IdRes.id_quote_tag_hit_cell, view);
                            fieldView.setTag(AppResources.IdRes.id_quote_tag_anchor_view, columnLayout);
                            fieldView.setOnClickListener(this);
                            fieldView.setHAlignment(columnInfo.m_arrAlign.get(j));
                            // mFieldHeight of -1 means no fixed height, so the field wraps its
                            // content.
                            int height = mFieldHeight != -1 ? mFieldHeight : LinearLayout.LayoutParams.WRAP_CONTENT;
                            // a column starting with FID 99999 only holds the up/down sign
                            LinearLayout.LayoutParams fieldParams = new LinearLayout.LayoutParams(
                                    columnInfo.m_arrFID.get(0).intValue() == 99999 ? mUpDownSignWidth : columnInfo.m_nWidth, height);
                            tag.mColumnList.add(fieldView);
                            columnLayout.addView(fieldView, fieldParams);
                        }
                        LinearLayout.LayoutParams columnParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        // The margins sit on the column, not on its fields: the column's own left
                        // padding, then the shared mFieldPadding on the right.
                        columnParams.setMargins(columnInfo.m_leftPading, 0, mFieldPadding, 0);
                        tag.mHeaderLayout.addView(columnLayout, columnParams);
                    }
                }
                if (mInfoColumnInfo != null) {
                    for (ColumnInfo columnInfo : mInfoColumnInfo) {
                        LinearLayout columnLayout = new LinearLayout(mContext);
                        columnLayout.setOrientation(LinearLayout.VERTICAL);
                        int height = mFieldHeight != -1 ? mFieldHeight : LinearLayout.LayoutParams.WRAP_CONTENT;
                        // One LayoutParams object is shared by all fields of the column, so the
                        // setMargins call inside the loop sets the same values on it each time.
                        LinearLayout.LayoutParams fieldParams = new LinearLayout.LayoutParams(columnInfo.m_nWidth, height);
                        for (int j = 0; j < columnInfo.m_arrFID.size(); j++) {
                            FieldTextView fieldView = createInfoFieldView();
                            int fid = columnInfo.m_arrFID.get(j).intValue();
                            // FIDs 8 and 9 fill their background.
                            if (fid == 8 || fid == 9) {
                                fieldView.setFillBackgroundEnable(true);
                            }
                            fieldView.setTag(AppResources.IdRes.id_quote_tag_fid, Integer.valueOf(fid));
                            fieldView.setTag(AppResources.IdRes.id_quote_tag_hit_cell, view);
                            // Unlike title fields, an info field is its own anchor view.
                            fieldView.setTag(AppResources.IdRes.id_quote_tag_anchor_view, fieldView);
                            fieldView.setOnClickListener(this);
                            fieldView.setHAlignment(columnInfo.m_arrAlign.get(j));
                            // In info columns the margins go on each field, not on the column as
                            // in the title part.
                            fieldParams.setMargins(columnInfo.m_leftPading, 0, mFieldPadding, 0);
                            tag.mColumnList.add(fieldView);
                            columnLayout.addView(fieldView, fieldParams);
                        }
                        LinearLayout.LayoutParams columnParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        tag.mInfoLayout.addView(columnLayout, columnParams);
                    }
                }
                // Registers the header settle background; like the price change image, it is a
                // one-element list per row.
                tag.mSettleBGViewList.add((LinearLayout) view.findViewById(AppResources.IdRes.id_quote_info_row_header_settle_bg));
                // Storing the Holder as the view tag is what lets getView recover it with getTag()
                // on reuse.
                view.setTag(tag);
                break;
            }
            case 1: {
                // Same skeleton as type 0, but with fixed-height multi-line columns and an
                // optional trade chart.
                view = mLayoutInflater.inflate(AppResources.LayoutRes.layout_quote_info_row2, null);
                tag.mSymbolIdxDefFields = new ArrayList<>();
                tag.mColumnList = new ArrayList<>();
                tag.mPriceChangeList = new ArrayList<>();
                tag.mSettleBGViewList = new ArrayList<>();
                tag.mInfoSettleHintTextList = new ArrayList<>();
                tag.mHeaderLayout = (LinearLayout) view.findViewById(AppResources.IdRes.id_quote_info_row_header_container);
                tag.mInfoLayout = (LinearLayout) view.findViewById(AppResources.IdRes.id_quote_info_row_info_container);
                tag.mHsv = (QuoteHorizontalScrollView) view.findViewById(AppResources.IdRes.id_quote_info_row_hsv);
                tag.mHsv.setPadingEnabled(mEnableFieldScroll);
                // Unlike type 0, the content scroll listener is attached even when field scrolling
                // is disabled.
                tag.mHsv.setOnScrollListener(mContentScrollListener);
                tag.mQuoteHeaderLayout = (QuoteHeaderLayout) view.findViewById(AppResources.IdRes.id_quote_info_row_fixed_container);
                if (mEnableFieldScroll) {
                    tag.mQuoteHeaderLayout.setOnFakeScrollListener(new HeaderScrollListener(tag.mHsv, tag.mQuoteHeaderLayout,
                            tag.mInfoLayout, mContentScrollListener));
                }
                tag.mInfoLayout.setOnClickListener(this);
                tag.mInfoLayout.setTag(AppResources.IdRes.id_quote_tag_hit_cell, view);
                tag.mHeaderHintText = (SettleHintTextView) view.findViewById(AppResources.IdRes.id_quote_info_row_header_hint_text);
                tag.mHeaderHintText.setDimmed(false);
                tag.mInfoHintText = (AutoFitTextView) view.findViewById(AppResources.IdRes.id_quote_info_row_info_hint_text);
                tag.mRootView = (RelativeLayout) view.findViewById(AppResources.IdRes.id_quote_info_row_root);
                LinearLayout chartContainer = (LinearLayout) view.findViewById(AppResources.IdRes.id_quote_info_row_chartview_container);
                ImageView priceChangeView = new ImageView(mContext);
                RelativeLayout.LayoutParams priceChangeParams = new RelativeLayout.LayoutParams(mUpDownSignWidth * 5,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                tag.mPriceChangeList.add(priceChangeView);
                tag.mRootView.addView(priceChangeView, priceChangeParams);
                boolean enlargeMultiLineMode = mEnlargeMultiLineMode;
                LinearLayout.LayoutParams wrapParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                if (mTitleColumnInfo != null) {
                    for (ColumnInfo columnInfo : mTitleColumnInfo) {
                        LinearLayout columnLayout = new LinearLayout(mContext);
                        columnLayout.setOrientation(LinearLayout.VERTICAL);
                        boolean hasChart = false;
                        for (int j = 0; j < columnInfo.m_arrFID.size(); j++) {
                            // FID 30000 is drawn as a trade chart instead of a text field
                            if (columnInfo.m_arrFID.get(j).intValue() == 30000) {
                                if (mIsSupportSymbolChartView) {
                                    tag.mTradeChartView = new TradeChartView(mContext);
                                    tag.mTradeChartView.setOnClickListener(this);
                                    tag.mTradeChartView.setTag(AppResources.IdRes.id_quote_tag_hit_cell, view);
                                    LinearLayout.LayoutParams chartParams = new LinearLayout.LayoutParams(columnInfo.m_nWidth,
                                            LinearLayout.LayoutParams.MATCH_PARENT);
                                    // The chart goes into the separate chart container, sized by
                                    // the column width, not into the column layout.
                                    chartContainer.addView(tag.mTradeChartView, chartParams);
                                    hasChart = true;
                                }
                            } else {
                                FieldTextView fieldView = createHeaderFieldView();
                                fieldView.setTag(AppResources.IdRes.id_quote_tag_fid, columnInfo.m_arrFID.get(j));
                                fieldView.setTag(AppResources.IdRes.id_quote_tag_hit_cell, view);
                                fieldView.setTag(AppResources.IdRes.id_quote_tag_anchor_view, columnLayout);
                                fieldView.setOnClickListener(this);
                                fieldView.setHAlignment(columnInfo.m_arrAlign.get(j));
                                columnLayout.addView(fieldView,
                                        new LinearLayout.LayoutParams(columnInfo.m_arrFID.get(0).intValue() == 99999
                                                ? mUpDownSignWidth : columnInfo.m_nWidth, 0, 1.0F));
                                tag.mColumnList.add(fieldView);
                            }
                        }
                        // A column that produced a chart is not added to the header layout at all.
                        if (hasChart) {
                            continue;
                        }
                        LinearLayout.LayoutParams columnParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT, mMultiRowHeight);
                        columnParams.setMargins(columnInfo.m_leftPading, 0, mFieldPadding, 0);
                        tag.mHeaderLayout.addView(columnLayout, columnParams);
                    }
                }
                if (mInfoColumnInfo != null) {
                    for (ColumnInfo columnInfo : mInfoColumnInfo) {
                        LinearLayout columnLayout = new LinearLayout(mContext);
                        columnLayout.setOrientation(LinearLayout.VERTICAL);
                        // Info fields share one weighted LayoutParams with no margins; the column
                        // takes the margins below, and no anchor tag is set on these fields.
                        LinearLayout.LayoutParams fieldParams = new LinearLayout.LayoutParams(columnInfo.m_nWidth, 0, 1.0F);
                        for (int j = 0; j < columnInfo.m_arrFID.size(); j++) {
                            FieldTextView fieldView = createInfoFieldView();
                            int fid = columnInfo.m_arrFID.get(j).intValue();
                            if (fid == 8 || fid == 9) {
                                fieldView.setFillBackgroundEnable(true);
                            }
                            fieldView.setTag(AppResources.IdRes.id_quote_tag_fid, Integer.valueOf(fid));
                            fieldView.setTag(AppResources.IdRes.id_quote_tag_hit_cell, view);
                            fieldView.setOnClickListener(this);
                            fieldView.setHAlignment(columnInfo.m_arrAlign.get(j));
                            tag.mColumnList.add(fieldView);
                            columnLayout.addView(fieldView, fieldParams);
                        }
                        LinearLayout.LayoutParams columnParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT, mMultiRowHeight);
                        columnParams.setMargins(columnInfo.m_leftPading, 0, mFieldPadding, 0);
                        tag.mInfoLayout.addView(columnLayout, columnParams);
                    }
                }
                tag.mSettleBGViewList.add((LinearLayout) view.findViewById(AppResources.IdRes.id_quote_info_row_header_settle_bg));
                view.setTag(tag);
                break;
            }
            case 7:
                // Multi-symbol rows get all their settings from the adapter, then setupViews is
                // called after every setter.
                MultiSymbolInfoRow manager = new MultiSymbolInfoRow(mContext, mSymbolCount);
                manager.setHScrollViewTouchListener(mHScrollViewTouchListener);
                manager.setUpDownSignWidth(mUpDownSignWidth);
                manager.setTitleColumnInfo(mTitleColumnInfo);
                manager.setInfoColumnInfo(mInfoColumnInfo);
                manager.setShowSymbolStatus(mShowSymbolStatus);
                manager.setEnableHintText(mEnableHintText);
                manager.setRowColorPair(mRowColorPair);
                manager.setOnFieldClickListener(this);
                manager.setupViews();
                view = manager.getView();
                // The row object, not a Holder, becomes the tag; bindView's default branch
                // receives a null Holder when such a view is reused.
                view.setTag(manager);
                break;
            case 2:
                // The same setup as type 7, without a row color pair; binding goes through
                // bindSymbols in bindView.
                QuoteInfoRow infoRow = new QuoteInfoRow(mContext, mSymbolCount);
                infoRow.setHScrollViewTouchListener(mHScrollViewTouchListener);
                infoRow.setUpDownSignWidth(mUpDownSignWidth);
                infoRow.setTitleColumnInfo(mTitleColumnInfo);
                infoRow.setInfoColumnInfo(mInfoColumnInfo);
                infoRow.setShowSymbolStatus(mShowSymbolStatus);
                infoRow.setEnableHintText(mEnableHintText);
                infoRow.setOnFieldClickListener(this);
                infoRow.initRowViews();
                view = infoRow.getRowView();
                view.setTag(infoRow);
                break;
            case 3:
                // Each column counts its width plus padding on both sides: title columns of 100
                // and 80 with padding 8 give 100+16+80+16 = 212.
                int headerWidth = 0;
                int infoWidth = 0;
                if (mTitleColumnInfo != null) {
                    for (ColumnInfo columnInfo : mTitleColumnInfo) {
                        headerWidth += columnInfo.m_nWidth + mFieldPadding * 2;
                    }
                }
                if (mInfoColumnInfo != null) {
                    for (ColumnInfo columnInfo : mInfoColumnInfo) {
                        infoWidth += columnInfo.m_nWidth + mFieldPadding * 2;
                    }
                }
                view = mLayoutInflater.inflate(AppResources.LayoutRes.layout_quote_subtitle_row2, null);
                tag.mSymbolIdxDefFields = new ArrayList<>();
                tag.mRootView = (RelativeLayout) view.findViewById(AppResources.IdRes.id_quote_subtitle_row_root);
                tag.mSubtitleImage = view.findViewById(AppResources.IdRes.id_quote_subtitle_row_icon_text);
                tag.mSubtitle = (UIFontTextView) view.findViewById(AppResources.IdRes.id_quote_subtitle_row_name);
                tag.mSubtitleCenterText = (UIFontTextView) view.findViewById(AppResources.IdRes.id_quote_subtitle_row_name_center_text);
                tag.mHeaderLayout = (LinearLayout) view.findViewById(AppResources.IdRes.id_quote_subtitle_row_header_container);
                tag.mInfoLayout = (LinearLayout) view.findViewById(AppResources.IdRes.id_quote_subtitle_row_info_container);
                tag.mHsv = (QuoteHorizontalScrollView) view.findViewById(AppResources.IdRes.id_quote_subtitle_row_hsv);
                tag.mHsv.setOnScrollListener(mContentScrollListener);
                // One header text view spans the summed title width and one info text view spans
                // the summed info width, so the subtitle text runs across all columns.
                FieldTextView headerTextView = new FieldTextView(mContext);
                headerTextView.setUIFont(2);
                headerTextView.setLineNum(2.0F);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(headerWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                tag.mHeaderLayout.addView(headerTextView, layoutParams);
                LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(infoWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                FieldTextView infoTextView = new FieldTextView(mContext);
                infoTextView.setLineNum(2.0F);
                infoTextView.setUIFont(0);
                tag.mInfoLayout.addView(infoTextView, infoParams);
                view.setTag(tag);
                break;
        }
        return view;
    }

    @Override
    protected void bindView(Holder tag, View view, int type, int position) {
        switch (type) {
            case 2:
                // A type 2 row shows mSymbolCount symbols, starting at position * mSymbolCount:
                // with 3 symbols per row, row 4 starts at symbol 12.
                QuoteInfoRow infoRow = (QuoteInfoRow) view.getTag();
                // The symbol status flag is set again on every bind, so a change in the adapter
                // reaches rows that were built earlier.
                infoRow.setShowSymbolStatus(mShowSymbolStatus);
                infoRow.bindSymbols(mDataEntry, position * mSymbolCount);
                break;
            default:
                super.bindView(tag, view, type, position);
                // Checks tag for null because reused type 7 rows pass none; even rows get the
                // foreground color of the pair and odd rows the background color.
                if (tag != null && tag.mInfoHintText != null) {
                    tag.mInfoHintText.setBackgroundColor(
                            position % 2 == 0 ? mRowColorPair.foreground :
                                    mRowColorPair.background);
                }
                break;
        }
    }

    @Override
    protected void onBindField(FieldTextView t, Field field, int type, int position) {
        // For type 2, only a field with no optional color (0) gets the white default; a color that
        // is already set is kept.
        if (type == 2) {
            if (field != null && field.optionalColor == 0) {
                field.optionalColor = AppResources.ColorRes.color_default_white;
            }
        } else if (type == 1) {
            // For type 1, the optional color is always replaced, whatever it was; both branches
            // change the passed Field before the superclass binds it.
            if (field != null) {
                field.setOptionalColor(AppResources.ColorRes.color_default_FFB3B3B3);
            }
        }
        super.onBindField(t, field, type, position);
    }

    /**
     * Lets a drag on the non-scrolling header drive the row's content scroll, so the header and
     * the info columns move together.
     */
    class HeaderScrollListener implements QuoteHeaderLayout.FakeScrollListener {

        private QuoteHorizontalScrollView mScrollView;
        private View mContainerLayout;
        private View mInfoLayout;
        private QuoteHorizontalScrollView.ScrollListener mScrollListener;

        public HeaderScrollListener(QuoteHorizontalScrollView scrollView
                , View containerLayout, View infoLayout, QuoteHorizontalScrollView.ScrollListener scrollListener) {
            mScrollView = scrollView;
            mContainerLayout = containerLayout;
            mInfoLayout = infoLayout;
            mScrollListener = scrollListener;
        }

        @Override
        public void onFakeScroll(float x) {
            // Clamps the new offset to 0 through infoWidth minus viewportWidth: scrollX 50, drag
            // 30, widths 600 and 400 give min(max(0, 80), 200) = 80. If the info layout is
            // narrower than the scroll view, the negative upper bound wins.
            int dest = Math.min(Math.max(0, (int) (mScrollView.getScrollX() + x)), mInfoLayout.getWidth() - mScrollView.getWidth());
            // The scroll goes through the shared listener with the header layout as source, rather
            // than by scrolling mScrollView directly, so that listener decides how the offset is
            // applied.
            mScrollListener.onScrolled(mContainerLayout, dest, 0, 0, 0);
        }

        @Override
        public void onFakeFling(float velocityX) {
            // A fling is passed straight to the scroll view, which does the animation.
            mScrollView.fling((int) velocityX);
        }
    }

    @Override
    protected void updateRowBackground(View view, SettleState settleState, TradeDataSource dataSource) {
        // Resource id 0 clears any background, whatever the settle state or data source.
        view.setBackgroundResource(0);
    }

    @Override
    public void refreshRow(int position) {
        // In row mode 2 the position is treated as a symbol index, not a row index.
        switch (mCurrentRowMode) {
            case 2:
                View symbolView = getRowView(position);
                if (symbolView != null) {
                    if (mSymbolCount > 1) {
                        // Rounds down to the first symbol of its group: with 3 symbols per row,
                        // position 7 has mod 1 and becomes 6, the same start index bindView
                        // computes for that row.
                        int mod = position % mSymbolCount;
                        if (mod != 0) {
                            position -= mod;
                        }
                    }
                    QuoteInfoRow contentRow = (QuoteInfoRow) symbolView.getTag();
                    contentRow.bindSymbols(mDataEntry, position);
                }
                break;
            default:
                super.refreshRow(position);
                break;
        }
    }
}
