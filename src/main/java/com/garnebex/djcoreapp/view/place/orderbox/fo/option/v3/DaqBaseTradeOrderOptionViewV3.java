/*
 * Drives an option order-entry panel. It wires quantity and price pickers, a five-price keyboard,
 * an OT tab bar and a symbol selector, and turns their events into onChange calls that carry
 * ChangeType value maps built by mPresenter. Symbol changes go through changeSymbolData, which may
 * first wait on a quote-ID lookup and resume in handleSymbolInfoUpdate once onTradeRequestData
 * delivers symbol info. Price, quantity, side and OT changes call refreshTradeState, which
 * debounces a CostRequestTask on a main-looper Handler; the cost text comes back through
 * onTradeRequestData and is shown in the trade info row. Parameters handed in through
 * onTradeParamsChanged are held as price, quantity and cond values and applied when the symbol
 * query is applied.
 */
package com.garnebex.djcoreapp.view.place.orderbox.fo.option.v3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.model.DataCategory;
import com.garnebex.djcore.data.model.SymbolInfo;
import com.garnebex.djcore.data.quote.QuoteService;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcore.util.userlogger.UserLogConstants;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.view.place.orderbox.DaqAbsTradeOrderViewV2;
import com.garnebex.djcoreapp.view.place.orderbox.widget.DJTitleTabBar;
import com.garnebex.djcoreapp.view.place.widget.AbsBaseTradeOrderConfirmView;
import com.garnebex.djcoreapp.view.place.widget.ConfirmSymbolStyle;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.dataagent.base.SimpleSymbolInfo;
import com.garnebex.djcoretrade.dataagent.price.QuoteFields;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djcoretrade.data.order2.OrderEntry;
import com.garnebex.djcoretrade.defaults.TradeFieldId;
import com.garnebex.djcoretrade.defaults.TradePageHolder;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.event.EventType;
import com.garnebex.djcoretrade.response.PairLotSizeResult;
import com.garnebex.djcoretrade.response.QtyItem;
import com.garnebex.djcoretrade.response.StrResult;
import com.garnebex.djcoreview.trade.symbolselect.state.SymbolSelection;
import com.garnebex.djcoreview.trade.symbolselect.state.SymbolSelectionData;
import com.garnebex.djcoreview.trade.symbolselect.widget.controller.AbstractSymbolSelect;
import com.garnebex.djcoreview.trade.widget.TradeKeyboardConstants;
import com.garnebex.djcoreview.widget.XProgressBar;
import com.garnebex.djcoreview.widget.chekablebutton.DJRadioGroup;
import com.garnebex.djcoreview.widget.controls.XNumberPicker;
import com.garnebex.djcoreview.widget.dialog.ActionSheet;
import com.garnebex.djcoreview.widget.fivepricekeyboard.FivePriceInfo;
import com.garnebex.djcoreview.widget.fivepricekeyboard.FivePriceWidget;
import com.garnebex.djcoreview.widget.fivepricekeyboard.FlashPlaceWidget;
import com.garnebex.djcoreview.widget.numerickeyboard.NumericEditText;
import com.garnebex.djcoreview.widget.tab.DJTabBar;
import com.garnebex.djmodetrade2.AppResIds;
import com.garnebex.djmodetrade2.TradeInfoType;
import com.garnebex.djmodetrade2.TradeViewHelper;
import com.garnebex.djmodetrade2.presenter.ChangeType;
import com.garnebex.djmodetrade2.presenter.info.OrderInfo;
import com.garnebex.djmodetrade2.presenter.info.OrderQtyInfo;
import com.garnebex.djmodetrade2.view.TradeOrderConfirmViewV2;
import com.garnebex.djmodetrade2.view.ViewEventListener;
import com.garnebex.djmodetrade2.view.model.ViewResult;
import com.garnebex.djmodetrade2.view.model.ViewStateItem;
import com.garnebex.djmodetrade2.view.model.ViewStateItemGroup;
import com.garnebex.djmodetrade2.widget.TradeOrderFOSelectSymbolControl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class DaqBaseTradeOrderOptionViewV3 extends DaqAbsTradeOrderViewV2 implements ActionSheet.OnItemClickListener, TradeOrderFOSelectSymbolControl.SymbolBoxLauncher {
    private static final Logger logger = LoggerFactory.getLogger(DaqBaseTradeOrderOptionViewV3.class);
    protected DJTitleTabBar mOTTabBar;
    protected View mViewCond;
    protected View mCondIcon;
    protected TextView mTvCond;
    protected View mLLTradeInfoContainer;
    protected TextView mTvTradeInfoLabel;
    protected TextView mTvTradeInfoValue;
    protected XProgressBar mTvTradeInfoProgress;
    protected XNumberPicker mQtySelectPicker;
    protected XNumberPicker mPriceSelectPicker;
    protected FlashPlaceWidget mTradeFivePriceKeyboard;
    protected DJRadioGroup mRgOT;
    protected List<ViewStateItem> mOTList = new ArrayList<>();
    /**
     * Cond picker items. onItemClick2 indexes this list with a 1-based position, and
     * refreshCondText matches entries on item.value.
     */
    protected Vector<ViewStateItem> mCondList;
    protected boolean mIsLimitButtonClicked = false;
    protected boolean mIsTradePriceDataDirty = false;
    /**
     * Set by onRequestPriceClick and cleared by resetPriceState.
     */
    protected boolean mIsPriceSelectNeedUpdate = false;
    /**
     * Set when the price type resolves to LIMIT; cleared when the type becomes null and by
     * resetPriceState.
     */
    protected boolean mIsPriceUpdate = false;

    protected TradeOrderFOSelectSymbolControl mTradeBarSymbolSelectControl;
    protected TextView mRequestPriceBtn;

    /**
     * Created on the main looper in initTradeOrderSettings. startCostTask and cancelCostTask post
     * to it and remove from it, so cost tasks run on the UI thread and need this handler to exist
     * first.
     */
    protected Handler mHandler;
    /**
     * Copied from each incoming SymbolQuery in prepareSymbolData and stamped onto queries built by
     * createSymbolData, so a query rebuilt from looked-up symbol info keeps the list ID it came
     * with.
     */
    protected String mListID;
    /**
     * A forced refreshTradeState sets this, and onError clears it once a cost result is shown.
     * While it is false, canRequestCost refuses to schedule, so unforced refreshes reuse the shown
     * cost.
     */
    protected boolean isCostDirty = true;
    /**
     * Turns true after the first positive lot size accepted in onTradeIdResult, and is passed back
     * into getLotSizeString for later results.
     */
    protected boolean mIsLotSizeUpdate = false;
    protected boolean isSymbolInfoDataDirty = true;
    /**
     * Non-empty while a quote-ID lookup started by prepareSymbolData is pending.
     * handleSymbolInfoUpdate matches incoming symbol IDs against it and empties it on a match.
     */
    protected String mSymbolQuoteID = "";
    /**
     * onRequestPriceClick turns this off before it asks for a fresh price.
     */
    protected boolean isTradePriceUpdateWithSetting = true;

    protected SymbolSelection mOptionMSymbolData;
    protected SymbolSelectionData mOptionSymbolData;
    protected AbstractSymbolSelect mSelectBoxHandler;
    /**
     * Set when handed-in params carry a numeric price, so handleSymbolInfoUpdate only redraws the
     * symbol view and requests no price that would replace it. onRequestPriceClick clears it.
     */
    protected boolean mForceNoUpdatePriceUI = false;

    /**
     * The one pending cost task; startCostTask cancels any previous task before it creates a new
     * one.
     */
    private CostRequestTask mCostTsk;
    private DataCategory mGroupCategory;
    private String mLocalSymId;

    public DaqBaseTradeOrderOptionViewV3(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    protected abstract void clearTradeData();

    protected abstract int getLayoutRes();

    protected void onInitialized() {
    }

    @Override
    protected void initView() {
        this.mInflater.inflate(getLayoutRes(), this);
        this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        this.setOrientation(LinearLayout.VERTICAL);
        this.mOTTabBar = this.findViewById(AppResources.IdRes.id_ot_tabbar);
        this.mViewCond = this.findViewById(AppResIds.Ids.id_cond_container);
        this.mCondIcon = this.findViewById(AppResIds.Ids.id_id_tradebar_cond_icon);
        this.mTvCond = this.findViewById(AppResIds.Ids.id_tv_cond);
        this.mLLTradeInfoContainer = this.findViewById(AppResIds.Ids.id_ll_trade_info_container);
        this.mTvTradeInfoLabel = this.findViewById(AppResIds.Ids.id_tv_trade_info_label);
        this.mTvTradeInfoValue = this.findViewById(AppResIds.Ids.id_tv_trade_info_value);
        this.mTvTradeInfoProgress = this.findViewById(AppResIds.Ids.id_tradebar_info_calcstock_progress);
        this.mQtySelectPicker = this.findViewById(AppResIds.Ids.id_trade_bar_qty_select_picker);
        this.mPriceSelectPicker = this.findViewById(AppResIds.Ids.id_trade_bar_price_select_btn);
        // The picker setups dereference mQtySelectPicker and mPriceSelectPicker, so the two
        // lookups above must run first. setupFivePriceKeyboard and setupRequestPriceButton look up
        // their own views.
        this.setupFivePriceKeyboard();
        this.setupQtyPicker();
        this.setupPricePicker();
        this.setupRequestPriceButton();
        this.mTradeBarSymbolSelectControl = findViewById(AppResIds.Ids.id_trade_bar_symbol_select_control);
        this.mTradeBarSymbolSelectControl.setTradeSymbolBoxLauncher(this);
        this.mTradeBarSymbolSelectControl.addBsListener(new TradeOrderFOSelectSymbolControl.BsChangeListener() {
            @Override
            public void onBsChanged(OrderSide bsType) {
                // Usage is logged only when the side actually switches. The side is still applied,
                // an onChange is sent and the cost refresh is forced even when the same side is
                // reported again.
                if (bsType != DaqBaseTradeOrderOptionViewV3.this.mBSType) {
                    if (TradeViewHelper.isBuyAction(bsType)) {
                        DaqBaseTradeOrderOptionViewV3.this.reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_BUY_CLICK.getValue(), null);
                    } else if (TradeViewHelper.isSellAction(bsType)) {
                        DaqBaseTradeOrderOptionViewV3.this.reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_SELL_CLICK.getValue(), null);
                    }
                }
                DaqBaseTradeOrderOptionViewV3.this.setBSType(bsType);
                DaqBaseTradeOrderOptionViewV3.this.onChange(ChangeType.BS_CHANGE, null);
                DaqBaseTradeOrderOptionViewV3.this.refreshTradeState(true);
            }
        });
        // mTT is fixed to F_OPTION. It goes into quantity-limit requests, TDate updates and
        // OrderQtyInfo, and updateQtyLimit ignores limits whose code maps to any other product
        // type.
        this.mTT = ProductType.F_OPTION;
    }

    protected void showTradeInfoProgressBar(boolean bVisible) {
        logger.debug("TRACE_COST, showTradeInfoProgressBar, visible={}", bVisible);
        if (bVisible) {
            this.mTvTradeInfoProgress.setVisibility(VISIBLE);
        } else {
            this.mTvTradeInfoProgress.setVisibility(GONE);
        }
    }

    @Override
    public void onAccountChanged(boolean bTrading, TradeAccount tradeAccount) {
        // Runs the base account handling before it refreshes the cost text and forces a new cost
        // task.
        super.onAccountChanged(bTrading, tradeAccount);
        this.refreshTradeInfo();
        this.refreshTradeState(true);
    }

    @Override
    public void setIQuoteService(QuoteService quoteService) {
        super.setIQuoteService(quoteService);
        // The keyboard is null after onRelease, so the service is forwarded only while it exists;
        // the same holds for the symbol service below.
        if (this.mTradeFivePriceKeyboard != null) {
            this.mTradeFivePriceKeyboard.setQuoteService(quoteService);
        }

    }

    @Override
    public void setISymbolService(DataManager iSymbol) {
        super.setISymbolService(iSymbol);
        if (this.mTradeFivePriceKeyboard != null) {
            this.mTradeFivePriceKeyboard.setSymbolService(iSymbol);
        }

    }

    protected void setupFivePriceKeyboard() {
        this.mTradeFivePriceKeyboard = this.findViewById(AppResIds.Ids.id_trade_five_price);
        this.mTradeFivePriceKeyboard.setTradeInfo(this.mTradeType);
        this.mTradeFivePriceKeyboard.setKeyboardEventCallback(new FivePriceWidget.FivePriceWidgetListener() {
            @Override
            public void onPriceSelected(FivePriceInfo fivePriceInfo) {
                // A tapped price level becomes a PRICE_BUTTON_CLICK change whose price parameter
                // pairs the level's price type with its price.
                Map<TradeFieldId, Vector<Object>> changeValues = DaqBaseTradeOrderOptionViewV3.this.mPresenter.buildViewItemMap(ChangeType.PRICE_BUTTON_CLICK);
                DaqBaseTradeOrderOptionViewV3.this.addPriceParam(changeValues, new Pair2(fivePriceInfo.getPriceType(), fivePriceInfo.getPrice()));
                DaqBaseTradeOrderOptionViewV3.this.onChange(ChangeType.PRICE_BUTTON_CLICK, changeValues);
            }

            @Override
            public void onTradingChanged(boolean bOpened) {
                // Only non-OptionM panels react, and only when trading opens. post puts fullScroll
                // on the view's message queue, so it runs after the current event has been
                // handled.
                if (com.garnebex.djcore.data.trade.ProductType.OptionM != DaqBaseTradeOrderOptionViewV3.this.mTradeType && bOpened) {
                    if (DaqBaseTradeOrderOptionViewV3.this.mOuterScrollView == null) {
                        return;
                    }

                    DaqBaseTradeOrderOptionViewV3.this.mOuterScrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            DaqBaseTradeOrderOptionViewV3.this.mOuterScrollView.fullScroll(130);
                        }
                    });
                }

            }
        });
        this.mTradeFivePriceKeyboard.setFlashPlaceButtonClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flash place needs a selected symbol. The flag stays true until the host fires
                // the ViewEventListener, which clears it and replays any pending trade params
                // through saveTradeParams.
                if (DaqBaseTradeOrderOptionViewV3.this.mSymbolID != null) {
                    DaqBaseTradeOrderOptionViewV3.this.mIsFlashPlaceOpened = true;
                    DaqBaseTradeOrderOptionViewV3.this.forwardToViewHost(DaqBaseTradeOrderOptionViewV3.this.mAccountType, DaqBaseTradeOrderOptionViewV3.this.mTradeType, DaqBaseTradeOrderOptionViewV3.this.mSymbolID, new ViewEventListener() {
                        @Override
                        public void onEvent() {
                            DaqBaseTradeOrderOptionViewV3.this.mIsFlashPlaceOpened = false;
                            DaqBaseTradeOrderOptionViewV3.this.saveTradeParams();
                        }
                    });
                }

            }
        });
        this.mTradeFivePriceKeyboard.setFlashPlaceSettingButtonClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DaqBaseTradeOrderOptionViewV3.this.openLightingOrderSettingPage();
            }
        });
    }

    protected void setupQtyPicker() {
        this.mQtySelectPicker.setHintText(this.getResources().getString(AppResIds.StringIds.string_hint_select_qty));
        // The picker starts inactive; setQtyEnabled(true) activates it.
        this.setQtyEnabled(false);
        this.mQtySelectPicker.setOnValueChangeListener(new XNumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChanged() {
                DaqBaseTradeOrderOptionViewV3.logger.debug("TRACE_QTY_PRICE_CHANGE, qty={}", DaqBaseTradeOrderOptionViewV3.this.mQtySelectPicker.getCurrentValue());
                // Every picker value change goes through doQtyChange, which stores mCurrentQty and
                // refreshes the cost.
                DaqBaseTradeOrderOptionViewV3.this.doQtyChange(DaqBaseTradeOrderOptionViewV3.this.mQtySelectPicker.getCurrentValue());
            }
        });
        this.mQtySelectPicker.setOnValueFocusChangeListener(new XNumberPicker.OnValueFocusChangeListener() {
            @Override
            public void onFocusChanged(boolean hasFocus) {
                // Focus is mirrored into mIsQtyPickerEdit, and the usage log fires only when focus
                // is gained.
                DaqBaseTradeOrderOptionViewV3.this.mIsQtyPickerEdit = hasFocus;
                if (hasFocus) {
                    DaqBaseTradeOrderOptionViewV3.this.reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_QTY.getValue(), null);
                }
            }
        });
        this.mQtySelectPicker.setOnEditClickListener(new XNumberPicker.OnEditClickListener() {
            @Override
            public void onEditClick(XNumberPicker picker, NumericEditText editor) {
                DaqBaseTradeOrderOptionViewV3.this.openNumericKeyboard(TradeKeyboardConstants.KeyboardType.KEYBOARD_NUMERIC, editor, null);
            }
        });
        this.mQtySelectPicker.setOnIncreaseClickListener(new XNumberPicker.OnIncreaseClickListener() {
            @Override
            public void onIncrease() {
                // Steps are left to the presenter through dispatchQtyAction, which packages lot
                // size and quantity limit, instead of being applied to the picker here.
                DaqBaseTradeOrderOptionViewV3.this.dispatchQtyAction(ChangeType.QTY_INCREASE);
                DaqBaseTradeOrderOptionViewV3.this.reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_QTY_INCREASE.getValue(), null);
            }
        });
        this.mQtySelectPicker.setOnDecreaseClickListener(new XNumberPicker.OnDecreaseClickListener() {
            @Override
            public void onDecrease() {
                DaqBaseTradeOrderOptionViewV3.this.dispatchQtyAction(ChangeType.QTY_DECREASE);
                DaqBaseTradeOrderOptionViewV3.this.reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_QTY_DECREASE.getValue(), null);
            }
        });
        // Both pickers share the same event handler from getXNumberPickerEventHandler.
        this.mQtySelectPicker.setOnEventCallbackListener(this.getXNumberPickerEventHandler());
    }

    protected void setupPricePicker() {
        // Starts inactive like the quantity picker; setPriceEnabled(true) activates it.
        this.setPriceEnabled(false);
        this.mPriceSelectPicker.setOnValueChangeListener(new XNumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChanged() {
                DaqBaseTradeOrderOptionViewV3.logger.debug("TRACE_QTY_PRICE_CHANGE, price={}", DaqBaseTradeOrderOptionViewV3.this.mPriceSelectPicker.getCurrentValue());
                // Typed or stepped values reach doPriceChange, which may switch the price type
                // before it dispatches PRICE_CHANGE.
                DaqBaseTradeOrderOptionViewV3.this.doPriceChange(DaqBaseTradeOrderOptionViewV3.this.mPriceSelectPicker.getCurrentValue());
            }
        });
        this.mPriceSelectPicker.setOnValueFocusChangeListener(new XNumberPicker.OnValueFocusChangeListener() {
            @Override
            public void onFocusChanged(boolean hasFocus) {
                DaqBaseTradeOrderOptionViewV3.logger.debug(", mPriceSelectPicker onValueFocusChanged, hasFocus={}", hasFocus);
                DaqBaseTradeOrderOptionViewV3.this.mIsPricePickerEdit = hasFocus;
                if (hasFocus) {
                    DaqBaseTradeOrderOptionViewV3.this.reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_PRICE.getValue(), null);
                }
            }
        });
        this.mPriceSelectPicker.setOnEditClickListener(new XNumberPicker.OnEditClickListener() {
            @Override
            public void onEditClick(XNumberPicker picker, NumericEditText editor) {
                DaqBaseTradeOrderOptionViewV3.this.openNumericKeyboard(TradeKeyboardConstants.KeyboardType.KEYBOARD_NUMERIC, editor, null);
            }
        });
        this.mPriceSelectPicker.setOnIncreaseClickListener(new XNumberPicker.OnIncreaseClickListener() {
            @Override
            public void onIncrease() {
                // Price steps are resolved by the presenter through dispatchPriceAction, which
                // passes the up and down limits along.
                DaqBaseTradeOrderOptionViewV3.this.dispatchPriceAction(ChangeType.PRICE_INCREASE);
                DaqBaseTradeOrderOptionViewV3.this.reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_PRICE_INCREASE.getValue(), null);
            }
        });
        this.mPriceSelectPicker.setOnDecreaseClickListener(new XNumberPicker.OnDecreaseClickListener() {
            @Override
            public void onDecrease() {
                DaqBaseTradeOrderOptionViewV3.this.dispatchPriceAction(ChangeType.PRICE_DECREASE);
                DaqBaseTradeOrderOptionViewV3.this.reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_PRICE_DECREASE.getValue(), null);
            }
        });
        this.mPriceSelectPicker.setOnEventCallbackListener(this.getXNumberPickerEventHandler());
    }

    protected void setupRequestPriceButton() {
        this.mRequestPriceBtn = this.findViewById(AppResIds.Ids.id_trade_order_request_price_btn);
        this.mRequestPriceBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A manual price request resets the price input and asks for a fresh price with a
                // forced settings refresh.
                DaqBaseTradeOrderOptionViewV3.this.onRequestPriceClick();
            }
        });
    }

    protected void setPriceEnabled(boolean bEnabled) {
        // Disabling also closes the numeric keyboard when it is editing this picker, so keystrokes
        // do not go on into an inactive field.
        this.mPriceSelectPicker.setActiveModeAndReset(bEnabled, false);
        if (!bEnabled) {
            this.closeKeyboardIfPriceEditing();
        }

    }

    protected void setQtyEnabled(boolean bEnabled) {
        this.mQtySelectPicker.setActiveModeAndReset(bEnabled, false);
        if (!bEnabled) {
            this.closeKeyboardIfQtyEditing();
        }

    }

    protected void doQtyChange(String qty) {
        // The picker reports "-1" for no value. For example, "-1" stores "" and "5" stores "5".
        if (qty.contentEquals(String.valueOf(-1))) {
            this.mCurrentQty = "";
        } else {
            this.mCurrentQty = qty;
        }

        // An empty quantity only redraws the cost text, since canRequestCost would refuse it
        // anyway; any other value forces a new cost task. The QTY_CHANGE map is sent in both
        // cases.
        if (DjHelper.isNullOrEmpty(this.mCurrentQty)) {
            this.refreshTradeInfo();
        } else {
            this.refreshTradeState(true);
        }

        this.onChange(ChangeType.QTY_CHANGE, this.mPresenter.buildViewItemMap(ChangeType.QTY_CHANGE));
    }

    protected void doPriceChange(String price) {
        logger.debug("TRACE_PRICE_CHANGED, doPriceChange, price={}", price);
        this.mCurrentPrice = price;
        // The presenter derives a price type from the current type and the typed text.
        // onPriceChanged runs only when that type differs, and it runs before PRICE_CHANGE is
        // dispatched.
        PriceType changedPriceType = this.mPresenter.resolvePriceType(this.mPriceType, this.mCurrentPrice);
        if (changedPriceType != this.mPriceType) {
            this.onPriceChanged(changedPriceType);
        }

        this.onChange(ChangeType.PRICE_CHANGE, this.mPresenter.buildViewItemMap(ChangeType.PRICE_CHANGE));
    }

    /**
     * A null type clears mIsPriceUpdate and only redraws the cost text. None forces a cost refresh
     * every time. LIMIT marks a price update without touching the cost. Any other type forces a
     * refresh only when it differs from the current one.
     */
    public void onPriceChanged(PriceType changedPriceType) {
        if (changedPriceType != null) {
            if (changedPriceType == PriceType.None) {
                this.mPriceType = changedPriceType;
                this.refreshTradeState(true);
            } else if (changedPriceType == PriceType.LIMIT) {
                this.mPriceType = changedPriceType;
                this.mIsPriceUpdate = true;
            } else if (this.mPriceType != changedPriceType) {
                this.mPriceType = changedPriceType;
                this.refreshTradeState(true);
            }
        } else {
            this.mIsPriceUpdate = false;
            this.mPriceType = changedPriceType;
            this.refreshTradeInfo();
        }

        logger.debug("TRACE_PRICE_CHANGED, onPriceChanged, changeType={}, mPriceType={}", changedPriceType, this.mPriceType);
    }

    /**
     * Synchronized on this view. mCurrentQty is assigned only in doQtyChange, from the picker's
     * value-change callback, not here.
     */
    protected synchronized void setCurrentQty(String qty) {
        this.mQtySelectPicker.setCurrentValue(qty);
    }

    protected synchronized void setCurrentPrice(String price) {
        this.mPriceSelectPicker.setCurrentValue(price);
        // Clears the update-price flag that onRequestPriceClick sets; resetPriceState checks that
        // flag before it resets the price input.
        this.setIsUpdatePrice(false);
    }


    protected void setTradeBarSymbolSelectControl(Object obj) {
        // OptionM accepts only a SymbolSelection and every other trade type only a
        // SymbolSelectionData; any other object leaves the control unchanged.
        if (this.mTradeType == com.garnebex.djcore.data.trade.ProductType.OptionM) {
            if (!(obj instanceof SymbolSelection)) {
                obj = null;
            }
        } else if (!(obj instanceof SymbolSelectionData)) {
            obj = null;
        }

        if (obj != null) {
            this.mTradeBarSymbolSelectControl.setSymbolByType(this.mTradeType, obj);
        }

    }

    /**
     * Calls whose argument is typed as SymbolQuery, as in changeSymbolData and
     * onTradeParamsChanged, resolve to this overload rather than the Object one.
     */
    protected abstract void setTradeBarSymbolSelectControl(SymbolQuery symbolData);

    @Override
    public void onItemClick2(int position, int objectId) {
        // position is 1-based against mCondList: position 1 reads entry 0, which sets both the
        // shown text and mCond.
        this.mTvCond.setText(this.mCondList.get(position - 1).dispValue);
        this.mCond = (TimeInForce) this.mCondList.get(position - 1).value;
    }

    @Override
    protected void initTradeOrderSettings() {
        // The cost debounce posts to this handler, so it must run before any refreshTradeState
        // call.
        this.mHandler = new Handler(Looper.getMainLooper());
    }

    protected boolean saveTradeParams() {
        // Returns true only when pending params for this trade type were replayed through
        // onTradeParamsChanged.
        TradeParams mParams = TradePageHolder.getTradePage(this.mTradeType);
        if (mParams != null) {
            // The pending entry is removed as soon as it is read, so each saved page is replayed
            // at most once. Params without symbol data are dropped and false is returned.
            TradePageHolder.removeTradePage(this.mTradeType);
            if (mParams.mSymbolData != null && mParams.mSymbolData.symbolBaseInfo != null) {
                // Quantity, price, OT and cond are carried over only when the saved first leg is
                // the current symbol, compared case-insensitively; otherwise the saved values
                // stay.
                if (mParams.mSymbolData.symbolBaseInfo.getSymbolId().equalsIgnoreCase(this.mSymbolID)) {
                    mParams.mQty = this.mCurrentQty;
                    mParams.mPrice = this.mCurrentPrice;
                    mParams.mOT = this.mOT;
                    mParams.mCond = this.mCond;
                }

                // The current side always replaces the saved one, whatever the symbol.
                mParams.mBS = this.mBSType;
                this.onTradeParamsChanged(this.mSelectAccount, mParams);
                return true;
            }
        }

        return false;
    }

    @Override
    protected void refreshTradeSettings() {
        // Without params to replay, a TDate request is made, but only when a symbol ID is set.
        if (!this.saveTradeParams()) {
            if (TextUtils.isEmpty(this.mSymbolID)) {
                return;
            }

            this.requestTDate();
        }

    }

    @Override
    protected void clearTradeSettings() {
        this.clearHoldingToOrderPrice();
        this.clearHoldingToOrderQty();
        this.clearHoldingToOrderCond();
    }

    @Override
    public void refresh() {
        super.refresh();
    }

    @Override
    public void refreshAfterSymbolUpdate(String symbolID) {
        // After the base update, this requests TDate, refreshes the cost without forcing it, so a
        // clean cost is kept, and asks for quantity limits when symbol info exists.
        super.refreshAfterSymbolUpdate(symbolID);
        this.requestTDate();
        this.refreshTradeState(false);
        if (this.mSymbolInfo != null) {
            this.requestQtyLimitForSymbol(this.mSelectAccount, this.mSymbolInfo, this.mTT);
        }

    }

    protected void requestTDate() {
        // Needs both the global AppConfig.mEnableTDateRef switch and a selected account; otherwise
        // nothing is requested.
        if (AppConfig.mEnableTDateRef) {
            if (this.mSelectAccount != null) {
                this.updateTDate(this.mSelectAccount, this.mSelectAccount.getTSID(), this.mTradeType, this.mTT);
            }
        }
    }

    // Only a missing, None or LIMIT price type takes the price from the current input
    protected void fillOrderPrice(PriceType priceType, OrderEntry orderEntry) {
        if (priceType == null || priceType == PriceType.None || priceType == PriceType.LIMIT) {
            // Double.parseDouble throws on an empty or non-numeric mCurrentPrice, so these price
            // types need a number already in the price field.
            orderEntry.price = Double.parseDouble(this.mCurrentPrice);
        }
    }

    @Override
    protected void attachConfirmView(AbsBaseTradeOrderConfirmView view) {
        if (view == null) {
            return;
        }
        // Option gets the single-symbol style and OptionM the multi-symbol style on mConfirmView;
        // other trade types leave the style unchanged.
        if (this.mTradeType == com.garnebex.djcore.data.trade.ProductType.Option) {
            this.mConfirmView.setConfirmSymbolStyle(ConfirmSymbolStyle.SINGLE);
        } else if (this.mTradeType == com.garnebex.djcore.data.trade.ProductType.OptionM) {
            this.mConfirmView.setConfirmSymbolStyle(ConfirmSymbolStyle.MULTI);
        }
    }

    @Override
    protected String getRequestTDateID() {
        return this.mSymbolID;
    }

    /**
     * Reports whether the price picker is active, not whether its progress indicator shows.
     */
    protected boolean getCurrentPriceEnable() {
        return this.mPriceSelectPicker.getActiveMode();
    }

    @Override
    protected void onRelease() {
        this.mOTTabBar = null;
        // The keyboard is hidden before the reference is dropped; later callers check for null.
        if (this.mTradeFivePriceKeyboard != null) {
            this.mTradeFivePriceKeyboard.hideKeyboard();
            this.mTradeFivePriceKeyboard = null;
        }

    }

    /**
     * Only toggles the price picker's progress indicator while a price is awaited; it does not
     * change whether the picker accepts input.
     */
    public void setCurrentPriceEnable(boolean bEnable) {
        this.mPriceSelectPicker.setProgressVisible(bEnable);
    }

    @Override
    protected void onTradeRequestData(ViewResult data) {
        // Results without a payload are dropped before the base class sees them. Each kind is
        // handled only when error-free and of the expected type; errors are logged as the message
        // followed by its code in parentheses.
        if (data != null && data.mTypeObj != null) {
            logger.debug("TEST_REQUEST_DATA, onTradeRequestDataUpdate, data.kind={}, data.Obj={}", data.mKind, data.mTypeObj);
            super.onTradeRequestData(data);
            switch (data.mKind) {
                case  TYPE_SYMBOL_INFO:
                    if (data.mError == null) {
                        if (data.mTypeObj != null) {
                            if (data.mTypeObj instanceof Pair2) {
                                Pair2 pair = (Pair2) data.mTypeObj;
                                // The pair carries the symbol ID first and its TradeSymbolInfo
                                // second.
                                handleSymbolInfoUpdate((String) pair.first, (TradeSymbolInfo) pair.second);
                            }
                        }
                    }
                    break;
                case TYPE_TRADE_PRICE:
                    if (data.mError == null) {
                        if (data.mTypeObj != null) {
                            if (data.mTypeObj instanceof Pair2) {
                                Pair2 pair = (Pair2) data.mTypeObj;
                                onTradePriceUpdate((String) pair.first, (QuoteFields) pair.second);
                            }
                        }
                    } else {
                        String msg = data.mError.getMessage() + "(" + data.mError.getCode() + ")";
                        logger.error("onTradeRequestDataUpdate, type={}, error.msg={}", data.mKind, msg);
                    }
                    break;

                // Both cost kinds display the same way. Despite the handler's name, every
                // error-free cost StrResult goes through onError, which shows its text as the
                // cost.
                case TYPE_COST_OPTION:
                case TYPE_COST_OPTION_M:
                    if (data.mError == null) {
                        if (data.mTypeObj != null) {
                            if (data.mTypeObj instanceof StrResult) {
                                onError((StrResult) data.mTypeObj);
                            }
                        }
                    } else {
                        String msg = data.mError.getMessage() + "(" + data.mError.getCode() + ")";
                        logger.error("onTradeRequestDataUpdate, type={}, error.msg={}", data.mKind, msg);
                    }
                    break;

                case TYPE_TRADE_ID:
                    if (data.mError == null) {
                        if (data.mTypeObj != null) {
                            if (data.mTypeObj instanceof PairLotSizeResult) {
                                // Lot-size results are accepted in onTradeIdResult only when their
                                // first symbol is the current one.
                                onTradeIdResult((PairLotSizeResult) data.mTypeObj);
                            }
                        }
                    } else {
                        String msg = data.mError.getMessage() + "(" + data.mError.getCode() + ")";
                        logger.error("onTradeRequestDataUpdate, type={}, error.msg={}", data.mKind, msg);
                    }
                    break;

                case TYPE_QTY_LIMIT:
                    if (data.mError == null) {
                        if (data.mTypeObj != null) {
                            if (data.mTypeObj instanceof QtyItem) {
                                // updateQtyLimit keeps the limit only when its product type
                                // matches mTT.
                                updateQtyLimit((QtyItem) data.mTypeObj);
                            }
                        }
                    } else {
                        String msg = data.mError.getMessage() + "(" + data.mError.getCode() + ")";
                        logger.error("onTradeRequestDataUpdate, type={}, error.msg={}", data.mKind, msg);
                    }
                    break;
            }
        }
    }

    /**
     * Shows the result text, hides the progress bar and clears isCostDirty, so later unforced
     * refreshes schedule no new cost task until a change forces one.
     */
    private void onError(StrResult strResult) {
        if (strResult != null) {
            this.mTvTradeInfoValue.setText(strResult.strResult);
            this.showTradeInfoProgressBar(false);
            isCostDirty = false;
        }
    }

    /**
     * A quote counts when either the previous close or the current price is non-blank; null
     * details never count.
     */
    public boolean hasValidQuote(QuoteFields details) {
        return details != null && (!QuoteFormatUtil.isBlankValue(details.mPreClose) || !QuoteFormatUtil.isBlankValue(details.mPriceValue));
    }

    /**
     * Results for a symbol other than the current one are ignored. A lot size that is not a
     * positive number leaves mLotSize as it is but still stores the result in mTradeIDResult.
     */
    protected void onTradeIdResult(PairLotSizeResult pairLotSizeResult) {
        if (!DjHelper.isNullOrEmpty(this.mSymbolID)) {
            if (pairLotSizeResult != null) {
                if (this.mSymbolID.equals(pairLotSizeResult.symbolID1)) {
                    this.mTradeIDResult = pairLotSizeResult;
                    String lotSize = this.getLotSizeString(this.mIsLotSizeUpdate, this.mSymbolInfo, pairLotSizeResult);
                    if (TradeUtil.isPositiveNumber(lotSize)) {
                        this.mIsLotSizeUpdate = true;
                        this.mLotSize = lotSize;
                    }
                }
            }
        }
    }

    protected boolean requestForSymbol(boolean isVisible) {
        // Requests only the current symbol's price.
        return this.requestSymbols(isVisible, this.mSymbolID);
    }

    protected final boolean requestSymbols(boolean isVisible, String... symbolIDs) {
        if (symbolIDs != null) {
            Vector<String> symbolList = new Vector<>();
            Collections.addAll(symbolList, symbolIDs);
            // requestTradePrice reports whether a price callback is expected. When the panel is
            // visible, the price input is reset, and the progress indicator is shown only if a
            // callback will come.
            boolean shouldSubCallback = this.requestTradePrice(symbolList);
            if (isVisible) {
                this.resetPriceInput();
                if (shouldSubCallback) {
                    this.setCurrentPriceEnable(true);
                }
            }
            return shouldSubCallback;
        }
        return false;
    }

    /**
     * Clearing mForceNoUpdatePriceUI lets later symbol info updates request prices again, and the
     * update-price flag marks the next price as one to apply to the picker.
     */
    protected void onRequestPriceClick() {
        this.mForceNoUpdatePriceUI = false;
        this.resetPriceInput();
        this.mIsPriceSelectNeedUpdate = true;
        this.isTradePriceUpdateWithSetting = false;
        this.setIsUpdatePrice(true);
        this.requestPriceRefresh(true, true);
    }

    /**
     * Undoes the flags set by onRequestPriceClick. The price input is reset only while an update
     * was pending, and the progress indicator is hidden in every case.
     */
    protected void resetPriceState() {
        if (this.getIsUpdatePrice()) {
            this.resetPriceInput();
        }

        this.mIsTradePriceDataDirty = false;
        this.mIsPriceSelectNeedUpdate = false;
        this.mIsPriceUpdate = false;
        this.setCurrentPriceEnable(false);
    }

    abstract boolean requestPriceRefresh(boolean bPlaceOrder, boolean bForceSettingRefresh);

    protected void refreshTradeState(boolean bForceRefresh) {
        // With mOT at F_OFFSET no cost is computed at all.
        if (this.mOT != AccountType.F_OFFSET) {
            // Only a forced refresh marks the cost dirty; without it a clean cost is kept, and
            // startCostTask schedules nothing.
            if (bForceRefresh) {
                this.isCostDirty = true;
            }

            this.cancelCost();
            this.startCostTask();
        }
    }

    /**
     * Debounce: each call cancels the pending task before it posts a new one 300 ms later. Three
     * quantity changes within 300 ms leave one cost run, 300 ms after the last change.
     */
    protected void startCostTask() {
        this.cancelCostTask();
        if (this.canRequestCost()) {
            this.mCostTsk = new CostRequestTask();
            mHandler.postDelayed(mCostTsk, 300);
        }
    }

    /**
     * Trace: dirty, with an account, symbol data and OT text. qty "" fails; qty "0" parses to 0
     * and fails; qty "2" passes. An empty getOptionTypeText result always fails.
     */
    protected boolean canRequestCost() {
        if (isCostDirty && mSelectAccount != null && (mSymbolData != null || mOptionMSymbolData != null)) {
            String qty = this.mCurrentQty;
            String ot = this.getOptionTypeText(this.mOT);
            if (!DjHelper.isNullOrEmpty(qty) && !DjHelper.isNullOrEmpty(ot)) {
                // Double.parseDouble throws on a quantity that is not a number, so mCurrentQty
                // must hold a number or be empty.
                double qtyValue = Double.parseDouble(qty);
                if (this.mOT != AccountType.F_OFFSET && qtyValue != 0) {
                    return true;
                }
            }
        }

        return false;
    }

    abstract boolean shouldRefreshCost();

    protected abstract String getOptionTypeText(AccountType ot);

    /**
     * The flag stops a task that has already been taken off the queue, and removeCallbacks drops
     * one that is still waiting; the progress bar is hidden only when a task existed.
     */
    protected void cancelCostTask() {
        if (this.mCostTsk != null) {
            this.mCostTsk.cancel();
            this.mHandler.removeCallbacks(this.mCostTsk);
            this.mCostTsk = null;
            this.showTradeInfoProgressBar(false);
        }

    }

    protected void dispatchQtyAction(ChangeType changeType) {
        // Bundles the picker's raw value with account, symbol detail, product type, lot size and
        // quantity limit so the presenter can work out the stepped quantity.
        OrderQtyInfo orderInfo = new OrderQtyInfo();
        orderInfo.tradeAccount = this.mSelectAccount;
        orderInfo.viewQty = this.mQtySelectPicker.getCurrentValue();
        orderInfo.symbolID = this.mSymbolID;
        // Without symbol info the presenter gets a null detail.
        orderInfo.symbolInfo = this.mSymbolInfo != null ? this.mSymbolInfo.getDetail() : null;
        orderInfo.tt = this.mTT;
        orderInfo.lotSize = this.mLotSize;
        orderInfo.qtyLimit = this.mQtyLimitItem;
        Map<TradeFieldId, Vector<Object>> changeValues = this.mPresenter.buildViewItemMap(changeType);
        this.addQtyParam(changeValues, orderInfo);
        this.onChange(changeType, changeValues);
    }

    protected void updateQtyLimit(QtyItem qtyLimit) {
        if (qtyLimit == null) {
            return;
        }
        // A limit is kept only when its tt code maps to mTT; a limit for another product type
        // leaves the old one in place.
        if (mTT == ProductType.fromCode(qtyLimit.tt)) {
            this.mQtyLimitItem = qtyLimit;
        }
    }

    abstract void onTradePriceUpdate(String symbolID, QuoteFields quoteFields);

    protected void dispatchPriceAction(ChangeType priceAction) {
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.symbolInfo = mSymbolInfo;
        orderInfo.strPrice = this.mPriceSelectPicker.getCurrentValue();
        // The pair holds the up limit first and the down limit second.
        orderInfo.limitPair = new Pair2<>(this.mUplimit, this.mDownLimit);
        Map<TradeFieldId, Vector<Object>> changeValues = this.mPresenter.buildViewItemMap(priceAction);
        addPriceParam(changeValues, orderInfo);
        this.onChange(priceAction, changeValues);
    }

    /**
     * Two paths. A match on the pending quote ID rebuilds the symbol query from the looked-up
     * info. Otherwise the info updates whichever leg has its ID, and then the quantity limit and
     * price are refreshed.
     */
    protected void handleSymbolInfoUpdate(String symbolID, TradeSymbolInfo symbolInfo) {
        logger.debug("TRACE_TRADE_ORDER_STATE: handleSymbolInfoUpdate - symbolID={}, symbolInfo={}, mSymbolData={} ", symbolID, symbolInfo, mSymbolData);
        logger.debug("TRACE_TRADE_ORDER_STATE: handleSymbolInfoUpdate - symbolID={}, mSymbolQuoteID={} ", symbolID, this.mSymbolQuoteID);
        // The rebuilt query has the looked-up info as its only leg and keeps mListID;
        // changeSymbolData then finishes the selection that prepareSymbolData put off.
        if (!DjHelper.isNullOrEmpty(this.mSymbolQuoteID) && this.mSymbolQuoteID.contentEquals(symbolID)) {
            this.mSymbolQuoteID = "";
            this.changeSymbolData(this.createSymbolData(symbolInfo), true);
        } else {
            // With no symbol data selected, an unrelated symbol info update is dropped without any
            // request.
            if (this.mSymbolData == null) {
                return;
            }

            if (this.mSymbolData.symbolBaseInfo.getSymbolId().contentEquals(symbolID)) {
                this.mSymbolInfo = symbolInfo;
                mSymbolID = symbolInfo.getSymbolId();
                this.mSymbolData.symbolBaseInfo = symbolInfo;
            }

            // The second leg is matched against its own name.
            if (this.mSymbolData.symbolBaseInfo2 != null && this.mSymbolData.symbolBaseInfo2.getSymbolId().contentEquals(symbolID)) {
                mSymbolInfo2 = symbolInfo;
                mSymbolID2 = symbolInfo.getSymbolId();
                this.mSymbolData.symbolBaseInfo2 = symbolInfo;
            }

            this.requestQtyLimitForSymbol(this.mSelectAccount, this.mSymbolInfo, this.mTT);
            // A price handed in with the params must survive, so only the symbol view is redrawn;
            // otherwise a price refresh with settings is requested.
            if (!this.mForceNoUpdatePriceUI) {
                this.requestPriceRefresh(false, true);
            } else {
                this.refreshSymbolView();
            }
        }

    }

    protected abstract void refreshSymbolView();

    protected void applySymbolQuery(SymbolQuery symbolQuery) {
        // Applied queries always force symbol info requests and a cost refresh.
        this.changeSymbolData(symbolQuery, true);
    }

    protected void changeSymbolData(SymbolQuery mSymbolData, boolean bForceSelect) {
        // prepareSymbolData returns false while a quote-ID lookup runs. Nothing here happens then,
        // including the held price and quantity, until handleSymbolInfoUpdate calls back in.
        if (this.prepareSymbolData(mSymbolData)) {
            // The parameter shares the field's name; this identity check compares the new query
            // with the one held in the field, and an identical query skips straight to the held
            // values.
            if (this.mSymbolData != mSymbolData) {
                String symbolID1 = mSymbolData.symbolBaseInfo != null ? mSymbolData.symbolBaseInfo.getSymbolId() : "";
                String symbolID2 = mSymbolData.symbolBaseInfo2 != null ? mSymbolData.symbolBaseInfo2.getSymbolId() : "";
                // A missing leg contributes "" as its ID, so a single-leg query stores an empty
                // second ID.
                this.setSymbolIds(symbolID1, symbolID2);
                super.setSymbolData(mSymbolData);
                if (this.mOptionSymbolData != null) {
                    this.mOptionSymbolData.setChangeSymbolData(mSymbolData);
                }

                this.setTradeBarSymbolSelectControl(mSymbolData);
                if (AppConfig.mEnableTDateRef) {
                    if (this.mSelectAccount != null) {
                        this.updateTDate(this.mSelectAccount, this.mSelectAccount.getTSID(), this.mTradeType, this.mTT);
                    }
                }

                // mExchID is taken from the first leg's getExchangeID(); this needs
                // symbolBaseInfo to be non-null after applySymbolData.
                this.mExchID = this.mSymbolData.symbolBaseInfo.getExchangeID();
                // The flag passed in both forces the symbol info request and decides whether the
                // cost refresh below is forced.
                this.querySymbolInfo(bForceSelect);
                this.updateSymbolInfo(bForceSelect);
                this.refreshSymbolView();
                logger.debug("TRACE_TRADE_ORDER_STATE: changeSymbolData - forceRequest={}, mSymbolData={} ", bForceSelect, this.mSymbolData);
                this.refreshTradeState(bForceSelect);
                this.dispatchEvent(EventType.CHANGE_PRODUCT);
                // The default lot size is requested only when every leg the trade type needs has
                // full symbol info.
                if (this.hasValidSymbolData()) {
                    this.getDefaultLotSize();
                }
            }

            // Held price: null leaves the price alone, "" asks for a live price and then clears
            // the held value, and a value such as "12.5" is written into the picker.
            if (this.getHoldingToOrderPrice() != null) {
                if (!this.getHoldingToOrderPrice().isEmpty()) {
                    this.setCurrentPrice(this.getHoldingToOrderPrice());
                } else {
                    this.onRequestPriceClick();
                    this.clearHoldingToOrderPrice();
                }
            }

            // Held quantity follows the same rule: "" resets to the default and clears it, and a
            // value such as "3" is written into the picker.
            if (this.getHoldingToOrderQty() != null) {
                if (!this.getHoldingToOrderQty().isEmpty()) {
                    this.setCurrentQty(this.getHoldingToOrderQty());
                } else {
                    this.resetQtyToDefault();
                    this.clearHoldingToOrderQty();
                }
            }

        }
    }

    protected void resetSymbolState() {
        // The subclass clears its trade data first, then the cost text is redrawn only if full
        // symbol data remains. The selector and quantity limit are cleared last.
        this.clearTradeData();
        if (this.hasValidSymbolData()) {
            this.refreshTradeInfo();
        }

        this.mTradeBarSymbolSelectControl.applySingleSymbol((SymbolQuery) null, (OrderSide) null);
        this.mQtyLimitItem = null;
    }

    protected void onTradeReset(ViewStateItemGroup setList) {
        this.resetSymbolState();
    }

    protected void resetPriceInput() {
        // Hides the waiting indicator and sets the picker's unit and value visibility flags.
        this.setCurrentPriceEnable(false);
        this.mPriceSelectPicker.setUnitAndValueVisibility(true, false);
    }

    protected void resetQtyInput() {
        this.setCurrentQty("");
    }

    /**
     * Asks the presenter for the cost info item. The label changes only when the item's value is a
     * String; otherwise the previous text stays.
     */
    protected void refreshTradeInfo() {
        TradeInfoType tradeInfoType = TradeInfoType.TRADE_INFO_COST;
        Vector<Object> value = new Vector<>();
        value.add(tradeInfoType);
        value.add(true);
        ViewStateItemGroup setList = this.mPresenter.createViewItem(value);
        if (setList != null && setList.viewItemMap.containsKey(tradeInfoType)) {
            ViewStateItem item = setList.viewItemMap.get(tradeInfoType);
            if (item != null && item.value instanceof String) {
                this.mTvTradeInfoValue.setText((String) item.value);
            }
        }

    }

    protected boolean requestSymbolsForQuote(String... args) {
        Vector<String> symbolList = new Vector<>();
        // With no arguments, the current symbol ID is requested instead.
        if (args != null && args.length > 0) {
            Collections.addAll(symbolList, args);
        } else {
            symbolList.add(this.mSymbolID);
        }

        return this.requestTradePrice(symbolList);
    }

    /**
     * Always records the query's list ID. A non-empty quote ID starts a lookup and returns false
     * so the caller waits; a null or empty ID lets the change go ahead.
     */
    protected boolean prepareSymbolData(SymbolQuery symbolData) {
        this.mListID = symbolData.listID;
        logger.debug("TRACE_TRADE_ORDER_STATE: preChangeSymbolData - symbolData={}, mListID={} ", symbolData, this.mListID);
        Pair2<String, String> quoteIDPair = resolveSymbolQuoteId(symbolData);
        this.mSymbolQuoteID = quoteIDPair.first;
        if (!DjHelper.isNullOrEmpty(this.mSymbolQuoteID)) {
            this.requestSymbolQuery(this.mSymbolQuoteID);
            return false;
        } else {
            return true;
        }
    }

    /**
     * The primary quote symbol ID takes precedence over the alternate one. The second pair element
     * is always null, and a symbol with no detail, or whose quote ID is its own, gives a null ID.
     */
    protected Pair2<String, String> resolveSymbolQuoteId(SymbolQuery symbolData) {
        String symbolID = null;
        // symbolBaseInfo must be non-null here; only its detail may be missing.
        if (symbolData.symbolBaseInfo.getDetail() != null) {
            if (!DjHelper.isNullOrEmpty(symbolData.symbolBaseInfo.getDetail().getQuoteSymbolID())) {
                symbolID = symbolData.symbolBaseInfo.getDetail().getQuoteSymbolID();
            } else if (!DjHelper.isNullOrEmpty(symbolData.symbolBaseInfo.getDetail().getQuoteID())) {
                symbolID = symbolData.symbolBaseInfo.getDetail().getQuoteID();
            }
        }
        // the symbol's own id is no other id to look up
        if (symbolID != null && symbolID.equals(symbolData.symbolBaseInfo.getSymbolId())) {
            symbolID = null;
        }
        return new Pair2<>(symbolID, null);
    }


    private void querySymbolInfo(boolean bForceRefresh) {
        logger.debug("querySymbolInfo = " + bForceRefresh);
        // Forcing marks the info dirty. A request is made when visible or forced, and only while
        // the info is dirty; an invisible unforced call requests nothing.
        if (bForceRefresh) {
            this.markSymbolInfoDirty();
        }

        if (this.mIsVisible || bForceRefresh) {
            if (this.isSymbolInfoDataDirty) {
                this.requestSymbolInfo();
            }
        }

    }

    protected abstract void requestSymbolInfo();

    protected void markSymbolInfoDirty() {
        this.isSymbolInfoDataDirty = true;
    }

    /**
     * The first argument becomes the first leg and the second the second leg; further arguments
     * are ignored, and none leaves both legs null.
     */
    protected SymbolQuery createSymbolData(SymbolInfo... args) {
        SymbolQuery symbolData = new SymbolQuery();
        symbolData.listID = this.mListID;
        if (args.length > 0) {
            symbolData.symbolBaseInfo = args[0];
        }

        if (args.length > 1) {
            symbolData.symbolBaseInfo2 = args[1];
        }

        return symbolData;
    }

    protected void refreshCondText() {
        // The text is cleared first, so a null mCond or one not in mCondList leaves it blank;
        // otherwise the first matching entry's display value is shown.
        this.mTvCond.setText("");
        if (this.mCond != null) {
            Iterator<ViewStateItem> iterator = this.mCondList.iterator();

            while (iterator.hasNext()) {
                ViewStateItem item = iterator.next();
                if (item.value.equals(this.mCond)) {
                    this.mTvCond.setText(item.dispValue);
                    break;
                }
            }

        }
    }

    /**
     * A null or empty map leaves tabs and mOT untouched. Otherwise mOT is cleared, tabs are
     * rebuilt and the click listener is replaced on each call.
     */
    protected void updateOTTabs(Map<Object, ViewStateItem> otItemsMap, AccountType selectedOT) {
        if (this.mOTTabBar == null) {
            return;
        }

        if (otItemsMap != null && otItemsMap.size() > 0) {

            this.mOT = null;

            Set<Object> itemKeys = otItemsMap.keySet();
            List<Pair2<String, String>> otItemList = new ArrayList<>(itemKeys.size());

            for (Object key : itemKeys) {
                // Only entries whose key and value are both AccountType become tabs, keyed by the
                // version code as a string with the item's display text as label, in the map's
                // iteration order.
                if (key instanceof AccountType) {
                    ViewStateItem item = otItemsMap.get(key);
                    if (item.value instanceof AccountType) {
                        AccountType itemOt = (AccountType) item.value;
                        otItemList.add(new Pair2<>(String.valueOf(itemOt.getVersionCode()), item.dispValue));
                    }
                }
            }

            this.mOTTabBar.setTabBarOnClickListener( new DJTabBar.TabClickListener(){

                @Override
                public void onTabBarItemClick(int index, String text, View clickedView) {
                    // The clicked tab's text is turned back into an AccountType through the FUTOPT
                    // code space; changeOptionType ignores a type equal to mOT.
                    changeOptionType(AccountType.fromCodeString(AccountType.FUTOPT.getVersionCode(), text));
                }

                @Override
                public boolean onPreTabBarItemClick(int index, String text, View clickedView) {
                    return false;
                }
            });

            if (otItemList.size() > 0) {
                if (null != this.mOTTabBar) {
                    this.mOTTabBar.setTabItemList(otItemList);

                    // Without selectedOT the fallback is mOT, which was set to null above, so this
                    // call selects no tab.
                    if (selectedOT != null) {
                        this.selectOTTab(selectedOT);
                    } else {
                        this.selectOTTab(this.mOT);
                    }
                }
            }
        }
    }

    protected void selectOTTab(AccountType ot) {
        if (this.mOTTabBar != null) {
            if (ot != null) {
                // Tabs are keyed by version code string, the same key that updateOTTabs gives
                // them.
                this.mOTTabBar.selectTab(String.valueOf(ot.getVersionCode()));
            }
        }
    }

    protected void changeOptionType(AccountType selectedOT) {
        // Re-selecting the current type does nothing, so no cost task or OT_CHANGE is sent.
        if (this.mOT == selectedOT) {
            return;
        }

        this.mOT = selectedOT;

        this.refreshTradeState(true);

        Map<TradeFieldId, Vector<Object>> valueMap = this.mPresenter.buildViewItemMap(ChangeType.OT_CHANGE);
        // The OT_CHANGE map also asks for the cost info to be redrawn.
        this.addInfoParams(valueMap, true, TradeInfoType.TRADE_INFO_COST);
        this.onChange(ChangeType.OT_CHANGE, valueMap);
    }


    protected boolean hasValidSymbolData() {
        if (this.mSymbolData == null) {
            return false;
        } else {
            // Option needs a full first leg and OptionM needs both legs. SimpleSymbolInfo counts
            // as not full, and every other trade type is false.
            switch (super.mTradeType) {
                case Option:
                    return this.isValidSymbolInfo(this.mSymbolData.symbolBaseInfo);
                case OptionM:
                    return this.isValidSymbolInfo(this.mSymbolData.symbolBaseInfo) && this.isValidSymbolInfo(this.mSymbolData.symbolBaseInfo2);
                default:
                    return false;
            }
        }
    }

    private boolean isValidSymbolInfo(SymbolInfo symbolInfo) {
        return symbolInfo != null && !(symbolInfo instanceof SimpleSymbolInfo);
    }

    @Override
    protected boolean isVisibleMatchMode() {
        return this.mIsFivePriceTableShow;
    }

    @Override
    public void onTradeOrderReady() {
        // Trading on the five-price keyboard stops only while the five-price table is shown.
        if (this.isVisibleMatchMode() && this.mTradeFivePriceKeyboard != null) {
            this.mTradeFivePriceKeyboard.stopTrading();
        }

    }

    @Override
    protected FlashPlaceWidget getFivePriceKeyboard() {
        return this.mTradeFivePriceKeyboard;
    }

    @Override
    protected boolean handleFivePriceWidget(FivePriceWidget mPriceKeyboard) {
        // Claims only this panel's own keyboard instance, compared by identity.
        return mPriceKeyboard != null && mPriceKeyboard == this.mTradeFivePriceKeyboard;
    }

    @Override
    protected void onClearButtonClicked() {
        // Buffered params are dropped so they cannot be applied after the clear.
        this.mBufferHoldingToOrderData = null;
        this.mBufferHoldingToOrderAccount = null;
        this.clearTradeData();
        super.onClearButtonClicked();
    }

    @Override
    public boolean onBackPressedInConfirm() {
        // Back closes an open select box first and is consumed; otherwise the base class decides.
        if (this.mSelectBoxHandler != null) {
            this.dismissSelectBox();
            return true;
        } else {
            return super.onBackPressedInConfirm();
        }
    }

    protected void dismissSelectBox() {
        if (this.mSelectBoxHandler != null) {
            this.mSelectBoxHandler.release();
            this.mSelectBoxHandler = null;
        }
    }

    @Override
    public void onTradeParamsChanged(TradeAccount account, TradeParams params) {
        // While hidden, the params and account are only buffered, and onClearButtonClicked
        // discards them.
        if (!this.mIsVisible) {
            this.mBufferHoldingToOrderData = params;
            this.mBufferHoldingToOrderAccount = account;
        } else {
            super.onTradeParamsChanged(account, params);
            logger.debug("TRACE_TRADE_ORDER_STATE: onHoldingToOrder - start >>\n openTradePagePotion.mSymbolData.symbolBaseInfo={}, openTradePagePotion.mSymbolData.symbolBaseInfo2={} ", params.mSymbolData.symbolBaseInfo, params.mSymbolData.symbolBaseInfo2);
            // Old held values and symbol state are cleared before new ones are set, so nothing
            // from the previous symbol is applied by changeSymbolData.
            this.clearHoldingToOrderPrice();
            this.clearHoldingToOrderQty();
            this.clearHoldingToOrderCond();
            this.resetSymbolState();
            // OptionM builds a two-leg selection from both sides and symbol IDs and needs
            // symbolBaseInfo2; other types keep a single-leg selection.
            if (this.mTradeType == com.garnebex.djcore.data.trade.ProductType.OptionM) {
                this.mOptionMSymbolData = new SymbolSelection();
                this.mOptionMSymbolData.mFirstBS = params.mBS1;
                this.mOptionMSymbolData.mSecondBS = params.mBS2;
                this.mOptionMSymbolData.mFirstSymbolID = params.mSymbolData.symbolBaseInfo.getSymbolId();
                this.mOptionMSymbolData.mSecondSymbolID = params.mSymbolData.symbolBaseInfo2.getSymbolId();
            } else {
                this.mOptionSymbolData = new SymbolSelectionData();
                this.mOptionSymbolData.setBSType(params.mBS);
                this.mOptionSymbolData.setChangeSymbolData(params.mSymbolData);
            }

            this.setTradeBarSymbolSelectControl(params.mSymbolData);
            this.resetPriceInput();
            // A numeric price such as "12.5" is held and shields the picker from price refreshes.
            // A non-numeric or missing price holds "", which makes changeSymbolData request a live
            // price.
            if (TradeUtil.isNumeric(params.mPrice)) {
                this.mForceNoUpdatePriceUI = true;
                this.setIsUpdatePrice(false);
                this.setHoldingToOrderPrice(params.mPrice);
            } else {
                this.setHoldingToOrderPrice("");
            }

            this.resetQtyInput();
            if (!DjHelper.isNullOrEmpty(params.mQty)) {
                this.setHoldingToOrderQty(params.mQty);
            } else {
                this.setHoldingToOrderQty("");
            }

            // The side changes only for a buy or sell value.
            if (this.isBuyOrSellAction(params.mBS)) {
                this.setBSType(params.mBS);
            }

            // This step uses the held price and quantity set above, at once or once a pending
            // quote-ID lookup finishes.
            this.applySymbolQuery(params.mSymbolData);
            if (TimeInForce.isPresent(params.mCond)) {
                this.mCond = params.mCond;
                this.refreshCondText();
            }

            if (AccountType.isPresent(params.mOT)) {
                this.selectOTTab(params.mOT);
            }

            // Cond is applied a second time after the OT tab, this time also held so
            // clearTradeSettings can clear it.
            if (TimeInForce.isPresent(params.mCond)) {
                this.setHoldingToOrderCond(params.mCond);
                this.mCond = params.mCond;
                this.refreshCondText();
            }

            logger.debug("TRACE_TRADE_ORDER_STATE: onHoldingToOrder - >> openTradePagePotion.mOT={}, openTradePagePotion.mCond={}, openTradePagePotion.mPrice={}, openTradePagePotion.mQty={} , openTradePagePotion.mBS={}, openTradePagePotion.mBS1={}, openTradePagePotion.mBS2={}, openTradePagePotion.mSymbolData.listID={}", params.mOT, params.mCond, params.mPrice, params.mQty, params.mBS, params.mBS1, params.mBS2, params.mSymbolData.listID);
            this.refreshViewStateByAccount();
        }
    }

    @Override
    protected void attachConfirmView(TradeOrderConfirmViewV2 confirmView) {
    }

    /**
     * One debounced cost run. The instance is discarded after a cancel, since the flag never
     * resets.
     */
    public class CostRequestTask implements Runnable {
        private boolean isCancel = false;

        public void cancel() {
            this.isCancel = true;
        }

        @Override
        public void run() {
            if (!this.isCancel) {
                this.runCostQuery();
            }

        }

        private void runCostQuery() {
            // The subclass decides whether a cost is due. If so, the cost text is redrawn and the
            // progress bar shown until onError hides it; otherwise the bar is hidden.
            boolean canRefresh = DaqBaseTradeOrderOptionViewV3.this.shouldRefreshCost();
            if (canRefresh) {
                DaqBaseTradeOrderOptionViewV3.this.refreshTradeInfo();
            }

            if (canRefresh) {
                DaqBaseTradeOrderOptionViewV3.this.showTradeInfoProgressBar(true);
            } else {
                DaqBaseTradeOrderOptionViewV3.this.showTradeInfoProgressBar(false);
            }

        }
    }
}
