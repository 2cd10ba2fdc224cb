/*
 * Sets the enabled state and background of option order buttons laid out in table layouts, for a
 * strategy box that applies when the selection's second option type is Call. setStrategyData keeps
 * an OptionTableSnapshot, and refresh reads it to gray out tagged buy buttons in both the call and
 * put tables. clear reads the inherited selection snapshot: it first runs loadBackgrounds over the
 * opposite table, then walks the sell buttons of the selected table. Each cell is a LinearLayout
 * whose child 0 is the buy button and child 1 the sell button, tagged with month ID, strike and a
 * short-period flag. Sell buttons are enabled or disabled by comparing strikes, months and
 * short-period flags against the selected leg.
 */
package com.garnebex.djcoreview.trade.symbolselect.buttonstate;

import android.content.Context;
import android.util.SparseArray;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.garnebex.djcoreview.trade.symbolselect.orderbox.OrderBoxBase;
import com.garnebex.djcoreview.trade.symbolselect.orderbox.OptionTableHolder;
import com.garnebex.djcoreview.trade.symbolselect.orderbox.OptionTableSnapshot;
import com.garnebex.djcoreview.trade.symbolselect.state.SymbolSelection;
import com.garnebex.djcoreview.trade.symbolselect.widget.option.multi.MultiOptionSelector.SelectedItem;
import com.garnebex.djcoreview.trade.symbolselect.widget.option.multi.OptionType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.defaults.TradeUtil;

import java.util.Map;

public class CallOptionStrategy2 extends OrderBoxBase {

    /**
     * Table snapshot taken in setStrategyData; refresh reads its call table, put table and month
     * list, so it must be non-null before refresh runs, and resetState sets it back to null.
     */
    protected OptionTableSnapshot mInitStrategyData;

    public CallOptionStrategy2(Context context) {
        super(context);
    }

    @Override
    public void resetState() {
        super.resetState();
        mInitStrategyData = null;
    }

    @Override
    public void refresh() {
        // Columns are counted from the month list rather than from each row, so every row is
        // expected to hold at least one cell per listed month.
        TableLayout adaptee = mInitStrategyData.mCallTable;
        int row = adaptee.getChildCount();
        int pair = mInitStrategyData.mMonthList.size();

        for (int i = 0; i < row; i++) {
            TableRow tr = (TableRow) adaptee.getChildAt(i);
            for (int p = 0; p < pair; p++) {
                LinearLayout buyLayout = (LinearLayout) tr.getChildAt(p);
                ImageButton buyImgBtn = (ImageButton) buyLayout.getChildAt(0);

                // Only the month tag is checked: every buy button carrying an ID_TAG1 tag is
                // grayed and disabled, and untagged placeholders keep their state. Nothing here
                // re-enables a button, so refresh can only narrow what can be pressed.
                Object buyExercise = buyImgBtn.getTag(ID_TAG1);

                if(buyExercise != null) {
                    setButtonBackground(buyImgBtn, mBuyDisableBG);
                    buyImgBtn.setEnabled(false);
                }
            }
        }

        // Same pass over the put table, so after refresh no tagged buy button in either table is
        // enabled.
        TableLayout adaptee2 = mInitStrategyData.mPutTable;
        int row2 = adaptee2.getChildCount();
        int pair2 = mInitStrategyData.mMonthList.size();

        for (int i = 0; i < row2; i++) {
            TableRow tr = (TableRow) adaptee2.getChildAt(i);
            for (int p = 0; p < pair2; p++) {
                LinearLayout buyLayout = (LinearLayout) tr.getChildAt(p);
                ImageButton buyImgBtn = (ImageButton) buyLayout.getChildAt(0);

                Object buyExercise = buyImgBtn.getTag(ID_TAG1);

                if(buyExercise != null) {
                    setButtonBackground(buyImgBtn, mBuyDisableBG);
                    buyImgBtn.setEnabled(false);
                }
            }
        }
    }

    @Override
    protected void setStrategyData(Object stgyData) {
        super.setStrategyData(stgyData);

        // Other data types still reach the base class but leave mInitStrategyData unchanged,
        // keeping any earlier table snapshot.
        if(stgyData instanceof OptionTableSnapshot)
            mInitStrategyData = (OptionTableSnapshot) stgyData;
    }

