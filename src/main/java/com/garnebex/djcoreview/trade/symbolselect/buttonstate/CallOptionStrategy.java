/*
 * Sets the enabled state and background of the buy and sell buttons in an option table for the
 * call side, on top of OrderBoxBase. setStrategyData keeps the snapshot whenever it is given an
 * OptionTableSnapshot, and refresh uses that snapshot to gray out unavailable cells of its call
 * table. clear reads the current selection from mSelectOptionStrategyData: the month, exercise
 * price, side, checked flag and chosen pair. It resets backgrounds through loadBackgrounds, then
 * walks every cell of the selection table to decide which buttons stay usable. matches accepts a
 * selection only when its second exercise price is below the first, and resetState drops the
 * snapshot.
 */
package com.garnebex.djcoreview.trade.symbolselect.buttonstate;

import android.content.Context;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.garnebex.djcoreview.trade.symbolselect.orderbox.OptionTableHolder;
import com.garnebex.djcoreview.trade.symbolselect.orderbox.OptionTableSnapshot;
import com.garnebex.djcoreview.trade.symbolselect.orderbox.OrderBoxBase;
import com.garnebex.djcoreview.trade.symbolselect.state.SymbolSelection;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoreview.trade.symbolselect.widget.option.multi.MultiOptionSelector.SelectedItem;

import java.util.Map;

public class CallOptionStrategy extends OrderBoxBase {
    /**
     * Snapshot stored by setStrategyData, whose call table and month list refresh redraws;
     * resetState sets it back to null.
     */
    protected OptionTableSnapshot mInitStrategyData;

    public CallOptionStrategy(Context context) {
        super(context);
    }

    @Override
    public void resetState() {
        super.resetState();
        // Cleared after the base reset, so a later refresh needs a fresh setStrategyData call
        // first.
        mInitStrategyData = null;
    }

    @Override
    public void refresh() {
        // No null check here: an OptionTableSnapshot must have reached setStrategyData since the
        // last resetState, or this dereference throws.
        disableUnavailable(mInitStrategyData.mCallTable, mInitStrategyData.mMonthList);
    }

    @Override
    protected void setStrategyData(Object data) {
        super.setStrategyData(data);
        // Any other data type still goes to the base class but leaves the stored snapshot as it
        // was.
        if (data instanceof OptionTableSnapshot) {
            mInitStrategyData = (OptionTableSnapshot) data;
        }
    }

