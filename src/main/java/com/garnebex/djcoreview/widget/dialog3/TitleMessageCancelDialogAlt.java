/*
 * Title, message and both base buttons on its own layout resource, with the cancel button switched
 * on and the title hidden at apply() when its text is empty. Besides the text setters it has
 * resource-id setters for the title and the message, and each setter returns this class for
 * chaining.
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
 * <p/>android:id="@+id/id_basic_popup9_titleTextView"
 * android:id="@+id/id_basic_popup9_messageTextView"
 */
public class TitleMessageCancelDialogAlt extends BaseDialog {

    /* --- 核心元件 --- */
    private TextView mTitleTextView;
    private TextView mMessageTextView;

    public TitleMessageCancelDialogAlt(Context context) {
        super(context);
        // The cancel flags are set after super(), so they override the base's hidden default
        // before apply() pushes them to the view.
        setCancelVisible(true);
        setCancelEnable(true);
    }

    @Override
    protected int getLayoutRes() {
        return ResourceIds.LayoutIds.layout_basic_popup9;
    }

    @Override
    protected void bindContentView(View inflatedView) {
        mTitleTextView = (TextView) inflatedView.findViewById(ResourceIds.IdRes.id_basic_popup9_titleTextView);
        mMessageTextView = (TextView) inflatedView.findViewById(ResourceIds.IdRes.id_basic_popup9_messageTextView);
    }

    @Override
    protected void initViews(View rootView) {
        // Pure delegation; the base binding order stays as it is.
        super.initViews(rootView);
    }

    /**
     * 設定 titleTextView 的字串內容。
     *
     * @param text titleTextView 內容字元串
     */
    public TitleMessageCancelDialogAlt setTitle(CharSequence text) {
        mTitleTextView.setText(text);
        return this;
    }

    /**
     * 設定 titleTextView 的字串內容。
     *
     * @param titleRes titleTextView 內容字串 Resource ID
     */
    public TitleMessageCancelDialogAlt setTitleRes(int titleRes) {
        // A resource setter resolves the string immediately, so the emptiness check in apply()
        // sees the resolved text.
        mTitleTextView.setText(titleRes);
        return this;
    }

    /**
     * 設定 messageTextView 的字串內容。
     *
     * @param text messageTextView 內容字元串
     */
    public TitleMessageCancelDialogAlt setMessage(CharSequence text) {
        mMessageTextView.setText(text);
        return this;
    }

    /**
     * 設定 messageTextView 的字串內容。
     *
     * @param text messageTextView 內容字串 Resource ID
     */
    public TitleMessageCancelDialogAlt setMessageRes(int text) {
        mMessageTextView.setText(text);
        return this;
    }

    @Override
    public <T extends BaseDialog> T apply() {
        // getText() is turned into a String before the DjHelper.isNullOrEmpty check. A title set
        // to empty text ends up GONE, any other title VISIBLE, and then the base apply runs.
        if (DjHelper.isNullOrEmpty(mTitleTextView.getText().toString())) {
            mTitleTextView.setVisibility(View.GONE);
        } else {
            mTitleTextView.setVisibility(View.VISIBLE);
        }
        return super.apply();
    }
}
