/*
 * Confirmation view for resetting system settings to defaults, built from one layout with a title,
 * content text, a checkbox and submit and cancel buttons. initViews runs in the constructor and
 * looks up the child views by id. The two setters store a listener and attach a click handler that
 * calls it, so neither button does anything until its setter has been called. Submit reports
 * whether the checkbox is ticked at the moment of the click.
 */
package com.garnebex.djcoreapp.controller.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreview.widget.button.XButton;
import com.garnebex.djcoreview.widget.text.UIFontTextView;

public class ResetSystemDefaultView extends RelativeLayout {

	// ---------------------------------
	// Constant
	// ---------------------------------
	private final String TAG = getClass().getSimpleName();
	/**
	 * Shared by all instances and obtained when the class loads.
	 */
	private static ThemeManager mUITheme = ThemeManager.getInstance();
	protected static final int ID_RESET_TO_DEFAULT_TITLE = AppResources.IdRes.id_widget_system_setting_reset_title;
	protected static final int ID_RESET_TO_DEFAULT_CONTENT = AppResources.IdRes.id_widget_system_setting_reset_content;
	protected static final int ID_RESET_TO_DEFAULT_CHECKBOX = AppResources.IdRes.id_widget_system_setting_reset_save_checkbox;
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
	protected CheckBox mCheckbox;
	protected UIFontTextView mSaveText;
	protected XButton mSubmit;
	protected XButton mCancel;

	// Listener
	protected ResetSystemSubmitListener mOnResetSubmitListener;
	/**
	 * Each listener is stored when its setter runs and read at click time.
	 */
	protected ResetSystemCancelListener mOnResetCancelListener;

	// ---------------------------------
	// Interface
	// ---------------------------------
	public interface ResetSystemSubmitListener {
		void onSubmit(boolean isCheckboxChecked);
	}

	public interface ResetSystemCancelListener {
		void onCancel();
	}
	
	// ---------------------------------
	// Implementation
	// ---------------------------------
	public ResetSystemDefaultView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Views are looked up during construction, so the setters can be called right after the
		// view is created.
		initViews();
	}

	/**
	 * The click handler calls the stored listener without a null check, so the setter expects a
	 * non-null listener; calling it again replaces the previous one.
	 */
	public void setOnResetSubmitButtonClickListener(ResetSystemSubmitListener l) {
		mOnResetSubmitListener = l;
		
		mSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checkbox is read when the button is clicked, not when the listener is set.
				mOnResetSubmitListener.onSubmit(mCheckbox.isChecked());
			}
		});
	}
	
	public void setOnResetCancelButtonClickListener(ResetSystemCancelListener l) {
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
		// If no inflater service is returned, every child field stays null.
		if(inflater != null) {
			// Inflating with this as root attaches the layout here and returns this view, so
			// mContentView refers to this view itself.
			mContentView = (ViewGroup) inflater.inflate(AppResources.LayoutRes.layout_widget_system_setting_reset_to_default, this);
			mResetTitle = mContentView.findViewById(ID_RESET_TO_DEFAULT_TITLE);
			mResetContent = mContentView.findViewById(ID_RESET_TO_DEFAULT_CONTENT);
			mCheckbox = mContentView.findViewById(ID_RESET_TO_DEFAULT_CHECKBOX);
			mSubmit = mContentView.findViewById(ID_RESET_TO_DEFAULT_SUBMIT);
			mCancel = mContentView.findViewById(ID_RESET_TO_DEFAULT_CANCEL);
		}
	}
}