    @Override
    public void clear() {
        // Without a selection snapshot no button is touched.
        if(mSelectOptionStrategyData == null) return;

        TableLayout adaptee = mSelectOptionStrategyData.mSelectTable;
        int row = adaptee.getChildCount();
        int pair = mSelectOptionStrategyData.mMonthList.size();

        String selectMonthID = mSelectOptionStrategyData.mSelectMonthID;
        String selectExercise = mSelectOptionStrategyData.mSelectExercise;
        OrderSide selectBS = mSelectOptionStrategyData.mSelectBS;
        boolean isButtonChecked = mSelectOptionStrategyData.mSelectButtonIsChecked;

        Map<OrderSide, SelectedItem> selectedPair = mSelectOptionStrategyData.mSelectedPair;
        SparseArray<SelectedItem> doublePair = mSelectOptionStrategyData.mDoublePair;

        // Runs before the selected-table pass, so the opposite table's sell buttons are updated
        // first; the loop below changes only sell buttons (child 1) of the selected table and
        // never its buy buttons.
        loadBackgrounds();

        for (int i = 0; i < row; i++) {
            TableRow tr = (TableRow) adaptee.getChildAt(i);
            for (int p = 0; p < pair; p++) {
                LinearLayout sellLayout = (LinearLayout) tr.getChildAt(p);
                ImageButton sellImgBtn = (ImageButton) sellLayout.getChildAt(1);

                Object sellMonthID = sellImgBtn.getTag(ID_TAG1);
                Object sellExercise = sellImgBtn.getTag(ID_TAG2);
                Object sellIsShortPeriod = sellImgBtn.getTag(ID_TAG7);

                // Cells with no month tag are placeholders and are skipped.
                if (sellMonthID == null) continue;

                // Strikes are parsed as floats and a non-numeric value becomes 0, so "100" and
                // "100.0" compare equal, and two non-numeric strikes also compare equal as 0.
                float mExercise = TradeUtil.isNumeric(selectExercise) ? Float.parseFloat(selectExercise) : 0;
                float sellOSExercise = TradeUtil.isNumeric(sellExercise != null ? sellExercise.toString() : "") ? Float.parseFloat(sellExercise.toString()) : 0;

                // A missing short-period tag counts as not short.
                boolean isShortPeriod = sellIsShortPeriod != null ? (boolean) sellIsShortPeriod : false;

                // A buy-side selection falls through with no changes; only a sell selection
                // rewrites the sell buttons.
                if(selectBS.equals(OrderSide.S)) {

                    // With no pair and no double selection, an unchecked selection enables only
                    // the sell button in the same month at the same strike and disables all
                    // others; a checked one enables every tagged sell button.
                    if (selectedPair.size() == 0 && doublePair.size() == 0) {
                        if (!isButtonChecked) {
                            if (sellMonthID.equals(selectMonthID)) { //m1
                                //call上賣 履約價相同～不同可以作價差 :按鈕
                                if (sellOSExercise == mExercise) {
                                    setButtonBackground(sellImgBtn, mSellBG);
                                    sellImgBtn.setEnabled(true);
                                } else {
                                    setButtonBackground(sellImgBtn, mSellDisableBG);
                                    sellImgBtn.setEnabled(false);
                                }
                            } else {
                                setButtonBackground(sellImgBtn, mSellDisableBG);
                                sellImgBtn.setEnabled(false);
                            }
                        } else {
                            setButtonBackground(sellImgBtn, mSellBG);
                            sellImgBtn.setEnabled(true);
                        }
                    } else {
                        // Once a pair or double selection exists, an unchecked selection follows
                        // the same same-month, same-strike rule as above.
                        if (!isButtonChecked) {

                            if (sellMonthID.equals(selectMonthID)) { //m1
                                //call上賣 履約價相同～不同可以作價差 :按鈕
                                if (sellOSExercise == mExercise) {
                                    setButtonBackground(sellImgBtn, mSellBG);
                                    sellImgBtn.setEnabled(true);
                                } else {
                                    setButtonBackground(sellImgBtn, mSellDisableBG);
                                    sellImgBtn.setEnabled(false);
                                }
                            } else {
                                setButtonBackground(sellImgBtn, mSellDisableBG);
                                sellImgBtn.setEnabled(false);
                            }
                        } else {
                            // Checked with an existing pair: the sell leg stored in selectedPair
                            // under S (M1) supplies the reference month, short-period flag and
                            // strike, so the map is expected to hold an S entry at this point.
                            SelectedItem item = selectedPair.get(OrderSide.S);
                            //M1 Rule
                            String M1 = item.mMonthId;
                            //M1 近月 M1 最近月不受 M2 最近月影響
                            boolean M1Short = item.mIsShotPeriod;
                            //M1 Exercise
                            String m1ExerciseStr = item.mExercise;
                            float M1Exercise = TradeUtil.isNumeric(m1ExerciseStr) ? Float.parseFloat(m1ExerciseStr) : 0;

                            //同月-遠 不允許 , 近月可以遠期
                            if (!sellMonthID.equals(M1)) {

                                // Across months a cell can only be enabled when its short-period
                                // flag differs from M1's: a short M1 pairs only with non-short
                                // cells and a non-short M1 only with short cells; matching flags
                                // are disabled outright.
                                if(M1Short) {
                                    if(!isShortPeriod) {
                                        // The strike rule depends on which table is being walked:
                                        // on the put table the cell must be strictly below M1's
                                        // strike, on the call table strictly above, and on any
                                        // other table nothing is allowed. Example on the call
                                        // table with M1 at 100: a 105 cell is enabled, 100 and 95
                                        // are disabled.
                                        boolean allowSell =
                                                adaptee == mSelectOptionStrategyData.mPutTable ? (sellOSExercise < M1Exercise) :
                                                (adaptee == mSelectOptionStrategyData.mCallTable && (sellOSExercise > M1Exercise));

                                        if (allowSell) {
                                            setButtonBackground(sellImgBtn, mSellBG);
                                            sellImgBtn.setEnabled(true);
                                        } else {
                                            setButtonBackground(sellImgBtn, mSellDisableBG);
                                            sellImgBtn.setEnabled(false);
                                        }
                                    } else {
                                        setButtonBackground(sellImgBtn, mSellDisableBG);
                                        sellImgBtn.setEnabled(false);
                                    }

                                } else {
                                    if(isShortPeriod) {
                                        boolean allowSell =
                                                adaptee == mSelectOptionStrategyData.mPutTable ? (sellOSExercise < M1Exercise) :
                                                (adaptee == mSelectOptionStrategyData.mCallTable && (sellOSExercise > M1Exercise));

                                        if (allowSell) {
                                            setButtonBackground(sellImgBtn, mSellBG);
                                            sellImgBtn.setEnabled(true);
                                        } else {
                                            setButtonBackground(sellImgBtn, mSellDisableBG);
                                            sellImgBtn.setEnabled(false);
                                        }
                                    } else {
                                        setButtonBackground(sellImgBtn, mSellDisableBG);
                                        sellImgBtn.setEnabled(false);
                                    }
                                }
                            } else {
                                // In M1's own month the short-period flags are not compared and
                                // only the strike rule applies; on the put table with M1 at 100, a
                                // 95 cell is enabled and a 100 cell is not.
                                boolean allowSell =
                                        adaptee == mSelectOptionStrategyData.mPutTable ? (sellOSExercise < M1Exercise) :
                                        (adaptee == mSelectOptionStrategyData.mCallTable && (sellOSExercise > M1Exercise));

                                if (allowSell) {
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
     * Updates the sell buttons (child 1) of the opposite table from the same selection snapshot.
     * Cells not covered by any rule keep their current state, since no branch here resets them.
     */
    private void loadBackgrounds() {
        if(mSelectOptionStrategyData == null) return;

        //貼上 call/put backgrounds
        TableLayout adaptee = mSelectOptionStrategyData.mOppositeTable;
        int row = adaptee.getChildCount();
        int pair = mSelectOptionStrategyData.mMonthList.size();

        String selectMonthID = mSelectOptionStrategyData.mSelectMonthID;
        String selectExercise = mSelectOptionStrategyData.mSelectExercise;
        OrderSide selectBS = mSelectOptionStrategyData.mSelectBS;

        // Short-period flag of the selected leg itself, compared against each cell's flag when the
        // cell is in another month.
        boolean selectIsShotPeriod = mSelectOptionStrategyData.mIsShortPeriod;
        boolean isButtonChecked = mSelectOptionStrategyData.mSelectButtonIsChecked;

        Map<OrderSide, SelectedItem> selectedPair = mSelectOptionStrategyData.mSelectedPair;
        SparseArray<SelectedItem> doublePair = mSelectOptionStrategyData.mDoublePair;

        for (int i = 0; i < row; i++) {
            TableRow tr = (TableRow) adaptee.getChildAt(i);
            for (int p = 0; p < pair; p++) {
                LinearLayout sellLayout = (LinearLayout) tr.getChildAt(p);
                ImageButton sellImgBtn = (ImageButton) sellLayout.getChildAt(1);

                Object sellMonthID = sellImgBtn.getTag(ID_TAG1);
                Object sellExercise = sellImgBtn.getTag(ID_TAG2);
                Object sellIsShortPeriod = sellImgBtn.getTag(ID_TAG7);

                if (sellMonthID == null) continue;

                float mExercise = TradeUtil.isNumeric(selectExercise) ? Float.parseFloat(selectExercise) : 0;
                float sellOSExercise = TradeUtil.isNumeric(sellExercise != null ? sellExercise.toString() : "") ? Float.parseFloat(sellExercise.toString()) : 0;

                boolean isShortPeriod = sellIsShortPeriod != null ? (boolean) sellIsShortPeriod : false;

                // The rule depends on whether the opposite table is the put or the call table; a
                // table that is neither gets no changes. Both branches end with continue, so one
                // cell is handled by at most one of them.
                if(adaptee == mSelectOptionStrategyData.mPutTable) {
                    //sell for put ;賣價差放寬條件
                    if(selectBS.equals(OrderSide.S)) {

                        // With nothing paired yet, only a checked selection acts, enabling every
                        // tagged sell button; an unchecked one leaves the table as it is.
                        if (selectedPair.size() == 0 && doublePair.size() == 0) {
                            if (isButtonChecked) {
                                setButtonBackground(sellImgBtn, mSellBG);
                                sellImgBtn.setEnabled(true);
                            }
                        } else {
                            if(selectedPair.size() > 0) {
                                //S1S2比較
                                if (doublePair.size() != 2 && !isButtonChecked) {

                                    //M1 Rule
                                    if (sellMonthID.equals(selectMonthID)) {
                                        // Same month: enabled only strictly below the selected
                                        // strike, so a selection at 100 allows 95 and disables 100
                                        // and 105.
                                        if (sellOSExercise < mExercise) {
                                            setButtonBackground(sellImgBtn, mSellBG);
                                            sellImgBtn.setEnabled(true);
                                        } else {
                                            setButtonBackground(sellImgBtn, mSellDisableBG);
                                            sellImgBtn.setEnabled(false);
                                        }
                                    } else {

                                        // Other month: the cell's short-period flag must differ
                                        // from the selection's and its strike must still be lower;
                                        // with a short selection at 100, a non-short 95 cell is
                                        // enabled while a short 95 cell is disabled.
                                        if (selectIsShotPeriod) {
                                            if (!isShortPeriod && (sellOSExercise < mExercise)) {
                                                setButtonBackground(sellImgBtn, mSellBG);
                                                sellImgBtn.setEnabled(true);
                                            } else {
                                                setButtonBackground(sellImgBtn, mSellDisableBG);
                                                sellImgBtn.setEnabled(false);
                                            }
                                        } else {
                                            if (isShortPeriod && (sellOSExercise < mExercise)) {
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
                    continue;
                }
                //call
                if(adaptee == mSelectOptionStrategyData.mCallTable) {

                    // The call table mirrors the put rules with the strike test reversed: cells
                    // must be strictly above the selected strike.
                    if(selectBS.equals(OrderSide.S)) {

                        if (selectedPair.size() == 0 && doublePair.size() == 0) {
                            if (isButtonChecked) {
                                setButtonBackground(sellImgBtn, mSellBG);
                                sellImgBtn.setEnabled(true);
                            }
                        } else {
                            if(selectedPair.size() > 0) {
                                //S1S2比較
                                if (doublePair.size() != 2 && !isButtonChecked) {

                                    //M1 Rule
                                    if (sellMonthID.equals(selectMonthID)) {
                                        // A selection at 100 enables 105 and disables 100 and 95
                                        // in the same month.
                                        if (sellOSExercise > mExercise) {
                                            setButtonBackground(sellImgBtn, mSellBG);
                                            sellImgBtn.setEnabled(true);
                                        } else {
                                            setButtonBackground(sellImgBtn, mSellDisableBG);
                                            sellImgBtn.setEnabled(false);
                                        }
                                    } else {

                                        // Short-period flags must differ here as on the put side,
                                        // e.g. a non-short selection at 100 enables only a short
                                        // cell above 100.
                                        if (selectIsShotPeriod) {
                                            if (!isShortPeriod && (sellOSExercise > mExercise)) {
                                                setButtonBackground(sellImgBtn, mSellBG);
                                                sellImgBtn.setEnabled(true);
                                            } else {
                                                setButtonBackground(sellImgBtn, mSellDisableBG);
                                                sellImgBtn.setEnabled(false);
                                            }
                                        } else {
                                            if (isShortPeriod && (sellOSExercise > mExercise)) {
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
                    continue;
                }
            }
        }
    }

    /**
     * 反向鎖
     **/
    @Override
    public boolean matches(SymbolSelection state) {
        // A null state never matches; otherwise the second option type name must equal the Call
        // type's name exactly.
        return (state != null) && state.mSecondCPType.equals(OptionType.Call.getName());
    }
}
