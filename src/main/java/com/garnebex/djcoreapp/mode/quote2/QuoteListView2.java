/*
 * Lays out a quote list whose header is split into a fixed title part and a horizontally scrolling
 * info part, sizing columns from field definitions and from the view's own size. setColumnData
 * rebuilds both column lists from the page's segments, estimates how many rows fit in the view
 * height, spreads the leftover width across info columns, then rebuilds the header views and
 * reports the row count to the listener. createTitleHeader turns each title column into header
 * text views, stacking columns that hold several fields vertically. Drags on the fixed header are
 * passed to the content scroll listener as scroll positions, and flings go to the info header's
 * scroll view.
 */
package com.garnebex.djcoreapp.mode.quote2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.garnebex.djcore.data.fieldtable.FieldDefinition;
import com.garnebex.djcore.data.fieldtable.FieldTableLoader;
import com.garnebex.djcore.data.titletable.FieldItem;
import com.garnebex.djcore.data.titletable.FieldItemList;
import com.garnebex.djcore.data.titletable.PageStyle;
import com.garnebex.djcore.data.titletable.SegmentList;
import com.garnebex.djcore.data.uiconfig.TextStyle;
import com.garnebex.djcore.field.MultipleLineTextField;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.view.draw.Alignment;
import com.garnebex.djcoreview.view.draw.Alignment.HorizontalAlignment;
import com.garnebex.djcoreview.view.quote.QuoteUtils;
import com.garnebex.djcoreview.view.quote.column.ColumnInfo;
import com.garnebex.djcoreview.view.quote.row.MultiSymbolInfoRow;
import com.garnebex.djcoreview.widget.listview.QuoteHeaderLayout;
import com.garnebex.djcoreview.widget.listview.QuoteListView;
import com.garnebex.djcoreview.widget.text.FieldTextView;

import java.util.Iterator;
import java.util.List;

public class QuoteListView2 extends QuoteListView {

    private QuoteHeaderLayout mQuoteHeaderLayout;

    public QuoteListView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuoteListView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void inflateLayout() {
        // Inflates the quote2 layout directly into this view, so its children become this view's
        // own children and findViewById on this view can reach them.
        mLayoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mLayoutInflater.inflate(AppResources.LayoutRes.layout_widget_quote2, this);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The fixed container may be absent from the layout; the scroll forwarding below is only
        // installed when it is found.
        mQuoteHeaderLayout = (QuoteHeaderLayout) findViewById(AppResources.IdRes.id_quote_fixed_container);
        if (mQuoteHeaderLayout != null) {
            mQuoteHeaderLayout.setOnFakeScrollListener(new QuoteHeaderLayout.FakeScrollListener() {
                @Override
                public void onFakeScroll(float dx) {
                    // Target offset is the info scroll view's current scroll plus the drag delta,
                    // floored at 0 and then capped at the info layout width minus the visible
                    // scroll width. Example: scrollX 50 and dx -80 give max(0, -30) = 0; with
                    // layout 900 and viewport 600, scrollX 250 and dx 100 give min(350, 300) =
                    // 300.
                    int mMaxScrollX = Math.max(0, (int) (mHeaderInfoScrollView.getScrollX() + dx));
                    int mFinalLimitedScrollX = Math.min(mMaxScrollX, ((mHeaderInfoLayout.getWidth() -
                            mHeaderInfoScrollView.getWidth())));
                    // The position is reported through the content scroll listener with the header
                    // layout as the source instead of scrolling a view here; the vertical and old
                    // values are passed as 0.
                    mContentScrollListener.onScrolled(mQuoteHeaderLayout, mFinalLimitedScrollX, 0, 0, 0);
                }

                @Override
                public void onFakeFling(float velocity) {
                    // Flings are not clamped here; the velocity is truncated to int and handed to
                    // the info scroll view.
                    mHeaderInfoScrollView.fling((int) velocity);
                }
            });
        }
    }

