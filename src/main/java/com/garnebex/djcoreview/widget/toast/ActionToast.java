/*
 * Bottom popup toast with a message on the left and a tappable action label, built on BasePopup's
 * fade-in, auto-hide and fade-out. BasePopup's constructor calls createContentView and then
 * bindViews, which fills both text views and makes the action area visible. setActionClickListener
 * wires the action so that a tap runs the caller's callback and then dismisses the popup.
 */
package com.garnebex.djcoreview.widget.toast;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garnebex.djcoreview.view.ResourceIds.IdRes;
import com.garnebex.djcoreview.view.ResourceIds.LayoutIds;
import com.garnebex.djcoreview.view.ResourceIds.StringResources;

public class ActionToast extends BasePopup {
    private TextView mMessageTextView;
    private TextView mActionTextView;

    public ActionToast(Context context) {
        super(context);
    }

    @Override
    protected View createContentView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(LayoutIds.layout_widget_custom_ui_toast_view, null);
    }

    /**
     * Called from BasePopup's constructor before this class's own constructor body runs; the two
     * text-view fields have no initializers, so the values set here are kept.
     */
    @Override
    protected void bindViews(View contentView) {
        mMessageTextView = (TextView) contentView.findViewById(IdRes.id_widget_custom_ui_toast_textview);
        mMessageTextView.setGravity(Gravity.LEFT);

        View actionLayout = contentView.findViewById(IdRes.id_widget_custom_ui_toast_actionLayout);
        actionLayout.setVisibility(View.VISIBLE);

        mActionTextView = (TextView) contentView.findViewById(IdRes.id_widget_custom_ui_toast_actionTextView);
        // Starts with a default action label; setActionText or setActionTextRes replace it.
        mActionTextView.setText(StringResources.toast_dialog_setting);
    }

    public void setMessage(CharSequence message) {
        mMessageTextView.setText(message);
    }

    public void setMessageRes(int resId) {
        mMessageTextView.setText(resId);
    }

    public void setActionText(CharSequence message) {
        mActionTextView.setText(message);
    }

    public void setActionTextRes(int resId) {
        mActionTextView.setText(resId);
    }

    /**
     * A null listener removes any earlier click handler. Otherwise the callback runs first, then
     * dismiss starts the fade-out.
     */
    public void setActionClickListener(final ActionClickListener actionClickListener) {
        if (null == actionClickListener) {
            mActionTextView.setOnClickListener(null);
            return;
        }

        mActionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionClickListener.onActionClick(ActionToast.this, mActionTextView);
                dismiss();
            }
        });
    }

    public interface ActionClickListener {
        void onActionClick(ActionToast parent, TextView actionTv);
    }
}
