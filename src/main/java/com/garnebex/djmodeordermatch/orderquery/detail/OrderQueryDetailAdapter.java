/*
 * Binds one order-detail row per list position to quote-style row views, reading each row's
 * OrderDetail from the first item (a PlainOptions) of the agent's trade data entry. Futures or
 * options rows with a second side and a second commodity name are drawn as multi-line rows. Their
 * columns come from the TRADEQUERYORDER_DETAIL title-table segments, reordered to match the
 * default columns. Other rows reuse the superclass row with the default columns. Before each row,
 * getView points the superclass's current column fields at one of the two column sets, and every
 * cell's text comes from getFieldValue.
 */
package com.garnebex.djmodeordermatch.orderquery.detail;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.fieldtable.FieldDefinition;
import com.garnebex.djcore.data.fieldtable.FieldTableLoader;
import com.garnebex.djcore.data.titletable.FieldItem;
import com.garnebex.djcore.data.titletable.FieldItemList;
import com.garnebex.djcore.data.titletable.SegmentList;
import com.garnebex.djcore.data.titletable.TitleTableManager;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.MultipleLineTextField;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.data.order2.OrderDetail;
import com.garnebex.djcoretrade.data.order2.OrderEntry;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.plain.query.PlainOptions;
import com.garnebex.djcoreview.view.draw.Alignment;
import com.garnebex.djcoreview.view.quote.QuoteRowAdapter;
import com.garnebex.djcoreview.view.quote.column.ColumnInfo;
import com.garnebex.djcoreview.view.quote.column.QuoteRowViews;
import com.garnebex.djcoreview.widget.listview.QuoteHorizontalScrollView;
import com.garnebex.djcoreview.widget.text.FieldTextView;
import com.garnebex.djmodeordermatch.AppResources;

import java.util.ArrayList;
import java.util.List;

/**
 * Reassigns the superclass's shared mInfoColumnInfo and mTitleColumnInfo per row. Both
 * setInfoColumnInfo and setTitleColumnInfo must run before a multi-line row is drawn, because
 * building the multi-line lists reads the default lists.
 */
@SuppressWarnings("deprecation")
public class OrderQueryDetailAdapter extends QuoteRowAdapter
{
    /**
     * Group key in the title table whose style "1" segments define the multi-line row's columns.
     */
    final private String MULTILINE_TITLE_KEY = "TRADEQUERYORDER_DETAIL";

    /**
     * {@link TitleTableManager}
     */
    protected TitleTableManager mEntryTitleConfig = null;
    /**
     * 應用程式 "欄位" 屬性檔管理者
     */
    protected FieldTableLoader mEntryFieldConfig = null;

    /**
     * Source of all row data. getItemViewType and getView dereference it without a check, so
     * setTradeDataEntry must be called first, while getCount turns a missing agent into zero rows.
     */
    protected OrderQueryAgent mTradeQueryQueryEntryAgent = null;

    /**
     * Column lists as the superclass holds them after its own setter ran. They are used for
     * single-line rows and as the width and padding source for the multi-line lists.
     */
    protected List<ColumnInfo> mDefaultInfoColumnList;
    protected List<ColumnInfo> mDefaultTitleColumnList;
    /**
     * Multi-line columns built from the segment table, ordered like the default lists. Each setter
     * rebuilds them, and getView also builds them lazily while either is null.
     */
    protected List<ColumnInfo> mMultiLineInfoColumnInfo;
    protected List<ColumnInfo> mMultiLineTitleColumnInfo;

    /**
     * The build methods read these two tables later, so the title table and the quote field schema
     * need to be in AppObjectStore when the adapter is constructed.
     */
    public OrderQueryDetailAdapter(Context context, String symbolIdxFid, boolean horizontalScrollable, boolean enableFieldScroll, boolean symbolHeadViewEnable)
    {
        super(context, symbolIdxFid, horizontalScrollable, enableFieldScroll, symbolHeadViewEnable);
        mEntryTitleConfig = (TitleTableManager) AppObjectStore.get(DataTableType.TitleTable);
        mEntryFieldConfig = (FieldTableLoader) AppObjectStore.get(DataTableType.QuoteFieldSchema);
    }

