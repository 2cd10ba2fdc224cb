/*
 * A clickable text view used as a button in list rows. getView builds it once and relabels it from
 * the display name on each call. A click first runs the caller's listener and then asks the row's
 * adapter to redraw, so the listener's changes show right away. Tag calls made before getView are
 * dropped, and getButton returns null until then.
 */
package com.garnebex.djmodebilling2.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.IDataRow;
import com.garnebex.djcore.field.WidgetField;
import com.garnebex.djcoreview.widget.text.ShadowTextView;
import com.garnebex.djmodebilling2.BillingResources;

/**
 * A Simple Button Filed for current trade view style.
 */
public class TradeButtonField2 extends WidgetField {

    protected Context mContext;
    protected LayoutInflater mInflater;

    protected View mMainView;
    protected ShadowTextView mBtnTv;
    /**
     * Read when the button is clicked, so it may be set before or after getView.
     */
    protected View.OnClickListener mOnClickListener;
    protected String mDisplayName;
    protected BaseAdapter mDataAdapter;


    public TradeButtonField2(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
    }

    /** The list adapter whose row shows this button; it redraws the row after a click. */
    public void setDataAdapter(BaseAdapter adapter) {
        mDataAdapter = adapter;
    }

    /**
     * Dropped if getView has not yet built the button.
     */
    public void setButtonTag(int key, Object tag) {
        if (mBtnTv == null) {
            return;
        }
        mBtnTv.setTag(key, tag);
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
        return new TradeButtonField2(mContext);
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
                    BillingResources.layout.layout_daq_trade_button_field, null);

            mBtnTv = (ShadowTextView) mMainView.findViewById(
                    BillingResources.id.id_daq_widget_trade_button_field);

            mBtnTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnClickListener != null)
                        mOnClickListener.onClick(v);
                    // Runs after the caller's listener so the redraw reflects whatever that
                    // listener changed.
                    if (mDataAdapter != null)
                        mDataAdapter.notifyDataSetChanged();
                }
            });
        }

        // A null name leaves whatever label the layout or an earlier call set.
        if (mDisplayName != null) {
            mBtnTv.setText(mDisplayName);
        }

        return mMainView;
    }

    @Override
    public void updateSpotData(IDataRow row, int count) {
    }

    /**
     * Null until getView has run.
     */
    public View getButton(){
        return mBtnTv;
    }

    /**
     * Also stored as the inherited field value; the visible label changes only on the next
     * getView.
     */
    public void setDisplayName(String name) {
        this.value = name;
        mDisplayName = name;
    }

    @Override
    public void clear() {
        super.clear();
    }
}
