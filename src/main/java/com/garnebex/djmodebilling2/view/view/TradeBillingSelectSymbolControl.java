/*
 * Builds a symbol picker made of an edit field and a drop-down list of suggestions. The list shows
 * recent symbols while the text is empty and keyword-search results while the user types. Typing
 * is debounced through TextChangeTask on a main-looper Handler; keyword searches go through
 * TradeKeywordSearchEntry, the recent list through TradeSymbolGroupEntry, and a submitted code
 * through TradeCheckSymbolEntry, and each of them reports back through onEvent. The static
 * AutoSuggestionControlSymbolDataEntry holds the current ID list and its active range, and the
 * scroll listener keeps that range in step with the rows on screen so that rows near them are
 * verified and redrawn. A chosen symbol becomes a SymbolQuery handed to each registered
 * ResultReceiver, and showing or hiding the list registers or unregisters the key-event and
 * animation callbacks in pairs.
 */
package com.garnebex.djmodebilling2.view.view;

import android.animation.Animator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garnebex.djcore.base.callbacks.KeyEventListener;
import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.base.presenter.EventReceiver;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.data.model.GroupInfo;
import com.garnebex.djcore.data.model.OrderRecord;
import com.garnebex.djcore.data.model.SymbolInfo;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.data.model.SymbolTree;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.params.AnimatorListener;
import com.garnebex.djcore.util.CallbackList;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.symbol.SymbolId;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoretrade.dataagent.base.BaseSymbolInfo;
import com.garnebex.djcoretrade.dataagent.base.SimpleSymbolInfo;
import com.garnebex.djcoretrade.dataagent.checksymbol.TradeCheckSymbolEntry;
import com.garnebex.djcoretrade.dataagent.group.TradeSymbolGroupEntry;
import com.garnebex.djcoretrade.dataagent.search.TradeKeywordSearchEntry;
import com.garnebex.djcoretrade.dataagent.symbolInfo.SymbolInfoCallback;
import com.garnebex.djcoretrade.dataagent.symbolInfo.SymbolInfoWrapper;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.symbol.SymbolUtils;
import com.garnebex.djcoreview.trade.callback.ResultReceiver;
import com.garnebex.djcoreview.widget.clearable.edittext.XKeyboardEditText;
import com.garnebex.djcoreview.widget.controls.AutoSuggestionControlSymbolDataEntry;
import com.garnebex.djcoreview.widget.text.UIFontTextView;
import com.garnebex.djmodebilling2.BillingResources;
import com.garnebex.djmodebilling2.widget.BillingAutoSuggestionEditTextControl;
import com.garnebex.djmodebilling2.widget.BillingAutoSuggestionEditTextController;

import dj.util.Triple;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pkt.field.values.Omits;

/**
 * The control is itself the item-click, event, key, symbol-info and animation callback, so `this`
 * is what gets registered with each entry and with the EventBus, and onEvent tells senders apart
 * by object identity.
 */
