/*
 * Builds the order-entry panel for the futures tab's multi layout. It inflates the layout, wires
 * the quantity and price pickers, the four price-mode buttons and the account toolbar, and passes
 * user actions on to listener fields inherited from AbsTradeOrderMultiSubView. The current
 * quantity, price, price type, selected account and symbol data live in inherited fields, which
 * the picker callbacks and the public setters keep in step. Every view field is null until
 * initView assigns it, and setParentView must run before setTabType. Clicks on the price-mode
 * buttons all go through onClick, which sets the price text and type or opens the keyboard.
 */
package com.garnebex.djmodetrade.order.m.future;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoreview.trade.widget.TradeKeyboardConstants;
import com.garnebex.djcoreview.trade.widget.TradeKeyboardController;
import com.garnebex.djcoreview.trade.widget.TradeQueryToolbarView;
import com.garnebex.djcoreview.widget.XProgressBar;
import com.garnebex.djcoreview.widget.button.XButton;
import com.garnebex.djcoreview.widget.controls.XNumberPicker;
import com.garnebex.djcoreview.widget.numerickeyboard.NumericEditText;
import com.garnebex.djcoreview.widget.text.UIFontTextView;
import com.garnebex.djmodetrade.AppResources;
import com.garnebex.djmodetrade.order.multi.AbsTradeOrderMultiSubView;
import com.garnebex.djmodetrade.order.controller.AbsTradeOrderView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TradeOrderFutureMultiView extends AbsTradeOrderMultiSubView {

	private final Logger logger = LoggerFactory.getLogger(getClass());
	/**
	 * Used as the prefix of every debug message so log lines can be traced to this view.
	 */
	private String TAG = this.getClass().getSimpleName();

	protected UIFontTextView mSymbolSelectView_1;
	protected UIFontTextView mSymbolSelectView_2;

	protected XButton mMarketRangeButton;
	protected XButton mFivePriceButton;

	protected XProgressBar mBailMoneyProgress;
	protected UIFontTextView mBailMoneyValueView;
	protected ViewGroup mBailMoneyViewGroup;

	/**
	 * Used only by setTabType, so it stays null, and setTabType fails, until setParentView is
	 * called.
	 */
	private TradeOrderFutureView mParentView;

	public TradeOrderFutureMultiView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initView() {
		// Inflating with this as the root attaches the layout as children, which is what lets the
		// findViewById calls below find the pickers and buttons.
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(AppResources.LayoutIds.layout_trade_order_future_tab_content_multi, this);

		mAccountSpinner = (TradeQueryToolbarView)findViewById(AppResources.IdRes.id_tradebar_combobox_account);

		mSymbolSelectView_1 = (UIFontTextView)findViewById(AppResources.IdRes.id_tradebar_symbolselect_view_1);
		mSymbolSelectView_2 = (UIFontTextView)findViewById(AppResources.IdRes.id_tradebar_symbolselect_view_2);

		mQtySelectPicker = (XNumberPicker)findViewById(AppResources.IdRes.id_tradebar_qtyselect_picker);

		mLimitButton = (XButton)findViewById(AppResources.IdRes.id_tradebar_future_btn_limit_price);
		mMarketButton = (XButton)findViewById(AppResources.IdRes.id_tradebar_future_btn_market_price);
		mMarketRangeButton = (XButton)findViewById(AppResources.IdRes.id_tradebar_future_btn_marketrange_price);
		mFivePriceButton = (XButton)findViewById(AppResources.IdRes.id_tradebar_future_btn_five_price);

		mPriceSelectPicker = (XNumberPicker)findViewById(AppResources.IdRes.id_tradebar_priceselect_btn);

		mBailMoneyViewGroup = (ViewGroup)findViewById(AppResources.IdRes.id_tradebar_bailmoney_group);
		mBailMoneyValueView = (UIFontTextView)findViewById(AppResources.IdRes.id_tradebar_bailmoney_value);
		mBailMoneyProgress = (XProgressBar)findViewById(AppResources.IdRes.id_tradebar_bailmoney_progress);

		// Set listener.....
		mQtySelectPicker.setOnValueChangeListener(new XNumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChanged() {
				mCurrentQty = mQtySelectPicker.getCurrentValue();
				if(mSymbolData != null && mQtyChangeListener != null)
					mQtyChangeListener.onQtyChanged();
			}
		});

		// Each price edit is classified as a market label, a range label or a number, and the
		// result goes to mPriceType and to the price listener.
		mPriceSelectPicker.setOnValueChangeListener(new XNumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChanged() {
				mCurrentPrice = mPriceSelectPicker.getCurrentValue();
				// Stays null when no symbol is loaded, the text is empty, or the text is neither
				// label nor numeric; the listener then receives null.
				PriceType priceType = null;

				String valStr = mPriceSelectPicker.getCurrentValue();

				if(mSymbolData != null && valStr != null && !valStr.equals("")) {
					if (valStr != null) {
						if (valStr.equals(getContext().getResources().getString(AppResources.StringIds.string_market_price))) {
							priceType = PriceType.MARKET;
							// Moving the caret to the end makes the next typed character append
							// after the current text, which the label check below relies on.
							mPriceSelectPicker.getNumericEditText().setSelection(mPriceSelectPicker.getNumericEditText().length());
						} else if (valStr.equals(getContext().getResources().getString(AppResources.StringIds.string_marketrange_price))) {
							priceType = PriceType.MARKETRANGE;
							mPriceSelectPicker.getNumericEditText().setSelection(mPriceSelectPicker.getNumericEditText().length());
						} else if (TradeUtil.isNumeric(valStr)){
							priceType = PriceType.None;
							mPriceSelectPicker.getNumericEditText().setSelection(mPriceSelectPicker.getNumericEditText().length());
						}

						// The label-plus-digit check runs only while the on-screen keyboard is
						// open, so values set in code are never trimmed here.
						if(TradeKeyboardController.isKeyboardOpen()) {
							valStr = mPriceSelectPicker.getCurrentValue();

							// Entered for MARKET, MARKETRANGE and also for null, because null is
							// not None.
							if (priceType != PriceType.None) {
								// A digit typed after a market label switches back to a plain price
								boolean isUpdate = false;
								// A value longer than 4 that contains the range label counts as a
								// label with extra typing, while exactly 4 leaves it as is; the
								// market label gets the same test with 2. The range label is
								// checked first.
								if (valStr.length() > 4 && valStr.contains(getContext().getResources().getString(AppResources.StringIds.string_marketrange_price))) {
									isUpdate = true;
								} else if (valStr.length() == 4 && valStr.contains(getContext().getResources().getString(AppResources.StringIds.string_marketrange_price))) {
									isUpdate = false;
								} else if (valStr.length() > 2 && valStr.contains(getContext().getResources().getString(AppResources.StringIds.string_market_price))) {
									isUpdate = true;
								} else if (valStr.length() == 2 && valStr.contains(getContext().getResources().getString(AppResources.StringIds.string_market_price))) {
									isUpdate = false;
								}
								logger.debug("{}, onValueChanged, valStr={}, isUpdate={}", TAG, valStr, isUpdate);
								if (isUpdate) {
									priceType = PriceType.None;
									// Only the final character, the newly typed digit, is kept; a
									// label followed by 5 becomes the price 5.
									valStr = valStr.substring(valStr.length() - 1);
									mPriceSelectPicker.setUnitAndValueVisibility(true, false);
									setCurrentPrice(valStr);
									mPriceSelectPicker.getNumericEditText().setSelection(mPriceSelectPicker.getNumericEditText().length());
								}
							}
						}
					}
				}

				// Written on every change, so a cleared or unrecognised value resets the stored
				// price type to null.
				mPriceType = priceType;
				if(mPriceChangeListener != null)
					mPriceChangeListener.onPriceTypeChanged(priceType);
			}
		});

		mPriceSelectPicker.setOnValueFocusChangeListener(new XNumberPicker.OnValueFocusChangeListener() {
			@Override
			public void onFocusChanged(boolean hasFocus) {
				logger.debug("{}, mPriceSelectPicker onValueFocusChanged, hasFocus={}", TAG, hasFocus);
				// Tracks whether the price field is being edited; gaining focus hides the progress
				// indicator, which makes isOrderReady return false until setPriceLoading(true)
				// runs again.
				mIsPricePickerEdit = hasFocus;
				if(hasFocus){
					setPriceLoading(false);
				}
			}
		});

		mQtySelectPicker.setOnEditClickListener(new XNumberPicker.OnEditClickListener() {
			@Override
			public void onEditClick(XNumberPicker v, NumericEditText editText) {
				// The quantity field opens the plain numeric keyboard with no extra view.
				openNumericKeyboard(TradeKeyboardConstants.KeyboardType.KEYBOARD_NUMERIC, editText, null);
			}
		});

		mPriceSelectPicker.setOnEditClickListener(new XNumberPicker.OnEditClickListener() {
			@Override
			public void onEditClick(XNumberPicker v, NumericEditText editText) {
				// The price field opens the same keyboard type but also passes the five-price
				// button, unlike the quantity field.
				openNumericKeyboard(TradeKeyboardConstants.KeyboardType.KEYBOARD_NUMERIC, editText, mFivePriceButton);
			}
		});

		// The picker's step buttons change nothing themselves; they only call the click listener,
		// and nothing happens when none is set.
		mQtySelectPicker.setOnIncreaseClickListener(new XNumberPicker.OnIncreaseClickListener() {
			@Override
			public void onIncrease() {
				if(mQtySelectClickListener != null)
					mQtySelectClickListener.onQtyUp();
			}
		});

		mQtySelectPicker.setOnDecreaseClickListener(new XNumberPicker.OnDecreaseClickListener() {
			@Override
			public void onDecrease() {
				if(mQtySelectClickListener != null)
					mQtySelectClickListener.onQtyDown();
			}
		});

		mPriceSelectPicker.setOnIncreaseClickListener(new XNumberPicker.OnIncreaseClickListener() {
			@Override
			public void onIncrease() {
				logger.debug("{}, mPriceSelectPicker, doIncrease, mPriceSelectClickListener={}", TAG, mPriceSelectClickListener);
				if(mPriceSelectClickListener != null)
					mPriceSelectClickListener.onPriceUp();
			}
		});

		mPriceSelectPicker.setOnDecreaseClickListener(new XNumberPicker.OnDecreaseClickListener() {
			@Override
			public void onDecrease() {
				if(mPriceSelectClickListener != null)
					mPriceSelectClickListener.onPriceDown();
			}
		});

		// All four buttons share one pressed drawable and route clicks to this view's onClick,
		// which tells them apart by identity.
		mLimitButton.setPressedDrawable(getContext().getResources().getDrawable(AppResources.DrawableIds.bg_tradebar_stock_subview_button), true, false);
		mLimitButton.setOnClickListener(this);

		mMarketButton.setPressedDrawable(getContext().getResources().getDrawable(AppResources.DrawableIds.bg_tradebar_stock_subview_button), true, false);
		mMarketButton.setOnClickListener(this);

		mMarketRangeButton.setPressedDrawable(getContext().getResources().getDrawable(AppResources.DrawableIds.bg_tradebar_stock_subview_button), true, false);
		mMarketRangeButton.setOnClickListener(this);

		mFivePriceButton.setPressedDrawable(getContext().getResources().getDrawable(AppResources.DrawableIds.bg_tradebar_stock_subview_button), true, false);
		mFivePriceButton.setOnClickListener(this);

	}

	@Override
	protected void resetView() {
		// With false, the buttons end up enabled only if symbol data is still present, and both
		// pickers are then reset to inactive.
		setMarketEnabled(false);
		setControlsEnabled(false, false);
		setLimitMode(false);
	}

	public void setParentView(TradeOrderFutureView parentView){
		mParentView = parentView;
	}

	@Override
	public void setMarketEnabled(boolean enabled){
		if (!enabled) {
			if(mSymbolData != null) {
				mLimitButton.setEnabled(true);
				mMarketButton.setEnabled(true);
				mMarketRangeButton.setEnabled(true);
				mFivePriceButton.setEnabled(true);
			} else {
				mLimitButton.setEnabled(false);
				mMarketButton.setEnabled(false);
				mMarketRangeButton.setEnabled(false);
				mFivePriceButton.setEnabled(false);
			}
		} else {
			mLimitButton.setEnabled(true);
			mMarketButton.setEnabled(true);
			mMarketRangeButton.setEnabled(true);
			mFivePriceButton.setEnabled(true);
		}
	}

	@Override
	public void setOnSelectSymbolClickListener(final AbsTradeOrderView.SymbolSelectClickListener listener){
		mSelectSymbolClickListener = listener;
		mSymbolSelectView_1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both symbol views share this callback and differ only in the view passed.
				if(mSelectSymbolClickListener != null){
					// The clicked view is passed so the callback can tell which slot was chosen.
					mSelectSymbolClickListener.onSymbolSelected(v);
				}
			}
		});
		mSymbolSelectView_2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mSelectSymbolClickListener != null){
					mSelectSymbolClickListener.onSymbolSelected(v);
				}
			}
		});
	}

	@Override
	public void updateSymbolInfo(String symbol, String price, SettleState settleState){
		if(symbol != null)
			mSymbolSelectView_1.setText(symbol);
		if(price != null)
			mSymbolSelectView_2.setText(price);
	}

	@Override
	public void loadDefaults(){
		// Only the text colour changes here (enable colour), the reverse of showPriceSelector's
		// disable colour.
		mSymbolSelectView_1.setTextColor(ViewUtils.getColor(getContext(), AppResources.ColorIds.tradebar_sell_button_hint_text_color_enable));
		mSymbolSelectView_2.setTextColor(ViewUtils.getColor(getContext(), AppResources.ColorIds.tradebar_sell_button_hint_text_color_enable));
	}

	@Override
	public void showPriceSelector(){
		mSymbolSelectView_1.setTextColor(ViewUtils.getColor(getContext(), AppResources.ColorIds.tradebar_sell_button_hint_text_color_disable));
		mSymbolSelectView_2.setTextColor(ViewUtils.getColor(getContext(), AppResources.ColorIds.tradebar_sell_button_hint_text_color_disable));
	}

	@Override
	public void setPriceHintText(String hintText){
		mPriceSelectPicker.setHintText(hintText);
	}

	@Override
	public void setLimitMode(boolean isLimit){
		mPriceSelectPicker.setActiveModeAndReset(isLimit, true);
	}

	@Override
	public void setQtyEnabled(boolean visible){
		// INVISIBLE keeps the group's layout space, unlike setInfoProgressVisible, whose GONE
		// removes the progress bar from layout.
		if(visible)
			mBailMoneyViewGroup.setVisibility(View.VISIBLE);
		else
			mBailMoneyViewGroup.setVisibility(View.INVISIBLE);
	}

	@Override
	public void setInfoProgressVisible(boolean visible){
		if(visible)
			mBailMoneyProgress.setVisibility(View.VISIBLE);
		else
			mBailMoneyProgress.setVisibility(View.GONE);
	}

	@Override
	public void refreshInfoValue(String value){
		mBailMoneyValueView.setText(value);
	}

	// Set tab type: B is buy, S is sell
	public void setTabType(OrderSide type){
		mTabType = type;
		// Sides other than B and S are stored without changing the background.
		if(type == OrderSide.B)
			mParentView.setTabContentBackground(AppResources.DrawableIds.style_buytab_background);
		else if(type == OrderSide.S)
			mParentView.setTabContentBackground(AppResources.DrawableIds.style_selltab_background);
	}

	public void initAccountView(){
		logger.debug("{}, initAccountView", TAG);
		// Listeners are attached before setAccountType so any account change it causes is already
		// reported.
		mAccountSpinner.setToolbarStyle(TradeQueryToolbarView.ToolbarStyle.STYLE_WHITE);
		mAccountSpinner.initView();
		mAccountSpinner.setOnAccountChangeListener(new TradeQueryToolbarView.AccountChangeListener() {
			@Override
			public void onAccountChanged() {
				// A change from the spinner reports false, a button press reports true; both go
				// through refreshSelectedAccount.
				refreshSelectedAccount(false);
			}
		});
		mAccountSpinner.setOnButtonClickListener(new TradeQueryToolbarView.ButtonClickListener() {
			@Override
			public void onButtonClick() {
				refreshSelectedAccount(true);
			}
		});

		// set account type
		boolean isValid = mAccountSpinner.setAccountType(AccountType.Future);
		mAccountSpinner.setAccountType(AccountType.Future);
		// An account is pulled from the spinner only if setAccountType reports success and none
		// has been selected yet, so an account set earlier is kept.
		if(isValid && mSelectAccount == null) {
			refreshSelectedAccount(false);
		}
		logger.debug("{}, initAccountView, mSelectAccount={}", TAG, mSelectAccount);
	}

	@Override
	public void showNoAccount(){
		mAccountSpinner.showNoAccountHint(true);
		// Listeners are told the account check failed without a send request.
		if(mAccountChangeListener != null)
			mAccountChangeListener.onAccountCheckedChanged(false);
	}

	/**
	 * Compares by reference and notifies only on a real change, forwarding isSendChange; nothing
	 * happens before mAccountSpinner is assigned.
	 */
	private void refreshSelectedAccount(boolean isSendChange){
		if(mAccountSpinner != null) {
			TradeAccount account = mAccountSpinner.getSelectedAccount();
			if (mSelectAccount != account) {
				mSelectAccount = account;
				if (mAccountChangeListener != null)
					mAccountChangeListener.onAccountCheckedChanged(isSendChange);
			}
		}
	}

	@Override
	public void setSelectAccount(TradeAccount account){
		// Also a reference comparison; the new account is pushed into the spinner and reported
		// with false.
		if(account != mSelectAccount){
			mSelectAccount = account;
			mAccountSpinner.setSelectedTradeAccount(account);
			if(mAccountChangeListener != null)
				mAccountChangeListener.onAccountCheckedChanged(false);
		}
	}

	@Override
	public String getCurrentQty(){
		// Returns the cached string that the quantity callback and setCurrentQty maintain; it is
		// empty after clearSymbolData.
		return mCurrentQty;
	}

	@Override
	public String getCurrentPrice(){
		return mCurrentPrice;
	}

	public AccountType getAccountType(){
		return mAccountSpinner.getAccountType();
	}

	@Override
	public void setCurrentPrice(String price){
		logger.debug("{}, setCurrentPrice, mPrice={}", TAG, price);
		// The field is set before the picker so getCurrentPrice already returns the new value
		// while the picker updates.
		mCurrentPrice = price;
		mPriceSelectPicker.setCurrentValue(price);
	}

	@Override
	public void refreshPrice(){
		mPriceSelectPicker.setUnitAndValueVisibility(true, false);
	}

	@Override
	public void setPriceLoading(boolean loading){
		mPriceSelectPicker.setProgressVisible(loading);
	}

	/**
	 * Readiness is read from the price picker's progress visibility, which setPriceLoading
	 * controls.
	 */
	@Override
	public boolean isOrderReady(){
		return mPriceSelectPicker.isProgressVisible();
	}

	@Override
	public boolean isValidPrice(String priceStr){
		logger.debug("{}, isValidPrice, mPrice={}", TAG, priceStr);
		// Accepts numeric text or text that exactly equals one of the two labels; a label with
		// trailing characters is rejected.
		return (TradeUtil.isNumeric(priceStr) || priceStr.equals(getContext().getResources().getString(AppResources.StringIds.string_market_price)) ||
				priceStr.equals(getContext().getResources().getString(AppResources.StringIds.string_marketrange_price)));
	}

	@Override
	public void setCurrentQty(String qty){
		// -1 acts as a "no quantity" marker: "-1" becomes an empty field, "3" stays "3". A null
		// qty throws NullPointerException here.
		if(qty.equals(String.valueOf(-1)))
			mCurrentQty = "";
		else
			mCurrentQty = qty;
		mQtySelectPicker.setCurrentValue(mCurrentQty);
	}

	@Override
	public void reloadLimitPrice(){
		// Restores the select-price hint before asking the limit-price listener to supply a price.
		mPriceSelectPicker.setHintText(getContext().getResources().getString(AppResources.StringIds.string_hint_select_price));
		if(mLimitPriceClickListener != null)
			mLimitPriceClickListener.onLimitPriceClick();
	}

	public void setPriceWithHint(String priceStr){
		mPriceSelectPicker.setHintText(getContext().getResources().getString(AppResources.StringIds.string_hint_select_price));
		setCurrentPrice(priceStr);
	}

	@Override
	public void setControlsEnabled(boolean enabled, boolean isUpdated){
		// Despite the name, only the quantity picker's mode is set here; isUpdated is passed on as
		// the reset flag.
		mQtySelectPicker.setActiveModeAndReset(enabled, isUpdated);
	}

	@Override
	public void setPriceEnabled(boolean isLimit){
		// Toggles the unit shown on the quantity picker.
		mQtySelectPicker.setHasUnit(isLimit);
	}

	@Override
	public void setQtyHintText(String hintText){
		mQtySelectPicker.setHintText(hintText);
	}

	@Override
	public void clearSymbolData(){
		// After this, the picker callbacks stop notifying listeners and setMarketEnabled(false)
		// disables the buttons, since both test mSymbolData.
		mSymbolData = null;
		mCurrentQty = "";
		mCurrentPrice = "";
		mPriceType = null;
	}

	@Override
	public void onClick(View v) {
		if (v == mLimitButton) {
			// The price type changes to LIMIT only when a listener exists and the type was
			// different, so repeated taps send no duplicate event; the limit price still reloads
			// each time.
			if(mPriceChangeListener != null && mPriceType!= PriceType.LIMIT) {
				mPriceType = PriceType.LIMIT;
				mPriceChangeListener.onPriceTypeChanged(PriceType.LIMIT);
			}
			reloadLimitPrice();
		} else if (v == mMarketButton) {
			// The unit is hidden before the label is written so the picker shows the bare label
			// text, which the value callback then classifies as MARKET.
			mPriceSelectPicker.setHasUnit(false);
			setCurrentPrice(getContext().getResources().getString(AppResources.StringIds.string_market_price));
			mPriceSelectPicker.setActiveModeAndReset(true, true);
		} else if (v == mMarketRangeButton) {
			mPriceSelectPicker.setHasUnit(false);
			// Same as the market case, but with the range label, which the callback maps to
			// MARKETRANGE.
			setCurrentPrice(getContext().getResources().getString(AppResources.StringIds.string_marketrange_price));
			mPriceSelectPicker.setActiveModeAndReset(true, true);
		} else if (v == mFivePriceButton) {
			// The five-price keyboard edits the price field directly, with the clicked button
			// passed as the extra view.
			openNumericKeyboard(TradeKeyboardConstants.KeyboardType.KEYBOARD_FIVE_PRICE, mPriceSelectPicker.getNumericEditText(), v);
		}
	}
}
