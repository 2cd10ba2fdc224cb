/*
 * Recomputes which buy and sell image buttons in two option-strategy tables are enabled, and which
 * background each shows, from the selection state kept in mSelectOptionStrategyData on the base
 * class. clear() copies that state into locals, calls updateOppositeTable to restyle the opposite
 * table first, then walks every cell of the select table. Each cell is a LinearLayout whose child
 * 0 is the buy button and child 1 the sell button; its month and exercise are read from the view
 * tags ID_TAG1 and ID_TAG2 and compared with the selected or partner item. Branches depend on the
 * selected side, the checked flag, which sides of mSelectedPair hold an item, whether the opposite
 * item is selected, and the double buy and double sell flags. Only buttons that meet some
 * condition are changed, so every other button keeps the state left by earlier calls.
 */
package com.garnebex.djcoreview.trade.symbolselect.buttonstate;

import android.content.Context;
import android.util.SparseArray;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoreview.trade.symbolselect.orderbox.OptionTableHolder;
import com.garnebex.djcoreview.trade.symbolselect.orderbox.OrderBoxBase;
import com.garnebex.djcoreview.trade.symbolselect.state.SymbolSelection;
import com.garnebex.djcoreview.trade.symbolselect.widget.option.multi.MultiOptionSelector;

import java.util.Map;

/**
 * Takes from OrderBoxBase the shared mSelectOptionStrategyData, the tag keys, the four
 * backgrounds, setButtonBackground and logger. Its work is in clear and the private helper it
 * calls. Every branch below pairs an enabled background with setEnabled(true) and a disable
 * background with setEnabled(false), and new branches should keep that pairing.
 */
public class OptionButtonStateHandler2 extends OrderBoxBase {
    public OptionButtonStateHandler2(Context context) {
        super(context);
    }

    @Override
    public boolean matches(SymbolSelection sel) {
        return false;
    }

    @Override
    public void refresh() {

    }

