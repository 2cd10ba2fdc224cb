/*
 * Recomputes the enabled state and background of the buy and sell ImageButtons in two
 * option-strategy tables after the user picks an option. clear() reads one selection snapshot from
 * the inherited mSelectOptionStrategyData and passes parts of it to
 * handleLeftTableWhenRightTableItemClick, which updates the opposite table first. clear() then
 * walks the select table. Every cell in both tables is a LinearLayout whose child 0 is the buy
 * button and child 1 the sell button. The buttons carry tags: ID_TAG1 is compared with month ids,
 * ID_TAG2 with exercise values, and ID_TAG5 and ID_TAG7 are compared with booleans. Within a cell
 * the rules run top to bottom and the last write to a button decides its final look, so reordering
 * them changes the result.
 */
package com.garnebex.djcoreview.trade.symbolselect.buttonstate;

import android.content.Context;
import android.util.SparseArray;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoreview.trade.symbolselect.state.SymbolSelection;
import com.garnebex.djcoreview.trade.symbolselect.orderbox.OptionTableHolder;
import com.garnebex.djcoreview.trade.symbolselect.orderbox.OrderBoxBase;
import com.garnebex.djcoreview.trade.symbolselect.widget.option.multi.MultiOptionSelector.SelectedItem;

import java.util.Map;

/**
 * Has no state of its own; all data, tag keys, background drawables and setButtonBackground come
 * from OrderBoxBase. refresh does nothing and matches always returns false.
 */
public class OptionStrategyButtonUpdater extends OrderBoxBase {

    /**
     * Passes the context straight to OrderBoxBase.
     */
    public OptionStrategyButtonUpdater(Context context) {
        super(context);
    }

