/*
 * Dialog content with a title and a close image that dismisses the dialog, shown with the base
 * frame's default buttons.
 */
package com.garnebex.djcoreview.widget.dialog3;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnebex.djcoreview.view.ResourceIds;

/**
 * <P/>標題+關閉按鈕
 * <p/>
 * android:id="@+id/id_basic_popup4_close"
 * android:id="@+id/id_basic_popup4_titleTextView"
 */
public class TitleCloseDialog extends BaseDialog {

	/* --- 核心元件 --- */
	private TextView mTitleTextView;
	/**
	 * Protected, so subclasses can reach the close image.
	 */
	protected ImageView mCloseIv;

	public TitleCloseDialog(Context context) {
		super(context);
	}

	@Override
	protected int getLayoutRes() {
		return ResourceIds.LayoutIds.layout_basic_popup4;
	}

	@Override
	protected void bindContentView(View inflatedView) {
		mTitleTextView = (TextView) inflatedView.findViewById(ResourceIds.IdRes.id_basic_popup4_titleTextView);
		mCloseIv = (ImageView) inflatedView.findViewById(ResourceIds.IdRes.id_basic_popup4_close);
		mCloseIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
	}

	/**
	 * 設定 titleTextView 的字串內容。
	 *
	 * @param text titleTextView 內容字元串
	 */
	public TitleCloseDialog setTitle(CharSequence text) {
		mTitleTextView.setText(text);
		return this;
	}

	/**
	 * 設定 titleTextView 的字串內容。
	 *
	 * @param text titleTextView 內容字串 Resource ID
	 */
	public TitleCloseDialog setTitleRes(int text) {
		mTitleTextView.setText(text);
		return this;
	}

	/**
	 * 顯示或隱藏關閉按鈕
	 *
	 * @param visible true 顯示；false 設為 INVISIBLE
	 */
	public TitleCloseDialog setCloseVisible(boolean visible) {
		// Changes visibility only when the state differs. true turns INVISIBLE or GONE into
		// VISIBLE, and false turns VISIBLE into INVISIBLE, so the image still takes its space. A
		// GONE image stays GONE when false is passed.
		if (visible && mCloseIv.getVisibility() != View.VISIBLE)
			mCloseIv.setVisibility(View.VISIBLE);
		else if (!visible && mCloseIv.getVisibility() == View.VISIBLE)
			mCloseIv.setVisibility(View.INVISIBLE);
		return this;
	}

}
