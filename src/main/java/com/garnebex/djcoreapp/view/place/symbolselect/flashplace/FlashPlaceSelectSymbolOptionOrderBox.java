/*
 * Builds the flash-order option picker: a grid of call buttons and a grid of put buttons, with one
 * table row per option chain and one cell per month. It reuses the inherited selector box and
 * swaps in its own layout. setParams takes the title, the contract data and the symbol-list view,
 * then hands the data to updateOptionData, which comes from the base class. The two build methods
 * empty their dock and refill it, then post a horizontal scroll that restores the remembered
 * column. The put build sets the scroll step that both grids multiply by their scroll index. Back
 * and cancel clicks go to handleBackPress and onCancelClick.
 */
package com.garnebex.djcoreapp.view.place.symbolselect.flashplace;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.dataagent.model.ContractInfo;
import com.garnebex.djcoretrade.dataagent.model.MonthInfo;
import com.garnebex.djcoretrade.dataagent.model.OptionChain;
import com.garnebex.djcoretrade.dataagent.model.OptionSymbol;
import com.garnebex.djcoreview.trade.symbolselect.widget.option.TradeSelectSymbolOptionOrderBox2;

import java.util.List;

/**
 * 選擇選擇權商品
 */
public class FlashPlaceSelectSymbolOptionOrderBox extends TradeSelectSymbolOptionOrderBox2 {

    /**
     * Measured in pixels. Each grid cell uses it as its top and bottom margin and as its left and
     * right padding, so with 20 a cell has a 20 px gap above and below and a 20 px inset on each
     * side.
     */
    protected static final int ITEM_MARGIN = 20;

    public FlashPlaceSelectSymbolOptionOrderBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutRes() {
        return AppResources.LayoutRes.layout_flash_place_select_symbol_option_order_box;
    }

    @Override
    protected void hideCompleteAndResetButtons() {
        // These two calls run after super, so they take effect last: the selector is enabled again
        // and every view in the full-screen selector container is disabled.
        super.hideCompleteAndResetButtons();
        setSelectorEnabled(true);
        setGroupEnabled(mFullScreenSelectorContainer, false);
    }

    /**
     * Expects four positional params: [0] the title String, [1] a raw List of contract info, [2]
     * the last selected ContractInfo and [3] the View used as the symbol list. A wrong type throws
     * ClassCastException, and fewer than four entries throw ArrayIndexOutOfBoundsException. The
     * title and the option data are applied before params[3] is read.
     */
    @Override
    public void setParams(Object... params) {
        final String titleText = (String) params[0];
        final List contractInfoList = (List) params[1];
        final ContractInfo lastSelectedContract = (ContractInfo) params[2];

        setFullScreenTitle(titleText);
        updateOptionData(contractInfoList, lastSelectedContract);
        mSymbolSelListView = (View) params[3];
        showSymbolListView(false);

        // ViewGroup.addView throws IllegalStateException when the child already has a parent. The
        // view is therefore attached only while it has none, and a view already placed elsewhere
        // is left where it is.
        if (mSymbolSelListView.getParent() == null) {
            mSymbolSelContainer.addView(mSymbolSelListView);
        }
    }


    /**
     * Call grid. Months are walked from last to first, so for months [M0, M1, M2] each row holds
     * cells M2, M1, M0, the mirror of the put grid. Each row follows the order of chainList.
     */
    @Override
    protected void buildCallButtons(List<OptionChain> chainList, List<MonthInfo> monthInfoList) {
        // Cleared first so that a rebuild replaces the old table and does not stack a second one
        // under it.
        mBottomLeftSubDock.removeAllViews();

        TableLayout callContent = new TableLayout(getContext());
        // Weight sum is twice the tab count; with mTabCount 3 it is 6.
        callContent.setWeightSum(mTabCount * 2);

        TableRow.LayoutParams buttonParam = new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT, mItemHeight
        );
        // One LayoutParams instance is shared by every cell, so all cells are mRightDateDockWidth
        // wide and mItemHeight tall.
        TableRow.LayoutParams frameLayoutParam = new TableRow.LayoutParams(
                mRightDateDockWidth, mItemHeight
        );
        frameLayoutParam.setMargins(0, ITEM_MARGIN, 0, ITEM_MARGIN);
        ImageButton imageButton;
        FrameLayout frameLayout;

