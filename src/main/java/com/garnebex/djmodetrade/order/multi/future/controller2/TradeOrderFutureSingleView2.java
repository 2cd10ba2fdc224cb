/*
 * Drives a single-order futures entry panel: it inflates its layout, wires the quantity and price
 * pickers, the four price-type buttons, the symbol selector and the account toolbar, and forwards
 * user actions to listeners held in base-class fields. Price edits are sorted into price types by
 * comparing the picker text with the market and market-range label strings. While the numeric
 * keyboard is open, a character typed after such a label replaces the label. The settle state is
 * kept between disableView and enableView so the symbol dock can be redrawn. setParentView must
 * come before disableView, setTabType or getDefaultCond, which use mParentView without a null
 * check.
 */
package com.garnebex.djmodetrade.order.multi.future.controller2;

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
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.defaults.SymbolTradeHelper;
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
import com.garnebex.djmodetrade.order.controller.AbsTradeOrderView2;
import com.garnebex.djmodetrade.order.multi.AbsTradeOrderMultiSubView2;
import com.garnebex.djmodetrade.order.multi.AbsTradeOrderMultiView2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TradeOrderFutureSingleView2 extends AbsTradeOrderMultiSubView2 {

    /**
     * Built from the runtime class, so a subclass logs under its own name.
     */
    private final Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Prefixed to every debug message this view writes.
     */
    private String TAG = this.getClass().getSimpleName();

    /** 五檔價格按鈕 */
    protected XButton mFivePriceButton;

    protected ViewGroup mSettleStateTextViewDock;
    protected ViewGroup mSymbolSelectViewDock;
    protected FieldTextView mSymbolSelectView;
    /**
     * Last state passed to setSettleState. enableView reapplies it, and clearSymbolData sets it to
     * null.
     */
    protected SettleState mSettleState;

    protected XButton mMarketRangeButton; // 區間市價按鈕

    protected UIFontTextView mBailMoneyValueView;   // 逐筆保證金金額
    protected XProgressBar mBailMoneyProgress;  // 逐筆保證金提示進度條
    protected ViewGroup mBailMoneyViewGroup;        // 逐筆保證金提示群組

    /**
     * Set only through setParentView. It receives the tab background and the disable notification,
     * and it supplies the default time-in-force.
     */
    private TradeOrderFutureView2 mParentView;

    public TradeOrderFutureSingleView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {
        // Inflating with this view as the root attaches the layout as its children, so every
        // findViewById below depends on this call coming first.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

        // The same flag applies setEnableValueWithDisableState(true) to the price picker further
        // down, so both pickers are configured alike.
        if (SymbolTradeHelper.isForceClearNoAccountHint()) {
            mQtySelectPicker.setEnableValueWithDisableState(true);
        }

        // 數量選擇
        mQtySelectPicker.setOnValueChangeListener(new XNumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChanged() {
                logger.debug("{}, mQtySelectPicker, onValueChanged, value={}", TAG, mQtySelectPicker.getCurrentValue());
                // The quantity is stored on every change, even before a symbol is loaded. The
                // quantity listener is notified only once mSymbolData is set.
                mCurrentQty = mQtySelectPicker.getCurrentValue();
                if (mSymbolData != null && mSymbolData != null) {
                    if (mQtyChangeListener != null) {
                        mQtyChangeListener.onQtyChanged();
                    }
                }
            }
        });

        if (SymbolTradeHelper.isForceClearNoAccountHint()) {
            mPriceSelectPicker.setEnableValueWithDisableState(true);
        }

        // 價格選擇
        mPriceSelectPicker.setOnValueChangeListener(new XNumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChanged() {
                // Stays null when no symbol is loaded, when the text is empty, or when it is
                // neither label nor numeric. That null is stored in mPriceType and sent to the
                // listener.
                PriceType priceType = null;
                // The raw text is stored as the current price before it is classified, so a
                // non-price text is kept as well.
                mCurrentPrice = mPriceSelectPicker.getCurrentValue();
                String valStr = mPriceSelectPicker.getCurrentValue();
                if (mSymbolData != null) {
                    if (valStr != null && !valStr.equals("") && valStr != null) {
                        // The exact market label is tested before the market-range label and
                        // before the numeric check. Each match also moves the cursor to the end of
                        // the text.
                        if (valStr.equals(getContext().getResources().getString(AppResources.StringIds.string_market_price))) {
                            priceType = PriceType.MARKET;

                            // 使用方向鍵選擇市價後，自動跳到數字的最後
                            mPriceSelectPicker.getNumericEditText().setSelection(mPriceSelectPicker.getNumericEditText().length());

                        } else if (valStr.equals(getContext().getResources().getString(AppResources.StringIds.string_marketrange_price))) {
                            priceType = PriceType.MARKETRANGE;

                            // 使用方向鍵選擇市價後，自動跳到數字的最後
                            mPriceSelectPicker.getNumericEditText().setSelection(mPriceSelectPicker.getNumericEditText().length());

                        } else if (TradeUtil.isNumeric(valStr)) {
                            priceType = PriceType.None;

                            // 游標跳到數字的最後
                            mPriceSelectPicker.getNumericEditText().setSelection(mPriceSelectPicker.getNumericEditText().length());
                        }

                        // 鍵盤顯示中，若在市價文字後方輸入數字，改以該數字作為價格
                        if (TradeKeyboardController.isKeyboardOpen() == true) {
                            // Re-reads the picker text, which is then tested against the
                            // longer-than-label lengths below.
                            String valStrCpy = mPriceSelectPicker.getCurrentValue();

                            // Runs for MARKET, for MARKETRANGE and also for a null type. A plain
                            // numeric entry never reaches the label-replacement logic.
                            if (priceType != PriceType.None) {

                                boolean isUpdate = false;

                                // The market-range test comes first. A text longer than 4
                                // characters that contains the market-range label, or longer than
                                // 2 characters that contains the market label, counts as a label
                                // followed by a typed character. Texts of exactly 4 or 2
                                // characters keep isUpdate false.
                                if ((valStrCpy.length() > 4) && valStrCpy.contains(getContext().getResources().getString(AppResources.StringIds.string_marketrange_price))) {
                                    isUpdate = true;
                                } else if ((valStrCpy.length() == 4) && valStrCpy.contains(getContext().getResources().getString(AppResources.StringIds.string_marketrange_price))) {
                                    isUpdate = false;
                                } else if ((valStrCpy.length() > 2) && valStrCpy.contains(getContext().getResources().getString(AppResources.StringIds.string_market_price))) {
                                    isUpdate = true;

                                } else if ((valStrCpy.length() == 2) && valStrCpy.contains(getContext().getResources().getString(AppResources.StringIds.string_market_price))) {
                                    isUpdate = false;
                                }

                                // Logs the re-read text and the replacement decision.
                                logger.debug("{}, onValueChanged, valStr={}, isUpdate={}", TAG, valStrCpy, isUpdate);

                                // 更新插入價格條件
                                if (isUpdate == true) {

                                    // 重置市場狀態
                                    priceType = PriceType.None;

                                    // 取得最後一個輸入值
                                    valStrCpy = valStrCpy.substring(valStrCpy.length() - 1);

                                    // Shows the unit and writes the single character through
                                    // setCurrentPrice, which updates both mCurrentPrice and the
                                    // picker. The cursor is then moved behind it.
                                    mPriceSelectPicker.setUnitAndValueVisibility(true, false);
                                    setCurrentPrice(valStrCpy);
                                    mPriceSelectPicker.getNumericEditText().setSelection(mPriceSelectPicker.getNumericEditText().length());
                                }
                            }
                        }
                    }
                }

                // Overwritten on every change event, including with null. The onClick handler
                // later compares against this value.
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
                // Records whether the price text is being edited.
                mIsPricePickerEdit = hasFocus;

                // Gaining focus hides the progress indicator. isOrderReady reads that indicator,
                // so an order is not ready while the price is being edited.
                if (hasFocus) {
                    // 關閉委託功能
                    setPriceLoading(false);
                }
            }
        });
        mQtySelectPicker.setOnEditClickListener(new XNumberPicker.OnEditClickListener() {
            @Override
            public void onEditClick(XNumberPicker view, NumericEditText v) {
                // The quantity keyboard is opened without an anchor view.
                openNumericKeyboard(TradeKeyboardConstants.KeyboardType.KEYBOARD_NUMERIC, v, null);
            }
        });
        mPriceSelectPicker.setOnEditClickListener(new XNumberPicker.OnEditClickListener() {
            @Override
            public void onEditClick(XNumberPicker view, NumericEditText v) {
                // The price keyboard gets the five-price button as its third argument, the same
                // button onClick passes for the five-price keyboard.
                openNumericKeyboard(TradeKeyboardConstants.KeyboardType.KEYBOARD_NUMERIC, v, mFivePriceButton);
            }
        });
        mQtySelectPicker.setOnIncreaseClickListener(new XNumberPicker.OnIncreaseClickListener() {
            @Override
            public void onIncrease() {
                // Stepping is left to the quantity listener. Without a listener the arrows do
                // nothing here.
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
                // As with quantity, price stepping is delegated. A missing listener makes the
                // arrows do nothing.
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

        // Also sets the initial Normal settle state, so mSettleState is not null after initView.
        initSymbolField();

        // All four price-type buttons share one pressed drawable. Their clicks are routed to this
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

    private void initSymbolField() {

        // Sets a multi-line field before any symbol text is written into it.
        mSymbolSelectView.setField(new MultipleLineTextField());

        setSettleState(SettleState.Normal);
    }

    /**
     * The state is kept so enableView can redraw it after disableView has replaced the dock
     * background. It may be null after clearSymbolData.
     */
    public void setSettleState(SettleState state) {
        mSettleState = state;
        // The background depends on the state and on the enabled picker button color.
        Drawable doorViewBackground = TradeViewHelper.settleBackground(getContext(), state, AppResources.ColorIds.color_xnumberpicker_button_enable_color);
        // setBackground exists from API 16. Older platforms use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            mSymbolSelectViewDock.setBackground(doorViewBackground);
        } else {
            mSymbolSelectViewDock.setBackgroundDrawable(doorViewBackground);
        }

        TextView settleView = TradeViewHelper.settleView(getContext(), state);
        // Clearing first keeps at most one settle label in the dock. When settleView returns null,
        // the dock is left empty.
        mSettleStateTextViewDock.removeAllViews();
        if(settleView != null) {
            mSettleStateTextViewDock.addView(settleView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

    }

    @Override
    public void enableView() {
        logger.debug("TRACE_BUG_198, recoveryAllViewState");
        // Runs the base enable before this view restores its own widgets.
        super.enableView();

        mSymbolSelectView.setEnabled(true);
        // Reapplies the saved state to replace the disabled dock background set by disableView.
        setSettleState(mSettleState);

        // The price picker becomes active only when a symbol is loaded.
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

        mSymbolSelectView.setEnabled(false);

        // Only the dock background is swapped. mSettleState is left unchanged so enableView can
        // restore it.
        Drawable doorDrawable = ViewUtils.getDrawable(getContext(), AppResources.DrawableIds.bg_widget_xnumberpicker_text_disable);
        if (Build.VERSION.SDK_INT >= 16) {
            mSymbolSelectViewDock.setBackground(doorDrawable);
        } else {
            mSymbolSelectViewDock.setBackgroundDrawable(doorDrawable);
        }

        // The quantity picker is made inactive. The arguments go to setActiveMode in the order
        // active, reset, allow.
        setQtyActiveMode(false, true, false);

        mLimitButton.setEnabled(false);
        mMarketButton.setEnabled(false);

        mMarketRangeButton.setEnabled(false);
        mFivePriceButton.setEnabled(false);

        setPriceActiveMode(false, false);
        // Informs the parent that the single-order tab for the current side is now disabled.
        mParentView.updateView(false, mTabType, AbsTradeOrderMultiView2.OrderMode.SINGLE);
    }

    @Override
    protected void resetView() {
        // 設定市價狀態
        setMarketEnabled(false);

        // 設定數字選取狀態
        setControlsEnabled(false, false);

        // 還原報價按鈕
        setLimitMode(false);
    }

    public void setParentView(TradeOrderFutureView2 parentView) {
        mParentView = parentView;
    }

    @Override
    public void setMarketEnabled(boolean visible) {

        // true always enables all four buttons. false enables them only when a symbol is loaded,
        // so they are disabled only for false with no symbol.
        if (!visible) {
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
    public void setOnSelectSymbolClickListener(final AbsTradeOrderView2.SymbolSelectClickListener listener) {
        // The click handler reads this field at click time, so a later call replaces the target.
        // It passes this view as the source.
        mSelectSymbolClickListener = listener;

        mSymbolSelectView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mSelectSymbolClickListener != null) {
                    mSelectSymbolClickListener.onSymbolSelected(TradeOrderFutureSingleView2.this);
                }
            }
        });
    }

    @Override
    public void updateSymbolInfo(String symbol, String name, SettleState state) {
        // Writes the symbol straight into the field. invalidate() then asks for a redraw so the
        // new text appears.
        mSymbolSelectView.getField().value = symbol;
        mSymbolSelectView.invalidate();

        setSettleState(state);
    }

    @Override
    public void loadDefaults() {
        // Both methods only recolor the symbol field: false here and true in showPriceSelector,
        // each with the Normal state.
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
    public void setLimitMode(boolean active) {
        // The second argument is always true, so every mode change also resets the picker.
        mPriceSelectPicker.setActiveModeAndReset(active,true);
    }

    public void setPriceActiveMode(boolean active, boolean reset) {
        mPriceSelectPicker.setActiveMode(active, true, reset);
    }

    /**
     * INVISIBLE keeps the margin group's layout space, while setInfoProgressVisible uses GONE and
     * collapses the progress bar.
     */
    @Override
    public void setPriceEnabled(boolean show) {
        if (show) {
            // Hiding uses INVISIBLE rather than GONE, so the surrounding layout does not shift.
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

    /**
     * The string is shown as the per-order margin value.
     */
    @Override
    public void refreshInfoValue(String value) {
        logger.debug("{}, refreshInfoValue, value={}", TAG, value);
        mBailMoneyValueView.setText(value);
    }

    public void setTabType(OrderSide tabType) {
        mTabType = tabType;
        // Only buy and sell change the parent's tab background. Any other side is stored without a
        // visual change.
        if (tabType == OrderSide.B) {
            mParentView.setTabBackground(AppResources.DrawableIds.style_buytab_background);
        } else if (tabType == OrderSide.S) {
            mParentView.setTabBackground(AppResources.DrawableIds.style_selltab_background);
        }
    }

    public void initAccountView() {
        logger.debug("{}, initAccountView", TAG);
        mAccountSpinner.setToolbarStyle(TradeQueryToolbarView.ToolbarStyle.STYLE_WHITE);
        mAccountSpinner.initView();
        // Spinner changes are reported with isActive false, while the toolbar button reports true.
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
        // The return value says whether a futures account exists for this tab.
        boolean hasTabAccount = mAccountSpinner.setAccountType(AccountType.Future);    // 設定帳號類型
        mAccountSpinner.setAccountType(AccountType.Future);

        // Pulls the spinner's selection only when an account exists and none has been chosen yet.
        if (hasTabAccount) {
            if (mSelectAccount == null) {
                updateSelectedAccount(false);
            }
        }
    }

    @Override
    public void showNoAccount() {
        mAccountSpinner.showNoAccountHint(true);

        if (mAccountChangeListener != null) {
            mAccountChangeListener.onAccountCheckedChanged(false);
        }
    }

    private void updateSelectedAccount(boolean isActive) {
        if (mAccountSpinner != null) {
            TradeAccount account = mAccountSpinner.getSelectedAccount();

            // Compared by reference, so the listener fires only when the selected object actually
            // changes. A spinner that is not set up yet is ignored.
            if (mSelectAccount != account) {
                mSelectAccount = account;

                if (mAccountChangeListener != null) {
                    mAccountChangeListener.onAccountCheckedChanged(isActive);
                }
            }
        }
    }

    @Override
    public void setSelectAccount(TradeAccount account) {
        // Passing the account already selected does nothing. Otherwise the spinner is synced and
        // the listener is told with isActive false.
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

    public TimeInForce getDefaultCond() {
        return mParentView.getDefaultCond();
    }

    @Override
    public String getCurrentPrice() {
        logger.debug("{}, getCurrentPrice, mPrice={}", TAG, mCurrentPrice);
        return mCurrentPrice;
    }

    @Override
    public void setCurrentPrice(String price) {
        logger.debug("{}, setCurrentPrice, mPrice={}", TAG, price);
        mCurrentPrice = price;
        mPriceSelectPicker.setCurrentValue(price);
    }

    @Override
    public void refreshPrice() {
        mPriceSelectPicker.setUnitAndValueVisibility(true, false);
    }

    @Override
    public boolean isValidPrice(String price) {

        // Only a numeric text or an exact label is accepted. A label with extra characters, as
        // handled in the change listener, returns false.
        if (TradeUtil.isNumeric(price) ||
                price.equals(getContext().getResources().getString(AppResources.StringIds.string_market_price)) ||
                price.equals(getContext().getResources().getString(AppResources.StringIds.string_marketrange_price))) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void setCurrentQty(String val) {
        // The value -1 is mapped to an empty quantity. Any other value, including 0, is shown as
        // given, and val must be non-null.
        if (val.equals(String.valueOf(-1))) {
            mCurrentQty = "";
        } else {
            mCurrentQty = val;
        }
        mQtySelectPicker.setCurrentValue(mCurrentQty);
    }

    /**
     * The progress indicator's visibility doubles as the order-ready flag; isOrderReady reads it
     * back.
     */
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
        // Restores the select-price hint, then asks the limit-price listener to supply the price.
        mPriceSelectPicker.setHintText(getContext().getResources().getString(AppResources.StringIds.string_hint_select_price));
        if (mLimitPriceClickListener != null) {
            mLimitPriceClickListener.onLimitPriceClick();
        }
    }

    public void setPriceAndHint(String price) {
        // Uses the same hint as reloadLimitPrice but writes the price directly instead of asking
        // the listener.
        mPriceSelectPicker.setHintText(getContext().getResources().getString(AppResources.StringIds.string_hint_select_price));
        setCurrentPrice(price);
    }

    @Override
    public void setControlsEnabled(boolean visible, boolean reset) {
        // The parameter named visible sets the quantity picker's active mode.
        mQtySelectPicker.setActiveModeAndReset(visible, reset);
    }

    public void setQtyActiveMode(boolean active, boolean reset, boolean allow) {
        mQtySelectPicker.setActiveMode(active, reset, allow);
    }

    @Override
    public void setQtyEnabled(boolean visible) {
        // Only toggles whether the quantity picker shows its unit.
        mQtySelectPicker.setHasUnit(visible);
    }

    @Override
    public void setQtyHintText(String hintText) {
        mQtySelectPicker.setHintText(hintText);
    }

    @Override
    public void clearSymbolData() {
        // Resets only the stored values. The widgets keep their text until they are set again.
        mSymbolData = null;
        mSettleState = null;
        mCurrentQty = "";
        mCurrentPrice = "";
        mPriceType = null;
    }

    @Override
    public void onClick(View v) {
        // The listener is only told when the type actually changes. The hint reset and limit
        // callback in reloadLimitPrice run on every click.
        if (v == mLimitButton) {
            if (mPriceChangeListener != null) {
                if (mPriceType != PriceType.LIMIT) {
                    mPriceType = PriceType.LIMIT;
                    mPriceChangeListener.onPriceTypeChanged(PriceType.LIMIT);
                }
            }
            mIsLimitBtnClicked = true;
            reloadLimitPrice();
        } else if (v == mMarketButton) {
            // Hides the unit, puts the market label into the picker, then activates and resets it.
            // mPriceType is not assigned in this branch.
            mPriceSelectPicker.setHasUnit(false);
            setCurrentPrice(getContext().getResources().getString(AppResources.StringIds.string_market_price));
            mPriceSelectPicker.setActiveModeAndReset(true,true);
        } else if (v == mMarketRangeButton) {
            // Same steps as the market branch, but with the market-range label.
            mPriceSelectPicker.setHasUnit(false);
            setCurrentPrice(getContext().getResources().getString(AppResources.StringIds.string_marketrange_price));
            mPriceSelectPicker.setActiveModeAndReset(true,true);

        } else if (v == mFivePriceButton) {
            // Opens the five-price keyboard on the price edit text, anchored to the clicked
            // button.
            openNumericKeyboard(TradeKeyboardConstants.KeyboardType.KEYBOARD_FIVE_PRICE, mPriceSelectPicker.getNumericEditText(), v);
        }
    }

}
