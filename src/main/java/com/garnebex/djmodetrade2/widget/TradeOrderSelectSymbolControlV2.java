/*
 * Provides the symbol picker for an order form: an edit box with a drop-down list that shows
 * recent symbols when the text is empty and keyword search results while the user types, and that
 * resolves a submitted keyword into a checked symbol. Focus on the edit box asks the receiver
 * registered under SELECT_SYMBOL_CONTROL_RECEIVER to show the list, and the mask callback
 * onEditModeChanged then starts a session and fills it. Search and check replies come back through
 * onEvent, and per-symbol details come back through onSymbolInfoReady or the force-order callback.
 * The chosen SymbolQuery goes to each registered ResultReceiver. The static
 * AutoSuggestionControlSymbolDataEntry holds the listed IDs, their keys and the active visible
 * range, and the scroll listener keeps that range up to date.
 */
package com.garnebex.djmodetrade2.widget;

import android.animation.Animator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.AppCompatTextView;

import com.garnebex.djcore.data.TradeDataManager;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.model.AccessStatus;
import com.garnebex.djcore.data.model.DataCategory;
import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.data.model.GroupInfo;
import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.data.model.OrderRecord;
import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.SymbolInfo;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.data.model.SymbolTree;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.data.trade.broker.BrokerConfiguration;
import com.garnebex.djcore.data.trade.config.broker.BrokerList.Broker;
import com.garnebex.djcore.data.trade.config.broker.BrokerList.Broker.OverseaSetting;
import com.garnebex.djcore.data.trade.config.broker.BrokerList.Broker.OverseaSetting.ExchangeCodeType;
import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.base.eventbus.EventBus.EventListener;
import com.garnebex.djcore.base.callbacks.KeyEventListener;
import com.garnebex.djcore.base.presenter.EventReceiver;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.params.AnimatorListener;
import com.garnebex.djcore.util.CallbackList;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.symbol.SymbolId;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoretrade.dataagent.base.BaseSymbolInfo;
import com.garnebex.djcoretrade.dataagent.checksymbol.TradeCheckSymbolEntry;
import com.garnebex.djcoretrade.dataagent.group.TradeSymbolGroupEntry;
import com.garnebex.djcoretrade.dataagent.search.TradeKeywordSearchEntry;
import com.garnebex.djcoretrade.dataagent.symbolInfo.SymbolInfoCallback;
import com.garnebex.djcoretrade.dataagent.symbolInfo.SymbolInfoWrapper;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.service.TradeServiceHost;
import com.garnebex.djcoretrade.response.OverseaItem;
import com.garnebex.djcoretrade.response.OverseaItemMapResult;
import com.garnebex.djcoretrade.response.SymbolSearchResult;
import com.garnebex.djcoretrade.spot.connection.SpotConnectionManager;
import com.garnebex.djcoretrade.net.endpoint.ConnectionInfo;
import com.garnebex.djcoretrade.symbol.SymbolUtils;
import com.garnebex.djcoreview.trade.callback.ResultReceiver;
import com.garnebex.djcoreview.trade.widget.TradeKeyboardController;
import com.garnebex.djcoreview.util.SoftKeyboardHelper;
import com.garnebex.djcoreview.widget.clearable.edittext.XKeyboardEditText;
import com.garnebex.djcoreview.widget.controls.AutoSuggestionControlSymbolDataEntry;
import com.garnebex.djcoreview.widget.controls.AutoSuggestionEditTextControl;
import com.garnebex.djcoreview.widget.controls.AutoSuggestionEditTextController;
import com.garnebex.djcoreview.widget.controls.DropDownSettings;
import com.garnebex.djcoreview.widget.dialog.ActionSheet;
import com.garnebex.djcoreview.widget.text.UIFontTextView;
import com.garnebex.djmodetrade2.AppResIds;
import com.garnebex.djmodetrade2.TradeViewHelper;

import dj.util.Triple;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pkt.field.values.Omits;

/**
 * Implements EventReceiver to get replies from the check-symbol and keyword-search entries,
 * KeyEventListener so Back can close an open list, and SymbolInfoCallback to get details for keys
 * that are requested with this control as their callback.
 */
public class TradeOrderSelectSymbolControlV2 extends LinearLayout implements EventReceiver, KeyEventListener, SymbolInfoCallback
{
    private static final Logger logger = LoggerFactory.getLogger(TradeOrderSelectSymbolControlV2.class);

    /**
     * Instance tag, used only as a prefix in log lines.
     */
    private String TAG = getClass().getSimpleName();

    /**
     * Event-bus key for the host receiver that actually shows and hides the list;
     * getAutoSuggestionCallback uses only the first receiver registered under it.
     */
    public static final String SELECT_SYMBOL_CONTROL_RECEIVER = "SelectSymbolControlReceiver";

    /**
     * Caps how many recent IDs filterTradeRecentSymbols inspects. With 100 recent IDs only the
     * first 75 get keys requested, and the other 25 stay in the result unchecked.
     */
    private static final int MAX_COUNT_RECENT_SYMBOL_ITEM_LIST = 75;
    /**
     * Delay in milliseconds between a search-button click and the request for the search
     * animation.
     */
    private static final int DELAY_OPEN_SYMBOL_SEARCH = 25;

    /**
     * Static, so every instance of this control shares one data entry. It holds the listed symbol
     * IDs, their keys, the ID-to-name pairs, the verify flag and the active range that the scroll
     * listener sets.
     */
    private static AutoSuggestionControlSymbolDataEntry mSymbolDataEntry;
    /**
     * Broker settings read once when the class loads; the area helpers look brokers up in it by
     * TSID.
     */
    private static final BrokerConfiguration mBrokerConfig = TradeDataManager.getInstance().getTradeCache();

    protected SoftKeyboardHelper mKeyboardStateWatcher;
    protected TradeCheckSymbolEntry mTradeCheckSymbolEntry;
    protected AutoSuggestionEditTextControl mSelectSymbolEditControl;
    protected TradeKeywordSearchEntry mTradeKeywordSearchEntry;

    /**
     * Recent-symbol tree from the last request; shouldVerifyTrade falls back to its verify flag
     * when no keyword is set.
     */
    protected SymbolTree mIRecentSymbolGroup;
    private DropDownListAdapter mDropDownListAdapter;
    private DropDownScrollListener mScrollListener;
    protected TradeSymbolGroupEntry mSymbolGroupEntry;
    protected ListView mDropDownSuggestionList;

    /**
     * Raw (ID, name) pairs of the recent group. It is cleared before each reload, so pairs from an
     * earlier session never add up.
     */
    protected List<Pair2<String, String>> mIRecentGroupDropDownListData = new ArrayList<>();

    protected String mTSID;
    /**
     * Index of the area picked in the area sheet, or Omits.OmitInt when none was picked; in that
     * case buildAreaItems marks the broker default instead. clearData resets it.
     */
    private int mSelectedAreaIndex = Omits.OmitInt;
    /**
     * Keyword of the search in flight. Replies whose token differs, ignoring case, are dropped. It
     * is set back to empty once results are applied, so typing the same keyword again sends a new
     * search.
     */
    protected String mSearchKeyword = "";
    /**
     * Keyword of the pending symbol check. A check reply must match it exactly, and while it is
     * non-empty a reconnect sends the check again.
     */
    protected String mCheckSymbolKeyword = "";

    /**
     * Symbol ID resolved from the submitted keyword, or set by setSymbolText; when the check finds
     * nothing it becomes the code of the plain query that is sent out.
     */
    protected String mForceOrderSymbolID;
    /**
     * ID returned by the last check that found a symbol.
     */
    protected String mForceOrderResultSymbolID;
    /**
     * Local detail of the forced symbol during a check. Null means the check flow is over or was
     * cleared, and the force-order callback tests for exactly that.
     */
    private StockDetail mForceOrderSymbolInfo;
    protected SymbolInfo mSymbolInfo;
    /**
     * True from the moment the mask shows until it hides. It decides whether text changes search,
     * whether hide does anything and whether Back is consumed.
     */
    protected boolean mIsShowDropDownList = false;

    protected SymbolQuery mSymbolData;

    /**
     * Check reply held back while the forced symbol's detail has no market type yet; the
     * force-order callback replays it once the detail arrives.
     */
    private Triple<String, ProductType, String> mForceOrderParamTripleCache;

    /**
     * Font index applied to the text view in setSymbolText and refreshEditText.
     */
    protected int mFontIndex = 14;
    protected int mTopMaskExtraMargin = 0;
    protected ProductType mTradeType;
    protected DataCategory mSymbolGroupCategory;

    /**
     * When true, Stock and EmgStock are searched, checked and grouped together, provided both
     * types are enabled.
     */
    private boolean mTradeTypeCombined = true;

    /**
     * Both handlers post to the main looper, so the debounced tasks touch the views on the UI
     * thread.
     */
    private Handler mSymbolSearchHandler;
    private Handler mTextChangeHandler;
    protected View mCustomMaskAlignView = null;
    /**
     * False until the first onScroll that reports items, which runs the idle handler once to seed
     * the active range. It is reset whenever the list is reloaded.
     */
    private boolean mIsInitDropDownListActiveRange = false;
    /**
     * Last values seen in onScroll; onScrollStateChanged and updateDropDownListRowView work out
     * positions from them.
     */
    protected int mListFirstVisiblePosition = 0;
    protected int mListItemTotal = 0;
    protected int mVisibleItemCount = 0;
    /**
     * Height forced onto the list when it is shown; calcDropDownListHeight computes it once.
     */
    private int mDropDownListViewHeight = 0;
    private TextChangeTask mTextChangeTask;
    private SymbolSearchTask mSymbolSearchTask;

    protected SearchAnimationCallback mSearchAnimationCallbackHandler;

    public OnEventListener mOnEventListener;
    public AreaChangeListener mOnAreaChangeListener;
    /**
     * Exchanges supported overseas; they pick the group category while the trade type is Oversea.
     */
    private List<Exchange> mOverseaSupportExchIDs;
    private SpotConnectionManager.StatusChangeListener mIDSConnectionStatusCallback;

    /**
     * Receivers that notifySelectSymbol hands each resolved SymbolQuery to.
     */
    protected CallbackList<ResultReceiver> mStockSelectedListener = new CallbackList<>();

    /**
     * Fetched lazily in requestSymbolInfo and only used for force-order detail requests.
     */
    protected SymbolInfoWrapper mSymbolInfoWrapper;

    /**
     * Builds the whole control during inflation. The setters rely on the edit control and adapter
     * created in initData, so none of them work before this runs.
     */
    public TradeOrderSelectSymbolControlV2(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        initData();
    }

    /**
     * Creates the adapter and scroll listener, binds the shared data entry and creates both
     * handlers. It registers for connection status before building the edit control.
     */
    private void initData()
    {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        mDropDownListAdapter = new DropDownListAdapter(getContext(), inflater,
                AppResIds.LayoutRes.layout_widget_order_select_symbol_control_text_row);
        mScrollListener = new DropDownScrollListener();

        mSymbolDataEntry = AutoSuggestionControlSymbolDataEntry.getInstance();


        mTextChangeHandler = new Handler(Looper.getMainLooper());
        mSymbolSearchHandler = new Handler(Looper.getMainLooper());

        // The callback is kept in a field as well as registered. On reconnect it sends a pending
        // check or search again.
        TradeServiceHost.addStatusCallback(mIDSConnectionStatusCallback = createIDSConnectionStatusCallback());

        initEditControl();
    }

