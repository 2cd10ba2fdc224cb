/*
 * Wraps an Android Dialog in a chainable builder for alert popups. Setters only record text and
 * visibility flags and return this. showWithDismissListener then applies those flags to the
 * inflated views according to mPopupStyle, wires the click and cancel listeners, caps the content
 * height for some styles and hands the dialog to DialogTracker. Flag setters therefore take effect
 * only if they are called before show. Each click first dismisses the dialog and then forwards the
 * view to the listener stored for it, if any.
 */
package com.garnebex.djcoreview.widget.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.widget.XProgressBar;
import com.garnebex.djcoreview.widget.dialog.DialogTracker;

public class CustomAlertDialog implements DialogInterface.OnCancelListener, View.OnClickListener {

    /**
     * The one-argument constructor uses this style, and the two-argument constructor falls back to
     * it.
     */
    private static final int DEFAULT_DIALOG_STYLE_THEME_RESID = ResourceIds.StyleResources.dialog_corner_transparent_bg_style;

    /**
     * The style decides which branches of showWithDismissListener and adjustContentHeight run.
     * Styles not named in those branches keep the layout's own visibility and text sizes.
     */
    public enum PopupStyle {
        POPUP_STYLE_1,
        POPUP_STYLE_2,
        POPUP_STYLE_7,
        POPUP_STYLE_8,
        POPUP_STYLE_9,
        POPUP_STYLE_10,
        POPUP_STYLE_11,
        POPUP_STYLE_12,
        POPUP_STYLE_15A
    }

    private Dialog mDialog;
    private Context mContext;
    private TextView mTitleTextView;
    private TextView mContentTextView;
    private XProgressBar mProgressBar;
    private ImageView mGreenCheckedIcon;
    private ViewGroup mIconView;
    private Button mConfirmButton;
    private View mCancelButton;
    private LinearLayout mActionContainer;
    private TextView mActionMain;
    private TextView mActionSecond;

    private TextView mLinkTextView;
    /**
     * These flags are read only in showWithDismissListener. By default the cancel button, icon and
     * confirm button are shown, and the link, progress bar, check icon and action row are hidden.
     */
    private boolean mIsCancelable = true;
    private boolean mIsCancelButtonVisible = true;
    private boolean mIsIconVisible = true;
    private boolean mIsLinkTextVisible = false;
    private boolean mIsProgressVisible = false;
    private boolean mIsConfirmButtonVisible = true;
    private boolean mIsGreenCheckedIconVisible = false;
    private boolean mIsActionContainerVisible = false;
    private View mBottomPadding;
    private View.OnClickListener mConfirmButtonClickListener;
    private View.OnClickListener mCancelButtonClickListener;
    private View.OnClickListener mLinkTextClickListener;
    private View.OnClickListener mActionMainButtonClickListener;
    private View.OnClickListener mActionSecondButtonClickListener;
    private String mContentText;
    protected DialogInterface.OnDismissListener mListener;
    protected PopupStyle mPopupStyle;

    /**
     * Leaves mDialog, the views and mPopupStyle null. show switches on mPopupStyle and calls
     * mDialog, so a subclass using this constructor must set them first.
     */
    protected CustomAlertDialog() {

    }
    public CustomAlertDialog(Context context, int customStyleThemeResID) {

        // A theme id of 0 or below falls back to the default style; any positive id is passed to
        // Dialog as given.
        if (customStyleThemeResID > 0)
            mDialog = new Dialog(context, customStyleThemeResID);
        else
            mDialog = new Dialog(context, DEFAULT_DIALOG_STYLE_THEME_RESID);

        mContext = context;
        mDialog.setContentView(ResourceIds.LayoutIds.layout_custom_alert_dialog);

        mTitleTextView = mDialog.findViewById(ResourceIds.IdRes.id_widget_custom_ui_alert_dialog_title_text_view);
        mContentTextView = mDialog.findViewById(ResourceIds.IdRes.id_widget_custom_ui_alert_dialog_content_text_view);
        mProgressBar = mDialog.findViewById(ResourceIds.IdRes.id_widget_custom_ui_alert_dialog_progress);
        mGreenCheckedIcon = mDialog.findViewById(ResourceIds.IdRes.id_widget_custom_ui_alert_dialog_check);
        mIconView = mDialog.findViewById(ResourceIds.IdRes.id_widget_custom_ui_alert_dialog_icon_view);
        mConfirmButton = mDialog.findViewById(ResourceIds.IdRes.id_widget_custom_ui_alert_dialog_button);
        mCancelButton = mDialog.findViewById(ResourceIds.IdRes.id_widget_custom_ui_alert_dialog_cancel_button);
        mLinkTextView = mDialog.findViewById(ResourceIds.IdRes.id_widget_custom_ui_alert_dialog_link_text_view);
        mActionContainer = mDialog.findViewById(ResourceIds.IdRes.id_widget_custom_ui_alert_dialog_action_container);
        mActionMain = mDialog.findViewById(ResourceIds.IdRes.id_widget_custom_ui_alert_dialog_action_main);
        mActionSecond = mDialog.findViewById(ResourceIds.IdRes.id_widget_custom_ui_alert_dialog_action_second);
        mBottomPadding = mDialog.findViewById(ResourceIds.IdRes.id_widget_custom_ui_alert_dialog_bottom_padding);
        // New dialogs start in style 11 unless a subclass changes mPopupStyle.
        mPopupStyle = PopupStyle.POPUP_STYLE_11;
    }