    @Override
    public void clear() {
        // Without selection data there is nothing to compare against, so button states are left
        // untouched.
        if (mSelectOptionStrategyData == null)
            return;
        TableLayout table = mSelectOptionStrategyData.mSelectTable;
        int rowNumber = table.getChildCount();
        // Columns come from the month list, not from each row's child count, so each row must hold
        // one LinearLayout per month, with the buy button at index 0 and the sell button at index
        // 1.
        int cellNumber = mSelectOptionStrategyData.mMonthList.size();

        String compareMonth = mSelectOptionStrategyData.mSelectMonthID;
        String compareExercise = mSelectOptionStrategyData.mSelectExercise;
        OrderSide compareBS = mSelectOptionStrategyData.mSelectBS;
        boolean buttonWasChecked = mSelectOptionStrategyData.mSelectButtonIsChecked;
        Map<OrderSide, SelectedItem> pair = mSelectOptionStrategyData.mSelectedPair;
        // Runs before the loop so every cell starts from the call table's availability; the
        // branches below then override only the buttons they touch, and anything they skip keeps
        // this baseline.
        loadBackgrounds();

        for (int row = 0; row < rowNumber; row++) {
            TableRow psRow = (TableRow) table.getChildAt(row);
            for (int cell = 0; cell < cellNumber; cell++) {

                LinearLayout bsFrame = (LinearLayout) psRow.getChildAt(cell);
                ImageButton buyBtn = (ImageButton) bsFrame.getChildAt(0);
                ImageButton sellBtn = (ImageButton) bsFrame.getChildAt(1);

                Object buyMonth = buyBtn.getTag(ID_TAG1);
                Object sellMonth = sellBtn.getTag(ID_TAG1);
                Object buyExercise = buyBtn.getTag(ID_TAG2);
                Object sellExercise = sellBtn.getTag(ID_TAG2);

                // Cells whose buttons carry no month tag are skipped entirely and keep the
                // baseline set by loadBackgrounds.
                if (buyMonth != null && sellMonth != null) { // 只處理正常欄位

                    // Values that TradeUtil.isNumeric rejects count as 0, so a cell with no usable
                    // exercise price compares equal to a selection that also has none.
                    float compareValue = TradeUtil.isNumeric(compareExercise) ? Float.parseFloat(compareExercise) : 0;
                    float buyValue = TradeUtil.isNumeric(buyExercise != null ? buyExercise.toString() : "") ? Float.parseFloat(buyExercise.toString()) : 0;
                    float sellValue = TradeUtil.isNumeric(sellExercise != null ? sellExercise.toString() : "") ? Float.parseFloat(sellExercise.toString()) : 0;

                    // 不同條件下不同的判斷式
                    if (compareBS.equals(OrderSide.B)) {
                        // The buy side was just toggled and no sell leg is in the pair yet.
                        if (pair.get(OrderSide.S) == null) { // 賣方沒點, 買方可用是同月同履約價大於賣方

                            // Unchecked case, e.g. buy at 18000 in month M: in M only the 18000
                            // buy stays on, sells at 18000 or lower go gray and a sell at 18100
                            // keeps its baseline; every other month is fully disabled.
                            if (!buttonWasChecked) {
                                if (buyMonth.equals(compareMonth)) {
                                    if (buyValue == compareValue) {
                                        setButtonBackground(buyBtn, mBuyBG);
                                        buyBtn.setEnabled(true);
                                    } else {
                                        setButtonBackground(buyBtn, mBuyDisableBG);
                                        buyBtn.setEnabled(false);
                                    }

                                    if (sellValue <= compareValue) {
                                        setButtonBackground(sellBtn, mSellDisableBG);
                                        sellBtn.setEnabled(false);
                                    }
                                } else {
                                    setButtonBackground(buyBtn, mBuyDisableBG);
                                    buyBtn.setEnabled(false);
                                    setButtonBackground(sellBtn, mSellDisableBG);
                                    sellBtn.setEnabled(false);
                                }
                            } else {
                                // Checked case: both buttons of every tagged cell end up enabled,
                                // whatever the month or price.
                                if (buyMonth.equals(compareMonth)) {
                                    setButtonBackground(buyBtn, mBuyBG);
                                    buyBtn.setEnabled(true);
                                    if (buyValue != compareValue) {
                                        setButtonBackground(buyBtn, mBuyBG);
                                        buyBtn.setEnabled(true);
                                    }
                                    setButtonBackground(sellBtn, mSellBG); // both true
                                    sellBtn.setEnabled(true);
                                } else {
                                    setButtonBackground(buyBtn, mBuyBG);
                                    buyBtn.setEnabled(true);
                                    setButtonBackground(sellBtn, mSellBG); // both true
                                    sellBtn.setEnabled(true);
                                }
                            }
                        } else { // 賣方已點, 只能同日期, 要買在賣方之下的履約價
                            // A sell leg exists: other months are fully disabled, and in the same
                            // month the sell buttons keep their baseline.
                            if (!buyMonth.equals(compareMonth)) {
                                setButtonBackground(buyBtn, mBuyDisableBG);
                                buyBtn.setEnabled(false);
                                setButtonBackground(sellBtn, mSellDisableBG);
                                sellBtn.setEnabled(false);
                            } else {
                                // Unchecked: only the buy at exactly the chosen price remains
                                // usable.
                                if (!buttonWasChecked) {
                                    if (buyValue == compareValue) {
                                        setButtonBackground(buyBtn, mBuyBG);
                                        buyBtn.setEnabled(true);
                                    } else {
                                        setButtonBackground(buyBtn, mBuyDisableBG);
                                        buyBtn.setEnabled(false);
                                    }
                                } else {
                                    // Checked: buys strictly below the sell leg's price are
                                    // enabled. For a sell leg at 18000, a buy at 17900 is on and a
                                    // buy at 18000 is off. A non-numeric leg price counts as 0.
                                    SelectedItem rival = pair.get(OrderSide.S);
                                    float iRival = TradeUtil.isNumeric(rival.mExercise) ? Float.parseFloat(rival.mExercise) : 0;
                                    if (buyValue < iRival) { // buyValue小於賣方才能買
                                        setButtonBackground(buyBtn, mBuyBG);
                                        buyBtn.setEnabled(true);
                                    } else {
                                        setButtonBackground(buyBtn, mBuyDisableBG);
                                        buyBtn.setEnabled(false);
                                    }
                                }
                            }

                        }
                    } else if (compareBS.equals(OrderSide.S)) {
                        // Mirror of the buy branch: the sell side was toggled and no buy leg is
                        // held.
                        if (pair.get(OrderSide.B) == null) { // 買方沒點

                            // Unchecked case, e.g. sell at 18000: the 18000 sell stays on, buys at
                            // 18000 or higher go gray and a buy at 17900 keeps its baseline; other
                            // months are fully disabled.
                            if (!buttonWasChecked) {
                                if (sellMonth.equals(compareMonth)) {
                                    if (sellValue == compareValue) {
                                        setButtonBackground(sellBtn, mSellBG);
                                        sellBtn.setEnabled(true);
                                    } else {
                                        setButtonBackground(sellBtn, mSellDisableBG);
                                        sellBtn.setEnabled(false);
                                    }
                                    if (buyValue >= compareValue) {
                                        setButtonBackground(buyBtn, mBuyDisableBG);
                                        buyBtn.setEnabled(false);
                                    }
                                } else {
                                    setButtonBackground(buyBtn, mBuyDisableBG);
                                    buyBtn.setEnabled(false);
                                    setButtonBackground(sellBtn, mSellDisableBG);
                                    sellBtn.setEnabled(false);
                                }
                            } else {
                                // Checked case: the month is tested on the buy button's tag, and
                                // both branches enable both buttons.
                                if (buyMonth.equals(compareMonth)) {
                                    setButtonBackground(sellBtn, mSellBG);
                                    sellBtn.setEnabled(true);
                                    if (sellValue != compareValue) {
                                        setButtonBackground(sellBtn, mSellBG);
                                        sellBtn.setEnabled(true);
                                    }
                                    setButtonBackground(buyBtn, mBuyBG);
                                    buyBtn.setEnabled(true);
                                } else {
                                    setButtonBackground(buyBtn, mBuyBG);
                                    buyBtn.setEnabled(true);
                                    setButtonBackground(sellBtn, mSellBG);
                                    sellBtn.setEnabled(true);
                                }
                            }
                        } else { // 買方已點, 同月, 履約價大於買方
                            // The buy leg's price is parsed before the month test; a non-numeric
                            // price counts as 0.
                            SelectedItem rival = pair.get(OrderSide.B);
                            float iRival = TradeUtil.isNumeric(rival.mExercise) ? Float.parseFloat(rival.mExercise) : 0;

                            // Here the month is tested on the sell button's tag; a mismatch
                            // disables both buttons of the cell.
                            if (!sellMonth.equals(compareMonth)) { // 月份不同為灰色
                                setButtonBackground(buyBtn, mBuyDisableBG);
                                buyBtn.setEnabled(false);
                                setButtonBackground(sellBtn, mSellDisableBG);
                                sellBtn.setEnabled(false);
                            } else {
                                if (!buttonWasChecked) {
                                    if (sellValue == compareValue) {
                                        setButtonBackground(sellBtn, mSellBG);
                                        sellBtn.setEnabled(true);
                                    } else {
                                        setButtonBackground(sellBtn, mSellDisableBG);
                                        sellBtn.setEnabled(false);
                                    }

                                } else {
                                    // Sells strictly above the buy leg are enabled. For a buy leg
                                    // at 17900, a sell at 18000 is on and a sell at 17900 is off.
                                    if (sellValue > iRival) {
                                        setButtonBackground(sellBtn, mSellBG);
                                        sellBtn.setEnabled(true);
                                    } else {
                                        setButtonBackground(sellBtn, mSellDisableBG);
                                        sellBtn.setEnabled(false);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean matches(SymbolSelection selection) {
        if (selection != null) {
            double secondExercise = Double.parseDouble(selection.mSecondExercise);
            double firstExercise = Double.parseDouble(selection.mFirstExercise);
            return secondExercise < firstExercise;
        }
        return false;
    }

    /**
     * Uses the call table and month list from the selection data, not from mInitStrategyData; with
     * no selection data it does nothing.
     */
    private void loadBackgrounds() {
        if (mSelectOptionStrategyData == null)
            return;
        disableUnavailable(mSelectOptionStrategyData.mCallTable, mSelectOptionStrategyData.mMonthList);
    }
}
