/*
 * A two-row buy/sell selector for the FutureM product type; each row has its own symbol text,
 * progress bar and radio group, all inflated from one layout. Row 2 holds the chosen side and row
 * 1 always shows the opposite side. addOrderButtonListener checks both groups together, and
 * clicks, symbol updates and action-button refreshes all end by calling it with a row 2 side.
 * Changes in the row 2 group update mCheckedBS, which action-button refreshes fall back on when no
 * default side is given. Inherited hooks from DaqTradeOrderFOSelectSymbolControl are overridden to
 * drive both rows.
 */
package com.garnebex.djcoreapp.view.place.orderbox.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.symbol2.SymbolChangeInfo;
import com.garnebex.djcoreview.widget.chekablebutton.DJRadioGroup;
import com.garnebex.djcoreview.widget.chekablebutton.DJToolbarRadioButton;
import com.garnebex.djcoreview.widget.text.UIFontTextView;
import com.garnebex.djmodetrade2.TradeViewHelper;
import com.garnebex.djmodetrade2.view.model.ViewStateItem;
import com.garnebex.djmodetrade2.view.model.ViewStateItemGroup;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DaqTradeOrderFutureMSelectSymbolControl extends DaqTradeOrderFOSelectSymbolControl {
    private final static Logger logger = LoggerFactory.getLogger(DaqTradeOrderFutureMSelectSymbolControl.class);
    private final static ProductType TRADE_TYPE = ProductType.FutureM;

    /**
     * These are the row 2 counterparts of the inherited row 1 fields mActionBuyBtn,
     * mActionSellBtn, mActionBtnGroup and mActionBtnArray.
     */
    protected DJToolbarRadioButton mRow2ActionBuyBtn;
    protected DJToolbarRadioButton mRow2ActionSellBtn;
    protected DJRadioGroup mRow2ActionBtnGroup;
    protected DJToolbarRadioButton[] mRow2ActionBtnArray;

    public DaqTradeOrderFutureMSelectSymbolControl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DaqTradeOrderFutureMSelectSymbolControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void inflateMultiLayout() {
        setOrientation(VERTICAL);

        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(AppResources.LayoutRes.layout_widget_trade_order_future_m_select_symbol_control, this);

        // Both rows reuse the same child ids, so each lookup is scoped to its own row's root view.
        View row1RootView = findViewById(AppResources.IdRes.id_trade_order_select_symbol_control_row1);
        mRow1SymbolText = (UIFontTextView) row1RootView.findViewById(AppResources.IdRes.id_select_symbol_control_text);
        mRow1SymbolTextProgressBar = (ProgressBar) row1RootView.findViewById(AppResources.IdRes.id_select_symbol_control_text_progressbar);

        View row2RootView = findViewById(AppResources.IdRes.id_trade_order_select_symbol_control_row2);
        mRow2SymbolText = (UIFontTextView) row2RootView.findViewById(AppResources.IdRes.id_select_symbol_control_text);
        mRow2SymbolTextProgressBar = (ProgressBar) row2RootView.findViewById(AppResources.IdRes.id_select_symbol_control_text_progressbar);

        // One listener for all four buttons turns a click into a row 2 side. For example, clicking
        // row 1 buy gives side S, so row 2 sell and row 1 buy end up checked.
        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Row 1 buttons stand for the side opposite to row 2.
                OrderSide side;
                if (mActionBuyBtn == v) {
                    side = getOppositeAction(OrderSide.B);
                } else if (mActionSellBtn == v) {
                    side = getOppositeAction(OrderSide.S);
                } else if (mRow2ActionBuyBtn == v) {
                    side = OrderSide.B;
                } else if (mRow2ActionSellBtn == v) {
                    side = OrderSide.S;
                } else {
                    // An unknown view gives null, which clears both groups.
                    side = null;
                }

                addOrderButtonListener(side);
            }
        };

        // Both groups share this listener, but changes in the row 1 group are ignored. Only a row
        // 2 change stores its side in mCheckedBS and calls notifyOrderButtonChecked.
        DJRadioGroup.OnCheckedChangedListener onCheckedChangedListener = new DJRadioGroup.OnCheckedChangedListener() {
            @Override
            public void onCheckedChanged2(View group, int checkedId) {
                if (group == mRow2ActionBtnGroup) {
                    mCheckedBS = getBuySellForButton(checkedId);
                    notifyOrderButtonChecked();
                }
            }
        };

        mActionBtnGroup = (DJRadioGroup) row1RootView.findViewById(AppResources.IdRes.id_action_type_gp);
        mActionBtnGroup.setOnCheckedChangedListener(onCheckedChangedListener);
        mActionBuyBtn = (DJToolbarRadioButton) row1RootView.findViewById(ID_BUY_TAB);
        mActionSellBtn = (DJToolbarRadioButton) row1RootView.findViewById(ID_SELL_TAB);
        mActionBuyBtn.setOnClickListener(onClickListener);
        mActionSellBtn.setOnClickListener(onClickListener);

        mRow2ActionBtnGroup = (DJRadioGroup) row2RootView.findViewById(AppResources.IdRes.id_action_type_gp);
        mRow2ActionBtnGroup.setOnCheckedChangedListener(onCheckedChangedListener);
        mRow2ActionBuyBtn = (DJToolbarRadioButton) row2RootView.findViewById(ID_BUY_TAB);
        mRow2ActionSellBtn = (DJToolbarRadioButton) row2RootView.findViewById(ID_SELL_TAB);
        mRow2ActionBuyBtn.setOnClickListener(onClickListener);
        mRow2ActionSellBtn.setOnClickListener(onClickListener);

        // updateActionButtons checks these arrays for null before it touches a row.
        mActionBtnArray = new DJToolbarRadioButton[] {mActionBuyBtn, mActionSellBtn};
        mRow2ActionBtnArray = new DJToolbarRadioButton[] {mRow2ActionBuyBtn, mRow2ActionSellBtn};
        mSymbolTextArray = new UIFontTextView[] {mRow1SymbolText, mRow2SymbolText};

        // Hides the progress display for this product type once the views exist.
        setProgressVisible(TRADE_TYPE, false);
    }

    /**
     * The same view state items are applied to both rows. Each item's value picks the buy or sell
     * button, which gets the item's display value through setTimeText along with the enabled flag;
     * other values are ignored. Afterwards the checked side is set again from the group's default
     * item if there is one, or else from mCheckedBS.
     */
    @Override
    public void updateActionButtons(boolean enable, ViewStateItemGroup btnAB) {
        if (mActionBtnArray != null && null != btnAB) {
            mActionBtnGroup.setEnabled(enable);

            if (btnAB.viewItemMap != null && btnAB.viewItemMap.size() > 0) {
                // The values are copied in the map's iteration order, so if two items carry the
                // same side, the later one's text is the one that stays.
                ViewStateItem[] viewStateItems = btnAB.viewItemMap.values().toArray(new ViewStateItem[btnAB.viewItemMap.size()]);
                for (int i = 0; i < viewStateItems.length; i++) {
                    OrderSide action= (OrderSide) viewStateItems[i].value;
                    switch (action) {
                        case B:
                            mActionBuyBtn.setTimeText(viewStateItems[i].dispValue);
                            mActionBuyBtn.setEnabled(enable);
                            break;
                        case S:
                            mActionSellBtn.setTimeText(viewStateItems[i].dispValue);
                            mActionSellBtn.setEnabled(enable);
                            break;
                        default:

                            break;
                    }
                }
            }
        }

        if (mRow2ActionBtnArray != null && null != btnAB) {
            mRow2ActionBtnGroup.setEnabled(enable);

            if (btnAB.viewItemMap != null && btnAB.viewItemMap.size() > 0) {
                ViewStateItem[] viewStateItems = btnAB.viewItemMap.values().toArray(new ViewStateItem[btnAB.viewItemMap.size()]);
                for (int i = 0; i < viewStateItems.length; i++) {
                    OrderSide action= (OrderSide) viewStateItems[i].value;
                    switch (action) {
                        case B:
                            mRow2ActionBuyBtn.setTimeText(viewStateItems[i].dispValue);
                            mRow2ActionBuyBtn.setEnabled(enable);
                            break;
                        case S:
                            mRow2ActionSellBtn.setTimeText(viewStateItems[i].dispValue);
                            mRow2ActionSellBtn.setEnabled(enable);
                            break;
                        default:

                            break;
                    }
                }
            }
        }

        // For example, a default item with value S checks row 2 sell and row 1 buy, whatever was
        // checked before.
        OrderSide side = null;
        if (btnAB.defaultViewItem != null) {
            side = (OrderSide) btnAB.defaultViewItem.value;
        } else {
            side = mCheckedBS;
        }

        addOrderButtonListener(side);
    }

    /**
     * Swaps buy and sell as judged by TradeViewHelper. A side it counts as neither gives null.
     */
    private OrderSide getOppositeAction(OrderSide from) {
        if (TradeViewHelper.isBuyAction(from)) {
            return OrderSide.S;
        } else if (TradeViewHelper.isSellAction(from)) {
            return OrderSide.B;
        }

        return null;
    }

    /**
     * After the base class shows the rows, both groups are checked from row 2's side; the row 1
     * side does not affect the check state here.
     */
    @Override
    public void applySymbolDataRows(SymbolQuery symbolQueryRow1, OrderSide bsTypeRow1,
                                    OrderSide bsTypeRow2) {
        super.applySymbolDataRows(symbolQueryRow1, bsTypeRow1, bsTypeRow2);

        addOrderButtonListener(bsTypeRow2);
    }

    /**
     * The same sync for a SymbolChangeInfo: the second element of bsTypePair is row 2's side.
     */
    @Override
    public void setSymbolDataM(SymbolChangeInfo changeInfo) {
        super.setSymbolDataM(changeInfo);

        addOrderButtonListener(changeInfo.bsTypePair.second);
    }

    /**
     * Both rows get the same enabled hint color whatever their sides are; the side arguments are
     * not used here.
     */
    @Override
    protected void showRowSymbols(String symbolDisplayRow1, OrderSide bsTypeRow1, String symbolDisplayRow2, OrderSide bsTypeRow2) {
        mRow1SymbolText.setText(symbolDisplayRow1);
        mRow1SymbolText.setTextColor(ViewUtils.getColor(getContext(), AppResources.ColorRes.tradebar_sell_button_hint_text_color_enable));
        mRow2SymbolText.setText(symbolDisplayRow2);
        mRow2SymbolText.setTextColor(ViewUtils.getColor(getContext(), AppResources.ColorRes.tradebar_sell_button_hint_text_color_enable));
    }

    /**
     * When a hint is shown and mSymbolText exists, both groups are unchecked, so no side stays
     * selected.
     */
    @Override
    protected void showHintState(boolean isShowHint) {
        super.showHintState(isShowHint);

        if (mSymbolText != null) {
            if (isShowHint) {
                mActionBtnGroup.clearCheck();
                mRow2ActionBtnGroup.clearCheck();
            }
        }
    }

    /**
     * Resets both rows to the hint text in the disabled color and disables the text views. Row 2
     * is only reset inside the row 1 null check.
     */
    @Override
    protected void resetRowHints() {
        setProgressVisible(TRADE_TYPE, false);

        if (mRow1SymbolText != null) {
            mRow1SymbolText.setText(mSelectSymbolHintRes);
            mRow1SymbolText.setTextColor(ViewUtils.getColor(getContext(), AppResources.ColorRes.tradebar_sell_button_hint_text_color_disable));
            mRow1SymbolText.setEnabled(false);

            mRow2SymbolText.setText(mSelectSymbolHintRes);
            mRow2SymbolText.setTextColor(ViewUtils.getColor(getContext(), AppResources.ColorRes.tradebar_sell_button_hint_text_color_disable));
            mRow2SymbolText.setEnabled(false);
        }
    }

    /**
     * A change is applied only when both future symbol names are set; otherwise neither row is
     * updated.
     */
    @Override
    protected void applySymbolChangeInfo(SymbolChangeInfo changeInfo) {
        if (!TextUtils.isEmpty(mFutureFirstSymbolName) && !TextUtils.isEmpty(mFutureSecondSymbolName)) {
            applySymbolDataRows(changeInfo.changeSymbolData, changeInfo.bsTypePair.first, changeInfo.bsTypePair.second);
            addOrderButtonListener(changeInfo.bsTypePair.second);
        }
    }


    /**
     * Buy checks row 2 buy and row 1 sell, and sell does the reverse. Anything else, including
     * null, clears both groups.
     */
    protected void addOrderButtonListener(OrderSide currentAction) {
        if (TradeViewHelper.isBuyAction(currentAction)) {
            mRow2ActionBtnGroup.check(mRow2ActionBuyBtn.getId());
            mActionBtnGroup.check(mActionSellBtn.getId());
        } else if (TradeViewHelper.isSellAction(currentAction)){
            mRow2ActionBtnGroup.check(mRow2ActionSellBtn.getId());
            mActionBtnGroup.check(mActionBuyBtn.getId());
        } else {
            mActionBtnGroup.clearCheck();
            mRow2ActionBtnGroup.clearCheck();
        }
    }
}
