/*
 * Builds and shows a themed Android dialog with a title, a message, an optional custom or embedded
 * view and up to three result buttons. Callers chain setters, call build() to create the Dialog
 * and its buttons, then show it through show(), showBlocking(), or one of the callback setters,
 * each of which shows the dialog. Button clicks and the back key go through handleResult, which
 * records the result, dismisses the dialog and reports to a callback. showBlocking runs a nested
 * Looper loop that ends when m_handler throws LoopExitException, and the m_isLooperMode and
 * m_isSendMessage flags keep that exit message to a single post per blocking show.
 */
package com.garnebex.djcoreview.widget.messagebox;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.data.uiconfig.TextStyle;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.widget.button.ShadowButton;

public class MessageBox
{
	public static class MessageBoxFactory
	{
		public static MessageBox create(Context context)
		{
			return new MessageBox(context, true);
		}

		public static MessageBox create(Context context, boolean hasTitle)
		{
			return new MessageBox(context, hasTitle);
		}

		/**
		 * Shows a one-button OK box and returns without waiting; with forceUseTitle the title is
		 * the app name from the theme, otherwise the title dock stays hidden.
		 */
		public static void showMessage(Context context, String message, boolean forceUseTitle)
		{
			if (forceUseTitle)
			{
				//顯示Dialog的同時 使用show()結束不能blocking loop calling thread
				MessageBox.MessageBoxFactory.create(context, forceUseTitle)
						.setType(MessageType.MB_OK)
						.setMessage(message)
						.setTitle(ThemeManager.getInstance().getUIText(ResourceIds.StringResources.app_name))
						.build()
						.show();
			}
			else
			{
				//顯示Dialog的同時 使用show()結束不能blocking loop calling thread
				MessageBox.MessageBoxFactory.create(context, forceUseTitle)
						.setType(MessageType.MB_OK)
						.setMessage(message)
						.build()
						.show();
			}
		}
	}

	public interface ResultCallback
	{
		/**
		 * Receives the chosen result and the object passed to setUserData, after the dialog has
		 * already been told to dismiss.
		 */
		void onResult(DialogResult result, Object obj);
	}

	public interface ConfirmResultCallback
	{
		/**
		 * Takes priority over ResultCallback: when one is set, handleResult never calls
		 * ResultCallback.
		 */
		boolean onResult(DialogResult result, Object obj);
	}

	public enum DialogResult
	{
		IDCANCEL, IDOK, IDYES, IDNO,
	}

	public enum MessageType
	{
		MB_OK, // Message Box with Ok button
		MB_OKCANCEL, // Message Box with Ok, Cancel button
		MB_YESNO, // Message Box with Yes, No button
		MB_YESNOCANCEL, // Message Box with Yes, No, Cancel button
		/**
		 * Creates no buttons, leaving closing to the back key or to code such as
		 * DialogTracker.dismissAll.
		 */
		MB_NO_BUTTON,
	}

	public enum ButtonType
	{
		OK, CANCEL, YES, NO,
	}

	/**
	 * Thrown from m_handler to unwind the nested Looper.loop() in showBlocking; being unchecked,
	 * it passes out of the loop without being declared.
	 */
	protected class LoopExitException extends RuntimeException
	{
		private static final long serialVersionUID = 1L;
	}

	protected ViewGroup m_view;
	protected Context m_context;
	protected String m_message;
	protected String m_title;

	protected TextView m_title_view;
	protected View m_title_sep_view;
	protected TextView m_message_view;
	protected View m_button_divider;

	protected ViewGroup m_title_view_dock;
	protected ViewGroup m_button_dock_view;

