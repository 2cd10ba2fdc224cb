/*
 * Dialog content with a message, a close image, and either an icon or a spinning progress bar,
 * switched by showIcon and showProgress. The base confirm button is hidden. Outside touches do not
 * close the dialog. The close image cancels rather than dismisses, so a listener set through
 * setOnCancelListener runs.
 */
package com.garnebex.djcoreview.widget.dialog3;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garnebex.djcoreview.view.ResourceIds;

/**
 * <P/>
 * 關閉按紐，＋訊息＋可改帶ICON或轉圈
 * <p/>
 *  android:id="@+id/id_basic_popup13_iconImageView"
 *  android:id="@+id/id_basic_popup13_progressBar"
 *  android:id="@+id/id_basic_popup13_messageTextView"
 *  android:id="@+id/id_basic_popup13_close"
 */
public class ProgressDialog2 extends BaseDialog {

    /* --- 核心元件 --- */
    private ImageView mCloseIv;
    private ImageView mIconImageView;
    private ProgressBar mProgressBar;
    private TextView mMessageTextView;


    public ProgressDialog2(Context context) {
        super(context);
        // Runs after super(), replacing the true that createDialog set, so a touch outside the
        // dialog no longer closes it.
        mDialog.setCanceledOnTouchOutside(false);

    }

    protected int getLayoutRes() {
        return ResourceIds.LayoutIds.layout_basic_popup13;
    }

    protected void bindContentView(View inflatedView) {
        setConfirmVisible(false);

        mIconImageView = (ImageView) inflatedView.findViewById(ResourceIds.IdRes.id_basic_popup13_iconImageView);

        mProgressBar = (ProgressBar) inflatedView.findViewById(ResourceIds.IdRes.id_basic_popup13_progressBar);
        mMessageTextView = (TextView) inflatedView.findViewById(ResourceIds.IdRes.id_basic_popup13_messageTextView);

        mCloseIv = (ImageView) inflatedView.findViewById(ResourceIds.IdRes.id_basic_popup13_close);
        mCloseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // cancel() on the Dialog calls its OnCancelListener and then dismisses it.
                cancel();
            }
        });
    }

    /**
     * Set directly on the wrapped Dialog, so it takes effect at once without going through
     * apply().
     */
    public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        mDialog.setOnCancelListener(onCancelListener);
    }

    /**
     * 設定 MessageTextView 的字串內容
     *
     * @param messageRes 訊息的內容字元串 Resource ID
     */
    public ProgressDialog2 setMessageRes(int messageRes) {
        mMessageTextView.setText(messageRes);
        return this;
    }

    /**
     * 設定 icon
     */
    public ProgressDialog2 setIconRes(int iconRes) {
        mIconImageView.setImageResource(iconRes);
        return this;
    }

    /**
     * 顯示 ICON，隱藏轉圈
     */
    public ProgressDialog2 showIcon() {
        // The icon and the progress bar are shown one at a time; which one shows before either
        // method is called depends on the layout.
        mIconImageView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
        return this;
    }

    /**
     * 顯示轉圈，隱藏 ICON
     */
    public ProgressDialog2 showProgress() {
        mIconImageView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        return this;
    }

}
