/*
 * Variant of EditTextDialog using the popup2 layout, which adds a message line. It binds the
 * popup2 views into the parent's protected fields, so the inherited title, input and confirm
 * handling work unchanged.
 */
package com.garnebex.djcoreview.widget.dialog3;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garnebex.djcoreview.view.ResourceIds;

/**
 * 顯示標題、一個EditText和說明文字
 */
public class EditTextMessageDialog extends EditTextDialog {
    private TextView mMessageTextView;

    public EditTextMessageDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId() {
        return ResourceIds.LayoutIds.layout_input_popup2;
    }

    @Override
    protected void initContentViews(View contentView) {
        mContentView = contentView;
        mTitleTextView = (TextView) mContentView.findViewById(ResourceIds.IdRes.id_input_popup2_titleTextView);
        mMessageTextView = (TextView) mContentView.findViewById(ResourceIds.IdRes.id_input_popup2_messageTextView);
        mEditTextView = (EditText) mContentView.findViewById(ResourceIds.IdRes.id_input_popup2_editTextView);
    }

    /**
     * Only a string resource overload exists for the message.
     */
    public EditTextMessageDialog setMessage(int message) {
        mMessageTextView.setText(message);
        return this;
    }
}
