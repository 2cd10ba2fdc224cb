/*
 * A settings panel that inflates its rows into this LinearLayout, finds each row by id and
 * registers itself as the click handler of every row. The show/hide setters switch rows between
 * VISIBLE and GONE. onClick matches the tapped row by reference and calls exactly one callback on
 * the registered OnRowClickListener. The add-favourite row's callback depends on mIsFavGroup,
 * which is read at click time. The constructor must inflate before finding views, because
 * findViews looks up ids in the inflated hierarchy.
 */
package com.garnebex.djcoreapp.mode.quote2.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnebex.djcoreapp.AppResources.IdRes;
import com.garnebex.djcoreapp.AppResources.LayoutRes;
import com.garnebex.djcoreview.view.quote.setting.QuoteSettingView;

public class QuoteSettingView2 extends LinearLayout implements View.OnClickListener {

    private ViewGroup mAddFreqRow;

    /**
     * Label and icon of the add-favourite row; they get no click listener and are changed only
     * through setAddFreqText and setAddFreqSelected.
     */
    private TextView mAddFreqTv;
    private ImageView mAddFreqIv;
    private ViewGroup mSaveAsRow;
    private ViewGroup mAddPortfolioRow;
    private ViewGroup mEditPortfolioRow;

    private ViewGroup mRefreshRow;
    private ViewGroup mSingleRow;
    private ViewGroup mMultiRow;
    private ViewGroup mGridRow;
    private ViewGroup mOddRow;

    private ViewGroup mFieldSettingRow;
    private ViewGroup mEditWarrantConditionRow;

    private ViewGroup mRenameRow;

    // ====================== Listener ====================== //
    private OnRowClickListener mOnRowClickListener;

    /**
     * May be set or replaced at any time; onClick ignores taps while it is null.
     */
    public void setOnRowClickListener(OnRowClickListener listener) {
        mOnRowClickListener = listener;
    }

    // ====================== Variable ====================== //
    private boolean mIsFavGroup;

