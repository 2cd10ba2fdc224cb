/*
 * Shows a list of fields for one title key and style, lets the user toggle each field's selection
 * and drag rows into a new order, and writes the result back on save. bindData must run first: it
 * picks the trade or quote schema by trade mode, builds the FieldDatasource, sets the title and
 * attaches a new adapter. The adapter reads rows straight from mDatasource, so reset and drop only
 * replace or change that datasource and then notify the adapter. Save turns the datasource into a
 * segment list, sends it either to an immediate table update or to a stored field option, and then
 * calls the listener. While an edit is open the view is a match-report listener; cancel, save,
 * detach and a notification click each remove it.
 */
package com.garnebex.djcoreapp.controller.setting.quotefield;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garnebex.djappbase.controller.titlebar.TitleBar;
import com.garnebex.djcore.base.callbacks.MessageCallbacks;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.data.fieldtable.FieldDefinition;
import com.garnebex.djcore.data.fieldtable.FieldTableLoader;
import com.garnebex.djcore.data.schema.TradeTitleTableManager;
import com.garnebex.djcore.data.schema.field.TradeFieldSchema;
import com.garnebex.djcore.data.titletable.FieldItem;
import com.garnebex.djcore.data.titletable.FieldItemList;
import com.garnebex.djcore.data.titletable.SegmentList;
import com.garnebex.djcore.data.titletable.TitleTableManager;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreapp.AppResources.ColorRes;
import com.garnebex.djcoreapp.AppResources.DrawableRes;
import com.garnebex.djcoreapp.AppResources.IdRes;
import com.garnebex.djcoreapp.AppResources.LayoutRes;
import com.garnebex.djcoreapp.AppResources.StringRes;
import com.garnebex.djcoretrade.callback.MatchReportCallbacks;
import com.garnebex.djcoretrade.config.BillingConfigManager;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.view.quote.field.FieldDatasource;
import com.garnebex.djcoreview.view.quote.field.QuoteFieldItem;
import com.garnebex.djcoreview.view.touchlist.DragSortListView;
import com.garnebex.djmodebilling2.BillingModeBase;

