/*
 * Builds a full-screen picker for a two-leg option order: a center column of strike prices, a call
 * table on the left and a put table on the right, each paged one expiry month at a time by its own
 * date strip. Data arrives through setParams or setOptionMData, but nothing is built until the
 * right date strip has a measured width, and the tables wait until a strike row has a measured
 * height and mIsAnimationEnd is set. Button clicks go to a MultiOptionSelector, whose strategy and
 * selection callbacks drive the header buttons and produce a SymbolSelection with its legs ordered
 * by strategy. The at-the-money strike is highlighted and scrolled to the middle of the list until
 * the user scrolls the list.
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

import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.mode.ModeWindowListener;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.symbol.SymbolId;
import com.garnebex.djcoretrade.dataagent.model.ContractInfo;
import com.garnebex.djcoretrade.dataagent.model.MonthInfo;
import com.garnebex.djcoretrade.dataagent.model.OptionChain;
import com.garnebex.djcoretrade.dataagent.model.OptionSymbol;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoreview.trade.callback.TradeRefreshListener;
import com.garnebex.djcoreview.trade.symbolselect.state.Strategy;
import com.garnebex.djcoreview.trade.symbolselect.state.SymbolSelection;
import com.garnebex.djcoreview.trade.symbolselect.widget.XScrollView;
import com.garnebex.djcoreview.trade.symbolselect.widget.FullScreenButtonListener;
import com.garnebex.djcoreview.trade.symbolselect.widget.TradeSide;
import com.garnebex.djcoreview.view.ResourceIds;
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
 * Two page indexes tie each date strip to its table: mLeftScrollIndex pages the left strip and the
 * call table, and mRightScrollIndex pages the right strip and the put table. The two strips list
 * months in opposite orders. Views are released in markDestroyed, and the posted runnables and
 * layout listeners check mIsDestroy before touching them.
 */