    @Override
    public void setColumnData(FieldTableLoader entryConfig, String langId, PageStyle pageStyle,
                              boolean enlargeMultiLine) {

        // Both column lists are rebuilt from scratch on each call, so columns from an earlier page
        // style never mix with the new ones.
        if (mTitleColumnInfo.size() != 0) {
            mTitleColumnInfo.clear();
        }

        if (mInfoColumnInfo.size() != 0) {
            mInfoColumnInfo.clear();
        }

        mEntryFieldConfig = entryConfig;
        // langId must be non-null, since toString() is called on it.
        mLangId = langId.toString();
        mViewMode = QuoteUtils.parseMarketType(pageStyle.getStyleID());
        mEnlargeMultiLineMode = enlargeMultiLine;

        SegmentList m_segmentList = pageStyle.getSegments();
        // With no segments the method returns after storing the config, language, view mode and
        // enlarge flag, leaving both column lists empty and the header views, row count and scroll
        // arrow untouched.
        if (m_segmentList == null) {
            return;
        }
        int headerTotalWidth = getWidth();
        int layoutTotalHeight = getHeight();
        int nTotalCount = 0;

        // The page field count is only used when the view already has a width; while getWidth() is
        // 0, nTotalCount stays 0 and the width-spreading step below is skipped.
        if (headerTotalWidth > 0) {
            nTotalCount = pageStyle.getPageFieldCount();
        }

        int nDefaultColumnWidth;
        FieldDefinition field;
        mHeaderWidth = 0;
        int nWidth;
        int nInitialRows;

        TextStyle defaultTextStyle = getViewModeTextStyle(mViewMode);
        // Row estimate per view mode, rounded up. Mode 1 example: height 1000, font height 20, no
        // enlargement gives 1000 / (20 * 1 * 2) = 25, so 24 rows; with enlargement 1000 / 60 =
        // 16.67, ceil 17, so 16 rows.
        if (mViewMode == 1) {
            double nNewLayoutHeight = layoutTotalHeight /
                    (defaultTextStyle.fontHeight * (mEnlargeMultiLineMode ? 1.5f : 1) * 2);
            nNewLayoutHeight = Math.ceil(nNewLayoutHeight);
            nInitialRows = ((int) nNewLayoutHeight) - 1;
        } else if (mViewMode == 2) {
            // Mode 2 counts two entries per estimated line: height 1000, font height 20 and
            // padding 12 give 1000 / 80 = 12.5, ceil 13, so 26 rows.
            double nNewLayoutHeight = layoutTotalHeight / (defaultTextStyle.fontHeight * 3.4f + mFieldPadding);
            nNewLayoutHeight = Math.ceil(nNewLayoutHeight);
            nInitialRows = ((int) nNewLayoutHeight) * 2;
        } else if (mViewMode == 7) {
            // Mode 7 divides by the measured height of a multi-symbol row and multiplies the
            // rounded-up count by QuoteUtils.toOrderSide for this mode.
            double nNewLayoutHeight = layoutTotalHeight / MultiSymbolInfoRow.measureRowHeight(mContext);
            nNewLayoutHeight = Math.ceil(nNewLayoutHeight);
            nInitialRows = (int) nNewLayoutHeight * QuoteUtils.toOrderSide(mViewMode);
        } else {
            double nNewLayoutHeight = layoutTotalHeight / (defaultTextStyle.fontHeight * 2);
            nNewLayoutHeight = Math.ceil(nNewLayoutHeight);
            nInitialRows = ((int) nNewLayoutHeight) - 1;
        }

        int nMaxInfoWidth = 0;
        boolean bAddSpecialPaddingToSecond = false;
        // Width given to each character of a field's width reference, rounded from the theme
        // dimension.
        nDefaultColumnWidth = Math.round(ThemeManager.getInstance().getDimension4(
                ResourceIds.DimenIds.dimen_field_size));
        // Each segment row becomes at most one ColumnInfo; fields that the field table does not
        // define are skipped.
        for (FieldItemList row : m_segmentList) {
            ColumnInfo col = new ColumnInfo();
            col.m_leftPading = mFieldPadding;
            int nColumnWidth = 0;
            for (FieldItem element : row) {
                int nFID = element.getFieldID();
                field = mEntryFieldConfig.getField(nFID);
                if (field != null) {
                    String langText = field.getDisplay(mLangId);

                    // Column width is the widest field in the row, measured as width-reference
                    // length times the base width, e.g. a 6-character reference at 15 px gives 90.
                    nWidth = field.getWidthRef(-1).length() * nDefaultColumnWidth;
                    nColumnWidth = Math.max(nWidth, nColumnWidth);
                    // Field 99999 replaces the running maximum with mUpDownSignWidth; a later
                    // field in the same row can still raise it again through the max above.
                    if (nFID == 99999) {
                        nColumnWidth = mUpDownSignWidth;
                    }
                    int fieldAlign = field.getAlign();
                    Alignment.HorizontalAlignment alignment;
                    // Field alignment 2 maps to right, 0 to left and any other value to center; in
                    // view mode 0, field 1 is forced to right.
                    if (fieldAlign == 2) {
                        alignment = HorizontalAlignment.RIGHT;
                    } else if (fieldAlign == 0) {
                        alignment = HorizontalAlignment.LEFT;
                    } else {
                        alignment = HorizontalAlignment.CENTER;
                    }
                    if (mViewMode == 0 && nFID == 1) {
                        alignment = HorizontalAlignment.RIGHT;
                    }
                    col.addColumn(nFID, langText, alignment,
                            field.getClassName(), element.isVisible());
                }
            }
            col.buildFieldArray();
            // Rows left with no field IDs are dropped, so every get(0) below sees at least one
            // FID.
            if (col.m_arrFID.isEmpty()) {
                continue;
            }

            // The flag is set if any kept column, fixed or not, starts with field 30002; it later
            // allows that column's spare width to move to the title column starting with field 2.
            if (col.m_arrFID.get(0) == 30002) {
                bAddSpecialPaddingToSecond = true;
            }
            col.m_nWidth = nColumnWidth;

            // Fixed rows go to the title part and add to mHeaderWidth; the rest go to the info
            // part, where only the widest width is tracked.
            if (row.hasFixed()) {
                mHeaderWidth += nColumnWidth;
                mTitleColumnInfo.add(col);
            } else {
                nMaxInfoWidth = Math.max(nMaxInfoWidth, nColumnWidth);
                mInfoColumnInfo.add(col);
            }
        }
        // mHeaderWidth ends as the fixed column widths plus twice the padding per title column
        // plus the title layout's left padding; widths 120 and 80, padding 10 and left padding 20
        // give 240.
        mHeaderWidth += (mTitleColumnInfo.size() * (mFieldPadding * 2));
        mHeaderWidth += mHeaderTitleLayout.getPaddingLeft();

        int nLeftSpace = 0;
        if (mShowAllColumnInOnePage) {
            fitColumnsToWidth();
        } else {
            // Worked example: view width 1080, header width 300, no hint, 6 page fields give
            // nLeftSpace 780 and nAveWidth 130; with padding 10 and widest info 120, 20 + 120 >
            // 130, so the widest shrinks to 110. nLeftRemain is then 780 - 6 * 120 = 60 and
            // nFirstColumnPadding 10.
            if (nTotalCount > 0) {
                nLeftSpace = headerTotalWidth - mHeaderWidth;
                if (mIsShowHintText) {
                    nLeftSpace = nLeftSpace - mHeaderHintTextWidth;
                }
                int nAveWidth = nLeftSpace / nTotalCount;

                if ((mFieldPadding * 2) + nMaxInfoWidth > nAveWidth) {
                    nMaxInfoWidth = nAveWidth - (mFieldPadding * 2);
                }

                int nLeftRemain = nLeftSpace - (nTotalCount * (nMaxInfoWidth + mFieldPadding));
                int nFirstColumnPadding = Math.round(nLeftRemain / nTotalCount);

                // 要加到欄位 2 的寬度
                int nExtraColumnPadding = 0;

                // Each info column is set to the average width minus both paddings (110 above),
                // except a 30002 column narrower than the widest info width, which keeps its width
                // and records its shortfall: width 80 gives 110 - 80 + 10 - 10 = 30.
                for (ColumnInfo col : mInfoColumnInfo) {
                    // 欄位 30002 且較最大寬度窄時，差額改加到欄位 2
                    if (bAddSpecialPaddingToSecond && col.m_arrFID.get(0) == 30002 &&
                            nMaxInfoWidth > col.m_nWidth) {
                        nExtraColumnPadding = nMaxInfoWidth - col.m_nWidth + nFirstColumnPadding - mFieldPadding;
                    } else {
                        col.m_nWidth = nAveWidth - (2 * mFieldPadding);
                    }
                    col.m_leftPading = mFieldPadding;
                }
                for (ColumnInfo col : mTitleColumnInfo) {
                    col.m_leftPading = mFieldPadding;
                }
                // The recorded extra goes only to the first title column whose first field is 2;
                // if there is no such column it is not applied.
                if (bAddSpecialPaddingToSecond) {
                    for (ColumnInfo col : mTitleColumnInfo) {
                        if (col.m_arrFID.get(0) == 2) {
                            col.m_nWidth = col.m_nWidth + nExtraColumnPadding;
                            break;
                        }
                    }
                }
            }
        }

        computeMinHeaderTextSize();
        // 要替換 header 、 清除舊項目
        mCustomizeHeaderLayout.removeAllViews();
        // Modes 2 and 7 only clear the title and info headers; no header views are added for them
        // here.
        if (mViewMode == 2 || mViewMode == 7) {
            mHeaderTitleLayout.removeAllViews();
            mHeaderInfoLayout.removeAllViews();
        } else {
            if( mViewMode == 7){
                alignHeaderInfoToCustom(true);
                // 多商品報價設定客製的 hearder
                MultiSymbolInfoRow symbolSpecifiedHeader = new MultiSymbolInfoRow(mContext,
                        QuoteUtils.toOrderSide(mViewMode)) ;
                symbolSpecifiedHeader.setShowFieldName(true);
                symbolSpecifiedHeader.setInfoColumnInfo(mInfoColumnInfo);
                symbolSpecifiedHeader.setTitleColumnInfo(mTitleColumnInfo);
                symbolSpecifiedHeader.setupViews();
                mHeaderTitleLayout.removeAllViews();
                mHeaderInfoLayout.removeAllViews();
                symbolSpecifiedHeader.addSymbolViews(mCustomizeHeaderLayout);
            } else {
                // All other modes keep the standard header: the info header is not aligned to the
                // custom one, and title and info header views are rebuilt from the new column
                // lists.
                alignHeaderInfoToCustom(false);
                createTitleHeader(mTitleColumnInfo);
                createInfoHeader(mInfoColumnInfo);
            }
        }
        mInitialRows = nInitialRows;
        // The cache size is five times the row estimate, e.g. 24 rows give 120.
        mCacheHitSize = 5 * nInitialRows;
        // The listener is optional; it hears the new row estimate only after the headers are
        // rebuilt.
        if (mQuoteListViewEventListener != null) {
            mQuoteListViewEventListener.onRowCountChanged(nInitialRows);
        }
        if (mEnableHintScrollArrow) {
            int nTotalWidth = 0;

            for (ColumnInfo colInfo : mInfoColumnInfo) {
                int nRealWidth = colInfo.m_nWidth + (2 * colInfo.m_leftPading);
                nTotalWidth += nRealWidth;
            }
            // The arrow shows when the info columns' total width, with padding on both sides,
            // exceeds the spare space. nLeftSpace stays 0 when all columns fit one page or no
            // width was known, so then any info column of positive total width makes it visible.
            boolean isScroll = (nLeftSpace < nTotalWidth);
            mHintScrollArrow.setVisibility(isScroll ? View.VISIBLE : View.GONE);
        }

    }

