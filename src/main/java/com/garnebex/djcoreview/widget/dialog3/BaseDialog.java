/*
 * Builds a framed Android dialog. A subclass supplies the middle content, and the bottom holds a
 * confirm text button and a cancel text button. The constructor inflates the frame, lets the
 * subclass inflate and bind its content into a ViewStub, wires both buttons, and then creates the
 * Dialog window, in that order. Text setters write to the views at once, but the visibility and
 * enable flags, the minimum size and the cancelable setting reach the views and the Dialog only
 * when apply() runs. apply() then hands the Dialog to DialogTracker.show.
 */
package com.garnebex.djcoreview.widget.dialog3;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.widget.dialog.DialogTracker;

import pkt.field.values.Omits;

/**
 * The unchecked (T) this returns let calls chain in the caller's subtype. If the caller's target
 * type does not match the runtime class, the cast fails with ClassCastException at the call site.
 */
@SuppressWarnings("unchecked")
public abstract class BaseDialog implements DialogInterface {

    protected Context mContext;
    protected View mRootView;

    /* --- 核心元件 --- */
    protected Dialog mDialog;
    /**
     * Placeholder in the frame layout that inflateContainer replaces with the subclass layout, so
     * after inflate() it is no longer part of the view tree.
     */
    protected ViewStub mContainerLayout;
    protected TextView mConfirmTextView;
    protected TextView mCancelTextView;
    /* --- 屬性設定 --- */
    private boolean mISCancelable = true;
    private DialogInterface.OnDismissListener mDismissListener;
    /* --- confirmButton 元件屬性 --- */
    private boolean mDismissOnConfirm = true;
    /**
     * The visible and enable flags are read only in apply(), so changing them after apply() shows
     * no effect until apply() runs again.
     */
    private boolean mIsConfirmVisible = true;
    private boolean mIsConfirmEnable = true;
    private View.OnClickListener mConfirmClickListener;
    /* --- cancelButton 元件屬性 --- */
    private boolean mDismissOnCancel = true;
    /**
     * Cancel starts hidden, and subclasses that want it call setCancelVisible(true) after super().
     */
    private boolean mIsCancelVisible = false;
    private boolean mIsCancelEnable = true;
    private View.OnClickListener mCancelClickListener;


    /* --- 客製化高度&寬度 --- */
    // 最小寬度資源黨 id
    protected int mMinWidthRes = Omits.OmitInt;
    // 最小高度資源黨 id
    protected int mMinHeightRes = Omits.OmitInt;

    /**
     * 建立一個 Alert 樣式的 Dialog。
     *
     * @param context 傳入 Activity 或 Fragment 當前的 context。
     */
    public BaseDialog(Context context) {
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        mRootView = inflater.inflate(ResourceIds.LayoutIds.layout_basic_dialog, null);
        // This calls getLayoutRes and bindContentView on the subclass before the subclass
        // constructor body and field initializers run. A subclass view field with an explicit
        // initializer would overwrite what bindContentView stored in it.
        initViews(mRootView);
        createDialog(mContext, mRootView);
    }

    /**
     * 在 Alert 的 Layout 視圖中，進行基本視圖的設定或是實作。
     */
    protected void initViews(View rootView) {
        inflateContainer(rootView);
        bindConfirmButton(rootView);
        bindCancelButton(rootView);
    }

    /**
     * 將 Alert 內容的 Layout 進行 inflate 動作，並顯示在 Alert 的 Layout中。
     *
     * @param rootView Alert 初始化時，所在的 Layout 的跟 View。
     */
    private void inflateContainer(View rootView) {
        mContainerLayout = (ViewStub) rootView.findViewById(ResourceIds.IdRes.id_basic_dialog_containerLayout);
        // getLayoutRes runs while the subclass is still being constructed, so it must return a
        // value that does not depend on subclass fields.
        mContainerLayout.setLayoutResource(getLayoutRes());
        // inflate() returns the root of the inflated content, which bindContentView uses to look
        // up its own views.
        bindContentView(mContainerLayout.inflate());
    }


    protected abstract int getLayoutRes();

    /**
     * 繫結自定義內容的Layout 的 InflatedView，並進行初始化動作，Contents 可以客製
     */
    protected abstract void bindContentView(View inflatedView);

