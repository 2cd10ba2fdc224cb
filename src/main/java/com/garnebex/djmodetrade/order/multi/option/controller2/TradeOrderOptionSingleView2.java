/*
 * Builds the single-order options entry panel, wiring a quantity picker, a price picker, four
 * price-type buttons, a symbol field and an account toolbar to listeners inherited from the
 * multi-order base view. initView must run first: it inflates the layout, looks up every widget
 * and attaches the handlers that copy picker text into mCurrentQty and mCurrentPrice and derive
 * mPriceType from the price text. Later calls from the controller set symbol, account, price and
 * quantity state and switch the widgets between enabled and disabled looks. mParentView must be
 * supplied through setParentView before updateTabType or disableView run, because both call into
 * it without a null check.
 */
package com.garnebex.djmodetrade.order.multi.option.controller2;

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
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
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
import com.garnebex.djmodetrade.order.multi.AbsTradeOrderMultiSubView2;
import com.garnebex.djmodetrade.order.multi.AbsTradeOrderMultiView2;
import com.garnebex.djmodetrade.order.controller.AbsTradeOrderView2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TradeOrderOptionSingleView2 extends AbsTradeOrderMultiSubView2 {

    private final Logger logger = LoggerFactory.getLogger( getClass() );
    /**
     * Simple class name, used as the first argument of every debug log line so entries from this
     * panel can be told apart.
     */
    private String TAG = getClass().getSimpleName();

    protected XButton mMarketRangeButton;
    protected XButton mFivePriceButton;
    protected ViewGroup mSymbolSelectViewDock;
    protected FieldTextView mSymbolSelectView;
    protected XProgressBar mPremiumProgress;
    protected UIFontTextView mPremiumLabelView;
    protected UIFontTextView mPremiumValueView;
    protected ViewGroup mPremiumViewGroup;
    /**
     * Last settle state applied to the symbol field, kept so enableView can restore the same
     * background and label after disableView replaced them.
     */
    protected SettleState mSettleState;
    /**
     * Container for the optional settle-state label; applySettleState empties it and adds at most
     * one label.
     */
    protected ViewGroup mSettleStateTextViewDock;

    public TradeOrderOptionSingleView2(Context context, AttributeSet attrs ) {
        super(context, attrs );
    }

    @Override
    protected void initView() {

        // Inflating with this as the root attaches the layout directly to this view, so every
        // later findViewById on rootView finds children of this panel.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate( AppResources.LayoutIds.layout_trade_order_option_tab_content_single, this );

        mAccountSpinner = (TradeQueryToolbarView ) rootView.findViewById(AppResources.IdRes.id_tradebar_combobox_account);
        mSymbolSelectViewDock = (ViewGroup) rootView.findViewById(AppResources.IdRes.id_tradebar_symbolselect_dock);
        mSymbolSelectView = (FieldTextView) rootView.findViewById(AppResources.IdRes.id_tradebar_symbolselect_textview);
        mSettleStateTextViewDock = (ViewGroup) rootView.findViewById(AppResources.IdRes.id_select_symbol_control_settle_text_dock);
        mQtySelectPicker = (XNumberPicker) rootView.findViewById(AppResources.IdRes.id_tradebar_qtyselect_picker);
        mLimitButton = (XButton) rootView.findViewById(AppResources.IdRes.id_tradebar_option_btn_limit_price);
        mMarketButton = (XButton) rootView.findViewById(AppResources.IdRes.id_tradebar_option_btn_market_price);
        mMarketRangeButton = (XButton) rootView.findViewById(AppResources.IdRes.id_tradebar_option_btn_marketrange_price);
        mFivePriceButton = (XButton) rootView.findViewById(AppResources.IdRes.id_tradebar_option_btn_five_price);
        mPriceSelectPicker = (XNumberPicker) rootView.findViewById(AppResources.IdRes.id_tradebar_priceselect_btn);

        mPremiumViewGroup = (ViewGroup) rootView.findViewById(AppResources.IdRes.id_tradebar_premium_group);
        mPremiumLabelView = (UIFontTextView) rootView.findViewById(AppResources.IdRes.id_tradebar_premium_label);
        mPremiumValueView = (UIFontTextView) rootView.findViewById(AppResources.IdRes.id_tradebar_premium_value);
        mPremiumProgress = (XProgressBar) rootView.findViewById(AppResources.IdRes.id_tradebar_premium_progress);

        // When the helper's flag is set, the picker is told to keep showing its value while
        // disabled; this is done before the listeners are attached.
        if (SymbolTradeHelper.isForceClearNoAccountHint() == true) {
            mQtySelectPicker.setEnableValueWithDisableState(true);
        }
        mQtySelectPicker.setOnValueChangeListener(new XNumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChanged() {
                logger.debug("{}, {}, onValueChanged, value={}", TAG, "mQtySelectPicker",mQtySelectPicker.getCurrentValue());
                // The quantity string is recorded on every change, but mQtyChangeListener is only
                // told when a symbol is loaded, so edits made before a symbol is chosen stay
                // silent.
                mCurrentQty = mQtySelectPicker.getCurrentValue();
                if(mSymbolData != null && mQtyChangeListener != null) {
                    mQtyChangeListener.onQtyChanged();
                }
            }
        });

        if (SymbolTradeHelper.isForceClearNoAccountHint() == true) {
            mPriceSelectPicker.setEnableValueWithDisableState(true);
        }
        mPriceSelectPicker.setOnValueChangeListener(new XNumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChanged() {

                // mCurrentPrice mirrors the raw picker text, including a price-type label; the
                // type derived below is stored separately in mPriceType.
                mCurrentPrice = mPriceSelectPicker.getCurrentValue();
                String valStr= mPriceSelectPicker.getCurrentValue();

                // Stays null when no symbol is loaded, the text is empty, or the text is neither a
                // known label nor numeric; that null is still stored and sent to
                // mPriceChangeListener at the end.
                PriceType selectPriceType = null;
                // 當USER有輸入商品，並且輸入的值不等於空值時
                if(mSymbolData != null && valStr != null&& !valStr.equals(""))
                {
                    if (valStr != null) {
                        // Label texts are compared with equals, so the text must match the
                        // resource string exactly; in each recognised case the cursor is moved to
                        // the end of the edit text.
                        if (valStr.equals(getContext().getResources().getString(AppResources.StringIds.string_market_price))) {
                            selectPriceType = PriceType.MARKET;
                            mPriceSelectPicker.getNumericEditText().setSelection(mPriceSelectPicker.getNumericEditText().length());
                        } else if (valStr.equals(getContext().getResources().getString(AppResources.StringIds.string_marketrange_price))) {
                            selectPriceType = PriceType.MARKETRANGE;
                            mPriceSelectPicker.getNumericEditText().setSelection(mPriceSelectPicker.getNumericEditText().length());
                        } else if (TradeUtil.isNumeric(valStr)) {
                            selectPriceType = PriceType.None;
                            mPriceSelectPicker.getNumericEditText().setSelection(mPriceSelectPicker.getNumericEditText().length());
                        }

                        //-- 當輸入鍵盤是開著的，處理輸入後不會去除預設值的問題
                        if (TradeKeyboardController.isKeyboardOpen()) {
                            String valueStr = mPriceSelectPicker.getCurrentValue();
                            // Only runs while the type is not None, which includes null: text that
                            // still holds a price-type label plus extra characters no longer
                            // equals the label exactly, so none of the branches above matched.
                            if (selectPriceType != PriceType.None) {
                                boolean isUpdate = false;
                                // The range label is checked before the market label, so text
                                // containing the range label is judged by the range thresholds of
                                // 4 and 2 characters first; text at exactly the threshold length
                                // leaves isUpdate false.
                                if (valueStr.length() > 4 && valueStr.contains(getContext().getResources().getString(AppResources.StringIds.string_marketrange_price))) {
                                    isUpdate = true;
                                } else if (valueStr.length() == 4 && valueStr.contains(getContext().getResources().getString(AppResources.StringIds.string_marketrange_price))) {
                                    isUpdate = false;
                                } else if (valueStr.length() > 2 && valueStr.contains(getContext().getResources().getString(AppResources.StringIds.string_market_price))) {
                                    isUpdate = true;
                                } else if (valueStr.length() == 2 && valueStr.contains(getContext().getResources().getString(AppResources.StringIds.string_market_price))) {
                                    isUpdate = false;
                                }
                                logger.debug("{}, onValueChanged, valStr={}, isUpdate={}", TAG, valueStr, isUpdate);
                                if (isUpdate) {
                                    selectPriceType = PriceType.None;
                                    // Only the last character survives; for example, if the text
                                    // is the market label followed by a typed 7, it is longer than
                                    // 2 and contains the label, so it is cut to 7 and treated as a
                                    // numeric price.
                                    valueStr = valueStr.substring(valueStr.length() - 1);

                                    mPriceSelectPicker.setUnitAndValueVisibility(true, false);
                                    setCurrentPrice(valueStr);
                                    mPriceSelectPicker.getNumericEditText().setSelection(mPriceSelectPicker.getNumericEditText().length());
                                }
                            }
                        }
                    }
                }

                // Assigned and reported on every change, even when the type did not change, so
                // listeners must tolerate repeated and null notifications.
                mPriceType = selectPriceType;
                if (mPriceChangeListener !=null) {
                    mPriceChangeListener.onPriceTypeChanged(mPriceType);
                }
            }
        });

        mPriceSelectPicker.setOnValueFocusChangeListener(new XNumberPicker.OnValueFocusChangeListener() {

            @Override
            public void onFocusChanged(boolean hasFocus) {
                logger.debug("{}, mPriceSelectPicker onValueFocusChanged, hasFocus={}", TAG, hasFocus);

                // Records whether the price is being edited; gaining focus also hides the price
                // loading indicator.
                mIsPricePickerEdit = hasFocus;
                if(hasFocus)
                    setPriceLoading(false);
            }
        });

        mQtySelectPicker.setOnEditClickListener(new XNumberPicker.OnEditClickListener() {
            @Override
            public void onEditClick(XNumberPicker picker, NumericEditText edit) {
                // The quantity keyboard is opened with no companion view, while the price keyboard
                // below is given mFivePriceButton.
                openNumericKeyboard(TradeKeyboardConstants.KeyboardType.KEYBOARD_NUMERIC, edit, null);
            }
        });

        mPriceSelectPicker.setOnEditClickListener(new XNumberPicker.OnEditClickListener() {
            @Override
            public void onEditClick(XNumberPicker picker, NumericEditText edit) {
                openNumericKeyboard(TradeKeyboardConstants.KeyboardType.KEYBOARD_NUMERIC, edit, mFivePriceButton);
            }
        });

        mQtySelectPicker.setOnIncreaseClickListener(new XNumberPicker.OnIncreaseClickListener() {
            @Override
            public void onIncrease() {

                // This handler changes no value itself; stepping is left to
                // mQtySelectClickListener, so with no listener set it does nothing here.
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
                // Same delegation as for quantity: price steps are handled by
                // mPriceSelectClickListener.
                if (mPriceSelectClickListener != null) {
                    mPriceSelectClickListener.onPriceUp();
                }

            }
        });

        mPriceSelectPicker.setOnDecreaseClickListener(new XNumberPicker.OnDecreaseClickListener() {
            @Override
            public void onDecrease() {

                if(mPriceSelectClickListener != null)
                {
                    mPriceSelectClickListener.onPriceDown();
                }

            }
        });

        // Runs before the button setup, so the symbol field has its field object and a Normal
        // settle background as soon as initView returns.
        initSymbolSelectView();

        // All four price-type buttons share one pressed drawable and send clicks to this view's
        // onClick, which tells them apart by reference.
        mLimitButton.setPressedDrawable(getContext().getResources().getDrawable(AppResources.DrawableIds.bg_tradebar_stock_subview_button), true, false);
        mLimitButton.setOnClickListener(this);
        mMarketButton.setPressedDrawable(getContext().getResources().getDrawable(AppResources.DrawableIds.bg_tradebar_stock_subview_button), true, false);
        mMarketButton.setOnClickListener(this);
        mMarketRangeButton.setPressedDrawable(getContext().getResources().getDrawable(AppResources.DrawableIds.bg_tradebar_stock_subview_button), true, false);
        mMarketRangeButton.setOnClickListener(this);
        mFivePriceButton.setPressedDrawable(getContext().getResources().getDrawable(AppResources.DrawableIds.bg_tradebar_stock_subview_button), true, false);
        mFivePriceButton.setOnClickListener(this);
    }

    private TradeOrderOptionView2 mParentView;

    private void initSymbolSelectView()
    {
        // A fresh MultipleLineTextField is installed here; updateSymbolInfo, loadDefaults and
        // showPriceSelector all write into it through getField and rely on this having run.
        mSymbolSelectView.setField(new MultipleLineTextField());

        applySettleState(SettleState.Normal);
    }

    private void applySettleState( SettleState settleState ) {

        // Stored before any drawing so enableView can later reapply the same state.
        mSettleState = settleState;

        // Re-enables the symbol field on every call, which also undoes the disabling done in
        // disableView.
        mSymbolSelectView.setEnabled( true );

        Drawable settleBackground = TradeViewHelper.settleBackground( getContext(), settleState,  AppResources.ColorIds.color_xnumberpicker_button_enable_color );
        // setBackground exists only from API 16; older platforms use the deprecated
        // setBackgroundDrawable with the same drawable.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ) {
            mSymbolSelectViewDock.setBackground( settleBackground );
        } else {
            mSymbolSelectViewDock.setBackgroundDrawable( settleBackground );
        }

        TextView settleView = TradeViewHelper.settleView( getContext(), settleState );
        // Emptying the dock first means repeated calls never stack several settle labels; a null
        // view from the helper leaves the dock empty.
        mSettleStateTextViewDock.removeAllViews();
        if( settleView != null ) {
            mSettleStateTextViewDock
                    .addView( settleView, new ViewGroup.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT ) );
        }
    }

    @Override
    protected void resetView() {
        // Together these leave quantity inactive without clearing it and put the price picker into
        // inactive mode with a reset.
        setMarketEnabled(false);
        setControlsEnabled(false, false);
        setLimitMode(false);
    }

    /**
     * Must be called before updateTabType or disableView, both of which use mParentView directly.
     */
    public void setParentView(TradeOrderOptionView2 parentView) {
        this.mParentView = parentView;
    }

    @Override
    public void setMarketEnabled(boolean enabled) {
        // With false, all four buttons are still enabled while a symbol is loaded; only without a
        // symbol does false turn them off, and true always turns them on.
        if(!enabled){
            if(mSymbolData != null){
                mLimitButton.setEnabled(true);
                mMarketButton.setEnabled(true);
                mMarketRangeButton.setEnabled(true);
                mFivePriceButton.setEnabled(true);
            }else{
                mLimitButton.setEnabled(enabled);
                mMarketButton.setEnabled(enabled);
                mMarketRangeButton.setEnabled(enabled);
                mFivePriceButton.setEnabled(enabled);
            }
        }else{
            mLimitButton.setEnabled(enabled);
            mMarketButton.setEnabled(enabled);
            mMarketRangeButton.setEnabled(enabled);
            mFivePriceButton.setEnabled(enabled);
        }

    }



    @Override
    public void setOnSelectSymbolClickListener(AbsTradeOrderView2.SymbolSelectClickListener selectSymbolClickListener) {
        // The click handler reads mSelectSymbolClickListener when the click happens, so setting it
        // to null later silences clicks without removing the handler.
        mSelectSymbolClickListener = selectSymbolClickListener;

        mSymbolSelectView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View button) {

                if(mSelectSymbolClickListener != null)
                {
                    mSelectSymbolClickListener.onSymbolSelected(TradeOrderOptionSingleView2.this);
                }
            }
        });
    }

    @Override
    public void updateSymbolInfo(String symbol, String symbolName, SettleState settleState) {
        // The field value is written directly, so invalidate is needed to redraw the text; only
        // the symbol code is shown and the settle state is reapplied afterwards.
        mSymbolSelectView.getField().value = symbol;
        mSymbolSelectView.invalidate();
        applySettleState(settleState);
    }

    @Override
    public void loadDefaults() {
        // Only the optional colour of the symbol field changes, taken from getSymbolNameColor with
        // false and a Normal settle state.
        mSymbolSelectView.getField().setOptionalColor(getSymbolNameColor(false, SettleState.Normal));
    }

    @Override
    public void showPriceSelector() {
        // Like loadDefaults but with true; it only recolours the symbol field and does not touch
        // the price picker.
        mSymbolSelectView.getField().setOptionalColor(getSymbolNameColor(true, SettleState.Normal));
    }

    @Override
    public void setPriceHintText(String hintText) {
        mPriceSelectPicker.setHintText( hintText );
    }

    @Override
    public void setLimitMode(boolean enabled) {
        // Activates or deactivates the price picker and always resets its value.
        mPriceSelectPicker.setActiveModeAndReset( enabled, true );
    }

    public void setPriceEnabledFlags( boolean enabled, boolean resetValue ) {
        // Unlike setLimitMode, the caller decides whether the value is reset, which lets
        // disableView freeze the price without clearing it.
        mPriceSelectPicker.setActiveMode( enabled, true, resetValue );
    }

    @Override
    public void setQtyEnabled(boolean visible) {

        // Drives the premium group, not the quantity picker; INVISIBLE keeps the group's space so
        // the layout does not shift when it is hidden.
        if(visible)
        {
            mPremiumViewGroup.setVisibility(View.VISIBLE);
        }
        else{
            mPremiumViewGroup.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void setInfoProgressVisible(boolean visible) {

        if(visible)
        {
            // GONE removes the premium progress bar's space.
            mPremiumProgress.setVisibility(View.VISIBLE);
        }
        else{
            mPremiumProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void refreshInfoValue(String value) {

        // Shows the value string exactly as given.
        mPremiumValueView.setText(value);
    }

    public void updateTabType(OrderSide tabType)
    {
        // The side is stored before the branches, so an OrderSide other than B or S is recorded
        // while the label and background stay as they were.
        this.mTabType = tabType;

        if(mTabType== OrderSide.B)
        {
            mPremiumLabelView.setText( getContext().getResources().getString( AppResources.StringIds.string_premium) );
            // A buy tab labels the value as premium and a sell tab as margin, and each also
            // switches the parent's tab background.
            mParentView.setTabContentBackground( AppResources.DrawableIds.style_buytab_background);
        }
        else if(mTabType==OrderSide.S)
        {
            mPremiumLabelView.setText(getContext().getResources().getString( AppResources.StringIds.string_bailmoney));
            mParentView.setTabContentBackground( AppResources.DrawableIds.style_selltab_background);
        }
    }

    public void initAccountView() {
        logger.debug("{}, initAccountView", TAG);

        // 設置 account toolbar 模式
        mAccountSpinner.setToolbarStyle(TradeQueryToolbarView.ToolbarStyle.STYLE_WHITE);
        // The style is set before initView so the toolbar is built in the white style.
        mAccountSpinner.initView();
        mAccountSpinner.setOnAccountChangeListener(new TradeQueryToolbarView.AccountChangeListener() {
            @Override
            public void onAccountChanged() {
                // A spinner selection change reports keepReservedValue false, while the toolbar
                // button reports true.
                updateAccountFromSpinner(false);
            }
        });
        mAccountSpinner.setOnButtonClickListener(new TradeQueryToolbarView.ButtonClickListener() {
            @Override
            public void onButtonClick() {
                updateAccountFromSpinner(true);
            }
        });

        // Only when an account is available and none has been chosen yet is the spinner's
        // selection pulled in, so an account set earlier through setSelectAccount is not
        // overwritten here.
        boolean accountAvailable = mAccountSpinner.setAccountType( AccountType.Future );
        mAccountSpinner.setAccountType( AccountType.Future );
        if (accountAvailable && mSelectAccount == null) {
            updateAccountFromSpinner(false);
        }
    }

    @Override
    public void showNoAccount() {
        // The listener is told with false, the same flag used for a plain account change.
        mAccountSpinner.showNoAccountHint(true);
        if (mAccountChangeListener != null) {
            mAccountChangeListener.onAccountCheckedChanged(false);
        }
    }

    private void updateAccountFromSpinner(boolean keepReservedValue) {
        if (mAccountSpinner != null) {
            TradeAccount account = mAccountSpinner.getSelectedAccount();
            // Accounts are compared by reference, and the listener only fires when the selected
            // object actually changes; a null spinner makes this a no-op.
            if (mSelectAccount != account) {
                mSelectAccount = account;
                if (mAccountChangeListener != null) {
                    mAccountChangeListener.onAccountCheckedChanged(keepReservedValue);
                }
            }
        }
    }

    @Override
    public void setSelectAccount(TradeAccount mAcc) {

        // Compared by reference; on a change the spinner is updated and the listener notified with
        // keepReservedValue false, and passing the current account does nothing.
        if(mAcc!=mSelectAccount)
        {
            this.mSelectAccount = mAcc;
            mAccountSpinner.setSelectedTradeAccount(mAcc);

            if(this.mAccountChangeListener!=null)
            {
                this.mAccountChangeListener.onAccountCheckedChanged(false);
            }
        }
    }

    @Override
    public String getCurrentQty() {
        // May be empty after setCurrentQty received -1 or after clearSymbolData.
        return mCurrentQty;
    }

    public AccountType getAccountType() {
        return mAccountSpinner.getAccountType();
    }

    @Override
    public String getCurrentPrice() {

        // Holds raw picker text, so it can be a price-type label rather than a number.
        return mCurrentPrice;
    }

    @Override
    public void setCurrentPrice(String price) {

        // The field is set before the picker, so the value-change listener, if the picker reports
        // the change, overwrites it with the same text.
        mCurrentPrice = price;

        mPriceSelectPicker.setCurrentValue(price);
    }


    @Override
    public void refreshPrice() {
        // Shows the unit and hides the value, the same call used when a label is replaced by a
        // typed digit.
        mPriceSelectPicker.setUnitAndValueVisibility(true,false);
    }

    @Override
    public boolean isValidPrice(String priceStr) {
        // A price is accepted when it is numeric or equals the market or market-range label
        // exactly; a label with trailing characters is rejected.
        if( TradeUtil.isNumeric(priceStr)
                || priceStr.equals(getContext().getResources().getString( AppResources.StringIds.string_market_price))
                || priceStr.equals(getContext().getResources().getString(AppResources.StringIds.string_marketrange_price)))
            return true;

        return false;
    }

    @Override
    public void enableView() {

        logger.debug("TRACE_BUG_198, recoveryAllViewState");

        // The base class runs first; this view then restores the symbol field and the settle
        // background that disableView replaced.
        super.enableView();
        mSymbolSelectView.setEnabled(true);
        applySettleState( mSettleState );

        // The price picker is activated and reset only when a symbol is loaded; otherwise it is
        // deactivated and reset.
        if(mSymbolData != null){
            this.setLimitMode(true);
        }else{
            this.setLimitMode(false);
        }
    }

    @Override
    public void disableView() {

        super.disableView();
        mSymbolSelectView.setEnabled( false );
        // The settle background is replaced by a fixed disabled drawable; mSettleState is kept so
        // enableView can restore it.
        Drawable disableSettleBackground = ViewUtils.getDrawable( getContext(), AppResources.DrawableIds.bg_widget_xnumberpicker_text_disable );
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ) {
            mSymbolSelectViewDock.setBackground( disableSettleBackground );
        } else {
            mSymbolSelectViewDock.setBackgroundDrawable( disableSettleBackground );
        }

        // Quantity stays visible with its unit and keeps its value; setPriceEnabledFlags below
        // likewise keeps the price.
        this.setQtyControlsState(false, true, false);
        mLimitButton.setEnabled(false);
        mMarketButton.setEnabled(false);
        mMarketRangeButton.setEnabled(false);
        mFivePriceButton.setEnabled(false);
        setPriceEnabledFlags(false, false);
        // Reports the disabled state to the parent in SINGLE order mode with the current tab side;
        // mParentView must already be set.
        mParentView.updateView( false, mTabType, AbsTradeOrderMultiView2.OrderMode.SINGLE);
    }

    @Override
    public void setCurrentQty(String qtyStr) {

        // qtyStr must not be null, since equals is called on it; the string -1 clears the value,
        // for example -1 gives an empty quantity while 5 is stored and shown as 5.
        if(qtyStr.equals(String.valueOf(-1)))
            mCurrentQty ="";
        else
            mCurrentQty =qtyStr;

        mQtySelectPicker.setCurrentValue(mCurrentQty);
    }

    @Override
    public void setPriceLoading(boolean loading) {
        // Shows or hides the progress indicator inside the price picker.
        mPriceSelectPicker.setProgressVisible(loading);
    }

    @Override
    public boolean isOrderReady() {
        // Readiness is read from the progress indicator's visibility, which setPriceLoading
        // controls.
        return mPriceSelectPicker.isProgressVisible();
    }


    @Override
    public void reloadLimitPrice() {

        // The hint is reset before the listener runs, so a listener that supplies a new price can
        // replace it.
        mPriceSelectPicker.setHintText(getContext().getResources().getString(AppResources.StringIds.string_hint_select_price));

        if (mLimitPriceClickListener!=null) {
            mLimitPriceClickListener.onLimitPriceClick();
        }
    }

    /**
     * Sets the select-price hint, then writes whatever string is passed as symbolCode as the
     * current price through setCurrentPrice.
     */
    public void setPriceWithHint(String symbolCode) {
        mPriceSelectPicker.setHintText(getContext().getResources().getString(AppResources.StringIds.string_hint_select_price));

        this.setCurrentPrice(symbolCode);
    }

    @Override
    public void setControlsEnabled(boolean enabled, boolean resetValue) {
        // Acts only on the quantity picker; price activation is handled by setLimitMode and
        // setPriceEnabledFlags.
        mQtySelectPicker.setActiveModeAndReset( enabled, resetValue);
    }

    public void setQtyControlsState( boolean enabled, boolean hasUnit, boolean resetValue ) {
        mQtySelectPicker.setActiveMode( enabled, hasUnit, resetValue );
    }

    @Override
    public void setPriceEnabled(boolean isMarket) {

        // Changes only whether the quantity picker shows its unit; the price picker is untouched.
        mQtySelectPicker.setHasUnit(isMarket);
    }

    @Override
    public void setQtyHintText(String hintText) {

        mQtySelectPicker.setHintText(hintText);
    }

    @Override
    public void clearSymbolData() {

        // Only fields are cleared; the pickers and symbol field keep showing their old text until
        // they are set again.
        mSymbolData = null;
        mSettleState = null;
        mCurrentQty="";
        mCurrentPrice="";
        mPriceType = null;
    }

    @Override
    public void onClick(View view) {

        if(view==mLimitButton)
        {
            // With no price listener set, mPriceType is not changed to LIMIT either; with one set,
            // it is notified only when the type really changes.
            if(mPriceChangeListener!=null && mPriceType!=PriceType.LIMIT)
            {
                mPriceType= PriceType.LIMIT;
                mPriceChangeListener.onPriceTypeChanged(mPriceType);
            }

            // The flag is set even when the type was already LIMIT, so reloadLimitPrice and the
            // limit-price callback run on every click.
            mIsLimitBtnClicked = true;

            reloadLimitPrice();


        } else if(view == mMarketButton) {

            // The unit is hidden, the market label is written as the price and the picker is
            // activated; the value-change listener maps this exact label text to PriceType.MARKET.
            mPriceSelectPicker.setHasUnit(false);
            setCurrentPrice(getContext().getResources().getString(AppResources.StringIds.string_market_price));
            mPriceSelectPicker.setActiveModeAndReset(true, true);
        } else if(view == mMarketRangeButton) {

            mPriceSelectPicker.setHasUnit(false);
            // Same sequence with the market-range label, which the value-change listener maps to
            // PriceType.MARKETRANGE.
            setCurrentPrice(getContext().getResources().getString(AppResources.StringIds.string_marketrange_price));
            mPriceSelectPicker.setActiveModeAndReset(true, true);
        } else if (view == mFivePriceButton) {

            // Opens the five-price keyboard on the price picker's edit text and passes the clicked
            // button, the same button the price edit click passes.
            openNumericKeyboard(TradeKeyboardConstants.KeyboardType.KEYBOARD_FIVE_PRICE, mPriceSelectPicker.getNumericEditText(), view);
        }
    }
}
