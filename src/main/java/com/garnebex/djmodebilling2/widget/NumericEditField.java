/*
 * A numeric text-entry field for list rows that opens the app's numeric keyboard through the event
 * bus when tapped. getView builds the edit text once and attaches a ThousandsFormatWatcher, which
 * groups digits as the user types and passes each change to the TextChangeListener. When the
 * keyboard hides, the field asks its adapter to redraw. getDoubleValue reads the value back with
 * the default-locale NumberFormat, and clear empties the text; like getEditText, both depend on
 * getView having run first.
 */
package com.garnebex.djmodebilling2.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.IDataRow;
import com.garnebex.djcore.field.WidgetField;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreview.trade.widget.TradeKeyboardConstants;
import com.garnebex.djcoreview.widget.numerickeyboard.NumericEditText;
import com.garnebex.djmodebilling2.BillingResources;

import java.text.NumberFormat;
import java.text.ParseException;

public class NumericEditField extends WidgetField implements NumericEditText.KeyboardEventListener {


    protected Context mContext;
    protected LayoutInflater mInflater;

    protected View mMainView;
    protected NumericEditText mEditText;

    private ThemeManager mUITheme = ThemeManager.getInstance();

    protected View.OnClickListener mOnClickListener;
    /**
     * Handed to the formatting watcher only when getView first builds the view, so it must be set
     * before that call; later changes do not reach the watcher.
     */
    protected TextChangeListener mTextChangeListener;
    protected BaseAdapter mDataAdapter;


    public NumericEditField(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setTextChangeListener(TextChangeListener listener) {
        mTextChangeListener = listener;
    }

    /** The list adapter whose row shows this field; it redraws the row once editing ends. */
    public void setDataAdapter(BaseAdapter adapter) {
        mDataAdapter = adapter;
    }

    public void setClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
    }

    public void setEditTag(int key, Object tag) {
        if (mEditText == null) {
            return;
        }
        mEditText.setTag(key, tag);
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
        return new NumericEditField(mContext);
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
        // Built once; later calls return the same view with its text and listeners intact.
        if (mEditText == null) {
            mMainView = mInflater.inflate(
                    BillingResources.layout.layout_billing_edittext_field, null);

            mEditText = (NumericEditText) mMainView.findViewById(
                    BillingResources.id.id_billing_edittext_field_text);

            // Lets onKeyboardHide learn when the keyboard closes.
            mEditText.setOnKeyboardEventListener(this);

            //加入千分號
            ThousandsFormatWatcher thousandsFormatWatcher = new ThousandsFormatWatcher(mEditText);
            thousandsFormatWatcher.setTextChangeListener(mTextChangeListener);
            mEditText.addTextChangedListener(thousandsFormatWatcher);
            mEditText.setCursorVisible(true);

            mEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The keyboard open request is posted before the caller's own listener runs.
                    openKeyboard(TradeKeyboardConstants.KeyboardType.KEYBOARD_NUMERIC,
                            mEditText, null);

                    if (mOnClickListener != null) {
                        mOnClickListener.onClick(v);
                    }
                }
            });

            ViewUtils.setBackground(mEditText, mContext.getResources().getDrawable(
                    BillingResources.drawable.bg_trade_edittext_field));
        }

        return mMainView;
    }

    @Override
    public void onKeyboardShow() {
    }

    @Override
    public void onKeyboardHide() {
        // Skipped when no adapter was given, so the row then keeps its old drawing.
        if (mDataAdapter != null) {
            mDataAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void updateSpotData(IDataRow row, int count) {
    }

    public NumericEditText getEditText() {
        return mEditText;
    }

    //千分號區隔.
    public double getDoubleValue() {
        // Parses the shown value with the default-locale NumberFormat, which accepts grouping
        // separators: "1,234.5" gives 1234.5 where the comma groups thousands. Parsing stops at
        // the first character it cannot read, so "12x" gives 12, while an empty or non-numeric
        // string throws ParseException and yields 0.
        String text = mEditText.getValueString();
        NumberFormat numberFormat = NumberFormat.getInstance();
        double d = 0;
        try {
            Number n = numberFormat.parse(text);
            d = n.doubleValue();
        } catch (ParseException e) {
        }
        return d;
    }

    public void openKeyboard(TradeKeyboardConstants.KeyboardType type, NumericEditText editText, View customKeyboardView) {
        // Only the keyboard type, target edit text and optional custom view vary; the other
        // arguments are fixed.
        TradeKeyboardConstants.KeyboardConfig config = new TradeKeyboardConstants.KeyboardConfig(type, editText, null, "", "", customKeyboardView);
        EventBus.post("KeyboardControllerReceiver", "KeyboardControllerOpen", config);
    }

    public void closeKeyboard() {
        // Closing sends no payload, while opening sends the whole keyboard config.
        EventBus.post("KeyboardControllerReceiver", "KeyboardControllerClose", null);
    }

    @Override
    public void clear() {
        super.clear();
        // Also empties the visible text, which fires the formatting watcher and through it the
        // text-change listener.
        mEditText.getText().clear();
    }
}
