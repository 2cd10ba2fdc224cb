/*
 * Slides a numeric or five-price keyboard up beneath an edit field, with top and bottom masks
 * around it, and can shift a chosen view up so the field stays above the keyboard. Static methods
 * open, toggle and close it. Static flags record whether an open or a close is in progress, and
 * the callbacks read them. Every open or close starts several tagged animations, and a shared
 * counter tracks how many are still running. When the last open animation ends, the symbol is
 * loaded, quotes are attached and the event bus is registered. When the last close animation ends,
 * all of that is torn down and the host view is hidden.
 */
package com.garnebex.djcoreview.trade.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.quote.QuoteService;
import com.garnebex.djcore.data.trade.option.ConversionListener;
import com.garnebex.djcore.data.trade.option.SymbolConversion;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.event.DataEvent.DataEventKind;
import com.garnebex.djcore.event.EventBus;
import com.garnebex.djcore.mode.MessageHandler;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoreview.trade.widget.TradeKeyboardConstants.KeyboardConfig;
import com.garnebex.djcoreview.trade.widget.TradeKeyboardConstants.KeyboardType;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.widget.controls.XNumberPicker;
import com.garnebex.djcoreview.widget.fivepricekeyboard.BidAskPresenter;
import com.garnebex.djcoreview.widget.fivepricekeyboard.TradeFivePriceKeyboard;
import com.garnebex.djcoreview.widget.layoututil.RequestLayoutBlockRelativeLayout;
import com.garnebex.djcoreview.widget.numerickeyboard.NumericKeyboard;

import java.util.LinkedList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Receives five-price key clicks and numeric-keyboard close requests, and gets DataEvents through
 * a Handler callback so they are handled on the UI thread.
 */
