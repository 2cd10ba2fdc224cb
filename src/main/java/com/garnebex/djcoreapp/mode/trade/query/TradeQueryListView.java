/*
 * Lays out the columns of a trade query list on top of QuoteListView2. setColumnData turns a
 * PageStyle's segments into ColumnInfo entries: fixed segments become title columns, the rest
 * become info columns. It then sizes the columns, works out the smallest header text size, and
 * rebuilds the header views. It also estimates how many rows fit the current height and reports
 * that count to the row-count listener. Width and height come from getWidth and getHeight, so
 * results depend on the view having been laid out first.
 */
package com.garnebex.djcoreapp.mode.trade.query;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.data.fieldtable.FieldDefinition;
import com.garnebex.djcore.data.fieldtable.FieldTableLoader;
import com.garnebex.djcore.data.titletable.FieldItem;
import com.garnebex.djcore.data.titletable.FieldItemList;
import com.garnebex.djcore.data.titletable.PageStyle;
import com.garnebex.djcore.data.titletable.SegmentList;
import com.garnebex.djcore.data.uiconfig.TextStyle;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.mode.quote2.QuoteListView2;
import com.garnebex.djcoreview.view.draw.Alignment.HorizontalAlignment;
import com.garnebex.djcoreview.view.draw.Alignment.VerticalAlignment;
import com.garnebex.djcoreview.view.draw.TextDrawer;
import com.garnebex.djcoreview.view.quote.QuoteUtils;
import com.garnebex.djcoreview.view.quote.column.ColumnInfo;
import com.garnebex.djcoreview.view.quote.row.MultiSymbolInfoRow;

public class TradeQueryListView extends QuoteListView2 {

    public TradeQueryListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TradeQueryListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void inflateLayout() {
        // Inflating into this with attachToRoot makes the layout's widgets children of this view.
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mLayoutInflater.inflate(AppResources.LayoutRes.layout_widget_trade_query_listview, this);
    }

