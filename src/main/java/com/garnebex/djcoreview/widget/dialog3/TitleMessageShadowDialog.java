/*
 * Dialog with a title and a message from the popup9 layout, each settable by text or by string
 * resource through chained setters.
 */
package com.garnebex.djcoreview.widget.dialog3;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.widget.text.ShadowTextView;

/**
 * 顯示標題和文字，主要功能鍵會自動關閉
 */
public class TitleMessageShadowDialog extends AbstractInputDialog {
    /**
     * Declared as TextView, yet the views are cast to ShadowTextView when bound, so the layout
     * must hold that type.
     */
    protected TextView mTitleTextView;
    private View mContentView;
    private TextView mMessageTextView;

    public TitleMessageShadowDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId() {
        return ResourceIds.LayoutIds.layout_input_popup9;
    }

    @Override
    protected void initContentViews(View contentView) {
        mContentView = contentView;
        // A plain TextView at either id would throw ClassCastException here, during the base
        // constructor.
        mTitleTextView = (ShadowTextView) contentView.findViewById(ResourceIds.IdRes.id_input_popup9_titleTextView);
        mMessageTextView = (ShadowTextView) mContentView.findViewById(ResourceIds.IdRes.id_input_popup9_messageTextView);
    }

    public TitleMessageShadowDialog setTitle(CharSequence title) {
        mTitleTextView.setText(title);
        return this;
    }

    public TitleMessageShadowDialog setTitle(int title) {
        mTitleTextView.setText(title);
        return this;
    }

    public TitleMessageShadowDialog setMessage(CharSequence message) {
        mMessageTextView.setText(message);
        return this;
    }

    public TitleMessageShadowDialog setMessage(int message) {
        mMessageTextView.setText(message);
        return this;
    }
}
