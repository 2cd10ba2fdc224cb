/*
 * Lets the user pick an order kind and a time-in-force condition and edit the quantity for a flash
 * order, keeping a separate remembered choice for stocks, futures and options. setTradeAccount,
 * setISymbolInfo and setSymbolSupportDayTrade each store their input and rerun updateOrderTypes.
 * That method picks the candidate list for the current family and filters it against the account.
 * It then restores the family's remembered choice, or falls back to the first entry, and refreshes
 * both labels. The two action-sheet menus write the user's pick into the per-family fields and
 * into mOT/mCond, which callers read through getOT and getCond. Quantity steps and keyboard
 * requests are not handled here; they are passed on to the ConditionViewListener.
 */
package com.garnebex.djcoreapp.mode.trade.more.flash;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djcoretrade.defaults.TradeDefaults;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoreapp.view.place.OrderPlaceText;
import com.garnebex.djcoreview.trade.widget.TradeKeyboardConstants;
import com.garnebex.djcoreview.widget.controls.XNumberPicker;
import com.garnebex.djcoreview.widget.dialog.ActionSheet;
import com.garnebex.djcoreview.widget.numerickeyboard.KeyboardStyle;
import com.garnebex.djcoreview.widget.numerickeyboard.NumericEditText;

import java.util.ArrayList;

public class FlashPlaceOrderConditionView extends LinearLayout{

    //==========================================================================================
    //Label properties
    private ViewGroup mCondTpeContainer;

    /**
     * Row that opens the order-kind menu; it is looked up by the id ending in qty_container and is
     * enabled only while more than one order kind is offered.
     */
    private ViewGroup mPriceTypeContainer;

    /**
     * Shows the display name of the current mOT.
     */
    private TextView mPriceTypeTv;

    private TextView mCondTypeTv;

    /**
     * Visible only while the order-kind row is clickable, so its visibility tracks
     * mPriceTypeContainer's enabled state.
     */
    private ImageView mPriceTypeArrow;

    /**
     * Starts disabled in initViews and becomes editable once setQty has been called.
     */
    private XNumberPicker mQtyPicker;

    /**
     * Labels for the condition menu; entry i is shown for, and paired with, COND[i], so the
     * array's order must match COND.
     */
    private String[] mCondTypesDesc;

    //==========================================================================================

    private static final com.garnebex.djcoretrade.data.order.AccountType[] STOCK_OT = {
            com.garnebex.djcoretrade.data.order.AccountType.STK_CASH,
            com.garnebex.djcoretrade.data.order.AccountType.STK_MARGIN_LONG,
            com.garnebex.djcoretrade.data.order.AccountType.STK_MARGIN_SHORT,
            com.garnebex.djcoretrade.data.order.AccountType.STK_DAYTRADE,
            com.garnebex.djcoretrade.data.order.AccountType.None
    };
    /**
     * Futures offer F_DAYTRADE, while OPTION_OT below omits it, so options never list a day-trade
     * kind.
     */
    private static final com.garnebex.djcoretrade.data.order.AccountType[] FUTURE_OT = {
            com.garnebex.djcoretrade.data.order.AccountType.F_AUTO,
            com.garnebex.djcoretrade.data.order.AccountType.F_OPENINT,
            com.garnebex.djcoretrade.data.order.AccountType.F_OFFSET,
            com.garnebex.djcoretrade.data.order.AccountType.F_DAYTRADE
    };

    private static final com.garnebex.djcoretrade.data.order.AccountType[] OPTION_OT = {
            com.garnebex.djcoretrade.data.order.AccountType.F_AUTO,
            com.garnebex.djcoretrade.data.order.AccountType.F_OPENINT,
            com.garnebex.djcoretrade.data.order.AccountType.F_OFFSET,
    };

    /**
     * Shared index space: the menu item index, the stored *CondIndex fields and mCondTypesDesc all
     * index into this array, and index 0 (ROD) is the default.
     */
    private static final TimeInForce[] COND = {TimeInForce.ROD, TimeInForce.IOC, TimeInForce.FOK};

