/*
 * Shows a one-screen fast-order ladder: a header with account, symbol and quote fields, a price
 * list that is either pinned to center or freely scrolled, and a swipeable bottom panel of order
 * settings. User actions arrive through onClick and the FlashPriceListener callbacks and go to a
 * presenter created in the constructor. The presenter pushes data back through the View2 methods
 * such as updatePrice, showFields and showAccount. A lock state gates the order taps and buttons;
 * it is set by a countdown timer, the menu, the risk check and backgrounding, and touches and
 * dialogs restart or pause that countdown. onStart and onStop bracket visibility, and
 * setOnStartIsOpen and setOnStartIsBackground choose what the next onStart does.
 */
package com.garnebex.djcoreapp.mode.trade.more.flash;

import android.animation.Animator;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.garnebex.djappbase.page.CommandBus;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.AppPreferences;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.lightingorder.LightingOrderChangeListener;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.PriceChangeField;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.UrlCommand;
import com.garnebex.djcore.util.UrlScheme;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.setting.lightingorder.SettingPageConfig;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djcoreview.trade.widget.TradeKeyboardConstants;
import com.garnebex.djcoreview.trade.widget.TradeKeyboardController;
import com.garnebex.djcoreview.widget.DoubleTapHelper;
import com.garnebex.djcoreview.widget.dialog.ActionSheet;
import com.garnebex.djcoreview.widget.dialog3.ShadowTextDialog;
import com.garnebex.djcoreview.widget.text.FieldTextView;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FlashPlaceView extends FrameLayout implements Animator.AnimatorListener, View.OnClickListener, FlashPlaceContract.View2, FlashPriceAdapter.FlashPriceListener {
	
	protected static final Logger logger = LoggerFactory.getLogger(FlashPlaceView.class);
	
	/**
	 * The menu sheet passes these values as item tags and the menu listener switches on the tag,
	 * so they must stay equal to the literal tags used when showMenu adds its items.
	 */
	private static final int MENU_ACTION_SHEET_ITEM_LOCK_TAG = 0;
	private static final int MENU_ACTION_SHEET_ITEM_SETTING_TAG = 1;
	
	private ViewGroup mBackContainer;

	/**
	 * How long the lock overlay keeps its flicker color after a blocked tap, before
	 * ResumeLockColorTask restores the normal background.
	 */
	private final int FLICKER_DURATION = 150; // milliseconds

	// quote field ids shown in the header
	private static final int[] HEADER_QUOTE_FIELD_ID = new int[] {47, 48, 78, 52};

	/**
	 * True while the change-price panel is open; order taps then only pick a new price, while
	 * volume taps and further long presses are ignored.
	 */
	private boolean mEnableChangePrice;

	private FlashPlaceStepOrderSettingView mStepOrderView;
	private TextView mStepOrderHintTv;
	private TextView mChangePriceVolumeTv;
	private TextView mChangePriceOriPriceTv;
	private TextView mChangePriceNewPriceTv;

	/**
	 * Null when auto lock is disabled with zero seconds; every use checks for null first.
	 */
	protected CountDownTimer mCountDownTimer;
	/**
	 * When true, the lock overlay is shown, the countdown is stopped and isUnlocked blocks the
	 * trading actions.
	 */
	private boolean mIsLock;
	
	/**
	 * Side, original price and chosen new price of the order being repriced; set by
	 * startChangePrice and the order-tap callbacks, and cleared to null when the panel closes.
	 */
	private OrderSide mChangePriceBs;
	private String mNewChangePrice, mOriChangePrice;

	private AppPreferences mAppPreference;

	private TextView mAccountTv;
	private TextView mSymbolNameTv;
	private ViewGroup mAccountIv;
	private ViewGroup mOrderQueryIv;
	private ViewGroup mMenuIv;
	private ViewGroup mLockView;
	private LinearLayout mHeaderQuoteContainer;

	private PriceRecycleView mPriceView;
	private LinearLayout mDeleteBidLayout;
	private LinearLayout mUpLimitLayout;
	private LinearLayout mCenterLayout;
	private ImageView mCenterIv;
	private TextView mCenterTv;
	private LinearLayout mDownLimitLayout;
	private LinearLayout mDeleteAskLayout;

	private ViewPager mBottomViewPager;

	private TabLayout mTabLayout;

	private View mMoveLayout;

	private ProgressBar mLoadingView;

	private TextView mFlagPriceBidTv;
	private TextView mFlagPriceAskTv;

	/**
	 * Adapter index of the row to keep centered; -1 makes scrollToCenter do nothing.
	 */
	private int mCenterIndex;

	private ViewGroup mChangePriceTopContainer;
	private ViewGroup mChangePriceBottomContainer;

	private TextView mChangePriceOkTv;
	private TextView mChangePriceCancelTv;

	private LinearLayoutManager mLinearLayoutManager;

	private AccountType mAccountType;
	/**
	 * Read in onStart; while false, onStart pushes the stored account type to the presenter.
	 */
	private boolean mRequtestAccount;
	protected FlashPlaceContract.Presenter mPresenter;

	private FlashPriceAdapter mFlashPriceAdapter;

	private FlashPlaceViewListener mFlashPlaceViewListener;
	private BottomPanelPagerAdapter mBottomPanelPagerAdapter;

	private FlashPlaceSymboInfoView mSymbolInfoView;
	private FlashPlaceOrderConditionView mConditionView;
	private FlashPlaceMatchAvgView mMatchAvgView;
	private FlashPlaceOrderInfoView mOrderInfoView;
	/**
	 * Ordered pages of the bottom pager; rebuilt by showMarket and indexed modulo its size by
	 * BottomPanelPagerAdapter.
	 */
	private List<View> mBottomViews;
	/**
	 * Flags read by onStart and cleared at its end; open defaults to true so the first onStart
	 * runs the full open sequence.
	 */
	private boolean mIsOpenOnStart;
	private boolean mIsBackgroundOnStart;
	/**
	 * Symbol to select on the next open-style onStart; it is consumed once and then set to null.
	 */
	private String mRequestSymbolId;

	private ModeHost mIModeHost;

	/**
	 * Adds the match/average page to the bottom panel, which changes the page counts showMarket
	 * expects: 5 or 4 with it, 4 or 3 without.
	 */
	private boolean mUseProfitPanel;

	/**
	 * Set by the price adapter while the user touches the list; updatePrice parks incoming data
	 * while it is true.
	 */
	private boolean mUiInteraction;

	/**
	 * Pending color-restore task for the lock overlay flicker, kept so that a new flicker can
	 * cancel the old one.
	 */
	private ResumeLockColorTask mResumeLockViewColorTask;

	@Override
	public void stopAutoLockTimer() {
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
	}
	
	/**
	 * Re-reads preferences, reloads the presenter and resyncs the list's scroll mode from the
	 * center label, since that label text is the only record of the mode. With the open flag set,
	 * it selects the pending symbol or resets, runs the risk check that decides the lock state,
	 * and recenters. The background flag then forces a lock. Both flags are cleared at the end, so
	 * a later onStart skips this unless the caller sets them again.
	 */
	public void onStart() {
		mAppPreference = (AppPreferences) AppObjectStore.get(DataTableType.AppPreference);
		mPresenter.reload();
		if (!mRequtestAccount) {
			mPresenter.setAccountType(mAccountType);
		}

		// Showing the "center" string means the list is pinned to center, so scrolling is turned
		// off.
		if (getContext().getResources().getString(AppResources.StringRes.string_flash_place_price_center).equalsIgnoreCase(mCenterTv.getText().toString())) {
			mPriceView.setScrollable(false);
		} else {
			mPriceView.setScrollable(true);
		} 
			
		if (mIsOpenOnStart) {
			if (!DjHelper.isNullOrEmpty(mRequestSymbolId)) {
				mPresenter.selectSymbol(mRequestSymbolId);
				mRequestSymbolId = null;
			} else {
				reset();
			}
			checkRiskAndLock();
			scrollToCenter();
		}
		
		if (mIsBackgroundOnStart) {
			setLock(true);
		}
		// Runs after any lock change above; if the view ended up locked, this does nothing.
		restartAutoLockTimer();
		setOnStartIsOpen(false);
		setOnStartIsBackground(false);
	}
	
	/**
	 * Cancelling and then starting makes the countdown restart from its full length; nothing
	 * happens while locked or when auto lock is disabled.
	 */
	@Override
	public void restartAutoLockTimer() {
		if (!mIsLock) {
			if (mCountDownTimer != null) {
				mCountDownTimer.cancel();
				mCountDownTimer.start();
			}
		}
	}
	
	/**
	 * Pauses presenter work and the auto-lock countdown; onStart reloads and restarts them.
	 */
	public void onStop() {
		mPresenter.onStop();
		stopAutoLockTimer();
	}
	
	public FlashPlaceView(Context context, AttributeSet attrs){
		this(context, attrs, 0);
	}
	
	/**
	 * The order is load-bearing: mAppPreference must be set before bindViews, because bindViews
	 * ends with resetAutoLockTimer, which reads it. The presenter is created after inflation and
	 * before binding. All four hooks are called from this constructor, so overrides in a subclass
	 * run before that subclass's own field initializers.
	 */
	public FlashPlaceView(Context context, AttributeSet attrs, int defStyleAttr){
		super(context, attrs, defStyleAttr);
		
		mAppPreference = (AppPreferences) AppObjectStore.get(DataTableType.AppPreference);
		mBottomViews = new ArrayList<>();
		mIsOpenOnStart = true;
		mIsBackgroundOnStart = false;
		mUseProfitPanel = true;
		mUiInteraction = false;

		inflateLayout();
		mPresenter = createPresenter();
		bindViews();
	}
	
	/**
	 * Inflates the flash place layout into this view.
	 */
	protected void inflateLayout(){
		LayoutInflater.from(getContext()).inflate(AppResources.LayoutRes.layout_flash_place, this);
	}
	
	/**
	 * Looks up the children and routes their clicks to onClick. It then builds the header quote
	 * fields, the price list adapter and the auto-lock timer, and finally the bottom-panel pages.
	 */
	protected void bindViews(){
		mBackContainer = (ViewGroup) findViewById(AppResources.IdRes.id_flash_place_back);
		mAccountTv = (TextView) findViewById(AppResources.IdRes.id_flash_place_account_text);
		mSymbolNameTv = (TextView) findViewById(AppResources.IdRes.id_flash_place_symbol_name);
		mAccountIv = (ViewGroup) findViewById(AppResources.IdRes.id_flash_place_account);
		mOrderQueryIv = (ViewGroup) findViewById(AppResources.IdRes.id_flash_place_order_query);
		mMenuIv = (ViewGroup) findViewById(AppResources.IdRes.id_flash_place_menu);
		mLockView = (ViewGroup) findViewById(AppResources.IdRes.id_flash_place_lock_desc);
		mHeaderQuoteContainer = (LinearLayout) findViewById(AppResources.IdRes.id_flash_place_header_quote_container);
		mPriceView = (PriceRecycleView) findViewById(AppResources.IdRes.id_flash_place_price_range_listview);
		mDeleteBidLayout = findViewById(AppResources.IdRes.id_flash_place_del_bid);
		mUpLimitLayout = findViewById(AppResources.IdRes.id_flash_place_up_limit_bid);
		mCenterLayout = findViewById(AppResources.IdRes.id_flash_place_center);
		mCenterIv = findViewById(AppResources.IdRes.id_flash_place_center_iv);
		mCenterTv = findViewById(AppResources.IdRes.id_flash_place_center_tv);
		mDownLimitLayout = findViewById(AppResources.IdRes.id_flash_place_down_limit_ask);
		mDeleteAskLayout = findViewById(AppResources.IdRes.id_flash_place_del_ask);
		mBottomViewPager = (ViewPager) findViewById(AppResources.IdRes.id_flash_place_bottom_panel);
		mTabLayout = findViewById(AppResources.IdRes.id_flash_place_bottom_panel_tab_layout);
		mMoveLayout = findViewById(AppResources.IdRes.id_flash_place_move_view);
		mFlagPriceBidTv = (TextView) findViewById(AppResources.IdRes.id_flash_place_flag_price_bid_title);
		mFlagPriceAskTv = (TextView) findViewById(AppResources.IdRes.id_flash_place_flag_price_ask_title);
		mLoadingView = (ProgressBar) findViewById(AppResources.IdRes.id_flash_place_loading);
		mStepOrderHintTv = (TextView) findViewById(AppResources.IdRes.id_flash_place_step_order_hint);
		mChangePriceTopContainer = (ViewGroup) findViewById(AppResources.IdRes.id_flash_place_change_price_top_container);
		mChangePriceBottomContainer = (ViewGroup) findViewById(AppResources.IdRes.id_flash_place_change_price_bottom_container);
		mChangePriceVolumeTv = findViewById(AppResources.IdRes.id_flash_place_change_price_volume);
		mChangePriceOriPriceTv = findViewById(AppResources.IdRes.id_flash_place_change_price_ori_price);
		mChangePriceNewPriceTv = findViewById(AppResources.IdRes.id_flash_place_change_price_new_price);
		mChangePriceOkTv = (TextView) findViewById(AppResources.IdRes.id_flash_place_change_price_ok);
		mChangePriceCancelTv = (TextView) findViewById(AppResources.IdRes.id_flash_place_change_price_cancel);

		mBackContainer.setOnClickListener(this);
		mAccountIv.setOnClickListener(this);
		mAccountTv.setOnClickListener(this);
		mMenuIv.setOnClickListener(this);
		mSymbolNameTv.setOnClickListener(this);
		mDeleteBidLayout.setOnClickListener(this);
		mUpLimitLayout.setOnClickListener(this);
		mCenterLayout.setOnClickListener(this);
		mDownLimitLayout.setOnClickListener(this);
		mDeleteAskLayout.setOnClickListener(this);
		mChangePriceOkTv.setOnClickListener(this);
		mChangePriceCancelTv.setOnClickListener(this);

		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Each field view is inserted at index 2*i (0, 2, 4, 6), leaving the layout's own children
		// at odd indices; showFields and reset read the fields back at the same even indices, so
		// the spacing must match.
		for (int i = 0; i < HEADER_QUOTE_FIELD_ID.length; i++) {
			View fieldView = inflater.inflate(AppResources.LayoutRes.layout_flash_place_header_quote_field, mHeaderQuoteContainer, false);
			mHeaderQuoteContainer.addView(fieldView, 2 * i);
			// Ids 47 and 52 get a fixed optional color key with UI coloring turned off, so their
			// text is not tinted by value.
			if (HEADER_QUOTE_FIELD_ID[i] == 47 || HEADER_QUOTE_FIELD_ID[i] == 52) {
				FieldTextView fieldTextView = (FieldTextView) mHeaderQuoteContainer.getChildAt(2 * i);
				fieldTextView.setOptionalColorKey(AppResources.ColorRes.color_default_FFB3B3B3);
				fieldTextView.setUIColorEnabled(false);
			}
		}

		// Opens the trade page in order-query mode through the mode host, so setIModeHost must
		// have been called before this can be clicked. The current symbol is attached with a kind
		// filter when the presenter has one.
		mOrderQueryIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mFlashPlaceViewListener != null) {
					mFlashPlaceViewListener.onBeforeTrade();
				}
				TradeParams tradeParams = TradeUtil.createTradeParamsWithMode(TradeParams.TradeMode.Order);
				tradeParams.mResetToPlace = false;
				tradeParams.setTradeType(mPresenter.getTradeType());

				if (mPresenter.getSymbolInfo() != null) {
					SymbolQuery symbolQuery = new SymbolQuery();
					symbolQuery.symbolBaseInfo = mPresenter.getSymbolInfo();
					tradeParams.mSymbolData = symbolQuery;
					tradeParams.addFilter("kind", "-1");
				}
				mIModeHost.onModeWindowNotify(this, ModeAction.OpenTradePage, null, tradeParams);
			}
		});

		mPriceView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}

			@Override
			public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);

				// The first and last visible rows are reported only once scrolling settles, so the
				// presenter gets one range per gesture rather than one per frame.
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					int firstPos = mLinearLayoutManager.findFirstVisibleItemPosition();
					int lastPos = mLinearLayoutManager.findLastVisibleItemPosition();
					mPresenter.setRange(firstPos, lastPos);
				}
			}
		});

		// A double tap on the lock overlay is the only touch path that unlocks; it also vibrates
		// for 200 ms as feedback.
		DoubleTapHelper.bindDoubleClick(getContext(), mLockView, new DoubleTapHelper.OnDoubleClickListener() {
			@Override
			public void onDoubleClick(View v) {
				setLock(false);
				Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(200);
			}
		});

		mFlashPriceAdapter = new FlashPriceAdapter(getContext(), mPriceView);
		mFlashPriceAdapter.setFlashPriceListener(this);
		mLinearLayoutManager = new LinearLayoutManager(getContext());
		mPriceView.setLayoutManager(mLinearLayoutManager);
		mPriceView.setAdapter(mFlashPriceAdapter);
		// Needs mAppPreference, which the constructor sets before calling this method.
		resetAutoLockTimer();
		initSubViews();
	}

	/**
	 * Builds the bottom-panel pages and wires their events to the presenter; the pages are placed
	 * into the pager later, by showMarket.
	 */
	protected void initSubViews() {

		mSymbolInfoView = new FlashPlaceSymboInfoView(getContext());
		mConditionView = new FlashPlaceOrderConditionView(getContext());
		mConditionView.setFlashPlaceOrderConditionViewListener(new FlashPlaceOrderConditionView.ConditionViewListener() {
			@Override
			public void onShowKeyboard(TradeKeyboardConstants.KeyboardConfig keyboardConfig) {
				if (mFlashPlaceViewListener != null) {
					keyboardConfig.mPushType = TradeKeyboardConstants.PushType.PUSH_TYPE_HEIGHT_CUT;
					keyboardConfig.mViewToMoveUp = mMoveLayout;
					mFlashPlaceViewListener.onKeyboardConfig(keyboardConfig);
				}
			}

			@Override
			public void onQtyIncrease() {
				mPresenter.increaseQty();
			}

			@Override
			public void onQtyDecrease() {
				mPresenter.decreaseQty();
			}

			@Override
			public void onOrderTypeChanged(com.garnebex.djcoretrade.data.order.AccountType orderType) {
				// Clears the holding figures (no side, empty strings, zero ratio) before the
				// presenter refreshes them for the new order type.
				showHoldingDetail(OrderSide.None, "", "", "", "", "", 0);
				mMatchAvgView.setOT(orderType);
				mPresenter.refreshOrderCondition();
			}
		});

		mMatchAvgView = new FlashPlaceMatchAvgView(getContext());
		mConditionView.setMoveTopView(mPriceView);

		mOrderInfoView = new FlashPlaceOrderInfoView(getContext());
		mStepOrderView = new FlashPlaceStepOrderSettingView(getContext());
		mStepOrderView.setStepOrderSettingListener(new FlashPlaceStepOrderSettingView.StepOrderSettingListener() {
			@Override
			public void onOrderChanged(int buyQty, int sellQty) {
				mPresenter.updateStepOrder(buyQty, sellQty);
			}

			@Override
			public void onSwitchChanged(boolean isEnabled) {
				// Keeps the hint text and the switch in step with the presenter's flag.
				setStepOrderVisible(isEnabled);
				mPresenter.setStepOrderEnabled(isEnabled);
			}
		});

		// bottom panel
		mBottomPanelPagerAdapter = new BottomPanelPagerAdapter();
		// The pager holds three copies of the pages; this listener keeps the tabs in sync and
		// snaps back to the middle copy once a swipe settles.
		mBottomViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			int mCurrentPosition = 0;

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				mCurrentPosition = position;
				mTabLayout.setScrollPosition(mBottomPanelPagerAdapter.getRealPosition(position), 0, true);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// With 5 pages (centerPosition 5), settling on page 11 gives real index 1, so tab
				// 1 is selected and the pager jumps without animation to page 6; swiping therefore
				// never reaches either end.
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					int pos = mBottomPanelPagerAdapter.getRealPosition(mCurrentPosition);
					TabLayout.Tab tab = mTabLayout.getTabAt(pos);
					if (tab != null) {
						tab.select();
					}

					pos += mBottomPanelPagerAdapter.getCenterPosition();
					if (mCurrentPosition != pos) {
						mBottomViewPager.setCurrentItem(pos, false);
					}
				}
			}
		});

		mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// Tab taps always land in the middle copy; for example, tab 2 with 5 pages goes to
				// page 7.
				mBottomViewPager.setCurrentItem(mBottomPanelPagerAdapter.getCenterPosition() + tab.getPosition(), false);
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});
	}

	/**
	 * Rebuilds the timer from the current auto-lock seconds. For example, 30 gives a 30000 ms
	 * countdown that ticks each second and locks the view when it finishes, while 0 disables auto
	 * lock with a null timer. The timer is not started here; restartAutoLockTimer does that.
	 */
	private void resetAutoLockTimer() {
		stopAutoLockTimer();
		int autoLockSeconds = mAppPreference.getAutoLockSec();
		boolean autoLockDisabled = autoLockSeconds == 0;
		if (autoLockDisabled) {
			mCountDownTimer = null;
		} else {
			mCountDownTimer = new CountDownTimer(autoLockSeconds * 1000, 1000L) {
				@Override
				public void onTick(long millisUntilFinished) {
				}

				@Override
				public void onFinish() {
					setLock(true);
				}
			};
		}
	}

	public void setRequestSymbolId(String symbolId) {
		mRequestSymbolId = symbolId;
	}

	/**
	 * Loads the market for the type and rebuilds the bottom panel for it straight away.
	 */
	public void setAccountType(AccountType accountType) {
		mAccountType = accountType;
		mPresenter.loadMarket(mAccountType);
		showMarket(mAccountType);
	}

	public void setTradeType(ProductType productType) {
		mPresenter.setTradeData(productType);
	}
		
	protected FlashPlaceContract.Presenter createPresenter(){
		return new FlashPlacePresenter(this, getContext());
	}

	public void setFlashPlaceViewListener(FlashPlaceViewListener flashPlaceViewListener) {
		mFlashPlaceViewListener = flashPlaceViewListener;
	}
	
	/**
	 * The symbol and quote services are set statically on TradeKeyboardController, so they reach
	 * beyond this view.
	 */
	public void setIModeHost(ModeHost modeHost) {
		mPresenter.setModeHost(modeHost);
		mIModeHost = modeHost;
		TradeKeyboardController.setSymbolSvc(mIModeHost.SymbolSvc());
		TradeKeyboardController.setQuoteSvc(mIModeHost.QuoteSvc());
	}

	/**
	 * Rebuilds the bottom pages only when their count differs from what the account type needs.
	 * Stock adds the symbol info page: with the profit panel, Stock needs 5 pages and Future 4;
	 * without it, 4 and 3. Only sizes are compared, and any other account type always rebuilds.
	 * After a rebuild the adapter is set again, one untitled tab is added per page, and the
	 * condition tab is selected in a posted runnable, on a later pass of the message loop.
	 */
	@Override
	public void showMarket(AccountType accountType){
		if (mUseProfitPanel) {
			if (accountType == AccountType.Stock && mBottomViews.size() == 5) {
				return;
			}
			if (accountType == AccountType.Future && mBottomViews.size() == 4) {
				return;
			}
		} else {
			if (accountType == AccountType.Stock && mBottomViews.size() == 4) {
				return;
			}
			if (accountType == AccountType.Future && mBottomViews.size() == 3) {
				return;
			}
		}

		mBottomViews.clear();
		if (accountType == AccountType.Stock) {
			mBottomViews.add(mSymbolInfoView);
		}
		mBottomViews.add(mConditionView);
		if (mUseProfitPanel) {
			mBottomViews.add(mMatchAvgView);
		}
		mBottomViews.add(mOrderInfoView);
		mBottomViews.add(mStepOrderView);

		mBottomViewPager.setAdapter(mBottomPanelPagerAdapter);
		mTabLayout.removeAllTabs();
		for (int i = 0; i < mBottomPanelPagerAdapter.getViewCount(); i++) {
			mTabLayout.addTab(mTabLayout.newTab().setText(""), false);
		}
		post(new Runnable() {
			@Override
			public void run() {
				selectConditionTab();
			}
		});
	}

	@Override
	public void showSymbolInfo(StockDetail info) {
		// Null details, and details without a market type, are ignored and leave the previous name
		// shown.
		if (info == null || !info.hasMarketType()) {
			return;
		}

		// The display name is appended only for stock trading; otherwise the second part is empty.
		mSymbolNameTv.setText(String.format("%s %s", info.getName(), mPresenter.getTradeType() == ProductType.Stock ? info.getDisplayName() : ""));
		mConditionView.setISymbolInfo(info);
	}

	/**
	 * Replaces the price ladder data. While the user is touching the list, the data is parked in
	 * mPendingUpdateFlashPriceDataRunnable and retried 500 ms later. Any update that arrives
	 * before then just replaces the parked data, so only the latest is applied. The retry runs
	 * updatePrice again, which parks the data once more if the user is touching again.
	 */
	@Override
	public void updatePrice(final List<FlashPrice> priceList, int openIndex, int priceIndex,
							int centerIndex, boolean allPriceMoreThenPrice) {

		if (mUiInteraction) {
			logger.info("updatePrice while UiInteraction, postDelayed update");
			// Cleared here so the retry applies, unless the adapter reports a new interaction in
			// the meantime.
			mUiInteraction = false;
			mPendingUpdateFlashPriceDataRunnable = new UpdateFlashPriceDataRunnable(priceList, openIndex, priceIndex, centerIndex, allPriceMoreThenPrice);
			postDelayed(new Runnable() {
				@Override
				public void run() {
					// The field is read only when the delay ends, which picks up the newest parked
					// data rather than the one created above.
					UpdateFlashPriceDataRunnable runnable = mPendingUpdateFlashPriceDataRunnable;
					mPendingUpdateFlashPriceDataRunnable = null;
					post(runnable);
				}
			}, 500);
		} else {
			if (mPendingUpdateFlashPriceDataRunnable != null) {
				logger.info("updatePrice, update mPendingUpdateFlashPriceDataRunnable");
				mPendingUpdateFlashPriceDataRunnable = new UpdateFlashPriceDataRunnable(priceList, openIndex,
						priceIndex, centerIndex, allPriceMoreThenPrice);
				return;
			}

			mCenterIndex = centerIndex;
			int itemCount = mFlashPriceAdapter.getItemCount();
			int position = -1;
			int topOffset = 0;
			// When the list is freely scrolled and the row count changes, the first visible row's
			// price and pixel offset are saved. After the reload, that price is looked up in the
			// new list and the list is scrolled back to it. For example, a row at offset -20 that
			// moves from index 3 to 8 is shown at index 8 with offset -20, so the visible prices
			// do not jump.
			if (mPriceView.isScrollable() && itemCount > 1 && priceList != null && itemCount != priceList.size()) {
				topOffset = mLinearLayoutManager.findViewByPosition(mLinearLayoutManager.findFirstVisibleItemPosition()).getTop();
				FlashPrice firstFlashPrice = mFlashPriceAdapter.getItem(mLinearLayoutManager.findFirstVisibleItemPosition());
				if (firstFlashPrice != null) {
					position = mPresenter.indexOf(firstFlashPrice.mPrice);
				}
			}
			mFlashPriceAdapter.setFlashPriceData(priceList, openIndex, priceIndex, centerIndex, allPriceMoreThenPrice);
			mFlashPriceAdapter.notifyDataSetChanged();

			// In centered mode, the list is recentered on the new center index instead.
			if (!mPriceView.isScrollable()) {
				scrollToCenter();
			} else if (position != -1) {
				mLinearLayoutManager.scrollToPositionWithOffset(position, topOffset);
			}
		}
	}

	/**
	 * Expects at least as many fields as HEADER_QUOTE_FIELD_ID, in the same order, and writes each
	 * one into the field view at child index 2*idx.
	 */
	@Override
	public void showFields(Field[] fields) {
		for (int idx = 0; idx < HEADER_QUOTE_FIELD_ID.length; idx++) {
			FieldTextView fieldTextView = (FieldTextView) mHeaderQuoteContainer.getChildAt(2*idx);
			Field field = fields[idx];
			// For id 78, a PriceChangeField is set to always show its up/down state.
			if (HEADER_QUOTE_FIELD_ID[idx] == 78 && (field instanceof PriceChangeField)) {
				((PriceChangeField) field).mForceShowUpdownState = true;
			}
			fieldTextView.setField(fields[idx]);
		}
	}

	@Override
	public void showQty(String content) {
		mConditionView.setQty(content);
	}

	@Override
	public void showSymbolDescription(String text) {
		mSymbolInfoView.setDescription(text);
	}

	@Override
	public void setSymbolSupportDayTrade(boolean isSupported) {
		mConditionView.setSymbolSupportDayTrade(isSupported);
	}

	@Override
	public void showOrderInfoPrices(String bid, String ask) {
		mOrderInfoView.setPrices(bid, ask);
	}

	@Override
	public void showHoldingDetail(OrderSide orderSide, String holdingCount, String holdingPrice, String holdingAmount, String profitExp, String earning, double earningRatio) {
		mMatchAvgView.setMatchAvgValues(orderSide, holdingCount, holdingPrice, holdingAmount, profitExp, earning, earningRatio);
	}

	@Override
	public void setQuoteText(String buy, String sell) {
		mFlagPriceBidTv.setText(buy);
		mFlagPriceAskTv.setText(sell);
	}

	@Override
	public void setLoadingViewVisibility(boolean visibility) {
		// INVISIBLE keeps the spinner's space in the layout.
		mLoadingView.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Records the type, passes the account to the condition view and copies its order type to the
	 * match/average page. A null account clears the broker label and the symbol description. The
	 * bottom pages are then rebuilt if the type needs a different count.
	 */
	@Override
	public void showAccount(TradeAccount account, AccountType accountType) {
		mAccountType = accountType;
		mConditionView.setTradeAccount(account, accountType);
		mMatchAvgView.setOT(mConditionView.getOT());
		String brokerName = "";
		if (account != null) {
			brokerName = TradeUtil.getBrokerDisplayName(account);
		} else {
			showSymbolDescription("");
		}
		mAccountTv.setText(brokerName);
		showMarket(mAccountType);
	}

	@Override
	public int[] getHeaderQuoteFieldID() {
		return HEADER_QUOTE_FIELD_ID;
	}

	/**
	 * Latest price update parked while the user interacts; while it is non-null, a retry is
	 * scheduled and updatePrice only replaces it.
	 */
	private UpdateFlashPriceDataRunnable mPendingUpdateFlashPriceDataRunnable;

	/**
	 * Snapshot of one updatePrice call; running it feeds the saved arguments back through
	 * updatePrice, so the interaction check applies again.
	 */
	class UpdateFlashPriceDataRunnable implements Runnable {
		private int mOpenIndex;
		private int mPriceIndex;
		private List<FlashPrice> mPriceDataList;
		private int mCenterIndex;
		private boolean mAllPriceMoreThenPrice;

		public UpdateFlashPriceDataRunnable(List<FlashPrice> priceDataList, int openIndex, int priceIndex, int centerIndex, boolean allPriceMoreThenPrice) {
			mPriceDataList = priceDataList;
			mOpenIndex = openIndex;
			mPriceIndex = priceIndex;
			mCenterIndex = centerIndex;
			mAllPriceMoreThenPrice = allPriceMoreThenPrice;
		}

		@Override
		public void run() {
			logger.info("run UpdateFlashPriceDataRunnable updatePrice");
			updatePrice(mPriceDataList, mOpenIndex, mPriceIndex, mCenterIndex, mAllPriceMoreThenPrice);
		}
	}

	/**
	 * The flag is also forwarded to the presenter once one exists.
	 */
	public void setOnStartIsOpen(boolean isOpen) {
		mIsOpenOnStart = isOpen;
		if (mPresenter != null) {
			mPresenter.setOpenOnStart(isOpen);
		}
	}

	public void setOnStartIsBackground(boolean isBackground) {
		mIsBackgroundOnStart = isBackground;
	}

	@Override
	public String getCurrentQty() {
		return mConditionView.getQty();
	}

	@Override
	public com.garnebex.djcoretrade.data.order.AccountType getOT() {
		return mConditionView.getOT();
	}

	@Override
	public TimeInForce getCond() {
		return mConditionView.getCond();
	}

	/**
	 * With no holdings, it reloads the account instead of showing an empty sheet. Otherwise it
	 * lists each holding by broker display name and marks the one matching the current account
	 * label as selected. The auto-lock countdown stays stopped until the sheet is dismissed.
	 */
	protected void showAccountSelector() {
		List<TradeAccount> listHoldings = mPresenter.getHoldings();

		if (listHoldings == null || listHoldings.size() == 0) {
			reloadAccount();
			return;
		}

		ActionSheet actionSheet = new ActionSheet(getContext()).create();
		actionSheet.setOnDismissListener(createDismissListener());
		actionSheet.setTitle(
				getContext().getResources().getString(AppResources.StringRes.string_flash_place_select_account_title)
		);

		for (TradeAccount listHolding : listHoldings) {
			String accountName = TradeUtil.getBrokerDisplayName(listHolding);
			boolean checked = mAccountTv != null && mAccountTv.getText().equals(accountName);
			ActionSheet.ItemColor color = checked ? ActionSheet.ItemColor.Selected : ActionSheet.ItemColor.Normal;
			actionSheet.addItem(accountName, color, createAccountItemListener(), 0);
		}

		stopAutoLockTimer();
		actionSheet.show();
	}

	/**
	 * Offers lock or unlock depending on the current state, plus settings. The items carry tags 0
	 * and 1, which match the MENU_ACTION_SHEET_ITEM constants read by the menu listener. The
	 * countdown is paused while the sheet is open.
	 */
	protected void showMenu() {
		ActionSheet actionSheet = new ActionSheet(getContext()).create();
		actionSheet.setOnDismissListener(createDismissListener());

		ActionSheet.OnItemClickListener listener = createMenuActionListener();
		String menuItem = mIsLock ? ThemeManager.getInstance().getUIText(AppResources.StringRes.string_flash_place_menu_action_sheet_item_unlock) :
				ThemeManager.getInstance().getUIText(AppResources.StringRes.string_flash_place_menu_action_sheet_item_lock);
		String setting = ThemeManager.getInstance().getUIText(AppResources.StringRes.string_flash_place_menu_action_sheet_item_setting);

		actionSheet.addItem(menuItem, ActionSheet.ItemColor.Normal, listener, 0);
		actionSheet.addItem(setting, ActionSheet.ItemColor.Normal, listener, 1);
		stopAutoLockTimer();
		actionSheet.show();
	}

	/**
	 * While locked, a tap only flickers the overlay. In change-price mode, a tap only records a
	 * new price, and only when a buy order is being repriced; otherwise it sends a buy at the
	 * tapped price.
	 */
	@Override
	public void onBidOrderClick(FlashPrice flashPrice) {
		if (isUnlocked()) {
			if (mEnableChangePrice) {
				if (mChangePriceBs == OrderSide.B) {
					mNewChangePrice = flashPrice.mPrice;
					mChangePriceNewPriceTv.setText(flashPrice.mPrice);
				}
			} else {
				mPresenter.sendBidOrder(flashPrice.mPrice);
			}
		}
	}

	/**
	 * Mirror of onBidOrderClick for the ask side: it sells at the tapped price, or records the new
	 * price when a sell order is being repriced.
	 */
	@Override
	public void onAskOrderClick(FlashPrice flashPrice) {
		if (isUnlocked()) {
			if (mEnableChangePrice) {
				if (mChangePriceBs == OrderSide.S) {
					mNewChangePrice = flashPrice.mPrice;
					mChangePriceNewPriceTv.setText(flashPrice.mPrice);
				}
			} else {
				mPresenter.sendAskOrder(flashPrice.mPrice);
			}
		}
	}

	/**
	 * Tapping a volume cell deletes the orders on that side at that price; the tap is ignored
	 * while locked or while repricing.
	 */
	@Override
	public void onAskVolumeClick(FlashPrice flashPrice) {
		if (!isUnlocked()) {
			return;
		}
		if (!mEnableChangePrice) {
			mPresenter.deleteOrders(OrderSide.S, flashPrice.mPrice);
		}
	}

	@Override
	public void onBidVolumeClick(FlashPrice flashPrice) {
		if (!isUnlocked()) {
			return;
		}
		if (!mEnableChangePrice) {
			mPresenter.deleteOrders(OrderSide.B, flashPrice.mPrice);
		}
	}

	/**
	 * Returns whether the long press was consumed: true only if the view is unlocked, not already
	 * repricing, and the presenter reports a positive changeable quantity.
	 */
	@Override
	public boolean onBidOrderLongClick(FlashPrice flashPrice) {
		if (isUnlocked() && !mEnableChangePrice) {
			return startChangePrice(OrderSide.B, flashPrice.mPrice);
		}
		return false;
	}

	@Override
	public boolean onAskOrderLongClick(FlashPrice flashPrice) {
		if (isUnlocked() && !mEnableChangePrice) {
			return startChangePrice(OrderSide.S, flashPrice.mPrice);
		}
		return false;
	}

	@Override
	public void onInteractionChanged(boolean isInteractive) {
		mUiInteraction = isInteractive;
	}

	/**
	 * Asks the presenter for the largest quantity that can be repriced at this side and price;
	 * with 0 or less nothing changes and false is returned. Otherwise it opens the panel showing
	 * that quantity, the original price, and "-" until a new price is tapped.
	 */
	private boolean startChangePrice(OrderSide bs, String price) {
		int qty = mPresenter.getMaxChangeQty(bs, price);
		if (qty > 0) {
			mChangePriceBs = bs;
			mOriChangePrice = price;
			setChangePriceVisible(true);
			mChangePriceVolumeTv.setText("" + qty);
			mChangePriceOriPriceTv.setText(price);
			mChangePriceNewPriceTv.setText("-");
			return true;
		}
		return false;
	}

	/**
	 * The label shows the current mode: showing the center string means the list is centered now,
	 * so the tap switches to free scrolling, and the other way round.
	 */
	private void toggleCenter() {
		if (getContext().getResources().getString(AppResources.StringRes.string_flash_place_price_center).equalsIgnoreCase(mCenterTv.getText().toString())) {
			setPriceScrollable(true);
		} else {
			setPriceScrollable(false);
		}
	}

	/**
	 * Enabling shows the scrollable label and icon; disabling shows the center label and recenters
	 * at once. This label text is what onStart, toggleCenter and onDoubleTap2 read back.
	 */
	@Override
	public void setPriceScrollable(boolean isEnabled) {
		mPriceView.setScrollable(isEnabled);
		if (isEnabled) {
			mCenterIv.setImageResource(AppResources.DrawableRes.icon_ot_24);
			mCenterTv.setText(AppResources.StringRes.string_flash_place_price_scrollable);
		} else {
			mCenterIv.setImageResource(AppResources.DrawableRes.icon_ot_17);
			mCenterTv.setText(AppResources.StringRes.string_flash_place_price_center);
			scrollToCenter();
		}
	}

	/**
	 * A double tap only returns a freely scrolled list to centered mode; it never switches the
	 * other way.
	 */
	@Override
	public void onDoubleTap2() {
		if (getContext().getResources().getString(AppResources.StringRes.string_flash_place_price_scrollable).equalsIgnoreCase(mCenterTv.getText().toString())) {
			setPriceScrollable(false);
		}
	}

	/**
	 * Puts the center row's top halfway down the list, for example 400 px down an 800 px list.
	 * stopScroll comes first so that a running fling does not carry the list away afterwards.
	 */
	private void scrollToCenter() {
		if (mCenterIndex == -1) {
			return;
		}

		mPriceView.stopScroll();
		int listHeight = mPriceView.getHeight();
		((LinearLayoutManager) mPriceView.getLayoutManager()).scrollToPositionWithOffset(mCenterIndex, listHeight / 2);
	}

	/**
	 * Any touch passing through this view group restarts the auto-lock countdown; the event itself
	 * is not intercepted.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		restartAutoLockTimer();
		return super.onInterceptTouchEvent(event);
	}

	/**
	 * Showing or hiding both change-price bars also sets mEnableChangePrice. Hiding clears the
	 * side, both prices and the adapter's long-press mark, so no stale state carries over to the
	 * next long press.
	 */
	private void setChangePriceVisible(boolean isVisible) {
		mChangePriceTopContainer.setVisibility(isVisible ? VISIBLE : INVISIBLE);
		mChangePriceBottomContainer.setVisibility(isVisible ? VISIBLE : INVISIBLE);

		mEnableChangePrice = isVisible;
		if (!isVisible) {
			mChangePriceBs = null;
			mOriChangePrice = null;
			mNewChangePrice = null;
			mFlashPriceAdapter.clearLongPress();
		}
	}

	/**
	 * Opens the lighting-order settings page through CommandBus, capturing the auto-lock seconds
	 * at that moment. On save, if the feature is still enabled and the seconds changed, the timer
	 * is rebuilt and restarted, and the market is reloaded either way. If the feature was turned
	 * off, the view closes.
	 */
	private void showLightingOrderSetting() {
		UrlCommand command = new UrlCommand();
		command.mCmdID = CommandId.OPEN_LIGHTING_ORDER_SETTING_PAGE;
		command.mScheme = UrlScheme.DJCMD;
		int startAutoLockSec = mAppPreference.getAutoLockSec();
		command.mUserObj = new SettingPageConfig(new LightingOrderChangeListener() {
			@Override
			public void onChanged() {
				logger.info("showSettingView_onLightingOrderSave：isEnable = {}", mAppPreference.isLightingOrderEnable());
				if (mAppPreference.isLightingOrderEnable()) {
					int finalAutoLockSec = mAppPreference.getAutoLockSec();
					if (startAutoLockSec != finalAutoLockSec) {
						// recreate locker, and reset locker as per new autolock seconds
						resetAutoLockTimer();
						restartAutoLockTimer();
					}
					mPresenter.loadMarket(mAccountType);
				} else {
					close();
				}
			}

			@Override
			public void onChangedState(boolean isEnable) {
				logger.info("showSettingView_onLightingOrderEnableChange：isEnable = {}", isEnable);
			}
		}, false);
		CommandBus.dispatchCommand(command);
	}

	/**
	 * Sends the reprice request with the stored side and prices, then closes the panel, which
	 * clears them.
	 */
	private void submitChangePrice() {
		mPresenter.changeOrderPrice(mChangePriceBs, mOriChangePrice, mNewChangePrice);
		setChangePriceVisible(false);
	}

	private void setStepOrderVisible(boolean isVisible) {
		mStepOrderView.setSwitchChecked(isVisible);
		mStepOrderHintTv.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
	}

	private void reloadAccount() {
		mPresenter.setAccountType(mAccountType);
	}

	/**
	 * Gate for the trading actions: when locked, it flashes the overlay and returns false.
	 */
	private boolean isUnlocked() {
		if (mIsLock) {
			flickerLockView();
			return false;
		}
		return true;
	}

	/**
	 * Each blocked tap cancels the pending restore, sets the flicker color and schedules a new
	 * restore FLICKER_DURATION later. Rapid taps therefore keep the overlay lit until 150 ms after
	 * the last one. Both the cancel flag and removeCallbacks stop the old task.
	 */
	private void flickerLockView() {
		if (mResumeLockViewColorTask != null) {
			mResumeLockViewColorTask.cancel();
			removeCallbacks(mResumeLockViewColorTask);
		}

		mResumeLockViewColorTask = new ResumeLockColorTask();
		mLockView.setBackgroundColor(ThemeManager.getInstance().getColor(AppResources.ColorRes.color_flash_place_lock_desc_flicker_bg));
		postDelayed(mResumeLockViewColorTask, FLICKER_DURATION);
	}

	/**
	 * Locking shows the overlay and stops the countdown; unlocking hides it and restarts the
	 * countdown from its full length.
	 */
	private void setLock(boolean isLock) {
		mIsLock = isLock;
		mLockView.setVisibility(mIsLock ? VISIBLE : INVISIBLE);

		if (mIsLock) {
			stopAutoLockTimer();
		} else {
			restartAutoLockTimer();
		}
	}

	/**
	 * Returns the view to the no-symbol state: hint name, empty symbol selection in the presenter,
	 * blank header fields, reset bottom pages, the condition tab selected, and the bottom panel
	 * rebuilt for the account type. When the page list is missing, it only builds the subviews.
	 */
	public void reset() {
		if (mBottomViews == null) {
			initSubViews();
			return;
		}

		mSymbolNameTv.setText(ThemeManager.getInstance().getUIText(AppResources.StringRes.string_flash_place_symbol_hint));
		mPresenter.selectSymbol("");
		for (int i = 0; i < HEADER_QUOTE_FIELD_ID.length; i++) {
			FieldTextView fieldTextView = (FieldTextView) mHeaderQuoteContainer.getChildAt(2 * i);
			fieldTextView.setField(null);
		}

		clearContent();
		selectConditionTab();
		showMarket(mAccountType);
	}

	private void clearContent() {
		mSymbolInfoView.setDescription("");
		mConditionView.reset();
		String defaultInfoContent = ThemeManager.getInstance().getUIText(AppResources.StringRes.string_flash_place_order_info_bid_ask_default);
		mOrderInfoView.setPrices(defaultInfoContent, defaultInfoContent);
		mStepOrderView.resetSettings();
		mMatchAvgView.resetValues();
	}

	/**
	 * Selects the tab at the condition page's index, falling back to tab 0 when that page is not
	 * in the list; the null checks let it run before the views exist.
	 */
	private void selectConditionTab() {
		if (mBottomViews != null && mConditionView != null) {
			int position = mBottomViews.indexOf(mConditionView);
			if (position == -1) position = 0;
			if (mTabLayout != null) {
				TabLayout.Tab tab = mTabLayout.getTabAt(position);
				if (tab != null) {
					tab.select();
				}
			}
		}
	}

	/**
	 * onBeforeTrade is called before onClose; without a listener, nothing happens.
	 */
	protected void close() {
		if (mFlashPlaceViewListener != null) {
			mFlashPlaceViewListener.onBeforeTrade();
			mFlashPlaceViewListener.onClose();
		}
	}

	/**
	 * Shows the risk notice and leaves the view unlocked when lighting orders are enabled and
	 * either the risk warning setting or the stored confirm flag is on; otherwise the view starts
	 * locked.
	 */
	private void checkRiskAndLock() {
		boolean isShowRiskNotice = mAppPreference.isLightingOrderEnable()
				&& (mAppPreference.isRiskWarningEnable() || mAppPreference.isFlashPlaceRiskNoticeConfirm());
		if (isShowRiskNotice) {
			showRiskNoticeDialog();
			setLock(false);
		} else {
			setLock(true);
		}
	}

	/**
	 * The dialog is not cancelable. Submit dismisses it and clears the stored confirm flag, while
	 * cancel closes the whole flash place view.
	 */
	private void showRiskNoticeDialog() {
		ShadowTextDialog dialog = new ShadowTextDialog(getContext());
		dialog.getDialog().setCancelable(false);
		dialog.setTitle(AppResources.StringRes.string_flash_place_rish_notice_title);
		dialog.setContent(AppResources.StringRes.string_flash_place_risk_notice_content);
		dialog.setMainAction(AppResources.StringRes.string_UIT_Submit, new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				mAppPreference.saveFlashPlaceRiskNoticeConfirm(false);
			}
		});
		dialog.setSubAction(AppResources.StringRes.string_UIT_Cancel, new OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		dialog.show();
	}

	/**
	 * Single click handler for the header and ladder buttons. The four bulk trading buttons go
	 * through isUnlocked; back, account, symbol, center, change-price and menu work while locked.
	 * The account icon opens the selector, while the account text only reloads the account.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == AppResources.IdRes.id_flash_place_back) {
			close();
		} else if (id == AppResources.IdRes.id_flash_place_account) {
			showAccountSelector();
		} else if (id == AppResources.IdRes.id_flash_place_account_text) {
			reloadAccount();
		} else if (id == AppResources.IdRes.id_flash_place_symbol_name) {
			mPresenter.showSymbolSelector();
		} else if (id == AppResources.IdRes.id_flash_place_center) {
			toggleCenter();
		} else if (id == AppResources.IdRes.id_flash_place_del_bid) {
			if (isUnlocked()) {
				mPresenter.deleteBidOrders();
			}
		} else if (id == AppResources.IdRes.id_flash_place_up_limit_bid) {
			if (isUnlocked()) {
				mPresenter.buyAtUpLimit();
			}
		} else if (id == AppResources.IdRes.id_flash_place_down_limit_ask) {
			if (isUnlocked()) {
				mPresenter.sellAtDownLimit();
			}
		} else if (id == AppResources.IdRes.id_flash_place_del_ask) {
			if (isUnlocked()) {
				mPresenter.deleteAskOrders();
			}
		} else if (id == AppResources.IdRes.id_flash_place_change_price_ok) {
			submitChangePrice();
		} else if (id == AppResources.IdRes.id_flash_place_change_price_cancel) {
			setChangePriceVisible(false);
		} else if (id == AppResources.IdRes.id_flash_place_menu) {
			showMenu();
		}
	}

	/**
	 * Restores the normal overlay color; cancel sets a flag so that a replaced task does nothing
	 * if it still runs.
	 */
	private class ResumeLockColorTask implements Runnable {

		private boolean mIsEnabled = true;

		@Override
		public void run() {
			if (mIsEnabled && mLockView != null) {
				mLockView.setBackgroundColor(ThemeManager.getInstance().getColor(AppResources.ColorRes.color_flash_place_lock_desc_bg));
			}
		}

		public void cancel() {
			mIsEnabled = false;
		}
	}

	/**
	 * The sheet index is shifted down by one before it reaches the presenter, so item index 1
	 * selects holding position 0.
	 */
	private ActionSheet.OnItemClickListener createAccountItemListener() {
		return new ActionSheet.OnItemClickListener() {
			@Override
			public void onItemClick2(int itemIndex, int tag) {
				mPresenter.setPosition(itemIndex - 1);
			}
		};
	}

	private ActionSheet.OnItemClickListener createMenuActionListener() {
		return new ActionSheet.OnItemClickListener() {
			@Override
			public void onItemClick2(int itemIndex, int tag) {
				switch (tag) {
					case MENU_ACTION_SHEET_ITEM_LOCK_TAG:
						setLock(!mIsLock);
						break;
					case MENU_ACTION_SHEET_ITEM_SETTING_TAG:
						showLightingOrderSetting();
						break;
				}
			}
		};
	}

	private DialogInterface.OnDismissListener createDismissListener() {
		return new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				restartAutoLockTimer();
			}
		};
	}

	/**
	 * Repeats mBottomViews three times so that swiping appears endless; page p shows view p modulo
	 * the page count.
	 */
	private class BottomPanelPagerAdapter extends PagerAdapter {

		private int centerPosition = 0;	// viewPager中心点position

		/**
		 * Also sets centerPosition as a side effect, so getCenterPosition is valid only after the
		 * pager has asked for the count. For example, 5 pages give a total of 15, half 7, and a
		 * center of 7 - 7 % 5 = 5; 4 pages give 12 with center 4; 3 pages give 9 with center 3.
		 */
		@Override
		public int getCount() {
			// multiply getViewCount() by 3 to achieve infinite scroll
			int total = getViewCount() * 3;
			int half = total / 2;
			centerPosition = half - half % getViewCount();
			return total;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * The same view serves several positions, so it is detached from any current parent before
		 * it is added to the container.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View bottomView = mBottomViews.get(getRealPosition(position));
			ViewParent parentView = bottomView.getParent();
			if (parentView != null) {
				((ViewGroup) parentView).removeView(bottomView);
			}
			container.addView(bottomView);
			return bottomView;
		}

		/**
		 * Views are left attached here; instantiateItem moves them when they are reused.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		private int getViewCount() {
			return mBottomViews.size();
		}

		private int getCenterPosition() {
			return centerPosition;
		}

		/**
		 * For example, position 7 with 5 pages maps to index 2.
		 */
		private int getRealPosition(int position) {
			return position % mBottomViews.size();
		}
	}

	/**
	 * These callbacks are required by Animator.AnimatorListener, and no animation behavior is
	 * handled in them.
	 */
	@Override
	public void onAnimationStart(Animator animator) {

	}

	@Override
	public void onAnimationEnd(Animator animator) {

	}

	@Override
	public void onAnimationCancel(Animator animator) {

	}

	@Override
	public void onAnimationRepeat(Animator animator) {

	}

	/**
	 * Host callbacks: onClose when the view should close, onKeyboardConfig to show the trade
	 * keyboard with the given layout config, and onBeforeTrade, called before the trade page opens
	 * and before closing.
	 */
	public interface FlashPlaceViewListener {
		void onClose();

		void onKeyboardConfig(TradeKeyboardConstants.KeyboardConfig keyboardConfig);

		void onBeforeTrade();
	}
}
