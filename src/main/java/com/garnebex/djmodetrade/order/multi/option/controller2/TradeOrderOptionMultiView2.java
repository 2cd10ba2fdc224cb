/*
 * Implements the option panel of a multi-order tab: it inflates its layout, wires the account
 * toolbar, symbol field, quantity and price pickers and the limit/market buttons, and forwards
 * user actions to listeners held in base-class fields. Picker edits write the shared fields
 * mCurrentQty, mCurrentPrice and mPriceType, which the getters and the base class read back. The
 * price type becomes MARKET when the text is exactly the localized market label, None when it is
 * numeric, and LIMIT only through the limit button. setParentView has to run before resetView,
 * setTabType or disableView, because those dereference mParentView.
 */
package com.garnebex.djmodetrade.order.multi.option.controller2;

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
import com.garnebex.djcoretrade.defaults.SymbolTradeHelper;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoreview.trade.widget.TradeKeyboardController;
import com.garnebex.djcoreview.trade.widget.TradeKeyboardConstants;
import com.garnebex.djcoreview.trade.widget.TradeQueryToolbarView;
import com.garnebex.djcoreview.view.draw.Alignment;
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

/**
 * view of options in multi order
 */
public class TradeOrderOptionMultiView2 extends AbsTradeOrderMultiSubView2 {

	/**
	 * Created per runtime class, so a subclass logs under its own name.
	 */
	private final Logger logger = LoggerFactory.getLogger(this.getClass());

	/**
	 * Simple name of the runtime class, used as a prefix in every debug message here.
	 */
	private String TAG = this.getClass().getSimpleName();

	/**
	 * Container around the symbol field; enableView and disableView toggle it together with the
	 * field.
	 */
	protected ViewGroup mSymbolSelectViewDock;
    protected FieldTextView mSymbolSelectView;
    /**
     * Premium row: setTabType picks its label per side, and setQtyEnabled shows or hides the whole
     * group.
     */
    protected ViewGroup mPremiumViewGroup;
    protected UIFontTextView mPremiumLabelView;
    protected UIFontTextView mPremiumValueView;
    protected XProgressBar mPremiumProgress;

	/**
	 * Stays null until setParentView; setTabType (for B or S) and disableView dereference it.
	 */
	private TradeOrderOptionView2 mParentView;
	
	public TradeOrderOptionMultiView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void initView() {
        
        LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as root attaches the inflated children to this view, which is what lets the
        // findViewById lookups below resolve.
        inflater.inflate(AppResources.LayoutIds.layout_trade_order_option_tab_content_multi, this);

        mAccountSpinner = (TradeQueryToolbarView) findViewById(AppResources.IdRes.id_tradebar_combobox_account);
        mSymbolSelectViewDock = (ViewGroup) findViewById(AppResources.IdRes.id_tradebar_symbolselect_view_dock);
        mSymbolSelectView = (FieldTextView) findViewById(AppResources.IdRes.id_tradebar_symbolselect_view);
        mQtySelectPicker = (XNumberPicker) findViewById(AppResources.IdRes.id_tradebar_qtyselect_picker);
        mLimitButton = (XButton) findViewById(AppResources.IdRes.id_tradebar_option_btn_limit_price);
        mMarketButton = (XButton) findViewById(AppResources.IdRes.id_tradebar_option_btn_market_price);
        mPriceSelectPicker = (XNumberPicker)findViewById(AppResources.IdRes.id_tradebar_priceselect_btn);
        mPremiumViewGroup = (ViewGroup) findViewById(AppResources.IdRes.id_tradebar_premium_group);
        mPremiumLabelView = (UIFontTextView) findViewById(AppResources.IdRes.id_tradebar_premium_label);
        mPremiumValueView = (UIFontTextView) findViewById(AppResources.IdRes.id_tradebar_premium_value);
        mPremiumProgress = (XProgressBar) findViewById(AppResources.IdRes.id_tradebar_premium_progress);

        // updateSymbolInfo, loadDefaults and showPriceSelector all work through getField(), so
        // they rely on the field set here.
        initSymbolSelectField();

        // The same helper flag governs both pickers; when it is set, each is switched into
        // setEnableValueWithDisableState mode.
        if (SymbolTradeHelper.isForceClearNoAccountHint()) {
            mQtySelectPicker.setEnableValueWithDisableState(true);
        }
        mQtySelectPicker.setOnValueChangeListener(new XNumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChanged() {
                // The raw picker text is stored before the listener runs, so a listener calling
                // getCurrentQty sees the new value.
                mCurrentQty = mQtySelectPicker.getCurrentValue();

                if(mQtyChangeListener != null)
                    mQtyChangeListener.onQtyChanged();
            }
        });

