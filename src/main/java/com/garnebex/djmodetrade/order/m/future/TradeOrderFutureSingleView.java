/*
 * Builds a single-symbol futures order form. It inflates its layout, binds the account toolbar,
 * symbol field, quantity and price pickers and four price-mode buttons, and turns their events
 * into the shared fields and listener callbacks inherited from AbsTradeOrderMultiSubView. Quantity
 * and price edits are copied into mCurrentQty and mCurrentPrice. Price text is classified into a
 * PriceType, stored in mPriceType and pushed to the price-change listener. Account changes are
 * found by reference comparison and reported through the account-change listener. The view fields
 * are only assigned in initView, so it must run before the other methods, and setParentView must
 * come before setTabType.
 */
package com.garnebex.djmodetrade.order.m.future;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.field.MultipleLineTextField;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoreview.trade.display.TradeViewHelper;
import com.garnebex.djcoreview.trade.widget.TradeKeyboardConstants;
import com.garnebex.djcoreview.trade.widget.TradeKeyboardController;
import com.garnebex.djcoreview.trade.widget.TradeQueryToolbarView;
import com.garnebex.djcoreview.widget.XProgressBar;
import com.garnebex.djcoreview.widget.button.XButton;
import com.garnebex.djcoreview.widget.controls.XNumberPicker;
import com.garnebex.djcoreview.widget.numerickeyboard.NumericEditText;
import com.garnebex.djcoreview.widget.text.FieldTextView;
import com.garnebex.djcoreview.widget.text.UIFontTextView;
import com.garnebex.djmodetrade.AppResources;
import com.garnebex.djmodetrade.order.multi.AbsTradeOrderMultiSubView;
import com.garnebex.djmodetrade.order.controller.AbsTradeOrderView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

    public class TradeOrderFutureSingleView extends AbsTradeOrderMultiSubView {




        private final Logger logger = LoggerFactory.getLogger(getClass());
        private String TAG = getClass().getSimpleName();

        /**
         * Container whose background shows the symbol's settle state; updateSymbolStyle replaces
         * that background on every symbol update.
         */
        protected ViewGroup mSymbolSelectViewDock;
        protected FieldTextView mSymbolSelectView;
        /**
         * Holds at most one settle-state label, because updateSymbolStyle empties it before adding
         * a new one.
         */
        protected ViewGroup mSettleStateTextViewDock;
        /**
         * Owner whose tab background setTabType changes; it stays null until setParentView is
         * called.
         */
        private TradeOrderFutureView mParentView;
        protected XButton mMarketRangeButton;
        protected XButton mFivePriceButton;
        /**
         * Made visible or invisible by setQtyEnabled; refreshInfoValue and setInfoProgressVisible
         * drive its value and progress children.
         */
        protected ViewGroup mBailMoneyViewGroup;
        protected UIFontTextView mBailMoneyValueView;
        protected XProgressBar mBailMoneyProgress;

        public TradeOrderFutureSingleView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected void initView() {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating into this view makes the layout's children reachable through the
            // findViewById calls below; each cast throws ClassCastException if an id points to a
            // different widget type.
            inflater.inflate(AppResources.LayoutIds.layout_trade_order_future_tab_content_single, this);

            mAccountSpinner = (TradeQueryToolbarView) findViewById(AppResources.IdRes.id_tradebar_combobox_account);
            mSymbolSelectViewDock = (ViewGroup) findViewById(AppResources.IdRes.id_tradebar_symbolselect_dock);
            mSymbolSelectView = (FieldTextView) findViewById(AppResources.IdRes.id_tradebar_symbolselect_textview);
            mSettleStateTextViewDock = (ViewGroup) findViewById(AppResources.IdRes.id_select_symbol_control_settle_text_dock);
            mQtySelectPicker = (XNumberPicker) findViewById(AppResources.IdRes.id_tradebar_qtyselect_picker);
            mLimitButton = (XButton) findViewById(AppResources.IdRes.id_tradebar_future_btn_limit_price);
            mMarketButton = (XButton) findViewById(AppResources.IdRes.id_tradebar_future_btn_market_price);
            mMarketRangeButton = (XButton) findViewById(AppResources.IdRes.id_tradebar_future_btn_marketrange_price);
            mFivePriceButton = (XButton) findViewById(AppResources.IdRes.id_tradebar_future_btn_five_price);
            mPriceSelectPicker = (XNumberPicker) findViewById(AppResources.IdRes.id_tradebar_priceselect_btn);

            mBailMoneyViewGroup = (ViewGroup) findViewById(AppResources.IdRes.id_tradebar_bailmoney_group);
            mBailMoneyValueView = (UIFontTextView) findViewById(AppResources.IdRes.id_tradebar_bailmoney_value);
            mBailMoneyProgress = (XProgressBar) findViewById(AppResources.IdRes.id_tradebar_bailmoney_progress);

            mQtySelectPicker.setOnValueChangeListener(new XNumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChanged() {
                    logger.debug("{}, mQtySelectPicker, onValueChanged, value={}", TAG, mQtySelectPicker.getCurrentValue());

                    // The raw picker text is stored even when no symbol is loaded, but the
                    // quantity listener is only told once mSymbolData is set.
                    mCurrentQty = mQtySelectPicker.getCurrentValue();
                    if (mSymbolData != null) {
                        if(mSymbolData != null) {
                            if(mQtyChangeListener != null) {
                                mQtyChangeListener.onQtyChanged();
                            }
                        }
                    }
                }
            });

            mPriceSelectPicker.setOnValueChangeListener(new XNumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChanged() {
                    // The price text is stored as typed, and the same text is then classified into
                    // a PriceType for mPriceType and the listener.
                    mCurrentPrice = mPriceSelectPicker.getCurrentValue();
                    String valStr = mPriceSelectPicker.getCurrentValue();
                    PriceType priceType = null;
                    // Null or empty text, or no loaded symbol, skips classification. In that case
                    // priceType stays null, and null is what is stored and sent to the listener
                    // below.
                    if (mSymbolData != null && valStr != null && !valStr.equals("")) {
                        if (valStr != null) {
                            // The market label is tested first, then the market-range label, then
                            // numeric text; text matching none of them leaves priceType null. Each
                            // matching branch moves the cursor to the end of the text.
                            if (valStr.equals(getContext().getResources().getString(AppResources.StringIds.string_market_price))) {
                                priceType = PriceType.MARKET;
                                mPriceSelectPicker.getNumericEditText().setSelection(mPriceSelectPicker.getNumericEditText().length());
                            } else if (valStr.equals(getContext().getResources().getString(AppResources.StringIds.string_marketrange_price))) {
                                priceType = PriceType.MARKETRANGE;
                                mPriceSelectPicker.getNumericEditText().setSelection(mPriceSelectPicker.getNumericEditText().length());
                            }
                            else if (TradeUtil.isNumeric(valStr)) {
                                priceType = PriceType.None;
                                mPriceSelectPicker.getNumericEditText().setSelection(mPriceSelectPicker.getNumericEditText().length());
                            }

                            // Only while the custom keyboard is open: a key typed after a label is
                            // appended to it, so the text is re-read and checked for a label
                            // followed by extra characters.
                            if(TradeKeyboardController.isKeyboardOpen())
                            {
                                valStr = mPriceSelectPicker.getCurrentValue();

                                if (priceType != PriceType.None) {
                                    boolean isUpdate = false;
                                    // The length thresholds separate a bare label (equal length,
                                    // no update) from a label with typed characters after it
                                    // (longer, update). The market-range label is tested before
                                    // the market label.
                                    if(valStr.length() > 4 && valStr.contains(getContext().getResources().getString(AppResources.StringIds.string_marketrange_price)))
                                        isUpdate = true;
                                    else if(valStr.length() == 4 && valStr.contains(getContext().getResources().getString(AppResources.StringIds.string_marketrange_price)))
                                        isUpdate = false;
                                    else if(valStr.length() > 2 && valStr.contains(getContext().getResources().getString(AppResources.StringIds.string_market_price)))
                                        isUpdate = true;
                                    else if(valStr.length() == 2 && valStr.contains(getContext().getResources().getString(AppResources.StringIds.string_market_price)))
                                        isUpdate = false;
                                    logger.debug("{}, onValueChanged, valStr={}, isUpdate={}", TAG, valStr, isUpdate);

                                    if(isUpdate){
                                        priceType = PriceType.None;
                                        // Example: text of length 5 that contains the market-range
                                        // label gives substring(4), its single last character,
                                        // which becomes the new price. The picker is switched to
                                        // value display before setCurrentPrice writes it.
                                        String Pricestr = valStr.substring(valStr.length()-1);
                                        mPriceSelectPicker.setUnitAndValueVisibility(true, false);
                                        setCurrentPrice(Pricestr);
                                        mPriceSelectPicker.getNumericEditText().setSelection(mPriceSelectPicker.getNumericEditText().length());
                                    }
                                }
                            }
                        }
                    }
                    // Assigned on every change, including null, so mPriceType always matches the
                    // last classified text, and the listener gets the same value.
                    mPriceType = priceType;

                    if (mPriceChangeListener != null) {
                        mPriceChangeListener.onPriceTypeChanged(priceType);
                    }
                }
            });


            mPriceSelectPicker.setOnValueFocusChangeListener(new XNumberPicker.OnValueFocusChangeListener() {
                @Override
                public void onFocusChanged(boolean hasFocus) {
                    logger.debug("{}, mPriceSelectPicker onValueFocusChanged, hasFocus={}", TAG, hasFocus);
                    // Records whether the price field is being edited, for use by the inherited
                    // logic that reads mIsPricePickerEdit.
                    mIsPricePickerEdit = hasFocus;
                    if (hasFocus) {
                        // Gaining focus hides the price loading indicator so it does not sit over
                        // the text being edited; losing focus leaves it as it is.
                        setPriceLoading(false);
                    }
                }
            });

            mQtySelectPicker.setOnEditClickListener(new XNumberPicker.OnEditClickListener() {
                @Override
                public void onEditClick(XNumberPicker numberPicker, NumericEditText editText) {
                    // The quantity editor opens the plain numeric keyboard with null as the third
                    // argument, while the price editor below passes mFivePriceButton.
                    openNumericKeyboard(TradeKeyboardConstants.KeyboardType.KEYBOARD_NUMERIC, editText, null);
                }
            });

            mPriceSelectPicker.setOnEditClickListener(new XNumberPicker.OnEditClickListener() {
                @Override
                public void onEditClick(XNumberPicker numberPicker, NumericEditText editText) {
                    openNumericKeyboard(TradeKeyboardConstants.KeyboardType.KEYBOARD_NUMERIC, editText, mFivePriceButton);
                }
            });

            // .touch decrease/increase
            mQtySelectPicker.setOnIncreaseClickListener(new XNumberPicker.OnIncreaseClickListener() {
                // Increase and decrease taps are only forwarded to the click listener, which
                // decides the step. Taps are ignored while no listener is set.
                @Override
                public void onIncrease() {
                    if (mQtySelectClickListener != null) {
                        mQtySelectClickListener.onQtyUp();
                    }
                }
            });

            mQtySelectPicker.setOnDecreaseClickListener(new XNumberPicker.OnDecreaseClickListener() {
                @Override
                public void onDecrease() {
                    if (mQtySelectClickListener != null) {
                        mQtySelectClickListener.onQtyDown();
                    }
                }
            });

            // Price steps go through mPriceSelectClickListener in the same way. The picker does
            // not change the value here itself.
            mPriceSelectPicker.setOnIncreaseClickListener(new XNumberPicker.OnIncreaseClickListener() {
                @Override
                public void onIncrease() {
                    if (mPriceSelectClickListener != null) {
                        mPriceSelectClickListener.onPriceUp();
                    }
                }
            });
            mPriceSelectPicker.setOnDecreaseClickListener(new XNumberPicker.OnDecreaseClickListener() {
                @Override
                public void onDecrease() {
                    if (mPriceSelectClickListener != null) {
                        mPriceSelectClickListener.onPriceDown();
                    }
                }
            });

            // The symbol field gets its field object here; updateSymbolInfo and loadDefaults later
            // call getField() and rely on it being set.
            initSymbolField();
            // All four mode buttons share one pressed drawable and send their clicks to onClick in
            // this class.
            mLimitButton.setPressedDrawable(getContext().getResources().getDrawable(AppResources.DrawableIds.bg_tradebar_stock_subview_button), true, false);
            mLimitButton.setOnClickListener(this);
            mMarketButton.setPressedDrawable(getContext().getResources().getDrawable(AppResources.DrawableIds.bg_tradebar_stock_subview_button), true, false);
            mMarketButton.setOnClickListener(this);
            mMarketRangeButton.setPressedDrawable(getContext().getResources().getDrawable(AppResources.DrawableIds.bg_tradebar_stock_subview_button), true, false);
            mMarketRangeButton.setOnClickListener(this);
            mFivePriceButton.setPressedDrawable(getContext().getResources().getDrawable(AppResources.DrawableIds.bg_tradebar_stock_subview_button), true, false);
            mFivePriceButton.setOnClickListener(this);
        }

        private void initSymbolField() {
            mSymbolSelectView.setField(new MultipleLineTextField());
            updateSymbolStyle(SettleState.Normal);
        }

        /**
         * Restyles the symbol area for a settle state. The dock background comes from
         * TradeViewHelper, and the label view is rebuilt from scratch each time.
         */
        private void updateSymbolStyle(SettleState settleState) {
            Drawable drawable = TradeViewHelper.settleBackground(getContext(), settleState, AppResources.ColorIds.color_xnumberpicker_button_enable_color);
            // setBackground exists from API 16; older devices use the deprecated
            // setBackgroundDrawable with the same drawable.
            if (Build.VERSION.SDK_INT >= 16) {
                mSymbolSelectViewDock.setBackground(drawable);
            } else {
                mSymbolSelectViewDock.setBackgroundDrawable(drawable);
            }

            TextView textView = TradeViewHelper.settleView(getContext(), settleState);
            // Old labels are removed first, so repeated updates never stack labels. A null view
            // from settleView leaves the dock empty.
            mSettleStateTextViewDock.removeAllViews();
            if (textView != null) {
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                mSettleStateTextViewDock.addView(textView, layoutParams);
            }
        }


        /**
         * Returns the form to idle: mode buttons are enabled only if a symbol is still loaded, the
         * quantity picker is deactivated with userInitiated false, and limit mode is switched off.
         */
        @Override
        protected void resetView(){
            setMarketEnabled(false);
            setControlsEnabled(false, false);
            setLimitMode(false);
        }

        public void setParentView(TradeOrderFutureView parentView) {
            this.mParentView = parentView;
        }

        /**
         * With enabled true, all four buttons are enabled. With false, they follow mSymbolData:
         * enabled when a symbol is loaded, disabled when it is null. So false never disables them
         * while a symbol is present.
         */
        @Override
        public void setMarketEnabled(boolean enabled) {
            if (!enabled) {
                if (mSymbolData != null) {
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
        public void setOnSelectSymbolClickListener(final AbsTradeOrderView.SymbolSelectClickListener listener) {
            mSelectSymbolClickListener = listener;
            // The click handler reads the field rather than the parameter, so a later change to
            // mSelectSymbolClickListener takes effect without registering again. The form passes
            // itself so the receiver knows which view asked.
            mSymbolSelectView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSelectSymbolClickListener != null) {
                        mSelectSymbolClickListener.onSymbolSelected(TradeOrderFutureSingleView.this);
                    }
                }
            });
        }

        @Override
        public void updateSymbolInfo(final String symbolCode, final String symbolNameStyled, final SettleState settleState) {
            // Only the code is written into the field, and invalidate requests the redraw that
            // shows it. The settle state then restyles the dock and label.
            mSymbolSelectView.getField().value = symbolCode;
            mSymbolSelectView.invalidate();
            updateSymbolStyle(settleState);
        }

        @Override
        public void loadDefaults() {
            // Passes false where showPriceSelector passes true; both use the Normal settle state
            // for the color.
            final int optionalColor = getSymbolNameColor(false, SettleState.Normal);
            mSymbolSelectView.getField().setOptionalColor(optionalColor);
        }

        @Override
        public void showPriceSelector() {
            final int optionalColor = getSymbolNameColor(true, SettleState.Normal);
            mSymbolSelectView.getField().setOptionalColor(optionalColor);

        }

        @Override
        public void setPriceHintText(String hintText) {
            mPriceSelectPicker.setHintText(hintText);
        }

        @Override
        public void setLimitMode(boolean enabled) {
            // Always passes true as the second argument, whereas setControlsEnabled passes the
            // caller's userInitiated flag.
            mPriceSelectPicker.setActiveModeAndReset(enabled, true);
        }

        @Override
        public void setQtyEnabled(boolean visible) {
            // INVISIBLE keeps the group's space in the layout, so hiding it does not shift the
            // controls around it. The progress bar below uses GONE instead.
            if (visible) {
                mBailMoneyViewGroup.setVisibility(View.VISIBLE);
            } else {
                mBailMoneyViewGroup.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void setInfoProgressVisible(boolean visible) {
            if (visible) {
                mBailMoneyProgress.setVisibility(VISIBLE);
            } else {
                mBailMoneyProgress.setVisibility(GONE);
            }
        }

        @Override
        public void refreshInfoValue(String value) {
            logger.debug("{}, refreshInfoValue, value={}", TAG, value);
            mBailMoneyValueView.setText(value);
        }

        public void setTabType(OrderSide type) {
            mTabType = type;

            if (mTabType == OrderSide.B) {
                // mParentView must already be set, or this dereference throws. Order sides other
                // than B and S leave the background unchanged.
                mParentView.setTabContentBackground(AppResources.DrawableIds.style_buytab_background);
            } else if (mTabType == OrderSide.S) {
                mParentView.setTabContentBackground(AppResources.DrawableIds.style_selltab_background);
            }
        }

        public void initAccountView() {
            // Requires initView to have assigned mAccountSpinner. The toolbar is styled and
            // initialized before listeners and the account type are applied.
            logger.debug("{}, initAccountView", TAG);
            mAccountSpinner.setToolbarStyle(TradeQueryToolbarView.ToolbarStyle.STYLE_WHITE);
            mAccountSpinner.initView();

            mAccountSpinner.setOnAccountChangeListener(new TradeQueryToolbarView.AccountChangeListener() {
                @Override
                public void onAccountChanged() {
                    // Changes from the toolbar's account list are reported as not user-initiated;
                    // the toolbar button below reports true.
                    updateSelectedAccount(false);
                }
            });

            mAccountSpinner.setOnButtonClickListener(new TradeQueryToolbarView.ButtonClickListener() {
                @Override
                public void onButtonClick() {
                    updateSelectedAccount(true);
                }
            });

            // The flag from setAccountType decides whether to pull an account. An account is
            // pulled only when none is selected yet, so an existing selection survives another
            // call.
            final boolean hasAccount = mAccountSpinner.setAccountType(AccountType.Future);
            mAccountSpinner.setAccountType(AccountType.Future);
            if (hasAccount && mSelectAccount == null) {
                updateSelectedAccount(false);
            }
        }

        @Override
        public void showNoAccount() {
            // Also tells the account listener with false, so it reacts the same way as to a
            // programmatic account change.
            mAccountSpinner.showNoAccountHint(true);
            if (mAccountChangeListener != null) {
                mAccountChangeListener.onAccountCheckedChanged(false);
            }
        }

        /**
         * Copies the toolbar's current selection into mSelectAccount. The listener is notified
         * with the given flag only when the selection really changes.
         */
        private void updateSelectedAccount(boolean userInitiated) {
            if (mAccountSpinner == null) {
                return;
            }

            final TradeAccount selectedAccount = mAccountSpinner.getSelectedAccount();
            // Compares by reference, so choosing the same account object again causes no callback.
            // A null selection counts as a change from a non-null one.
            if (mSelectAccount != selectedAccount) {
                // 選到不同的交易帳號
                mSelectAccount = selectedAccount;
                if (mAccountChangeListener != null) {
                    mAccountChangeListener.onAccountCheckedChanged(userInitiated);
                }
            }
        }

        @Override
        public void setSelectAccount(TradeAccount tradeAccount) {
            // The same reference check stops the same account from being pushed back into the
            // toolbar and reported again. Programmatic selection always reports false.
            if(tradeAccount != mSelectAccount) {
                mSelectAccount = tradeAccount;
                mAccountSpinner.setSelectedTradeAccount(mSelectAccount);
                if (mAccountChangeListener != null) {
                    mAccountChangeListener.onAccountCheckedChanged(false);
                }
            }
        }

        @Override
        public String getCurrentQty() {
            return mCurrentQty;
        }

        public AccountType getAccountType() {
            // Reads from the toolbar, so it reflects whatever setAccountType last set there.
            return mAccountSpinner.getAccountType();
        }

        @Override
        public String getCurrentPrice() {
            logger.debug("{}, getCurrentPrice, mPrice={}", TAG, mCurrentPrice);
            return mCurrentPrice;
        }

        @Override
        public void setCurrentPrice(String mPrice) {
            logger.debug("{}, setCurrentPrice, mPrice={}", TAG, mPrice);
            // Stores the value before pushing it into the picker, so getCurrentPrice returns it
            // even if the picker reformats what it displays.
            mCurrentPrice = mPrice;
            mPriceSelectPicker.setCurrentValue(mPrice);
        }

        @Override
        public void refreshPrice() {
            // Switches the picker to value display with the same flags the keyboard branch in the
            // price listener uses.
            mPriceSelectPicker.setUnitAndValueVisibility(true, false);
        }

        @Override
        public boolean isValidPrice(String priceString) {
            // Accepts numeric text or exactly one of the two labels. priceString must not be null
            // once isNumeric returns false, because equals is then called on it.
            return TradeUtil.isNumeric(priceString)
                    || priceString.equals(getContext().getResources().getString(AppResources.StringIds.string_market_price))
                    || priceString.equals(getContext().getResources().getString(AppResources.StringIds.string_marketrange_price));
        }

        /**
         * qty must not be null. The value "-1" is mapped to an empty string, so the picker shows
         * nothing instead of a negative quantity.
         */
        @Override
        public void setCurrentQty(String qty) {
            // 有可能會送 -1 過來
            if(qty.equals(String.valueOf(-1))) {
                mCurrentQty = "";
            }else {
                mCurrentQty = qty;
            }
            mQtySelectPicker.setCurrentValue(mCurrentQty);
        }

        @Override
        public void setPriceLoading(boolean loading) {
            // The loading indicator is the price picker's progress view; isOrderReady reads the
            // same flag back.
            mPriceSelectPicker.setProgressVisible(loading);
        }

        @Override
        public boolean isOrderReady() {
            // Returns true exactly while the price picker's progress indicator is visible.
            return mPriceSelectPicker.isProgressVisible();
        }

        @Override
        public void reloadLimitPrice() {
            // Resets the hint before asking the limit-price listener to fetch a price; with no
            // listener only the hint changes.
            mPriceSelectPicker.setHintText(getContext().getResources().getString(AppResources.StringIds.string_hint_select_price));
            if(mLimitPriceClickListener != null) {
                mLimitPriceClickListener.onLimitPriceClick();
            }
        }

        public void setPriceWithHint(String price) {
            // Same hint as reloadLimitPrice, then the given price is stored and shown through
            // setCurrentPrice.
            mPriceSelectPicker.setHintText(getContext().getResources().getString(AppResources.StringIds.string_hint_select_price));
            setCurrentPrice(price);
        }

        @Override
        public void setControlsEnabled(boolean enabled, boolean userInitiated) {
            // Passes the caller's flag through, unlike setLimitMode, which always passes true.
            mQtySelectPicker.setActiveModeAndReset(enabled, userInitiated);
        }

        @Override
        public void setPriceEnabled(boolean enabled) {
            // Acts on the quantity picker's unit display.
            mQtySelectPicker.setHasUnit(enabled);
        }

        @Override
        public void setQtyHintText(String hintText) {
            mQtySelectPicker.setHintText(hintText);
        }

        @Override
        public void clearSymbolData() {
            // Clears only the stored state. The pickers keep their displayed text until they are
            // set again.
            mSymbolData = null;
            mCurrentQty = "";
            mCurrentPrice = "";
            mPriceType = null;
        }

        @Override
        public void onClick(View v) {
            if (v == mLimitButton) {
                // The listener is called only when the type actually changes to LIMIT.
                // reloadLimitPrice runs on every tap, so the limit price is fetched again each
                // time.
                if (mPriceChangeListener != null && mPriceType != PriceType.LIMIT) {
                    mPriceType = PriceType.LIMIT;
                    mPriceChangeListener.onPriceTypeChanged(PriceType.LIMIT);
                }
                reloadLimitPrice();
            } else if (v == mMarketButton) {
                // The unit is hidden, the market label is written as the price, and the picker is
                // activated with a reset. The market-range branch below does the same with its own
                // label.
                mPriceSelectPicker.setHasUnit(false);
                setCurrentPrice(getContext().getResources().getString(AppResources.StringIds.string_market_price));
                mPriceSelectPicker.setActiveModeAndReset(true, true);
            } else if (v == mMarketRangeButton) {
                mPriceSelectPicker.setHasUnit(false);
                setCurrentPrice(getContext().getResources().getString(AppResources.StringIds.string_marketrange_price));
                mPriceSelectPicker.setActiveModeAndReset(true, true);
            }
            else if (v == mFivePriceButton) {
                // The five-price keyboard is opened on the price picker's edit text, with the
                // tapped button as the third argument.
                openNumericKeyboard(TradeKeyboardConstants.KeyboardType.KEYBOARD_FIVE_PRICE, mPriceSelectPicker.getNumericEditText(), v);
            }
        }
    }
