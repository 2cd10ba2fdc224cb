/*
 * Shows a fixed-style dialog with a title, a summary and two label rows, each paired with a
 * flexbox container. The constructor inflates the layout, sets the title and binds the cancel and
 * confirm views to overridable hooks. The summary, labels and flexboxes are protected, so
 * subclasses can fill them before calling show. Both hooks only dismiss the dialog by default.
 */
package com.garnebex.djcoreview.widget.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.widget.dialog.DialogTracker;

public class ConfirmAlertDialog {
    private Dialog mDialog;

    private TextView mTitleTextView;
    /**
     * Only the title is set here; the summary, the two labels and their flexbox rows are left for
     * a subclass to fill.
     */
    protected TextView mTvSummary;
    protected TextView mTvFirstLabel;
    protected FlexboxLayout mFBLFirst;
    protected TextView mTvSecondLabel;
    protected FlexboxLayout mFBLSecond;

    public ConfirmAlertDialog(Context context, String title) {
        mDialog = new Dialog(context, ResourceIds.StyleResources.dialog_corner_transparent_bg_style_eleven);
        mDialog.setContentView(ResourceIds.LayoutIds.layout_widget_custom_ui_alert_dialog_style_eleven);

        mTvSummary = mDialog.findViewById(ResourceIds.IdRes.id_tv_summary);

        mTitleTextView = mDialog.findViewById(ResourceIds.IdRes.id_tv_title);
        mTitleTextView.setText(title);

        mTvFirstLabel = mDialog.findViewById(ResourceIds.IdRes.id_tv_first_label);
        mTvSecondLabel = mDialog.findViewById(ResourceIds.IdRes.id_tv_second_label);
        mFBLFirst = mDialog.findViewById(ResourceIds.IdRes.id_fbl_first);
        mFBLSecond = mDialog.findViewById(ResourceIds.IdRes.id_fbl_second);
        // Clicks go through onCancelClicked and onConfirmClicked rather than closing the dialog
        // directly, so a subclass can override either one.
        mDialog.findViewById(ResourceIds.IdRes.id_tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCancelClicked();
            }
        });
        mDialog.findViewById(ResourceIds.IdRes.id_tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onConfirmClicked();
            }
        });
    }

    public void show(){
        // DialogTracker shows the dialog without a dismiss listener.
        DialogTracker.show(mDialog, null);
    }

    public void dismiss() {
        if(mDialog !=null){
            mDialog.dismiss();
        }
    }

    /**
     * An override that still wants the dialog to close must call dismiss or super, because the
     * base version does nothing else.
     */
    public void onConfirmClicked() {
        dismiss();
    }

    public void onCancelClicked() {
        dismiss();
    }
}
