/*
 * Builds a month-by-strike option grid inside a full-screen box and turns one tap on a cell into a
 * pick. Data arrives through setParams or updateOptionData, but nothing is laid out until the
 * right date dock has a measured width. That width is both the width of one month cell and the
 * horizontal scroll step. The month docks and the strike column are built first. Once the strike
 * rows have a height and the opening animation has ended, the call and put tables are built and
 * handed to a TradeSymbolOptionTableAdapter. scrollDocks keeps the two date docks and two tables
 * in step from the left and right month indices, and markDestroyed tears it all down; the posted
 * and layout callbacks check mIsDestroy before touching views.
 */
package com.garnebex.djcoreview.trade.symbolselect.widget.option;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcore.version.NamedItem;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.dataagent.model.ContractInfo;
import com.garnebex.djcoretrade.dataagent.model.MonthInfo;
import com.garnebex.djcoretrade.dataagent.model.OptionChain;
import com.garnebex.djcoretrade.dataagent.model.OptionSymbol;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoreview.trade.callback.TradeRefreshListener;
import com.garnebex.djcoreview.trade.symbolselect.state.SymbolSelectionData;
import com.garnebex.djcoreview.trade.symbolselect.widget.FullScreenButtonListener;
import com.garnebex.djcoreview.trade.symbolselect.widget.TradeSide;
import com.garnebex.djcoreview.view.ResourceIds;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Full-screen box for picking one option: the months run along the top (calls on the left in
 * reverse order, puts on the right), the strikes down the middle, and one tap on a call or put
 * cell picks that option and side. The picked option goes to the OnOptionSymbolSelectedListener
 * as a SymbolSelectionData.
 */
