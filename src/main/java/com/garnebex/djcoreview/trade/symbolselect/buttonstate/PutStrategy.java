/*
 * Recomputes the background and enabled state of the buy and sell buttons in an option quote table
 * from the choices made so far in a two-leg order, using the same branch rules as CallStrategy.
 * The latest OptionTableSnapshot given to setStrategyData feeds refresh, which hands its put table
 * and month list to disableUnavailable. clear takes the table, months, selected month ID, exercise
 * price, active side and chosen pair from the inherited mSelectOptionStrategyData, then sets each
 * cell from comparisons of the button tags. matches never accepts a selection.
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

import java.util.List;
import java.util.Map;

/**
 * Each button that clear changes gets a background and an enabled flag that agree: enabled with
 * mBuyBG or mSellBG, disabled with the matching disable background.
 */
public class PutStrategy extends OrderBoxBase {

    public PutStrategy(Context context) {
        super(context);
    }

    @Override
    public void resetState() {
        super.resetState();
        // Dropped after the base reset so that refresh cannot act on a snapshot from a previous
        // selection.
        mInitStrategyData = null;
    }

    /**
     * Valid only after setStrategyData has stored an OptionTableSnapshot and no resetState has
     * followed; a null mInitStrategyData makes this throw NullPointerException.
     */
    @Override
    public void refresh() {
        disableUnavailable(mInitStrategyData.mPutTable, mInitStrategyData.mMonthList);
    }

    /**
     * Holds the most recent OptionTableSnapshot from setStrategyData; refresh is its only reader
     * here.
     */
    protected OptionTableSnapshot mInitStrategyData;
    @Override
    protected void setStrategyData(Object data) {
        super.setStrategyData(data);
        // Any other argument is still passed to the base class, but the stored snapshot is neither
        // replaced nor cleared by it.
        if(data instanceof OptionTableSnapshot) {
            mInitStrategyData = (OptionTableSnapshot)data;
        }
    }


    @Override
    public void clear() {
        // All the state read below lives in this object, so nothing is updated before it is set.
        if(mSelectOptionStrategyData==null)                 return;

        TableLayout table = mSelectOptionStrategyData.mSelectTable;
        int rowCount = table.getChildCount();
        // Scans one column per month, so every row needs at least that many LinearLayout cells,
        // each with the buy button first and the sell button second; other child types make the
        // casts fail.
        int colCount = mSelectOptionStrategyData.mMonthList.size();
        String selectedMonthID = mSelectOptionStrategyData.mSelectMonthID;
        String predictExercise = mSelectOptionStrategyData.mSelectExercise;
        List<MonthInfo> monthInfos = mSelectOptionStrategyData.mMonthList;
        OrderSide selectBS = mSelectOptionStrategyData.mSelectBS;
        boolean buttonIsChecked = mSelectOptionStrategyData.mSelectButtonIsChecked;
        // selectBS and selectMap are dereferenced for every tagged cell and must be non-null if
        // the table has any.
        Map<OrderSide, MultiOptionSelector.SelectedItem> selectMap  = mSelectOptionStrategyData.mSelectedPair;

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

                // When present, the ID_TAG8 tags must hold MonthInfo objects, or the casts further
                // down throw ClassCastException.
                Object bMonthObj = bBut.getTag(ID_TAG8);
                Object sMonthObj = sBut.getTag(ID_TAG8);

                // Cells missing an ID tag on either button are skipped unchanged.
                if(bIDObj==null || sIDObj==null)                continue;
                // Recomputed for each cell. A non-numeric exercise string gives 0, as do missing
                // or non-numeric price tags, so those compare equal. For example, "105" and
                // "105.0" both parse to 105.0f and match.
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

                if (bMonthObj != null) {
                    MonthInfo bMonthInfo = (MonthInfo)bMonthObj;
                }


                String sPStr="";
                if(sPriceObj!=null){
                    sPStr = sPriceObj.toString();
                }
                float sPrice=0;
                if(TradeUtil.isNumeric(sPStr)) {
                    sPrice = Float.parseFloat(sPStr);
                }

                if (sMonthObj != null) {
                    MonthInfo sMonthInfo = (MonthInfo)sMonthObj;
                }


                if(selectBS.equals(OrderSide.B)) {
                    if (selectMap.get(OrderSide.S) == null) {
                        // Buy side, no sell leg, toggle unchecked: in the selected month, only a
                        // price-matched buy is enabled and sell is disabled. In other months, buy
                        // is disabled and sell is enabled only when isOrderLimited is false for
                        // the selected month item and the price matches.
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
                            // With the toggle checked and no sell leg, both buttons are enabled in
                            // every cell regardless of month or price.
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
                            // With a sell leg chosen, only buy buttons change here. In other
                            // months, an unchecked toggle disables buy.
                            if (!buttonIsChecked) {
                                setButtonBackground(bBut, mBuyDisableBG);
                                bBut.setEnabled(false);
                            } else {
                                // Safe to read because the S entry was found non-null above. Buy
                                // in another month is enabled only if isOrderLimited returns true
                                // for the sell leg's month and this button and the price equals
                                // the exercise; otherwise it is disabled.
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
                            // In the selected month, an unchecked toggle enables buy only on a
                            // price match; a checked toggle leaves it untouched.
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
                        // Sell side, no buy leg, toggle unchecked: in the selected month, sell
                        // follows an exact price match and buy is disabled. In other months, sell
                        // is disabled and buy is enabled only when isOrderLimited returns true for
                        // the selected month item and the price matches.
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
                            // With a buy leg chosen, only sell buttons are recomputed. In other
                            // months, an unchecked toggle disables sell.
                            if (!buttonIsChecked) {
                                setButtonBackground(sBut, mSellDisableBG);
                                sBut.setEnabled(false);
                            } else {
                                // Sell in another month is enabled only when it is not
                                // order-limited against the buy leg's month, isSamePosition
                                // returns false, and its price equals the exercise; if any of
                                // these fails, it is disabled.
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
                            // price match; a checked toggle leaves it as it was.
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

    private void loadBackgrounds(){
    }

    /**
     * Returns false for every selection, including null, so this box never reports a match.
     */
    @Override
    public boolean matches(SymbolSelection selection) {
        return false;
    }

}
