/*
 * Option order tab content for multi-order mode: it inflates its layout, binds the account
 * toolbar, symbol field, quantity and price pickers, limit and market buttons and the premium
 * display, and wires their events. Picker and button events update the inherited state
 * mCurrentQty, mCurrentPrice and mPriceType, then pass the change to whichever listeners have been
 * registered. The price listener sorts the typed text into market, numeric or unknown and can
 * rewrite it while the trade keyboard is open. initView must run before any other method, because
 * every other method reads the views it looks up. setParentView must be called before setTabType
 * or resetView, both of which use the parent.
 */
package com.garnebex.djmodetrade.order.m.option;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.field.MultipleLineTextField;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoreview.trade.widget.TradeKeyboardConstants.KeyboardType;
import com.garnebex.djcoreview.trade.widget.TradeKeyboardController;
import com.garnebex.djcoreview.trade.widget.TradeQueryToolbarView;
import com.garnebex.djcoreview.view.draw.Alignment;
import com.garnebex.djcoreview.widget.XProgressBar;
import com.garnebex.djcoreview.widget.button.XButton;
import com.garnebex.djcoreview.widget.controls.XNumberPicker;
import com.garnebex.djcoreview.widget.numerickeyboard.NumericEditText;
import com.garnebex.djcoreview.widget.text.FieldTextView;
import com.garnebex.djcoreview.widget.text.UIFontTextView;
import com.garnebex.djmodetrade.AppResources;
import com.garnebex.djmodetrade.order.controller.AbsTradeOrderView;
import com.garnebex.djmodetrade.order.multi.AbsTradeOrderMultiSubView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

//选择权下单Tab内容
public class TradeOrderOptionMultiView extends AbsTradeOrderMultiSubView {
    private final Logger logger = LoggerFactory.getLogger(this.getClass());
    /**
     * Used only as the prefix of each debug log message.
     */
    private String TAG = this.getClass().getSimpleName();

    /**
     * Set through setParentView; setTabType reads it without a null check to switch the tab
     * background.
     */
    private TradeOrderOptionView   mParentView;

    /** 选择权金额 */
    protected ViewGroup             mPremiumViewGroup; //選擇權amount所在的Group
    protected UIFontTextView       mPremiumLabelView; //選擇權amuont的文字描述(委託費用 / 委託保證金)
    protected UIFontTextView       mPremiumValueView; //選擇權amuont的金額
    /**
     * Shown or removed by setInfoProgressVisible.
     */
    protected XProgressBar          mPremiumProgress;

    // 期权代码显示
    protected FieldTextView         mSymbolSelectView;

    public TradeOrderOptionMultiView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void initView() {
        // 连结layout
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated children to this view, so each
        // findViewById below searches them.
        inflater.inflate(AppResources.LayoutIds.layout_trade_order_option_tab_content_multi, this);

        // 账号显示
        mAccountSpinner = (TradeQueryToolbarView) findViewById(AppResources.IdRes.id_tradebar_combobox_account);

        // 期权代码显示
        mSymbolSelectView = (FieldTextView) findViewById(AppResources.IdRes.id_tradebar_symbolselect_view);

        // 数量选择
        mQtySelectPicker = (XNumberPicker) findViewById(AppResources.IdRes.id_tradebar_qtyselect_picker);

        // 价格类型按钮
        mLimitButton = (XButton) findViewById(AppResources.IdRes.id_tradebar_option_btn_limit_price);
        mMarketButton = (XButton) findViewById(AppResources.IdRes.id_tradebar_option_btn_market_price);
        // 限价填写框
        mPriceSelectPicker = (XNumberPicker) findViewById(AppResources.IdRes.id_tradebar_priceselect_btn);

        // 權利金費用
        mPremiumViewGroup = (ViewGroup) findViewById(AppResources.IdRes.id_tradebar_premium_group);
        mPremiumLabelView = (UIFontTextView) findViewById(AppResources.IdRes.id_tradebar_premium_label);
        mPremiumValueView = (UIFontTextView) findViewById(AppResources.IdRes.id_tradebar_premium_value);
        mPremiumProgress = (XProgressBar) findViewById(AppResources.IdRes.id_tradebar_premium_progress);

        // Gives the symbol view a MultipleLineTextField, which updateSymbolInfo, loadDefaults and
        // showPriceSelector later reach through getField, so this must happen before those calls.
        initQtyPickerStyle();

        // 数量改变监听
        mQtySelectPicker.setOnValueChangeListener(new XNumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChanged() {
                // Caches the picker text so getCurrentQty can answer without reading the view.
                mCurrentQty = mQtySelectPicker.getCurrentValue();
                if (null != mQtyChangeListener) {
                    mQtyChangeListener.onQtyChanged();
                }

            }
        });

