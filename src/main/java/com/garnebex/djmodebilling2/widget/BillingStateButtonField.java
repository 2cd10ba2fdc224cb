/*
 * Wraps an inflated Button as a list field whose clicks are passed on to a listener that can be
 * supplied later. getView inflates the layout once and keeps it. On every call it disables the
 * button again and reapplies the display name, so the button must be enabled after getView
 * returns. Tag and enable calls made before the first getView are dropped, because the button does
 * not exist yet.
 */
package com.garnebex.djmodebilling2.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.IDataRow;
import com.garnebex.djcore.field.WidgetField;
import com.garnebex.djmodebilling2.BillingResources;

/**
 * A Button Filed for current trade view style.
 */
public class BillingStateButtonField extends WidgetField {

    protected Context mContext;
    protected LayoutInflater mInflater;

    protected View mMainView;
    protected Button mButton;
    /**
     * Read at click time by the inner listener, so it can be set or replaced after the view is
     * built.
     */
    protected View.OnClickListener mOnClickListener;
    protected String mDisplayName;


    private ThemeManager mUITheme = ThemeManager.getInstance();


    public BillingStateButtonField(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
    }

    /**
     * Has no effect until getView has created the button.
     */
    public void setButtonTag(int key, Object tag) {
        if (mButton == null) {
            return;
        }
        mButton.setTag(key, tag);
    }

    @Override
    public void setOptionalColor(int color) {
        super.setOptionalColor(color);
    }

    @Override
    public void setValueColor(String value, int colorId) {
        super.setValueColor(value, colorId);
    }

    @Override
    public Field newInstance() {
        return new BillingStateButtonField(mContext);
    }

    @Override
    public void copyFrom(Field field) {
    }

    @Override
    public Field duplicate() {
        return null;
    }

    @Override
    public View getView() {
        if (mMainView == null) {
            mMainView = mInflater.inflate(
                    BillingResources.layout.layout_billing_state_button_field, null);

            mButton = (Button) mMainView.findViewById(BillingResources.id.id_trade_billing_state_btn);
            mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnClickListener != null)
                        mOnClickListener.onClick(v);
                }
            });
        }

        // Runs on every getView, including reuse of the cached view, so a button enabled earlier
        // comes back disabled each time the row is drawn.
        setButtonEnabled(false);

        if (mDisplayName != null) {
            mButton.setText(mDisplayName);
        }
        return mMainView;
    }

    @Override
    public void updateSpotData(IDataRow row, int count) {
    }

    /**
     * Stores the name both as the inherited field value and as the button label; the label reaches
     * the button only on the next getView.
     */
    public void setDisplayName(String name) {
        this.value = name;
        mDisplayName = name;
    }

    public void setButtonEnabled(boolean isEnabled) {
        if (mButton == null) {
            return;
        }
        mButton.setEnabled(isEnabled);
    }

    /**
     * Reports false before getView, the same as a disabled button.
     */
    public boolean isButtonEnabled() {
        if (mButton == null) {
            return false;
        }
        return mButton.isEnabled();
    }

    @Override
    public void clear() {
        super.clear();
    }
}
