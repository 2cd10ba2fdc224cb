/*
 * Adapts a list of SensorMessageItem to RecyclerView rows of two kinds: SC_Announcement messages
 * get an AnnounceViewHolder, and every other type gets an AlertViewHolder with a full or simple
 * layout chosen by mIsSimpleShowMode. Binding a symbol row records its position under its symbol
 * id and hands the holder the shared bitmap map. The click listener and the simple-mode flag are
 * read when a holder is created, so they must be set before rows are first built. Chart wrappers
 * kept per symbol can be reinitialised or recycled in bulk.
 */
package com.garnebex.djcoreapp.controller.alert.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.data.pushmsg.SensorPushMsg;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.alert.model.SensorMessageItem;
import com.garnebex.djcoreapp.controller.alert.model.SensorMessageViewModel;
import com.garnebex.djcoreview.view.quote.QuoteMenuController;
import com.garnebex.djmodechart2.chart.MinTickChartWrapper;
import com.garnebex.djmodechart2.chart.SimpleTradeChartView;
import com.garnebex.djmodechart2.chart.SymbolChartWrapper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;

public class SymbolListAdapter extends RecyclerView.Adapter {

    public static final int SYMBOL_VIEW_TYPE = 0;
    public static final int ANNOUNCE_VIEW_TYPE = 1;

    public static final int MAX_BITMAP_CACHE_COUNT = 50;

    private LayoutInflater mInflater;
    /**
     * Held by reference, not copied; setDataList does not notify the adapter, so callers must
     * trigger the refresh themselves.
     */
    private List<SensorMessageItem> mDataList;
    private Context mContext;

    /**
     * The UI config is fetched from AppObjectStore once, when the adapter is constructed.
     */
    private UIConfig mXUIConfig = (UIConfig) AppObjectStore.get(DataTableType.UIConfig);

    private QuoteMenuController mQuotePopupMenuController = null;
    private ModeHost mModeHost;

    private Map<String, MinTickChartWrapper> mSymbolCharWrapperMap = new ConcurrentHashMap<>();
    private Map<String, SimpleTradeChartView> mSymbolTradeChartViewMap = new ConcurrentHashMap<>();

    /**
     * One map shared by every symbol row holder in bind; as a ConcurrentSkipListMap it keeps its
     * keys sorted and rejects null keys.
     */
    private Map<String, Object> mSymbolBitmapMap = new ConcurrentSkipListMap<>();
    //預存List position
    private Map<String, java.util.Set<Integer>> mSymbolIdPositionSetMap = new ConcurrentHashMap<>();

    //簡易顯示模式，使用精簡版 layout
    private boolean mIsSimpleShowMode = false;

    private ItemActionListener mListItemClickListener;

    public SymbolListAdapter(Context context, ModeHost modeHost) {
        mContext = context;
        mModeHost = modeHost;
        mInflater = LayoutInflater.from(context);
        mQuotePopupMenuController = new QuoteMenuController(context, mModeHost);
    }

    public void setDataList(List<SensorMessageItem> dataList) {
        mDataList = dataList;
    }

    /**
     * Returns every list position a row for this symbol has been bound at, or null for a symbol
     * never bound; one symbol can map to several rows.
     */
    public java.util.Set<Integer> getPositionSet(String symbolID) {
        return mSymbolIdPositionSetMap.get(symbolID);
    }

    /**
     * Lazily creates the set for a new symbol; the HashSet ignores a position that is added again
     * when a row is rebound.
     */
    private void addPosition(String symbolID, int position) {
        //支援多個position
        java.util.Set<Integer> set = mSymbolIdPositionSetMap.get(symbolID);
        if (set == null) {
            set = new java.util.HashSet<>();
            mSymbolIdPositionSetMap.put(symbolID, set);
        }

        set.add(position);
    }

    public void setSimpleShowMode(boolean isSimple) {
        mIsSimpleShowMode = isSimple;
    }

    @Override
    public int getItemCount() {
        // A list that was never set counts as empty, so the view shows no rows rather than
        // failing.
        return (mDataList == null ? 0 : mDataList.size());
    }

