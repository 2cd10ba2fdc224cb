package com.garnebex.djcoreview.widget.dialog3;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.garnebex.djcoreview.view.ResourceIds;

/**
 * <P/>
 * 標題+ Msg Gravity可改變動向+Button
 *android:id="@+id/id_basic_popup7_titleTextView"
 *   android:id="@+id/id_basic_popup7_messageTextView"
 */
public class TitleMessageGravityDialog extends BaseDialog {



    /* --- 核心元件 --- */
    private TextView mTitleTextView;
    private TextView mMessageTextView;

    public TitleMessageGravityDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutRes() {
        return ResourceIds.LayoutIds.layout_basic_popup7;
    }

    @Override
    protected void bindContentView(View inflatedView) {
        mTitleTextView = (TextView) inflatedView.findViewById(ResourceIds.IdRes.id_basic_popup7_titleTextView);
        mMessageTextView = (TextView) inflatedView.findViewById(ResourceIds.IdRes.id_basic_popup7_messageTextView);
    }

    /**
     * 設定 titleTextView 的字串內容。
     *
     * @param text titleTextView 內容字元串
     */
    public TitleMessageGravityDialog setTitle(CharSequence text) {
        mTitleTextView.setText(text);
        return this;
    }

    /**
     * 設定 titleTextView 的字串內容。
     *
     * @param title titleTextView 內容字串 Resource ID
     */
    public TitleMessageGravityDialog setTitleRes(int title) {
        mTitleTextView.setText(title);
        return this;
    }

    /**
     * 設定 messageTextView 的字串內容。
     *
     * @param text messageTextView 內容字元串
     */
    public TitleMessageGravityDialog setMessage(CharSequence text) {
        mMessageTextView.setText(text);
        return this;
    }

    /**
     * 設定 messageTextView 的字串內容。
     *
     * @param message messageTextView 內容字串 Resource ID
     */
    public TitleMessageGravityDialog setMessageRes(int message) {
        mMessageTextView.setText(message);
        return this;
    }

    /**
     * 設置Message框 Gravity
     * @param gravity 訊息的 Gravity
     */
    public TitleMessageGravityDialog setMessageGravity(int gravity) {
        mMessageTextView.setGravity(gravity);
        return this;
    }

}