    /**
     * Later calls always read the agent's current first item, so rows show whatever that item
     * holds at the moment they are drawn.
     */
    public void setTradeDataEntry(OrderQueryAgent entry)
    {
        mTradeQueryQueryEntryAgent = entry;
    }

    /**
     * Keeps the superclass type unless the row qualifies as multi-line, in which case
     * TYPE_MULTI_ROW overrides it. getView uses this same test to choose its branch.
     */
    @Override
    public int getItemViewType(int position) {
        int type = super.getItemViewType(position);

        final PlainOptions planTXO = (PlainOptions) mTradeQueryQueryEntryAgent.getTradeDataEntry().getItemAt(0);
        final OrderDetail data = planTXO.getItem(position);

        if (isMultiLineRow(planTXO.getOrderEntry(), data))
            type = TYPE_MULTI_ROW;

        return type;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Selection highlighting is turned off for every row, whichever branch draws it.
        super.mEnableSelectSymbolHighlight = false;

        View view = convertView;

        int type = getItemViewType(position);
        if (type == TYPE_MULTI_ROW)
        {
            // Both lists are rebuilt together so that they stay aligned with each other.
            if (mMultiLineInfoColumnInfo == null || mMultiLineTitleColumnInfo == null) {
                //create
                buildTitleColumns();
                buildInfoColumns();
            }

            // The superclass fields keep pointing at the multi-line lists until a single-line row
            // resets them.
            mInfoColumnInfo = mMultiLineInfoColumnInfo;
            mTitleColumnInfo = mMultiLineTitleColumnInfo;

            QuoteRowViews.Holder viewHolder;
            // A non-null convertView is treated as a multi-line row built below and its holder is
            // reused as is; only a null convertView builds new views.
            if (convertView == null)
            {
                viewHolder = new QuoteRowViews.Holder();
                viewHolder.mSymbolIdxDefFields = new ArrayList();

                view = mLayoutInflater.inflate(AppResources.LayoutRes.layout_quote_info_row, null);
                viewHolder.mColumnList = new ArrayList<FieldTextView>();
                viewHolder.mPriceChangeList = new ArrayList<ImageView>();

                viewHolder.mHeaderLayout = (LinearLayout) view.findViewById(AppResources.IdRes.id_quote_info_row_header_container);
                viewHolder.mInfoLayout = (LinearLayout) view.findViewById(AppResources.IdRes.id_quote_info_row_info_container);
                viewHolder.mRootView = (RelativeLayout) view.findViewById(AppResources.IdRes.id_quote_info_row_root);
                viewHolder.mHsv = (QuoteHorizontalScrollView) view.findViewById(AppResources.IdRes.id_quote_info_row_hsv);
                viewHolder.mHsv.setPadingEnabled(mEnableFieldScroll);
                viewHolder.mHsv.setOnScrollListener(mContentScrollListener);
                // The info container gets the root view under the hit-cell key, the same tag each
                // field view gets below.
                viewHolder.mInfoLayout.setTag(AppResources.IdRes.id_quote_tag_hit_cell, viewHolder.mRootView);

                ImageView imgPriceChange = new ImageView(mContext);
                // One price-change image per row, pinned left and stretched to the bottom of the
                // header container. Its width is the sign width plus padding on both sides, e.g.
                // 20 + 2×4 = 28.
                RelativeLayout.LayoutParams imglp = new RelativeLayout.LayoutParams(mUpDownSignWidth + (mFieldPadding * 2), ViewGroup.LayoutParams.MATCH_PARENT);
                imglp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                imglp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                imglp.addRule(RelativeLayout.ALIGN_BOTTOM, (AppResources.IdRes.id_quote_info_row_header_container));
                viewHolder.mPriceChangeList.add(imgPriceChange);
                viewHolder.mRootView.addView(imgPriceChange, imglp);

                // Field views show 1.5 lines each in enlarged multi-line mode, otherwise one.
                float lines = 1.0f;
                if (mEnlargeMultiLineMode)
                    lines = 1.5f;

                LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                // Header
                for(ColumnInfo titleViewInfo : mTitleColumnInfo)
                {
                    LinearLayout ll = new LinearLayout(mContext);
                    ll.setOrientation(LinearLayout.VERTICAL);
                    // One params object is shared by every field in the column. It carries the
                    // column width, and setMargins applies the column's left padding and the field
                    // padding.
                    LinearLayout.LayoutParams lp  = new LinearLayout.LayoutParams(titleViewInfo.m_nWidth, LinearLayout.LayoutParams.WRAP_CONTENT);

                    for (int j = 0; j < titleViewInfo.m_arrFID.size(); ++j)
                    {
                        FieldTextView fieldView = new FieldTextView(mContext);
                        fieldView.setTag(AppResources.IdRes.id_quote_tag_fid, titleViewInfo.m_arrFID.get(j));
                        fieldView.setTag(AppResources.IdRes.id_quote_tag_hit_cell, viewHolder.mRootView);
                        fieldView.setTag(AppResources.IdRes.id_quote_tag_anchor_view, ll);
                        fieldView.setOnClickListener(this);
                        // Every field in a column takes the alignment of the column's first entry.
                        fieldView.setHAlignment(titleViewInfo.m_arrAlign.get(0));
                        fieldView.setUIFont(2);
                        viewHolder.mColumnList.add(fieldView);
                        fieldView.setLineNum(lines);
                        lp.setMargins(titleViewInfo.m_leftPading, 0, mFieldPadding, 0);
                        ll.addView(fieldView, lp);
                    }

                    vlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    viewHolder.mHeaderLayout.addView(ll, vlp);
                }

                // Content
                for(ColumnInfo infoViewInfo : mInfoColumnInfo)
                {
                    LinearLayout ll = new LinearLayout(mContext);
                    ll.setOrientation(LinearLayout.VERTICAL);
                    LinearLayout.LayoutParams lp  = new LinearLayout.LayoutParams(infoViewInfo.m_nWidth, LinearLayout.LayoutParams.WRAP_CONTENT);

                    for (int j = 0; j < infoViewInfo.m_arrFID.size(); ++j)
                    {
                        FieldTextView fieldView = new FieldTextView(mContext);
                        int fid = infoViewInfo.m_arrFID.get(j);
                        // Views for FID 8 or 9 get background filling. The test uses the raw
                        // column FID, before any resolveFieldId mapping.
                        if(fid == 8 || fid == 9)
                        {
                            fieldView.setFillBackgroundEnable(true);
                        }

                        fieldView.setTag(AppResources.IdRes.id_quote_tag_fid, fid);
                        fieldView.setTag(AppResources.IdRes.id_quote_tag_hit_cell, viewHolder.mRootView);
                        fieldView.setTag(AppResources.IdRes.id_quote_tag_anchor_view, ll);
                        fieldView.setOnClickListener(this);
                        fieldView.setLineNum(lines);
                        fieldView.setHAlignment(infoViewInfo.m_arrAlign.get(0));
                        fieldView.setUIFont(2);
                        viewHolder.mColumnList.add(fieldView);
                        lp.setMargins(infoViewInfo.m_leftPading, 0, mFieldPadding, 0);
                        ll.addView(fieldView, lp);
                        Log.i("width", String.format("M: titleViewInfo.m_leftPading = %d", infoViewInfo.m_leftPading));
                    }

                    vlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    viewHolder.mInfoLayout.addView(ll, vlp);
                }

                // The holder is stored on the view so a recycled convertView can skip the build.
                view.setTag(viewHolder);
            } else
            {
                viewHolder = (QuoteRowViews.Holder) convertView.getTag();
            }

            // Background Color
            viewHolder.mRootView.setBackgroundColor(position % 2 == 0 ? mRowColorPair.foreground : mRowColorPair.background);
            updateHorizontalScroll(viewHolder);
            viewHolder.mHsv.setTag(position);
            viewHolder.mInfoLayout.setTag(AppResources.IdRes.id_quote_tag_data_index, position);

            final PlainOptions planTXO = (PlainOptions) mTradeQueryQueryEntryAgent.getTradeDataEntry().getItemAt(0);
            final OrderDetail data = planTXO.getItem(position);
            planTXO.getOrderEntry();

            mDataEntry.getRow(position);

            // fieldViewIndex walks mColumnList through the title columns and then the info
            // columns, matching creation order. The size check stops early if the holder has fewer
            // views than the columns need.
            int fieldViewIndex = 0;
            for (ColumnInfo titleViewInfo : mTitleColumnInfo)
            {
                for (int j = 0; j < titleViewInfo.m_arrFID.size() && fieldViewIndex < viewHolder.mColumnList.size(); ++j, ++fieldViewIndex) {
                    // In title columns only even slots show data and odd slots are blanked, e.g.
                    // FIDs [a, b, c] show a and c and leave b empty.
                    if (j % 2 == 0)
                        viewHolder.mColumnList.get(fieldViewIndex).setField(getFieldValue(data, titleViewInfo.m_arrFID.get(j)));
                    else
                        viewHolder.mColumnList.get(fieldViewIndex).setField(new TextField(""));

                    viewHolder.mColumnList.get(fieldViewIndex).setVisibility(titleViewInfo.m_arrVisible.get(j) ? View.VISIBLE : View.GONE);
                    viewHolder.mColumnList.get(fieldViewIndex).setTag(AppResources.IdRes.id_quote_tag_data_index, position);
                    // Tags are rewritten on every bind because a recycled view may have held
                    // another row.
                    viewHolder.mColumnList.get(fieldViewIndex).setTag(AppResources.IdRes.id_quote_tag_fid, titleViewInfo.m_arrFID.get(j));
                }

            }

            for (ColumnInfo infoViewInfo : mInfoColumnInfo)
            {
                for (int j = 0; j < infoViewInfo.m_arrFID.size() && fieldViewIndex < viewHolder.mColumnList.size(); ++j, ++fieldViewIndex) {
                    // Even slots always show data. Odd slots show data only for FIDs 40063–40066,
                    // which getFieldValue maps to qMatched1Desc, qMatched2Desc, price1Desc and
                    // price2Desc when resolveFieldId leaves them unchanged; all other odd slots
                    // are blanked.
                    if (j % 2 != 0) {
                        if (infoViewInfo.m_arrFID.get(j) == 40065 || infoViewInfo.m_arrFID.get(j) == 40066 || infoViewInfo.m_arrFID.get(j) == 40063 || infoViewInfo.m_arrFID.get(j) == 40064) {
                            viewHolder.mColumnList.get(fieldViewIndex).setField(getFieldValue(data, infoViewInfo.m_arrFID.get(j)));
                        } else {
                            viewHolder.mColumnList.get(fieldViewIndex).setField(new TextField(""));
                        }
                    } else {
                        viewHolder.mColumnList.get(fieldViewIndex).setField(getFieldValue(data, infoViewInfo.m_arrFID.get(j)));
                    }

                    viewHolder.mColumnList.get(fieldViewIndex).setVisibility(infoViewInfo.m_arrVisible.get(j) ? View.VISIBLE : View.GONE);
                    viewHolder.mColumnList.get(fieldViewIndex).setTag(AppResources.IdRes.id_quote_tag_data_index, position);
                    viewHolder.mColumnList.get(fieldViewIndex).setTag(AppResources.IdRes.id_quote_tag_fid, infoViewInfo.m_arrFID.get(j));
                }

            }

        }
        else
        {
            // Single-line rows restore the default lists before the superclass builds the row, so
            // its views match the default columns.
            mInfoColumnInfo = mDefaultInfoColumnList;
            mTitleColumnInfo = mDefaultTitleColumnList;

            // Passing null instead of convertView makes the superclass build a fresh row every
            // time, so a recycled multi-line view is never handed to it.
            view = super.getView(position, null, parent);

            QuoteRowViews.Holder viewHolder = (QuoteRowViews.Holder) view.getTag();

            final PlainOptions planTXO = (PlainOptions) mTradeQueryQueryEntryAgent.getTradeDataEntry().getItemAt(0);
            final OrderDetail data = planTXO.getItem(position);
            planTXO.getOrderEntry();

            // Overwrites the superclass's cell values with getFieldValue results. There is no size
            // guard here, so the superclass row must hold one field view per FID, in
            // title-then-info order.
            int fieldViewIndex = 0;
            for (ColumnInfo titleViewInfo : mTitleColumnInfo)
            {
                for (int j = 0; j < titleViewInfo.m_arrFID.size(); ++j, ++fieldViewIndex) {
                    viewHolder.mColumnList.get(fieldViewIndex).setField(getFieldValue(data, titleViewInfo.m_arrFID.get(j)));
                    viewHolder.mColumnList.get(fieldViewIndex).setVisibility(titleViewInfo.m_arrVisible.get(j) ? View.VISIBLE : View.GONE);
                }
            }

            for (ColumnInfo titleViewInfo : mInfoColumnInfo)
            {
                for (int j = 0; j < titleViewInfo.m_arrFID.size(); ++j, ++fieldViewIndex) {
                    viewHolder.mColumnList.get(fieldViewIndex).setField(getFieldValue(data, titleViewInfo.m_arrFID.get(j)));
                    viewHolder.mColumnList.get(fieldViewIndex).setVisibility(titleViewInfo.m_arrVisible.get(j) ? View.VISIBLE : View.GONE);
                }
            }
        }

        return view;
    }

