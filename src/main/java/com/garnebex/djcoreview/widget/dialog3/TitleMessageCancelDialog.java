/*
 * Dialog content with a title and a message. The base cancel button is switched on, so both
 * buttons show, and apply() hides the title when it is empty.
 */
package com.garnebex.djcoreview.widget.dialog3;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreview.view.ResourceIds;

/**
 * <P/>
 * 標題+訊息+返回Button
 * <p></p>android:id="@+id/id_basic_popup8_titleTextView"
 * android:id="@+id/id_basic_popup8_messageTextView"
 */
public class TitleMessageCancelDialog extends BaseDialog {

    /* --- 核心元件 --- */
    private TextView mTitleTextView;
    private TextView mMessageTextView;

    public TitleMessageCancelDialog(Context context) {
        super(context);
        // Runs after the base constructor and changes the cancel button's hidden default; both
        // flags reach the view in apply().
        setCancelVisible(true);
        setCancelEnable(true);
    }

    @Override
    protected int getLayoutRes() {
        return ResourceIds.LayoutIds.layout_basic_popup8;
    }

    @Override
    protected void bindContentView(View inflatedView) {
        mTitleTextView = (TextView) inflatedView.findViewById(ResourceIds.IdRes.id_basic_popup8_titleTextView);
        mMessageTextView = (TextView) inflatedView.findViewById(ResourceIds.IdRes.id_basic_popup8_messageTextView);
    }

    @Override
    protected void initViews(View rootView) {
        // Only delegates, keeping the base binding order of content, then confirm, then cancel.
        super.initViews(rootView);
    }

    /**
     * 設定 titleTextView 的字串內容。
     *
     * @param text titleTextView 內容字元串
     */
    public TitleMessageCancelDialog setTitle(CharSequence text) {
        mTitleTextView.setText(text);
        return this;
    }

    /**
     * 設定 messageTextView 的字串內容。
     *
     * @param text messageTextView 內容字元串
     */
    public TitleMessageCancelDialog setMessage(CharSequence text) {
        mMessageTextView.setText(text);
        return this;
    }

    @Override
    public <T extends BaseDialog> T apply() {
        // Checked at apply() time, so a title set after construction counts. With no title text
        // the title becomes GONE and takes no space; otherwise it is shown again.
        if (DjHelper.isNullOrEmpty(mTitleTextView.getText().toString())) {
            mTitleTextView.setVisibility(View.GONE);
        } else {
            mTitleTextView.setVisibility(View.VISIBLE);
        }
        return super.apply();

    }

}
