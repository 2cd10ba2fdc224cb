package com.garnebex.djcoreapp.controller.login.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreview.widget.dialog3.DialogFactory;

/**
 * Helper class for handling open account functionality.
 * Single Responsibility: Deep linking and dialog handling.
 */
public class OpenAccountHelper {

    /**
     * Prefix for Play Store details links; an app package id is appended to it to form a full
     * market URI.
     */
    private static final String PLAY_STORE_URI = "market://details?id=";

    /**
     * Shows dialog to confirm opening URL in external app.
     */
    public void showOpenAccountDialog(Context context, final String openAccountUri, 
                                      final String playStoreUrl) {
        String message = context.getString(
            AppResources.StringRes.string_widget_inapp_webview_exit_app, 
            context.getString(AppResources.StringRes.app_name)
        );

        // Nothing is launched until the user confirms; the negative button only dismisses the
        // dialog.
        DialogFactory.getInstance()
            .createTitleMessageCancelDialog(context)
            .setMessage(message)
            .setConfirmButton(AppResources.StringRes.string_widget_inapp_webview_open_url,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener captures the context, so the dialog must not outlive the
                        // screen that owns it.
                        openUrlOrFallback(context, openAccountUri, playStoreUrl);
                    }
                })
            .setCancelButton(AppResources.StringRes.string_widget_inapp_webview_cancel, null)
            .apply();
    }

    /**
     * Attempts to open primary URL, falls back to secondary if not available.
     */
    public void openUrlOrFallback(Context context, String primaryUrl, String fallbackUrl) {
        Intent primaryIntent = createViewIntent(primaryUrl);
        
        // Checking resolution first keeps startActivity from throwing ActivityNotFoundException
        // when no installed app handles the URI.
        if (isIntentResolvable(context, primaryIntent)) {
            context.startActivity(primaryIntent);
            return;
        }

        // Fallback to Play Store
        Intent fallbackIntent = createViewIntent(fallbackUrl);
        // If neither URI resolves, the method returns silently and the user sees no feedback.
        if (isIntentResolvable(context, fallbackIntent)) {
            context.startActivity(fallbackIntent);
        }
    }

    /**
     * Creates a VIEW intent for the given URL.
     */
    public Intent createViewIntent(String url) {
        // Uri.parse does not validate; a malformed string still yields an Intent that may just
        // fail to resolve.
        Uri uri = Uri.parse(url);
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    /**
     * Checks if an intent can be resolved by any installed app.
     */
    public boolean isIntentResolvable(Context context, Intent intent) {
        return intent.resolveActivity(context.getPackageManager()) != null;
    }
}