    @Override
    public void clear(){
        if(mSelectOptionStrategyData == null){
            return;
        }
        final TableLayout tablelayout = mSelectOptionStrategyData.mSelectTable;
        final int rowCount = tablelayout.getChildCount();
        // One column per month. A row with fewer cells than months makes getChildAt return null
        // and the next lookup throw.
        final int colCount = mSelectOptionStrategyData.mMonthList.size();

        final TableLayout mOppositeTable = mSelectOptionStrategyData.mOppositeTable;
        // The flags are read once into locals, so the whole pass uses one snapshot of them. The
        // map and sparse array are the same objects the strategy data holds.
        String mSelectMonthID = mSelectOptionStrategyData.mSelectMonthID;
        String mSelectExercise = mSelectOptionStrategyData.mSelectExercise;
        OrderSide mSelectBS = mSelectOptionStrategyData.mSelectBS;
        boolean mSelectButtonIsChecked = mSelectOptionStrategyData.mSelectButtonIsChecked;
        boolean mIsOppositeItemSelected = mSelectOptionStrategyData.mIsOppositeItemSelected;
        boolean isShotPeriod = mSelectOptionStrategyData.mIsShortPeriod;
        // Holds at most one partner item per side. Lookups with OrderSide.B and OrderSide.S below
        // decide most branches.
        Map<OrderSide, MultiOptionSelector.SelectedItem> mSelectedPair = mSelectOptionStrategyData.mSelectedPair;
        // Read only at key 1, and only when a double buy or double sell flag is set.
        SparseArray<MultiOptionSelector.SelectedItem> mDoublePair = mSelectOptionStrategyData.mDoublePair;
        boolean mIsDoubleBuy = mSelectOptionStrategyData.mIsDoubleBuy;
        boolean mIsDoubleSell = mSelectOptionStrategyData.mIsDoubleSell;

        // The opposite table is restyled first. The selected month goes in as its column id.
        updateOppositeTable(mSelectMonthID, mSelectExercise,
                mSelectButtonIsChecked, mOppositeTable, mIsOppositeItemSelected, isShotPeriod);

        //end update opposite table

        //從上往下更新每個row
        for(int r = 0 ; r < rowCount ; r++){
            final TableRow tablerow = (TableRow) tablelayout.getChildAt(r);
            //從左至右更新同一個row
            for(int c=0; c<colCount; c++){
                // The cast assumes every cell view is a LinearLayout. Child order fixes the roles:
                // index 0 is treated as buy and index 1 as sell throughout.
                final LinearLayout lin = (LinearLayout) tablerow.getChildAt(c);
                ImageButton buyType = (ImageButton) lin.getChildAt(0);     //買進
                ImageButton sellType = (ImageButton) lin.getChildAt(1);   //賣出

                // equals is called on mSelectBS, so it must be non-null. Any side other than B
                // goes to the sell half below.
                if(mSelectBS.equals(OrderSide.B)) { //若是買進區塊
                    // A cell is handled only when both of its buttons carry an ID_TAG1 tag; a cell
                    // missing either tag is skipped and keeps its state. ID_TAG2 and ID_TAG7 are
                    // then dereferenced without null checks, so any button carrying ID_TAG1 must
                    // also carry those.
                    if((null != buyType.getTag(ID_TAG1)) && (null != sellType.getTag(ID_TAG1)) && !mSelectButtonIsChecked) {  //若沒有選商品
                        // No sell partner and no opposite item. The five tests are independent
                        // ifs, not a chain. Example with month M, exercise 100 selected: cell
                        // M/100 keeps its buy button and disables sell; M/105 disables buy and
                        // leaves sell; N/100 disables buy and enables sell; N/105 disables both.
                        if(mSelectedPair.get(OrderSide.S) == null && !mIsOppositeItemSelected){
                            if(buyType.getTag(ID_TAG1).toString().equals(mSelectMonthID) &&
                                    !buyType.getTag(ID_TAG2).toString().equals(mSelectExercise)) {
                                setButtonBackground(buyType, mBuyDisableBG);
                                buyType.setEnabled(false);
                            }
                            if(sellType.getTag(ID_TAG1).toString().equals(mSelectMonthID) &&
                                    sellType.getTag(ID_TAG2).toString().equals(mSelectExercise)) {
                                setButtonBackground(sellType, mSellDisableBG);
                                sellType.setEnabled(false);
                            }
                            if(!buyType.getTag(ID_TAG1).toString().equals(mSelectMonthID)) {
                                setButtonBackground(buyType, mBuyDisableBG);
                                buyType.setEnabled(false);
                            }
                            if(!sellType.getTag(ID_TAG1).toString().equals(mSelectMonthID) &&
                                    !sellType.getTag(ID_TAG2).toString().equals(mSelectExercise)){
                                setButtonBackground(sellType, mSellDisableBG);
                                sellType.setEnabled(false);
                            }
                            if(!sellType.getTag(ID_TAG1).toString().equals(mSelectMonthID) &&
                                    sellType.getTag(ID_TAG2).toString().equals(mSelectExercise)){
                                setButtonBackground(sellType, mSellBG);
                                sellType.setEnabled(true);
                            }
                        }else if(mSelectedPair.get(OrderSide.S) != null && !mIsOppositeItemSelected){
                            MultiOptionSelector.SelectedItem mSelectedItem = mSelectedPair.get(OrderSide.S);
                            String colID = mSelectedItem.mMonthId;
                            String rowID = mSelectedItem.mExercise;

                            // A direct equals on the tag holds only when the tag object itself
                            // equals the string, as it does for a String tag. The earlier tests
                            // compare toString() text instead.
                            if(buyType.getTag(ID_TAG1).equals(mSelectMonthID) && !buyType.getTag(ID_TAG2).equals(mSelectExercise)) {
                                setButtonBackground(buyType, mBuyDisableBG);
                                buyType.setEnabled(false);
                            } else if(!buyType.getTag(ID_TAG1).equals(mSelectMonthID) && buyType.getTag(ID_TAG2).equals(rowID)) {
                                setButtonBackground(buyType, mBuyDisableBG);
                                buyType.setEnabled(false);
                            } else if(!buyType.getTag(ID_TAG1).equals(mSelectMonthID) && !buyType.getTag(ID_TAG2).equals(rowID)) {
                                setButtonBackground(buyType, mBuyDisableBG);
                                buyType.setEnabled(false);
                            }
                        }else if(mSelectedPair.get(OrderSide.S) != null && mIsOppositeItemSelected){
                            if(buyType.getTag(ID_TAG1).equals(mSelectMonthID) && !buyType.getTag(ID_TAG2).equals(mSelectExercise)) {
                                setButtonBackground(buyType, mBuyDisableBG);
                                buyType.setEnabled(false);
                                setButtonBackground(sellType, mSellDisableBG);
                                sellType.setEnabled(false);
                            } else if(!buyType.getTag(ID_TAG1).equals(mSelectMonthID)) {
                                setButtonBackground(buyType, mBuyDisableBG);
                                buyType.setEnabled(false);
                                setButtonBackground(sellType, mSellDisableBG);
                                sellType.setEnabled(false);
                            }else if(buyType.getTag(ID_TAG1).equals(mSelectMonthID)) {
                                setButtonBackground(sellType, mSellDisableBG);
                                sellType.setEnabled(false);
                            }
                        }else if(mIsDoubleBuy){ /*若有選過，就設定點選的box背景，然後disable該row值*/
                            MultiOptionSelector.SelectedItem mSelectedItem = mDoublePair.get(1);
                            final String rowID = mSelectedItem.mExercise;
                            // Outcome: other months, and other exercises in the selected month,
                            // lose both buttons. The cell at the selected month and the double
                            // pair's exercise loses only its sell button.
                            if(buyType.getTag(ID_TAG1).equals(mSelectMonthID) && !buyType.getTag(ID_TAG2).equals(rowID)) {
                                setButtonBackground(buyType, mBuyDisableBG);
                                buyType.setEnabled(false);
                                setButtonBackground(sellType, mSellDisableBG);
                                sellType.setEnabled(false);
                            } else if(!buyType.getTag(ID_TAG1).equals(mSelectMonthID)) {
                                setButtonBackground(buyType, mBuyDisableBG);
                                buyType.setEnabled(false);
                                setButtonBackground(sellType, mSellDisableBG);
                                sellType.setEnabled(false);
                            }else if(buyType.getTag(ID_TAG1).equals(mSelectMonthID)) {
                                setButtonBackground(sellType, mSellDisableBG);
                                sellType.setEnabled(false);
                            }
                        }
                    }else if((null != buyType.getTag(ID_TAG1)) && (null != sellType.getTag(ID_TAG1)) &&
                            mSelectButtonIsChecked){
                        //若有選了，就設定點選的box背景，然後disable該row與col值
                        if(mSelectedPair.get(OrderSide.S) != null && !mIsOppositeItemSelected) {
                            MultiOptionSelector.SelectedItem mSelectedItem = mSelectedPair.get(OrderSide.S);
                            String colID = mSelectedItem.mMonthId;
                            String rowID = mSelectedItem.mExercise;

                            if(buyType.getTag(ID_TAG1).equals(colID) && !buyType.getTag(ID_TAG2).equals(rowID)) {
                                setButtonBackground(buyType, mBuyBG);
                                buyType.setEnabled(true);
                            } else if(buyType.getTag(ID_TAG1).equals(colID) && buyType.getTag(ID_TAG2).equals(rowID)) {
                                setButtonBackground(buyType, mBuyDisableBG);
                                buyType.setEnabled(false);
                            } else if(!buyType.getTag(ID_TAG1).equals(colID) && buyType.getTag(ID_TAG2).equals(rowID)) {
                                setButtonBackground(buyType, mBuyBG);
                                buyType.setEnabled(true);
                            }else if(!buyType.getTag(ID_TAG1).equals(colID) && !buyType.getTag(ID_TAG2).equals(rowID)) {
                                setButtonBackground(buyType, mBuyDisableBG);
                                buyType.setEnabled(false);
                            }
                        }else if(mSelectedPair.get(OrderSide.S) == null && !mIsOppositeItemSelected){
                            setButtonBackground(buyType, mBuyBG);
                            buyType.setEnabled(true);
                            setButtonBackground(sellType, mSellBG);
                            sellType.setEnabled(true);
                        }else if(mSelectedPair.get(OrderSide.S) != null && mIsOppositeItemSelected){
                            MultiOptionSelector.SelectedItem mSelectedItem = mSelectedPair.get(OrderSide.S);
                            String colID = mSelectedItem.mMonthId;
                            boolean btnIsShortPeriod = mSelectedItem.mIsShotPeriod;
                            if(buyType.getTag(ID_TAG1).equals(colID)) {
                                setButtonBackground(buyType, mBuyBG);
                                buyType.setEnabled(true);
                            }
                            if(sellType.getTag(ID_TAG1).equals(colID)) {
                                setButtonBackground(sellType, mSellBG);
                                sellType.setEnabled(true);
                            }
                            if(btnIsShortPeriod) {
                                setButtonBackground(buyType, mBuyBG);
                                buyType.setEnabled(true);
                                setButtonBackground(sellType, mSellBG);
                                sellType.setEnabled(true);
                            }else{
                                //根據flag_7來開啟月份
                                if(buyType.getTag(ID_TAG1).equals(colID)) {
                                    setButtonBackground(buyType, mBuyBG);
                                    buyType.setEnabled(true);
                                }
                                if(sellType.getTag(ID_TAG1).equals(colID)) {
                                    setButtonBackground(sellType, mSellBG);
                                    sellType.setEnabled(true);
                                }
                                // equals(true) boxes to Boolean.TRUE, so it matches only a Boolean
                                // true tag. A null ID_TAG7 tag throws NullPointerException here.
                                if(sellType.getTag(ID_TAG7).equals(true)){
                                    setButtonBackground(sellType, mSellBG);
                                    sellType.setEnabled(true);
                                    setButtonBackground(buyType, mBuyBG);
                                    buyType.setEnabled(true);
                                }
                            }

                        }else if(mSelectedPair.get(OrderSide.B) != null && mIsOppositeItemSelected){
                            MultiOptionSelector.SelectedItem mSelectedItem = mSelectedPair.get(OrderSide.B);
                            String colID = mSelectedItem.mMonthId;
                            boolean btnIsShortPeriod = mSelectedItem.mIsShotPeriod;
                            if(buyType.getTag(ID_TAG1).equals(colID)) {
                                setButtonBackground(buyType, mBuyBG);
                                buyType.setEnabled(true);
                            }
                            if(sellType.getTag(ID_TAG1).equals(colID)) {
                                setButtonBackground(sellType, mSellBG);
                                sellType.setEnabled(true);
                            }
                            if(btnIsShortPeriod) {
                                setButtonBackground(buyType, mBuyBG);
                                buyType.setEnabled(true);
                                setButtonBackground(sellType, mSellBG);
                                sellType.setEnabled(true);
                            }else{
                                //根據flag_7來開啟月份
                                if(buyType.getTag(ID_TAG1).equals(colID)) {
                                    setButtonBackground(buyType, mBuyBG);
                                    buyType.setEnabled(true);
                                }
                                if(sellType.getTag(ID_TAG1).equals(colID)) {
                                    setButtonBackground(sellType, mSellBG);
                                    sellType.setEnabled(true);
                                }
                                if(sellType.getTag(ID_TAG7).equals(true)){
                                    setButtonBackground(sellType, mSellBG);
                                    sellType.setEnabled(true);
                                    setButtonBackground(buyType, mBuyBG);
                                    buyType.setEnabled(true);
                                }
                            }
                        }else if(mSelectedPair.get(OrderSide.B) != null && !mIsDoubleBuy){
                            final String colID = mSelectedPair.get(OrderSide.B).mMonthId;
                            if(buyType.getTag(ID_TAG1).equals(mSelectMonthID)) {
                                setButtonBackground(buyType, mBuyBG);
                                buyType.setEnabled(true);
                                setButtonBackground(sellType, mSellBG);
                                sellType.setEnabled(true);
                            }else if(!buyType.getTag(ID_TAG1).equals(mSelectMonthID)){
                                setButtonBackground(buyType, mBuyDisableBG);
                                buyType.setEnabled(false);
                                setButtonBackground(sellType, mSellDisableBG);
                                sellType.setEnabled(false);
                            }
                        }
                    }
                }else{ /************Sell************/
                    // The sell half mirrors the buy half with the buttons' roles swapped.
                    if((null != sellType.getTag(ID_TAG1)) && (null != buyType.getTag(ID_TAG1)) && !mSelectButtonIsChecked){  //若沒有選商品
                        // No buy partner and no opposite item. The ifs follow a closing brace on
                        // the same line, so each is tested on its own. Example with M/100
                        // selected: M/100 keeps sell and disables buy; M/105 disables sell and
                        // leaves buy; N/100 disables sell and enables buy; N/105 disables both.
                        if(mSelectedPair.get(OrderSide.B) == null && !mIsOppositeItemSelected){
                            if(sellType.getTag(ID_TAG1).toString().equals(mSelectMonthID) &&
                                    !sellType.getTag(ID_TAG2).toString().equals(mSelectExercise)) {
                                setButtonBackground(sellType, mSellDisableBG);
                                sellType.setEnabled(false);
                            }if(buyType.getTag(ID_TAG1).toString().equals(mSelectMonthID) &&
                                    buyType.getTag(ID_TAG2).toString().equals(mSelectExercise)) {
                                setButtonBackground(buyType, mBuyDisableBG);
                                buyType.setEnabled(false);
                            }if(!sellType.getTag(ID_TAG1).toString().equals(mSelectMonthID)) {
                                setButtonBackground(sellType, mSellDisableBG);
                                sellType.setEnabled(false);
                            }if(!buyType.getTag(ID_TAG1).toString().equals(mSelectMonthID) &&
                                    !buyType.getTag(ID_TAG2).toString().equals(mSelectExercise)){
                                setButtonBackground(buyType, mBuyDisableBG);
                                buyType.setEnabled(false);
                            }if(!buyType.getTag(ID_TAG1).toString().equals(mSelectMonthID) &&
                                    buyType.getTag(ID_TAG2).toString().equals(mSelectExercise)){
                                setButtonBackground(buyType, mBuyBG);
                                buyType.setEnabled(true);
                            }
                        }else if(mSelectedPair.get(OrderSide.B) != null && !mIsOppositeItemSelected){
                            final String rowID = mSelectedPair.get(OrderSide.B).mExercise;
                            if(sellType.getTag(ID_TAG1).equals(mSelectMonthID) && !sellType.getTag(ID_TAG2).equals(mSelectExercise)) {
                                setButtonBackground(sellType, mSellDisableBG);
                                sellType.setEnabled(false);
                            }else if(!sellType.getTag(ID_TAG1).equals(mSelectMonthID) && sellType.getTag(ID_TAG2).equals(rowID)) {
                                setButtonBackground(sellType, mSellDisableBG);
                                sellType.setEnabled(false);
                            }else if(!sellType.getTag(ID_TAG1).equals(mSelectMonthID) && !sellType.getTag(ID_TAG2).equals(rowID)) {
                                setButtonBackground(sellType, mSellDisableBG);
                                sellType.setEnabled(false);
                            }
                        }else if(mSelectedPair.get(OrderSide.B) != null && mIsOppositeItemSelected){
                            if(sellType.getTag(ID_TAG1).equals(mSelectMonthID) && !sellType.getTag(ID_TAG2).equals(mSelectExercise)) {
                                setButtonBackground(sellType, mSellDisableBG);
                                sellType.setEnabled(false);
                                setButtonBackground(buyType, mBuyDisableBG);
                                buyType.setEnabled(false);
                            }else if(sellType.getTag(ID_TAG1).equals(mSelectMonthID) && sellType.getTag(ID_TAG2).equals(mSelectExercise)) {
                                setButtonBackground(buyType, mBuyDisableBG);
                                buyType.setEnabled(false);
                            }else if(!sellType.getTag(ID_TAG1).equals(mSelectMonthID)) {
                                setButtonBackground(sellType, mSellDisableBG);
                                sellType.setEnabled(false);
                                setButtonBackground(buyType, mBuyDisableBG);
                                buyType.setEnabled(false);
                            }
                        }else if(mIsDoubleSell){ /*若有選過，就設定點選的box背景，然後disable該row值*/
                            final String rowID = mDoublePair.get(1).mExercise;
                            // Outcome: cells outside the selected month lose both buttons, and
                            // cells in the selected month at another exercise lose both. The
                            // remaining cell loses only buy, and that last test reads the buy
                            // button's own tags.
                            if(!sellType.getTag(ID_TAG1).equals(mSelectMonthID)) {
                                setButtonBackground(buyType, mBuyDisableBG);
                                buyType.setEnabled(false);
                                setButtonBackground(sellType, mSellDisableBG);
                                sellType.setEnabled(false);
                            }else if(sellType.getTag(ID_TAG1).equals(mSelectMonthID) && !sellType.getTag(ID_TAG2).equals(rowID)) {
                                setButtonBackground(buyType, mBuyDisableBG);
                                buyType.setEnabled(false);
                                setButtonBackground(sellType, mSellDisableBG);
                                sellType.setEnabled(false);
                            }else if(buyType.getTag(ID_TAG1).equals(mSelectMonthID) && buyType.getTag(ID_TAG2).equals(rowID)) {
                                setButtonBackground(buyType, mBuyDisableBG);
                                buyType.setEnabled(false);
                            }
                        }
                    }else if((null != sellType.getTag(ID_TAG1)) && (null != buyType.getTag(ID_TAG1)) && mSelectButtonIsChecked){
                        // Sell half, item checked, buy partner stored, no opposite item. The cross
                        // rule is applied to sell buttons only. Example with partner at M/100:
                        // sell M/105 enabled, M/100 disabled, N/100 enabled, N/105 disabled.
                        if(mSelectedPair.get(OrderSide.B) != null && !mIsOppositeItemSelected) {
                            //若有選了，就設定點選的box背景，然後disable該row與col值
                            MultiOptionSelector.SelectedItem mSelectedItem = mSelectedPair.get(OrderSide.B);
                            String colID = mSelectedItem.mMonthId;
                            String rowID = mSelectedItem.mExercise;
                            if(sellType.getTag(ID_TAG1).equals(colID) && !sellType.getTag(ID_TAG2).equals(rowID)) {
                                setButtonBackground(sellType, mSellBG);
                                sellType.setEnabled(true);
                            } else if(sellType.getTag(ID_TAG1).equals(colID) && sellType.getTag(ID_TAG2).equals(rowID)) {
                                setButtonBackground(sellType, mSellDisableBG);
                                sellType.setEnabled(false);
                            } else if(!sellType.getTag(ID_TAG1).equals(colID) && sellType.getTag(ID_TAG2).equals(rowID)) {
                                setButtonBackground(sellType, mSellBG);
                                sellType.setEnabled(true);
                            }else if(!sellType.getTag(ID_TAG1).equals(colID) && !sellType.getTag(ID_TAG2).equals(rowID)) {
                                setButtonBackground(sellType, mSellDisableBG);
                                sellType.setEnabled(false);
                            }
                        }else if(mSelectedPair.get(OrderSide.S) != null && !mIsDoubleSell){
                            final String colID = mSelectedPair.get(OrderSide.S).mMonthId;
                            if(buyType.getTag(ID_TAG1).equals(colID)) {
                                setButtonBackground(buyType, mBuyBG);
                                buyType.setEnabled(true);
                                setButtonBackground(sellType, mSellBG);
                                sellType.setEnabled(true);
                            }else if(!buyType.getTag(ID_TAG1).equals(colID)){
                                setButtonBackground(buyType, mBuyDisableBG);
                                buyType.setEnabled(false);
                                setButtonBackground(sellType, mSellDisableBG);
                                sellType.setEnabled(false);
                            }
                        }else if(mSelectedPair.get(OrderSide.B) != null && mIsOppositeItemSelected){
                            MultiOptionSelector.SelectedItem mSelectedItem = mSelectedPair.get(OrderSide.B);
                            String colID = mSelectedItem.mMonthId;
                            boolean btnIsShortPeriod = mSelectedItem.mIsShotPeriod;
                            if(buyType.getTag(ID_TAG1).equals(colID)) {
                                setButtonBackground(buyType, mBuyBG);
                                buyType.setEnabled(true);
                                setButtonBackground(sellType, mSellBG);
                                sellType.setEnabled(true);
                            }else if(!buyType.getTag(ID_TAG1).equals(colID)){
                                setButtonBackground(buyType, mBuyDisableBG);
                                buyType.setEnabled(false);
                                setButtonBackground(sellType, mSellDisableBG);
                                sellType.setEnabled(false);
                            }
                            // A short-period partner reopens every cell, overriding the month test
                            // just above.
                            if(btnIsShortPeriod) {
                                setButtonBackground(buyType, mBuyBG);
                                buyType.setEnabled(true);
                                setButtonBackground(sellType, mSellBG);
                                sellType.setEnabled(true);
                            }else{
                                //根據flag_7來開啟月份
                                if(buyType.getTag(ID_TAG1).equals(colID)) {
                                    setButtonBackground(buyType, mBuyBG);
                                    buyType.setEnabled(true);
                                }
                                if(sellType.getTag(ID_TAG1).equals(colID)) {
                                    setButtonBackground(sellType, mSellBG);
                                    sellType.setEnabled(true);
                                }
                                // Cells outside the partner's month reopen only when the sell
                                // button carries ID_TAG7 Boolean true.
                                if(sellType.getTag(ID_TAG7).equals(true)){
                                    setButtonBackground(sellType, mSellBG);
                                    sellType.setEnabled(true);
                                    setButtonBackground(buyType, mBuyBG);
                                    buyType.setEnabled(true);
                                }
                            }

                        }else{
                            // Any other combination, including no partner at all, enables every
                            // button.
                            setButtonBackground(buyType, mBuyBG);
                            buyType.setEnabled(true);
                            setButtonBackground(sellType, mSellBG);
                            sellType.setEnabled(true);
                        }

                        // A separate if after the chain, so it runs whichever branch above was
                        // taken and its writes replace theirs for this cell. Net rule around the
                        // sell partner's month: enabled in that month, in every cell when the
                        // partner is short period, or where the sell button's ID_TAG7 is Boolean
                        // true. All other cells are disabled.
                        if(mSelectedPair.get(OrderSide.S) != null && mIsOppositeItemSelected){
                            MultiOptionSelector.SelectedItem mSelectedItem = mSelectedPair.get(OrderSide.S);
                            String colID = mSelectedItem.mMonthId;
                            boolean btnIsShortPeriod = mSelectedItem.mIsShotPeriod;
                            if(buyType.getTag(ID_TAG1).equals(colID)) {
                                setButtonBackground(buyType, mBuyBG);
                                buyType.setEnabled(true);
                                setButtonBackground(sellType, mSellBG);
                                sellType.setEnabled(true);
                            }else if(!buyType.getTag(ID_TAG1).equals(colID)){
                                setButtonBackground(buyType, mBuyDisableBG);
                                buyType.setEnabled(false);
                                setButtonBackground(sellType, mSellDisableBG);
                                sellType.setEnabled(false);
                            }
                            if(btnIsShortPeriod) {
                                setButtonBackground(buyType, mBuyBG);
                                buyType.setEnabled(true);
                                setButtonBackground(sellType, mSellBG);
                                sellType.setEnabled(true);
                            }else{
                                //根據flag_7來開啟月份
                                if(buyType.getTag(ID_TAG1).equals(colID)) {
                                    setButtonBackground(buyType, mBuyBG);
                                    buyType.setEnabled(true);
                                }
                                if(sellType.getTag(ID_TAG1).equals(colID)) {
                                    setButtonBackground(sellType, mSellBG);
                                    sellType.setEnabled(true);
                                }
                                if(sellType.getTag(ID_TAG7).equals(true)){
                                    setButtonBackground(sellType, mSellBG);
                                    sellType.setEnabled(true);
                                    setButtonBackground(buyType, mBuyBG);
                                    buyType.setEnabled(true);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

	/**
	 * Restyles each cell of mOppositeTable and returns at once when no strategy data is set. The
	 * outer split is on mIsOppositeItemSelected. Each half then branches per cell on isShotPeriod
	 * and on checked, using the partners in mSelectedPair and the double flags from the shared
	 * data. As in clear, a cell lacking ID_TAG1 on either button is skipped, and buttons no branch
	 * reaches keep their earlier state.
	 */
	private void updateOppositeTable(String mSelectColId, String mSelectRowId, boolean checked, TableLayout mOppositeTable,
                                     boolean mIsOppositeItemSelected, boolean isShotPeriod) {
        if(mSelectOptionStrategyData == null){
            return;
        }
        logger.debug("handleLeftTableWhenRightTableItemClick monthId :  " + mSelectColId + " isChecked: " + checked + " isShotPeriod " + isShotPeriod);

        // Rows come from the opposite table's own children. Columns again come from the month
        // list, so the opposite table needs one cell per month as well.
        final int rowCount = mOppositeTable.getChildCount();
        final int colCount = mSelectOptionStrategyData.mMonthList.size();
        // Read fresh from the shared data, not taken as parameters, so it is the same map clear is
        // working from.
        Map<OrderSide, MultiOptionSelector.SelectedItem> mSelectedPair = mSelectOptionStrategyData.mSelectedPair;
        boolean mIsDoubleBuy = mSelectOptionStrategyData.mIsDoubleBuy;
        boolean mIsDoubleSell = mSelectOptionStrategyData.mIsDoubleSell;

        // Opposite item not selected: decisions use the passed month and, when checked, the month
        // and short-period flag of whichever single partner is stored.
        if(!mIsOppositeItemSelected) {
            for (int r = 0; r < rowCount; r++) {
                final TableRow tablerow = (TableRow) mOppositeTable.getChildAt(r);
                //從左至右更新同一個row
                for (int c = 0; c < colCount; c++) {
                    final LinearLayout lin = (LinearLayout) tablerow.getChildAt(c);
                    ImageButton buyType = (ImageButton) lin.getChildAt(0);     //買進
                    ImageButton sellType = (ImageButton) lin.getChildAt(1);   //賣出
                    logger.debug("handleOppositeTable, buyBtn.getTag(ID_TAG1)={}, sellBtn.getTag(ID_TAG1)={}, isShotPeriod={}",
                            buyType.getTag(ID_TAG1), sellType.getTag(ID_TAG1), isShotPeriod);
                    // Not short period. All four ID_TAG7 tests in the unchecked case below read
                    // the buy button's tag, also when deciding the sell button.
                    if ((null != buyType.getTag(ID_TAG1)) && (null != sellType.getTag(ID_TAG1)) && !isShotPeriod) {
                        logger.debug("handleOppositeTable #1, isChecked={}, buyBtn.getTag(ID_TAG1)={}, buyBtn.getTag(ID_TAG7)={}",
                                checked, buyType.getTag(ID_TAG1), buyType.getTag(ID_TAG7));
                        if (!checked) {  //checked:false 執行=>是沒選商品，一一檢查
                            /*****************************代表總長月 (flag7)********************************/
                            if((!buyType.getTag(ID_TAG1).toString().equals(mSelectColId)) && (buyType.getTag(ID_TAG7).equals(false))){ //非月份 且 沒有總長月
                                setButtonBackground(buyType, mBuyDisableBG);
                                buyType.setEnabled(false);
                            }
                            if(!sellType.getTag(ID_TAG1).toString().equals(mSelectColId) &&
                                    (buyType.getTag(ID_TAG7).equals(false))){
                                setButtonBackground(sellType, mSellDisableBG);
                                sellType.setEnabled(false);
                            }
                            if(!buyType.getTag(ID_TAG1).toString().equals(mSelectColId) && (buyType.getTag(ID_TAG7).equals(true))){ //非月份 且 有總長月
                                setButtonBackground(buyType, mBuyBG);
                                buyType.setEnabled(true);
                            }
                            if(!sellType.getTag(ID_TAG1).toString().equals(mSelectColId) && (buyType.getTag(ID_TAG7).equals(true))){
                                setButtonBackground(sellType, mSellBG);
                                sellType.setEnabled(true);
                            }
                            /*****************************代表總長月 (flag7)********************************/

                            if(mSelectedPair.get(OrderSide.B) != null && mSelectedPair.get(OrderSide.S) != null){
                                setButtonBackground(buyType, mBuyDisableBG);
                                buyType.setEnabled(false);
                                setButtonBackground(sellType, mSellDisableBG);
                                sellType.setEnabled(false);
                            }
                        } else {
                            // Checked with only a buy partner stored. If the partner is not short
                            // period, cells in its month are enabled and all others disabled. A
                            // short-period partner enables every cell.
                            if(mSelectedPair.get(OrderSide.B) != null && mSelectedPair.get(OrderSide.S) == null){
                                MultiOptionSelector.SelectedItem mSelectedItem = mSelectedPair.get(OrderSide.B);
                                String selectedBuyColId = mSelectedItem.mMonthId;
                                boolean isSelectedBuyShotPeriod = mSelectedItem.mIsShotPeriod;
                                if (buyType.getTag(ID_TAG1).equals(selectedBuyColId) &&
                                        !isSelectedBuyShotPeriod) {
                                    setButtonBackground(buyType, mBuyBG);
                                    buyType.setEnabled(true);
                                    setButtonBackground(sellType, mSellBG);
                                    sellType.setEnabled(true);
                                } else if (!buyType.getTag(ID_TAG1).equals(selectedBuyColId) &&
                                        !isSelectedBuyShotPeriod) {
                                    setButtonBackground(buyType, mBuyDisableBG);
                                    buyType.setEnabled(false);
                                    setButtonBackground(sellType, mSellDisableBG);
                                    sellType.setEnabled(false);
                                }else{
                                    setButtonBackground(buyType, mBuyBG);
                                    buyType.setEnabled(true);
                                    setButtonBackground(sellType, mSellBG);
                                    sellType.setEnabled(true);
                                }
                            }else if(mSelectedPair.get(OrderSide.B) == null && mSelectedPair.get(OrderSide.S) != null){
                                final MultiOptionSelector.SelectedItem mSelectedItem = mSelectedPair.get(OrderSide.S);
                                final String selectedSellColId = mSelectedItem.mMonthId;
                                final boolean isSelectedSellShotPeriod = mSelectedItem.mIsShotPeriod;
                                if (buyType.getTag(ID_TAG1).equals(selectedSellColId) &&
                                        !isSelectedSellShotPeriod) {
                                    setButtonBackground(buyType, mBuyBG);
                                    buyType.setEnabled(true);
                                    setButtonBackground(sellType, mSellBG);
                                    sellType.setEnabled(true);
                                } else if (!buyType.getTag(ID_TAG1).equals(selectedSellColId) &&
                                        !isSelectedSellShotPeriod) {
                                    setButtonBackground(buyType, mBuyDisableBG);
                                    buyType.setEnabled(false);
                                    setButtonBackground(sellType, mSellDisableBG);
                                    sellType.setEnabled(false);
                                }else{
                                    setButtonBackground(buyType, mBuyBG);
                                    buyType.setEnabled(true);
                                    setButtonBackground(sellType, mSellBG);
                                    sellType.setEnabled(true);
                                }
                            }else{
                                // Neither side stored, or both: every cell is enabled.
                                setButtonBackground(buyType, mBuyBG);
                                buyType.setEnabled(true);
                                setButtonBackground(sellType, mSellBG);
                                sellType.setEnabled(true);
                            }
                        }
                    }else if((null != buyType.getTag(ID_TAG1)) && (null != sellType.getTag(ID_TAG1)) && isShotPeriod){
                        logger.debug("handleOppositeTable #2, isChecked={}, buyBtn.getTag(ID_TAG1)={}, buyBtn.getTag(ID_TAG7)={}",
                                checked, buyType.getTag(ID_TAG1), buyType.getTag(ID_TAG7));
                        // Short period, unchecked. Only a full pair changes anything, disabling
                        // every cell; otherwise cells keep their state.
                        if (!checked) {
                            if(mSelectedPair.get(OrderSide.B) != null && mSelectedPair.get(OrderSide.S) != null){
                                setButtonBackground(buyType, mBuyDisableBG);
                                buyType.setEnabled(false);
                                setButtonBackground(sellType, mSellDisableBG);
                                sellType.setEnabled(false);
                            }
                        } else {
                            // Checked. Every cell is first reset to enabled, so the tests below
                            // mostly decide what to disable.
                            setButtonBackground(buyType, mBuyBG);
                            buyType.setEnabled(true);
                            setButtonBackground(sellType, mSellBG);
                            sellType.setEnabled(true);
                            if(mSelectedPair.get(OrderSide.B) != null && mSelectedPair.get(OrderSide.S) == null){
                                MultiOptionSelector.SelectedItem mSelectedItem = mSelectedPair.get(OrderSide.B);
                                String selectedBuyColId = mSelectedItem.mMonthId;
                                boolean isSelectedBuyShotPeriod = mSelectedItem.mIsShotPeriod;
                                // Buy-only partner, not short period. Net effect: cells outside
                                // its month whose buy ID_TAG7 is Boolean false are disabled, and
                                // every other cell stays enabled. Example with the partner in M: a
                                // cell in N with flag false is disabled, a cell in N with true
                                // stays enabled, and cells in M stay enabled.
                                if(!isSelectedBuyShotPeriod) {
                                    /*****************************代表總長月 (flag7)********************************/
                                    if((!buyType.getTag(ID_TAG1).toString().equals(selectedBuyColId)) && (buyType.getTag(ID_TAG7).equals(false))){ //非月份 且 沒有總長月
                                        setButtonBackground(buyType, mBuyDisableBG);
                                        buyType.setEnabled(false);
                                        setButtonBackground(sellType, mSellDisableBG);
                                        sellType.setEnabled(false);
                                    }
                                    if((!buyType.getTag(ID_TAG1).toString().equals(selectedBuyColId)) && (buyType.getTag(ID_TAG7).equals(true))){ //非月份 且 有總長月
                                        setButtonBackground(buyType, mBuyBG);
                                        buyType.setEnabled(true);
                                        setButtonBackground(sellType, mSellBG);
                                        sellType.setEnabled(true);
                                    }
                                    if((buyType.getTag(ID_TAG1).toString().equals(selectedBuyColId)) && (buyType.getTag(ID_TAG7).equals(false))){
                                        setButtonBackground(buyType, mBuyBG);
                                        buyType.setEnabled(true);
                                        setButtonBackground(sellType, mSellBG);
                                        sellType.setEnabled(true);
                                    }
                                    /*****************************代表總長月 (flag7)********************************/
                                }else{
                                    // A short-period buy partner leaves every cell enabled.
                                    setButtonBackground(buyType, mBuyBG);
                                    buyType.setEnabled(true);
                                    setButtonBackground(sellType, mSellBG);
                                    sellType.setEnabled(true);
                                }

                            }
                            // A separate if, but its condition excludes the buy-only case above,
                            // so at most one of the two runs for a cell. It applies the same rule
                            // around the sell partner's month.
                            if(mSelectedPair.get(OrderSide.B) == null && mSelectedPair.get(OrderSide.S) != null){
                                MultiOptionSelector.SelectedItem mSelectedItem = mSelectedPair.get(OrderSide.S);
                                String selectedSellColId = mSelectedItem.mMonthId;
                                boolean isSelectedBuyShotPeriod = mSelectedItem.mIsShotPeriod;
                                if(!isSelectedBuyShotPeriod) {
                                    /*****************************代表總長月 (flag7)********************************/
                                    if((!buyType.getTag(ID_TAG1).toString().equals(selectedSellColId)) && (buyType.getTag(ID_TAG7).equals(false))){ //非月份 且 沒有總長月
                                        setButtonBackground(buyType, mBuyDisableBG);
                                        buyType.setEnabled(false);
                                        setButtonBackground(sellType, mSellDisableBG);
                                        sellType.setEnabled(false);
                                    }
                                    if((!buyType.getTag(ID_TAG1).toString().equals(selectedSellColId)) && (buyType.getTag(ID_TAG7).equals(true))){ //非月份 且 有總長月
                                        setButtonBackground(buyType, mBuyBG);
                                        buyType.setEnabled(true);
                                        setButtonBackground(sellType, mSellBG);
                                        sellType.setEnabled(true);
                                    }
                                    if((buyType.getTag(ID_TAG1).toString().equals(selectedSellColId)) && (buyType.getTag(ID_TAG7).equals(false))){
                                        setButtonBackground(buyType, mBuyBG);
                                        buyType.setEnabled(true);
                                        setButtonBackground(sellType, mSellBG);
                                        sellType.setEnabled(true);
                                    }
                                    /*****************************代表總長月 (flag7)********************************/
                                }else{
                                    setButtonBackground(buyType, mBuyBG);
                                    buyType.setEnabled(true);
                                    setButtonBackground(sellType, mSellBG);
                                    sellType.setEnabled(true);
                                }
                            }
                        }
                    }
                }
            }
        }else{
            // Opposite item selected: decisions rest on each button's own ID_TAG5 and ID_TAG7 tags
            // and on the partners' month and exercise, not on the passed month.
            for (int r = 0; r < rowCount; r++) {
                final TableRow tablerow = (TableRow) mOppositeTable.getChildAt(r);
                //從左至右更新同一個row
                for (int c = 0; c < colCount; c++) {
                    final LinearLayout lin = (LinearLayout) tablerow.getChildAt(c);
                    ImageButton buyType = (ImageButton) lin.getChildAt(0);     //買進
                    ImageButton sellType = (ImageButton) lin.getChildAt(1);   //賣出
                    if ((null != buyType.getTag(ID_TAG1)) && (null != sellType.getTag(ID_TAG1)) && !isShotPeriod) {
                        // Not checked. With double buy, double sell, or a full pair and neither
                        // double flag, every button whose own ID_TAG5 is Boolean false is
                        // disabled. Buttons with true, and all buttons when none of these hold,
                        // keep their state. The checks can overlap, but each only disables, so
                        // running more than one gives the same result.
                        if (!checked) {
                            if(mIsDoubleBuy){
                                if(sellType.getTag(ID_TAG5).equals(false)){
                                    setButtonBackground(sellType, mSellDisableBG);
                                    sellType.setEnabled(false);
                                }
                                if(buyType.getTag(ID_TAG5).equals(false)){
                                    setButtonBackground(buyType, mBuyDisableBG);
                                    buyType.setEnabled(false);
                                }
                            }
                            if(mIsDoubleSell){
                                if(sellType.getTag(ID_TAG5).equals(false)){
                                    setButtonBackground(sellType, mSellDisableBG);
                                    sellType.setEnabled(false);
                                }
                                if(buyType.getTag(ID_TAG5).equals(false)){
                                    setButtonBackground(buyType, mBuyDisableBG);
                                    buyType.setEnabled(false);
                                }
                            }
                            if(mSelectedPair.get(OrderSide.B) != null && mSelectedPair.get(OrderSide.S) != null && !mIsDoubleBuy && !mIsDoubleSell ){
                                if(buyType.getTag(ID_TAG5).equals(false)){
                                    setButtonBackground(buyType, mBuyDisableBG);
                                    buyType.setEnabled(false);
                                }
                                if(sellType.getTag(ID_TAG5).equals(false)){
                                    setButtonBackground(sellType, mSellDisableBG);
                                    sellType.setEnabled(false);
                                }
                            }
                        }else{
                            // Checked, sell partner stored without double sell. Buy buttons on the
                            // partner's row or column, except in its own cell, are enabled.
                            // Nothing in this block disables a button.
                            if(mSelectedPair.get(OrderSide.S) != null && !mIsDoubleSell){
                                MultiOptionSelector.SelectedItem mSelectedItem = mSelectedPair.get(OrderSide.S);
                                String colID = mSelectedItem.mMonthId;
                                String rowID = mSelectedItem.mExercise;
                                boolean isSellShotPeriod = mSelectedItem.mIsShotPeriod;
                                if(buyType.getTag(ID_TAG1).equals(colID) && !buyType.getTag(ID_TAG2).equals(rowID)) {
                                    setButtonBackground(buyType, mBuyBG);
                                    buyType.setEnabled(true);
                                }else if(!buyType.getTag(ID_TAG1).equals(colID) && buyType.getTag(ID_TAG2).equals(rowID)) {
                                    setButtonBackground(buyType, mBuyBG);
                                    buyType.setEnabled(true);
                                }
                                // A short-period partner repeats the cross test. Otherwise any buy
                                // or sell button whose own ID_TAG7 is Boolean true is also
                                // enabled. Example with a partner at N/100 that is not short
                                // period: buy at N/105 and M/100 opens, while buy at M/105 opens
                                // only if its ID_TAG7 is true.
                                if(isSellShotPeriod){
                                    if(buyType.getTag(ID_TAG1).equals(colID) && !buyType.getTag(ID_TAG2).equals(rowID)) {
                                        setButtonBackground(buyType, mBuyBG);
                                        buyType.setEnabled(true);
                                    }else if(!buyType.getTag(ID_TAG1).equals(colID) && buyType.getTag(ID_TAG2).equals(rowID)) {
                                        setButtonBackground(buyType, mBuyBG);
                                        buyType.setEnabled(true);
                                    }
                                }else{
                                    //根據flag_7來開啟週月月
                                    if(buyType.getTag(ID_TAG7).equals(true)){
                                        setButtonBackground(buyType, mBuyBG);
                                        buyType.setEnabled(true);
                                    }
                                    if(sellType.getTag(ID_TAG7).equals(true)){
                                        setButtonBackground(sellType, mSellBG);
                                        sellType.setEnabled(true);
                                    }
                                }
                            }
                            // The buy-partner block runs after the sell-partner block, and both
                            // can touch the same cell; since each only enables, their order does
                            // not change the result. Here the cross test is applied to sell
                            // buttons around the buy partner.
                            if(mSelectedPair.get(OrderSide.B) != null && !mIsDoubleBuy){
                                MultiOptionSelector.SelectedItem mSelectedItem = mSelectedPair.get(OrderSide.B);
                                String colID = mSelectedItem.mMonthId;
                                String rowID = mSelectedItem.mExercise;
                                boolean isBuyShotPeriod = mSelectedItem.mIsShotPeriod;
                                if(sellType.getTag(ID_TAG1).equals(colID) && !sellType.getTag(ID_TAG2).equals(rowID)) {
                                    setButtonBackground(sellType, mSellBG);
                                    sellType.setEnabled(true);
                                }else if(!sellType.getTag(ID_TAG1).equals(colID) && sellType.getTag(ID_TAG2).equals(rowID)) {
                                    setButtonBackground(sellType, mSellBG);
                                    sellType.setEnabled(true);
                                }
                                if(isBuyShotPeriod){
                                    if(sellType.getTag(ID_TAG1).equals(colID) && !sellType.getTag(ID_TAG2).equals(rowID)) {
                                        setButtonBackground(sellType, mSellBG);
                                        sellType.setEnabled(true);
                                    }else if(!buyType.getTag(ID_TAG1).equals(colID) && sellType.getTag(ID_TAG2).equals(rowID)) {
                                        setButtonBackground(sellType, mSellBG);
                                        sellType.setEnabled(true);
                                    }
                                }else{
                                    //根據flag_7來開啟週月月
                                    if(buyType.getTag(ID_TAG7).equals(true)){
                                        setButtonBackground(buyType, mBuyBG);
                                        buyType.setEnabled(true);
                                    }
                                    if(sellType.getTag(ID_TAG7).equals(true)){
                                        setButtonBackground(sellType, mSellBG);
                                        sellType.setEnabled(true);
                                    }
                                }
                            }
                        }
                    }else if((null != buyType.getTag(ID_TAG1)) && (null != sellType.getTag(ID_TAG1)) && isShotPeriod){
                        // Short period, unchecked. ID_TAG5-false buttons are disabled when a
                        // double flag is set, or when either side has a partner and neither double
                        // flag is set. Other buttons keep their state.
                        if (!checked) {
                            if(mIsDoubleBuy){
                                if(sellType.getTag(ID_TAG5).equals(false)){
                                    setButtonBackground(sellType, mSellDisableBG);
                                    sellType.setEnabled(false);
                                }
                                if(buyType.getTag(ID_TAG5).equals(false)){
                                    setButtonBackground(buyType, mBuyDisableBG);
                                    buyType.setEnabled(false);
                                }
                            }
                            if(mIsDoubleSell){
                                if(sellType.getTag(ID_TAG5).equals(false)){
                                    setButtonBackground(sellType, mSellDisableBG);
                                    sellType.setEnabled(false);
                                }
                                if(buyType.getTag(ID_TAG5).equals(false)){
                                    setButtonBackground(buyType, mBuyDisableBG);
                                    buyType.setEnabled(false);
                                }
                            }
                            if(mSelectedPair.get(OrderSide.S) != null && !mIsDoubleSell && !mIsDoubleBuy){
                                if(buyType.getTag(ID_TAG5).equals(false)){
                                    setButtonBackground(buyType, mBuyDisableBG);
                                    buyType.setEnabled(false);
                                }
                                if(sellType.getTag(ID_TAG5).equals(false)){
                                    setButtonBackground(sellType, mSellDisableBG);
                                    sellType.setEnabled(false);
                                }
                            }
                            if(mSelectedPair.get(OrderSide.B) != null && !mIsDoubleSell && !mIsDoubleBuy){
                                if(buyType.getTag(ID_TAG5).equals(false)){
                                    setButtonBackground(buyType, mBuyDisableBG);
                                    buyType.setEnabled(false);
                                }
                                if(sellType.getTag(ID_TAG5).equals(false)){
                                    setButtonBackground(sellType, mSellDisableBG);
                                    sellType.setEnabled(false);
                                }
                            }
                        }else{
                            // Checked, sell partner stored, both double flags clear, unlike the
                            // longer-period branch, which tests only one flag per side. Buy
                            // buttons on the partner's cross, except in its own cell, are enabled.
                            // The two sub-branches differ only in if versus else-if. Their
                            // conditions cannot both hold, since one needs the month to match and
                            // the other needs it to differ, so they give the same result.
                            if(mSelectedPair.get(OrderSide.S) != null && !mIsDoubleSell && !mIsDoubleBuy){
                                MultiOptionSelector.SelectedItem mSelectedItem = mSelectedPair.get(OrderSide.S);
                                String colID = mSelectedItem.mMonthId;
                                String rowID = mSelectedItem.mExercise;
                                if(mSelectedItem.mIsShotPeriod){
                                    if(buyType.getTag(ID_TAG1).equals(colID) && !buyType.getTag(ID_TAG2).equals(rowID)) {
                                        setButtonBackground(buyType, mBuyBG);
                                        buyType.setEnabled(true);
                                    }
                                    if(!buyType.getTag(ID_TAG1).equals(colID) && buyType.getTag(ID_TAG2).equals(rowID)) {
                                        setButtonBackground(buyType, mBuyBG);
                                        buyType.setEnabled(true);
                                    }
                                }else{
                                    if(buyType.getTag(ID_TAG1).equals(colID) && !buyType.getTag(ID_TAG2).equals(rowID)) {
                                        setButtonBackground(buyType, mBuyBG);
                                        buyType.setEnabled(true);
                                    }else if(!buyType.getTag(ID_TAG1).equals(colID) && buyType.getTag(ID_TAG2).equals(rowID)) {
                                        setButtonBackground(buyType, mBuyBG);
                                        buyType.setEnabled(true);
                                    }
                                }
                            }
                            // Buy partner stored, both double flags clear. Sell buttons in the
                            // partner's month at another exercise are enabled. Nothing here
                            // disables, so cells outside these tests keep their state.
                            if(mSelectedPair.get(OrderSide.B) != null && !mIsDoubleSell && !mIsDoubleBuy){
                                MultiOptionSelector.SelectedItem mSelectedItem = mSelectedPair.get(OrderSide.B);
                                String colID = mSelectedItem.mMonthId;
                                String rowID = mSelectedItem.mExercise;
                                if(mSelectedItem.mIsShotPeriod){
                                    if(sellType.getTag(ID_TAG1).equals(colID) && !sellType.getTag(ID_TAG2).equals(rowID)) {
                                        setButtonBackground(sellType, mSellBG);
                                        sellType.setEnabled(true);
                                    }
                                    if(!buyType.getTag(ID_TAG1).equals(colID) && buyType.getTag(ID_TAG2).equals(rowID)) {
                                        setButtonBackground(sellType, mSellBG);
                                        sellType.setEnabled(true);
                                    }
                                }else{
                                    if(sellType.getTag(ID_TAG1).equals(colID) && !sellType.getTag(ID_TAG2).equals(rowID)) {
                                        setButtonBackground(sellType, mSellBG);
                                        sellType.setEnabled(true);
                                    }else if(!sellType.getTag(ID_TAG1).equals(colID) && sellType.getTag(ID_TAG2).equals(rowID)) {
                                        setButtonBackground(sellType, mSellBG);
                                        sellType.setEnabled(true);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
	}
}