import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuoteFieldEditView extends LinearLayout implements MatchReportCallbacks.MatchReportListener {
    protected static final int DEFAULT_COLOR_KEY = ResourceIds.ColorIds.color_GEN_Default;
    protected static final int DEFAULT_FONT_INDEX = 0;
    protected QuoteFieldAdapter mAdapter;
    /**
     * Field ids whose selection a tap cannot change; null means every row can be toggled.
     */
    protected int[] mAlwaysShowFids;
    /**
     * Read by each row holder at bind time to show or hide the drag icon, and by initView when it
     * configures the list.
     */
    protected boolean mDragEnable;
    protected FieldDatasource<QuoteFieldItem> mDatasource;
    protected OnQuoteFieldEditListener mListener;
    protected ListView mQuoteFieldTable;
    protected TitleBar mQuoteFieldTitleBar;
    /**
     * Decides whether saveFields updates the live title table or stores a field option, and
     * whether a save broadcasts mTitleKey.
     */
    protected boolean mSaveImmediately;
    /**
     * Every constructor sets this to "0", and bindData keeps that value when
     * DjHelper.isNullOrEmpty matches the given style key.
     */
    protected String mStyleKey;
    protected String mTitleKey;
    /**
     * The table the datasource is built from and the one saveFields writes to; bindData and both
     * reset handlers replace it.
     */
    private TitleTableManager mTitleTableConfig;
    /**
     * Trade field schema used by buildTradeFieldDatasource in Billing mode; only bindData sets it.
     */
    private TradeFieldSchema mTradeFieldSchemaConfig;
    private TradeParams.TradeMode mTradeMode;
    /**
     * Quote field schema read by buildQuoteFieldDatasource, so it has to be loaded before that
     * builder runs.
     */
    private FieldTableLoader quoteFieldConfig;
    private final Logger logger;
    private final String TAG;
    /**
     * Tells onAttachedToWindow whether to add the listener again; detaching removes the listener
     * but leaves this flag as it is.
     */
    private boolean mMatchReportRegistered;

    /**
     * Ignores ArrayAdapter's own storage and takes count and rows from the enclosing view's
     * current mDatasource, so replacing mDatasource needs only a notifyDataSetChanged call. It
     * also implements the drop callback for drag sorting.
     */
    private class QuoteFieldAdapter extends ArrayAdapter implements DragSortListView.DropListener {
        protected int mLayoutResource;

        @Override
        public Object getItem(int position) {
            // Delegates so that list callers get the same items that getView binds.
            return getDataItem(position);
        }

        public QuoteFieldAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId, 0);
            // Kept for getView, which inflates rows itself instead of leaving it to ArrayAdapter.
            mLayoutResource = textViewResourceId;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView;
            QuoteFieldItemHolder holder;
            QuoteFieldItem item = getDataItem(position);
            // A recycled row brings its holder in the tag; only new rows are inflated and get a
            // new holder.
            if (convertView == null) {
                rowView = LayoutInflater.from(getContext()).inflate(mLayoutResource, null);
                holder = new QuoteFieldItemHolder(rowView);
                rowView.setTag(holder);
            } else {
                rowView = convertView;
                holder = (QuoteFieldItemHolder) rowView.getTag();
            }
            holder.bindItem(item);
            return rowView;
        }

        /**
         * Returns null instead of failing when bindData has not built a datasource yet.
         */
        public QuoteFieldItem getDataItem(int position) {
            if (QuoteFieldEditView.this.mDatasource != null) {
                return QuoteFieldEditView.this.mDatasource.get(position);
            }
            return null;
        }

        public int getCount() {
            // With no datasource the count is zero, so a list that was never bound shows no rows.
            if (QuoteFieldEditView.this.mDatasource != null) {
                return QuoteFieldEditView.this.mDatasource.size();
            }
            return 0;
        }

        // Moves the dragged row from one position to another
        @Override
        public void drop(int from, int to) {
            // A drop at the same position is ignored. Otherwise the item is removed first and then
            // inserted, so the index in "to" applies to the list after the removal.
            if (from != to) {
                QuoteFieldEditView.this.mDatasource.insert(to, QuoteFieldEditView.this.mDatasource.remove(from));
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Caches a row's three child views so recycled rows skip findViewById.
     */
    private class QuoteFieldItemHolder {
        protected TextView mQuoteFieldName;
        protected ImageView mSelectIcon;
        protected ImageView mDragIcon;
        protected View mView;

        public QuoteFieldItemHolder(View v) {
            mView = v;
            mQuoteFieldName = (TextView) mView.findViewById(IdRes.id_item_quote_field_name);
            mSelectIcon = (ImageView) mView.findViewById(IdRes.id_item_select_image);
            mDragIcon = (ImageView) mView.findViewById(IdRes.id_item_drag_image);
        }

        public void bindItem(QuoteFieldItem item) {
            // A null item leaves whatever the recycled row showed before.
            if (item != null) {
                if (item.isSelected()) {
                    mSelectIcon.setImageResource(DrawableRes.icon_28_e_02_select_active);
                } else {
                    mSelectIcon.setImageResource(DrawableRes.icon_28_e_02);
                }
                mQuoteFieldName.setText(item.getDisplayName());
                // Follows mDragEnable at bind time, so changing the flag only shows after the rows
                // are bound again.
                mDragIcon.setVisibility(mDragEnable ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Callbacks for the title bar's cancel and save buttons; onSave is called after the fields
     * have been written.
     */
    public interface OnQuoteFieldEditListener {
        void onCancel();

        void onSave();
    }

    /**
     * All three constructors set the same defaults before initView, because initView reads
     * mDragEnable when it sets up the list.
     */
    public QuoteFieldEditView(Context context) {
        super(context);
        mStyleKey = "0";
        mSaveImmediately = true;
        mDragEnable = true;
        logger = LoggerFactory.getLogger(getClass());
        TAG = getClass().toString();
        initView();
    }

    public QuoteFieldEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mStyleKey = "0";
        mSaveImmediately = true;
        mDragEnable = true;
        logger = LoggerFactory.getLogger(getClass());
        TAG = getClass().toString();
        initView();
    }

    public QuoteFieldEditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mStyleKey = "0";
        mSaveImmediately = true;
        mDragEnable = true;
        logger = LoggerFactory.getLogger(getClass());
        TAG = getClass().toString();
        initView();
    }

    public void setOnButtonClickListener(OnQuoteFieldEditListener listener) {
        mListener = listener;
    }

    /**
     * Unlike setTradeParams, this also passes the drag flag through.
     */
    public void setEditParams(QuoteFieldEditParams params) {
        bindData(params.titleKey, params.styleKey, params.tradeMode, params.titleText, params.saveImmediately, params.isDragEnable);
    }

    /**
     * Always turns dragging on.
     */
    public void setTradeParams(String titleKey, String styleKey, TradeParams.TradeMode tradeMode, String titleText, boolean saveImmediately) {
        bindData(titleKey, styleKey, tradeMode, titleText, saveImmediately, true);
    }

    /**
     * Must run before the list shows rows or before save or reset is tapped, since those use
     * mDatasource, mTitleTableConfig and mAdapter. It can run again: each call builds a new
     * adapter and adds this view as a match-report listener again.
     */
    private void bindData(String titleKey, String styleKey, TradeParams.TradeMode tradeMode, String titleText, boolean saveImmediately, boolean isDragEnable) {
        mTitleKey = titleKey;
        mTradeMode = tradeMode;
        mSaveImmediately = saveImmediately;
        mDragEnable = isDragEnable;
        if (!DjHelper.isNullOrEmpty(styleKey)) {
            mStyleKey = styleKey;
        }
        // Billing mode reads its fields from the trade schema, other modes from the quote schema
        if (mTradeMode == TradeParams.TradeMode.Billing) {
            mTitleTableConfig = TitleTableManager.loadTradeTitleTable();
            // The billing helper is cast to BillingModeBase to reach its price cache, which then
            // serves as the trade field schema.
            mTradeFieldSchemaConfig = ((BillingModeBase) BillingConfigManager.getInstance().getBillingHelper()).getPriceCache();
            mDatasource = buildTradeFieldDatasource(mTitleTableConfig, mTitleKey, mStyleKey);
        } else {
            mTitleTableConfig = TitleTableManager.loadQuoteTitleTable();
            // Loaded into the field here because buildQuoteFieldDatasource reads it from there.
            quoteFieldConfig = (FieldTableLoader) AppObjectStore.get(DataTableType.QuoteFieldSchema);
            mDatasource = buildQuoteFieldDatasource(mTitleTableConfig, mTitleKey, mStyleKey);
        }
        // A null or empty title falls back to the default quote field setting title.
        if (DjHelper.isNullOrEmpty(titleText)) {
            mQuoteFieldTitleBar.setTitle(StringRes.string_QUO_QuoteFieldSetting);
        } else {
            mQuoteFieldTitleBar.setTitle(titleText);
        }
        // A fresh adapter on each bind makes the list read the datasource that was just built.
        mAdapter = new QuoteFieldAdapter(getContext(), LayoutRes.layout_quote_field_edit_table_item);
        mQuoteFieldTable.setAdapter(mAdapter);
        // The flag set here lets onAttachedToWindow register again after a detach.
        MatchReportCallbacks.addListener(this);
        mMatchReportRegistered = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers again only if no cancel, save or notification click has ended the edit since
        // the last bind.
        if (mMatchReportRegistered) {
            MatchReportCallbacks.addListener(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        MatchReportCallbacks.removeListener(this);
        super.onDetachedFromWindow();
    }

    /**
     * The array is kept by reference, and toggleItemSelect ignores taps on any fid it holds.
     */
    public void setAlwaysShowFid(int[] alwaysShowFids) {
        mAlwaysShowFids = alwaysShowFids;
    }

    /**
     * Affects only rows bound after this call; the list's drag setting made in initView stays as
     * it was.
     */
    public void setDragEnable(boolean dragEnable) {
        mDragEnable = dragEnable;
    }

    /**
     * Inflates the layout into this view and wires the title bar, the list and the reset button.
     * The handlers read mDatasource and mTradeMode when clicked, so they act on whatever the
     * latest bindData or reset produced.
     */
    private void initView() {
        setOrientation(VERTICAL);
        setBackgroundResource(ColorRes.color_default_black);
        LayoutInflater.from(getContext()).inflate(LayoutRes.layout_quote_field_edit_view, this);
        mQuoteFieldTitleBar = new TitleBar(findViewById(IdRes.id_quote_field_option_header));
        mQuoteFieldTitleBar.showTextButtons();
        mQuoteFieldTitleBar.setTitle(StringRes.string_QUO_QuoteFieldSetting);
        mQuoteFieldTitleBar.setLeftTextClickListener(new OnClickListener() {
            public void onClick(View v) {
                QuoteFieldEditView.this.onCancelClicked();
            }
        });
        mQuoteFieldTitleBar.setRightTextClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Order matters: the fields are written before onSave runs, and the title key is
                // broadcast only when the change went straight into the live table.
                QuoteFieldEditView.this.saveFields(QuoteFieldEditView.this.mDatasource.buildSegment());
                QuoteFieldEditView.this.onSaveClicked();
                if (QuoteFieldEditView.this.mSaveImmediately) {
                    MessageCallbacks.notifyMessage(QuoteFieldEditView.this.mTitleKey);
                }
            }
        });
        mQuoteFieldTable = (ListView) findViewById(IdRes.id_quote_field_option_table);
        // The layout's list must be a DragSortListView, or this cast throws.
        DragSortListView dragSortListView = (DragSortListView) mQuoteFieldTable;
        dragSortListView.setDragEnabled(mDragEnable);
        mQuoteFieldTable.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                QuoteFieldEditView.this.toggleItemSelect(view, position);
            }
        });
        ((TextView) findViewById(IdRes.id_quote_field_option_resetTextView)).setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // Uses the same mode test as bindData to choose which defaults to rebuild from.
                if (QuoteFieldEditView.this.mTradeMode == TradeParams.TradeMode.Billing) {
                    QuoteFieldEditView.this.resetTradeFields();
                } else {
                    QuoteFieldEditView.this.resetQuoteFields();
                }
            }
        });
    }

    /**
     * Walks every field of every segment for the title key and style, and adds a row only when the
     * field has a definition in the quote schema, has a non-empty display text for the current
     * user log info, and is not fixed. Display text has its carriage returns and line feeds
     * removed, so "Bid\nPrice" becomes "BidPrice".
     */
    private FieldDatasource<QuoteFieldItem> buildQuoteFieldDatasource(TitleTableManager titleTable, String titleKey, String styleKey) {
        SegmentList segmentList = titleTable.findGroupOrNew(titleKey).getStyle(styleKey).getSegments();
        FieldDatasource<QuoteFieldItem> datasource = new FieldDatasource(segmentList);
        Iterator it = segmentList.iterator();
        while (it.hasNext()) {
            FieldItemList itemList = (FieldItemList) it.next();
            Iterator it2 = itemList.iterator();
            while (it2.hasNext()) {
                FieldItem fieldItem = (FieldItem) it2.next();
                int id = fieldItem.getFieldID();
                FieldDefinition fieldDefinition = quoteFieldConfig.getField(id);
                if (!(fieldDefinition == null || fieldDefinition.getDisplay(AppContextHolder.getAppBuildInfo().getAppUserLogInfo().toString()).equals("") || fieldItem.isFixed())) {
                    datasource.add(new QuoteFieldItem(fieldDefinition.getFID(), fieldDefinition.getDisplay(AppContextHolder.getAppBuildInfo().getAppUserLogInfo().toString()).replaceAll("\\r|\\n|\\r\\n", ""), fieldItem.isVisible()));
                }
            }
        }
        return datasource;
    }

    /**
     * Applies the same filter as the quote builder but looks definitions up in
     * mTradeFieldSchemaConfig, which holds a different FieldDefinition type.
     */
    private FieldDatasource<QuoteFieldItem> buildTradeFieldDatasource(TitleTableManager titleTable, String titleKey, String styleKey) {
        SegmentList segmentList = titleTable.findGroupOrNew(titleKey).getStyle(styleKey).getSegments();
        FieldDatasource<QuoteFieldItem> datasource = new FieldDatasource(segmentList);
        Iterator it = segmentList.iterator();
        while (it.hasNext()) {
            FieldItemList itemList = (FieldItemList) it.next();
            Iterator it2 = itemList.iterator();
            while (it2.hasNext()) {
                FieldItem fieldItem = (FieldItem) it2.next();
                int id = fieldItem.getFieldID();
                com.garnebex.djcore.data.schema.field.FieldDefinition fieldDefinition = mTradeFieldSchemaConfig.getField(id);
                if (!(fieldDefinition == null || fieldDefinition.getDisplay(AppContextHolder.getAppBuildInfo().getAppUserLogInfo().toString()).equals("") || fieldItem.isFixed())) {
                    datasource.add(new QuoteFieldItem(fieldDefinition.getFID(), fieldDefinition.getDisplay(AppContextHolder.getAppBuildInfo().getAppUserLogInfo().toString()).replaceAll("\\r|\\n|\\r\\n", ""), fieldItem.isVisible()));
                }
            }
        }
        return datasource;
    }

    /**
     * Cancel and save both end the edit: the listener is called first, then listening stops and
     * the cleared flag keeps onAttachedToWindow from adding it back.
     */
    private void onCancelClicked() {
        if (mListener != null) {
            mListener.onCancel();
        }
        MatchReportCallbacks.removeListener(this);
        mMatchReportRegistered = false;
    }

    private void onSaveClicked() {
        if (mListener != null) {
            mListener.onSave();
        }
        MatchReportCallbacks.removeListener(this);
        mMatchReportRegistered = false;
    }

    /**
     * Flips the tapped row's icon directly and then the item's state, without notifying the
     * adapter. Rows whose fid is in mAlwaysShowFids are left unchanged, and nothing happens before
     * bindData.
     */
    private void toggleItemSelect(View v, int position) {
        if (this.mDatasource != null) {
            QuoteFieldItem item = this.mDatasource.get(position);
            if (item != null && !isAlwaysShowFid(item.getFid())) {
                ImageView selectIcon = (ImageView) v.findViewById(IdRes.id_item_select_image);
                if (item.isSelected()) {
                    selectIcon.setImageResource(DrawableRes.icon_28_e_02);
                } else {
                    selectIcon.setImageResource(DrawableRes.icon_28_e_02_select_active);
                }
                item.setSelected(!item.isSelected());
            }
        }
    }

    /**
     * Linear scan; a null array means no fid is locked.
     */
    private boolean isAlwaysShowFid(int fid) {
        if (mAlwaysShowFids == null) {
            return false;
        }
        for (int i = 0; i < mAlwaysShowFids.length; i++) {
            if (fid == mAlwaysShowFids[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Throws away unsaved edits by rebuilding from the default title table. Nothing is written
     * here, but that table becomes the one a later save writes to.
     */
    private void resetQuoteFields() {
        mTitleTableConfig = TitleTableManager.loadDefaultTitleTable();
        quoteFieldConfig = (FieldTableLoader) AppObjectStore.get(DataTableType.QuoteFieldSchema);
        mDatasource = buildQuoteFieldDatasource(mTitleTableConfig, mTitleKey, mStyleKey);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Reloads the trade title table, makes it the current trade table and rebuilds from it; the
     * adapter picks up the new datasource through the notify call.
     */
    private void resetTradeFields() {
        mTitleTableConfig = TitleTableManager.reloadTradeTitleTable();
        TradeTitleTableManager.getInstance().setCurrentTable(mTitleTableConfig);
        mDatasource = buildTradeFieldDatasource(mTitleTableConfig, mTitleKey, mStyleKey);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * When saving immediately, a null or non-Billing mode updates the quote fields, and Billing
     * first makes this table the current trade table and then updates the trade fields. Otherwise
     * the segments are stored as a field option on the table's title table.
     */
    private void saveFields(SegmentList segmentList) {
        if (mSaveImmediately) {
            if (mTradeMode == null || mTradeMode != TradeParams.TradeMode.Billing) {
                mTitleTableConfig.updateQuoteFields(mTitleKey, mStyleKey, segmentList);
            } else {
                TradeTitleTableManager.getInstance().setCurrentTable(mTitleTableConfig);
                mTitleTableConfig.updateTradeFields(mTitleKey, mStyleKey, segmentList);
            }
        } else {
            mTitleTableConfig.saveFieldOption(mTitleTableConfig.getTitleTable(), mTitleKey, mStyleKey, segmentList);
        }
    }

    /**
     * A notification click ends listening just as cancel and save do, but does not call the edit
     * listener.
     */
    @Override
    public void onMatchReportNotificationClick(PushMsgType pushMsgType) {
        MatchReportCallbacks.removeListener(this);
        mMatchReportRegistered = false;
    }

    /**
     * Returns true on every call.
     */
    @Override
    public boolean onMatchReportShowLeaveDialog() {
        return true;
    }
}