        // 价格改变监听
        mPriceSelectPicker.setOnValueChangeListener(new XNumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChanged() {
                // The raw text is cached first, before the type is worked out, so it is stored
                // even when no type can be found.
                mCurrentPrice = mPriceSelectPicker.getCurrentValue();

                String valStr = mPriceSelectPicker.getCurrentValue();
                String symbolId = mSymbolData;
                PriceType priceType = null;
                // Without a symbol, or with empty text, priceType stays null, and that null is
                // still stored and reported below.
                if (null != symbolId && (null != valStr && !valStr.equals(""))) {
                    if (null != valStr) {
                        //市价单
                        if (valStr.equals(getContext().getResources().getString(AppResources.StringIds.string_market_price))) {
                            // The text is exactly the market-price label, so the type is MARKET
                            // and the cursor moves to the end of the text.
                            priceType = PriceType.MARKET;
                            mPriceSelectPicker.getNumericEditText().setSelection(mPriceSelectPicker.getNumericEditText().length());
                        } else if (TradeUtil.isNumeric(valStr)) {
                            // Numeric text is classed as None, not LIMIT; LIMIT is set only by the
                            // limit button in onClick.
                            priceType = PriceType.None;
                            mPriceSelectPicker.getNumericEditText().setSelection(mPriceSelectPicker.getNumericEditText().length());
                        }
                    }

                    // The rewrite below runs only while the trade keyboard is open, so
                    // programmatic updates with the keyboard closed are left unchanged.
                    if (TradeKeyboardController.isKeyboardOpen()) {
                        String numbericStr = mPriceSelectPicker.getCurrentValue();
                        // Reached for MARKET and for null, that is for text that is neither the
                        // exact market label nor numeric.
                        if (priceType != PriceType.None) {
                            // 市价文字后面又输入了字元时, 改为只保留最后输入的字元
                            boolean isUpdate = false;
                            // Text that contains the market label and is longer than two
                            // characters means a key was typed after the label; text of exactly
                            // two characters is left alone.
                            if (numbericStr.length() > 2 && numbericStr.contains(getContext().getResources().getString(AppResources.StringIds.string_market_price))) {
                                isUpdate = true;
                            } else if (numbericStr.length() == 2 && numbericStr.contains(getContext().getResources().getString(AppResources.StringIds.string_market_price))) {
                                isUpdate = false;
                            }
                            logger.debug("{}, onValueChanged, valStr={}, isUpdate={}", TAG, numbericStr, isUpdate);
                            if (isUpdate) {
                                priceType = PriceType.None;
                                // Keeps only the last typed character: if the user types 5 after
                                // the market label, the picker is set to "5" and the type becomes
                                // None.
                                String numberStr = numbericStr.substring(numbericStr.length() - 1);
                                mPriceSelectPicker.setUnitAndValueVisibility(true, false);
                                setCurrentPrice(numberStr);
                                mPriceSelectPicker.getNumericEditText().setSelection(mPriceSelectPicker.getNumericEditText().length());
                            }
                        }
                    }
                }
                // Assigned and reported on every value change, whether the type is MARKET, None or
                // null.
                mPriceType = priceType;
                if (null != mPriceChangeListener) {
                    mPriceChangeListener.onPriceTypeChanged(priceType);
                }
            }
        });

        // 价格输入框焦点变化
        mPriceSelectPicker.setOnValueFocusChangeListener(new XNumberPicker.OnValueFocusChangeListener() {
            @Override
            public void onFocusChanged(boolean hasFocus) {
                logger.debug("{}, mPriceSelectPicker onValueFocusChanged, hasFocus={}", TAG, hasFocus);
                // Tracks whether the price field currently has focus.
                mIsPricePickerEdit = hasFocus;
                if(hasFocus){
                    // Gaining focus hides the price loading indicator; losing focus leaves it as
                    // it is.
                    setPriceLoading(false);
                }
            }
        });

        // 数量numeric keyboard
        mQtySelectPicker.setOnEditClickListener(new XNumberPicker.OnEditClickListener() {
            @Override
            public void onEditClick(XNumberPicker picker, NumericEditText editText) {
                // The quantity keyboard is opened with no linked button.
                openNumericKeyboard(KeyboardType.KEYBOARD_NUMERIC, editText, null);
            }
        });

        // 价格numeric keyboard
        mPriceSelectPicker.setOnEditClickListener(new XNumberPicker.OnEditClickListener() {
            @Override
            public void onEditClick(XNumberPicker picker, NumericEditText editText) {
                // Unlike the quantity picker, the price keyboard is opened with the limit button
                // as its extra argument.
                openNumericKeyboard(KeyboardType.KEYBOARD_NUMERIC, editText, mLimitButton);
            }
        });

        // 数量增加
        mQtySelectPicker.setOnIncreaseClickListener(new XNumberPicker.OnIncreaseClickListener() {
            @Override
            public void onIncrease() {
                // The step itself is left to the registered click listener; with no listener,
                // pressing the button does nothing.
                if(mQtySelectClickListener != null) {
                    mQtySelectClickListener.onQtyUp();
                }
            }
        });
        // 数量减免
        mQtySelectPicker.setOnDecreaseClickListener(new XNumberPicker.OnDecreaseClickListener() {
            @Override
            public void onDecrease() {
                if(mQtySelectClickListener != null) {
                    mQtySelectClickListener.onQtyDown();
                }
            }
        });

        // 价格增加
        mPriceSelectPicker.setOnIncreaseClickListener(new XNumberPicker.OnIncreaseClickListener() {
            @Override
            public void onIncrease() {
                // Logs the listener so a missing handler shows up in the debug log.
                logger.debug("{}, mPriceSelectPicker, doIncrease, mPriceSelectClickListener={}", TAG, mPriceSelectClickListener);
                if(mPriceSelectClickListener != null) {
                    mPriceSelectClickListener.onPriceUp();
                }
            }
        });
        // 价格减少
        mPriceSelectPicker.setOnDecreaseClickListener(new XNumberPicker.OnDecreaseClickListener() {
            @Override
            public void onDecrease() {
                if(mPriceSelectClickListener != null) {
                    mPriceSelectClickListener.onPriceDown();
                }
            }
        });

        // 价格类型切换
        mLimitButton.setPressedDrawable(getContext().getResources().getDrawable(AppResources.DrawableIds.bg_tradebar_stock_subview_button), true, false);
        // Both price-type buttons route to onClick below, which tells them apart by reference.
        mLimitButton.setOnClickListener(this);
        mMarketButton.setPressedDrawable(getContext().getResources().getDrawable(AppResources.DrawableIds.bg_tradebar_stock_subview_button), true, false);
        mMarketButton.setOnClickListener(this);
    }

    private void initQtyPickerStyle() {
        MultipleLineTextField multipleLineTextField = new MultipleLineTextField();
        mSymbolSelectView.setField(multipleLineTextField);
    }

    @Override
    protected void resetView() {
        // Returns to the buy side, sets the buttons by whether a symbol exists, deactivates the
        // quantity picker without resetting it, and leaves limit mode with a reset.
        setTabType(OrderSide.B);
        setMarketEnabled(false);
        setControlsEnabled(false, false);
        setLimitMode(false);
    }

    public void setParentView(TradeOrderOptionView parentView) {
        this.mParentView = parentView;
    }

    @Override
    public void setMarketEnabled(boolean isEnable) {
        // false does not always disable: the buttons stay usable once a symbol is chosen. For
        // example, false with mSymbolData set enables both, and false with no symbol disables
        // both.
        if (!isEnable) {
            if(mSymbolData != null) {
                mLimitButton.setEnabled(true);
                mMarketButton.setEnabled(true);
            } else {
                mLimitButton.setEnabled(false);
                mMarketButton.setEnabled(false);
            }
        } else {
            mLimitButton.setEnabled(true);
            mMarketButton.setEnabled(true);
        }
    }

    @Override
    public void setOnSelectSymbolClickListener(final AbsTradeOrderView.SymbolSelectClickListener symbolSelectClickListener) {
        mSelectSymbolClickListener = symbolSelectClickListener;
        mSymbolSelectView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mSelectSymbolClickListener != null) {
                    mSelectSymbolClickListener.onSymbolSelected(TradeOrderOptionMultiView.this);
                }
            }
        });
    }

    @Override
    public void updateSymbolInfo(String symbolName, String symbolId, SettleState settleState) {
        // A null name leaves the current text as it is; only the name is shown, and invalidate
        // redraws the field.
        if(symbolName != null) {
            mSymbolSelectView.getField().value = symbolName;
            mSymbolSelectView.invalidate();
        }
    }

    // 已选代码: 靠左显示
    @Override
    public void loadDefaults() {
        // Undone by showPriceSelector, which centres the field and switches to the hint colour.
        mSymbolSelectView.setHAlignment(Alignment.HorizontalAlignment.LEFT);
        mSymbolSelectView.getField().setOptionalColor(AppResources.ColorIds.color_TRA_OptionMSymblName);
    }

    // 未选代码: 置中显示提示
    @Override
    public void showPriceSelector() {
        mSymbolSelectView.setHAlignment(Alignment.HorizontalAlignment.CENTER);
        mSymbolSelectView.getField().setOptionalColor(AppResources.ColorIds.color_TRA_OptionMSymblNameHint);
    }

    @Override
    public void setPriceHintText(String hintText) {
        mPriceSelectPicker.setHintText(hintText);
    }

    @Override
    public void setLimitMode(boolean isLimit) {
        // Always resets the picker when switching mode.
        mPriceSelectPicker.setActiveModeAndReset(isLimit, true);
    }

    @Override
    public void setQtyEnabled(boolean isVisible) {
        // INVISIBLE keeps the premium group's space in the layout, so the rows around it do not
        // shift.
        if(isVisible) {
            mPremiumViewGroup.setVisibility(View.VISIBLE);
        } else {
            mPremiumViewGroup.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setInfoProgressVisible(boolean visible) {
        if(visible) {
            mPremiumProgress.setVisibility(View.VISIBLE);
        } else {
            // Unlike the premium group, the progress bar uses GONE, so it gives up its space when
            // hidden.
            mPremiumProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void refreshInfoValue(String value) {
        logger.debug("{}, refreshInfoValue, value={}", TAG, value);
        mPremiumValueView.setText(value);
    }

    /**
     * 設置TAB種類
     * @param orderSide 買賣別
     */
    public void setTabType(OrderSide orderSide) {
        // mTabType is always updated; only B and S change the label and background. Any other side
        // leaves both as they were.
        mTabType = orderSide;
        if (mTabType == OrderSide.B) {
            // Buy orders show the premium label and sell orders show the margin label.
            mPremiumLabelView.setText(getContext().getResources().getString(AppResources.StringIds.string_premium));
            mParentView.setTabBackground(AppResources.DrawableIds.style_buytab_background);
        } else if (mTabType == OrderSide.S) {
            mPremiumLabelView.setText(getContext().getResources().getString(AppResources.StringIds.string_bailmoney));
            mParentView.setTabBackground(AppResources.DrawableIds.style_selltab_background);
        }
    }

    /**
     * 初始化账号
     */
    public void initAccountView() {
        // Must run after initView, since mAccountSpinner is found there.
        logger.debug("{}, initAccountView", TAG);
        // 账号显示
        mAccountSpinner.setToolbarStyle(TradeQueryToolbarView.ToolbarStyle.STYLE_WHITE);
        mAccountSpinner.initView();
        mAccountSpinner.setOnAccountChangeListener(new TradeQueryToolbarView.AccountChangeListener() {
            @Override
            public void onAccountChanged() {
                // A change made in the spinner is reported with isChange false, while the toolbar
                // button reports true.
                updateSelectedAccount(false);
            }
        });
        mAccountSpinner.setOnButtonClickListener(new TradeQueryToolbarView.ButtonClickListener() {
            @Override
            public void onButtonClick() {
                updateSelectedAccount(true);
            }
        });
        // Only future accounts are listed. If a list exists and no account is chosen yet, the
        // spinner's current selection is adopted at once.
        boolean hasList = mAccountSpinner.setAccountType(AccountType.Future);
        mAccountSpinner.setAccountType(AccountType.Future);
        if(hasList && mSelectAccount == null) {
            updateSelectedAccount(false);
        }
        logger.debug("{}, initAccountView, mSelectAccount={}", TAG, mSelectAccount);
    }

    @Override
    public void showNoAccount() {
        // Listeners are told with false, the same flag used for a non-user change.
        mAccountSpinner.showNoAccountHint(true);

        if(mAccountChangeListener != null) {
            mAccountChangeListener.onAccountCheckedChanged(false);
        }
    }

    // 设置账号
    private void updateSelectedAccount(boolean isChange) {
        // The selection is compared by reference, and the listener fires only when it differs, so
        // choosing the same account again reports nothing.
        if(mAccountSpinner != null) {
            TradeAccount account = mAccountSpinner.getSelectedAccount();
            if(mSelectAccount != account) {
                mSelectAccount = account;
                if(mAccountChangeListener != null) {
                    mAccountChangeListener.onAccountCheckedChanged(isChange);
                }
            }
        }
    }

    // 切换账号
    @Override
    public void setSelectAccount(TradeAccount account) {
        // A null account is ignored; otherwise a new account is pushed into the spinner and
        // reported with false.
        if(account == null) {
            return;
        }
        if(account != mSelectAccount) {
            mSelectAccount = account;
            mAccountSpinner.setSelectedTradeAccount(account);
            if(mAccountChangeListener != null) {
                mAccountChangeListener.onAccountCheckedChanged(false);
            }
        }
    }

    // 获取下单数量
    @Override
    public String getCurrentQty() {
        // Returns the cached text, which is "" after clearSymbolData or after setCurrentQty with
        // "-1".
        return mCurrentQty;
    }

    // 获取账号类型
    public AccountType getAccountType() {
        return mAccountSpinner.getAccountType();
    }

    // 获取价格
    @Override
    public String getCurrentPrice() {
        return mCurrentPrice;
    }

    // 设置价格
    @Override
    public void setCurrentPrice(String price) {
        // Keeps the cache and the picker in step; other methods use this path rather than writing
        // the picker directly.
        mCurrentPrice = price;

        mPriceSelectPicker.setCurrentValue(price);
    }

    @Override
    public void refreshPrice() {
        // Shows the unit and hides the value; the same call is used when the market text is
        // rewritten in the price listener.
        mPriceSelectPicker.setUnitAndValueVisibility(true, false);
    }

    @Override
    public void setPriceLoading(boolean loading) {
        mPriceSelectPicker.setProgressVisible(loading);
    }

    @Override
    public boolean isOrderReady() {
        // Readiness is read straight from the price picker's progress visibility, which
        // setPriceLoading controls.
        return mPriceSelectPicker.isProgressVisible();
    }

    @Override
    public boolean isValidPrice(String mPrice) {
        logger.debug("{}, isValidPrice, mPrice={}", TAG, mPrice);
        // Accepts numeric text or text exactly equal to the market label. For example, the label
        // with a digit after it fails both tests.
        return TradeUtil.isNumeric(mPrice) || (mPrice.equals(getContext().getResources().getString(AppResources.StringIds.string_market_price)));
    }

    // 设置数量, -1 表示清空
    @Override
    public void setCurrentQty(String qty) {
        // Compares with the string "-1". For example, "-1" stores and shows "", while "3" stores
        // "3".
        if (qty.equals(String.valueOf(-1))) {
            mCurrentQty = "";
        } else {
            mCurrentQty = qty;
        }

        mQtySelectPicker.setCurrentValue(mCurrentQty);
    }

    @Override
    public void reloadLimitPrice() {
        // Puts back the price hint, then asks the registered listener to supply the limit price.
        mPriceSelectPicker.setHintText(getContext().getResources().getString(AppResources.StringIds.string_hint_select_price));
        if (null != mLimitPriceClickListener) {
            mLimitPriceClickListener.onLimitPriceClick();
        }
    }

    public void setPriceText(String text) {
        // The hint is restored before the value is set, matching reloadLimitPrice.
        mPriceSelectPicker.setHintText(getContext().getResources().getString(AppResources.StringIds.string_hint_select_price));
        setCurrentPrice(text);
    }

    @Override
    public void setControlsEnabled(boolean isActive, boolean isReset) {
        // Only the quantity picker is affected; the price picker keeps its state.
        mQtySelectPicker.setActiveModeAndReset(isActive, isReset);
    }

    @Override
    public void setPriceEnabled(boolean hasUnit) {
        // Sets the unit flag on the quantity picker, not the price picker.
        mQtySelectPicker.setHasUnit(hasUnit);
    }

    /**
     * Shows the price hint text on the price picker and writes the given price into it.
     */
    public void setPriceWithHint(String text) {
        mPriceSelectPicker.setHintText(getContext().getResources().getString(AppResources.StringIds.string_hint_select_price));
        setCurrentPrice(text);
    }

    @Override
    public void setQtyHintText(String hintText) {
        mQtySelectPicker.setHintText(hintText);
    }

    @Override
    public void clearSymbolData() {
        // Only the cached values are cleared; the pickers and the symbol field keep their text
        // until they are set again.
        mSymbolData = null;
        mCurrentQty = "";
        mCurrentPrice = "";
        mPriceType = null;
    }

    //選擇權action

    @Override
    public void onClick(View view) {
        if(view == mLimitButton) {
            // The type switches to LIMIT only when a listener exists. Without one, mPriceType is
            // left unchanged, but reloadLimitPrice still runs.
            if (null != mPriceChangeListener && mPriceType != PriceType.LIMIT) {
                // The check against LIMIT stops repeated clicks from reporting the same type
                // again.
                mPriceType = PriceType.LIMIT;
                mPriceChangeListener.onPriceTypeChanged(PriceType.LIMIT);
            }
            reloadLimitPrice();
        } else if(view == mMarketButton) {
            // The market label is written through setCurrentPrice, so the cache matches the
            // picker; mPriceType is not assigned here directly.
            mPriceSelectPicker.setHasUnit(false);
            setCurrentPrice(getContext().getResources().getString(AppResources.StringIds.string_market_price));
            mPriceSelectPicker.setActiveModeAndReset(true, true);
        }
    }
}
