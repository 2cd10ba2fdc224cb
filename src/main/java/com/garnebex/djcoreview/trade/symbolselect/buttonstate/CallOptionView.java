/*
 * Sets which buy and sell buttons of an option table can be pressed, based on the current order
 * selection. setStrategyData passes data to the base class and keeps any OptionTableSnapshot,
 * which refresh uses to reapply the availability baseline of mCallTable. clear starts from the
 * same baseline through loadBackgrounds, using the inherited selection data, and then overrides
 * buttons cell by cell. The overrides depend on the side being chosen, whether the other leg is
 * already in mSelectedPair, the isSister flag, and how each button's tagged exercise compares with
 * the selected one. matches accepts only selections whose second exercise is below the first.
 */
package com.garnebex.djcoreview.trade.symbolselect.buttonstate;

import android.content.Context;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoreview.trade.symbolselect.state.SymbolSelection;
import com.garnebex.djcoreview.trade.symbolselect.orderbox.OptionTableSnapshot;
import com.garnebex.djcoreview.trade.symbolselect.strategy.orderbox.OptionTableStrategyData;
import com.garnebex.djcoreview.trade.symbolselect.orderbox.OrderBoxBase;
import com.garnebex.djcoreview.trade.symbolselect.widget.option.multi.MultiOptionSelector;

import java.util.Map;

public class CallOptionView extends OrderBoxBase {

    /**
     * Holds the snapshot from the last setStrategyData call that carried an OptionTableSnapshot;
     * refresh reads its mCallTable and mMonthList, and resetState sets it back to null.
     */
    protected OptionTableSnapshot mInitStrategyData;

    public CallOptionView(Context context) {
        super(context);
    }

    @Override
    public void resetState() {
        // The base reset runs first, then the snapshot is dropped, so refresh needs a new
        // setStrategyData call before it can run again.
        super.resetState();
        mInitStrategyData = null;
    }

    @Override
    public void refresh() {
        // Dereferences mInitStrategyData without a check, so a snapshot must already have been
        // stored by setStrategyData.
        disableUnavailable(mInitStrategyData.mCallTable, mInitStrategyData.mMonthList);
    }

    @Override
    protected void setStrategyData(Object strategyData) {
        super.setStrategyData(strategyData);

        // Other data types still reach the base class but leave the previously stored snapshot
        // unchanged.
        if (strategyData instanceof OptionTableSnapshot) {
            mInitStrategyData = (OptionTableSnapshot) strategyData;
        }
    }