        for (OptionChain optionChain : chainList) {
            TableRow tableRow = new TableRow(getContext());

            for (int monthIndex = monthInfoList.size() - 1; monthIndex >= 0; monthIndex--) {
                MonthInfo monthInfo = monthInfoList.get(monthIndex);

                frameLayout = new FrameLayout(getContext());
                frameLayout.setEnabled(false);
                frameLayout.setLayoutParams(frameLayoutParam);
                frameLayout.setPadding(ITEM_MARGIN, 0, ITEM_MARGIN, 0);

                OptionSymbol optionSymbol = optionChain.getCallProduct(monthInfo.getMonthId());

                // A real contract gets eight tags: month name, month id, exercise, buy side, call
                // type, a false flag, the symbol and the month's short-period flag. It also gets
                // the buy background and this view as click listener.
                if (optionSymbol != null) {
                    imageButton = new ImageButton(getContext());
                    imageButton.setTag(ID_TAG0, monthInfo.getMonthName());
                    imageButton.setTag(ID_TAG1, monthInfo.getMonthId());
                    imageButton.setTag(ID_TAG2, optionChain.getExercise());
                    imageButton.setTag(ID_TAG3, OrderSide.B);
                    imageButton.setTag(ID_TAG4, OptionType.Call);
                    imageButton.setTag(ID_TAG5, false);
                    imageButton.setTag(ID_TAG6, optionSymbol);
                    imageButton.setTag(ID_TAG7, monthInfo.isShortPeriod());

                    setButtonBackground(imageButton, mBuyBG);
                    imageButton.setLayoutParams(buttonParam);
                    imageButton.setOnClickListener(this);

                    frameLayout.addView(imageButton);

                } else {
                    imageButton = new ImageButton(getContext());

                    imageButton.setTag(ID_TAG0, null);
                    imageButton.setTag(ID_TAG1, null);
                    imageButton.setTag(ID_TAG2, null);
                    imageButton.setTag(ID_TAG3, OrderSide.B);
                    imageButton.setTag(ID_TAG4, OptionType.Call);
                    imageButton.setTag(ID_TAG5, false);
                    imageButton.setTag(ID_TAG6, null);
                    imageButton.setTag(ID_TAG7, false);

                    setButtonBackground(imageButton, null);
                    imageButton.setLayoutParams(buttonParam);

                    frameLayout.addView(imageButton);
                }

                tableRow.addView(frameLayout);
            }

            // The table is set invisible when its first row is added. With an empty chainList this
            // line never runs and the table keeps its default visibility.
            callContent.setVisibility(View.INVISIBLE);
            callContent.addView(tableRow);
        }
        mBottomLeftSubDock.addView(callContent);
        // Posted, so it runs on the UI thread after the current work, once the new table is in the
        // dock. It is skipped if the view was destroyed meanwhile. Example: mLeftScrollIndex 2 and
        // mBottomScrollOffset 180 give scrollTo(360, 0). The step comes from buildPutButtons.
        mBottomLeftSubDock.post(new Runnable() {
            @Override
            public void run() {
                if (mIsDestroy) return;
                if (mBottomLeftSubDock != null) {
                    mBottomLeftSubDock.scrollTo(mLeftScrollIndex * mBottomScrollOffset, 0);
                }
            }
        });
    }

    /**
     * Put grid. Months run in list order, and each cell gets the sell side, the put type and the
     * sell background. Each row is tagged with its chain's exercise.
     */
    @Override
    protected void buildPutButtons(List<OptionChain> chainList, List<MonthInfo> monthInfoList) {
        mBottomRightSubDock.removeAllViews();

        TableLayout putContent = new TableLayout(getContext());
        putContent.setWeightSum(mTabCount * 2);

        TableRow.LayoutParams buttonParam = new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT, mItemHeight
        );
        TableRow.LayoutParams frameLayoutParam = new TableRow.LayoutParams(
                mRightDateDockWidth, mItemHeight
        );
        frameLayoutParam.setMargins(0, ITEM_MARGIN, 0, ITEM_MARGIN);
        ImageButton imageButton;
        FrameLayout frameLayout;
        // The scroll step is one column width. Both grids multiply it by their scroll index.
        mBottomScrollOffset = mRightDateDockWidth;

        for (OptionChain optionChain : chainList) {
            TableRow tableRow = new TableRow(getContext());
            tableRow.setTag(optionChain.getExercise());

            for (MonthInfo monthInfo : monthInfoList) {
                frameLayout = new FrameLayout(getContext());
                frameLayout.setEnabled(false);
                frameLayout.setLayoutParams(frameLayoutParam);
                frameLayout.setPadding(ITEM_MARGIN, 0, ITEM_MARGIN, 0);

                OptionSymbol optionSymbol = optionChain.getPutProduct(monthInfo.getMonthId());

                if (optionSymbol != null) {
                    imageButton = new ImageButton(getContext());
                    imageButton.setTag(ID_TAG0, monthInfo.getMonthName());
                    imageButton.setTag(ID_TAG1, monthInfo.getMonthId());
                    imageButton.setTag(ID_TAG2, optionChain.getExercise());
                    imageButton.setTag(ID_TAG3, OrderSide.S);
                    imageButton.setTag(ID_TAG4, OptionType.Put);
                    imageButton.setTag(ID_TAG5, false);
                    imageButton.setTag(ID_TAG6, optionSymbol);
                    imageButton.setTag(ID_TAG7, monthInfo.isShortPeriod());

                    setButtonBackground(imageButton, mSellBG);
                    imageButton.setLayoutParams(buttonParam);
                    imageButton.setOnClickListener(this);

                    frameLayout.addView(imageButton);

                } else {
                    imageButton = new ImageButton(getContext());

                    imageButton.setTag(ID_TAG0, null);
                    imageButton.setTag(ID_TAG1, null);
                    imageButton.setTag(ID_TAG2, null);
                    imageButton.setTag(ID_TAG3, OrderSide.S);
                    imageButton.setTag(ID_TAG4, OptionType.Put);
                    imageButton.setTag(ID_TAG5, false);
                    imageButton.setTag(ID_TAG6, null);
                    imageButton.setTag(ID_TAG7, false);

                    setButtonBackground(imageButton, null);
                    imageButton.setLayoutParams(buttonParam);

                    frameLayout.addView(imageButton);
                }

                tableRow.addView(frameLayout);
            }

            putContent.setVisibility(View.INVISIBLE);
            putContent.addView(tableRow);
        }

        mBottomRightSubDock.addView(putContent);
        mBottomRightSubDock.post(new Runnable() {
            @Override
            public void run() {
                if (mIsDestroy) return;
                if (mBottomRightSubDock != null) {
                    mBottomRightSubDock.scrollTo(mRightScrollIndex * mBottomScrollOffset, 0);
                }
            }
        });
    }

    /**
     * The empty body means no selector click is bound, and super is not called.
     */
    @Override
    protected void bindSelectorClick() {
    }

    @Override
    protected void bindBackClick() {
        // The return value of handleBackPress is ignored here.
        mFullScreenBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleBackPress();
            }
        });
    }

    @Override
    protected void bindCancelClick() {
        mFullScreenCancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelClick();
            }
        });
    }

    /**
     * Returns true only when a close listener is set, after asking it to refresh. Otherwise it
     * returns false and does nothing.
     */
    @Override
    protected boolean handleBackPress() {
        if (mOnFutureOrderBoxCloseListener != null) {
            mOnFutureOrderBoxCloseListener.refresh();
            return true;
        } else {
            return false;
        }
    }

}
