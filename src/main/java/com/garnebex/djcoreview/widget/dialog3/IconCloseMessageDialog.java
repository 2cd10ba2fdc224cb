/*
 * Dialog content with a message, a changeable icon and a close image, with the base confirm button
 * hidden. The close image dismisses the dialog, and callers change the icon through getIconView.
 */
package com.garnebex.djcoreview.widget.dialog3;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnebex.djcoreview.view.ResourceIds;

/**
 * <P/>
 * 關閉按鈕＋訊息＋可改動圖示，無Button
 * <p/>
 * android:id="@+id/id_basic_popup3_close"
 * android:id="@+id/id_basic_popup3_messageTextView"
 * android:id="@+id/id_basic_popup3_icon"
 */
public class IconCloseMessageDialog extends BaseDialog {

    /* --- 核心元件 --- */
    private ImageView mCloseIv;
    private ImageView mIconIv;
    private TextView mMessageTextView;

    public IconCloseMessageDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutRes() {
        return ResourceIds.LayoutIds.layout_basic_popup3;
    }

    @Override
    protected void bindContentView(View inflatedView) {
        // Runs during the base constructor, after the base field initializers, so this false holds
        // until apply() pushes it to the view.
        setConfirmVisible(false);
        mMessageTextView = (TextView) inflatedView.findViewById(ResourceIds.IdRes.id_basic_popup3_messageTextView);
        mIconIv = (ImageView) inflatedView.findViewById(ResourceIds.IdRes.id_basic_popup3_icon);
        mCloseIv = (ImageView) inflatedView.findViewById(ResourceIds.IdRes.id_basic_popup3_close);
        // Uses dismiss(), not cancel(), so an OnCancelListener on the Dialog is not called from
        // this image.
        mCloseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * 設定 messageTextView 的字串內容。
     *
     * @param message messageTextView 的內容字元串
     */
    public IconCloseMessageDialog setMessage(CharSequence message) {
        mMessageTextView.setText(message);
        return this;
    }

    public IconCloseMessageDialog setMessageRes(int message) {
        mMessageTextView.setText(message);
        return this;
    }

    /**
     * Returns the ImageView itself, so icon changes go straight to the view.
     */
    public ImageView getIconView() {
        return mIconIv;
    }
}