	protected ThemeManager m_uitheme = null;
	/**
	 * Taken from the theme in the constructor; when null, buttons keep their default text size.
	 */
	protected TextStyle m_button_font = null;
	/**
	 * showBlocking returns this; if the loop ends without handleResult running, it keeps its
	 * previous value, which is null at first.
	 */
	protected DialogResult m_dialogResult;
	protected Dialog m_dialog = null;
	protected MessageType m_type = MessageType.MB_OK;
	protected ResultCallback m_ResultCallback;
	protected ConfirmResultCallback m_ResultCallback2;
	/**
	 * Passed unchanged as obj to whichever callback is set.
	 */
	protected Object m_UserData = null;
	protected boolean m_is_fullscreen = false;
	/**
	 * When set, build() uses this view as the whole dialog content, and title and message setters
	 * called afterwards no longer touch the inflated layout.
	 */
	protected View m_custom_view = null;
	/**
	 * Placed in the inflated layout's holder, so it is shown along with the title, message and
	 * buttons.
	 */
	protected View m_embedded_view = null;
	protected boolean m_enable_custom_view_default_padding = true;

	protected DialogInterface.OnDismissListener m_dismiss_listener = null;

	/**
	 * String resource ids for button labels; build() resolves them through ThemeManager.getUIText,
	 * and setButtonText replaces them.
	 */
	protected int m_idsOK = android.R.string.ok;
	protected int m_idsCANCEL = android.R.string.cancel;
	protected int m_idsYES = android.R.string.yes;
	protected int m_idsNO = android.R.string.no;

	/**
	 * Set by the dismiss wrapper from setOnDismissListener; while true, button clicks are ignored.
	 * showDialog clears it for each new showing.
	 */
	protected boolean m_isExit = false;
	/**
	 * True from just after showDialog in showBlocking until m_handler handles the exit message.
	 */
	protected boolean m_isLooperMode = false;
	/**
	 * Ensures handleResult and the dismiss wrapper post the loop-exit message only once per
	 * blocking show; m_handler resets it.
	 */
	protected boolean m_isSendMessage = false;

	//--------------------------------------------------------------------------
	private void handleResult(DialogInterface dialog, DialogResult result)
	{
		// Stored first so showBlocking can return it once its loop exits.
		m_dialogResult = result;

		//                 m_ResultCallback2.onResult(result, UserData)
		// [true] : dismiss dialog
		// [false]: keep on show dialog
		if (m_ResultCallback2 != null)
		{
			// When the confirm callback returns false, no exit message is posted either, so a
			// blocking show keeps waiting for another answer.
			if (m_ResultCallback2.onResult(result, m_UserData))
			{
				dialog.dismiss();

				if (m_isLooperMode)
				{
					m_handler.sendMessage(m_handler.obtainMessage());
					m_isSendMessage = true;
				}
			}
		}
		else
		{
			// Without a confirm callback the dialog always closes before the result is reported.
			dialog.dismiss();

			// If the exit message was already posted this showing, both the post and the callback
			// are skipped; for example, a second click in blocking mode before m_handler runs only
			// dismisses again.
			if (!m_isSendMessage)
			{
				if (m_isLooperMode)
				{
					m_handler.sendMessage(m_handler.obtainMessage());
					m_isSendMessage = true;
				}

				if (m_ResultCallback != null)
				{
					m_ResultCallback.onResult(result, m_UserData);
				}
			}
		}
	}