    /**
     * Despite its name, clear() does not reset the buttons; it reapplies the rules for the current
     * snapshot to both tables. It reads every field of the snapshot once into locals, updates the
     * opposite table, then visits each cell of the select table. Each cell's outcome depends on
     * four things: the selected side, whether the select button is checked, which sides already
     * sit in mSelectedPair, and whether the opposite item is selected. The double-buy or
     * double-sell flags decide some remaining cases.
     */
    @Override
    public void clear() {
        // With no snapshot there is nothing to compare against, so neither table is touched.
        if (mSelectOptionStrategyData == null){
            return;
        }

        // The loops take the row count from the select table but the column count from the month
        // list, so each row must hold at least mMonthList.size() cells. Otherwise getChildAt
        // returns null and the casts or tag reads below throw.
        TableLayout leftTable = mSelectOptionStrategyData.mSelectTable;
        int leftTableLength = leftTable.getChildCount();
        int rightTableLength = mSelectOptionStrategyData.mMonthList.size();
        TableLayout mOppositeTable = mSelectOptionStrategyData.mOppositeTable;
        String mSelectMonthID = mSelectOptionStrategyData.mSelectMonthID;
        String mSelectExercise = mSelectOptionStrategyData.mSelectExercise;
        OrderSide mSelectBS = mSelectOptionStrategyData.mSelectBS;
        boolean mSelectButtonIsChecked = mSelectOptionStrategyData.mSelectButtonIsChecked;
        boolean mIsOppositeItemSelected = mSelectOptionStrategyData.mIsOppositeItemSelected;
        boolean mIsShotPeriod = mSelectOptionStrategyData.mIsShortPeriod;
        Map<OrderSide, SelectedItem> mSelectedPair = mSelectOptionStrategyData.mSelectedPair;
        SparseArray<SelectedItem> mDoublePair =  mSelectOptionStrategyData.mDoublePair;
        boolean mIsDoubleBuy = mSelectOptionStrategyData.mIsDoubleBuy;
        boolean mIsDoubleSell = mSelectOptionStrategyData.mIsDoubleSell;
        // The opposite table is updated before the select table, and from the same snapshot
        // values, so both tables reflect one selection state when clear() returns. mIsShortPeriod
        // from the snapshot is what the helper receives as its short-period flag.
        handleLeftTableWhenRightTableItemClick(mSelectMonthID,mSelectExercise,mSelectButtonIsChecked,mOppositeTable,mIsOppositeItemSelected,mIsShotPeriod);

        // Each cell is cast to LinearLayout and its first two children to ImageButton, so a layout
        // with any other shape throws ClassCastException here.
        for(int i = 0  ;i < leftTableLength; i += 1){
            TableRow row = (TableRow)leftTable.getChildAt(i);
            for(int j = 0 ;j< rightTableLength;j++){
                LinearLayout table = (LinearLayout)row.getChildAt(j);
                ImageButton buyBtn = (ImageButton) table.getChildAt(0);
                ImageButton sellBtn = (ImageButton) table.getChildAt(1);
                // mSelectBS must not be null, or equals throws. Any side other than B, including
                // S, goes to the mirrored sell-side rules in the else branch.
                if(mSelectBS.equals(OrderSide.B)){
                    // Cells whose buttons lack an ID_TAG1 tag match neither this branch nor the
                    // checked one, so this pass leaves them as they are. Once ID_TAG1 is present,
                    // ID_TAG2 must be present too, because it is read with toString or equals
                    // without a null check.
                    if(buyBtn.getTag(ID_TAG1) != null  && sellBtn.getTag(ID_TAG1) != null && !mSelectButtonIsChecked){
                        // First buy pick with nothing on the sell side yet. Buy stays untouched
                        // only in the selected month with the selected exercise. Trace with
                        // selection M1/100: buy at M1/105 is disabled by the first rule and every
                        // buy outside M1 by the third. Sell at M1/100 is disabled, sell at M2/105
                        // is disabled, sell at M2/100 is enabled, and sell at M1/105 keeps its
                        // prior state.
                        if(mSelectedPair.get(OrderSide.S) == null && !mIsOppositeItemSelected){
                            if(buyBtn.getTag(ID_TAG1).toString().equals(mSelectMonthID) && !buyBtn.getTag(ID_TAG2).toString().equals(mSelectExercise)) {
                                setButtonBackground(buyBtn, mBuyDisableBG);
                                buyBtn.setEnabled(false);
                            }

                            if(sellBtn.getTag(ID_TAG1).toString().equals(mSelectMonthID) && sellBtn.getTag(ID_TAG2).toString().equals(mSelectExercise)){
                                setButtonBackground(sellBtn, mSellDisableBG);
                                sellBtn.setEnabled(false);
                            }

                            if(!buyBtn.getTag(ID_TAG1).toString().equals(mSelectMonthID)){
                                setButtonBackground(buyBtn, mBuyDisableBG);
                                buyBtn.setEnabled(false);
                            }

                            if(!sellBtn.getTag(ID_TAG1).toString().equals(mSelectMonthID) && !sellBtn.getTag(ID_TAG2).toString().equals(mSelectExercise)){
                                setButtonBackground(sellBtn, mSellDisableBG);
                                sellBtn.setEnabled(false);
                            }

                            if(!sellBtn.getTag(ID_TAG1).toString().equals(mSelectMonthID) && sellBtn.getTag(ID_TAG2).toString().equals(mSelectExercise)){
                                setButtonBackground(sellBtn, mSellBG);
                                sellBtn.setEnabled(true);
                            }

                        }else if(mSelectedPair.get(OrderSide.S) != null && !mIsOppositeItemSelected){
                            // A sell leg already exists and the opposite item is not selected. The
                            // three buy rules together disable every buy outside the selected
                            // month and every buy in that month with a different exercise, so only
                            // the exactly selected buy keeps its state. Sell buttons are not
                            // changed in this case.
                            SelectedItem mSelectedItemS = mSelectedPair.get(OrderSide.S);
                            String mSMonthID= mSelectedItemS.mMonthId;
                            String mEx = mSelectedItemS.mExercise;
                            if(buyBtn.getTag(ID_TAG1).equals(mSelectMonthID) && !buyBtn.getTag(ID_TAG2).equals(mSelectExercise)){
                                setButtonBackground(buyBtn, mBuyDisableBG);
                                buyBtn.setEnabled(false);
                            }else if(!buyBtn.getTag(ID_TAG1).equals(mSelectMonthID)
                                    && buyBtn.getTag(ID_TAG2).equals(mEx)){
                                setButtonBackground(buyBtn,mBuyDisableBG);
                                buyBtn.setEnabled(false);
                            }else if(!buyBtn.getTag(ID_TAG1).equals(mSelectMonthID)
                                    && !buyBtn.getTag(ID_TAG2).equals(mEx)){
                                setButtonBackground(buyBtn,mBuyDisableBG);
                                buyBtn.setEnabled(false);
                            }
                        }else if (mSelectedPair.get(OrderSide.S) != null && mIsOppositeItemSelected){
                            // A sell leg exists and the opposite item is selected. With selection
                            // M1/100: cell M1/105 loses both buttons, every cell outside M1 loses
                            // both, and cell M1/100 keeps its buy but loses its sell.
                            if (buyBtn.getTag(ID_TAG1).equals(mSelectMonthID) && !buyBtn.getTag(ID_TAG2).equals(mSelectExercise)) {
                                setButtonBackground(buyBtn,mBuyDisableBG);
                                buyBtn.setEnabled(false);
                                setButtonBackground(sellBtn,mSellDisableBG);
                                sellBtn.setEnabled(false);
                            }else if(!buyBtn.getTag(ID_TAG1).equals(mSelectMonthID)){
                                setButtonBackground(buyBtn, mBuyDisableBG);
                                buyBtn.setEnabled(false);
                                setButtonBackground(sellBtn, mSellDisableBG);
                                sellBtn.setEnabled(false);
                            }else if(buyBtn.getTag(ID_TAG1).equals(mSelectMonthID)){
                                setButtonBackground(sellBtn, mSellDisableBG);
                                sellBtn.setEnabled(false);
                            }
                        }else if (mIsDoubleBuy){
                            // Double-buy mode takes the reference exercise from mDoublePair at key
                            // 1, not from the selected exercise. That key must be present, or
                            // reading mExercise throws NullPointerException. The outcome per cell
                            // matches the previous case, with that exercise in place of the
                            // selected one.
                            SelectedItem mSelectedItemS = mDoublePair.get(1);
                            String mEx = mSelectedItemS.mExercise;
                            if(buyBtn.getTag(ID_TAG1).equals(mSelectMonthID)
                                    && !buyBtn.getTag(ID_TAG2).equals(mEx)){
                                setButtonBackground(buyBtn,mBuyDisableBG);
                                buyBtn.setEnabled(false);
                                setButtonBackground(sellBtn, mSellDisableBG);
                                sellBtn.setEnabled(false);
                            }else if(!buyBtn.getTag(ID_TAG1).equals(mSelectMonthID)){
                                setButtonBackground(buyBtn, mBuyDisableBG);
                                buyBtn.setEnabled(false);
                                setButtonBackground(sellBtn, mSellDisableBG);
                                sellBtn.setEnabled(false);
                            }else if(buyBtn.getTag(ID_TAG1).equals(mSelectMonthID)){
                                setButtonBackground(sellBtn, mSellDisableBG);
                                sellBtn.setEnabled(false);
                            }
                        }
                     }else if(buyBtn.getTag(ID_TAG1) != null && sellBtn.getTag(ID_TAG1) != null && mSelectButtonIsChecked) {
                        // The button is checked and a sell leg exists without the opposite
                        // selection. The reference becomes the sell leg's month and exercise. With
                        // sell leg M1/100: buy M1/105 is enabled, buy M1/100 is disabled, buy
                        // M2/100 is enabled, and buy M2/105 is disabled. Only the buy button is
                        // changed here.
                        if (mSelectedPair.get(OrderSide.S) != null && !mIsOppositeItemSelected) {
                            SelectedItem mSelectedItemS = mSelectedPair.get(OrderSide.S);
                            String mSMonthID = mSelectedItemS.mMonthId;
                            String mEx = mSelectedItemS.mExercise;
                            if (buyBtn.getTag(ID_TAG1).equals(mSMonthID)
                                    && !buyBtn.getTag(ID_TAG2).equals(mEx)) {
                                setButtonBackground(buyBtn,mBuyBG);
                                buyBtn.setEnabled(true);
                            }else if(buyBtn.getTag(ID_TAG1).equals(mSMonthID)
                                    && buyBtn.getTag(ID_TAG2).equals(mEx)){
                                setButtonBackground(buyBtn,mBuyDisableBG);
                                buyBtn.setEnabled(false);
                            }else if(!buyBtn.getTag(ID_TAG1).equals(mSMonthID)
                                    && buyBtn.getTag(ID_TAG2).equals(mEx)){
                                setButtonBackground(buyBtn,mBuyBG);
                                buyBtn.setEnabled(true);
                            }else if(!buyBtn.getTag(ID_TAG1).equals(mSMonthID)
                                    && !buyBtn.getTag(ID_TAG2).equals(mEx)){
                                setButtonBackground(buyBtn,mBuyDisableBG);
                                buyBtn.setEnabled(false);
                            }
                        } else if (mSelectedPair.get(OrderSide.S) == null && !mIsOppositeItemSelected) {
                            // The button is checked and no sell leg exists, so every cell in the
                            // select table gets both buttons back.
                            setButtonBackground(buyBtn, mBuyBG);
                            buyBtn.setEnabled(true);
                            setButtonBackground(sellBtn,mSellBG);
                            sellBtn.setEnabled(true);
                        } else if (mSelectedPair.get(OrderSide.S) != null && mIsOppositeItemSelected) {
                            // The sell leg's own short-period flag, not the snapshot's, decides
                            // the outcome here. When it is true, the block after the first two
                            // checks enables both buttons in every cell, so the first month and
                            // exercise checks only matter in the non-short case, where they are
                            // repeated. In that case, buy in the leg's month stays only for the
                            // selected exercise, sell in that month is enabled, and other months
                            // keep their state.
                            SelectedItem mSelectedItemS = mSelectedPair.get(OrderSide.S);
                            String mSMonthID = mSelectedItemS.mMonthId;
                            boolean isShotPeriod = mSelectedItemS.mIsShotPeriod;

                            if(buyBtn.getTag(ID_TAG1).equals(mSMonthID)){
                                if(buyBtn.getTag(ID_TAG2).equals(mSelectExercise)){
                                    setButtonBackground(buyBtn, mBuyBG);
                                    buyBtn.setEnabled(true);
                                }else {
                                    setButtonBackground(buyBtn,mBuyDisableBG);
                                    buyBtn.setEnabled(false);
                                }
                            }
                            if(sellBtn.getTag(ID_TAG1).equals(mSMonthID)){
                                setButtonBackground(sellBtn, mSellBG);
                                sellBtn.setEnabled(true);
                            }
                            if(isShotPeriod){
                                setButtonBackground(buyBtn,mBuyBG);
                                buyBtn.setEnabled(true);
                                setButtonBackground(sellBtn,mSellBG);
                                sellBtn.setEnabled(true);
                            }else {
                                if(buyBtn.getTag(ID_TAG1).equals(mSMonthID)){
                                    if(buyBtn.getTag(ID_TAG2).equals(mSelectExercise)){
                                        setButtonBackground(buyBtn, mBuyBG);
                                        buyBtn.setEnabled(true);
                                    }else {
                                        setButtonBackground(buyBtn,mBuyDisableBG);
                                        buyBtn.setEnabled(false);
                                    }
                                }
                                if(sellBtn.getTag(ID_TAG1).equals(mSMonthID)){
                                    setButtonBackground(sellBtn, mSellBG);
                                    sellBtn.setEnabled(true);
                                }
                                // The sell button's ID_TAG7 tag must be present, since equals is
                                // called on it directly. A cell flagged true gets both buttons
                                // enabled after all earlier rules, overriding the exercise filter
                                // above.
                                if(sellBtn.getTag(ID_TAG7).equals(true)){
                                    setButtonBackground(sellBtn,mSellBG);
                                    sellBtn.setEnabled(true);
                                    setButtonBackground(buyBtn,mBuyBG);
                                    buyBtn.setEnabled(true);
                                }
                            }
                        } else if (mSelectedPair.get(OrderSide.B) != null && mIsOppositeItemSelected) {
                            // Mirror of the sell-leg case for a buy leg with the opposite
                            // selected. Buy in the leg's month is enabled, and sell in that month
                            // is kept only where its exercise equals the selected exercise. A
                            // short-period buy leg enables everything, and otherwise an ID_TAG7
                            // true sell button re-enables both buttons in its cell.
                            SelectedItem mSelectedItemB = mSelectedPair.get(OrderSide.B);
                            String mBMonthID = mSelectedItemB.mMonthId;
                            boolean isShotPeriod = mSelectedItemB.mIsShotPeriod;

                            if(buyBtn.getTag(ID_TAG1).equals(mBMonthID)){
                                setButtonBackground(buyBtn, mBuyBG);
                                buyBtn.setEnabled(true);
                            }
                            if(sellBtn.getTag(ID_TAG1).equals(mBMonthID)){
                                if(sellBtn.getTag(ID_TAG2).equals(mSelectExercise)){
                                    setButtonBackground(sellBtn, mSellBG);
                                    sellBtn.setEnabled(true);
                                }else {
                                    setButtonBackground(sellBtn,mSellDisableBG);
                                    sellBtn.setEnabled(false);
                                }
                            }
                            // Both flags come from the buy leg. For example, a non-short leg in M1
                            // with selected exercise 100 leaves sell M1/105 disabled, unless that
                            // cell's sell button carries ID_TAG7 true.
                            if(isShotPeriod){
                                setButtonBackground(buyBtn,mBuyBG);
                                buyBtn.setEnabled(true);
                                setButtonBackground(sellBtn,mSellBG);
                                sellBtn.setEnabled(true);
                            }else {
                                if(buyBtn.getTag(ID_TAG1).equals(mBMonthID)){
                                    setButtonBackground(buyBtn, mBuyBG);
                                    buyBtn.setEnabled(true);
                                }
                                if(sellBtn.getTag(ID_TAG1).equals(mBMonthID)){
                                    if(sellBtn.getTag(ID_TAG2).equals(mSelectExercise)){
                                        setButtonBackground(sellBtn, mSellBG);
                                        sellBtn.setEnabled(true);
                                    }else {
                                        setButtonBackground(sellBtn,mSellDisableBG);
                                        sellBtn.setEnabled(false);
                                    }
                                }
                                if(sellBtn.getTag(ID_TAG7).equals(true)){
                                    setButtonBackground(sellBtn,mSellBG);
                                    sellBtn.setEnabled(true);
                                    setButtonBackground(buyBtn,mBuyBG);
                                    buyBtn.setEnabled(true);
                                }
                            }
                        } else if (mSelectedPair.get(OrderSide.B) != null && !mIsDoubleBuy){
                            SelectedItem mSelectedItemB = mSelectedPair.get(OrderSide.B);
                            String mBMonthID = mSelectedItemB.mMonthId;
                            if(buyBtn.getTag(ID_TAG1).equals(mSelectMonthID)){
                                setButtonBackground(buyBtn, mBuyBG);
                                buyBtn.setEnabled(true);
                                setButtonBackground(sellBtn,mSellBG);
                                sellBtn.setEnabled(true);
                            }else if(!buyBtn.getTag(ID_TAG1).equals(mSelectMonthID)){
                                setButtonBackground(buyBtn, mBuyDisableBG);
                                buyBtn.setEnabled(false);
                                setButtonBackground(sellBtn,mSellDisableBG);
                                sellBtn.setEnabled(false);
                            }
                        }
                    }
                }else{
                    // Sell-side counterpart of the buy logic above, with the roles of the buy and
                    // sell buttons swapped. It has the same tag preconditions: ID_TAG1 must be
                    // present on both buttons, and ID_TAG2 wherever ID_TAG1 is.
                    if(sellBtn.getTag(ID_TAG1) != null && buyBtn.getTag(ID_TAG1) != null && !mSelectButtonIsChecked){
                        // First sell pick with no buy leg. With selection M1/100: sell at M1/105
                        // and every sell outside M1 are disabled. Buy at M1/100 is disabled, buy
                        // at M2/105 is disabled, buy at M2/100 is enabled, and buy at M1/105 is
                        // left alone.
                        if(mSelectedPair.get(OrderSide.B) == null && !mIsOppositeItemSelected) {
                            if (sellBtn.getTag(ID_TAG1).toString().equals(mSelectMonthID) && !sellBtn.getTag(ID_TAG2).toString().equals(mSelectExercise)) {
                                setButtonBackground(sellBtn,mSellDisableBG);
                                sellBtn.setEnabled(false);
                            }

                            if(buyBtn.getTag(ID_TAG1).toString().equals(mSelectMonthID) && buyBtn.getTag(ID_TAG2).toString().equals(mSelectExercise)){
                                setButtonBackground(buyBtn,mBuyDisableBG);
                                buyBtn.setEnabled(false);
                            }

                            if(!sellBtn.getTag(ID_TAG1).toString().equals(mSelectMonthID)){
                                setButtonBackground(sellBtn,mSellDisableBG);
                                sellBtn.setEnabled(false);
                            }

                            if(!buyBtn.getTag(ID_TAG1).toString().equals(mSelectMonthID) && !buyBtn.getTag(ID_TAG2).toString().equals(mSelectExercise)){
                                setButtonBackground(buyBtn,mBuyDisableBG);
                                buyBtn.setEnabled(false);
                            }

                            if(!buyBtn.getTag(ID_TAG1).toString().equals(mSelectMonthID) && buyBtn.getTag(ID_TAG2).toString().equals(mSelectExercise)){
                                setButtonBackground(buyBtn,mBuyBG);
                                buyBtn.setEnabled(true);
                            }
                        }else if (mSelectedPair.get(OrderSide.B) != null && !mIsOppositeItemSelected){
                            // A buy leg exists without the opposite selection. The three sell
                            // rules leave only the sell in the selected month with the selected
                            // exercise untouched; all other sells are disabled. Buy buttons are
                            // not changed.
                            SelectedItem mSelectedItemB = mSelectedPair.get(OrderSide.B);
                            String mEx = mSelectedItemB.mExercise;
                            if (sellBtn.getTag(ID_TAG1).equals(mSelectMonthID) && !sellBtn.getTag(ID_TAG2).equals(mSelectExercise)) {
                                setButtonBackground(sellBtn,mSellDisableBG);
                                sellBtn.setEnabled(false);
                            } else if (!sellBtn.getTag(ID_TAG1).equals(mSelectMonthID)
                                    && sellBtn.getTag(ID_TAG2).equals(mEx)) {
                                setButtonBackground(sellBtn,mSellDisableBG);
                                sellBtn.setEnabled(false);
                            } else if (!sellBtn.getTag(ID_TAG1).equals(mSelectMonthID)
                                    && !sellBtn.getTag(ID_TAG2).equals(mEx)) {
                                setButtonBackground(sellBtn,mSellDisableBG);
                                sellBtn.setEnabled(false);
                            }
                        }else if (mSelectedPair.get(OrderSide.B)  != null && mIsOppositeItemSelected){
                            // A buy leg exists and the opposite is selected. With selection
                            // M1/100: M1/105 loses both buttons, M1/100 loses only its buy, and
                            // every other month loses both.
                            if(sellBtn.getTag(ID_TAG1).equals(mSelectMonthID)
                                    && !sellBtn.getTag(ID_TAG2).equals(mSelectExercise)){
                                setButtonBackground(sellBtn,mSellDisableBG);
                                sellBtn.setEnabled(false);
                                setButtonBackground(buyBtn,mBuyDisableBG);
                                buyBtn.setEnabled(false);
                            }else if(sellBtn.getTag(ID_TAG1).equals(mSelectMonthID)
                                    && sellBtn.getTag(ID_TAG2).equals(mSelectExercise)){
                                setButtonBackground(buyBtn,mBuyDisableBG);
                                buyBtn.setEnabled(false);
                            }else if(!sellBtn.getTag(ID_TAG1).equals(mSelectMonthID)){
                                setButtonBackground(sellBtn,mSellDisableBG);
                                sellBtn.setEnabled(false);
                                setButtonBackground(buyBtn,mBuyDisableBG);
                                buyBtn.setEnabled(false);
                            }
                        }else if (mIsDoubleSell){
                            // Double-sell mode reads its exercise from mDoublePair key 1, which
                            // must exist. Other months and same-month cells with a different
                            // exercise lose both buttons. The last rule disables only the buy in
                            // the remaining matching cell.
                            SelectedItem mSelectedItemS = mDoublePair.get(1);
                            String mEx = mSelectedItemS.mExercise;
                            if(!sellBtn.getTag(ID_TAG1).equals(mSelectMonthID)){
                                setButtonBackground(buyBtn,mBuyDisableBG);
                                buyBtn.setEnabled(false);
                                setButtonBackground(sellBtn, mSellDisableBG);
                                sellBtn.setEnabled(false);
                            } else if (sellBtn.getTag(ID_TAG1).equals(mSelectMonthID) && !sellBtn.getTag(ID_TAG2).equals(mEx)){
                                setButtonBackground(buyBtn, mBuyDisableBG);
                                buyBtn.setEnabled(false);
                                setButtonBackground(sellBtn, mSellDisableBG);
                                sellBtn.setEnabled(false);
                            }else if(buyBtn.getTag(ID_TAG1).equals(mSelectMonthID) && buyBtn.getTag(ID_TAG2).equals(mEx)){
                                setButtonBackground(buyBtn, mBuyDisableBG);
                                buyBtn.setEnabled(false);
                            }
                        }
                    } else if(sellBtn.getTag(ID_TAG1) != null && buyBtn.getTag(ID_TAG1) != null && mSelectButtonIsChecked){
                        // The button is checked with a buy leg and no opposite selection. The
                        // reference is the buy leg's month and exercise. With leg M1/100: sell
                        // M1/105 is enabled, sell M1/100 is disabled, sell M2/100 is enabled, and
                        // sell M2/105 is disabled. Buy buttons keep their state.
                        if(mSelectedPair.get(OrderSide.B) != null && !mIsOppositeItemSelected){
                            SelectedItem mSelectedItemB = mSelectedPair.get(OrderSide.B);
                            String mBMonthID= mSelectedItemB.mMonthId;
                            String mEx = mSelectedItemB.mExercise;
                            if(sellBtn.getTag(ID_TAG1).equals(mBMonthID) && !sellBtn.getTag(ID_TAG2).equals(mEx)){
                                setButtonBackground(sellBtn, mSellBG);
                                sellBtn.setEnabled(true);
                            }else if(
                                    sellBtn.getTag(ID_TAG1).equals(mBMonthID) && sellBtn.getTag(ID_TAG2).equals(mEx)){
                                setButtonBackground(sellBtn,mSellDisableBG);
                                sellBtn.setEnabled(false);
                            }else if(!sellBtn.getTag(ID_TAG1).equals(mBMonthID)
                                    && sellBtn.getTag(ID_TAG2).equals(mEx)){
                                setButtonBackground(sellBtn, mSellBG);
                                sellBtn.setEnabled(true);
                            }else if(!sellBtn.getTag(ID_TAG1).equals(mBMonthID)
                                    && !sellBtn.getTag(ID_TAG2).equals(mEx)){
                                setButtonBackground(sellBtn,mSellDisableBG);
                                sellBtn.setEnabled(false);
                            }


                        }else if(mSelectedPair.get(OrderSide.S) != null && !mIsDoubleSell){
                            // The buy is first enabled in the sell leg's month and then narrowed
                            // by the nested check, so it ends enabled only where its exercise
                            // equals the selected exercise. The sell in that month is enabled, and
                            // cells in other months lose both buttons. When the opposite is also
                            // selected, this branch still runs, and the separate block after the
                            // chain then overrides it.
                            SelectedItem mSelectedItemS = mSelectedPair.get(OrderSide.S);
                            String mSMonthID= mSelectedItemS.mMonthId;
                            if(buyBtn.getTag(ID_TAG1).equals(mSMonthID)){
                                setButtonBackground(buyBtn, mBuyBG);
                                buyBtn.setEnabled(true);
                                if(buyBtn.getTag(ID_TAG2).equals(mSelectExercise)){
                                    setButtonBackground(buyBtn, mBuyBG);
                                    buyBtn.setEnabled(true);
                                }else{
                                    setButtonBackground(buyBtn, mBuyDisableBG);
                                    buyBtn.setEnabled(false);
                                }
                                setButtonBackground(sellBtn,mSellBG);
                                sellBtn.setEnabled(true);
                            }else if(!buyBtn.getTag(ID_TAG1).equals(mSMonthID)){
                                setButtonBackground(buyBtn, mBuyDisableBG);
                                buyBtn.setEnabled(false);
                                setButtonBackground(sellBtn,mSellDisableBG);
                                sellBtn.setEnabled(false);
                            }
                        }else if(mSelectedPair.get(OrderSide.B) != null && mIsOppositeItemSelected){
                            // The buy leg's month and short-period flag drive this case. The first
                            // pass enables the buy in the leg's month, gates the sell by the
                            // selected exercise, and disables both buttons elsewhere. A
                            // short-period leg then enables everything. Otherwise the month rules
                            // are repeated and the ID_TAG7 rule follows.
                            SelectedItem mSelectedItemB = mSelectedPair.get(OrderSide.B);
                            String mBMonthID= mSelectedItemB.mMonthId;
                            boolean isShotPeriod = mSelectedItemB.mIsShotPeriod;

                            if(buyBtn.getTag(ID_TAG1).equals(mBMonthID)){
                                setButtonBackground(buyBtn, mBuyBG);
                                buyBtn.setEnabled(true);
                                if(sellBtn.getTag(ID_TAG2).equals(mSelectExercise)){
                                    setButtonBackground(sellBtn, mSellBG);
                                    sellBtn.setEnabled(true);
                                }else {
                                    setButtonBackground(sellBtn, mSellDisableBG);
                                    sellBtn.setEnabled(false);
                                }
                            }else if(!buyBtn.getTag(ID_TAG1).equals(mBMonthID)){
                                setButtonBackground(buyBtn, mBuyDisableBG);
                                buyBtn.setEnabled(false);
                                setButtonBackground(sellBtn,mSellDisableBG);
                                sellBtn.setEnabled(false);
                            }
                            if(isShotPeriod){
                                setButtonBackground(buyBtn,mBuyBG);
                                buyBtn.setEnabled(true);
                                setButtonBackground(sellBtn,mSellBG);
                                sellBtn.setEnabled(true);
                            }else {
                                if(buyBtn.getTag(ID_TAG1).equals(mBMonthID)){
                                    setButtonBackground(buyBtn, mBuyBG);
                                    buyBtn.setEnabled(true);
                                }
                                if(sellBtn.getTag(ID_TAG1).equals(mBMonthID)){
                                    if(sellBtn.getTag(ID_TAG2).equals(mSelectExercise)){
                                        setButtonBackground(sellBtn, mSellBG);
                                        sellBtn.setEnabled(true);
                                    }else {
                                        setButtonBackground(sellBtn,mSellDisableBG);
                                        sellBtn.setEnabled(false);
                                    }
                                }

                                // Unlike the buy-side counterpart, an ID_TAG7 true cell here still
                                // filters its sell by the selected exercise and enables only the
                                // buy unconditionally.
                                if(sellBtn.getTag(ID_TAG7).equals(true)){
                                    if(sellBtn.getTag(ID_TAG2).equals(mSelectExercise)){
                                        setButtonBackground(sellBtn, mSellBG);
                                        sellBtn.setEnabled(true);
                                    }else {
                                        setButtonBackground(sellBtn,mSellDisableBG);
                                        sellBtn.setEnabled(false);
                                    }
                                    setButtonBackground(buyBtn,mBuyBG);
                                    buyBtn.setEnabled(true);
                                }
                            }
                        } else {
                            // Reached when no leg matches the tests above, for instance when
                            // mSelectedPair is empty. Both buttons are enabled.
                            setButtonBackground(buyBtn,mBuyBG);
                            buyBtn.setEnabled(true);
                            setButtonBackground(sellBtn,mSellBG);
                            sellBtn.setEnabled(true);
                        }

                        // A separate if, not part of the chain, so it runs after whichever branch
                        // above ran. When a sell leg exists and the opposite is selected, it
                        // overrides that branch's result using the sell leg's month, short-period
                        // flag and ID_TAG7 tags. This mirrors the sell-leg case on the buy side.
                        if(mSelectedPair.get(OrderSide.S) != null && mIsOppositeItemSelected){
                            SelectedItem mSelectedItemS = mSelectedPair.get(OrderSide.S);
                            String mSMonthID= mSelectedItemS.mMonthId;
                            boolean isShotPeriod = mSelectedItemS.mIsShotPeriod;

                            // Buy in the leg's month is kept only for the selected exercise, and
                            // the sell beside it is enabled. Cells in other months lose both
                            // buttons until the short-period or ID_TAG7 rules below re-enable
                            // them.
                            if(buyBtn.getTag(ID_TAG1).equals(mSMonthID)){
                                if(buyBtn.getTag(ID_TAG2).equals(mSelectExercise)){
                                    setButtonBackground(buyBtn, mBuyBG);
                                    buyBtn.setEnabled(true);
                                }else {
                                    setButtonBackground(buyBtn,mBuyDisableBG);
                                    buyBtn.setEnabled(false);
                                }
                                setButtonBackground(sellBtn,mSellBG);
                                sellBtn.setEnabled(true);
                            }else if(!buyBtn.getTag(ID_TAG1).equals(mSMonthID)){
                                setButtonBackground(buyBtn, mBuyDisableBG);
                                buyBtn.setEnabled(false);
                                setButtonBackground(sellBtn,mSellDisableBG);
                                sellBtn.setEnabled(false);
                            }
                            if(isShotPeriod){
                                setButtonBackground(buyBtn,mBuyBG);
                                buyBtn.setEnabled(true);
                                setButtonBackground(sellBtn,mSellBG);
                                sellBtn.setEnabled(true);
                            }else {
                                if(buyBtn.getTag(ID_TAG1).equals(mSMonthID)){
                                    if(buyBtn.getTag(ID_TAG2).equals(mSelectExercise)){
                                        setButtonBackground(buyBtn, mBuyBG);
                                        buyBtn.setEnabled(true);
                                    }else {
                                        setButtonBackground(buyBtn,mBuyDisableBG);
                                        buyBtn.setEnabled(false);
                                    }
                                }
                                if(sellBtn.getTag(ID_TAG1).equals(mSMonthID)){
                                    setButtonBackground(sellBtn,mSellBG);
                                    sellBtn.setEnabled(true);
                                }

                                if(sellBtn.getTag(ID_TAG7).equals(true)){
                                    setButtonBackground(sellBtn,mSellBG);
                                    sellBtn.setEnabled(true);
                                    setButtonBackground(buyBtn,mBuyBG);
                                    buyBtn.setEnabled(true);
                                }
                            }
                        }
                    }
                }

            }
        }
    }