    //==========================================================================================
    //Data
    private com.garnebex.djcoretrade.data.order.AccountType mOT; //下單的委託種類
    private TradeAccount mTradeAccount;  //交易帳號
    private AccountType mAccountType;  //帳號類型
    private ProductType mTradeType; //交易產品類別
    /**
     * Order kinds currently offered in the menu, after account-based filtering; menu item i maps
     * to mOTs[i].
     */
    private com.garnebex.djcoretrade.data.order.AccountType[] mOTs;
    /**
     * Passed to TradeDefaults.isDayTradeAvailable, which decides whether STK_DAYTRADE survives
     * filtering.
     */
    private boolean mSymbolSupportDayTrade;
    private StockDetail mISymbolInfo;
    /**
     * Current condition, always one of COND; read by callers through getCond.
     */
    private TimeInForce mCond;

    /**
     * Remembered stock choice; it survives switching to futures and back, and it is replaced by
     * the first offered kind if filtering drops it.
     */
    private com.garnebex.djcoretrade.data.order.AccountType mStockOT = com.garnebex.djcoretrade.data.order.AccountType.STK_CASH;
    /**
     * Index into COND for stocks, written by the condition menu and reset to 0 by reset.
     */
    private int mStockCondIndex = 0;

    /**
     * Remembered futures choice, handled the same way as mStockOT.
     */
    private com.garnebex.djcoretrade.data.order.AccountType mFutureOT = com.garnebex.djcoretrade.data.order.AccountType.F_AUTO;
    private int mFutureCondIndex = 0;

    /**
     * Remembered options choice, handled the same way as mStockOT.
     */
    private com.garnebex.djcoretrade.data.order.AccountType mOptionOT = com.garnebex.djcoretrade.data.order.AccountType.F_AUTO;
    private int mOptionCondIndex = 0;
    //==========================================================================================
    private View mMoveTopView;

    //==========================================================================================
    /*Interface*/
    private ConditionViewListener mViewListener;

    /**
     * setISymbolInfo notifies this listener directly, so it has to be set before that method is
     * called; the other callbacks check it for null.
     */
    public void setFlashPlaceOrderConditionViewListener(ConditionViewListener viewListener) {
        mViewListener = viewListener;
    }

    //==========================================================================================
    //Constructor
    public FlashPlaceOrderConditionView(Context context) {
        this(context, null);
    }

    public FlashPlaceOrderConditionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The two shorter constructors delegate here, so initViews runs exactly once whichever
     * constructor the inflater uses.
     */
    public FlashPlaceOrderConditionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    //==========================================================================================
    //Implement
    private void initViews(){
        // Inflates with this view as the root, so the layout's children are added directly into
        // this LinearLayout.
        LayoutInflater.from(getContext()).inflate(AppResources.LayoutRes.layout_flash_place_order_condition, this);

        mPriceTypeContainer = (ViewGroup)findViewById(AppResources.IdRes.id_flash_place_order_condition_qty_container);
        mPriceTypeArrow = (ImageView) findViewById(AppResources.IdRes.id_flash_place_order_condition_arrow);
        mCondTpeContainer = (ViewGroup)findViewById(AppResources.IdRes.id_flash_place_order_condition_cond_container);
        mPriceTypeTv = (TextView) findViewById(AppResources.IdRes.id_flash_place_order_condition_qty);
        mCondTypeTv = (TextView) findViewById(AppResources.IdRes.id_flash_place_order_condition_cond);
        mQtyPicker = (XNumberPicker) findViewById(AppResources.IdRes.id_flash_place_order_condition_qty_picker);
        mCondTypesDesc = getContext().getResources().getStringArray(AppResources.ArrayRes.array_flash_place_cond_type);

        // Keeps quantity editing off until setQty supplies a value.
        mQtyPicker.setEnabled(false);

        // A tap on the picker's edit field asks for the numeric keyboard with no anchor view;
        // showNumericKeyboard may ignore the request.
        mQtyPicker.setOnEditClickListener(new XNumberPicker.OnEditClickListener() {
            @Override
            public void onEditClick(XNumberPicker button, NumericEditText editText) {
                // XNumberPicker 按下數字按鈕時顯示提供的數字鍵盤
                showNumericKeyboard(TradeKeyboardConstants.KeyboardType.KEYBOARD_NUMERIC,mQtyPicker.getNumericEditText(),null);
            }
        });

        // Tapping the row always opens the order-kind menu; when the row is disabled, the click
        // listener does not fire.
        mPriceTypeContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPriceTypeMenu();
            }
        });

        mCondTpeContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showCondTypeMenu();
            }
        });

        // The view does not change the quantity itself; it only forwards the step to the listener,
        // if one is set.
        mQtyPicker.setOnIncreaseClickListener(new XNumberPicker.OnIncreaseClickListener() {
            @Override
            public void onIncrease() {
                if (null != mViewListener)
                    mViewListener.onQtyIncrease();
            }
        });

        mQtyPicker.setOnDecreaseClickListener(new XNumberPicker.OnDecreaseClickListener() {
            @Override
            public void onDecrease() {
                if (null != mViewListener)
                    mViewListener.onQtyDecrease();
            }
        });
    }

    /**
     * Reruns the filtering because STK_DAYTRADE availability depends on this flag.
     */
    public void setSymbolSupportDayTrade(boolean support) {
        mSymbolSupportDayTrade = support;
        updateOrderTypes();
    }

    public void setMoveTopView(View view) {
        mMoveTopView = view;
    }

    /**
     * Resets the trade type to Future until setISymbolInfo supplies the symbol's real product
     * type.
     */
    public void setTradeAccount(TradeAccount tradeAccount, AccountType accountType) {
        mTradeAccount = tradeAccount;
        mAccountType = accountType;
        mTradeType = ProductType.Future;
        updateOrderTypes();
    }
    public com.garnebex.djcoretrade.data.order.AccountType getOT() {
        return mOT;
    }

    public TimeInForce getCond() {
        return mCond;
    }

    public interface ConditionViewListener {
        void onQtyIncrease();
        void onQtyDecrease();
        void onOrderTypeChanged(com.garnebex.djcoretrade.data.order.AccountType ot);
        void onShowKeyboard(TradeKeyboardConstants.KeyboardConfig keyboardConfig);
    }

    /**
     * Derives the product type from the symbol's market code and sub type, rebuilds the offered
     * kinds, and then reports the resulting mOT to the listener.
     */
    public void setISymbolInfo(StockDetail info) {
        mISymbolInfo = info;
        mTradeType = TradeUtil.getTradeType(mISymbolInfo.getMarketType().getCode(), mISymbolInfo.getSubType());
        updateOrderTypes();
        mViewListener.onOrderTypeChanged(mOT);
    }

    /**
     * Rebuilds mOTs in three steps: choose the family list, filter it by account, then restore or
     * replace the selected kind. It also refreshes the condition and both labels, and it is rerun
     * by every setter that changes the account, symbol or day-trade flag.
     */
    private void updateOrderTypes() {
        // Stays 0 (ROD) when a futures account has a trade type that is neither Future nor Option;
        // in that case mOTs keeps its previous value.
        int condIndex = 0;
        if (mAccountType == AccountType.Future) {
            // mOTs 表示 UI 上委託種類的選項
            if (mTradeType == ProductType.Future) {
                mOTs = FUTURE_OT;
                condIndex = mFutureCondIndex;
            } else if (mTradeType == ProductType.Option) {
                mOTs = OPTION_OT;
                condIndex = mOptionCondIndex;
            }
            // Futures accounts always show the condition row.
            mCondTpeContainer.setVisibility(View.VISIBLE);
        } else {
            mOTs = STOCK_OT;
            // For stock accounts the condition row shows only when TradeUtil.isTradeableHolding
            // accepts the account.
            if (TradeUtil.isTradeableHolding(mTradeAccount)) {
                mCondTpeContainer.setVisibility(View.VISIBLE);
            } else {
                mCondTpeContainer.setVisibility(View.GONE);
            }
            condIndex = mStockCondIndex;
        }


        // 委託種類加上限制
        if (mTradeAccount != null) {
            // The product pair starts as plain stock and switches to the futures or options pair
            // only for a futures account; it is used only by the margin check below.
            ProductType pt = ProductType.Stock;
            com.garnebex.djcoretrade.data.order.ProductType opt = com.garnebex.djcoretrade.data.order.ProductType.STK_NORMAL;
            if (mTradeAccount.getAccType() == AccountType.Future) {
                pt = mTradeType;
                if (pt == ProductType.Future) {
                    opt = com.garnebex.djcoretrade.data.order.ProductType.F_FUTURE;
                } else if (mTradeType == ProductType.Option) {
                    opt = com.garnebex.djcoretrade.data.order.ProductType.F_OPTION;
                }
            }

            // Computed once for the loop; it decides whether STK_DAYTRADE is kept.
            boolean dayTradeEnabled = TradeDefaults.isDayTradeAvailable(mTradeAccount, mSymbolSupportDayTrade);
            ArrayList<com.garnebex.djcoretrade.data.order.AccountType> newOTs = new ArrayList<>();
            if (mOTs != null) {
                // Kinds other than these four are kept as they are. Example: a stock account with
                // no day trade, margin not allowed and isStockCredit false ends with [STK_CASH].
                for (com.garnebex.djcoretrade.data.order.AccountType otType : mOTs) {
                    if (otType == com.garnebex.djcoretrade.data.order.AccountType.STK_DAYTRADE) {
                        if (dayTradeEnabled) {
                            newOTs.add(otType);
                        }
                    } else if (otType == com.garnebex.djcoretrade.data.order.AccountType.STK_MARGIN_LONG ||
                            otType == com.garnebex.djcoretrade.data.order.AccountType.STK_MARGIN_SHORT) {
                        if (OrderPlaceText.isOrderAllowed(pt, opt, otType, mTradeAccount)) {
                            newOTs.add(otType);
                        }
                    } else if (otType == com.garnebex.djcoretrade.data.order.AccountType.None) {
                        if (mAccountType == AccountType.Stock &&
                                mTradeAccount.isStockCredit()) {
                            newOTs.add(com.garnebex.djcoretrade.data.order.AccountType.None);
                        }
                    } else {
                        newOTs.add(otType);
                    }
                }
            }
            // Copies the filtered list into a new array; with no trade account this block is
            // skipped and the full static list stays in mOTs.
            mOTs = new com.garnebex.djcoretrade.data.order.AccountType[newOTs.size()];
            for (int i = 0; i < newOTs.size(); ++i) {
                mOTs[i] = newOTs.get(i);
            }
        }

        // Restores the family's remembered kind; if filtering removed it, the first offered kind
        // is used and remembered. Example: mStockOT is STK_DAYTRADE but day trade is off, so mOT
        // and mStockOT both become STK_CASH. With an empty list, mOT keeps the remembered value.
        if (mAccountType == AccountType.Future) {
            if (mTradeType == ProductType.Future) {
                mOT = mFutureOT;
                if (!FlashOrderUtils.containsOrderType(mOTs, mOT)) {
                    if (mOTs.length > 0) {
                        mOT = mOTs[0];
                        mFutureOT = mOTs[0];
                    }
                }
            } else if (mTradeType == ProductType.Option) {
                mOT = mOptionOT;
                if (!FlashOrderUtils.containsOrderType(mOTs, mOT)) {
                    if (mOTs.length > 0) {
                        mOT = mOTs[0];
                        mOptionOT = mOTs[0];
                    }
                }
            }
        } else {
            mOT = mStockOT;
            if (!FlashOrderUtils.containsOrderType(mOTs, mOT)) {
                if (mOTs.length > 0) {
                    mOT = mOTs[0];
                    mStockOT = mOTs[0];
                }
            }
        }

        // The condition comes from the family's stored index, so each family keeps its own
        // ROD/IOC/FOK choice.
        mCond = COND[condIndex];
        // mOTs 少於兩個選項時無法修改
        if (mOTs != null && mOTs.length > 1) {
            mPriceTypeContainer.setEnabled(true);
            mPriceTypeArrow.setVisibility(View.VISIBLE);
        } else {
            mPriceTypeContainer.setEnabled(false);
            // INVISIBLE rather than GONE keeps the arrow's space, so the label does not shift when
            // the row becomes fixed.
            mPriceTypeArrow.setVisibility(View.INVISIBLE);
        }

        mPriceTypeTv.setText(FlashOrderUtils.getOrderTypeName(getContext(), mOT));
        mCondTypeTv.setText(mCondTypesDesc[condIndex]);
    }

    /**
     * The first call enables the picker, which initViews left disabled.
     */
    public void setQty(String qty) {
        mQtyPicker.setEnabled(true);
        mQtyPicker.setCurrentValue(qty);
    }

    /**
     * Clears every remembered kind and condition back to the defaults, shows the first offered
     * kind and ROD, then recomputes with trade type Future and no day-trade support.
     */
    public void reset() {

        mFutureOT = com.garnebex.djcoretrade.data.order.AccountType.F_AUTO;
        mFutureCondIndex = 0;

        mStockOT = com.garnebex.djcoretrade.data.order.AccountType.STK_CASH;
        mStockCondIndex = 0;

        mOptionOT = com.garnebex.djcoretrade.data.order.AccountType.F_AUTO;
        mOptionCondIndex = 0;

        // Relies on mOTs holding at least one entry from an earlier updateOrderTypes run.
        mOT = this.mOTs[0];
        mCond = COND[0];

        mPriceTypeTv.setText(FlashOrderUtils.getOrderTypeName(getContext(), mOT));
        mCondTypeTv.setText(mCondTypesDesc[0]);
        mQtyPicker.setUnitAndValueVisibility(true, false);

        // These defaults take effect in the updateOrderTypes call below, which may replace the mOT
        // chosen above.
        mTradeType = ProductType.Future;
        mSymbolSupportDayTrade = false;

        updateOrderTypes();
    }

    public String getQty() {
        return mQtyPicker.getCurrentValue();
    }


    //==========================================================================================
    //Action events
    protected void showPriceTypeMenu() {
         // The item index is the position in mOTs, because each sheet item is added with its loop
         // index i.
         ActionSheet.OnItemClickListener itemClickListener = new ActionSheet.OnItemClickListener() {
             @Override
             public void onItemClick2(int group, int item) {
                 if (mAccountType == AccountType.Future) {
                     if (mTradeType == ProductType.Future) {
                         if (item < mOTs.length) {
                             mFutureOT = mOTs[item];
                         }
                     } else if (mTradeType == ProductType.Option) {
                         if (item < mOTs.length) {
                             mOptionOT = mOTs[item];
                         }
                     }
                 } else {
                     if (item < mOTs.length) {
                         mStockOT = mOTs[item];
                     }
                 }

                 // Updates the active kind and label for every account family, then tells the
                 // listener so it can react to the new kind.
                 mOT = mOTs[item];
                 mPriceTypeTv.setText(FlashOrderUtils.getOrderTypeName(getContext(), mOT));

                 if (null != mViewListener) {
                     mViewListener.onOrderTypeChanged(mOT);
                 }
             }
         };

        // Builds the sheet from the current mOTs and highlights the entry that equals mOT.
        ActionSheet sheet = new ActionSheet(getContext()).create();
        for (int i = 0; i < mOTs.length; ++i) {
            if (mOTs[i] == mOT) {
                sheet.addItem(FlashOrderUtils.getOrderTypeName(getContext(), mOTs[i]), ActionSheet.ItemColor.Selected,
                        itemClickListener, i);
            } else {
                sheet.addItem(FlashOrderUtils.getOrderTypeName(getContext(), mOTs[i]), ActionSheet.ItemColor.Normal,
                        itemClickListener, i);
            }
        }

        sheet.show();
    }

    protected void showCondTypeMenu() {
        ActionSheet.OnItemClickListener itemClickListener = new ActionSheet.OnItemClickListener() {
            @Override
            public void onItemClick2(int group, int item) {
                // Stores the pick for the active family only, so switching families later restores
                // that family's own condition.
                if (mAccountType == AccountType.Future) {
                    if (mTradeType == ProductType.Future) {
                        mFutureCondIndex = item;
                    } else if (mTradeType == ProductType.Option) {
                        mOptionCondIndex = item;
                    }
                } else {
                    mStockCondIndex = item;
                }

                // The item index maps directly into COND and mCondTypesDesc.
                mCond = COND[item];
                mCondTypeTv.setText(mCondTypesDesc[item]);
            }
        };

        ActionSheet sheet = new ActionSheet(getContext()).create();
        for (int i = 0; i < mCondTypesDesc.length; ++i) {
            // Pairs description i with COND[i] to decide which entry is highlighted as selected.
            if (COND[i] == mCond) {
                sheet.addItem(mCondTypesDesc[i], ActionSheet.ItemColor.Selected, itemClickListener, i);
            } else {
                sheet.addItem(mCondTypesDesc[i], ActionSheet.ItemColor.Normal, itemClickListener, i);
            }
        }

        sheet.show();
    }

    private void showNumericKeyboard(TradeKeyboardConstants.KeyboardType type, NumericEditText etQty, View anchor) {
        // The keyboard request is forwarded only when symbol info exists and hasMarketType() returns
        // true. In every other case the tap does nothing.
        if (mISymbolInfo != null && mISymbolInfo.hasMarketType()) {
            // Packs the edit field, the symbol's code, the optional anchor and STYLE3 into one
            // config; showing the keyboard is left to the listener.
            TradeKeyboardConstants.KeyboardConfig keyboardConfig = new TradeKeyboardConstants.KeyboardConfig(
                    type,
                    etQty,
                    null,
                    mISymbolInfo.getCode(),
                    "",
                    anchor,
                    KeyboardStyle.STYLE3);
            if (null != mViewListener) {
                mViewListener.onShowKeyboard(keyboardConfig);
            }
        }
    }
}