    @Override
    public void setColumnData(FieldTableLoader field_loader, String langId, PageStyle entrylist, boolean enlargeMultiLineMode) {
        if (mTitleColumnInfo.size() != 0) {
            mTitleColumnInfo.clear();
        }
        if (mInfoColumnInfo.size() != 0) {
            mInfoColumnInfo.clear();
        }
        // These are stored before the null check, so a null PageStyle still replaces the field
        // table and language but leaves both column lists empty.
        mEntryFieldConfig = field_loader;
        mLangId = langId;
        if (entrylist == null) {
            // An early return leaves headers, row count and cache size untouched, and the
            // row-count listener is not called.
            return;
        }
        mViewMode = QuoteUtils.parseMarketType(entrylist.getStyleID());
        mEnlargeMultiLineMode = enlargeMultiLineMode;
        SegmentList segmentList = entrylist.getSegments();
        if (segmentList == null) {
            return;
        }
        // Before layout the width is 0, so pageFieldCount stays 0 and the per-page width
        // distribution below is skipped.
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        int pageFieldCount = 0;
        if (viewWidth > 0) {
            pageFieldCount = entrylist.getPageFieldCount();
        }
        int maxCellWidth = 0;
        mHeaderWidth = 0;
        int rows_total = 0;
        // The row estimate uses the view mode's font height. Example at height 800 and fontHeight
        // 20: mode 0 gives ceil(800/40)-1 = 19. Mode 1 with enlarge gives ceil(800/60)-1 = 13.
        // Other modes with padding 8 give ceil(800/76)*2 = 22.
        TextStyle ts = getViewModeTextStyle(mViewMode);
        if (mViewMode == 0) {
            rows_total = ((int)Math.ceil(viewHeight / (ts.fontHeight * 2.0f)) - 1);
        } else if (mViewMode == 1) {
            rows_total = ((int)Math.ceil(viewHeight / (ts.fontHeight * (mEnlargeMultiLineMode ? 1.5f : 1f) * 2.0f)) - 1);
        } else {
            rows_total = (int)Math.ceil(viewHeight / (mFieldPadding + ts.fontHeight * 3.4f)) * 2;
        }

        final int headerFieldSize = Math.round(
                ThemeManager.getInstance().getDimension4(AppResources.DimenRes.dimen_billing_title_header_field_size)
        );

        // Each segment becomes one ColumnInfo, and a segment may stack several fields.
        // maxCellWidth is reset per segment, so widths never leak between columns.
        for (FieldItemList fieldItemList : segmentList) {
            ColumnInfo cellInfo = new ColumnInfo();
            cellInfo.m_leftPading = mFieldPadding;
            maxCellWidth = 0;
            for (FieldItem fieldItem : fieldItemList) {
                int fieldId = fieldItem.getFieldID();
                FieldDefinition fieldDefinition = mEntryFieldConfig.getField(fieldId);
                // Field ids with no definition in the field table are skipped and add no line to
                // the column.
                if (fieldDefinition != null) {
                    String fieldDisplay = fieldDefinition.getDisplay(mLangId);
                    // The text width is (width-reference length + 1) times the header field size.
                    // Example: a reference of 4 characters at size 12 gives 60, and with padding 8
                    // the column becomes 76 wide.
                    int fieldWidthText = (fieldDefinition.getWidthRef(-1).length() + 1) * headerFieldSize;
                    maxCellWidth = Math.max(fieldWidthText, maxCellWidth);
                    // Field id 99999 replaces the running width with mUpDownSignWidth. A wider
                    // field later in the same segment can still raise it again through the max
                    // above.
                    if (fieldId == 99999) {
                        maxCellWidth = mUpDownSignWidth;
                    }

                    int fieldAlign = fieldDefinition.getAlign();
                    HorizontalAlignment align;
                    // Align code 2 maps to right, 0 to left, and any other value to center.
                    if (fieldAlign == 2) {
                        align = HorizontalAlignment.RIGHT;
                    } else if (fieldAlign == 0) {
                        align = HorizontalAlignment.LEFT;
                    } else {
                        align = HorizontalAlignment.CENTER;
                    }
                    // In view mode 0, field id 1 is forced to right alignment, whatever its
                    // definition says.
                    if(mViewMode == 0 && fieldId == 1) {
                        align = HorizontalAlignment.RIGHT;
                    }
                    cellInfo.addColumn(fieldId, fieldDisplay, align, fieldDefinition.getClassName(), fieldItem.isVisible());
                }
            }
            cellInfo.buildFieldArray();
            // A segment whose fields all lacked definitions ends with an empty field array and
            // produces no column.
            if (cellInfo.m_arrFID.isEmpty()) {
                continue;
            }
            int firstFieldId = cellInfo.m_arrFID.get(0);
            int columnWidth = maxCellWidth + mFieldPadding * 2;
            cellInfo.m_nWidth = columnWidth;
            // Fixed segments add their full width, padding included, to the frozen header width.
            if (fieldItemList.hasFixed()) {
                mHeaderWidth += columnWidth;
                mTitleColumnInfo.add(cellInfo);
            } else {
                maxCellWidth = Math.max(maxCellWidth, columnWidth);
                mInfoColumnInfo.add(cellInfo);
            }
        }
        // Each title column adds a further 2×padding on top of the padding already in its width,
        // and the header layout's left padding is added too. Example: two 76-wide fixed columns
        // with padding 8 give 152 + 32 + paddingLeft.
        mHeaderWidth += (mTitleColumnInfo.size() * (mFieldPadding * 2));
        mHeaderWidth += mHeaderTitleLayout.getPaddingLeft();
        if (mShowAllColumnInOnePage) {
            fitColumnsToWidth();
        } else {
            if(pageFieldCount>0) {
                if (mShowAllColumnInOnePage) {
                    fitColumnsToWidth();
                } else {

                    distributeColumnWidths(pageFieldCount, viewWidth);
                }
            }
        }
        // This runs after the widths are final, because the text measurement fits each title into
        // m_nWidth.
        computeMinHeaderTextSize();
        mCustomizeHeaderLayout.removeAllViews();
        // View modes 2 and 7 get no header rows; both header layouts are just emptied.
        if (mViewMode != 2 && mViewMode != 7) {
            if (mViewMode == 7) {
                alignHeaderInfoToCustom(true);
                MultiSymbolInfoRow customizeInfoRow = new MultiSymbolInfoRow(mContext, QuoteUtils.toOrderSide(mViewMode));

                customizeInfoRow.setShowFieldName(true);
                customizeInfoRow.setInfoColumnInfo(mInfoColumnInfo);
                customizeInfoRow.setTitleColumnInfo(mTitleColumnInfo);
                customizeInfoRow.setupViews();
                mHeaderTitleLayout.removeAllViews();
                mHeaderInfoLayout.removeAllViews();
                customizeInfoRow.addSymbolViews(mCustomizeHeaderLayout);
            } else {
                // Header views are built from the column lists just computed, title columns first,
                // then info columns.
                alignHeaderInfoToCustom(false);
                createTitleHeader(mTitleColumnInfo);
                createInfoHeader(mInfoColumnInfo);
            }
        } else {
            mHeaderTitleLayout.removeAllViews();
            mHeaderInfoLayout.removeAllViews();
        }
        // The cache size is five times the visible row estimate, for example 19 rows give 95.
        mInitialRows = rows_total;
        mCacheHitSize = mInitialRows * 5;
        if (mQuoteListViewEventListener != null) {
            mQuoteListViewEventListener.onRowCountChanged(mInitialRows);
        }
    }

