/*
 * Abstract list adapter that lays out query-table rows as a fixed header container and a
 * horizontally scrolling info container, each holding one vertical LinearLayout of FieldTextView
 * cells per ColumnInfo. For TYPE_MULTI_ROW rows it swaps the inherited mTitleColumnInfo and
 * mInfoColumnInfo for lists rebuilt from the title table's style "1" segments, binds them, and
 * later puts back the default lists given to setTitleColumnInfo and setInfoColumnInfo. Other rows
 * go through QuoteRowAdapter. Subclasses supply per-row SpotFieldRow data, how many cells each FID
 * spans, and the cell text; expandColumn uses those spans to rebuild a line's cells when the count
 * changes. getRowState can tint whole rows for failed, buy and sell orders.
 */
package com.garnebex.djcoreview.view.quote;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.fieldtable.FieldDefinition;
import com.garnebex.djcore.data.fieldtable.FieldTableLoader;
import com.garnebex.djcore.data.titletable.FieldItem;
import com.garnebex.djcore.data.titletable.FieldItemList;
import com.garnebex.djcore.data.titletable.SegmentList;
import com.garnebex.djcore.data.titletable.TitleTableManager;
import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoretrade.base.TradeDataSource;
import com.garnebex.djcoretrade.dataagent.billing.SpotFieldRow;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.view.draw.Alignment;
import com.garnebex.djcoreview.view.quote.column.ColumnInfo;
import com.garnebex.djcoreview.view.quote.column.QuoteRowViews;
import com.garnebex.djcoreview.widget.listview.QuoteHorizontalScrollView;
import com.garnebex.djcoreview.widget.text.FieldTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 查詢表格共用Adapter
 */
public abstract class QuoteTableAdapter extends QuoteRowAdapter {
    // ===== 資料 =============================================================
    protected TitleTableManager     mEntryTitleConfig;
    /**
     * Resolves each FID to its FieldDefinition (title, alignment, class name) in buildColumnList;
     * FIDs it cannot resolve are left out of the multi-line columns.
     */
    protected FieldTableLoader      mEntryFieldConfig;
    /**
     * Key of the title-table group that buildColumnList reads.
     */
    protected String                mTitleKeyID;
    // ===== View相關 ==========================================================
    protected List<ColumnInfo>      mDefaultTitleColumnList;
    /**
     * These are the lists last passed to setInfoColumnInfo and setTitleColumnInfo; refreshRow and
     * the non-multi branch of getView put them back into mInfoColumnInfo and mTitleColumnInfo.
     */
    protected List<ColumnInfo>      mDefaultInfoColumnList;
    /**
     * Built from the title table for multi-line rows: eagerly in the column setters, and lazily in
     * getView or refreshRow while still null.
     */
    protected List<ColumnInfo>      mMultiLineTitleColumnList;
    protected List<ColumnInfo>      mMultiLineInfoColumnList;
    // ===== 委託狀態列顏色 =====================================================
    protected ColorPair             sellRowColorPair;            // 賣委託行
    /**
     * These three pairs are created lazily by getColorPair and then reused. Foreground and
     * background share one color, so the even/odd striping in getView shows one uniform color for
     * such rows.
     */
    protected ColorPair             buyRowColorPair;             // 買委託行
    protected ColorPair             failRowColorPair;            // 失敗委託行

    /**
     * 建構子
     *
     * @param mAppContext            App.
     * @param mSeletedIndexFID       排序欄位FID
     * @param mTitleKeyID            標題keyID
     * @param isDescension           是否遞減排序
     * @param mSorted                是否排序?
     * @param mUpDownSignEnable      是否顯示漲跌箭頭?
     * @param mEntryTitleConfigParam 標題設定檔
     * @param mEntryFieldConfigParam 欄位設定檔
     */
    public QuoteTableAdapter(Context mAppContext, String mSeletedIndexFID, String mTitleKeyID, boolean isDescension,
                             boolean mSorted, boolean mUpDownSignEnable, TitleTableManager mEntryTitleConfigParam, FieldTableLoader mEntryFieldConfigParam) {
        super(mAppContext, mSeletedIndexFID, isDescension, mSorted, mUpDownSignEnable);
        this.mTitleKeyID = mTitleKeyID;
        mEntryTitleConfig = mEntryTitleConfigParam;
        mEntryFieldConfig = mEntryFieldConfigParam;
    }

