/*
 * A single-leg option order panel: it inflates its layout, wires a quantity picker, a price picker
 * and four price-mode buttons, and passes user actions on to listeners held by the base class.
 * Text in the price picker is sorted into market, market-range or numeric price types, and the
 * result is stored in mPriceType and reported to mPriceChangeListener. Account choice goes through
 * the toolbar spinner, limited to futures accounts, and mAccountChangeListener is notified only
 * when the selected account reference changes. State such as mSymbolData, mCurrentQty,
 * mCurrentPrice and mPriceType is inherited and shared with the base class. setParentView must run
 * before setTabType, which dereferences mParentView.
 */
package com.garnebex.djmodetrade.order.m.option;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.field.MultipleLineTextField;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoreview.trade.display.TradeViewHelper;
import com.garnebex.djcoreview.trade.widget.TradeKeyboardController;
import com.garnebex.djcoreview.trade.widget.TradeKeyboardConstants;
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

/**
 * Fills in the base sub-view's hooks for an option order, adding the market-range and five-price
 * buttons and a premium display next to the inherited limit and market buttons.
 */
public class TradeOrderOptionSingleView extends AbsTradeOrderMultiSubView {
    private final Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Used only as a prefix in debug log lines.
     */
    private String TAG = getClass().getSimpleName();

    /**
     * Null until setParentView is called, and used only by setTabType to switch the tab
     * background.
     */
    private TradeOrderOptionView mParentView;
    /**
     * Its background is replaced on every applySymbolStyle call to reflect the settle state.
     */
    protected ViewGroup mSymbolSelectViewDock;
    protected FieldTextView mSymbolSelectView;
    /**
     * Cleared and refilled with the settle-state label on every applySymbolStyle call.
     */
    protected ViewGroup mSettleStateTextViewDock;
    /**
     * Shown or hidden by setQtyEnabled; INVISIBLE keeps its layout space, so neighbouring views
     * don't shift.
     */
    protected ViewGroup mPremiumViewGroup;
    /**
     * Switches between the premium and bail-money captions in setTabType, depending on the order
     * side.
     */
    protected UIFontTextView mPremiumLabelView;
    protected UIFontTextView mPremiumValueView;

    protected XButton mMarketRangeButton;
    protected XButton mFivePriceButton;
    protected XProgressBar mPremiumProgress;

    public TradeOrderOptionSingleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {
        // Inflating with this as the root attaches the layout's children to this view, so every
        // findViewById below depends on this step running first.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(AppResources.LayoutIds.layout_trade_order_option_tab_content_single, this);

        // Only looked up here; style, listeners and account type are applied later in
        // initAccountView.
        mAccountSpinner = (TradeQueryToolbarView) findViewById(AppResources.IdRes.id_tradebar_combobox_account);

        mSymbolSelectViewDock = (ViewGroup) findViewById(AppResources.IdRes.id_tradebar_symbolselect_dock);
        mSymbolSelectView = (FieldTextView) findViewById(AppResources.IdRes.id_tradebar_symbolselect_textview);
        mSettleStateTextViewDock = (ViewGroup) findViewById(AppResources.IdRes.id_select_symbol_control_settle_text_dock);

        mQtySelectPicker = (XNumberPicker) findViewById(AppResources.IdRes.id_tradebar_qtyselect_picker);

        mLimitButton = (XButton) findViewById(AppResources.IdRes.id_tradebar_option_btn_limit_price);
        mMarketButton = (XButton) findViewById(AppResources.IdRes.id_tradebar_option_btn_market_price);
        mMarketRangeButton = (XButton) findViewById(AppResources.IdRes.id_tradebar_option_btn_marketrange_price);
        mFivePriceButton = (XButton) findViewById(AppResources.IdRes.id_tradebar_option_btn_five_price);
        mPriceSelectPicker = (XNumberPicker) findViewById(AppResources.IdRes.id_tradebar_priceselect_btn);
        mPremiumViewGroup = (ViewGroup) findViewById(AppResources.IdRes.id_tradebar_premium_group);
        mPremiumLabelView = (UIFontTextView) findViewById(AppResources.IdRes.id_tradebar_premium_label);
        mPremiumValueView = (UIFontTextView) findViewById(AppResources.IdRes.id_tradebar_premium_value);
        mPremiumProgress = (XProgressBar) findViewById(AppResources.IdRes.id_tradebar_premium_progress);

        mQtySelectPicker.setOnValueChangeListener(new XNumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChanged() {
                logger.debug("{}, mQtySelectPicker, onValueChanged, value={}", TAG, mQtySelectPicker.getCurrentValue());

                // Stored even when no symbol is loaded, so getCurrentQty always returns what the
                // picker shows; the listener is told only once symbol data exists.
                mCurrentQty = mQtySelectPicker.getCurrentValue();

                if (mSymbolData != null) {
                    if (mQtyChangeListener != null) {
                        mQtyChangeListener.onQtyChanged();
                    }
                }
            }
        });

