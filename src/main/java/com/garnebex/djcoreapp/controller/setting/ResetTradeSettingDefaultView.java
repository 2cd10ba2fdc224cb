/*
 * Confirmation view for resetting trade settings to defaults, built from one layout with a title,
 * content text and submit and cancel buttons. initViews runs in the constructor and looks up the
 * children by id; each listener setter stores its listener and attaches a click handler that calls
 * it, so buttons stay inactive until their setters run. Submit carries no argument here, unlike
 * the system reset view.
 */
package com.garnebex.djcoreapp.controller.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreview.widget.button.XButton;
import com.garnebex.djcoreview.widget.text.UIFontTextView;

public class ResetTradeSettingDefaultView extends RelativeLayout {
	
	// ---------------------------------
	// Constant
	// ---------------------------------
	private final String TAG = getClass().getSimpleName();
	/**
	 * Shared by all instances and obtained when the class loads.
	 */
	private static ThemeManager mUITheme = ThemeManager.getInstance();
	/**
	 * The child ids are the same ones used by the system reset view, so both layouts must use
	 * these ids.
	 */
	protected static final int ID_RESET_TO_DEFAULT_TITLE = AppResources.IdRes.id_widget_system_setting_reset_title;
	protected static final int ID_RESET_TO_DEFAULT_CONTENT = AppResources.IdRes.id_widget_system_setting_reset_content;
	protected static final int ID_RESET_TO_DEFAULT_SUBMIT = AppResources.IdRes.id_widget_system_setting_reset_button_submit;
	protected static final int ID_RESET_TO_DEFAULT_CANCEL = AppResources.IdRes.id_widget_system_setting_reset_button_cancel;
	protected static final int ID_RESET_TO_DEFAULT_SWITCH_LAYOUT = AppResources.IdRes.id_widget_system_setting_reset_switch_layout;

	// ---------------------------------
	// Variable
	// ---------------------------------
	// UI
	protected ViewGroup mContentView;
	protected UIFontTextView mResetTitle;
	protected TextView mResetContent;
	protected XButton mSubmit;
	protected XButton mCancel;

	// Listener
	protected ResetTradeSettingSubmitListener mOnResetSubmitListener;
	/**
	 * Set by its setter and read on each cancel click.
	 */
	protected ResetTradeSettingCancelListener mOnResetCancelListener;
	
	// ---------------------------------
	// Interface
	// ---------------------------------
	public interface ResetTradeSettingSubmitListener {
		void onSubmit();
	}

	public interface ResetTradeSettingCancelListener {
		void onCancel();
	}
	
	// ---------------------------------
	// Implementation
	// ---------------------------------
	public ResetTradeSettingDefaultView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Children are looked up during construction, so the setters can be used right after
		// creation.
		initViews();
	}
	
	/**
	 * The handler calls the stored listener without a null check, so a non-null listener is
	 * expected; a later call replaces it.
	 */
	public void setOnResetSubmitButtonClickListener(ResetTradeSettingSubmitListener l) {
		mOnResetSubmitListener = l;
		
		mSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOnResetSubmitListener.onSubmit();
			}
		});
	}
	
	public void setOnResetCancelButtonClickListener(ResetTradeSettingCancelListener l) {
		mOnResetCancelListener = l;
		
		mCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOnResetCancelListener.onCancel();
			}
		});
	}

	private void initViews() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Without an inflater service, every child field stays null.
		if(inflater != null) {
			// Inflating with this as root attaches the layout here and returns this view, so
			// mContentView is this view itself.
			mContentView = (ViewGroup) inflater.inflate(AppResources.LayoutRes.layout_widget_trade_setting_reset_to_default, this);
			mResetTitle = mContentView.findViewById(ID_RESET_TO_DEFAULT_TITLE);
			mResetContent = mContentView.findViewById(ID_RESET_TO_DEFAULT_CONTENT);
			mSubmit = mContentView.findViewById(ID_RESET_TO_DEFAULT_SUBMIT);
			mCancel = mContentView.findViewById(ID_RESET_TO_DEFAULT_CANCEL);
		}
	}
}
