/*
 * Shows an Android panel for picking two option legs from a grid, then hands the chosen pair to a
 * listener. A centre column lists one strike per row. The left grid holds calls, with months in
 * reverse order. The right grid holds puts, with months in order. Each grid cell is one page wide
 * and holds a buy and a sell button, and a date dock above each grid pages through months in step
 * with it. Data arrives through setParams and setOptionMData. The date docks and strike column are
 * built once the right dock has a width; the grids are built after the strike rows are measured
 * and the inherited animation flag is set. Clicks go to mLogicHandler, whose callbacks build a
 * SymbolSelection, reorder its legs by strategy, and enable the complete button.
 */
package com.garnebex.djcoreview.trade.symbolselect.widget.option.multi;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Pair;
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
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.mode.ModeWindowListener;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.util.symbol.SymbolId;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.dataagent.model.ContractInfo;
import com.garnebex.djcoretrade.dataagent.model.MonthInfo;
import com.garnebex.djcoretrade.dataagent.model.OptionChain;
import com.garnebex.djcoretrade.dataagent.model.OptionSymbol;
import com.garnebex.djcoreview.trade.callback.TradeRefreshListener;
import com.garnebex.djcoreview.trade.symbolselect.state.Strategy;
import com.garnebex.djcoreview.trade.symbolselect.state.SymbolSelection;
import com.garnebex.djcoreview.trade.symbolselect.widget.FullScreenButtonListener;
import com.garnebex.djcoreview.trade.symbolselect.widget.TradeSide;
import com.garnebex.djcoreview.trade.symbolselect.widget.XScrollView;
import com.garnebex.djcoreview.trade.symbolselect.widget.option.multi.MultiOptionSelector.SelectedItem;
import com.garnebex.djcoreview.view.ResourceIds.ColorIds;
import com.garnebex.djcoreview.view.ResourceIds.DrawableRes;
import com.garnebex.djcoreview.view.ResourceIds.IdRes;
import com.garnebex.djcoreview.view.ResourceIds.LayoutIds;
import com.garnebex.djcoreview.widget.imageview.XImageView;
import com.garnebex.djcoreview.widget.text.RCTextView;
import com.garnebex.djcoreview.widget.text.UIFontTextView;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pkt.field.values.Omits;

/**
 * 選擇下單商品(多合約)
 */
