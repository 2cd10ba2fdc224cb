/*
 * Sets the enabled state and background of the buy and sell buttons in an option table for the put
 * side, on top of OrderBoxBase. setStrategyData keeps the snapshot whenever it is given an
 * OptionTableSnapshot, and refresh grays out unavailable cells of its put table. clear takes the
 * selection held in mSelectOptionStrategyData: the month, exercise price, side, checked flag and
 * chosen pair. It resets backgrounds from the put table, then walks every cell of the selection
 * table with the same comparison rules as the call strategy. matches accepts a selection only when
 * its second exercise price is above the first.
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

/**
 * 選擇權Put採用同一個表格進行交易，使用strategy pattern
 *
 */
public class PutOptionStrategy extends OrderBoxBase {
    /**
     * Snapshot stored by setStrategyData, whose put table and month list refresh redraws;
     * resetState clears it.
     */
    protected OptionTableSnapshot mInitStrategyData;

    public PutOptionStrategy(Context context) {
        super(context);
    }

    @Override
    public void resetState() {
        super.resetState();
        // Nulled after the base reset, so setStrategyData must run again before refresh.
        mInitStrategyData = null;
    }

    @Override
    public void refresh() {
        // Dereferences the snapshot without a check, so it throws if no OptionTableSnapshot has
        // arrived since the last reset.
        disableUnavailable(mInitStrategyData.mPutTable, mInitStrategyData.mMonthList);
    }

    @Override
    protected void setStrategyData(Object data) {
        super.setStrategyData(data);
        // Non-snapshot data still reaches the base class but keeps the previous snapshot.
        if (data instanceof OptionTableSnapshot) {
            mInitStrategyData = (OptionTableSnapshot) data;
        }
    }

    @Override
    public void clear() {
        // With no selection data there is no reference point, so buttons keep their current state.
        if (mSelectOptionStrategyData == null)
            return;
        TableLayout table = mSelectOptionStrategyData.mSelectTable;
        int rowNumber = table.getChildCount();
        // One cell per month is expected in every row, each a LinearLayout with buy at child 0 and
        // sell at child 1.
        int cellNumber = mSelectOptionStrategyData.mMonthList.size();
        String compareMonth = mSelectOptionStrategyData.mSelectMonthID;
        String compareExercise = mSelectOptionStrategyData.mSelectExercise;
        OrderSide compareBS = mSelectOptionStrategyData.mSelectBS;
        boolean buttonWasChecked = mSelectOptionStrategyData.mSelectButtonIsChecked;
        Map<OrderSide, SelectedItem> pair = mSelectOptionStrategyData.mSelectedPair;
        // Sets every cell to the put table's availability first; the loop only rewrites the
        // buttons its branches reach.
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
                // Untagged cells keep the baseline from loadBackgrounds.
                if (buyMonth != null && sellMonth != null) { // 只處理正常欄位
                    // Non-numeric exercise values, whether from the selection or a tag, become 0
                    // before any comparison.
                    float compareValue = TradeUtil.isNumeric(compareExercise) ? Float.parseFloat(compareExercise) : 0;
                    float buyValue = TradeUtil.isNumeric(buyExercise != null ? buyExercise.toString() : "") ? Float.parseFloat(buyExercise.toString()) : 0;
                    float sellValue = TradeUtil.isNumeric(sellExercise != null ? sellExercise.toString() : "") ? Float.parseFloat(sellExercise.toString()) : 0;
                    // 不同條件下不同的判斷式
                    if (compareBS.equals(OrderSide.B)) {
                        // Buy toggled with no sell leg chosen.
                        if (pair.get(OrderSide.S) == null) { // 賣方沒點, 買方可用是同月同履約價大於賣方
                            // Unchecked, e.g. buy at 9800 in month M: only the 9800 buy in M stays
                            // on, sells at 9800 or lower go gray and a sell at 9900 keeps its
                            // baseline; other months are fully disabled.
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
                                // Checked: both buttons of every tagged cell are enabled, in any
                                // month.
                                if (buyMonth.equals(compareMonth)) {
                                    setButtonBackground(buyBtn, mBuyBG);
                                    buyBtn.setEnabled(true);
                                    if (buyValue != compareValue) {
                                        setButtonBackground(buyBtn, mBuyBG);
                                        buyBtn.setEnabled(true);
                                    }
                                    setButtonBackground(sellBtn, mSellBG);
                                    sellBtn.setEnabled(true);
                                } else {
                                    setButtonBackground(buyBtn, mBuyBG);
                                    buyBtn.setEnabled(true);
                                    setButtonBackground(sellBtn, mSellBG);
                                    sellBtn.setEnabled(true);
                                }
                            }
                        } else { // 賣方已點, 只能同月, 可買在賣方低的履約價
                            // With a sell leg present, other months go fully gray; same-month
                            // sells keep their baseline.
                            if (!buyMonth.equals(compareMonth)) {
                                setButtonBackground(buyBtn, mBuyDisableBG);
                                buyBtn.setEnabled(false);
                                setButtonBackground(sellBtn, mSellDisableBG);
                                sellBtn.setEnabled(false);
                            } else {
                                // Unchecked: only the buy at exactly the chosen price stays
                                // enabled.
                                if (!buttonWasChecked) {
                                    if (buyValue == compareValue) {
                                        setButtonBackground(buyBtn, mBuyBG);
                                        buyBtn.setEnabled(true);
                                    } else {
                                        setButtonBackground(buyBtn, mBuyDisableBG);
                                        buyBtn.setEnabled(false);
                                    }
                                } else {
                                    // Checked: buys strictly below the sell leg are enabled. A
                                    // sell leg at 9800 allows a buy at 9700 but not at 9800; a
                                    // non-numeric leg price counts as 0.
                                    SelectedItem rival = pair.get(OrderSide.S);
                                    float iRival = TradeUtil.isNumeric(rival.mExercise) ? Float.parseFloat(rival.mExercise) : 0;
                                    if (buyValue < iRival) {  // buyValue小於賣方才能買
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
                        // Sell toggled with no buy leg chosen.
                        if (pair.get(OrderSide.B) == null) { // 買方沒點, 賣方可用是同月同履約價小於買方
                            // Unchecked, e.g. sell at 9800: the 9800 sell stays on, buys at 9800
                            // or above go gray and a buy at 9700 keeps its baseline; other months
                            // are fully disabled.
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
                                // Checked: the month is read from the buy button's tag, and either
                                // way both buttons end up enabled.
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
                            // The buy leg's price is parsed up front, with non-numeric values
                            // counting as 0.
                            SelectedItem rival = pair.get(OrderSide.B);
                            float iRival = TradeUtil.isNumeric(rival.mExercise) ? Float.parseFloat(rival.mExercise) : 0;
                            // The month test uses the sell button's tag; a mismatch grays both
                            // buttons.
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
                                    // Sells strictly above the buy leg are enabled: a buy leg at
                                    // 9700 allows a sell at 9800 but not at 9700.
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
            return secondExercise > firstExercise;
        }
        return false;
    }

    /**
     * Reads the put table from the selection data rather than the stored snapshot, and does
     * nothing without selection data.
     */
    private void loadBackgrounds() {
        if (mSelectOptionStrategyData == null)
            return;
        disableUnavailable(mSelectOptionStrategyData.mPutTable, mSelectOptionStrategyData.mMonthList);
    }
}