    /**
     * The row count is the PlainOptions item count. Any exception while reaching it, such as a
     * null agent, is swallowed and yields 0.
     */
    @Override
    public int getCount() {
        int count = 0;

        try {
            PlainOptions planTXO = (PlainOptions) mTradeQueryQueryEntryAgent.getTradeDataEntry().getItemAt(0);
            count = planTXO.getCount();
        } catch (Exception e) {

        }


        return count;
    }

    /**
     * The list the superclass keeps becomes the default info list before the rebuild. The order
     * matters because buildInfoColumns reads mDefaultInfoColumnList for widths.
     */
    @Override
    public void setInfoColumnInfo(List<ColumnInfo> infoColumnInfo)
    {
        super.setInfoColumnInfo(infoColumnInfo);

        mDefaultInfoColumnList = mInfoColumnInfo;
        buildInfoColumns();

    }

    /**
     * Same order as the info setter: store the default title list first, since buildTitleColumns
     * sizes its columns from it.
     */
    @Override
    public void setTitleColumnInfo(List<ColumnInfo> titleColumnInfo)
    {
        super.setTitleColumnInfo(titleColumnInfo);

        mDefaultTitleColumnList = mTitleColumnInfo;
        buildTitleColumns();
    }

    /**
     * The FID is resolved first, so a definition with a value FID reads that field instead, and
     * unknown FIDs fall through with empty text. Record id, creation time, status and non-numeric
     * prices come back as MultipleLineTextField; everything else comes back as TextField.
     */
    protected Field getFieldValue(OrderDetail data, int fid)
    {
        boolean isTextField = true;
        String text = "";
        fid = resolveFieldId(fid);
        switch(fid) {
            case 40069: {
                // Formatted as a plain decimal, e.g. 1024 gives "1024".
                text = String.format("%d", data.rid);
                isTextField = false;
                break;
            }
            case 40071: {
                text = data.commName1Desc;
                break;
            }
            case 40072: {
                text = data.commName2Desc;
                break;
            }
            case 40079: {
                text = data.bs1Desc;
                break;
            }
            case 40080: {
                text = data.bs2Desc;
                break;
            }

            case 40061: {
                text = data.qOriginalDesc;
                break;
            }

            case 40083: {
                text = data.qCurrentDesc;
                break;
            }

            case 40062: {
                text = data.qCancelDesc;
                break;
            }
            case 40063: {
                text = data.qMatched1Desc;
                break;
            }
            case 40064: {
                text = data.qMatched2Desc;
                break;
            }
            case 40065: {
                text = data.price1Desc;
                // Commas are stripped before the numeric check, so "1,234.5" is tested as "1234.5"
                // and stays a TextField. Text that TradeUtil.isNumeric rejects is returned as
                // multi-line.
                if(!TradeUtil.isNumeric(text.replace(",", ""))) {
                    isTextField = false;
                }
                break;
            }
            case 40066: {
                text = data.price2Desc;
                if(!TradeUtil.isNumeric(text.replace(",", ""))) {
                    isTextField = false;
                }
                break;
            }
            case 40073: {
                text = data.orderType1Desc;
                break;
            }
            case 40074: {
                text = data.orderType2Desc;
                break;
            }
            case 40067: {
                text = data.createTimeDesc;
                isTextField = false;
                break;
            }
            case 40084: {
                text = data.newDateDesc;
                break;
            }
            case 40068: {
                text = data.statesDesc;
                isTextField = false;
                break;
            }

            case 40070: {
                text = data.actionDesc;
                break;
            }

            case 40076: {
                text = data.displayNoDesc;
                break;
            }

            case 40077: {
                text = data.codeMsgDesc;
                break;
            }

            case 40048: {
                text = data.rejectPriceDesc;
                if(DjHelper.isNullOrEmpty(text)) {
                    text = "-";
                }
                break;
            }

            case 40085: {
                text = data.newTimeDesc;
                break;
            }

            // Both FIDs show the same condition text.
            case 40003:
            case 40088: {
                text = data.condDesc;
                break;
            }

            case 40075: {
                text = data.sourceDesc;
                break;
            }
            case 40082: {
                text = data.ttDesc;
                break;
            }

            default: {
                break;
            }
        }

        // Null or empty text from any case, including the default case, is shown as "-".
        if(DjHelper.isNullOrEmpty(text))
            text = "-";

        if(isTextField) {
            return new TextField(text);
        } else {
            // Multi-line output copies a plain TextField holding the same text into a
            // MultipleLineTextField.
            MultipleLineTextField field = new MultipleLineTextField();
            field.copyFrom(new TextField(text));
            return field;
        }
    }

