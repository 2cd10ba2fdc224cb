/*
 * Bottom status popup that only shows a message text, using BasePopup's timing and fades. Its
 * constructor makes the window untouchable, so touches are not taken by the popup.
 */
package com.garnebex.djcoreview.widget.toast;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garnebex.djcoreview.view.ResourceIds.IdRes;
import com.garnebex.djcoreview.view.ResourceIds.LayoutIds;

public class StatusPopup extends BasePopup {
    private TextView mMessageTextView;

    public StatusPopup(Context context) {
        super(context);
        setTouchable(false);
    }

    @Override
    protected View createContentView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(LayoutIds.layout_toast_status_popwindow, null);
    }

    /**
     * Called from BasePopup's constructor before this class's constructor body runs;
     * mMessageTextView has no initializer, so the value set here is kept.
     */
    @Override
    protected void bindViews(View contentView) {
        mMessageTextView = (TextView) contentView.findViewById(IdRes.id_widget_toast_status_popwindow_messageTextView);
    }

    public void setMessage(CharSequence message) {
        mMessageTextView.setText(message);
    }

    public void setMessageRes(int resId) {
        mMessageTextView.setText(resId);
    }
}
