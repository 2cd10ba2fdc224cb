package com.garnebex.djcoreapp.view.place.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.widget.dialog3.BaseDialog;

/**
 * Dialog of a new order on its way: a title and message, a spinner while the order is pending or
 * a check mark once it succeeded, a close icon and one action button (for example "query order").
 * Each setter updates the views at once, so the dialog can change while it is showing.
 */
public class OrderProcessDialog extends BaseDialog {

    private ImageView mCloseIv;
    private ImageView mIconImageView;
    private ProgressBar mProgressBar;
    private TextView mMessageTextView;

    private CharSequence mTitle = "";
    private CharSequence mMessage = "";

    public OrderProcessDialog(Context context) {
        super(context);
        // The order result is shown until the user closes it, so a touch outside does not.
        mDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected int getLayoutRes() {
        return ResourceIds.LayoutIds.layout_basic_popup13;
    }

    @Override
    protected void bindContentView(View inflatedView) {
        mIconImageView = (ImageView) inflatedView.findViewById(ResourceIds.IdRes.id_basic_popup13_iconImageView);
        mProgressBar = (ProgressBar) inflatedView.findViewById(ResourceIds.IdRes.id_basic_popup13_progressBar);
        mMessageTextView = (TextView) inflatedView.findViewById(ResourceIds.IdRes.id_basic_popup13_messageTextView);
        mCloseIv = (ImageView) inflatedView.findViewById(ResourceIds.IdRes.id_basic_popup13_close);
        mCloseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        mIconImageView.setImageResource(AppResources.DrawableRes.icon_check);
    }

    public void setTitle(CharSequence title) {
        mTitle = (title == null) ? "" : title;
        updateText();
    }

    public void setMessage(CharSequence message) {
        mMessage = (message == null) ? "" : message;
        updateText();
    }

    /** The title on the first line, the message (when there is one) below it. */
    private void updateText() {
        if (DjHelper.isNullOrEmpty(mMessage)) {
            mMessageTextView.setText(mTitle);
        } else {
            mMessageTextView.setText(mTitle + "\n" + mMessage);
        }
    }

    /** Shows the spinner (and hides the check mark), or hides it. */
    public void showProgress(boolean show) {
        mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        mIconImageView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /** Shows the check mark of a sent order (and hides the spinner), or hides it. */
    public void showSuccess(boolean show) {
        mIconImageView.setVisibility(show ? View.VISIBLE : View.GONE);
        mProgressBar.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    public void setCloseButtonVisible(boolean visible) {
        mCloseIv.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setButtonVisible(boolean visible) {
        setConfirmVisible(visible);
        mConfirmTextView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setButtonText(int textRes) {
        setConfirmTextRes(textRes);
    }

    public void setButtonClickListener(View.OnClickListener listener) {
        setConfirmClickListener(listener);
    }

    public void show() {
        apply();
    }
}
