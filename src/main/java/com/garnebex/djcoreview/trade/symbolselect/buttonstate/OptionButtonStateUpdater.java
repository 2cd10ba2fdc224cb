/*
 * Sets the background and enabled state of the buy and sell image buttons in option Call and Put
 * tables, so that a button is clickable only where it fits the current selection. Each table row
 * holds one cell per month, and each cell is a LinearLayout with the buy button at child 0 and the
 * sell button at child 1. Each button carries its month id (tag 1), exercise price (tag 2) and
 * availability (tag 7) as view tags. setStrategyData stores a table snapshot, and refresh uses it
 * to disable one side of every tagged cell. clear reads the current selection, adjusts the
 * opposite table through loadBackgrounds, then adjusts the selected table, and matches accepts
 * only Call selections.
 */
package com.garnebex.djcoreview.trade.symbolselect.buttonstate;

import android.content.Context;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.garnebex.djcoreview.trade.symbolselect.state.SymbolSelection;
import com.garnebex.djcoreview.trade.symbolselect.orderbox.OptionTableSnapshot;
import com.garnebex.djcoreview.trade.symbolselect.orderbox.OrderBoxBase;
import com.garnebex.djcoreview.trade.symbolselect.widget.option.multi.MultiOptionSelector.SelectedItem;
import com.garnebex.djcoreview.trade.symbolselect.widget.option.multi.OptionType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.defaults.TradeUtil;

import java.util.Map;

/**
 * 依選擇的買賣別更新 Call / Put 表格按鈕的可點選狀態
 * <p/>
 * true 可點選, false 不可點選
 */
public class OptionButtonStateUpdater extends OrderBoxBase {

    /**
     * Snapshot of the Call and Put tables and month list that refresh walks. It is replaced only
     * when setStrategyData receives an OptionTableSnapshot, and resetState sets it to null.
     */
    protected OptionTableSnapshot mInitStrategyData;

    public OptionButtonStateUpdater(final Context context) {
        super(context);
    }

    @Override
    public void resetState() {
        // The parent state is reset first, then the snapshot is dropped. refresh reads the
        // snapshot without a null check, so setStrategyData must run again before the next
        // refresh.
        super.resetState();
        mInitStrategyData = null;
    }

    @Override
    public void refresh() {

        // 還原
        // 按鈕狀態
        // Call ==================================================================
        TableLayout callTable = mInitStrategyData.mCallTable;

        // Rows come from the table but columns come from the month list. Every row must therefore
        // hold at least mMonthList.size() cells, or the child lookup fails on a missing view.
        int size = callTable.getChildCount();
        int buttonSize = mInitStrategyData.mMonthList.size();
        for (int index = 0; index < size; index++) {

            TableRow row = (TableRow) callTable.getChildAt(index);
            for (int vindex = 0; vindex < buttonSize; vindex++) {

                LinearLayout media = (LinearLayout) row.getChildAt(vindex);
                // In the Call table only the sell button (child 1) is reset. A cell is touched
                // only when that button has a tag 1 value, so untagged cells keep their current
                // state.
                ImageButton sellButton = (ImageButton) media.getChildAt(1);
                Object id_tag1 = sellButton.getTag(ID_TAG1);
                if (id_tag1 != null) {
                    // Background and enabled flag are always set together, so a button's look
                    // matches whether it can be clicked.
                    setButtonBackground(sellButton, mSellDisableBG);
                    sellButton.setEnabled(false);
                }
            }
        }

        // Put ==================================================================
        TableLayout putTable = mInitStrategyData.mPutTable;

        size = putTable.getChildCount();
        buttonSize = mInitStrategyData.mMonthList.size();
        for (int index = 0; index < size; index++) {

            TableRow row = (TableRow) putTable.getChildAt(index);
            for (int vindex = 0; vindex < buttonSize; vindex++) {

                LinearLayout media = (LinearLayout) row.getChildAt(vindex);
                // Mirrors the Call loop, except that in the Put table the buy button (child 0) is
                // the one disabled.
                ImageButton buyButton = (ImageButton) media.getChildAt(0);
                Object id_tag1 = buyButton.getTag(ID_TAG1);
                if (id_tag1 != null) {
                    setButtonBackground(buyButton, mBuyDisableBG);
                    buyButton.setEnabled(false);
                }
            }
        }
    }

