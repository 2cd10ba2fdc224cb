/*
 * Dialog with a title and a message set from text, built on its own layout. Its actions dismiss
 * after their listeners by the base class default.
 */
package com.garnebex.djcoreview.widget.dialog3;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.garnebex.djcoreview.view.ResourceIds;

/**
 * 顯示標題和文字，主要功能鍵會自動關閉
 */
public class TitleMessageDialog2 extends AbstractInputDialog {
    private View mContentView;
    private TextView mTitleTextView;
    private TextView mMessageTextView;

    public TitleMessageDialog2(Context context) {
        super(context);
    }

    /**
     * Runs inside the base constructor, which is why these private fields carry no initializers.
     */
    @Override
    protected void initContentViews(View contentView) {
        mContentView = contentView;
        mTitleTextView = (TextView) contentView.findViewById(ResourceIds.IdRes.id_input_popup18_titleTextView);
        mMessageTextView = (TextView) contentView.findViewById(ResourceIds.IdRes.id_input_popup_element_message);
    }

    @Override
    protected int getLayoutResId() {
        return ResourceIds.LayoutIds.layout_input_pupup18;
    }

    public TitleMessageDialog2 setTitle(CharSequence title) {
        mTitleTextView.setText(title);
        return this;
    }

    public TitleMessageDialog2 setMessage(CharSequence message) {
        mMessageTextView.setText(message);
        return this;
    }
}
