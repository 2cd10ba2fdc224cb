/*
 * Shows one queried order on a screen where the user can cancel it, change its quantity, or change
 * its price and time-in-force condition, then confirm and send the change. The base view calls
 * inflateLayout and initViews and supplies the selected row, the account, the quote and symbol
 * services, and the shared state (current action, price type, price, quantity) that the listeners
 * here read and write. Quote updates arrive through onEvent, symbol details through
 * onSymbolInfoReady and five-price picks through onPriceSelected, and each of them can refill the
 * price picker. Sending runs validateInput, then sendOrder's confirm dialog, then sendOrderMod or
 * sendOrderModAsync, and the response callbacks drive the progress and error dialogs.
 */
package com.garnebex.djcoreapp.mode.trade.query.order.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.data.fieldtable.FieldTableLoader;
import com.garnebex.djcore.data.spread.Spread;
import com.garnebex.djcore.data.spread.SpreadTable;
import com.garnebex.djcore.data.trade.TradeSystem;
import com.garnebex.djcore.data.trade.option.ConversionListener;
import com.garnebex.djcore.data.trade.option.SymbolConversion;
import com.garnebex.djcore.event.NamedItem;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.status.CancelStatus;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.util.symbol.SymbolId;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.view.place.OrderPlaceText;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.callback.MatchReportCallbacks;
import com.garnebex.djcoretrade.data.order.FillStatus;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djcoretrade.data.order2.ModifyOrder;
import com.garnebex.djcoretrade.data.order2.OrderAction;
import com.garnebex.djcoretrade.data.order2.OrderEntry;
import com.garnebex.djcoretrade.data.order2.OrderResponse;
import com.garnebex.djcoretrade.data.order2.OrderState;
import com.garnebex.djcoretrade.dataagent.price.QuoteFields;
import com.garnebex.djcoretrade.dataagent.price.TradePriceQuery;
import com.garnebex.djcoretrade.dataagent.symbolInfo.SymbolInfoCallback;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.defaults.DefaultTradeConditionItem;
import com.garnebex.djcoretrade.defaults.SymbolTradeHelper;
import com.garnebex.djcoretrade.defaults.TradeDefaults;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.i.c.a.datacenter.QtyCheckResult;
import com.garnebex.djcoreview.trade.widget.TradeKeyboardConstants;
import com.garnebex.djcoreview.trade.widget.TradeKeyboardController;
import com.garnebex.djcoreview.trade.widget.TradeKeyboardController2;
import com.garnebex.djcoreview.widget.button.XButton;
import com.garnebex.djcoreview.widget.controls.XNumberPicker;
import com.garnebex.djcoreview.widget.dialog3.IconMessageDialog;
import com.garnebex.djcoreview.widget.dialog3.IconMessageDialog2;
import com.garnebex.djcoreview.widget.dialog3.ProgressDialog2;
import com.garnebex.djcoreview.widget.fivepricekeyboard.FivePriceInfo;
import com.garnebex.djcoreview.widget.fivepricekeyboard.FivePriceWidget;
import com.garnebex.djcoreview.widget.fivepricekeyboard.FlashPlaceWidget;
import com.garnebex.djcoreview.widget.numerickeyboard.KeyboardStyle;
import com.garnebex.djcoreview.widget.numerickeyboard.NumericEditText;
import com.garnebex.djcoreview.widget.text.UIFontTextView;
import com.garnebex.djmodeordermatch.orderquery.OrderModifyView;
import com.garnebex.djmodeordermatch.orderquery.detail2.OrderQueryListController;
import com.garnebex.djmodetrade2.pricecheck.OrderPriceValidator;

import java.math.BigDecimal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extends the base modify view with this screen's layout and listens to the five-price widget, so
 * price picks and trading-state changes from that widget come back to this class.
 */
public class OrderDelModController extends OrderModifyView implements FivePriceWidget.FivePriceWidgetListener {

  private static final Logger logger = LoggerFactory.getLogger(OrderDelModController.class);

  /**
   * Five-price keyboard widget. close sets it to null, and from then on the scroll touch listener,
   * updateCurrency and updateFivePriceTrade all skip it.
   */
  private FlashPlaceWidget mTradeFivePriceKeyboard;
  /**
   * Progress dialog opened by showSendingState and dismissed by setOrderResultMsg, showActionMsg,
   * onResponse and onStatusChanged.
   */
  private ProgressDialog2 mSendingDialog;
  /**
   * A single error dialog that is reused: setActionMsg sets its text, showActionMsg opens it, and
   * hideActionMsg closes it on every action switch.
   */
  private IconMessageDialog mErrorDialog;

  /**
   * The selected time-in-force button. setActiveCondView keeps at most one of them selected, and
   * setPriceToOrderMod reads the condition from the buttons' selected state.
   */
  private View mActiveCondView;
  /**
   * The selected action tab (delete, change quantity or change price), swapped in
   * switchOrderAction.
   */
  private View mActiveActionView;
  private View mActivePriceView;
  private View mActiveStkPriceView;

  private ImageView mBackIv;
  private TextView mDelOrderBtn;
  private TextView mModVolumeBtn;
  private TextView mModPriceBtn;
  private TextView mQtyDescTitle;
  protected UIFontTextView mQtyTv;
  private TextView mQtyDes;

  private TextView mCondFOKRadioBtn;
  private TextView mCondIOCRadioBtn;
  private TextView mCondRODRadioBtn;

  private ViewGroup mChangeQtyContainer;
  private ViewGroup mChangePriceContainer;
  private ScrollView mScrollView;

  /**
   * Symbol id that queryTradePrice's conversion returns for a two-leg futures order. onEvent keeps
   * only quote updates for this id on such orders, and the id stays null until a conversion
   * succeeds.
   */
  protected String mFutureMResultSymbolId;

  /**
   * Quote item for the order's second leg. It is read only by the two-leg option price-range check
   * in validatePrice.
   */
  protected QuoteFields mTradePriceItemSecond;

  /**
   * Currency row, which bindOrderInfo shows only for Sub accounts.
   */
  private ViewGroup mCurrencyViewGroup;
  private TextView mCurrencyDesc;

  /**
   * Views are looked up and wired in initViews, which the base view calls; fields stay null until
   * then.
   */
  public OrderDelModController(Context context, OrderQueryListController.OrderTextFormatter textFormatter) {
    super(context, textFormatter);
  }

  @Override
  protected void inflateLayout() {
    // The layout is inflated with this view as its attached parent, so the findViewById calls in
    // initViews find its rows directly.
    LayoutInflater.from(getContext()).inflate(AppResources.LayoutRes.layout_daq_oq_del_mod, this);
  }