    /**
     * 繪圖
     *
     * @param mHeadColumnList Header Column ViewList
     * @param mInfoColumnList Data Column ViewList
     * @param item            顯示資料
     * @param holder          View
     * @param position        位置
     * @param mLayoutView     對應View物件
     */
    protected void bindColumns(List<ColumnInfo> mHeadColumnList, List<ColumnInfo> mInfoColumnList, TradeDataSource item, QuoteRowViews.Holder holder, int position, View mLayoutView) {
        // Billing data is fetched once per position and shared by both containers, so cell counts
        // and cell text come from the same row.
        SpotFieldRow spotData = getBillingInfo(position);
        bindLayoutColumns(holder.mHeaderLayout, holder, mHeadColumnList, position, mLayoutView, item, spotData);
        bindLayoutColumns(holder.mInfoLayout, holder, mInfoColumnList, position, mLayoutView, item, spotData);
    }

    /**
     * Relies on layout having exactly one child line per entry of mColumnList, as addFieldColumns
     * creates them; a shorter list makes get(row) throw IndexOutOfBoundsException.
     */
    protected void bindLayoutColumns(LinearLayout layout, QuoteRowViews.Holder holder, List<ColumnInfo> mColumnList, int position, View mLayoutView, TradeDataSource item, SpotFieldRow spotData) {
        for (int row = 0; row < layout.getChildCount(); row++) {
            ColumnInfo columns = expandColumn(mColumnList.get(row), spotData);
            LinearLayout line = (LinearLayout) layout.getChildAt(row);

            // 若真的fid數量與column欄位不符時，將重新建立View
            if (columns.m_arrFID.size() != line.getChildCount()) {
                for (int i = 0; i < line.getChildCount(); i++) {
                    holder.mColumnList.remove(line.getChildAt(i));
                }
                line.removeAllViews();
                // The discarded views are taken out of holder.mColumnList before the new views
                // are appended to it.
                addFieldViews(mLayoutView, holder, 2f, line, columns);
            }

            // applyCellStyles walks every line of layout, so it rebinds all cells, including any
            // rebuilt above.
            applyCellStyles(layout, item, position, spotData);
        }
    }

    /**
     * Gives each cell a checkCodeIndex, its position within a run of adjacent cells that share a
     * FID. The run carries across line boundaries because lastFID is not reset per line. For
     * example, FIDs 5,5,5 on one line and 5,7 on the next give indices 0,1,2,3,0.
     */
    protected void applyCellStyles(LinearLayout layout, TradeDataSource item, int position, SpotFieldRow spotData) {
        int fid, lastFID = 0, checkCodeIndex = 0;
        for (int row = 0; row < layout.getChildCount(); row++) {
            LinearLayout line = (LinearLayout) layout.getChildAt(row);
            for (int column = 0; column < line.getChildCount(); column++) {
                FieldTextView fieldTextView = (FieldTextView) line.getChildAt(column);
                fid = getFieldId(fieldTextView);
                // Since lastFID starts at 0, a first cell without a FID tag (fid 0) counts as a
                // repeat and gets index 1.
                if (fid == lastFID) {
                    checkCodeIndex++;
                } else {
                    checkCodeIndex = 0;
                }
                bindFieldText(fid, fieldTextView, item, position, checkCodeIndex, spotData);
                lastFID = fid;
            }
        }
    }

