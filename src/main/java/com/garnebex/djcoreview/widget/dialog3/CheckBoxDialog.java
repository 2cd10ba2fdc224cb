/*
 * Dialog with an icon, a message and a checkbox, bound from the popup12 layout during the base
 * constructor. Chained setters fill them, and isChecked reports the box, for example to a
 * main-action listener that reads it before the dialog closes.
 */
package com.garnebex.djcoreview.widget.dialog3;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnebex.djcoreview.view.ResourceIds;

public class CheckBoxDialog extends AbstractInputDialog {
    /**
     * Assigned from initContentViews inside super(), so these fields must keep having no
     * initializers.
     */
    private ImageView mIconImageView;
    private TextView mMessage;
    private CheckBox mCheckBox;

    public CheckBoxDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId() {
        return ResourceIds.LayoutIds.layout_input_popup12;
    }

    @Override
    protected void initContentViews(View contentView) {
        mIconImageView = (ImageView) contentView.findViewById(ResourceIds.IdRes.id_input_dialog_popup12_iconImageView);
        mMessage = (TextView) contentView.findViewById(ResourceIds.IdRes.id_input_dialog_popup12_messageTextView);
        mCheckBox = (CheckBox) contentView.findViewById(ResourceIds.IdRes.id_input_dialog_popup12_checkBox);
    }

    public CheckBoxDialog setIconResource(int iconResource) {
        mIconImageView.setImageResource(iconResource);
        return this;
    }

    public CheckBoxDialog setMessage(int messageResId) {
        mMessage.setText(messageResId);
        return this;
    }

    public CheckBoxDialog setMessage(CharSequence message) {
        mMessage.setText(message);
        return this;
    }

    public CheckBoxDialog setMessageTextSize(int resId) {
        // The dimension resource is turned into whole pixels and applied as pixels, so it is not
        // scaled twice; e.g. a 14dp dimension on a 3.0-density screen becomes 42 px.
        mMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(resId));
        return this;
    }

    public CheckBoxDialog setCheckBoxText(int checkBoxResId) {
        mCheckBox.setText(checkBoxResId);
        return this;
    }

    public CheckBoxDialog setCheckBoxTextSize(int resId) {
        mCheckBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(resId));
        return this;
    }

    public CheckBoxDialog setChecked(boolean checked) {
        mCheckBox.setChecked(checked);
        return this;
    }

    /**
     * Reads the live checkbox, which still answers after dismiss because the view stays referenced
     * here.
     */
    public boolean isChecked() {
        return mCheckBox.isChecked();
    }
}
