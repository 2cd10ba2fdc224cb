/*
 * Sets the enabled state and backgrounds of buy and sell buttons in the selected option table for
 * a put strategy box, driven by the inherited selection snapshot. setStrategyData keeps an
 * OptionTableSnapshot for refresh, which hands the put table and month list to the inherited
 * disableUnavailable. clear walks every cell of the selected table, reads month and strike tags
 * from both buttons, and picks a rule by the selected side, whether the opposite side is already
 * in selectedPair, whether the button is checked and whether the cell shares the selected month.
 * matches decides applicability by comparing two values of the selection.
 */
package com.garnebex.djcoreview.trade.symbolselect.buttonstate;

import android.content.Context;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.garnebex.djcoreview.trade.symbolselect.orderbox.OrderBoxBase;
import com.garnebex.djcoreview.trade.symbolselect.orderbox.OptionTableHolder;
import com.garnebex.djcoreview.trade.symbolselect.orderbox.OptionTableSnapshot;
import com.garnebex.djcoreview.trade.symbolselect.state.SymbolSelection;
import com.garnebex.djcoreview.trade.symbolselect.widget.option.multi.MultiOptionSelector.SelectedItem;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.defaults.TradeUtil;

import java.util.Map;

public class PutOptionStrategy2 extends OrderBoxBase {

    /**
     * Snapshot kept from setStrategyData for refresh; resetState clears it, so setStrategyData
     * must run again before the next refresh.
     */
    protected OptionTableSnapshot mInitStrategyData;

    public PutOptionStrategy2(Context context) {
        super(context);
    }

    @Override
    public void resetState() {
        super.resetState();
        mInitStrategyData = null;
    }

    @Override
    public void refresh() {
        // Only the put table is passed on; the call table in the snapshot is not touched here.
        disableUnavailable(mInitStrategyData.mPutTable, mInitStrategyData.mMonthList);
    }

    @Override
    protected void setStrategyData(Object stgyData) {
        super.setStrategyData(stgyData);

        // Other data types reach the base class only, and the stored snapshot stays as it was.
        if(stgyData instanceof OptionTableSnapshot)
            mInitStrategyData = (OptionTableSnapshot) stgyData;
    }

