/*
 * Provides the symbol picker for entering a trade order: an auto-suggestion edit control with a
 * drop-down list. When the text is empty the list shows the recent-symbol group, and otherwise it
 * shows keyword-search results. Text edits are debounced on the main looper into
 * TradeKeywordSearchEntry searches, and focus and edit-mode changes open or close the list through
 * EventBus posts to the suggestion controller. Rows come from the static
 * AutoSuggestionControlSymbolDataEntry, which requests quote details per symbol; when verification
 * is on, the symbol callbacks and the scroll listener drop untradeable or invalid symbols. A
 * tapped row or a submitted keyword, checked through TradeCheckSymbolEntry, becomes a SymbolQuery
 * sent to every registered ResultReceiver, and an action sheet picks the broker's oversea area.
 */
package com.garnebex.djmodetrade.order.controller;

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
import com.garnebex.djcore.data.TradeDataManager;
import com.garnebex.djcore.data.model.GroupInfo;
import com.garnebex.djcore.data.model.OrderRecord;
import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.SymbolInfo;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.data.model.SymbolTree;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.data.trade.broker.BrokerConfiguration;
import com.garnebex.djcore.data.trade.config.broker.BrokerList;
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
import com.garnebex.djcoreview.util.SoftKeyboardHelper;
import com.garnebex.djcoreview.widget.clearable.edittext.XKeyboardEditText;
import com.garnebex.djcoreview.widget.controls.AutoSuggestionControlSymbolDataEntry;
import com.garnebex.djcoreview.widget.controls.AutoSuggestionEditTextControl;
import com.garnebex.djcoreview.widget.controls.AutoSuggestionEditTextController;
import com.garnebex.djcoreview.widget.controls.DropDownSettings;
import com.garnebex.djcoreview.widget.dialog.ActionSheet;
import com.garnebex.djcoreview.widget.text.UIFontTextView;
import com.garnebex.djmodetrade.AppResources;

import dj.util.Triple;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pkt.field.values.Omits;

/**
 * 交易輸入建立委託的選股 Widget.
 */