        if (SymbolTradeHelper.isForceClearNoAccountHint()) {
            mPriceSelectPicker.setEnableValueWithDisableState(true);
        }
        mPriceSelectPicker.setOnValueChangeListener(new XNumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChanged() {

                // Holds the text exactly as shown, including the market label or a partial entry,
                // before it is classified below.
                mCurrentPrice = mPriceSelectPicker.getCurrentValue();

                //-- 忽略掉非數字與市價 -- //

                String valStr = mPriceSelectPicker.getCurrentValue();

                // Stays null when no symbol is loaded, the text is empty, or it is neither the
                // market label nor numeric; the listener then receives null.
                PriceType priceType = null;

                if(mSymbolData != null && valStr != null && !valStr.equals("") && valStr != null) {
                    // Exact string match against the localized resource, so the label with
                    // anything appended falls through to the numeric test.
                    if(valStr.equals(getContext().getResources().getString(AppResources.StringIds.string_market_price))) {
                        //-- 市價 --//

                        priceType = PriceType.MARKET;
                        // Moves the cursor to the end of the text so further typing appends.
                        mPriceSelectPicker.getNumericEditText().setSelection(mPriceSelectPicker.getNumericEditText().length());

                    } else if (TradeUtil.isNumeric(valStr)){
                        priceType = PriceType.None;
                        mPriceSelectPicker.getNumericEditText().setSelection(mPriceSelectPicker.getNumericEditText().length());
                    }

                    // while the keyboard is open, text typed after the market price keeps only its last character as the price
                    if(TradeKeyboardController.isKeyboardOpen()) {

                        String val = mPriceSelectPicker.getCurrentValue();
                        boolean isUpdate = false;
                        // Only text that did not parse as numeric is checked for a leftover market
                        // label.
                        if(priceType != PriceType.None) {
                            // Example: the label followed by a typed 7 is longer than two
                            // characters and still contains the label, so it qualifies.
                            if (val.length() > 2 && val.contains(getContext().getResources().getString(AppResources.StringIds.string_market_price))) {
                                isUpdate = true;
                            } else if (val.length() == 2) {
                                if (val.contains(getContext().getResources().getString(AppResources.StringIds.string_market_price))) {

                                }
                            }
                        }
                        logger.debug("{}, onValueChanged, valStr={}, isUpdate={}", TAG, val, isUpdate);
                        if(isUpdate) {
                            priceType = PriceType.None;
                            // Only the final character survives, so the label followed by 7
                            // becomes the price 7; after that the text is numeric and later
                            // keystrokes take the None branch above.
                            String minute = val.substring(val.length() - 1);
                            // Same picker call that refreshPrice makes.
                            mPriceSelectPicker.setUnitAndValueVisibility(true, false);
                            setCurrentPrice(minute);
                            mPriceSelectPicker.getNumericEditText().setSelection(mPriceSelectPicker.getNumericEditText().length());
                        }
                    }
                }

                //-- 忽略掉非數字與市價 -- //

                mPriceType = priceType;

                if (mPriceChangeListener != null)
                    mPriceChangeListener.onPriceTypeChanged(priceType);
            }
        });
        mPriceSelectPicker.setOnValueFocusChangeListener(new XNumberPicker.OnValueFocusChangeListener(){

            @Override
            public void onFocusChanged(boolean isFocusChanged) {
                logger.debug("{}, mPriceSelectPicker onValueFocusChanged, hasFocus={}", TAG, isFocusChanged);
                // Focus is mirrored into mIsPricePickerEdit; gaining focus also hides the loading
                // spinner, which makes isOrderReady return false.
                mIsPricePickerEdit = isFocusChanged;
                if(isFocusChanged) {
                    setPriceLoading(false);
                }
            }
        });

        mQtySelectPicker.setOnEditClickListener(new XNumberPicker.OnEditClickListener() {
            @Override
            public void onEditClick(XNumberPicker picker, NumericEditText editText) {
                // The quantity keyboard gets no companion view, while the price keyboard below is
                // given mLimitButton.
                openNumericKeyboard(TradeKeyboardConstants.KeyboardType.KEYBOARD_NUMERIC, editText, null);
            }
        });

        mPriceSelectPicker.setOnEditClickListener(new XNumberPicker.OnEditClickListener() {
            @Override
            public void onEditClick(XNumberPicker picker, NumericEditText editText) {
                openNumericKeyboard(TradeKeyboardConstants.KeyboardType.KEYBOARD_NUMERIC, editText, mLimitButton);
            }
        });

        // The picker value is not stepped here; the step is left to mQtySelectClickListener, and
        // with none set the tap does nothing.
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

        // As with quantity, the price step is delegated entirely to mPriceSelectClickListener.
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

        // Both buttons share one pressed background and route clicks to this view's onClick.
        mLimitButton.setPressedDrawable(this.getContext().getResources().
                getDrawable(AppResources.DrawableIds.bg_tradebar_stock_subview_button), true, false);
        mLimitButton.setOnClickListener(this);

        mMarketButton.setPressedDrawable(this.getContext().getResources().
                getDrawable(AppResources.DrawableIds.bg_tradebar_stock_subview_button), true, false);
        mMarketButton.setOnClickListener(this);
	}

    private void initSymbolSelectField() {
        mSymbolSelectView.setField(new MultipleLineTextField());
    }

    @Override
    protected void resetView() {
        setTabType(OrderSide.B);
        setMarketEnabled(false);
        setControlsEnabled(false, false);
		setLimitMode(false);
    }

	public void setParentView(TradeOrderOptionView2 orderView) {
		mParentView = orderView;
	}

	@Override
	public void setMarketEnabled(boolean enabled) {

        // Passing false does not force a disable: the buttons stay usable while a symbol is loaded
        // and are disabled only without one.
        if (!enabled) {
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
	public void setOnSelectSymbolClickListener(
			AbsTradeOrderView2.SymbolSelectClickListener lis) {
		// The listener is kept in a field and a new click handler is installed on every call; the
		// handler reads the field at click time.
		mSelectSymbolClickListener = lis;

		mSymbolSelectView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(mSelectSymbolClickListener != null) {
					mSelectSymbolClickListener.onSymbolSelected(this);
				}
			}
		});
	}

	@Override
	public void updateSymbolInfo(String productName, String symbolChtName,
			SettleState settleState) {

		// Only productName is used; symbolChtName and settleState are ignored, and a null name
		// keeps the previous text.
		if(productName != null) {
			mSymbolSelectView.getField().value = productName;
			// The value is written straight into the field object, so an explicit redraw is needed
			// to show it.
			mSymbolSelectView.invalidate();
        }
	}

	@Override
	public void loadDefaults() {
		// Left alignment with the name color; showPriceSelector switches to centered text with the
		// hint color.
		mSymbolSelectView.setHAlignment(Alignment.HorizontalAlignment.LEFT);
		mSymbolSelectView.getField().setOptionalColor(AppResources.ColorIds.color_TRA_OptionMSymblName);
	}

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
    public void setLimitMode(boolean enabled) {
        // Resetting variant; setPricePickerEnabled changes the mode without a reset.
        mPriceSelectPicker.setActiveModeAndReset(enabled, true);
    }

    public void setPricePickerEnabled(boolean enabled, boolean enabled2) {
        mPriceSelectPicker.setActiveMode(enabled, true, enabled2);
    }

	@Override
	public void setQtyEnabled(boolean enabled) {
        if (enabled) {
            // INVISIBLE keeps the row's layout space, while the progress bar below uses GONE and
            // frees it.
            mPremiumViewGroup.setVisibility(VISIBLE);
        } else {
            mPremiumViewGroup.setVisibility(INVISIBLE);
        }
	}

	@Override
	public void setInfoProgressVisible(boolean visible) {
        if (visible) {
            mPremiumProgress.setVisibility(VISIBLE);
        } else {
            mPremiumProgress.setVisibility(GONE);
        }
	}

	@Override
	public void refreshInfoValue(String value) {

        logger.debug("{}, refreshInfoValue, value={}", TAG, value);

        mPremiumValueView.setText(value);
	}
	
	/**
	 * The parameter shadows the field, hence this. Sides other than B and S only store the value,
	 * leaving label and background unchanged.
	 */
	public void setTabType(OrderSide mTabType) {
		this.mTabType = mTabType;
		
		if(mTabType == OrderSide.B) {
			
			mPremiumLabelView.setText(getContext().getResources().getString(AppResources.StringIds.string_premium));

            mParentView.setTabContentBackground(AppResources.DrawableIds.style_buytab_background);

        } else if(mTabType == OrderSide.S) {

			mPremiumLabelView.setText(getContext().getResources().getString(AppResources.StringIds.string_bailmoney));

            mParentView.setTabContentBackground(AppResources.DrawableIds.style_selltab_background);
		}
	}

    public void initAccountView() {
        logger.debug("{}, initAccountView", TAG);
        // The style is applied and the toolbar initialized before the listeners are attached and
        // the account type is set.
        mAccountSpinner.setToolbarStyle(TradeQueryToolbarView.ToolbarStyle.STYLE_WHITE);
        mAccountSpinner.initView();
        mAccountSpinner.setOnAccountChangeListener(new TradeQueryToolbarView.AccountChangeListener() {
            @Override
            public void onAccountChanged() {
                // Selection changes and button clicks share one path and differ only in the flag
                // passed to the listener.
                updateSelectedAccount(false);
            }
        });
        mAccountSpinner.setOnButtonClickListener(new TradeQueryToolbarView.ButtonClickListener() {
            @Override
            public void onButtonClick() {
                updateSelectedAccount(true);
            }
        });

        boolean isScuccess = mAccountSpinner.setAccountType(AccountType.Future);

        mAccountSpinner.setAccountType(AccountType.Future);

        // An account is adopted from the spinner only when the type switch reports success and
        // none is selected yet.
        if(isScuccess) {
            if (mSelectAccount == null) {
                updateSelectedAccount(false);
            }
        }

        logger.debug("{}, initAccountView, mSelectAccount={}", TAG, mSelectAccount);
    }

    @Override
    public void showNoAccount() {

        // Shows the hint and notifies with false without clearing mSelectAccount.
        mAccountSpinner.showNoAccountHint(true);

        if (mAccountChangeListener != null)
            mAccountChangeListener.onAccountCheckedChanged(false);
    }

    private void updateSelectedAccount(boolean enentByClick) {
        if(mAccountSpinner != null) {
            TradeAccount selectedAccount = mAccountSpinner.getSelectedAccount();
            // Reference comparison: the listener fires only when the spinner returns a different
            // object, and the click flag is passed through unchanged.
            if(mSelectAccount != selectedAccount) {
                mSelectAccount = selectedAccount;
                if(mAccountChangeListener != null)
                    mAccountChangeListener.onAccountCheckedChanged(enentByClick);
            }
        }
    }

    @Override
    public void setSelectAccount(TradeAccount account) {
        // A null account is ignored, so this method cannot clear the selection.
        if (account == null)
            return;

        if (account != mSelectAccount) {
            mSelectAccount = account;
            // The spinner is updated before the listener runs, so the listener sees a consistent
            // selection.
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
        mPriceSelectPicker.setCurrentValue(mCurrentPrice);
    }

    @Override
    public void refreshPrice() {
        mPriceSelectPicker.setUnitAndValueVisibility(true, false);
    }

    @Override
    public void setPriceLoading(boolean loading) {
        // isOrderReady reads this same progress visibility back.
        mPriceSelectPicker.setProgressVisible(loading);
    }

    /**
     * Readiness is the price picker's progress visibility, which setPriceLoading controls and
     * price focus turns off.
     */
    @Override
    public boolean isOrderReady() {
        return mPriceSelectPicker.isProgressVisible();
    }

    @Override
    public boolean isValidPrice(String _price) {

        logger.debug("{}, isValidPrice, mPrice={}", TAG, _price);

        // Accepts a numeric string or the exact market label and rejects anything else.
        if(TradeUtil.isNumeric(_price)) {

            return true;
        } else {
            if(_price.equals(getContext().getResources().getString(AppResources.StringIds.string_market_price))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void enableView() {
        super.enableView();

        mSymbolSelectView.setEnabled(true);
        mSymbolSelectViewDock.setEnabled(true);

        // After the base class enables its controls, the price picker is activated only when a
        // symbol is loaded.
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

        // Unlike enableView, this also disables the quantity picker, both buttons and the price
        // picker, then has the parent refresh in MULTI mode for the current side.
        mSymbolSelectView.setEnabled(false);
        mSymbolSelectViewDock.setEnabled(false);

        setQtyPickerEnabled(false, true, false);
        mLimitButton.setEnabled(false);
        mMarketButton.setEnabled(false);
        setPricePickerEnabled(false, false);
        mParentView.updateView(false, mTabType, AbsTradeOrderMultiView2.OrderMode.MULTI);
    }

    @Override
    public void setCurrentQty(String qty) {

        // Example: "-1" is stored and shown as an empty string; any other text is kept as-is. A
        // null qty throws NullPointerException.
        if(qty.equals(String.valueOf(-1))) {
            mCurrentQty = "";
        } else {
            mCurrentQty = qty;
        }
        mQtySelectPicker.setCurrentValue(mCurrentQty);
    }

    @Override
    public void reloadLimitPrice() {

        // Restores the select-price hint, then asks mLimitPriceClickListener to supply the limit
        // price.
        mPriceSelectPicker.setHintText(getContext().getResources().getString(AppResources.StringIds.string_hint_select_price));

        if(mLimitPriceClickListener != null) {
            mLimitPriceClickListener.onLimitPriceClick();
        }
    }

    public void setPriceWithHint(String price) {
        // Same hint as reloadLimitPrice, but the price is set directly and no listener is called.
        mPriceSelectPicker.setHintText(getContext().getResources().getString(AppResources.StringIds.string_hint_select_price));

        setCurrentPrice(price);
    }

    @Override
    public void setControlsEnabled(boolean enabled, boolean enabled2) {
        // Only the quantity picker is affected; the price picker is driven by setLimitMode and
        // setPricePickerEnabled.
        mQtySelectPicker.setActiveModeAndReset(enabled, enabled2);
    }

    public void setQtyPickerEnabled(boolean enabled, boolean enabled2, boolean enabled3) {
        mQtySelectPicker.setActiveMode(enabled, enabled2, enabled3);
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
        // Only the fields are cleared and the picker texts stay as they are; with mSymbolData
        // null, setMarketEnabled(false) and enableView then disable the price controls.
        mSymbolData = null;
        mCurrentQty = mCurrentPrice = "";
        mPriceType = null;
    }

    @Override
    public void onClick(View view) {

        if(view == mLimitButton) {
            if(mPriceChangeListener != null) {
                // Notifies only on an actual change to LIMIT, and only when a listener exists;
                // without one, mPriceType is left unchanged.
                if(mPriceType != PriceType.LIMIT) {
                    mPriceType = PriceType.LIMIT;
                    mPriceChangeListener.onPriceTypeChanged(PriceType.LIMIT);
                }
            }

            // The flag is raised before reloadLimitPrice asks the listener for a price.
            mIsLimitBtnClicked = true;
            reloadLimitPrice();
        } else if (view == mMarketButton) {

            // The unit is dropped and the text set to the market label; mPriceType is not set here
            // directly, unlike the limit branch.
            mPriceSelectPicker.setHasUnit(false);
            setCurrentPrice(getContext().getResources().getString(AppResources.StringIds.string_market_price));
            mPriceSelectPicker.setActiveModeAndReset(true, true);
        }
    }
}