    /**
     * Returns the value FID from the FID's schema definition when it is positive, otherwise the
     * FID itself; e.g. a value FID of 40065 makes the caller read price1Desc. The schema comes
     * straight from AppObjectStore, so no adapter instance is needed, but the FID must have a
     * definition there.
     */
    public static int resolveFieldId(int fid)
    {
        FieldDefinition field = ((FieldTableLoader) AppObjectStore.get(DataTableType.QuoteFieldSchema)).getField(fid);
        int relateFid = field.getValueFID();
        if (relateFid > 0)
            return relateFid;
        else
            return fid;
    }

    /**
     * A row is multi-line only when all three hold: the order is a futures or options product, its
     * second side is set, and the detail has a non-empty second commodity name.
     */
    private boolean isMultiLineRow(OrderEntry e, OrderDetail data)
    {
        return (e.tt == ProductType.F_FUTURE || e.tt == ProductType.F_OPTION) && e.bs2 != OrderSide.None && data.commName2Desc.isEmpty() == false;
    }

    /**
     * Both build methods read these segment rows: buildTitleColumns takes the rows with fixed
     * items and buildInfoColumns takes the rest.
     */
    protected SegmentList getTradeDetailSegment()
    {
        return mEntryTitleConfig.findGroupOrNew(MULTILINE_TITLE_KEY).getStyle("1").getSegments();
    }