    /**
     * 繫結按鈕預設確認功能。
     */
    private void bindConfirmButton(View rootView) {
        mConfirmTextView = (TextView) rootView.findViewById(ResourceIds.IdRes.id_basic_dialog_confirmTextView);
        mConfirmTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The caller's listener runs first and the dialog is dismissed after it, while
                // mDismissOnConfirm is set. The listener can therefore still read the dialog's
                // views.
                if (mConfirmClickListener != null) {
                    mConfirmClickListener.onClick(view);
                }
                if (mDismissOnConfirm) {
                    dismiss();
                }
            }
        });
    }

    /**
     * 繫結按鈕預設返回功能。
     */
    private void bindCancelButton(View rootView) {
        mCancelTextView = (TextView) rootView.findViewById(ResourceIds.IdRes.id_basic_dialog_cancelTextView);
        mCancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCancelClickListener != null) {
                    mCancelClickListener.onClick(view);
                }
                if (mDismissOnCancel) {
                    dismiss();
                }

            }

        });

        // Bolds the cancel label while it is pressed and restores the normal face on release or
        // cancel. Returning false leaves the event unconsumed, so the click listener above still
        // fires.
        mCancelTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mCancelTextView.setTypeface(Typeface.DEFAULT_BOLD);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        mCancelTextView.setTypeface(Typeface.DEFAULT);
                        break;
                }
                return false;
            }
        });
    }

    /**
     * 建立 Dialog 視圖。
     */
    private void createDialog(Context context, View rootView) {
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(rootView);
        mDialog.setCanceledOnTouchOutside(true);
        // The null check guards the window styling. A transparent background leaves only the
        // layout's own background visible, 0.75 dims the screen behind, and the width is a fixed
        // dimension resource converted to pixels.
        if (mDialog.getWindow() != null) {
            mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            mDialog.getWindow().setDimAmount(0.75f);
            WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
            params.width = context.getResources().getDimensionPixelSize(ResourceIds.DimenIds.dimen_size_271dp);
            mDialog.getWindow().setAttributes(params);
        }
    }

    /**
     * 取得 Alert 裡面的 Dialog 實例。
     *
     * @return Dialog
     */
    public Dialog getDialog() {
        return mDialog;
    }

    /**
     * 設定 Dialog 是否可藉由 BACK KEY 關閉此彈出視窗。
     *
     * @param cancelable 設定為 true 表示 Dialog 可藉由 BACK KEY 關閉此彈出視窗；設定為 false 則表示無法藉由 BACK KEY 關閉。
     */
    public <T extends BaseDialog> T setCancelable(boolean cancelable) {
        // Only stored here; apply() passes it to Dialog.setCancelable.
        mISCancelable = cancelable;
        return (T) this;
    }

    /**
     * 設定 Dialog 在取消或關閉後的監聽器。
     *
     * @param listener DialogInterface.OnDismissListener
     */
    public <T extends BaseDialog> T setOnDismissListener(OnDismissListener listener) {
        mDismissListener = listener;
        return (T) this;
    }


    /**
     * 設定 ConfirmButton 是否顯示。
     *
     * @param visible 設定為 true 表示顯示 ConfirmButton；設定為 false 則隱藏。
     */
    public <T extends BaseDialog> T setConfirmVisible(boolean visible) {
        // Like the other visible and enable setters, this only records the flag, and the view
        // changes in apply().
        mIsConfirmVisible = visible;
        return (T) this;
    }

    public <T extends BaseDialog> T setConfirmEnable(boolean isEnable) {
        mIsConfirmEnable = isEnable;
        return (T) this;
    }

    public <T extends BaseDialog> T setCancelVisible(boolean visible) {
        mIsCancelVisible = visible;
        return (T) this;
    }


    public <T extends BaseDialog> T setCancelEnable(boolean enable) {
        mIsCancelEnable = enable;
        return (T) this;
    }

    /**
     * 設定 ConfirmButton 的點擊事件。
     *
     * @param listener View.OnClickListener
     */
    public <T extends BaseDialog> T setConfirmClickListener(View.OnClickListener listener) {
        mConfirmClickListener = listener;
        return (T) this;
    }

    /**
     * 設定 CancelButton 的點擊事件。
     *
     * @param listener View.OnClickListener
     */
    public <T extends BaseDialog> T setCancelClickListener(View.OnClickListener listener) {
        mCancelClickListener = listener;
        return (T) this;
    }

    /**
     * 設定 ConfirmButton 的文字文字
     *
     * @param text 確認文字
     */
    public <T extends BaseDialog> T setConfirmText(CharSequence text) {
        // Unlike the flag setters, text setters write to the view immediately, so they take effect
        // before or after apply().
        mConfirmTextView.setText(text);
        return (T) this;
    }

    /**
     * 設定 ConfirmButton 的文字文字
     *
     * @param textRes 確認文字 Resource ID
     */
    public <T extends BaseDialog> T setConfirmTextRes(int textRes) {
        mConfirmTextView.setText(textRes);
        return (T) this;
    }

    /**
     * 設定 CancelButton 的文字
     *
     * @param text 返回文字
     */
    public <T extends BaseDialog> T setCancelText(CharSequence text) {
        mCancelTextView.setText(text);
        return (T) this;
    }

    /**
     * 設定 CancelButton 的文字文字
     *
     * @param textRes 返回文字 Resource ID
     */
    public <T extends BaseDialog> T setCancelTextRes(int textRes) {
        mCancelTextView.setText(textRes);
        return (T) this;
    }

    /**
     * 設定 ConfirmButton 的文字與點擊事件。
     *
     * @param textRes  ConfirmButton 顯示的確認文字 Resource ID
     * @param listener ConfirmButton 的點擊事件
     */
    public <T extends BaseDialog> T setConfirmButton(int textRes, View.OnClickListener listener) {
        // Combines the text setter and the listener setter. A click still dismisses afterwards, as
        // wired in bindConfirmButton.
        setConfirmTextRes(textRes);
        setConfirmClickListener(listener);
        return (T) this;
    }

    /**
     * 設定 CancelButton 的文字與點擊事件。
     *
     * @param textRes  CancelButton 顯示的返回文字 Resource ID
     * @param listener CancelButton 的點擊事件
     */
    public <T extends BaseDialog> T setCancelButton(int textRes, View.OnClickListener listener) {
        setCancelTextRes(textRes);
        setCancelClickListener(listener);
        return (T) this;
    }

    /**
     * 設定 Dialog 視窗最小寬度
     *
     * @param width Dialog 視窗最小寬度 Resource ID
     */
    public void setMinWidthRes(int width) {
        // Stores a dimension resource id. apply() converts it to pixels through ThemeManager and
        // sets the result as the root view's minimum width.
        mMinWidthRes = width;
    }


    /**
     * 顯示這個 Alert
     */
    @SuppressWarnings("unchecked")
    public <T extends BaseDialog> T apply() {
        mConfirmTextView.setVisibility(mIsConfirmVisible ? View.VISIBLE : View.GONE);
        mConfirmTextView.setEnabled(mIsConfirmEnable);
        mCancelTextView.setVisibility(mIsCancelVisible ? View.VISIBLE : View.GONE);
        mCancelTextView.setEnabled(mIsCancelEnable);
        // Minimum sizes go on the root view, while createDialog has already set the window's
        // width.
        applyMinWidth(mMinWidthRes, mRootView);
        applyMinHeight(mMinHeightRes, mRootView);
        // 設定可否取消。
        mDialog.setCancelable(mISCancelable);
        // The stored dismiss listener reaches DialogTracker.show together with the Dialog. Nothing
        // in this class sets it on mDialog directly.
        DialogTracker.show(mDialog, mDismissListener);
        return (T) this;
    }

    private void applyMinWidth(int minWidthRes, View root) {
        // Only positive resource ids are resolved; zero or a negative id leaves the root's minimum
        // width unchanged.
        if (minWidthRes > 0) {
            root.setMinimumWidth(ThemeManager.getInstance().getDimensionPixels(minWidthRes));
        }
    }

    private void applyMinHeight(int minHeightRes, View root) {
        if (minHeightRes > 0) {
            root.setMinimumHeight(ThemeManager.getInstance().getDimensionPixels(minHeightRes));
        }
    }

    /**
     * cancel() and dismiss() delegate to the wrapped Dialog, so this class can stand wherever a
     * DialogInterface is expected.
     */
    @Override
    public void cancel() {
        mDialog.cancel();
    }

    @Override
    public void dismiss() {
        mDialog.dismiss();
    }
}