public class TradeSelectSymbolStrategyOptionMOrderBox extends AbsTradeSelectSymbolOptionMOrderBoxBase implements
        View.OnClickListener, XScrollView.OnScrollListener,
        MultiOptionSelector.OnStrategyDetectedListener, MultiOptionSelector.OnSymbolSelectedListener {

    private static final Logger logger = LoggerFactory.getLogger(TradeSelectSymbolStrategyOptionMOrderBox.class);
    private static ThemeManager mUITheme = ThemeManager.getInstance();

    protected final int ID_OPTION_LIST_ARROW_UP = IdRes.id_trade_symbol_list_arrow_up;
    protected final int ID_OPTION_LIST_ARROW_DOWN = IdRes.id_trade_symbol_list_arrow_down;
    protected final int LAYOUT_TRADE_SELECT_SYMBOL_OPTION_M_ORDER_BOX =
            LayoutIds.layout_trade_select_symbol_strategy_option_m_order_box;
    protected final int ID_OPTION_M_LIST_LEFT_FIELD = IdRes.id_trade_symbol_search_optionM_list_left_field;
    protected final int ID_OPTION_M_LIST_RIGHT_FIELD = IdRes.id_trade_symbol_search_optionM_list_right_field;
    protected final int ID_OPTION_M_LIST_DATE_DOCK_LAYOUT = IdRes.id_trade_symbol_search_optionM_date_dock;
    protected final int ID_OPTION_M_LIST_DATE_LEFT_DOCK = IdRes.id_trade_symbol_search_optionM_left_date_dock;
    protected final int ID_OPTION_M_LIST_DATE_RIGHT_DOCK = IdRes.id_trade_symbol_search_optionM_right_date_dock;
    protected final int ID_OPTION_M_LIST_DATE_CENTER_DOCK = IdRes.id_trade_symbol_search_optionM_center_date_dock;
    protected final int ID_OPTION_M_LEFT_DATE_DOCK_ARROW_LEFT =
            IdRes.id_trade_symbol_fulloption_list_leftdock_arrow_left;
    protected final int ID_OPTION_M_LEFT_DATE_DOCK_ARROW_RIGHT =
            IdRes.id_trade_symbol_fulloption_list_leftdock_arrow_right;
    protected final int ID_OPTION_M_RIGHT_DATE_DOCK_ARROW_LEFT =
            IdRes.id_trade_symbol_fulloption_list_rightdock_arrow_left;
    protected final int ID_OPTION_M_RIGHT_DATE_DOCK_ARROW_RIGHT =
            IdRes.id_trade_symbol_fulloption_list_rightdock_arrow_right;
    protected final int ID_OPTION_M_SCROLLVIEW = IdRes.id_trade_symbol_search_optionM_scrollview;
    protected final int ID_OPTION_M_BOTTOM_DOCK = IdRes.id_trade_symbol_search_fulloption_bottom_dock;
    protected final int ID_OPTION_M_BOTTOM_LEFT_SUBDOCK =
            IdRes.id_trade_symbol_search_fulloption_bottom_left_subdock;
    protected final int ID_OPTION_M_BOTTOM_RIGHT_SUBDOCK =
            IdRes.id_trade_symbol_search_fulloption_bottom_right_subdock;
    protected final int ID_OPTION_M_BOTTOM_CENTER_SUBDOCK =
            IdRes.id_trade_symbol_search_fulloption_bottom_center_subdock;
    protected final int ID_OPTION_M_PROGRESSBAR = IdRes.id_trade_symbol_option_m_progressbar;
    /**
     * Tag keys stored on every grid button, in this order: month name, month id, strike, buy/sell
     * side, call/put type, a boolean that starts false, the OptionSymbol product, the month's
     * short-period flag, and the MonthInfo itself. onClick reads the type through IdRes.tag_key4,
     * which is the same key as ID_TAG4.
     */
    protected final int ID_TAG0 = IdRes.tag_key0;
    protected final int ID_TAG1 = IdRes.tag_key1;
    protected final int ID_TAG2 = IdRes.tag_key2;
    protected final int ID_TAG3 = IdRes.tag_key3;
    protected final int ID_TAG4 = IdRes.tag_key4;
    protected final int ID_TAG5 = IdRes.tag_key5;
    protected final int ID_TAG6 = IdRes.tag_key6;
    protected final int ID_TAG7 = IdRes.tag_key7;
    protected final int ID_TAG8 = IdRes.tag_key8;
    /**
     * Pixels a date-dock swipe must exceed before it pages. For example, a touch down at x=400 and
     * up at x=250 gives a move of 150, which is over 100, so the dock advances one page; a move of
     * exactly 100 does nothing.
     */
    private final int MIN_DISTANCE = 100;

    protected LayoutInflater mInflater = null;
    protected ViewGroup mFullScreenHeader;
    protected RCTextView mFullScreenTitle;
    protected TextView mStrategyNameView;
    protected ViewGroup mDateDockLayout;
    protected HorizontalScrollView mLeftDateDock;
    protected HorizontalScrollView mRightDateDock;
    protected XImageView mLeftDockArrowLeft;
    protected XImageView mLeftDockArrowRight;
    protected XImageView mRightDockArrowLeft;
    protected XImageView mRightDockArrowRight;
    protected ViewGroup mBottomCenterSubDock;
    protected ViewGroup mOptionMBottomDock;
    protected HorizontalScrollView mBottomLeftSubdock;
    protected HorizontalScrollView mBottomRightSubdock;
    protected XScrollView mOptionMScrollView;
    protected RelativeLayout mProgressBarLayout;
    protected XImageView mArrowUp;
    protected XImageView mArrowDown;
    protected Drawable mSellBG;
    protected Drawable mBuyBG;
    /**
     * These colour pairs are read from the theme once, when the view is constructed, so later
     * theme changes are not picked up by an existing instance.
     */
    protected ColorPair BackgroundColorPair = mUITheme.getUiColor(ColorIds.color_TRA_OptionOrderBoxBG);
    protected ColorPair BottomLayoutBGColorPair = mUITheme.getUiColor(ColorIds.color_TRA_OptionOrderBoxBottomBG);
    protected ColorPair AtmExecuriseColorPair = mUITheme.getUiColor(ColorIds.color_TRA_OptionStrikePriceYellow);
    protected ColorPair GeneralTextColorPair = mUITheme.getUiColor(ColorIds.color_TRA_SelectBoxGeneralText);
    /**
     * Holds the raw colour key, the same one passed to getUiColor for GeneralTextColorPair;
     * updateAtmExercise uses the resolved pair, not this int.
     */
    protected int GeneralTextColor = ColorIds.color_TRA_SelectBoxGeneralText;
    protected ActionListener mBackListener;
    protected OnSymbolSelectedListener mSelectSymbolCompletedListener;
    protected FullScreenButtonListener mOnFOTradeSelectBoxFullScreenButtonClickListener;
    /**
     * Selection logic for the two grids. It is created only in genOptionMList, after the grids
     * exist, so it stays null until then. onClick, resetToDefault and updateCompleteButton each
     * check it for null.
     */
    protected MultiOptionSelector mLogicHandler;
    /**
     * mStrategyType is whatever the logic handler last reported through onStrategyDetected and may
     * be null. mSelectStrategyType is the strategy the caller chose through setParams; it is
     * dispatched to the handler and passed with every click.
     */
    protected Strategy mStrategyType;
    protected Strategy mSelectStrategyType = Strategy.StrategyCustom;
    private FrameLayout mSymbolSelContainer;
    /**
     * Set by onScrollChange. While it is true, updateAtmExercise only recolours the new ATM strike
     * and leaves the user's scroll position alone. Programmatic ATM scrolls detach the listener,
     * so they do not set it.
     */
    protected boolean mIsScrolled;
    /**
     * False while setOptionMData is still waiting for the right dock width. The global layout
     * listener in initView replays setOptionMData only while this is false.
     */
    protected boolean mIsGenUIReady;
    /**
     * Once true, scrollToAtmExercise returns at once. updateAtmExercise clears it before
     * re-scrolling, but only when the user has not scrolled.
     */
    protected boolean mIsAtmExecuriseScrollDone;
    /**
     * Measured width of the right date dock. It serves as one page width for both date docks and
     * both grids, and stays 0 until the first layout with a positive width.
     */
    protected int mRightDateDockWidth;
    /**
     * Vertical margin per grid row, split evenly above and below. For example, a measured strike
     * row of 120 px gives buttons 90 px tall with 15 px above and 15 px below, so each grid row
     * stays 120 px tall and lines up with its strike label.
     */
    protected int mItemHeightTotalMargin = 30;
    /**
     * Result of the latest complete two-leg pick. It is cleared at the start of onSymbolSelected,
     * stays null if building fails, and is passed to the completion listener when the complete
     * button is tapped.
     */
    protected SymbolSelection mOptionMutiData;

    /**
     * One OptionChain per strike row. The same list drives the centre column and both grids, so
     * row i of each grid matches strike i.
     */
    private List<OptionChain> mOptionMDataList;
    /**
     * The currently posted ATM scroll Runnable. It is kept so a pending scroll can be removed
     * before a new one is posted.
     */
    private Runnable mAtmExecuriseScrollHandler;
    /**
     * Maps each strike string to its row index so updateAtmExercise can find a row by strike.
     * Insertion order follows the chain list.
     */
    private Map<String, Integer> mAtmExercisePositionMap = new LinkedHashMap<>();
    private ContractInfo mFullOptionAttr;
    private List<MonthInfo> mMonthList;
    private int[] mArrowUpLocation = new int[2];
    private int[] mArrowDownLocation = new int[2];
    /**
     * Month index taken from ContractInfo. The right dock starts on this month, and the left dock
     * starts on the mirrored index that shows the same month.
     */
    private int mDefaultMotnthIndex;
    /**
     * Number of months, which is also the number of pages per dock. Page indexes stay within 0 to
     * mTabCount - 1.
     */
    private int mTabCount = 0;
    /**
     * Button height: measured row height minus mItemHeightTotalMargin. It is 0 until the strike
     * column has been laid out.
     */
    private int mItemHeight = 0;
    /**
     * Button width, set in genDateScrollbar to half a page minus 30 px.
     */
    private int mItemWidth = 0;
    /**
     * Touch x positions saved between ACTION_DOWN and ACTION_UP for the swipe handlers. The bottom
     * subdocks record only the up position.
     */
    private float mRightActionDownX = 0, mLeftActionDownX = 0, mBottomLeftActionUpX = 0, mLeftActionUpX;
    private float mRightActionUpX;
    private float mBottomRightActionUpX;
    /**
     * Current page of each side. The left index counts through the reversed month list, so left
     * index k shows month mTabCount - 1 - k.
     */
    private int mRightScrollIndex = 0, mLeftScrollIndex = 0;
    /**
     * Pixels per page for the date docks and for the grids. Both are set from mRightDateDockWidth,
     * in genDateScrollbar and genBottomRightDock respectively.
     */
    private int mDateScrollOffset = 0;
    private int mBottomScrollOffset = 0;
    /**
     * Row index of the at-the-money strike. When no strike matches, it keeps its previous value,
     * starting at 0.
     */
    private int mAtmExercisePosition = 0;
    private boolean mIsAtmExerciseExist = false;
    /**
     * Both refresh listeners are called from onCancelClick before the back listener.
     */
    private TradeRefreshListener mOnFutureOrderBoxCloseListener;
    private TradeRefreshListener mOnFutureOrderBoxCloseListenerForFOMenu;

    /**
     * mInflater must be set before initView, which inflates the layout through it.
     */
    public TradeSelectSymbolStrategyOptionMOrderBox(Context context, AttributeSet attrs) {
        super(context, attrs);

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        initView();
    }

    public TradeSelectSymbolStrategyOptionMOrderBox(Context context) {
        this(context, null);
    }

    /**
     * Tears the panel down. It detaches touch listeners, empties containers, releases the logic
     * handler and drops references. Posted Runnables and layout listeners check the inherited
     * mIsDestroy flag, so they stop acting once this has run.
     */
    @Override
    protected void markDestroyed() {
        super.markDestroyed();

        mFullScreenHeader = null;
        mFullScreenCancelBtn = null;
        mFullScreenTitle = null;
        mFullScreenCompleteBtn = null;
        mFullScreenBackBtn = null;
        mFullScreenResetBtn = null;
        mStrategyType = null;
        mSelectStrategyType = null;

        // Each container is emptied before its field is nulled, so the inflated children no longer
        // hang off this view.
        if (mDateDockLayout != null) {
            mDateDockLayout.removeAllViews();
            mDateDockLayout = null;
        }

        if (mLeftDateDock != null) {
            mLeftDateDock.setOnTouchListener(null);
            mLeftDateDock.removeAllViews();
            mLeftDateDock = null;
        }

        if (mRightDateDock != null) {
            mRightDateDock.setOnTouchListener(null);
            mRightDateDock.removeAllViews();
            mRightDateDock = null;
        }

        mLeftDockArrowLeft = null;
        mLeftDockArrowRight = null;
        mRightDockArrowLeft = null;
        mRightDockArrowRight = null;

        if (mOptionMBottomDock != null) {
            mOptionMBottomDock.removeAllViews();
            mOptionMBottomDock = null;
        }

        if (mBottomCenterSubDock != null) {
            mBottomCenterSubDock.removeAllViews();
            mBottomCenterSubDock = null;
        }

        if (mBottomLeftSubdock != null) {
            mBottomLeftSubdock.setOnTouchListener(null);
            mBottomLeftSubdock.removeAllViews();
            mBottomLeftSubdock = null;
        }

        if (mBottomRightSubdock != null) {
            mBottomRightSubdock.setOnTouchListener(null);
            mBottomRightSubdock.removeAllViews();
            mBottomRightSubdock = null;
        }

        if (mOptionMScrollView != null) {
            mOptionMScrollView.setOnTouchListener(null);
            mOptionMScrollView = null;
        }

        if (mProgressBarLayout != null) {
            mProgressBarLayout.removeAllViews();
            mProgressBarLayout = null;
        }

        mArrowUp = null;
        mArrowDown = null;
        mArrowUpLocation = null;
        mArrowDownLocation = null;
        mSellBG = null;
        mBuyBG = null;
        BackgroundColorPair = null;
        BottomLayoutBGColorPair = null;
        AtmExecuriseColorPair = null;
        GeneralTextColorPair = null;
        mBackListener = null;
        mSelectSymbolCompletedListener = null;
        mOnFOTradeSelectBoxFullScreenButtonClickListener = null;

        // The handler is released before being dropped, because it holds the two grid tables
        // passed to it in genOptionMList.
        if (mLogicHandler != null) {
            mLogicHandler.release();
            mLogicHandler = null;
        }

        mAtmExecuriseScrollHandler = null;
        mOptionMutiData = null;
        mFullOptionAttr = null;

        if (mOptionMDataList != null) {
            mOptionMDataList.clear();
            mOptionMDataList = null;
        }

        if (mAtmExercisePositionMap != null) {
            mAtmExercisePositionMap.clear();
            mAtmExercisePositionMap = null;
        }

        if (mMonthList != null) {
            mMonthList.clear();
            mMonthList = null;
        }

        mInflater = null;
    }

    public void setOnOptionMOrderBoxBackClickListener(ActionListener listener) {
        mBackListener = listener;
    }

    /**
     * This listener receives mOptionMutiData when the complete button is tapped.
     */
    public void setOnOptionMSelectSymbolCompletedListener(OnSymbolSelectedListener listener) {
        mSelectSymbolCompletedListener = listener;
    }

    @Override
    public void setOnFOTradeSelectBoxFullScreenButtonClickListener(FullScreenButtonListener listener) {
        mOnFOTradeSelectBoxFullScreenButtonClickListener = listener;
    }

    /**
     * Inflates the layout into this view and finds every child. It wires the header buttons,
     * scroll and touch listeners, and sets the header to its empty-selection state. Data is not
     * needed here; the grids are built later, from setOptionMData onward.
     */
    private void initView() {
        mInflater.inflate(LAYOUT_TRADE_SELECT_SYMBOL_OPTION_M_ORDER_BOX, this);

        setBackgroundColor(Color.BLACK);

        mFullScreenHeader = (ViewGroup) findViewById(
                IdRes.id_trade_select_symbol_option_m_fullscreen_header);
        mFullScreenTitle = (RCTextView) findViewById(IdRes.id_trade_select_symbol_fullscreen_title);
        mStrategyNameView = (TextView) findViewById(IdRes.id_trade_select_option_strategy_name);
        mFullScreenCompleteBtn = findViewById(IdRes.id_trade_select_symbol_fullscreen_complete_btn);
        // Fires only when both the full-screen listener and the completion listener are set. It
        // passes mOptionMutiData as it is now, which is null if no valid pair has been built.
        mFullScreenCompleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnFOTradeSelectBoxFullScreenButtonClickListener != null && mSelectSymbolCompletedListener != null) {
                    mSelectSymbolCompletedListener.onSymbolSelected(mOptionMutiData);
                }
            }
        });
        mFullScreenBackBtn = (ViewGroup) findViewById(IdRes.id_trade_select_symbol_fullscreen_back_btn_dock);
        mFullScreenBackBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                handleBackPress();
            }
        });
        mFullScreenResetBtn = findViewById(IdRes.id_trade_select_symbol_fullscreen_reset_btn);

        initViews();

        mOptionMScrollView = (XScrollView) findViewById(ID_OPTION_M_SCROLLVIEW);
        mOptionMScrollView.setOnScrollChangeListener(this);
        mProgressBarLayout = (RelativeLayout) findViewById(ID_OPTION_M_PROGRESSBAR);
        mDateDockLayout = (ViewGroup) findViewById(ID_OPTION_M_LIST_DATE_DOCK_LAYOUT);
        mRightDateDock = (HorizontalScrollView) findViewById(ID_OPTION_M_LIST_DATE_RIGHT_DOCK);
        mLeftDateDock = (HorizontalScrollView) findViewById(ID_OPTION_M_LIST_DATE_LEFT_DOCK);
        // Page width is unknown until layout, so this waits for the first global layout in which
        // the right dock has a positive width.
        mRightDateDock.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mIsDestroy) {
                    return;
                }

                logger.debug("onGlobalLayout, mRightDateDock.getWidth()={}, mOptionMDataList={}, mIsGenUIReady={}, mFullOptionAttr={}",
                        mRightDateDock.getWidth(), mOptionMDataList, mIsGenUIReady, mFullOptionAttr);
                if (mRightDateDock.getWidth() > 0) {
                    mRightDateDockWidth = mRightDateDock.getWidth();

                    // Removed after the first positive width, so the width is captured once and
                    // later layouts do not change mRightDateDockWidth.
                    ViewUtils.removeOnGlobalLayoutListener(mRightDateDock, this);

                    // 寬度取得後才能產生尚未建立的畫面
                    if (!mIsGenUIReady) {
                        // Covers data that arrived through setOptionMData before the width was
                        // known; that call returned early, and this replays it with the stored
                        // arguments.
                        if (mOptionMDataList != null && mFullOptionAttr != null) {
                            setOptionMData(mOptionMDataList, mFullOptionAttr);
                        }
                    }
                }
            }
        });

        logger.debug("initView, mRightDateDockWidth={}", mRightDateDockWidth);
        mLeftDockArrowLeft = (XImageView) findViewById(ID_OPTION_M_LEFT_DATE_DOCK_ARROW_LEFT);
        mLeftDockArrowRight = (XImageView) findViewById(ID_OPTION_M_LEFT_DATE_DOCK_ARROW_RIGHT);
        mRightDockArrowLeft = (XImageView) findViewById(ID_OPTION_M_RIGHT_DATE_DOCK_ARROW_LEFT);
        mRightDockArrowRight = (XImageView) findViewById(ID_OPTION_M_RIGHT_DATE_DOCK_ARROW_RIGHT);
        mOptionMBottomDock = (ViewGroup) findViewById(ID_OPTION_M_BOTTOM_DOCK);
        mBottomLeftSubdock = (HorizontalScrollView) findViewById(ID_OPTION_M_BOTTOM_LEFT_SUBDOCK);
        mBottomCenterSubDock = (LinearLayout) findViewById(ID_OPTION_M_BOTTOM_CENTER_SUBDOCK);
        mBottomRightSubdock = (HorizontalScrollView) findViewById(ID_OPTION_M_BOTTOM_RIGHT_SUBDOCK);
        mArrowUp = (XImageView) findViewById(ID_OPTION_LIST_ARROW_UP);
        mArrowDown = (XImageView) findViewById(ID_OPTION_LIST_ARROW_DOWN);
        mSellBG = getResources().getDrawable(DrawableRes.bg_trade_order_box_future_m_sell_button);
        mBuyBG = getResources().getDrawable(DrawableRes.bg_trade_order_box_future_m_buy_button);

        // The dock and subdock touch listeners page by whole months instead of letting the scroll
        // views drag freely.
        setDateDockTouchListeners();
        setBottomSubdockTouchListeners();

        placeholderHook();

        setResetBtnClickListener();
        setScrollViewTouchListener();

        mSymbolSelContainer = (FrameLayout) findViewById(IdRes.id_trade_symbol_sel_container);
        mSymbolSelBoxView = findViewById(IdRes.id_trade_symbol_sel_optionM);

        // Starting state with nothing selected: back button visible, reset hidden, cancel hidden,
        // selector container enabled.
        switchBackAndResetBtn(true);
        setCancelButtonVisible(false);
        setGroupEnabled(mFullScreenSelectorContainer, true);
    }

    /**
     * Clears the handler's selection and returns both sides to the default month pages, using
     * instant scrollTo rather than smooth scrolling. It recentres the strike column on the ATM
     * row, restores the empty-selection header state and re-dispatches the caller's strategy. With
     * no handler yet, only updateCompleteButton runs.
     */
    public void resetToDefault() {
        logger.debug("resetToDefault");
        if (mLogicHandler != null) {
            mLogicHandler.resetSelection();

            resetScrollIndexes();
            mRightDateDock.scrollTo(mRightScrollIndex * mDateScrollOffset, 0);
            mLeftDateDock.scrollTo(mLeftScrollIndex * mDateScrollOffset, 0);
            mBottomLeftSubdock.scrollTo(mLeftScrollIndex * mBottomScrollOffset, 0);
            mBottomRightSubdock.scrollTo(mRightScrollIndex * mBottomScrollOffset, 0);
            updateDateDockArrows();

            // Centres the ATM row in the list. For example, rows of 100 px, ATM index 10 and a 600
            // px tall view give 100*10 - 300 = 700.
            mOptionMScrollView.scrollTo(0, mScrollItemHeight * mAtmExercisePosition - mOptionMScrollView.getHeight() / 2);
            // Reset clears the scrolled flag after its own scroll, so the ATM row can be centred again.
            mIsScrolled = false;
            // Drops the strategy detected from the previous selection.
            mStrategyType = null;

            switchBackAndResetBtn(true);
            setCancelButtonVisible(false);
            setCompleteBtnEnabled(true);
            setGroupEnabled(mFullScreenSelectorContainer, true);

            // Recolours the ATM label and posts the ATM scroll. The scroll runs only if
            // mIsAtmExecuriseScrollDone has been cleared, which this method does not do.
            updateAtmExerciseView(mAtmExercisePosition);
            // Re-applies the caller's strategy to the freshly reset handler.
            if (mSelectStrategyType != null) {
                mLogicHandler.dispatchStrategy(mSelectStrategyType);
            }
        }

        updateCompleteButton();
    }

    /**
     * Only logs touches. Returning false lets the scroll view handle every event itself, so
     * vertical scrolling is unaffected.
     */
    private void setScrollViewTouchListener() {
        mOptionMScrollView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                logger.debug("onTouch: " + event.getAction() + " y: " + event.getY());
                event.getAction();
                return false;
            }
        });
    }

    /**
     * The right index is the default month itself. The left index mirrors it, because the left
     * list is reversed. With 5 months and a default index of 1, the left index is 5 - 1 - 1 = 3,
     * and page 3 of the reversed list is month 1. mMonthList must already be set by
     * genDateScrollbar.
     */
    private void resetScrollIndexes() {
        mLeftScrollIndex = mMonthList.size() - mDefaultMotnthIndex - 1;
        mRightScrollIndex = mDefaultMotnthIndex;
    }

    private void setResetBtnClickListener() {
        mFullScreenResetBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                resetToDefault();
            }
        });
    }

    /**
     * Both listeners return true for every event, so the HorizontalScrollViews never scroll by
     * dragging. They move only through the swipe handlers, one page per gesture, on ACTION_UP.
     */
    private void setDateDockTouchListeners() {
        OnTouchListener dockTouchListener = new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mRightActionDownX = event.getX();
                        break;
                    case MotionEvent.ACTION_UP:
                        mRightActionUpX = event.getX();
                        handleRightDateDockSwipe();
                        updateDateDockArrows();
                        break;
                }
                return true;
            }
        };

        OnTouchListener leftDockTouchListener = new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mLeftActionDownX = event.getX();
                        break;
                    case MotionEvent.ACTION_UP:
                        mLeftActionUpX = event.getX();
                        handleLeftDateDockSwipe();
                        updateDateDockArrows();
                        break;
                }
                return true;
            }
        };
        mRightDateDock.setOnTouchListener(dockTouchListener);
        mLeftDateDock.setOnTouchListener(leftDockTouchListener);
    }

    /**
     * The bottom listeners use only the ACTION_UP x position; the ACTION_DOWN cases do nothing.
     * They also return true, so the grids never drag-scroll.
     */
    private void setBottomSubdockTouchListeners() {
        OnTouchListener bottomLeftListener = new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_UP:
                        mBottomLeftActionUpX = event.getX();
                        handleBottomLeftSwipe();
                        updateDateDockArrows();
                        break;
                }
                return true;
            }
        };
        mBottomLeftSubdock.setOnTouchListener(bottomLeftListener);

        OnTouchListener bottomRightListener = new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_UP:
                        mBottomRightActionUpX = event.getX();
                        handleBottomRightSwipe();
                        updateDateDockArrows();
                        break;
                }
                return true;
            }
        };
        mBottomRightSubdock.setOnTouchListener(bottomRightListener);
    }

    /**
     * Shows a side's left arrow when it is past its first page, and its right arrow when it is
     * before its last page. With 3 months and the right index at 2, only the right dock's left
     * arrow shows. Hidden arrows use INVISIBLE, so the layout does not shift.
     */
    private void updateDateDockArrows() {
        logger.debug("handleDateDockArrowShowHide, mLeftScrollIndex={}, mTabCount={}", mLeftScrollIndex, mTabCount);
        if (mLeftScrollIndex > 0) {
            mLeftDockArrowLeft.setVisibility(View.VISIBLE);
        } else {
            mLeftDockArrowLeft.setVisibility(View.INVISIBLE);
        }

        if (mLeftScrollIndex < mTabCount - 1) {
            mLeftDockArrowRight.setVisibility(View.VISIBLE);
        } else {
            mLeftDockArrowRight.setVisibility(View.INVISIBLE);
        }

        logger.debug("handleDateDockArrowShowHide, mRightScrollIndex={}, mTabCount={}", mRightScrollIndex, mTabCount);
        if (mRightScrollIndex > 0) {
            mRightDockArrowLeft.setVisibility(View.VISIBLE);
        } else {
            mRightDockArrowLeft.setVisibility(View.INVISIBLE);
        }
        if (mRightScrollIndex < mTabCount - 1) {
            mRightDockArrowRight.setVisibility(View.VISIBLE);
        } else {
            mRightDockArrowRight.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The move is down minus up. A positive value means the finger moved left, which advances to
     * the next page; a negative value goes back. Top dock and grid scroll together by their own
     * page widths, so the date tab and its call columns stay aligned. Moves past the ends are
     * ignored; with 4 months at index 3, another left swipe changes nothing.
     */
    private void handleLeftDateDockSwipe() {
        float moveX = mLeftActionDownX - mLeftActionUpX;
        if (Math.abs(moveX) > MIN_DISTANCE) {
            if (moveX < 0) {
                if (mLeftScrollIndex > 0) {
                    mLeftScrollIndex--;
                    int scrollVal = mDateScrollOffset * mLeftScrollIndex;
                    int bottomScrollVal = mBottomScrollOffset * mLeftScrollIndex;
                    mLeftDateDock.smoothScrollTo(scrollVal, 0);
                    mBottomLeftSubdock.smoothScrollTo(bottomScrollVal, 0);
                }
            }
            if (moveX > 0) {
                if (mLeftScrollIndex < mTabCount - 1) {
                    mLeftScrollIndex++;
                    int scrollVal = mDateScrollOffset * mLeftScrollIndex;
                    int bottomScrollVal = mBottomScrollOffset * mLeftScrollIndex;
                    mLeftDateDock.smoothScrollTo(scrollVal, 0);
                    mBottomLeftSubdock.smoothScrollTo(bottomScrollVal, 0);
                }
            }
        }
    }

    /**
     * Mirrors handleLeftDateDockSwipe for the right date dock and the put grid, using the right
     * index and touch positions.
     */
    private void handleRightDateDockSwipe() {
        float moveX = mRightActionDownX - mRightActionUpX;
        if (Math.abs(moveX) > MIN_DISTANCE) {
            if (moveX < 0) {
                if (mRightScrollIndex > 0) {
                    mRightScrollIndex--;
                    int scrollVal = mDateScrollOffset * mRightScrollIndex;
                    int bottomScrollVal = mBottomScrollOffset * mRightScrollIndex;
                    mRightDateDock.smoothScrollTo(scrollVal, 0);
                    mBottomRightSubdock.smoothScrollTo(bottomScrollVal, 0);
                }
            }
            if (moveX > 0) {
                if (mRightScrollIndex < mTabCount - 1) {
                    mRightScrollIndex++;
                    int scrollVal = mDateScrollOffset * mRightScrollIndex;
                    int bottomScrollVal = mBottomScrollOffset * mRightScrollIndex;
                    mRightDateDock.smoothScrollTo(scrollVal, 0);
                    mBottomRightSubdock.smoothScrollTo(bottomScrollVal, 0);
                }
            }
        }
    }

    /**
     * No distance threshold applies here; where the finger lifts decides the direction. A lift
     * right of half a page goes back one page, and a lift left of it goes forward. The half uses
     * integer division: with a page of 801 px the split is at 400, and a lift at exactly 400.0
     * pages neither way.
     */
    private void handleBottomLeftSwipe() {
        float moveX = mBottomLeftActionUpX;

        if (moveX > mBottomScrollOffset / 2) {
            if (mLeftScrollIndex > 0) {
                mLeftScrollIndex--;
                int scrollVal = mDateScrollOffset * mLeftScrollIndex;
                int bottomScrollVal = mBottomScrollOffset * mLeftScrollIndex;
                mLeftDateDock.smoothScrollTo(scrollVal, 0);
                mBottomLeftSubdock.smoothScrollTo(bottomScrollVal, 0);
            }
        }
        if (moveX < mBottomScrollOffset / 2) {
            if (mLeftScrollIndex < mTabCount - 1) {
                mLeftScrollIndex++;
                int scrollVal = mDateScrollOffset * mLeftScrollIndex;
                int bottomScrollVal = mBottomScrollOffset * mLeftScrollIndex;
                mLeftDateDock.smoothScrollTo(scrollVal, 0);
                mBottomLeftSubdock.smoothScrollTo(bottomScrollVal, 0);
            }
        }
    }

    /**
     * Same rule as handleBottomLeftSwipe, applied to the put grid and the right date dock through
     * the right index.
     */
    private void handleBottomRightSwipe() {
        float moveX = mBottomRightActionUpX;

        if (moveX > mBottomScrollOffset / 2) {
            if (mRightScrollIndex > 0) {
                mRightScrollIndex--;
                int scrollVal = mDateScrollOffset * mRightScrollIndex;
                int bottomScrollVal = mBottomScrollOffset * mRightScrollIndex;
                mRightDateDock.smoothScrollTo(scrollVal, 0);
                mBottomRightSubdock.smoothScrollTo(bottomScrollVal, 0);
            }
        }
        if (moveX < mBottomScrollOffset / 2) {
            if (mRightScrollIndex < mTabCount - 1) {
                mRightScrollIndex++;
                int scrollVal = mDateScrollOffset * mRightScrollIndex;
                int bottomScrollVal = mBottomScrollOffset * mRightScrollIndex;
                mRightDateDock.smoothScrollTo(scrollVal, 0);
                mBottomRightSubdock.smoothScrollTo(bottomScrollVal, 0);
            }
        }
    }

    /**
     * A non-empty title also shows the progress bar. The bar is hidden again when the ATM scroll
     * runs or when the grids are shown.
     */
    public void setFullScreenTitle(String title) {
        if (mFullScreenTitle != null && !DjHelper.isNullOrEmpty(title)) {
            mFullScreenTitle.setText(title);
            setProgressBarVisible(true);
        }
    }

    public void setStrategyName(String strategy) {
        if (mStrategyNameView != null && !DjHelper.isNullOrEmpty(strategy)) {
            mStrategyNameView.setText(strategy);
        }
    }

    public void clearStrategyName() {
        if (mStrategyNameView != null) {
            mStrategyNameView.setText("");
        }
    }

    /**
     * Stores the data and resets the inherited destroyed flag. If the dock width is not known yet,
     * the build is deferred to the layout listener in initView. Otherwise it builds the date docks
     * and the strike column and starts the ATM highlight and scroll. The grids are built later,
     * once the strike rows have a measured height.
     */
    public void setOptionMData(List<OptionChain> data, ContractInfo info) {
        mIsDestroy = false;
        mOptionMDataList = data;
        mFullOptionAttr = info;

        if (mRightDateDockWidth <= 0) {
            mIsGenUIReady = false;
            return;
        }

        // genDateScrollbar must run before the grids are built. It sets mMonthList, mTabCount,
        // mItemWidth and the page indexes, which the grid build, resetScrollIndexes and the swipe
        // handlers read.
        mDefaultMotnthIndex = info.getDefaultMonthIndex();
        genDateScrollbar(info.getMonthsList());
        genBottomCenterDock(info.getAtmExercise(), data);
        // Uses the position found by genBottomCenterDock. If no strike matched, the previous
        // position and exists-flag are kept.
        updateAtmExerciseView(mAtmExercisePosition);

        mIsGenUIReady = true;
    }

    /**
     * Cancels any pending ATM scroll and recolours the ATM label when one was found, then posts a
     * fresh scroll.
     */
    private void updateAtmExerciseView(int atmExecurisePos) {
        mOptionMScrollView.removeCallbacks(mAtmExecuriseScrollHandler);
        // Nulling the field forces scrollToAtmExercise to build a new Runnable. Each Runnable
        // captures its position as a final parameter, so reusing the old one would scroll to the
        // old row.
        mAtmExecuriseScrollHandler = null;

        if (mIsAtmExerciseExist) {
            updateAtmExerciseTextColor(atmExecurisePos);
        }

        scrollToAtmExercise(atmExecurisePos);
    }

    /**
     * Posts the scroll to the list's queue, so it runs on the UI thread after the current work
     * rather than immediately. For a positive index the target is row height times (index + 1)
     * minus half the view height; for example, 80 px rows, index 10 and a 400 px view give 80*11 -
     * 200 = 680. Index 0 gives 0 - 200 = -200.
     */
    private void scrollToAtmExercise(final int atmExecurisePos) {
        logger.debug("scrollToAtmExercise, mAtmExercisePosition={}, mIsAtmExecuriseScrollDone={}",
                atmExecurisePos, mIsAtmExecuriseScrollDone);
        if (mIsAtmExecuriseScrollDone) {
            return;
        }

        if (mArrowDownLocation == null) {
            mArrowDown.getLocationOnScreen(mArrowUpLocation);
        }
        if (mArrowUpLocation == null) {
            mArrowUp.getLocationOnScreen(mArrowUpLocation);
        }

        if (mAtmExecuriseScrollHandler == null) {
            mAtmExecuriseScrollHandler = new Runnable() {
                @Override
                public void run() {
                    logger.debug("setOptionListAtmExecurise, run to mAtmExercisePosition={}, mItemHeight={}, mIsAtmExerciseExist={}",
                            atmExecurisePos, mItemHeight, mIsAtmExerciseExist);
                    if (mIsDestroy || mOptionMScrollView == null) {
                        return;
                    }

                    // The scroll listener is detached during this programmatic scroll so
                    // onScrollChange does not set mIsScrolled. It is reattached once the scroll is
                    // done.
                    mOptionMScrollView.setOnScrollChangeListener((XScrollView.OnScrollListener) null);
                    if (atmExecurisePos > 0) {
                        mOptionMScrollView.scrollTo(0,
                                mScrollItemHeight * (atmExecurisePos + 1) - mOptionMScrollView.getHeight() / 2);
                    } else {
                        mOptionMScrollView.scrollTo(0,
                                mScrollItemHeight * atmExecurisePos - mOptionMScrollView.getHeight() / 2);
                    }
                    // Further calls become no-ops until updateAtmExercise clears this flag.
                    mIsAtmExecuriseScrollDone = true;

                    setProgressBarVisible(false);
                    mOptionMScrollView.removeCallbacks(mAtmExecuriseScrollHandler);
                    mOptionMScrollView.setOnScrollChangeListener(TradeSelectSymbolStrategyOptionMOrderBox.this);
                    updateScrollArrows();
                }
            };
        }
        mOptionMScrollView.post(mAtmExecuriseScrollHandler);
    }

    /**
     * Changes visibility only when the state actually differs. Hiding uses INVISIBLE, so the bar
     * keeps its layout space.
     */
    private void setProgressBarVisible(boolean isVisible) {
        if (isVisible) {
            if (mProgressBarLayout.getVisibility() != View.VISIBLE) {
                mProgressBarLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (mProgressBarLayout.getVisibility() == View.VISIBLE) {
                mProgressBarLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Builds one label per month in each date dock, each exactly one page wide so a page shows one
     * month. The right dock lists months in order; the left dock lists them reversed, to match the
     * call grid's column order. It then resets both page indexes and scrolls each dock to its
     * default page.
     */
    private void genDateScrollbar(List<MonthInfo> monthList) {
        mMonthList = monthList;
        mTabCount = mMonthList.size();
        mDateScrollOffset = mRightDateDockWidth;
        // Two buttons share one page. For example, a 600 px page gives 600/2 - 30 = 270 px per
        // button; with a 20 px left margin each, the pair takes 580 px.
        mItemWidth = mDateScrollOffset / 2 - 30;

        LinearLayout rightLinearLayout = new LinearLayout(getContext());
        LinearLayout leftLinearLayout = new LinearLayout(getContext());
        // A single params object is shared by every label; each label is sized to the page width.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mRightDateDockWidth, LayoutParams.MATCH_PARENT);

        for (MonthInfo month : monthList) {
            UIFontTextView dateText = (UIFontTextView) mInflater
                    .inflate(LayoutIds.layout_trade_select_symbol_option_order_box_date, null);
            dateText.setText(month.getMonthId());
            dateText.setLayoutParams(params);
            rightLinearLayout.addView(dateText);
        }

        // 左側月份以反向順序排列
        for (int i = monthList.size() - 1; i >= 0; i--) {
            UIFontTextView dateText = (UIFontTextView) mInflater
                    .inflate(LayoutIds.layout_trade_select_symbol_option_order_box_date, null);
            MonthInfo month = monthList.get(i);
            dateText.setText(month.getMonthId());
            dateText.setLayoutParams(params);
            leftLinearLayout.addView(dateText);
        }

        mRightDateDock.removeAllViews();
        mLeftDateDock.removeAllViews();
        mRightDateDock.addView(rightLinearLayout);
        mLeftDateDock.addView(leftLinearLayout);

        resetScrollIndexes();

        logger.debug("genDateScrollbar, mMonthList.size={}, mTabCount={}, mLeftScrollIndex={}, mRightScrollIndex={}",
                mMonthList.size(), mTabCount, mLeftScrollIndex, mRightScrollIndex);
        // The scrolls are posted so they run in a later message on the UI thread, after the views
        // just added have had a chance to be measured.
        mRightDateDock.post(new Runnable() {
            @Override
            public void run() {
                if (mIsDestroy) {
                    return;
                }
                if (mRightDateDock != null) {
                    mRightDateDock.scrollTo(mRightScrollIndex * mDateScrollOffset, 0);
                }
            }
        });

        mLeftDateDock.post(new Runnable() {
            @Override
            public void run() {
                if (mIsDestroy) {
                    return;
                }
                if (mLeftDateDock != null) {
                    mLeftDateDock.scrollTo(mLeftScrollIndex * mDateScrollOffset, 0);
                }
            }
        });

        updateDateDockArrows();
    }

    /**
     * Blocks a background thread on the inherited mAnimationNotify monitor until mIsAnimationEnd
     * is set, then posts the grid build back to the UI thread. An interrupt ends the wait early
     * and the build is still posted. The destroyed flag is checked both before waiting and again
     * on the UI thread.
     */
    void waitAnimationThenLoad() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mIsDestroy) {
                    return;
                }
                synchronized (mAnimationNotify) {
                    try {
                        while(!mIsAnimationEnd) {
                            mAnimationNotify.wait();
                        }
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }

                post(new Runnable() {
                    @Override
                    public void run() {
                        if (mIsDestroy) {
                            return;
                        }
                        setProgressBarVisible(true);
                        genOptionMList(mOptionMDataList, mFullOptionAttr.getMonthsList());
                    }
                });
            }
        }).start();
    }

    /**
     * The right (put) grid is built before the left (call) grid. genBottomRightDock sets
     * mBottomScrollOffset, which the left grid's posted scroll and the swipe handlers rely on.
     * Both tables start INVISIBLE.
     */
    private void genOptionMList(List<OptionChain> optionChainList, List<MonthInfo> monthList) {
        logger.debug("genOptionMList: ");
        genBottomRightDock(optionChainList, monthList);
        genBottomLeftDock(optionChainList, monthList);

        // The tables are revealed 15 ms later, giving the posted page scrolls a chance to run
        // before the grids become visible. This Runnable also refreshes the list arrows and hides
        // the progress bar.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mIsDestroy) {
                    return;
                }
                if (mBottomLeftSubdock != null && mBottomLeftSubdock.getChildAt(0) != null) {
                    mBottomLeftSubdock.getChildAt(0).setVisibility(VISIBLE);
                }
                if (mBottomRightSubdock != null && mBottomRightSubdock.getChildAt(0) != null) {
                    mBottomRightSubdock.getChildAt(0).setVisibility(VISIBLE);
                }
                updateScrollArrows();
                setProgressBarVisible(false);
            }
        }, 15);

        AppContextHolder.getAppBuildInfo();
        // A config flag picks the selection handler. Both kinds receive the month list and the two
        // tables, taken as child 0 of each subdock; the tables must therefore already be built
        // above.
        boolean isCustomStrategyEnabled = AppConfig.mEnableCustomOptionMOrderBoxLogic;
        if (isCustomStrategyEnabled) {
            mLogicHandler = new OptionStrategyOrderBox(monthList,
                    (TableLayout) mBottomLeftSubdock.getChildAt(0),
                    (TableLayout) mBottomRightSubdock.getChildAt(0), getContext());
        } else {
            mLogicHandler = new MultiOptionSelector(monthList,
                    (TableLayout) mBottomLeftSubdock.getChildAt(0),
                    (TableLayout) mBottomRightSubdock.getChildAt(0), getContext());
        }

        // This view receives strategy detection and completed-pair callbacks from the handler.
        mLogicHandler.setStrategyDetectedListener(this);
        mLogicHandler.setSymbolSelectedCompletedListener(this);

        // Applies the strategy chosen in setParams once the handler exists. setParams stores it
        // before the asynchronous grid build reaches this point.
        if (mSelectStrategyType != null) {
            mLogicHandler.dispatchStrategy(mSelectStrategyType);
        }
    }

    /**
     * Rebuilds the strike column, one label per chain, and marks the row whose strike equals
     * atmExecurise. It then waits for the first label's measured height to size the grid rows and
     * start the grid build.
     */
    private void genBottomCenterDock(String atmExecurise, List<OptionChain> optionChainList) {
        logger.debug("genBottomCenterDock, dataList.size={}", optionChainList.size());
        mBottomCenterSubDock.removeAllViews();
        mAtmExercisePositionMap.clear();
        for (int i = 0; i < optionChainList.size(); i++) {
            ViewGroup viewGroup = (ViewGroup) mInflater.inflate(
                    LayoutIds.layout_trade_select_symbol_option_order_box_row_exercise, null);
            UIFontTextView textView = (UIFontTextView) viewGroup
                    .findViewById(IdRes.id_trade_select_symbol_option_exercise);
            OptionChain chain = optionChainList.get(i);
            textView.setText(chain.getExercise());
            // A view can have only one parent, so the label is detached from its inflated wrapper
            // before it is added straight to the column.
            if (textView.getParent() != null) {
                ((ViewGroup) textView.getParent()).removeView(textView);
            }
            mBottomCenterSubDock.addView(textView);
            // Maps each strike to its row index. A duplicate strike keeps the last index. Entries
            // from earlier calls are cleared first.
            mAtmExercisePositionMap.put(chain.getExercise(), i);

            // Matching is exact string equality, so "100" and "100.0" do not match; if there is no
            // match, the ATM position is left as before.
            if (chain.getExercise().equals(atmExecurise)) {
                mAtmExercisePosition = i;
                mIsAtmExerciseExist = true;
            }
        }

        logger.debug("genBottomCenterDock, mAtmExercisePosition={}, exercise={}", mAtmExercisePosition, atmExecurise);
        // Row height is unknown until layout. The listener removes itself once the first label has
        // a positive height, so the grids are built only once per call.
        mBottomCenterSubDock.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mIsDestroy) {
                    return;
                }

                if (mBottomCenterSubDock.getChildCount() > 0
                        && mBottomCenterSubDock.getChildAt(0).getHeight() > 0) {
                    ViewUtils.removeOnGlobalLayoutListener(mBottomCenterSubDock, this);
                    // mScrollItemHeight is the full row pitch used for scroll targets. mItemHeight
                    // is the button height after subtracting the margin total; for example, 110 -
                    // 30 = 80.
                    mScrollItemHeight = mBottomCenterSubDock.getChildAt(0).getHeight();
                    mItemHeight = mBottomCenterSubDock.getChildAt(0).getHeight() - mItemHeightTotalMargin;

                    // Measuring first ensures the grid buttons are created at a height that
                    // matches the strike labels.
                    waitAnimationThenLoad();
                }
            }
        });
    }

    /**
     * Moves the ATM highlight to a new strike. The old label goes back to the general colour
     * first. An unknown or empty strike leaves it uncoloured and the position unchanged. If the
     * user has not scrolled, the scroll-done flag is cleared and the list recentres; otherwise
     * only the new label is coloured, keeping the user's place.
     */
    public void updateAtmExercise(String atmExercise) {
        if (mBottomCenterSubDock == null) {
            return;
        }

        UIFontTextView atmExecuriseText = (UIFontTextView) mBottomCenterSubDock.getChildAt(mAtmExercisePosition);
        if (atmExecuriseText != null) {
            atmExecuriseText.setTextColor(GeneralTextColorPair.foreground);
        }

        if (!DjHelper.isNullOrEmpty(atmExercise)) {
            Integer position = getAtmExercisePosition(atmExercise);
            if (position != null) {
                mAtmExercisePosition = position;
                mIsAtmExerciseExist = true;

                logger.debug("updateAtmExercise, atmExercise={}, mIsScrolled={}, mAtmExercisePosition={}",
                        atmExercise, mIsScrolled, mAtmExercisePosition);
                if (!mIsScrolled) {
                    mIsAtmExecuriseScrollDone = false;
                    updateAtmExerciseView(position);
                } else {
                    updateAtmExerciseTextColor(position);
                }
            }
        }
    }

    /**
     * ViewGroup.getChildAt returns null for an index out of range, so an index past the column's
     * end is simply ignored.
     */
    private void updateAtmExerciseTextColor(int atmExecurisePos) {
        UIFontTextView atmExecuriseText = (UIFontTextView) mBottomCenterSubDock.getChildAt(atmExecurisePos);
        logger.debug("updateAtmExerciseTextColor, mAtmExercisePosition={}, currentAtmExercise={}",
                mAtmExercisePosition, atmExecuriseText);
        if (atmExecuriseText != null) {
            atmExecuriseText.setTextColor(AtmExecuriseColorPair.foreground);
        }
    }

    /**
     * Looks up a strike's row index in the position map; a strike not in the map gives null.
     */
    private Integer getAtmExercisePosition(String atmExercise) {
        if (DjHelper.isNullOrEmpty(atmExercise) && mAtmExercisePositionMap == null) {
            return null;
        }
        return mAtmExercisePositionMap.get(atmExercise);
    }

    /**
     * Builds the call grid: one TableRow per strike, with month cells in reverse order to match
     * the left date dock. Each cell is a page-wide LinearLayout holding a buy and a sell button.
     * Where a month has no call product, both buttons get null tags, no background and no click
     * listener, so tapping them does nothing.
     */
    private void genBottomLeftDock(List<OptionChain> optionChainList, List<MonthInfo> monthList) {
        mBottomLeftSubdock.removeAllViews();
        TableLayout tableLayout = new TableLayout(getContext());
        tableLayout.setWeightSum(mTabCount * 2);

        TableRow.LayoutParams itemParams = new TableRow.LayoutParams(mItemWidth, mItemHeight);
        TableRow.LayoutParams rowParams = new TableRow.LayoutParams(mRightDateDockWidth, mItemHeight);
        // Left margin spaces the two buttons within a cell. The row margins add up to
        // mItemHeightTotalMargin, so each grid row is as tall as a strike label.
        itemParams.setMargins(20, 0, 0, 0);
        rowParams.setMargins(0, mItemHeightTotalMargin / 2, 0, mItemHeightTotalMargin / 2);

        for (OptionChain optionChain : optionChainList) {
            TableRow row = new TableRow(getContext());

            for (int j = monthList.size() - 1; j >= 0; j--) {
                MonthInfo month = monthList.get(j);
                LinearLayout tableRow = new LinearLayout(getContext());
                tableRow.setEnabled(false);
                tableRow.setLayoutParams(rowParams);
                OptionSymbol product = optionChain.getCallProduct(month.getMonthId());

                if (product != null) {
                    ImageButton buyButton = new ImageButton(getContext());
                    // The leg's data rides on the button as tags. onClick reads the call/put tag
                    // to route the click, and the handler receives the view itself.
                    buyButton.setTag(ID_TAG0, month.getMonthName());
                    buyButton.setTag(ID_TAG1, month.getMonthId());
                    buyButton.setTag(ID_TAG2, optionChain.getExercise());
                    buyButton.setTag(ID_TAG3, OrderSide.B);
                    buyButton.setTag(ID_TAG4, OptionType.Call);
                    buyButton.setTag(ID_TAG5, false);
                    buyButton.setTag(ID_TAG6, product);
                    buyButton.setTag(ID_TAG7, month.isShortPeriod());
                    buyButton.setTag(ID_TAG8, month);
                    setButtonBackground(buyButton, mBuyBG);
                    buyButton.setLayoutParams(itemParams);
                    buyButton.setOnClickListener(this);
                    tableRow.addView(buyButton);

                    ImageButton sellButton = new ImageButton(getContext());
                    sellButton.setTag(ID_TAG0, month.getMonthName());
                    sellButton.setTag(ID_TAG1, month.getMonthId());
                    sellButton.setTag(ID_TAG2, optionChain.getExercise());
                    sellButton.setTag(ID_TAG3, OrderSide.S);
                    sellButton.setTag(ID_TAG4, OptionType.Call);
                    sellButton.setTag(ID_TAG5, false);
                    sellButton.setTag(ID_TAG6, product);
                    sellButton.setTag(ID_TAG7, month.isShortPeriod());
                    sellButton.setTag(ID_TAG8, month);
                    setButtonBackground(sellButton, mSellBG);
                    sellButton.setLayoutParams(itemParams);
                    sellButton.setOnClickListener(this);
                    tableRow.addView(sellButton);
                } else {
                    ImageButton buyButton = new ImageButton(getContext());
                    buyButton.setTag(ID_TAG0, null);
                    buyButton.setTag(ID_TAG1, null);
                    buyButton.setTag(ID_TAG2, null);
                    buyButton.setTag(ID_TAG3, OrderSide.B);
                    buyButton.setTag(ID_TAG4, OptionType.Call);
                    buyButton.setTag(ID_TAG5, false);
                    buyButton.setTag(ID_TAG6, null);
                    buyButton.setTag(ID_TAG7, false);
                    buyButton.setTag(ID_TAG8, null);
                    setButtonBackground(buyButton, null);
                    buyButton.setLayoutParams(itemParams);
                    tableRow.addView(buyButton);

                    ImageButton sellButton = new ImageButton(getContext());
                    sellButton.setTag(ID_TAG0, null);
                    sellButton.setTag(ID_TAG1, null);
                    sellButton.setTag(ID_TAG2, null);
                    sellButton.setTag(ID_TAG3, OrderSide.S);
                    sellButton.setTag(ID_TAG4, OptionType.Call);
                    sellButton.setTag(ID_TAG5, false);
                    sellButton.setTag(ID_TAG6, null);
                    sellButton.setTag(ID_TAG7, false);
                    sellButton.setTag(ID_TAG8, null);
                    setButtonBackground(sellButton, null);
                    sellButton.setLayoutParams(itemParams);
                    tableRow.addView(sellButton);
                }

                row.addView(tableRow);
            }

            // Kept hidden until the delayed Runnable in genOptionMList shows it.
            tableLayout.setVisibility(INVISIBLE);
            tableLayout.addView(row);
        }

        mBottomLeftSubdock.addView(tableLayout);
        // Jumps the call grid to the left side's current page once the table has been added.
        mBottomLeftSubdock.post(new Runnable() {
            @Override
            public void run() {
                if (mIsDestroy) {
                    return;
                }
                if (mBottomLeftSubdock != null) {
                    mBottomLeftSubdock.scrollTo(mLeftScrollIndex * mBottomScrollOffset, 0);
                }
            }
        });
    }

    /**
     * Builds the put grid the same way as genBottomLeftDock, but with months in their natural
     * order to match the right date dock, and tags each TableRow with its strike string.
     */
    private void genBottomRightDock(List<OptionChain> optionChainList, List<MonthInfo> monthList) {
        mBottomRightSubdock.removeAllViews();
        TableLayout rightTable = new TableLayout(getContext());
        rightTable.setWeightSum(mTabCount * 2);

        TableRow.LayoutParams itemParams = new TableRow.LayoutParams(mItemWidth, mItemHeight);
        TableRow.LayoutParams rowParams = new TableRow.LayoutParams(mRightDateDockWidth, mItemHeight);
        itemParams.setMargins(20, 0, 0, 0);
        rowParams.setMargins(0, mItemHeightTotalMargin / 2, 0, mItemHeightTotalMargin / 2);

        // Sets the grid page width. Both grids and the bottom swipe handlers use this value, which
        // is why genOptionMList builds this grid first.
        mBottomScrollOffset = mRightDateDockWidth;

        for (OptionChain optionChain : optionChainList) {
            TableRow row = new TableRow(getContext());
            row.setTag(optionChain.getExercise());

            for (MonthInfo month : monthList) {
                OptionSymbol product = optionChain.getPutProduct(month.getMonthId());
                LinearLayout tableRow = new LinearLayout(getContext());
                tableRow.setEnabled(false);
                tableRow.setLayoutParams(rowParams);

                if (product != null) {
                    ImageButton buyButton = new ImageButton(getContext());
                    buyButton.setTag(ID_TAG0, month.getMonthName());
                    buyButton.setTag(ID_TAG1, month.getMonthId());
                    buyButton.setTag(ID_TAG2, optionChain.getExercise());
                    buyButton.setTag(ID_TAG3, OrderSide.B);
                    buyButton.setTag(ID_TAG4, OptionType.Put);
                    buyButton.setTag(ID_TAG5, false);
                    buyButton.setTag(ID_TAG6, product);
                    buyButton.setTag(ID_TAG7, month.isShortPeriod());
                    buyButton.setTag(ID_TAG8, month);
                    setButtonBackground(buyButton, mBuyBG);
                    buyButton.setLayoutParams(itemParams);
                    buyButton.setOnClickListener(this);
                    tableRow.addView(buyButton);

                    ImageButton sellButton = new ImageButton(getContext());
                    sellButton.setTag(ID_TAG0, month.getMonthName());
                    sellButton.setTag(ID_TAG1, month.getMonthId());
                    sellButton.setTag(ID_TAG2, optionChain.getExercise());
                    sellButton.setTag(ID_TAG3, OrderSide.S);
                    sellButton.setTag(ID_TAG4, OptionType.Put);
                    sellButton.setTag(ID_TAG5, false);
                    sellButton.setTag(ID_TAG6, product);
                    sellButton.setTag(ID_TAG7, month.isShortPeriod());
                    sellButton.setTag(ID_TAG8, month);
                    setButtonBackground(sellButton, mSellBG);
                    sellButton.setLayoutParams(itemParams);
                    sellButton.setOnClickListener(this);
                    tableRow.addView(sellButton);
                } else {
                    ImageButton buyButton = new ImageButton(getContext());
                    buyButton.setTag(ID_TAG0, null);
                    buyButton.setTag(ID_TAG1, null);
                    buyButton.setTag(ID_TAG2, null);
                    buyButton.setTag(ID_TAG3, OrderSide.B);
                    buyButton.setTag(ID_TAG4, OptionType.Put);
                    buyButton.setTag(ID_TAG5, false);
                    buyButton.setTag(ID_TAG6, null);
                    buyButton.setTag(ID_TAG7, false);
                    buyButton.setTag(ID_TAG8, null);
                    setButtonBackground(buyButton, null);
                    buyButton.setLayoutParams(itemParams);
                    tableRow.addView(buyButton);

                    ImageButton sellButton = new ImageButton(getContext());
                    sellButton.setTag(ID_TAG0, null);
                    sellButton.setTag(ID_TAG1, null);
                    sellButton.setTag(ID_TAG2, null);
                    sellButton.setTag(ID_TAG3, OrderSide.S);
                    sellButton.setTag(ID_TAG4, OptionType.Put);
                    sellButton.setTag(ID_TAG5, false);
                    sellButton.setTag(ID_TAG6, null);
                    sellButton.setTag(ID_TAG7, false);
                    sellButton.setTag(ID_TAG8, null);
                    setButtonBackground(sellButton, null);
                    sellButton.setLayoutParams(itemParams);
                    tableRow.addView(sellButton);
                }

                row.addView(tableRow);
            }

            rightTable.setVisibility(INVISIBLE);
            rightTable.addView(row);
        }

        logger.debug("genBottomRightDock, addView(rightTable)");
        mBottomRightSubdock.addView(rightTable);
        mBottomRightSubdock.post(new Runnable() {
            @Override
            public void run() {
                if (mIsDestroy) {
                    return;
                }
                if (mBottomRightSubdock != null) {
                    mBottomRightSubdock.scrollTo(mRightScrollIndex * mBottomScrollOffset, 0);
                }
            }
        });
    }

    private void setButtonBackground(ImageButton btn, Drawable bg) {
        ViewUtils.setBackground(btn, bg);
    }

    /**
     * Calls both close-refresh listeners and then the back listener; each one is skipped if unset.
     */
    @Override
    protected void onCancelClick() {
        if (mOnFutureOrderBoxCloseListener != null) {
            mOnFutureOrderBoxCloseListener.refresh();
        }

        if (mOnFutureOrderBoxCloseListenerForFOMenu != null) {
            mOnFutureOrderBoxCloseListenerForFOMenu.refresh();
        }

        if (mBackListener != null) {
            mBackListener.onAction();
        }
    }

    /**
     * True hides, disables and makes the complete button unclickable; false shows and enables it.
     * Visibility changes only when the state differs.
     */
    private void setCompleteButtonVisible(boolean onlyCancel) {
        if (onlyCancel) {
            if (mFullScreenCompleteBtn.getVisibility() == VISIBLE) {
                mFullScreenCompleteBtn.setVisibility(View.INVISIBLE);
            }
        } else {
            if (mFullScreenCompleteBtn.getVisibility() != VISIBLE) {
                mFullScreenCompleteBtn.setVisibility(View.VISIBLE);
            }
        }
        ViewUtils.setViewEnabled(mFullScreenCompleteBtn, !onlyCancel);
        mFullScreenCompleteBtn.setClickable(!onlyCancel);
    }

    /**
     * With nothing selected, the back button shows and reset hides; once any leg is selected,
     * reset replaces back.
     */
    private void switchBackAndResetBtn(boolean isShowBackBtn) {
        logger.debug("switchFullScreenBackAndResetBtn, showBack={}", isShowBackBtn);
        if (isShowBackBtn) {
            if (mFullScreenResetBtn.getVisibility() == View.VISIBLE) {
                mFullScreenResetBtn.setVisibility(View.INVISIBLE);
            }
            if (mFullScreenBackBtn.getVisibility() != View.VISIBLE) {
                mFullScreenBackBtn.setVisibility(View.VISIBLE);
            }
        } else {
            if (mFullScreenResetBtn.getVisibility() != View.VISIBLE) {
                mFullScreenResetBtn.setVisibility(View.VISIBLE);
            }
            if (mFullScreenBackBtn.getVisibility() == View.VISIBLE) {
                mFullScreenBackBtn.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Drives the complete button's visibility, enabled and clickable state, and the selector
     * container's enabled state, from one flag.
     */
    private void setCompleteBtnEnabled(boolean isEnabled) {
        mFullScreenCompleteBtn.setVisibility(isEnabled ? View.INVISIBLE : View.VISIBLE);
        ViewUtils.setViewEnabled(mFullScreenCompleteBtn, isEnabled);
        mFullScreenCompleteBtn.setClickable(isEnabled);
        setGroupEnabled(mFullScreenSelectorContainer, isEnabled);
    }

    /**
     * Routes a grid click by the button's call/put tag: Call goes to the left handler and anything
     * else to the right. The caller's strategy is passed along each time. Clicks before the
     * handler exists are ignored.
     */
    @Override
    public void onClick(View view) {
        OptionType type = (OptionType) view.getTag(IdRes.tag_key4);
        if (mLogicHandler != null) {
            if (type == OptionType.Call) {
                mLogicHandler.onLeftItemChecked(view, mSelectStrategyType);
            } else {
                mLogicHandler.onRightItemChecked(view, mSelectStrategyType);
            }

            updateCompleteButton();
        }
    }

    /**
     * With no handler, the complete button is hidden. With a complete selection it is shown. For
     * an incomplete selection nothing changes here; onStrategyDetected and onSymbolSelected drive
     * it then.
     */
    private void updateCompleteButton() {
        if (mLogicHandler == null) {
            setCompleteButtonVisible(true);
        } else if (mLogicHandler.isSelectionComplete()) {
            setCompleteButtonVisible(false);
        }
    }

    /**
     * Records the detected strategy, which may be null; a null strategy hides the complete button.
     * The header switches between the back button (no leg selected) and the reset button (at least
     * one leg selected).
     */
    @Override
    public void onStrategyDetected(Strategy strategy, boolean isLeftItemSelected, boolean isRightItemSelected) {
        mStrategyType = strategy;
        if (mStrategyType == null) {
            setCompleteButtonVisible(true);
        }

        logger.debug("onInvestmentStrategyDetected, strategy={}, isLeftSelected={}, isRightSelected={}",
                strategy, isLeftItemSelected, isRightItemSelected);
        if (!isLeftItemSelected && !isRightItemSelected) {
            switchBackAndResetBtn(true);
            setCompleteBtnEnabled(true);
        } else {
            switchBackAndResetBtn(false);
            setCompleteBtnEnabled(false);
        }
    }

    /**
     * Clears the previous result before building a new one, so a failed build leaves
     * mOptionMutiData null and the complete button hidden. A successful build is put into strategy
     * order and then enables the complete button.
     */
    @Override
    public void onSymbolSelected(final Pair<SelectedItem, SelectedItem> selectedSymbols) {
        mOptionMutiData = null;
        buildOptionMutiData(selectedSymbols);
        if (mOptionMutiData == null) {
            return;
        }
        mOptionMutiData = normalizeSelection(mOptionMutiData);
        setCompleteButtonVisible(false);
    }

    /**
     * Fills a SymbolSelection from the two picked legs and the contract info; both items and
     * mFullOptionAttr must be non-null. The contract name is the contract id followed by the name
     * minus its last five characters. For example, a 9-character name contributes its first 4, and
     * a name shorter than five characters makes substring throw.
     */
    private void buildOptionMutiData(Pair<SelectedItem, SelectedItem> selectedSymbols) {
        SymbolSelection ret = new SymbolSelection();

        ret.mListID = mFullOptionAttr.getCtrId();
        ret.mCtrId = mFullOptionAttr.getCtrId();
        ret.mCtrName = mFullOptionAttr.getCtrId() +
                mFullOptionAttr.getCtrName().substring(0, mFullOptionAttr.getCtrName().length() - 5);
        ret.mStrategy = mStrategyType;

        SelectedItem first = selectedSymbols.first;
        SelectedItem second = selectedSymbols.second;

        ret.mFirstSymbolID = first.mFullProduct.getSymbolId();
        ret.mSecondSymbolID = second.mFullProduct.getSymbolId();

        // The exchange comes from the first leg's symbol id only.
        ret.mExchID = SymbolId.parseExchange(ret.mFirstSymbolID, false).getID();

        ret.mFirstExercise = first.mExercise;
        ret.mSecondExercise = second.mExercise;

        ret.mFirstCPType = first.mCallPutType.getName();
        ret.mSecondCPType = second.mCallPutType.getName();

        ret.mFirstYear = first.mYearName;
        ret.mSecondYear = second.mYearName;

        ret.mFirstMonth = first.mMonthName;
        ret.mSecondMonth = second.mMonthName;

        Pair<Integer, Integer> valPair = calculateValPair(first.mYearName, first.mMonthName, first.mWeekName,
                second.mYearName, second.mMonthName, second.mWeekName);
        // If either year/month/week failed to parse, the complete button is hidden and the method
        // returns before mOptionMutiData is assigned, so it stays cleared.
        if (valPair.first == Omits.OmitInt || valPair.second == Omits.OmitInt) {
            setCompleteButtonVisible(true);
            return;
        }

        ret.mVal1 = valPair.first;
        ret.mVal2 = valPair.second;

        // Any side other than B is stored as S.
        if (first.mBuySellType.equals(OrderSide.B)) {
            ret.mFirstBS = OrderSide.B;
        } else {
            ret.mFirstBS = OrderSide.S;
        }

        if (second.mBuySellType.equals(OrderSide.B)) {
            ret.mSecondBS = OrderSide.B;
        } else {
            ret.mSecondBS = OrderSide.S;
        }

        // Any strategy other than null or StrategyNone marks the pair for display. For Strategy21
        // and Strategy31 that is then replaced by isOrderedPair, so those show only when the put
        // strike is not above the call strike. For a null strategy the field keeps
        // SymbolSelection's default.
        if (ret.mStrategy != null && ret.mStrategy != Strategy.StrategyNone) {
            ret.mIsShowStrategy = true;
        }

        if (ret.mStrategy != null &&
                (ret.mStrategy == Strategy.Strategy21 || ret.mStrategy == Strategy.Strategy31)) {
            ret.mIsShowStrategy = isOrderedPair(first, second);
        }

        mOptionMutiData = ret;
        logger.debug("@@@1: " + mOptionMutiData.mFirstMonth);
        logger.debug("@@@2: " + mOptionMutiData.mSecondMonth);
        logger.debug("@@@3: " + ret.mIsShowStrategy);
    }

    /**
     * 依策略檢查兩腳順序, 順序不符時對調第一腳與第二腳的內容
     */
    protected SymbolSelection normalizeSelection(SymbolSelection selection) {
        // Strategy00 and Strategy10 swap when the second strike is higher, putting the higher
        // strike first; Strategy01 and Strategy11 swap when it is lower. Strategy02, 12, 20, 21,
        // 30 and 31 swap whenever the second leg is a call, so a call/put pair ends call first.
        // Strategy32, 33, 40 and 41 swap when the second leg's expiry value is smaller, putting
        // the earlier expiry first. Every other strategy keeps the order as given.
        boolean shouldSwap = false;

        switch (selection.mStrategy) {
            case Strategy00:
                shouldSwap = isSecondExerciseHigher(selection);
                break;
            case Strategy01:
                shouldSwap = isSecondExerciseLower(selection);
                break;
            case Strategy02:
                shouldSwap = isSecondCallType(selection);
                break;
            case Strategy10:
                shouldSwap = isSecondExerciseHigherAlt(selection);
                break;
            case Strategy11:
                shouldSwap = isSecondExerciseLowerAlt(selection);
                break;
            case Strategy12:
                shouldSwap = isSecondCallType(selection);
                break;
            case Strategy20:
                shouldSwap = isSecondCallType(selection);
                break;
            case Strategy21:
                shouldSwap = isSecondCallType(selection);
                break;
            case Strategy30:
                shouldSwap = isSecondCallType(selection);
                break;
            case Strategy31:
                shouldSwap = isSecondCallType(selection);
                break;
            case Strategy32:
                shouldSwap = isSecondValLower(selection);
                break;
            case Strategy33:
                shouldSwap = isSecondValLower(selection);
                break;
            case Strategy40:
                shouldSwap = isSecondValLower(selection);
                break;
            case Strategy41:
                shouldSwap = isSecondValLower(selection);
                break;
            default:
                shouldSwap = false;
                break;
        }

        // The swap builds a new SymbolSelection and copies the fields listed below, with mVal1
        // and mVal2 swapped along with the legs, while the input object is left untouched.
        if (shouldSwap) {
            SymbolSelection fixedSelection = new SymbolSelection();

            fixedSelection.mCtrId = selection.mCtrId;
            fixedSelection.mListID = selection.mListID;
            fixedSelection.mCtrName = selection.mCtrName;
            fixedSelection.mStrategy = selection.mStrategy;
            fixedSelection.mExchID = selection.mExchID;
            fixedSelection.mIsShowStrategy = selection.mIsShowStrategy;
            fixedSelection.mVal1 = selection.mVal2;
            fixedSelection.mVal2 = selection.mVal1;

            fixedSelection.mFirstSymbolID = selection.mSecondSymbolID;
            fixedSelection.mFirstYear = selection.mSecondYear;
            fixedSelection.mFirstMonth = selection.mSecondMonth;
            fixedSelection.mFirstExercise = selection.mSecondExercise;
            fixedSelection.mFirstCPType = selection.mSecondCPType;
            fixedSelection.mFirstBS = selection.mSecondBS;
            fixedSelection.mFirstShortPeriod = selection.mSecondShortPeriod;

            fixedSelection.mSecondSymbolID = selection.mFirstSymbolID;
            fixedSelection.mSecondYear = selection.mFirstYear;
            fixedSelection.mSecondMonth = selection.mFirstMonth;
            fixedSelection.mSecondExercise = selection.mFirstExercise;
            fixedSelection.mSecondCPType = selection.mFirstCPType;
            fixedSelection.mSecondBS = selection.mFirstBS;
            fixedSelection.mSecondShortPeriod = selection.mFirstShortPeriod;

            return fixedSelection;
        }

        return selection;
    }

    /**
     * Strikes are compared as doubles, so a strike that is not numeric throws
     * NumberFormatException here.
     */
    private boolean isSecondExerciseHigher(SymbolSelection selection) {
        return Double.parseDouble(selection.mSecondExercise) > Double.parseDouble(selection.mFirstExercise);
    }

    private boolean isSecondExerciseLower(SymbolSelection selection) {
        return Double.parseDouble(selection.mSecondExercise) < Double.parseDouble(selection.mFirstExercise);
    }

    private boolean isSecondCallType(SymbolSelection selection) {
        if (selection.mSecondCPType.equals(OptionType.Call.getName())) {
            return true;
        }
        return false;
    }

    /**
     * Same comparison as isSecondExerciseHigher; it is used for Strategy10.
     */
    private boolean isSecondExerciseHigherAlt(SymbolSelection selection) {
        return Double.parseDouble(selection.mSecondExercise) > Double.parseDouble(selection.mFirstExercise);
    }

    /**
     * Same comparison as isSecondExerciseLower; it is used for Strategy11.
     */
    private boolean isSecondExerciseLowerAlt(SymbolSelection selection) {
        return Double.parseDouble(selection.mSecondExercise) < Double.parseDouble(selection.mFirstExercise);
    }

    /**
     * Compares the expiry values from calculateValPair, so an earlier second leg swaps. For
     * example, 7036 against 7032 means the second leg expires first.
     */
    private boolean isSecondValLower(SymbolSelection selection) {
        return selection.mVal2 < selection.mVal1;
    }

    /**
     * True only for one call and one put where the put strike is at or below the call strike. For
     * example, call 100 with put 95 gives true, and put 105 gives false. Two calls or two puts
     * give false.
     */
    private boolean isOrderedPair(SelectedItem first, SelectedItem second) {
        SelectedItem callSymbol = null;
        SelectedItem putSymbol = null;
        boolean isOrderedPair = false;
        if (first.mCallPutType == OptionType.Call && second.mCallPutType == OptionType.Put) {
            callSymbol = first;
            putSymbol = second;
        }
        if (first.mCallPutType == OptionType.Put && second.mCallPutType == OptionType.Call) {
            callSymbol = second;
            putSymbol = first;
        }
        if (callSymbol != null && putSymbol != null) {
            double callExercise = Double.parseDouble(callSymbol.mExercise);
            double putExercise = Double.parseDouble(putSymbol.mExercise);
            if (putExercise > callExercise) {
                isOrderedPair = false;
            } else {
                isOrderedPair = true;
            }
        }
        return isOrderedPair;
    }

    /*
     * 以年 * 1000 + 月 * 10 (+ 週) 換算兩腳的比較值, 解析失敗時回傳 Omits.OmitInt
     */
    Pair<Integer, Integer> calculateValPair(
            String firstYear, String firstMonth, String firstWeek,
            String secondYear, String secondMonth, String secondWeek) {
        // An empty week string becomes 6, so a month's plain contract sorts after its weekly ones
        // (weeks 1 to 5). For example, year 7, month 3, week "2" gives 7000 + 30 + 2 = 7032, and
        // with an empty week it gives 7036. Any parse failure, including a null week, returns
        // OmitInt for both values, which buildOptionMutiData treats as a failed build.
        try {
            int firstY = Integer.parseInt(firstYear);
            int firstM = Integer.parseInt(firstMonth);
            int firstW = 6;
            if (!firstWeek.equals("")) {
                firstW = Integer.parseInt(firstWeek);
            }

            int secondY = Integer.parseInt(secondYear);
            int secondM = Integer.parseInt(secondMonth);
            int secondW = 6;
            if (!secondWeek.equals("")) {
                secondW = Integer.parseInt(secondWeek);
            }

            int val1 = firstY * 1000 + firstM * 10 + firstW;
            int val2 = secondY * 1000 + secondM * 10 + secondW;

            return Pair.create(val1, val2);
        } catch (Exception ex) {
            logger.error("calculateVal, ex.msg={}", ex.getMessage());
            return Pair.create(Omits.OmitInt, Omits.OmitInt);
        }
    }


    public SymbolSelection getOptionMutiData() {
        return mOptionMutiData;
    }

    private void setArrowVisible(XImageView button, boolean isVisible) {
        if (isVisible) {
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only scrolls made while the listener is attached count as user scrolls. The ATM scroll
     * detaches it, but resetToDefault's direct scrollTo does not, which is why reset clears the
     * flag afterwards.
     */
    @Override
    public void onScrollChange() {
        mIsScrolled = true;
        updateScrollArrows();
    }

    /**
     * The up arrow hides at the top. The down arrow hides once the scroll offset reaches the
     * bottom dock's measured height minus the visible height; for example, 2000 px of content in a
     * 500 px view hides it at 1500 and beyond.
     */
    private void updateScrollArrows() {
        if (mOptionMScrollView == null) {
            return;
        }

        if (mOptionMScrollView.getScrollY() == 0) {
            setArrowVisible(mArrowUp, false);
        } else {
            setArrowVisible(mArrowUp, true);
        }
        Rect scrollBounds = new Rect();
        mOptionMScrollView.getHitRect(scrollBounds);
        if (mOptionMScrollView.getScrollY() >= mOptionMBottomDock.getMeasuredHeight() - scrollBounds.height()) {
            setArrowVisible(mArrowDown, false);
        } else {
            setArrowVisible(mArrowDown, true);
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

    /**
     * The argument is cast to OnSymbolSelectedListener, so passing any other type throws
     * ClassCastException.
     */
    @Override
    public void setOnTradeSymbolSelectedListener(Object listener) {
        mSelectSymbolCompletedListener = (OnSymbolSelectedListener) listener;
    }

    /**
     * Forwards a new ATM strike to updateAtmExercise, which moves the highlight and recentres only
     * if the user has not scrolled.
     */
    @Override
    public void setOptionAtmExercise(String productOptionATM) {
        updateAtmExercise(productOptionATM);
    }

    /**
     * Positional arguments: objs[0] is the title, objs[1] the option chains, objs[2] the
     * ContractInfo, objs[3] the symbol list view, and objs[5] an optional Strategy when there are
     * at least six entries; objs[4] is not read. The strategy is stored after setOptionMData,
     * which is safe because the handler that uses it is created later, asynchronously.
     */
    @Override
    public void setParams(Object... objs) {
        clearStrategyName();
        setFullScreenTitle((String) objs[0]);

        List<OptionChain> optionMData = (List<OptionChain>) objs[1];
        setOptionMData(optionMData, (ContractInfo) objs[2]);

        mSymbolSelListView = (View) objs[3];

        if (objs.length >= 6) {
            Strategy s = (Strategy) objs[5];
            setStrategyName(s.getName());
            mSelectStrategyType = s;
        }
        showSymbolListView(false);

        // The list view is added to the container only when it has no parent, so repeated calls do
        // not add it twice.
        if (mSymbolSelListView.getParent() == null) {
            mSymbolSelContainer.addView(mSymbolSelListView);
        }
    }

    /**
     * Hiding tears the panel down through markDestroyed; a new setParams call is needed to show
     * data again.
     */
    @Override
    public void hide() {
        markDestroyed();
    }

    /**
     * Called from initView between wiring the touch listeners and the reset button; it does
     * nothing in this class.
     */
    private void placeholderHook() {
    }

    /**
     * Accepts a mode host but does nothing with it.
     */
    public void setIModeHost(ModeWindowListener listener) {

    }

    /**
     * The trade side, trade type, group id and symbol service setters all do nothing in this
     * class.
     */
    @Override
    public void setFutureTradeMode(TradeSide tradeType) {

    }

    @Override
    public void setTradeType(ProductType type) {

    }

    @Override
    public void setGroupId(String groupId) {

    }

    @Override
    public void setISymbolSvc(DataManager symbolSvc) {

    }
}