    public SensorMessageItem getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Chooses by the message's type enum: SC_Announcement maps to ANNOUNCE_VIEW_TYPE, and all
        // other types, symbol types included, map to SYMBOL_VIEW_TYPE.
        SensorPushMsg data = getItem(position).getSensorData();
        switch (data.getType().getEnum()) {
            case SC_Announcement:
                return ANNOUNCE_VIEW_TYPE;
            default:
                return SYMBOL_VIEW_TYPE;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == SYMBOL_VIEW_TYPE) {
            return createSymbolViewHolder(mInflater, parent);
        } else if (viewType == ANNOUNCE_VIEW_TYPE) {
            return createAnnounceViewHolder(mInflater, parent);
        }
        return null;
    }

    protected RecyclerView.ViewHolder createSymbolViewHolder(LayoutInflater inflater, ViewGroup parent) {
       View itemView;
        // Read at creation time, so changing simple mode later does not re-lay out rows that
        // already exist.
        if (mIsSimpleShowMode) {
            itemView = inflater.inflate(AppResources.LayoutRes.layout_symbol_list_item_simple, parent, false);
        } else {
            itemView = inflater.inflate(AppResources.LayoutRes.layout_symbol_list_item, parent, false);
        }
        return new AlertViewHolder(itemView, mQuotePopupMenuController, mListItemClickListener, mIsSimpleShowMode);
    }

    protected RecyclerView.ViewHolder createAnnounceViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View itemView = inflater.inflate(AppResources.LayoutRes.layout_announce_list_item, parent, false);
        return new AnnounceViewHolder(itemView, mListItemClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SensorMessageItem data = getItem(position);

        if (holder instanceof AlertViewHolder) {
            // The cast relies on non-announcement items being SensorMessageViewModel, which is
            // what the presenter's createItem builds for symbol types.
            bindSymbolViewHolder(position, (SensorMessageViewModel) data, holder);
        } else if (holder instanceof AnnounceViewHolder) {
            ((AnnounceViewHolder) holder).bind(data);
        }
    }

    protected void bindSymbolViewHolder(final int position, SensorMessageViewModel data, RecyclerView.ViewHolder holder) {
        addPosition(data.getSymbolId(), position);
        ((AlertViewHolder) holder).bind(data, null, null, mSymbolBitmapMap);
    }

    public void resetCharts() {
        if (mSymbolCharWrapperMap != null) {
            for (MinTickChartWrapper chartWrapper : mSymbolCharWrapperMap.values()) {
                chartWrapper.mIsInitDrawer = false;
                chartWrapper.reinitDrawer();
            }
        }
    }

    public void recycleCharts() {
        if (mSymbolCharWrapperMap != null) {
            for (MinTickChartWrapper chartWrapper : mSymbolCharWrapperMap.values()) {
                chartWrapper.recycle();
            }
        }
    }

    /**
     * Holders that already exist keep the listener they were given when they were created.
     */
    public void setItemClickListener(ItemActionListener listener) {
        mListItemClickListener = listener;
    }

    /**
     * Row callbacks; AnnounceViewHolder uses onItemLongClick as a gate and calls onItemClick only
     * when it returns true.
     */
    public interface ItemActionListener {
        void onItemClick(PushMsgType type, SensorMessageItem msgItem);

        /**
         * @return false不發送onClick事件
         */
        boolean onItemLongClick(PushMsgType msgType, SensorMessageItem msgItem);
        boolean onItemMenuOpen(PushMsgType type, SensorMessageItem msgItem);
        void onItemMenuClose(PushMsgType type, SensorMessageItem msgItem);

        /**
         * 判斷是否可以執行動作
         * @param msgType 訊息類型
         */
        boolean canSelectItem(PushMsgType msgType);
        void onItemSelected(PushMsgType type, SensorMessageItem msgItem);
    }

    /**
     * Chart callback that always reports the view as visible and does nothing when the trading
     * date changes.
     */
    private SymbolChartWrapper.ChartCallback mWrapperCallback = new SymbolChartWrapper.ChartCallback() {
        @Override
        public void onTradingDateChange() {
        }

        @Override
        public boolean isViewVisible() {
            return true;
        }
    };


}
