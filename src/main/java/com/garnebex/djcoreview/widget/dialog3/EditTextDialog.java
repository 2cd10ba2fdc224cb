/*
 * Dialog with a title and one input field in the popup1 layout whose main action goes through an
 * internal wrapper. The caller's confirm listener runs first; then an InputValueCallback, if one
 * is held, gets the current text. After that the base class dismisses unless told not to.
 */
package com.garnebex.djcoreview.widget.dialog3;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garnebex.djcoreview.view.ResourceIds;

/**
 * 顯示標題和一個EditText
 */
public class EditTextDialog extends AbstractInputDialog {
    protected View mContentView;
    protected TextView mTitleTextView;
    protected EditText mEditTextView;
    /**
     * Shadows the base class's private listener of the same name. The base holds the wrapper from
     * bindMainActionCallback, and this field holds the caller's listener.
     */
    protected View.OnClickListener mMainActionClickListener;
    protected InputValueCallback mInputValueCallback;

    public EditTextDialog(Context context) {
        super(context);
    }

    /**
     * Redirects the base setter, and the base setMainAction overloads that call it, into
     * setConfirmClickListener so every main listener passes through the wrapper.
     */
    @Override
    public AbstractInputDialog setMainActionClickListener(View.OnClickListener clickListener) {
        return setConfirmClickListener(clickListener);
    }

    @Override
    protected int getLayoutResId() {
        return ResourceIds.LayoutIds.layout_input_popup1;
    }

    @Override
    protected void initContentViews(View contentView) {
        mContentView = contentView;
        mTitleTextView = (TextView) contentView.findViewById(ResourceIds.IdRes.id_input_popup1_titleTextView);
        mEditTextView = (EditText) mContentView.findViewById(ResourceIds.IdRes.id_input_popup1_editTextView);
    }

    public EditTextDialog setTitle(int titleResId) {
        mTitleTextView.setText(titleResId);
        return this;
    }

    public EditTextDialog setTitle(CharSequence title) {
        mTitleTextView.setText(title);
        return this;
    }

    /**
     * 設定Input的文字
     */
    public EditTextDialog setInputText(CharSequence text) {
        mEditTextView.setText(text);
        return this;
    }

    /**
     * 按下確認的callback
     */
    public EditTextDialog setConfirmClickListener(View.OnClickListener confirmClickListener) {
        mMainActionClickListener = confirmClickListener;
        bindMainActionCallback();
        return this;
    }

    public EditText getEditText() {
        return mEditTextView;
    }

    /**
     * Returns the raw field text with no escaping.
     */
    public String getInputText() {
        return mEditTextView.getText().toString();
    }

    /**
     * Must call the super version, because this class's override would send the call back to
     * setConfirmClickListener and recurse without end. Each call installs a fresh wrapper that
     * replaces the previous one.
     */
    private void bindMainActionCallback() {
        super.setMainActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMainActionClickListener != null) {
                    mMainActionClickListener.onClick(v);
                }

                if (mInputValueCallback != null) {
                    mInputValueCallback.onInputSubmitted(getInputText());
                }
            }
        });
    }
}