    /**
     * Constructor used when the view is inflated from XML; it delegates with a default style of 0.
     */
    public QuoteSettingView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuoteSettingView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // findViews dereferences every row it looks up, so a layout from inflateLayout, including
        // a subclass override, must contain all these ids or construction throws
        // NullPointerException.
        inflateLayout();
        findViews();
    }

    protected void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(LayoutRes.layout_quote_setting_view2, this);
    }

    protected void findViews() {
        mRefreshRow = findViewById(IdRes.id_quote_setting_refresh_row);

        mSingleRow = findViewById(IdRes.id_quote_setting_single_row);
        mMultiRow = findViewById(IdRes.id_quote_setting_multi_row);
        mGridRow = findViewById(IdRes.id_quote_setting_grid_row);
        mOddRow = findViewById(IdRes.id_quote_setting_odd_row);

        mFieldSettingRow = findViewById(IdRes.id_quote_setting_field_setting_row);
        mEditWarrantConditionRow = findViewById(IdRes.id_quote_setting_edit_warrant_condition_row);

        mRenameRow = findViewById(IdRes.id_quote_setting_rename_row);

        mSaveAsRow = findViewById(IdRes.id_quote_setting_saveas_row);
        mAddPortfolioRow = findViewById(IdRes.id_quote_setting_add_portfolio_row);
        mAddFreqRow = findViewById(IdRes.id_quote_setting_add_freq_row);
        mAddFreqIv = findViewById(IdRes.id_quote_setting_add_freq_iv);

        mEditPortfolioRow = findViewById(IdRes.id_quote_setting_edit_portfolio_row);
        mAddFreqTv = findViewById(IdRes.id_quote_setting_add_freq_tv);

        // Every row shares this view as its listener, so onClick tells rows apart by comparing the
        // clicked view with these fields.
        mRefreshRow.setOnClickListener(this);

        mSingleRow.setOnClickListener(this);
        mMultiRow.setOnClickListener(this);
        mGridRow.setOnClickListener(this);
        mOddRow.setOnClickListener(this);

        mFieldSettingRow.setOnClickListener(this);
        mEditWarrantConditionRow.setOnClickListener(this);

        mRenameRow.setOnClickListener(this);

        mSaveAsRow.setOnClickListener(this);
        mAddPortfolioRow.setOnClickListener(this);
        mEditPortfolioRow.setOnClickListener(this);
        mAddFreqRow.setOnClickListener(this);
    }

    public void setRefreshRowEnable(boolean enable) {
        // GONE rather than INVISIBLE, so a hidden row also gives up its space in the layout.
        mRefreshRow.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void setSingleRowEnable(boolean enable) {
        mSingleRow.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void setMultiRowEnable(boolean enable) {
        mMultiRow.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void setGridRowEnable(boolean enable) {
        mGridRow.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void setOddRowEnable(boolean enable) {
        mOddRow.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void setFieldSettingRowEnable(boolean enable) {
        mFieldSettingRow.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void setEditWarrantConditionRowEnable(boolean enable) {
        mEditWarrantConditionRow.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void setRenameRowEnable(boolean enable) {
        mRenameRow.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void setSaveAsRowEnable(boolean enable) {
        mSaveAsRow.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /**
     * The two flags are independent: for example, (true, false) shows the row, but a disabled view
     * does not perform clicks, so onAddPortfolio is not called.
     */
    public void setAddPortfolioRowEnable(boolean enable, boolean enableRow) {
        mAddPortfolioRow.setVisibility(enable ? View.VISIBLE : View.GONE);
        mAddPortfolioRow.setEnabled(enableRow);
    }

    public void setAddFreqRowEnable(boolean enable) {
        mAddFreqRow.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void setEditPortfolioRowEnable(boolean enable) {
        mEditPortfolioRow.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /**
     * Takes a string resource id, which TextView.setText(int) resolves.
     */
    public void setAddFreqText(int id) {
        mAddFreqTv.setText(id);
    }

    public void setAddFreqSelected(boolean isSelected) {
        mAddFreqIv.setSelected(isSelected);
    }

    /**
     * Only stored; it decides at the next tap on the add-favourite row whether remove or add is
     * reported.
     */
    public void setFavGroup(boolean isFavGroup) {
        mIsFavGroup = isFavGroup;
    }

    @Override
    public void onClick(View view) {
        // Clicks arriving before a listener is set are dropped rather than queued.
        if (mOnRowClickListener == null) {
            return;
        }

        if (view == mSingleRow) {
            mOnRowClickListener.onRowModeSelected(QuoteSettingView.RowMode.SINGLE);
        } else if (view == mMultiRow) {
            mOnRowClickListener.onRowModeSelected(QuoteSettingView.RowMode.MULTI);
        } else if (view == mGridRow) {
            mOnRowClickListener.onRowModeSelected(QuoteSettingView.RowMode.GRID);
        } else if (view == mOddRow) {
            // The odd row maps to SINGLE_ODD, and the field-setting row maps to onTitleQuoteClick
            // rather than a settings-specific callback.
            mOnRowClickListener.onRowModeSelected(QuoteSettingView.RowMode.SINGLE_ODD);
        } else if (view == mFieldSettingRow) {
            mOnRowClickListener.onTitleQuoteClick();
        } else if (view == mAddPortfolioRow) {
            mOnRowClickListener.onAddPortfolio();
        } else if (view == mEditPortfolioRow) {
            mOnRowClickListener.onEditPortfolioClick();
        } else if (view == mAddFreqRow) {
            // When the current group is already a favourite group, the same row reports removal
            // instead of addition.
            if (mIsFavGroup) {
                mOnRowClickListener.onRemoveFavClick();
            } else {
                mOnRowClickListener.onAddFavClick();
            }
        } else if (view == mSaveAsRow) {
            mOnRowClickListener.onSaveAs();
        } else if (view == mRefreshRow) {
            mOnRowClickListener.onRefresh();
        } else if (view == mRenameRow) {
            mOnRowClickListener.onRename();
        } else if (view == mEditWarrantConditionRow) {
            // The warrant-condition row only asks the listener to create a confirmation dialog; it
            // changes nothing itself.
            mOnRowClickListener.createConfirmDialog();
        }
    }

    /**
     * Adds onRefresh and createConfirmDialog to the shared Listener, which supplies the other
     * callbacks onClick uses.
     */
    public interface OnRowClickListener extends QuoteSettingView.Listener {
        void onRefresh();

        void createConfirmDialog();
    }
}
