/*
 * Base for popup dialogs built on a shared frame layout. The constructor inflates the frame, fills
 * its ViewStub with the subclass layout named by getLayoutResId, and lets initContentViews bind
 * the inner views. It then wires the two bottom action buttons and wraps everything in a Dialog.
 * Callers chain setters and call show, which applies the chosen width and hands the dialog to
 * DialogTracker with the stored dismiss listener. Each action button runs its listener first and
 * then dismisses unless its dismiss flag is off. Because initContentViews runs inside this
 * constructor, subclass fields assigned there must have no field initializers, or the initializer
 * would overwrite them once super returns.
 */
package com.garnebex.djcoreview.widget.dialog3;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.widget.TextView;

import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.widget.dialog.DialogTracker;

public abstract class AbstractInputDialog implements DialogInterface {
    protected Context mContext;

    protected Dialog mDialog;
    /**
     * Not set on the Dialog itself; show passes it to DialogTracker.show each time the dialog is
     * shown.
     */
    private DialogInterface.OnDismissListener mDismissListener;
    private boolean mDismissOnSubAction = true;
    /**
     * Setting this to false through setDismissOnMainAction lets the main listener run while the
     * dialog stays open.
     */
    private boolean mDismissOnMainAction = true;
    private boolean mIsWideDialog = false;

    /**
     * Dimension resource ids, turned into pixels through ThemeManager only when show runs.
     */
    private int mNormalDialogWidthRes = ResourceIds.DimenIds.dimen_size_270dp;
    private int mWideDialogWidthRes = ResourceIds.DimenIds.dimen_size_320dp;

    protected View mRootView;
    private ViewStub mContainerLayout;

    protected TextView mSubActionTextView;
    private View.OnClickListener mSubActionClickListener;
    protected TextView mMainActionTextView;
    private View.OnClickListener mMainActionClickListener;

    /**
     * The root must exist before bindViews, and bindViews must finish before createDialog so the
     * dialog receives a fully populated view. Subclass constructor bodies run only after all of
     * this.
     */
    public AbstractInputDialog(Context context) {
        mContext = context;

        // Inflated with no parent, so it has no layout params until createDialog attaches it with
        // setContentView; applyDialogWidth depends on that.
        mRootView = LayoutInflater.from(mContext).inflate(ResourceIds.LayoutIds.layout_input_dialog, null);
        bindViews(mRootView);

        createDialog(mContext, mRootView);
    }

    /**
     * Protected so a subclass may extend the binding; content is inflated before the action
     * buttons are looked up.
     */
    protected void bindViews(View rootView) {
        inflateContent(rootView);
        bindActionButtons(rootView);
    }

    /**
     * 處理內文內容
     */
    private void inflateContent(View rootView) {
        mContainerLayout = (ViewStub) rootView.findViewById(ResourceIds.IdRes.id_input_dialog_containerLayout);
        // The stub's layout must be set before inflate, which replaces the stub in the frame and
        // returns the new content view; a ViewStub can be inflated only once.
        mContainerLayout.setLayoutResource(getLayoutResId());
        View contentView = mContainerLayout.inflate();

        // Hands the inflated subclass layout to the subclass so it can find its own views.
        initContentViews(contentView);
    }

    /**
     * 處理底下左右功能鍵
     */
    private void bindActionButtons(View rootView) {
        mSubActionTextView = (TextView) rootView.findViewById(ResourceIds.IdRes.id_input_dialog_subActionTextView);
        // The click wrapper is installed once here; setSubActionClickListener only swaps the
        // stored listener, so it can be changed before or after show.
        mSubActionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSubActionClickListener != null) {
                    mSubActionClickListener.onClick(v);
                }

