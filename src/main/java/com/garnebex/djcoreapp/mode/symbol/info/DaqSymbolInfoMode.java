/*
 * Shows, for the current symbol, titled groups of buttons that open symbol analysis pages, laid
 * out from UI configuration selected by the symbol's market type version code and sub-symbol type.
 * A symbol ID change releases the previous SymbolKey and acquires a new one from the host's symbol
 * service. loadSymbolInfo then reads the StockDetail, and once it reports a market type,
 * refreshContent rebuilds one three-column grid per configured item group. A SymbolInfo data event
 * naming the current ID, or becoming visible without info, repeats the load. An
 * SASymbolViewParameter sent with an AppDefined action is held until info is ready, then opens the
 * configured page whose text matches its page name.
 */
package com.garnebex.djcoreapp.mode.symbol.info;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.data.uiconfig.UiModeConfig;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.mode.DalnoRoBase;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeEvent;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.userlogger.UserLogConstants;
import com.garnebex.djcore.util.userlogger.UserLogDispatcher;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.mode.config.XtmUIConfig;
import com.garnebex.djcoreapp.mode.sa.symbol2.SymbolSaLauncher;
import com.garnebex.djcoreapp.mode.sa.symbol.SymbolIndustryView;
import com.garnebex.djcoreview.view.StatusViewHelper;
import com.garnebex.djmodesymbolhtml.view.modegroup.SaApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DaqSymbolInfoMode extends DalnoRoBase {

    public static final Logger logger = LoggerFactory.getLogger(DaqSymbolInfoMode.class);

    /**
     * Carries the page name an AppDefined action asks to open; openWaitingSASymbolView matches it
     * against each configured mode's text.
     */
    public static class SASymbolViewParameter {
        public String mSAPageName;
    }

    /**
     * Per item-group ID, the inflated group view and its adapter; addSAItemGroup fills both
     * together and returns early for an existing ID, so a group is inflated only once and reused
     * across rebuilds.
     */
    private SparseArray<ViewGroup> mSAItemMap;
    private SparseArray<SAModeAdapter> mSAAdapterMap;

    private ViewGroup mSAContainer;
    private StatusViewHelper mStatusViewController;
    private StockDetail mSymbolInfo;                        // 系統標準的Symbol檔
    private SymbolKey mSymbolKey;
    /**
     * Maps a group key to its mapping for the current market type and sub type; set in
     * updateSAContainer, or lazily in openWaitingSASymbolView, and its size drives the no-data
     * view.
     */
    private Map<String, UiModeConfig.ModeMapping> mSymbolSAModeMap;
    /**
     * Empty means no symbol is held; releaseSymbolKey resets it, so the same ID arriving after a
     * release is loaded again.
     */
    protected String mSymbolID = "";
    /**
     * Read once as the instance is built; empty when any link of the config chain is missing.
     */
    private String mSymbolCalenderAPIID = getSymbolCalenderApiID();

    /**
     * Pending request to open a page by name; cleared only when a matching mode is opened.
     */
    private SASymbolViewParameter mWaitingOpenSASymbolViewParameter;


    /**
     * Number of columns in each group's grid.
     */
    private static final int RECYCLER_VIEW_SPAN_COUNT = 3;
    /**
     * Updated on every valid ID change, even an unchanged one, and passed to launched pages and
     * the industry view.
     */
    private String mSymbolListID = "";
    private String mSymbolChangeSrc = "";

    public DaqSymbolInfoMode(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DaqSymbolInfoMode(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    @Override
    protected View onCreateModeView(LayoutInflater inflater, ViewGroup container, boolean attachToRoot) {
        // Inflates and creates the maps only on the first call, so later calls return the same
        // view and keep the cached groups.
        if (mView == null) {
            mView = inflater.inflate(AppResources.LayoutRes.layout_daq_symbol_info_mode, container, attachToRoot);

            mSAContainer = (ViewGroup) mView.findViewById(AppResources.IdRes.id_symbol_info_mode_sa_container);

            mStatusViewController = new StatusViewHelper(mView);
            mSAItemMap = new SparseArray<>();
            mSAAdapterMap = new SparseArray<>();

        }

        return mView;
    }


    @Override
    protected void onSymbolIDChange(String symbolID, String symbolListID, String source) {
        super.onSymbolIDChange(symbolID, symbolListID, source);

        // An empty ID is rejected before anything changes, so the current key and info stay as
        // they are.
        if (DjHelper.isNullOrEmpty(symbolID)) {
            logger.error("onSymbolIDChange：SymbolID is Null");
            return;
        }

        mSymbolListID = symbolListID;
        mSymbolChangeSrc = source;

        // 已依照同一個SymbolID載入過就不重複載入
        if (mSymbolID.equals(symbolID)) {
            logger.info("onSymbolIDChange：同個SymbolID = {}", mSymbolID);
            return;
        }
        // PS：release前一個Symbol Key
        releaseSymbolKey();
        // Assigned after the release, because releaseSymbolKey clears mSymbolID.
        mSymbolID = symbolID;

        // The new key is kept even when inactive; mSymbolInfo is nulled below so that onVisible
        // loads from this key later.
        mSymbolKey = mHost.SymbolSvc().acquireSymbolKey(symbolID);
        final boolean isModeActive = isModeActive();
        logger.info("onSymbolIDChange：isModeActive = {} , SymbolID = {}", isModeActive, mSymbolID);

        if (isModeActive) {
            loadSymbolInfo();
        } else {
            // PS：不可視狀態時清除畫面及Symbol Info
            if (mSAContainer != null) {
                mSAContainer.removeAllViews();
            }
            mSymbolInfo = null;
        }

    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // Cached info is redrawn directly; without it the key is refreshed and read, which draws
        // only once the market type is present.
        final boolean hasSymbolInfo = (mSymbolInfo != null);
        logger.info("onVisible hasSymbolInfo = {} , SymbolID = {}", hasSymbolInfo, mSymbolID);

        if (hasSymbolInfo) {
            refreshContent();
            openWaitingSASymbolView();
        } else {
            // 當下沒有資料就依照SymbolID去取得
            loadSymbolInfo();
        }
    }

    @Override
    public void onDataEvent(DataEvent event) {
        super.onDataEvent(event);

        if (event.mKind == DataEvent.DataEventKind.SymbolInfo) {
            // The payload's first element is a comma-separated list of IDs; for example "A,B" with
            // mSymbolID "B" reloads once and stops, while a null or empty list is ignored.
            if (!DjHelper.isNullOrEmpty(mSymbolID) && event.mTypeObj instanceof Pair2) {
                final Pair2 pair = (Pair2) event.mTypeObj;
                String symbolIDs = SaApi.toStringOrNull(pair.first);
                if (DjHelper.isNullOrEmpty(symbolIDs)) {
                    return;
                }

                final String[] splitSymbols = symbolIDs.split(",");
                for (final String splitSymbol : splitSymbols) {
                    boolean isMode = false;
                    if (mSymbolID.equals(splitSymbol)) {
                        isMode = true;
                    }

                    if (isMode) {
                        logger.info("onDataEvent：處理SymbolInfoReady，SymbolID = {}", mSymbolID);
                        loadSymbolInfo();
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Returns the held key to the symbol service and clears the ID after the base teardown.
        releaseSymbolKey();
    }

    @Override
    protected Object onAction(ModeEvent modeEvent, Object params, List<?> relayout, Object tag) {
        switch (modeEvent) {
            // Stores a pending page request from the tag; any other tag type is ignored.
            case AppDefined:
                setWaitingOpenParameter(tag);
                break;
            case Refresh:
                // Refresh only redraws when info is loaded and hasMarketType() is true, because
                // updateSAContainer dereferences mSymbolInfo.
                boolean isSymbolInfoReady = ((mSymbolKey != null) && (mSymbolInfo != null) && mSymbolInfo.hasMarketType());
                logger.info("onAction：Refresh , isSymbolInfoReady = {}", isSymbolInfoReady);
                if (isSymbolInfoReady) {
                    refreshContent();
                }
                break;
        }
        // Every event, handled here or not, is also passed to the base class.
        return super.onAction(modeEvent, params, relayout, tag);
    }

    /**
     * Can be called repeatedly: the key is released at most once and then nulled, and the ID is
     * cleared in every case.
     */
    private void releaseSymbolKey() {
        if (mSymbolKey != null) {
            mHost.SymbolSvc().releaseSymbolKey(mSymbolKey);
            mSymbolKey = null;
        }
        mSymbolID = "";
    }

    private void loadSymbolInfo() {
        // Without a key nothing is loaded or drawn.
        final boolean hasSymbolKey = (mSymbolKey != null);
        logger.info("handleSymbolInfo：hasSymbolKey = {}", hasSymbolKey);

        if (hasSymbolKey) {
            // The request is issued before reading; when hasMarketType() is false nothing is drawn and
            // the SymbolInfo data event calls this method again.
            mSymbolKey.refresh();
            mSymbolInfo = mSymbolKey.getSymbolInfo();
            final boolean isSymbolInfoReady = mSymbolInfo.hasMarketType();
            logger.info("handleSymbolInfo：isSymbolInfoReady = {}", isSymbolInfoReady);

            if (mSymbolInfo.hasMarketType()) {
                refreshContent();
                // Tried only after the groups are built, so mSymbolSAModeMap is already filled for
                // the current symbol.
                openWaitingSASymbolView();
            }
        }
    }

    /**
     * Order matters: updateNoDataView reads the map that updateSAContainer has just set, and the
     * layout request is posted after both.
     */
    private void refreshContent() {
        updateSAContainer();
        updateNoDataView();
        postLayoutRequest();
    }

    private void updateSAContainer() {
        // All group views are detached first and re-added in the map's iteration order, so groups
        // absent from the new config disappear while their cached views stay in the maps.
        mSAContainer.removeAllViews();
        final int packID = mSymbolInfo.getMarketType().getVersionCode();
        final int st = mSymbolInfo.getSubSymbolType();
        final String symbolID = mSymbolInfo.getCode();
        logger.info("updateSAContainer：SymbolID = {} , st = {} , sst = {}", symbolID, packID, st);

        final UIConfig uiConfig = (UIConfig) AppObjectStore.get(DataTableType.UIConfig);
        mSymbolSAModeMap = uiConfig.getSymbolSAMap(packID, st);
        // Keys are copied into an array before the loop looks each one up.
        final String[] keys = mSymbolSAModeMap.keySet().toArray(new String[]{});

        for (String key : keys) {
            final UiModeConfig.ModeMapping modeMapping = mSymbolSAModeMap.get(key);
            if (modeMapping != null) {
                // itemGroupID must be a decimal integer string, or Integer.parseInt throws
                // NumberFormatException; "12", for example, keys group 12 in both maps.
                final int groupID = Integer.parseInt(modeMapping.itemGroupID);
                final String itemGroupName = modeMapping.itemGroupName;
                addSAItemGroup(groupID, itemGroupName);
                // The adapter gets the mapping's list and the group ID back as a string, then the
                // whole grid is rebound.
                SAModeAdapter adapter = mSAAdapterMap.get(groupID);
                if (adapter != null) {
                    adapter.setData(modeMapping.list, String.valueOf(groupID));
                    adapter.notifyDataSetChanged();
                }
                // addSAItemGroup guarantees an entry for this ID, so the cached group view is
                // re-added here.
                final ViewGroup itemView = mSAItemMap.get(groupID);
                mSAContainer.addView(itemView);
            }
        }
    }

    /**
     * An existing group keeps its first title; a later title for the same ID is not applied.
     */
    private void addSAItemGroup(int groupID, String title) {
        if (mSAItemMap.get(groupID) != null) {
            return;
        }

        // Inflated without a parent; updateSAContainer attaches the group view later.
        final View container = inflate(mContext, AppResources.LayoutRes.layout_daq_symbol_info_mode_item_container, null);
        final ViewGroup itemGroup = (ViewGroup) container.findViewById(AppResources.IdRes.id_symbol_info_mode_item_container);

        TextView tvTitle = (TextView) itemGroup.findViewById(AppResources.IdRes.id_symbol_page_info_basic_title_text_view);
        tvTitle.setText(title);
        mSAItemMap.put(groupID, itemGroup);
        SAModeAdapter adapter = new SAModeAdapter();
        mSAAdapterMap.put(groupID, adapter);

        // RecyclerView設置
        final RecyclerView recyclerView = (RecyclerView) itemGroup.findViewById(AppResources.IdRes.id_symbol_page_info_basic_recycler_view);
        setupRecyclerView(recyclerView, adapter);

    }

    private void setupRecyclerView(final RecyclerView recyclerView, RecyclerView.Adapter adapter) {
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, RECYCLER_VIEW_SPAN_COUNT));
        recyclerView.addItemDecoration(createItemDecoration());
        recyclerView.setAdapter(adapter);
        // 關閉巢狀捲動
        recyclerView.setNestedScrollingEnabled(false);
    }

    private void updateNoDataView() {
        // Shows the no-data message when the config has no groups for this symbol, otherwise hides
        // every status view.
        final boolean isSaModeMapEmpty = (mSymbolSAModeMap.size() <= 0);
        logger.info("handleNoData：isSaModeMapEmpty = {}", isSaModeMapEmpty);

        if (isSaModeMapEmpty) {
            mStatusViewController.showNoData(mContext.getString(AppResources.StringRes.string_symbol_info_mode_no_data_text));
        } else {
            mStatusViewController.hideAll();
        }
    }

    private RecyclerView.ItemDecoration createItemDecoration() {
        // 左右各4dp、下方8dp的間隔
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets
                    (Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Resolved from resources on each offset query rather than cached, giving 4dp left
                // and right, 8dp below and nothing above.
                final int margin = mContext.getResources().getDimensionPixelSize(AppResources.DimenRes.dimen_size_4dp);
                outRect.top = 0;
                outRect.right = margin;
                outRect.bottom = mContext.getResources().getDimensionPixelSize(AppResources.DimenRes.dimen_size_8dp);
                outRect.left = margin;
            }
        };
    }

    /**
     * 透過主執行緒排入requestLayout請求。
     */
    private void postLayoutRequest() {
        // The layout request runs as a later task on the main thread instead of inside the current
        // call.
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
    }

    private class SAModeAdapter extends RecyclerView.Adapter {
        private final String APP_DEFINED = "AppDefined";
        private final String OPEN_FULL_SCREEN_INDUSTRY = "OpenFullScreenIndustry";
        private List<UiModeConfig.Mode> mSymbolSAModeList;
        private String mItemGroupID;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindSAItem((SAModeAdapter.SAModeViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            // Counts the list from setData; updateSAContainer calls setData right after creating
            // the adapter.
            return mSymbolSAModeList.size();
        }

        public SAModeViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(AppResources.LayoutRes.layout_daq_symbol_info_mode_recycler_view_item, parent, false);
            return new SAModeViewHolder(view);
        }

        public void bindSAItem(SAModeViewHolder holder, int position) {
            final String mApiId = mSymbolSAModeList.get(position).apiID;
            holder.mTextView.setText(mSymbolSAModeList.get(position).text);
            if (DjHelper.isNullOrEmpty(mApiId) == false) {
                if (mApiId.contentEquals(mSymbolCalenderAPIID)) {
                }
            }

            holder.mTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time rather than captured at bind time, so
                    // rebound rows open the right mode; NO_POSITION means the row is no longer
                    // bound and the click is dropped.
                    final int adapterPosition = holder.getAdapterPosition();
                    if (adapterPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    UiModeConfig.Mode symbolSAMode = mSymbolSAModeList.get(adapterPosition);
                    if (symbolSAMode != null) {
                        // Without a custom URL, the mode's API ID opens its page for the current
                        // symbol info, list ID and change source.
                        if (DjHelper.isNullOrEmpty(symbolSAMode.mCustomUrl)) {
                            SymbolSaLauncher.openSymbolSaView(this,
                                    mHost,
                                    symbolSAMode.apiID, mSymbolInfo,
                                    mSymbolListID, mSymbolChangeSrc, false);
                        } else {
                            final String[] currArray = symbolSAMode.mCustomUrl.split("://");
                            if (currArray.length < 2) {
                                return;
                            }
                            if (APP_DEFINED.equalsIgnoreCase(currArray[0])) {
                                if (OPEN_FULL_SCREEN_INDUSTRY.equalsIgnoreCase(currArray[1])) {
                                    // 打開industry full screen SA
                                    SymbolIndustryView industryView = createIndustryView(symbolSAMode.text);
                                    // The industry view built for this mode's text is handed to
                                    // the host as a full-screen stack view.
                                    mHost.onModeWindowNotify(this, ModeAction.StartFullScreenStackView, null, industryView);

                                }
                            }
                        }
                    } else {
                        logger.error("onClick ： SymbolSAMode為Null");
                        return;
                    }

                    // Logs the API ID and text joined by "/" under the button page ID, with an
                    // empty label.
                    logUserAction(UserLogConstants.PageId.PAGE_SYMBOL_INFO_MODE_BUTTON.getValue(),
                            "",
                            symbolSAMode.apiID + "/" + symbolSAMode.text);

                }
            });
        }

        /**
         * Keeps the given list reference and group ID; callers must follow with a data-change
         * notification.
         */
        private void setData(List<UiModeConfig.Mode> symbolSAModeList, String itemGroupID) {
            mSymbolSAModeList = symbolSAModeList;
            mItemGroupID = itemGroupID;
        }

        class SAModeViewHolder extends RecyclerView.ViewHolder {
            TextView mTextView;

            SAModeViewHolder(View itemView) {
                super(itemView);
                mTextView = (TextView) itemView.findViewById(AppResources.IdRes.id_symbol_info_mode_recycler_view_item_text_view);
            }
        }
    }

    /**
     * Sends the click record with this mode as its source.
     */
    private void logUserAction(int viewTag, String label, String detail) {
        UserLogDispatcher.logEventWithDetails(this, viewTag, label, detail);
    }

    /**
     * Builds the industry view with symbol IDs taken from mSymbolChangeSrc and a title formatted
     * from the symbol name and the mode text; its title ID and style come from mParameterMap.
     */
    private SymbolIndustryView createIndustryView(String title) {

        final String symbolID_industryView = mSymbolChangeSrc;
        final String titleString = mContext.getString(AppResources.StringRes.string_symbol_sa_view_title_text, mSymbolInfo.getName(), title);
        final String titleID = mParameterMap.get("OperationStructureTitleID");
        final String titleStyle = mParameterMap.get("OperationStructureTitleStyle");

        SymbolIndustryView industryView = new SymbolIndustryView(mContext);
        industryView.setSymbolIDs(symbolID_industryView);
        industryView.setSymbolListID(mSymbolListID);
        industryView.setIndustryName(title);
        industryView.setSymbolIndustryViewEventListener(new SymbolIndustryView.SymbolChangeListener() {
            @Override
            public void onSymbolChanged(String symbolID) {
                // Ordered as symbol ID, list ID, source for the ChangeSymbolID action, so picking
                // a symbol in the industry view switches this mode's symbol while keeping list and
                // source.
                List<String> params = new ArrayList<String>();

                params.add(symbolID);
                params.add(mSymbolListID);
                params.add(mSymbolChangeSrc);

                mHost.onModeWindowNotify(this, ModeAction.ChangeSymbolID, params, null);
            }
        });
        // Opened with the current symbol ID before it is returned to the caller.
        industryView.open(mHost, mSymbolID, titleID, titleStyle, titleString);

        return industryView;
    }

    /**
     * Walks the config chain and returns the calendar API ID, or an empty string when any link is
     * null.
     */
    private String getSymbolCalenderApiID() {
        final XtmUIConfig uiConfig = XtmUIConfig.getXtmUIConfig();
        if (uiConfig != null) {
            if (uiConfig.mSAIDConfig != null && uiConfig.mSAIDConfig.mSymbolCalendar != null) {
                if (uiConfig.mSAIDConfig.mSymbolCalendar.mApiID != null) {
                    return uiConfig.mSAIDConfig.mSymbolCalendar.mApiID;
                }
            }
        }
        return "";
    }

    private void setWaitingOpenParameter(Object tag) {
        // A newer request replaces a pending one; while inactive it waits for onVisible or a
        // completed load.
        if (!(tag instanceof SASymbolViewParameter)) {
            return;
        }
        mWaitingOpenSASymbolViewParameter = (SASymbolViewParameter) tag;

        if (isModeActive()) {
            openWaitingSASymbolView();
        }
    }

    private void openWaitingSASymbolView() {
        // Searches every mode across all groups for text equal to the pending page name and opens
        // the first match; with no match the request stays pending and an error is logged.
        if (mWaitingOpenSASymbolViewParameter == null) {
            return;
        }

        if (mSymbolInfo != null && mSymbolInfo.hasMarketType()) {
            // Builds the map here only if no rebuild has set it yet, using the same lookup as
            // updateSAContainer.
            if (mSymbolSAModeMap == null) {
                final int packID = mSymbolInfo.getMarketType().getVersionCode();
                final int st = mSymbolInfo.getSubSymbolType();
                final String symbolID = mSymbolInfo.getCode();
                logger.info("handleWaitingOpenSASymbolView：SymbolID = {} , st = {} , sst = {}", symbolID, packID, st);

                final UIConfig uiConfig = (UIConfig) AppObjectStore.get(DataTableType.UIConfig);
                mSymbolSAModeMap = uiConfig.getSymbolSAMap(packID, st);
            }

            final String[] keys = mSymbolSAModeMap.keySet().toArray(new String[]{});
            for (String key : keys) {
                final UiModeConfig.ModeMapping modeMapping = mSymbolSAModeMap.get(key);
                if (modeMapping == null) {
                    logger.warn("handleWaitingOpenSASymbolView：有ModeMap為空的情況出現");
                    continue;
                }

                for (UiModeConfig.Mode symbolSAMode : modeMapping.list) {
                    if (symbolSAMode == null) {
                        logger.warn("handleWaitingOpenSASymbolView：有Mode為Null的情況出現");
                        continue;
                    }

                    if (DjHelper.isNullOrEmpty(symbolSAMode.text)) {
                        logger.warn("handleWaitingOpenSASymbolView：有盤後名稱為空的情況出現");
                        continue;
                    }

                    // Exact, case-sensitive text match; clearing the request before returning
                    // keeps it from opening twice.
                    if (symbolSAMode.text.equals(mWaitingOpenSASymbolViewParameter.mSAPageName)) {
                        SymbolSaLauncher.openSymbolSaView(this, mHost, symbolSAMode.apiID, mSymbolInfo, mSymbolListID, mSymbolChangeSrc, false);
                        mWaitingOpenSASymbolViewParameter = null;
                        return;
                    }
                }
            }
            logger.error("handleWaitingOpenSASymbolView：有Map中找不到的情況發生");

        } else {
            logger.info("handleWaitingOpenSASymbolView：SymbolInfo還沒準備好，照理說等準備完成會有Update再次進來處理");
        }
    }
}