public class TradeSelectSymbolOptionMOrderBox
        extends AbsTradeSelectSymbolOptionMOrderBoxBase
        implements View.OnClickListener, XScrollView.OnScrollListener
        , MultiOptionSelector.OnStrategyDetectedListener
        , MultiOptionSelector.OnSymbolSelectedListener {

    private static final Logger logger = LoggerFactory.getLogger(TradeSelectSymbolOptionMOrderBox.class);
    private static ThemeManager mUITheme = ThemeManager.getInstance();

    protected final int ID_OPTION_LIST_ARROW_UP = ResourceIds.IdRes.id_trade_symbol_list_arrow_up;
    protected final int ID_OPTION_LIST_ARROW_DOWN = ResourceIds.IdRes.id_trade_symbol_list_arrow_down;

    protected final int LAYOUT_TRADE_SELECT_SYMBOL_OPTION_M_ORDER_BOX = ResourceIds.LayoutIds.layout_trade_select_symbol_option_m_order_box;
    protected final int ID_OPTION_M_LIST_LEFT_FIELD = ResourceIds.IdRes.id_trade_symbol_search_optionM_list_left_field;
    protected final int ID_OPTION_M_LIST_RIGHT_FIELD = ResourceIds.IdRes.id_trade_symbol_search_optionM_list_right_field;
    protected final int ID_OPTION_M_LIST_DATE_DOCK_LAYOUT = ResourceIds.IdRes.id_trade_symbol_search_optionM_date_dock;
    protected final int ID_OPTION_M_LIST_DATE_LEFT_DOCK = ResourceIds.IdRes.id_trade_symbol_search_optionM_left_date_dock;
    protected final int ID_OPTION_M_LIST_DATE_RIGHT_DOCK = ResourceIds.IdRes.id_trade_symbol_search_optionM_right_date_dock;
    protected final int ID_OPTION_M_LIST_DATE_CENTER_DOCK = ResourceIds.IdRes.id_trade_symbol_search_optionM_center_date_dock;
    protected final int ID_OPTION_M_LEFT_DATE_DOCK_ARROW_LEFT = ResourceIds.IdRes.id_trade_symbol_fulloption_list_leftdock_arrow_left;
    protected final int ID_OPTION_M_LEFT_DATE_DOCK_ARROW_RIGHT = ResourceIds.IdRes.id_trade_symbol_fulloption_list_leftdock_arrow_right;
    protected final int ID_OPTION_M_RIGHT_DATE_DOCK_ARROW_LEFT = ResourceIds.IdRes.id_trade_symbol_fulloption_list_rightdock_arrow_left;
    protected final int ID_OPTION_M_RIGHT_DATE_DOCK_ARROW_RIGHT = ResourceIds.IdRes.id_trade_symbol_fulloption_list_rightdock_arrow_right;
    protected final int ID_OPTION_M_SCROLLVIEW = ResourceIds.IdRes.id_trade_symbol_search_optionM_scrollview;
    protected final int ID_OPTION_M_BOTTOM_DOCK = ResourceIds.IdRes.id_trade_symbol_search_fulloption_bottom_dock;
    protected final int ID_OPTION_M_BOTTOM_LEFT_SUBDOCK = ResourceIds.IdRes.id_trade_symbol_search_fulloption_bottom_left_subdock;
    protected final int ID_OPTION_M_BOTTOM_RIGHT_SUBDOCK = ResourceIds.IdRes.id_trade_symbol_search_fulloption_bottom_right_subdock;
    protected final int ID_OPTION_M_BOTTOM_CENTER_SUBDOCK = ResourceIds.IdRes.id_trade_symbol_search_fulloption_bottom_center_subdock;
    protected final int ID_OPTION_M_PROGRESSBAR = ResourceIds.IdRes.id_trade_symbol_option_m_progressbar;

    /**
     * Keys for the data each table button carries; the table builders fill every slot, and onClick
     * reads slot 4 to route a click.
     */
    protected final int ID_TAG0 = ResourceIds.IdRes.tag_key0;
    protected final int ID_TAG1 = ResourceIds.IdRes.tag_key1;
    protected final int ID_TAG2 = ResourceIds.IdRes.tag_key2;
    protected final int ID_TAG3 = ResourceIds.IdRes.tag_key3;
    protected final int ID_TAG4 = ResourceIds.IdRes.tag_key4;
    protected final int ID_TAG5 = ResourceIds.IdRes.tag_key5;
    protected final int ID_TAG6 = ResourceIds.IdRes.tag_key6;
    protected final int ID_TAG7 = ResourceIds.IdRes.tag_key7;

    /**
     * Minimum horizontal travel, in pixels, between ACTION_DOWN and ACTION_UP for a date-strip
     * swipe to change page; a drag of this length or less leaves the page unchanged.
     */
    private final int MIN_DISTANCE = 100;

    protected LayoutInflater mInflater = null;
    /**
     * Last stored two-leg selection; it is replaced only when storeOptionData gets through its
     * expiry check, and the complete button hands it to the completed-listener.
     */
    protected SymbolSelection mOptionMutiData = null;
    //whether scroll bar moved
    protected boolean mIsScrolled = false;
    protected ViewGroup mFullScreenHeader = null;
    protected RCTextView mFullScreenTitle = null;

    protected ViewGroup mDateDockLayout = null;
    protected HorizontalScrollView mLeftDateDock = null;
    protected HorizontalScrollView mRightDateDock = null;
    protected XImageView mLeftDockArrowLeft = null;
    protected XImageView mLeftDockArrowRight = null;
    protected XImageView mRightDockArrowLeft = null;
    protected XImageView mRightDockArrowRight = null;

    protected ViewGroup mOptionMBottomDock = null;
    protected ViewGroup mBottomCenterSubDock = null;
    protected HorizontalScrollView mBottomLeftSubdock = null;
    protected HorizontalScrollView mBottomRightSubdock = null;
    protected XScrollView mOptionMScrollView = null;
    protected RelativeLayout mProgressBarLayout = null;
    protected XImageView mArrowUp = null;
    protected XImageView mArrowDown = null;

    protected Drawable mSellBG = null;
    protected Drawable mBuyBG = null;
    protected ColorPair BackgroundColorPair = mUITheme.getUiColor(ResourceIds.ColorIds.color_TRA_OptionOrderBoxBG);
    protected ColorPair BottomLayoutBGColorPair = mUITheme.getUiColor(ResourceIds.ColorIds.color_TRA_OptionOrderBoxBottomBG);
    /**
     * Theme colors read once at construction; the foregrounds of GeneralTextColorPair and
     * AtmExecuriseColorPair switch a strike label between its normal and its at-the-money color.
     */
    protected ColorPair AtmExecuriseColorPair = mUITheme.getUiColor(ResourceIds.ColorIds.color_TRA_OptionStrikePriceYellow);
    protected ColorPair GeneralTextColorPair = mUITheme.getUiColor(ResourceIds.ColorIds.color_TRA_SelectBoxGeneralText);
    protected int GeneralTextColor = ResourceIds.ColorIds.color_TRA_SelectBoxGeneralText;

    protected Strategy mStrategyType = null;
    protected ActionListener mBackListener = null;
    protected OnSymbolSelectedListener mSelectSymbolCompletedListener = null;
    protected FullScreenButtonListener mOnFOTradeSelectBoxFullScreenButtonClickListener = null;
    private TradeRefreshListener mOnFutureOrderBoxCloseListener = null;
    private TradeRefreshListener mOnFutureOrderBoxCloseListenerForFOMenu = null;
    /**
     * Created in genOptionList once both tables exist, and bound to them; until then onClick
     * ignores clicks and updateCompleteButton hides the complete button.
     */
    protected MultiOptionSelector mLogicHandler = null;

    /**
     * Set once setOptionMData has built the date strips and the strike column; the width listener
     * in initView uses it to decide whether to replay a build that was skipped.
     */
    protected boolean mIsGenUIReady = false;
    /**
     * Keeps scrollToAtmExercise from scrolling more than once; updateAtmExercise clears it while
     * the user has not scrolled the list.
     */
    protected boolean mIsAtmExecuriseScrollDone = false;
    private List<OptionChain> mOptionMDataList = null;
    /**
     * Maps each strike text to its row index in the strike column, filled by genBottomCenterDock;
     * a repeated strike keeps the later index.
     */
    private Map<String, Integer> mAtmExercisePositionMap = new LinkedHashMap<>();
    /**
     * Pending at-the-money scroll; it captures its target row when created, so refreshAtmExercise
     * drops it before a new position is scheduled.
     */
    private Runnable mAtmExecuriseScrollHandler;
    private ContractInfo mFullOptionAttr = null;
    private List<MonthInfo> mMonthList = null;

    private FrameLayout mSymbolSelContainer;

    private int[] mArrowUpLocation = new int[2];
    private int[] mArrowDownLocation = new int[2];
    /**
     * Number of expiry months; both page indexes run from 0 to mTabCount - 1.
     */
    private int mTabCount = 0;
    /**
     * Button height: the strike row height minus the 30 pixel margin, which the tables split as 15
     * above and 15 below each cell so that call and put rows line up with the strike rows.
     */
    private int mItemHeight = 0;
    protected int mItemHeightTotalMargin = 30;
    private int mItemWidth = 0;
    /**
     * Measured width of the right date strip, zero until first layout. It sets the page width of
     * both strips and both tables, so setOptionMData builds nothing while it is zero.
     */
    protected int mRightDateDockWidth;
    private float mRightActionDownX = 0;
    private float mRightActionUpX;
    private float mLeftActionDownX = 0;
    private float mLeftActionUpX;
    private float mBottomLeftActionUpX;
    private float mBottomRightActionUpX;
    /**
     * Current page of each side; the left index counts from the end of the month list because the
     * left strip and the call table list months in reverse.
     */
    private int mRightScrollIndex = 0;
    private int mLeftScrollIndex = 0;
    /**
     * Pixel width of one page in the date strips and in the tables; a page index times its offset
     * gives the scroll X. Both equal the right strip width once built.
     */
    private int mDateScrollOffset = 0;
    private int mBottomScrollOffset = 0;
    /**
     * Row of the at-the-money strike and whether any strike has matched it; neither is reset when
     * a new strike list is built.
     */
    private int mAtmExercisePosition = 0;
    private boolean mIsAtmExerciseExist = false;
    /**
     * Index into the month list of the month shown first, taken from ContractInfo;
     * resetScrollIndex maps it onto both sides.
     */
    private int mDefaultMotnthIndex = 0;

    public TradeSelectSymbolOptionMOrderBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The inflater must be set before initView, which inflates the layout with it; every
        // dynamic row built later uses it too.
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initView();
    }

    public TradeSelectSymbolOptionMOrderBox(Context context) {
        this(context, null);
    }

    public void setOnOptionMOrderBoxBackClickListener(ActionListener listener) {
        mBackListener = listener;
    }

    public void setOnOptionMSelectSymbolCompletedListener(OnSymbolSelectedListener listener) {
        mSelectSymbolCompletedListener = listener;
    }

    @Override
    public void setOnFOTradeSelectBoxFullScreenButtonClickListener(FullScreenButtonListener listener) {
        mOnFOTradeSelectBoxFullScreenButtonClickListener = listener;
    }

    /**
     * Inflates the layout, looks up the fixed views and attaches touch, click and layout
     * listeners; it runs once from the constructor, and the setup calls near the end rely on the
     * views found above them.
     */
    private void initView() {
        mInflater.inflate(LAYOUT_TRADE_SELECT_SYMBOL_OPTION_M_ORDER_BOX, this);
        setBackgroundColor(Color.BLACK);

        mFullScreenHeader = (ViewGroup) findViewById(ResourceIds.IdRes.id_trade_select_symbol_option_m_fullscreen_header);
        mFullScreenTitle = (RCTextView) findViewById(ResourceIds.IdRes.id_trade_select_symbol_fullscreen_title);

        mFullScreenCompleteBtn = findViewById(ResourceIds.IdRes.id_trade_select_symbol_fullscreen_complete_btn);
        mFullScreenCompleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fires only when both the full-screen listener and the completed-listener are
                // set; it passes the current selection, which is null until a pair has been
                // stored.
                if (mOnFOTradeSelectBoxFullScreenButtonClickListener != null && mSelectSymbolCompletedListener != null) {
                    mSelectSymbolCompletedListener.onSymbolSelected(mOptionMutiData);
                }
            }
        });

        mFullScreenBackBtn = (ViewGroup) findViewById(ResourceIds.IdRes.id_trade_select_symbol_fullscreen_back_btn_dock);

        mFullScreenResetBtn = findViewById(ResourceIds.IdRes.id_trade_select_symbol_fullscreen_reset_btn);
        initCancelButton();

        mOptionMScrollView = (XScrollView) findViewById(ID_OPTION_M_SCROLLVIEW);
        // The list reports scrolls to onScrollChange, which sets mIsScrolled; the posted
        // at-the-money scroll detaches this listener while it runs.
        mOptionMScrollView.setOnScrollChangeListener(this);
        mProgressBarLayout = (RelativeLayout) findViewById(ID_OPTION_M_PROGRESSBAR);

        mDateDockLayout = (ViewGroup) findViewById(ID_OPTION_M_LIST_DATE_DOCK_LAYOUT);
        mRightDateDock = (HorizontalScrollView) findViewById(ID_OPTION_M_LIST_DATE_RIGHT_DOCK);
        mLeftDateDock = (HorizontalScrollView) findViewById(ID_OPTION_M_LIST_DATE_LEFT_DOCK);

        // The strip has no width until first layout, yet every page width derives from it. The
        // listener records the first non-zero width, removes itself so it runs only once, and
        // replays setOptionMData when data arrived earlier and the build was skipped.
        mRightDateDock.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                if (mIsDestroy) {
                    return;
                }
                logger.debug("onGlobalLayout, mRightDateDock.getWidth()={}, mOptionMDataList={}, mIsGenUIReady={}, mFullOptionAttr={}",
                        mRightDateDock.getWidth(), mOptionMDataList, mIsGenUIReady, mFullOptionAttr);
                if (mRightDateDock.getWidth() > 0) {
                    mRightDateDockWidth = mRightDateDock.getWidth();
                    ViewUtils.removeOnGlobalLayoutListener(mRightDateDock, this);

                    if (!mIsGenUIReady) {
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

        // Backgrounds for the buy and sell buttons; each cell with a product gets one of each,
        // placeholder cells get none.
        mSellBG = getResources().getDrawable(ResourceIds.DrawableRes.bg_trade_order_box_future_m_sell_button);
        mBuyBG = getResources().getDrawable(ResourceIds.DrawableRes.bg_trade_order_box_future_m_buy_button);

        // These attach listeners to views found above, so they must stay after the findViewById
        // calls.
        initDateDockTouch();
        initBottomDockTouch();
        initPlaceholder();
        initResetButton();
        initOptionScrollTouch();
        mSymbolSelContainer = (FrameLayout) findViewById(ResourceIds.IdRes.id_trade_symbol_sel_container);
        mSymbolSelBoxView = findViewById(ResourceIds.IdRes.id_trade_symbol_sel_optionM);
        // Starts in the empty-selection state: reset hidden, cancel shown, selector container
        // enabled.
        switchBackAndResetButtons(true);
        setCancelButtonVisible(true);
        setGroupEnabled(mFullScreenSelectorContainer, true);
    }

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

    /**
     * Clears the selector's picks, returns both strips and tables to the default month and
     * restores the empty-selection header. Without a selector only the complete button is updated,
     * and updateCompleteButton then hides it.
     */
    public void resetToDefault() {
        logger.debug("resetToDefault");
        if (mLogicHandler != null) {
            mLogicHandler.resetSelection();
            resetScrollIndex();
            //reset UI, date dock, bottom left, bottom right dock scroll to original position
            mRightDateDock.scrollTo(mRightScrollIndex * mDateScrollOffset, 0);
            mLeftDateDock.scrollTo(mLeftScrollIndex * mDateScrollOffset, 0);
            mBottomLeftSubdock.scrollTo(mLeftScrollIndex * mBottomScrollOffset, 0);
            mBottomRightSubdock.scrollTo(mRightScrollIndex * mBottomScrollOffset, 0);
            updateDateDockArrows();
            // Centers the at-the-money row: for row 10, 120 pixel rows and an 800 pixel viewport
            // the target is 1200 - 400 = 800. Unlike the posted at-the-money scroll, no extra row
            // is added here.
            mOptionMScrollView.scrollTo(0, (mScrollItemHeight * (mAtmExercisePosition)) - (mOptionMScrollView.getHeight() / 2));
            // Cleared after the scroll call so the list follows later at-the-money updates again.
            mIsScrolled = false;
            mStrategyType = null;
            switchBackAndResetButtons(true);
            setCancelButtonVisible(true);
            setFullScreenControls(true);
            setGroupEnabled(mFullScreenSelectorContainer, true);
            // mIsAtmExecuriseScrollDone is not cleared here, so this call only recolors the row;
            // the scroll above does the positioning.
            refreshAtmExercise(mAtmExercisePosition);
        }
        updateCompleteButton();
    }

    private void initOptionScrollTouch() {
        // Returns false so the scroll view still handles every touch; the listener only logs.
        mOptionMScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                logger.debug("onTouch: " + event.getAction() + " y: " + event.getY());
                switch (event.getAction()) {
                    case MotionEvent.ACTION_CANCEL:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * The left strip lists months in reverse, so the same month sits at size - default - 1 there.
     * With 4 months and default 1 the right index is 1 and the left index is 2, and left page 2
     * shows monthsList[1]. Requires mMonthList to have been set by genDateScrollbar.
     */
    private void resetScrollIndex() {
        int defaultIndex = mDefaultMotnthIndex;
        mLeftScrollIndex = mMonthList.size() - defaultIndex - 1;
        mRightScrollIndex = defaultIndex;
    }

    private void initResetButton() {
        mFullScreenResetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetToDefault();
            }
        });
    }

    /**
     * Both strips page only through these listeners. Returning true consumes every event, so the
     * HorizontalScrollView never scrolls on its own, and each swipe is measured between the DOWN
     * and UP positions of one gesture.
     */
    private void initDateDockTouch() {
        mRightDateDock.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        mRightActionDownX = event.getX();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        mRightActionUpX = event.getX();
                        swipeRightDateDock();
                        updateDateDockArrows();
                        break;
                    }
                }
                return true;
            }
        });

        mLeftDateDock.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        mLeftActionDownX = event.getX();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        mLeftActionUpX = event.getX();
                        swipeLeftDateDock();
                        updateDateDockArrows();
                        break;
                    }
                }
                return true;
            }
        });

    }

    /**
     * The tables page on ACTION_UP only, judged by where the finger lifted rather than how far it
     * moved. Returning true keeps the scroll views from scrolling on their own, so each table and
     * its date strip stay on the same page.
     */
    private void initBottomDockTouch() {
        mBottomLeftSubdock.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_UP: {
                        mBottomLeftActionUpX = event.getX();
                        swipeBottomLeftDock();
                        // Each page change is followed by an arrow update so the strip arrows
                        // match the new index.
                        updateDateDockArrows();
                        break;
                    }
                }
                return true;
            }
        });

        mBottomRightSubdock.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_UP: {
                        mBottomRightActionUpX = event.getX();
                        swipeBottomRightDock();
                        updateDateDockArrows();
                        break;
                    }
                }
                return true;
            }
        });
    }

    /**
     * Shows a side's left arrow when an earlier page exists and its right arrow when a later one
     * does. With 4 months and index 3 the right arrow hides; with a single month both arrows hide.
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

    private void swipeLeftDateDock() {
        // deltaX is down minus up, so a finger moving right gives a negative value and steps back
        // a page, and a finger moving left steps forward. With down at 500 and up at 350 deltaX is
        // 150, above 100, so the index rises by one unless it is already on the last page.
        float deltaX = mLeftActionDownX - mLeftActionUpX;
        if (Math.abs(deltaX) > MIN_DISTANCE) {
            //往左
            if (deltaX < 0) {
                if (mLeftScrollIndex > 0) {
                    mLeftScrollIndex -= 1;
                    // The strip and the call table scroll together to the same page so each month
                    // label stays over its column.
                    int newDateScrollOffset = (mDateScrollOffset * mLeftScrollIndex);
                    int newBottomScrollOffset = (mBottomScrollOffset * mLeftScrollIndex);
                    mLeftDateDock.smoothScrollTo(newDateScrollOffset, 0);
                    mBottomLeftSubdock.smoothScrollTo(newBottomScrollOffset, 0);
                }
            }
            //往右
            if (deltaX > 0) {
                if (mLeftScrollIndex < mTabCount - 1) {
                    mLeftScrollIndex += 1;
                    int newDateScrollOffset = (mDateScrollOffset * mLeftScrollIndex);
                    int newBottomScrollOffset = (mBottomScrollOffset * mLeftScrollIndex);
                    mLeftDateDock.smoothScrollTo(newDateScrollOffset, 0);
                    mBottomLeftSubdock.smoothScrollTo(newBottomScrollOffset, 0);
                }
            }
        }
    }

    private void swipeRightDateDock() {
        // Same rule as the left strip, applied to mRightScrollIndex, the right strip and the put
        // table; a drag of 100 pixels or less does nothing.
        float deltaX = mRightActionDownX - mRightActionUpX;
        if (Math.abs(deltaX) > MIN_DISTANCE) {
            //往左
            if (deltaX < 0) {
                if (mRightScrollIndex > 0) {
                    mRightScrollIndex -= 1;
                    int newDateScrollOffset = (mDateScrollOffset * mRightScrollIndex);
                    int newBottomScrollOffset = (mBottomScrollOffset * mRightScrollIndex);
                    mRightDateDock.smoothScrollTo(newDateScrollOffset, 0);
                    mBottomRightSubdock.smoothScrollTo(newBottomScrollOffset, 0);
                }
            }
            //往右
            if (deltaX > 0) {
                if (mRightScrollIndex < mTabCount - 1) {
                    mRightScrollIndex += 1;
                    int newDateScrollOffset = (mDateScrollOffset * mRightScrollIndex);
                    int newBottomScrollOffset = (mBottomScrollOffset * mRightScrollIndex);
                    mRightDateDock.smoothScrollTo(newDateScrollOffset, 0);
                    mBottomRightSubdock.smoothScrollTo(newBottomScrollOffset, 0);
                }
            }
        }
    }

    private void swipeBottomLeftDock() {
        // Lifting in the right half of one page steps back a page; lifting in the left half steps
        // forward. With a 600 pixel page the split is at 300, so lifting at 450 lowers the index.
        // Lifting exactly on the split does nothing, and the index stays within 0 to mTabCount -
        // 1.
        if (mBottomLeftActionUpX > mBottomScrollOffset / 2) {
            //往左
            if (mLeftScrollIndex > 0) {
                mLeftScrollIndex -= 1;
                mLeftDateDock.smoothScrollTo((mDateScrollOffset * mLeftScrollIndex), 0);
                mBottomLeftSubdock.smoothScrollTo(mBottomScrollOffset * mLeftScrollIndex, 0);
            }
        }
        if (mBottomLeftActionUpX < mBottomScrollOffset / 2) {
            //往右
            if (mLeftScrollIndex < mTabCount - 1) {
                mLeftScrollIndex += 1;
                mLeftDateDock.smoothScrollTo((mDateScrollOffset * mLeftScrollIndex), 0);
                mBottomLeftSubdock.smoothScrollTo(mBottomScrollOffset * mLeftScrollIndex, 0);
            }
        }
    }

    private void swipeBottomRightDock() {
        // Same half-page rule for the put table and the right strip, driven by mRightScrollIndex.
        if (mBottomRightActionUpX > mBottomScrollOffset / 2) {
            //往左
            if (mRightScrollIndex > 0) {
                mRightScrollIndex -= 1;
                mRightDateDock.smoothScrollTo((mDateScrollOffset * mRightScrollIndex), 0);
                mBottomRightSubdock.smoothScrollTo(mBottomScrollOffset * mRightScrollIndex, 0);
            }
        }
        if (mBottomRightActionUpX < mBottomScrollOffset / 2) {
            //往右
            if (mRightScrollIndex < mTabCount - 1) {
                mRightScrollIndex += 1;
                mRightDateDock.smoothScrollTo((mDateScrollOffset * mRightScrollIndex), 0);
                mBottomRightSubdock.smoothScrollTo(mBottomScrollOffset * mRightScrollIndex, 0);
            }
        }
    }

    /**
     * 设置期权选择器标题
     *
     * @param title:标题
     */
    public void setFullScreenTitle(String title) {
        // A null or empty title is ignored; otherwise the progress bar is shown, and it stays
        // until the posted at-the-money scroll or the delayed table reveal hides it.
        if (mFullScreenTitle != null && !DjHelper.isNullOrEmpty(title)) {
            mFullScreenTitle.setText(title);
            showProgressBar(true);
        }
    }

    /**
     * 设置期权选择器数据
     *
     * @param dataList      期权列表
     * @param fullOptionAttr 期权属性
     */
    public void setOptionMData(List<OptionChain> dataList, ContractInfo fullOptionAttr) {
        // Clears the destroyed flag so posted work scheduled from here runs. Both arguments are
        // stored first so the width listener can replay this call once the strip has a width.
        mIsDestroy = false;
        mOptionMDataList = dataList;
        mFullOptionAttr = fullOptionAttr;
        if (mRightDateDockWidth <= 0) {
            mIsGenUIReady = false;
            return;
        }
        // Builds in a fixed order: the date strips set the page indexes, the strike column sets
        // the at-the-money row, and the tables follow later from the strike column's layout
        // listener.
        mDefaultMotnthIndex = fullOptionAttr.getDefaultMonthIndex();
        genDateScrollbar(fullOptionAttr.getMonthsList());
        genBottomCenterDock(fullOptionAttr.getAtmExercise(), dataList);
        refreshAtmExercise(mAtmExercisePosition);
        mIsGenUIReady = true;
    }

    private void refreshAtmExercise(int atmExercisePosition) {
        // A pending scroll captured its target row when created, so it is cancelled and dropped,
        // letting scrollToAtmExercise create one for the new row.
        mOptionMScrollView.removeCallbacks(mAtmExecuriseScrollHandler);
        mAtmExecuriseScrollHandler = null;

        // Recolors only when a strike has matched the at-the-money price; otherwise no row is
        // highlighted.
        if (mIsAtmExerciseExist) {
            updateAtmExerciseTextColor(atmExercisePosition);
        }
        scrollToAtmExercise(atmExercisePosition);
    }

    //定位到大现价位置
    private void scrollToAtmExercise(final int atmPosition) {
        logger.debug("scrollToAtmExercise, mAtmExercisePosition={}, mIsAtmExecuriseScrollDone={}", atmPosition, mIsAtmExecuriseScrollDone);
        // Once the list has been positioned, later calls do nothing until updateAtmExercise clears
        // the flag.
        if (mIsAtmExecuriseScrollDone) {
            return;
        }
        if (mArrowDownLocation == null) {
            mArrowDown.getLocationOnScreen(mArrowUpLocation);
        }
        if (mArrowUpLocation == null) {
            mArrowUp.getLocationOnScreen(mArrowUpLocation);
        }

        // The scroll is posted so it runs after pending layout, when the scroll view has its
        // height.
        if (mAtmExecuriseScrollHandler == null) {
            mAtmExecuriseScrollHandler = new Runnable() {
                @Override
                public void run() {
                    logger.debug("setOptionListAtmExecurise, run to mAtmExercisePosition={}, mItemHeight={}, mIsAtmExerciseExist={}", atmPosition, mItemHeight, mIsAtmExerciseExist);
                    if (mIsDestroy || mOptionMScrollView == null) {
                        return;
                    }
                    // The scroll listener is detached during this programmatic move so it does not
                    // set mIsScrolled and stop later at-the-money scrolls; it is attached again at
                    // the end.
                    mOptionMScrollView.setOnScrollChangeListener((XScrollView.OnScrollListener) null);
                    if (atmPosition > 0) {
                        // Puts the row near the middle: with 120 pixel rows, row 10 and an 800
                        // pixel viewport the target is 120 * 11 - 400 = 920. Row 0 adds no extra
                        // row, giving 0 - 400 = -400.
                        mOptionMScrollView.scrollTo(0, (mScrollItemHeight * (atmPosition + 1) - (mOptionMScrollView.getHeight() / 2)));
                    } else {
                        mOptionMScrollView.scrollTo(0, (mScrollItemHeight * (atmPosition) - (mOptionMScrollView.getHeight() / 2)));
                    }
                    mIsAtmExecuriseScrollDone = true;
                    showProgressBar(false);
                    mOptionMScrollView.removeCallbacks(mAtmExecuriseScrollHandler);
                    mOptionMScrollView.setOnScrollChangeListener(TradeSelectSymbolOptionMOrderBox.this);
                    updateArrows();
                }
            };
        }
        mOptionMScrollView.post(mAtmExecuriseScrollHandler);
    }

    /**
     * 清空選擇器
     */
    public void resetDateScrollBar() {
        // Empties both strips, the strike column and both tables, resets both page indexes and the
        // default month to 0 and hides all four strip arrows; setOptionMData has to run again
        // before the strips or tables have content.
        logger.debug("resetDateScrollBar");
        mRightDateDock.removeAllViews();
        mLeftDateDock.removeAllViews();
        mLeftScrollIndex = 0;
        mRightScrollIndex = 0;
        mDefaultMotnthIndex = 0;
        mLeftDockArrowLeft.setVisibility(View.INVISIBLE);
        mLeftDockArrowRight.setVisibility(View.INVISIBLE);
        mRightDockArrowRight.setVisibility(View.INVISIBLE);
        mRightDockArrowLeft.setVisibility(View.INVISIBLE);
        mBottomCenterSubDock.removeAllViews();
        mBottomRightSubdock.removeAllViews();
        mBottomLeftSubdock.removeAllViews();
        invalidate();
    }

    private void showProgressBar(boolean isShow) {
        // Visibility changes only when it differs from the current state; hiding uses INVISIBLE,
        // which keeps the bar's layout space.
        if (isShow) {
            if (mProgressBarLayout.getVisibility() != View.VISIBLE) {
                mProgressBarLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (mProgressBarLayout.getVisibility() == View.VISIBLE) {
                mProgressBarLayout.setVisibility(View.INVISIBLE);
            }
        }

    }

    //日期位置
    private void genDateScrollbar(List<MonthInfo> monthsList) {
        // Every label is as wide as the strip, so one page shows one month and mDateScrollOffset
        // equals that width. mItemWidth leaves room for two buttons per cell: with a 600 pixel
        // strip each button is 270 wide plus a 20 pixel margin, 580 in total.
        mMonthList = monthsList;
        mTabCount = monthsList.size();

        mDateScrollOffset = mRightDateDockWidth;
        mItemWidth = (mRightDateDockWidth / 2) - 30;

        // The right strip lists months first to last and the left strip last to first, so the two
        // strips mirror each other around the strike column.
        LinearLayout rightTable = new LinearLayout(getContext());
        LinearLayout leftTable = new LinearLayout(getContext());
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(mRightDateDockWidth, RelativeLayout.LayoutParams.MATCH_PARENT);

        //right dock
        for (MonthInfo monthInfo : monthsList) {
            UIFontTextView date = (UIFontTextView) mInflater.inflate(ResourceIds.LayoutIds.layout_trade_select_symbol_option_order_box_date, null);
            date.setText(monthInfo.getMonthId());
            date.setLayoutParams(p);
            rightTable.addView(date);
        }

        //left dock
        for (int i = monthsList.size() - 1; i >= 0; i--) {
            UIFontTextView date = (UIFontTextView) mInflater.inflate(ResourceIds.LayoutIds.layout_trade_select_symbol_option_order_box_date, null);
            date.setText(monthsList.get(i).getMonthId());
            date.setLayoutParams(p);
            leftTable.addView(date);
        }

        mRightDateDock.removeAllViews();
        mLeftDateDock.removeAllViews();

        mRightDateDock.addView(rightTable);
        mLeftDateDock.addView(leftTable);
        // Indexes are set once the labels exist; the scrolls below are posted because the new
        // strip content has no width until the next layout, and an earlier scroll would not reach
        // the page.
        resetScrollIndex();
        logger.debug("genDateScrollbar, mMonthList.size={}, mTabCount={}, mLeftScrollIndex={}, mRightScrollIndex={}", mMonthList.size(), mTabCount, mLeftScrollIndex, mRightScrollIndex);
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
     * Waits off the UI thread until mIsAnimationEnd is true, looping around wait() on
     * mAnimationNotify, so whatever sets the flag must notify that monitor. An interrupt ends the
     * wait early and the table build still runs.
     */
    void waitAnimationThenRefresh() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mIsDestroy) {
                    return;
                }
                synchronized (mAnimationNotify) {
                    try {
                        while (!mIsAnimationEnd) {
                            mAnimationNotify.wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // View work must happen on the UI thread, so the build is posted back to this
                // view; it rechecks mIsDestroy because the box may have been hidden during the
                // wait.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (mIsDestroy) {
                            return;
                        }
                        showProgressBar(true);
                        genOptionList(mOptionMDataList, mFullOptionAttr.getMonthsList());
                    }
                });
            }
        }).start();
    }

    /**
     * The put table is built first because it sets mBottomScrollOffset, which the call table's
     * posted scroll and the table swipes read. Both tables start invisible and are shown 15 ms
     * later together with the arrow update, and the progress bar is hidden then. The selector is
     * then bound to the two tables just added.
     */
    private void genOptionList(List<OptionChain> dataList, List<MonthInfo> monthsList) {
        logger.debug("genOptionMList: ");
        genBottomRightTable(dataList, monthsList);
        genBottomLeftTable(dataList, monthsList);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mIsDestroy) {
                    return;
                }
                if (mBottomLeftSubdock != null && mBottomLeftSubdock.getChildAt(0) != null) {
                    mBottomLeftSubdock.getChildAt(0).setVisibility(View.VISIBLE);
                }
                if (mBottomRightSubdock != null && mBottomRightSubdock.getChildAt(0) != null) {
                    mBottomRightSubdock.getChildAt(0).setVisibility(View.VISIBLE);
                }
                updateArrows();
                showProgressBar(false);
            }
        }, 15);
        // A build flag picks which selector handles clicks; either one gets the same month list
        // and tables and reports back through the two listeners set below.
        if (AppContextHolder.getAppBuildInfo().mEnableCustomOptionMOrderBoxLogic) {
            mLogicHandler = new OptionStrategyOrderBox(monthsList
                    , (TableLayout) mBottomLeftSubdock.getChildAt(0)
                    , (TableLayout) mBottomRightSubdock.getChildAt(0), getContext());
        } else {
            mLogicHandler = new MultiOptionSelector(monthsList
                    , (TableLayout) mBottomLeftSubdock.getChildAt(0)
                    , (TableLayout) mBottomRightSubdock.getChildAt(0), getContext());
        }
        mLogicHandler.setStrategyDetectedListener(this);
        mLogicHandler.setSymbolSelectedCompletedListener(this);
    }

    //履約價位置
    private void genBottomCenterDock(String atmExercise, List<OptionChain> optionList) {
        logger.debug("genBottomCenterDock, dataList.size={}", optionList.size());
        mBottomCenterSubDock.removeAllViews();
        mAtmExercisePositionMap.clear();
        OptionChain optionChain;
        for (int i = 0; i < optionList.size(); i++) {
            ViewGroup rowOpt = (ViewGroup) mInflater.inflate(ResourceIds.LayoutIds.layout_trade_select_symbol_option_order_box_row_exercise, null);
            UIFontTextView exerciseView = (UIFontTextView) rowOpt.findViewById(ResourceIds.IdRes.id_trade_select_symbol_option_exercise);
            optionChain = optionList.get(i);
            exerciseView.setText(optionChain.getExercise());
            // The label is taken out of its inflated row because a view that already has a parent
            // cannot be added to another one.
            if (exerciseView.getParent() != null) {
                ((ViewGroup) exerciseView.getParent()).removeView(exerciseView);
            }
            mBottomCenterSubDock.addView(exerciseView);
            mAtmExercisePositionMap.put(optionChain.getExercise(), i);
            if (optionChain.getExercise().equals(atmExercise)) {
                mAtmExercisePosition = i;
                mIsAtmExerciseExist = true;
            }
        }
        logger.debug("genBottomCenterDock, mAtmExercisePosition={}, exercise={}", mAtmExercisePosition, atmExercise);
        // Row height is only known after layout. The listener waits until the first label has a
        // height, removes itself, derives the scroll step and button height from it, and only then
        // starts the table build.
        mBottomCenterSubDock.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mIsDestroy) {
                    return;
                }
                if (mBottomCenterSubDock.getChildCount() > 0 && mBottomCenterSubDock.getChildAt(0).getHeight() > 0) {
                    ViewUtils.removeOnGlobalLayoutListener(mBottomCenterSubDock, this);
                    mScrollItemHeight = mBottomCenterSubDock.getChildAt(0).getHeight();
                    // With a 120 pixel strike row, buttons get 90 pixels, and the 15 pixel margins
                    // above and below bring each table row back to 120.
                    mItemHeight = mBottomCenterSubDock.getChildAt(0).getHeight() - mItemHeightTotalMargin;
                    waitAnimationThenRefresh();
                }
            }
        });
    }

    /**
     * The old at-the-money row returns to the normal color first. A known strike becomes the new
     * row: if the user has not scrolled, it is recolored and the list scrolls to it again;
     * otherwise only the color changes. An empty or unknown strike leaves the old row uncolored
     * and the position unchanged.
     */
    public void updateAtmExercise(String atmExercise) {
        if (mBottomCenterSubDock == null) {
            return;
        }
        UIFontTextView currentAtmExercise = (UIFontTextView) mBottomCenterSubDock.getChildAt(mAtmExercisePosition);
        if (currentAtmExercise != null) {
            currentAtmExercise.setTextColor(GeneralTextColorPair.foreground);
        }
        if (!DjHelper.isNullOrEmpty(atmExercise)) {
            Integer newAtmExercisePosition = findAtmExercisePosition(atmExercise);
            if (newAtmExercisePosition != null) {
                mAtmExercisePosition = newAtmExercisePosition;
                mIsAtmExerciseExist = true;
                logger.debug("updateAtmExercise, atmExercise={}, mIsScrolled={}, mAtmExercisePosition={}", atmExercise, mIsScrolled, mAtmExercisePosition);
                if (!mIsScrolled) {
                    mIsAtmExecuriseScrollDone = false;
                    refreshAtmExercise(newAtmExercisePosition);
                } else {
                    updateAtmExerciseTextColor(newAtmExercisePosition);
                }
            }
        }
    }

    /**
     * Highlights one row only and clears no others; a position past the last row gives a null
     * child and is ignored.
     */
    private void updateAtmExerciseTextColor(int newAtmExercisePosition) {
        UIFontTextView currentAtmExercise = (UIFontTextView) mBottomCenterSubDock.getChildAt(newAtmExercisePosition);
        logger.debug("updateAtmExerciseTextColor, mAtmExercisePosition={}, currentAtmExercise={}", mAtmExercisePosition, currentAtmExercise);
        if (currentAtmExercise != null) {
            currentAtmExercise.setTextColor(AtmExecuriseColorPair.foreground);
        }
    }

    /**
     * Returns the row of an exact strike-text match, or null when the strike is not in the list.
     */
    private Integer findAtmExercisePosition(String atmExercise) {
        if (DjHelper.isNullOrEmpty(atmExercise) && mAtmExercisePositionMap == null) {
            return null;
        }
        return mAtmExercisePositionMap.get(atmExercise);
    }

    /**
     * Builds the call table: one row per option chain and, within it, one cell per month in
     * reverse order to match the left strip. Each cell holds a buy and a sell button whose tags
     * describe the product; months with no call product get placeholder buttons with no background
     * and no click listener.
     */
    private void genBottomLeftTable(List<OptionChain> dataList, List<MonthInfo> monthsList) {
        mBottomLeftSubdock.removeAllViews();
        TableLayout leftTable = new TableLayout(getContext());
        leftTable.setWeightSum(mTabCount * 2);

        // Buttons are mItemWidth by mItemHeight with a 20 pixel left margin; each cell is one page
        // wide, so one page scroll moves exactly one month.
        TableRow.LayoutParams buttonLp = new TableRow.LayoutParams(mItemWidth, mItemHeight);
        TableRow.LayoutParams lp = new TableRow.LayoutParams(mRightDateDockWidth, mItemHeight);
        buttonLp.setMargins(20, 0, 0, 0);
        lp.setMargins(0, mItemHeightTotalMargin / 2, 0, mItemHeightTotalMargin / 2);
        ImageButton buyBtn = null;
        ImageButton sellBtn = null;

        //每列期權
        for (OptionChain optionChain : dataList) {
            TableRow leftRow = new TableRow(getContext());
            //即將到來的期權月份產品
            for (int i = monthsList.size() - 1; i >= 0; i--) {
                MonthInfo monthInfo = monthsList.get(i);
                LinearLayout cellLayout = new LinearLayout(getContext());
                cellLayout.setEnabled(false);
                cellLayout.setLayoutParams(lp);
                OptionSymbol callSymbol = optionChain.getCallProduct(monthInfo.getMonthId());
                if (callSymbol != null) {
                    buyBtn = new ImageButton(getContext());
                    // Tag slots: 0 month name, 1 month id, 2 strike, 3 order side, 4 call or put,
                    // 5 false, 6 the option symbol, 7 whether the month is short-period. onClick
                    // reads slot 4, and the selector receives the whole button.
                    buyBtn.setTag(ID_TAG0, monthInfo.getMonthName());
                    buyBtn.setTag(ID_TAG1, monthInfo.getMonthId());
                    buyBtn.setTag(ID_TAG2, optionChain.getExercise());
                    buyBtn.setTag(ID_TAG3, OrderSide.B);
                    buyBtn.setTag(ID_TAG4, OptionType.Call);
                    buyBtn.setTag(ID_TAG5, false);
                    buyBtn.setTag(ID_TAG6, callSymbol);
                    buyBtn.setTag(ID_TAG7, monthInfo.isShortPeriod());
                    setButtonBackground(buyBtn, mBuyBG);
                    buyBtn.setLayoutParams(buttonLp);
                    buyBtn.setOnClickListener(this);
                    cellLayout.addView(buyBtn);

                    sellBtn = new ImageButton(getContext());
                    sellBtn.setTag(ID_TAG0, monthInfo.getMonthName());
                    sellBtn.setTag(ID_TAG1, monthInfo.getMonthId());
                    sellBtn.setTag(ID_TAG2, optionChain.getExercise());
                    sellBtn.setTag(ID_TAG3, OrderSide.S);
                    sellBtn.setTag(ID_TAG4, OptionType.Call);
                    sellBtn.setTag(ID_TAG5, false);
                    sellBtn.setTag(ID_TAG6, callSymbol);
                    sellBtn.setTag(ID_TAG7, monthInfo.isShortPeriod());
                    setButtonBackground(sellBtn, mSellBG);
                    sellBtn.setLayoutParams(buttonLp);
                    sellBtn.setOnClickListener(this);
                    cellLayout.addView(sellBtn);
                } else {
                    buyBtn = new ImageButton(getContext());
                    // Placeholders keep side and option type but carry null month, strike and
                    // symbol; with no listener a tap on them never reaches onClick.
                    buyBtn.setTag(ID_TAG0, null);
                    buyBtn.setTag(ID_TAG1, null);
                    buyBtn.setTag(ID_TAG2, null);
                    buyBtn.setTag(ID_TAG3, OrderSide.B);
                    buyBtn.setTag(ID_TAG4, OptionType.Call);
                    buyBtn.setTag(ID_TAG5, false);
                    buyBtn.setTag(ID_TAG6, null);
                    buyBtn.setTag(ID_TAG7, false);
                    setButtonBackground(buyBtn, null);
                    buyBtn.setLayoutParams(buttonLp);
                    cellLayout.addView(buyBtn);

                    sellBtn = new ImageButton(getContext());
                    sellBtn.setTag(ID_TAG0, null);
                    sellBtn.setTag(ID_TAG1, null);
                    sellBtn.setTag(ID_TAG2, null);
                    sellBtn.setTag(ID_TAG3, OrderSide.S);
                    sellBtn.setTag(ID_TAG4, OptionType.Call);
                    sellBtn.setTag(ID_TAG5, false);
                    sellBtn.setTag(ID_TAG6, null);
                    sellBtn.setTag(ID_TAG7, false);
                    setButtonBackground(sellBtn, null);
                    sellBtn.setLayoutParams(buttonLp);
                    cellLayout.addView(sellBtn);
                }
                leftRow.addView(cellLayout);
            }
            leftTable.setVisibility(INVISIBLE);
            leftTable.addView(leftRow);
        }

        mBottomLeftSubdock.addView(leftTable);
        // Posted so the scroll happens once the new table is laid out; it shows the call column
        // for the page the left strip is on.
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
     * Builds the put table like the call table but with months in list order, matching the right
     * strip; each row is also tagged with its strike text.
     */
    private void genBottomRightTable(List<OptionChain> dataList, List<MonthInfo> monthsList) {
        mBottomRightSubdock.removeAllViews();
        TableLayout rightTable = new TableLayout(getContext());
        rightTable.setWeightSum(mTabCount * 2);

        TableRow.LayoutParams buttonLp = new TableRow.LayoutParams(mItemWidth, mItemHeight);
        TableRow.LayoutParams lp = new TableRow.LayoutParams(mRightDateDockWidth, mItemHeight);

        buttonLp.setMargins(20, 0, 0, 0);
        lp.setMargins(0, mItemHeightTotalMargin / 2, 0, mItemHeightTotalMargin / 2);
        ImageButton buyBtn = null;
        ImageButton sellBtn = null;
        // Sets the table page width; the call table and the swipe handlers read it, so this method
        // runs before genBottomLeftTable.
        mBottomScrollOffset = mRightDateDockWidth;

        //每列期權
        for (OptionChain optionChain : dataList) {
            TableRow rightRow = new TableRow(getContext());
            rightRow.setTag(optionChain.getExercise());
            //即將到來的期權月份產品
            for (MonthInfo monthInfo : monthsList) {
                OptionSymbol putSymbol = optionChain.getPutProduct(monthInfo.getMonthId());
                LinearLayout cellLayout = new LinearLayout(getContext());
                cellLayout.setEnabled(false);
                cellLayout.setLayoutParams(lp);
                if (putSymbol != null) {
                    buyBtn = new ImageButton(getContext());
                    buyBtn.setTag(ID_TAG0, monthInfo.getMonthName());
                    buyBtn.setTag(ID_TAG1, monthInfo.getMonthId());
                    buyBtn.setTag(ID_TAG2, optionChain.getExercise());
                    buyBtn.setTag(ID_TAG3, OrderSide.B);
                    buyBtn.setTag(ID_TAG4, OptionType.Put);
                    buyBtn.setTag(ID_TAG5, false);
                    buyBtn.setTag(ID_TAG6, putSymbol);
                    buyBtn.setTag(ID_TAG7, monthInfo.isShortPeriod());
                    setButtonBackground(buyBtn, mBuyBG);
                    buyBtn.setLayoutParams(buttonLp);
                    buyBtn.setOnClickListener(this);
                    cellLayout.addView(buyBtn);

                    sellBtn = new ImageButton(getContext());
                    sellBtn.setTag(ID_TAG0, monthInfo.getMonthName());
                    sellBtn.setTag(ID_TAG1, monthInfo.getMonthId());
                    sellBtn.setTag(ID_TAG2, optionChain.getExercise());
                    sellBtn.setTag(ID_TAG3, OrderSide.S);
                    sellBtn.setTag(ID_TAG4, OptionType.Put);
                    sellBtn.setTag(ID_TAG5, false);
                    sellBtn.setTag(ID_TAG6, putSymbol);
                    sellBtn.setTag(ID_TAG7, monthInfo.isShortPeriod());
                    setButtonBackground(sellBtn, mSellBG);
                    sellBtn.setLayoutParams(buttonLp);
                    sellBtn.setOnClickListener(this);
                    cellLayout.addView(sellBtn);
                } else {

                    buyBtn = new ImageButton(getContext());
                    buyBtn.setTag(ID_TAG0, null);
                    buyBtn.setTag(ID_TAG1, null);
                    buyBtn.setTag(ID_TAG2, null);
                    buyBtn.setTag(ID_TAG3, OrderSide.B);
                    buyBtn.setTag(ID_TAG4, OptionType.Put);
                    buyBtn.setTag(ID_TAG5, false);
                    buyBtn.setTag(ID_TAG6, null);
                    buyBtn.setTag(ID_TAG7, false);
                    setButtonBackground(buyBtn, null);
                    buyBtn.setLayoutParams(buttonLp);
                    cellLayout.addView(buyBtn);

                    sellBtn = new ImageButton(getContext());
                    sellBtn.setTag(ID_TAG0, null);
                    sellBtn.setTag(ID_TAG1, null);
                    sellBtn.setTag(ID_TAG2, null);
                    sellBtn.setTag(ID_TAG3, OrderSide.S);
                    sellBtn.setTag(ID_TAG4, OptionType.Put);
                    sellBtn.setTag(ID_TAG5, false);
                    sellBtn.setTag(ID_TAG6, null);
                    sellBtn.setTag(ID_TAG7, false);
                    setButtonBackground(sellBtn, null);
                    sellBtn.setLayoutParams(buttonLp);
                    cellLayout.addView(sellBtn);
                }
                rightRow.addView(cellLayout);
            }
            rightTable.setVisibility(INVISIBLE);
            rightTable.addView(rightRow);
        }

        logger.debug("genBottomRightDock, addView(rightTable)");
        mBottomRightSubdock.addView(rightTable);
        // Aligns the put table with the right strip's current page once it has been laid out.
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

    @SuppressWarnings("deprecation")
    private void setButtonBackground(ImageButton imageButton, Drawable background) {
        ViewUtils.setBackground(imageButton, background);
    }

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
     * Passing true hides and disables the complete button, false shows and enables it; visibility
     * changes only when it differs.
     */
    private void setCompleteButtonVisible(boolean isEnable) {
        if (isEnable) {
            if (mFullScreenCompleteBtn.getVisibility() == View.VISIBLE) {
                mFullScreenCompleteBtn.setVisibility(INVISIBLE);
            }
        } else {
            if (mFullScreenCompleteBtn.getVisibility() != View.VISIBLE) {
                mFullScreenCompleteBtn.setVisibility(View.VISIBLE);
            }
        }
        ViewUtils.setViewEnabled(mFullScreenCompleteBtn, !isEnable);
        mFullScreenCompleteBtn.setClickable(!isEnable);
    }

    /**
     * Passing true hides the reset button and false shows it; the back button is hidden in both
     * cases.
     */
    private void switchBackAndResetButtons(boolean isBackVisible) {
        logger.debug("switchFullScreenBackAndResetBtn, showBack={}", isBackVisible);
        if (isBackVisible) {
            if (mFullScreenResetBtn.getVisibility() == View.VISIBLE) {
                mFullScreenResetBtn.setVisibility(INVISIBLE);
            }
        } else {
            if (mFullScreenResetBtn.getVisibility() != View.VISIBLE) {
                mFullScreenResetBtn.setVisibility(View.VISIBLE);
            }
        }

        if (mFullScreenBackBtn.getVisibility() == View.VISIBLE) {
            mFullScreenBackBtn.setVisibility(INVISIBLE);
        }
    }

    /**
     * Passing true leaves the complete button invisible but enabled and clickable, and enables the
     * selector container; false shows the complete button disabled and disables the container.
     */
    private void setFullScreenControls(boolean isEnable) {
        mFullScreenCompleteBtn.setVisibility(isEnable ? View.INVISIBLE : View.VISIBLE);
        ViewUtils.setViewEnabled(mFullScreenCompleteBtn, isEnable);
        mFullScreenCompleteBtn.setClickable(isEnable);

        setGroupEnabled(mFullScreenSelectorContainer, isEnable);
    }

    @Override
    public void onClick(View v) {
        OptionType optionType = (OptionType) v.getTag(ID_TAG4);
        if (mLogicHandler != null) {
            if (optionType == OptionType.Call) {
                mLogicHandler.onLeftItemChecked(v, Strategy.StrategyCustom);
            } else {
                mLogicHandler.onRightItemChecked(v, Strategy.StrategyCustom);
            }
            updateCompleteButton();
        }
    }

    /**
     * Without a selector the button is hidden. With one, a complete selection shows it, and an
     * incomplete one leaves it as it is, so hiding is left to the strategy and selection
     * callbacks.
     */
    private void updateCompleteButton() {
        if (mLogicHandler == null) {
            setCompleteButtonVisible(true);
            return;
        }
        if (mLogicHandler.isSelectionComplete()) {
            setCompleteButtonVisible(false);
        }
    }

    @Override
    public void onStrategyDetected(Strategy strategy, boolean isLeftSelected, boolean isRightSelected) {
        mStrategyType = strategy;
        if (strategy == null) {
            setCompleteButtonVisible(true);
        }
        logger.debug("onInvestmentStrategyDetected, strategy={}, isLeftSelected={}, isRightSelected={}", strategy, isLeftSelected, isRightSelected);
        if (!isLeftSelected && !isRightSelected) {
            switchBackAndResetButtons(true);
            setCancelButtonVisible(true);
            setFullScreenControls(true);
        } else {
            switchBackAndResetButtons(false);
            setCancelButtonVisible(false);
            setFullScreenControls(false);
        }
    }

    /**
     * A failed expiry parse leaves the stored selection as it was and skips the swap.
     */
    @Override
    public void onSymbolSelected(Pair<MultiOptionSelector.SelectedItem, MultiOptionSelector.SelectedItem> selectedOptions) {
        // Identity comparison tells whether storeOptionData produced a new object; only then are
        // the legs reordered and the complete button enabled.
        SymbolSelection previousData = mOptionMutiData;
        storeOptionData(selectedOptions);
        if (mOptionMutiData == previousData) {
            return;
        }
        mOptionMutiData = swapLegsIfNeeded(mOptionMutiData);
        setCompleteButtonVisible(false);
    }

    /**
     * Builds a SymbolSelection from the two picked legs and the contract, using the strategy last
     * reported by onStrategyDetected.
     */
    private void storeOptionData(Pair<MultiOptionSelector.SelectedItem, MultiOptionSelector.SelectedItem> selectedOptions) {
        SymbolSelection optionMultiData = new SymbolSelection();
        optionMultiData.mListID = mFullOptionAttr.getCtrId();
        optionMultiData.mCtrId = mFullOptionAttr.getCtrId();
        // The contract name loses its last five characters and gets the contract id in front; a
        // name of length 12 keeps its first 7. A name shorter than five characters makes substring
        // throw.
        optionMultiData.mCtrName = mFullOptionAttr.getCtrId() + mFullOptionAttr.getCtrName().substring(0, (mFullOptionAttr.getCtrName().length() - 5));
        optionMultiData.mStrategy = mStrategyType;

        MultiOptionSelector.SelectedItem firstOpt = selectedOptions.first;
        MultiOptionSelector.SelectedItem secondOpt = selectedOptions.second;

        optionMultiData.mFirstSymbolID = (firstOpt.mFullProduct.getSymbolId());
        optionMultiData.mSecondSymbolID = (secondOpt.mFullProduct.getSymbolId());
        // The exchange is taken from the first leg's symbol id only.
        optionMultiData.mExchID = SymbolId.parseExchange(optionMultiData.mFirstSymbolID, false).getID();

        optionMultiData.mFirstExercise = firstOpt.mExercise;
        optionMultiData.mSecondExercise = secondOpt.mExercise;
        optionMultiData.mFirstCPType = firstOpt.mCallPutType.getName();
        optionMultiData.mSecondCPType = secondOpt.mCallPutType.getName();
        optionMultiData.mFirstYear = firstOpt.mYearName;
        optionMultiData.mSecondYear = secondOpt.mYearName;
        optionMultiData.mFirstMonth = firstOpt.mMonthName;
        optionMultiData.mSecondMonth = secondOpt.mMonthName;

        Pair<Integer, Integer> vals = calculateVal(firstOpt.mYearName, firstOpt.mMonthName, firstOpt.mWeekName, secondOpt.mYearName, secondOpt.mMonthName, secondOpt.mWeekName);
        // A failed expiry parse hides the complete button and returns before mOptionMutiData is
        // assigned.
        if (vals.first == Omits.OmitInt || vals.second == Omits.OmitInt) {
            setCompleteButtonVisible(true);
            return;
        } else {
            optionMultiData.mVal1 = vals.first;
            optionMultiData.mVal2 = vals.second;
        }

        // Any side other than B is stored as S.
        if (firstOpt.mBuySellType.equals(OrderSide.B)) {
            optionMultiData.mFirstBS = OrderSide.B;
        } else {
            optionMultiData.mFirstBS = OrderSide.S;
        }

        if (secondOpt.mBuySellType.equals(OrderSide.B)) {
            optionMultiData.mSecondBS = OrderSide.B;
        } else {
            optionMultiData.mSecondBS = OrderSide.S;
        }

        // Any strategy other than null or StrategyNone marks the pair for display; for Strategy21
        // and Strategy31 the strike check below replaces that result, so those show only for a
        // call and put pair that passes it.
        if (optionMultiData.mStrategy != null && optionMultiData.mStrategy != Strategy.StrategyNone) {
            optionMultiData.mIsShowStrategy = true;
        }
        if (optionMultiData.mStrategy != null && (optionMultiData.mStrategy == Strategy.Strategy21 || optionMultiData.mStrategy == Strategy.Strategy31)) {
            optionMultiData.mIsShowStrategy = isValidStrikePair(firstOpt, secondOpt);
        }
        mOptionMutiData = optionMultiData;
        logger.debug("@@@1: " + mOptionMutiData.mFirstMonth);
        logger.debug("@@@2: " + mOptionMutiData.mSecondMonth);
        logger.debug("@@@3: " + optionMultiData.mIsShowStrategy);
    }

    /**
     * Puts the legs in the order each strategy expects, returning a new object with first and
     * second exchanged, or the same object when no swap is needed; strategies not listed never
     * swap. opt.mStrategy must not be null, since a switch on a null enum throws
     * NullPointerException.
     */
    protected SymbolSelection swapLegsIfNeeded(SymbolSelection opt) {
        boolean shouldSwap = false;
        switch (opt.mStrategy) {
            // Strategy00 swaps when the second strike is higher: first 16800 and second 17000
            // become first 17000 and second 16800. Strategy01 and Strategy11 swap in the opposite
            // case, Strategy10 in the same case.
            case Strategy00:
                shouldSwap = isSecondStrikeHigher(opt);
                break;
            case Strategy01:
                shouldSwap = isSecondStrikeLower(opt);
                break;
            case Strategy02:
                // Strategy02, 12, 20, 21, 30 and 31 swap when the second leg is a call, so in a
                // call and put pair the call ends up first.
                shouldSwap = isSecondCallType(opt);
                break;
            case Strategy10:
                shouldSwap = isSecondStrikeHigherAlt(opt);
                break;
            case Strategy11:
                shouldSwap = isSecondStrikeLowerAlt(opt);
                break;
            case Strategy12:
                shouldSwap = isSecondCallType(opt);
                break;
            case Strategy20:
                shouldSwap = isSecondCallType(opt);
                break;
            case Strategy21:
                shouldSwap = isSecondCallType(opt);
                break;
            case Strategy30:
                shouldSwap = isSecondCallType(opt);
                break;
            case Strategy31:
                shouldSwap = isSecondCallType(opt);
                break;
            case Strategy32:
                // Strategy32, 33, 40 and 41 order by expiry: with packed values 113056 first and
                // 113052 second, the second is earlier, so the legs swap and the earlier expiry
                // comes first.
                shouldSwap = isSecondValLower(opt);
                break;
            case Strategy33:
                shouldSwap = isSecondValLower(opt);
                break;
            case Strategy40:
                shouldSwap = isSecondValLower(opt);
                break;
            case Strategy41:
                shouldSwap = isSecondValLower(opt);
                break;
        }
        if (shouldSwap) {
            // The swapped copy carries only the fields assigned here; the expiry values swap
            // with the legs.
            SymbolSelection newOpt = new SymbolSelection();
            newOpt.mCtrId = opt.mCtrId;
            newOpt.mListID = opt.mListID;
            newOpt.mCtrName = opt.mCtrName;
            newOpt.mStrategy = opt.mStrategy;
            newOpt.mExchID = opt.mExchID;
            newOpt.mFirstSymbolID = opt.mSecondSymbolID;
            newOpt.mFirstYear = opt.mSecondYear;
            newOpt.mFirstMonth = opt.mSecondMonth;
            newOpt.mFirstExercise = opt.mSecondExercise;
            newOpt.mFirstCPType = opt.mSecondCPType;
            newOpt.mFirstBS = opt.mSecondBS;
            newOpt.mFirstShortPeriod = opt.mSecondShortPeriod;
            newOpt.mSecondSymbolID = opt.mFirstSymbolID;
            newOpt.mSecondYear = opt.mFirstYear;
            newOpt.mSecondMonth = opt.mFirstMonth;
            newOpt.mSecondExercise = opt.mFirstExercise;
            newOpt.mSecondCPType = opt.mFirstCPType;
            newOpt.mSecondBS = opt.mFirstBS;
            newOpt.mSecondShortPeriod = opt.mFirstShortPeriod;
            newOpt.mIsShowStrategy = opt.mIsShowStrategy;
            newOpt.mVal1 = opt.mVal2;
            newOpt.mVal2 = opt.mVal1;
            return newOpt;
        } else
            return opt;
    }

    /**
     * Strike text must parse as a number; otherwise NumberFormatException reaches the caller.
     */
    private boolean isSecondStrikeHigher(final SymbolSelection optionMultiData) {
        return Double.parseDouble(optionMultiData.mSecondExercise) > Double.parseDouble(optionMultiData.mFirstExercise);
    }

    private boolean isSecondStrikeLower(final SymbolSelection optionMultiData) {
        return Double.parseDouble(optionMultiData.mSecondExercise) < Double.parseDouble(optionMultiData.mFirstExercise);
    }

    private boolean isSecondCallType(final SymbolSelection optionMultiData) {
        if (optionMultiData.mSecondCPType.equals(OptionType.Call.getName())) {
            return true;
        }
        return false;
    }

    private boolean isSecondStrikeHigherAlt(final SymbolSelection optionMultiData) {
        return Double.parseDouble(optionMultiData.mSecondExercise) > Double.parseDouble(optionMultiData.mFirstExercise);
    }

    private boolean isSecondStrikeLowerAlt(final SymbolSelection optionMultiData) {
        return Double.parseDouble(optionMultiData.mSecondExercise) < Double.parseDouble(optionMultiData.mFirstExercise);
    }

    /**
     * Compares the packed expiries from calculateVal; equal values do not swap.
     */
    private boolean isSecondValLower(final SymbolSelection optionMultiData) {
        return optionMultiData.mVal2 < optionMultiData.mVal1;
    }

    /**
     * Needs one call and one put, in either order; two legs of the same type return false. The
     * pair passes when the put strike is not above the call strike: call 17000 with put 16800 or
     * 17000 passes, put 17200 fails.
     */
    private boolean isValidStrikePair(final MultiOptionSelector.SelectedItem firstOpt, final MultiOptionSelector.SelectedItem secondOpt) {

        MultiOptionSelector.SelectedItem valCallOpt = null;
        MultiOptionSelector.SelectedItem valPutOpt = null;
        if (firstOpt.mCallPutType == OptionType.Call && secondOpt.mCallPutType == OptionType.Put) {
            valCallOpt = firstOpt;
            valPutOpt = secondOpt;
        }
        if (firstOpt.mCallPutType == OptionType.Put && secondOpt.mCallPutType == OptionType.Call) {
            valCallOpt = secondOpt;
            valPutOpt = firstOpt;
        }

        if (valCallOpt == null || valPutOpt == null)
            return false;
        double callExercise = Double.parseDouble(valCallOpt.mExercise);
        double putExercise = Double.parseDouble(valPutOpt.mExercise);

        return !(putExercise > callExercise);
    }

    /**
     * Packs two expiries into comparable ints as year*1000 + month*10 + week; an empty week counts
     * as 6, so a monthly contract sorts after its weekly ones. Example: year 113, month 5, empty
     * week gives 113056. Each value uses its own leg's week. Any parse failure, or a null argument,
     * returns Omits.OmitInt for both values.
     */
    Pair<Integer, Integer> calculateVal(String firstYear, String firstMonth, String firstWeek, String secondYear, String secondMonth, String secondWeek) {
        try {
            int val1y = Integer.parseInt(firstYear);
            int val1m = Integer.parseInt(firstMonth);
            int val1w = firstWeek.equals("") ? 6 : Integer.parseInt(firstWeek);
            int val2y = Integer.parseInt(secondYear);
            int val2m = Integer.parseInt(secondMonth);
            int val2w = secondWeek.equals("") ? 6 : Integer.parseInt(secondWeek);
            int val2 = val2y * 1000 + val2m * 10 + val2w;
            return Pair.create(val1y * 1000 + val1m * 10 + val1w, val2);
        } catch (Exception ex) {
            logger.error("calculateVal, ex.msg={}", ex.getMessage());
            return Pair.create(Omits.OmitInt, Omits.OmitInt);
        }
    }

    public SymbolSelection getOptionMutiData() {
        return mOptionMutiData;
    }

    private void setArrowVisible(XImageView imageView, boolean shouldShow) {
        if (shouldShow) {
            imageView.setVisibility(VISIBLE);
        } else {
            imageView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Any scroll other than the posted at-the-money scroll marks the list as moved by the user.
     * After that, new at-the-money updates only recolor rows and no longer scroll.
     */
    @Override
    public void onScrollChange() {
        mIsScrolled = true;
        updateArrows();
    }

    /**
     * The up arrow shows whenever the list is scrolled below the top. The down arrow hides once
     * the scroll reaches the content height minus the visible height: with 3000 pixels of content
     * and an 800 pixel view it hides from 2200 on.
     */
    private void updateArrows() {
        if (mOptionMScrollView == null) {
            return;
        }
        if (mOptionMScrollView.getScrollY() == 0) {
            setArrowVisible(mArrowUp, false);
        } else {
            setArrowVisible(mArrowUp, true);
        }

        Rect scrollBounds = new Rect();
        // getHitRect gives the scroll view's bounds in its parent, so its height is the visible
        // height.
        mOptionMScrollView.getHitRect(scrollBounds);
        if (mOptionMScrollView.getScrollY() >= mOptionMBottomDock.getMeasuredHeight() - scrollBounds.height()) {
            setArrowVisible(mArrowDown, false);
        } else {
            setArrowVisible(mArrowDown, true);
        }
    }

    public void setIModeHost(ModeWindowListener modeHost) {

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
    public void setFutureTradeMode(TradeSide favorite) {

    }

    @Override
    public void setOnTradeSymbolSelectedListener(Object listener) {
        // The listener must be an OnSymbolSelectedListener, or the cast throws ClassCastException;
        // it writes the same field as setOnOptionMSelectSymbolCompletedListener, so the later call
        // wins.
        this.mSelectSymbolCompletedListener = (OnSymbolSelectedListener) listener;
    }

    @Override
    public void setISymbolSvc(DataManager symbolSvc) {

    }

    @Override
    public void setGroupId(String groupId) {

    }

    @Override
    public void setTradeType(ProductType productType) {
    }

    @Override
    public void setOptionAtmExercise(String atmExercise) {
        // Forwards to updateAtmExercise, which returns at once when the strike column has been
        // released.
        updateAtmExercise(atmExercise);
    }

    @Override
    public void setParams(Object... o) {
        // Expects the title, the option chain list, the ContractInfo and the symbol list view, in
        // that order; a shorter array or other types make the index or the casts throw. The list
        // view is added only when it has no parent, since adding a view that already has one
        // throws IllegalStateException.
        setFullScreenTitle((String) o[0]);
        setOptionMData((List<OptionChain>) o[1], (ContractInfo) o[2]);
        mSymbolSelListView = (View) o[3];
        switchSymbolSelView(false);
        if (mSymbolSelListView.getParent() == null) {
            mSymbolSelContainer.addView(mSymbolSelListView);
        }
    }

    @Override
    public void hide() {
        // Releases views, listeners and data through markDestroyed.
        markDestroyed();
    }

    private void initPlaceholder() {

    }

    public void hideCompleteAndResetButtons() {

    }
}
