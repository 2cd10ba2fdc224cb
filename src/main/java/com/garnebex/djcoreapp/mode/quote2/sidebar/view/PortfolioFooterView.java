/*
 * Horizontal footer bar with add and edit containers that forward their clicks to an optional
 * PortfolioFooterViewListener. Each constructor ends in initViews, which inflates the layout into
 * this view and applies themed padding; clicks made while no listener is set do nothing.
 */
package com.garnebex.djcoreapp.mode.quote2.sidebar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoreapp.AppResources;

public class PortfolioFooterView extends LinearLayout {

    private ViewGroup mAddPortfolioTv;
    private ViewGroup mEditPortfolioTv;
    /**
     * Optional and replaceable at any time, since each click reads it afresh.
     */
    private PortfolioFooterViewListener mPortfolioFooterViewListener;

    public PortfolioFooterView(Context context) {
        this(context, null);
    }

    public PortfolioFooterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PortfolioFooterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        ThemeManager theme = ThemeManager.getInstance();
        // One themed dimension, in pixels, serves as the padding on all four sides.
        int padding = theme.getDimensionPixels(AppResources.DimenRes.dimen_size_8sp);
        // The layout is inflated with this view as parent, so its children join this LinearLayout
        // directly and follow the horizontal orientation and centering set next.
        LayoutInflater.from(getContext()).inflate(AppResources.LayoutRes.layout_portfolio_footer_view2, this);
        setOrientation(LinearLayout.HORIZONTAL); // child 水平排列
        setGravity(Gravity.CENTER_HORIZONTAL); // LinearLayout 的對齊位置
        setPadding(padding, padding, padding, padding);

        mAddPortfolioTv = findViewById(AppResources.IdRes.portfolio_footer_add_portfolio_container);
        mEditPortfolioTv = findViewById(AppResources.IdRes.portfolio_footer_edit_portfolio_container);

        mAddPortfolioTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPortfolioFooterViewListener != null) {
                    mPortfolioFooterViewListener.onAddRequested();
                }
            }
        });

        mEditPortfolioTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The edit click goes through onEditClicked, which holds the null check.
                onEditClicked();
            }
        });
    }

    public void setPortfolioFooterViewListener(PortfolioFooterViewListener portfolioFooterViewListener) {
        this.mPortfolioFooterViewListener = portfolioFooterViewListener;
    }

    private void onEditClicked() {
        if (mPortfolioFooterViewListener != null) {
            mPortfolioFooterViewListener.onEditRequested();
        }
    }

    /**
     * Implemented by the footer's owner to react to the two containers; both methods are called
     * from click handlers, so they run on the UI thread.
     */
    public interface PortfolioFooterViewListener {

        /**
         * on add requested.
         */
        public void onAddRequested();

        /**
         * on edit selected.
         */
        public void onEditRequested();
    }
}
