/*
 * Sets the background and enabled state of the buy and sell buttons in an option quote table,
 * based on what has been picked so far in a two-leg order. setStrategyData keeps the latest
 * OptionTableSnapshot so that refresh can pass its call table and month list to
 * disableUnavailable. clear reads the selection state in the inherited mSelectOptionStrategyData
 * and walks every row and month column of the selected table. For each cell it compares the button
 * tags with the selected month ID and exercise price, and checks which legs of the pair are
 * already chosen. matches accepts a selection whose mVal2 is below its mVal1.
 */
package com.garnebex.djcoreview.trade.symbolselect.buttonstate;

import android.content.Context;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.dataagent.model.MonthInfo;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoreview.trade.symbolselect.orderbox.OptionTableHolder;
import com.garnebex.djcoreview.trade.symbolselect.orderbox.OptionTableSnapshot;
import com.garnebex.djcoreview.trade.symbolselect.orderbox.OrderBoxBase;
import com.garnebex.djcoreview.trade.symbolselect.state.SymbolSelection;
import com.garnebex.djcoreview.trade.symbolselect.widget.option.multi.MultiOptionSelector;

import java.util.Map;

/**
 * Wherever clear touches a button, the background and the enabled flag are set together, enabled
 * with mBuyBG or mSellBG and disabled with the matching disable background, so a button's look and
 * whether it responds to taps stay in step.
 */
public class CallStrategy extends OrderBoxBase {
    public CallStrategy(Context context) {
        super(context);
    }

    @Override
    public void resetState() {
        super.resetState();
        // Cleared after the base reset so that refresh cannot reuse a snapshot from an earlier
        // selection.
        mInitStrategyData = null;
    }

    /**
     * Needs an earlier setStrategyData call with an OptionTableSnapshot and no resetState since
     * then; otherwise mInitStrategyData is null and this throws NullPointerException.
     */
    @Override
    public void refresh() {
        disableUnavailable(mInitStrategyData.mCallTable, mInitStrategyData.mMonthList);
    }

    /**
     * The last OptionTableSnapshot given to setStrategyData; in this class only refresh reads it.
     */
    protected OptionTableSnapshot mInitStrategyData;
    @Override
    protected void setStrategyData(Object data) {
        super.setStrategyData(data);
        // Other data types still reach the base class but leave the stored snapshot unchanged, so
        // a non-snapshot argument neither replaces nor clears it.
        if(data instanceof OptionTableSnapshot) {
            mInitStrategyData = (OptionTableSnapshot)data;
        }
    }

