/*
 * Shows a warrant quote screen that uses its own layout and adds a filter button, a filter dock
 * and a container around the quote title. The filter button forwards taps to the filter listener.
 * applyGroupType shows that button and restores the horizontal scroll view's touch listener for
 * every type except Ranking or null. setConditionDescription turns the conditions that are set
 * into a one-line summary, with a grey placeholder when none are set.
 */
package com.garnebex.djcoreapp.mode.quote2.warrant;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garnebex.djcore.data.warrant.model.Condition;
import com.garnebex.djcore.data.warrant.model.ConditionList;
import com.garnebex.djcore.data.field.StockField;
import com.garnebex.djcore.data.model.SearchType;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreapp.AppResources.ColorRes;
import com.garnebex.djcoreapp.AppResources.IdRes;
import com.garnebex.djcoreapp.AppResources.LayoutRes;
import com.garnebex.djcoreapp.AppResources.StringRes;
import com.garnebex.djcoreapp.mode.quote2.option.TQuoteTitleView2;
import com.garnebex.djcoreview.util.ConditionTextFormatter;
import com.garnebex.djmodequote.WarrantView;

import java.util.List;

public class WarrantView2 extends WarrantView {
    private ImageView mFilterIv;
    private ViewGroup mFilterViewGroup;
    private FrameLayout mQuoteTitleViewContainer;

    public WarrantView2(Context context) {
        super(context);
    }

    public WarrantView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WarrantView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void inflateLayout() {
        // The layout must supply the filter dock, filter button and title container that init
        // looks up.
        LayoutInflater.from(mContext).inflate(LayoutRes.layout_warrant2, this);
    }

    @Override
    protected void init(Context context) {
        // The parent sets up its views first, including mQuoteTitleView, which is cast below.
        super.init(context);

        mFilterViewGroup = (ViewGroup) findViewById(IdRes.id_warrant_filter_dock);
        mFilterIv = (ImageView) findViewById(IdRes.id_warrant_filter_button);
        mQuoteTitleViewContainer = (FrameLayout) findViewById(IdRes.id_warrant_quote_title_view_container);

        // The layout has to provide a TQuoteTitleView2 as the quote title for this cast to
        // succeed.
        TQuoteTitleView2 quoteTitleView2 = (TQuoteTitleView2) mQuoteTitleView;
        quoteTitleView2.setEnableInvokeSymbolPage(true);

        mFilterIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are dropped while no filter listener is set.
                if (mOnWarrantFilterListener != null) {
                    mOnWarrantFilterListener.onFilterTapped();
                }
            }
        });
    }

    @Override
    public void setFilterViewVisibility(boolean isVisible) {
        // Hides with GONE, so the dock gives up its space in the layout.
        mFilterViewGroup.setVisibility(isVisible ? VISIBLE: GONE);
    }

    public void setFilterIconVisibility(boolean isVisible) {
        mFilterIv.setVisibility(isVisible ? VISIBLE: GONE);
    }

    @Override
    public void setConditionDescription(ConditionList conditionList) {
        StringBuilder result = new StringBuilder();
        // A null or empty list lists nothing, which leads to the placeholder below.
        if (conditionList != null && conditionList.conditions != null && conditionList.conditions.size() != 0) {
            List<Condition> list = conditionList.conditions;
            for (Condition condition : list) {
                if (condition == null) {
                    continue;
                } else if (DjHelper.isNullOrEmpty(condition.ID)) {
                    continue;
                } else if (DjHelper.isNullOrEmpty(condition.AllValue)) {
                    continue;
                } else if (!condition.AllValue.equalsIgnoreCase(condition.SetValue) && !DjHelper.isNullOrEmpty(condition.SetValue)) {
                    StockField stockField = StockField.fromValue(condition.ID);
                    // Base and broker conditions are left out of the summary even when they are
                    // set.
                    if (stockField == StockField.BaseID || stockField == StockField.BrokerID) {
                        continue;
                    }
                    result.append(ConditionTextFormatter.formatConditionText(mContext, condition));
                    result.append(", ");
                }
            }
            // Drops the trailing ", ": with two listed conditions the text "A, B, " becomes "A,
            // B".
            if (result.length() != 0) {
                result.setLength(result.length() - 2);
            }
        }
        // When nothing is listed, the placeholder prompt is shown in grey; a real summary is shown
        // in white.
        if (result.length() == 0) {
            result.append(ThemeManager.getInstance().getUIText(StringRes.string_warrant_condition_setting));
            mConditionDesc.setTextColor(ThemeManager.getInstance().getColor(ColorRes.color_grey_b3b3b3));
        } else {
            mConditionDesc.setTextColor(ThemeManager.getInstance().getColor(ColorRes.color_default_white));
        }
        mConditionDesc.setText(result.toString());
    }

    public void setConditionText(String value) {
        // Sets the text exactly as given, in the summary's white, without the placeholder logic.
        mConditionDesc.setTextColor(ThemeManager.getInstance().getColor(ColorRes.color_default_white));
        mConditionDesc.setText(value);
    }

    public void applyGroupType(SearchType type) {
        // Ranking, or no type, hides the filter button and removes the scroll view's touch
        // listener; every other type restores both.
        if (type == null || type == SearchType.Ranking) {
            mFilterIv.setVisibility(View.GONE);
            mHorizontalScrollView.setOnTouchListener(null);
        } else {
            mHorizontalScrollView.setOnTouchListener(mHorizontalScrollViewTouchListener);
            mFilterIv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setQuoteTitleViewVisibility(final boolean show) {
        // Posted to the view's message queue, so the visibility changes after the current work on
        // the UI thread finishes, not before this method returns.
        post(new Runnable() {
            @Override
            public void run() {
                mQuoteTitleViewContainer.setVisibility(show? VISIBLE: GONE);
            }
        });
    }
}