    /**
     * Info 欄位
     */
    protected void buildInfoColumns() {
        // Turns each segment row without fixed items into a ColumnInfo, then reorders the results
        // to follow mInfoColumnInfo by matching first FIDs.
        SegmentList infoColumns = getTradeDetailSegment();
        ArrayList<ColumnInfo> tempColumnInfo = new ArrayList<>();
        ThemeManager.getInstance().getFont(7);
        // Content
        int i = 0;
        for (FieldItemList row : infoColumns) {
            // true: Title
            if (row.hasFixed()) {
                continue;
            }
            ColumnInfo info = new ColumnInfo();

            for (FieldItem f : row) {
                int fid = f.getFieldID();
                FieldDefinition field = mEntryFieldConfig.getField(fid);
                // FIDs missing from the field schema are dropped from the column.
                if (field == null)
                    continue;
                String name = field.getDisplay(AppContextHolder.getAppBuildInfo().getLanguage().toString());
                int alignType = field.getAlign();
                String fileType = field.getClassName();
                boolean weight = f.isVisible();

                // Schema alignment 2 maps to right, 0 to left and any other value to centre (e.g.
                // 1 gives CENTER); the display name follows the app's language.
                info.addColumn(fid,
                        name,
                        alignType == 2 ? Alignment.HorizontalAlignment.RIGHT : alignType == 0 ? Alignment.HorizontalAlignment.LEFT : Alignment.HorizontalAlignment.CENTER,
                        fileType,
                        weight
                );
            }

            info.buildFieldArray();
            // Width and left padding come from the default column at position i, which counts only
            // non-fixed rows in segment order, not from the FID match below. The default list
            // needs at least as many entries as there are such rows.
            info.m_nWidth = mDefaultInfoColumnList.get(i).m_nWidth;
            info.m_leftPading = mDefaultInfoColumnList.get(i).m_leftPading;
            tempColumnInfo.add(info);
            i++;
        }

        // The existing list object is cleared and refilled rather than replaced.
        if (mMultiLineInfoColumnInfo == null)
            mMultiLineInfoColumnInfo = new ArrayList<>();
        else
            mMultiLineInfoColumnInfo.clear();

        // Columns are keyed by their first FID, so a later column with the same first FID replaces
        // an earlier one.
        SparseArray<ColumnInfo> map = new SparseArray<>();
        for (ColumnInfo info : tempColumnInfo)
            map.put(info.m_arrFID.get(0), info);

        // Output follows the order of mInfoColumnInfo: each current column picks the segment
        // column keyed by its first FID, so each current column is expected to have a matching
        // segment row.
        for (ColumnInfo info : mInfoColumnInfo)
        {
            mMultiLineInfoColumnInfo.add(map.get(info.m_arrFID.get(0)));
        }
    }