    @Override
    public void clear() {
        // The table, month list and every choice field below come from this object, so there is
        // nothing to update until it exists.
        if(mSelectOptionStrategyData==null)                 return;

        TableLayout table = mSelectOptionStrategyData.mSelectTable;
        int rowCount = table.getChildCount();
        // One column is scanned per month, so each row must hold at least that many LinearLayout
        // cells, with the buy button at child 0 and the sell button at child 1; any other child
        // type makes the casts throw.
        int colCount = mSelectOptionStrategyData.mMonthList.size();
        String selectedMonthID = mSelectOptionStrategyData.mSelectMonthID;
        String predictExercise = mSelectOptionStrategyData.mSelectExercise;
        OrderSide selectBS = mSelectOptionStrategyData.mSelectBS;
        boolean buttonIsChecked = mSelectOptionStrategyData.mSelectButtonIsChecked;
        // selectBS and selectMap are dereferenced for every tagged cell, so both must be non-null
        // whenever the table has such cells.
        Map<OrderSide, MultiOptionSelector.SelectedItem> selectMap = mSelectOptionStrategyData.mSelectedPair;

        loadBackgrounds();

        for(int rowIndex=0; rowIndex<rowCount; rowIndex++){
            TableRow callRow = (TableRow)table.getChildAt(rowIndex);
            for(int colIndex=0; colIndex<colCount; colIndex++) {        //左邊買權，右邊賣權
                LinearLayout ll;
                ImageButton bBut;
                ImageButton sBut;
                ll = (LinearLayout)callRow.getChildAt(colIndex);
                bBut = (ImageButton)ll.getChildAt(0);
                sBut = (ImageButton)ll.getChildAt(1);
                Object bIDObj = bBut.getTag(ID_TAG1);
                Object sIDObj = sBut.getTag(ID_TAG1);
                Object bPriceObj = bBut.getTag(ID_TAG2);
                Object sPriceObj = sBut.getTag(ID_TAG2);
                Object bIsCallObj = bBut.getTag(ID_TAG8);
                Object sIsCallObj = sBut.getTag(ID_TAG8);

                // A cell where either button lacks an ID tag is skipped and keeps its current
                // state.
                if(bIDObj==null || sIDObj==null)                continue;
                // Parsed again for each cell. A non-numeric exercise string becomes 0, and so do
                // missing or non-numeric price tags, so such a price and such an exercise compare
                // equal. For example, exercise "105" and price tag "105.0" both parse to 105.0f
                // and match.
                float predictExercisePrice = 0;
                if(TradeUtil.isNumeric(predictExercise)) {
                    predictExercisePrice = Float.parseFloat(predictExercise);
                }

                //有些月份的該年度，如果抓不到行情也得要有個位置
                String bPStr="";
                if(bPriceObj!=null){
                    bPStr = bPriceObj.toString();
                }
                float bPrice=0;
                if(TradeUtil.isNumeric(bPStr)){
                    bPrice = Float.parseFloat(bPStr);
                }


                String sPStr="";
                if(sPriceObj!=null){
                    sPStr = sPriceObj.toString();
                }
                float sPrice=0;
                if(TradeUtil.isNumeric(sPStr)) {
                    sPrice = Float.parseFloat(sPStr);
                }

                if(selectBS.equals(OrderSide.B)) {
                    if (selectMap.get(OrderSide.S) == null) {
                        // Buy side, no sell leg, toggle unchecked: in the selected month, buy is
                        // enabled only on an exact price match and sell is disabled. In other
                        // months, buy is disabled and sell is enabled only when isOrderLimited is
                        // false for the selected month item and the price matches.
                        if (!buttonIsChecked) {
                            if (bIDObj.equals(selectedMonthID)) {
                                if (bPrice == predictExercisePrice) {
                                    setButtonBackground(bBut, mBuyBG);
                                    bBut.setEnabled(true);
                                } else {
                                    setButtonBackground(bBut, mBuyDisableBG);
                                    bBut.setEnabled(false);
                                }
                                setButtonBackground(sBut, mSellDisableBG);
                                sBut.setEnabled(false);
                            } else {
                                setButtonBackground(bBut, mBuyDisableBG);
                                bBut.setEnabled(false);
                                if (!isOrderLimited(mSelectOptionStrategyData.mSelectMonthItem, sBut)){
                                    if (sPrice == predictExercisePrice) {
                                        setButtonBackground(sBut, mSellBG);
                                        sBut.setEnabled(true);
                                    } else {
                                        setButtonBackground(sBut, mSellDisableBG);
                                        sBut.setEnabled(false);
                                    }
                                } else {
                                    setButtonBackground(sBut, mSellDisableBG);
                                    sBut.setEnabled(false);
                                }
                            }
                        } else {
                            // With the toggle checked and no sell leg, both buttons end up enabled
                            // in every cell, whatever the month or price.
                            if (bIDObj.equals(selectedMonthID)) {
                                setButtonBackground(bBut, mBuyBG);
                                bBut.setEnabled(true);
                                if (bPrice != predictExercisePrice) {
                                    setButtonBackground(bBut, mBuyBG);
                                    bBut.setEnabled(true);
                                }
                                setButtonBackground(sBut, mSellBG);
                                sBut.setEnabled(true);
                            }else{
                                setButtonBackground(bBut, mBuyBG);
                                bBut.setEnabled(true);
                                setButtonBackground(sBut, mSellBG);
                                sBut.setEnabled(true);
                            }
                        }
                    } else {
                        //找出已選的Sell 價格和交易狀態
                        if (!bIDObj.equals(selectedMonthID)) {
                            // Once a sell leg is chosen, only buy buttons are recomputed and sell
                            // buttons keep their state. In other months, an unchecked toggle
                            // disables buy outright.
                            if (!buttonIsChecked) {
                                setButtonBackground(bBut, mBuyDisableBG);
                                bBut.setEnabled(false);
                            } else {
                                // The S entry is non-null here, as the outer test showed. Buy in
                                // another month is enabled only when isOrderLimited returns true
                                // for the sell leg's month and this button and the price equals
                                // the exercise. If either test fails, buy is disabled.
                                MonthInfo sMonthInfo = selectMap.get(OrderSide.S).mMonthItem;
                                if (isOrderLimited(sMonthInfo, bBut) && bPrice == predictExercisePrice) {
                                    setButtonBackground(bBut, mBuyBG);
                                    bBut.setEnabled(true);
                                } else {
                                    setButtonBackground(bBut, mBuyDisableBG);
                                    bBut.setEnabled(false);
                                }
                            }
                        } else {
                            // In the selected month, an unchecked toggle enables buy only on an
                            // exact price match; a checked toggle leaves the button as it was.
                            if (!buttonIsChecked) {
                                if (bPrice == predictExercisePrice) {
                                    setButtonBackground(bBut, mBuyBG);
                                    bBut.setEnabled(true);
                                } else {
                                    setButtonBackground(bBut, mBuyDisableBG);
                                    bBut.setEnabled(false);
                                }
                            }
                        }
                    }
                } else if(selectBS.equals(OrderSide.S)) {
                    if (selectMap.get(OrderSide.B) == null) {
                        // Sell side, no buy leg, toggle unchecked, mirroring the buy case: in the
                        // selected month, sell follows an exact price match and buy is disabled.
                        // In other months, sell is disabled and buy is enabled only when
                        // isOrderLimited returns true for the selected month item and the price
                        // matches.
                        if (!buttonIsChecked) {
                            if (sIDObj.equals(selectedMonthID)) {
                                if (sPrice == predictExercisePrice) {
                                    setButtonBackground(sBut, mSellBG);
                                    sBut.setEnabled(true);
                                } else {
                                    setButtonBackground(sBut, mSellDisableBG);
                                    sBut.setEnabled(false);
                                }
                                setButtonBackground(bBut, mBuyDisableBG);
                                bBut.setEnabled(false);
                            } else {
                                if(isOrderLimited(mSelectOptionStrategyData.mSelectMonthItem, bBut)) {
                                    if (bPrice == predictExercisePrice) {
                                        setButtonBackground(bBut, mBuyBG);
                                        bBut.setEnabled(true);
                                    } else {
                                        setButtonBackground(bBut, mBuyDisableBG);
                                        bBut.setEnabled(false);
                                    }
                                } else {
                                    setButtonBackground(bBut, mBuyDisableBG);
                                    bBut.setEnabled(false);
                                }
                                setButtonBackground(sBut, mSellDisableBG);
                                sBut.setEnabled(false);
                            }
                        } else {
                            // With the toggle checked and no buy leg, both buttons end up enabled
                            // in every cell, whatever the month or price.
                            if (bIDObj.equals(selectedMonthID)) {
                                setButtonBackground(sBut, mSellBG);
                                sBut.setEnabled(true);
                                if (sPrice != predictExercisePrice) {
                                    setButtonBackground(sBut, mSellBG);
                                    sBut.setEnabled(true);
                                }
                                setButtonBackground(bBut, mBuyBG);
                                bBut.setEnabled(true);
                            }else{
                                setButtonBackground(bBut, mBuyBG);
                                bBut.setEnabled(true);
                                setButtonBackground(sBut, mSellBG);
                                sBut.setEnabled(true);
                            }
                        }
                    } else {
                        //找出已選的Buy 價格和交易狀態
                        if (!sIDObj.equals(selectedMonthID)) {
                            // Once a buy leg is chosen, only sell buttons are recomputed and buy
                            // buttons keep their state. In other months, an unchecked toggle
                            // disables sell.
                            if (!buttonIsChecked) {
                                setButtonBackground(sBut, mSellDisableBG);
                                sBut.setEnabled(false);
                            } else {
                                // Sell in another month is enabled only when three things hold: it
                                // is not order-limited against the buy leg's month, isSamePosition
                                // is false for it, and its price equals the exercise. Any failing
                                // test disables it.
                                MonthInfo bMonthInfo = selectMap.get(OrderSide.B).mMonthItem;
                                //找出在買入同天到期且委託中的位置(反正不準輸入,直接停權)
                                if (!isOrderLimited(bMonthInfo, sBut)){
                                    if (!isSamePosition(bMonthInfo, sBut)) {
                                        if (sPrice == predictExercisePrice) {
                                            setButtonBackground(sBut, mSellBG);
                                            sBut.setEnabled(true);
                                        } else {
                                            setButtonBackground(sBut, mSellDisableBG);
                                            sBut.setEnabled(false);
                                        }
                                    } else {
                                        setButtonBackground(sBut, mSellDisableBG);
                                        sBut.setEnabled(false);
                                    }
                                }else {
                                    setButtonBackground(sBut, mSellDisableBG);
                                    sBut.setEnabled(false);
                                }
                            }
                        } else {
                            // In the selected month, an unchecked toggle sets sell from an exact
                            // price match; when the toggle is checked, the button is left alone.
                            if (!buttonIsChecked) {
                                if (sPrice == predictExercisePrice) {
                                    setButtonBackground(sBut, mSellBG);
                                    sBut.setEnabled(true);
                                } else {
                                    setButtonBackground(sBut, mSellDisableBG);
                                    sBut.setEnabled(false);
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
        // True only for a non-null selection whose mVal2 is strictly less than mVal1. For example,
        // mVal2 = 1 and mVal1 = 3 give true, while equal values or a null selection give false.
        if(selection != null && selection.mVal2 < selection.mVal1) return true;
        else return false;
    }

    private void loadBackgrounds(){
    }
}