  @Override
  protected void initViews() {
    // The dialogs are made before the buttons are wired so that showSendingState, showActionMsg and
    // setActionMsg can be reached from any listener below.
    mSendingDialog = new ProgressDialog2(getContext());
    mSendingDialog.setMessageRes(AppResources.StringRes.action_msg_sending);
    mErrorDialog = new IconMessageDialog(getContext());

    // Row views declared by the base class (the table cells, pickers and buttons) are assigned
    // here too, so base methods that use them work only after initViews has run.
    mBackIv = (ImageView)findViewById(AppResources.IdRes.id_del_mod_back);
    mDelOrderBtn = (TextView)findViewById(AppResources.IdRes.btn_del_order);
    mModVolumeBtn = (TextView)findViewById(AppResources.IdRes.btn_mod_volumn);
    mModPriceBtn = (TextView)findViewById(AppResources.IdRes.btn_mod_price);
    mQtyDescTitle = (TextView)findViewById(AppResources.IdRes.id_del_mod_action_qty_desc);
    mTableAccount = (UIFontTextView)findViewById(AppResources.IdRes.table_delmod_account);
    mTableDisplayNo = (UIFontTextView)findViewById(AppResources.IdRes.table_delmod_disp_no);
    mTableDateTT = (UIFontTextView)findViewById(AppResources.IdRes.table_delmod_date_tt);
    mTableSymbolGroup = (LinearLayout)findViewById(AppResources.IdRes.table_delmod_symbol_group);
    mTableSymbol1 = (UIFontTextView)findViewById(AppResources.IdRes.table_delmod_symbol1);
    mTableSymbol2 = (UIFontTextView)findViewById(AppResources.IdRes.table_delmod_symbol2);
    mTableOT = (UIFontTextView)findViewById(AppResources.IdRes.table_delmod_ot);
    mQtyPrice = (UIFontTextView)findViewById(AppResources.IdRes.table_delmod_price);
    mQtyTv = (UIFontTextView)findViewById(AppResources.IdRes.table_delmod_qty);
    mQtyDes = (TextView)findViewById(AppResources.IdRes.table_delmod_qtyDescription);
    mCurrencyViewGroup = (ViewGroup)findViewById(AppResources.IdRes.id_del_mod_currency_group);
    mCurrencyDesc = (TextView)findViewById(AppResources.IdRes.id_del_mod_currency_desc);
    mQtySelectPicker = (XNumberPicker)findViewById(AppResources.IdRes.qty_select_picker);
    mPriceSelectPicker = (XNumberPicker)findViewById(AppResources.IdRes.price_select_picker);
    mPriceSelectGroup = (LinearLayout)findViewById(AppResources.IdRes.price_select_group);
    mModCondGroup = (LinearLayout)findViewById(AppResources.IdRes.mod_condition_group);
    mChangeQtyContainer = (ViewGroup)findViewById(AppResources.IdRes.id_del_mod_change_qty_action_container);
    mChangePriceContainer = (ViewGroup)findViewById(AppResources.IdRes.id_del_mod_change_price_action_container);

    mCondRODRadioBtn = (TextView)findViewById(AppResources.IdRes.mod_cond_rod);
    mCondIOCRadioBtn = (TextView)findViewById(AppResources.IdRes.mod_cond_ioc);
    mCondFOKRadioBtn = (TextView)findViewById(AppResources.IdRes.mod_cond_fok);
    mScrollView = (ScrollView)findViewById(AppResources.IdRes.oq_del_mod_scrollview);
    mTradeFivePriceKeyboard = (FlashPlaceWidget)findViewById(AppResources.IdRes.five_price_keyboard);
    mCancelActionGroup = (ViewGroup)findViewById(AppResources.IdRes.cancel_action_group);
    mDoActionBtn = (XButton)findViewById(AppResources.IdRes.doAction_btn);
    mCancelBtn = (XButton)findViewById(AppResources.IdRes.cancel_btn);

    // The cancel button text is set here and again in switchOrderAction, because disableActionViews and
    // the send flow can leave the screen in another state.
    mCancelBtn.setText(ThemeManager.getInstance().getUIText(AppResources.StringRes.string_UIT_Cancel));

    // The trade keyboard is closed before the screen, so no numeric keyboard stays open over a
    // closed view.
    mBackIv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        closeTradeKeyboard();
        close();
      }
    });
    // Each tab stores the chosen action in mCurOrderType before switching, because sendOrder and
    // bindOrderInfo read that field later instead of the selected tab.
    mDelOrderBtn.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View view) {
        mCurOrderType = OrderAction.Cancel;
        switchOrderAction(mCurOrderType);
      }
    });
    mModVolumeBtn.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View view) {
        mCurOrderType = OrderAction.ChangeQty;
        switchOrderAction(mCurOrderType);

      }
    });
    mModPriceBtn.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View view) {
        mCurOrderType = OrderAction.ChangePrice;
        switchOrderAction(mCurOrderType);
      }
    });

    // ROD keeps a limit price, so the price is refilled with selectLimitPrice; IOC and FOK below may
    // switch to a market price instead.
    mCondRODRadioBtn.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View view) {
        setActiveCondView(view);
        selectLimitPrice();
      }
    });

    mCondIOCRadioBtn.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View view) {
        setActiveCondView(view);
        ensureMarketPrice();
      }
    });

    mCondFOKRadioBtn.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View view) {
        setActiveCondView(view);
        ensureMarketPrice();
      }
    });

    // When validateInput returns false nothing is sent. validatePrice may instead open its
    // continue dialog, and that dialog calls sendOrder itself.
    mDoActionBtn.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View view) {
        if (validateInput()) {
          sendOrder();
        }
      }
    });

    mCancelBtn.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View view) {
        close();
      }
    });

    // Any text that is not a whole number gives a quantity of 0: "12" gives 12, while "1.5" or
    // empty text gives 0.
    mQtySelectPicker.setOnValueChangeListener(new XNumberPicker.OnValueChangeListener() {

      @Override
      public void onValueChanged() {
        try {
          mCurQty = Integer.parseInt(mQtySelectPicker.getCurrentValue());
        } catch (Exception e) {
          mCurQty = 0;
        }
      }
    });

    // The quantity editor opens the numeric trade keyboard on the picker's own edit text; the
    // price editor below uses the edit text the picker passes in.
    mQtySelectPicker.setOnEditClickListener(new XNumberPicker.OnEditClickListener() {
      @Override
      public void onEditClick(XNumberPicker picker, NumericEditText editText) {
        showTradeKeyboard(TradeKeyboardConstants.KeyboardType.KEYBOARD_NUMERIC, mQtySelectPicker.getNumericEditText(), null);
      }
    });

    mQtySelectPicker.setOnIncreaseClickListener(new XNumberPicker.OnIncreaseClickListener() {
      @Override
      public void onIncrease() {
        increaseQty();
      }
    });

    mQtySelectPicker.setOnDecreaseClickListener(new XNumberPicker.OnDecreaseClickListener() {
      @Override
      public void onDecrease() {
        decreaseQty();
      }
    });

    // Typing a numeric price switches the order to a limit price and selects ROD. Non-numeric text
    // keeps the current price type, and its parse failure is swallowed, so mCurPrice keeps its
    // last number.
    mPriceSelectPicker.setOnValueChangeListener(new XNumberPicker.OnValueChangeListener() {

      @Override
      public void onValueChanged() {
        try {

          if (TradeUtil.isNumeric(mPriceSelectPicker.getCurrentValue())) {
            mCurPT = PriceType.LIMIT;
            setActiveCondView(mCondRODRadioBtn);
          }

          mCurPrice = Double.parseDouble(mPriceSelectPicker.getCurrentValue());
        } catch (Exception e) {
        }
      }
    });

    mPriceSelectPicker.setOnEditClickListener(new XNumberPicker.OnEditClickListener() {
      @Override
      public void onEditClick(XNumberPicker picker, NumericEditText editText) {
        showTradeKeyboard(TradeKeyboardConstants.KeyboardType.KEYBOARD_NUMERIC, editText, null);
      }
    });

    // The price +/- buttons step by the symbol's tick in increasePrice and decreasePrice, or seed
    // a starting price when the order is not yet at a limit price.
    mPriceSelectPicker.setOnIncreaseClickListener(new XNumberPicker.OnIncreaseClickListener() {
      @Override
      public void onIncrease() {
        increasePrice();
      }
    });

    mPriceSelectPicker.setOnDecreaseClickListener(new XNumberPicker.OnDecreaseClickListener() {
      @Override
      public void onDecrease() {
        decreasePrice();
      }
    });

    // Order matters: updateActionButtons hides the actions the row does not allow and starts
    // the quote request before switchOrderAction lays out the active action.
    updateActionButtons();
    initConditionButtons();
    switchOrderAction(mCurOrderType);

    // The widget gets the same quote and symbol services as this view, and it reports picks back
    // through onPriceSelected and onTradingChanged.
    mTradeFivePriceKeyboard.setQuoteService(mQuoteService);
    mTradeFivePriceKeyboard.setSymbolService(mSymbolService);
    mTradeFivePriceKeyboard.setKeyboardEventCallback(this);

    // Touches on the scroll view go to the five-price keyboard first, so it can react to drags
    // that start outside it. After close has released the keyboard the field is null and
    // touches pass through.
    OnTouchListener touchListener = new OnTouchListener() {

      @Override
      public boolean onTouch(View view, MotionEvent motionevent) {
        if (mTradeFivePriceKeyboard != null) {
          return mTradeFivePriceKeyboard.onTouchKeyboard(motionevent);
        } else {
          return false;
        }
      }
    };
    mScrollView.setOnTouchListener(touchListener);

    // Registers for key events on the event bus and for match-report notifications. Tapping a
    // notification closes this screen through onMatchReportNotificationClick.
    EventBus.register("CALLBACK_KEYEVENT", this);

    MatchReportCallbacks.addListener(this);
  }

  @Override
  protected void initConditionButtons() {
    // The allowed conditions come from the account's defaults for the order's product type. A null
    // list hides all three buttons and changes no selection.
    OrderEntry entry = mOrderQueryRow.getOrderEntry();

    com.garnebex.djcore.data.trade.ProductType finalType = getProductType(entry);
    DefaultTradeConditionItem conditionItem = TradeDefaults.getDefaultConfirmUITradeConditionItem(mSelectedAccount, finalType);

    boolean canRod = false;
    boolean canIoc = false;
    boolean canFok = false;

    if (conditionItem.list != null) {
      canRod = conditionItem.list.contains(TimeInForce.ROD);
      canIoc = conditionItem.list.contains(TimeInForce.IOC);
      canFok = conditionItem.list.contains(TimeInForce.FOK);
    }

    // FOK is taken away from pre-orders and from partly filled orders even when the defaults allow
    // it.
    if (entry.isPreOrder || entry.matchFlag == FillStatus.Partial) {
      canFok = false;
    }

    mCondRODRadioBtn.setVisibility(canRod ? View.VISIBLE : View.GONE);
    mCondIOCRadioBtn.setVisibility(canIoc ? View.VISIBLE : View.GONE);
    mCondFOKRadioBtn.setVisibility(canFok ? View.VISIBLE : View.GONE);

    // The default choice prefers ROD, then IOC, then FOK. When none is allowed, the previous
    // selection stays as it was.
    if (canRod) {
      setActiveCondView(mCondRODRadioBtn);
    } else if (canIoc) {
      setActiveCondView(mCondIOCRadioBtn);
    } else if (canFok) {
      setActiveCondView(mCondFOKRadioBtn);
    }

  }

  /**
   * For market and market-range prices, a selected ROD is moved to IOC, since in this screen ROD
   * goes with a limit price (its button calls selectLimitPrice). Other price types leave the
   * condition alone.
   */
  protected void bindSymbolInfo() {
    switch (mCurPT) {
      case MARKET:
      case MARKETRANGE:
        if (mCondRODRadioBtn.isSelected()) {
          setActiveCondView(mCondIOCRadioBtn);
        }
        break;
      default:
        break;
    }
  }

  @Override
  protected void showTradeKeyboard(TradeKeyboardConstants.KeyboardType keyboardType, NumericEditText editText, View anchorView) {
    // Without an order entry no keyboard opens. Both controllers get the same config, including
    // both leg symbols, and AppConfig.mEnableNewTradeKeyboard decides which controller opens it.
    OrderEntry entry = mOrderQueryRow.getOrderEntry();
    if (entry == null) {
      return;
    }

    TradeKeyboardConstants.KeyboardConfig config = new TradeKeyboardConstants.KeyboardConfig(keyboardType, editText, null,
        entry.symbol, entry.symbol2, anchorView, KeyboardStyle.STYLE3);

    if (AppConfig.mEnableNewTradeKeyboard) {

      config.mViewToMoveUp = this;

      TradeKeyboardController2.openKeyboard(getContext(), config);

    } else {

      config.mViewToMoveUp = this;

      TradeKeyboardController.openKeyboard(getContext(), config);
    }

  }

  /**
   * Clears the old selection before selecting v. v must not be null, because it is dereferenced
   * right after being stored.
   */
  private void setActiveCondView(View v) {
    if (mActiveCondView != null)
      mActiveCondView.setSelected(false);

    mActiveCondView = v;
    mActiveCondView.setSelected(true);
  }

  @Override
  protected void updateActionButtons() {
    // Called in initViews before switchOrderAction, and it does nothing until a row is set.
    if (mOrderQueryRow == null)
      return;

    // The change-quantity tab is hidden when the row reports that it is not refreshing.
    if (!mOrderQueryRow.isRefreshing()) {
      mModVolumeBtn.setVisibility(View.GONE);
    }

    // The change-price tab is hidden when the row is not sorted. Otherwise the quote request
    // starts here, so a quote can arrive before the price tab is used.
    if (!mOrderQueryRow.isSorted()) {
      mModPriceBtn.setVisibility(View.GONE);
    } else {
      queryTradePrice();
    }

    // The condition buttons are hidden for Sub and Stock accounts and when no account is selected.
    if (mSelectedAccount != null) {
      if (mSelectedAccount.getAccType() == AccountType.Sub || mSelectedAccount.getAccType() == AccountType.Stock) {
        mModCondGroup.setVisibility(View.GONE);
      } else {
        mModCondGroup.setVisibility(View.VISIBLE);
      }
    } else {
      mModCondGroup.setVisibility(View.GONE);
    }

    // The last visible modify tab gets the right-rounded shape, and with both visible the quantity
    // tab takes the centre shape. With neither visible no background is set here, and
    // switchOrderAction styles the delete tab on its own.
    if (mModVolumeBtn.getVisibility() == View.VISIBLE && mModPriceBtn.getVisibility() == View.VISIBLE) {
      ViewUtils.setViewBackground(getContext(), mModVolumeBtn, AppResources.DrawableRes.selector_corner_center_color30);
      ViewUtils.setViewBackground(getContext(), mModPriceBtn, AppResources.DrawableRes.selector_corner_right_color30);
    } else if (mModVolumeBtn.getVisibility() == View.VISIBLE && mModPriceBtn.getVisibility() == View.GONE) {
      ViewUtils.setViewBackground(getContext(), mModVolumeBtn, AppResources.DrawableRes.selector_corner_right_color30);
    } else if (mModVolumeBtn.getVisibility() == View.GONE && mModPriceBtn.getVisibility() == View.VISIBLE) {
      ViewUtils.setViewBackground(getContext(), mModPriceBtn, AppResources.DrawableRes.selector_corner_right_color30);
    }
  }

  @Override
  protected void selectLimitPrice() {
    // The type is set to LIMIT first, so onEvent's deferred call still fills the picker. A two-leg
    // order shows its own price, e.g. pricef 10.5 becomes "10.5". A missing or unready quote sets
    // mRequestingPrice so onEvent finishes the fill later. A ready quote gives the limit-price
    // text, or the formatted order price when the quote value is blank.
    mCurPT = PriceType.LIMIT;

    if (!DjHelper.isNullOrEmpty(mOrderQueryRow.getOrderEntry().symbol2)) {
      Float price = new Float(mOrderQueryRow.getOrderEntry().pricef);
      mPriceSelectPicker.setCurrentValue(price.toString());
    } else if (mTradePriceItem == null || !mTradePriceItem.mIsReady) {
      mRequestingPrice = true;
    } else {
      if (QuoteFormatUtil.isBlankValue(mTradePriceItem.mPriceValue)) {
        OrderEntry entry = mOrderQueryRow.getOrderEntry();
        mPriceSelectPicker.setCurrentValue(formatPrice(entry));
      } else {
        mPriceSelectPicker.setCurrentValue(TradeUtil.getLimitPriceText(mSelectedAccount, mTradePriceItem));
      }

      // The cursor moves to the end of the text, so typing continues after the shown price.
      mPriceSelectPicker.getNumericEditText().setSelection(mPriceSelectPicker.getNumericEditText().length());
    }
  }

  @Override
  protected void updatePriceButtons() {
  }

  @Override
  public void close() {
    super.close();

    // After the base close, the widget is closed, hidden and dropped. The null check makes a
    // second close do nothing here.
    if (mTradeFivePriceKeyboard != null) {
      mTradeFivePriceKeyboard.closeKeyboard();
      mTradeFivePriceKeyboard.hideKeyboard();
      mTradeFivePriceKeyboard = null;
    }

  }

  @Override
  protected void showSendingState() {
    // The inputs are hidden and the tabs disabled before the progress dialog shows, so no second
    // action can be started while a send is running.
    disableActionViews();
    mSendingDialog.apply();
  }

  @Override
  protected void setOrderResultMsg(boolean isSuccess) {
    // Success only closes the progress dialog. Failure also opens the error dialog with whatever
    // text setActionMsg set last.
    mSendingDialog.dismiss();

    if (!isSuccess) {
      showActionMsg();
    }
  }

  @Override
  protected void showActionMsg() {
    // The progress dialog is dismissed first, so only the error dialog is on screen.
    mSendingDialog.dismiss();
    mErrorDialog.apply();
  }

  @Override
  protected void hideActionMsg() {
    mErrorDialog.dismiss();
  }

  @Override
  protected void setActionMsg(String s) {
    mErrorDialog.setMessage(s);
  }

  @Override
  protected void disableActionViews() {
    // Hides every input area and the send button and disables all three action tabs.
    // switchOrderAction makes the send button visible again.
    mChangeQtyContainer.setVisibility(ViewGroup.GONE);
    mPriceSelectGroup.setVisibility(ViewGroup.GONE);
    mModCondGroup.setVisibility(ViewGroup.GONE);
    mDoActionBtn.setVisibility(View.GONE);
    mDelOrderBtn.setEnabled(false);
    mModVolumeBtn.setEnabled(false);
    mModPriceBtn.setEnabled(false);
  }

  @Override
  protected void switchOrderAction(OrderAction orderType) {
    // Each switch makes the send button visible again and closes any open error dialog before
    // laying out the new action.
    mDoActionBtn.setVisibility(View.VISIBLE);
    mCancelBtn.setText(ThemeManager.getInstance().getUIText(AppResources.StringRes.string_UIT_Cancel));

    setQtyDesc(mOrderQueryRow.getOrderEntry(), orderType);
    hideActionMsg();

    if (orderType == OrderAction.Cancel) {

      // For a detail row that allows neither change, the delete tab is the only action, so it is
      // drawn as plain white 22sp text with no tab background.
      if (mOrderQueryRow.isDetail() && !mOrderQueryRow.isRefreshing() && !mOrderQueryRow.isSorted()) {
        ViewUtils.setViewBackground(mDelOrderBtn, (Drawable) null);
        mDelOrderBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            ThemeManager.getInstance().getDimensionPixels(AppResources.DimenRes.dimen_size_text_22sp));
        mDelOrderBtn.setTextColor(ViewUtils.getColorValue(getContext(), AppResources.ColorRes.color_default_white));
      } else {
        ViewUtils.setViewBackground(getContext(), mDelOrderBtn, AppResources.DrawableRes.selector_corner_left_color30);
      }

      mChangeQtyContainer.setVisibility(ViewGroup.GONE);
      mChangePriceContainer.setVisibility(ViewGroup.GONE);

      if (mActiveActionView != null) {
        mActiveActionView.setSelected(false);
      }
      mActiveActionView = mDelOrderBtn;
      mActiveActionView.setSelected(true);

      mQtyDescTitle.setText(AppResources.StringRes.string_trade_del_mod_modify_desc);

    } else if (orderType == OrderAction.ChangeQty) {
      mChangeQtyContainer.setVisibility(ViewGroup.VISIBLE);
      mChangePriceContainer.setVisibility(ViewGroup.GONE);

      if (mActiveActionView != null) {
        mActiveActionView.setSelected(false);
      }
      mActiveActionView = mModVolumeBtn;
      mActiveActionView.setSelected(true);

      mQtyDescTitle.setText(AppResources.StringRes.oq_avaliable_mod_vol);

    } else {

      // In change-price mode the quantity box is shown as well, but only when the app flag allows
      // it and the product is Stock, EmgStock or Oversea.
      if (AppConfig.mSupportChangeQtyWhenChangePrice) {
        com.garnebex.djcore.data.trade.ProductType finalType = getProductType(mOrderQueryRow.getOrderEntry());

        if (finalType == com.garnebex.djcore.data.trade.ProductType.Stock
            || finalType == com.garnebex.djcore.data.trade.ProductType.EmgStock
            || finalType == com.garnebex.djcore.data.trade.ProductType.Oversea) {
          mChangeQtyContainer.setVisibility(ViewGroup.VISIBLE);
        } else {
          mChangeQtyContainer.setVisibility(ViewGroup.GONE);
        }
      } else {
        mChangeQtyContainer.setVisibility(ViewGroup.GONE);
      }

      mChangePriceContainer.setVisibility(ViewGroup.VISIBLE);
      mPriceSelectGroup.setVisibility(ViewGroup.VISIBLE);
      // updatePriceButtons does nothing in this class.
      updatePriceButtons();

      if (mActiveActionView != null) {
        mActiveActionView.setSelected(false);
      }
      mActiveActionView = mModPriceBtn;
      mActiveActionView.setSelected(true);

      mQtyDescTitle.setText(AppResources.StringRes.oq_avaliable_mod_vol);

    }

    // Focus moves to the non-editable account cell, so no picker edit field keeps focus after the
    // switch.
    mTableAccount.setFocusableInTouchMode(true);
    mTableAccount.requestFocus();
  }

  @Override
  protected void bindOrderInfo() {
    // Fills the table from the row's order entry and resets the price and quantity state for a new
    // edit.
    OrderEntry entry = mOrderQueryRow.getOrderEntry();

    if (mSelectedAccount != null) {
      mTableAccount.setText(mSelectedAccount.getDisplayAID());
    }

    mFieldSchemaConfig = (FieldTableLoader)AppObjectStore.get(DataTableType.QuoteFieldSchema);

    com.garnebex.djcore.data.trade.ProductType finalType = getProductType(entry);

    // For Stock accounts the condition is shown only when TradeUtil.isTradeableHolding allows it;
    // otherwise null goes to the text builder.
    TimeInForce adjustedCond = entry.cond;
    if (mSelectedAccount != null && mSelectedAccount.getAccType() == AccountType.Stock) {
      adjustedCond = TradeUtil.isTradeableHolding(mSelectedAccount) ? entry.cond : null;
    }

    String orderTypeText = OrderPlaceText.buildOrderConfirmText(getContext(), mSelectedAccount, finalType,
        entry.tt, entry.ot, adjustedCond, entry.bs);
    mTableOT.setText(orderTypeText);
    // B and MB sides get one send-button background, and every other side gets the other.
    if (!(entry.bs == OrderSide.B || entry.bs == OrderSide.MB)) {
      ViewUtils.setViewBackground(getContext(), mDoActionBtn, AppResources.DrawableRes.drawable_corner_3dp_solid_color22_bg);
    } else {
      ViewUtils.setViewBackground(getContext(), mDoActionBtn, AppResources.DrawableRes.drawable_corner_3dp_solid_color17_bg);
    }

    mTableDisplayNo.setText(entry.dispNo);

    updateSymbolText();

    // The five-price widget is given the trade type and then told which quotes to show.
    updateFivePriceTrade();
    updateCurrency();

    showOrderDateTT(entry);

    if (mSelectedAccount != null) {
      mSelectedAccount.getTSID();
    }

    setQtyDesc(entry, mCurOrderType);

    // mCurPrice starts from the order's own price, widened from float to double.
    mCurPrice = (double) entry.pricef;

    setPickerPrice(entry);

    mQtyPrice.setText(buildPriceText(entry, mSpread));

    mQtyTv.setText(entry.getOriginalQtyDesc());

    if (mSelectedAccount != null && mSelectedAccount.getAccType() == AccountType.Sub) {
      mCurrencyViewGroup.setVisibility(View.VISIBLE);
      Field currencyField = mOrderQueryRow.getFieldByFID(40038);
      if (currencyField != null) {
        mCurrencyDesc.setText(currencyField.value);
      }
    } else {
      mCurrencyViewGroup.setVisibility(View.GONE);
    }

    increaseQty();
    // A null price type on the entry keeps the current mCurPT.
    if (entry.pt != null) {
      mCurPT = entry.pt;
    }

    // Clearing mOverseaItem makes showOverseaSymbol fall back to the raw symbol id until an item
    // is set again.
    mOverseaItem = null;
    mIsSendOrderMod = false;
  }

  /**
   * Builds the price cell text. After-hours stock orders get a fixed label instead of a number.
   */
  protected String buildPriceText(OrderEntry entry, Spread spread) {
    if (entry.tt == ProductType.STK_AFTER) {
      return ThemeManager.getInstance().getUIText(AppResources.StringRes.string_after_price);
    }

    // Whole prices lose their decimals: 25.0f gives "25", and 25.5f gives "25.5".
    Float price = new Float(entry.pricef);
    Integer intPrice = new Integer(price.intValue());
    String priceStr = intPrice.intValue() == price.floatValue() ? intPrice.toString() : price.toString();

    String func = "";
    String unit = "";

    // The unit is the entry's currency text for Sub accounts that have one, the futures unit for
    // futures and options, and the price unit otherwise.
    if (mSelectedAccount != null && mSelectedAccount.getAccType() == AccountType.Sub && !DjHelper.isNullOrEmpty(entry.currenyDesc)) {
      unit = entry.currenyDesc;
    } else if (entry.tt == ProductType.F_OPTION || entry.tt == ProductType.F_FUTURE) {
      unit = getContext().getResources().getString(com.garnebex.djmodeordermatch.AppResources.StringRes.future_unit);
    } else {
      unit = getContext().getResources().getString(com.garnebex.djmodeordermatch.AppResources.StringRes.price_unit);
    }

    // A null price type is treated as None and falls to the default, so the method returns an
    // empty string. LIMIT gives the price plus the unit, e.g. "25" plus the unit text.
    switch (entry.pt == null ? PriceType.None : entry.pt) {
      case MARKET:
        func = getContext().getResources().getString(AppResources.StringRes.string_market_price);
        break;

      case LIMIT:
        priceStr = String.format("%s%s", priceStr, unit);
        func = priceStr;
        break;

      // Market range shows its label, except for futures and options with a known spread, where it
      // shows the price with the futures unit instead.
      case MARKETRANGE:
        func = getContext().getResources().getString(AppResources.StringRes.string_marketrange_price);
        if (TradeUtil.isNumeric(priceStr)) {
          if (spread != null
              && (entry.tt == ProductType.F_OPTION || entry.tt == ProductType.F_FUTURE)) {
            func = String.format("%s%s", priceStr,
                getContext().getResources().getString(AppResources.StringRes.future_unit));
            break;
          }
          break;
        }
        break;
      case UPLIMIT:
        func = getContext().getResources().getString(AppResources.StringRes.string_uplimit_price);
        break;

      case DOWNLIMIT:
        func = getContext().getResources().getString(AppResources.StringRes.string_downlimit_price);
        break;

      case REFPRICE:
        func = getContext().getResources().getString(AppResources.StringRes.string_pre_price);
        break;

      default:
        ;
    }
    return func;

  }

  @Override
  public void onSymbolInfoReady(String symbolId, SymbolInfoCallback callback, TradeSymbolInfo mSuperSymbolInfo) {
    // Two-leg orders (bs2 set) store the info under whichever leg matches the id. Single-leg
    // orders keep only first-leg info and ignore other ids.
    OrderEntry entry = mOrderQueryRow.getOrderEntry();
    if (entry.bs2 != null) {
      if (symbolId.equalsIgnoreCase(entry.symbol)) {
        this.mSuperSymbolInfo = mSuperSymbolInfo;
      } else if (symbolId.equalsIgnoreCase(entry.symbol2)) {
        this.mSuperSymbolInfo2 = mSuperSymbolInfo;
      }
    } else if (symbolId.equalsIgnoreCase(entry.symbol)) {
      this.mSuperSymbolInfo = mSuperSymbolInfo;
    }

    // The rest runs only once first-leg info is known. A second-leg arrival runs it again with the
    // first-leg info already stored.
    if (this.mSuperSymbolInfo != null) {
      sendInfoQuery(entry.symbol, entry.symbol2, this.mSuperSymbolInfo.getSubType());

      String lotSize = this.mSuperSymbolInfo.getLotSize();
      if (mSelectedAccount != null && mSelectedAccount.getAccType() == AccountType.Sub) {
        mQtySelectPicker.setHintText(getResources().getString(com.garnebex.djmodeordermatch.AppResources.StringRes.odd_unit));
        mQtySelectPicker.setUnitText(getResources().getString(com.garnebex.djmodeordermatch.AppResources.StringRes.odd_unit));
      } else if (!lotSize.isEmpty() && TradeUtil.isNumeric(lotSize)
          && Integer.parseInt(lotSize) % 1000 != 0) {
        mIsNonLotSize = true;
        mLotSize = Integer.parseInt(lotSize);
        setQtyDesc(entry, mCurOrderType);

        if (mQtySelectPicker != null && entry.tt != ProductType.STK_ODD) {
          mQtySelectPicker.setHasUnit(false);
          String unit = TradeUtil.getUnitTextByType(getContext(), entry.tt,
              mSuperSymbolInfo.getMarketType(), mSuperSymbolInfo.getSubType());
          mQtySelectPicker.setHintText(unit);
          mQtySelectPicker.setUnitText(unit);
        }
      } else {
        mIsNonLotSize = false;
      }

      int sp = this.mSuperSymbolInfo.getSp();
      int dp = this.mSuperSymbolInfo.getDp();
      // The spread comes from the first leg's sp and dp. A null spread leaves both price texts as
      // they were.
      mSpread = ((SpreadTable)AppObjectStore.get(DataTableType.SpreabTable)).getSpread(sp, dp);

      if (mSpread != null) {
        if (mQtyPrice != null) {
          mQtyPrice.setText(buildPriceText(entry, mSpread));
        }

        if (mPriceSelectPicker != null) {
          mCurPrice = (double) entry.pricef;
          // For a limit price the picker shows the order's formatted price; any other type takes
          // the base getPrice value.
          if (mCurPT == PriceType.LIMIT) {
            mPriceSelectPicker.setCurrentValue(formatPrice(entry));
          } else {
            mCurPrice = getPrice();
          }
        }
      }
    }

    updateSymbolText();
  }

  /**
   * Shows the entry's maximum quantity description for every action.
   */
  private void setQtyDesc(OrderEntry entry, OrderAction action) {
    mQtyDes.setText(entry.getMaxQtyDesc());
  }

  @Override
  protected void setPriceToOrderMod(ModifyOrder modifyOrder) {
    // A limit order sends the picker text parsed as a double. Other price types send 0.0 and carry
    // the price type instead.
    if (mCurPT == PriceType.LIMIT) {
      modifyOrder.price = Double.parseDouble(mPriceSelectPicker.getCurrentValue());
    } else {
      modifyOrder.price = 0.0d;
    }

    // The price type is rebuilt through its code. If no condition button is selected,
    // modifyOrder.cond is left unchanged.
    modifyOrder.pt = PriceType.fromCode(mCurPT.getVersionCode());

    if (mCondRODRadioBtn.isSelected()) {
      modifyOrder.cond = TimeInForce.ROD;
    } else if (mCondIOCRadioBtn.isSelected()) {
      modifyOrder.cond = TimeInForce.IOC;
    } else if (mCondFOKRadioBtn.isSelected()) {
      modifyOrder.cond = TimeInForce.FOK;
    }
  }

  @Override
  protected void showWarning(String message) {
    // A new dialog is made for each warning, kept apart from mErrorDialog, so a warning never
    // overwrites the stored error text.
    IconMessageDialog dialog = new IconMessageDialog(getContext());
    dialog.setMessage(message);
    dialog.setConfirmTextRes(AppResources.StringRes.messageBoxConfirm);
    dialog.apply();
  }

  /**
   * Builds the confirm dialog from texts already on screen. Nothing is sent until its main action
   * is pressed.
   */
  protected void sendOrder() {
    OrderEntry entry = mOrderQueryRow.getOrderEntry();

    final DelModConfirmDialog dialog = new DelModConfirmDialog(getContext());
    dialog.setSide(entry.bs);
    dialog.setTitle(mCurOrderType, mSelectedAccount);

    TextView symbolTv1 = dialog.getSymbolTv1();
    TextView symbolTv2 = dialog.getSymbolTv2();

    symbolTv1.setText(mTableSymbol1.getText());
    if (mTableSymbol2.getVisibility() == View.VISIBLE) {
      symbolTv2.setVisibility(View.VISIBLE);
      symbolTv2.setText(mTableSymbol2.getText());
    } else {
      symbolTv2.setVisibility(View.GONE);
    }

    // Each action hides the rows that do not apply to it. Cancel shows the type, price and maximum
    // quantity; change-price shows the original quantity and the new price; change-quantity shows
    // the original quantity and the amount entered.
    switch (mCurOrderType) {
      case Cancel:
        dialog.getOriQtyContainer().setVisibility(View.GONE);
        dialog.getCancelContainer().setVisibility(View.GONE);
        dialog.getOrderTypeTv().setText(mTableOT.getText());
        dialog.getPriceTv().setText(mQtyPrice.getText());
        dialog.getQtyTv().setText(entry.getMaxQtyDesc());
        break;

      case ChangePrice: {
        dialog.getQtyContainer().setVisibility(View.GONE);
        dialog.getCancelContainer().setVisibility(View.GONE);
        dialog.getOriQtyTv().setText(entry.getMaxQtyDesc());
        dialog.getOrderTypeTv().setText(mTableOT.getText());

        // Numeric picker text gets a formatted price label, and non-numeric text such as a
        // price-type name is shown as it is.
        String rawPrice = mPriceSelectPicker.getCurrentValue();
        String priceTag = TradeUtil.isNumeric(rawPrice) ? OrderPlaceText.getPriceLabel(getContext(), mSelectedAccount,
            entry.tt, mCurPT, rawPrice, "") : rawPrice;

        dialog.getPriceTv().setText(priceTag);
        break;
      }

      case ChangeQty:
        dialog.getOrderTypeContainer().setVisibility(View.GONE);
        dialog.getPriceContainer().setVisibility(View.GONE);
        dialog.getQtyContainer().setVisibility(View.GONE);
        dialog.getOriQtyTv().setText(entry.getMaxQtyDesc());
        // The entered quantity is shown with the unit that matches the account, product and
        // lot-size state, e.g. mCurQty 5 becomes "5" plus that unit.
        dialog.getCancelTv()
            .setText(OrderPlaceText.appendUnit(getContext(), mSelectedAccount, OrderPlaceText.toProductType(entry),
                entry.tt, entry.ot, mCurQty + "", mSuperSymbolInfo, mIsNonLotSize));
        break;
    }
    dialog.setMainActionClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Without a selected account, confirming sends nothing. TISC accounts use the async send,
        // and every other trade system uses the direct one.
        if (mSelectedAccount != null) {

          TradeSystem tradeSystem = TradeSystem.fromId(mSelectedAccount.getTSID());
          switch (tradeSystem) {
            case TISC:
              sendOrderModAsync();
              break;
            default:
              sendOrderMod();
              break;
          }
        }
      }
    });

    dialog.show();
  }

  @Override
  public void onResponse(String result_id, boolean isError, OrderResponse stockOrder) {
    // Error responses whose state is Error or Cancelled end the order flow through onOrderDone;
    // other states leave the screen open.
    super.onResponse(result_id, isError, stockOrder);
    mSendingDialog.dismiss();

    if (isError && (stockOrder.state == OrderState.Error || stockOrder.state == OrderState.Cancelled)) {
      onOrderDone();
    }
  }

  @Override
  public void onStatusChanged(CancelStatus s) {
    super.onStatusChanged(s);
    mSendingDialog.dismiss();
  }

  @Override
  public void onError(NamedItem error) {
    // Every error reported here ends the order flow.
    super.onError(error);
    onOrderDone();
  }

  @Override
  protected boolean validatePrice() {
    // Checks the new price before sending. It returns true only when the validator accepts the
    // price or returns an unhandled code.
    OrderEntry entry = mOrderQueryRow.getOrderEntry();
    String priceString = mPriceSelectPicker.getCurrentValue();
    // Numeric picker text is checked as a plain price (None), while a text label is checked under
    // the current price type.
    PriceType mFinalPT = TradeUtil.isNumeric(priceString) ? PriceType.None : mCurPT;

    String upPrice = "";
    String downPrice = "";

    if (mTradePriceItem != null) {
      upPrice = mTradePriceItem.mUpLimit;
      downPrice = mTradePriceItem.mDownLimit;
    }

    QtyCheckResult checkResult = null;

    BigDecimal newPrice = BigDecimal.valueOf(mCurPrice.doubleValue());
    // The old price is built from the float's string, so 10.1f compares as 10.1 and not as its
    // binary expansion. compareTo ignores scale, so 10.10 equals 10.1 and the unchanged price is
    // rejected.
    BigDecimal oldPrice = new BigDecimal(new Float(mOrderQueryRow.getOrderEntry().pricef).toString());

    if (mFinalPT == PriceType.None && newPrice.compareTo(oldPrice) == 0) {
      showWarning(getResources().getString(com.garnebex.djmodeordermatch.AppResources.StringRes.action_msg_same_price));
      return false;
    }

    // Single-leg options go to the fee check and other single-leg products to the type check.
    // Two-leg futures go to the step check, and two-leg options go to the range check with both
    // legs' limits.
    if (!hasSecondLeg(entry)) {

      if (entry.tt == ProductType.F_OPTION) {

        checkResult = OrderPriceValidator.validatePriceWithFee(getContext(), mSuperSymbolInfo, entry.tt, mFinalPT,
            entry.isPreOrder, priceString, upPrice, downPrice);
      } else {
        checkResult = OrderPriceValidator.validatePriceWithType(getContext(), mSuperSymbolInfo, getProductType(entry), entry.tt,
            mFinalPT, entry.isPreOrder, priceString, upPrice, downPrice);
      }
    } else {
      if (entry.tt == ProductType.F_FUTURE) {
        checkResult = OrderPriceValidator.validatePriceWithStep(getContext(), mSuperSymbolInfo, entry.tt, mFinalPT,
            entry.isPreOrder, priceString, upPrice, downPrice);
      } else if (entry.tt == ProductType.F_OPTION) {
        Pair2<String, String> moneyLimit1 = null;
        Pair2<String, String> moneyLimit2 = null;

        if (mTradePriceItem != null) {
          moneyLimit1 = new Pair2<>(mTradePriceItem.mUpLimit, mTradePriceItem.mDownLimit);
        }

        if (mTradePriceItemSecond != null) {
          moneyLimit2 = new Pair2<>(mTradePriceItemSecond.mUpLimit, mTradePriceItemSecond.mDownLimit);
        }

        checkResult = OrderPriceValidator.validatePriceRange(getContext(), entry.tt, mFinalPT, entry.isPreOrder, priceString,
            entry.bs1, entry.bs2, mSuperSymbolInfo, mSuperSymbolInfo2, moneyLimit1, moneyLimit2);
      }
    }

    // A null result, which two-leg orders of any other type always give, blocks the send.
    if (checkResult == null) {
      return false;
    }

    switch (checkResult.result) {
      case RESULT_PRICE_VALID:
        return true;

      case RESULT_PRICE_INVALID:
        showWarning(checkResult.msg);
        return false;

      // On a continue result the user may go on anyway. Accepting calls sendOrder directly, which
      // opens the confirm dialog without validating again. This call returns false so the first
      // attempt stops here.
      case RESULT_PRICE_INVALID_CONTINUE:
        IconMessageDialog2 continueDialog = new IconMessageDialog2(getContext());
        continueDialog.setMessage(checkResult.msg);
        continueDialog.setMainAction(ThemeManager.getInstance().getUIText(AppResources.StringRes.string_order_error_msg_ok),
            new OnClickListener() {
              @Override
              public void onClick(View v) {
                sendOrder();
              }
            });
        continueDialog.setSubActionText(ThemeManager.getInstance().getUIText(AppResources.StringRes.string_order_error_msg_cancel));
        continueDialog.show();
        return false;
    }

    return true;
  }

  @Override
  protected void updateSymbolText() {
    // Sub accounts use the oversea layout, futures and options use the one- or two-leg layout, and
    // every other order uses the domestic layout.
    OrderEntry entry = mOrderQueryRow.getOrderEntry();

    if (mSelectedAccount != null && mSelectedAccount.getAccType() == AccountType.Sub) {
      showOverseaSymbol(entry.symbol);
    } else if (entry.tt == ProductType.F_OPTION || entry.tt == ProductType.F_FUTURE) {
      setSymbolText(entry, mTableSymbol1, mTableSymbol2);
    } else {
      showDomesticSymbol(entry.symbol);
    }
  }

  public void updateCurrency() {
    OrderEntry entry = mOrderQueryRow.getOrderEntry();

    // Sets which quotes the five-price widget shows. Two-leg FutureM and OptionM trade types get
    // both legs with their sides. Sub accounts, a null account and all other types show the first
    // symbol's last price.
    if (mTradeFivePriceKeyboard != null) {
      if (mSelectedAccount != null && mSelectedAccount.getAccType() == AccountType.Sub) {
        mTradeFivePriceKeyboard.setLastPrice(entry.symbol);
      } else {
        if (mSelectedAccount != null) {
          com.garnebex.djcore.data.trade.ProductType tradeType = TradeUtil.getTradeTypeOf(mSelectedAccount, entry.tt, entry.symbol,
              entry.symbol2);
          if (tradeType == com.garnebex.djcore.data.trade.ProductType.FutureM || tradeType == com.garnebex.djcore.data.trade.ProductType.OptionM) {
            mTradeFivePriceKeyboard.setPriceInfo(entry.symbol, entry.bs1, entry.symbol2, entry.bs2);
            return;
          }
        }
        mTradeFivePriceKeyboard.setLastPrice(entry.symbol);
      }
    }
  }

  public void updateFivePriceTrade() {
    OrderEntry entry = mOrderQueryRow.getOrderEntry();

    if (mTradeFivePriceKeyboard != null) {
      // The trade type is set only when an account is selected.
      if (mSelectedAccount != null) {
        mTradeFivePriceKeyboard.setTradeInfo(TradeUtil.getTradeTypeOf(mSelectedAccount, entry.tt,
            entry.symbol, entry.symbol2));
      }
    }
  }

  @Override
  protected void showDomesticSymbol(String symbolId) {
    // The second line is always hidden. With symbol info the first line shows the display id and
    // the name; otherwise it shows the normalized id.
    if (mTableSymbol2 != null) {
      mTableSymbol2.setVisibility(View.GONE);
    }

    if (mTableSymbol1 == null) {
      return;
    }

    if (mSuperSymbolInfo != null) {
      mTableSymbol1.setText(String.format("%s %s", mSuperSymbolInfo.getDisplaySymbolId(), mSuperSymbolInfo.getSymbolName()));
    } else {
      mTableSymbol1.setText(String.format("%s", SymbolId.normalizeBaseId(symbolId)));
    }
  }

  @Override
  protected void showOverseaSymbol(String symbolId) {
    if (mTableSymbol2 != null) {
      mTableSymbol2.setVisibility(View.GONE);
    }

    if (mTableSymbol1 == null) {
      return;
    }

    // The name falls back from name to nameC, followed by the parent code built from the item's
    // ids. Without an item, the parent code of the raw id is shown.
    if (mOverseaItem != null && !DjHelper.isNullOrEmpty(mOverseaItem.xqId)) {
      String displayName = TradeUtil.firstNonEmpty(mOverseaItem.name, mOverseaItem.nameC);
      mTableSymbol1.setText(String.format("%s %s", displayName, TradeUtil.getParentCode(mOverseaItem.xqId, mOverseaItem.tradeId)));
    } else {
      mTableSymbol1.setText(String.format("%s", TradeUtil.getParentCode(symbolId, symbolId)));
    }
  }

  private void setSymbolText(OrderEntry entry, TextView symbolView1, TextView symbolView2) {
    // Single-leg orders hide the second line and show symbolDesc1 with its line breaks removed.
    // Two-leg orders show both lines, but the texts are written only once both legs' info is
    // known.
    if (hasSecondLeg(entry)) {
      if (entry.tt == ProductType.F_FUTURE) {
        symbolView1.setVisibility(View.VISIBLE);
        symbolView2.setVisibility(View.VISIBLE);

        if (mSuperSymbolInfo != null && mSuperSymbolInfo2 != null) {
          // B and MB read as buy, and every other side reads as sell.
          String buySell1 = (entry.bs1 == OrderSide.B || entry.bs1 == OrderSide.MB)
              ? getContext().getResources().getString(AppResources.StringRes.string_trade_buy)
              : getContext().getResources().getString(AppResources.StringRes.string_trade_sell);
          String buySell2 = (entry.bs2 == OrderSide.B || entry.bs2 == OrderSide.MB)
              ? getContext().getResources().getString(AppResources.StringRes.string_trade_buy)
              : getContext().getResources().getString(AppResources.StringRes.string_trade_sell);

          symbolView1.setText(String.format("%s  %s", buySell1, mSuperSymbolInfo.getDisplaySymbolId()));
          symbolView2.setText(String.format("%s  %s", buySell2, mSuperSymbolInfo2.getDisplaySymbolId()));
        }
      } else if (entry.tt == ProductType.F_OPTION) {
        symbolView1.setVisibility(View.VISIBLE);
        symbolView2.setVisibility(View.VISIBLE);

        if (mSuperSymbolInfo != null && mSuperSymbolInfo2 != null) {
          symbolView1.setText(String.format("%s%s %s", mSuperSymbolInfo.getOrgId(), mSuperSymbolInfo.getOrgName(),
              mTableInfo.getStrategyName(entry, mSuperSymbolInfo, mSuperSymbolInfo2)));
          // BS1
          String buysell1 = entry.bs1.toString();
          String buysell2 = entry.bs2.toString();
          // Symbol1
          String symbolTitle1 = null;
          String year1 = mSuperSymbolInfo.getYear();
          String month1 = mSuperSymbolInfo.getMonth();
          String shortPeriod1 = mSuperSymbolInfo.getShortPeriod();
          String excerise1 = mSuperSymbolInfo.getExercise();
          // Single-digit months are padded with a literal 0: "3" becomes "03", and "11" stays as
          // it is.
          if (month1.length() >= 2) {
            symbolTitle1 = String.format("%s %s%s%s %s", buysell1, year1, month1, shortPeriod1, excerise1);
          } else {
            symbolTitle1 = String.format("%s %s0%s%s %s", buysell1, year1, month1, shortPeriod1, excerise1);
          }

          // C and P append the matching option-type text; any other value appends nothing.
          if (mSuperSymbolInfo.getOptType().equals("C")) {
            symbolTitle1 += " " + getContext().getResources().getString(AppResources.StringRes.string_optType_c);
          } else if (mSuperSymbolInfo.getOptType().equals("P")) {
            symbolTitle1 += " " + getContext().getResources().getString(AppResources.StringRes.string_optType_p);
          }
          // Symbol2
          String symbolTitle2 = null;
          String year2 = mSuperSymbolInfo2.getYear();
          String month2 = mSuperSymbolInfo2.getMonth();
          String shortPeriod2 = mSuperSymbolInfo2.getShortPeriod();
          String excerise2 = mSuperSymbolInfo2.getExercise();
          if (month2.length() >= 2) {
            symbolTitle2 = String.format(" - %s %s%s%s %s", buysell2, year2, month2, shortPeriod2, excerise2);
          } else {
            symbolTitle2 = String.format(" - %s %s0%s%s %s", buysell2, year2, month2, shortPeriod2, excerise2);
          }

          if (mSuperSymbolInfo2.getOptType().equals("C")) {
            symbolTitle2 += " " + getContext().getResources().getString(AppResources.StringRes.string_optType_c);
          } else if (mSuperSymbolInfo2.getOptType().equals("P")) {
            symbolTitle2 += " " + getContext().getResources().getString(AppResources.StringRes.string_optType_p);
          }
          // The second line holds both legs, joined by " - ".
          symbolView2.setText(symbolTitle1 + symbolTitle2);
        }
      }
    } else {
      if (symbolView2 != null) {
        symbolView2.setVisibility(View.GONE);
      }
      if (symbolView1 != null) {
        symbolView1.setText(entry.symbolDesc1.replace("\n", ""));
      }
    }
  }

  @Override
  protected void increasePrice() {
    // At a limit price the value steps up by the helper's tick from the current price.
    // Integer.MIN_VALUE is passed as sp when no symbol info is known.
    if (mCurPT == PriceType.LIMIT) {
      int sp = Integer.MIN_VALUE;

      if (mSuperSymbolInfo != null) {
        sp = mSuperSymbolInfo.getSp();
      }

      double tick = SymbolTradeHelper.getNextTickUp(mCurPrice, sp, mSpread);
      mCurPrice = mCurPrice + tick;

    } else {
      // From any other type the price switches to LIMIT and is seeded instead of stepped.
      mCurPT = PriceType.LIMIT;
      boolean update = false;

      // A single-leg order with a ready quote is seeded from the quote. A parse failure keeps the
      // previous value. A blank quote, a missing quote or a second leg falls back to the order
      // price.
      if (DjHelper.isNullOrEmpty(mOrderQueryRow.getOrderEntry().symbol2) && mTradePriceItem != null
          && mTradePriceItem.mIsReady) {
        try {
          mCurPrice = Double.parseDouble(mTradePriceItem.mPriceValue);
        } catch (NumberFormatException e) {
        }

        if (QuoteFormatUtil.isBlankValue(mTradePriceItem.mPriceValue)) {
          update = true;
        }
      } else {
        update = true;
      }

      if (update) {
        // Going through the float's string keeps 10.1f as 10.1 instead of its widened binary
        // value.
        Float price = new Float(mOrderQueryRow.getOrderEntry().pricef);
        mCurPrice = Double.valueOf(price.toString());
      }
    }

    // The picker changes only when a spread is known; without one, mCurPrice moves but the shown
    // text stays.
    if (mSpread != null) {
      mPriceSelectPicker.setCurrentValue(mSpread.formatSpread(mCurPrice));
    }
  }

  @Override
  protected void decreasePrice() {
    // Same as increasePrice, but stepping down.
    if (mCurPT == PriceType.LIMIT) {

      int sp = Integer.MIN_VALUE;

      if (mSuperSymbolInfo != null) {
        sp = mSuperSymbolInfo.getSp();
      }

      double tick = SymbolTradeHelper.getNextTickDown(mCurPrice, sp, mSpread);
      mCurPrice = mCurPrice - tick;

    } else {
      mCurPT = PriceType.LIMIT;
      // Here the quote is parsed even for two-leg orders, and the order price then overrides it
      // because update starts true.
      boolean update = !DjHelper.isNullOrEmpty(mOrderQueryRow.getOrderEntry().symbol2);

      if (mTradePriceItem != null && mTradePriceItem.mIsReady) {
        try {
          mCurPrice = Double.parseDouble(mTradePriceItem.mPriceValue);
        } catch (NumberFormatException e) {
        }

        if (QuoteFormatUtil.isBlankValue(mTradePriceItem.mPriceValue)) {
          update = true;
        }
      } else {
        update = true;
      }

      if (update) {
        Float price = new Float(mOrderQueryRow.getOrderEntry().pricef);
        mCurPrice = Double.valueOf(price.toString());
      }
    }

    if (mSpread != null) {
      mPriceSelectPicker.setCurrentValue(mSpread.formatSpread(mCurPrice));
    }
  }

  @Override
  protected void queryTradePrice() {
    // The price query is fetched and this view registered as its callback only once, on the first
    // call.
    if (mTradePriceEntry == null) {
      mTradePriceEntry = TradePriceQuery.getInstance();
      mTradePriceEntry.addCallback(this);
    }

    OrderEntry entry = mOrderQueryRow.getOrderEntry();

    // A two-leg futures order is first converted into one combined symbol, and the first result id
    // is used. A conversion error is only logged, so mTradePriceItem stays null.
    if (isFutureOrder(entry)) {
      mTradePriceItem = null;
      mFutureMResultSymbolId = null;
      mTradePriceEntry.requestSymbolInfo(entry.symbol, entry.symbol2, new ConversionListener() {

        @Override
        public void onSymbolConverted(SymbolConversion conversion) {
          if (!conversion.hasError()) {
            if (conversion.mResultSymbolID.size() > 0) {
              mFutureMResultSymbolId = conversion.mResultSymbolID.get(0);
              mTradePriceItem = mTradePriceEntry.getTradePriceItem(mFutureMResultSymbolId);
              mTradePriceEntry.querySymbols(mFutureMResultSymbolId);
            }
          } else {
            logger.info("FutureMakeSplitCallback error: {}", conversion.mErrorMessage);
          }
        }
      });

    } else {
      // Otherwise each leg's quote item is fetched and subscribed to.
      mTradePriceItem = mTradePriceEntry.getTradePriceItem(mOrderQueryRow.getOrderEntry().symbol);
      mTradePriceEntry.querySymbols(mOrderQueryRow.getOrderEntry().symbol);
      if (!DjHelper.isNullOrEmpty(mOrderQueryRow.getOrderEntry().symbol2)) {
        mTradePriceItemSecond = mTradePriceEntry.getTradePriceItem(mOrderQueryRow.getOrderEntry().symbol2);
        mTradePriceEntry.querySymbols(mOrderQueryRow.getOrderEntry().symbol2);
      }
    }

  }

  private boolean isFutureOrder(OrderEntry entry) {
    return hasSecondLeg(entry) && entry.tt == ProductType.F_FUTURE;
  }

  /**
   * A quote update is kept only when its symbol is one this order follows. A pending limit-price
   * fill from selectLimitPrice is finished after any update from the quote source.
   */
  @Override
  public void onEvent(Object source, Object data) {
    if (mTradePriceEntry == source) {
      if (data instanceof String) {
        String symbolId = (String)data;

        // Two-leg futures orders accept only updates for the converted symbol id.
        if (isFutureOrder(mOrderQueryRow.getOrderEntry())) {
          if (symbolId.equals(mFutureMResultSymbolId)) {
            mTradePriceItem = mTradePriceEntry.getTradePriceItem(symbolId);

            if (mTradePriceItem != null) {
              logger.info("quote update: {}, price:{}, preClose:{}, upLimit:{}, downLimit:{}", symbolId,
                  mTradePriceItem.mPriceValue, mTradePriceItem.mPreClose, mTradePriceItem.mUpLimit,
                  mTradePriceItem.mDownLimit);
            }
          }
        } else {
          if (symbolId.equals(mOrderQueryRow.getOrderEntry().symbol)) {
            mTradePriceItem = mTradePriceEntry.getTradePriceItem(symbolId);
          } else if (symbolId.equals(mOrderQueryRow.getOrderEntry().symbol2)) {
            mTradePriceItemSecond = mTradePriceEntry.getTradePriceItem(symbolId);
          }
        }

        // The flag is cleared on any string event from the source, but the picker is refilled only
        // if the price type is still LIMIT.
        if (mRequestingPrice) {
          mRequestingPrice = false;
          if (mCurPT == PriceType.LIMIT) {
            selectLimitPrice();
          }

        }
      }
    }
  }

  @Override
  public void onMatchReportNotificationClick(PushMsgType item) {
    // A tapped notification closes the keyboard and then the screen, the same as the back button.
    closeTradeKeyboard();
    close();
  }

  private void closeTradeKeyboard() {
    // The new keyboard is always told to close, while the old one is closed only when it is open.
    if (AppConfig.mEnableNewTradeKeyboard) {
      TradeKeyboardController2.closeKeyboard();
    } else if (TradeKeyboardController.isKeyboardOpen()) {
      TradeKeyboardController.closeKeyboard(false);
    }
  }

  @Override
  public void onPriceSelected(FivePriceInfo fivePriceInfo) {
    // A null pick is ignored.
    if (fivePriceInfo == null)
      return;

    mCurPT = fivePriceInfo.getPriceType();

    // A limit pick takes the quote's limit price. Any other pick moves ROD to IOC and shows the
    // pick's price text; if that text is not numeric, mCurPrice keeps its last value.
    if (mCurPT == PriceType.LIMIT) {
      selectLimitPrice();
    } else {
      bindSymbolInfo();

      try {
        mCurPrice = Double.parseDouble(fivePriceInfo.getPrice());
      } catch (Exception e) {
      }

      mPriceSelectPicker.setCurrentValue(fivePriceInfo.getPrice());
    }

  }

  @Override
  public void onTradingChanged(boolean isTrading) {
    // Only the start of trading acts here.
    if (!isTrading)
      return;

    if (mScrollView == null)
      return;

    // The scroll is posted so it runs after any pending layout, and it moves the view to its
    // bottom.
    mScrollView.post(new Runnable() {
      @Override
      public void run() {
        mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
      }
    });
  }

}
