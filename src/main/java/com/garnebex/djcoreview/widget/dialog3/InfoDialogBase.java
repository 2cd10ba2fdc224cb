/*
 * Builds an info-style dialog whose content a subclass inflates into a ViewStub in this class's
 * own frame layout. The constructor follows the same order as BaseDialog: inflate the frame, bind
 * the subclass content, create the Dialog. It keeps no button or builder flags. apply() sets the
 * root view's width from one of two dimension resources and passes the Dialog to
 * DialogTracker.show.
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

import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.widget.dialog.DialogTracker;

/**
 * <P/> Info 視窗彈出
 * @desc 資訊視窗彈出 Class
 */
public abstract class InfoDialogBase implements DialogInterface {

	protected Context mContext;
	protected View mRootView;
	/* --- 核心元件 --- */
	protected Dialog mDialog;
	private ViewStub mContainerLayout;

	private OnDismissListener mDismissListener;

	/**
	 * 是否為寬螢幕型式的 Dialog
	 */
	private boolean mIsWideDialog = false;
	/**
	 * applyWidth picks one of these two resources by mIsWideDialog and resolves it to pixels
	 * through ThemeManager.
	 */
	private int mNormalDialogWidthRes = ResourceIds.DimenIds.dimen_size_270sp;
	private int mWideDialogWidthRes = ResourceIds.DimenIds.dimen_size_320sp;

	public InfoDialogBase(Context mContext) {
		this.mContext = mContext;
		LayoutInflater inflater = LayoutInflater.from(mContext);
		mRootView = inflater.inflate(ResourceIds.LayoutIds.layout_info_dialog, null);
		initViews(mRootView);
		// As in BaseDialog, subclass binding runs inside this constructor, before the subclass's
		// own fields are initialized.
		createDialog(mContext, mRootView);
	}

	protected void initViews(View rootView) {
		inflateContainer(rootView);
	}

	/**
	 * 將 Alert 內容的 Layout 進行 inflate 動作，並顯示在 Alert 的 Layout中。
	 *
	 * @param rootView Alert 初始化時，所在的 Layout 的跟 View。
	 */
	private void inflateContainer(View rootView) {
		mContainerLayout = (ViewStub) rootView.findViewById(ResourceIds.IdRes.id_input_dialog_containerLayout);
		mContainerLayout.setLayoutResource(getLayoutRes());
		bindContentView(mContainerLayout.inflate());
	}

	/**
	 * 繫結自定義內容的Layout 的 InflatedView，並進行初始化動作，Contents 可以客製
	 */
	protected abstract void bindContentView(View inflatedView);

	protected abstract int getLayoutRes();

	/**
	 * 建立 Dialog 視圖。
	 */
	private void createDialog(Context context, View rootView) {
		mDialog = new Dialog(context);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(rootView);
		// Unlike BaseDialog, cancelability is fixed here at creation, and apply() does not revisit
		// it.
		mDialog.setCancelable(true);
		mDialog.setCanceledOnTouchOutside(true);
		if (mDialog.getWindow() != null) {
			mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		}
	}


	@SuppressWarnings("unchecked")
	public <T extends InfoDialogBase> T apply() {
		applyWidth(mIsWideDialog, mRootView);
		DialogTracker.show(mDialog, mDismissListener);
		return (T) this;
	}

	/**
	 * Sets the width on the root's layout params, which the root received when createDialog passed
	 * it to setContentView.
	 */
	private void applyWidth(boolean isWide, View root) {
		ViewGroup.LayoutParams params;
		params = root.getLayoutParams();
		if (isWide) {
			params.width = ThemeManager.getInstance().getDimensionPixels(mWideDialogWidthRes);
		} else {
			params.width = ThemeManager.getInstance().getDimensionPixels(mNormalDialogWidthRes);
		}
		root.setLayoutParams(params);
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