    /**
     * 將設定表頭擴張成足夠的欄位數，column fid對應的field數與應有數量不符時，依各fid的寬度重新建立
     */
    private ColumnInfo expandColumn(ColumnInfo columnInfo, SpotFieldRow spotData) {
        // Maps each FID that starts a run to the cell count getFieldWidth reports for this row,
        // and sums those counts in allWidth. For example, FIDs [5,5,7] with widths 3 and 1 give
        // allWidth 4.
        SparseArray<Integer> data = new SparseArray<Integer>();
        int fid, lastFid = 0, allWidth = 0;
        for (int i = 0; i < columnInfo.m_arrFID.size(); i++) {
            fid = columnInfo.m_arrFID.get(i);
            if (fid != lastFid) {
                int width = getFieldWidth(fid, spotData);
                allWidth += width;
                data.put(fid, width);
            }
            lastFid = fid;
        }

        // Only the total is compared, so a column whose size already equals the summed widths is
        // returned unchanged, even if its runs are split differently. In the example, 4 differs
        // from 3, so the column is rebuilt.
        if (allWidth != columnInfo.m_arrFID.size()) {
            ColumnInfo expanded = new ColumnInfo();
            lastFid = 0;
            // Each run is replaced by count copies of its FID, all taking title, alignment, class
            // and visibility from the run's first entry, so [5,5,7] becomes [5,5,5,7]. A width of
            // 0 drops that FID entirely.
            for (int i = 0; i < columnInfo.m_arrFID.size(); i++) {
                fid = columnInfo.m_arrFID.get(i);
                if (fid != lastFid) {
                    int count = data.get(fid, 0);
                    for (int j = 0; j < count; j++) {
                        expanded.addColumn(fid, columnInfo.m_arrTitleText.get(i), columnInfo.m_arrAlign.get(i), columnInfo.m_arrClass.get(i), columnInfo.m_arrVisible.get(i));
                        // Width and padding are copied only when at least one copy is added; an
                        // expansion to zero cells keeps the new ColumnInfo's own values.
                        expanded.m_leftPading = columnInfo.m_leftPading;
                        expanded.m_nWidth = columnInfo.m_nWidth;
                    }
                }
                lastFid = fid;
            }
            expanded.buildFieldArray();
            return expanded;
        }

        return columnInfo;
    }

    /**
     * Reads the FID that addFieldViews stored in the view's tag; 0 stands for an untagged view.
     */
    protected int getFieldId(FieldTextView view) {
        Object tag = view.getTag(ResourceIds.IdRes.id_quote_tag_fid);
        return (tag != null) ? (int) tag : 0;
    }