    /**
     * Shares the width left after the frozen header equally among pageFieldSize slots, using
     * integer division. Example: width 1080, header 200 and 4 fields give 220 per slot and a
     * column width of 204 with padding 8. A value of 0 or less changes nothing.
     */
    public void distributeColumnWidths(int pageFieldSize, int viewWidth) {
        int cellWidth;
        if (pageFieldSize > 0) {
            cellWidth = (viewWidth - mHeaderWidth) / pageFieldSize;

            for (ColumnInfo cellInfo : mInfoColumnInfo) {
                cellInfo.m_nWidth = cellWidth - mFieldPadding * 2;
                cellInfo.m_leftPading = mFieldPadding;
            }

            // Title columns keep their computed widths; only their left padding is reset.
            for (ColumnInfo cellInfo : mTitleColumnInfo) {
                cellInfo.m_leftPading = mFieldPadding;
            }
        }
    }

    @Override
    protected void computeMinHeaderTextSize() {
        if (!mEnableMinTextSize) {
            return;
        }

        // The canvas has no bitmap; it only serves as a target for TextDrawer's measuring draw.
        Canvas testCanvas = new Canvas();
        TextDrawer td = new TextDrawer();
        float originalSize = ThemeManager.getInstance().getDimensionPixels(AppResources.DimenRes.dimen_billing_title_header_field_size);

        float minTextSize = originalSize;
        // One TextDrawer is shared by all columns, and its size is set only once, before both
        // loops.
        td.setTextSize(originalSize);
        for (ColumnInfo cellInfo : mTitleColumnInfo) {
            minTextSize = Math.min(minTextSize, measureColumnTextSize(testCanvas, originalSize, td, cellInfo));
        }
        for (ColumnInfo cellInfo : mInfoColumnInfo) {
            minTextSize = Math.min(minTextSize, measureColumnTextSize(testCanvas, originalSize, td, cellInfo));
        }
        mMinHeaderTextSize = minTextSize;
    }

    /**
     * Draws the column's first title text into a rectangle of the column width by mFieldHeight. It
     * then reads back the size the drawer's paint holds, capped at originalSize. An empty title
     * returns originalSize, so it never lowers the minimum.
     */
    protected float measureColumnTextSize(Canvas testCanvas, float originalSize, TextDrawer td, ColumnInfo cellInfo) {
        String cellText;
        if (cellInfo.m_arrTitleText.size() > 0) {
            cellText = cellInfo.m_arrTitleText.get(0);
        } else {
            cellText = "";
        }

        float minTextSize = originalSize;
        if (DjHelper.isNullOrEmpty(cellText)) {
            return minTextSize;
        }

        Rect rect = new Rect(0, 0, cellInfo.m_nWidth, mFieldHeight);
        // The text measured includes the string from getSortStringForMeasureFontSize(), appended
        // after the title.
        td.drawMultiLineText(testCanvas, cellText + getSortStringForMeasureFontSize(), rect, null, HorizontalAlignment.CENTER, VerticalAlignment.CENTER);
        minTextSize = Math.min(originalSize, td.getPaint().getTextSize());
        return minTextSize;
    }

}
