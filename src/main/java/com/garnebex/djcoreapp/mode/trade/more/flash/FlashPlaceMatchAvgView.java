/*
 * Shows a quantity, an average cost and a profit figure, with titles and colours that depend on an
 * order side and on the AccountType held in mOT. setOT stores the type and calls resetValues,
 * which sets every value to "-", applies the neutral colour, decides which cost columns are
 * visible and picks the stock or futures titles. setMatchAvgValues then fills in the values, so
 * setOT should be called first. When mOT is None, both the long and the short cost are shown;
 * otherwise only the short value view is used, and it holds the single cost. A one-shot layout
 * listener caps the width of both cost values once the container has been measured.
 */
package com.garnebex.djcoreapp.mode.trade.more.flash;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoreapp.AppResources.ColorRes;
import com.garnebex.djcoreapp.AppResources.IdRes;
import com.garnebex.djcoreapp.AppResources.LayoutRes;
import com.garnebex.djcoreapp.AppResources.StringRes;

public class FlashPlaceMatchAvgView extends LinearLayout {

    /**
     * Placeholder shown for any null or empty value, and for every value after resetValues.
     */
    private static final String EMPTY_VALUE = "-";

    protected TextView mQtyTitle;
    protected TextView mCostTitle;
    protected TextView mProfitTitle;
    protected TextView mCostLongValue;
    protected TextView mCostShortValue;
    protected TextView mClostLongTitle;
    protected TextView mClostShortTitle;
    protected TextView mQtyTv;
    protected TextView mProfitTv;
    /**
     * Account type that decides the cost layout and the titles. It stays null until setOT is
     * called, and while null, setMatchAvgValues takes the single-cost branch.
     */
    protected AccountType mOT;

    public FlashPlaceMatchAvgView(Context context) {
        this(context, null);
    }

    public FlashPlaceMatchAvgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlashPlaceMatchAvgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(LayoutRes.layout_flash_place_match_avg, this);

        mQtyTitle = (TextView) findViewById(IdRes.id_flash_place_match_avg_qty_title);
        mCostTitle = (TextView) findViewById(IdRes.id_flash_place_match_avg_cost_title);
        mProfitTitle = (TextView) findViewById(IdRes.id_flash_place_match_avg_profit_title);
        mCostLongValue = (TextView) findViewById(IdRes.id_flash_place_long_value);
        mCostShortValue = (TextView) findViewById(IdRes.id_flash_place_short_value);
        mClostLongTitle = (TextView) findViewById(IdRes.id_flash_place_long_title);
        mClostShortTitle = (TextView) findViewById(IdRes.id_flash_place_short_title);

        mQtyTv = (TextView) findViewById(IdRes.id_flash_place_match_avg_qty);
        mProfitTv = (TextView) findViewById(IdRes.id_flash_place_match_avg_profit);

        // Runs after the first layout pass, when widths are known. It removes itself first, so the
        // resizing happens only once even though layouts repeat.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewUtils.removeOnGlobalLayoutListener(FlashPlaceMatchAvgView.this, this);

                LinearLayout container =  findViewById(IdRes.id_flash_place_price_long_container);
                final TextView longTitle = findViewById(IdRes.id_flash_place_long_title);
                final TextView shortTitle = findViewById(IdRes.id_flash_place_short_title);

                // Measured before the title is switched to weight 1, so the cap is the space left
                // beside the title at its own width. For example, a 300 px container with an 80 px
                // title caps both cost values at 220 px. The short value reuses this figure, which
                // is based on the long row only.
                int maxWidth = container.getWidth() - longTitle.getWidth();
                LinearLayout.LayoutParams params = (LayoutParams) longTitle.getLayoutParams();
                // Width 0 with weight 1 makes each title fill whatever space its row leaves over.
                params.width = 0;
                params.weight = 1;

                longTitle.setLayoutParams(params);
                mCostLongValue.setMaxWidth(maxWidth);

