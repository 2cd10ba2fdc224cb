/*
 * Controls which buy and sell buttons of an option table are enabled, based on the current order
 * selection. setStrategyData forwards data to the base class and keeps any OptionTableSnapshot,
 * from which refresh reapplies the mPutTable availability baseline. clear reapplies that baseline
 * through loadBackgrounds from the inherited selection data, then adjusts each tagged cell. The
 * adjustments depend on the chosen side, the leg already held in mSelectedPair, the isSister flag
 * and exercise comparisons. The per-cell rules are the same as in CallOptionView; only the
 * baseline table differs, and matches accepts selections whose second exercise is above the first.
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

public class PutOptionView extends OrderBoxBase {

    /**
     * Holds the snapshot kept by setStrategyData; refresh reads its mPutTable and mMonthList, and
     * resetState clears it.
     */
    protected OptionTableSnapshot mInitStrategyData;

    public PutOptionView(Context context) {
        super(context);
    }

    @Override
    public void resetState() {
        super.resetState();
        // After this, refresh has no snapshot to read until setStrategyData stores another
        // OptionTableSnapshot.
        mInitStrategyData = null;
    }

    @Override
    public void refresh() {
        // Needs mInitStrategyData to be non-null, because its fields are read without a check.
        disableUnavailable(mInitStrategyData.mPutTable, mInitStrategyData.mMonthList);
    }


    @Override
    protected void setStrategyData(Object strategyData) {
        super.setStrategyData(strategyData);

        // Non-snapshot data is still handled by the base class, but the stored snapshot keeps its
        // earlier value.
        if (strategyData instanceof OptionTableSnapshot) {
            mInitStrategyData = (OptionTableSnapshot) strategyData;
        }
    }

    // Enables or disables every buy/sell button of the table according to the current selection.
    @Override
    public void clear() {

        // Without selection data the buttons are not touched at all, and the baseline is not
        // reapplied either.
        if (mSelectOptionStrategyData == null) return;


        final TableLayout layout = mSelectOptionStrategyData.mSelectTable;
        final int rowCount = layout.getChildCount();
        // Columns are counted from the month list, so every row must hold at least that many
        // LinearLayout cells, each with the buy button first and the sell button second.
        final int colCount = ((OptionTableStrategyData) mSelectOptionStrategyData).mMonthList.size();
        String selectMonthId = mSelectOptionStrategyData.mSelectMonthID;
        String selectExercise = mSelectOptionStrategyData.mSelectExercise;
        final OrderSide selectBS = mSelectOptionStrategyData.mSelectBS;
        final boolean isSister = mSelectOptionStrategyData.mSelectButtonIsChecked;
        Map<OrderSide, MultiOptionSelector.SelectedItem> selectedPair = mSelectOptionStrategyData.mSelectedPair;


        // Reapplies the mPutTable baseline first, because the rules below only override some
        // buttons and rely on this state for the rest.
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


                // A cell missing an ID_TAG1 month tag on either button is skipped and keeps its
                // baseline.
                if (BmonthId == null || SmonthId == null)
                    continue;

                // Missing or non-numeric exercise text becomes 0f. Equal comparisons work on the
                // parsed floats, so "50" and "50.0" match.
                float Exercise = TradeUtil.isNumeric(selectExercise) ? Float.parseFloat(selectExercise) : 0f;

                float BExercise = TradeUtil.isNumeric(BBtnPrice != null ? BBtnPrice.toString() :
                        "") ? Float.parseFloat(BBtnPrice != null ? BBtnPrice
                                .toString() :
                        "") : 0f;

                float SExercise = TradeUtil.isNumeric(SBtnPrice != null ? SBtnPrice.toString() :
                        "") ? Float.parseFloat(SBtnPrice != null ? SBtnPrice
                                .toString() :
                        "") : 0f;

                // Only sides B and S change cells; any other side leaves the whole table at the
                // baseline.
                if (selectBS.equals(OrderSide.B)) {

                    // The sell leg is still empty, so the buy side is being chosen.
                    if (selectedPair.get(OrderSide.S) == null) {

                        if (!isSister) {

                            // Example with selected exercise 50 in the selected month: buy at 50
                            // is enabled and buy at 55 disabled. Sells at 50 or 55 are disabled,
                            // and a sell at 45 keeps its baseline.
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

                            // When isSister is true, this branch enables both buttons of every
                            // tagged cell, in any month and at any exercise.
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

                        // With a sell leg present, other months are fully disabled. In the
                        // selected month only the buy button changes, and the sell button keeps
                        // its baseline.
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
                                // Example: a sell leg at 45 gives 45f, so a buy at 50 is enabled
                                // and buys at 45 or below are disabled.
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

                    // The buy leg is still empty, so the sell side is being chosen; this month
                    // check reads the sell button's tag.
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

                                // Example with selected exercise 50: a sell at 50 is enabled, buys
                                // at 50 or below are disabled, and a buy at 55 keeps its baseline.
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

                            // With isSister set, both buttons are enabled whichever way this
                            // buy-tag month check goes.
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
                        // The B entry is known to exist here, so selectedBuy can be read directly.
                        // Its exercise is parsed before the month check.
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

                                // Example: a buy leg at 50 enables a sell at 45 and disables sells
                                // at 50 or higher; the buy button keeps its baseline.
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
     * Uses the current selection data's mPutTable and month list, and returns early when that data
     * is absent.
     */
    private void loadBackgrounds() {
        if (mSelectOptionStrategyData == null) return;
        disableUnavailable(((OptionTableStrategyData) mSelectOptionStrategyData).mPutTable,
                ((OptionTableStrategyData) mSelectOptionStrategyData).mMonthList);
    }

    @Override
    public boolean matches(SymbolSelection outright) {
        // Example: first "50" and second "55" gives true; equal or lower second values give false.
        // Either string failing to parse as a double makes Double.parseDouble throw.
        return outright != null && Double.parseDouble(outright.mSecondExercise) > Double.parseDouble(outright.mFirstExercise);
    }

}