    // Enables or disables every buy/sell button of the table according to the current selection.
    @Override
    public void clear() {

        // With no selection data there is nothing to compare against, so every button keeps its
        // current state.
        if (mSelectOptionStrategyData == null) return;

        final TableLayout layout = mSelectOptionStrategyData.mSelectTable;
        final int rowCount = layout.getChildCount();
        // The column count comes from the month list, not from the row. Each row therefore needs
        // at least that many cells, each a LinearLayout with the buy button at index 0 and the
        // sell button at index 1.
        final int colCount = ((OptionTableStrategyData) mSelectOptionStrategyData).mMonthList.size();
        String selectMonthId = mSelectOptionStrategyData.mSelectMonthID;
        String selectExercise = mSelectOptionStrategyData.mSelectExercise;
        final OrderSide selectBS = mSelectOptionStrategyData.mSelectBS;
        final boolean isSister = mSelectOptionStrategyData.mSelectButtonIsChecked;
        Map<OrderSide, MultiOptionSelector.SelectedItem> selectedPair = mSelectOptionStrategyData.mSelectedPair;

        // Resets every button to the mCallTable availability baseline before the loop. The rules
        // below override only some buttons, so any button they leave alone keeps this baseline
        // state.
        loadBackgrounds();


        for (int r = 0; r < rowCount; r++) {
            TableRow row = (TableRow) layout.getChildAt(r);

            for (int c = 0; c < colCount; c++) {

                LinearLayout cell = (LinearLayout) row.getChildAt(c);
                ImageButton buyBtn = (ImageButton) cell.getChildAt(0);
                ImageButton sellBtn = (ImageButton) cell.getChildAt(1);

                Object BmonthId = buyBtn.getTag(ID_TAG1);
                Object SmonthId = sellBtn.getTag(ID_TAG1);

                Object BBtnPrice = buyBtn.getTag(ID_TAG2);
                Object SBtnPrice = sellBtn.getTag(ID_TAG2);

                // Cells whose buttons lack an ID_TAG1 month tag are left at the baseline.
                if (BmonthId == null || SmonthId == null)
                    continue;

                // Non-numeric text, including a missing price tag turned into an empty string,
                // counts as 0. Because every value goes through Float.parseFloat, "100" and
                // "100.0" both give 100f and compare equal.
                float Exercise = TradeUtil.isNumeric(selectExercise) ? Float.parseFloat(selectExercise) : 0f;

                float BExercise = TradeUtil.isNumeric(BBtnPrice != null ? BBtnPrice.toString() :
                        "") ? Float.parseFloat(BBtnPrice != null ? BBtnPrice
                                .toString() :
                        "") : 0f;

                float SExercise = TradeUtil.isNumeric(SBtnPrice != null ? SBtnPrice.toString() :
                        "") ? Float.parseFloat(SBtnPrice != null ? SBtnPrice
                                .toString() :
                        "") : 0f;

                // The side being chosen decides which rules apply; a side other than B or S leaves
                // every cell at the baseline.
                if (selectBS.equals(OrderSide.B)) {

                    // No sell leg has been chosen yet, so only the buy side is being picked.
                    if (selectedPair.get(OrderSide.S) == null) {

                        if (!isSister) {

                            // Example with selected exercise 100 in the selected month: a buy
                            // button at 100 is enabled and one at 105 is disabled. Sell buttons at
                            // 100 or 105 are disabled, and a sell at 95 keeps its baseline state.
                            if (BmonthId.equals(selectMonthId)) {
                                if (BExercise == Exercise) {
                                    setButtonBackground(buyBtn, mBuyBG);
                                    buyBtn.setEnabled(true);
                                } else {
                                    setButtonBackground(buyBtn, mBuyDisableBG);
                                    buyBtn.setEnabled(false);
                                }

                                if (SExercise >= Exercise) {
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

                            // With isSister set, both buttons of every tagged cell end up enabled
                            // whatever their month or exercise, which overrides the baseline too.
                            if (BmonthId.equals(selectMonthId)) {
                                setButtonBackground(buyBtn, mBuyBG);
                                buyBtn.setEnabled(true);

                                if (BExercise != Exercise) {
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

                    } else {

                        // Once a sell leg exists, cells outside the selected month are fully
                        // disabled. Inside it only the buy button is reassessed, and the sell
                        // button keeps its baseline.
                        if (!BmonthId.equals(selectMonthId)) {
                            setButtonBackground(buyBtn, mBuyDisableBG);
                            buyBtn.setEnabled(false);
                            setButtonBackground(sellBtn, mSellDisableBG);
                            sellBtn.setEnabled(false);
                        } else {

                            if (!isSister) {
                                if (BExercise == Exercise) {
                                    setButtonBackground(buyBtn, mBuyBG);
                                    buyBtn.setEnabled(true);
                                } else {
                                    setButtonBackground(buyBtn, mBuyDisableBG);
                                    buyBtn.setEnabled(false);
                                }
                            } else {

                                MultiOptionSelector.SelectedItem selectedSell = selectedPair.get(OrderSide.S);
                                // Example: a sell leg at 95 gives selectSExercise 95f, so a buy at
                                // 100 is enabled and buys at 95 or 90 are disabled.
                                float selectSExercise = TradeUtil.isNumeric(selectedSell.mExercise) ? Float.parseFloat
                                        (selectedSell.mExercise) : 0f;

                                if (BExercise > selectSExercise) {
                                    setButtonBackground(buyBtn, mBuyBG);
                                    buyBtn.setEnabled(true);

                                } else {
                                    setButtonBackground(buyBtn, mBuyDisableBG);
                                    buyBtn.setEnabled(false);
                                }
                            }
                        }
                    }
                } else if (selectBS.equals(OrderSide.S)) {

                    // Mirrors the buy branch: with no buy leg yet, the sell side is being picked,
                    // and the month check reads the sell button's tag.
                    if (selectedPair.get(OrderSide.B) == null) {

                        if (!isSister) {

                            if (SmonthId.equals(selectMonthId)) {
                                if (SExercise == Exercise) {
                                    setButtonBackground(sellBtn, mSellBG);
                                    sellBtn.setEnabled(true);
                                } else {
                                    setButtonBackground(sellBtn, mSellDisableBG);
                                    sellBtn.setEnabled(false);
                                }

                                // Example with selected exercise 100: a sell at 100 is enabled,
                                // buy buttons at 100 or below are disabled, and a buy at 105 keeps
                                // its baseline.
                                if (BExercise <= Exercise) {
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

                            // As in the buy branch, isSister leaves both buttons of every tagged
                            // cell enabled; this month check reads the buy button's tag.
                            if (BmonthId.equals(selectMonthId)) {
                                setButtonBackground(sellBtn, mSellBG);
                                sellBtn.setEnabled(true);

                                if (SExercise != Exercise) {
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

                    } else {

                        MultiOptionSelector.SelectedItem selectedBuy = selectedPair.get(OrderSide.B);
                        // selectedBuy is non-null here because this branch is entered only when
                        // the map has a B entry. It is parsed before the month check, even for
                        // cells that end up disabled.
                        float selectBExercise = TradeUtil.isNumeric(selectedBuy.mExercise) ? Float.parseFloat
                                (selectedBuy.mExercise) : 0f;

                        if (!SmonthId.equals(selectMonthId)) {
                            setButtonBackground(buyBtn, mBuyDisableBG);
                            buyBtn.setEnabled(false);
                            setButtonBackground(sellBtn, mSellDisableBG);
                            sellBtn.setEnabled(false);
                        } else {

                            if (!isSister) {
                                if (SExercise == Exercise) {
                                    setButtonBackground(sellBtn, mSellBG);
                                    sellBtn.setEnabled(true);
                                } else {
                                    setButtonBackground(sellBtn, mSellDisableBG);
                                    sellBtn.setEnabled(false);
                                }
                            } else {

                                // Example: with a buy leg at 100, a sell at 95 is enabled and
                                // sells at 100 or above are disabled; the buy button keeps its
                                // baseline.
                                if (SExercise < selectBExercise) {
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


    /**
     * Takes the table and month list from the current selection data, not from the stored
     * snapshot, and does nothing while no selection data is set.
     */
    private void loadBackgrounds() {

        if (mSelectOptionStrategyData == null) return;
        disableUnavailable(((OptionTableStrategyData) mSelectOptionStrategyData).mCallTable,
                ((OptionTableStrategyData) mSelectOptionStrategyData).mMonthList);
    }



    @Override
    public boolean matches(SymbolSelection outright) {
        // Example: first "100" and second "95" gives true; equal values or a higher second give
        // false. Both strings must parse as doubles, otherwise Double.parseDouble throws.
        return outright != null && Double.parseDouble(outright.mSecondExercise) < Double.parseDouble(outright.mFirstExercise);
    }

}