	//--------------------------------------------------------------------------
	// Breaks out of the nested loop started by showBlocking()
	protected Handler m_handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Flags are cleared before throwing so the next showBlocking starts fresh. The
			// no-argument Handler is bound to the looper of the thread that constructed this box.
			m_isLooperMode = false;
			m_isSendMessage = false;
			throw new LoopExitException();
		}
	};

	protected MessageBox(Context context, boolean hasTitle)
	{
		// Inflates the layout and caches its parts; the message and button dock start INVISIBLE,
		// so they keep their space but show nothing until setMessage or build() makes them
		// visible.
		m_uitheme = ThemeManager.getInstance();

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_view = (ViewGroup) inflater.inflate(ResourceIds.LayoutIds.layout_message_box, null);

		m_title_view_dock = (ViewGroup) m_view.findViewById(ResourceIds.IdRes.id_message_box_title_dock);
		m_title_view = (TextView) m_view.findViewById(ResourceIds.IdRes.id_message_box_title);
		m_title_sep_view = m_view.findViewById(ResourceIds.IdRes.id_message_box_title_sep_view);
		m_message_view = (TextView) m_view.findViewById(ResourceIds.IdRes.id_message_box_message);
		m_button_divider = m_view.findViewById(ResourceIds.IdRes.id_message_box_button_divider);
		m_button_dock_view = (ViewGroup) m_view.findViewById(ResourceIds.IdRes.id_message_box_button_dock);

		m_context = context;
		m_message = "";

		// Message colour and button font are applied only when the theme and both text views
		// exist.
		if (m_uitheme != null && m_title_view != null && m_message_view != null)
		{
			m_message_view.setTextColor(ContextCompat.getColor(context, ResourceIds.ColorIds.color_default_77));

			m_button_font = m_uitheme.getFont(2);
		}

		// With a title, the dock shows the platform alert-title text in white until setTitle
		// replaces it; without one it is hidden but still takes space.
		if (hasTitle)
		{
			m_title_view_dock.setVisibility(View.VISIBLE);
			m_title_view.setText(ThemeManager.getInstance().getUIText(android.R.string.dialog_alert_title));
			m_title_view.setTextColor(ContextCompat.getColor(m_context, ResourceIds.ColorIds.color_default_white));
		}
		else
		{
			m_title_view_dock.setVisibility(View.INVISIBLE);
		}

		m_message_view.setVisibility(View.INVISIBLE);
		m_button_dock_view.setVisibility(View.INVISIBLE);

		m_title_view.setGravity(Gravity.CENTER);
		m_message_view.setGravity(Gravity.CENTER);
	}

	//----------------------------------------------------------------------------------------------
	public MessageBox setTitleWithSeparator(String title, int gravity, boolean is_show_sep_line)
	{
		// GONE removes the separator from layout, leaving no blank gap.
		if (is_show_sep_line)
		{
			m_title_sep_view.setVisibility(View.VISIBLE);
		}
		else
		{
			m_title_sep_view.setVisibility(View.GONE);
		}

		return setTitle(title, gravity);
	}

	public MessageBox setTitle(String title, int gravity)
	{
		// The title is stored before the custom-view check, but the layout is not changed once a
		// custom view is set.
		m_title = title;

		if (m_custom_view != null)
		{
			return this;
		}

		// A null or empty title hides the dock with INVISIBLE, keeping its height, whereas
		// setTitleVisible(false) uses GONE and collapses it.
		if (title == null || title.equals(""))
		{
			m_title_view_dock.setVisibility(View.INVISIBLE);
			return this;
		}

		m_title_view_dock.setVisibility(View.VISIBLE);
		m_title_view.setText(title);
		m_title_view.setGravity(gravity);

		return this;
	}

	public MessageBox setTitleVisible(boolean is_show)
	{
		if (is_show)
		{
			m_title_view_dock.setVisibility(View.VISIBLE);
		}
		else
		{
			m_title_view_dock.setVisibility(View.GONE);
		}

		return this;
	}

	/**
	 * Same as the gravity overload but keeps the current gravity, which the constructor sets to
	 * centred.
	 */
	public MessageBox setTitle(String title)
	{
		m_title = title;

		if (m_custom_view != null)
		{
			return this;
		}

		if (title == null || title.equals(""))
		{
			m_title_view_dock.setVisibility(View.INVISIBLE);
			return this;
		}

		m_title_view_dock.setVisibility(View.VISIBLE);
		m_title_view.setText(title);

		return this;
	}

	public MessageBox setTitle(int resourceId)
	{
		// The text is looked up again for each check below; an empty result hides the title dock
		// as in setTitle(String).
		m_title = ThemeManager.getInstance().getUIText(resourceId);

		if (m_custom_view != null)
		{
			return this;
		}

		if (ThemeManager.getInstance().getUIText(resourceId) == null || ThemeManager.getInstance().getUIText(resourceId).equals(""))
		{
			m_title_view_dock.setVisibility(View.INVISIBLE);
			return this;
		}

		m_title_view_dock.setVisibility(View.VISIBLE);
		m_title_view.setText(ThemeManager.getInstance().getUIText(resourceId));

		return this;
	}

	/**
	 * Does nothing once a custom view is set; null or empty text hides the message with INVISIBLE.
	 */
	public MessageBox setMessage(String message, int gravity)
	{
		if (m_custom_view != null)
		{
			return this;
		}

		if (message == null || message.equals(""))
		{
			m_message_view.setVisibility(View.INVISIBLE);
			return this;
		}

		m_message_view.setVisibility(View.VISIBLE);
		m_message_view.setText(message);
		m_message_view.setGravity(gravity);

		return this;
	}

	/**
	 * Keeps the current gravity; the text is not stored in m_message.
	 */
	public MessageBox setMessage(String message)
	{
		if (m_custom_view != null)
		{
			return this;
		}

		if (message == null || message.equals(""))
		{
			m_message_view.setVisibility(View.INVISIBLE);
			return this;
		}

		m_message_view.setVisibility(View.VISIBLE);
		m_message_view.setText(message);

		return this;
	}

	/**
	 * Resolves the id through ThemeManager.getUIText and follows the same empty-text rule as
	 * setMessage.
	 */
	public MessageBox setMessageResource(int resourceId)
	{
		if (m_custom_view != null)
		{
			return this;
		}

		if (ThemeManager.getInstance().getUIText(resourceId) == null || ThemeManager.getInstance().getUIText(resourceId).equals(""))
		{
			m_message_view.setVisibility(View.INVISIBLE);
			return this;
		}

		m_message_view.setVisibility(View.VISIBLE);
		m_message_view.setText(ThemeManager.getInstance().getUIText(resourceId));

		return this;
	}

	/**
	 * Read only in build(), so it must be set before build() to affect the buttons.
	 */
	public MessageBox setType(MessageType type)
	{
		m_type = type;
		return this;
	}

	/**
	 * Stores a string resource id for one button label; like setType, it takes effect only at
	 * build().
	 */
	public MessageBox setButtonText(ButtonType type, int ids)
	{
		if (type == ButtonType.OK)
			m_idsOK = ids;
		else if (type == ButtonType.CANCEL)
			m_idsCANCEL = ids;
		else if (type == ButtonType.YES)
			m_idsYES = ids;
		else if (type == ButtonType.NO)
			m_idsNO = ids;
		return this;
	}

	public MessageBox setCustomView(View customView, boolean enable_default_padding)
	{
		// When true, build() gives the custom view top and bottom padding of margin_default and
		// sets its left and right padding to zero.
		m_enable_custom_view_default_padding = enable_default_padding;
		return setCustomView(customView);
	}

	public MessageBox setCustomView(View customView)
	{
		m_custom_view = customView;
		return this;
	}

	/**
	 * Ignored when a custom view is also set, because build() then takes the custom-view branch.
	 */
	public MessageBox setEmbeddedView(View view)
	{
		m_embedded_view = view;
		return this;
	}

	public MessageBox setOnDismissListener(final DialogInterface.OnDismissListener listener)
	{
		m_dismiss_listener = listener;

		// Before build() the listener is only stored and wired by build(); after build() it is
		// wrapped so dismissal also marks the box exited and ends a blocking show.
		if (m_dialog != null)
		{
			DialogTracker.trackWithListener(this, new DialogInterface.OnDismissListener()
			{

				@Override
				public void onDismiss(DialogInterface dialog)
				{
					// Marks the box exited so late button clicks are ignored, then posts the loop
					// exit only if handleResult has not already done so.
					m_isExit = true;
					if (m_isLooperMode && !m_isSendMessage)
					{
						m_handler.sendMessage(m_handler.obtainMessage());
						m_isSendMessage = true;
					}
					listener.onDismiss(m_dialog);
				}
			});
		}

		return this;
	}

	public MessageBox setUserData(Object UserData)
	{
		m_UserData = UserData;
		return this;
	}

	public MessageBox build()
	{
		// Each call creates a new Dialog and registers it with DialogTracker; it must run before
		// any show method, since showDialog does nothing while m_dialog is null.
		m_dialog = new Dialog(m_context, ResourceIds.StyleResources.Dialog);

		// Removes the platform title bar because the layout has its own title dock; the
		// transparent background leaves only the content's own drawing visible.
		m_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		if (m_dialog.getWindow() != null)
		{
			m_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		}

		if (m_dismiss_listener != null)
		{
			m_dialog.setOnDismissListener(m_dismiss_listener);
		}
		// A null listener is allowed, since the tracker's wrapper checks before forwarding; as a
		// dialog holds one dismiss listener, this wrapper replaces the one set just above.
		DialogTracker.trackWithListener(this, m_dismiss_listener);

		if (m_custom_view != null)
		{
			// The custom branch ignores title, message, buttons and type, and installs no key
			// listener, so the back key cancels the dialog normally.
			m_dialog.setCancelable(true);

			if (m_enable_custom_view_default_padding)
			{
				int padding = (int) m_context.getResources().getDimension(ResourceIds.DimenIds.margin_default);
				m_custom_view.setPadding(0, padding, 0, padding);
			}

			// A view can have only one parent, so it is detached first; setting it as content
			// while still attached would throw IllegalStateException.
			if ((m_custom_view.getParent()) != null)
			{
				((ViewGroup) m_custom_view.getParent()).removeView(m_custom_view);
			}

			m_dialog.setContentView(m_custom_view);
		}
		else
		{
			if (m_embedded_view != null)
			{
				ViewGroup parent = (ViewGroup) m_view.findViewById(ResourceIds.IdRes.id_message_box_embedded_view_holder);
				// Clearing the holder lets build() run again without stacking embedded views.
				parent.removeAllViews();

				if ((m_embedded_view.getParent()) != null)
				{
					((ViewGroup) m_embedded_view.getParent()).removeView(m_embedded_view);
				}

				parent.addView(m_embedded_view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}

			// Not cancelable, so the back key reaches only the key listener below, which reports
			// IDCANCEL like a Cancel button.
			m_dialog.setCancelable(false);

			m_dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

			m_dialog.setContentView(m_view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			m_dialog.setOnKeyListener(new Dialog.OnKeyListener()
			{

				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
				{
					// Both the down and up BACK events are consumed, but only the up event
					// reports, so one press gives one IDCANCEL, not two.
					if (keyCode == KeyEvent.KEYCODE_BACK)
					{
						if (event.getAction() == KeyEvent.ACTION_UP)
						{
							handleResult(dialog, DialogResult.IDCANCEL);
						}

						return true;
					}

					return false;
				}
			});

			// Removes buttons from an earlier build() so calling build() twice does not duplicate
			// them.
			m_button_dock_view.removeAllViews();

			// Zero width with weight 1 splits the dock evenly: two buttons get half each, three
			// get a third each. The same params object is shared by every button added.
			LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);

			// MB_OK is default
			if (m_type == MessageType.MB_OKCANCEL)
			{
				// Cancel is added first with the left background, OK last with the right
				// background.
				m_button_dock_view.setVisibility(View.VISIBLE);

				final Button cancelButton = createButton(m_context);
				if (m_button_font != null)
				{
					cancelButton.setTextSize(m_button_font.unit, m_button_font.size);
				}
				cancelButton.setText(ThemeManager.getInstance().getUIText(m_idsCANCEL));
				cancelButton.setTextColor(ContextCompat.getColor(m_context, ResourceIds.ColorIds.color_default_78));
				cancelButton.setBackgroundResource(ResourceIds.DrawableRes.selector_message_box_lef_button);
				cancelButton.setOnClickListener(new ButtonClickListener(m_dialog, DialogResult.IDCANCEL));
				m_button_dock_view.addView(cancelButton, btnParams);

				final Button okButton = createButton(m_context);
				if (m_button_font != null)
				{
					okButton.setTextSize(m_button_font.unit, m_button_font.size);
				}
				okButton.setText(ThemeManager.getInstance().getUIText(m_idsOK));
				okButton.setTextColor(ContextCompat.getColorStateList(m_context, ResourceIds.ColorIds.color_default_31));
				okButton.setBackgroundResource(ResourceIds.DrawableRes.selector_message_box_right_button);
				okButton.setOnClickListener(new ButtonClickListener(m_dialog, DialogResult.IDOK));
				m_button_dock_view.addView(okButton, btnParams);
			}
			else if (m_type == MessageType.MB_YESNO)
			{
				// No sits on the left and Yes on the right, using the same backgrounds as Cancel
				// and OK.
				m_button_dock_view.setVisibility(View.VISIBLE);

				Button cancelButton = createButton(m_context);

				if (m_button_font != null)
				{
					cancelButton.setTextSize(m_button_font.unit, m_button_font.size);
				}

				cancelButton.setText(ThemeManager.getInstance().getUIText(m_idsNO));
				cancelButton.setTextColor(ViewUtils.getColor(m_context, ResourceIds.ColorIds.color_default_78));
				cancelButton.setBackgroundResource(ResourceIds.DrawableRes.selector_message_box_lef_button);
				cancelButton.setOnClickListener(new ButtonClickListener(m_dialog, DialogResult.IDNO));
				m_button_dock_view.addView(cancelButton, btnParams);

				final Button okButton = createButton(m_context);

				if (m_button_font != null)
				{
					okButton.setTextSize(m_button_font.unit, m_button_font.size);
				}

				okButton.setText(ThemeManager.getInstance().getUIText(m_idsYES));
				okButton.setTextColor(ViewUtils.getColor(m_context, ResourceIds.ColorIds.color_default_31));
				okButton.setOnClickListener(new ButtonClickListener(m_dialog, DialogResult.IDYES));
				okButton.setBackgroundResource(ResourceIds.DrawableRes.selector_message_box_right_button);
				m_button_dock_view.addView(okButton, btnParams);
			}
			else if (m_type == MessageType.MB_YESNOCANCEL)
			{
				// Three buttons left to right: Cancel, No, Yes, with the middle one using the
				// middle background.
				m_button_dock_view.setVisibility(View.VISIBLE);

				final Button cancelButton = createButton(m_context);
				if (m_button_font != null)
				{
					cancelButton.setTextSize(m_button_font.unit, m_button_font.size);
				}
				cancelButton.setText(ThemeManager.getInstance().getUIText(m_idsCANCEL));
				cancelButton.setTextColor(ViewUtils.getColor(m_context, ResourceIds.ColorIds.color_default_FF4D4D4D));
				cancelButton.setBackgroundResource(ResourceIds.DrawableRes.selector_message_box_lef_button);
				cancelButton.setOnClickListener(new ButtonClickListener(m_dialog, DialogResult.IDCANCEL));
				m_button_dock_view.addView(cancelButton, btnParams);

				final Button noButton = createButton(m_context);
				if (m_button_font != null)
				{
					noButton.setTextSize(m_button_font.unit, m_button_font.size);
				}
				noButton.setText(ThemeManager.getInstance().getUIText(m_idsNO));
				noButton.setTextColor(ViewUtils.getColor(m_context, ResourceIds.ColorIds.color_default_78));
				noButton.setBackgroundResource(ResourceIds.DrawableRes.selector_message_box_middle_button);
				noButton.setOnClickListener(new ButtonClickListener(m_dialog, DialogResult.IDNO));
				m_button_dock_view.addView(noButton, btnParams);

				final Button okButton = createButton(m_context);
				if (m_button_font != null)
				{
					okButton.setTextSize(m_button_font.unit, m_button_font.size);
				}
				okButton.setText(ThemeManager.getInstance().getUIText(m_idsYES));
				okButton.setTextColor(ViewUtils.getColor(m_context, ResourceIds.ColorIds.color_default_31));
				okButton.setOnClickListener(new ButtonClickListener(m_dialog, DialogResult.IDYES));
				okButton.setBackgroundResource(ResourceIds.DrawableRes.selector_message_box_right_button);
				m_button_dock_view.addView(okButton, btnParams);
			}
			else if (m_type == MessageType.MB_NO_BUTTON)
			{
				// Leaves the dock empty and hides it along with the divider.
				m_button_dock_view.setVisibility(View.INVISIBLE);
				m_button_divider.setVisibility(View.INVISIBLE);
			}
			else
			{
				// Default for MB_OK and any type not matched above: a single OK button spanning
				// the dock.
				m_button_dock_view.setVisibility(View.VISIBLE);
				m_button_divider.setVisibility(View.INVISIBLE);

				final Button okButton = createButton(m_context);

				if (m_button_font != null)
				{
					okButton.setTextSize(m_button_font.unit, m_button_font.size);
				}
				okButton.setText(ThemeManager.getInstance().getUIText(m_idsOK));
				okButton.setTextColor(ViewUtils.getColor(m_context, ResourceIds.ColorIds.color_default_white));
				okButton.setBackgroundResource(ResourceIds.DrawableRes.selector_message_box_one_button);
				okButton.setOnClickListener(new ButtonClickListener(m_dialog, DialogResult.IDOK));

				// The 12sp dimension in pixels is used as the side and bottom margins of the
				// single button.
				int margin = m_context.getResources().getDimensionPixelSize(ResourceIds.DimenIds.dimen_size_12sp);
				btnParams.setMargins(margin, 0, margin, margin);

				m_button_dock_view.addView(okButton, btnParams);
			}
		}

		return this;
	}

	private Button createButton(Context context)
	{
		// Each button is a ShadowButton with centred text and top and bottom padding of the 12sp
		// dimension in pixels.
		ShadowButton button = new ShadowButton(context);
		button.enableShadow(true);
		button.setGravity(Gravity.CENTER);

		int padding = context.getResources().getDimensionPixelSize(ResourceIds.DimenIds.dimen_size_12sp);

		button.setPadding(0, padding, 0, padding);

		return button;
	}

	/**
	 * Holds the result one button reports; clicks after the dismiss wrapper has marked the box
	 * exited are dropped.
	 */
	private class ButtonClickListener implements View.OnClickListener
	{
		DialogResult m_expected;
		Dialog m_dialog;

		public ButtonClickListener(Dialog dialog, DialogResult expected)
		{
			m_expected = expected;
			m_dialog = dialog;
		}

		public void onClick(View v)
		{
			if (!m_isExit)
			{
				handleResult(m_dialog, m_expected);
			}
		}
	};

	//----------------------------------------------------------------------------------------------
	public DialogResult showBlocking()
	{
		// Runs the current thread's message queue inside this call until m_handler throws
		// LoopExitException; m_handler belongs to the constructing thread, so the exit message is
		// handled here only when that is the calling thread.
		showDialog();

		// Set after the dialog is shown; handleResult checks it before posting the exit message.
		m_isLooperMode = true;

		try
		{
			Looper.getMainLooper();
			Looper.loop();
		}
		catch (LoopExitException ex)
		{
		}

		return m_dialogResult;
	}

	public void show()
	{
		// Returns at once; results arrive only through callbacks set with setResultCallback or
		// setConfirmCallback, which also show the dialog.
		showDialog();
	}

	/**
	 * build() and show() in one call, returning this box for the callback setters.
	 */
	public MessageBox buildAndShow()
	{
		build();
		show();
		return this;
	}

	public void setResultCallback(ResultCallback callback)
	{
		// Stores the callback and shows the dialog; build() must already have run, or nothing
		// appears.
		m_ResultCallback = callback;
		showDialog();
	}

	public void setConfirmCallback(ConfirmResultCallback callback)
	{
		// Same as setResultCallback, but once set, handleResult uses this callback in place of
		// ResultCallback.
		m_ResultCallback2 = callback;
		showDialog();
	}

	private void showDialog()
	{
		if (m_dialog != null)
		{
			// Each showing clears m_isExit and re-tracks the box, keeping the listener the tracker
			// already holds for it.
			m_isExit = false;
			DialogTracker.track(this);
			m_dialog.show();

			if (m_is_fullscreen)
			{
				// Copies the current window attributes and changes only the size, so the dialog
				// spans the screen width while its height fits the content.
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
				lp.copyFrom(m_dialog.getWindow().getAttributes());
				lp.width = WindowManager.LayoutParams.MATCH_PARENT;
				lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
				m_dialog.getWindow().setAttributes(lp);
			}
		}
	}

	public Dialog getDialog()
	{
		// Null until build() runs.
		return m_dialog;
	}

}
