/*
 * Info popup content with a title, a message and a close area, built on InfoDialogBase, so it has
 * none of BaseDialog's button handling.
 */
package com.garnebex.djcoreview.widget.dialog3;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnebex.djcoreview.view.ResourceIds;

/**
 * <P/> 資訊視窗彈出
 * @desc 資訊視窗彈出 Class
 *id_info_dialog_close
 *id_info_dialog_title
 *id_info_dialog_msg
 */
public class InfoDialog extends InfoDialogBase {

	protected ViewGroup mCloseViewGroup;
	protected TextView mTitleTextView;
	protected TextView mMsgTextView;

	public InfoDialog(Context context) {
		super(context);
	}

	@Override
	protected int getLayoutRes() {
		return ResourceIds.LayoutIds.layout_info_popup1;
	}

	@Override
	protected void bindContentView(View inflatedView) {
		mCloseViewGroup = (ViewGroup) inflatedView.findViewById(ResourceIds.IdRes.id_info_dialog_close);
		mTitleTextView = (TextView) inflatedView.findViewById(ResourceIds.IdRes.id_info_dialog_title);
		mMsgTextView = (TextView) inflatedView.findViewById(ResourceIds.IdRes.id_info_dialog_msg );
		// The close area is a whole ViewGroup, so a tap anywhere in it dismisses the wrapped
		// Dialog directly.
		mCloseViewGroup.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		} );

	}

	/**
	 * These setters return void, so unlike the BaseDialog subclasses they cannot be chained before
	 * apply().
	 */
	public void setTitleRes( int resId ) {
		mTitleTextView.setText( resId );
	}

	public void setMessage( String msg ) {
		mMsgTextView.setText( msg ) ;
	}

}