    /**
     * The list view must exist before createAutoSuggestionParam hands it over. The edit control is
     * then added as this layout's child and fills it in both directions.
     */
    private void initEditControl()
    {
        // Creates the list view and fixes its height value; the list is not attached to this
        // layout.
        createDropDownListView();
        mSearchAnimationCallbackHandler = new SearchAnimationCallback();
        mSelectSymbolEditControl = new AutoSuggestionEditTextControl(getContext());
        mSelectSymbolEditControl.setEditTextFontIndex(2);
        mSelectSymbolEditControl.setSearchButtonVisible(false);
        mSelectSymbolEditControl.setSelectDownButtonVisible(true); // 直接顯示 下拉 button
        mSelectSymbolEditControl.setHintText(getContext().getResources()
                .getString(AppResIds.StringIds.string_auto_suggestion_edit_text_hint));
        mSelectSymbolEditControl.setImeOptions(EditorInfo.IME_ACTION_GO);
        mSelectSymbolEditControl.setOnEventListener(createSelectSymbolEditControlEventListener());
        mSelectSymbolEditControl.setOnExtraBtnClickListener(createExtraBtnClickListener());
        // The event and extra-button listeners are set before the control is added, so no focus or
        // text callback can arrive without them.
        addView(mSelectSymbolEditControl, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Passes the keyboard listener straight to the inner edit text.
     */
    public void setOnEdittextKeyboardEventListener(XKeyboardEditText.OnKeyboardEventListener listener) {
        mSelectSymbolEditControl.setOnEditTextKeyboardEventListener(listener);
    }

    /**
     * Stores the broker ID and applies that broker's default area right away, so the area button
     * label follows the broker.
     */
    public void setTSID(String TSID)
    {
        mTSID = TSID;
        applyBrokerDefaultArea(TSID);
    }

    /**
     * Only the edit control changes; super is not called, so this layout's own enabled state stays
     * as it was.
     */
    @Override
    public void setEnabled(boolean enabled)
    {
        mSelectSymbolEditControl.setEnabled(enabled);
    }

    public void setFontIndex(int index)
    {
        mFontIndex = index;
    }

    /**
     * Returns silently when the broker is null, unknown or has no oversea setting; otherwise it
     * applies that broker's default area index.
     */
    private void applyBrokerDefaultArea(String broker)
    {
        if (broker == null)
        {
            return;
        }
        Broker br = mBrokerConfig.brokers.get(broker);
        if (br == null)
        {
            return;
        }
        if (br.overseaSetting == null)
        {
            return;
        }
        applyArea(broker, br.overseaSetting.defaultArea);
    }

    /**
     * Looks the area up by broker and index. When it is found, the area button shows its short
     * name and the area listener is told; when it is not found, nothing changes.
     */
    private void applyArea(String branchID, int index)
    {
        if (DjHelper.isNullOrEmpty(branchID))
        {
            return;
        }
        ExchangeCodeType areaSetting = mBrokerConfig.brokers.findOverseaArea(branchID, index);
        if (areaSetting != null)
        {
            mSelectSymbolEditControl.setExtraBtnText(areaSetting.shortName);
            if (mOnAreaChangeListener != null)
            {
                mOnAreaChangeListener.onAreaChanged(areaSetting);
            }
        }
    }

    /**
     * Told each time applyArea finds an area, both for the broker default and for a pick from the
     * sheet.
     */
    public interface AreaChangeListener
    {
        void onAreaChanged(ExchangeCodeType areaSetting);
    }

    /**
     * Inflates the drop-down layout without a parent and keeps only its ListView. The list is
     * placed on screen by the receiver that gets it through createAutoSuggestionParam.
     */
    private void createDropDownListView()
    {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Passing null as parent means the root's layout params from the XML are not applied here;
        // showDropDownList sets the height directly later.
        View contentView = inflater.inflate(AppResIds.LayoutRes.layout_autosuggestion_dropdown_list_2, null);

        ViewGroup layout = (ViewGroup) contentView;
        mDropDownSuggestionList = (ListView) layout
                .findViewById(AppResIds.IdRes.id_autosuggestion_dropdown_list);
        logger.debug("createDropDownListView, setOnItemClickListener=this, mDropDownSuggestionList={}", mDropDownSuggestionList);
        calcDropDownListHeight();
    }

    /**
     * Sizes the list for a fixed number of rows plus the dividers between them.
     */
    private void calcDropDownListHeight()
    {
        ThemeManager theme = ThemeManager.getInstance();
        int rowViewHeight = theme.getDimensionPixels(
                AppResIds.DimenIds.dimen_auto_suggestion_dropdown_list_row_view_height);
        int rowViewDividerHeight = theme.getDimensionPixels(
                AppResIds.DimenIds.dimen_auto_suggestion_control_listview_divider_height);
        // Five rows and four dividers. For example, 40 px rows and 1 px dividers give 40 * 5 + 1 *
        // 4 = 204 px.
        int spanCount = 5;
        mDropDownListViewHeight = rowViewHeight * spanCount + rowViewDividerHeight * (spanCount - 1);
    }

    /**
     * Rows come from mDataList as (ID, name) pairs. mOverseaItemList is a parallel list of raw
     * overseas results that the click handler reads at the same position.
     */
    public class DropDownListAdapter extends BaseAdapter
    {
        private Context mContext;
        private LayoutInflater mInflater;
        private List<Pair2<String, String>> mDataList = new ArrayList<>();
        private List<OverseaItem> mOverseaItemList = new ArrayList<>();
        private int mResourceID;
        private boolean mIsMultipleLine = false;

        /**
         * The layout resource is inflated for each new row in getView.
         */
        public DropDownListAdapter(Context context, LayoutInflater inflater, int resID)
        {
            mContext = context;
            mInflater = inflater;
            mResourceID = resID;
        }

        /**
         * Keeps the caller's list itself; the caller must call notifyDataSetChanged.
         */
        public void setDataList(List<Pair2<String, String>> dataList)
        {
            mDataList = dataList;
        }

        /**
         * Set only by updateDropDownListWithItems, in the same order as the groups it builds.
         */
        public void setOverseaItemList(List<OverseaItem> overseaItemList)
        {
            mOverseaItemList = overseaItemList;
        }

        /**
         * Returns null for a null list or a position past its end; with 3 items, position 3 gives
         * null.
         */
        public OverseaItem getOverseaItem(int position)
        {
            if (mOverseaItemList == null)
            {
                logger.error("getOverseaData ： OverseaItemList為Null");
                return null;
            }
            if (position > mOverseaItemList.size() - 1)
            {
                return null;
            }
            return mOverseaItemList.get(position);
        }

        /**
         * Positions at or past the end are ignored, so this only replaces rows that already exist.
         */
        public void setDataAt(int position, Pair2<String, String> data)
        {
            if (position < mDataList.size())
            {
                mDataList.set(position, data);
            }
        }

        /**
         * Clears both lists in place. Because the setters keep the caller's list, the caller's own
         * list is emptied as well.
         */
        public void clearItems()
        {
            mDataList.clear();
            mOverseaItemList.clear();
        }

        /**
         * Set through setOverseaMode; it decides which name view getView shows.
         */
        public void setMultipleLine(boolean isMultipleLine)
        {
            this.mIsMultipleLine = isMultipleLine;
        }

        /**
         * In multi-line mode only the wrapping name view shows, otherwise only the single-line
         * one. Visibility is set only when it differs, which avoids needless layout passes while
         * scrolling.
         */
        private void applyLineVisibility(ListItemViewHolder rowViewHolder)
        {
            if (mIsMultipleLine)
            {
                if (rowViewHolder.multipleLineSymbolName.getVisibility() != View.VISIBLE)
                {
                    rowViewHolder.multipleLineSymbolName.setVisibility(View.VISIBLE);
                }
                if (rowViewHolder.symbolName.getVisibility() != View.GONE)
                {
                    rowViewHolder.symbolName.setVisibility(View.GONE);
                }
            } else
            {
                if (rowViewHolder.multipleLineSymbolName.getVisibility() != View.GONE)
                {
                    rowViewHolder.multipleLineSymbolName.setVisibility(View.GONE);
                }
                if (rowViewHolder.symbolName.getVisibility() != View.VISIBLE)
                {
                    rowViewHolder.symbolName.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * A null list counts as empty.
         */
        @Override
        public int getCount()
        {
            if (mDataList != null)
            {
                return mDataList.size();
            } else
            {
                return 0;
            }
        }

        /**
         * Rows are not looked up through getItem or getItemId. The click handler reads the
         * position stored in the row holder instead.
         */
        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        /**
         * Recycles convertView through its holder tag. A position with no data binds empty
         * strings, and updateDropDownListRowView calls this directly to rebind a single visible
         * row.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View resultView = convertView;
            ListItemViewHolder rowViewHolder;
            if (resultView == null)
            {
                rowViewHolder = new ListItemViewHolder();
                resultView = mInflater.inflate(mResourceID, null);
                rowViewHolder.symbolName = (UIFontTextView) resultView
                        .findViewById(AppResIds.IdRes.id_order_select_symbol_control_row_symbol_name);
                rowViewHolder.multipleLineSymbolName = (AppCompatTextView) resultView
                        .findViewById(AppResIds.IdRes.id_order_select_symbol_control_multipleline_row_symbol_name);
                rowViewHolder.symbolID = (UIFontTextView) resultView
                        .findViewById(AppResIds.IdRes.id_order_select_symbol_control_row_symbol_id);
                resultView.setTag(rowViewHolder);
                // The listener is attached once per new view; since it reads the holder's current
                // position, a recycled row reports the row it now shows.
                resultView.setOnClickListener(createDropDownItemClickListener());
            } else
            {
                rowViewHolder = (ListItemViewHolder) resultView.getTag();
            }

            // Visibility is applied on every bind, so a recycled row follows a mode change made
            // after it was created.
            applyLineVisibility(rowViewHolder);

            String id = "";
            String name = "";
            if (mDataList != null && position < mDataList.size())
            {
                Pair2<String, String> item = mDataList.get(position);
                id = item.first;
                name = item.second;
            }
            rowViewHolder.multipleLineSymbolName.setText(name);
            rowViewHolder.symbolName.setText(name);
            rowViewHolder.symbolID.setText(id);
            // Stored on each bind; this is the index the click handler passes to the data entry or
            // the overseas list.
            rowViewHolder.position = position;
            return resultView;
        }

        //Row View Holder Class
        public class ListItemViewHolder
        {
            AppCompatTextView multipleLineSymbolName;
            UIFontTextView symbolName;
            UIFontTextView symbolID;
            int position;
        }
    }

    /**
     * Tracks the visible window and, when scrolling stops, keeps the data entry's active range in
     * step. While verification is on, it removes untradeable symbols just ahead of the view.
     */
    public class DropDownScrollListener implements AbsListView.OnScrollListener
    {
        /**
         * Runs on every scroll frame and on layout, so the window fields always match what the
         * list last reported.
         */
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
        {
            mListFirstVisiblePosition = firstVisibleItem;
            mListItemTotal = totalItemCount;
            mVisibleItemCount = visibleItemCount;

            logger.debug("TRACE_SYMBOLIFO_UPDATE, onScroll, mIsInitDropDownListActiveRange={}, totalItemCount={}, mSymbolDataEntry={}",
                    mIsInitDropDownListActiveRange, totalItemCount, mSymbolDataEntry);
            // On the first callback that reports items, the idle handler runs once to seed the
            // active range before the user has scrolled.
            if (!mIsInitDropDownListActiveRange)
            {
                if (totalItemCount != 0 && mSymbolDataEntry != null)
                {
                    onScrollStateChanged(view, SCROLL_STATE_IDLE);
                    mIsInitDropDownListActiveRange = true;
                }
            }

            // Look-ahead filtering happens only when the entry asks for verification and the range
            // has been seeded.
            if (mSymbolDataEntry != null
                    && mSymbolDataEntry.IsNeedVerifyTrade
                    && mIsInitDropDownListActiveRange
                    )
            {
                // 預先過濾可見範圍起算三倍數量的股票
                int start = firstVisibleItem;
                // Looks ahead three screens. Example: first visible 10 with 8 visible gives end
                // 34. If that passes the symbol count it is clamped to the count.
                int end = firstVisibleItem + visibleItemCount * 3;
                end = end > mSymbolDataEntry.getSymbolCount() ? mSymbolDataEntry.getSymbolCount() : end;

                filterSymbolRange(start, end);
            }
        }

        /**
         * Overseas lists are not filtered here. Each ID in [start, end) either already has a key
         * or gets one requested with this control as the info callback. An ID whose detail has a
         * market type but is invalid or untradeable is removed from the entry's ID list.
         */
        private void filterSymbolRange(int start, int end)
        {
            // Overseas rows use raw search items that the filter does not handle, so they are left
            // as they are.
            if (mTradeType == ProductType.Oversea)
            {
                return;
            }

            boolean needNotify = false;
            for (int i = start; i < end; i++)
            {
                String symbolID = mSymbolDataEntry.getSymbolIdAt(i);
                SymbolKey key = mSymbolDataEntry.getSymbolKey(symbolID);
                StockDetail info = null;

                // No key yet for this ID.
                if (key == null)
                {
                    logger.debug("doFilter, start={}, end={}, createSymbolKey={}", start, end, symbolID);
                    // When the entry says a key exists for this ID even though none was returned,
                    // the ID is left alone on this pass.
                    if (mSymbolDataEntry.hasSymbolKey(symbolID)) continue;
                    key = mSymbolDataEntry.requestSymbolKey(symbolID, TradeOrderSelectSymbolControlV2.this);

                    // A newly created key may already carry a detail, and in that case it is
                    // judged right away.
                    if (key != null)
                    {
                        info = key.getStockDetail();
                        if (info != null && info.hasMarketType() && !(info.isValid() && TradeUtil.isTradeableSymbol(info)))
                        {
                            mSymbolDataEntry.getSymbolIDs().remove(symbolID);
                            // Stepping back re-checks the ID that slid into this slot. For
                            // example, removing index 4 of a 4 to 10 range re-checks the new index
                            // 4 and ends one place earlier.
                            i--;
                            end--;
                        }
                    }
                    // A newly requested key always triggers a rebuild, even when nothing was
                    // removed, so its row can use the key's pair.
                    needNotify = true;
                } else
                {
                    info = key.getStockDetail();
                    if (info != null && info.hasMarketType() && !(info.isValid() && TradeUtil.isTradeableSymbol(info)))
                    {
                        mSymbolDataEntry.getSymbolIDs().remove(symbolID);
                        i--;
                        end--;
                        needNotify = true;
                    }
                }
            }
            // Rows are rebuilt once after the loop rather than once per removal.
            if (needNotify)
            {
                refreshDropDownList(false);
            }
        }

        /**
         * Only the idle state counts. The range starts at the first visible item and ends at the
         * last visible index, but only once that index is above 5, and the end is clamped.
         * Example: first 3 with 8 visible gives end 10; with 9 symbols it becomes 8.
         */
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
            if (scrollState != SCROLL_STATE_IDLE)
            {
                return;
            }

            if (mSymbolDataEntry != null)
            {
                int firstVisibleItem = mListFirstVisiblePosition;
                int lastVisibleItem = mListFirstVisiblePosition + mVisibleItemCount;
                int endVisibleItemIndex = firstVisibleItem + mVisibleItemCount - 1;
                // Nothing is done when the stored range already matches the window.
                if (mSymbolDataEntry.mActiveStart != firstVisibleItem
                        || mSymbolDataEntry.mActiveEnd != lastVisibleItem)
                {
                    mSymbolDataEntry.mActiveStart = firstVisibleItem;
                    // With an end index of 5 or less the earlier end is kept.
                    if (endVisibleItemIndex > 5)
                    {
                        mSymbolDataEntry.mActiveEnd = endVisibleItemIndex;
                    }
                    // An end past the count becomes count - 1; with 9 symbols an end of 10 becomes
                    // 8.
                    if (mSymbolDataEntry.mActiveEnd > mSymbolDataEntry.getSymbolCount())
                    {
                        mSymbolDataEntry.mActiveEnd = mSymbolDataEntry.getSymbolCount() - 1;
                    }
                    logger.debug("TRACE_SYMBOLIFO_UPDATE, onScrollStateChanged, mActiveStart={}, mActiveEnd={}",
                            mSymbolDataEntry.mActiveStart, mSymbolDataEntry.mActiveEnd);

                    //海外
                    if (mTradeType == ProductType.Oversea)
                    {
                        // The range is already stored before this return, so overseas lists keep a
                        // current range but their rows are not rebuilt here.
                        return;
                    }
                    updateActiveRangeRows();
                }
            }
        }

        /**
         * Walks the inclusive active range and rewrites each row whose key is ready and valid. The
         * display pair is built from the ID after stripLastDotSegment and the stored info, and the
         * adapter is notified after each rewrite.
         */
        public void updateActiveRangeRows()
        {
            if (mSymbolDataEntry == null)
            {
                return;
            }
            logger.debug("TRACE_SYMBOLIFO_UPDATE, onActiveRangeUpdate, mActiveStart={}, mSymbolDataEntry.mActiveEnd={}",
                    mSymbolDataEntry.mActiveStart, mSymbolDataEntry.mActiveEnd);
            for (int i = mSymbolDataEntry.mActiveStart; i <= mSymbolDataEntry.mActiveEnd; i++)
            {
                SymbolKey symbolKey = mSymbolDataEntry.getSymbolKeyAt(i);
                String symbolID = mSymbolDataEntry.getSymbolIdAt(i);
                // The row index comes from indexOfSymbol for the ID, not from the loop counter,
                // and that index is the one used for both info lookup and the adapter slot.
                int extIndex = mSymbolDataEntry.indexOfSymbol(symbolID);

                logger.debug("TRACE_SYMBOLIFO_UPDATE, updateSymbolInfos, onActiveRangeUpdate, i={}, symbolID={}, symbolKey={}",
                        i, symbolID, symbolKey);
                if (symbolKey != null)
                {
                    // Keys still loading are skipped; onSymbolInfoReady rebuilds their rows when
                    // the details arrive.
                    if (symbolKey.isReady() && symbolKey.getStockDetail().isValid())
                    {
                        Pair2<String, String> item = SymbolUtils.toDispPair(SymbolUtils.stripLastDotSegment(symbolID),
                                mSymbolDataEntry.getSymbolInfoAt(extIndex), false);
                        mDropDownListAdapter.setDataAt(extIndex, item);
                        mDropDownListAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }


    /**
     * Debounces typing. Any pending task is flagged cancelled and removed before a new one is
     * posted, so only the last change within 200 ms searches. Without delay, the task runs on the
     * next main-loop turn; the mask-open path uses that when text is already present.
     */
    private void postTextChange(boolean isDelay)
    {
        // Both the flag and removeCallbacks are needed: removal drops a queued task, and the flag
        // stops one that has already been taken off the queue.
        if (mTextChangeTask != null)
        {
            mTextChangeTask.cancel();
            mTextChangeHandler.removeCallbacks(mTextChangeTask);
        }

        mTextChangeTask = new TextChangeTask();
        if (isDelay)
        {
            mTextChangeHandler.postDelayed(mTextChangeTask, 200);
        } else
        {
            mTextChangeHandler.post(mTextChangeTask);
        }
    }

    /**
     * Same cancel-and-repost pattern, delayed by DELAY_OPEN_SYMBOL_SEARCH, and it ends in a
     * request for the search animation.
     */
    private void postSymbolSearch()
    {
        if (mSymbolSearchTask != null)
        {
            mSymbolSearchTask.cancel();
            mSymbolSearchHandler.removeCallbacks(mSymbolSearchTask);
        }

        mSymbolSearchTask = new SymbolSearchTask();
        mSymbolSearchHandler.postDelayed(mSymbolSearchTask, DELAY_OPEN_SYMBOL_SEARCH);
    }

    /**
     * Passed to the event listener with the animation request; both callbacks are empty, so
     * nothing follows the animation here.
     */
    private class SearchAnimationCallback implements AnimatorListener
    {
        @Override
        public void onAnimationStart(Animator animation)
        {

        }

        @Override
        public void onAnimationEnd(Animator animation)
        {

        }
    }

    /**
     * Runs one debounced search. It reads the edit text when it runs, not when it was posted, and
     * blank text starts no search.
     */
    private class TextChangeTask implements Runnable
    {
        /**
         * Set by cancel; checked once at the start of run.
         */
        private boolean isCancel = false;

        public void cancel()
        {
            isCancel = true;
        }

        @Override
        public void run()
        {
            if (!isCancel)
            {
                // Trimmed, so a keyword with surrounding spaces equals the bare keyword, and
                // spaces alone count as blank.
                String keyword = mSelectSymbolEditControl.getEditTextString().trim();
                logger.debug("TEST_SEARCH, mTextChangeHandler, keyword={}", keyword);
                if (!DjHelper.isNullOrEmpty(keyword))
                {
                    searchKeyword(keyword, mTradeType);
                }
            }
        }
    }

    /**
     * Asks the event listener for the search animation unless a newer click has cancelled this
     * task.
     */
    private class SymbolSearchTask implements Runnable
    {
        private boolean isCancel = false;

        public void cancel()
        {
            isCancel = true;
        }

        @Override
        public void run()
        {
            if (!isCancel)
            {
                if (mOnEventListener != null)
                {
                    mOnEventListener.onSearchAnimationRequested(mSearchAnimationCallbackHandler);
                }
            }
        }
    }

    /**
     * Requests the RECENTSYMBOL tree for the current category. If the tree or its pairs are not
     * there yet, the progress bar shows and an empty list is returned. After copying the pairs the
     * group entry reference is dropped, and the next request fetches it again through
     * ensureSymbolGroupEntry.
     */
    private List<Pair2<String, String>> getRecentSymbolDataGroup()
    {
        List<Pair2<String, String>> group = new ArrayList<>();
        mIRecentSymbolGroup = requestSymbol(mSymbolGroupCategory, "RECENTSYMBOL");
        logger.debug("getRecentSymbolDataGroup, mIRecentSymbolGroup={}", mIRecentSymbolGroup);
        // A missing tree counts as still loading, not as an empty history.
        if (mIRecentSymbolGroup == null || mIRecentSymbolGroup.getPairs() == null)
        {
            AutoSuggestionEditTextController.showProgressBar();
        } else
        {
            logger.debug("getRecentSymbolDataGroup, mIRecentSymbolGroup.getSymbolItems().size={}",
                    mIRecentSymbolGroup.getPairs().size());
            group.addAll(mIRecentSymbolGroup.getPairs());

            //因為不需要在用到 所以釋放這個資源
            releaseSymbolGroupEntry();
        }
        return group;
    }

    /**
     * Only changes the extra (area) button's visibility; focusability is not touched.
     */
    public void setEditControlFocusable(boolean flag)
    {
        mSelectSymbolEditControl.setExtraBtnVisible(flag);
    }

    /**
     * Does nothing while a list is already shown or when no receiver is registered. Otherwise it
     * closes any other suggestion list and the simulated keyboard, starts Back key handling,
     * empties the list, sizes it and asks the receiver to show it.
     */
    private void showDropDownList()
    {
        logger.debug("showDropDownList, mIsShowDropDownList={}", mIsShowDropDownList);
        if (mIsShowDropDownList)
        {
            return;
        }

        // The receiver is fetched first, so with none registered no global state is changed.
        EventListener callback = getAutoSuggestionCallback();
        if (callback == null)
        {
            return;
        }

        // 如果股票下拉列表還是開啟狀態，則順手關閉
        if (AutoSuggestionEditTextController.isSuggestionListOpen())
        {
            // The argument false is passed through as is; its meaning belongs to the controller.
            AutoSuggestionEditTextController.closeSuggestionList(false);
        }
        if (TradeKeyboardController.isKeyboardOpen()) // 模擬的原生鍵盤
        {
            TradeKeyboardController.closeKeyboard(false);
        }

        // 開啟股票搜尋的 UI
        EventBus.register("CALLBACK_KEYEVENT", this);

        // The list is emptied before it shows, so rows from an earlier session never flash up.
        // Filling waits for onEditModeChanged.
        mIRecentGroupDropDownListData.clear();
        mSymbolDataEntry.reset();
        refreshDropDownList(true);

        // The height value is written into the existing layout params; the receiver lays the list
        // out when it shows it.
        mDropDownSuggestionList.getLayoutParams().height = mDropDownListViewHeight;
        logger.debug("showDropDownList, height={}, mDropDownSuggestionList={}",
                mDropDownSuggestionList.getLayoutParams().height, mDropDownSuggestionList);

        // The settings carry the list view, the align views and the mask margin that the receiver
        // needs to place the list.
        callback.onEvent(SELECT_SYMBOL_CONTROL_RECEIVER,
                "AutoSuggestionControllerShowSuggestionList", createAutoSuggestionParam());

        // 顯示完，這邊還原 預設值
        mCustomMaskAlignView = null;
    }

    /**
     * Forwards to clickDisplayText on the edit control; any clearing happens there.
     */
    public void clearEditControl()
    {
        if (mSelectSymbolEditControl != null)
        {
            mSelectSymbolEditControl.clickDisplayText();
        }
    }

    /**
     * Only the first receiver registered under the key is used. A missing receiver, or one that is
     * not an EventListener, is logged and gives null, which makes show and hide do nothing.
     */
    private EventListener getAutoSuggestionCallback()
    {
        LinkedList<Object> callbacks = EventBus.getReceivers(SELECT_SYMBOL_CONTROL_RECEIVER);
        if (callbacks == null || callbacks.size() == 0)
        {
            logger.error("getAutoSuggestionCallback ： 沒有任何地方註冊" + SELECT_SYMBOL_CONTROL_RECEIVER);
            return null;
        }
        // With more than one receiver registered, the rest are ignored.
        Object callbackObj = callbacks.get(0);
        if (!(callbackObj instanceof EventListener))
        {
            logger.error("getAutoSuggestionCallback ： 註冊" + SELECT_SYMBOL_CONTROL_RECEIVER + "的物件沒有實作Callback介面");
            return null;
        }

        return (EventListener) callbackObj;
    }

    /**
     * Re-fetches the shared entry if the static field is null, then sets its registration flag.
     */
    private void setTradeSymbolDataEntryVisible(boolean flag)
    {
        if (mSymbolDataEntry == null)
        {
            mSymbolDataEntry = AutoSuggestionControlSymbolDataEntry.getInstance();
        }
        mSymbolDataEntry.setEventRegistered(flag);
    }

    /**
     * Ends a session: it stops Back key handling, unregisters the data entry, releases the
     * keyword-search and group entries, and detaches the scroll listener so scroll callbacks stop
     * filtering and moving the range.
     */
    private void cleanupDropDownList()
    {
        EventBus.unregister("CALLBACK_KEYEVENT", this);

        setTradeSymbolDataEntryVisible(false);
        releaseKeywordSearchEntry();
        releaseSymbolGroupEntry();

        if (mDropDownSuggestionList != null)
        {
            logger.debug("hideDropDownList, setOnScrollListener=null");
            mDropDownSuggestionList.setOnScrollListener(null);
        }
    }

    /**
     * Returns the non-empty recent IDs minus those whose detail is already known to be untradeable
     * or invalid. IDs without a key, or whose detail has no market type yet, are kept, and their
     * fate is decided later in onSymbolInfoReady. Example: 80 IDs with 2 bad ones among the first
     * 75 gives 78.
     */
    private List<String> filterTradeRecentSymbols(List<Pair2<String, String>> recent)
    {
        List<String> needVerifySymbols = new ArrayList<>();
        List<String> allSymbols = SymbolUtils.nonEmptyFirsts(recent);

        // The smaller of the list size and the cap: 30 IDs give 30, and 120 give 75.
        int maxDisplay = allSymbols.size() < MAX_COUNT_RECENT_SYMBOL_ITEM_LIST
                ? allSymbols.size() : MAX_COUNT_RECENT_SYMBOL_ITEM_LIST;

        // This makes sure the entry exists before keys are requested from it.
        ensureSymbolDataEntry();
        for (int i = 0; i < maxDisplay; i++)
        {
            String symbolID = allSymbols.get(i);
            SymbolKey key = mSymbolDataEntry.requestSymbolKey(symbolID, this);
            logger.debug("updateSymbolInfos, filterTradeRecentSymbolGroup, symbolID={}, symbolKey={}", symbolID, key);

            if (key == null)
            {
                continue;
            }

            // A detail without a market type has not loaded, so it is not judged yet.
            StockDetail info = key.getStockDetail();
            // 不可交易或無效的股票剔除
            if (info != null && info.hasMarketType() && (!TradeUtil.isTradeableSymbol(info) || !info.isValid()))
            {
                needVerifySymbols.add(allSymbols.get(i));
            }
        }

        // Removal happens after the loop so the indices used above do not shift; remove(Object)
        // drops the first equal ID.
        for (String remove : needVerifySymbols)
        {
            allSymbols.remove(remove);
        }
        return allSymbols;
    }

    /**
     * A null record means no search, so the recent symbols are shown; otherwise the keyword
     * results fill the list and the keyword is cleared.
     */
    private void updateDropDownListData(OrderRecord tradeSearch)
    {
        logger.debug("updateDropDownListData, tradeSearch={}", tradeSearch);
        if (tradeSearch == null)
        {
            showRecentSymbols();
        } else
        {
            updateDropDownListWithKeyword(tradeSearch);
            mSearchKeyword = "";
        }
    }

    /**
     * Builds (ID, display name) groups from overseas results. The ID is xqId when set, otherwise
     * tradeId, and items that are null or have neither are skipped. validResults keeps the kept
     * items in the same order as the groups, which the click handler depends on.
     */
    private void updateDropDownListWithItems(List<OverseaItem> overseaItemList)
    {
        if (overseaItemList == null)
        {
            logger.error("updateDropDownListData : symbolSearchItemList = null");
            return;
        }

        mSearchKeyword = "";

        List<GroupInfo> groups = new ArrayList<>();
        List<OverseaItem> validResults = new ArrayList<>();
        for (OverseaItem item : overseaItemList)
        {
            if (item == null)
            {
                continue;
            }
            // A non-empty xqId wins; tradeId is used only when xqId is missing.
            String id = DjHelper.isNullOrEmpty(item.xqId) ? item.tradeId : item.xqId;
            if (DjHelper.isNullOrEmpty(id))
            {
                continue;
            }
            // The display name is built from the names, the parent code, the market and the
            // exchange decoded from the item's codes.
            String code = TradeUtil.getParentCode(item.xqId, item.tradeId);
            MarketType st = MarketType.fromCode(item.st); // 市場
            Exchange exchId = Exchange.fromCode(item.exchId); // 所屬的交易所

            String name = TradeUtil.resolveDisplayName(item.name, item.nameC, code, st, item.sst, exchId);
            groups.add(new GroupInfo(id, name));
            validResults.add(item);
        }

        // The progress bar is hidden before the list is filled, even when no item survived.
        AutoSuggestionEditTextController.hideProgressBar();
        mDropDownListAdapter.setOverseaItemList(validResults);
        updateSearchSymbolEntries(groups);

        // The scroll listener is attached only once results are in, so the look-ahead never runs
        // on an empty list.
        if (mDropDownSuggestionList != null)
        {
            mDropDownSuggestionList.setOnScrollListener(mScrollListener);
        }
    }

    /**
     * Resets the list, then loads the recent group. In Oversea mode the filtered IDs go to the
     * keyword-search entry's queryTSInfo, and its reply comes back in onEvent as an
     * OverseaItemMapResult; other types fill the data entry directly.
     */
    private void showRecentSymbols()
    {
        resetDropDownList();
        mSearchKeyword = "";
        // The range is reseeded on the next onScroll that reports items.
        mIsInitDropDownListActiveRange = false;
        AutoSuggestionEditTextController.hideProgressBar();
        mIRecentGroupDropDownListData.clear();
        mIRecentGroupDropDownListData.addAll(getRecentSymbolDataGroup());

        // Overseas rows need raw items for clicks, so recent overseas IDs take the extra query
        // round trip.
        if (mTradeType == ProductType.Oversea)
        {
            ensureKeywordSearchEntry();
            mTradeKeywordSearchEntry.queryTSInfo(filterTradeRecentSymbols(mIRecentGroupDropDownListData));
        } else
        {
            updateRecentSymbolEntries(mIRecentGroupDropDownListData);
        }
    }

    /**
     * A null list view is skipped, so this is safe before createDropDownListView has run.
     */
    private void setDropDownListViewAdapter(DropDownListAdapter adapter)
    {
        if (mDropDownSuggestionList != null)
        {
            mDropDownSuggestionList.setAdapter(adapter);
        }
    }

    /**
     * Empties the raw recent pairs, the data entry and the adapter, and sets the adapter on the
     * list view again.
     */
    private void resetDropDownList()
    {
        mIRecentGroupDropDownListData.clear();
        mSymbolDataEntry.reset();

        refreshDropDownList(true);

        setDropDownListViewAdapter(mDropDownListAdapter);
    }

    /**
     * With true, only the adapter's lists are emptied. With false, all rows are rebuilt from the
     * entry's IDs: the symbol key's pair is preferred, and otherwise a pair is built from the ID
     * after stripLastDotSegment and the stored info. Both paths end with a notify.
     */
    private void refreshDropDownList(boolean isReset)
    {
        if (isReset)
        {
            mDropDownListAdapter.clearItems();
        } else
        {
            // A new list is built each time, so the adapter never shares a list with the data
            // entry.
            List<Pair2<String, String>> result = new ArrayList<>();
            List<String> symbolIDs = mSymbolDataEntry.getSymbolIDs();
            for(String symbolID : symbolIDs)
            {
                int extIndex = symbolIDs.indexOf(symbolID);
                SymbolKey symbolKey = mSymbolDataEntry.getSymbolKeyAt(extIndex);

                Pair2<String, String> item = SymbolUtils.pairFromSymbolKey(symbolKey);
                // No key pair yet, so the row falls back to the ID and any stored info.
                if (item == null)
                {
                    item = SymbolUtils.toDispPair(SymbolUtils.stripLastDotSegment(symbolID),
                            mSymbolDataEntry.getSymbolInfoAt(extIndex),
                            false);
                }

                result.add(item);
            }
            mDropDownListAdapter.setDataList(result);
        }
        mDropDownListAdapter.notifyDataSetChanged();
    }

    /**
     * Fills the entry with recent IDs. With verification on, only those that survive
     * filterTradeRecentSymbols are kept; otherwise all non-empty IDs are kept. The entry is marked
     * as recent data so clicks tag their query with RECENTSYMBOL.
     */
    private void updateRecentSymbolEntries(List<Pair2<String, String>> dataList)
    {
        // 需要驗證時先把點過的 Symbol ID 過濾掉沒在賣的部分
        logger.debug("updateSymbolDataEntryData, dataList.size={}", dataList.size());
        mSymbolDataEntry.reset();

        // Decided per load, because it depends on the keyword and the recent group at this moment.
        mSymbolDataEntry.IsNeedVerifyTrade = shouldVerifyTrade();
        mSymbolDataEntry.isRecentSymbolData = true;
        // Filtering happens before the IDs are stored, so rows already known to be bad never
        // appear.
        if (mSymbolDataEntry.IsNeedVerifyTrade)
        {
            mSymbolDataEntry.setSymbolIDs(filterTradeRecentSymbols(dataList));
        } else
        {
            mSymbolDataEntry.setSymbolIDs(SymbolUtils.nonEmptyFirsts(dataList));
        }
        refreshDropDownList(false);
    }

    /**
     * Fills the entry from search results. A null list leaves the current rows untouched. Empty
     * IDs are dropped, and the ID-to-name pairs are kept for display.
     */
    private void updateSearchSymbolEntries(List<GroupInfo> infos)
    {
        if (infos == null)
        {
            return;
        }
        mSymbolDataEntry.reset();

        mSymbolDataEntry.IsNeedVerifyTrade = shouldVerifyTrade();
        mSymbolDataEntry.isRecentSymbolData = false;
        // Copied into a new list before filtering, so the caller's list is left unchanged.
        mSymbolDataEntry.setSymbolIDs(SymbolUtils.nonEmptyIds(new ArrayList<>(infos)));
        mSymbolDataEntry.setIDNamePairs(infos);

        refreshDropDownList(false);
    }

    /**
     * Asks the receiver to hide the list. This method does not clear mIsShowDropDownList; only
     * onEditModeChanged(false) does that.
     */
    private void hideSuggestionList()
    {
        logger.debug("hideDropDownList, mIsShowDropDownList={}", mIsShowDropDownList);
        if (!mIsShowDropDownList)
        {
            return;
        }
        EventListener callback = getAutoSuggestionCallback();
        if (callback == null)
        {
            return;
        }
        callback.onEvent(SELECT_SYMBOL_CONTROL_RECEIVER,
                "AutoSuggestionControllerHideSuggestionList", null);
    }

    /**
     * Runs on editor submit. It maps the keyword to a symbol ID, asks for details when the local
     * detail lacks a market type, starts the check and hides the list. The check and detail
     * replies can arrive in either order; onEvent and the force-order callback settle that through
     * mForceOrderSymbolInfo and mForceOrderParamTripleCache.
     */
    public void forceOrderWithKeyword(String keyword)
    {
        // A query flagged to clear data is sent first, even for a blank keyword, so receivers drop
        // the previous symbol before the new one resolves.
        clearSymbolSearchData(keyword);
        if (DjHelper.isNullOrEmpty(keyword)) // Send Clear Symbol Data
        {
            return;
        }
        logger.debug("handleForceOrderWithKeyword, keyword={}, mForceOrderSymbolID={}, mSymbolInfo={}",
                keyword, mForceOrderSymbolID, mSymbolInfo);

        // Uses the single listed result when it matches; otherwise the keyword is used as typed.
        mForceOrderSymbolID = resolveSymbolID(keyword);

        // Local info and detail requests are made only for IDs that pass isValidKey; the check
        // below runs anyway.
        if (SymbolId.isValidKey(mForceOrderSymbolID, false))
        {
            mForceOrderSymbolInfo = mSymbolDataEntry.createSymbolInfo(mForceOrderSymbolID);
            if (mForceOrderSymbolInfo != null && !mForceOrderSymbolInfo.hasMarketType())
            {
                String symbolID = mForceOrderSymbolID.toUpperCase(Locale.US);
                requestSymbolInfo(symbolID, createForceOrderSymbolInfoCallback());
            }
        }
        // A blank ID makes checkSymbol return early, so no check is pending.
        checkSymbol(mForceOrderSymbolID);
        hideSuggestionList();
    }

    /**
     * When the list holds exactly one ID and the keyword equals that ID or its stripped code,
     * ignoring case, the ID's own spelling after stripLastDotSegment is returned. Any other case
     * returns the keyword unchanged.
     */
    private String resolveSymbolID(String keyword)
    {
        if (mSymbolDataEntry == null)
        {
            return keyword;
        } else
        {
            List<String> results = mSymbolDataEntry.getSymbolIDs();
            // With zero or several results the match is ambiguous, so the keyword stays as typed.
            if (results != null && results.size() == 1)
            {
                String symbolID = results.get(0);
                String tempUpperID = symbolID.toUpperCase();
                String tempUpperCode = SymbolUtils.stripLastDotSegment(tempUpperID);

                String uppCompareKeyword = keyword.toUpperCase();

                if (uppCompareKeyword.equals(tempUpperID) || uppCompareKeyword.equals(tempUpperCode))
                {
                    keyword = SymbolUtils.stripLastDotSegment(symbolID);
                }
            }
        }
        return keyword;
    }

    /**
     * Builds a query from the given code with an empty name and flags it to clear data before
     * sending it.
     */
    private void clearSymbolSearchData(String selectTitle)
    {
        SymbolQuery symbolData = TradeUtil.buildQuoteInfoFromCode(selectTitle, "");
        // The flag tells receivers to reset rather than load this symbol.
        symbolData.needClearData = true;
        notifySelectSymbol(symbolData);
    }

    /**
     * The field is stored before the category update, because updateSymbolGroupCategory guards on
     * the field but chooses by its argument.
     */
    public void setTradeType(ProductType tradeType)
    {
        mTradeType = tradeType;
        updateSymbolGroupCategory(tradeType);
    }

    /**
     * Recomputes the category so the combined stock group turns on or off.
     */
    public void setTradeTypeCombined(boolean tradeTypeCombined)
    {
        mTradeTypeCombined = tradeTypeCombined;
        updateSymbolGroupCategory(mTradeType);
    }

    /**
     * Only one listener is kept; a new call replaces it.
     */
    public void setOnEventListener(OnEventListener listener)
    {
        mOnEventListener = listener;
    }

    public void setOnAreaChangeListener(AreaChangeListener listener)
    {
        mOnAreaChangeListener = listener;
    }

    /**
     * Gets the animation callback object when a search click asks for the search animation.
     */
    public interface OnEventListener
    {
        void onSearchAnimationRequested(Object onAnimationFinisheListener);
    }

    /**
     * Only Stock, EmgStock and Oversea add the receiver. With no trade type, or with any other
     * type, the call is ignored, so setTradeType must run first. The object is cast to
     * ResultReceiver, so any other type throws ClassCastException.
     */
    public void addSelectSymbolControlCallback(Object object)
    {
        logger.debug("addSelectSymbolControlCallback, userObj={}, mTradeType={}, this={}", object, mTradeType, this);
        // Without a trade type nothing is added, and the receiver never gets results.
        if (mTradeType == null)
        {
            return;
        }

        switch (mTradeType)
        {
            case Stock:
            case EmgStock:
            case Oversea:
            {
                // Braces only scope the case; the break below ends the switch.
                addStockSelectedListener((ResultReceiver) object);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Mirrors the add rules: it is ignored when the trade type is unset or not one of the three
     * types, and the same cast applies.
     */
    public void removeSelectSymbolControlCallback(Object object)
    {
        if (mTradeType == null)
        {
            return;
        }

        switch (mTradeType)
        {
            case Stock:
            case EmgStock:
            case Oversea:
            {
                removeStockSelectedListener((ResultReceiver) object);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Kept in a CallbackList that notifySelectSymbol walks.
     */
    private void addStockSelectedListener(ResultReceiver callback)
    {
        mStockSelectedListener.addCallback(callback);
    }

    private void removeStockSelectedListener(ResultReceiver callback)
    {
        mStockSelectedListener.removeCallback(callback);
    }

    /**
     * Resets forced-order and search state, restores the broker's default area and empties the
     * list. onEditModeChanged runs it each time the mask opens, so every session starts fresh.
     */
    public void clearData()
    {
        logger.debug("clearData");

        mForceOrderResultSymbolID = "";
        mForceOrderSymbolID = "";
        mForceOrderSymbolInfo = null;
        mForceOrderParamTripleCache = null;
        mSymbolInfo = null;
        mSearchKeyword = "";
        mSymbolData = null;
        // Clearing the pick first makes the next area sheet mark the default again.
        mSelectedAreaIndex = Omits.OmitInt;
        // Pushes the default area label and listener call again.
        applyBrokerDefaultArea(mTSID);


        mIRecentGroupDropDownListData.clear();
        mSymbolDataEntry.reset();

        refreshDropDownList(true);
    }

    /**
     * Runs after each handled check reply, so the next check registers this control again through
     * ensureCheckSymbolEntry.
     */
    private void releaseCheckSymbolEntry()
    {
        if (mTradeCheckSymbolEntry != null)
        {
            mTradeCheckSymbolEntry.removeCallback(this);
            mTradeCheckSymbolEntry = null;
        }
    }

    /**
     * Only drops the reference; no callback was registered for the group entry.
     */
    private void releaseSymbolGroupEntry()
    {
        if (mSymbolGroupEntry != null)
        {
            mSymbolGroupEntry = null;
        }
    }

    /**
     * Unregisters, hides the entry and drops it, so the next session fetches and registers it
     * again.
     */
    private void releaseKeywordSearchEntry()
    {
        if (mTradeKeywordSearchEntry != null)
        {
            mTradeKeywordSearchEntry.removeCallback(this);
            mTradeKeywordSearchEntry.setVisible(false);
            mTradeKeywordSearchEntry = null;
        }
    }

    /**
     * Shows a symbol without going through search. The title goes to the text view and the
     * stripped ID to the edit text, and the ID is kept for forced-order use.
     */
    public void setSymbolText(String symbolID, String title)
    {
        // Normalized before storing, so the edit text and later checks use the same form.
        mForceOrderSymbolID = SymbolId.normalizeBaseId(symbolID);
        mSelectSymbolEditControl.setTextViewFontIndex(mFontIndex);
        mSelectSymbolEditControl.setText(title);
        mSelectSymbolEditControl.setEditTextString(SymbolUtils.stripLastDotSegment(mForceOrderSymbolID));
    }

    /**
     * Reapplies the font index before resetting the control's state.
     */
    public void refreshEditText()
    {
        mSelectSymbolEditControl.setTextViewFontIndex(mFontIndex);
        mSelectSymbolEditControl.resetState();
    }

    /**
     * Marks a check as pending, with the progress bar shown and the text not clickable, until
     * onEvent handles a matching reply. Combined mode searches both Stock and EmgStock; Oversea
     * uses the overseas search; any other type searches only itself.
     */
    private void checkSymbol(String symbolID)
    {
        if (DjHelper.isNullOrEmpty(symbolID))
        {
            return;
        }

        ensureCheckSymbolEntry();
        mCheckSymbolKeyword = symbolID;
        // These two stay set until onEvent handles a matching reply, or until the not-found path
        // hides the progress bar.
        mSelectSymbolEditControl.setProgressBarVisible(true);
        mSelectSymbolEditControl.setTextViewClickable(false);

        int isStockOrderCombine = 0;
        // Combined applies only when the current type is Stock or EmgStock, the combined flag is
        // on and both types are enabled.
        if (mTradeType == ProductType.Stock && mTradeTypeCombined && TradeUtil.isTradeTypeEnabled(ProductType.Stock)
                && TradeUtil.isTradeTypeEnabled(ProductType.EmgStock))
        {
            isStockOrderCombine = 1;
        } else if (mTradeType == ProductType.EmgStock && mTradeTypeCombined && TradeUtil.isTradeTypeEnabled(ProductType.Stock)
                && TradeUtil.isTradeTypeEnabled(ProductType.EmgStock))
        {
            isStockOrderCombine = 1;
        }

        // 一般+零股
        if (isStockOrderCombine == 1)
        {
            mTradeCheckSymbolEntry.searchSymbol(mCheckSymbolKeyword, new ProductType[]{mTradeType,
                    mTradeType == ProductType.Stock ? ProductType.EmgStock : ProductType.Stock});
        } else if (mTradeType == ProductType.Oversea)
        {
            mTradeCheckSymbolEntry.doOverseaSearch(mCheckSymbolKeyword);
        } else
        {
            mTradeCheckSymbolEntry.searchSymbol(mCheckSymbolKeyword, mTradeType);
        }
    }

    /**
     * Fetches the shared entry and registers this control as its callback; releaseCheckSymbolEntry
     * undoes both.
     */
    private void ensureCheckSymbolEntry()
    {
        if (mTradeCheckSymbolEntry == null)
        {
            mTradeCheckSymbolEntry = TradeCheckSymbolEntry.getInstance();
            mTradeCheckSymbolEntry.addCallback(this);
        }
    }

    /**
     * Fetches the shared entry, registers this control and makes the entry visible;
     * releaseKeywordSearchEntry undoes all three.
     */
    private void ensureKeywordSearchEntry()
    {
        if (mTradeKeywordSearchEntry == null)
        {
            mTradeKeywordSearchEntry = TradeKeywordSearchEntry.getInstance();
            mTradeKeywordSearchEntry.addCallback(this);
            mTradeKeywordSearchEntry.setVisible(true);
        }
    }

    /**
     * No callback is registered here, because group trees come back from requestSymbol directly.
     */
    private void ensureSymbolGroupEntry()
    {
        if (mSymbolGroupEntry == null)
        {
            mSymbolGroupEntry = TradeSymbolGroupEntry.getInstance();
        }
    }

    /**
     * Registers the entry only when it had to be fetched; an existing entry keeps its current
     * flag.
     */
    private void ensureSymbolDataEntry()
    {
        if (mSymbolDataEntry == null)
        {
            mSymbolDataEntry = AutoSuggestionControlSymbolDataEntry.getInstance();
            mSymbolDataEntry.setEventRegistered(true);
        }
    }

    /**
     * Creating both entries here makes them exist and carry the account before any search or
     * check.
     */
    public void setTradeAccount(TradeAccount tradeAccount)
    {
        ensureKeywordSearchEntry();
        mTradeKeywordSearchEntry.setTradeAccount(tradeAccount);

        ensureCheckSymbolEntry();
        mTradeCheckSymbolEntry.setTradeAccount(tradeAccount);
    }

    /**
     * Both entries get the exchange list. The category is recomputed here as well, whatever the
     * current trade type is.
     */
    public void setSupportExchIDs(List<Exchange> overseaIDs)
    {
        ensureKeywordSearchEntry();
        mTradeKeywordSearchEntry.setOverseaSupportExchIDs(overseaIDs);

        ensureCheckSymbolEntry();
        mTradeCheckSymbolEntry.setOverseaSupportExchIDs(overseaIDs);

        mOverseaSupportExchIDs = overseaIDs;
        // With a non-Oversea trade type this overrides the category until the next setTradeType or
        // setTradeTypeCombined call.
        mSymbolGroupCategory = SymbolUtils.toTradeKindForMarkets(overseaIDs);
    }

    /**
     * Passed to the receiver through createAutoSuggestionParam the next time the list shows.
     */
    public void setTopMaskExtraMargin(int extraMargin)
    {
        mTopMaskExtraMargin = extraMargin;
    }

    public void setSearchButtonBackgroundResource(int style)
    {
        if (mSelectSymbolEditControl != null)
        {
            mSelectSymbolEditControl.setSearchButtonBackgroundResource(style);
        }
    }

    /**
     * Does nothing before the edit control exists. The solid fill is a two-stop gradient of one
     * colour.
     */
    public void setSearchButtonBackgroundColor(int argb)
    {
        if (mSelectSymbolEditControl != null)
        {
            float radius = getContext().getResources().getDimensionPixelSize(AppResIds.DimenIds.dimen_auto_suggestion_control_text_view_dock_radius);
            // Radii pairs run top-left, top-right, bottom-right, bottom-left, so only the
            // right-hand corners are rounded.
            float[] rectR = new float[]{0, 0, radius, radius, radius, radius, 0, 0};

            GradientDrawable gd = new GradientDrawable(
                    GradientDrawable.Orientation.BOTTOM_TOP,
                    new int[]{argb, argb});
            gd.setShape(GradientDrawable.RECTANGLE);
            gd.setCornerRadii(rectR);
            mSelectSymbolEditControl.setSearchButtonBackground(gd);
        }
    }

    public void setSearchButtonBackground(Drawable background)
    {
        if (mSelectSymbolEditControl != null)
        {
            mSelectSymbolEditControl.setSearchButtonBackground(background);
        }
    }

    /**
     * Styles the edit control, not this layout. All four corners get the dock radius.
     */
    @Override
    public void setBackgroundColor(int argb)
    {
        if (mSelectSymbolEditControl != null)
        {
            float radius = getContext().getResources().getDimensionPixelSize(AppResIds.DimenIds.dimen_auto_suggestion_control_text_view_dock_radius);
            // Eight equal values round every corner.
            float[] rectR = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};

            GradientDrawable gd = new GradientDrawable(
                    GradientDrawable.Orientation.BOTTOM_TOP,
                    new int[]{argb, argb});
            gd.setShape(GradientDrawable.RECTANGLE);
            gd.setCornerRadii(rectR);
            mSelectSymbolEditControl.setBackgroundDrawable(gd);
        }
    }

    /**
     * Fetches the group entry before asking it for the tree.
     */
    private SymbolTree requestSymbol(DataCategory code, String id)
    {
        ensureSymbolGroupEntry();
        return mSymbolGroupEntry.requestSymbol(code, id);
    }

    /**
     * Clears the entry's keyword first. A blank keyword stops there. A keyword equal, ignoring
     * case, to the search in flight is not sent again.
     */
    private void searchKeyword(String keyword, ProductType productType)
    {
        ensureKeywordSearchEntry();
        // Cleared even when no new search follows.
        mTradeKeywordSearchEntry.clearKeyword();

        if (DjHelper.isNullOrEmpty(keyword)) // Clear Symbol Data
        {
            return;
        }
        // For example, typing "ab" while "AB" is pending sends nothing new.
        if (!keyword.equalsIgnoreCase(mSearchKeyword))
        {
            mSearchKeyword = keyword;
            AutoSuggestionEditTextController.showProgressBar();

            mTradeKeywordSearchEntry.doTradeSearch(keyword, productType, mTradeTypeCombined);
        }
    }

    /**
     * Hides the progress bar; a result with no items leaves the current rows and scroll listener
     * as they were.
     */
    private void updateDropDownListWithKeyword(OrderRecord tradeSearch)
    {
        if (tradeSearch == null)
        {
            return;
        }
        AutoSuggestionEditTextController.hideProgressBar();
        // Only non-empty results replace the rows.
        if (tradeSearch.getCount() > 0)
        {
            logger.debug("updateDropDownListViewWithKeyword, mSearchKeyword={}, tradeSearch.getItems().size={}",
                    mSearchKeyword, tradeSearch.getItems().size());
            updateSearchSymbolEntries(tradeSearch.getItems());
            if (mDropDownSuggestionList != null)
            {
                logger.debug("updateDropDownListViewWithKeyword, setOnScrollListener");
                mDropDownSuggestionList.setOnScrollListener(mScrollListener);
            }
        }
    }

    /**
     * Handles replies from the two entries this control registered with; other senders are
     * ignored.
     */
    @Override
    public void onEvent(Object sender, Object params)
    {
        logger.debug("{}, onDataUpdate, this={}, sender={}, param={}", TAG, this, sender, params);
        // Check reply: a Triple of (result ID, product type, keyword). A reply for another type or
        // keyword belongs to an older check and is dropped without changing state.
        if (sender == mTradeCheckSymbolEntry)
        {
            Triple<String, ProductType, String> paramTriple = (Triple<String, ProductType, String>) params;
            ProductType tradeType = paramTriple.get2();
            // A null type also marks the reply as not ours.
            if (tradeType == null || tradeType != mTradeType)
            {
                return;
            }
            String keyword = paramTriple.get3();
            // Exact match here, unlike the case-insensitive keyword search.
            if (DjHelper.isNullOrEmpty(keyword) || !keyword.contentEquals(mCheckSymbolKeyword))
            {
                return;
            }
            String resultSymbolID = paramTriple.get1();
            logger.debug("{}, onDataUpdate, mTradeCheckSymbolEntry, this={}, tradeType={}, resultSymbolID={}, mForceOrderResultSymbolID={}, requestSymbolKey={}",
                    TAG, this, tradeType, resultSymbolID, mForceOrderResultSymbolID, paramTriple.get3());

            // Found: the result ID becomes a SymbolInfo, filled from the local detail when it is
            // valid, and is sent to the receivers.
            if (!DjHelper.isNullOrEmpty(resultSymbolID))
            {
                mForceOrderResultSymbolID = resultSymbolID;
                mSymbolInfo = createSymbolInfo(resultSymbolID, mForceOrderSymbolInfo);
                selectSymbolFromInfo(mSymbolInfo);
            } else
            {
                // Not found: when the local detail still lacks a market type, the reply is parked
                // for the force-order callback. A valid detail re-enters onEvent with the forced
                // ID as result. Otherwise a plain query built from the forced ID is sent, so the
                // form still gets the code.
                boolean hasSymbolInfoReady;
                // Null detail means no local info was created, so this is treated as not ready.
                if (mForceOrderSymbolInfo != null)
                {
                    if (!mForceOrderSymbolInfo.hasMarketType())
                    {
                        // SymbolInfo 還沒回來，先暫存等回來再處理
                        mForceOrderParamTripleCache = paramTriple;
                        return;
                    }
                    hasSymbolInfoReady = mForceOrderSymbolInfo.isValid();
                } else
                {
                    hasSymbolInfoReady = false;
                }

                if (hasSymbolInfoReady) // 有回來SymbolInfo 但查無ID
                {
                    sendCheckSymbolSupportDataUpdate(mForceOrderSymbolInfo, paramTriple);
                } else
                {
                    mSelectSymbolEditControl.setProgressBarVisible(false);
                    SymbolQuery symbolData = TradeUtil.buildQuoteInfoFromCode(mForceOrderSymbolID, "");
                    mSymbolInfo = symbolData.symbolBaseInfo;
                    notifySelectSymbol(symbolData);
                }
            }

            // Cleanup shared by both outcomes; releasing means the next check must register again.
            releaseCheckSymbolEntry();
            mSelectSymbolEditControl.setTextViewClickable(true);
            mCheckSymbolKeyword = "";
            mForceOrderSymbolInfo = null;
            mForceOrderParamTripleCache = null;
        } else if (sender == mTradeKeywordSearchEntry)
        {
            // Keyword-search replies. Null means a reset and shows recent symbols. Search results
            // apply only when their token matches mSearchKeyword ignoring case, and the keyword is
            // then cleared. The overseas info map answers the recent-list query and has no token
            // check.
            if (params == null) // Reset
            {
                showRecentSymbols();
            } else if (params instanceof OrderRecord)
            {
                OrderRecord tradeSearch = (OrderRecord) params;
                String keyword = tradeSearch.getToken();
                // An empty token is dropped too.
                if (DjHelper.isNullOrEmpty(keyword) || !keyword.equalsIgnoreCase(mSearchKeyword))
                {
                    return;
                }
                updateDropDownListData(tradeSearch);
                mSearchKeyword = "";
            } else if (params instanceof SymbolSearchResult)
            {
                SymbolSearchResult result = (SymbolSearchResult) params;
                String keyword = result.token;
                // A null token is dropped.
                if (keyword != null && keyword.equalsIgnoreCase(mSearchKeyword))
                {
                    updateDropDownListWithItems(result.symbolSearchItemList);
                    mSearchKeyword = "";
                }
            } else if (params instanceof OverseaItemMapResult)
            {
                // Reply to queryTSInfo from showRecentSymbols; null map values are skipped before
                // the rows are built.
                OverseaItemMapResult result = (OverseaItemMapResult) params;
                Map<String, OverseaItem> overseaItemMap = result.mOverseaItemMap;

                ArrayList<OverseaItem> list = new ArrayList<>();
                for (String key : overseaItemMap.keySet())
                {
                    OverseaItem item = overseaItemMap.get(key);
                    if (item != null)
                    {
                        list.add(item);
                    }
                }
                updateDropDownListWithItems(list);
            }
        }
    }

    /**
     * Keeps the last query and passes it to each registered receiver.
     */
    private void notifySelectSymbol(SymbolQuery symbolData)
    {
        logger.debug("notifySelectSymbol, symbolData={}, mSymbolData={}", symbolData, mSymbolData);
        mSymbolData = symbolData;
        if (mStockSelectedListener != null)
        {
            logger.debug("notifySelectSymbol, mStockSelectedListener.getCallbackArray().size={}",
                    mStockSelectedListener.getCallbacks().size());
            for (ResultReceiver listener : mStockSelectedListener.getCallbacks())
            {
                listener.onResultReceived(symbolData);
            }
        }
    }

    /**
     * Errors from the entries are only logged; any pending progress state stays as it was.
     */
    @Override
    public void onEventWithData(Object sender, String message, String data)
    {
        logger.error("onDataError, errCode={}, errMsg={}", message, data);
    }

    /**
     * Verification is on whenever a search keyword is set. Otherwise it follows the recent group's
     * flag, and it is off when no group has loaded. For overseas search results, mSearchKeyword is
     * already empty when this runs, so the group's flag decides.
     */
    private boolean shouldVerifyTrade()
    {
        boolean needVerify = false;
        if (!DjHelper.isNullOrEmpty(mSearchKeyword)) // 如果有搜尋關鍵字
        {
            needVerify = true;
        } else if (mIRecentSymbolGroup != null)
        {
            needVerify = mIRecentSymbolGroup.isNeedVerifyTrade();
        }
        return needVerify;
    }


    /**
     * Called for keys requested with this control as callback. It refreshes the key and reports
     * whether the symbol lies in the active range. With verification on, an untradeable or invalid
     * symbol is removed and forces a rebuild. A rebuild rewrites all rows, then rebinds this
     * symbol's visible row.
     */
    @Override
    public void onSymbolInfoReady(String symbolID, SymbolInfoCallback callback, TradeSymbolInfo symbolInfo)
    {
        logger.debug("onSymbolInfoReady, 1, mForceOrderResultSymbolID={}, symbolId={}",
                mForceOrderResultSymbolID, symbolID);
        // The flag is read once, so a reload during this call does not change the branch.
        boolean isVerifyTrade = mSymbolDataEntry.IsNeedVerifyTrade;
        boolean isNeedUpdateView = true;
        if (isVerifyTrade)
        {
            isNeedUpdateView = updateSymbolInfos(new String[]{symbolID});
            StockDetail info = mSymbolDataEntry.getSymbolInfo(symbolID);

            logger.debug("TRACE_SYMBOLIFO_UPDATE, onSymbolInfoReady, symbolId={}, info={}, TradeUtil.showTradeUI(info)={}, info.isValid()={}",
                    symbolID, info, info != null && TradeUtil.isTradeableSymbol(info), info != null && info.isValid());
            // A null detail is kept; only a known bad detail removes the ID.
            if (info != null && !(TradeUtil.isTradeableSymbol(info) && info.isValid()))
            {
                mSymbolDataEntry.getSymbolIDs().remove(symbolID);
                isNeedUpdateView = true;
            }
        } else
        {
            isNeedUpdateView = updateSymbolInfos(new String[]{symbolID});
        }

        logger.debug("onSymbolInfoReady, symbolId={}, isNeedUpdateView={}", symbolID, isNeedUpdateView);
        // Details for rows outside the active range cause no rebuild unless a removal happened.
        if (isNeedUpdateView)
        {
            refreshDropDownList(false);
            updateDropDownListRowData(symbolID);
        }
    }

    /**
     * Rebinds the row for one ID. IDs not in the list (OmitInt) or past the count are skipped.
     */
    public void updateDropDownListRowData(String symbolID)
    {
        if (mSymbolDataEntry != null)
        {
            int startIndex = mSymbolDataEntry.indexOfSymbol(symbolID);
            logger.debug("TRACE_SYMBOLIFO_UPDATE, updateDropDownListRowData, symbolID={}, index={}, total={}",
                    symbolID, startIndex, mSymbolDataEntry.getSymbolCount());
            // The count check covers an ID removed between the lookup and this call.
            if (startIndex != Omits.OmitInt && startIndex < mSymbolDataEntry.getSymbolCount())
            {
                updateDropDownListRowView(startIndex);
            }
        }
    }

    /**
     * Maps a list index to a child of the ListView using the last first visible position. Index 12
     * with first visible 10 binds child 2. A row off screen has no child and is skipped.
     */
    public void updateDropDownListRowView(int index)
    {
        // A negative result means the row is above the screen, and getChildAt returns null for it.
        int childPosition = index - mListFirstVisiblePosition;
        View convertView = mDropDownSuggestionList.getChildAt(childPosition);

        logger.debug("TRACE_SYMBOLIFO_UPDATE, updateDropDownListRowView, view={}, position={}, total={}",
                convertView, index, mSymbolDataEntry.getSymbolCount());

        if (convertView != null)
        {
            mDropDownListAdapter.getView(index, convertView, mDropDownSuggestionList);
        }
    }

    /**
     * A null info is ignored and leaves the progress bar as it is; otherwise the bar is hidden and
     * a query built from the info is sent.
     */
    private void selectSymbolFromInfo(SymbolInfo info)
    {
        if (info == null)
        {
            return;
        }
        mSelectSymbolEditControl.setProgressBarVisible(false);
        notifySelectSymbol(TradeUtil.buildQuoteInfoFromSymbol(info.getSymbolId(), info,""));
    }

    /**
     * With verification on, a symbol whose details failed has its key refreshed and is dropped
     * from the list, and the rows are rebuilt.
     */
    @Override
    public void onSymbolInfoError(String symbolId, String errCode, String errMsg)
    {
        logger.error("TRACE_SYMBOLIFO_UPDATE, onSymbolInfoError, symbolId={}, errCode={}, errMsg={}",
                symbolId, errCode, errMsg);
        if (mSymbolDataEntry.IsNeedVerifyTrade && !DjHelper.isNullOrEmpty(symbolId))
        {
            updateSymbolInfos(new String[]{symbolId});
            mSymbolDataEntry.getSymbolIDs().remove(symbolId);
            refreshDropDownList(false);
        }
    }

    /**
     * 執行要更新的股號，並且確認 更新的資料 有沒有包含在 目前可視範圍內
     */
    protected boolean updateSymbolInfos(String[] symbolIDs)
    {
        // Callers pass one ID at a time, so the result is whether that symbol's row is in the
        // active range.
        if (symbolIDs == null || symbolIDs.length == 0)
        {
            return false;
        }
        if (mSymbolDataEntry == null)
        {
            return false;
        }

        // Only the first ID can set this, whatever the later ones are.
        boolean containActiveRefresh = false;
        for (int i = 0; i < symbolIDs.length; i++)
        {
            String symbolID = symbolIDs[i];
            int index = mSymbolDataEntry.indexOfSymbol(symbolID);
            logger.debug("TRACE_SYMBOLIFO_UPDATE, updateSymbolInfos, symbolID={}, index={}, isActiveRange={}, startIndex={}, endIndex={}",
                    symbolID, index, mSymbolDataEntry.isActiveIndex(index), mSymbolDataEntry.mActiveStart, mSymbolDataEntry.mActiveEnd);
            // OmitInt or any index outside the stored start and end is not active.
            if (mSymbolDataEntry.isActiveIndex(index))
            {
                if (i == 0) // 只看第一個是否在顯示範圍內
                {
                    containActiveRefresh = true;
                }
            }

            // A key is refreshed only when it still matches this ID.
            SymbolKey key = mSymbolDataEntry.getSymbolKey(symbolID);
            if (key != null && key.matchesSymbol(symbolID))
            {
                logger.debug("TRACE_SYMBOLIFO_UPDATE, updateSymbolInfos, symbolID={}, isMyID", symbolID);
                key.refresh();
                logger.debug("TRACE_SYMBOLIFO_UPDATE, updateSymbolInfos, symbolID={}, symbolKey={}, symbolInfo={}, symbolInfo.isReady={}, symbolInfo.isValid={}, symbolInfo.ST={}",
                        symbolID,
                        mSymbolDataEntry.getSymbolKey(symbolID),
                        mSymbolDataEntry.getSymbolKey(symbolID).getStockDetail(),
                        mSymbolDataEntry.getSymbolKey(symbolID).getStockDetail().hasMarketType(),
                        mSymbolDataEntry.getSymbolKey(symbolID).getStockDetail().isValid(),
                        mSymbolDataEntry.getSymbolKey(symbolID).getStockDetail().getMarketType()
                    );
            }
        }
        return containActiveRefresh;
    }

    /**
     * Replays a parked or empty check reply with the forced ID as result, so onEvent takes its
     * found path and builds the SymbolInfo from the valid detail. Null arguments are logged and
     * dropped.
     */
    private void sendCheckSymbolSupportDataUpdate(StockDetail symbolInfo, Triple<String, ProductType, String> paramTriple)
    {
        if (symbolInfo == null)
        {
            logger.error("sendCheckSymbolSupportDataUpdate：SymbolInfo為Null");
            return;
        }

        if (paramTriple == null)
        {
            logger.error("sendCheckSymbolSupportDataUpdate：ParamTriple為Null");
            return;
        }

        // Type and keyword are kept, so the replay passes onEvent's stale-reply checks.
        paramTriple = new Triple<>(mForceOrderSymbolID, paramTriple.get2(), paramTriple.get3());
        onEvent(mTradeCheckSymbolEntry, paramTriple);
    }

    /**
     * Replays the reply with an empty result after clearing the detail, so onEvent goes not-found
     * with no detail and sends a plain query from the forced ID.
     */
    private void sendCheckSymbolUnsupportedDataUpdate(Triple<String, ProductType, String> paramTriple)
    {
        if (paramTriple == null)
        {
            logger.error("sendCheckSymbolUnsupportedDataUpdate：ParamTriple為Null");
            return;
        }

        // Clearing first is what makes onEvent treat the detail as not ready.
        mForceOrderSymbolInfo = null;
        paramTriple = new Triple<>("", paramTriple.get2(), paramTriple.get3());
        onEvent(mTradeCheckSymbolEntry, paramTriple);
    }


    /**
     * Settles the race between the check reply and the detail reply. A null mForceOrderSymbolInfo
     * means the check already finished. With no parked reply, the check has not come back and will
     * read the stored detail. Otherwise the parked reply is replayed as supported or unsupported.
     */
    private SymbolInfoCallback createForceOrderSymbolInfoCallback()
    {
        return new SymbolInfoCallback()
        {
            @Override
            public void onSymbolInfoReady(String symbolID, SymbolInfoCallback sender, TradeSymbolInfo symbolInfo)
            {
                // State was cleared by onEvent or clearData, so this late detail is ignored.
                if (mForceOrderSymbolInfo == null)
                {
                    logger.info("createForceOrderRequestSymbolInfoCallBack_onSymbolInfoReady：已經處理過清掉資料了");
                    return;
                }

                mForceOrderSymbolInfo = symbolInfo.getStockDetail();

                // The detail is stored first, so onEvent can use it when the check arrives.
                if (mForceOrderParamTripleCache == null)
                {
                    logger.info("createForceOrderRequestSymbolInfoCallBack_onSymbolInfoReady：CheckSymbol還沒回來過 等回來再處理");
                    return;
                }

                // Validity alone decides, since a detail that has arrived is taken to carry its
                // market type.
                if (mForceOrderSymbolInfo.isValid())
                {
                    sendCheckSymbolSupportDataUpdate(mForceOrderSymbolInfo, mForceOrderParamTripleCache);
                } else
                {
                    sendCheckSymbolUnsupportedDataUpdate(mForceOrderParamTripleCache);
                }
            }

            @Override
            public void onSymbolInfoError(String symbolID, String errCode, String errMessage)
            {
                logger.error("createForceOrderRequestSymbolInfoCallBack_onSymbolInfoError：SymbolID = {} ErrorCode = {} ErrorMessage = {}",
                        symbolID, errCode, errMessage);
                // A failed detail counts as unsupported, the same as an invalid one.
                mForceOrderSymbolInfo = null;

                if (mForceOrderParamTripleCache == null)
                {
                    return;
                }
                sendCheckSymbolUnsupportedDataUpdate(mForceOrderParamTripleCache);
            }
        };
    }

    /**
     * Back key-down is never consumed, so only key-up acts.
     */
    private boolean onKeyDownBackEvent()
    {
        return false;
    }

    /**
     * Consumes Back only while the list is shown, closing it; otherwise Back passes on.
     */
    private boolean onKeyUpBackEvent()
    {
        if (mIsShowDropDownList)
        {
            hideSuggestionList();
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Registered with the event bus under CALLBACK_KEYEVENT only while a list is shown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                return onKeyDownBackEvent();
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                return onKeyUpBackEvent();
            default:
                break;
        }
        return false;
    }

    /**
     * Ties the edit control's events to this control: focus shows or hides the list, the mask
     * callback starts or ends a session, text changes search, submit forces a check and the search
     * button asks for the animation.
     */
    private AutoSuggestionEditTextControl.SuggestionEventListener createSelectSymbolEditControlEventListener()
    {
        return new AutoSuggestionEditTextControl.SuggestionEventListener()
        {
            // Last text seen, so repeat callbacks with the same text are skipped.
            private CharSequence mTextCache = "";

            // Closes the keyboard and any open list before the delayed animation request.
            @Override
            public void onSearchClick()
            {
                if (TradeKeyboardController.isKeyboardOpen()) // 模擬的原生鍵盤
                {
                    TradeKeyboardController.closeKeyboard(false);
                }


                if (AutoSuggestionEditTextController.isSuggestionListOpen())
                {
                    AutoSuggestionEditTextController.closeSuggestionList(false);
                }
                postSymbolSearch();
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count)
            {
                logger.debug("TEST_SEARCH, onSelectSymbolTextChange, s={}, mIsShowDropDownList={}",
                        text, mIsShowDropDownList);
                // CharSequence equals compares by reference unless the type overrides it, so a new
                // object with the same text may still pass.
                if (mTextCache.equals(text))
                {
                    logger.info("createSelectSymbolEditControlEventListener：文字其實沒變動卻調用onTextChanged Text = {}", text);
                    return;
                }
                mTextCache = text;

                // Outside a session the cache is updated and nothing else happens.
                if (!mIsShowDropDownList)
                {
                    return;
                }
                // Empty text shows recent symbols at once; other text is searched after the 200 ms
                // debounce.
                resetDropDownList();

                if (DjHelper.isNullOrEmpty(mSelectSymbolEditControl.getEditTextString().trim()))
                {
                    showRecentSymbols();
                } else
                {
                    postTextChange(true);
                }
            }

            // Submitting resolves the keyword through the force-order check.
            @Override
            public void onEditorSubmit(String keyword)
            {
                logger.debug("TEST_FORCE_ORDER, doForceOrderWithKeyword, keyword={}", keyword);
                forceOrderWithKeyword(keyword);
            }

            // Losing focus only asks the receiver to hide; the session ends when the mask hides.
            @Override
            public void onFocusChanged(boolean hasFocus)
            {
                if (hasFocus)
                {
                    showDropDownList();
                } else
                {
                    hideSuggestionList();
                }
            }

            // Mask shown starts a session: it sets the flag, readies the entries, clears old
            // state, then searches existing text at once or loads recent symbols with scroll
            // tracking. Mask hidden ends the session through cleanupDropDownList.
            @Override
            public void onEditModeChanged(boolean isMaskShow)
            {
                logger.debug("onMaskAnimationFinished, isMaskShow={}", isMaskShow);
                if (isMaskShow)
                {
                    mIsShowDropDownList = true;

                    ensureSymbolGroupEntry();
                    setTradeSymbolDataEntryVisible(true);
                    ensureKeywordSearchEntry();

                    // Runs after the entries are readied, because it empties the data entry they
                    // share.
                    clearData();

                    // Text left in the box, for example from setSymbolText, is searched straight
                    // away.
                    boolean needDoSearch = !DjHelper.isNullOrEmpty(mSelectSymbolEditControl.getEditTextString().trim());
                    logger.debug("onMaskAnimationFinished, isKeywordSearch={}", needDoSearch);
                    if (needDoSearch)
                    {
                        mIsInitDropDownListActiveRange = false;
                        postTextChange(false);
                    } else
                    {
                        showRecentSymbols();
                        if (mDropDownSuggestionList != null)
                        {
                            logger.debug("onMaskAnimationFinished, setOnScrollListener");
                            mDropDownSuggestionList.setOnScrollListener(mScrollListener);
                        }
                    }
                } else
                {
                    // The flag is cleared before cleanup, so text changes during cleanup no longer
                    // search.
                    mIsShowDropDownList = false;
                    cleanupDropDownList();
                }
            }

            // Left empty; the down button does nothing here.
            @Override
            public void onSelectDownClick() {
            }
        };
    }

    /**
     * Collects what the receiver needs to place and drive the list. Animation is off.
     */
    protected DropDownSettings createAutoSuggestionParam() {
        DropDownSettings settings = new DropDownSettings();
        settings.setEventListener(mSelectSymbolEditControl.getAutoSuggestionEditTextControllerEventListener());

        settings.setListAlignView(mSelectSymbolEditControl.getEditText());
        // mCustomMaskAlignView is set back to null after each showing, so a custom align view
        // applies to one showing only.
        settings.setMaskAlignView(mCustomMaskAlignView == null ?  mSelectSymbolEditControl : mCustomMaskAlignView);

        settings.setDropDownListView(mDropDownSuggestionList);

        settings.setTopMaskExtraMargin(mTopMaskExtraMargin);

        // The list shows and hides without animation.
        settings.setAnimationEnabled(false);

        return settings;
    }

    /**
     * Opens an action sheet of the broker's areas. Picking one applies it and records its index,
     * and buildAreaItems marks that index as selected next time.
     */
    private AutoSuggestionEditTextControl.ExtraBtnClickListener createExtraBtnClickListener()
    {
        return new AutoSuggestionEditTextControl.ExtraBtnClickListener()
        {
            @Override
            public void onExtraBtnClick()
            {
                ActionSheet dialog = new ActionSheet(getContext())
                        .create()
                        .setCancelable(false)
                        .setCancelOnTouchOutside(true)
                        .setTitle(getResources().getString(AppResIds.StringIds.string_select_country));

                // An unknown broker gives an empty list, so the sheet shows only its title.
                List<Pair2<String, ActionSheet.ItemColor>> items = buildAreaItems(mTSID);
                for (int i = 0; i < items.size(); i++)
                {
                    Pair2<String, ActionSheet.ItemColor> pair = items.get(i);
                    // The data passed back is the list index i, which applyArea uses as the area
                    // index.
                    dialog.addItem(pair.first, pair.second, new ActionSheet.OnItemClickListener() {
                        @Override
                        public void onItemClick2(int position, int data)
                        {
                            applyArea(mTSID, data);
                            mSelectedAreaIndex = data;
                        }
                    }, i);
                }
                dialog.show();
            }

            // Builds one label per area, with the picked or default index marked as selected.
            private List<Pair2<String, ActionSheet.ItemColor>> buildAreaItems(String tsId)
            {
                List<Pair2<String, ActionSheet.ItemColor>> results = new ArrayList<>();
                if (DjHelper.isNullOrEmpty(tsId))
                {
                    return results;
                }

                // An empty or unknown broker ID also gives no items.
                Broker branch = mBrokerConfig.brokers.get(tsId);
                if (branch == null)
                {
                    return results;
                }

                OverseaSetting oversea = branch.overseaSetting;
                if (oversea == null)
                {
                    return results;
                }
                // A broker without overseaSetting gets no items. The selected mark follows the
                // user's pick, or the default area when nothing was picked.
                for (int i = 0; i < oversea.areaList.size(); i++)
                {
                    ExchangeCodeType area = oversea.areaList.get(i);
                    Pair2<String, ActionSheet.ItemColor> item = Pair2.of(formatArea(area.name, area.shortName),
                            ActionSheet.ItemColor.Normal);
                    if (mSelectedAreaIndex == Omits.OmitInt && i == oversea.defaultArea)
                    {
                        item = Pair2.of(formatArea(area.name, area.shortName), ActionSheet.ItemColor.Selected);
                    } else if (mSelectedAreaIndex != Omits.OmitInt && i == mSelectedAreaIndex)
                    {
                        item = Pair2.of(formatArea(area.name, area.shortName), ActionSheet.ItemColor.Selected);
                    }
                    results.add(item);
                }
                return results;
            }

            // Joins the two names; "Full" and "F" give "Full (F)".
            private String formatArea(String fullname, String shortname)
            {
                return "" + fullname + " (" + shortname + ")";
            }
        };
    }

    /**
     * One listener per row, all reading the row holder's position. Overseas rows use the adapter's
     * raw items; other rows use the data entry's key at that position.
     */
    private OnClickListener createDropDownItemClickListener()
    {
        return new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Each guard logs and returns, so a failed lookup leaves the list open.
                if (mSymbolDataEntry == null)
                {
                    logger.error("onClick ： SymbolDataEntry為Null");
                    return;
                }

                if (mTradeType == null)
                {
                    logger.error("onClick ： TradeType為Null");
                    return;
                }

                Object tag = view.getTag();
                if (!(tag instanceof DropDownListAdapter.ListItemViewHolder))
                {
                    logger.error("onClick ： Tag未正確設置");
                    return;
                }

                DropDownListAdapter.ListItemViewHolder holder = (DropDownListAdapter.ListItemViewHolder) tag;
                logger.debug("onClick, position={}", holder.position);

                // Each branch returns null on failure, which the check below turns into a logged
                // no-op.
                SymbolQuery symbolData = null;
                if (mTradeType == ProductType.Oversea)
                {
                    symbolData = createOverseaChangeSymbolData(holder.position);
                } else
                {
                    symbolData = createChangeSymbolData(holder.position);
                }

                if (symbolData == null)
                {
                    logger.error("onClick ： ChangeSymbolData為Null");
                    return;
                }

                applySymbolData(symbolData);
            }

            // Uses the key at the position, or requests one for its ID. A missing key or detail
            // gives null; otherwise a query is built from the detail's code.
            private SymbolQuery createChangeSymbolData(int position)
            {
                SymbolKey key = mSymbolDataEntry.getSymbolKeyAt(position);
                if (key == null)
                {
                    // 取不到 Key 時依股號重新建立
                    key = mSymbolDataEntry.requestSymbolKey(mSymbolDataEntry.getSymbolIdAt(position),
                            TradeOrderSelectSymbolControlV2.this);
                }
                // Still null after the request means no key could be created.
                if (key == null)
                {
                    logger.warn("createDropDownSuggestionListItemClickListener ： SymbolKey創建失敗");
                    return null;
                }

                StockDetail stockDetail = key.getStockDetail();
                if (stockDetail == null)
                {
                    return null;
                }
                // Recent-list rows are tagged RECENTSYMBOL; search rows carry an empty category.
                String category = "";
                if (mSymbolDataEntry.isRecentSymbolData)
                {
                    category = "RECENTSYMBOL";
                }
                // A key without a stock detail yields no data.
                return TradeUtil.buildQuoteInfo(stockDetail.getCode(), stockDetail, category);
            }

            // Uses the raw overseas item at the position; the key is optional, and without it the
            // trade info passed on is null.
            private SymbolQuery createOverseaChangeSymbolData(int position)
            {
                if (mDropDownListAdapter == null)
                {
                    logger.error("createOverseaChangeSymbolData ： DropDownListAdapter為Null");
                    return null;
                }
                OverseaItem item = mDropDownListAdapter.getOverseaItem(position);
                if (item == null)
                {
                    logger.error("createOverseaChangeSymbolData ： OverseaItem為Null");
                    return null;
                }

                // A key at the same position is refreshed before its detail is wrapped.
                SymbolKey key = mSymbolDataEntry.getSymbolKeyAt(position);
                TradeSymbolInfo info = null;
                if (key != null)
                {
                    key.refresh();
                    info = new TradeSymbolInfo(key.getStockDetail());
                }

                String category = "";
                if (mSymbolDataEntry.isRecentSymbolData)
                {
                    category = "RECENTSYMBOL";
                }
                // The category follows the same recent-list rule as the non-overseas path.
                return TradeUtil.buildQuoteInfoWithTrade(info, item, category);
            }

            // Notifies the receivers, moves focus to the catcher view and hides the list, in that
            // order.
            private void applySymbolData(SymbolQuery symbolData)
            {
                notifySelectSymbol(symbolData);
                mSelectSymbolEditControl.requestCatcherFocus();
                hideSuggestionList();
            }
        };
    }

    /**
     * Kept with an empty body; the call has no effect.
     */
    @Deprecated
    public void setSettleState(SettleState settleState)
    {
    }

    /**
     * Kept with an empty body; the call has no effect.
     */
    @Deprecated
    public void setSettleIndex(int index)
    {
    }

    /**
     * Acts only on a connected status. It sends the pending check and the in-flight keyword search
     * again, so work started before the connection returned is retried.
     */
    private SpotConnectionManager.StatusChangeListener createIDSConnectionStatusCallback()
    {
        return new SpotConnectionManager.StatusChangeListener()
        {
            @Override
            public void onStatusChange(Object originator, String serviceName, SpotConnectionManager.SpotStatus status, ConnectionInfo reason)
            {
                // Disconnect and other non-connected states are ignored.
                if (!SpotConnectionManager.SpotStatus.isConnectedState(status))
                {
                    return;
                }

                // A non-empty check keyword means a check is still pending.
                if (!DjHelper.isNullOrEmpty(mCheckSymbolKeyword))
                {
                    ensureCheckSymbolEntry();
                    checkSymbol(mCheckSymbolKeyword);
                }

                // The search is sent directly, without clearing the entry's keyword.
                if (!DjHelper.isNullOrEmpty(mSearchKeyword) && mTradeType != null)
                {
                    ensureKeywordSearchEntry();
                    mTradeKeywordSearchEntry.doTradeSearch(mSearchKeyword, mTradeType, mTradeTypeCombined);
                }
            }
        };
    }

    /**
     * Picks the tree category for recent symbols. It returns early when no type or None is stored;
     * combined stock types share one category, Oversea switches to multi-line and uses the
     * market-based kind, and other types map by page kind.
     */
    private void updateSymbolGroupCategory(ProductType tradeType)
    {
        // The guard reads the field, while the choice below uses the argument.
        if (mTradeType == null || mTradeType == ProductType.None)
        {
            return;
        }

        // Combined here uses TradeViewHelper.isAllStockEnabled, unlike checkSymbol, which tests
        // each type itself.
        boolean isStockOrderCombine = false;

        if (tradeType == ProductType.Stock && mTradeTypeCombined && TradeViewHelper.isAllStockEnabled())
        {
            isStockOrderCombine = true;
        } else if (tradeType == ProductType.EmgStock && mTradeTypeCombined && TradeViewHelper.isAllStockEnabled())
        {
            isStockOrderCombine = true;
        }

        if (isStockOrderCombine)
        {
            mSymbolGroupCategory = DataCategory.SymbolTradeStockEmg;
        } else if (tradeType == ProductType.Oversea)
        {
            // Only ever switched on here; nothing in this class switches it off.
            setOverseaMode(true);
            mSymbolGroupCategory = SymbolUtils.toTradeKindForMarkets(mOverseaSupportExchIDs);
        } else
        {
            mSymbolGroupCategory = SymbolUtils.toTradePageKind(tradeType);
        }
    }

    /**
     * Sets the edit control and the adapter rows to the same mode, so the text box and the rows
     * match.
     */
    private void setOverseaMode(boolean isOversea)
    {
        mSelectSymbolEditControl.setMultipleLineMode(isOversea);
        mDropDownListAdapter.setMultipleLine(isOversea);
    }


    /**
     * Blank IDs are ignored. The wrapper is fetched on first use.
     */
    private void requestSymbolInfo(String symbolID, SymbolInfoCallback callback)
    {
        logger.error("{}, requestSymbolInfo, symbolID={}", TAG, symbolID);
        if (DjHelper.isNullOrEmpty(symbolID)) // Send Clear Symbol Data
        {
            return;
        }

        // Kept after the first fetch for later requests.
        if (mSymbolInfoWrapper == null)
        {
            mSymbolInfoWrapper = SymbolInfoWrapper.getInstance();
        }
        mSymbolInfoWrapper.requestSymbolInfo(symbolID, callback);
    }

    /**
     * Builds the SymbolInfo sent for a found check.
     */
    private SymbolInfo createSymbolInfo(String symbolID, StockDetail stockInfo)
    {
        // The local detail is used only when it has a market type and is valid.
        boolean isFromLocal = stockInfo != null && stockInfo.hasMarketType() && stockInfo.isValid();
        // The same ID is passed for both arguments.
        String symbolCode = TradeUtil.getParentCode(symbolID, symbolID);

        String symbolTitle = isFromLocal ?
                stockInfo.getName() :
                symbolCode;
        int quoteVersion = isFromLocal ? stockInfo.getMarketType().getVersionCode() : 0;
        int rank = isFromLocal ? stockInfo.getSubSymbolType() : 0;
        int status = isFromLocal ? AccessStatus.getStatus(stockInfo) : 0;
        int tradeDetail = isFromLocal ? stockInfo.getMarket().getType() : 0;
        // Without local data, the title is the code and the four numeric fields are 0.
        return new BaseSymbolInfo(symbolID, symbolCode, symbolTitle, quoteVersion, rank, status, tradeDetail);
    }
}