public class TradeSelectSymbolOptionOrderBox2 extends TradeSelectSymbolOptionOrderBoxBase
        implements View.OnClickListener, TradeSymbolOptionTableAdapter.OnSymbolSelectListener {

    private static final Logger logger = LoggerFactory.getLogger(TradeSelectSymbolOptionOrderBox2.class);
    /**
     * One shared theme instance; the two color pairs below are read from it when each box is
     * constructed.
     */
    private static ThemeManager mUITheme = ThemeManager.getInstance();

    /**
     * The name is the one-letter code, "C" for Call and "P" for Put.
     */
    public enum OptionType implements NamedItem {
        /**
         * getName gives the one-letter code; the cells store the enum constant itself under
         * ID_TAG4.
         */
        Call("C"),
        Put("P");

        private final String mValue;

        OptionType(String value) {
            mValue = value;
        }

        @Override
        public String getName() {
            return mValue;
        }
    }

    /**
     * Receives the option the user tapped.
     */
    public interface OnOptionSymbolSelectedListener {
        void onOptionSymbolSelected(SymbolSelectionData data);
    }

    /**
     * Told when the box is closed by its cancel button.
     */
    /** Hears the contract and the month that a swipe of the (call side's) month dock shows. */
    public interface OptionScrollItemClickListener {
        void onScrollItemClick(String contractId, String monthId);
    }

    /**
     * Called last in onCancelClick, after the full-screen and close-search listeners.
     */
    public interface OnCloseOptionOrderBoxListener {
        void onOptionOrderClosed();
    }

    /**
     * Keys under which newOptionCell stores data on each cell's button. ID_TAG3, ID_TAG4, ID_TAG5
     * and ID_TAG7 are set on every cell; ID_TAG0, ID_TAG1, ID_TAG2 and ID_TAG6 only on cells that
     * have an option.
     */
    protected final int ID_TAG0 = ResourceIds.IdRes.tag_key0;//MonthName
    protected final int ID_TAG1 = ResourceIds.IdRes.tag_key1;//MonthID
    protected final int ID_TAG2 = ResourceIds.IdRes.tag_key2;//履約價
    protected final int ID_TAG3 = ResourceIds.IdRes.tag_key3;//SellBuy
    protected final int ID_TAG4 = ResourceIds.IdRes.tag_key4;//CallPut
    protected final int ID_TAG5 = ResourceIds.IdRes.tag_key5;
    protected final int ID_TAG6 = ResourceIds.IdRes.tag_key6;//OptionSymbol
    protected final int ID_TAG7 = ResourceIds.IdRes.tag_key7;//IsShortMonthPeriod

    /** A date-dock swipe shorter than this (px) does not move the month. */
    private static final int MIN_DISTANCE = 100;
    /** Delay (ms) before the tables built invisible are shown, once they are laid out. */
    private static final int SHOW_TABLE_DELAY = 15;

    protected LayoutInflater mInflater;
    protected TextView mFullScreenTitle;
    protected RelativeLayout mProgressBarLayout;

    protected HorizontalScrollView mLeftDateDock;
    protected HorizontalScrollView mRightDateDock;
    protected ScrollView mOptionScrollView;
    protected ViewGroup mBottomCenterSubDock;
    protected HorizontalScrollView mBottomLeftSubDock;
    protected HorizontalScrollView mBottomRightSubDock;
    protected ViewGroup mSymbolSelContainer;

    /**
     * Put cells get the sell background and call cells the buy background, matching the S and B
     * sides they carry.
     */
    protected Drawable mSellBG;
    protected Drawable mBuyBG;
    /**
     * The color of the at-the-money strike; GeneralTextColorPair restores the previous one when it
     * moves.
     */
    protected ColorPair AtmExecuriseColorPair = mUITheme.getUiColor(ResourceIds.ColorIds.color_TRA_OptionStrikePriceYellow);
    protected ColorPair GeneralTextColorPair = mUITheme.getUiColor(ResourceIds.ColorIds.color_TRA_SelectBoxGeneralText);

    protected OnOptionSymbolSelectedListener mOnOptionSymbolSelectedListener;
    protected OnCloseOptionOrderBoxListener mOnCloseOptionOrderBoxListener;
    protected OptionScrollItemClickListener mOptionScrollItemClickListener;
    protected FullScreenButtonListener mOnFOTradeSelectBoxFullScreenButtonClickListener;
    /**
     * Called on cancel only when no full-screen listener is set; the FO-menu one below is called
     * either way.
     */
    protected TradeRefreshListener mOnFutureOrderBoxCloseListener;
    protected TradeRefreshListener mOnFutureOrderBoxCloseListenerForFOMenu;

    /**
     * Replaced on each table build, and cleared before the replacement and on destroy.
     */
    protected TradeSymbolOptionTableAdapter mTableAdapter;

    /** Cell taps pick an option only while this is set; cleared once an option is picked. */
    protected boolean mIsSelectorEnabled = true;
    /**
     * Set once the date docks and strike column are built for the current data; while it is false,
     * the first layout of the right dock replays updateOptionData.
     */
    protected boolean mIsGenUIReady = false;
    /**
     * Set by a drag on the strike list, and cleared by refresh.
     */
    protected boolean mIsScrolled = false;

    private List<OptionChain> mOptionDataList;
    private ContractInfo mContractInfo;
    private List<MonthInfo> mMonthList;
    /**
     * Strike text to its row index in the center column, refilled by genBottomCenterDock; a
     * repeated strike keeps its last row.
     */
    private final Map<String, Integer> mAtmExercisePositionMap = new LinkedHashMap<>();

    /**
     * Number of months, which is the upper bound for swipes.
     */
    protected int mTabCount = 0;
    protected int mItemHeight = 0;
    /**
     * Split 15 above and 15 below each option cell, so a cell plus its margins is as tall as one
     * strike row.
     */
    protected int mItemHeightTotalMargin = 30;
    /**
     * Width of the right date dock, and so the width of every month label and option cell.
     */
    protected int mRightDateDockWidth = 0;
    /**
     * Both steps equal mRightDateDockWidth once built, so index times step is the pixel offset of
     * that month's column.
     */
    protected int mDateScrollOffset = 0;
    protected int mBottomScrollOffset = 0;
    /**
     * Month positions shown on each side; the left index counts in the reversed order of the left
     * dock and call table.
     */
    protected int mLeftScrollIndex = 0;
    protected int mRightScrollIndex = 0;
    /**
     * Taken from the contract info on each updateOptionData, and restored by resetScrollIndex.
     */
    private int mDefaultMonthIndex = 0;
    /**
     * Row of the strike currently colored as at-the-money; scrollToAtmExercise scrolls to it.
     */
    private int mAtmExercisePosition = 0;
    private float mLeftActionDownX;
    private float mRightActionDownX;

    public TradeSelectSymbolOptionOrderBox2(Context context) {
        this(context, null);
    }

    public TradeSelectSymbolOptionOrderBox2(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater = LayoutInflater.from(context);
        // Runs after super so the base fields it assigns exist, and builds the whole view tree at
        // construction.
        initView();
    }

    /**
     * The layout inflated into the box; subclasses give their own.
     */
    protected int getLayoutRes() {
        return ResourceIds.LayoutIds.layout_trade_select_symbol_option_m_order_box;   // the multi-option box's layout holds the same views
    }

    private void initView() {
        // The layout goes in first; every findViewById below depends on it.
        mInflater.inflate(getLayoutRes(), this);
        setBackgroundColor(Color.BLACK);

        mFullScreenTitle = (TextView) findViewById(ResourceIds.IdRes.id_trade_select_symbol_fullscreen_title);
        mFullScreenBackBtn = (ViewGroup) findViewById(ResourceIds.IdRes.id_trade_select_symbol_fullscreen_back_btn_dock);
        mFullScreenCompleteBtn = findViewById(ResourceIds.IdRes.id_trade_select_symbol_fullscreen_complete_btn);
        mFullScreenResetBtn = findViewById(ResourceIds.IdRes.id_trade_select_symbol_fullscreen_reset_btn);
        mFullScreenSelectorContainer = (ViewGroup) findViewById(ResourceIds.IdRes.id_trade_select_symbol_fullscreen_title_container);
        mFullScreenCancelBtn = (ViewGroup) findViewById(ResourceIds.IdRes.id_trade_select_symbol_fullscreen_cancel_btn);
        mProgressBarLayout = (RelativeLayout) findViewById(ResourceIds.IdRes.id_trade_symbol_option_m_progressbar);

        mLeftDateDock = (HorizontalScrollView) findViewById(ResourceIds.IdRes.id_trade_symbol_search_optionM_left_date_dock);
        mRightDateDock = (HorizontalScrollView) findViewById(ResourceIds.IdRes.id_trade_symbol_search_optionM_right_date_dock);
        mOptionScrollView = (ScrollView) findViewById(ResourceIds.IdRes.id_trade_symbol_search_optionM_scrollview);
        mBottomCenterSubDock = (ViewGroup) findViewById(ResourceIds.IdRes.id_trade_symbol_search_fulloption_bottom_center_subdock);
        mBottomLeftSubDock = (HorizontalScrollView) findViewById(ResourceIds.IdRes.id_trade_symbol_search_fulloption_bottom_left_subdock);
        mBottomRightSubDock = (HorizontalScrollView) findViewById(ResourceIds.IdRes.id_trade_symbol_search_fulloption_bottom_right_subdock);
        mSymbolSelContainer = (FrameLayout) findViewById(ResourceIds.IdRes.id_trade_symbol_sel_container);
        mSymbolSelBoxView = findViewById(ResourceIds.IdRes.id_trade_symbol_sel_optionM);

        mSellBG = getResources().getDrawable(ResourceIds.DrawableRes.bg_trade_order_box_future_m_sell_button);
        mBuyBG = getResources().getDrawable(ResourceIds.DrawableRes.bg_trade_order_box_future_m_buy_button);

        // The dock width is known only after the first layout; data given before that is kept by
        // updateOptionData and laid out here once the width is measured.
        mRightDateDock.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // A layout after destroy, or after the dock reference is dropped, does nothing.
                if (mIsDestroy || mRightDateDock == null) {
                    return;
                }
                if (mRightDateDock.getWidth() > 0) {
                    mRightDateDockWidth = mRightDateDock.getWidth();
                    // Removed after the first nonzero width, so later layouts neither change the
                    // width nor rebuild.
                    ViewUtils.removeOnGlobalLayoutListener(mRightDateDock, this);
                    if (!mIsGenUIReady && mOptionDataList != null && mContractInfo != null) {
                        updateOptionData(mOptionDataList, mContractInfo);
                    }
                }
            }
        });

        // Must follow the lookups above, since it sets touch listeners directly on the docks and
        // the strike scroll view.
        initDateDockTouch();
        bindCancelClick();
        bindBackClick();
        bindSelectorClick();
        hideCompleteAndResetButtons();
        setCancelButtonVisible(true);
    }

    protected void bindCancelClick() {
        initCancelButton();
    }

    protected void bindBackClick() {
        if (mFullScreenBackBtn != null) {
            mFullScreenBackBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleBackPress();
                }
            });
        }
    }

    /**
     * A tap on the title area shows the symbol (group) list in place of the option table.
     */
    protected void bindSelectorClick() {
        if (mFullScreenSelectorContainer != null) {
            mFullScreenSelectorContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSymbolSelListView != null) {
                        showSymbolListView(true);
                    }
                }
            });
        }
    }

    /**
     * One tap picks the option here, so the complete and reset buttons of the multi-leg box are
     * not shown.
     */
    protected void hideCompleteAndResetButtons() {
        if (mFullScreenCompleteBtn != null) {
            mFullScreenCompleteBtn.setVisibility(INVISIBLE);
        }
        if (mFullScreenResetBtn != null) {
            mFullScreenResetBtn.setVisibility(INVISIBLE);
        }
    }

    /**
     * Enables or disables picking from the call and put tables.
     */
    protected void setSelectorEnabled(boolean enabled) {
        // The flag gates onClick, and setGroupEnabled also changes the enabled state of both
        // tables' views.
        mIsSelectorEnabled = enabled;
        setGroupEnabled(mBottomLeftSubDock, enabled);
        setGroupEnabled(mBottomRightSubDock, enabled);
    }

    /**
     * Only the pick listener; swipe events need setOnTradeSymbolSelectedListener with a listener
     * that implements both interfaces.
     */
    public void setOnOptionSymbolSelectedListener(OnOptionSymbolSelectedListener listener) {
        mOnOptionSymbolSelectedListener = listener;
    }

    public void setOnCloseOptionOrderBoxListener(OnCloseOptionOrderBoxListener listener) {
        mOnCloseOptionOrderBoxListener = listener;
    }

    @Override
    public void setOnFOTradeSelectBoxFullScreenButtonClickListener(FullScreenButtonListener listener) {
        mOnFOTradeSelectBoxFullScreenButtonClickListener = listener;
    }

    public void setFullScreenTitle(String title) {
        // A null or empty title leaves both the title and the progress bar as they are; otherwise
        // the bar shows until buildOptionTables hides it once the tables appear.
        if (mFullScreenTitle != null && !DjHelper.isNullOrEmpty(title)) {
            mFullScreenTitle.setText(title);
            showProgressBar(true);
        }
    }

    /**
     * Lays out the months and strikes of the contract; the call and put tables follow once the
     * strike rows have a height and the opening animation has ended.
     */
    public void updateOptionData(List<OptionChain> dataList, ContractInfo contractInfo) {
        mOptionDataList = dataList;
        mContractInfo = contractInfo;
        // The data is kept even when nothing can be built yet, so the layout listener in initView
        // can replay it once the width is known; a null list or contract info leaves the box
        // unready.
        if (mRightDateDockWidth <= 0 || dataList == null || contractInfo == null) {
            mIsGenUIReady = false;
            return;
        }
        // Read before genDateScrollbar, whose resetScrollIndex uses it.
        mDefaultMonthIndex = contractInfo.getDefaultMonthIndex();
        genDateScrollbar(contractInfo.getMonthsList());
        genBottomCenterDock(contractInfo.getAtmExercise(), dataList);
        mIsGenUIReady = true;
    }

    /**
     * Marks the at-the-money strike and scrolls to it unless the user has scrolled the list.
     */
    public void updateSymbol(String atmExercise) {
        if (mBottomCenterSubDock == null || DjHelper.isNullOrEmpty(atmExercise)) {
            return;
        }
        Integer position = mAtmExercisePositionMap.get(atmExercise);
        // A strike not in the current chain changes neither the color nor the scroll.
        if (position == null) {
            return;
        }
        // The old at-the-money row goes back to the general color before the new one is marked.
        setStrikeColor(mAtmExercisePosition, GeneralTextColorPair);
        mAtmExercisePosition = position;
        setStrikeColor(mAtmExercisePosition, AtmExecuriseColorPair);
        if (!mIsScrolled) {
            scrollToAtmExercise();
        }
    }

    /**
     * Back to the default months and the at-the-money strike, with picking enabled again.
     */
    public void refresh() {
        // Cleared first so this and later at-the-money updates scroll the list again.
        mIsScrolled = false;
        setSelectorEnabled(true);
        // Before any months are built only the flags change; there is nothing to scroll.
        if (mMonthList == null) {
            return;
        }
        resetScrollIndex();
        scrollDocks();
        scrollToAtmExercise();
    }

    /**
     * Tears the box down; hide does the same.
     */
    public void release() {
        markDestroyed();
    }

    @Override
    public void setOptionAtmExercise(String atmExercise) {
        updateSymbol(atmExercise);
    }

    /**
     * Title, chain list, contract info and the symbol list view, in that order. The list view is
     * added to the container only while it has no parent.
     */
    @Override
    public void setParams(Object... params) {
        // The casts throw ClassCastException if the caller passes the four values in another order
        // or type.
        setFullScreenTitle((String) params[0]);
        updateOptionData((List<OptionChain>) params[1], (ContractInfo) params[2]);
        mSymbolSelListView = (View) params[3];
        // The list view starts hidden; a tap on the title area shows it (see bindSelectorClick).
        showSymbolListView(false);
        // addView needs a view without a parent, so a list view already attached, for example by
        // an earlier setParams, is left where it is.
        if (mSymbolSelListView.getParent() == null) {
            mSymbolSelContainer.addView(mSymbolSelListView);
        }
    }

    @Override
    public void setCloseTradeSymbolSearchListener(TradeRefreshListener listener) {
        mOnFutureOrderBoxCloseListener = listener;
    }

    @Override
    public void setCloseTradeSymbolSearchListenerForFOMenu(TradeRefreshListener listener) {
        mOnFutureOrderBoxCloseListenerForFOMenu = listener;
    }

    @Override
    public void setOnTradeSymbolSelectedListener(Object listener) {
        // The cast throws for a listener of any other non-null type; one that also implements
        // OptionScrollItemClickListener gets right-dock swipe events as well.
        mOnOptionSymbolSelectedListener = (OnOptionSymbolSelectedListener) listener;
        if (listener instanceof OptionScrollItemClickListener) {
            mOptionScrollItemClickListener = (OptionScrollItemClickListener) listener;
        }
    }

    /**
     * The side of the pick comes from the tapped cell, so a preset trade side is not kept.
     */
    @Override
    public void setFutureTradeMode(TradeSide tradeMode) {
    }

    /**
     * The box is given its data through setParams and updateOptionData, so it keeps no service,
     * group or trade type.
     */
    @Override
    public void setTradeType(ProductType tradeType) {
    }

    @Override
    public void setISymbolSvc(DataManager dataManager) {
    }

    @Override
    public void setGroupId(String groupId) {
    }

    @Override
    public void hide() {
        markDestroyed();
    }

    /**
     * The cancel button closes the box through whoever opened it, and the group menu with it.
     */
    @Override
    protected void onCancelClick() {
        // The full-screen listener, when set, replaces the close-search listener; the FO-menu
        // listener and the close listener are called in either case.
        if (mOnFOTradeSelectBoxFullScreenButtonClickListener != null) {
            mOnFOTradeSelectBoxFullScreenButtonClickListener.onCancelBtnClick();
        } else if (mOnFutureOrderBoxCloseListener != null) {
            mOnFutureOrderBoxCloseListener.refresh();
        }
        if (mOnFutureOrderBoxCloseListenerForFOMenu != null) {
            mOnFutureOrderBoxCloseListenerForFOMenu.refresh();
        }
        if (mOnCloseOptionOrderBoxListener != null) {
            mOnCloseOptionOrderBoxListener.onOptionOrderClosed();
        }
    }

    @Override
    public void onClick(View v) {
        // Taps are dropped after a pick, and before the tables and adapter exist.
        if (!mIsSelectorEnabled || mTableAdapter == null) {
            return;
        }
        // The adapter reads the cell's tags; this box is its select listener (set in
        // buildOptionTables), which is how picks reach onSymbolSelect.
        mTableAdapter.onOptionClicked(v);
    }

    /**
     * One pick per opening: the tables stay disabled until refresh.
     */
    @Override
    public void onSymbolSelect(TradeSymbolOptionTableAdapter.OptionOrderInfo info) {
        // A pick without a product leaves picking enabled.
        if (info.mFullProduct == null) {
            return;
        }
        // Disabled before the listener is told, so a second tap during its handling is ignored.
        setSelectorEnabled(false);

        // The navigation node and list ids both take the contract id; the option itself is named
        // only by its symbol id.
        SymbolQuery query = new SymbolQuery();
        query.navNodeID = mContractInfo.getCtrId();
        query.listID = mContractInfo.getCtrId();
        query.symbolBaseInfo = new TradeSymbolInfo(info.mFullProduct.getSymbolId());

        SymbolSelectionData data = new SymbolSelectionData();
        data.setChangeSymbolData(query);
        data.setMonthid(info.mMonthId);
        // The side comes from the tapped cell: calls carry B and puts carry S (see
        // buildCallButtons and buildPutButtons).
        data.setBSType(info.mBuySellType);

        if (mOnOptionSymbolSelectedListener != null) {
            mOnOptionSymbolSelectedListener.onOptionSymbolSelected(data);
        }
    }

    @Override
    protected void markDestroyed() {
        super.markDestroyed();
        // Each dock is emptied and every view, data and listener reference dropped; later
        // callbacks check mIsDestroy or null before using them.
        if (mTableAdapter != null) {
            mTableAdapter.clear();
            mTableAdapter = null;
        }
        if (mLeftDateDock != null) {
            // Touch listeners are removed too, since their closures refer to this box.
            mLeftDateDock.setOnTouchListener(null);
            mLeftDateDock.removeAllViews();
            mLeftDateDock = null;
        }
        if (mRightDateDock != null) {
            mRightDateDock.setOnTouchListener(null);
            mRightDateDock.removeAllViews();
            mRightDateDock = null;
        }
        if (mBottomLeftSubDock != null) {
            mBottomLeftSubDock.removeAllViews();
            mBottomLeftSubDock = null;
        }
        if (mBottomRightSubDock != null) {
            mBottomRightSubDock.removeAllViews();
            mBottomRightSubDock = null;
        }
        if (mBottomCenterSubDock != null) {
            mBottomCenterSubDock.removeAllViews();
            mBottomCenterSubDock = null;
        }
        mOptionScrollView = null;
        mProgressBarLayout = null;
        mFullScreenTitle = null;
        mFullScreenBackBtn = null;
        mFullScreenCompleteBtn = null;
        mFullScreenResetBtn = null;
        mOnOptionSymbolSelectedListener = null;
        mOnCloseOptionOrderBoxListener = null;
        mOnFOTradeSelectBoxFullScreenButtonClickListener = null;
        mOnFutureOrderBoxCloseListener = null;
        mOnFutureOrderBoxCloseListenerForFOMenu = null;
        mAtmExercisePositionMap.clear();
        mOptionDataList = null;
        mContractInfo = null;
        mMonthList = null;
        mSellBG = null;
        mBuyBG = null;
    }

    @SuppressWarnings("deprecation")
    protected void setButtonBackground(ImageButton imageButton, Drawable background) {
        // Protected so a subclass can style the cell buttons another way.
        ViewUtils.setBackground(imageButton, background);
    }

    private void showProgressBar(boolean show) {
        if (mProgressBarLayout != null) {
            // INVISIBLE keeps the bar's space in the layout.
            mProgressBarLayout.setVisibility(show ? VISIBLE : INVISIBLE);
        }
    }

    /**
     * The left dock lists the months in reverse, so the default month sits at size - 1 - default
     * there.
     */
    private void resetScrollIndex() {
        // Example: 4 months with default index 1 give left index 4 - 1 - 1 = 2, where the reversed
        // left dock holds month 1, and right index 1.
        mLeftScrollIndex = mMonthList.size() - mDefaultMonthIndex - 1;
        mRightScrollIndex = mDefaultMonthIndex;
    }

    /**
     * Every dock scrolls from its side's index, so a date dock and its table always show the same
     * month.
     */
    private void scrollDocks() {
        if (mLeftDateDock != null) {
            // Example: with a 300 px dock and right index 2, the right dock and put table both
            // scroll to x = 600.
            mLeftDateDock.scrollTo(mLeftScrollIndex * mDateScrollOffset, 0);
        }
        if (mRightDateDock != null) {
            mRightDateDock.scrollTo(mRightScrollIndex * mDateScrollOffset, 0);
        }
        if (mBottomLeftSubDock != null) {
            mBottomLeftSubDock.scrollTo(mLeftScrollIndex * mBottomScrollOffset, 0);
        }
        if (mBottomRightSubDock != null) {
            mBottomRightSubDock.scrollTo(mRightScrollIndex * mBottomScrollOffset, 0);
        }
    }

    /**
     * A swipe on a date dock moves that side one month, and its table with it; the docks do not
     * scroll by themselves.
     */
    private void initDateDockTouch() {
        // Once the user drags the strike list, at-the-money updates no longer scroll it.
        mOptionScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    mIsScrolled = true;
                }
                // Returning false lets the scroll view handle the drag as usual.
                return false;
            }
        });
        mLeftDateDock.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // The down position is kept so the lift can measure the swipe.
                    mLeftActionDownX = event.getX();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The delta is down minus up x, so a finger moving left gives a positive
                    // value.
                    mLeftScrollIndex = swipeIndex(mLeftScrollIndex, mLeftActionDownX - event.getX());
                    scrollDocks();
                }
                // Returning true consumes every event, so the dock moves only through scrollDocks.
                return true;
            }
        });
        mRightDateDock.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mRightActionDownX = event.getX();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mRightScrollIndex = swipeIndex(mRightScrollIndex, mRightActionDownX - event.getX());
                    scrollDocks();
                    // Fired on every lift, even when the index did not change, with the month the
                    // right dock now shows.
                    if (mOptionScrollItemClickListener != null && mContractInfo != null) {
                        mOptionScrollItemClickListener.onScrollItemClick(mContractInfo.getCtrId(), mMonthList.get(mRightScrollIndex).getMonthId());
                    }
                }
                return true;
            }
        });
    }

    /**
     * A finger moving left (positive delta) shows the next month, moving right the previous one;
     * the index stays within the months.
     */
    private int swipeIndex(int index, float deltaX) {
        // Example: down at 400 and up at 250 give 150, which moves one month; down at 400 and up
        // at 320 give 80, which leaves the index as it is.
        if (Math.abs(deltaX) <= MIN_DISTANCE) {
            return index;
        }
        // At the last month (mTabCount - 1) a further left swipe stops; the same holds for right
        // swipes at month 0.
        if (deltaX > 0 && index < mTabCount - 1) {
            return index + 1;
        }
        if (deltaX < 0 && index > 0) {
            return index - 1;
        }
        return index;
    }

    /**
     * Records the months and builds both date docks, one label per month at the dock's width.
     */
    private void genDateScrollbar(List<MonthInfo> monthsList) {
        mMonthList = monthsList;
        mTabCount = monthsList.size();
        // Each label is as wide as the dock, so one month fills the dock and one dock width is one
        // step.
        mDateScrollOffset = mRightDateDockWidth;

        LinearLayout rightTable = new LinearLayout(getContext());
        LinearLayout leftTable = new LinearLayout(getContext());
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(mRightDateDockWidth, RelativeLayout.LayoutParams.MATCH_PARENT);

        for (MonthInfo monthInfo : monthsList) {
            TextView date = (TextView) mInflater.inflate(ResourceIds.LayoutIds.layout_trade_select_symbol_option_order_box_date, null);
            date.setText(monthInfo.getMonthId());
            date.setLayoutParams(p);
            rightTable.addView(date);
        }
        // Reversed for the left dock, matching the call table's column order.
        for (int i = monthsList.size() - 1; i >= 0; i--) {
            TextView date = (TextView) mInflater.inflate(ResourceIds.LayoutIds.layout_trade_select_symbol_option_order_box_date, null);
            date.setText(monthsList.get(i).getMonthId());
            date.setLayoutParams(p);
            leftTable.addView(date);
        }
        // Old labels are removed, so a new updateOptionData replaces the months instead of adding
        // to them.
        mRightDateDock.removeAllViews();
        mLeftDateDock.removeAllViews();
        mRightDateDock.addView(rightTable);
        mLeftDateDock.addView(leftTable);
        resetScrollIndex();
        // scrollTo has no effect until the new children are laid out.
        post(new Runnable() {
            @Override
            public void run() {
                if (!mIsDestroy) {
                    scrollDocks();
                }
            }
        });
    }

    /**
     * One strike label per chain row, in the order of the list.
     */
    private void genBottomCenterDock(String atmExercise, List<OptionChain> optionList) {
        mBottomCenterSubDock.removeAllViews();
        // Both are reset, so a chain without the at-the-money strike leaves row 0 as the target,
        // uncolored.
        mAtmExercisePositionMap.clear();
        mAtmExercisePosition = 0;
        for (int i = 0; i < optionList.size(); i++) {
            ViewGroup rowOpt = (ViewGroup) mInflater.inflate(ResourceIds.LayoutIds.layout_trade_select_symbol_option_order_box_row_exercise, null);
            TextView exerciseView = (TextView) rowOpt.findViewById(ResourceIds.IdRes.id_trade_select_symbol_option_exercise);
            OptionChain optionChain = optionList.get(i);
            exerciseView.setText(optionChain.getExercise());
            // The label is detached from the inflated row first, because a view that has a parent
            // cannot be added to another; only the text view goes into the column.
            rowOpt.removeView(exerciseView);
            mBottomCenterSubDock.addView(exerciseView);
            mAtmExercisePositionMap.put(optionChain.getExercise(), i);
            if (optionChain.getExercise().equals(atmExercise)) {
                mAtmExercisePosition = i;
                exerciseView.setTextColor(AtmExecuriseColorPair.foreground);
            }
        }
        // Row height is known only after layout: it is the scroll step, and minus the margins the
        // height of the option cells; the tables are built after that.
        mBottomCenterSubDock.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mIsDestroy || mBottomCenterSubDock == null) {
                    return;
                }
                // Waits until the first row has a real height, since the step and the cell height
                // derive from it.
                if (mBottomCenterSubDock.getChildCount() > 0 && mBottomCenterSubDock.getChildAt(0).getHeight() > 0) {
                    ViewUtils.removeOnGlobalLayoutListener(mBottomCenterSubDock, this);
                    mScrollItemHeight = mBottomCenterSubDock.getChildAt(0).getHeight();
                    // Example: a 90 px row gives 60 px cells, plus 15 px margins above and below.
                    mItemHeight = mScrollItemHeight - mItemHeightTotalMargin;
                    waitAnimationThenBuild();
                }
            }
        });
    }

    /**
     * Waits off the UI thread for the opening animation to end, then builds the tables on the UI
     * thread.
     */
    private void waitAnimationThenBuild() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocks this worker thread on mAnimationNotify until mIsAnimationEnd or
                // mIsDestroy is true; the loop rechecks after every wake-up.
                synchronized (mAnimationNotify) {
                    try {
                        while (!mIsAnimationEnd && !mIsDestroy) {
                            mAnimationNotify.wait();
                        }
                    } catch (InterruptedException e) {
                        // An interrupt restores the flag and still goes on to post the build,
                        // which checks mIsDestroy itself.
                        Thread.currentThread().interrupt();
                    }
                }
                // The tables are built through post, so the view work runs on the UI thread.
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Destroy in the meantime nulls this data, so the check stops a build on a
                        // torn-down box.
                        if (!mIsDestroy && mOptionDataList != null && mMonthList != null) {
                            buildOptionTables(mOptionDataList, mMonthList);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * The put side is built first because it sets the column scroll step the call side uses.
     */
    private void buildOptionTables(List<OptionChain> chainList, List<MonthInfo> monthInfoList) {
        // Both builds replace the previous tables, so a rebuild does not stack them.
        buildPutButtons(chainList, monthInfoList);
        buildCallButtons(chainList, monthInfoList);
        if (mTableAdapter != null) {
            mTableAdapter.clear();
        }
        // The adapter empties its month list on clear, so it gets its own copy.
        mTableAdapter = new TradeSymbolOptionTableAdapter(new ArrayList<>(monthInfoList),
                (TableLayout) mBottomLeftSubDock.getChildAt(0),
                (TableLayout) mBottomRightSubDock.getChildAt(0), getContext());
        mTableAdapter.setOnSymbolSelectListener(this);
        // The tables stay invisible until this run, which scrolls them to the docks' months first,
        // so they appear already in place.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mIsDestroy) {
                    return;
                }
                if (mBottomLeftSubDock.getChildAt(0) != null) {
                    mBottomLeftSubDock.getChildAt(0).setVisibility(VISIBLE);
                }
                if (mBottomRightSubDock.getChildAt(0) != null) {
                    mBottomRightSubDock.getChildAt(0).setVisibility(VISIBLE);
                }
                scrollDocks();   // the tables to the months the date docks show
                scrollToAtmExercise();
                showProgressBar(false);
            }
        }, SHOW_TABLE_DELAY);
    }

    /**
     * One row per strike, months from last to first so the calls mirror the puts.
     */
    protected void buildCallButtons(List<OptionChain> chainList, List<MonthInfo> monthInfoList) {
        // Emptied first, so the new TableLayout is child 0, which the adapter and scrollDocks use.
        mBottomLeftSubDock.removeAllViews();
        TableLayout callContent = new TableLayout(getContext());
        for (OptionChain optionChain : chainList) {
            TableRow tableRow = new TableRow(getContext());
            // Example: with 3 months, the columns are months 2, 1, 0, the order of the left dock,
            // so one left index scrolls both to the same month.
            for (int i = monthInfoList.size() - 1; i >= 0; i--) {
                MonthInfo monthInfo = monthInfoList.get(i);
                tableRow.addView(newOptionCell(optionChain, monthInfo, optionChain.getCallProduct(monthInfo.getMonthId()),
                        OrderSide.B, OptionType.Call, mBuyBG));
            }
            callContent.addView(tableRow);
        }
        callContent.setVisibility(INVISIBLE);
        mBottomLeftSubDock.addView(callContent);
    }

    protected void buildPutButtons(List<OptionChain> chainList, List<MonthInfo> monthInfoList) {
        mBottomRightSubDock.removeAllViews();
        // The column step equals the cell width, so index times step lands exactly on a month
        // column.
        mBottomScrollOffset = mRightDateDockWidth;
        TableLayout putContent = new TableLayout(getContext());
        for (OptionChain optionChain : chainList) {
            TableRow tableRow = new TableRow(getContext());
            // Each put row carries its strike text as its tag.
            tableRow.setTag(optionChain.getExercise());
            for (MonthInfo monthInfo : monthInfoList) {
                tableRow.addView(newOptionCell(optionChain, monthInfo, optionChain.getPutProduct(monthInfo.getMonthId()),
                        OrderSide.S, OptionType.Put, mSellBG));
            }
            putContent.addView(tableRow);
        }
        putContent.setVisibility(INVISIBLE);
        mBottomRightSubDock.addView(putContent);
    }

    /**
     * A cell one month wide; an existing option gets the tags TradeSymbolOptionTableAdapter reads
     * and a click listener, a missing one an empty, unclickable button.
     */
    private View newOptionCell(OptionChain optionChain, MonthInfo monthInfo, OptionSymbol optionSymbol,
                               OrderSide side, OptionType type, Drawable background) {
        // One month wide and mItemHeight tall; the margins below bring the cell up to the full
        // strike-row height, so the three columns line up.
        TableRow.LayoutParams cellParam = new TableRow.LayoutParams(mRightDateDockWidth, mItemHeight);
        cellParam.setMargins(0, mItemHeightTotalMargin / 2, 0, mItemHeightTotalMargin / 2);
        FrameLayout cell = new FrameLayout(getContext());
        cell.setLayoutParams(cellParam);

        ImageButton button = new ImageButton(getContext());
        button.setTag(ID_TAG3, side);
        button.setTag(ID_TAG4, type);
        button.setTag(ID_TAG5, false);
        // A missing option gets no listener and no background, so a tap on it never reaches
        // onClick.
        if (optionSymbol != null) {
            button.setTag(ID_TAG0, monthInfo.getMonthName());
            button.setTag(ID_TAG1, monthInfo.getMonthId());
            button.setTag(ID_TAG2, optionChain.getExercise());
            button.setTag(ID_TAG6, optionSymbol);
            button.setTag(ID_TAG7, monthInfo.isShortPeriod());
            setButtonBackground(button, background);
            button.setOnClickListener(this);
        } else {
            button.setTag(ID_TAG7, false);
            setButtonBackground(button, null);
        }
        // The button fills the cell's width at the cell height.
        button.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mItemHeight));
        cell.addView(button);
        return cell;
    }

    /**
     * Recolors one strike label by its row index.
     */
    private void setStrikeColor(int position, ColorPair color) {
        View view = mBottomCenterSubDock.getChildAt(position);
        // getChildAt returns null for an index out of range, so a bad position, or a null color,
        // does nothing.
        if (view instanceof TextView && color != null) {
            ((TextView) view).setTextColor(color.foreground);
        }
    }

    /**
     * Centers the at-the-money row in the list, once the rows have a height.
     */
    private void scrollToAtmExercise() {
        // Before the rows have a height there is no step, so nothing scrolls.
        if (mOptionScrollView == null || mScrollItemHeight <= 0) {
            return;
        }
        // Puts the row's top edge at the middle of the view. Example: 90 px rows, row 10 and a 600
        // px view give 900 - 300 = 600, while row 2 gives -120, clamped to 0 below.
        final int y = mScrollItemHeight * mAtmExercisePosition - mOptionScrollView.getHeight() / 2;
        // Posted so the scroll runs after pending layout, when the content height is known.
        mOptionScrollView.post(new Runnable() {
            @Override
            public void run() {
                if (!mIsDestroy && mOptionScrollView != null) {
                    mOptionScrollView.scrollTo(0, Math.max(0, y));
                }
            }
        });
    }
}