    // Updates the buttons of the opposite table to follow the current selection.
    private void handleLeftTableWhenRightTableItemClick(String monthId,String ex,boolean  isChecked,TableLayout mOppositeTable,boolean mIsOppositeItemSelected,boolean isShotPeriod) {
        // Guard against a missing snapshot. clear() already checks this, but the helper repeats
        // the check before it reads mMonthList.
        if (mSelectOptionStrategyData == null){
            return;
        }
        // Debug logs record the inputs and tag values per cell; they do not change any state.
        logger.debug("handleLeftTableWhenRightTableItemClick monthId :  " + monthId + " isChecked: " + isChecked + " isShotPeriod "+isShotPeriod);
        // The opposite table is walked with its own row count but the same month-list column count
        // as the select table, so its rows need at least that many cells.
        int oppositeTableLength = mOppositeTable.getChildCount();
        int rightTableLength = mSelectOptionStrategyData.mMonthList.size();

        Map<OrderSide, SelectedItem> mSelectedPair = mSelectOptionStrategyData.mSelectedPair;
        boolean mIsDoubleBuy = mSelectOptionStrategyData.mIsDoubleBuy;
        boolean mIsDoubleSell = mSelectOptionStrategyData.mIsDoubleSell;
        // Splits on whether the opposite item is selected. The first half compares cells with the
        // month id argument and the ID_TAG7 flags; the second half relies on ID_TAG5 flags and the
        // legs in mSelectedPair.
        if (!mIsOppositeItemSelected) {
            for (int i = 0; i < oppositeTableLength; i += 1) {
                TableRow row = (TableRow) mOppositeTable.getChildAt(i);
                for (int j = 0; j < rightTableLength; j++) {
                    LinearLayout table = (LinearLayout) row.getChildAt(j);
                    ImageButton tempBuyBtn = (ImageButton) table.getChildAt(0);
                    ImageButton tempSellBtn = (ImageButton) table.getChildAt(1);
                    logger.debug("handleOppositeTable, buyBtn.getTag(ID_TAG1)={}, sellBtn.getTag(ID_TAG1)={}, isShotPeriod={}", tempBuyBtn.getTag(ID_TAG1), tempSellBtn.getTag(ID_TAG1), isShotPeriod);
                    // Cells without ID_TAG1 are skipped. This half handles a selection that is not
                    // short period; the short-period flag here is the snapshot's, passed in by
                    // clear().
                    if (tempBuyBtn.getTag(ID_TAG1) != null && tempSellBtn.getTag(ID_TAG1) != null && !isShotPeriod) {
                        logger.debug("handleOppositeTable #1, isChecked={}, buyBtn.getTag(ID_TAG1)={}, buyBtn.getTag(ID_TAG7)={}", isChecked, tempBuyBtn.getTag(ID_TAG1), tempBuyBtn.getTag(ID_TAG7));
                        // Unchecked: cells in other months are enabled or disabled according to
                        // the buy button's ID_TAG7 tag, so that tag must be non-null here. Cells
                        // in the same month keep their state until the pair rules below.
                        if (!isChecked) {
                            if (!tempBuyBtn.getTag(ID_TAG1).toString().equals(monthId) && tempBuyBtn.getTag(ID_TAG7).equals(false)) {
                                setButtonBackground(tempBuyBtn, mBuyDisableBG);
                                tempBuyBtn.setEnabled(false);
                            }
                            if (!tempSellBtn.getTag(ID_TAG1).toString().equals(monthId) && tempBuyBtn.getTag(ID_TAG7).equals(false)) {
                                setButtonBackground(tempSellBtn, mSellDisableBG);
                                tempSellBtn.setEnabled(false);
                            }
                            if (!tempBuyBtn.getTag(ID_TAG1).toString().equals(monthId) && tempBuyBtn.getTag(ID_TAG7).equals(true)) {
                                setButtonBackground(tempBuyBtn, mBuyBG);
                                tempBuyBtn.setEnabled(true);
                            }
                            if (!tempSellBtn.getTag(ID_TAG1).toString().equals(monthId) && tempBuyBtn.getTag(ID_TAG7).equals(true)) {
                                setButtonBackground(tempSellBtn, mSellBG);
                                tempSellBtn.setEnabled(true);
                            }

                            // Once both legs are present, every cell of the opposite table is
                            // disabled, overriding the ID_TAG7 results above.
                            if(mSelectedPair.get(OrderSide.B) != null && mSelectedPair.get(OrderSide.S) != null){
                                setButtonBackground(tempBuyBtn, mBuyDisableBG);
                                tempBuyBtn.setEnabled(false);
                                setButtonBackground(tempSellBtn, mSellDisableBG);
                                tempSellBtn.setEnabled(false);
                            } else if (mSelectedPair.size() == 1){
                                if (mSelectedPair.get(OrderSide.B) != null){
                                    // Buy leg only: in cells of the given month not flagged
                                    // ID_TAG7 true, buy is enabled and sell is enabled only where
                                    // its exercise equals the argument. With month M1 and exercise
                                    // 100, cell M1/105 gets an enabled buy and a disabled sell.
                                    if (tempBuyBtn.getTag(ID_TAG1).equals(monthId) &&!tempBuyBtn.getTag(ID_TAG7).equals(true)) {
                                        setButtonBackground(tempBuyBtn, mBuyBG);
                                        tempBuyBtn.setEnabled(true);
                                        if (tempSellBtn.getTag(ID_TAG2).equals(ex)) {
                                            setButtonBackground(tempSellBtn, mSellBG);
                                            tempSellBtn.setEnabled(true);
                                        } else {
                                            setButtonBackground(tempSellBtn, mSellDisableBG);
                                            tempSellBtn.setEnabled(false);
                                        }
                                    }
                                } else if(mSelectedPair.get(OrderSide.S) != null){
                                    // Sell-leg mirror: in the given month the sell is enabled and
                                    // the buy follows the exercise match, skipping cells whose
                                    // sell button is flagged ID_TAG7 true.
                                    if(tempSellBtn.getTag(ID_TAG1).equals(monthId) && !tempSellBtn.getTag(ID_TAG7).equals(true)){
                                        setButtonBackground(tempSellBtn, mSellBG);
                                        tempSellBtn.setEnabled(true);
                                        if(tempBuyBtn.getTag(ID_TAG2).equals(ex)){
                                            setButtonBackground(tempBuyBtn, mBuyBG);
                                            tempBuyBtn.setEnabled(true);
                                        }else {
                                            setButtonBackground(tempBuyBtn,mBuyDisableBG);
                                            tempBuyBtn.setEnabled(false);
                                        }
                                    }
                                }
                            }
                        } else { //checked.
                            // Checked: the reference month comes from the buy leg itself, not from
                            // the month id argument, and the leg's own short-period flag decides
                            // the result. For a non-short leg, cells in its month enable buy and
                            // gate sell by exercise, and other months lose both buttons. A
                            // short-period leg falls to the final else and enables both in every
                            // cell.
                            if (mSelectedPair.get(OrderSide.B) != null && mSelectedPair.get(OrderSide.S) == null) {
                                SelectedItem mSelectedItemB = mSelectedPair.get(OrderSide.B);
                                String mBMonthID = mSelectedItemB.mMonthId;
                                boolean mIsShotPeriod = mSelectedItemB.mIsShotPeriod;

                                if (tempBuyBtn.getTag(ID_TAG1).equals(mBMonthID) && !mIsShotPeriod) {
                                    setButtonBackground(tempBuyBtn, mBuyBG);
                                    tempBuyBtn.setEnabled(true);
                                    if (tempSellBtn.getTag(ID_TAG2).equals(ex)) {
                                        setButtonBackground(tempSellBtn, mSellBG);
                                        tempSellBtn.setEnabled(true);
                                    } else {
                                        setButtonBackground(tempSellBtn, mSellDisableBG);
                                        tempSellBtn.setEnabled(false);
                                    }
                                }else if(!tempBuyBtn.getTag(ID_TAG1).equals(mBMonthID) && !mIsShotPeriod){
                                    setButtonBackground(tempBuyBtn,mBuyDisableBG);
                                    tempBuyBtn.setEnabled(false);
                                    setButtonBackground(tempSellBtn,mSellDisableBG);
                                    tempSellBtn.setEnabled(false);
                                }else {
                                    setButtonBackground(tempBuyBtn, mBuyBG);
                                    tempBuyBtn.setEnabled(true);
                                    setButtonBackground(tempSellBtn, mSellBG);
                                    tempSellBtn.setEnabled(true);
                                }
                            } else if (mSelectedPair.get(OrderSide.B) == null && mSelectedPair.get(OrderSide.S) != null){
                                // Mirror for a lone sell leg. In its month the buy is gated by
                                // exercise and the sell is enabled. Other months are disabled
                                // unless the leg is short period, in which case everything is
                                // enabled.
                                SelectedItem mSelectedItemS =  mSelectedPair.get(OrderSide.S);
                                String mSMonthID = mSelectedItemS.mMonthId;
                                boolean mIsShotPeriod = mSelectedItemS.mIsShotPeriod;

                                if(tempBuyBtn.getTag(ID_TAG1).equals(mSMonthID) && !mIsShotPeriod){
                                    if(tempBuyBtn.getTag(ID_TAG2).equals(ex)){
                                        setButtonBackground(tempBuyBtn,mBuyBG);
                                        tempBuyBtn.setEnabled(true);
                                    }else {
                                        setButtonBackground(tempBuyBtn,mBuyDisableBG);
                                        tempBuyBtn.setEnabled(false);
                                    }
                                    setButtonBackground(tempSellBtn,mSellBG);
                                    tempSellBtn.setEnabled(true);
                                } else if(!tempBuyBtn.getTag(ID_TAG1).equals(mSMonthID) && !mIsShotPeriod){
                                    setButtonBackground(tempBuyBtn,mBuyDisableBG);
                                    tempBuyBtn.setEnabled(false);
                                    setButtonBackground(tempSellBtn,mSellDisableBG);
                                    tempSellBtn.setEnabled(false);
                                }else {
                                    setButtonBackground(tempBuyBtn,mBuyBG);
                                    tempBuyBtn.setEnabled(true);
                                    setButtonBackground(tempSellBtn,mSellBG);
                                    tempSellBtn.setEnabled(true);
                                }
                            } else {
                                // Both legs present, or neither: both buttons are enabled in every
                                // tagged cell.
                                setButtonBackground(tempBuyBtn, mBuyBG);
                                tempBuyBtn.setEnabled(true);
                                setButtonBackground(tempSellBtn, mSellBG);
                                tempSellBtn.setEnabled(true);
                            }

                        }
                    } else if (tempBuyBtn.getTag(ID_TAG1) != null && tempSellBtn.getTag(ID_TAG1) != null && isShotPeriod) {
                        // Short-period half: the month-based checks of the previous half are not
                        // used here.
                        logger.debug("handleOppositeTable #2, isChecked={}, buyBtn.getTag(ID_TAG1)={}, buyBtn.getTag(ID_TAG7)={}", isChecked, tempBuyBtn.getTag(ID_TAG1), tempBuyBtn.getTag(ID_TAG7));
                        if (!isChecked) {
                            // Unchecked: only a complete pair changes anything, disabling every
                            // tagged cell; with zero or one leg the cells keep their state.
                            if(mSelectedPair.get(OrderSide.B) != null && mSelectedPair.get(OrderSide.S) != null){
                                setButtonBackground(tempBuyBtn, mBuyDisableBG);
                                tempBuyBtn.setEnabled(false);
                                setButtonBackground(tempSellBtn, mSellDisableBG);
                                tempSellBtn.setEnabled(false);
                            }
                        } else { //checked.
                            // Checked: both buttons are enabled first, and the leg-specific rules
                            // below then disable some of them.
                            setButtonBackground(tempBuyBtn, mBuyBG);
                            tempBuyBtn.setEnabled(true);
                            setButtonBackground(tempSellBtn, mSellBG);
                            tempSellBtn.setEnabled(true);
                            if (mSelectedPair.get(OrderSide.B) != null && mSelectedPair.get(OrderSide.S) == null) {
                                SelectedItem mSelectedItemB = mSelectedPair.get(OrderSide.B);
                                String mBMonthID = mSelectedItemB.mMonthId;
                                boolean mIsShotPeriod = mSelectedItemB.mIsShotPeriod;


                                // For a non-short buy leg, cells in other months follow the buy
                                // button's ID_TAG7 flag: false disables both, true enables both.
                                // Cells in the leg's month flagged false are enabled, and those
                                // flagged true keep the enabled state from the reset above.
                                if (!mIsShotPeriod){
                                    if (!tempBuyBtn.getTag(ID_TAG1).toString().equals(mBMonthID) && tempBuyBtn.getTag(ID_TAG7).equals(false)) {
                                        setButtonBackground(tempBuyBtn, mBuyDisableBG);
                                        tempBuyBtn.setEnabled(false);
                                        setButtonBackground(tempSellBtn, mSellDisableBG);
                                        tempSellBtn.setEnabled(false);
                                    }
                                    if (!tempBuyBtn.getTag(ID_TAG1).toString().equals(mBMonthID) && tempBuyBtn.getTag(ID_TAG7).equals(true)) {
                                        setButtonBackground(tempBuyBtn, mBuyBG);
                                        tempBuyBtn.setEnabled(true);
                                        setButtonBackground(tempSellBtn, mSellBG);
                                        tempSellBtn.setEnabled(true);
                                    }
                                    if (tempBuyBtn.getTag(ID_TAG1).toString().equals(mBMonthID) && tempBuyBtn.getTag(ID_TAG7).equals(false)) {
                                        setButtonBackground(tempBuyBtn, mBuyBG);
                                        tempBuyBtn.setEnabled(true);
                                        setButtonBackground(tempSellBtn, mSellBG);
                                        tempSellBtn.setEnabled(true);
                                    }
                                } else {
                                    setButtonBackground(tempBuyBtn, mBuyBG);
                                    tempBuyBtn.setEnabled(true);
                                    setButtonBackground(tempSellBtn, mSellBG);
                                    tempSellBtn.setEnabled(true);
                                }
                            }
                            // A plain if rather than else-if, but its condition excludes the
                            // buy-only case above, so at most one of the two blocks runs for a
                            // cell. The rules are the same, keyed on the sell leg's month.
                            if (mSelectedPair.get(OrderSide.B) == null && mSelectedPair.get(OrderSide.S) != null){
                                SelectedItem mSelectedItemS = mSelectedPair.get(OrderSide.S);
                                String mSMonthID = mSelectedItemS.mMonthId;
                                boolean mIsShotPeriod = mSelectedItemS.mIsShotPeriod;


                                if (!mIsShotPeriod){
                                    if (!tempBuyBtn.getTag(ID_TAG1).toString().equals(mSMonthID) && tempBuyBtn.getTag(ID_TAG7).equals(false)) {
                                        setButtonBackground(tempBuyBtn, mBuyDisableBG);
                                        tempBuyBtn.setEnabled(false);
                                        setButtonBackground(tempSellBtn, mSellDisableBG);
                                        tempSellBtn.setEnabled(false);
                                    }
                                    if (!tempBuyBtn.getTag(ID_TAG1).toString().equals(mSMonthID) && tempBuyBtn.getTag(ID_TAG7).equals(true)) {
                                        setButtonBackground(tempBuyBtn, mBuyBG);
                                        tempBuyBtn.setEnabled(true);
                                        setButtonBackground(tempSellBtn, mSellBG);
                                        tempSellBtn.setEnabled(true);
                                    }
                                    if (tempBuyBtn.getTag(ID_TAG1).toString().equals(mSMonthID) && tempBuyBtn.getTag(ID_TAG7).equals(false)) {
                                        setButtonBackground(tempBuyBtn, mBuyBG);
                                        tempBuyBtn.setEnabled(true);
                                        setButtonBackground(tempSellBtn, mSellBG);
                                        tempSellBtn.setEnabled(true);
                                    }
                                } else {
                                    setButtonBackground(tempBuyBtn, mBuyBG);
                                    tempBuyBtn.setEnabled(true);
                                    setButtonBackground(tempSellBtn, mSellBG);
                                    tempSellBtn.setEnabled(true);
                                }
                            }
                        }
                    }
                }
            }
        }else {
            // Opposite-selected half, with the same cell walk and the same ID_TAG1 precondition as
            // the first half.
            for (int i = 0; i < oppositeTableLength; i += 1) {
                TableRow row = (TableRow) mOppositeTable.getChildAt(i);
                for (int j = 0; j < rightTableLength; j++) {
                    LinearLayout table = (LinearLayout) row.getChildAt(j);
                    ImageButton tempBuyBtn = (ImageButton) table.getChildAt(0);
                    ImageButton tempSellBtn = (ImageButton) table.getChildAt(1);
                    if (tempBuyBtn.getTag(ID_TAG1) != null  && tempSellBtn.getTag(ID_TAG1) != null && !isShotPeriod){
                        // Unchecked: under double buy or double sell, every button whose ID_TAG5
                        // tag equals false is disabled. ID_TAG5 must therefore be present on both
                        // buttons of each tagged cell.
                        if(isChecked == false) {
                            if(mIsDoubleBuy){
                                if(tempSellBtn.getTag(ID_TAG5).equals(false) ){
                                    setButtonBackground(tempSellBtn,mSellDisableBG);
                                    tempSellBtn.setEnabled(false);
                                }
                                if(tempBuyBtn.getTag(ID_TAG5).equals(false)){
                                    setButtonBackground(tempBuyBtn,mBuyDisableBG);
                                    tempBuyBtn.setEnabled(false);
                                }
                            }

                            if(mIsDoubleSell){
                                if(tempSellBtn.getTag(ID_TAG5).equals(false)){
                                    setButtonBackground(tempSellBtn,mSellDisableBG);
                                    tempSellBtn.setEnabled(false);
                                }
                                if(tempBuyBtn.getTag(ID_TAG5).equals(false)){
                                    setButtonBackground(tempBuyBtn,mBuyDisableBG);
                                    tempBuyBtn.setEnabled(false);
                                }
                            }

                            // A complete buy-and-sell pair outside double mode disables the same
                            // ID_TAG5 false buttons. Outside these modes and without a complete
                            // pair, nothing changes.
                            if (mSelectedPair.get(OrderSide.B) != null  && mSelectedPair.get(OrderSide.S) != null && !mIsDoubleBuy && !mIsDoubleSell){
                                if(tempBuyBtn.getTag(ID_TAG5).equals(false)){
                                    setButtonBackground(tempBuyBtn,mBuyDisableBG);
                                    tempBuyBtn.setEnabled(false);
                                }
                                if(tempSellBtn.getTag(ID_TAG5).equals(false)){
                                    setButtonBackground(tempSellBtn,mSellDisableBG);
                                    tempSellBtn.setEnabled(false);
                                }
                            }
                        }else {
                            // Checked with a sell leg outside double sell: buy is enabled in the
                            // leg's month with a different exercise, and in other months with the
                            // same exercise. Example with leg M1/100: buy M1/105 and buy M2/100
                            // are enabled, and buy M1/100 is untouched. For a non-short leg,
                            // ID_TAG7 true re-enables either button.
                            if (mSelectedPair.get(OrderSide.S) != null  && !mIsDoubleSell) {
                                SelectedItem mSelectedItemS = mSelectedPair.get(OrderSide.S);
                                String mSMonthID  = mSelectedItemS.mMonthId;
                                String mEx = mSelectedItemS.mExercise;
                                boolean mIsShotPeriod = mSelectedItemS.mIsShotPeriod;

                                if (tempBuyBtn.getTag(ID_TAG1).equals(mSMonthID) && !tempBuyBtn.getTag(ID_TAG2).equals(mEx)) {
                                    setButtonBackground(tempBuyBtn,mBuyBG);
                                    setButtonBackground(tempBuyBtn,mBuyBG);
                                    tempBuyBtn.setEnabled(true);
                                }else if(!tempBuyBtn.getTag(ID_TAG1).equals(mSMonthID)
                                        && tempBuyBtn.getTag(ID_TAG2).equals(mEx)){
                                    setButtonBackground(tempBuyBtn,mBuyBG);
                                    setButtonBackground(tempBuyBtn,mBuyBG);
                                    tempBuyBtn.setEnabled(true);
                                }

                                if(mIsShotPeriod){
                                    if (tempBuyBtn.getTag(ID_TAG1).equals(mSMonthID) && !tempBuyBtn.getTag(ID_TAG2).equals(mEx)) {
                                        setButtonBackground(tempBuyBtn,mBuyBG);
                                        setButtonBackground(tempBuyBtn,mBuyBG);
                                        tempBuyBtn.setEnabled(true);
                                    }else if(!tempBuyBtn.getTag(ID_TAG1).equals(mSMonthID)
                                            && tempBuyBtn.getTag(ID_TAG2).equals(mEx)){
                                        setButtonBackground(tempBuyBtn,mBuyBG);
                                        setButtonBackground(tempBuyBtn,mBuyBG);
                                        tempBuyBtn.setEnabled(true);
                                    }
                                }else {
                                    if(tempBuyBtn.getTag(ID_TAG7).equals(true)){
                                        setButtonBackground(tempBuyBtn,mBuyBG);
                                        setButtonBackground(tempBuyBtn,mBuyBG);
                                        tempBuyBtn.setEnabled(true);
                                    }
                                    if (tempSellBtn.getTag(ID_TAG7).equals(true)) {
                                        setButtonBackground(tempSellBtn,mSellBG);
                                        setButtonBackground(tempSellBtn,mSellBG);
                                        tempSellBtn.setEnabled(true);
                                    }
                                }
                            }
                            // Buy-leg mirror: the sell is enabled in the leg's month with a
                            // different exercise, or in another month with the same exercise.
                            // Because this is an independent if, a cell can be adjusted by both
                            // the sell-leg block and this one when both legs exist.
                            if (mSelectedPair.get(OrderSide.B) != null && !mIsDoubleBuy) {
                                SelectedItem mSelectedItemS = mSelectedPair.get(OrderSide.B);
                                String mSMonthID = mSelectedItemS.mMonthId;
                                String mEx = mSelectedItemS.mExercise;
                                boolean mIsShotPeriod = mSelectedItemS.mIsShotPeriod;

                                if (tempSellBtn.getTag(ID_TAG1).equals(mSMonthID) && !tempSellBtn.getTag(ID_TAG2).equals(mEx)) {
                                    setButtonBackground(tempSellBtn,mSellBG);
                                    tempSellBtn.setEnabled(true);
                                } else if (!tempSellBtn.getTag(ID_TAG1).equals(mSMonthID)
                                        && tempSellBtn.getTag(ID_TAG2).equals(mEx)) {
                                    setButtonBackground(tempSellBtn,mSellBG);
                                    setButtonBackground(tempSellBtn,mSellBG);
                                    tempSellBtn.setEnabled(true);
                                }
                                if(mIsShotPeriod){
                                    if (tempSellBtn.getTag(ID_TAG1).equals(mSMonthID) && !tempSellBtn.getTag(ID_TAG2).equals(mEx)) {
                                        setButtonBackground(tempSellBtn,mSellBG);
                                        setButtonBackground(tempSellBtn,mSellBG);
                                        tempSellBtn.setEnabled(true);
                                    } else if (!tempBuyBtn.getTag(ID_TAG1).equals(mSMonthID)
                                            && tempSellBtn.getTag(ID_TAG2).equals(mEx)) {
                                        setButtonBackground(tempSellBtn,mSellBG);
                                        setButtonBackground(tempSellBtn,mSellBG);
                                        tempSellBtn.setEnabled(true);
                                    }
                                }else {
                                    if(tempBuyBtn.getTag(ID_TAG7).equals(true)){
                                        setButtonBackground(tempBuyBtn,mBuyBG);
                                        setButtonBackground(tempBuyBtn,mBuyBG);
                                        tempBuyBtn.setEnabled(true);
                                    }
                                    if (tempSellBtn.getTag(ID_TAG7).equals(true)) {
                                        setButtonBackground(tempSellBtn,mSellBG);
                                        setButtonBackground(tempSellBtn,mSellBG);
                                        tempSellBtn.setEnabled(true);
                                    }
                                }
                            }
                        }
                    }else if(tempBuyBtn.getTag(ID_TAG1) != null && tempSellBtn.getTag(ID_TAG1) != null && isShotPeriod){
                        // Short-period, unchecked: the ID_TAG5 false disable is the same as in the
                        // non-short branch.
                        if(isChecked == false){
                            if(mIsDoubleBuy){
                                if(tempSellBtn.getTag(ID_TAG5).equals(false) ){
                                    setButtonBackground(tempSellBtn,mSellDisableBG);
                                    tempSellBtn.setEnabled(false);
                                }
                                if(tempBuyBtn.getTag(ID_TAG5).equals(false)){
                                    setButtonBackground(tempBuyBtn,mBuyDisableBG);
                                    tempBuyBtn.setEnabled(false);
                                }
                            }

                            if(mIsDoubleSell){
                                if(tempSellBtn.getTag(ID_TAG5).equals(false)){
                                    setButtonBackground(tempSellBtn,mSellDisableBG);
                                    tempSellBtn.setEnabled(false);
                                }
                                if(tempBuyBtn.getTag(ID_TAG5).equals(false)){
                                    setButtonBackground(tempBuyBtn,mBuyDisableBG);
                                    tempBuyBtn.setEnabled(false);
                                }
                            }

                            // Here a single leg on either side is enough to trigger the ID_TAG5
                            // disable, as long as neither double mode is on. The non-short branch
                            // requires both legs.
                            if (mSelectedPair.get(OrderSide.S) != null  && !mIsDoubleSell && !mIsDoubleBuy){
                                if(tempBuyBtn.getTag(ID_TAG5).equals(false)){
                                    setButtonBackground(tempBuyBtn,mBuyDisableBG);
                                    tempBuyBtn.setEnabled(false);
                                }
                                if(tempSellBtn.getTag(ID_TAG5).equals(false)){
                                    setButtonBackground(tempSellBtn,mSellDisableBG);
                                    tempSellBtn.setEnabled(false);
                                }
                            }
                            if (mSelectedPair.get(OrderSide.B) != null  && !mIsDoubleSell && !mIsDoubleBuy){
                                if(tempBuyBtn.getTag(ID_TAG5).equals(false)){
                                    setButtonBackground(tempBuyBtn,mBuyDisableBG);
                                    tempBuyBtn.setEnabled(false);
                                }
                                if(tempSellBtn.getTag(ID_TAG5).equals(false)){
                                    setButtonBackground(tempSellBtn,mSellDisableBG);
                                    tempSellBtn.setEnabled(false);
                                }
                            }
                        }else {
                            // Checked with a sell leg outside both double modes. The short and
                            // non-short branches test the same two mutually exclusive conditions,
                            // so both enable buy in the leg's month with a different exercise, and
                            // in other months with the same exercise.
                            if (mSelectedPair.get(OrderSide.S) != null  && !mIsDoubleSell && !mIsDoubleBuy) {
                                SelectedItem mSelectedItemS  = mSelectedPair.get(OrderSide.S);
                                String mSMonthID = mSelectedItemS.mMonthId;
                                String mEx = mSelectedItemS.mExercise;
                                boolean mIsShotPeriod =mSelectedItemS.mIsShotPeriod;
                                if(mIsShotPeriod){
                                    if (tempBuyBtn.getTag(ID_TAG1).equals(mSMonthID) && !tempBuyBtn.getTag(ID_TAG2).equals(mEx)) {
                                        setButtonBackground(tempBuyBtn,mBuyBG);
                                        tempBuyBtn.setEnabled(true);
                                    }if(!tempBuyBtn.getTag(ID_TAG1).equals(mSMonthID)
                                            && tempBuyBtn.getTag(ID_TAG2).equals(mEx)){
                                        setButtonBackground(tempBuyBtn,mBuyBG);
                                        tempBuyBtn.setEnabled(true);
                                    }
                                }else {
                                    if (tempBuyBtn.getTag(ID_TAG1).equals(mSMonthID) && !tempBuyBtn.getTag(ID_TAG2).equals(mEx)) {
                                        setButtonBackground(tempBuyBtn,mBuyBG);
                                        tempBuyBtn.setEnabled(true);
                                    }else if(!tempBuyBtn.getTag(ID_TAG1).equals(mSMonthID) && tempBuyBtn.getTag(ID_TAG2).equals(mEx)){
                                        setButtonBackground(tempBuyBtn,mBuyBG);
                                        tempBuyBtn.setEnabled(true);
                                    }
                                }

                            }
                            // Buy-leg counterpart of the block above, acting on sell buttons. In
                            // the non-short branch the sell is enabled in the leg's month with a
                            // different exercise, or in another month with the same exercise.
                            if (mSelectedPair.get(OrderSide.B) != null  && !mIsDoubleSell && !mIsDoubleBuy) {
                                SelectedItem mSelectedItemS  = mSelectedPair.get(OrderSide.B);
                                String mSMonthID = mSelectedItemS.mMonthId;
                                String mEx = mSelectedItemS.mExercise;
                                boolean mIsShotPeriod =mSelectedItemS.mIsShotPeriod;
                                if(mIsShotPeriod){
                                    if (tempSellBtn.getTag(ID_TAG1).equals(mSMonthID) && !tempSellBtn.getTag(ID_TAG2).equals(mEx)) {
                                        setButtonBackground(tempSellBtn,mSellBG);
                                        tempSellBtn.setEnabled(true);
                                    }if(!tempBuyBtn.getTag(ID_TAG1).equals(mSMonthID)
                                            && tempBuyBtn.getTag(ID_TAG2).equals(mEx)){
                                        setButtonBackground(tempSellBtn,mSellBG);
                                        tempSellBtn.setEnabled(true);
                                    }
                                }else {
                                    if (tempSellBtn.getTag(ID_TAG1).equals(mSMonthID) && !tempSellBtn.getTag(ID_TAG2).equals(mEx)) {
                                        setButtonBackground(tempSellBtn,mSellBG);
                                        tempSellBtn.setEnabled(true);
                                    }else if(!tempSellBtn.getTag(ID_TAG1).equals(mSMonthID) && tempSellBtn.getTag(ID_TAG2).equals(mEx)){
                                        setButtonBackground(tempSellBtn,mSellBG);
                                        tempSellBtn.setEnabled(true);
                                    }
                                }

                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Does nothing; button state only changes when clear() runs.
     */
    @Override
    public void refresh() {

    }

    /**
     * Always returns false, whatever selection is passed in.
     */
    @Override
    public boolean matches(SymbolSelection selection) {
        return false;
    }
}