public class TradeOrderSelectSymbolControl extends LinearLayout implements AdapterView.OnItemClickListener,
        EventReceiver, KeyEventListener, SymbolInfoCallback {
    /**
     * Delay in milliseconds before a search-button press reaches mOnEventListener, through
     * postSymbolSearchTask.
     */
    private static final int DELAY_OPEN_SYMBOL_SEARCH = 25;
    /**
     * Cap on how many recent symbols filterRecentSymbolIds checks up front for tradeability.
     */
    private static final int MAX_COUNT_RECENT_SYMBOL_ITEM_LIST = 75;
    /**
     * EventBus receiver name used to post show and hide requests for the suggestion list.
     */
    public static final String SELECT_SYMBOL_CONTROL_RECEIVER = "SelectSymbolControlReceiver";

    private final Logger logger = LoggerFactory.getLogger(getClass());
    private String TAG = getClass().getSimpleName();

    /**
     * Broker configuration is read once, when the class loads, and is shared by every instance; it
     * supplies the oversea area lists per TSID.
     */
    private static final BrokerConfiguration mBrokerConfig = TradeDataManager.getInstance()
            .getTradeCache();

    // Keyboard related.
    protected SoftKeyboardHelper mKeyboardStateWatcher;

    /**
     * Inner edit control that is added as this layout's only child; every text, focus and button
     * event starts here.
     */
    private AutoSuggestionEditTextControl mSelectSymbolEditControl;
    protected SearchAnimationCallback mSearchAnimationCallbackHandler;

    private DropDownListAdapter mDropDownListAdapter;

    /**
     * Last SymbolQuery sent to the listeners; notifySelectSymbol sets it and clearData resets it
     * to null.
     */
    protected SymbolQuery mSymbolData;

    /**
     * Recent-symbol group last requested from the group entry; isVerifyTradeNeeded reads its
     * verify flag when no keyword is active.
     */
    protected SymbolTree mIRecentSymbolGroup;
    /**
     * Pairs copied from the recent group, kept so the recent list can be rebuilt; cleared whenever
     * the list resets.
     */
    protected List<Pair2<String, String>> mIRecentGroupDropDownListData = new ArrayList<>();

    protected TradeKeywordSearchEntry mTradeKeywordSearchEntry;

    /**
     * True while the edit mask is shown; onEditModeChanged sets it, and it gates text-change
     * searches and the show and hide guards.
     */
    protected boolean mIsShowDropDownList = false;

    // Selected area index for oversea trading.
    private int mSelectedAreaIndex = Omits.OmitInt;
    /**
     * False until the first onScroll with items has run an idle pass to set the active range;
     * reset each time a new list is loaded.
     */
    private boolean mIsInitDropDownListActiveRange = false;
    /**
     * Scroll positions recorded by DropDownScrollListener; they are used to compute the active
     * range and to map list indexes to child views.
     */
    protected int mListFirstVisiblePosition = 0;
    protected int mListItemTotal = 0;
    protected int mVisibleItemCount = 0;
    private DropDownScrollListener mScrollListener;

    // Suggestion related.
    private static AutoSuggestionControlSymbolDataEntry mSymbolDataEntry;
    private int mDropDownListViewHeight = 0;

    /**
     * Theme font index and row height multiplier used both for row text and for the list height
     * calculation.
     */
    private int mDropDownListFontIndex = 4;
    private float mDropDownListRowLineNum = 1.3f;

    // Trade related.
    protected String mTSID;
    protected ProductType mTradeType;
    protected TradeCheckSymbolEntry mTradeCheckSymbolEntry;
    protected TradeSymbolGroupEntry mSymbolGroupEntry;

    /**
     * Keyword last submitted or symbol last shown; handleForceOrderKeyword compares against it to
     * skip rechecking the same keyword.
     */
    protected String mForceOrderSymbolID;
    /**
     * Symbol id that TradeCheckSymbolEntry last returned for the submitted keyword.
     */
    protected String mForceOrderResultSymbolID;
    protected SymbolInfo mSymbolInfo;
    /**
     * Keyword of the search in flight; replies whose keyword differs from it are ignored in
     * onEvent.
     */
    protected String mKeyword;

    private ListView mDropDownSuggestionList;
    /**
     * Both handlers post to the main looper, so the queued tasks run on the UI thread alongside
     * the view updates.
     */
    private Handler mTextChangeHandler;
    private TextChangeTask mTextChangeTask;
    private Handler mSymbolSearchHandler;
    private SymbolSearchTask mSymbolSearchTask;

    /**
     * Receivers told of every selected or cleared symbol; only Stock and EmgStock trade types
     * register here.
     */
    protected CallbackList<ResultReceiver> mStockSelectedListener =
            new CallbackList<>();

    protected SymbolInfoWrapper mSymbolInfoWrapper;

    public TradeOrderSelectSymbolControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        initControls();
    }

    /**
     * Builds the row adapter and scroll listener before the edit control, because
     * setupSelectSymbolEditControl creates the list view that uses them.
     */
    private void initControls() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mDropDownListAdapter = new DropDownListAdapter(getContext(),
                inflater,
                AppResources.LayoutIds.layout_widget_order_select_symbol_control_text_row);
        mScrollListener = new DropDownScrollListener();

        // Assigning the shared singleton here means a later instance rebinds the static field to
        // the same entry.
        mSymbolDataEntry = AutoSuggestionControlSymbolDataEntry.getInstance();
        //for text change event handler.
        mTextChangeHandler = new Handler(Looper.getMainLooper());
        //for search symbol event handler.
        mSymbolSearchHandler = new Handler(Looper.getMainLooper());

        setupSelectSymbolEditControl();
    }

    /**
     * The list view is created before the edit control so it exists when focus events ask for the
     * list to be shown.
     */
    private void setupSelectSymbolEditControl() {
        createDropDownListView();

        mSelectSymbolEditControl = new AutoSuggestionEditTextControl(getContext());
        mSelectSymbolEditControl.setSearchButtonVisible(false);
        mSelectSymbolEditControl.setSelectDownButtonVisible(true);
        mSelectSymbolEditControl.setHintText(getContext().getResources().getString(
                AppResources.StringIds.string_hint_select_symbol_s));
        mSelectSymbolEditControl.setImeOptions(EditorInfo.IME_ACTION_GO);

        mSearchAnimationCallbackHandler = new SearchAnimationCallback();
        // Routes the edit control's events: search press, text edits, keyboard submit, focus and
        // edit-mode changes.
        mSelectSymbolEditControl.setOnEventListener(new AutoSuggestionEditTextControl.SuggestionEventListener() {
            @Override
            public void onSearchClick() {
                // Focus moves to the catcher view before the delayed search event is posted.
                mSelectSymbolEditControl.requestCatcherFocus();
                postSymbolSearchTask();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                logger.debug("TEST_SEARCH, onSelectSymbolTextChange, s={}, mIsShowDropDownList={}",
                        s, mIsShowDropDownList);
                // Edits are only searched while the mask is open. Empty or blank text brings back
                // the recent list; other text starts a search 200 ms later.
                if (mIsShowDropDownList) {
                    if (DjHelper.isNullOrEmpty(mSelectSymbolEditControl.getEditTextString().trim())) {
                        resetDropDownList();
                        updateDropDownListData(null);
                    } else {
                        postTextChangeTask(true);
                    }
                }
            }

            @Override
            public void onEditorSubmit(String keyword) {
                logger.debug("TEST_FORCE_ORDER, doForceOrderWithKeyword, keyword={}", keyword);
                // Submitting from the keyboard treats the typed text as a symbol code to check
                // directly.
                handleForceOrderKeyword(keyword);
            }

            @Override
            public void onFocusChanged(boolean focused) {
                // Gaining focus opens the list and losing it closes it; both methods return early
                // if the list is already in that state.
                if (focused) {
                    showDropDownList();
                } else {
                    hideDropDownList();
                }
            }

            @Override
            public void onEditModeChanged(boolean isMaskShow) {
                logger.debug("onMaskAnimationFinished, isMaskShow={}", isMaskShow);
                // When the mask opens, the three data entries are turned on, old state is cleared,
                // and the list is filled. Existing text is searched at once, without delay; empty
                // text loads the recent group and attaches the scroll listener.
                if (isMaskShow) {
                    mIsShowDropDownList = true;
                    setTradeSymbolGroupEntryVisible(true);
                    setTradeSymbolDataEntryVisible(true);
                    setTradeKeywordSearchEntryVisible(true);
                    clearData();
                    boolean isKeywordSearch = !DjHelper.isNullOrEmpty(
                            mSelectSymbolEditControl.getEditTextString().trim());
                    logger.debug("onMaskAnimationFinished, isKeywordSearch={}", isKeywordSearch);
                    if (isKeywordSearch) {
                        // The flag is reset so the first scroll over the new results sets the
                        // active range again.
                        mIsInitDropDownListActiveRange = false;
                        postTextChangeTask(false);
                    } else {
                        updateDropDownListData(null);
                        if (null != mDropDownSuggestionList) {
                            logger.debug("onMaskAnimationFinished, setOnScrollListener");
                            mDropDownSuggestionList.setOnScrollListener(mScrollListener);
                        }
                    }
                } else {
                    // When the mask closes, only the flag and the panel are reset; no hide event
                    // is posted to EventBus here.
                    mIsShowDropDownList = false;
                    hideSuggestionPanel();
                }
            }

            @Override
            public void onSelectDownClick() {
            }
        });

        mSelectSymbolEditControl.setOnExtraBtnClickListener(
                new AutoSuggestionEditTextControl.ExtraBtnClickListener() {
                    @Override
                    public void onExtraBtnClick() {
                        // Builds the area action sheet each time the extra button is pressed, so
                        // the highlight reflects the current selection.
                        ActionSheet actionSheet = new ActionSheet(getContext())
                                .create()
                                .setCancelable(false)
                                .setCancelOnTouchOutside(true)
                                .setTitle(getResources().getString(
                                        AppResources.StringIds.string_select_country));

                        List<Pair2<String, ActionSheet.ItemColor>> items = getAreaItems(mTSID);
                        for (int i = 0; i < items.size(); i++) {
                            Pair2<String, ActionSheet.ItemColor> item = items.get(i);
                            actionSheet.addItem(item.first, item.second, new ActionSheet.OnItemClickListener() {
                                @Override
                                public void onItemClick2(int whichButton, int position) {
                                    // The area is applied before its index is stored; getAreaItems
                                    // reads mSelectedAreaIndex to mark this area as selected next
                                    // time.
                                    applyAreaSelection(mTSID, position);
                                    mSelectedAreaIndex = position;
                                }
                            }, i);
                        }
                        actionSheet.show();
                    }

                    // Returns one item per area of the broker's oversea setting, or an empty list
                    // when the TSID is empty, the broker is unknown or it has no oversea setting.
                    private List<Pair2<String, ActionSheet.ItemColor>> getAreaItems(String tsid) {
                        List<Pair2<String, ActionSheet.ItemColor>> items = new ArrayList<>();
                        if (DjHelper.isNullOrEmpty(tsid)) {
                            return items;
                        }

                        BrokerList.Broker broker = mBrokerConfig.brokers.getBroker(tsid);
                        if (null == broker) {
                            return items;
                        }

                        BrokerList.Broker.OverseaSetting overseaSetting = broker.overseaSetting;
                        // Like applyDefaultArea, a broker with no oversea setting gives no areas.
                        if (null == overseaSetting) {
                            return items;
                        }
                        for (int i = 0; i < overseaSetting.areaList.size(); i++) {
                            BrokerList.Broker.OverseaSetting.ExchangeCodeType area =
                                    overseaSetting.areaList.get(i);
                            String areaName = formatAreaName(area.name, area.shortName);
                            // Before any pick the broker's default area is highlighted, and after
                            // a pick the chosen index is. For example, with default 1 and no pick,
                            // item 1 is Selected; after the user picks 2, only item 2 is.
                            if ((mSelectedAreaIndex == Omits.OmitInt && i == overseaSetting.defaultArea)
                                    || (mSelectedAreaIndex != Omits.OmitInt && i == mSelectedAreaIndex)) {
                                items.add(Pair2.of(areaName, ActionSheet.ItemColor.Selected));
                            } else {
                                items.add(Pair2.of(areaName, ActionSheet.ItemColor.Normal));
                            }
                        }
                        return items;
                    }

                    // Joins name and short name as "name (short)", so "United States" and "US"
                    // give "United States (US)".
                    private String formatAreaName(String name, String shortName) {
                        return name + " (" + shortName + ")";
                    }
                }
        );

        addView(mSelectSymbolEditControl,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Passes the keyboard listener through to the inner edit text.
     */
    public void setOnEdittextKeyboardEventListener(XKeyboardEditText.OnKeyboardEventListener listener) {
        mSelectSymbolEditControl.setOnEditTextKeyboardEventListener(listener);
    }

    /**
     * Setting the TSID applies that broker's default oversea area at once, updating the button
     * text and notifying the area listener.
     */
    public void setTSID(String tsid) {
        mTSID = tsid;
        applyDefaultArea(mTSID);
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        // Enables or disables the inner edit control.
        mSelectSymbolEditControl.setEnabled(isEnabled);
    }

    /**
     * Does nothing for a null TSID, an unknown broker or a broker with no oversea setting.
     */
    private void applyDefaultArea(String tsid) {
        if (tsid == null) {
            return;
        }

        BrokerList.Broker broker = mBrokerConfig.brokers.getBroker(tsid);
        if (broker != null) {
            BrokerList.Broker.OverseaSetting overseaSetting = broker.overseaSetting;
            if (overseaSetting != null) {
                applyAreaSelection(tsid, overseaSetting.defaultArea);
            }
        }
    }

    /**
     * Looks up the area by TSID and index. If it is found, the extra button shows its short name
     * and the area listener is told; if not, nothing changes.
     */
    private void applyAreaSelection(String tsid, int areaIndex) {
        if (DjHelper.isNullOrEmpty(tsid)) {
            return;
        }

        BrokerList.Broker.OverseaSetting.ExchangeCodeType area = mBrokerConfig.brokers.findOverseaArea(tsid,
                areaIndex);
        if (area != null) {
            mSelectSymbolEditControl.setExtraBtnText(area.shortName);
            if (mOnAreaChangeListener != null) {
                mOnAreaChangeListener.onAreaChanged(area);
            }
        }
    }

    /**
     * The list view is inflated without a parent here; the suggestion controller places it when
     * showDropDownList posts the settings.
     */
    private void createDropDownListView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup layout = (ViewGroup) inflater.inflate(AppResources.LayoutIds.layout_autosuggestion_dropdown_list,
                null);
        mDropDownSuggestionList = layout.findViewById(AppResources.IdRes.id_autosuggestion_dropdown_list);
        logger.debug("createDropDownListView, setOnItemClickListener=this, mDropDownSuggestionList={}", mDropDownSuggestionList);
        mDropDownSuggestionList.setOnItemClickListener(this);
        calculateDropDownListHeight();
    }

    /**
     * The list is sized to five rows of the drop-down font. For example, a font height of 20 gives
     * round(20 × 1.3) = 26 per line and 26 × 5 = 130 pixels.
     */
    private void calculateDropDownListHeight() {
        float height = ThemeManager.getInstance().getFont(mDropDownListFontIndex).fontHeight;
        int lineHeight = Math.round(height * mDropDownListRowLineNum);

        // dropdown list 僅顯示五行
        int MinRowCount = 5;
        mDropDownListViewHeight = lineHeight*MinRowCount;
    }

    /**
     * Debounced search task; a cancelled task does nothing even if it still runs.
     */
    private class TextChangeTask implements Runnable {
        private boolean isCancel = false;

        public void cancel() {
            isCancel = true;
        }

        @Override
        public void run() {
            if (!isCancel) {
                // Reads the text when the task runs, not when it was posted, so the newest text is
                // searched.
                String keyword = mSelectSymbolEditControl.getEditTextString().trim();
                logger.debug("TEST_SEARCH, mTextChangeHandler, keyword={}", keyword);
                if (!DjHelper.isNullOrEmpty(keyword)) {
                    searchKeyword(keyword, mTradeType);
                }
            }
        }
    }

    /**
     * Delayed search-button task that hands the animation callback to mOnEventListener.
     */
    private class SymbolSearchTask implements Runnable {
        private boolean isCancel = false;

        public void cancel() {
            isCancel = true;
        }

        @Override
        public void run() {
            if (!isCancel && mOnEventListener != null) {
                mOnEventListener.onSearchEvent(mSearchAnimationCallbackHandler);
            }
        }
    }

    /**
     * Cancels and unqueues any pending task so only the latest edit is searched. For example,
     * typing "23" then "233" within 200 ms gives a single search for "233".
     */
    private void postTextChangeTask(boolean isDelay) {
        if (mTextChangeTask != null) {
            mTextChangeTask.cancel();
            mTextChangeHandler.removeCallbacks(mTextChangeTask);
        }
        mTextChangeTask = new TextChangeTask();

        if (isDelay) {
            mTextChangeHandler.postDelayed(mTextChangeTask, 200);
        } else {
            mTextChangeHandler.post(mTextChangeTask);
        }
    }

    /**
     * Restarts the 25 ms delay on each press, so presses closer together than that send one event.
     */
    private void postSymbolSearchTask() {
        if (mSymbolSearchTask != null) {
            mSymbolSearchTask.cancel();
            mSymbolSearchHandler.removeCallbacks(mSymbolSearchTask);
        }

        mSymbolSearchTask = new SymbolSearchTask();
        mSymbolSearchHandler.postDelayed(mSymbolSearchTask, DELAY_OPEN_SYMBOL_SEARCH);
    }

    /**
     * Requests the "RECENTSYMBOL" group for the current trade type. If the group is already
     * loaded, its pairs are copied and the group entry is released. If not, a progress bar is
     * shown and the entry stays registered so its later event reloads the list through onEvent.
     */
    private List<Pair2<String, String>> getRecentSymbolDataGroup() {
        List<Pair2<String, String>> dataGroups = new ArrayList();

        mIRecentSymbolGroup = createSymbolGroupItem(mTradeType, "RECENTSYMBOL");
        logger.debug("getRecentSymbolDataGroup, mIRecentSymbolGroup={}", mIRecentSymbolGroup);
        if (mIRecentSymbolGroup != null && mIRecentSymbolGroup.getPairs() != null) {
            logger.debug("getRecentSymbolDataGroup, mIRecentSymbolGroup.getSymbolItems().size={}", mIRecentSymbolGroup.getPairs().size());
            dataGroups.addAll(mIRecentSymbolGroup.getPairs());
            releaseSymbolGroupEntry();
        } else {
            AutoSuggestionEditTextController.showProgressBar();
        }

        return dataGroups;
    }

    /**
     * Must be set before addSelectedCallback, which ignores callers while the trade type is null.
     */
    public void setTradeType(ProductType type) {
        mTradeType = type;
    }

    /**
     * Shows or hides the area button.
     */
    public void setSearchEditActive(boolean isVisible) {
        mSelectSymbolEditControl.setExtraBtnVisible(isVisible);
    }

    @Deprecated
    public void setSearchMode(int type) {
    }

    /**
     * Opens the list unless the mask is already showing. It registers for key events, empties the
     * rows, resets the list height and asks the suggestion controller to show the list aligned to
     * the edit text.
     */
    private void showDropDownList() {
        logger.debug("showDropDownList, mIsShowDropDownList={}", mIsShowDropDownList);
        if (mIsShowDropDownList) {
            return;
        }

        EventBus.register("CALLBACK_KEYEVENT", this);
        mIRecentGroupDropDownListData.clear();
        mSymbolDataEntry.reset();
        refreshDropDownRows(true);

        //reset the dropdown list height.
        mDropDownSuggestionList.getLayoutParams().height = mDropDownListViewHeight;
        logger.debug("showDropDownList, height={}, mDropDownSuggestionList={}", mDropDownSuggestionList.getLayoutParams().height, mDropDownSuggestionList);

        DropDownSettings settings = new DropDownSettings();
        settings.setEventListener(mSelectSymbolEditControl.getAutoSuggestionEditTextControllerEventListener());
        settings.setListAlignView(mSelectSymbolEditControl.getEditText());
        settings.setMaskAlignView(mSelectSymbolEditControl);
        settings.setDropDownListView(mDropDownSuggestionList);
        EventBus.post(SELECT_SYMBOL_CONTROL_RECEIVER,
                "AutoSuggestionControllerShowSuggestionList",
                settings);
    }

    /**
     * Lazily gets the group entry and registers this control as its callback on first use; the
     * flag switches the entry on or off.
     */
    private void setTradeSymbolGroupEntryVisible(boolean isRegistered) {
        if (mSymbolGroupEntry == null) {
            mSymbolGroupEntry = TradeSymbolGroupEntry.getInstance();
            mSymbolGroupEntry.addCallback(this);
        }
        mSymbolGroupEntry.setVisible(isRegistered);
    }

    /**
     * Turns event registration of the shared symbol data entry on or off.
     */
    private void setTradeSymbolDataEntryVisible(boolean isRegistered) {
        if (mSymbolDataEntry == null) {
            mSymbolDataEntry = AutoSuggestionControlSymbolDataEntry.getInstance();
        }
        mSymbolDataEntry.setEventRegistered(isRegistered);
    }

    /**
     * Lazily gets the keyword search entry, registering this control on first use, then sets its
     * visibility.
     */
    private void setTradeKeywordSearchEntryVisible(boolean isRegistered) {
        if (mTradeKeywordSearchEntry == null) {
            mTradeKeywordSearchEntry = TradeKeywordSearchEntry.getInstance();
            mTradeKeywordSearchEntry.addCallback(this);
        }
        mTradeKeywordSearchEntry.setVisible(isRegistered);
    }

    /**
     * Closes the panel from the back key or when the mask hides. It turns off the entries and
     * returns the edit control to display mode, but unlike hideDropDownList it does not post a
     * hide event or clear mIsShowDropDownList.
     */
    private void hideSuggestionPanel() {
        EventBus.unregister("CALLBACK_KEYEVENT", this);
        setTradeSymbolDataEntryVisible(false);
        setTradeKeywordSearchEntryVisible(false);
        setTradeSymbolGroupEntryVisible(false);
        if (null != mDropDownSuggestionList) {
            logger.debug("hideDropDownList, setOnScrollListener=null");
            mDropDownSuggestionList.setOnScrollListener(null);
        }
        mSelectSymbolEditControl.backToNonEditText();
    }

    /**
     * Requests quote keys for up to 75 recent ids and removes those whose detail has a market type
     * but is untradeable or invalid. Ids past the cap are returned unchecked; for example, with
     * 100 ids only the first 75 are checked. Removals happen after the loop so the indexes stay
     * stable while it runs.
     */
    private List<String> filterRecentSymbolIds(List<Pair2<String, String>> symbolList) {
        List<String> haltedSymbols = new ArrayList<String>();
        List<String> symbolIds = SymbolUtils.nonEmptyFirsts(symbolList);
        int count = symbolIds.size() < MAX_COUNT_RECENT_SYMBOL_ITEM_LIST ? symbolIds.size() : MAX_COUNT_RECENT_SYMBOL_ITEM_LIST;
        for (int i = 0; i < count; i++) {
            //request the symbol's quote info.
            SymbolKey symbolKey = mSymbolDataEntry.requestSymbolKey(symbolIds.get(i), this);
            logger.debug("updateSymbolInfos, filterTradeRecentSymbolGroup, symbolID={}, symbolKey={}",
                    symbolIds.get(i), symbolKey);
            if (null != symbolKey) {
                StockDetail symbolInfo = symbolKey.getStockDetail();
                if (null != symbolInfo
                        && symbolInfo.hasMarketType()
                        && (!TradeUtil.isTradeableSymbol(symbolInfo) || !symbolInfo.isValid())) {
                    haltedSymbols.add(symbolIds.get(i));
                }
            }
        }

        for (String symbolId : haltedSymbols) {
            symbolIds.remove(symbolId);
        }
        return symbolIds;
    }

    /**
     * A null record means the recent list: the keyword, active-range flag and progress bar are
     * reset, and rows are rebuilt from the recent group. A non-null record holds keyword search
     * results.
     */
    private void updateDropDownListData(OrderRecord tradeSearch) {
        logger.debug("updateDropDownListData, tradeSearch={}", tradeSearch);
        if (tradeSearch == null) {
            resetDropDownList();
            mKeyword = "";
            mIsInitDropDownListActiveRange = false;
            AutoSuggestionEditTextController.hideProgressBar();
            mIRecentGroupDropDownListData.clear();
            mIRecentGroupDropDownListData.addAll(getRecentSymbolDataGroup());
            updateRecentSymbolData(mIRecentGroupDropDownListData);
        } else {
            updateDropDownWithKeyword(tradeSearch);
        }
    }

    /**
     * Sets the adapter only when the list view exists.
     */
    private void setDropDownListViewAdapter(DropDownListAdapter adapter) {
        if (null != mDropDownSuggestionList) {
            mDropDownSuggestionList.setAdapter(adapter);
        }
    }

    /**
     * Empties the recent data, the shared entry and the rows, then reattaches the adapter so the
     * list view redraws from empty.
     */
    private void resetDropDownList() {
        mIRecentGroupDropDownListData.clear();
        mSymbolDataEntry.reset();
        refreshDropDownRows(true);
        setDropDownListViewAdapter(mDropDownListAdapter);
    }

    /**
     * With isClean the rows are emptied. Otherwise one display pair is built per id in the shared
     * entry, preferring the entry's id/name pair and falling back to one built from the symbol
     * info.
     */
    private void refreshDropDownRows(boolean isClean) {
        if (isClean) {
            mDropDownListAdapter.clearDataList();
        } else {
            List<Pair2<String, String>> symbolList = new ArrayList<Pair2<String, String>>();
            List<String> symbolIds = mSymbolDataEntry.getSymbolIDs();
            for (String symbolId : symbolIds) {
                // indexOf returns the first match, so a repeated id uses the data at its first
                // position.
                int idx = symbolIds.indexOf(symbolId);
                Pair2<String, String> pair = SymbolUtils.withConvertedDispId(mSymbolDataEntry.getIDNamePair(idx));
                if (null == pair) {
                    pair = SymbolUtils.toDispPair(symbolId, mSymbolDataEntry.getSymbolInfoAt(idx), true);
                }
                symbolList.add(pair);
            }
            mDropDownListAdapter.setDataList(symbolList);
        }
        mDropDownListAdapter.notifyDataSetChanged();
    }

    //We have to check the symbol is disposed or not while refresh the recent symbols.
    private void updateRecentSymbolData(List<Pair2<String, String>> symbolList) {
        logger.debug("updateSymbolDataEntryData, dataList.size={}", symbolList.size());
        mSymbolDataEntry.reset();
        mSymbolDataEntry.IsNeedVerifyTrade = isVerifyTradeNeeded();
        mSymbolDataEntry.isRecentSymbolData = true;
        if (mSymbolDataEntry.IsNeedVerifyTrade) {
            mSymbolDataEntry.setSymbolIDs(filterRecentSymbolIds(symbolList));
        } else {
            mSymbolDataEntry.setSymbolIDs(SymbolUtils.nonEmptyFirsts(symbolList));
        }
        refreshDropDownRows(false);
    }

    /**
     * Unlike the recent path, search results also supply id/name pairs, so refreshDropDownRows can
     * show names without waiting for quote details.
     */
    private void updateSearchSymbolData(List<GroupInfo> groupInfos) {
        if (groupInfos == null) {
            return;
        }

        mSymbolDataEntry.reset();
        mSymbolDataEntry.IsNeedVerifyTrade = isVerifyTradeNeeded();
        mSymbolDataEntry.isRecentSymbolData = false;
        mSymbolDataEntry.setSymbolIDs(SymbolUtils.nonEmptyIds(new ArrayList<>(groupInfos)));
        mSymbolDataEntry.setIDNamePairs(groupInfos);
        refreshDropDownRows(false);
    }

    /**
     * Closes the list only if it is showing. It clears the flag, turns off the data entries,
     * detaches the scroll listener and asks the suggestion controller to hide the list.
     */
    private void hideDropDownList() {
        logger.debug("hideDropDownList, mIsShowDropDownList={}", mIsShowDropDownList);
        if (!mIsShowDropDownList) {
            return;
        }

        mIsShowDropDownList = false;
        EventBus.unregister("CALLBACK_KEYEVENT", this);
        setTradeSymbolGroupEntryVisible(false);
        setTradeSymbolDataEntryVisible(false);
        setTradeKeywordSearchEntryVisible(false);
        if (null != mDropDownSuggestionList) {
            logger.debug("hideDropDownList, setOnScrollListener=null");
            mDropDownSuggestionList.setOnScrollListener(null);
        }
        EventBus.post(SELECT_SYMBOL_CONTROL_RECEIVER,
                "AutoSuggestionControllerHideSuggestionList",
                null);
    }

    /**
     * Tracks scroll positions and uses them to set the shared entry's active range and, when
     * verifying, to drop untradeable symbols ahead of the visible rows.
     */
    public class DropDownScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            mListFirstVisiblePosition = firstVisibleItem;
            mListItemTotal = totalItemCount;
            mVisibleItemCount = visibleItemCount;
            logger.debug("TRACE_SYMBOLIFO_UPDATE, onScroll, mIsInitDropDownListActiveRange={}, totalItemCount={}, mSymbolDataEntry={}", mIsInitDropDownListActiveRange, totalItemCount, mSymbolDataEntry);
            // The first onScroll that has items runs an idle pass once, so rows shown before any
            // user scroll still get an active range.
            if ((!mIsInitDropDownListActiveRange) && (totalItemCount != 0) && (mSymbolDataEntry != null)) {
                onScrollStateChanged(view, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
                mIsInitDropDownListActiveRange = true;
            }

            if (null != mSymbolDataEntry
                    && mSymbolDataEntry.IsNeedVerifyTrade
                    && mIsInitDropDownListActiveRange) {
                // Looks ahead three screens from the first visible row. For example, first 0 with
                // 5 visible gives 15; if that passes the symbol count, it is set to count − 1.
                int visibleLastIndex = firstVisibleItem + 3 * visibleItemCount;
                if (visibleLastIndex > mSymbolDataEntry.getSymbolCount()) {
                    visibleLastIndex = mSymbolDataEntry.getSymbolCount() - 1;
                }
                filterSymbolRange(firstVisibleItem, visibleLastIndex);
            }
        }

        /**
         * Checks ids from start up to, but not including, end. A missing key is requested and the
         * id is dropped if its detail is already known to be bad. An existing key's id is dropped
         * only when it has a market type and is invalid or untradeable. A request or a drop marks
         * the rows for one redraw at the end.
         */
        private void filterSymbolRange(int start, int end) {
            boolean needRefresh = false;
            for (int i = start; i < end; i++) {
                String symbolId = mSymbolDataEntry.getSymbolIdAt(i);
                SymbolKey symbolKey = mSymbolDataEntry.getSymbolKey(symbolId);
                if (null == symbolKey) {
                    logger.debug("doFilter, start={}, end={}, createSymbolKey={}", start, end, symbolId);
                    //request the symbol's quote info.
                    symbolKey =
                            mSymbolDataEntry.requestSymbolKey(symbolId, TradeOrderSelectSymbolControl.this);
                    if (null != symbolKey) {
                        StockDetail symbolInfo = symbolKey.getStockDetail();
                        if (null != symbolInfo && symbolInfo.hasMarketType()
                                && (!symbolInfo.isValid()
                                || !TradeUtil.isTradeableSymbol(symbolInfo))) {
                            mSymbolDataEntry.getSymbolIDs().remove(symbolId);
                        }
                    }
                } else {
                    //we have request this symbol's quote info, check it now.
                    StockDetail symbolInfo = symbolKey.getStockDetail();
                    // A detail without a market type has not loaded enough to judge, so that id is
                    // kept.
                    if (null == symbolInfo || !symbolInfo.hasMarketType()
                            || (symbolInfo.isValid() && TradeUtil.isTradeableSymbol(symbolInfo))) {
                        continue;
                    }
                    mSymbolDataEntry.getSymbolIDs().remove(symbolId);
                }
                needRefresh = true;
            }

            if (needRefresh) {
                refreshDropDownRows(false);
            }
        }

        /**
         * On idle the active range starts at the first visible row. For example, first 10 with 6
         * visible gives start 10 and mActiveEnd 15. When first + visible − 1 is 5 or less,
         * mActiveEnd keeps its previous value; it is then set to count − 1 if it passes the count.
         */
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) && (mSymbolDataEntry != null)) {
                int startIndex = mListFirstVisiblePosition;
                int endIndex = mListFirstVisiblePosition + mVisibleItemCount;

                if ((mSymbolDataEntry.mActiveStart != startIndex)
                        || (mSymbolDataEntry.mActiveEnd != endIndex)) {

                    mSymbolDataEntry.mActiveStart = startIndex;

                    int maxCount = mListFirstVisiblePosition + mVisibleItemCount - 1;

                    if (maxCount > 5) {
                        mSymbolDataEntry.mActiveEnd = endIndex - 1;
                    }

                    if (mSymbolDataEntry.mActiveEnd > mSymbolDataEntry.getSymbolCount()) {
                        mSymbolDataEntry.mActiveEnd = mSymbolDataEntry.getSymbolCount() - 1;
                    }
                    logger.debug("TRACE_SYMBOLIFO_UPDATE, onScrollStateChanged, mActiveStart={}, mActiveEnd={}", mSymbolDataEntry.mActiveStart, mSymbolDataEntry.mActiveEnd);
                    updateActiveRange();
                }
            }
        }

        /**
         * Walks the active range, ends included. A missing key is requested; a ready key with a
         * valid detail has its row rewritten from the entry's symbol info.
         */
        public void updateActiveRange() {
            if (null == mSymbolDataEntry) {
                return;
            }

            logger.debug("TRACE_SYMBOLIFO_UPDATE, onActiveRangeUpdate, mActiveStart={}, mSymbolDataEntry.mActiveEnd={}",
                    mSymbolDataEntry.mActiveStart,
                    mSymbolDataEntry.mActiveEnd);
            for (int i = mSymbolDataEntry.mActiveStart;
                 i <= mSymbolDataEntry.mActiveEnd; i++) {
                SymbolKey symbolKey = mSymbolDataEntry.getSymbolKeyAt(i);
                String symbolID = mSymbolDataEntry.getSymbolIdAt(i);

                // The adapter position is taken from the id's index, which is then used both for
                // the symbol info and the row update.
                int idx = mSymbolDataEntry.indexOfSymbol(symbolID);

                logger.debug("TRACE_SYMBOLIFO_UPDATE, updateSymbolInfos, onActiveRangeUpdate, i={}, symbolID={}, symbolKey={}",
                        i, symbolID, symbolKey);
                if (null == symbolKey) {
                    //we don't have quoteInfo yet, build symbolKey and then request quoteInfo.
                    logger.debug("TRACE_SYMBOLIFO_UPDATE, updateSymbolInfos, on6ActiveRangeUpdate, createSymbolKey, symbolID={}",
                            symbolID);
                    symbolKey =
                            mSymbolDataEntry.requestSymbolKey(symbolID, TradeOrderSelectSymbolControl.this);
                } else {
                    //we have request this symbol's quote info, check it now.
                    if (symbolKey.isReady()) {
                        if (symbolKey.getStockDetail().isValid()) {
                            Pair2<String, String> item = SymbolUtils.toDispPair(symbolID,
                                    mSymbolDataEntry.getSymbolInfoAt(idx), true);
                            mDropDownListAdapter.setItemAt(idx, item);
                            mDropDownListAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles taps on suggestion rows only. A tapped symbol whose key has a stock detail is sent
     * to the listeners, tagged "RECENTSYMBOL" when the list came from the recent group; then focus
     * moves away, the list closes and the entry refreshes that symbol.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int idx, long l) {
        logger.debug("onItemClick, position={}", idx);
        if (parent.getId() == mDropDownSuggestionList.getId()) {
            if (mSymbolDataEntry != null) {
                String symbolID = mSymbolDataEntry.getSymbolIdAt(idx);
                SymbolKey symbolKey = mSymbolDataEntry.getSymbolKeyAt(idx);
                if (null == symbolKey) {
                    symbolKey = mSymbolDataEntry.requestSymbolKey(symbolID, this);
                }
                if (null != symbolKey && null != symbolKey.getStockDetail()) {
                    StockDetail symbolInfo = symbolKey.getStockDetail();
                    String flag = "";
                    if (mSymbolDataEntry.isRecentSymbolData) {
                        flag = "RECENTSYMBOL";
                    }
                    // A key whose stock detail has not loaded yet is skipped by the check above.
                    notifySelectSymbol(TradeUtil.buildQuoteInfo(symbolInfo.getCode(), symbolInfo, flag));

                    mSelectSymbolEditControl.requestCatcherFocus();
                    hideDropDownList();

                    addSymbolToEntry(symbolID);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Consumes the back key to close the suggestion panel instead of passing it on.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            hideSuggestionPanel();
            return true;
        }
        return false;
    }

    @Override
    public void onEvent(Object sender, Object eventData) {
        //update logic here.
        logger.debug("{}, onDataUpdate, this={}, sender={}, param={}", TAG, this, sender, eventData);
        if (sender == mTradeCheckSymbolEntry) {
            // The check result is a Triple whose second value is the product type and whose first
            // is the resolved symbol id; results for other trade types are ignored.
            Triple event = (Triple) eventData;
            String resultSymbolID = (String) event.get1();
            ProductType tradeType = (ProductType) event.get2();

            logger.debug("{}, onDataUpdate, mTradeCheckSymbolEntry, this={}, tradeType={}, resultSymbolID={}, mForceOrderResultSymbolID={}", TAG,
                    this, tradeType, resultSymbolID, mForceOrderResultSymbolID);
            if (tradeType == null) {
                return;
            }

            if (tradeType == mTradeType) {
                // An empty result means no match was found, so the typed keyword itself is shown
                // with an empty name and sent to the listeners as a code-only query.
                if (DjHelper.isNullOrEmpty(resultSymbolID)) {
                    showSelectedSymbol(new Pair2<String, String>(mForceOrderSymbolID, ""), null);
                    applySymbolState(mForceOrderSymbolID, SettleState.Normal);
                    mSelectSymbolEditControl.setProgressBarVisible(false);
                    SymbolQuery symbolQuery =
                            TradeUtil.buildQuoteInfoFromCode(mForceOrderSymbolID, "");
                    mSymbolInfo = symbolQuery.symbolBaseInfo;
                    notifySelectSymbol(symbolQuery);
                } else {
                    mForceOrderResultSymbolID = resultSymbolID;
                    addSymbolToEntry(resultSymbolID);
                    // A match becomes a BaseSymbolInfo using the parent code as both its second
                    // and third arguments and zeros for the remaining values, which showSymbolInfo
                    // then displays and sends.
                    mSymbolInfo = new BaseSymbolInfo(resultSymbolID,
                            TradeUtil.getParentCode(resultSymbolID, resultSymbolID),
                            TradeUtil.getParentCode(resultSymbolID, resultSymbolID),
                            0, 0, 0, 0);

                    showSymbolInfo(mSymbolInfo);
                }
            }
        } else if (sender == mSymbolGroupEntry) {
            // The recent group has loaded after an earlier request found it missing, so the recent
            // list is rebuilt.
            updateDropDownListData(null);
        } else if (sender == mTradeKeywordSearchEntry) {
            OrderRecord tradeSearch = (OrderRecord) eventData;

            if (tradeSearch != null) {
                // Only a reply whose keyword equals the current keyword, ignoring case, is used;
                // replies for earlier keywords are dropped.
                boolean isMyData = (tradeSearch.getKeyword().compareToIgnoreCase(mKeyword) == 0);
                if (isMyData) {
                    updateDropDownListData(tradeSearch);
                }
            }
        }
    }

    @Override
    public void onEventWithData(Object sender, String errCode, String errMsg) {
        logger.error("onDataError, errCode={}, errMsg={}", errCode, errMsg);
    }

    /**
     * A keyword search always verifies tradeability; the recent list follows the group's own flag;
     * with neither, no verification.
     */
    private boolean isVerifyTradeNeeded() {
        boolean needVerify = false;

        if (!DjHelper.isNullOrEmpty(mKeyword)) {
            needVerify = true;
        } else {
            if (null != mIRecentSymbolGroup) {
                needVerify = mIRecentSymbolGroup.isNeedVerifyTrade();
            }
        }
        return needVerify;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    // SymbolInfoCallback

    @Override
    public void onSymbolInfoReady(String symbolId, SymbolInfoCallback callback, TradeSymbolInfo ti) {
        // 判斷是否需要更新
        logger.debug("onSymbolInfoReady, 1, mForceOrderResultSymbolID={}, symbolId={}", mForceOrderResultSymbolID, symbolId);
        boolean isNeedUpdateView = true;

        if (mSymbolDataEntry.IsNeedVerifyTrade) {
            boolean isActiveUpdated = updateSymbolInfos(new String[]{symbolId});
            StockDetail stockDetail = mSymbolDataEntry.getSymbolInfo(symbolId);
            logger.debug("TRACE_SYMBOLIFO_UPDATE, onSymbolInfoReady, symbolId={}, info={}, TradeUtil.showTradeUI(info)={}, info.isValid()={}",
                    symbolId, stockDetail,
                    null != stockDetail && TradeUtil.isTradeableSymbol(stockDetail),
                    null != stockDetail && stockDetail.isValid());

            if (null != stockDetail
                    && (!TradeUtil.isTradeableSymbol(stockDetail) || !stockDetail.isValid())) {
                mSymbolDataEntry.getSymbolIDs().remove(symbolId);
            } else {
                isNeedUpdateView = isActiveUpdated;
            }
        } else {
            isNeedUpdateView = updateSymbolInfos(new String[]{symbolId});
        }
        logger.debug("onSymbolInfoReady, symbolId={}, isNeedUpdateView={}", symbolId, isNeedUpdateView);

        //更新 dropDownListRow
        if (isNeedUpdateView) {
            refreshDropDownRows(false);
            updateDropDownListRowData(symbolId);
        }
    }

    /**
     * With verification on, a symbol whose quote request failed is refreshed, removed from the
     * list and the rows redrawn; otherwise the error is only logged.
     */
    @Override
    public void onSymbolInfoError(String symbolId, String errCode, String errMsg) {
        logger.error("TRACE_SYMBOLIFO_UPDATE, onSymbolInfoError, symbolId={}, errCode={}, errMsg={}", symbolId, errCode, errMsg);
        if (mSymbolDataEntry.IsNeedVerifyTrade && !DjHelper.isNullOrEmpty(symbolId)) {
            updateSymbolInfos(new String[]{symbolId});
            mSymbolDataEntry.getSymbolIDs().remove(symbolId);
            refreshDropDownRows(false);
        }
    }

    /**
     * Recreates the shared entry if it is null, then asks it to refresh the symbol.
     */
    private void addSymbolToEntry(String symbolID) {
        if (null == mSymbolDataEntry) {
            mSymbolDataEntry = AutoSuggestionControlSymbolDataEntry.getInstance();
        }
        mSymbolDataEntry.refreshSymbol(symbolID);
    }

    /**
     * Redraws a single row when the symbol is in the list; an index equal to Omits.OmitInt means
     * it was not found.
     */
    public void updateDropDownListRowData(String symbolID) {
        if (null != mSymbolDataEntry) {
            int index = mSymbolDataEntry.indexOfSymbol(symbolID);
            logger.debug("TRACE_SYMBOLIFO_UPDATE, updateDropDownListRowData, symbolID={}, index={}, total={}",
                    symbolID, index, mSymbolDataEntry.getSymbolCount());
            if ((index != Omits.OmitInt) && (index < mSymbolDataEntry.getSymbolCount())) {
                updateDropDownListRowView(index);
            }
        }
    }

    /**
     * Maps the list position to a child view by subtracting the first visible position, so
     * position 12 with 10 first visible is child 2. The row is then rebound in place through
     * getView.
     */
    public void updateDropDownListRowView(int listIndex) {
        int index = listIndex - mListFirstVisiblePosition;
        View view = mDropDownSuggestionList.getChildAt(index);
        logger.debug("TRACE_SYMBOLIFO_UPDATE, updateDropDownListRowView, view={}, position={}, total={}", view, listIndex, mSymbolDataEntry.getSymbolCount());
        if (view != null) {
            mDropDownListAdapter.getView(listIndex, view, mDropDownSuggestionList);
        }
    }

    /**
     * Shows the id and name, hides the progress bar and sends a query built from the full symbol
     * info; a null info does nothing.
     */
    private void showSymbolInfo(SymbolInfo symbolInfo) {
        if (symbolInfo != null) {
            showSelectedSymbol(new Pair2<String, String>(symbolInfo.getSymbolId(), symbolInfo.getSymbolName()), null);
            applySymbolState(symbolInfo.getSymbolId(), SettleState.Normal);
            mSelectSymbolEditControl.setProgressBarVisible(false);
            notifySelectSymbol(TradeUtil.buildQuoteInfoFromSymbol(symbolInfo.getSymbolId(), symbolInfo, ""));
        }
    }

    /**
     * Refreshes the key of each id that the entry knows. It returns true only when the first id
     * lies in the active range, so the callers redraw only for visible symbols.
     */
    protected boolean updateSymbolInfos(String[] symbolIDs) {
        boolean isNeedRefresh = false;
        if (null == symbolIDs
                || symbolIDs.length == 0
                || mSymbolDataEntry == null) {
            return false;
        }

        for (int i = 0; i < symbolIDs.length; i++) {
            String symbolID = symbolIDs[i];
            int index = mSymbolDataEntry.indexOfSymbol(symbolID);
            logger.debug("TRACE_SYMBOLIFO_UPDATE, updateSymbolInfos, symbolID={}, index={}, isActiveRange={}, startIndex={}, endIndex={}",
                    symbolID, index, mSymbolDataEntry.isActiveIndex(index), mSymbolDataEntry.mActiveStart, mSymbolDataEntry.mActiveEnd);
            if (mSymbolDataEntry.isActiveIndex(index)) {
                if (i == 0) {
                    isNeedRefresh = true;
                }
            }

            SymbolKey symbolKey = mSymbolDataEntry.getSymbolKey(symbolID);
            //we have request this symbol's quote info, check it now.
            if (symbolKey != null && symbolKey.matchesSymbol(symbolID)) {
                logger.debug("TRACE_SYMBOLIFO_UPDATE, updateSymbolInfos, symbolID={}, isMyID", symbolID);
                symbolKey.refresh();
                logger.debug("TRACE_SYMBOLIFO_UPDATE, updateSymbolInfos, symbolID={}, symbolKey={}, symbolInfo={}, symbolInfo.isReady={}, symbolInfo.isValid={}, symbolInfo.ST={}", symbolID, mSymbolDataEntry.getSymbolKey(symbolID), mSymbolDataEntry.getSymbolKey(symbolID).getStockDetail(), mSymbolDataEntry.getSymbolKey(symbolID).getStockDetail().hasMarketType(), mSymbolDataEntry
                        .getSymbolKey(symbolID).getStockDetail().isValid(), mSymbolDataEntry.getSymbolKey(symbolID).getStockDetail().getMarketType());
            }
        }

        return isNeedRefresh;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    // Trade related

    private void applySymbolState(String symbolID, SettleState state) {

    }

    public void setSettleState(SettleState state) {
    }

    /**
     * Always first sends a clearing query for the keyword, then stops if it is empty. A new
     * keyword is checked through TradeCheckSymbolEntry. The same keyword again re-shows the stored
     * symbol info if it is a full one rather than a SimpleSymbolInfo, and otherwise only the id.
     */
    public void handleForceOrderKeyword(String keyword) {
        notifyClearedSymbol(keyword);

        if (DjHelper.isNullOrEmpty(keyword)) {
            return;
        }
        logger.debug("handleForceOrderWithKeyword, keyword={}, mForceOrderSymbolID={}, mSymbolInfo={}", keyword, mForceOrderSymbolID, mSymbolInfo);
        if ((keyword != null)
                && (!keyword.equals(mForceOrderSymbolID))) {
            mForceOrderSymbolID = keyword;
            checkForceOrderSymbol(mForceOrderSymbolID);
        } else {
            if ((mSymbolInfo != null) && !(mSymbolInfo instanceof SimpleSymbolInfo)) {
                showSymbolInfo(mSymbolInfo);
            } else {
                showSelectedSymbol(new Pair2<String, String>(mForceOrderSymbolID, ""), null);
                applySymbolState(mForceOrderSymbolID, SettleState.Normal);
            }
        }
    }

    /**
     * Builds a query from the code with needClearData set, so receivers can clear their state
     * before a new symbol arrives.
     */
    private void notifyClearedSymbol(String keyword) {
        SymbolQuery symbolData = TradeUtil.buildQuoteInfoFromCode(keyword, "");
        symbolData.needClearData = true;
        notifySelectSymbol(symbolData);
    }

    public void setOnEventListener(OnEventListener listener) {
        mOnEventListener = listener;
    }

    public void setOnAreaChangeListener(OnAreaChangeListener listener) {
        mOnAreaChangeListener = listener;
    }


    /**
     * 加入交易/下單選股的開始視窗狀態變更的listener.
     */
    public void addSelectedCallback(Object userObj) {
        logger.debug("addSelectSymbolControlCallback, userObj={}, mTradeType={}, this={}", userObj, mTradeType, this);
        if (mTradeType == null) {
            return;
        }

        switch (mTradeType) {
            case Stock:
            case EmgStock:
                registerStockListener((ResultReceiver) userObj);
                break;
            default:
                break;
        }
    }

    private void registerStockListener(ResultReceiver listener) {
        mStockSelectedListener.addCallback(listener);
    }

    /**
     * Resets this control to its initial state. It unregisters from all three data entries,
     * empties the ids, keyword and symbol, and clears the rows. The area index is reset before
     * applyDefaultArea so the button and the action sheet show the broker default again.
     */
    public void clearData() {
        logger.debug("clearData");
        releaseCheckSymbolEntry();
        releaseSymbolGroupEntry();
        releaseKeywordSearchEntry();
        mForceOrderResultSymbolID = "";
        mForceOrderSymbolID = "";
        mSymbolInfo = null;
        mKeyword = "";
        mSymbolData = null;
        mSelectedAreaIndex = Omits.OmitInt;
        applyDefaultArea(mTSID);
        mIRecentGroupDropDownListData.clear();
        mSymbolDataEntry.reset();
        refreshDropDownRows(true);
    }

    /**
     * Each release removes this control's callback and drops the reference, so the next use gets
     * the entry again and registers anew.
     */
    private void releaseCheckSymbolEntry() {
        if (null != mTradeCheckSymbolEntry) {
            mTradeCheckSymbolEntry.removeCallback(this);
            mTradeCheckSymbolEntry = null;
        }
    }

    private void releaseSymbolGroupEntry() {
        if (null != mSymbolGroupEntry) {
            mSymbolGroupEntry.removeCallback(this);
            mSymbolGroupEntry = null;
        }
    }

    private void releaseKeywordSearchEntry() {
        if (null != mTradeKeywordSearchEntry) {
            mTradeKeywordSearchEntry.removeCallback(this);
            mTradeKeywordSearchEntry = null;
        }
    }


    /**
     * Stores the query as the latest one and passes the same object to each registered receiver,
     * in order.
     */
    private void notifySelectSymbol(SymbolQuery symbolData) {
        logger.debug("notifySelectSymbol, symbolData={}, mSymbolData={}", symbolData, mSymbolData);
        mSymbolData = symbolData;

        if (mStockSelectedListener != null) {
            logger.debug("notifySelectSymbol, mStockSelectedListener.getCallbackArray().size={}", mStockSelectedListener.getCallbacks().size());
            for (ResultReceiver receiver : mStockSelectedListener.getCallbacks()) {
                receiver.onResultReceived(symbolData);
            }
        }
    }

    /**
     * Shows the normalized base id with its name in the text view and puts the id in the edit
     * text. The id is also stored as the forced-order id, so a repeat submit of it is not
     * rechecked.
     */
    public void showSelectedSymbol(Pair2<String, String> symbol1,
                                   Pair2<String, String> symbol2) {
        String itemText = SymbolId.normalizeBaseId(symbol1.first);
        String nameText = symbol1.second;
        mForceOrderSymbolID = itemText;
        mSelectSymbolEditControl.setTextViewFontIndex(14);
        mSelectSymbolEditControl.setText(SymbolTitlePresenter.joinNonEmpty(itemText, nameText));
        mSelectSymbolEditControl.setEditTextString(itemText);
    }

    /**
     * Restores the default font index and lets the edit control reset its own state.
     */
    public void resetEditControl() {
        mSelectSymbolEditControl.setTextViewFontIndex(14);
        mSelectSymbolEditControl.resetState();
    }

    /**
     * Registers lazily for check results, then shows the progress bar until onEvent handles the
     * reply; an empty id sends no request.
     */
    private void checkForceOrderSymbol(String symbolID) {
        if (mTradeCheckSymbolEntry == null) {
            mTradeCheckSymbolEntry = TradeCheckSymbolEntry.getInstance();
            mTradeCheckSymbolEntry.addCallback(this);
        }

        if (!DjHelper.isNullOrEmpty(symbolID)) {
            mSelectSymbolEditControl.setProgressBarVisible(true);
            mTradeCheckSymbolEntry.searchSymbol(symbolID, mTradeType);
        }
    }

    /**
     * Registers for group events before requesting, so a group that is not loaded yet can still
     * reach onEvent later.
     */
    private SymbolTree createSymbolGroupItem(ProductType tradeType, String groupID) {
        if (mSymbolGroupEntry == null) {
            mSymbolGroupEntry = TradeSymbolGroupEntry.getInstance();
            mSymbolGroupEntry.addCallback(this);
            logger.debug("createSymbolGroupItem, addCallback");
        }
        return mSymbolGroupEntry.requestSymbol(tradeType, groupID);
    }

    /**
     * Clears the entry's keyword, then searches only when the keyword differs from the current
     * one, ignoring case. The list is reset and mKeyword set before the request, so the reply
     * passes the keyword check in onEvent.
     */
    private void searchKeyword(String keyword, ProductType tradeType) {
        if (null == mTradeKeywordSearchEntry) {
            mTradeKeywordSearchEntry = TradeKeywordSearchEntry.getInstance();
            mTradeKeywordSearchEntry.addCallback(this);
        }

        mTradeKeywordSearchEntry.clearKeyword();

        if ((!DjHelper.isNullOrEmpty(keyword)) && (keyword.compareToIgnoreCase(mKeyword) != 0)) {
            //reset the refreshed list first.
            resetDropDownList();

            mKeyword = keyword;

            //顯示 progressbar
            AutoSuggestionEditTextController.showProgressBar();
            mTradeKeywordSearchEntry.doTradeSearch(keyword, tradeType);
        }
    }

    /**
     * Hides the progress bar for every reply, but loads rows and attaches the scroll listener only
     * when the reply has items; an empty reply leaves the list as it was.
     */
    private void updateDropDownWithKeyword(OrderRecord tradeSearch) {
        if (null == tradeSearch) {
            return;
        }
        AutoSuggestionEditTextController.hideProgressBar();
        if (tradeSearch.getCount() > 0) {
            logger.debug("updateDropDownListViewWithKeyword, mKeyword={}, tradeSearch.getItems().size={}", mKeyword, tradeSearch.getItems().size());
            updateSearchSymbolData(tradeSearch.getItems());
            if (null != mDropDownSuggestionList) {
                logger.debug("updateDropDownListViewWithKeyword, setOnScrollListener");
                mDropDownSuggestionList.setOnScrollListener(mScrollListener);
            }
        }
    }

    /******************************************************************* handlerCallback */

    private class SearchAnimationCallback implements AnimatorListener {
        @Override
        public void onAnimationStart(Animator animator) {
            //without implement here.
        }

        /**
         * When the search animation ends while the list is open, the edit control returns to
         * display mode.
         */
        @Override
        public void onAnimationEnd(Animator animator) {
            logger.debug("onSearchAnimationEnd, mSymbolInfo={}, mForceOrderSymbolID={}, isListShow={}", mSymbolInfo, mForceOrderSymbolID, mIsShowDropDownList);
            if (mIsShowDropDownList) {
                mSelectSymbolEditControl.backToNonEditText();
            }
        }
    }

    //adapter.
    public class DropDownListAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater mInflater;
        private int mResourceID;
        private List<Pair2<String, String>> mDataList = new ArrayList<>();

        public DropDownListAdapter(Context context, LayoutInflater inflater, int resourceID) {
            mContext = context;
            mInflater = inflater;
            mResourceID = resourceID;
        }

        public void setDataList(List<Pair2<String, String>> dataList) {
            mDataList = dataList;
        }

        /**
         * Positions past the end of the data are ignored.
         */
        public void setItemAt(int idx, Pair2<String, String> item) {
            if (idx < mDataList.size()) {
                mDataList.set(idx, item);
            }
        }

        public void clearDataList() {
            mDataList.clear();
        }

        @Override
        public int getCount() {
            // Reports at least five rows so the fixed-height list stays full. For example, 3 pairs
            // give 5 rows (two blank), and 8 pairs give 8.
            int count = 5;
            if (null != mDataList
                    && mDataList.size() > 5) {
                logger.debug("AutoSuggestionDropDownListAdapter, getCount, mSymbolDataEntry.getTotalCount()={}", mDataList.size());
                count = mDataList.size();
            }
            return count;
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
            ViewHolder holder;
            // New rows get a holder and the drop-down font and line height once; recycled rows
            // reuse the holder from their tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(mResourceID, null);
                holder.symbolName = convertView.findViewById(
                        AppResources.IdRes.id_order_select_symbol_control_row_symbol_name);
                holder.symbolID = convertView.findViewById(
                        AppResources.IdRes.id_order_select_symbol_control_row_symbol_id);

                convertView.setTag(holder);
                holder.symbolName.setUIFont(mDropDownListFontIndex);
                holder.symbolName.setLineNum(mDropDownListRowLineNum);
                holder.symbolID.setUIFont(mDropDownListFontIndex);
                holder.symbolID.setLineNum(mDropDownListRowLineNum);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String id = "";
            String name = "";

            // Positions past the data keep empty strings, which draws the padding rows blank.
            if ((null != mDataList) && (position < mDataList.size())) {
                Pair2<String, String> item = mDataList.get(position);
                id = item.first;
                name = item.second;
            }

            holder.symbolName.setText(name);
            holder.symbolID.setText(id);
            return convertView;
        }

        public class ViewHolder {
            UIFontTextView symbolID;
            UIFontTextView symbolName;

            public ViewHolder() {
            }
        }
    }

    /**
     * 選股分區改變的listener.
     */
    public interface OnAreaChangeListener {
        /**
         * @param exchangeCode 選中的分區的資料
         */
        void onAreaChanged(BrokerList.Broker.OverseaSetting.ExchangeCodeType exchangeCode);
    }

    /**
     * Told each time an area is applied, whether from the TSID default or from the action sheet.
     */
    public OnAreaChangeListener mOnAreaChangeListener;

    /**
     * Receives the search-button event after the 25 ms delay; when it is null, presses have no
     * effect.
     */
    public OnEventListener mOnEventListener;

    public interface OnEventListener {
        void onSearchEvent(Object userObj);
    }

}