    @Override
    protected void setStrategyData(final Object strategyData) {
        super.setStrategyData(strategyData);
        // Other strategy data types still reach the parent but leave the previous snapshot in
        // place.
        if (strategyData instanceof OptionTableSnapshot) {
            mInitStrategyData = (OptionTableSnapshot) strategyData;
        }
    }

    @Override
    public void clear() {

        // Without a current selection there is nothing to compare cells against, so no button
        // changes.
        if (null == mSelectOptionStrategyData) return;

        // 畫面
        final TableLayout table = mSelectOptionStrategyData.mSelectTable;
        // 月
        final int monthSize = mSelectOptionStrategyData.mMonthList.size();

        // The month id, exercise price, side, checked flag and paired legs are read once, because
        // every cell is compared against the same selection.
        final String signID = mSelectOptionStrategyData.mSelectMonthID;
        final String signPrice = mSelectOptionStrategyData.mSelectExercise;
        final OrderSide signBS = mSelectOptionStrategyData.mSelectBS;
        final boolean isChecked = mSelectOptionStrategyData.mSelectButtonIsChecked;
        final Map<OrderSide, SelectedItem> selectedPair = mSelectOptionStrategyData.mSelectedPair;

        // 載入背景
        loadBackgrounds();

        // loadBackgrounds has already handled mOppositeTable. If that and mSelectTable are the
        // same view, this pass runs last and its settings win.
        int size = table.getChildCount();
        for (int index = 0; index < size; index++) {

            TableRow row = (TableRow) table.getChildAt(index);
            for (int vindex = 0; vindex < monthSize; vindex++) {

                LinearLayout media = (LinearLayout) row.getChildAt(vindex);

                // Each cell is assumed to be a LinearLayout holding the buy button first and the
                // sell button second.
                final ImageButton buyButton = (ImageButton) media.getChildAt(0);
                final ImageButton sellButton = (ImageButton) media.getChildAt(1);

                final Object id_tag1_buy = buyButton.getTag(ID_TAG1);
                final Object id_tag1_sell = sellButton.getTag(ID_TAG1);

                Object id_tag2_buy = buyButton.getTag(ID_TAG2);
                Object id_tag2_sell = sellButton.getTag(ID_TAG2);

                // 為空 略過
                if ( null == id_tag1_buy || null == id_tag1_sell) continue;

                // Non-numeric values fall back to 0f, so two non-numeric values compare equal.
                // Example: an mSelectExercise of "17500" and a tag 2 of "17500.0" both parse to
                // 17500f, so the exact == test passes.
                float tempPrice = (TradeUtil.isNumeric(signPrice)) ? Float.parseFloat(signPrice) : 0f;
                // When tag 2 is null, an empty string is tested instead of calling toString on
                // null, and Float.parseFloat is reached only after isNumeric accepts the text.
                float tagPrice_b = (TradeUtil.isNumeric(null != id_tag2_buy ? id_tag2_buy.toString() : "")) ? Float.parseFloat(id_tag2_buy.toString()) : 0f;
                float tagPrice_s = (TradeUtil.isNumeric(null != id_tag2_sell ? id_tag2_sell.toString() : "")) ? Float.parseFloat(id_tag2_sell.toString()) : 0f;

                Object id_tag7_buy = buyButton.getTag(ID_TAG7);
                Object id_tag7_sell = sellButton.getTag(ID_TAG7);
                // When tag 7 is present it must be a Boolean for the cast. A null tag 7 counts as
                // not available.
                boolean isAvail_buy = (null == id_tag7_buy ? false : (Boolean) id_tag7_buy);
                boolean isAvail_sell = (null == id_tag7_sell ? false : (Boolean) id_tag7_sell);

                // With a buy selection, only buy buttons can end up enabled in this table. If
                // mSelectBS is neither B nor S, the cell is left unchanged.
                if (signBS.equals(OrderSide.B)) {
                    // No sell leg is paired yet, so this is the single-button case.
                    if (null == selectedPair.get(OrderSide.S)) {
                        // ---------- Single Button ----------
                        if (!isChecked) {
                            // Unchecked: in the selected month the buy button is enabled only when
                            // its exercise price equals the selected one. In every other month
                            // both buttons are disabled.
                            if (id_tag1_buy.equals(signID)) {
                                if (tagPrice_b == tempPrice) {
                                    setButtonBackground(buyButton, mBuyBG);
                                    buyButton.setEnabled(true);
                                } else {
                                    setButtonBackground(buyButton, mBuyDisableBG);
                                    buyButton.setEnabled(false);
                                }
                            } else {
                                setButtonBackground(buyButton, mBuyDisableBG);
                                buyButton.setEnabled(false);

                                setButtonBackground(sellButton, mSellDisableBG);
                                sellButton.setEnabled(false);
                            }
                        } else {
                            // While the selected button is checked, every tagged buy button is
                            // enabled, whatever its month or price.
                            setButtonBackground(buyButton, mBuyBG);
                            buyButton.setEnabled(true);
                        }
                    } else {
                        // A sell leg is already paired. The unchecked rule matches the single
                        // case, except that sell buttons in other months are left as they are.
                        if (!isChecked) {
                            if (id_tag1_buy.equals(signID)) {
                                if (tagPrice_b == tempPrice) {
                                    setButtonBackground(buyButton, mBuyBG);
                                    buyButton.setEnabled(true);
                                } else {
                                    setButtonBackground(buyButton, mBuyDisableBG);
                                    buyButton.setEnabled(false);
                                }
                            } else {
                                setButtonBackground(buyButton, mBuyDisableBG);
                                buyButton.setEnabled(false);
                            }
                        } else {
                            // 選到不同月
                            if (!id_tag1_buy.equals(selectedPair.get(OrderSide.S).mMonthId)) {
                                // In a month other than the paired sell leg's, the buy button also
                                // needs tag 7 availability, and the sell button is always
                                // disabled.
                                if (isAvail_buy && tagPrice_s == tempPrice) {
                                    setButtonBackground(buyButton, mBuyBG);
                                    buyButton.setEnabled(true);
                                } else {
                                    setButtonBackground(buyButton, mBuyDisableBG);
                                    buyButton.setEnabled(false);
                                }

                                setButtonBackground(sellButton, mSellDisableBG);
                                sellButton.setEnabled(false);

                            } else {
                                // Same month as the paired sell leg: only the exercise price has
                                // to match for the buy button.
                                if (tagPrice_b == tempPrice) {
                                    setButtonBackground(buyButton, mBuyBG);
                                    buyButton.setEnabled(true);
                                } else {
                                    setButtonBackground(buyButton, mBuyDisableBG);
                                    buyButton.setEnabled(false);
                                }
                            }
                        }
                    }
                } else if (signBS.equals(OrderSide.S)) {
                    // The sell selection mirrors the buy branch, with the roles of the two buttons
                    // swapped.
                    if (null == selectedPair.get(OrderSide.B)) {
                        //  ---------- Single Button ----------
                        if (!isChecked) {
                            // Unchecked with no paired buy: only a selected-month sell button with
                            // a matching price stays enabled. Other months have both buttons
                            // disabled.
                            if (id_tag1_sell.equals(signID)) {
                                if (tagPrice_s == tempPrice) {
                                    setButtonBackground(sellButton, mSellBG);
                                    sellButton.setEnabled(true);
                                } else {
                                    setButtonBackground(sellButton, mSellDisableBG);
                                    sellButton.setEnabled(false);
                                }
                            } else {
                                setButtonBackground(buyButton, mBuyDisableBG);
                                buyButton.setEnabled(false);

                                setButtonBackground(sellButton, mSellDisableBG);
                                sellButton.setEnabled(false);
                            }
                        } else {
                            // Checked with no paired buy: every tagged sell button is enabled.
                            setButtonBackground(sellButton, mSellBG);
                            sellButton.setEnabled(true);
                        }
                    } else {
                        if (!isChecked) {
                            // With a paired buy, sell buttons outside the selected month are
                            // disabled and buy buttons there are left untouched.
                            if (id_tag1_sell.equals(signID)) {
                                if (tagPrice_s == tempPrice) {
                                    setButtonBackground(sellButton, mSellBG);
                                    sellButton.setEnabled(true);
                                } else {
                                    setButtonBackground(sellButton, mSellDisableBG);
                                    sellButton.setEnabled(false);
                                }
                            } else {
                                setButtonBackground(sellButton, mSellDisableBG);
                                sellButton.setEnabled(false);
                            }
                        } else {
                            // 選到不同月
                            if (!id_tag1_sell.equals(selectedPair.get(OrderSide.B).mMonthId)) {
                                // In a month other than the paired buy leg's, buy is disabled, and
                                // sell needs tag 7 availability plus an exercise price match.
                                setButtonBackground(buyButton, mBuyDisableBG);
                                buyButton.setEnabled(false);

                                if (isAvail_sell && tagPrice_s == tempPrice) {
                                    setButtonBackground(sellButton, mSellBG);
                                    sellButton.setEnabled(true);
                                } else {
                                    setButtonBackground(sellButton, mSellDisableBG);
                                    sellButton.setEnabled(false);
                                }

                            } else {
                                // Same month as the paired buy leg: the sell button depends only
                                // on the price match.
                                if (tagPrice_s == tempPrice) {
                                    setButtonBackground(sellButton, mSellBG);
                                    sellButton.setEnabled(true);
                                } else {
                                    setButtonBackground(sellButton, mSellDisableBG);
                                    sellButton.setEnabled(false);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies the selection to mOppositeTable, but only for a single leg. A buy with no paired
     * sell updates sell buttons when the opposite table is the Put table. A sell with no paired
     * buy updates buy buttons when it is the Call table. Any other combination leaves the table
     * untouched.
     */
    private void loadBackgrounds() {

        // Repeats clear's guard, so a call made with no selection does nothing.
        if (null == mSelectOptionStrategyData) return;

        // 畫面
        final TableLayout table = mSelectOptionStrategyData.mOppositeTable;
        // 月
        final int monthSize = mSelectOptionStrategyData.mMonthList.size();

        final String signID = mSelectOptionStrategyData.mSelectMonthID;
        final String signPrice = mSelectOptionStrategyData.mSelectExercise;
        final OrderSide signBS = mSelectOptionStrategyData.mSelectBS;
        final boolean isChecked = mSelectOptionStrategyData.mSelectButtonIsChecked;
        final Map<OrderSide, SelectedItem> selectedPair = mSelectOptionStrategyData.mSelectedPair;

        int size = table.getChildCount();
        for (int index = 0; index < size; index++) {

            TableRow row = (TableRow) table.getChildAt(index);

            for (int vindex = 0; vindex < monthSize; vindex++) {

                LinearLayout media = (LinearLayout) row.getChildAt(vindex);

                final ImageButton buyButton = (ImageButton) media.getChildAt(0);
                final ImageButton sellButton = (ImageButton) media.getChildAt(1);

                final Object id_tag1_buy = buyButton.getTag(ID_TAG1);
                final Object id_tag1_sell = sellButton.getTag(ID_TAG1);

                Object id_tag2_buy = buyButton.getTag(ID_TAG2);
                Object id_tag2_sell = sellButton.getTag(ID_TAG2);

                // 為空 略過
                if ( null == id_tag1_buy || null == id_tag1_sell) continue;

                // Uses the same parsing and 0f fallback as clear, so price comparisons here behave
                // identically.
                float tempPrice = (TradeUtil.isNumeric(signPrice)) ? Float.parseFloat(signPrice) : 0f;
                float tagPrice_b = (TradeUtil.isNumeric(null != id_tag2_buy ? id_tag2_buy.toString() : "")) ? Float.parseFloat(id_tag2_buy.toString()) : 0f;
                float tagPrice_s = (TradeUtil.isNumeric(null != id_tag2_sell ? id_tag2_sell.toString() : "")) ? Float.parseFloat(id_tag2_sell.toString()) : 0f;

                Object id_tag7_buy = buyButton.getTag(ID_TAG7);
                Object id_tag7_sell = sellButton.getTag(ID_TAG7);
                boolean isAvail_buy = (null == id_tag7_buy ? false : (Boolean) id_tag7_buy);
                boolean isAvail_sell = (null == id_tag7_sell ? false : (Boolean) id_tag7_sell);

                // 非當前物件
                if (mSelectOptionStrategyData.mOppositeTable == mSelectOptionStrategyData.mPutTable) {
                    // Buy時 對向Put Sell
                    if (signBS.equals(OrderSide.B) && null == selectedPair.get(OrderSide.S)) {
                        // Reached only when mOppositeTable is the same object as mPutTable, since
                        // the tables are compared by reference. Unchecked: the selected month
                        // needs a price match on the sell button, while other months disable buy
                        // and need availability plus a price match for sell.
                        if (!isChecked) {
                            if (id_tag1_sell.equals(signID)) {
                                if (tagPrice_s == tempPrice) {
                                    setButtonBackground(sellButton, mSellBG);
                                    sellButton.setEnabled(true);
                                } else {
                                    setButtonBackground(sellButton, mSellDisableBG);
                                    sellButton.setEnabled(false);
                                }
                            } else {
                                setButtonBackground(buyButton, mBuyDisableBG);
                                buyButton.setEnabled(false);

                                if (isAvail_sell && tagPrice_s == tempPrice) {
                                    setButtonBackground(sellButton, mSellBG);
                                    sellButton.setEnabled(true);
                                } else {
                                    setButtonBackground(sellButton, mSellDisableBG);
                                    sellButton.setEnabled(false);
                                }
                            }
                        } else {
                            // Checked: every tagged sell button in the Put table is enabled.
                            setButtonBackground(sellButton, mSellBG);
                            sellButton.setEnabled(true);
                        }
                    }
                } else if (mSelectOptionStrategyData.mOppositeTable == mSelectOptionStrategyData.mCallTable) {
                    if (signBS.equals(OrderSide.S) && null == selectedPair.get(OrderSide.B)) {
                        // Call-table mirror for a sell with no paired buy. Buy buttons follow the
                        // same month, price and availability rules, and sell buttons in other
                        // months are disabled.
                        if (!isChecked) {
                            if (id_tag1_buy.equals(signID)) {
                                if (tagPrice_b == tempPrice) {
                                    setButtonBackground(buyButton, mBuyBG);
                                    buyButton.setEnabled(true);
                                } else {
                                    setButtonBackground(buyButton, mBuyDisableBG);
                                    buyButton.setEnabled(false);
                                }
                            } else {
                                if (isAvail_buy && tagPrice_b == tempPrice) {
                                    setButtonBackground(buyButton, mBuyBG);
                                    buyButton.setEnabled(true);
                                } else {
                                    setButtonBackground(buyButton, mBuyDisableBG);
                                    buyButton.setEnabled(false);
                                }

                                setButtonBackground(sellButton, mSellDisableBG);
                                sellButton.setEnabled(false);
                            }
                        } else {
                            // Checked: every tagged buy button in the Call table is enabled.
                            setButtonBackground(buyButton, mBuyBG);
                            buyButton.setEnabled(true);
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean matches(SymbolSelection symbolSelection) {
        // Only a non-null selection whose mSecondCPType equals the Call type's name selects this
        // updater. A null selection and any other type return false.
        return symbolSelection != null &&
                symbolSelection.mSecondCPType.equals(OptionType.Call.getName());
    }
}
