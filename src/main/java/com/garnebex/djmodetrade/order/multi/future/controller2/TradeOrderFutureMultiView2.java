/*
 * Builds and drives the input panel for a two-symbol future order: it inflates the layout, binds
 * two symbol labels, a quantity picker, a price picker, four price-type buttons, a bail-money
 * display and an account toolbar. Picker callbacks copy the edited text into the inherited fields
 * mCurrentQty, mCurrentPrice and mPriceType and forward events to listeners held by the base
 * class, while button clicks all arrive in onClick and are told apart by reference. Enabling is
 * split between the pickers' active modes and per-button setEnabled calls, several of which depend
 * on whether mSymbolData is set. setParentView must be called before setTabType or disableView,
 * which both dereference the parent.
 */
package com.garnebex.djmodetrade.order.multi.future.controller2;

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
import com.garnebex.djcoretrade.defaults.SymbolTradeHelper;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoreview.trade.widget.TradeKeyboardController;
import com.garnebex.djcoreview.trade.widget.TradeKeyboardConstants;
import com.garnebex.djcoreview.trade.widget.TradeQueryToolbarView;
import com.garnebex.djcoreview.widget.XProgressBar;
import com.garnebex.djcoreview.widget.button.XButton;
import com.garnebex.djcoreview.widget.controls.XNumberPicker;
import com.garnebex.djcoreview.widget.numerickeyboard.NumericEditText;
import com.garnebex.djcoreview.widget.text.UIFontTextView;
import com.garnebex.djmodetrade.AppResources;
import com.garnebex.djmodetrade.order.multi.AbsTradeOrderMultiSubView2;
import com.garnebex.djmodetrade.order.multi.AbsTradeOrderMultiView2;
import com.garnebex.djmodetrade.order.controller.AbsTradeOrderView2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TradeOrderFutureMultiView2 extends AbsTradeOrderMultiSubView2 {
    private final Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Holds the runtime class's simple name and is used only as the first argument of debug log
     * lines.
     */
    private String TAG = getClass().getSimpleName();

    /**
     * Two clickable symbol labels: updateSymbolInfo sets their text, and loadDefaults and
     * showPriceSelector switch their colour.
     */
    protected UIFontTextView mSymbolSelectView_1;
    protected UIFontTextView mSymbolSelectView_2;

    /**
     * Each dock is enabled and disabled together with its label in enableView and disableView.
     */
    protected ViewGroup mSymbolSelectViewDock_1;
    protected ViewGroup mSymbolSelectViewDock_2;
    /**
     * These two buttons are declared here, while mLimitButton and mMarketButton come from the base
     * class; all four are handled in setMarketEnabled and onClick.
     */
    protected XButton mMarketRangeButton;
    protected XButton mFivePriceButton;

    /**
     * setQtyEnabled shows or hides this group, refreshInfoValue fills its text and
     * setInfoProgressVisible toggles its spinner.
     */
    protected ViewGroup mBailMoneyViewGroup;
    protected UIFontTextView mBailMoneyValueView;
    protected XProgressBar mBailMoneyProgress;


    public TradeOrderFutureMultiView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {
        // Inflating with this as root attaches the layout's children to this view, so every
        // findViewById below depends on this step running first.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(AppResources.LayoutIds.layout_trade_order_future_tab_content_multi, this);

        // The inherited toolbar is only looked up here; its style, listeners and account type are
        // set later in initAccountView.
        mAccountSpinner = (TradeQueryToolbarView) findViewById(AppResources.IdRes.id_tradebar_combobox_account);

        mSymbolSelectViewDock_1 = (ViewGroup) findViewById(AppResources.IdRes.id_tradebar_symbolselect_view_dock_1);
        mSymbolSelectView_1 = (UIFontTextView) findViewById(AppResources.IdRes.id_tradebar_symbolselect_view_1);

        mSymbolSelectViewDock_2 = (ViewGroup) findViewById(AppResources.IdRes.id_tradebar_symbolselect_view_dock_2);
        mSymbolSelectView_2 = (UIFontTextView) findViewById(AppResources.IdRes.id_tradebar_symbolselect_view_2);

        mQtySelectPicker = (XNumberPicker) findViewById(AppResources.IdRes.id_tradebar_qtyselect_picker);

        mLimitButton = (XButton) findViewById(AppResources.IdRes.id_tradebar_future_btn_limit_price);
        mMarketButton = (XButton) findViewById(AppResources.IdRes.id_tradebar_future_btn_market_price);
        mMarketRangeButton = (XButton) findViewById(AppResources.IdRes.id_tradebar_future_btn_marketrange_price);
        mFivePriceButton = (XButton) findViewById(AppResources.IdRes.id_tradebar_future_btn_five_price);

        mPriceSelectPicker = (XNumberPicker) findViewById(AppResources.IdRes.id_tradebar_priceselect_btn);//@@price picker

        mBailMoneyViewGroup = (ViewGroup) findViewById(AppResources.IdRes.id_tradebar_bailmoney_group);
        mBailMoneyValueView = (UIFontTextView) findViewById(AppResources.IdRes.id_tradebar_bailmoney_value);
        mBailMoneyProgress = (XProgressBar) findViewById(AppResources.IdRes.id_tradebar_bailmoney_progress);

        // Only when the helper's flag is set is the picker switched into this mode; otherwise it
        // keeps its default behaviour.
        if (SymbolTradeHelper.isForceClearNoAccountHint()) {
            mQtySelectPicker.setEnableValueWithDisableState(true);
        }

        mQtySelectPicker.setOnValueChangeListener(new XNumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChanged() {
                // The quantity is stored on every edit, but the listener is told only once a
                // symbol is loaded, so edits made with no symbol are kept without notice.
                mCurrentQty = mQtySelectPicker.getCurrentValue();
                if (mSymbolData != null) {
                    if (mQtyChangeListener != null) {
                        mQtyChangeListener.onQtyChanged();
                    }
                }
            }
        });
        if (SymbolTradeHelper.isForceClearNoAccountHint()) {
            mPriceSelectPicker.setEnableValueWithDisableState(true);
        }

        mPriceSelectPicker.setOnValueChangeListener(new XNumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChanged() {
                // The raw text is stored before it is classified, so mCurrentPrice can hold a
                // market label rather than a number.
                mCurrentPrice = mPriceSelectPicker.getCurrentValue();
                String valStr = mPriceSelectPicker.getCurrentValue();
                // priceType stays null when no symbol is set, when the text is empty, or when it
                // is neither label nor numeric, and that null is what reaches mPriceType and the
                // listener.
                PriceType priceType = null;
                if (mSymbolData != null) {
                    if (valStr == null || valStr.equals("")) {

                    } else {
                        if (valStr != null) {
                            // The labels are matched by exact equality with the localized strings,
                            // so a label with an extra typed character falls through to the
                            // numeric check and then to the keyboard block below.
                            if (valStr.equals(getContext().getResources().getString(AppResources.StringIds.string_market_price))) {
                                priceType = PriceType.MARKET;
                                // Moving the caret to the end makes the next typed key land after
                                // the current text.
                                mPriceSelectPicker.getNumericEditText().setSelection(mPriceSelectPicker.getNumericEditText().length());
                            } else if (valStr.equals(getContext().getResources().getString(AppResources.StringIds.string_marketrange_price))) {
                                priceType = PriceType.MARKETRANGE;
                                mPriceSelectPicker.getNumericEditText().setSelection(mPriceSelectPicker.getNumericEditText().length());
                            } else {
                                if (TradeUtil.isNumeric(valStr)) {
                                    priceType = PriceType.None;
                                    mPriceSelectPicker.getNumericEditText().setSelection(mPriceSelectPicker.getNumericEditText().length());
                                }
                            }
                        }

                        // A key typed after a market label replaces the label with the typed character
                        if (TradeKeyboardController.isKeyboardOpen()) {
                            String valStr2 = mPriceSelectPicker.getCurrentValue();
                            // Only label text or unclassified text reaches this check, because
                            // numeric input has already set None.
                            if (priceType != PriceType.None) {
                                boolean isUpdate = false;
                                // The market-range branches are tested before the plain market
                                // ones. For example, the market-range label followed by a typed 7
                                // is longer than 4 and contains that label, so isUpdate becomes
                                // true.
                                if (valStr2.length() > 4 && valStr2.contains(getContext().getResources().getString(AppResources.StringIds.string_marketrange_price))) {
                                    isUpdate = true;
                                } else if (valStr2.length() == 4 && valStr2.contains(getContext().getResources().getString(AppResources.StringIds.string_marketrange_price))) {
                                    isUpdate = false;
                                } else if (valStr2.length() > 2 && valStr2.contains(getContext().getResources().getString(AppResources.StringIds.string_market_price))) {
                                    isUpdate = true;
                                } else if (valStr2.length() == 2 && valStr2.contains(getContext().getResources().getString(AppResources.StringIds.string_market_price))) {
                                }

                                logger.debug("{}, onValueChanged, valStr={}, isUpdate={}", TAG, valStr2, isUpdate);

                                if (isUpdate) {
                                    priceType = PriceType.None;
                                    // Only the last character survives: in the example above, "7"
                                    // replaces the whole label and the type becomes None.
                                    String updateValStr = valStr2.substring(valStr2.length() - 1);
                                    // This is the same visibility call refreshPrice makes, applied
                                    // before the number is written back.
                                    mPriceSelectPicker.setUnitAndValueVisibility(true, false);

                                    setCurrentPrice(updateValStr);

                                    mPriceSelectPicker.getNumericEditText().setSelection(mPriceSelectPicker.getNumericEditText().length());
                                }
                            }
                        }
                    }
                }
                // mPriceType is overwritten on every change, null included, and the listener runs
                // each time even when the type is unchanged, unlike the limit branch of onClick.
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
                // Focus is mirrored into mIsPricePickerEdit. Gaining focus hides the loading
                // spinner, which also makes isOrderReady return false.
                mIsPricePickerEdit = hasFocus;
                if (hasFocus) {
                    setPriceLoading(false);
                }
            }
        });
        mQtySelectPicker.setOnEditClickListener(new XNumberPicker.OnEditClickListener() {
            @Override
            public void onEditClick(XNumberPicker picker, NumericEditText editText) {
                // The quantity editor opens the numeric keyboard with no anchor view, while the
                // price editor passes the five-price button.
                openNumericKeyboard(TradeKeyboardConstants.KeyboardType.KEYBOARD_NUMERIC, editText, null);
            }
        });

        mPriceSelectPicker.setOnEditClickListener(new XNumberPicker.OnEditClickListener() {
            @Override
            public void onEditClick(XNumberPicker picker, NumericEditText editText) {
                // The same five-price button, when clicked, opens KEYBOARD_FIVE_PRICE on this edit
                // text in onClick.
                openNumericKeyboard(TradeKeyboardConstants.KeyboardType.KEYBOARD_NUMERIC, editText, mFivePriceButton);
            }
        });

        mQtySelectPicker.setOnIncreaseClickListener(new XNumberPicker.OnIncreaseClickListener() {
            @Override
            public void onIncrease() {
                // The step buttons only forward the event and change no stored value here, so with
                // no listener set they have no effect in this class.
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


        // Price steps are forwarded the same way as quantity steps and leave mCurrentPrice
        // untouched here.
        mPriceSelectPicker.setOnIncreaseClickListener(new XNumberPicker.OnIncreaseClickListener() {
            @Override
            public void onIncrease() {
                logger.debug("{}, mPriceSelectPicker, doIncrease, mPriceSelectClickListener={}", TAG, mPriceSelectClickListener);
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

        // All four buttons share one pressed drawable and send clicks to this.onClick, which
        // compares the view against each field.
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
        // The order of steps: button enabling follows mSymbolData through setMarketEnabled(false),
        // then the quantity picker is deactivated without a reset, then setLimitMode(false)
        // deactivates the price picker.
        setMarketEnabled(false);
        setControlsEnabled(false, false);
        setLimitMode(false);
    }

    /**
     * Stays null until setParentView runs, and setTabType and disableView would throw a
     * NullPointerException before that.
     */
    private TradeOrderFutureView2 mParentView;
    public void setParentView(TradeOrderFutureView2 parentView) {
        mParentView = parentView;
    }

    @Override
    public void setMarketEnabled(boolean enabled) {
        // Passing false does not always disable: with a symbol loaded, all four buttons end up
        // enabled, and only with no symbol are they disabled. Passing true always enables them.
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
    public void setOnSelectSymbolClickListener(AbsTradeOrderView2.SymbolSelectClickListener l) {
        mSelectSymbolClickListener = l;
        // Both labels share the same callback and read the field at click time, so a later call
        // here replaces the handler for both.
        mSymbolSelectView_1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectSymbolClickListener != null) {
                    // The clicked view is passed so the callback can tell which slot was chosen.
                    mSelectSymbolClickListener.onSymbolSelected(v);
                }
            }
        });

        mSymbolSelectView_2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectSymbolClickListener != null) {
                    mSelectSymbolClickListener.onSymbolSelected(v);
                }
            }
        });
    }

    @Override
    public void updateSymbolInfo(String symbolCode_1, String symbolCode_2, SettleState settleState) {
        // A null code leaves that label's previous text in place, so one slot can be updated
        // alone.
        if (symbolCode_1 != null) {
            mSymbolSelectView_1.setText(symbolCode_1);
        }

        if (symbolCode_2 != null) {
            mSymbolSelectView_2.setText(symbolCode_2);
        }
    }

    @Override
    public void loadDefaults() {
        // Sets both labels to the enabled hint colour; showPriceSelector below switches them to
        // the disabled colour.
        mSymbolSelectView_1.setTextColor(ViewUtils.getColor(getContext(), AppResources.ColorIds.tradebar_sell_button_hint_text_color_enable));
        mSymbolSelectView_2.setTextColor(ViewUtils.getColor(getContext(), AppResources.ColorIds.tradebar_sell_button_hint_text_color_enable));
    }

    @Override
    public void showPriceSelector() {
        mSymbolSelectView_1.setTextColor(ViewUtils.getColor(getContext(), AppResources.ColorIds.tradebar_sell_button_hint_text_color_disable));
        mSymbolSelectView_2.setTextColor(ViewUtils.getColor(getContext(), AppResources.ColorIds.tradebar_sell_button_hint_text_color_disable));
    }

    @Override
    public void setPriceHintText(String hintText) {
        mPriceSelectPicker.setHintText(hintText);
    }

    @Override
    public void setLimitMode(boolean needReset) {
        // The flag goes in the same argument position that setControlsEnabled uses for enabled, so
        // true activates the price picker and false deactivates it; the second argument is always
        // true.
        mPriceSelectPicker.setActiveModeAndReset(needReset, true);
    }

    public void setPriceState(boolean enabled, boolean needReset) {

        // Unlike setLimitMode, the reset choice is passed on here, and the middle argument is
        // always true.
        mPriceSelectPicker.setActiveMode(enabled, true, needReset);
    }

    @Override
    public void setQtyEnabled(boolean enabled) {
        // INVISIBLE keeps the group's layout space when hidden, while the progress bar below uses
        // GONE and gives up its space.
        if (enabled == true) {
            mBailMoneyViewGroup.setVisibility(VISIBLE);
        } else {
            mBailMoneyViewGroup.setVisibility(INVISIBLE);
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
        mBailMoneyValueView.setText(value);
    }

    public void setTabType(OrderSide type) {
        mTabType = type;
        // Only B and S change the parent's background, so any other side leaves the previous
        // background in place.
        if (mTabType == OrderSide.B) {
            mParentView.setTabBackground(AppResources.DrawableIds.style_buytab_background);
        } else if (mTabType == OrderSide.S) {
            mParentView.setTabBackground(AppResources.DrawableIds.style_selltab_background);
        }
    }

    public void initAccountView() {
        logger.debug("{}, initAccountView", TAG);
        // Style and initView are applied before the listeners and account type are set.
        mAccountSpinner.setToolbarStyle(TradeQueryToolbarView.ToolbarStyle.STYLE_WHITE);
        mAccountSpinner.initView();
        mAccountSpinner.setOnAccountChangeListener(new TradeQueryToolbarView.AccountChangeListener() {
            @Override
            public void onAccountChanged() {
                // A selection change reports forceChanged false and a button click reports true,
                // so the listener can tell the two apart.
                updateSelectedAccount(false);
            }
        });
        mAccountSpinner.setOnButtonClickListener(new TradeQueryToolbarView.ButtonClickListener() {
            @Override
            public void onButtonClick() {
                updateSelectedAccount(true);
            }
        });

        // The return value of the first call decides whether an account exists. In that case an
        // initial selection is pulled from the toolbar, but only if none was chosen before.
        boolean isAccountExist = mAccountSpinner.setAccountType(AccountType.Future);
        mAccountSpinner.setAccountType(AccountType.Future);

        if (isAccountExist) {
            if (mSelectAccount == null) {
                updateSelectedAccount(false);
            }
        }
        logger.debug("{}, initAccountView, mSelectAccount={}", TAG, mSelectAccount);
    }

    @Override
    public void showNoAccount() {
        // The listener is told false, the same value a non-forced selection change sends.
        mAccountSpinner.showNoAccountHint(true);
        if (mAccountChangeListener != null) {
            mAccountChangeListener.onAccountCheckedChanged(false);
        }
    }

    /**
     * Pulls the toolbar's selection and compares it by reference: picking the same instance again
     * sends no event, and a null selection after a non-null one clears mSelectAccount and
     * notifies.
     */
    private void updateSelectedAccount(boolean forceChanged) {
        if (mAccountSpinner != null) {
            TradeAccount account = mAccountSpinner.getSelectedAccount();
            if (mSelectAccount != account) {
                mSelectAccount = account;
                if (mAccountChangeListener != null) {
                    mAccountChangeListener.onAccountCheckedChanged(forceChanged);
                }
            }
        }
    }

    @Override
    public void setSelectAccount(TradeAccount account) {
        // The opposite direction of updateSelectedAccount: the value is pushed into the toolbar,
        // and the listener is notified with false, only when the reference changes.
        if (account != mSelectAccount) {
            mSelectAccount = account;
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

    @Override
    public String getCurrentPrice() {
        return mCurrentPrice;
    }

    public AccountType getAccountType() {
        return mAccountSpinner.getAccountType();
    }

    @Override
    public void setCurrentPrice(String price) {
        logger.debug("{}, setCurrentPrice, mPrice={}", TAG, price);
        // The field is set directly, so getCurrentPrice returns the new value at once instead of
        // waiting for the picker's change callback.
        mCurrentPrice = price;
        mPriceSelectPicker.setCurrentValue(mCurrentPrice);
    }

    @Override
    public void refreshPrice() {
        mPriceSelectPicker.setUnitAndValueVisibility(true, false);
    }

    @Override
    public void setPriceLoading(boolean loading) {
        mPriceSelectPicker.setProgressVisible(loading);
    }

    @Override
    public boolean isOrderReady() {
        // An order counts as ready when the picker's progress is visible. setPriceLoading controls
        // this, and it is turned off while the price field has focus.
        return mPriceSelectPicker.isProgressVisible();
    }

    @Override
    public boolean isValidPrice(String price) {
        logger.debug("{}, isValidPrice, mPrice={}", TAG, price);
        // Accepts numeric text or exactly one of the two localized labels; for example "12.5" and
        // the market label pass, while "abc" or a label with trailing text fail.
        return TradeUtil.isNumeric(price) || price.equals(getContext().getResources().getString(AppResources.StringIds.string_market_price))
                || price.equals(getContext().getResources().getString(AppResources.StringIds.string_marketrange_price));
    }

    @Override
    public void enableView() {
        // The base class is enabled first, then the symbol views; the price picker is activated
        // through setLimitMode only when a symbol is loaded.
        super.enableView();
        mSymbolSelectView_1.setEnabled(true);
        mSymbolSelectViewDock_1.setEnabled(true);
        mSymbolSelectView_2.setEnabled(true);
        mSymbolSelectViewDock_2.setEnabled(true);


        if (mSymbolData != null) {
            setLimitMode(true);
        } else {
            setLimitMode(false);
        }
    }

    @Override
    public void disableView() {
        logger.debug("TRACE_BUG_198, disableAllView");
        super.disableView();

        mSymbolSelectView_1.setEnabled(false);
        mSymbolSelectViewDock_1.setEnabled(false);
        mSymbolSelectView_2.setEnabled(false);
        mSymbolSelectViewDock_2.setEnabled(false);

        // Quantity, buttons and price are switched off before the parent is told, so the parent
        // sees the final state.
        setQtyState(false, true, false);
        mLimitButton.setEnabled(false);
        mMarketButton.setEnabled(false);
        mMarketRangeButton.setEnabled(false);
        mFivePriceButton.setEnabled(false);
        setPriceState(false, false);

        // The parent is updated last with false, the current side and MULTI, so its layout matches
        // this view after disabling.
        mParentView.updateView(false, mTabType, AbsTradeOrderMultiView2.OrderMode.MULTI);
    }

    @Override
    public void setCurrentQty(String currentQty) {
        // "-1" maps to an empty quantity, so setCurrentQty("-1") clears the picker. A null
        // argument throws a NullPointerException at equals.
        if (currentQty.equals(String.valueOf(-1))) {
            mCurrentQty = "";
        } else {
            mCurrentQty = currentQty;
        }
        mQtySelectPicker.setCurrentValue(mCurrentQty);
    }

    @Override
    public void reloadLimitPrice() {
        // The price hint is reset, and then the limit-click listener runs on every call, whether
        // or not the type changed.
        mPriceSelectPicker.setHintText(getContext().getResources().getString(AppResources.StringIds.string_hint_select_price));
        if (mLimitPriceClickListener != null) {
            mLimitPriceClickListener.onLimitPriceClick();
        }
    }

    /**
     * Sets the same hint and then the price, but without the limit-click callback that
     * reloadLimitPrice triggers.
     */
    public void setPriceAndHint(String price) {
        mPriceSelectPicker.setHintText(getContext().getResources().getString(AppResources.StringIds.string_hint_select_price));
        setCurrentPrice(price);
    }

    @Override
    public void setControlsEnabled(boolean enabled, boolean needReset) {
        mQtySelectPicker.setActiveModeAndReset(enabled, needReset);
    }

    public void setQtyState(boolean hasUnit, boolean enabled, boolean needReset) {
        mQtySelectPicker.setActiveMode(hasUnit, enabled, needReset);
    }

    @Override
    public void setPriceEnabled(boolean enabled) {
        // Acts on the quantity picker's unit flag, not on the price picker.
        mQtySelectPicker.setHasUnit(enabled);
    }
    @Override
    public void setQtyHintText(String hintText) {
        mQtySelectPicker.setHintText(hintText);
    }

    @Override
    public void clearSymbolData() {
        // Only the stored state is cleared, not the pickers' shown text. Afterwards the quantity
        // listener stays silent and price edits yield a null type until a symbol is set again.
        mSymbolData = null;
        mCurrentQty = "";
        mCurrentPrice = "";
        mPriceType = null;
    }

    @Override
    public void onClick(View viewBtn) {

        if (viewBtn == mLimitButton) {
            if (mPriceChangeListener != null) {
                // The listener fires only on a real switch to LIMIT, while the limit-click
                // callback in reloadLimitPrice runs on every tap.
                if (mPriceType != PriceType.LIMIT) {
                    mPriceType = PriceType.LIMIT;
                    mPriceChangeListener.onPriceTypeChanged(PriceType.LIMIT);
                }
            }
            // The flag is set before reloadLimitPrice so that the limit-click callback can read
            // it.
            mIsLimitBtnClicked = true;
            reloadLimitPrice();
        } else if (viewBtn == mMarketButton) {
            // Market and market-range follow the same three steps: hide the unit, write the label
            // as the price, then activate the picker with a reset.
            mPriceSelectPicker.setHasUnit(false);
            setCurrentPrice(getContext().getResources().getString(AppResources.StringIds.string_market_price));
            mPriceSelectPicker.setActiveModeAndReset(true, true);
        } else if (viewBtn == mMarketRangeButton) {
            mPriceSelectPicker.setHasUnit(false);
            setCurrentPrice(getContext().getResources().getString(AppResources.StringIds.string_marketrange_price));
            mPriceSelectPicker.setActiveModeAndReset(true, true);
        } else if (viewBtn == mFivePriceButton) {
            // Opens the five-price keyboard on the price editor, with the clicked button passed as
            // the anchor.
            openNumericKeyboard(TradeKeyboardConstants.KeyboardType.KEYBOARD_FIVE_PRICE, mPriceSelectPicker.getNumericEditText(), viewBtn);
        }
    }
}