    @Override
    public void clear() {
        if(mSelectOptionStrategyData == null) return;

        TableLayout adaptee = mSelectOptionStrategyData.mSelectTable;
        int row = adaptee.getChildCount();
        int pair = mSelectOptionStrategyData.mMonthList.size();

        String selectMonthID = mSelectOptionStrategyData.mSelectMonthID;
        String selectExercise = mSelectOptionStrategyData.mSelectExercise;
        OrderSide selectBS = mSelectOptionStrategyData.mSelectBS;
        boolean isButtonChecked = mSelectOptionStrategyData.mSelectButtonIsChecked;

        Map<OrderSide, SelectedItem> selectedPair = mSelectOptionStrategyData.mSelectedPair;

        // loadBackgrounds has an empty body, so clear changes only buttons in the selected table.
        loadBackgrounds();

        for (int i = 0; i < row; i++) {
            TableRow tr = (TableRow) adaptee.getChildAt(i);
            for (int p = 0; p < pair; p++) {
                LinearLayout pairLayout = (LinearLayout) tr.getChildAt(p);
                ImageButton buyImgBtn = (ImageButton) pairLayout.getChildAt(0);
                ImageButton sellImgBtn = (ImageButton) pairLayout.getChildAt(1);

                Object buyMonthID = buyImgBtn.getTag(ID_TAG1);
                Object sellMonthID = sellImgBtn.getTag(ID_TAG1);
                Object buyExercise = buyImgBtn.getTag(ID_TAG2);
                Object sellExercise = sellImgBtn.getTag(ID_TAG2);

                Object isBuyLimited = buyImgBtn.getTag(ID_TAG8);
                Object isSellLimited = sellImgBtn.getTag(ID_TAG8);

                // Cells where either button lacks a month tag are skipped.
                if (buyMonthID == null || sellMonthID == null) continue;

                // Non-numeric strikes parse as 0 and strikes are compared with float equality, so
                // "50" and "50.0" count as the same strike.
                float mExercise = TradeUtil.isNumeric(selectExercise) ? Float.parseFloat(selectExercise) : 0;
                float buyOSExercise = TradeUtil.isNumeric(buyExercise != null ? buyExercise.toString() : "") ? Float.parseFloat(buyExercise.toString()) : 0;
                float sellOSExercise = TradeUtil.isNumeric(sellExercise != null ? sellExercise.toString() : "") ? Float.parseFloat(sellExercise.toString()) : 0;

                // A side other than B or S leaves every cell unchanged.
                if(selectBS.equals(OrderSide.B)) {

                    // No sell leg selected yet: an unchecked buy allows a same-strike buy in its
                    // own month, or in other months a same-strike sell for which isOrderLimited is
                    // false; the other button in each cell is grayed.
                    if (selectedPair.get(OrderSide.S) == null) {
                        if (!isButtonChecked) { //非雙邊

                            if (buyMonthID.equals(selectMonthID)) { //m1
                                //buy和sell相同履約價 ;非相同 Gray
                                //所有Gray

                                //buy 放行
                                if (buyOSExercise == mExercise) {
                                    setButtonBackground(buyImgBtn, mBuyBG);
                                    buyImgBtn.setEnabled(true);
                                } else {
                                    setButtonBackground(buyImgBtn, mBuyDisableBG);
                                    buyImgBtn.setEnabled(false);
                                }

                                //L, LMT 全反灰
                                //sell 反灰
                                setButtonBackground(sellImgBtn, mSellDisableBG);
                                sellImgBtn.setEnabled(false);

                            } else { //m2

                                setButtonBackground(buyImgBtn, mBuyDisableBG);
                                buyImgBtn.setEnabled(false);

                                //非Limted , 履約價相同
                                if (!isOrderLimited(mSelectOptionStrategyData.mSelectMonthItem,sellImgBtn) && (sellOSExercise == mExercise) ) {
                                    setButtonBackground(sellImgBtn, mSellBG);
                                    sellImgBtn.setEnabled(true);
                                } else {
                                    setButtonBackground(sellImgBtn, mSellDisableBG);
                                    sellImgBtn.setEnabled(false);
                                }
                            }

                        } else { //雙邊

                            // Checked: both buttons in every cell are enabled, whatever their
                            // month or strike.
                            if (buyMonthID.equals(selectMonthID)) {
                                //buy and sell , 相同 ,
                                setButtonBackground(buyImgBtn, mBuyBG);
                                buyImgBtn.setEnabled(true);

                                if(buyOSExercise != mExercise) {
                                    setButtonBackground(buyImgBtn, mBuyBG);
                                    buyImgBtn.setEnabled(true);
                                }

                                setButtonBackground(sellImgBtn, mSellBG);
                                sellImgBtn.setEnabled(true);

                            } else {

                                //buy and sell , 不同
                                setButtonBackground(buyImgBtn, mBuyBG);
                                buyImgBtn.setEnabled(true);

                                setButtonBackground(sellImgBtn, mSellBG);
                                sellImgBtn.setEnabled(true);

                            }

                        }
                    } else {

                        // A sell leg already exists, so only buy buttons change in this branch and
                        // sell buttons keep their state.
                        if (!buyMonthID.equals(selectMonthID)) {
                            //雙邊按鈕

                            if (!isButtonChecked) {
                                setButtonBackground(buyImgBtn, mBuyDisableBG);
                                buyImgBtn.setEnabled(false);
                            } else {
                                // Checked, other month: the buy is enabled only when
                                // isOrderLimited holds for the stored sell leg's month item and
                                // the strike matches, so a selection at 50 allows only 50-strike
                                // buys.
                                SelectedItem item = selectedPair.get(OrderSide.S);

                                if(isOrderLimited(item.mMonthItem, buyImgBtn) && (buyOSExercise == mExercise)) {
                                    setButtonBackground(buyImgBtn, mBuyBG);
                                    buyImgBtn.setEnabled(true);
                                } else {
                                    setButtonBackground(buyImgBtn, mBuyDisableBG);
                                    buyImgBtn.setEnabled(false);
                                }
                            }
                        } else {
                            // Same month with the button checked leaves the buy untouched.
                            if (!isButtonChecked) { //非雙邊

                                if(buyOSExercise == mExercise) {
                                    setButtonBackground(buyImgBtn, mBuyBG);
                                    buyImgBtn.setEnabled(true);
                                } else {
                                    setButtonBackground(buyImgBtn, mBuyDisableBG);
                                    buyImgBtn.setEnabled(false);
                                }

                            }
                        }
                    }
                } else if(selectBS.equals(OrderSide.S)) {

                    // Without a buy leg, an unchecked sell allows a same-strike sell in its own
                    // month, or in other months a same-strike buy for which isOrderLimited holds,
                    // the reverse of the buy-side test; the other button is grayed.
                    if (selectedPair.get(OrderSide.B) == null) {
                        if (!isButtonChecked) { //非雙邊

                            if (sellMonthID.equals(selectMonthID)) { //m1

                                if (sellOSExercise == mExercise) {
                                    setButtonBackground(sellImgBtn, mSellBG);
                                    sellImgBtn.setEnabled(true);
                                } else {
                                    setButtonBackground(sellImgBtn, mSellDisableBG);
                                    sellImgBtn.setEnabled(false);
                                }

                                setButtonBackground(buyImgBtn, mBuyDisableBG);
                                buyImgBtn.setEnabled(false);

                            } else { //m2

                                if (isOrderLimited(mSelectOptionStrategyData.mSelectMonthItem,buyImgBtn) && (buyOSExercise == mExercise) ) {
                                    setButtonBackground(buyImgBtn, mBuyBG);
                                    buyImgBtn.setEnabled(true);
                                } else {
                                    setButtonBackground(buyImgBtn, mBuyDisableBG);
                                    buyImgBtn.setEnabled(false);
                                }


                                setButtonBackground(sellImgBtn, mSellDisableBG);
                                sellImgBtn.setEnabled(false);
                            }

                        } else { //雙邊

                            // Checked: both buttons in every cell end up enabled, so the month
                            // test does not change the outcome.
                            if (buyMonthID.equals(selectMonthID)) {
                                //buy and sell , 相同 ,
                                setButtonBackground(sellImgBtn, mSellBG);
                                sellImgBtn.setEnabled(true);

                                if(sellOSExercise != mExercise) {
                                    setButtonBackground(sellImgBtn, mSellBG);
                                    sellImgBtn.setEnabled(true);
                                }

                                setButtonBackground(buyImgBtn, mBuyBG);
                                buyImgBtn.setEnabled(true);

                            } else {

                                //buy and sell , 不同
                                setButtonBackground(buyImgBtn, mBuyBG);
                                buyImgBtn.setEnabled(true);

                                setButtonBackground(sellImgBtn, mSellBG);
                                sellImgBtn.setEnabled(true);

                            }

                        }
                    } else {

                        // A buy leg already exists, so only sell buttons change in this branch.
                        if (!sellMonthID.equals(selectMonthID)) {
                            //雙邊按鈕

                            if (!isButtonChecked) {
                                setButtonBackground(sellImgBtn, mSellDisableBG);
                                sellImgBtn.setEnabled(false);
                            } else {
                                // Checked, other month: the sell needs isOrderLimited and
                                // isSamePosition both false for the buy leg's month item, plus an
                                // equal strike.
                                SelectedItem item = selectedPair.get(OrderSide.B);

                                if (!isOrderLimited(item.mMonthItem, sellImgBtn) && !isSamePosition(item.mMonthItem, sellImgBtn) && (sellOSExercise == mExercise)) {
                                    setButtonBackground(sellImgBtn, mSellBG);
                                    sellImgBtn.setEnabled(true);
                                } else {
                                    setButtonBackground(sellImgBtn, mSellDisableBG);
                                    sellImgBtn.setEnabled(false);
                                }
                            }
                        } else {
                            if (!isButtonChecked) { //非雙邊

                                if(sellOSExercise == mExercise) {
                                    setButtonBackground(sellImgBtn, mSellBG);
                                    sellImgBtn.setEnabled(true);
                                } else {
                                    setButtonBackground(sellImgBtn, mSellDisableBG);
                                    sellImgBtn.setEnabled(false);
                                }

                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Empty, so the call from clear runs no opposite-table pass for this class.
     */
    private void loadBackgrounds() {
    }

    /**
     * 反向鎖
     **/
    @Override
    public boolean matches(SymbolSelection state) {

        if(state != null) {

            // Matches only when mVal2 is strictly less than mVal1: values 3 and 2 match, 3 and 3
            // do not, and a null state never matches.
            return state.mVal2 < state.mVal1;
        }
        return false;
    }
}
