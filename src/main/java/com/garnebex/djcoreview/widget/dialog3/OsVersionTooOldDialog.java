/*
 * Shows a message in a dialog with no title, over a transparent window background, that back
 * presses and outside touches cannot close. The constructor inflates the layout and wires the
 * confirm view, so setMessage can be called right away and chained before show(). On confirm, a
 * ticked checkbox stores a true flag in the shared encrypted app settings, and then the dialog
 * dismisses itself.
 */
package com.garnebex.djcoreview.widget.dialog3;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.preference.EncryptedPreference;
import com.garnebex.djcore.data.preference.PreferenceKey;
import com.garnebex.djcoreview.view.ResourceIds;

public class OsVersionTooOldDialog extends Dialog {

    /**
     * Fetched once when the dialog is built and used only by the confirm click handler.
     */
    private EncryptedPreference mAppSetting = AppContextHolder.getAppSetting();

    private TextView mMessageTextView;
    private CheckBox mCheckbox;
    private TextView mConfirmTextView;

    public OsVersionTooOldDialog(Context context) {

        super(context);

        View contentView = LayoutInflater.from(context).inflate(ResourceIds.LayoutIds.layout_os_version_too_old_dialog, null);
        initViews(contentView);

        // Android requires the no-title feature to be requested before setContentView, or it
        // throws, so these two calls must stay in this order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(contentView);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        if (getWindow() != null) {

            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    private void initViews(View precedingView) {

        this.mMessageTextView = precedingView.findViewById(ResourceIds.IdRes.id_os_version_too_old_dialog_messageTextView);

        this.mCheckbox = precedingView.findViewById(ResourceIds.IdRes.id_os_version_too_old_dialog_checkbox);

        this.mConfirmTextView = precedingView.findViewById(ResourceIds.IdRes.id_os_version_too_old_dialog_confirmTextView);
        this.mConfirmTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // An unticked box writes nothing, so a flag already set to true stays true.
                if (mCheckbox.isChecked()) {

                    mAppSetting.putBoolean3(PreferenceKey.DONT_SHOW_VERSION_TOO_OLD, true);
                }

                dismiss();
            }
        });
    }

    /**
     * Returns the dialog itself so a caller can write setMessage(text).show().
     */
    public Dialog setMessage(CharSequence message) {

        mMessageTextView.setText(message);
        return this;
    }

    public void dismissAndNotify() {

        dismiss();
    }
}
