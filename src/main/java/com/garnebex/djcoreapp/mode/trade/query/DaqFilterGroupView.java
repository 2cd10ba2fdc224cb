/*
 * Horizontal LinearLayout with a rounded background that inflates its own layout and exposes a
 * single TextView's text through setText and getText.
 */
package com.garnebex.djcoreapp.mode.trade.query;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreapp.AppResources;

public class DaqFilterGroupView extends LinearLayout {
    private TextView mTextView;

    public DaqFilterGroupView(Context context, AttributeSet attrs) {
        // Delegates with defStyleAttr 0 so that setup happens in a single constructor.
        this(context, attrs, 0);
    }

    public DaqFilterGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflating with this as root attaches the layout's children directly, which must happen
        // before findViewById below can find the TextView.
        LayoutInflater.from(getContext()).inflate(AppResources.LayoutRes.layout_daq_trade_query_filter_group_view, this);

        setOrientation(LinearLayout.HORIZONTAL);

        ViewUtils.setBackgroundRes(getContext(), this, AppResources.DrawableRes.drawable_corner_3dp_solid_color00_bg);

        mTextView = (TextView) findViewById(AppResources.IdRes.id_daq_trade_query_filter_group_tv);
    }

    public void setText(CharSequence text) {
        mTextView.setText(text);
    }

    public CharSequence getText() {
        return mTextView.getText();
    }
}
