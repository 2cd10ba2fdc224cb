/*
 * Shows a bug-report form: phone, email, issue type, description, an attach-file checkbox and a
 * photo slot. User actions are passed to a ReportBugPresenter, which answers through the view
 * contract. Sending builds a ReportForm from the text fields. The presenter then calls
 * onUploadStart, setUploadProgress and onUploadFinished, which lock and unlock the inputs and show
 * a result dialog. The view registers with MatchReportCallbacks when it is built. Every path that
 * navigates back first calls release, which unregisters it, hides the keyboard and destroys the
 * presenter.
 */
package com.garnebex.djcoreapp.controller.setting.reportbug;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;

import com.garnebex.djappbase.activity.HostActivity;
import com.garnebex.djappbase.controller.titlebar.TitleBar;
import com.garnebex.djappbase.page.CommandBus;
import com.garnebex.djappbase.service.report.ReportService;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.mode.BackPressListener;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcore.util.FullScreenHelper;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreview.util.ShadowTextWatcher;
import com.garnebex.djcoreview.widget.dialog.ActionSheet;
import com.garnebex.djcoreview.widget.dialog3.DialogFactory;
import com.garnebex.djcoreview.widget.messagebox.MessageBox;
import com.garnebex.djcoretrade.callback.MatchReportCallbacks;
import com.garnebex.djdatasvc.WebService.DataModel.ElemXml.Report.ElemReport;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReportBugView extends LinearLayout implements BackPressListener, ReportBugContract.ReportBugViewContract,
    MatchReportCallbacks.MatchReportListener {

    private final Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Used as the prefix of the log message written when an upload result is null.
     */
    private final String TAG = getClass().getSimpleName();

    private TitleBar titleBar; //抬頭列
    private EditText mPhoneEditText;
    private EditText mEmailEditText;
    private EditText issueContentEditText;
    private LinearLayout issueTypeLayout;
    private TextView issueTypeTextView;
    private CheckBox attachFileCheckBox;

    private View mPhotoContainLayout; //圖片選擇外框
    private TextView catchDescTextView;
    private FrameLayout attachPhotoLayout;
    private ImageView attachPhotoImageView;
    private TextView attachPhotoNameTextView;
    private ImageView deletePhotoImageView;
    private ProgressBar mPrepareProgressBar;

    private RelativeLayout uploadLayout;
    private ProgressBar uploadProgressBar;
    private TextView uploadProgressTextView;

    private TextView mCancelButton;
    private TextView mSendButton;

    /**
     * Fetched from the context in the constructor. Only hideKeyboard uses it.
     */
    protected InputMethodManager mInputMethodManager;

    private ReportBugContract.Presenter mPresenter;

    public ReportBugView(Context context) {
        this(context, null);
    }

    public ReportBugView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The context is cast to LifecycleOwner and to HostActivity. This view must therefore be
        // built with an activity context that is both, or the constructor throws
        // ClassCastException.
        mPresenter = createPresenter(getContext());
        initViews(getContext());
        // This registration is undone in release.
        MatchReportCallbacks.addListener(this);
    }

    private ReportBugContract.Presenter createPresenter(Context context) {
        return new ReportBugPresenter(this, (LifecycleOwner) context, new ReportPermissionHelper((HostActivity) context));
    }

    @Override
    public boolean onBackPressed() {
        MatchReportCallbacks.removeListener(this);
        closePage();
        // Returning true consumes the back press. Navigation happens through closePage instead.
        return true;
    }

    /**
     * Tapping a match-report notification closes the page the same way as the close button.
     */
    @Override
    public void onMatchReportNotificationClick(PushMsgType type) {
        closePage();
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(AppResources.LayoutRes.layout_setting_report_bug_view, this, true);
        setOrientation(VERTICAL);

        initTitleBar();
        initPhoneEmailFields();
        initIssueTypeViews();
        initIssueContentField();
        initAttachFileCheckBox();
        initSendButton();
        initCancelButton();
        initUploadViews();
        initPhotoViews();
    }

    private void initTitleBar() {
        titleBar = new TitleBar(findViewById(AppResources.IdRes.id_widget_bug_report_title_bar));
        titleBar.setTitle(AppResources.StringRes.string_widget_system_bug_report_view_title);
        titleBar.showImageButtons();
        // Only the right image button is shown, and it closes the page.
        titleBar.setLeftImageVisible(false);
        titleBar.setRightImageClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                closePage();
            }
        });
    }

    private void closePage() {
        release();
        // release runs before NAV_BACK is dispatched, so the listener and presenter are cleaned up
        // before the page goes away.
        CommandBus.dispatchCommandId(CommandId.NAV_BACK);
    }

    private void initPhoneEmailFields() {
        mPhoneEditText = findViewById(AppResources.IdRes.id_widget_report_bug_phoneEditText);
        mPhoneEditText.addTextChangedListener(new ShadowTextWatcher(mPhoneEditText));

        mEmailEditText = findViewById(AppResources.IdRes.id_widget_report_bug_emailEditText);
        mEmailEditText.addTextChangedListener(new ShadowTextWatcher(mEmailEditText));
    }

    private void initIssueTypeViews() {
        issueTypeLayout = findViewById(AppResources.IdRes.id_widget_report_bug_issueTypeLayout);
        issueTypeTextView = findViewById(AppResources.IdRes.id_widget_report_bug_issueTypeTextView);

        issueTypeLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // A new sheet is built on every tap, so it lists the issue types the presenter
                // returns at that moment.
                createIssueTypeSheet().show();
            }
        });
    }

    private void initIssueContentField() {
        issueContentEditText = findViewById(AppResources.IdRes.id_widget_bug_report_isueContentEditText);
        issueContentEditText.addTextChangedListener(new ShadowTextWatcher(issueContentEditText));
    }

    private ActionSheet.OnItemClickListener issueTypeSheetClickListener = new ActionSheet.OnItemClickListener() {

        @Override
        public void onItemClick2(int which, int data) {
            // data is the map key attached to the item in createIssueTypeSheet. A key with no
            // entry is ignored.
            ElemReport reportType = mPresenter.getIssueTypes().get(data);
            if(reportType == null) {
                return;
            }
            mPresenter.selectIssueType(reportType);
        }
    };

    private ActionSheet createIssueTypeSheet() {

        ActionSheet sheet = new ActionSheet(getContext())
                .create()
                .setTitle(getContext().getString(AppResources.StringRes.string_widget_bug_report_choose_issue_type_please))
                .setCancelable(false)
                .setCancelOnTouchOutside(true);

        // Each map entry becomes one item, with the entry's name as the label and its key as the
        // item data. Items appear in the map's key order.
        for(int rt : mPresenter.getIssueTypes().keySet()) {
            sheet.addItem(mPresenter.getIssueTypes().get(rt).name, ActionSheet.ItemColor.Normal, issueTypeSheetClickListener, rt);
        }

        return sheet;
    }

    @Override
    public void setIssueTypeText(String text) {
        issueTypeTextView.setText(text);
    }

    private void initAttachFileCheckBox() {
        attachFileCheckBox = findViewById(AppResources.IdRes.id_widget_bug_report_attachFileCheckBox);
        // Attaching is on by default. sendReport reads the box again each time it runs.
        attachFileCheckBox.setChecked(true);
    }

    private void initSendButton() {
        mSendButton = findViewById(AppResources.IdRes.id_widget_bug_report_sendTextView);
        mSendButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                sendReport();
            }
        });
    }

    private void initCancelButton() {
        mCancelButton = findViewById(AppResources.IdRes.id_widget_bug_report_cancelTextView);
        mCancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelUpload();
            }

        });
    }

    private void initUploadViews() {
        uploadLayout = findViewById(AppResources.IdRes.id_widget_report_bug_uploadLayout);
        uploadProgressBar = findViewById(AppResources.IdRes.id_widget_report_bug_uploadProgressBar);
        uploadProgressTextView = findViewById(AppResources.IdRes.id_widget_report_bug_uploadProgressTextView);
    }

    /**
     * Shared by the photo container, the hint text and the preview, so tapping any of them asks
     * the presenter to pick a picture.
     */
    private OnClickListener pickPictureClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            pickPicture();
        }
    };

    private void initPhotoViews() {

        mPhotoContainLayout = findViewById(AppResources.IdRes.id_widget_report_bug_photoContainLayout);
        mPhotoContainLayout.setOnClickListener(pickPictureClickListener);

        catchDescTextView = findViewById(AppResources.IdRes.id_widget_report_bug_catchDescTextView);
        // Starting state: hint shown, preview and delete icon hidden, container not activated.
        // showAttachedPhoto and removePhoto switch between this state and the attached state.
        catchDescTextView.setVisibility(VISIBLE);
        catchDescTextView.setOnClickListener(pickPictureClickListener);

        attachPhotoLayout = findViewById(AppResources.IdRes.id_widget_report_bug_attachPhotoLayout);
        attachPhotoLayout.setVisibility(GONE);
        attachPhotoLayout.setOnClickListener(pickPictureClickListener);

        attachPhotoImageView = findViewById(AppResources.IdRes.id_widget_report_bug_attachPhotoImageView);
        attachPhotoNameTextView = findViewById(AppResources.IdRes.id_widget_report_bug_attachPhotoNameTextView);

        deletePhotoImageView = findViewById(AppResources.IdRes.id_widget_report_bug_deletePhotoImageView);
        deletePhotoImageView.setVisibility(GONE);
        deletePhotoImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                removePhoto();
            }
        });
        mPrepareProgressBar = findViewById(AppResources.IdRes.id_widget_report_bug_prepareProgressBar);
    }

    /**
     * Public so callers outside this view can run the same cleanup. Both closing paths here call
     * it before navigating back.
     */
    public void release() {
        MatchReportCallbacks.removeListener(this);
        hideKeyboard();
        mPresenter.destroy();
    }

    private void hideKeyboard() {
        // Takes the focused view of the current activity. When nothing has focus there is no
        // keyboard to hide.
        View v = FullScreenHelper.getActivity().getCurrentFocus();
        if(v != null) {
            mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void pickPicture() {
        mPresenter.pickPicture();
    }

    private void clearPhotoPreview() {
        // Setting a transparent color resource blanks the preview image.
        attachPhotoImageView.setImageResource(android.R.color.transparent);
        attachPhotoNameTextView.setText("");
    }

    /**
     * Clears the preview, tells the presenter to drop the picture, and restores the no-photo state
     * set up in initPhotoViews.
     */
    private void removePhoto() {
        clearPhotoPreview();
        mPresenter.removePicture();
        catchDescTextView.setVisibility(View.VISIBLE);
        attachPhotoLayout.setVisibility(GONE);
        deletePhotoImageView.setVisibility(GONE);
        mPhotoContainLayout.setActivated(false);
    }

    private void cancelUpload() {
        // Unlocks the form and hides the progress views before telling the presenter to cancel.
        // Closing the dialog then swaps the cancel button back to send.
        setInputEnabled(true);
        mPrepareProgressBar.setVisibility(GONE);
        uploadLayout.setVisibility(INVISIBLE);
        mPresenter.cancelUpload();
        showCancelUploadDialog();
    }

    private void showCancelUploadDialog() {

        DialogFactory.getInstance()
                .createTitleMessageDialog(getContext())
                .setTitleRes(AppResources.StringRes.string_widget_bug_report_cancel_tip)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        setCancelUploadButtonVisible(false);
                    }
                })
                .apply();
    }

    private void sendReport() {
        // The form is built from the fields at send time, so a retry sends whatever the fields
        // hold at that moment.
        mPresenter.sendReport(buildReportForm(), attachFileCheckBox.isChecked());
    }

    private ReportBugContract.ReportForm buildReportForm() {
        return new ReportBugContract.ReportForm(mPhoneEditText.getText().toString(),
                mEmailEditText.getText().toString(),
                issueContentEditText.getText().toString());
    }

    @Override
    public void showEmptyContentError() {
        MessageBox.MessageBoxFactory.showMessage(getContext(),
                getContext().getString(AppResources.StringRes.string_widget_bug_report_content_type_err_msg_empty), true);
    }

    @Override
    public void onUploadStart() {
        // Locks every input and the title-bar close button while uploading, and resets progress to
        // 0%.
        setInputEnabled(false);
        uploadLayout.setVisibility(VISIBLE);
        mPrepareProgressBar.setVisibility(VISIBLE);
        resetUploadProgress();
    }

    private void setInputEnabled(boolean enable) {
        mPhoneEditText.setEnabled(enable);
        mEmailEditText.setEnabled(enable);
        issueTypeLayout.setEnabled(enable);
        issueContentEditText.setEnabled(enable);
        attachFileCheckBox.setEnabled(enable);
        mPhotoContainLayout.setEnabled(enable);
        catchDescTextView.setEnabled(enable);
        deletePhotoImageView.setEnabled(enable);
        attachPhotoLayout.setEnabled(enable);
        mSendButton.setEnabled(enable);
        titleBar.setRightImageEnabled(enable);
    }

    private void resetUploadProgress() {
        uploadProgressBar.setProgress(0);
        uploadProgressTextView.setText("0%");
    }

    /**
     * Used only by the success dialog and the general-failure dialog. Closing either one leaves
     * the page.
     */
    private DialogInterface.OnDismissListener mReportFinishDismissListener = new DialogInterface.OnDismissListener() {

        @Override
        public void onDismiss(DialogInterface dialog) {
            release();
            CommandBus.dispatchCommandId(CommandId.NAV_BACK);
        }
    };

    @Override
    public void onUploadFinished(ReportService.ReportResult result) {
        // The upload UI is reset before the result is checked, so even a null result leaves the
        // form usable again.
        setInputEnabled(true);
        mPrepareProgressBar.setVisibility(GONE);
        uploadLayout.setVisibility(INVISIBLE);
        setCancelUploadButtonVisible(false);
        if (result != null) {
            if (result.isSucceseful) {
                DialogFactory
                        .getInstance()
                        .createTitleMessageDialog(getContext())
                        .setTitleRes(AppResources.StringRes.string_widget_bug_report_result_success_msgbox_title)
                        .setMessage(getContext().getString(AppResources.StringRes.string_widget_bug_report_result_success_msgbox_message_prefix) + result.seqNo)
                        .setOnDismissListener(mReportFinishDismissListener)
                        .apply();
            } else {
                // This error code gets the network-error message with a Retry button that calls
                // sendReport again. That dialog has no dismiss listener, so the page stays open.
                if (result.errorCode.equals("199")) {
                    DialogFactory
                            .getInstance()
                            .createTitleMessageDialog(getContext())
                            .setMessageRes(AppResources.StringRes.string_widget_bug_report_result_network_error)
                            .setConfirmButton(AppResources.StringRes.string_UIT_Retry, new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    sendReport();
                                }
                            })
                            .apply();
                } else {
                    DialogFactory
                            .getInstance()
                            .createTitleMessageDialog(getContext())
                            .setTitleRes(AppResources.StringRes.string_widget_bug_report_result_fail_msgbox_title)
                            .setMessage(result.errorMsg + "(" + result.errorCode + ")")
                            .setOnDismissListener(mReportFinishDismissListener)
                            .apply();
                }
            }
        } else {
            // A null result only writes a log entry and shows no dialog.
            logger.error("{}, onBugReportFinish, resultData is null", TAG);
        }
    }

    @Override
    public void setUploadProgress(int progress) {
        uploadProgressBar.setProgress(progress);
        // For example, progress 42 sets the bar to 42 and the label to "42%".
        uploadProgressTextView.setText(progress + "%");
    }

    @Override
    public void setCancelUploadButtonVisible(boolean visible) {
        // Cancel and send are never visible together: true shows cancel and hides send, false does
        // the opposite.
        mCancelButton.setVisibility(visible ? VISIBLE : GONE);
        mSendButton.setVisibility(visible ? GONE : VISIBLE);
    }

    @Override
    public void showAttachedPhoto(Bitmap bitmap, File file) {
        attachPhotoImageView.setImageBitmap(bitmap);
        attachPhotoNameTextView.setText(file.getName());

        catchDescTextView.setVisibility(GONE);
        attachPhotoLayout.setVisibility(VISIBLE);
        deletePhotoImageView.setVisibility(VISIBLE);
        // Activated marks the container as holding a photo. removePhoto clears the mark.
        mPhotoContainLayout.setActivated(true);
    }

    @Override
    public boolean onMatchReportShowLeaveDialog() {
        // Always answers true to this MatchReportListener query.
        return true;
    }
}
