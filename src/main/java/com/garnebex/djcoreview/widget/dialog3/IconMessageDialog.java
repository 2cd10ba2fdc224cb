/*
 * Dialog content with an icon and a message above the base frame's buttons. It keeps the base
 * defaults of a visible confirm button and a hidden cancel button.
 */
package com.garnebex.djcoreview.widget.dialog3;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnebex.djcoreview.view.ResourceIds;

/**
 * <P/>
 * 圖示＋訊息，單按鈕
 * <p/>
 * <p/>
 * android:id="@+id/id_basic_popup6_iconImageView"
 * android:id="@+id/id_basic_popup6_messageTextView"
 */
public class IconMessageDialog extends BaseDialog {

	/* --- 核心元件 --- */
	private ImageView mIconImageView;
	private TextView mMessageTextView;

	public IconMessageDialog(Context context) {
		super(context);
	}

	@Override
	protected int getLayoutRes() {
		return ResourceIds.LayoutIds.layout_basic_popup6;
	}

	@Override
	protected void bindContentView(View inflatedView) {
		mIconImageView = (ImageView) inflatedView.findViewById(ResourceIds.IdRes.id_basic_popup6_iconImageView);
		mMessageTextView = (TextView) inflatedView.findViewById(ResourceIds.IdRes.id_basic_popup6_messageTextView);
	}

	/**
	 * 設定 mMessageTextView 的字串內容
	 *
	 * @param text 訊息文字
	 */
	public IconMessageDialog setMessage(CharSequence text) {
		// Message setters write to the view at once and return this class, so calls chain without
		// the generic cast of the base setters.
		mMessageTextView.setText(text);
		return this;
	}

	/**
	 * 設定 mMessageTextView 的字串內容
	 *
	 * @param message 訊息文字 Resource ID
	 */
	public IconMessageDialog setMessageRes(int message) {
		mMessageTextView.setText(message);
		return this;
	}

}