                // Runs after the listener, so the listener can still read input views before the
                // dialog closes.
                if (mDismissOnSubAction) {
                    dismiss();
                }
            }
        });

        mMainActionTextView = (TextView) rootView.findViewById(ResourceIds.IdRes.id_input_dialog_mainActionTextView);
        mMainActionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMainActionClickListener != null) {
                    mMainActionClickListener.onClick(v);
                }

                if (mDismissOnMainAction) {
                    dismiss();
                }
            }
        });
    }

    /**
     * Builds a titleless dialog that is cancelled by the back key or by a touch outside it.
     */
    private void createDialog(Context context, View contentView) {
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(contentView);
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);

        // A transparent window background lets the frame layout draw its own shape, and 0.75 sets
        // the dimming behind the dialog on a 0 to 1 scale where 1 is fully dark.
        if (mDialog.getWindow() != null) {
            mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            mDialog.getWindow().setDimAmount(0.75f);
        }
    }

    /**
     * Layout resource placed into the ViewStub; it is called from the base constructor, so it must
     * not depend on subclass fields.
     */
    protected abstract int getLayoutResId();

    /**
     * Called from the base constructor with the inflated subclass layout, before any subclass
     * constructor body or field initializer runs.
     */
    protected abstract void initContentViews(View contentView);

    public Dialog getDialog() {
        return mDialog;
    }

    /**
     * Each setter returns this cast to whatever dialog type the call site expects, so calls can be
     * chained into show. A target type that does not match the real class throws
     * ClassCastException at the call site. The cancel listener goes straight to the Dialog.
     */
    public <T extends AbstractInputDialog> T setOnCancelListener(DialogInterface.OnCancelListener cancelListener) {
        mDialog.setOnCancelListener(cancelListener);
        return (T) this;
    }

    public <T extends AbstractInputDialog> T setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        mDismissListener = dismissListener;
        return (T) this;
    }

    public <T extends AbstractInputDialog> T setDismissOnMainAction(boolean dismiss) {
        mDismissOnMainAction = dismiss;
        return (T) this;
    }

    /**
     * Read only in show, so a change made after show takes effect on the next show.
     */
    public <T extends AbstractInputDialog> T setWideDialog(boolean setWide) {
        mIsWideDialog = setWide;

        return (T) this;
    }

    public <T extends AbstractInputDialog> T setSubActionText(CharSequence text) {
        mSubActionTextView.setText(text);
        return (T) this;
    }

    public <T extends AbstractInputDialog> T setSubActionText(int text) {
        mSubActionTextView.setText(text);
        return (T) this;
    }

    public <T extends AbstractInputDialog> T setSubActionClickListener(View.OnClickListener clickListener) {
        mSubActionClickListener = clickListener;
        return (T) this;
    }

    public <T extends AbstractInputDialog> T setSubAction(CharSequence mainActionText, View.OnClickListener clickListener) {
        this.setSubActionText(mainActionText);
        this.setSubActionClickListener(clickListener);
        return (T) this;
    }

    public <T extends AbstractInputDialog> T setSubAction(int mainActionText, View.OnClickListener clickListener) {
        this.setSubActionText(mainActionText);
        this.setSubActionClickListener(clickListener);
        return (T) this;
    }

    public <T extends AbstractInputDialog> T setMainActionText(CharSequence text) {
        mMainActionTextView.setText(text);
        return (T) this;
    }

    public <T extends AbstractInputDialog> T setMainActionText(int text) {
        mMainActionTextView.setText(text);
        return (T) this;
    }

    public <T extends AbstractInputDialog> T setMainActionClickListener(View.OnClickListener clickListener) {
        mMainActionClickListener = clickListener;
        return (T) this;
    }

    public <T extends AbstractInputDialog> T setMainAction(CharSequence mainActionText, View.OnClickListener clickListener) {
        this.setMainActionText(mainActionText);
        this.setMainActionClickListener(clickListener);
        return (T) this;
    }

    public <T extends AbstractInputDialog> T setMainAction(int mainActionText, View.OnClickListener clickListener) {
        this.setMainActionText(mainActionText);
        this.setMainActionClickListener(clickListener);
        return (T) this;
    }

    /**
     * The width is recomputed on every show from the current wide flag.
     */
    public <T extends AbstractInputDialog> T show() {
        applyDialogWidth(mIsWideDialog, mRootView);

        DialogTracker.show(mDialog, mDismissListener);
        return (T) this;
    }

    /**
     * 套用popup寬度
     */
    private void applyDialogWidth(boolean needWider, View contentView) {
        // Changes the params in place and sets them again so the new width is laid out. For
        // example, the wide case resolves the dimen_size_320dp resource and the normal case the
        // dimen_size_270dp one, each converted to pixels by ThemeManager.
        ViewGroup.LayoutParams lp = contentView.getLayoutParams();
        if (needWider) {
            lp.width = ThemeManager.getInstance().getDimensionPixels(mWideDialogWidthRes);
        } else {
            lp.width = ThemeManager.getInstance().getDimensionPixels(mNormalDialogWidthRes);
        }
        contentView.setLayoutParams(lp);
    }

    @Override
    public void cancel() {
        mDialog.cancel();
    }

    @Override
    public void dismiss() {
        mDialog.dismiss();
    }
}
