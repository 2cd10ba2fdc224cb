/*
 * Displays a symbol string as a name and an optional bracketed id in two text views inside an
 * inflated layout. The constructor and updateValue both split the value with splitSymbolLines and
 * pick a layout or weights by whether the name has at least four characters. bindText then fills
 * the views and hides the id view when the id is empty. The colour and alignment setters act on
 * the same two views afterwards, so initViews must run before any of them.
 */
package com.garnebex.djcoreview.widget.i;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.IDataRow;
import com.garnebex.djcore.field.WidgetField;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.view.draw.Alignment;
import com.garnebex.djcoreview.widget.text.ShadowTextView;

public class SymbolField extends WidgetField {

    protected Context mContext;

    protected ViewGroup mMainDock;
    protected ShadowTextView mSymbolNameTv;
    protected ShadowTextView mSymbolIDTv;

    public SymbolField(Context context, String value) {
        super();

        // Null becomes an empty string here, so splitSymbolLines never receives null from the
        // constructor and yields an empty name and id.
        if (DjHelper.isNullOrEmpty(value)){
            value = "";
        }
        this.value = value;

        /*

        資料型態例如：
        歐盟\n(EUR)
        或
        歐盟 (EUR)
        或
        歐盟

        */

        String[] lines = splitSymbolLines(value);
        String name = lines[0];
        String id = lines[1];

        initViews(context, name);
        bindText(name, id);
    }

    protected String[] splitSymbolLines(String value) {
        String name;
        String id = "";

        // With a newline, the first two lines become name and id and any further lines are
        // dropped. Otherwise the id starts at the first '(' after position 0: "Euro (EUR)" gives
        // the name "Euro " with its trailing space and the id "(EUR)", while "(EUR)" or "Euro"
        // gives the whole string as name and an empty id.
        String[] symbolArr = value.split("\n");
        if (symbolArr.length <= 1) {
            int point = value.indexOf("(");

            if (point > 0) {
                name = value.substring(0, point);
                id = value.substring(point);
            } else {
                name = value;
            }
        } else {
            name = symbolArr[0];
            id = symbolArr[1];
        }

        String[] lines = new String[2];
        lines[0] = name;
        lines[1] = id;
        return lines;
    }

    public void updateValue(String value) {
        this.value = value;

        String[] lines = splitSymbolLines(value);
        String name = lines[0];
        String id = lines[1];

        // mMainDock is set only by initViews; without it, the new value is stored but no view is
        // touched.
        if (mMainDock == null) return;
        // This uses the same four-character threshold as initViews, but only the weights change
        // here (34 and 22 for long names, 1 and 1 otherwise), because the inflated layout is kept.
        if (name.length() >= 4) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)
                    mSymbolNameTv.getLayoutParams();
            if (layoutParams.weight != 34) {
                layoutParams.weight = 34;
                LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams)
                        mSymbolIDTv.getLayoutParams();
                layoutParams2.weight = 22;

                // 下面重新設定一次style會有效
                mSymbolNameTv.setLayoutParams(layoutParams);
                mSymbolIDTv.setLayoutParams(layoutParams2);
            }
        } else {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)
                    mSymbolNameTv.getLayoutParams();
            if (layoutParams.weight != 1) {
                layoutParams.weight = 1;
                LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams)
                        mSymbolIDTv.getLayoutParams();
                layoutParams2.weight = 1;

                // 下面重新設定一次style會有效
                mSymbolNameTv.setLayoutParams(layoutParams);
                mSymbolIDTv.setLayoutParams(layoutParams2);
            }
        }

        bindText(name, id);
    }

    @Override
    public void updateSpotData(IDataRow dataRow, int fieldPos) {
        Object slotValue = dataRow.atPos(fieldPos);
        if (slotValue != null) {
            // Only value is refreshed; the text views keep showing the old text until updateValue
            // or bindText runs.
            value = slotValue.toString();
        }
    }

    protected void initViews(Context context, String name) {

        mContext = context;

        if (name.length() >= 4) {
            mMainDock = (ViewGroup) LayoutInflater.from(mContext).inflate(
                    ResourceIds.LayoutIds.layout_widget_symbol_field_3422, null);
        } else {
            mMainDock = (ViewGroup) LayoutInflater.from(mContext).inflate(
                    ResourceIds.LayoutIds.layout_widget_symbol_field_5050, null);
        }

        mSymbolNameTv = (ShadowTextView)
                mMainDock.findViewById(ResourceIds.IdRes.id_widget_symbol_field_name);

        mSymbolIDTv = (ShadowTextView)
                mMainDock.findViewById(ResourceIds.IdRes.id_widget_symbol_field_id);
    }

    protected void bindText(String name, String id) {
        // An empty id hides its view with GONE so the name view can take its space, and the name
        // is centred.
        if (DjHelper.isNullOrEmpty(id)) {
            mSymbolIDTv.setVisibility(View.GONE);
            mSymbolNameTv.setText(name);

            mSymbolNameTv.setGravity(Gravity.CENTER);
        } else {
            mSymbolIDTv.setVisibility(View.VISIBLE);
            mSymbolNameTv.setGravity(Gravity.TOP | Gravity.START);
            mSymbolNameTv.setText(name);
            mSymbolIDTv.setText(id);
        }
    }

    public void setNameColor(int nameColor) {
        mSymbolNameTv.setTextColor(nameColor);
    }

    public void setIdColor(int idColor) {
        mSymbolIDTv.setTextColor(idColor);
    }

    @Override
    public void setOptionalColor(int optionalColor) {
        setNameColor(optionalColor);
        optionalColor = ViewUtils.getColor(mContext, optionalColor);
        setIdColor(optionalColor);
    }

    public void setAlignment(Alignment.HorizontalAlignment horizontalAlignment) {
        // Reads the id text as bound by bindText; with no id, the name stays centred whatever
        // alignment is asked for. A later updateValue rebinds and resets the name gravity.
        if (DjHelper.isNullOrEmpty(mSymbolIDTv.getText().toString())) {
            mSymbolNameTv.setGravity(Gravity.CENTER);
        } else if (horizontalAlignment == Alignment.HorizontalAlignment.LEFT) {
            mSymbolNameTv.setGravity(Gravity.BOTTOM | Gravity.LEFT);
            mSymbolIDTv.setGravity(Gravity.TOP | Gravity.LEFT);
        } else if (horizontalAlignment == Alignment.HorizontalAlignment.RIGHT) {
            mSymbolNameTv.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
            mSymbolIDTv.setGravity(Gravity.TOP | Gravity.RIGHT);
        } else {
            mSymbolNameTv.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            mSymbolIDTv.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        }
    }

    @Override
    public View getView() {
        return mMainDock;
    }

    @Override
    public void copyFrom(Field field) {

    }

    @Override
    public Field duplicate() {
        return null;
    }

    @Override
    public Field newInstance() {
        // An empty value gives a short name, so the new field uses the 5050 layout with the id
        // view hidden.
        return new SymbolField(mContext, "");
    }

    @Override
    public void clear() {
        // Only the text is cleared; visibility, gravity and weights stay as they were.
        super.clear();
        mSymbolNameTv.setText("");
        mSymbolIDTv.setText("");
    }

}