    @Override
    protected void createTitleHeader(List<ColumnInfo> m_List) {
        Iterator<ColumnInfo> itor = null;
        // Old title views are cleared, then entries are added in list order.
        if (mHeaderTitleLayout.getChildCount() != 0) {
            mHeaderTitleLayout.removeAllViews();
        }
        itor = m_List.iterator();

        while (itor.hasNext()) {
            ColumnInfo m_ColumnInfo = itor.next();

            //加入linearLayout
            LinearLayout m_tempLayout = new LinearLayout(mContext);
            // This vertical container is only attached when the column has two or more fields;
            // single-field columns put their text view straight into the title layout.
            m_tempLayout.setOrientation(LinearLayout.VERTICAL);
            if (mEnableHeaderGravityCenterVertial) {
                m_tempLayout.setGravity(Gravity.CENTER_VERTICAL);
            }
            for (int i = 0; i < m_ColumnInfo.m_arrFID.size(); i++) {

                FieldTextView headerFieldTextView = createHeaderTextView();
                MultipleLineTextField fieldData = new MultipleLineTextField();
                // A header color id of 0 leaves the field's default color, and a minimum text size
                // of 0 leaves the text view's own size.
                if (mHeaderTextColorId != 0) {
                    fieldData.optionalColor = mHeaderTextColorId;
                }
                fieldData.value = m_ColumnInfo.m_arrTitleText.get(i);
                headerFieldTextView.setField(fieldData);
                if (mMinHeaderTextSize != 0) {
                    headerFieldTextView.setTextSize(mMinHeaderTextSize);
                }
                headerFieldTextView.setHAlignment(m_ColumnInfo.m_arrAlign.get(i));

                LinearLayout.LayoutParams m_LayoutParams = null;
                int nFieldWidth = 0;
                // Field 99999 always gets mUpDownSignWidth; other fields take the column width.
                if (m_ColumnInfo.m_arrFID.get(i) == 99999) {
                    nFieldWidth = mUpDownSignWidth;
                } else {
                    nFieldWidth = m_ColumnInfo.m_nWidth;
                }

                m_LayoutParams = new LinearLayout.LayoutParams(nFieldWidth, mFieldHeightSingleRow);
                if (m_ColumnInfo.m_arrVisible.get(i) == false) {
                    headerFieldTextView.setVisibility(View.GONE);
                }
                // The field ID is stored as the view's tag, and the shared column click listener
                // is set on every header text view in both branches.
                headerFieldTextView.setTag(m_ColumnInfo.m_arrFID.get(i));
                // In a stacked column each text view gets height 0 and weight 1, so the fields
                // split the container height equally; padding goes on the container instead of
                // margins on each view.
                if (m_ColumnInfo.m_arrFID.size() >= 2) {
                    m_LayoutParams.height = 0;
                    m_LayoutParams.weight = 1;
                    m_tempLayout.setPadding(m_ColumnInfo.m_leftPading, 0, mFieldPadding, 0);
                    headerFieldTextView.setOnClickListener(mInfoColumnClickListener);
                    m_tempLayout.addView(headerFieldTextView, m_LayoutParams);
                } else {
                    // A single-field column uses the single-row height, with the column's left
                    // padding as left margin and mFieldPadding as right margin.
                    m_LayoutParams.height = mFieldHeightSingleRow;
                    m_LayoutParams.setMargins(m_ColumnInfo.m_leftPading, 0, mFieldPadding, 0);
                    headerFieldTextView.setOnClickListener(mInfoColumnClickListener);
                    mHeaderTitleLayout.addView(headerFieldTextView, m_LayoutParams);
                }
            }
            if (m_ColumnInfo.m_arrFID.size() >= 2) {
                int nRowHeightTwoRow;
                // -1 means no fixed two-row height; -2 equals LinearLayout's WRAP_CONTENT, so the
                // stack then sizes to its children.
                if (mRowHeightTwoRow != -1) {
                    nRowHeightTwoRow = mRowHeightTwoRow;
                } else {
                    nRowHeightTwoRow = -2;
                }

                LinearLayout.LayoutParams tempLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, nRowHeightTwoRow);

                mHeaderTitleLayout.addView(m_tempLayout, tempLayoutParams);
            }
        }//end of while loop
    }

    /**
     * 更新暫無樣式
     *
     * @param isShow boolean
     */
    @Override
    public void setNoDataViewVisibility(boolean isShow) {
        // Showing resets the hint text and image on every call; hiding uses INVISIBLE, so the view
        // keeps its layout space, and only acts when it is currently visible.
        if (isShow) {
            mNoDataView.setHintText(AppResources.StringRes.ids_no_data);
            mNoDataView.setHintImg(AppResources.DrawableRes.icon_no_data);
            mNoDataView.setVisibility(View.VISIBLE);
        } else {
            if (mNoDataView.getVisibility() == View.VISIBLE) {
                mNoDataView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs after the superclass layout so it works with the child bounds just assigned.
        adjustEmptyScrollView();
    }
}