public class TradeKeyboardController2 extends RequestLayoutBlockRelativeLayout
		implements Handler.Callback,
		TradeFivePriceKeyboard.OnKeyboardClickListener,
		NumericKeyboard.CloseListener {

	private static final Logger logger = LoggerFactory.getLogger(TradeKeyboardController2.class);

	/**
	 * The masks cover the areas above and below the band that holds the edit field;
	 * startInAnimation sizes them each time.
	 */
	private RelativeLayout mTopMask 				= null;
	private RelativeLayout mBottomMask 			= null;
	private NumericKeyboard mNumericKeyboard 	    = null;
	private TradeFivePriceKeyboard mFivePriceKeyboard 	    = null;
	private View mKeyboardContainer= null;

	/**
	 * Button text colours saved in startInAnimation, so setFivePriceButtonDrawable(false) can put
	 * them back.
	 */
	private ColorStateList mLastFivePriceButtonTextColor;

	/**
	 * The config currently open. It is null once the close sequence finishes, which makes
	 * startOutAnimation return at once.
	 */
	private TradeKeyboardConstants.KeyboardConfig mParameter = null;

	/**
	 * How far mViewToMoveUp was pushed up on open; startOutAnimation moves it back down by the
	 * same amount.
	 */
	private int mMoveUpViewMargin = 0;
	/**
	 * Scratch arrays filled by getLocationOnScreen; index 1 is the on-screen y used in the layout
	 * sums.
	 */
	private int[] mFivePriceButtonScreenLocation 	= new int[2];
	private int[] mEditScreenLocation 				= new int[2];
	private int[] mTopViewScreenLocation 			= new int[2];
	private int[] mKeyboardScreenLocation 			= new int[2];

	private FrameLayout mFrameLayout 		 	= null;
	/**
	 * Replaced on every open and close, so each run of animations reports to a new callback.
	 */
	private AnimationCallback mAnimationListener = null;

	private TypedTranslateAnimation mKeyboardAnimation = null;

	// 狀態控制
	protected boolean mIsSymbolInfoReady;

	public TradeKeyboardController2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TradeKeyboardController2(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Static services shared by every controller; both must be set before a keyboard opens,
	 * because symbol loading and quote subscription call them.
	 */
	private static DataManager 	mSymbolSvc = null;
	public static void setSymbolSvc(DataManager svc) {
		mSymbolSvc = svc;
	}
	private static QuoteService 	mQuoteSvc = null;
	public static void setQuoteSvc(QuoteService svc) {
		mQuoteSvc = svc;
	}

	/**
	 * The controller found at the last openKeyboard call; closeKeyboard animates this one.
	 */
	private static TradeKeyboardController2 gKeyboardController = null;
	/**
	 * At most one of these is true. Open sets gKeyboardInOpen and clears gKeyboardInClose; close
	 * does the reverse; the end of the close sequence clears gKeyboardInClose.
	 */
	private static boolean gKeyboardInOpen = false;
	private static boolean gKeyboardInClose = false;
	private static int gAnimationDuration = 400;

	/**
	 * Called only when every open animation has ended, so onEvent runs only while the keyboard is
	 * fully shown.
	 */
	protected void registerEventBus() {
		EventBus.register(this);
	}

	protected void unregisterEventBus() {
		EventBus.unregister(this);
	}

	/**
	 * Takes the first receiver registered under KEYBOARD_CONTROLLER_FRAMELAYOUT and finds the
	 * controller inside it by view id.
	 */
	public static TradeKeyboardController2 getInstance() {
		LinkedList<Object> controlls = com.garnebex.djcore.base.eventbus.EventBus.getReceivers(KEYBOARD_CONTROLLER_FRAMELAYOUT);
		if( controlls == null || controlls.size() <= 0 ){
			logger.error("Not register KEYBOARD_CONTROLLER_FRAMELAYOUT");
		}
		View v = (View)controlls.get(0);
		TradeKeyboardController2 controller = (TradeKeyboardController2)v.findViewById(ResourceIds.IdRes.id_keyboard_controller);

		return controller;
	}

	/*
	 * Public API
	 */
	public static void openKeyboard(Context context, KeyboardConfig parameter) {
		// The first open, or an open on a different controller, copies the config and animates in.
		// A call made while a keyboard is already open may switch between the two keyboards
		// instead.
		logger.debug("openKeyboard");

		TradeKeyboardController2 newController = TradeKeyboardController2.getInstance();

		// Changing controller resets the open flag, so the new one always goes through a full
		// open.
		if( gKeyboardController != newController ) {
			gKeyboardController = newController;
			gKeyboardInOpen = false;
		}

		if( gKeyboardInOpen == false ) {
			gKeyboardInOpen = true;
			gKeyboardInClose = false;

			newController.setParameter(parameter);

			newController.showKeyboard();
		} else {
			// Already open: only a config that has a five-price button can switch keyboards;
			// without one the call does nothing.
			TradeKeyboardController2 controller = gKeyboardController;
			KeyboardConfig config = controller.mParameter;
			if( config == null || config.mFivePriceButton == null ){
				// 不做任何事
			} else {
				// A five-price request toggles when its edit field is enabled and otherwise
				// closes. A numeric request toggles only when five-price is showing, so asking for
				// numeric while numeric is shown does nothing.
				if( parameter.mKeyboardType == KeyboardType.KEYBOARD_FIVE_PRICE ){
					if( parameter.mEdit.isEnabled() ) {
						newController.toggleKeyboard();
					} else {
						closeKeyboard();
					}
				} else if( parameter.mKeyboardType == KeyboardType.KEYBOARD_NUMERIC &&
						controller.mParameter.mKeyboardType == KeyboardType.KEYBOARD_FIVE_PRICE ) {
					newController.toggleKeyboard();
				}
			}
		}
	}

	/**
	 * The flags change before the animation starts, because the AnimationCallback methods branch
	 * on them. gKeyboardInClose also stops a second close while one is already running.
	 */
	public static void closeKeyboard() {
		if( gKeyboardController != null ) {
			if( gKeyboardInClose == false ) {
				gKeyboardInOpen = false;
				gKeyboardInClose = true;

				gKeyboardController.startOutAnimation();
			}
		}
	}
	// Controller Logic
	protected BidAskPresenter 	mBidAskWrapper 		= null;
	/**
	 * mSymbolInfo is the stock detail shown in the bid/ask presenter. mSymbolKey is the key held
	 * from the symbol service, released before another one is created.
	 */
	protected StockDetail 	   		mSymbolInfo 			= null;
	protected SymbolKey				mSymbolKey				= null;
	/**
	 * Created when the open animations finish and cleared when the close animations finish;
	 * onEvent uses it to post to the UI thread.
	 */
	protected MessageHandler 		mUIThreadHandler 		= null;

	/**
	 * Tags stored in each TypedTranslateAnimation; the callback uses them to tell which view an
	 * animation belongs to.
	 */
	private static final String BOTTOM_MASK_ANIMATION = "BOTTOM_MASK_ANIMATION";
	private static final String TOP_MASK_ANIMATION = "TOP_MASK_ANIMATION";
	private static final String KEYBOARD_ANIMATION = "KEYBOARD_ANIMATION";
	private static final String MOVE_UP_ANIMATION = "MOVE_UP_ANIMATION";

	public static final String KEYBOARD_CONTROLLER_OPEN_KEYBOARD = "KeyboardControllerOpen";
	public static final String KEYBOARD_CONTROLLER_CLOSE_KEYBOARD = "KeyboardControllerClose";
	/**
	 * Key under which the host frame layout registers itself; getInstance looks it up.
	 */
	public static final String KEYBOARD_CONTROLLER_FRAMELAYOUT = "KeyboardControllerFrameLayout";
	public static final String KEYBOARD_CONTROLLER_RECEIVER = "KeyboardControllerReceiver";
	/**
	 * mEditColor is the text colour used on the edit field while the keyboard is open.
	 * mLastEditColor and mLastFivePriceButtonDrawable keep the values to restore on close.
	 */
	private int mEditColor = 0;
	private int mLastEditColor = 0;
	private Drawable mLastFivePriceButtonDrawable = null;

	/**
	 * Message code given to MessageHandler and matched in handleMessage.
	 */
	private static final int ON_EVENT_MESSAGE = 102;

	/**
	 * Concatenated symbol pair waiting for conversion, or empty when none is pending; a FutureMake
	 * event is applied only if its source pair matches.
	 */
	private String mSymbolIDToMake = "";

	/**
	 * Acts only on the keyboard that matches the current type; the other keeps its visibility.
	 */
	protected void setKeyboardVisibility( int visibility ) {
		if( mParameter.mKeyboardType == KeyboardType.KEYBOARD_FIVE_PRICE ){
			mFivePriceKeyboard.setVisibility(visibility);
		} else {
			mNumericKeyboard.setVisibility(visibility);
		}
	}
	/**
	 * Changes the type stored in the held config, so later visibility calls and onAnimationStart
	 * follow the new keyboard. Switching to numeric focuses the edit field and restores the
	 * button; switching to five-price clears focus and highlights the button.
	 */
	protected void toggleKeyboard() {
		if( mParameter.mKeyboardType == KeyboardType.KEYBOARD_FIVE_PRICE ){
			mParameter.mEdit.requestFocus();

			mParameter.mKeyboardType = KeyboardType.KEYBOARD_NUMERIC;
			mFivePriceKeyboard.setVisibility(View.INVISIBLE);
			mNumericKeyboard.setVisibility(View.VISIBLE);
			mParameter.mEdit.requestFocus();

			setFivePriceButtonDrawable(false);
		} else {
			mParameter.mEdit.clearFocus();

			mParameter.mKeyboardType = KeyboardType.KEYBOARD_FIVE_PRICE;
			mFivePriceKeyboard.setVisibility(View.VISIBLE);
			mNumericKeyboard.setVisibility(View.INVISIBLE);

			setFivePriceButtonDrawable(true);
		}
	}
	/**
	 * true applies the opened background and white text; false restores the values saved in
	 * startInAnimation. With no button this does nothing.
	 */
	public void setFivePriceButtonDrawable(boolean focus) {
		if( mParameter.mFivePriceButton == null ) return;

		if( focus ){
			mParameter.mFivePriceButton.setBackgroundResource(ResourceIds.DrawableRes.bg_fiveprice_keyboard_opened);
			if( mParameter.mFivePriceButton instanceof Button) {
				((Button)mParameter.mFivePriceButton).setTextColor(0xFFFFFFFF);
			}
		} else {
			ViewUtils.setBackground(mParameter.mFivePriceButton, mLastFivePriceButtonDrawable);
			if( mParameter.mFivePriceButton instanceof Button) {
				((Button)mParameter.mFivePriceButton).setTextColor(mLastFivePriceButtonTextColor);
			}
		}
	}
	/**
	 * toggleKeyboard later changes mKeyboardType on this held instance.
	 */
	public void setParameter( KeyboardConfig parameter ) {
		// Copy
		mParameter = new KeyboardConfig( parameter );
	}
	/**
	 * With an empty second part, the first is applied directly, so "A","" applies "A". Otherwise
	 * the pair is converted: "A","B" records "AB", and the result arrives through the listener or
	 * through a FutureMake event.
	 */
	private void requestSymbol( String stockNo1, String stockNo2 ) {

		if( stockNo1 != null && stockNo2.isEmpty() ) {
			applySymbol(stockNo1);

			mSymbolIDToMake = "";
		} else {
			mSymbolIDToMake = stockNo1 + stockNo2;

			mSymbolSvc.setTradeTarget(stockNo1, stockNo2, new ConversionListener() {
				@Override
				public void onSymbolConverted(SymbolConversion conversion) {
					// A failed conversion is only logged; the keyboard keeps its previous symbol.
					if( conversion.mErrorMessage != null ) {
						logger.error("setTradeTarget conversion failed: {}", conversion.mErrorMessage);
					} else {
						applySymbol(conversion.mResultSymbolID.get(0));
					}
				}
			});
		}
	}
	/**
	 * Order matters: the old key is released, which unsubscribes its quote, before the new one is
	 * created. The presenter is made only once, while the keyboard has none, and is then reused
	 * for later symbols.
	 */
	private void applySymbol(String StockNo) {

		mFivePriceKeyboard.loadSymbol(StockNo);

		mIsSymbolInfoReady = false;

		releaseSymbolKey();

		loadSymbolKey(StockNo);

		if (mFivePriceKeyboard.getWrapper() == null) {
			mBidAskWrapper = new BidAskPresenter(mSymbolInfo);

			mFivePriceKeyboard.setWrapper(mBidAskWrapper);
			mBidAskWrapper.attachQuoteService(mQuoteSvc);
		}

		// Copies the new key's stock detail into the presenter.
		this.refreshBidAsk();

	}
	/**
	 * Untradeable symbols create no key. Because applySymbol releases the old key first, the
	 * method then returns false.
	 */
	protected boolean loadSymbolKey(String symbol) {
		if (TradeUtil.isSymbolTradeable(symbol, false) == true) {
			mSymbolKey = mSymbolSvc.createSymbolKey(symbol);
			if (mSymbolKey != null) {
				if (mSymbolKey.getStockDetail() != null) {
					// The quote subscription uses the detail's code; releaseSymbolKey unsubscribes
					// the same code.
					mQuoteSvc.subscribe(mSymbolKey.getStockDetail().getCode());
				}
				else {
					mSymbolInfo = null;
				}
			}
		}

		return (mSymbolKey != null);
	}
	protected void clearSymbolInfo() {
		mSymbolInfo = null;
	}
	/**
	 * The key is handed back through releaseSymbolKey and its quote code is unsubscribed. mSymbolKey
	 * is always null afterwards.
	 */
	protected void releaseSymbolKey() {
		if (mSymbolKey != null) {
			mSymbolInfo = null;

			mSymbolSvc.releaseSymbolKey(mSymbolKey);
			if (mSymbolKey.getStockDetail() != null) {
				mQuoteSvc.unsubscribe(mSymbolKey.getStockDetail().getCode());
			}
		}

		mSymbolKey = null;
	}
	/**
	 * The detail comes from the current key. The presenter is refreshed directly only when no
	 * detail is available.
	 */
	protected void refreshBidAsk() {
		if (mSymbolKey != null) mSymbolInfo = mSymbolKey.getStockDetail();
		mBidAskWrapper.setSymbolInfo(mSymbolInfo);
		if( mSymbolInfo == null ) {
			mBidAskWrapper.refresh();
		}
	}

	/**
	 * Every animation ends here. The branch is chosen by the open/close flags and the animation's
	 * tag, and the finishing work runs when the shared counter reaches zero.
	 */
	private class AnimationCallback implements Animation.AnimationListener {

		@Override
		public void onAnimationEnd(Animation a) {
			TypedTranslateAnimation animation = (TypedTranslateAnimation)a;
			// Matches the increment in the TypedTranslateAnimation constructor.
			TypedTranslateAnimation.gAnimationCount--;
			logger.debug("onAnimationEnd {}", animation.mType);
			if(  gKeyboardInOpen == true ) {
				// Puts the cursor at the end of the text after each open animation ends.
				mParameter.mEdit.setSelection(mParameter.mEdit.length());
				if( animation.mType.equals(MOVE_UP_ANIMATION) ){

				} else if( animation.mType.equals( TOP_MASK_ANIMATION ) ){
					mTopMask.setVisibility(View.VISIBLE);
				} else if( animation.mType.equals( KEYBOARD_ANIMATION ) ){

				} else if( animation.mType.equals( BOTTOM_MASK_ANIMATION ) ){
					mBottomMask.setVisibility(View.VISIBLE);
				}

				// The last open animation has ended. The handler is created before the event bus
				// is registered, so events from the bus find a handler to post to.
				if( TypedTranslateAnimation.gAnimationCount == 0 ){
					if( mBidAskWrapper != null ) {
						mBidAskWrapper.attachQuoteService(mQuoteSvc);
					}
					mUIThreadHandler = new MessageHandler( TradeKeyboardController2.this,  ON_EVENT_MESSAGE );
					requestSymbol( mParameter.mSymbolID1, mParameter.mSymbolID2 );

					registerEventBus();
				}

			} else if (gKeyboardInClose == true ) {
				if( animation.mType.equals(MOVE_UP_ANIMATION) ){
				} else if( animation.mType.equals( TOP_MASK_ANIMATION ) ){
					mTopMask.setVisibility(View.INVISIBLE);
				} else if( animation.mType.equals( BOTTOM_MASK_ANIMATION ) ){
					mBottomMask.setVisibility(View.INVISIBLE);
				} else if( animation.mType.equals( KEYBOARD_ANIMATION ) ){
					setKeyboardVisibility(View.INVISIBLE);
				}
				// The last close animation has ended: stop events and quotes first, then hide the
				// host and reset the masks, the symbol state and the five-price prices.
				if( TypedTranslateAnimation.gAnimationCount == 0 ){
					// Finish the outgoing
					unregisterEventBus();
					if( mBidAskWrapper != null ){
						mBidAskWrapper.detachQuoteService(mQuoteSvc);
					}
					if( mUIThreadHandler != null ){
						mUIThreadHandler.clearHandler();
						mUIThreadHandler = null;
					}

					gKeyboardInClose = false;
					((View)getParent()).setVisibility(View.INVISIBLE);
					mParameter = null;

					// The top mask height goes back to zero; the next open sets it again.
					ViewGroup.LayoutParams layoutParams = mTopMask.getLayoutParams();
					layoutParams.height = 0;
					mTopMask.setLayoutParams(layoutParams);

					mSymbolInfo = null;
					mIsSymbolInfoReady = false;
					mParameter = null;

					mFivePriceKeyboard.unsubscribe();
					mFivePriceKeyboard.clearPrices();

					// Hook for subclasses, called after the keyboard state is cleared but before
					// the symbol key is released.
					onKeyboardClosed();

					clearSymbolInfo();
					releaseSymbolKey();
				}

			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation a) {
			TypedTranslateAnimation animation = (TypedTranslateAnimation)a;
			logger.debug("onAnimationStart {}", animation.mType);
			if( gKeyboardInOpen ) {

				if( mParameter.mKeyboardType ==  KeyboardType.KEYBOARD_FIVE_PRICE ) {
					mParameter.mEdit.clearFocus();

				} else {
					mParameter.mEdit.requestFocus();
				}

				Editable t = mParameter.mEdit.getEditableText();	// For text editing view, use this to move the cursor.
				mParameter.mEdit.setSelection(t.length(),t.length());

				if( animation.mType.equals(KEYBOARD_ANIMATION) ){
					setKeyboardVisibility(View.VISIBLE);
				} else if( animation.mType.equals( TOP_MASK_ANIMATION ) ){
					mTopMask.setVisibility(View.VISIBLE);
				} else if( animation.mType.equals(MOVE_UP_ANIMATION) ){

				} else if( animation.mType.equals( BOTTOM_MASK_ANIMATION ) ){
					mBottomMask.setVisibility(View.VISIBLE);
				}
			} else if (gKeyboardInClose == true ) {
				// On close, the edit field loses focus and is detached at the first animation
				// start, before the keyboard slides away.
				mParameter.mEdit.clearFocus();
				mParameter.mEdit.detachKeyboard();

				if( animation.mType.equals(MOVE_UP_ANIMATION) ){

				} else if( animation.mType.equals( TOP_MASK_ANIMATION ) ){
				}
			}
		}
	}

	/**
	 * Empty by default; subclasses override it to react when the close sequence finishes.
	 */
	protected void onKeyboardClosed() {

	}

	@Override
	public void onClose() {
		// Both NumericKeyboard close callbacks go through the static close path, so the flags stay
		// consistent.
		closeKeyboard();
	}

	@Override
	public void onClose2() {
		closeKeyboard();
	}

	/**
	 * Delivered by the event bus while registered. Events that arrive before the open finishes or
	 * after teardown only log, because the handler is null then.
	 */
	public void onEvent(DataEvent dataEvent) {
		// Hand the event over to the UI thread.
		MessageHandler handler = this.mUIThreadHandler;
		if( handler != null ) {
			handler.sendMessage(dataEvent);
		} else {
			logger.debug("mUIThreadHandler null");
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		DataEventKind kind;
		DataEvent dataEvent;
		switch (msg.what) {
			case ON_EVENT_MESSAGE:
				dataEvent = (DataEvent)msg.obj;
				logger.debug("onDataEvent.Kind={}", dataEvent.mKind );
				kind = dataEvent.mKind;
				if( kind == DataEventKind.SymbolInfo ) {
					return false;
				}

				if( kind == DataEventKind.Quote ){
					return false;
				}

				if( kind == DataEventKind.FutureMake ) {
					SymbolConversion conversion = (SymbolConversion)dataEvent.mTypeObj;
					String sourceKey = conversion.mSourceSymbolID.get(0)+conversion.mSourceSymbolID.get(1);
					if( mSymbolIDToMake.equalsIgnoreCase(sourceKey) ) {
						applySymbol(conversion.mResultSymbolID.get(0));

					}
					return false;
				}
		}
		return false;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		if (isInEditMode()) return;
		// mask
		mTopMask = (RelativeLayout)findViewById(ResourceIds.IdRes.id_keyboard_top_mask);
		mBottomMask = (RelativeLayout)findViewById(ResourceIds.IdRes.id_keyboard_bottom_mask);
		// keyboard
		mNumericKeyboard = (NumericKeyboard)findViewById(ResourceIds.IdRes.id_numeric_keyboard_layout);
		mNumericKeyboard.setOnNumericKeyboardClose(this);
		mFivePriceKeyboard = (TradeFivePriceKeyboard)findViewById(ResourceIds.IdRes.id_five_price_layout);
		mFivePriceKeyboard.setOnKeyboardClickListener(this);
		mEditColor  = ViewUtils.getColor(getContext(),ResourceIds.ColorIds.text_color_tradebar_stock_subview_button_enable_five_price);

		mKeyboardContainer = this.findViewById(ResourceIds.IdRes.id_keyboard_container);
	}

	/**
	 * Kept public; it only starts the open animations.
	 */
	public void showKeyboard() {
		startInAnimation();
	}

	@Override
	public void onPriceSelected(String stockNo1, String stockNo2, View view, OrderSide side) {
	}

	/**
	 * Measures the screen positions of the edit field, the five-price button, the host and the
	 * keyboard. From these it sizes the masks and builds three or four animations, and the tagged
	 * callback then drives them.
	 */
	protected void startInAnimation() {
		logger.debug("startInAnimation");
		// Important: startAnimation must in a visible parent
		View parentView = (View)getParent();
		parentView.setVisibility(View.VISIBLE);

		int keyboardMargin = ThemeManager.getInstance().getDimensionPixels(ResourceIds.DimenIds.keyboard_margin);

		Animation moveUpAnimation = null;
		// A new callback for this open run.
		mAnimationListener = new AnimationCallback();

		mParameter.mEdit.getLocationOnScreen(mEditScreenLocation);
		mLastEditColor  = mParameter.mEdit.getCurrentTextColor();
		// An edit field inside an XNumberPicker text group gets the picker's focus effect instead
		// of a colour change.
		if( mParameter.mEdit.getParent() instanceof View  && ((View)mParameter.mEdit.getParent()).getId() == ResourceIds.IdRes.id_xnumberpicker_text_group){
			XNumberPicker.setFocusEffect(mParameter.mEdit,true);
		} else {
			mParameter.mEdit.setEditColor(mEditColor);
		}
		if( mParameter.mFivePriceButton != null )mParameter.mFivePriceButton.getLocationOnScreen(mFivePriceButtonScreenLocation);

		View topView = (View)getParent();
		topView.getLocationOnScreen(mTopViewScreenLocation);

		int editHeight = mParameter.mEdit.getHeight();
		// Both keyboards start hidden; the keyboard animation's start shows the one matching the
		// type.
		mNumericKeyboard.setVisibility( View.INVISIBLE );
		mFivePriceKeyboard.setVisibility( View.INVISIBLE );
		// The container height is the distance the keyboard slides up from.
		int keyboardHeight = mKeyboardContainer.getHeight();
		mKeyboardContainer.getLocationOnScreen(mKeyboardScreenLocation);

		mFivePriceKeyboard.setEditText(mParameter.mEdit);
		mNumericKeyboard.setNumericExitText(mParameter.mEdit);

		int fivePriceButtonHeight = 0;
		if( mParameter.mFivePriceButton != null ){
			// Extends the band to cover the button above the field. For example, an edit at y=900
			// and a button at y=840 add 60, so an 80-pixel edit height becomes 140.
			fivePriceButtonHeight = mEditScreenLocation[1] - mFivePriceButtonScreenLocation[1];
		}
		editHeight += fivePriceButtonHeight;
		TypedTranslateAnimation keyboardAnmation = new TypedTranslateAnimation(KEYBOARD_ANIMATION, 0, 0, keyboardHeight, 0);
		keyboardAnmation.setDuration(gAnimationDuration);
		keyboardAnmation.setAnimationListener(mAnimationListener);

		// How far the bottom of the edit field, plus the margin, reaches past the top of the
		// keyboard. For example, edit y=1500, height 80, keyboard top 1400 and margin 10 give 190.
		// A field that already sits above the keyboard gives a negative value, which is clamped to
		// 0.
		mMoveUpViewMargin = mEditScreenLocation[1] + mParameter.mEdit.getHeight() - mKeyboardScreenLocation[1] + keyboardMargin;
		if (mMoveUpViewMargin < 0) mMoveUpViewMargin = 0;
		if( mParameter.mViewToMoveUp != null ){
			mParameter.mViewToMoveUp.getTop();
			// A negative final margin lifts the view by mMoveUpViewMargin; its translation deltas
			// are all zero, so only the top margin changes.
			moveUpAnimation = new MarginAnimation(mParameter.mViewToMoveUp, -mMoveUpViewMargin, MOVE_UP_ANIMATION, 0, 0, 0, 0);
			moveUpAnimation.setDuration(gAnimationDuration);
			moveUpAnimation.setAnimationListener(mAnimationListener);

		}

		int topHeight = 0;
		// With no shift, the top mask reaches down to the button, or to the edit field less the
		// margin. With a shift, it is worked out from the bottom: 1800 host - 700 keyboard - 140
		// band - 20 gives 940.
		if( mMoveUpViewMargin == 0 ){
			if( mParameter.mFivePriceButton != null ){
				// prefer the button
				mParameter.mFivePriceButton.getLocationOnScreen(mFivePriceButtonScreenLocation);
				topHeight = mFivePriceButtonScreenLocation[1] - mTopViewScreenLocation[1];
			}
			// Also used when the button's y equals the host's y.
			if( topHeight==0 ) {
				topHeight = mEditScreenLocation[1] - mTopViewScreenLocation[1] - keyboardMargin;
			}
		} else {
			topHeight = topView.getHeight() - keyboardHeight - editHeight - keyboardMargin*2;
		}

		ViewGroup.LayoutParams layoutParams = mTopMask.getLayoutParams();
		layoutParams.height = topHeight;
		mTopMask.setLayoutParams(layoutParams);

		// The top mask slides down from one mask height above its resting place.
		TypedTranslateAnimation topMaskAnimation = new TypedTranslateAnimation(TOP_MASK_ANIMATION, 0, 0, -topHeight, 0);
		topMaskAnimation.setDuration(gAnimationDuration);
		topMaskAnimation.setAnimationListener(mAnimationListener);

		// Whatever lies below the band. With the numbers above, 1800 - 940 - 140 - 20 leaves 700.
		int bottomHeight = topView.getHeight() - topHeight - editHeight - keyboardMargin*2;
		layoutParams = mBottomMask.getLayoutParams();
		layoutParams.height = bottomHeight;
		mBottomMask.setLayoutParams(layoutParams);

		Animation bottomMaskAnimation = new TypedTranslateAnimation(BOTTOM_MASK_ANIMATION, 0, 0, topView.getHeight(), topView.getHeight() - bottomHeight );
		bottomMaskAnimation.setDuration(gAnimationDuration);
		bottomMaskAnimation.setAnimationListener(mAnimationListener);

		// Saved before highlighting, so toggleKeyboard and the close can restore the button.
		if( mParameter.mFivePriceButton != null ) {
			mLastFivePriceButtonDrawable = mParameter.mFivePriceButton.getBackground();
			if( mParameter.mFivePriceButton instanceof Button) {
				mLastFivePriceButtonTextColor  = ((Button)mParameter.mFivePriceButton).getTextColors();
			}
		}
		if( mParameter.mKeyboardType == KeyboardType.KEYBOARD_FIVE_PRICE ) setFivePriceButtonDrawable(true);

		mParameter.mEdit.attachKeyboard();
		mParameter.mEdit.setCursorVisible(true);
		logger.debug("startInAnimation trigger");
		// Each TypedTranslateAnimation raised the counter when it was built, so the callback waits
		// for all of them to end.
		mKeyboardContainer.startAnimation(keyboardAnmation);
		if( mParameter.mViewToMoveUp != null && moveUpAnimation != null )mParameter.mViewToMoveUp.startAnimation(moveUpAnimation);
		mTopMask.startAnimation(topMaskAnimation);
		mBottomMask.startAnimation(bottomMaskAnimation);

	}

	protected void startOutAnimation() {
		// Returns when nothing is open or teardown has already run.
		if( mParameter == null ) return;

		logger.debug("startOutAnimation trigger");

		// Builds the reverse set with a new callback; the keyboard slides down by its height and
		// the masks slide off the screen.
		mAnimationListener = new AnimationCallback();

		View me = this;

		me.getLocationOnScreen(mTopViewScreenLocation);
		me.getHeight();

		int keyboardHeight = mKeyboardContainer.getHeight();

		Animation.AnimationListener lifecycle = mAnimationListener;
		TypedTranslateAnimation keyboardAnmation = new TypedTranslateAnimation(KEYBOARD_ANIMATION, 0, 0, 0, keyboardHeight);
		keyboardAnmation.setDuration(gAnimationDuration);
		keyboardAnmation.setAnimationListener(lifecycle);

		if (mParameter.mViewToMoveUp != null) {
			mParameter.mViewToMoveUp.getTop();

			// MarginAnimation captures the lifted margin when it is built, so adding
			// mMoveUpViewMargin brings the view back to where it started.
			Animation moveDownAnimation = new MarginAnimation(mParameter.mViewToMoveUp, mMoveUpViewMargin, MOVE_UP_ANIMATION, 0, 0, 0, 0);
			moveDownAnimation.setDuration(gAnimationDuration);
			moveDownAnimation.setAnimationListener(lifecycle);
			mParameter.mViewToMoveUp.startAnimation(moveDownAnimation);
		}

		TypedTranslateAnimation topMaskAnimation = new TypedTranslateAnimation(TOP_MASK_ANIMATION, 0, 0, 0, -mTopMask.getHeight());
		topMaskAnimation.setDuration(gAnimationDuration);
		topMaskAnimation.setAnimationListener(lifecycle);

		Animation bottomMaskAnimation = new TypedTranslateAnimation(BOTTOM_MASK_ANIMATION, 0, 0, mBottomMask.getHeight(), this.getHeight() );
		bottomMaskAnimation.setDuration(gAnimationDuration);
		bottomMaskAnimation.setAnimationListener(lifecycle);

		// Restores the field's colour and clears the picker focus effect before the animations
		// run.
		mParameter.mEdit.setEditColor(mLastEditColor);
		XNumberPicker.setFocusEffect(mParameter.mEdit,false);
		mParameter.mEdit.setCursorVisible(false);
		// The saved drawable is cleared after it is restored, so only a new open saves another
		// one.
		if( mLastFivePriceButtonDrawable != null && mParameter.mFivePriceButton != null ) {
			setFivePriceButtonDrawable(false);

			mLastFivePriceButtonDrawable = null;
		}

		logger.debug("startInAnimation trigger");

		mTopMask.startAnimation(topMaskAnimation);
		mBottomMask.startAnimation(bottomMaskAnimation);
		mKeyboardContainer.startAnimation(keyboardAnmation);

	}

	/**
	 * The counter is static and shared by every instance. It goes up when an animation is built
	 * and down in onAnimationEnd, so any built animation must also be started or the count never
	 * reaches zero.
	 */
	static class TypedTranslateAnimation extends TranslateAnimation {
		public static int gAnimationCount = 0;
		public String mType = "";
		public TypedTranslateAnimation(String type, float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
			super(fromXDelta, toXDelta, fromYDelta, toYDelta);
			this.mType = type;
			TypedTranslateAnimation.gAnimationCount++;
		}
	}

	/**
	 * Moves a view by changing its layout top margin over the animation rather than translating
	 * its drawing, so the views around it lay out again.
	 */
	static class MarginAnimation extends TypedTranslateAnimation{
		protected View mView = null;
		protected int mMarginToMove = 0;
		protected int mMarginLast = 0;

		public MarginAnimation(View view, int finalMargin, String type, float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
			super(type, fromXDelta, toXDelta, fromYDelta, toYDelta);
			mView = view;
			mMarginToMove = finalMargin;
			ViewGroup.MarginLayoutParams layout = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
			// The margin at construction time is the base that the change is added to.
			mMarginLast = layout.topMargin;
		}
		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			ViewGroup.MarginLayoutParams layout = (ViewGroup.MarginLayoutParams)mView.getLayoutParams();
			// With a base of 20 and a final margin of -190, the margin is -75 at time 0.5 and -170
			// at the end.
			layout.topMargin = (int) (mMarginToMove * interpolatedTime) + mMarginLast;
			mView.setLayoutParams(layout);
		}
	}
}
