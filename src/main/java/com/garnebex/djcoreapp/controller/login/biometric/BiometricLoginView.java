/*
 * Shows a prompt inviting the user to turn on biometric login and reports the choice through a
 * LoginResultListener. Yes starts a biometric check for the current trade user via
 * BiometricLoginManager; within that flow the listener hears true only from the prompt's cancel
 * callback, while message callbacks are logged and may be shown in a dialog. No and the back key
 * both set the manager's no-ask-again flag and report false. Texts are picked by platform level,
 * and a theme's UI text takes precedence when no formatting is needed.
 */
package com.garnebex.djcoreapp.controller.login.biometric;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garnebex.djappbase.controller.login.biometric2.BiometricLoginManager;
import com.garnebex.djappbase.controller.login.callback.PromptListener;
import com.garnebex.djappbase.service.TradeAuthManager;
import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.mode.BackPressListener;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreview.widget.dialog3.DialogFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BiometricLoginView extends FrameLayout implements BackPressListener {

    private Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Owner notified of the choice; it is used without a null check on both the decline path and
     * the prompt's cancel callback.
     */
    final LoginResultListener mCloseListener;

    protected View mBtnYes;
    protected View mBtnNo;

    public BiometricLoginView(Context context, LoginResultListener listener) {
        super(context);
        mCloseListener = listener;
        initViews();
    }

    /**
     * Inflates the announcement layout into this view itself, then wires both buttons to
     * handleResult; it is called from the constructor, so an override runs before any subclass
     * constructor body.
     */
    protected void initViews() {
        inflate(getContext(), AppResources.LayoutRes.layout_biometric_announce, this);

        TextView subjectText = (TextView) findViewById(AppResources.IdRes.id_biometric_announce_subject_text);
        TextView commentText = (TextView) findViewById(AppResources.IdRes.id_biometric_suggestion_comment_text);
        mBtnYes = findViewById(AppResources.IdRes.id_biometric_yes);
        mBtnNo = findViewById(AppResources.IdRes.id_biometric_no);

        mBtnYes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handleResult(true);
            }
        });
        mBtnNo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handleResult(false);
            }
        });

        // From Android 10 (API 29, Q) the generic biometric wording is used; older releases get
        // the fingerprint-specific texts.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
            subjectText.setText(getLocalizedString(AppResources.StringRes.string_biometric_announce_subject_text));
            commentText.setText(getLocalizedString(AppResources.StringRes.string_biometric_announce_comment_text));
        }else{
            subjectText.setText(getLocalizedString(AppResources.StringRes.string_biometric_announce_fingerprint_subject_text));
            commentText.setText(getLocalizedString(AppResources.StringRes.string_biometric_announce_fingerprint_comment_text));
        }

    }

    /**
     * Yes does not report at once: the result arrives later from the prompt callbacks, and within
     * them only onCancel calls the listener.
     */
    protected void handleResult(boolean enable) {
        if (enable) {
            BiometricLoginManager.getInstance().authenticateForCurrentUser(getContext(),
                    TradeAuthManager.getInstance().getUserInfo().getUserID(),
                    new PromptListener() {
                        @Override
                        public void onCancel() {
                            BiometricLoginManager.getInstance().setCurrentUserBiometricEnabled(true);
                            mCloseListener.onResult(true);
                        }

                        @Override
                        public void onMessage(CharSequence message, boolean showDialog) {
                            // Each message is logged when debugging is on; only those flagged
                            // showDialog reach the user, in a progress dialog built by
                            // DialogFactory.
                            if (AppDebug.isLogEnabled()) {
                                logger.debug("fingerprint checking failure! {} {}", message, showDialog);
                            }
                            if (showDialog) {
                                DialogFactory.getInstance()
                                        .createProgressDialog(getContext())
                                        .setMessage(message)
                                        .apply();
                            }
                        }
                    }
            );
        } else {
            // Declining stores the no-ask-again flag and then reports false to the owner.
            BiometricLoginManager.getInstance().setNoAskAgainFlag(true);
            mCloseListener.onResult(false);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back counts as declining, so it also sets the no-ask-again flag; false is returned in
        // every case.
        handleResult(false);
        return false;
    }


    // Without format arguments the theme's text is preferred over the plain resource.
    protected String getLocalizedString(int resId, Object... formatArgs) {
        // With no format arguments and a shared theme present, the theme text is returned;
        // otherwise Context.getString formats the resource, e.g. a string "%1$s days" with
        // argument 5 gives "5 days".
        if (formatArgs == null || formatArgs.length == 0) {
            ThemeManager theme = ThemeManager.getShared();
            if (theme != null) {
                return theme.getUIText(resId);
            }
        }
        return getContext().getString(resId, formatArgs);
    }

}