        mPriceSelectPicker.setOnValueChangeListener(new XNumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChanged() {
                // mCurrentPrice mirrors the picker text whatever type the text turns out to be.
                mCurrentPrice = mPriceSelectPicker.getCurrentValue();
                String tmpSymbol = mPriceSelectPicker.getCurrentValue();
                // Stays null when there is no symbol, the text is empty, or the text is neither a
                // market label nor numeric, and that null is stored and reported below.
                PriceType type = null;
                if (mSymbolData != null && tmpSymbol != null && !tmpSymbol.equals("")) {
                    // The two labels are matched exactly before the numeric test; text that only
                    // contains a label plus extra characters falls through all three tests here.
                    if (tmpSymbol.equals(getContext().getResources().getString(AppResources.StringIds.string_market_price))) {
                        type = PriceType.MARKET;
                        // Moving the caret to the end makes the next keystroke append to the text
                        // rather than insert into it.
                        mPriceSelectPicker.getNumericEditText().setSelection(mPriceSelectPicker.getNumericEditText().length());
                    } else if (tmpSymbol.equals(getContext().getResources().getString(AppResources.StringIds.string_marketrange_price))) {
                        type = PriceType.MARKETRANGE;
                        mPriceSelectPicker.getNumericEditText().setSelection(mPriceSelectPicker.getNumericEditText().length());
                    } else if (TradeUtil.isNumeric(tmpSymbol)) {
                        type = PriceType.None;
                        mPriceSelectPicker.getNumericEditText().setSelection(mPriceSelectPicker.getNumericEditText().length());
                    }

                    // The label-replacement logic runs only while the trade keyboard is open, that
                    // is, while the user is typing.
                    if (TradeKeyboardController.isKeyboardOpen()) {
                        String valStr = mPriceSelectPicker.getCurrentValue();
                        // Reached for MARKET, MARKETRANGE or null types, so a label with a typed
                        // character after it (null type) is handled here.
                        if (type != PriceType.None) {
                            // A character typed after the market price text replaces that text
                            boolean isUpdate = false;
                            // The market-range label is checked before the market label, with
                            // thresholds of 4 and 2 characters. For example, a 5-character text
                            // containing the market-range label sets isUpdate, while a text of
                            // exactly 4 leaves it false.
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
                                // Keeps only the last typed character. For example, the market
                                // label followed by "7" becomes "7", which is written back through
                                // setCurrentPrice and treated as a numeric price.
                                String valStr2 = valStr.substring(valStr.length() - 1);
                                type = PriceType.None;
                                mPriceSelectPicker.setUnitAndValueVisibility(true, false);
                                setCurrentPrice(valStr2);
                                mPriceSelectPicker.getNumericEditText().setSelection(mPriceSelectPicker.getNumericEditText().length());
                            }
                        }
                    }
                }
                // The type is stored and reported on every value change, even when it is
                // unchanged, whereas the limit button in onClick reports only a change.
                mPriceType = type;
                if (mPriceChangeListener != null) {
                    mPriceChangeListener.onPriceTypeChanged(type);
                }
            }
        });

        mPriceSelectPicker.setOnValueFocusChangeListener(new XNumberPicker.OnValueFocusChangeListener() {
            @Override
            public void onFocusChanged(boolean hasFocus) {
                logger.debug("{}, mPriceSelectPicker onValueFocusChanged, hasFocus={}", TAG, hasFocus);

                // mIsPricePickerEdit tracks whether the price field is being edited, and gaining
                // focus also hides the picker's progress indicator.
                mIsPricePickerEdit = hasFocus;
                if (hasFocus) {
                    setPriceLoading(false);
                }
            }
        });

        mQtySelectPicker.setOnEditClickListener(new XNumberPicker.OnEditClickListener() {
            @Override
            public void onEditClick(XNumberPicker picker, NumericEditText editText) {
                // The quantity keyboard gets no extra view, while the price picker below passes
                // mFivePriceButton, the same view onClick passes when opening the five-price
                // keyboard.
                openNumericKeyboard(TradeKeyboardConstants.KeyboardType.KEYBOARD_NUMERIC, editText, null);
            }
        });

        mPriceSelectPicker.setOnEditClickListener(new XNumberPicker.OnEditClickListener() {
            @Override
            public void onEditClick(XNumberPicker picker, NumericEditText editText) {
                openNumericKeyboard(TradeKeyboardConstants.KeyboardType.KEYBOARD_NUMERIC, editText, mFivePriceButton);
            }
        });

        mQtySelectPicker.setOnIncreaseClickListener(new XNumberPicker.OnIncreaseClickListener() {
            @Override
            public void onIncrease() {
                // The plus and minus buttons change no value here; they only delegate to
                // mQtySelectClickListener, and nothing happens if it is unset.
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

        mPriceSelectPicker.setOnIncreaseClickListener(new XNumberPicker.OnIncreaseClickListener() {
            @Override
            public void onIncrease() {
                // Price stepping is likewise delegated to mPriceSelectClickListener and is a no-op
                // when it is unset.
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

        // Runs before the button setup so the symbol field exists and carries the Normal settle
        // style from the start.
        initSymbolField();

        // All four price-mode buttons share one pressed drawable and route their clicks to this
        // view's onClick.
        mLimitButton.setPressedDrawable(getContext().getResources().getDrawable(AppResources.DrawableIds.bg_tradebar_stock_subview_button), true, false);
        mLimitButton.setOnClickListener(this);
        mMarketButton.setPressedDrawable(getContext().getResources().getDrawable(AppResources.DrawableIds.bg_tradebar_stock_subview_button), true, false);
        mMarketButton.setOnClickListener(this);
        mMarketRangeButton.setPressedDrawable(getContext().getResources().getDrawable(AppResources.DrawableIds.bg_tradebar_stock_subview_button), true, false);
        mMarketRangeButton.setOnClickListener(this);
        mFivePriceButton.setPressedDrawable(getContext().getResources().getDrawable(AppResources.DrawableIds.bg_tradebar_stock_subview_button), true, false);
        mFivePriceButton.setOnClickListener(this);
    }

    /**
     * Must run before updateSymbolInfo, loadDefaults or showPriceSelector, since each of them
     * calls getField() on the symbol view.
     */
    private void initSymbolField() {
        mSymbolSelectView.setField(new MultipleLineTextField());
        applySymbolStyle(SettleState.Normal);
    }

    /**
     * Restyles the symbol area for a settle state: the dock background comes from TradeViewHelper,
     * using setBackground on API 16 and later and setBackgroundDrawable before that.
     */
    private void applySymbolStyle(SettleState between) {
        Drawable background = TradeViewHelper.settleBackground(getContext(), between,
                AppResources.ColorIds.color_xnumberpicker_button_enable_color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mSymbolSelectViewDock.setBackground(background);
        } else {
            mSymbolSelectViewDock.setBackgroundDrawable(background);
        }

        TextView stateTextView = TradeViewHelper.settleView(getContext(), between);

        // Clearing first stops repeated calls from stacking labels; when the helper returns null,
        // the dock is left empty.
        mSettleStateTextViewDock.removeAllViews();
        if (stateTextView != null) {
            mSettleStateTextViewDock.addView(stateTextView,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Passing false to setMarketEnabled ties the buttons to mSymbolData, so after clearSymbolData
     * all four are disabled; both pickers are then set inactive.
     */
    @Override
    protected void resetView() {
        setMarketEnabled(false);
        setControlsEnabled(false, false);

        setLimitMode(false);
    }

    public void setParentView(TradeOrderOptionView parent) {
        mParentView = parent;
    }

    @Override
    public void setMarketEnabled(boolean onlyBusMarketPrice) {
        if (!onlyBusMarketPrice) {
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
    public void setOnSelectSymbolClickListener(AbsTradeOrderView.SymbolSelectClickListener listener) {
        mSelectSymbolClickListener = listener;
        mSymbolSelectView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectSymbolClickListener != null) {
                    mSelectSymbolClickListener.onSymbolSelected(TradeOrderOptionSingleView.this);
                }
            }
        });
    }

    @Override
    public void updateSymbolInfo(String name, String symbol, SettleState between) {
        mSymbolSelectView.getField().value = name;
        mSymbolSelectView.invalidate();
        applySymbolStyle(between);
    }

    @Override
    public void loadDefaults() {
        mSymbolSelectView.getField().setOptionalColor(getSymbolNameColor(false, SettleState.Normal));
    }

    @Override
    public void showPriceSelector() {
        mSymbolSelectView.getField().setOptionalColor(getSymbolNameColor(true, SettleState.Normal));
    }

    @Override
    public void setPriceHintText(String hintText) {
        mPriceSelectPicker.setHintText(hintText);
    }

    @Override
    public void setLimitMode(boolean enable) {
        mPriceSelectPicker.setActiveModeAndReset(enable, true);
    }

    @Override
    public void setQtyEnabled(boolean enabled) {
        if (enabled) {
            mPremiumViewGroup.setVisibility(View.VISIBLE);
        } else {
            mPremiumViewGroup.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setInfoProgressVisible(boolean visible) {
        if (visible) {
            mPremiumProgress.setVisibility(View.VISIBLE);
        } else {
            mPremiumProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void refreshInfoValue(String value) {
        mPremiumValueView.setText(value);
    }

    /**
     * B sets the premium caption and the buy background, and S sets the bail-money caption and the
     * sell background; any other side only updates mTabType.
     */
    public void setTabType(OrderSide data) {
        mTabType = data;

        if (mTabType == OrderSide.B) {
            mPremiumLabelView.setText(getContext().getResources().getString(AppResources.StringIds.string_premium));
            mParentView.setTabBackground(AppResources.DrawableIds.style_buytab_background);
        } else if (mTabType == OrderSide.S) {
            mPremiumLabelView.setText(getContext().getResources().getString(AppResources.StringIds.string_bailmoney));
            mParentView.setTabBackground(AppResources.DrawableIds.style_selltab_background);
        }
    }

    /**
     * An account change inside the spinner reports isSelected false, while its button click
     * reports true; the listeners are registered before the account type is set.
     */
    public void initAccountView() {
        logger.debug("{}, initAccountView", TAG);

        mAccountSpinner.setToolbarStyle(TradeQueryToolbarView.ToolbarStyle.STYLE_WHITE);
        mAccountSpinner.initView();
        mAccountSpinner.setOnAccountChangeListener(new TradeQueryToolbarView.AccountChangeListener() {
            @Override
            public void onAccountChanged() {
                updateSelectedAccount(false);
            }
        });
        mAccountSpinner.setOnButtonClickListener(new TradeQueryToolbarView.ButtonClickListener() {
            @Override
            public void onButtonClick() {
                updateSelectedAccount(true);
            }
        });

        // The first call's return value tells whether a futures account exists; an initial
        // selection is pulled only when none has been chosen yet.
        boolean hasAccount = mAccountSpinner.setAccountType(AccountType.Future);
        mAccountSpinner.setAccountType(AccountType.Future);
        if (hasAccount && mSelectAccount == null) {
            updateSelectedAccount(false);
        }
    }

    @Override
    public void showNoAccount() {
        // Reports false to the listener, just as a programmatic account change does.
        mAccountSpinner.showNoAccountHint(true);
        if (mAccountChangeListener != null) {
            mAccountChangeListener.onAccountCheckedChanged(false);
        }
    }

    /**
     * Compares by reference, so re-selecting the same account object produces no notification; a
     * null spinner makes this a no-op.
     */
    private void updateSelectedAccount(boolean isSelected) {
        if (mAccountSpinner != null) {
            TradeAccount account = mAccountSpinner.getSelectedAccount();
            if (mSelectAccount != account) {
                mSelectAccount = account;
                if (mAccountChangeListener != null) {
                    mAccountChangeListener.onAccountCheckedChanged(isSelected);
                }
            }
        }
    }

    @Override
    public void setSelectAccount(TradeAccount account) {
        // mSelectAccount is updated before the spinner is changed, so if the spinner reports the
        // change back through onAccountChanged, updateSelectedAccount finds the same account and
        // the listener is not called twice.
        if (account != mSelectAccount) {
            mSelectAccount = account;
            mAccountSpinner.setSelectedTradeAccount(account);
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
        return mAccountSpinner.getAccountType();
    }

    @Override
    public String getCurrentPrice() {
        return mCurrentPrice;
    }

    @Override
    public void setCurrentPrice(String price) {
        mCurrentPrice = price;
        mPriceSelectPicker.setCurrentValue(price);
    }

    @Override
    public void refreshPrice() {
        mPriceSelectPicker.setUnitAndValueVisibility(true, false);
    }

    @Override
    public boolean isValidPrice(String price) {
        return TradeUtil.isNumeric(price) || price.equals(getContext().getResources().getString(AppResources.StringIds.string_market_price)) || price.equals(getContext().getResources().getString(AppResources.StringIds.string_marketrange_price));
    }

    @Override
    public void setCurrentQty(String qty) {
        if (qty.equals(String.valueOf(-1))) {
            mCurrentQty = "";
        } else {
            mCurrentQty = qty;
        }

        mQtySelectPicker.setCurrentValue(mCurrentQty);
    }

    @Override
    public void setPriceLoading(boolean loading) {
        mPriceSelectPicker.setProgressVisible(loading);
    }

    @Override
    public boolean isOrderReady() {
        return mPriceSelectPicker.isProgressVisible();
    }

    @Override
    public void reloadLimitPrice() {
        mPriceSelectPicker.setHintText(getContext().getResources().getString(AppResources.StringIds.string_hint_select_price));

        if (mLimitPriceClickListener != null) {
            mLimitPriceClickListener.onLimitPriceClick();
        }
    }

    public void setPriceWithHint(String text) {
        // Like reloadLimitPrice, it resets the hint, but it sets the given price itself instead of
        // asking the listener.
        mPriceSelectPicker.setHintText(getContext().getResources().getString(AppResources.StringIds.string_hint_select_price));
        setCurrentPrice(text);
    }

    @Override
    public void setControlsEnabled(boolean enabled, boolean temporary) {
        mQtySelectPicker.setActiveModeAndReset(enabled, temporary);
    }

    @Override
    public void setPriceEnabled(boolean enabled) {
        mQtySelectPicker.setHasUnit(enabled);
    }

    @Override
    public void setQtyHintText(String hintText) {
        mQtySelectPicker.setHintText(hintText);
    }

    @Override
    public void clearSymbolData() {
        mSymbolData = null;
        mCurrentQty = "";
        mCurrentPrice = "";
        mPriceType = null;
    }

    @Override
    public void onClick(View view) {
        if (view == mLimitButton) {
            if (mPriceChangeListener != null) {
                if (mPriceType != PriceType.LIMIT) {
                    mPriceType = PriceType.LIMIT;
                    mPriceChangeListener.onPriceTypeChanged(PriceType.LIMIT);
                }
            }
            reloadLimitPrice();
        } else if (view == mMarketButton) {
            mPriceSelectPicker.setHasUnit(false);
            setCurrentPrice(getContext().getResources().getString(AppResources.StringIds.string_market_price));
            mPriceSelectPicker.setActiveModeAndReset(true, true);
        } else if (view == mMarketRangeButton) {
            mPriceSelectPicker.setHasUnit(false);
            setCurrentPrice(getContext().getResources().getString(AppResources.StringIds.string_marketrange_price));
            mPriceSelectPicker.setActiveModeAndReset(true, true);
        } else if (view == mFivePriceButton) {
            openNumericKeyboard(TradeKeyboardConstants.KeyboardType.KEYBOARD_FIVE_PRICE, mPriceSelectPicker.getNumericEditText(), view);
        }
    }
}
