package com.garnebex.djappbase.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garnebex.djappbase.R;
import com.garnebex.djcoreview.widget.buttongridview.ButtonGridView;

import java.util.List;

/**
 * A pop-up menu of buttons laid out in a grid under a title, shown next to an anchor view: the
 * sub-page menus of the symbol page and the pop-up menus of the main toolbar. Optional buttons
 * under the grid open the lists related to the symbol (stock futures, options, warrants). A click
 * on a grid button reports its 0-based position and closes the menu.
 */
public class SymbolSettingGridView {

    private static final int PADDING_DP = 8;

    private final Context mContext;
    private final LinearLayout mContentView;
    private final TextView mTitleView;
    private final ButtonGridView mGridView;
    private final LinearLayout mRelateBar;
    private PopupWindow mPopupWindow;

    public SymbolSettingGridView(Context context) {
        mContext = context;
        int padding = Math.round(PADDING_DP * context.getResources().getDisplayMetrics().density);

        mContentView = new LinearLayout(context);
        mContentView.setOrientation(LinearLayout.VERTICAL);
        mContentView.setPadding(padding, padding, padding, padding);

        mTitleView = new TextView(context);
        mTitleView.setTextColor(ContextCompat.getColor(context, android.R.color.white));
        mTitleView.setVisibility(View.GONE);
        mContentView.addView(mTitleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mGridView = new ButtonGridView(context, null);
        // the listeners take 0-based positions
        mGridView.setCircularScroll(false);
        mContentView.addView(mGridView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mRelateBar = new LinearLayout(context);
        mRelateBar.setOrientation(LinearLayout.HORIZONTAL);
        mRelateBar.setVisibility(View.GONE);
        mContentView.addView(mRelateBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
        mTitleView.setVisibility((title == null || title.isEmpty()) ? View.GONE : View.VISIBLE);
    }

    public void setItems(List<String> items) {
        mGridView.setDatasource(items);
    }

    public void setSelectedIndex(int index) {
        mGridView.setSelection(index);
    }

    /**
     * Adds a button for each related list that has a listener; a null listener leaves its button
     * out.
     */
    public void setRelateButtonListeners(View.OnClickListener stockFuture, View.OnClickListener option, View.OnClickListener warrant) {
        mRelateBar.removeAllViews();
        addRelateButton(R.string.string_symbol_setting_relate_stock_future, stockFuture);
        addRelateButton(R.string.string_symbol_setting_relate_option, option);
        addRelateButton(R.string.string_symbol_setting_relate_warrant, warrant);
        mRelateBar.setVisibility(mRelateBar.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    private void addRelateButton(int textResId, View.OnClickListener listener) {
        if (listener == null) {
            return;
        }
        Button button = new Button(mContext);
        button.setText(textResId);
        button.setOnClickListener(listener);
        mRelateBar.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
    }

    /**
     * Shows the menu under the anchor, or above it when above is true (the anchor sits at the
     * bottom of the screen). A grid click is passed on to the listener and closes the menu.
     */
    public void show(View anchor, boolean above, final ButtonGridView.OnButtonClickListener listener) {
        dismiss();
        mGridView.setBottonClickListener(new ButtonGridView.OnButtonClickListener() {
            @Override
            public void onButtonClick(int buttonIndex) {
                dismiss();
                if (listener != null) {
                    listener.onButtonClick(buttonIndex);
                }
            }
        });

        int width = mContext.getResources().getDisplayMetrics().widthPixels;
        mPopupWindow = new PopupWindow(mContentView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(mContext, android.R.color.background_dark)));
        mPopupWindow.setOutsideTouchable(true);

        if (above) {
            mContentView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int[] location = new int[2];
            anchor.getLocationInWindow(location);
            mPopupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, location[1] - mContentView.getMeasuredHeight());
        } else {
            mPopupWindow.showAsDropDown(anchor);
        }
    }

    public void dismiss() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }
}