                params = (LayoutParams) shortTitle.getLayoutParams();
                params.width = 0;
                params.weight = 1;
                shortTitle.setLayoutParams(params);
                mCostShortValue.setMaxWidth(maxWidth);
            }
        });

    }

    public void setMatchAvgValues(OrderSide side, String qty, String cost, String longCost, String shortCost, String profitText, double profit) {
        mQtyTv.setText(DjHelper.isNullOrEmpty(qty) ? EMPTY_VALUE : qty);
        // B shares the colour used for positive profit, S the colour used for negative profit, and
        // None the neutral colour. A null side, or any other constant, keeps the colour already
        // set.
        if (side != null) {
            switch (side) {
                case B:
                    mQtyTv.setTextColor(ThemeManager.getInstance().getColor(ColorRes.color_red_de2358));
                    break;
                case None:
                    mQtyTv.setTextColor(ThemeManager.getInstance().getColor(ColorRes.color_grey_999999));
                    break;
                case S:
                    mQtyTv.setTextColor(ThemeManager.getInstance().getColor(ColorRes.color_green_0aa446));
                    break;
            }
        }

        // For None, the long and short costs go to their own views. For any other type, null
        // included, cost is written into the short value view, because resetValues hides the long
        // value view for those types.
        if (mOT == AccountType.None) {
            mCostLongValue.setText(DjHelper.isNullOrEmpty(longCost) ? EMPTY_VALUE : longCost);
            mCostShortValue.setText(DjHelper.isNullOrEmpty(shortCost) ? EMPTY_VALUE : shortCost);
        } else {
            mCostShortValue.setText(DjHelper.isNullOrEmpty(cost) ? EMPTY_VALUE : cost);
        }

        // The colour depends only on the sign of profit. Zero, and NaN (which fails both
        // comparisons), get the neutral colour. The shown text comes from profitText, so the
        // number and the text are not checked against each other.
        if (profit > 0) {
            mProfitTv.setTextColor(ThemeManager.getInstance().getColor(ColorRes.color_red_de2358));
        } else if (profit < 0) {
            mProfitTv.setTextColor(ThemeManager.getInstance().getColor(ColorRes.color_green_0aa446));
        } else {
            mProfitTv.setTextColor(ThemeManager.getInstance().getColor(ColorRes.color_grey_999999));
        }

        mProfitTv.setText(DjHelper.isNullOrEmpty(profitText) ? EMPTY_VALUE : profitText);

    }

    /**
     * Changing the type clears the shown values, so setMatchAvgValues must be called again
     * afterwards.
     */
    public void setOT(AccountType OT) {
        this.mOT = OT;
        resetValues();
    }

    public void resetValues() {
        mQtyTv.setText(EMPTY_VALUE);
        mQtyTv.setTextColor(ThemeManager.getInstance().getColor(ColorRes.color_grey_999999));
        mCostLongValue.setText(EMPTY_VALUE);
        mCostShortValue.setText(EMPTY_VALUE);
        mProfitTv.setText(EMPTY_VALUE);
        mProfitTv.setTextColor(ThemeManager.getInstance().getColor(ColorRes.color_grey_999999));

        // These views are shown only for None. INVISIBLE rather than GONE keeps their space, so
        // the rows do not shift.
        mClostLongTitle.setVisibility(mOT == AccountType.None ? View.VISIBLE : View.INVISIBLE);
        mClostShortTitle.setVisibility(mOT == AccountType.None ? View.VISIBLE : View.INVISIBLE);
        mCostLongValue.setVisibility(mOT == AccountType.None ? View.VISIBLE : View.INVISIBLE);

        // None and the stock types get the plain titles, and the futures types get the _fut ones.
        // An AccountType not listed here, or a null mOT, leaves the previous titles in place.
        if (mOT != null) {
            switch (mOT) {
                case None:
                case STK_CASH:
                case STK_MARGIN_LONG:
                case STK_MARGIN_SHORT:
                case STK_DAYTRADE:
                case STK_SELL_SHORT:
                    mQtyTitle.setText(ThemeManager.getInstance().getUIText(StringRes.string_flash_place_match_avg_qty));
                    mCostTitle.setText(ThemeManager.getInstance().getUIText(StringRes.string_flash_place_match_avg_price));
                    mProfitTitle.setText(ThemeManager.getInstance().getUIText(StringRes.string_flash_place_match_avg_profit));
                    break;
                case F_AUTO:
                case F_DAYTRADE:
                case F_OFFSET:
                case F_OPENINT:
                    mQtyTitle.setText(ThemeManager.getInstance().getUIText(StringRes.string_flash_place_match_avg_qty_fut));
                    mCostTitle.setText(ThemeManager.getInstance().getUIText(StringRes.string_flash_place_match_avg_price_fut));
                    mProfitTitle.setText(ThemeManager.getInstance().getUIText(StringRes.string_flash_place_match_avg_profit_fut));
                    break;
            }
        }
    }
}