    public CustomAlertDialog(Context context) {
        this(context, DEFAULT_DIALOG_STYLE_THEME_RESID);
    }

    public CustomAlertDialog show() {
        return showWithDismissListener(null);
    }

    /**
     * Returns this so calls can be chained after showing.
     */
    public CustomAlertDialog showWithDismissListener(DialogInterface.OnDismissListener listener) {
        // With a non-empty title, only style 11 shows the title and drops the content to 16sp.
        // With no title, styles 11 and 10 hide the title and raise the content to 18sp, and style
        // 7 only hides the title.
        if (mTitleTextView != null && mTitleTextView.getText().length() > 0) {
            if (mPopupStyle == PopupStyle.POPUP_STYLE_11) {
                mTitleTextView.setVisibility(View.VISIBLE);
                mContentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeManager.getInstance().getDimensionPixels(ResourceIds.DimenIds.dimen_size_text_16sp));
            }
        }
        else {
            // 這裡是沒有設標題的狀況
            if (mPopupStyle == PopupStyle.POPUP_STYLE_11 || mPopupStyle == PopupStyle.POPUP_STYLE_10) {
                mTitleTextView.setVisibility(View.GONE);
                mContentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeManager.getInstance().getDimensionPixels(ResourceIds.DimenIds.dimen_size_text_18sp));
            }
            else if (mPopupStyle == PopupStyle.POPUP_STYLE_7) {
                //都不需要顯示標題
                if (mTitleTextView != null)
                    mTitleTextView.setVisibility(View.GONE);
            }
        }

        // Styles 8 and 9 show a progress bar or a check icon only when there is no content text,
        // and the check wins when both are wanted. For example, progress and check both on with
        // empty content shows only the check; with content "Done", both are hidden.
        if (mPopupStyle == PopupStyle.POPUP_STYLE_8 || mPopupStyle == PopupStyle.POPUP_STYLE_9) {
            boolean showProgressBar = mIsProgressVisible;
            // This branch reduces to showProgressBar = mIsProgressVisible && content empty.
            if (showProgressBar && DjHelper.isNullOrEmpty(mContentText)) {
                showProgressBar = true;
            } else {
                showProgressBar = false;
            }
            if (mGreenCheckedIcon != null) {
                if (mIsGreenCheckedIconVisible && DjHelper.isNullOrEmpty(mContentText)) {
                    mGreenCheckedIcon.setVisibility(View.VISIBLE);
                    showProgressBar = false;
                } else {
                    mGreenCheckedIcon.setVisibility(View.GONE);
                }
            }

            if (mProgressBar != null) {
                if (showProgressBar) {
                    mProgressBar.setVisibility(View.VISIBLE);
                } else {
                    mProgressBar.setVisibility(View.GONE);
                }
            }
        }

        // 移除底部空白
        if (mPopupStyle == PopupStyle.POPUP_STYLE_15A) {
            // This block runs after the title logic, so style 15A hides the title even when a
            // title was set.
            if (mBottomPadding != null)
                mBottomPadding.setVisibility(View.GONE);

            if (mTitleTextView != null)
                mTitleTextView.setVisibility(View.GONE);
        }

        if (mActionContainer != null) {
            if (mIsActionContainerVisible) {
                mActionContainer.setVisibility(View.VISIBLE);
                // The action buttons get this as their listener only when the row is visible.
                mActionMain.setOnClickListener(this);
                mActionSecond.setOnClickListener(this);
            } else {
                mActionContainer.setVisibility(View.GONE);
            }
        }

        if (mIconView != null) {
            if (mIsIconVisible) {
                mIconView.setVisibility(View.VISIBLE);
            } else {
                mIconView.setVisibility(View.GONE);
            }
        }

        if (mLinkTextView != null) {
            if (mIsLinkTextVisible) {
                mLinkTextView.setVisibility(View.VISIBLE);
            } else {
                mLinkTextView.setVisibility(View.GONE);
            }
        }

        if (mCancelButton != null ) {
            if (mIsCancelButtonVisible) {
                mCancelButton.setVisibility(View.VISIBLE);
            } else {
                mCancelButton.setVisibility(View.GONE);
            }
            // The listener is attached even when the cancel button is hidden.
            mCancelButton.setOnClickListener(this);
        }

        mDialog.setCancelable(mIsCancelable);
        // The cancel listener is registered only for cancelable dialogs; onCancel then dismisses
        // through the same path as a button click.
        if (mIsCancelable) {
            mDialog.setOnCancelListener(this);
        }

        if (mConfirmButton != null) {
            if (mIsConfirmButtonVisible) {
                mConfirmButton.setVisibility(View.VISIBLE);
                mConfirmButton.setOnClickListener(this);
                // A confirm button that already has text keeps it; only an empty one gets the
                // default confirm label.
                if (mConfirmButton.getText().length() == 0) {
                    mConfirmButton.setText(ResourceIds.StringResources.btn_confirm);
                }
            }
            else
                //隱藏確認按鈕
                mConfirmButton.setVisibility(View.GONE);
        }

        if (mLinkTextView != null) {
            mLinkTextView.setOnClickListener(this);
        }

        // The content is measured and capped before the dialog appears, so it opens at its final
        // height.
        adjustContentHeight();
        DialogTracker.show(mDialog, listener);

        return this;
    }

    public CustomAlertDialog setTitle(String title) {
        if (mTitleTextView != null) {
            mTitleTextView.setText(title);
        }
        return this;
    }

    public CustomAlertDialog setContent(CharSequence content) {
        // A null content becomes "" in mContentText, so the empty-content checks for styles 8 and
        // 9 treat null and empty alike.
        String text = "";
        if (content != null) {
            text = content.toString();
        }
        mContentText = text;

        if (mContentTextView != null) {
            // The view receives the original CharSequence, not the String copy, so any styling
            // spans on it are kept.
            mContentTextView.setText(content);
        }

        return this;
    }

    public CustomAlertDialog setCancelButtonVisible(boolean visible) {
        // Takes effect only at the next show, because visibility is applied there.
        mIsCancelButtonVisible = visible;
        return this;
    }

    public CustomAlertDialog setIconVisible(boolean visible) {
        mIsIconVisible = visible;
        return this;
    }

    // DialogInterface.OnCancelListener implementation
    @Override
    public void onCancel(DialogInterface dialogInterface) {
        dismiss();
    }

    @Override
    public void onClick(View view) {
        // The dialog is dismissed before any listener runs. Each branch compares the view by
        // identity, so a given view triggers at most its own listener.
        dismiss();

        if (view == mConfirmButton && mConfirmButtonClickListener != null) {
            mConfirmButtonClickListener.onClick(view);
        }

        if (view == mCancelButton && mCancelButtonClickListener != null) {
            mCancelButtonClickListener.onClick(view);
        }

        if (view == mLinkTextView && mLinkTextClickListener != null) {
            mLinkTextClickListener.onClick(view);
        }

        if (view == mActionMain && mActionMainButtonClickListener != null) {
            mActionMainButtonClickListener.onClick(view);
        }

        if (view == mActionSecond && mActionSecondButtonClickListener != null) {
            mActionSecondButtonClickListener.onClick(view);
        }
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    // Limits the content area to a third of the screen height when the text is taller
    private void adjustContentHeight() {
        // Only styles 1 and 2 cap the height, so the default style 11 is never measured here.
        switch (mPopupStyle) {
            case POPUP_STYLE_1:
            case POPUP_STYLE_2:
                DisplayMetrics metrics = mDialog.getContext().getResources().getDisplayMetrics();
                // The width is left unbounded and the height is limited to the screen height, so
                // the measured height is that of the text laid out without the dialog's width.
                int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                int heightSpec = View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.AT_MOST);
                mContentTextView.measure(widthSpec, heightSpec);

                // With integer division, for example, a 1920 px tall screen gives a cap of 640.
                // Content measuring 900 px then has id_popup_content set to 640 px, while 500 px
                // content is left alone.
                if (mContentTextView.getMeasuredHeight() > metrics.heightPixels / 3) {
                    View content = mDialog.findViewById(ResourceIds.IdRes.id_popup_content);
                    ViewGroup.LayoutParams params = content.getLayoutParams();
                    params.height = metrics.heightPixels / 3;
                    content.setLayoutParams(params);
                }
                break;
        }
    }
}