    /**
     * 新增FieldTextView，依欄位數，畫好每一欄
     *
     * @param rootView      row的根View
     * @param holder        存放View的容器
     * @param lineNum       FieldText的行數
     * @param container     存放FieldText的容器
     * @param mColumnValues 畫FieldText的參數
     */
    protected void addFieldViews(View rootView, QuoteRowViews.Holder holder, float lineNum, LinearLayout container, ColumnInfo mColumnValues) {

        /* 設定對齊的欄位FieldView長度 */
        LinearLayout.LayoutParams fieldViewParam = new LinearLayout.LayoutParams(mColumnValues.m_nWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        // One LayoutParams instance is shared by every cell added to container. All cells get the
        // column's m_nWidth as width, m_leftPading as left margin and mFieldPadding as right
        // margin.
        fieldViewParam.setMargins(mColumnValues.m_leftPading, 0, mFieldPadding, 0);

        // Cells are appended in FID order to both container and holder.mColumnList.
        for (int j = 0; j < mColumnValues.m_arrFID.size(); j++) {
            FieldTextView fieldTextView = new FieldTextView(mContext);

            int fid = mColumnValues.m_arrFID.get(j);
            if (fid == 8 || fid == 9) {
                fieldTextView.setFillBackgroundEnable(true);
            }

            // getFieldId later reads the FID tag to choose what to bind. The hit-cell and anchor
            // tags record the row root and the enclosing line for the click listener set next.
            fieldTextView.setTag(ResourceIds.IdRes.id_quote_tag_fid, fid);
            fieldTextView.setTag(ResourceIds.IdRes.id_quote_tag_hit_cell, rootView);
            fieldTextView.setTag(ResourceIds.IdRes.id_quote_tag_anchor_view, container);
            fieldTextView.setOnClickListener(this);

            // 依config設定對齊方式
            fieldTextView.setHAlignment(mColumnValues.m_arrAlign.get(j));
            fieldTextView.setUIFont(2);

            holder.mColumnList.add(fieldTextView);

            fieldTextView.setLineNum(lineNum);

            container.addView(fieldTextView, fieldViewParam);
        }
    }

    /**
     * Binds one cell. checkCodeIndex, as computed in applyCellStyles, tells cells apart when one
     * FID spans several adjacent cells.
     */
    protected abstract void bindFieldText(int fid, FieldTextView fieldTextView, TradeDataSource item, int position, int checkCodeIndex, SpotFieldRow spotData);

    /**
     * Number of cells the FID should occupy in this row; expandColumn repeats the FID that many
     * times, and 0 removes it.
     */
    protected abstract int getFieldWidth(int fid, SpotFieldRow spotData);

    /**
     * 依據資料進行繪圖
     *
     * @param mHeadColumnList Header Column ViewList
     * @param mInfoColumnList Data Column ViewList
     * @param holder          View
     * @param position        位置
     */
    protected void onRowCreated(List<ColumnInfo> mHeadColumnList, List<ColumnInfo> mInfoColumnList, QuoteRowViews.Holder holder, int position) {
    }

    /**
     * 取得該位置的billing資料
     *
     * @param position 位置
     */
    protected abstract SpotFieldRow getBillingInfo(int position);

    /**
     * 取得row狀態
     */
    protected Pair2<Boolean, OrderSide> getRowState(int position) {
        // Returning null by default makes getColorPair leave the row colors unchanged. An override
        // returns a failure flag, which is checked first, and the order side.
        return null;
    }


    /* === Common =================================================== */

    @Override
    public void refreshRow(int position) {
        // Multi-line rows are rebound in place on the visible child view using the multi-line
        // lists; other rows are refreshed by QuoteRowAdapter with the default lists.
        if (getItemViewType(position) == TYPE_MULTI_ROW) {
            // 確認標題
            if (mMultiLineTitleColumnList == null) {
                mMultiLineTitleColumnList = buildColumnList(true, mTitleColumnInfo);
            }
            mTitleColumnInfo = mMultiLineTitleColumnList;

            // 確認資料
            if (mMultiLineInfoColumnList == null) {
                mMultiLineInfoColumnList = buildColumnList(false, mInfoColumnInfo);
            }
            mInfoColumnInfo = mMultiLineInfoColumnList;

            // 改變row狀態
            int row = position - mListView.getFirstVisiblePosition();
            View layoutView = mListView.getChildAt(row);
            if (layoutView != null) {
                QuoteRowViews.Holder holder = (QuoteRowViews.Holder) layoutView.getTag();
                // The child offset locates the view; the data item and bind position use the
                // adapter position.
                bindColumns(mTitleColumnInfo, mInfoColumnInfo, mDataEntry.getRow(position), holder, position, layoutView);
            }
        } else {
            mInfoColumnInfo = mDefaultInfoColumnList;
            mTitleColumnInfo = mDefaultTitleColumnList;
            super.refreshRow(position);
        }

        // Both branches end with the default lists restored, so later readers of mTitleColumnInfo
        // and mInfoColumnInfo see the defaults.
        mInfoColumnInfo = mDefaultInfoColumnList;
        mTitleColumnInfo = mDefaultTitleColumnList;
    }

    @Override
    public void setInfoColumnInfo(List<ColumnInfo> infoColumnValues) {
        // After super runs, the default list is read back from mInfoColumnInfo and the multi-line
        // list is rebuilt from it at once, using only non-fixed segments.
        super.setInfoColumnInfo(infoColumnValues);
        mDefaultInfoColumnList = mInfoColumnInfo;
        mMultiLineInfoColumnList = buildColumnList(false, this.mInfoColumnInfo);
    }

    @Override
    public void setTitleColumnInfo(List<ColumnInfo> titleColumnValues) {
        // Same pattern for the title side; buildColumnList(true, ...) keeps only segments marked
        // fixed.
        super.setTitleColumnInfo(titleColumnValues);
        mDefaultTitleColumnList = mTitleColumnInfo;
        mMultiLineTitleColumnList = buildColumnList(true, this.mTitleColumnInfo);
    }

    @Override
    public void setTitleKeyId(String mTitleKey2) {
        // Only stores the key. Multi-line lists built earlier keep the previous group's layout
        // until a column setter runs buildColumnList again.
        mTitleKeyID = mTitleKey2;
    }

    @Override
    public View getView(int row, View layoutView, ViewGroup parent) {
        // Runs first so mRowColorPair reflects this row's order state before the background is set
        // below.
        getColorPair(row);
        int mViewType = getItemViewType(row);

        if (mViewType == TYPE_MULTI_ROW) {

            // 確認標題
            if (mMultiLineTitleColumnList == null) {
                mMultiLineTitleColumnList = buildColumnList(true, mTitleColumnInfo);
            }
            mTitleColumnInfo = mMultiLineTitleColumnList;

            // 確認資料
            if (mMultiLineInfoColumnList == null) {
                mMultiLineInfoColumnList = buildColumnList(false, mInfoColumnInfo);
            }
            mInfoColumnInfo = mMultiLineInfoColumnList;

            QuoteRowViews.Holder holder;
            // A fresh row records the parent, cast to ListView, for refreshRow's child lookup. It
            // is inflated with cells built from the multi-line lists just assigned, because
            // setNotifyDataSetChangedListener reads mTitleColumnInfo and mInfoColumnInfo.
            if (layoutView == null) {
                if (mListView == null) {
                    mListView = (ListView) parent;
                }
                holder = new QuoteRowViews.Holder();
                layoutView = setNotifyDataSetChangedListener(holder);
            } else {
                holder = (QuoteRowViews.Holder) layoutView.getTag();
                int cacheType = holder.mViewType;
            }

            holder.mViewType = mViewType;
            // Even rows take foreground and odd rows take background; the order-state pairs set
            // both to one color.
            holder.mRootView.setBackgroundColor((row % 2 == 0) ? mRowColorPair.foreground : mRowColorPair.background);

            updateHorizontalScroll(holder);

            // Row-index tags on the scroll view and both containers record which data row this
            // possibly recycled view now shows.
            holder.mHsv.setTag(row);
            holder.mHeaderLayout.setTag(ResourceIds.IdRes.id_quote_tag_data_index, row);
            holder.mInfoLayout.setTag(ResourceIds.IdRes.id_quote_tag_data_index, row);

            // Unlike refreshRow, this branch leaves the multi-line lists in mTitleColumnInfo and
            // mInfoColumnInfo after returning; the next non-multi row or refresh puts the defaults
            // back.
            bindColumns(mTitleColumnInfo, mInfoColumnInfo, mDataEntry.getRow(row), holder, row, layoutView);
        } else {
            // Defaults are restored first so super.getView and onRowCreated see the default lists.
            mTitleColumnInfo = mDefaultTitleColumnList;
            mInfoColumnInfo = mDefaultInfoColumnList;
            layoutView = super.getView(row, layoutView, parent);
            onRowCreated(mTitleColumnInfo, mInfoColumnInfo, (QuoteRowViews.Holder) layoutView.getTag(), row);
        }

        // Applied to every row type; it returns early if the view lacks the two containers.
        applyRowBorders(layoutView);
        return layoutView;
    }

    /**
     * Columns come from the style "1" segments of the mTitleKeyID group, one ColumnInfo per
     * segment. FIDs without a FieldDefinition are skipped, empty segments are dropped, and only
     * segments whose hasFixed matches isFixedColumn are kept.
     */
    protected List<ColumnInfo> buildColumnList(boolean isFixedColumn, List<ColumnInfo> srcList) {
        // 產生HeaderGroup
        SegmentList segList = mEntryTitleConfig.findGroupOrNew(this.mTitleKeyID).getStyle("1").getSegments();

        // 產生Column
        ArrayList<ColumnInfo> tmpColumnList = new ArrayList<>();
        for (FieldItemList segment : segList) {
            ColumnInfo columnInfo = new ColumnInfo();
            for (FieldItem fieldItem : segment) {
                int fid = fieldItem.getFieldID();
                FieldDefinition fieldDefinition = mEntryFieldConfig.getField(fid);
                if (fieldDefinition != null) {
                    // getDisplay chooses the title text from the string form of the user log info.
                    String title = fieldDefinition.getDisplay(AppContextHolder.getAppBuildInfo().getAppUserLogInfo().toString());
                    int align = fieldDefinition.getAlign();
                    // Config alignment 2 maps to RIGHT, 0 maps to LEFT, and any other value maps
                    // to CENTER.
                    columnInfo.addColumn(fid, title,
                            align == 2 ? Alignment.HorizontalAlignment.RIGHT :
                            (align == 0 ? Alignment.HorizontalAlignment.LEFT : Alignment.HorizontalAlignment.CENTER),
                            fieldDefinition.getClassName(), fieldItem.isVisible());
                }
            }
            columnInfo.buildFieldArray();
            if (columnInfo.m_arrFID.isEmpty()) continue;

            if (isFixedColumn && segment.hasFixed()) {
                tmpColumnList.add(columnInfo);
            } else if (!isFixedColumn && !segment.hasFixed()) {
                tmpColumnList.add(columnInfo);
            }
        }

        // 對應Column
        List<ColumnInfo> returnList = new ArrayList<>();
        // Segments are keyed by their first FID; if two share one, the later segment wins.
        SparseArray<ColumnInfo> listMap = new SparseArray<>();
        for (ColumnInfo columnInfo : tmpColumnList) {
            listMap.put(columnInfo.m_arrFID.get(0), columnInfo);
        }
        int fid;
        // The result follows srcList order, and each source column takes the segment with the same
        // first FID; that lookup must succeed, or cnInfo is null. For example, sources led by FIDs
        // 10 and 20, with segments [10,11] and [20], return those two segments in that order.
        for (ColumnInfo columnInfo : srcList) {
            fid = columnInfo.m_arrFID.get(0);
            ColumnInfo cnInfo = listMap.get(fid);
            // Each visible entry takes the source's first visibility flag, and hidden entries stay
            // hidden. The source's width and left padding are copied onto the segment only when at
            // least one entry is visible.
            for (int row = 0; row < cnInfo.m_arrVisible.size(); row++) {
                if (cnInfo.m_arrVisible.get(row)) {
                    cnInfo.m_arrVisible.set(row, columnInfo.m_arrVisible.get(0));
                    cnInfo.m_nWidth = columnInfo.m_nWidth;
                    cnInfo.m_leftPading = columnInfo.m_leftPading;
                }
            }
            returnList.add(cnInfo);
        }

        // 回傳操作後的column
        return returnList;
    }

    /**
     * 設定Header與Info容器
     *
     * @param holder View
     * @return convert view
     */
    protected View setNotifyDataSetChangedListener(QuoteRowViews.Holder holder) {
        // Inflates a fresh row and gives the holder new view lists. The cells are built from
        // whatever mTitleColumnInfo and mInfoColumnInfo hold at call time, so callers must set
        // those first.
        holder.mSymbolIdxDefFields = new ArrayList<>();
        View layoutView = mLayoutInflater.inflate(ResourceIds.LayoutIds.layout_quote_info_row, null);

        holder.mColumnList = new ArrayList<>();
        holder.mPriceChangeList = new ArrayList<>();
        holder.mSettleBGViewList = new ArrayList<>();

        holder.mHeaderLayout = (LinearLayout) layoutView.findViewById(ResourceIds.IdRes.id_quote_info_row_header_container);
        holder.mInfoLayout = (LinearLayout) layoutView.findViewById(ResourceIds.IdRes.id_quote_info_row_info_container);
        holder.mRootView = (RelativeLayout) layoutView.findViewById(ResourceIds.IdRes.id_quote_info_row_root);
        holder.mHsv = (QuoteHorizontalScrollView) layoutView.findViewById(ResourceIds.IdRes.id_quote_info_row_hsv);
        holder.mHsv.setPadingEnabled(mEnableFieldScroll);
        holder.mHsv.setOnScrollListener(mContentScrollListener);

        holder.mInfoLayout.setTag(ResourceIds.IdRes.id_quote_tag_hit_cell, layoutView);

        ImageView imageView = new ImageView(mContext);
        // The ImageView sits at the row's left edge and spans the header container's height via
        // ALIGN_BOTTOM. Its width is mUpDownSignWidth plus mFieldPadding on each side, and it is
        // tracked in mPriceChangeList.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(this.mUpDownSignWidth + (mFieldPadding * 2), RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_BOTTOM, ResourceIds.IdRes.id_quote_info_row_header_container);
        holder.mPriceChangeList.add(imageView);
        holder.mRootView.addView(imageView, params);

        addFieldColumns(holder.mRootView, holder, 2f, holder.mHeaderLayout, mTitleColumnInfo);
        addFieldColumns(holder.mRootView, holder, 2f, holder.mInfoLayout, mInfoColumnInfo);

        // Storing the holder as the view's tag lets getView and refreshRow fetch it from recycled
        // or visible rows.
        layoutView.setTag(holder);
        return layoutView;
    }

    /**
     * Each ColumnInfo becomes one vertical line in header, giving the one-line-per-entry layout
     * that bindLayoutColumns indexes by position.
     */
    protected void addFieldColumns(View rootView, QuoteRowViews.Holder holder, float lineNum, LinearLayout header, List<ColumnInfo> mColumnList) {
        for (ColumnInfo info : mColumnList) {
            LinearLayout layout = new LinearLayout(mContext);
            layout.setOrientation(LinearLayout.VERTICAL);
            addFieldViews(rootView, holder, lineNum, layout, info);
            header.addView(layout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * 設定row Border
     */
    protected void applyRowBorders(View layoutView) {
        LinearLayout fixLayout = (LinearLayout) layoutView.findViewById(ResourceIds.IdRes.id_quote_info_row_header_container);
        LinearLayout flowLayout = (LinearLayout) layoutView.findViewById(ResourceIds.IdRes.id_quote_info_row_info_container);
        if (fixLayout == null || flowLayout == null) {
            return;
        }

        // 設定邊框背景
        ViewUtils.setBackground(fixLayout, mContext.getResources().getDrawable(ResourceIds.DrawableRes.bg_query_table_row_border));
        ViewUtils.setBackground(flowLayout, mContext.getResources().getDrawable(ResourceIds.DrawableRes.bg_query_table_row_border));
    }

    /**
     * 更新Hight Light color
     *
     * @param dataIndex position index
     */
    protected void getColorPair(int dataIndex) {
        // A null state leaves mRowColorPair and mRowHitColorPair as they were, which may be the
        // pair set for an earlier row.
        Pair2<Boolean, OrderSide> rowSection = getRowState(dataIndex);
        if (rowSection == null) return;

        ThemeManager themeManager = ThemeManager.getInstance();
        // Failure takes precedence over side. B and MB use the buy pair, S and MS use the sell
        // pair, and any other side changes nothing; mRowHitColorPair is set to the same pair.
        if (rowSection.first) {
            // Each pair reads its theme color on first use only and reuses it afterwards.
            if (failRowColorPair == null) {
                failRowColorPair = new ColorPair();
                failRowColorPair.foreground = themeManager.getColor(ResourceIds.ColorIds.query_table_row_fail);
                failRowColorPair.background = failRowColorPair.foreground;
            }
            mRowColorPair = failRowColorPair;
            mRowHitColorPair = mRowColorPair;
        } else if (rowSection.second == OrderSide.B || rowSection.second == OrderSide.MB) {
            if (buyRowColorPair == null) {
                buyRowColorPair = new ColorPair();
                buyRowColorPair.foreground = themeManager.getColor(ResourceIds.ColorIds.query_table_row_buy);
                buyRowColorPair.background = buyRowColorPair.foreground;
            }
            mRowColorPair = buyRowColorPair;
            mRowHitColorPair = mRowColorPair;
        } else if (rowSection.second == OrderSide.S || rowSection.second == OrderSide.MS) {
            if (sellRowColorPair == null) {
                sellRowColorPair = new ColorPair();
                sellRowColorPair.foreground = themeManager.getColor(ResourceIds.ColorIds.query_table_row_sell);
                sellRowColorPair.background = sellRowColorPair.foreground;
            }
            mRowColorPair = sellRowColorPair;
            mRowHitColorPair = mRowColorPair;
        }
    }
}