public class TradeBillingSelectSymbolControl extends LinearLayout
                                    implements AdapterView.OnItemClickListener,
                                EventReceiver,
                                KeyEventListener,
                                SymbolInfoCallback,
                                BillingAutoSuggestionEditTextController.AnimationCallback{

    // EditControl、SymbolControl之間使用的Receiver ID
    public static final String SELECT_SYMBOL_CONTROL_RECEIVER = "BillingSelectSymbolControlReceiver";
    /**
     * Only this many leading IDs of a recent list are checked for tradeability in filterSymbolIds;
     * IDs past that index are kept without a check.
     */
    private static final int MAX_COUNT_RECENT_SYMBOL_ITEM_LIST = 75;
    /**
     * Static, so every instance of this control shares one data entry; initView reassigns it from
     * getInstance on each construction, and reset or resetDropDownList in one instance empties it
     * for all.
     */
    private static AutoSuggestionControlSymbolDataEntry mSymbolDataEntry;

    private final Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Prefix for the debug log written in onEvent.
     */
    private String TAG = getClass().getSimpleName();
    /**
     * Sent with every group, search and check request and compared against check results;
     * addStockSelectedListener ignores listeners while it is null.
     */
    protected ProductType mTradeType;
    // 委託類型分類代號（用來查詢Stock、Future、Option類型的symbol方法）
    protected TradeCheckSymbolEntry mTradeCheckSymbolEntry;         // addCallback
    protected TradeSymbolGroupEntry mSymbolGroupEntry;              // addCallback
    protected TradeKeywordSearchEntry mTradeKeywordSearchEntry;     // addCallback
    /**
     * Last recent-symbol tree; isVerifyNeeded reads its verify flag when no keyword is set.
     */
    protected SymbolTree mIRecentSymbolGroup;                      //供recent symbol使用
    protected SymbolInfoWrapper mSymbolInfoWrapper;
    private ListView mDropDownSuggestionList; // 提示清單（DropDownList）
    private DropDownAdapter mDropDownListAdapter;
    /**
     * (ID, name) pairs of the recent group, refilled on each applySearchResult(null).
     */
    protected List<Pair2<String, String>> mIRecentGroupDropDownListData = new ArrayList<Pair2<String, String>>();
    /**
     * Keyword of the current search: searchKeyword skips a case-insensitive repeat of it and
     * onEvent drops results whose keyword differs.
     */
    protected String mKeyword = ""; // 目前輸入的keyword
    protected boolean mIsShowDropDownList = false;  // 是否有顯示DropDownList
    /**
     * Cleared whenever a new list is loaded so that the first onScroll with items computes the
     * active range once and then sets it.
     */
    private boolean mIsInitDropDownListActiveRange = false;
    /**
     * Latest values from onScroll, read by onScrollStateChanged to build the active range and by
     * refreshRowView to map an index to a child view.
     */
    protected int mListFirstVisiblePosition = 0;
    protected int mListItemTotal = 0;
    protected int mVisibleItemCount = 0;
    /**
     * Last query passed to notifySymbolSelected.
     */
    protected SymbolQuery mSymbolData;
    /**
     * Pixel height that fits five rows; computed in calculateDropDownHeight and applied in
     * showDropDownList.
     */
    private int mDropDownListViewHeight = 0; // dropdownList的view可顯示的高度
    private int mDropDownListFontIndex = 4; // dropdownList裡面文字的Font
    private float mDropDownListRowLineNum = 1.3f;

    // 委託單逼倉所需條件
    protected String mForceOrderSymbolID; // 上次委託單的symbolID
    /**
     * Code returned by the last successful trade check; reset sets it to an empty string.
     */
    protected String mForceOrderResultSymbolID; // 上次委託單的resultSymbolID
    /**
     * Info from the last check; setSymbol reuses it when the same code is set again, unless it is
     * only a SimpleSymbolInfo.
     */
    protected SymbolInfo mSymbolInfo;

    /**
     * Notified by notifySymbolSelected; only Stock and EmgStock controls accept receivers.
     */
    protected CallbackList<ResultReceiver> mStockSelectedListener = new CallbackList<ResultReceiver>();

    private BillingAutoSuggestionEditTextControl mSelectSymbolEditControl;
    /**
     * Receives onSearchRequest from SymbolSearchTask together with the animation callback.
     */
    public SearchRequestListener mOnEventListener; // 外層傳遞進來的Listener
    private ScrollListener mScrollListener; // DropDownList的捲動監聽
    /*
     * 輸入文字後利用此Runnable建立一個delay時間的方法
     * 因為輸入文字後需要等一下讓使用者繼續輸入，所以用這個方式
     * 每次有輸入事件就取消上次的TextChangeRunnable，直到一定時間內無輸入則執行
     */
    private TextChangeTask mTextChangeTask;
    /**
     * Each scheduler keeps its own pending task so that a new request can cancel the previous one.
     */
    private SymbolSearchTask mSymbolSearchTask;
    /**
     * Both handlers use the main looper, so the tasks and every search they start run on the UI
     * thread.
     */
    private Handler mTextChangeHandler, mSymbolSearchHandler;
    /**
     * Delay in milliseconds before SymbolSearchTask runs after a search click.
     */
    private static final int DELAY_OPEN_SYMBOL_SEARCH = 25;

    // 動畫相關
    protected SearchAnimationCallback mSearchAnimationCallbackHandler;


    /**
     * Only the XML-inflation constructor exists, and it builds the whole child view tree at once.
     */
    public TradeBillingSelectSymbolControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Order matters: the adapter, data entry, scroll listener and handlers must exist before
     * setupEditControl, whose callbacks use them.
     */
    private void initView(){
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mDropDownListAdapter = new DropDownAdapter(getContext(), inflater, BillingResources.layout.layout_billing_widget_select_symbol_control_text_row);
        // Reassigns the shared static entry on each construction.
        mSymbolDataEntry = AutoSuggestionControlSymbolDataEntry.getInstance();
        mScrollListener = new ScrollListener();
        mTextChangeHandler = new Handler(Looper.getMainLooper());
        mSymbolSearchHandler = new Handler(Looper.getMainLooper());

        setupEditControl();
    }

    /**
     * Builds the drop-down ListView first, then the edit control, wires its events and adds it as
     * the only child filling this layout; the ListView is not added here but handed to the
     * controller in showDropDownList.
     */
    private void setupEditControl() {
        setupDropDownList();

        mSelectSymbolEditControl = new BillingAutoSuggestionEditTextControl(getContext());
        mSelectSymbolEditControl.setSearchBtnHidden(true);
        mSelectSymbolEditControl.setSelectDownBtnHidden(false);
        mSelectSymbolEditControl.setExtraBtnVisible(false);
        // 設定EditText Hint文字
        String hintText = getContext().getResources().getString(BillingResources.string.string_hint_select_symbol_s);
        mSelectSymbolEditControl.setHintText(hintText);
        mSelectSymbolEditControl.setImeOptions(EditorInfo.IME_ACTION_GO);

        mSearchAnimationCallbackHandler = new SearchAnimationCallback();

        mSelectSymbolEditControl.setOnEventListener(new BillingAutoSuggestionEditTextControl.OnEventListener() {
            @Override
            public void onSearchClick() {
                // 點擊搜尋按鈕後，清除輸入框內的focus，並啟動動畫切換視圖
                mSelectSymbolEditControl.getEditText().getEditText().clearFocus();
                // The search request goes out after a 25 ms delay; a second click inside that
                // window cancels the first.
                scheduleSymbolSearch();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                // Edits made while the list is closed start no search.
                if(!mIsShowDropDownList) return;

                // Clearing the text drops any search results and falls back to the recent-symbol
                // list.
                if(DjHelper.isNullOrEmpty(mSelectSymbolEditControl.getEditText().getT_ext().trim())) {
                    // Text 是空的直接重置目前搜尋檔arrenge
                    resetDropDownList();
                    applySearchResult(null);
                }else{
                    // Non-empty text restarts the 200 ms debounce, so only the last edit of a
                    // burst searches.
                    scheduleTextChangeSearch(true);
                }
            }

            @Override
            public void onSelectDownClick() {

            }

            @Override
            public void onSubmit(String textContent) {
                // The raw text is taken as the code and goes through the same check path as a
                // programmatic setSymbol.
                setSymbol(textContent); // 直接使用目前輸入框內的字串查詢編碼
            }

            @Override
            public void onEditModeChanged(boolean isEditText) {
                // Entering edit mode opens the list and leaving it closes it, so the list lives
                // only as long as edit mode.
                if(isEditText){
                    // 開啟DropDownList
                    showDropDownList();
                }else{
                    // 關閉DropDownList
                    hideSuggestionList();
                }
            }
        });

        // Fills this LinearLayout; the drop-down list is not a child of this view.
        addView(mSelectSymbolEditControl, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setOnEdittextKeyboardEventListener(XKeyboardEditText.OnKeyboardEventListener listener) {
        // Forwarded to the edit control, which owns the keyboard events.
        mSelectSymbolEditControl.setOnEdittextKeyboardEventListener(listener);
    }

    /**
     * Inflates the list layout without a parent and keeps only the ListView found inside it.
     */
    private void setupDropDownList() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup listLayout = (ViewGroup)inflater.inflate(BillingResources.layout.layout_billing_autosuggestion_dropdown_list, null);

        mDropDownSuggestionList = (ListView)listLayout.findViewById(BillingResources.id.id_billing_autosuggestion_dropdown_list);
        // Clicks reach onItemClick, which checks the parent ID before acting.
        mDropDownSuggestionList.setOnItemClickListener(this);

        calculateDropDownHeight();
    }

    private void calculateDropDownHeight() {
        // Five rows of one line height each; with a font height of 20 px, round(20 * 1.3) = 26,
        // and 26 * 5 = 130 px.
        mDropDownListViewHeight = Math.round(ThemeManager.getInstance().getFont(mDropDownListFontIndex).fontHeight * mDropDownListRowLineNum) * 5;
    }

    /**
     * A pending task is cancelled both by flag and by removing it from the handler, so a task that
     * has already been dequeued also does nothing; needDelay false runs it on the next loop turn
     * and is used when the list opens with text already in place.
     */
    private void scheduleTextChangeSearch(boolean needDelay) {
        if(mTextChangeTask != null) {
            mTextChangeTask.cancel();
            mTextChangeHandler.removeCallbacks(mTextChangeTask);
        }
        mTextChangeTask = new TextChangeTask();
        if (needDelay) {
            mTextChangeHandler.postDelayed(mTextChangeTask, 200);
        }else {
            mTextChangeHandler.post(mTextChangeTask);
        }
    }

    private void scheduleSymbolSearch() {
        if(mSymbolSearchTask != null) {
            mSymbolSearchTask.cancel();
            mSymbolSearchHandler.removeCallbacks(mSymbolSearchTask);
        }

        mSymbolSearchTask = new SymbolSearchTask();
        // Example: two clicks 10 ms apart yield a single onSearchRequest, 25 ms after the second
        // click.
        mSymbolSearchHandler.postDelayed(mSymbolSearchTask, DELAY_OPEN_SYMBOL_SEARCH);
    }

    /**
     * Returns a new list of the recent group's pairs; if the group or its pairs are not ready it
     * shows the progress bar and returns an empty list, and the group's later update through
     * onEvent reloads via applySearchResult(null).
     */
    private List<Pair2<String, String>> getRecentSymbolDataGroup() {
        List<Pair2<String, String>> list = new ArrayList<Pair2<String, String>>();
        mIRecentSymbolGroup = requestSymbolGroup(mTradeType, "RECENTSYMBOL");
        if(mIRecentSymbolGroup != null && mIRecentSymbolGroup.getPairs() != null) {
            list.addAll(mIRecentSymbolGroup.getPairs());
            // Once the data is in hand the group callback is dropped, so later group updates no
            // longer reload the list.
            releaseSymbolGroupEntry();
        }else{
            // 如果recentSymbol 數據沒準備好,進度條要顯示
            BillingAutoSuggestionEditTextController.showProgressBar();
        }

        return list;
    }

    private void showDropDownList() {
        // Returns early once onVisibilityChanged has set the open flag.
        if(mIsShowDropDownList) return;
        // Needed for onKeyUp to see the BACK key; hideDropDown and hideSuggestionList unregister
        // it.
        EventBus.register("CALLBACK_KEYEVENT", this);
        //每次產生一份新的symbol list
        mIRecentGroupDropDownListData.clear();
        mSymbolDataEntry.reset();
        refreshDropDownAdapter(true);
        // 註冊動畫處理回調介面
        BillingAutoSuggestionEditTextController.registerAnimationCallback(mTradeType, this);
        // 設定動畫控制的DropDownList顯示大小
        mDropDownSuggestionList.getLayoutParams().height = mDropDownListViewHeight;
        // 傳送事件
        BillingAutoSuggestionEditTextController.AutoSuggestionParameter data = new BillingAutoSuggestionEditTextController.AutoSuggestionParameter(mSelectSymbolEditControl, mDropDownSuggestionList, null, mTradeType);
        // The controller receives the edit control, the list and the type through this event and
        // presents the list.
        EventBus.post(SELECT_SYMBOL_CONTROL_RECEIVER, "AutoSuggestionControllerShowSuggestionList", data);
    }

    /**
     * Creates and registers the group entry on first use; hiding only toggles visibility and keeps
     * the callback.
     */
    private void setTradeSymbolGroupEntryVisible(boolean isShow){
        if(mSymbolGroupEntry == null) {
            mSymbolGroupEntry = TradeSymbolGroupEntry.getInstance();
            mSymbolGroupEntry.addCallback(this);
        }

        mSymbolGroupEntry.setVisible(isShow);
    }

    private void setTradeSymbolDataEntryVisible(boolean isShow){
        // Recreates the shared entry if it is null; the flag controls whether it listens for
        // events.
        if(mSymbolDataEntry == null) mSymbolDataEntry = AutoSuggestionControlSymbolDataEntry.getInstance();
        mSymbolDataEntry.setEventRegistered(isShow);
    }

    private void setTradeKeywordSearchEntryVisible(boolean isShow) {
        // Same lazy create-and-register pattern as the group entry.
        if(mTradeKeywordSearchEntry == null) {
            mTradeKeywordSearchEntry = TradeKeywordSearchEntry.getInstance();
            mTradeKeywordSearchEntry.addCallback(this);
        }

        mTradeKeywordSearchEntry.setVisible(isShow);
    }

    /**
     * When shown, marks the list open, enables the three entries and clears state with reset,
     * which also releases the group and keyword entries it just enabled, so the next request
     * creates and registers them again.
     */
    @Override
    public void onVisibilityChanged(boolean isVisible) {
        // 可見的時候就開始註冊各事件，並且查詢目前的資料即時更新
        if(isVisible) {
            mIsShowDropDownList = true;
            setTradeSymbolGroupEntryVisible(true);
            setTradeSymbolDataEntryVisible(true);
            setTradeKeywordSearchEntryVisible(true);// 搜尋
            reset();
            // 如果EditText上已經有文字的話就直接觸發搜尋事件來顯示Suggestion
            if(!DjHelper.isNullOrEmpty(mSelectSymbolEditControl.getEditText().getT_ext().trim())) {
                // A fresh search list needs its active range computed again on the first scroll.
                mIsInitDropDownListActiveRange = false;
                // Runs without delay so existing text is searched as soon as the list appears.
                scheduleTextChangeSearch(false);
            }else{
                // Empty text loads the recent-symbol list instead.
                applySearchResult(null);
                if(mDropDownSuggestionList != null){
                    mDropDownSuggestionList.setOnScrollListener(mScrollListener);
                }
            }
        }else {
            // 不可見的時候取消註冊各事件
            mIsShowDropDownList = false;
            // Hiding leaves edit mode through hideDropDown.
            hideDropDown();
        }
    }

    /**
     * Unlike hideSuggestionList, leaves the open flag as it is and posts no hide event; it
     * unregisters the callbacks, disables the entries and returns the edit control to non-edit
     * mode.
     */
    private void hideDropDown(){
        EventBus.unregister("CALLBACK_KEYEVENT", this);
        BillingAutoSuggestionEditTextController.unregisterAnimationCallback(mTradeType);
        setTradeSymbolDataEntryVisible(false);
        setTradeKeywordSearchEntryVisible(false);// 搜尋
        setTradeSymbolGroupEntryVisible(false);
        if(mDropDownSuggestionList != null){
            mDropDownSuggestionList.setOnScrollListener(null);
        }
        mSelectSymbolEditControl.backToNonEditText();
    }

    /**
     * Keeps the non-empty IDs and drops those among the first 75 whose detail is loaded, carries a
     * market type and is not both tradeable and valid; IDs whose key or detail is not loaded yet
     * stay, and requestSymbolKey registers this control so onSymbolInfoReady can prune them later.
     * Example: for 100 IDs only indices 0 to 74 are checked and 75 to 99 stay.
     */
    private List<String> filterSymbolIds(List<Pair2<String, String>> source) {
        List<String> realSymbolIDs = null;
        List<String> itemsToRemove = new ArrayList<String>(); // 在迴圈中要執行remove會出問題，所以要把要remove的ID記錄在這裡

        realSymbolIDs = SymbolUtils.nonEmptyFirsts(source);

        int limit = 0;
        // Equivalent to taking the smaller of the ID count and the cap.
        if (realSymbolIDs.size() < MAX_COUNT_RECENT_SYMBOL_ITEM_LIST) {
            limit = realSymbolIDs.size();
        } else {
            limit = MAX_COUNT_RECENT_SYMBOL_ITEM_LIST;
        }

        for (int i = 0; i < limit; ++i) {
            SymbolKey one = mSymbolDataEntry.requestSymbolKey(realSymbolIDs.get(i), this);
            if (one != null) {
                StockDetail symbolInfo = one.getStockDetail();

                if (symbolInfo != null) {
                    if (symbolInfo.hasMarketType() && !(TradeUtil.isTradeableSymbol(symbolInfo) && symbolInfo.isValid())) {
                        itemsToRemove.add(realSymbolIDs.get(i));
                    }
                }
            }
        }
        // Removal by value takes out the first matching entry of the list.
        for (String symbolId : itemsToRemove) {
            realSymbolIDs.remove(symbolId);
        }

        return realSymbolIDs;
    }

    /**
     * 利用搜尋的結果資料來設定datamap以及set dropdown list覆蓋原先歷史資料
     * @param result 搜尋結果，null代表回歸歷史資料
     */
    private void applySearchResult(OrderRecord result) {
        // The null path rebuilds from the recent group; a non-null result replaces the list only
        // if it has at least one row, otherwise the list stays as searchKeyword cleared it.
        if(result == null) {
            // 傳進來null 代表資料要重設(回歸歷史資料)
            resetDropDownList();
            mKeyword = "";
            // Forces a new active-range setup on the next scroll over the recent list.
            mIsInitDropDownListActiveRange = false;
            // Hidden first; getRecentSymbolDataGroup shows it again if the group is not ready yet.
            BillingAutoSuggestionEditTextController.hideProgressBar();
            mIRecentGroupDropDownListData.clear();
            mIRecentGroupDropDownListData.addAll(getRecentSymbolDataGroup());
            loadRecentSymbols(mIRecentGroupDropDownListData);
        }else{
            // 搜尋結果列表有資料
            BillingAutoSuggestionEditTextController.hideProgressBar();
            if(result.getCount() > 0){
                loadSearchResults(result.getResults());
                if(mDropDownSuggestionList != null){
                    // Attaches the scroll listener only when results exist, so an empty result
                    // does no verification.
                    mDropDownSuggestionList.setOnScrollListener(mScrollListener);
                }
            }
        }

    }

    private void setDropDownListViewAdapter(DropDownAdapter adapter){
        if(mDropDownSuggestionList != null){
            // Setting the adapter again makes the ListView rebind from the start.
            mDropDownSuggestionList.setAdapter(adapter);
        }
    }

    /**
     * Empties both the local pairs and the shared entry, then reattaches the adapter.
     */
    private void resetDropDownList() {
        mIRecentGroupDropDownListData.clear();
        mSymbolDataEntry.reset();
        refreshDropDownAdapter(true);

        setDropDownListViewAdapter(mDropDownListAdapter);
    }

    /**
     * isClear true empties the rows; false rebuilds every row from the entry's current IDs,
     * preferring the ID-name pair with a converted display ID and falling back to the loaded
     * symbol info; the adapter is notified in both cases.
     */
    private void refreshDropDownAdapter(boolean isClear) {
        if(isClear) {
            mDropDownListAdapter.clearData();
        }else{
            List<Pair2<String, String>> displayData = new ArrayList<Pair2<String, String>>(); // 存放顯示在DropDownList裡面的所有資料，包含歷史資料與搜尋出來的結果

            List<String> ids = mSymbolDataEntry.getSymbolIDs();
            for(String id: ids){
                int index = ids.indexOf(id);
                Pair2<String, String> pair;
                pair = SymbolUtils.withConvertedDispId(mSymbolDataEntry.getIDNamePair(index));
                // No name pair exists for this index, so the row is built from the symbol info.
                if(pair == null) {
                    pair = SymbolUtils.toDispPair(id, mSymbolDataEntry.getSymbolInfoAt(index), true);
                }
                displayData.add(pair);
            }
            // The adapter takes this new list, so later removals from the entry take effect only
            // at the next rebuild.
            mDropDownListAdapter.setData(displayData);
        }

        mDropDownListAdapter.notifyDataSetChanged();
    }

    private void loadRecentSymbols(List<Pair2<String, String>> data) {
        mSymbolDataEntry.reset();
        // Read later by onSymbolInfoReady, onSymbolInfoError and the scroll listener to decide
        // whether rows get pruned.
        mSymbolDataEntry.IsNeedVerifyTrade = isVerifyNeeded();
        // onItemClick tags the query with "RECENTSYMBOL" when this is set.
        mSymbolDataEntry.isRecentSymbolData = true;
        if(mSymbolDataEntry.IsNeedVerifyTrade) {
            // With verification on, rows already known to be untradeable are dropped before
            // display.
            mSymbolDataEntry.setSymbolIDs(filterSymbolIds(data));
        }else{
            mSymbolDataEntry.setSymbolIDs(SymbolUtils.nonEmptyFirsts(data));
        }
        refreshDropDownAdapter(false);
    }

    private void loadSearchResults(List<GroupInfo> result) {
        // A null result list leaves the current rows unchanged.
        if(result == null) return;

        mSymbolDataEntry.reset();
        // With a non-empty keyword isVerifyNeeded returns true, so search rows are checked as
        // their info loads.
        mSymbolDataEntry.IsNeedVerifyTrade = isVerifyNeeded();
        mSymbolDataEntry.isRecentSymbolData = false;

        // 取得原始code列表
        List<String> displaySymbols = SymbolUtils.nonEmptyIds(new ArrayList<GroupInfo>(result));

        mSymbolDataEntry.setSymbolIDs(displaySymbols);
        // Names are stored with the IDs so refreshDropDownAdapter can use them directly.
        mSymbolDataEntry.setIDNamePairs(result);

        refreshDropDownAdapter(false);
    }

    private void hideSuggestionList() {
        // Guarded by the open flag so the hide event is posted once per opening.
        if(!mIsShowDropDownList) return;

        mIsShowDropDownList = false;
        EventBus.unregister("CALLBACK_KEYEVENT", this);
        setTradeSymbolGroupEntryVisible(false);
        setTradeSymbolDataEntryVisible(false);
        setTradeKeywordSearchEntryVisible(false);// 搜尋
        if(mDropDownSuggestionList != null){
            mDropDownSuggestionList.setOnScrollListener(null);
        }

        BillingAutoSuggestionEditTextController.unregisterAnimationCallback(mTradeType);
        // Tells the controller to remove the list it was given in showDropDownList.
        EventBus.post(SELECT_SYMBOL_CONTROL_RECEIVER, "AutoSuggestionControllerHideSuggestionList", null);
    }

    /**
     * Always first notifies listeners with a cleared query for the code, even for an empty code. A
     * new code starts a trade check whose result arrives in onEvent; the same code again reuses
     * mSymbolInfo, or shows the bare code when no full info is held. Example: setting one code
     * twice sends one check, and the second call shows the stored info.
     */
    public void setSymbol(String symbol){
        loadSymbolData(symbol);

        // 如果不是空字串，而且ID有更新的時候需要去查詢
        if(DjHelper.isNullOrEmpty(symbol)) return;

        if(!symbol.equals(mForceOrderSymbolID)){
            mForceOrderSymbolID = symbol;
            checkSymbolTrade(symbol);
        }else{
            // 使用一開始查詢回來的結果
            if(mSymbolInfo != null && !(mSymbolInfo instanceof SimpleSymbolInfo)){
                showSymbolInfo(mSymbolInfo);
            }else{
                showSymbol(new Pair2<String, String>(symbol, ""), null);
            }
        }
    }

    private void loadSymbolData(String symbol) {
        SymbolQuery temp = TradeUtil.buildQuoteInfoFromCode(symbol, "");
        // Asks listeners to clear their previous data before the check result arrives.
        temp.needClearData = true;
        notifySymbolSelected(temp);
    }

    public void setTradeType(ProductType tradeType){
        mTradeType = tradeType;
    }

    public void setOnEventListener(SearchRequestListener onEventListener){
        mOnEventListener = onEventListener;
    }

    public void addStockSelectedListener(ResultReceiver listener) {
        // Listeners added before setTradeType, or for types other than Stock and EmgStock, are
        // dropped.
        if(mTradeType == null) return;

        switch(mTradeType){
            case Stock:
            case EmgStock:
                mStockSelectedListener.addCallback(listener);
                break;
            default:
                break;
        }
    }

    /**
     * Drops all entry callbacks, forgets the last code, check result, keyword and query, and
     * empties the list data; the text in the edit control is untouched.
     */
    public void reset() {
        releaseTradeCheckSymbolEntry();
        releaseSymbolGroupEntry();
        releaseKeywordSearchEntry();
        mForceOrderResultSymbolID = "";
        mForceOrderSymbolID = "";
        mSymbolInfo = null;
        mKeyword = "";
        mSymbolData = null;
        mIRecentGroupDropDownListData.clear();
        mSymbolDataEntry.reset();
        refreshDropDownAdapter(true);
    }

    private void releaseTradeCheckSymbolEntry() {
        // Removing the callback stops further check results from reaching onEvent.
        if (mTradeCheckSymbolEntry != null) {
            mTradeCheckSymbolEntry.removeCallback(this);
            mTradeCheckSymbolEntry = null;
        }
    }

    private void releaseSymbolGroupEntry() {
        if (mSymbolGroupEntry != null) {
            mSymbolGroupEntry.removeCallback(this);
            mSymbolGroupEntry = null;
        }
    }

    private void releaseKeywordSearchEntry() {
        if(mTradeKeywordSearchEntry != null) {
            mTradeKeywordSearchEntry.removeCallback(this);
            mTradeKeywordSearchEntry = null;
        }
    }

    /**
     * Records the normalized ID as the last code so a repeated setSymbol skips the check, shows
     * the joined ID and name as the label and puts the bare ID in the edit box.
     */
    public void showSymbol(Pair2<String, String> symbolInfo, Pair2<String, String> rankSymbolInfo) {
        String realSymbolID = SymbolId.normalizeBaseId(symbolInfo.first);
        String symbolName = symbolInfo.second;

        // 紀錄新的code
        mForceOrderSymbolID = realSymbolID;
        mSelectSymbolEditControl.getText().setUIFont(14);
        mSelectSymbolEditControl.setText(joinSymbolName(realSymbolID, symbolName));
        mSelectSymbolEditControl.setEditTextString(realSymbolID);
    }

    private String joinSymbolName(String realSymbolID, String symbolName) {

        // Example: ("1234", "Name") gives "1234 Name"; ("1234", "") gives "1234".
        return DjHelper.isNullOrEmpty(symbolName) ? realSymbolID : realSymbolID + " " + symbolName;
    }

    public void refreshEditControl() {
        mSelectSymbolEditControl.getText().setUIFont(14);
        // Restores the label font before resetting the edit control.
        mSelectSymbolEditControl.reset();
    }

    public void setEditTextColor(int color) {
        mSelectSymbolEditControl.setTextColor(color);
    }

    /**
     * 取得類股清單數據
     * @param tradeType
     * @param type
     */
    private SymbolTree requestSymbolGroup(ProductType tradeType, String type) {
        // Creates and registers the entry on demand; the returned tree may be null or have no
        // pairs while loading, and later updates come back through onEvent.
        if(mSymbolGroupEntry == null) {
            mSymbolGroupEntry = TradeSymbolGroupEntry.getInstance();
            mSymbolGroupEntry.addCallback(this);
        }

        return mSymbolGroupEntry.requestSymbol(tradeType, type);
    }

    private void checkSymbolTrade(String symbol) {
        if (mTradeCheckSymbolEntry == null) {
            mTradeCheckSymbolEntry = TradeCheckSymbolEntry.getInstance();
            mTradeCheckSymbolEntry.addCallback(this);
        }

        // An empty code registers the callback but sends no request.
        if(!DjHelper.isNullOrEmpty(symbol)){
            // Hidden again by showSymbolInfo or by the empty-result branch of onEvent.
            mSelectSymbolEditControl.setProgressVisible(true);
            mTradeCheckSymbolEntry.searchSymbol(symbol, mTradeType);
        }
    }

    private void searchKeyword(String keyword, ProductType type) {
        if(mTradeKeywordSearchEntry == null) {
            mTradeKeywordSearchEntry = TradeKeywordSearchEntry.getInstance();
            mTradeKeywordSearchEntry.addCallback(this);
        }
        // 取消上一個查詢
        mTradeKeywordSearchEntry.clearKeyword();

        // Example: typing "ab" and then "AB" starts only one search, because the comparison
        // ignores case.
        if(!DjHelper.isNullOrEmpty(keyword) && ! (keyword.compareToIgnoreCase(mKeyword) == 0)) {
            // Clears the list before the new search, so a zero-count result leaves it empty.
            resetDropDownList();
            mKeyword = keyword;
            BillingAutoSuggestionEditTextController.showProgressBar();
            mTradeKeywordSearchEntry.doTradeSearch(keyword, type);
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows come only from the drop-down list, so the ID check filters out other adapter views.
        if(parent.getId() == mDropDownSuggestionList.getId()){
            // 點選之後讓外層去繼續後續的動作
            if(mSymbolDataEntry != null){
                String symbol = mSymbolDataEntry.getSymbolIdAt(position);
                SymbolKey one = mSymbolDataEntry.getSymbolKeyAt(position);
                // Requests the key when the entry holds none; a null result makes the click do
                // nothing.
                if (one == null) one = mSymbolDataEntry.requestSymbolKey(symbol, this);

                if (one != null) {
                    StockDetail symbolInfo = one.getStockDetail();
                    // Recent rows carry the group key "RECENTSYMBOL" in the query; search rows
                    // carry an empty key.
                    String groupKey = mSymbolDataEntry.isRecentSymbolData ?
                            "RECENTSYMBOL" :
                            "";
                    SymbolQuery data = TradeUtil.buildQuoteInfo(symbolInfo.getCode(), symbolInfo, groupKey);

                    notifySymbolSelected(data);

                    // 將勾選的商品放入歷史紀錄
                    addRecentSymbol(symbol);
                }
            }
        }
    }

    @Override
    public void onEvent(Object sender, Object data) {

        // Senders are compared by identity with the current fields, so events from released
        // entries, whose fields are null, fall through unhandled. For a check result, data is a
        // Triple of resolved code and type, and results for another type are ignored.
        if(sender == mTradeCheckSymbolEntry) {
            Triple checkResult = (Triple) data;
            String resultSymbolID = (String) checkResult.get1();
            ProductType tradeType = (ProductType) checkResult.get2();

            logger.debug("{}, onDataUpdate, mTradeCheckSymbolEntry, this={}, tradeType={}, resultSymbolID={}, mForceOrderResultSymbolID={}", TAG, this, tradeType, resultSymbolID, mForceOrderResultSymbolID);
            // 查詢商品代碼的結果
            if(tradeType != null && tradeType == mTradeType){
                if(!DjHelper.isNullOrEmpty(resultSymbolID)){
                    mForceOrderResultSymbolID = resultSymbolID;
                    // The resolved code enters recent history before it is shown.
                    addRecentSymbol(resultSymbolID);
                    // The parent code is passed as both the name and category fields of the
                    // checked info. showSymbolInfo then displays getSymbolId as the ID text.
                    mSymbolInfo = new BaseSymbolInfo(resultSymbolID,
                            TradeUtil.getParentCode(resultSymbolID, resultSymbolID), TradeUtil.getParentCode(resultSymbolID, resultSymbolID),
                            0, 0, 0, 0);

                    showSymbolInfo(mSymbolInfo);
                }else{
                    // 回傳空字串時，使用原本的symbolID
                    showSymbol(new Pair2<String, String>(mForceOrderSymbolID, ""), null);
                    mSelectSymbolEditControl.setProgressVisible(false);

                    // Falls back to a query built from the typed code and keeps its base info so a
                    // repeated setSymbol can reuse it.
                    SymbolQuery query = TradeUtil.buildQuoteInfoFromCode(mForceOrderSymbolID, "");
                    mSymbolInfo = query.symbolBaseInfo;
                    notifySymbolSelected(query);
                }
            }
        } else if (sender == mSymbolGroupEntry) {
            // 更新recent symbol
            applySearchResult(null);

        } else if (sender == mTradeKeywordSearchEntry) {
            OrderRecord result = (OrderRecord) data;

            // Results for an older keyword are dropped; the comparison ignores case.
            if(result != null && result.getKeyword().compareToIgnoreCase(mKeyword) == 0) {
                applySearchResult(result);
            }
        }
    }

    private void notifySymbolSelected(SymbolQuery symbolData) {
        // Stored before listeners run, so a listener reading the control sees the new query.
        mSymbolData = symbolData;

        CallbackList<ResultReceiver> listeners = mStockSelectedListener;
        if (listeners != null) {
            for (ResultReceiver receiver : listeners.getCallbacks()) {
                receiver.onResultReceived(symbolData);
            }
        }
    }

    @Override
    public void onEventWithData(Object sender, String errCode, String ErrMsg) {

        // Errors are only logged; the list and progress state are left as they are.
        logger.error("onDataError, errCode={}, errMsg={}", errCode, ErrMsg);
    }

    /**
     * Keyword searches are always verified; recent lists follow the group's own flag; with
     * neither, no verification.
     */
    private boolean isVerifyNeeded() {
        boolean needVerify = false;

        if(!DjHelper.isNullOrEmpty(mKeyword)) {
            needVerify = true;
        } else if (mIRecentSymbolGroup != null) {
            needVerify = mIRecentSymbolGroup.isNeedVerifyTrade();
        }

        return needVerify;
    }

    @Override
    public void onSymbolInfoReady(String symbol, final SymbolInfoCallback callback, TradeSymbolInfo symbolInfo) {
        boolean isActive = false;

        if(mSymbolDataEntry.IsNeedVerifyTrade) {// 停止交易或是無法交易
            isActive = updateSymbolKeys(new String[] {symbol});
            StockDetail symbolinfo = mSymbolDataEntry.getSymbolInfo(symbol);

            // A missing detail is treated as tradeable and kept.
            if(symbolinfo == null || TradeUtil.isTradeableSymbol(symbolinfo) && symbolinfo.isValid() ) {
                // 以上皆非，代表可以交易
            } else {
                // 停止交易或是下市的，要拔除
                mSymbolDataEntry.getSymbolIDs().remove(symbol);
                isActive = true;
            }
        }else {
            isActive = updateSymbolKeys(new String[] {symbol});
        }

        if(isActive) {
            refreshDropDownAdapter(false);
            // Rebinds the matching row in place after the rebuild.
            scrollToSymbol(symbol);
        }
    }
    /**
     * 保存記錄
     * @param symbolID 要新增的symbolID
     */
    private void addRecentSymbol(String symbolID) {
        // Recreates the shared entry if needed before recording the ID.
        if(mSymbolDataEntry == null) mSymbolDataEntry = AutoSuggestionControlSymbolDataEntry.getInstance();
        mSymbolDataEntry.refreshSymbol(symbolID);
    }


    /**
     * 刷新symbol ID在可視ListView區域中所在的列
     * @param symbol
     */
    public void scrollToSymbol(String symbol){
        if(mSymbolDataEntry != null){
            // Does not scroll; it only rebinds the symbol's row if that row is in the list and on
            // screen.
            int index = mSymbolDataEntry.indexOfSymbol(symbol);
            if (index != Omits.OmitInt && index < mSymbolDataEntry.getSymbolCount()) {
                refreshRowView(index);
            }
        }
    }

    public void refreshRowView(int index) {
        // Example: index 12 with first visible position 10 rebinds child 2; rows off screen have
        // no child and are skipped.
        int actualIndex = index - mListFirstVisiblePosition;
        View view = mDropDownSuggestionList.getChildAt(actualIndex);
        if(view != null) {
            mDropDownListAdapter.getView(index, view, mDropDownSuggestionList);
        }
    }


    private void showSymbolInfo(SymbolInfo symbolInfo) {
        // A null info does nothing, leaving the progress indicator as it was.
        if(symbolInfo != null) {
            showSymbol(new Pair2<String, String>(symbolInfo.getSymbolId(), symbolInfo.getSymbolName()), null);
            mSelectSymbolEditControl.setProgressVisible(false);

            // The query is built from the displayed ID with an empty group key.
            SymbolQuery data = TradeUtil.buildQuoteInfoFromSymbol(symbolInfo.getSymbolId(), symbolInfo, "");

            notifySymbolSelected(data);
        }
    }

    @Override
    public void onSymbolInfoError(String symbol, String errCode, String errMsg) {
        // With verification on, a symbol whose info fails to load is refreshed and removed from
        // the list; otherwise the error is ignored.
        if(mSymbolDataEntry.IsNeedVerifyTrade) {
            if(!DjHelper.isNullOrEmpty(symbol)) {
                updateSymbolKeys(new String[] {symbol});
                mSymbolDataEntry.getSymbolIDs().remove(symbol);
                refreshDropDownAdapter(false);
            }
        }
    }

    // 回傳第一個symbol是否在active範圍內
    protected boolean updateSymbolKeys(final String[] symbols) {
        // Every key whose detail is missing or not ready is refreshed, but only the first symbol
        // decides the returned flag.
        if(symbols == null || symbols.length == 0 || mSymbolDataEntry == null) return false;

        boolean isActive = false;
        for(int i = 0; i < symbols.length; i++) {
            String symbol = symbols[i];
            int suggestionIndex = mSymbolDataEntry.indexOfSymbol(symbol);
            if(mSymbolDataEntry.isActiveIndex(suggestionIndex) && i == 0) {
                isActive = true;
            }

            SymbolKey one = mSymbolDataEntry.getSymbolKey(symbol);
            if(one != null) {
                if(one.getStockDetail() == null || !one.getStockDetail().isReady()) {
                    one.refresh();
                }
            }
        }
        return isActive;
    }

    /**
     * BACK closes the list and is consumed; any other key passes through.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        if(keyCode == KeyEvent.KEYCODE_BACK){
            // 返回鍵特別處理讓下拉選單關閉
            hideDropDown();
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // No key-down event is consumed.
        return false;
    }

    public interface SearchRequestListener {
        /**
         * The argument is the SearchAnimationCallback the outer side drives during its search
         * animation.
         */
        void onSearchRequest(Object animateCallback);
    }

    // 動畫相關
    private class SearchAnimationCallback implements AnimatorListener {

        @Override
        public void onAnimationStart(Animator animator) {

        }

        @Override
        public void onAnimationEnd(Animator animator) {
            // 如果目前有顯示DropDownList，就強制切換回NonEditText狀態
            if(mIsShowDropDownList) {
                mSelectSymbolEditControl.backToNonEditText();
            }
        }
    }

    /**
     * 搜尋用runnable，延遲後通知外層開始搜尋
     *
     */
    private class SymbolSearchTask implements Runnable {
        private boolean isCancel = false;

        public void cancel() {
            isCancel = true;
        }

        @Override
        public void run() {
            // A cancelled task does nothing even if the handler has already dequeued it.
            if(!isCancel) {
                if(mOnEventListener != null) {
                    mOnEventListener.onSearchRequest(mSearchAnimationCallbackHandler);
                }
            }
        }
    }

    /**
     * 輸入文字後利用此Runnable建立一個delay時間的方法
     * 因為輸入文字後需要等一下讓使用者繼續輸入，所以用這個方式
     * 每次有輸入事件就取消上次的TextChangeRunnable，直到一定時間內無輸入則執行
     *
     */
    private class TextChangeTask implements Runnable {
        private boolean isCancel = false;

        public void cancel() {
            isCancel = true;
        }

        @Override
        public void run() {
            // Same cancel flag as SymbolSearchTask.
            if (!isCancel) {
                // Reads the text when it runs rather than when it was scheduled, so the latest
                // input is searched; blank text starts no search.
                String keyword = mSelectSymbolEditControl.getEditText().getT_ext().trim();
                if(!DjHelper.isNullOrEmpty(keyword)) {
                    searchKeyword(keyword, mTradeType);
                }
            }
        }

    }

    /**
     * Tracks the visible window, sets the entry's active range when scrolling stops and, with
     * verification on, pre-checks IDs ahead of the window.
     */
    private class ScrollListener implements AbsListView.OnScrollListener{

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            mListFirstVisiblePosition = firstVisibleItem;
            mListItemTotal = totalItemCount;
            mVisibleItemCount = visibleItemCount;
            // 在第一次觸發onScroll的時候如果有item，自動觸發一次有範圍的scroll
            if(!mIsInitDropDownListActiveRange && totalItemCount != 0 && mSymbolDataEntry != null){
                // The first onScroll with items forces one idle pass so the active range is set
                // before any user scroll.
                onScrollStateChanged(view, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
                mIsInitDropDownListActiveRange = true;
            }

            // Pre-checks run only for verified lists whose active range has been set.
            if(mSymbolDataEntry == null || !mSymbolDataEntry.IsNeedVerifyTrade || !mIsInitDropDownListActiveRange) return;

            // 預先檢查從第一個可視item起，可視數量三倍範圍內的symbol
            int preRefreshNum = visibleItemCount * 3;
            // Example: first visible 10 and 6 visible rows give 18 and last 28; with 20 IDs last
            // becomes 19.
            int last = firstVisibleItem + preRefreshNum;

            if(last > mSymbolDataEntry.getSymbolCount()) {
                last = mSymbolDataEntry.getSymbolCount();
                last -= 1; // 因為陣列都是從0開始算，所以最後一個item是size-1
            }
            verifyScrollRange(firstVisibleItem, last);
        }

        /**
         * Checks IDs from start up to but not including last. Missing keys are requested and mark
         * a rebuild; loaded details with a market type that are not both valid and tradeable are
         * removed. The adapter is rebuilt once at the end if anything changed.
         */
        private void verifyScrollRange(int start, int last) {
            boolean isRefresh = false;
            for(int i = start; i < last; ++i) {
                String symbol = mSymbolDataEntry.getSymbolIdAt(i);
                SymbolKey one = mSymbolDataEntry.getSymbolKey(symbol);
                if (one == null) {
                    one = mSymbolDataEntry.requestSymbolKey(symbol, TradeBillingSelectSymbolControl.this);

                    if (one != null) {
                        StockDetail symbolInfo = one.getStockDetail();
                        if (symbolInfo != null && symbolInfo.hasMarketType()) {
                            if (!(symbolInfo.isValid() && TradeUtil.isTradeableSymbol(symbolInfo))) {
                                mSymbolDataEntry.getSymbolIDs().remove(symbol);
                            }
                        }
                    }
                    isRefresh = true;

                } else {
                    StockDetail symbolInfo = one.getStockDetail();
                    if(symbolInfo != null && symbolInfo.hasMarketType()) {
                        // 停止交易或是下市的，要拔除
                        if(symbolInfo.isValid() && TradeUtil.isTradeableSymbol(symbolInfo)) {
                            // 以上都不會被刪除
                        } else {
                            mSymbolDataEntry.getSymbolIDs().remove(symbol);
                            isRefresh = true;
                        }
                    }
                }
            }
            if(isRefresh) {
                refreshDropDownAdapter(false);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // 開始捲動之後不會改變範圍，所以在結束捲動之後再做範圍設定
            if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mSymbolDataEntry != null) {
                // Example: first visible 3 and 6 visible rows give start 3, compare end 9 and last
                // 8, so the active range becomes 3 to 8.
                int visibleStart = mListFirstVisiblePosition;
                int visibleNum = mVisibleItemCount;
                int visibleEnd = mListFirstVisiblePosition + mVisibleItemCount;

                // Skips the work when the range is unchanged since the last idle state.
                if(!(mSymbolDataEntry.mActiveStart == visibleStart && mSymbolDataEntry.mActiveEnd == visibleEnd)) {
                    mSymbolDataEntry.mActiveStart = visibleStart;

                    int last = visibleStart + visibleNum - 1;
                    // The end changes only when last exceeds 5; otherwise the previous end stays.
                    if(last > 5) mSymbolDataEntry.mActiveEnd = last;
                    // mActiveEnd最大值只能size-1
                    if(mSymbolDataEntry.mActiveEnd > mSymbolDataEntry.getSymbolCount()) mSymbolDataEntry.mActiveEnd = mSymbolDataEntry.getSymbolCount() - 1;

                    refreshActiveRange();
                }
            }
        }

        /**
         * Walks from the active start to the active end inclusive; missing keys are requested and
         * the row waits for onSymbolInfoReady, while ready and valid details replace that row's
         * pair and notify the adapter.
         */
        private void refreshActiveRange() {
            if(mSymbolDataEntry == null) return;
            int start = mSymbolDataEntry.mActiveStart;

            for(int i = start; i <= mSymbolDataEntry.mActiveEnd; ++i) {
                SymbolKey symbolInfo = mSymbolDataEntry.getSymbolKeyAt(i);
                String id = mSymbolDataEntry.getSymbolIdAt(i);
                int index = mSymbolDataEntry.indexOfSymbol(id);
                if (symbolInfo == null) {
                    mSymbolDataEntry.requestSymbolKey(id, TradeBillingSelectSymbolControl.this);
                    continue;
                }

                boolean needRefresh = false;
                if (symbolInfo.getStockDetail() != null && symbolInfo.getStockDetail().isReady()) {
                    if(symbolInfo.getStockDetail().isValid()) {
                        needRefresh = true;
                    }
                }

                if(needRefresh) {
                    Pair2<String, String> pair = SymbolUtils.toDispPair(id, mSymbolDataEntry.getSymbolInfoAt(index),true);
                    mDropDownListAdapter.setRowData(index, pair);
                    // 範圍內，直接刷新
                    mDropDownListAdapter.notifyDataSetChanged();
                }
            }
        }
    }


    /**
     * Pads the list to at least five rows so the fixed-height list is filled, with blank text in
     * the extra rows.
     */
    private class DropDownAdapter extends BaseAdapter{
        private List<Pair2<String, String>> mDataList = new ArrayList<Pair2<String, String>>();
        private Context mContext;
        private LayoutInflater mInflater;
        private int mResourceID;

        DropDownAdapter(Context context, LayoutInflater inflater, int resourceID){
            mContext = context;
            mInflater = inflater;
            mResourceID = resourceID;
        }

        void setData(List<Pair2<String, String>> dataList){
            // Keeps the given list itself; refreshDropDownAdapter passes a new list on each
            // rebuild.
            mDataList = dataList;
        }

        void setRowData(int index, Pair2<String, String> rowData){
            // Indices beyond the data are ignored.
            if(index < mDataList.size()){
                mDataList.set(index, rowData);
            }
        }

        void clearData(){
            mDataList.clear();
        }

        @Override
        public int getCount() {
            // Example: 3 pairs give 5 rows, while 8 pairs give 8 rows.
            if(mDataList != null && mDataList.size() > 5 ){
                return mDataList.size();
            }
            return 5;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RowHolder rowHolder = null;
            // New row views get a holder with both text views styled from the shared font index
            // and line height; recycled views reuse their holder.
            if(convertView == null){
                rowHolder = new RowHolder();
                convertView = mInflater.inflate(mResourceID, null);

                rowHolder.symbolName = (UIFontTextView)convertView.findViewById(BillingResources.id.id_billing_select_symbol_control_row_symbol_name);
                rowHolder.symbolID = (UIFontTextView)convertView.findViewById(BillingResources.id.id_billing_select_symbol_control_row_symbol_id);

                rowHolder.symbolName.setUIFont(mDropDownListFontIndex);
                rowHolder.symbolName.setLineNum(mDropDownListRowLineNum);
                rowHolder.symbolID.setUIFont(mDropDownListFontIndex);
                rowHolder.symbolID.setLineNum(mDropDownListRowLineNum);

                convertView.setTag(rowHolder);
            }else{
                rowHolder = (RowHolder)convertView.getTag();
            }

            String symbolID = "";
            String symbolName = "";
            // Padding rows beyond the data show empty strings.
            if(mDataList != null && position < mDataList.size()){
                Pair2<String, String> symbolInfo = mDataList.get(position);
                symbolID = symbolInfo.first;
                symbolName = symbolInfo.second;
            }
            rowHolder.symbolName.setText(symbolName);
            rowHolder.symbolID.setText(symbolID);
            return convertView;
        }

        class RowHolder{
            UIFontTextView symbolName;
            UIFontTextView symbolID;
        }
    }
}
