/*
 * Edit mode for portfolios that supplies EditPortfolioPresenter2 and EditPortfolioView2 through
 * the parent's createPresenter and createView2 hooks, and changes back-key handling while the view
 * is searching.
 */
package com.garnebex.djcoreapp.mode.portfolio2;

import android.content.Context;
import android.util.AttributeSet;

import com.garnebex.djcoreapp.mode.portfolio.EditPortfolioMode;
import com.garnebex.djcoreapp.mode.portfolio.PortfolioContract;

public class EditPortfolioMode2 extends EditPortfolioMode {
    private EditPortfolioPresenter2 mEditPortfolioPresenter;

    public EditPortfolioMode2(Context context) {
        this(context, null);
    }

    public EditPortfolioMode2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditPortfolioMode2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected PortfolioContract.PortfolioPresenter createPresenter() {
        // The presenter is also kept in a field typed as EditPortfolioPresenter2.
        mEditPortfolioPresenter = new EditPortfolioPresenter2(mContext);
        return mEditPortfolioPresenter;
    }

    @Override
    protected PortfolioContract.PortfolioViewContract createView2() {
        return new EditPortfolioView2(mContext);
    }

    @Override
    public boolean onBackPressed() {
        // While the view is in search mode, the back press is reported as handled and the parent's
        // back handling is skipped.
        if (mView.isSearchMode()) {
            return true;
        } else {
            return super.onBackPressed();
        }
        
    }
}
