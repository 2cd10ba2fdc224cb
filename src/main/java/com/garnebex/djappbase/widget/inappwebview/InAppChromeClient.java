/*
 * Chrome client that connects an InAppWebView's page scripts to the app's own UI. Page titles go
 * to the owning view. JavaScript alert, confirm and prompt calls become app dialogs, and each
 * button click completes the JsResult so the waiting script can continue. Console messages are
 * only logged before the default handling runs. Each dialog callback falls back to the WebView
 * default when there is no view or context to show a dialog in.
 */
package com.garnebex.djappbase.widget.inappwebview;

import android.content.Context;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreview.widget.dialog3.TitleMessageDialog2;
import com.garnebex.djcoreview.widget.dialog3.DialogFactory;
import com.garnebex.djcoreview.widget.dialog3.EditTextDialog;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InAppChromeClient extends WebChromeClient {

	/**
	 * Named after the runtime class, so subclasses log under their own name.
	 */
	protected Logger logger = LoggerFactory.getLogger(getClass());
	
	/**
	 * Owning view that receives the filtered page title.
	 */
	private final InAppWebView mWebView;
	
	protected InAppChromeClient(InAppWebView webView) {
		super();
		this.mWebView = webView;
	}
	
	@Override
	public void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
		String temp = (DjHelper.isNullOrEmpty(title) || view.getUrl() == null || view.getUrl().contains(title))? null: title;
		mWebView.setTitle(temp);
	}
	
	
	@Override
	public boolean onJsAlert(WebView view, final String url, final String message, final JsResult result) {
		logger.debug(" in-app throws a js-alert message:{}\n {}\t{}", message, url, result);
		// Returning true tells WebView the app shows the dialog and will complete result itself;
		// without a context the default dialog is used instead.
		if (view != null && view.getContext() != null) {
			final Context context = view.getContext();
			DialogFactory.getInstance().createTitleMessageDialog(context)
					.setMessage(message)
					.setConfirmClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Confirming releases the script blocked in alert().
							if(result != null) {
								result.confirm();
							}
						}
					})
					.apply();
			return true;
		}
		return super.onJsAlert(view, url, message, result);
	}
	
	@Override
	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		logger.debug(" in-app console message : {} from line {} of source {} ", consoleMessage.message(), consoleMessage.lineNumber(), consoleMessage.sourceId());
		return super.onConsoleMessage(consoleMessage);
	}
	
	@Override
	public boolean onJsConfirm(WebView view, final String url, final String message, final JsResult result) {
		logger.debug(" in-app throws a js-confirm message:{}\n {}\t{}", message, url, result);
		if (view != null && view.getContext() != null) {
			final Context context = view.getContext();
			// The main action makes the page's confirm() return true; the sub action cancels it so
			// it returns false.
			new TitleMessageDialog2(context)
					.setMessage(message)
					.setMainActionClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(result != null) {
								result.confirm();
							}
						}
					})
					.setSubActionClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(result != null) {
								result.cancel();
							}
						}
					})
					.show();
			return true;
		}
		return super.onJsConfirm(view, url, message, result);
	}
	
	@Override
	public boolean onJsPrompt(WebView view, final String url, final String message, String defaultValue, final JsPromptResult result) {
		// Same pattern as the other dialogs: true is returned only after the app dialog is shown.
		if (view != null && view.getContext() != null) {
			Context context = view.getContext();
			final EditTextDialog dialog = DialogFactory.getInstance().createEditTextDialog(context);
			// The input is prefilled only when the page gave a default value.
			if(defaultValue != null) {
				dialog.setInputText(defaultValue);
			}
			dialog.setTitle(message)
					.setConfirmClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(result != null) {
								// The typed text becomes the return value of the page's prompt()
								// call; the sub action cancels it instead.
								result.confirm(dialog.getInputText());
							}
						}
					})
					.setSubActionClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(result != null) {
								result.cancel();
							}
						}
					})
					.show();
			return true;
		}
		return super.onJsPrompt(view, url, message, defaultValue, result);
	}
	
	@Override
	public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
		// No custom handling; the default before-unload behaviour applies.
		return super.onJsBeforeUnload(view, url, message, result);
	}
	
}
