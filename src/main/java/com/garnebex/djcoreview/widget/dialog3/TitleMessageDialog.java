/*
 * Dialog content with a title and a message above the base frame's buttons, where apply() hides
 * the title when it has no text. Text and resource setters write to the views at once and return
 * this class for chaining.
 */
package com.garnebex.djcoreview.widget.dialog3;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreview.view.ResourceIds;

/**
 * <P/>
 * 標題+ 訊息，標題為空時隱藏
 * android:id="@+id/id_basic_popup10_titleTextView"
 * android:id="@+id/id_basic_popup10_messageTextView"
 */
public class TitleMessageDialog extends BaseDialog {

    /* --- 核心元件 --- */
    private TextView mTitleTextView;
    private TextView mMessageTextView;

    public TitleMessageDialog(Context context) {
        // No button flags change here, so the base defaults hold: confirm visible and dismissing
        // on click, cancel hidden.
        super(context);
    }

    @Override
    protected int getLayoutRes() {
        return ResourceIds.LayoutIds.layout_basic_popup10;
    }

    @Override
    protected void bindContentView(View inflatedView) {
        mTitleTextView = (TextView) inflatedView.findViewById(ResourceIds.IdRes.id_basic_popup10_titleTextView);
        mMessageTextView = (TextView) inflatedView.findViewById(ResourceIds.IdRes.id_basic_popup10_messageTextView);
    }

    /**
     * 設定 titleTextView 的字串內容。
     *
     * @param text titleTextView 內容字元串
     */
    public TitleMessageDialog setTitle(CharSequence text) {
        mTitleTextView.setText(text);
        return this;
    }

    /**
     * 設定 titleTextView 的字串內容。
     *
     * @param title titleTextView 的內容字元串 Resource ID
     */
    public TitleMessageDialog setTitleRes(int title) {
        // A resource id resolves to its string now, so apply() judges the title by that string.
        mTitleTextView.setText(title);
        return this;
    }

    /**
     * 設定 MessageTextView 的字串內容。
     *
     * @param text MessageTextView 的內容字元串
     */
    public TitleMessageDialog setMessage(CharSequence text) {
        mMessageTextView.setText(text);
        return this;
    }

    /**
     * 設定 MessageTextView 的字串內容
     *
     * @param message Resource id
     */
    public TitleMessageDialog setMessageRes(int message) {
        mMessageTextView.setText(message);
        return this;
    }

    @Override
    public <T extends BaseDialog> T apply() {
        // Each apply() checks the title again, so setting a title after it was hidden and calling
        // apply() again brings it back as VISIBLE.
        if (DjHelper.isNullOrEmpty(mTitleTextView.getText().toString())) {
            mTitleTextView.setVisibility(View.GONE);
        } else {
            mTitleTextView.setVisibility(View.VISIBLE);
        }
        // Returns what the base apply returns, keeping the caller's chosen type T.
        return super.apply();

    }

}