    /**
     * Title 欄位
     */
    protected void buildTitleColumns() {
        // Mirrors buildInfoColumns for segment rows that have fixed items, sizing from
        // mDefaultTitleColumnList and ordering by mTitleColumnInfo.
        SegmentList infoColumns = getTradeDetailSegment();
        ArrayList<ColumnInfo> tempColumnInfo = new ArrayList<>();
        // Header
        int i = 0;
        for (FieldItemList row : infoColumns) {
            // true: Title
            if (!row.hasFixed())
            {
                continue;
            }
            ColumnInfo info = new ColumnInfo();

            for (FieldItem f : row) {
                int fid = f.getFieldID();
                FieldDefinition field = mEntryFieldConfig.getField(fid);
                if (field == null)
                    continue;
                String name = field.getDisplay(AppContextHolder.getAppBuildInfo().getLanguage().toString());
                int alignType = field.getAlign();
                String fileType = field.getClassName();
                boolean weight = f.isVisible();

                info.addColumn(fid,
                        name,
                        alignType == 2 ? Alignment.HorizontalAlignment.RIGHT : alignType == 0 ? Alignment.HorizontalAlignment.LEFT : Alignment.HorizontalAlignment.CENTER,
                        fileType,
                        weight
                );
            }

            info.buildFieldArray();
            // Same positional rule as the info side: the i-th fixed row takes the width and
            // padding of the i-th default title column.
            info.m_nWidth = mDefaultTitleColumnList.get(i).m_nWidth;
            info.m_leftPading = mDefaultTitleColumnList.get(i).m_leftPading;
            tempColumnInfo.add(info);
            i++;
        }

        if (mMultiLineTitleColumnInfo == null)
            mMultiLineTitleColumnInfo = new ArrayList<>();
        else
            mMultiLineTitleColumnInfo.clear();

        SparseArray<ColumnInfo> map = new SparseArray<>();
        for (ColumnInfo info : tempColumnInfo)
            map.put(info.m_arrFID.get(0), info);

        // Reordered by first FID to match the current title columns.
        for (ColumnInfo info : mTitleColumnInfo)
        {
            mMultiLineTitleColumnInfo.add(map.get(info.m_arrFID.get(0)));
        }
    }
}
