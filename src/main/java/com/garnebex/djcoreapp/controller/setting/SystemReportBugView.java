/*
 * Builds the settings screen for composing and sending a problem report, and runs the send. The
 * user can enter a phone number or email, picks a report type from a spinner whose first row is a
 * placeholder, and writes a description. They can also attach a picked photo and, while the attach
 * box is checked, log content. On send, validateAndSend checks the input, locks the inputs and
 * schedules a timeout that swaps the send button for a cancel button. It then reads the log files
 * on the same thread and hands over to ErrorReportHandler, which builds ReportData and uploads it
 * through ReportService. Upload callbacks restore the inputs and show a result dialog unless the
 * send was cancelled or release() ran first.
 */
package com.garnebex.djcoreapp.controller.setting;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.Appender;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.TimeBasedRollingPolicy;

import com.garnebex.djappbase.activity.HostActivity;
import com.garnebex.djappbase.page.CommandBus;
import com.garnebex.djappbase.service.TradeAuthManager;
import com.garnebex.djappbase.service.report.ReportData;
import com.garnebex.djappbase.service.report.ReportService;
import com.garnebex.djcore.base.callbacks.BitmapCallbacks;
import com.garnebex.djcore.base.callbacks.ResumeCallbacks;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.login.LoginType;
import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.data.uiconfig.TextStyle;
import com.garnebex.djcore.mode.BackPressListener;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.util.FullScreenHelper;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcore.util.EditTextReader;
import com.garnebex.djcoreapp.AppResources.ColorRes;
import com.garnebex.djcoreapp.AppResources.DrawableRes;
import com.garnebex.djcoreapp.AppResources.IdRes;
import com.garnebex.djcoreapp.AppResources.LayoutRes;
import com.garnebex.djcoreapp.AppResources.StringRes;
import com.garnebex.djcoreapp.controller.setting.reportbug.ReportPermissionHelper;
import com.garnebex.djcoretrade.callback.MatchReportCallbacks;
import com.garnebex.djcoreview.widget.button.XButton;
import com.garnebex.djcoreview.widget.clearable.edittext.ClearableEditText;
import com.garnebex.djcoreview.widget.imageview.XImageView;
import com.garnebex.djcoreview.widget.messagebox.MessageBox;
import com.garnebex.djcoreview.widget.text.UIFontTextView;
import com.garnebex.djdatasvc.SymbolService.SymbolDataManager;
import com.garnebex.djdatasvc.WebService.DataModel.DJReportTable;
import com.garnebex.djdatasvc.WebService.DataModel.ElemXml.Report.ElemReport;
import com.garnebex.djdatasvc.net.ServerRegistry;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A LinearLayout that inflates its own layout and works as the report screen. It listens for back
 * presses and match-report notifications, and both close it the same way as the close button.
 * Callers should leave through release() so that the listeners, the pending timeout and any
 * running upload are let go.
 */
@Deprecated
public class SystemReportBugView extends LinearLayout implements BackPressListener, MatchReportCallbacks.MatchReportListener {

    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Prefix passed as the first argument of most log messages in this class.
     */
    private final String TAG = this.getClass().getSimpleName();
    /**
     * One theme instance shared by all instances. Read in the constructor and in setContentView
     * for colors and the content font.
     */
    private static ThemeManager mUITheme = ThemeManager.getInstance();

    /**
     * Report type id that switches the log attachment from the logback text files to the single
     * file named by SymbolDataManager's news key. That file is read as raw bytes.
     */
    protected static final String ID_NEWS_CONTENT_TYPE = "3";
    /**
     * Delay in milliseconds (5 s) between starting a send and swapping the send button for the
     * cancel button.
     */
    protected static final long DELAY_CANCEL_BTN_TIMMER = 5 * 1000;
    /**
     * Phone check, applied case-insensitively. For example, "(02) 2345-6789" matches: "(" then
     * "02" then ")" then a space, "2345", "-" and "6789". An optional extension such as " #12" or
     * " ext. 12" may follow.
     */
    private static final String EXPRESSION_PHONE_NUMBER_TW = "^\\(?\\d{2,4}\\)?[\\s\\-]?\\d{3,4}\\-?\\d{2,5}(\\s*(#|ext\\.?)\\s*(\\d+))?$";
    /**
     * Lower-cased extension of the last picked photo file, passed to ReportService.upload. It
     * stays null until onBitmapReady sets it, and clearing the photo does not reset it.
     */
    protected String mCaptureFormat;
    /**
     * Log bytes filled by LogFileReader.run. buildReportData sends them only while the attach box
     * tag is true.
     */
    protected byte[] mLogFileContent;
    /**
     * Bytes of the picked photo. Null when no photo is attached, and buildReportData then sends an
     * empty array instead.
     */
    protected byte[] mAttachPhotoByteArray;

    /**
     * Report type chosen in the spinner. It stays null until a real row is picked, and
     * validateContentType rejects null before any send.
     */
    protected ElemReport mContentType;
    /**
     * Report types copied from the report table in the constructor. The spinner adapter shows this
     * same list.
     */
    protected ArrayList<ElemReport> mSpinnerDatas = new ArrayList<ElemReport>();

    protected XButton mCloseButton;
    protected XButton mCancelBtn;
    protected XButton mSendBtn;
    protected ClearableEditText mPhoneField;
    protected ClearableEditText mEmailField;
    protected XImageView mAttachFileBox;
    protected ImageView mCatchViewPhotoImage;
    protected UIFontTextView mCatchViewPhotoName;
    protected UIFontTextView mCatchViewComment;
    protected ViewGroup mCatchViewPhotoArea;
    protected ViewGroup mCatchViewDeleteArea;
    protected Spinner mContentTypeSpinner;
    protected EditText mContentEdittext;

    protected TextView mContactComment;
    protected TextView mContentComment;

    /**
     * Paths to read for the log attachment. collectLogFileNames and collectNewsLogPath each clear
     * the list before filling it.
     */
    protected List<String> mLogFileNameList = new ArrayList<String>();
    protected RelativeLayout mRefreshProgressBar;
    protected ErrorReportHandler mErrorReportHandler;
    protected PickPictureHandler mPickPictureHandler;
    /**
     * Created once and posted on mHandler. It is removed again on release and when an upload
     * callback arrives.
     */
    protected CancelTimeoutTask mCancelBtnHandlerTask;
    /**
     * Bound to the looper of the thread that constructs the view, so posted tasks run on that
     * thread.
     */
    protected Handler mHandler = new Handler();

    protected UIFontTextView mTitle;
    protected ViewGroup mTitleLayout;

    protected ColorPair mTitleColorPair;
    protected ColorPair mListColorPair;

    protected LinearLayout mContactBlock;

    protected InputMethodManager mInputMethodManager;

    protected ReportPermissionHelper mPermissionHelper;

    /**
     * The order matters here. The colors and the spinner rows must exist before setContentView,
     * because setContentView applies the colors and builds the adapter over mSpinnerDatas. The
     * context must be a HostActivity because it is cast for the permission helper. The listener
     * registered at the end is removed in release().
     */
    public SystemReportBugView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mTitleColorPair = mUITheme.getUiColor(ColorRes.color_GEN_SettingTitle);
        mListColorPair = mUITheme.getUiColor(ColorRes.color_GEN_SystemSettingListBG);

        loadSpinnerData();
        mInputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        mPermissionHelper = new ReportPermissionHelper((HostActivity) context);
        setContentView(LayoutRes.layout_widget_system_report_bug_view);
        MatchReportCallbacks.addListener(this);
    }

    /**
     * For each logger, looks at its appenders until it finds the first RollingFileAppender. It
     * adds that appender's active file and then one dated name per day of maxHistory. The break
     * only ends the appender loop for that logger, so later loggers are still scanned. The rolling
     * policy is cast to TimeBasedRollingPolicy, and the file name is expected to contain a dot.
     */
    private void collectLogFileNames() {
        this.mLogFileNameList.clear();
        LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
        for (ch.qos.logback.classic.Logger l : lc.getLoggerList()) {
            Iterator<Appender<ILoggingEvent>> appenderIterator = l.iteratorForAppenders();
            while (appenderIterator.hasNext()) {
                Appender<ILoggingEvent> appender = appenderIterator.next();
                if (appender instanceof RollingFileAppender) {
                    RollingFileAppender<ILoggingEvent> rfAppender = (RollingFileAppender<ILoggingEvent>) appender;
                    String logFile = rfAppender.getFile();
                    this.mLogFileNameList.add(logFile);
                    TimeBasedRollingPolicy<ILoggingEvent> policy = (TimeBasedRollingPolicy<ILoggingEvent>) rfAppender.getRollingPolicy();
                    String[] logFileNameSegs = logFile.split("/");
                    String[] logFileNameSuffixSegs = logFileNameSegs[logFileNameSegs.length - 1].split("\\.");
                    for (int i = 0; i < policy.getMaxHistory(); i++) {
                        // Builds each rolled name as the part before the first dot, then the date
                        // i+1 days back, then the part after the first dot. For example,
                        // "/x/app.log" with maxHistory 2 yields "/x/app.<yyyy-MM-dd of
                        // yesterday>.log" and "/x/app.<yyyy-MM-dd of two days ago>.log".
                        String oldFileName = logFile.replace(logFileNameSegs[logFileNameSegs.length - 1], logFileNameSuffixSegs[0] + "." + formatDateOffset(-1 - i) + "." + logFileNameSuffixSegs[1]);
                        this.mLogFileNameList.add(oldFileName);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Used for the news report type. The single entry is later read whole as bytes by
     * readDbFileBytes, not line by line.
     */
    private void collectNewsLogPath() {
        this.mLogFileNameList.clear();
        this.mLogFileNameList.add(SymbolDataManager.getInstance().getNewsKey());
        logger.debug("initNewsLogFilePath, newsPath={}", SymbolDataManager.getInstance().getNewsKey());
    }

    /**
     * Formats today's date moved by offset days as yyyy-MM-dd. For example, -1 gives yesterday and
     * -2 the day before.
     */
    private String formatDateOffset(int offset) {
        SimpleDateFormat fomatter = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, offset);
        return fomatter.format(calendar.getTime());
    }

    /**
     * Expects a DJReportTable to be present in AppObjectStore under ReportTable. Entries are kept
     * in table order, and that order becomes the spinner order after the placeholder.
     */
    private void loadSpinnerData() {
        DJReportTable table = (DJReportTable) AppObjectStore.get(DataTableType.ReportTable);
        for (ElemReport report : table.Report.Type) {
            this.mSpinnerDatas.add(report);
        }
    }

    /**
     * Inflates the layout with this view as root, so the inflated children are attached here, and
     * then looks up every widget by id. The visibility of the contact block set below is what
     * validateAndSend later reads to decide whether the phone and email must be checked.
     */
    private void setContentView(int layoutId) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(layoutId, this);
        mTitleLayout = (ViewGroup) findViewById(IdRes.id_widget_bug_report_title_layout);
        mCloseButton = (XButton) findViewById(IdRes.id_widget_bug_report_closebutton);
        mTitle = (UIFontTextView) findViewById(IdRes.id_widget_bug_report_title);
        mContactComment = (TextView) findViewById(IdRes.id_widget_bug_report_contact_comment);
        mPhoneField = (ClearableEditText) findViewById(IdRes.id_widget_bug_report_phone_info);
        mEmailField = (ClearableEditText) findViewById(IdRes.id_widget_bug_report_email_info);
        mContentComment = (TextView) findViewById(IdRes.id_widget_bug_report_content_comment);
        mContentEdittext = (EditText) findViewById(IdRes.id_widget_bug_report_content);
        mAttachFileBox = (XImageView) findViewById(IdRes.id_widget_report_bug_attach_file_image);
        mCatchViewPhotoImage = (ImageView) findViewById(IdRes.id_widget_report_bug_attach_photo_image);
        mCatchViewPhotoName = (UIFontTextView) findViewById(IdRes.id_widget_bug_catch_view_photo_name);
        mCatchViewComment = (UIFontTextView) findViewById(IdRes.id_widget_bug_catch_view_comment);
        mCatchViewPhotoArea = (ViewGroup) findViewById(IdRes.id_widget_catch_view_photo_area);
        mCatchViewDeleteArea = (ViewGroup) findViewById(IdRes.id_widget_bug_catch_view_delete_area);
        mContentTypeSpinner = (Spinner) findViewById(IdRes.id_widget_report_bug_content_type_spinner);
        mSendBtn = (XButton) findViewById(IdRes.id_widget_bug_report_send_btn);
        mCancelBtn = (XButton) findViewById(IdRes.id_widget_bug_report_cancel_btn);
        mRefreshProgressBar = (RelativeLayout) findViewById(IdRes.id_widget_bug_report_refresh_progress);
        mContactBlock = findViewById(IdRes.id_widget_bug_report_contact_block);

        if (AppContextHolder.getAppBuildInfo().isContactEnabled()) {
            mContactBlock.setVisibility(View.VISIBLE);
        } else {
            mContactBlock.setVisibility(View.GONE);
        }

        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Releasing before navigating back unregisters the listeners and cancels any
                // running upload, so no later callback touches this view.
                release();
                CommandBus.dispatchCommandId(CommandId.NAV_BACK);
            }
        });

        // Kept invisible until a send starts, and hidden again by cancelSending and handleResult.
        mRefreshProgressBar.setVisibility(INVISIBLE);

        mTitleLayout.setBackgroundColor(mTitleColorPair.background);
        mTitle.setTextColor(mTitleColorPair.foreground);

        setBackgroundColor(mListColorPair.background);

        TextStyle textStyle = mUITheme.getFont(3);
        mContentEdittext.setTextSize(textStyle.unit, textStyle.size);
        // The tag holds the attach box state as a Boolean and starts as true, which means checked.
        // toggleAttachCheck flips it, and validateAndSend and buildReportData unbox it, so it must
        // always stay a Boolean.
        mAttachFileBox.setTag(true);
        mAttachFileBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleAttachCheck(v);
            }
        });

        // Starting photo state: the prompt text is shown while the preview and delete areas are
        // hidden. onBitmapReady and removePhotoAttachment switch between these two states.
        mCatchViewComment.setVisibility(View.VISIBLE);
        mCatchViewPhotoArea.setVisibility(View.GONE);
        mCatchViewDeleteArea.setVisibility(View.GONE);

        mCatchViewComment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                requestPickPicture();
            }
        });
        mCatchViewPhotoArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                requestPickPicture();
            }
        });
        mCatchViewDeleteArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                removePhotoAttachment();
            }
        });

        // The ElemReportAdapter rows are wrapped so that position 0 becomes the placeholder row
        // and the real types move down by one.
        ElemReportAdapter adapter =
                new ElemReportAdapter(this.getContext(), LayoutRes.layout_widget_system_report_bug_spinner_title, IdRes.id_spinner_row_text, mSpinnerDatas);
        adapter.setDropDownViewResource(LayoutRes.layout_widget_system_report_bug_spinner_row);

        SpinnerAdapter spinnerAdapter = new NothingSelectedSpinnerAdapter(adapter, LayoutRes.layout_widget_system_report_bug_spinner_nothing_selected, this.getContext());
        this.mContentTypeSpinner.setAdapter(spinnerAdapter);
        this.mContentTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @SuppressWarnings("unchecked")
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {

                // The wrapper returns null for the placeholder at position 0. In that case
                // mContentType keeps its previous value, and only real rows change it.
                if (mContentTypeSpinner.getSelectedItem() != null) {
                    mContentType = (ElemReport) mContentTypeSpinner.getSelectedItem();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mSendBtn.setPressedDrawable(mSendBtn.getBackground(), true, false);
        mSendBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                validateAndSend();
            }
        });
        // The cancel button starts hidden and only appears when CancelTimeoutTask runs during a
        // send.
        mCancelBtn.setVisibility(View.INVISIBLE);
        mCancelBtn.setPressedDrawable(mCancelBtn.getBackground(), true, false);
        mCancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelSending();
            }
        });
    }

    /**
     * Reads the old state before flipping it. A box that was checked becomes unchecked and gets
     * the unchecked icon, and the other way round.
     */
    private void toggleAttachCheck(View v) {
        XImageView attatchBox = (XImageView) v;
        boolean isChecked = (boolean) attatchBox.getTag();
        attatchBox.setTag(!isChecked);
        if (isChecked) {
            attatchBox.setImageResource(DrawableRes.icon_report_bug_unchecked);
        } else {
            attatchBox.setImageResource(DrawableRes.icon_report_bug_checked);
        }
    }

    /**
     * Marking the report handler cancelled makes any upload callback that arrives later skip
     * handleResult. Releasing the picker unregisters its bitmap listener and drops the photo
     * bytes.
     */
    public void release() {
        MatchReportCallbacks.removeListener(this);
        hideKeyboard();
        if (this.mErrorReportHandler != null) {
            this.mErrorReportHandler.markCancelled();
            this.mErrorReportHandler = null;
        }

        if (mPickPictureHandler != null) {
            mPickPictureHandler.releasePicker();
            mPickPictureHandler = null;
        }
        if (mCancelBtnHandlerTask != null) {
            mHandler.removeCallbacks(mCancelBtnHandlerTask);
        }
    }


    /**
     * Hides the soft keyboard using the window token of whichever view has focus in the current
     * activity. Nothing happens when no view has focus.
     */
    private void hideKeyboard() {
        Activity activity = FullScreenHelper.getActivity();
        View currentFocusedView = activity.getCurrentFocus();
        if (currentFocusedView != null) {
            IBinder windowToken = currentFocusedView.getWindowToken();
            mInputMethodManager.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * When permission is missing, it asks for it and checks again inside the callback before
     * starting. This way the picker only opens once the permission is actually held.
     */
    private void requestPickPicture() {
        if (mPermissionHelper.hasPermission()) {
            startPickPicture();
        } else {
            mPermissionHelper.requestPermission(new HostActivity.HostActivityListener() {
                @Override
                public void onPermissionGranted() {
                    if (mPermissionHelper.hasPermission()) {
                        startPickPicture();
                    }
                }
            });
        }
    }

    /**
     * Creates the picture handler only once, since its constructor registers a bitmap listener.
     * Later picks reuse the same handler, and results come back through onBitmapReady.
     */
    private void startPickPicture() {
        if (this.mPickPictureHandler == null) {
            mPickPictureHandler = new PickPictureHandler();
        }
        mPickPictureHandler.startPicker();
    }

    /**
     * Clears the preview image, the file name and the photo bytes. mCaptureFormat is left as it
     * was.
     */
    private void clearPhotoAttachment() {
        mCatchViewPhotoImage.setImageResource(android.R.color.transparent);
        mCatchViewPhotoName.setText("");
        mAttachPhotoByteArray = null;
    }

    /**
     * Returns the photo area to its starting state: prompt visible, preview and delete hidden.
     */
    private void removePhotoAttachment() {
        clearPhotoAttachment();
        mCatchViewComment.setVisibility(View.VISIBLE);
        mCatchViewPhotoArea.setVisibility(View.GONE);
        mCatchViewDeleteArea.setVisibility(View.GONE);
    }

    /**
     * The cancel button only becomes visible 5 s after a send starts. That send path runs
     * synchronously within the send click and normally reaches sendErrorReport, so
     * mErrorReportHandler exists by then. Cancelling only sets its flag: the upload keeps going,
     * but its callbacks then skip handleResult.
     */
    private void cancelSending() {
        mRefreshProgressBar.setVisibility(INVISIBLE);
        setInputsEnabled(true);
        showSendOrCancel(true);
        mErrorReportHandler.cancel();
    }

    private void validateAndSend() {
        String phone = this.mPhoneField.getT_ext().toString();
        String email = this.mEmailField.getT_ext().toString();

        ValidationResult phoneResult = this.validatePhone(phone);
        ValidationResult emailResult = this.validateEmail(email);
        boolean isValidationSucess = true;

        boolean isContactHidden = mContactBlock.getVisibility() != View.VISIBLE;

        // when the contact block is shown, at least one contact field must be filled in
        if (!isContactHidden && TextUtils.isEmpty(phone) && TextUtils.isEmpty(email)) {
            isValidationSucess = false;
            if (!phoneResult.isValid) {
                MessageBox.MessageBoxFactory.showMessage(getContext(), phoneResult.msg, true);
            }
        } else if (!isContactHidden) {
            if (!TextUtils.isEmpty(phone) && !phoneResult.isValid) {
                isValidationSucess = false;
                MessageBox.MessageBoxFactory.showMessage(getContext(), phoneResult.msg, true);
            } else if (!TextUtils.isEmpty(email) && !emailResult.isValid) {
                isValidationSucess = false;
                MessageBox.MessageBoxFactory.showMessage(getContext(), emailResult.msg, true);
            }
        }

        if (isValidationSucess) {
            ValidationResult contentTypeResult = validateContentType(this.mContentType);
            if (contentTypeResult.isValid) {
                // The progress bar, the locked inputs and the timeout are set before the logs are
                // read, because log reading and sendErrorReport run right here on this thread.
                mRefreshProgressBar.setVisibility(VISIBLE);
                setInputsEnabled(false);
                startSendTimeout();
                boolean isAttatchFileChecked = (boolean) mAttachFileBox.getTag();
                if (isAttatchFileChecked) {

                    // The id check assumes mContentType is set, which validateContentType has just
                    // ensured.
                    if (this.mContentType.id.equals(ID_NEWS_CONTENT_TYPE)) {
                        this.collectNewsLogPath();
                    } else {
                        this.collectLogFileNames();
                    }
                    // The reader is created once and reused. It is given the freshly collected
                    // path list on every send.
                    if (mGetLogFileTask == null) {
                        this.mGetLogFileTask = new LogFileReader();
                    }
                    mGetLogFileTask.setFilePaths(this.mLogFileNameList);
                    // Called directly rather than posted, so reading the files and the call to
                    // sendErrorReport both finish before this method returns.
                    mGetLogFileTask.run();
                } else {
                    // Without the log attachment, the upload starts at once. buildReportData then
                    // sends an empty log array because the tag is false.
                    sendErrorReport();
                }
            } else {
                MessageBox.MessageBoxFactory.showMessage(getContext(), contentTypeResult.msg, true);
            }
        }
    }

    protected LogFileReader mGetLogFileTask;

    /**
     * The cancel button is left out on purpose, so it stays usable while the other inputs are
     * locked during a send.
     */
    private void setInputsEnabled(boolean isEnabled) {
        mPhoneField.setEnabled(isEnabled);
        mEmailField.setEnabled(isEnabled);
        mAttachFileBox.setEnabled(isEnabled);
        mContentTypeSpinner.setEnabled(isEnabled);
        mContentEdittext.setEnabled(isEnabled);
        mSendBtn.setEnabled(isEnabled);
        mCloseButton.setEnabled(isEnabled);
    }

    /**
     * Removes any earlier pending swap, then shows the send button, then posts the swap again. For
     * example, a send at time t shows the cancel button at t+5 s, unless an upload callback
     * removes the task first.
     */
    private void startSendTimeout() {
        if (mCancelBtnHandlerTask != null) {
            this.mHandler.removeCallbacks(mCancelBtnHandlerTask);
        }
        if (mCancelBtnHandlerTask == null) {
            mCancelBtnHandlerTask = new CancelTimeoutTask();
        }
        mCancelBtnHandlerTask.showSendButton();
        mHandler.postDelayed(mCancelBtnHandlerTask, DELAY_CANCEL_BTN_TIMMER);
    }

    /**
     * The cancel flag is reset before each send, because the handler is reused and an earlier
     * cancel would otherwise stop the new report in sendReport.
     */
    private void sendErrorReport() {
        if (this.mErrorReportHandler == null) {
            this.mErrorReportHandler = new ErrorReportHandler();
        }
        this.mErrorReportHandler.resetCancel();
        this.mErrorReportHandler.sendReport();
    }

    /**
     * An empty input and a mismatch with EXPRESSION_PHONE_NUMBER_TW each set a separate message
     * string. The pattern is compiled again on every call.
     */
    private ValidationResult validatePhone(String phone) {
        ValidationResult result = new ValidationResult();
        result.isValid = true;
        result.msg = "";
        if (TextUtils.isEmpty((phone))) {
            result.isValid = false;
            result.msg = this.getContext().getResources().getString(StringRes.string_widget_bug_report_phone_err_msg_empty);
        } else if (!Pattern.compile(EXPRESSION_PHONE_NUMBER_TW, Pattern.CASE_INSENSITIVE)
                .matcher(phone).matches()) {
            result.isValid = false;
            result.msg = this.getContext().getResources().getString(StringRes.string_widget_bug_report_phone_err_msg_format);
        }
        return result;
    }

    /**
     * Same shape as validatePhone, using the platform's Patterns.EMAIL_ADDRESS for the format
     * check.
     */
    public ValidationResult validateEmail(String target) {
        ValidationResult result = new ValidationResult();
        result.isValid = true;
        result.msg = "";
        if (TextUtils.isEmpty(target)) {
            result.isValid = false;
            result.msg = this.getContext().getResources().getString(StringRes.string_widget_bug_report_email_err_msg_empty);
        } else if (!Patterns.EMAIL_ADDRESS.matcher(target).matches()) {
            result.isValid = false;
            result.msg = this.getContext().getResources().getString(StringRes.string_widget_bug_report_email_err_msg_format);
        }

        return result;
    }

    /**
     * Only null is rejected, and that happens until a non-placeholder spinner row has been
     * selected.
     */
    private ValidationResult validateContentType(ElemReport contentType) {
        ValidationResult result = new ValidationResult();
        result.isValid = true;
        result.msg = "";
        if (contentType == null) {
            result.isValid = false;
            result.msg = this.getContext().getResources().getString(StringRes.string_widget_bug_report_content_type_err_msg_empty);
        }
        return result;
    }

    /**
     * Shows exactly one of the two buttons. INVISIBLE keeps the hidden button's layout space, so
     * the other one does not shift. Visibility is only set when it actually changes.
     */
    private void showSendOrCancel(boolean show) {
        if (show) {
            if (mSendBtn.getVisibility() != VISIBLE) {
                mSendBtn.setVisibility(VISIBLE);
            }
            if (mCancelBtn.getVisibility() != INVISIBLE) {
                mCancelBtn.setVisibility(INVISIBLE);
            }
        } else {
            if (mSendBtn.getVisibility() != INVISIBLE) {
                mSendBtn.setVisibility(INVISIBLE);
            }
            if (mCancelBtn.getVisibility() != VISIBLE) {
                mCancelBtn.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * A notification click goes through the close button, so release() and NAV_BACK run just as
     * they would for a user tap.
     */
    @Override
    public void onMatchReportNotificationClick(PushMsgType msgType) {
        mCloseButton.performClick();
    }

    /**
     * Removes the listener first and then triggers the close path, which removes it again inside
     * release(). Always returns true.
     */
    @Override
    public boolean onBackPressed() {
        MatchReportCallbacks.removeListener(this);
        mCloseButton.performClick();
        return true;
    }

    @Override
    public boolean onMatchReportShowLeaveDialog() {
        return true;
    }

    /**
     * Wraps a SpinnerAdapter and adds a placeholder row at position 0, moving the wrapped rows
     * down by EXTRA. For example, a wrapped adapter with 4 types reports 5 rows, and position 3
     * maps to wrapped row 2. When the wrapped adapter is empty, the count is 0 and no placeholder
     * is shown.
     */
    private class NothingSelectedSpinnerAdapter implements ListAdapter, SpinnerAdapter {
        protected static final int EXTRA = 1;

        protected SpinnerAdapter mAdapter;
        protected Context mContext;
        protected int mNothingSelectedLayout;
        /**
         * The value -1 means the open dropdown shows an empty View at position 0 instead of an
         * inflated layout. The three-argument constructor always passes -1.
         */
        protected int mNothingSelectedDropdownLayout;
        protected LayoutInflater mInflater;

        /**
         * Shows an empty view as the first row of the dropdown.
         *
         * @param spinnerAdapter        wrapped Adapter.
         * @param nothingSelectedLayout layout for the first item when nothing is selected.
         */
        public NothingSelectedSpinnerAdapter(SpinnerAdapter spinnerAdapter, int nothingSelectedLayout, Context context) {
            this(spinnerAdapter, nothingSelectedLayout, -1, context);
        }

        /**
         * Uses the given dropdown layout as the first row of the dropdown,
         * or an empty view when it is -1.
         *
         * @param spinnerAdapter                wrapped Adapter.
         * @param nothingSelectedLayout         layout for the first item when nothing is selected.
         * @param nothingSelectedDropdownLayout layout for the first item in the dropdown, when it is open.
         */
        public NothingSelectedSpinnerAdapter(SpinnerAdapter spinnerAdapter, int nothingSelectedLayout, int nothingSelectedDropdownLayout, Context context) {

            this.mAdapter = spinnerAdapter;
            this.mContext = context;
            this.mNothingSelectedLayout = nothingSelectedLayout;
            this.mNothingSelectedDropdownLayout = nothingSelectedDropdownLayout;
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position == 0) {
                return getNothingSelectedView(parent);
            }
            // Passes null instead of convertView because there is only one view type, so a
            // recycled view could be the placeholder layout. ElemReportAdapter reads a TextView
            // from the tag of a recycled row, and the placeholder has no such tag.
            return mAdapter.getView(position - EXTRA, null, parent);
        }

        /**
         * Return an instance of the nothingSelectedLayout from resources.
         */
        protected View getNothingSelectedView(ViewGroup parent) {
            return mInflater.inflate(mNothingSelectedLayout, parent, false);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (position == 0) {
                // Row 0 of the open list is a bare View when no dropdown layout was given, and the
                // inflated dropdown layout otherwise.
                return mNothingSelectedDropdownLayout == -1 ? new View(mContext) : getNothingSelectedDropDownView(parent);
            }
            return mAdapter.getDropDownView(position - EXTRA, null, parent);
        }

        /**
         * Return an instance of the nothingSelectedDropdownLayout from resources.
         */
        protected View getNothingSelectedDropDownView(ViewGroup parent) {
            return mInflater.inflate(mNothingSelectedDropdownLayout, parent, false);
        }

        @Override
        public int getCount() {
            int count = mAdapter.getCount();
            // Adds the placeholder row only when there is at least one real row.
            return count == 0 ? 0 : count + EXTRA;
        }

        @Override
        public Object getItem(int position) {
            // Null at position 0 is what lets the spinner's selection listener ignore the
            // placeholder.
            return position == 0 ? null : mAdapter.getItem(position - EXTRA);
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // A single view type tells the spinner that any recycled view may come back for any
            // position. That is why getView and getDropDownView never pass convertView on.
            return 1;
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers go to the wrapped adapter, so changes to it also refresh the spinner.
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public long getItemId(int position) {
            // Position 0 gives id -1, and other positions give the wrapped adapter's id for
            // position minus one.
            return position >= EXTRA ? mAdapter.getItemId(position - EXTRA) : position - EXTRA;
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            // Only the placeholder row is disabled, so it cannot be picked from the open list.
            return (position != 0);
        }

    }

    /**
     * An ArrayAdapter over the report types that writes each ElemReport's name into the row text
     * view and returns the ElemReport itself from getItem.
     */
    private class ElemReportAdapter extends ArrayAdapter {

        private List<ElemReport> mDataList;
        private LayoutInflater mInflater;

        public ElemReportAdapter(Context context, int resource,
                                 int textViewResourceId, List<ElemReport> objects) {
            super(context, resource, textViewResourceId, objects);
            // Keeps the list it was given, which here is mSpinnerDatas, and reads names from it by
            // position.
            this.mDataList = objects;
            mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public Object getItem(int position) {
            return getReport(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row;
            TextView txtTitle;
            // A new row stores its text view in its tag, and a recycled row reads it back from
            // there. The cast on reuse requires the text view in the layout to be a
            // UIFontTextView.
            if (convertView == null) {
                row = mInflater.inflate(LayoutRes.layout_widget_system_report_bug_spinner_title, parent, false);
                txtTitle = (TextView) row.findViewById(IdRes.id_spinner_row_text);
                row.setTag(txtTitle);
            } else {
                row = convertView;
                txtTitle = (UIFontTextView) row.getTag();
            }
            txtTitle.setText(mDataList.get(position).name);

            return row;
        }

        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {
            View row;
            TextView txtTitle;
            // Same recycling scheme as getView, but uses the dropdown row layout for the open
            // list.
            if (convertView == null) {
                row = mInflater.inflate(LayoutRes.layout_widget_system_report_bug_spinner_row, parent,
                        false);
                txtTitle = (TextView) row.findViewById(IdRes.id_spinner_row_text);
                row.setTag(txtTitle);
            } else {
                row = convertView;
                txtTitle = (UIFontTextView) row.getTag();
            }
            txtTitle.setText(mDataList.get(position).name);

            return row;
        }

        public ElemReport getReport(int position) {
            return mDataList.get(position);
        }

    }

    /**
     * Fills mLogFileContent from the path list set by setFilePaths, then always calls
     * sendErrorReport, whether reading worked or not. validateAndSend calls run() directly, so it
     * runs on the caller's thread.
     */
    private class LogFileReader implements Runnable {
        private List<String> mFilePathList;

        public void setFilePaths(List<String> logfilePaths) {
            mFilePathList = logfilePaths;
        }

        @Override
        public void run() {
            boolean useSecondTryProcedure = false;
            logger.debug("{}, read log file..");
            try {
                StringBuilder logBuffer;
                // The old bytes from an earlier send are replaced by an empty array first, so a
                // failed read never sends stale content.
                mLogFileContent = new byte[0];
                // For non-news types, the text of each file is joined in list order with '\n'
                // after every line, and files that do not exist are skipped. The result is encoded
                // with the platform default charset.
                if (!mContentType.id.equals(ID_NEWS_CONTENT_TYPE)) {
                    logBuffer = new StringBuilder();
                    for (String filePath : mFilePathList) {
                        readFileInto(filePath, logBuffer);
                    }
                    mLogFileContent = logBuffer.toString().getBytes();
                } else {
                    mLogFileContent = readDbFileBytes(mFilePathList.get(0));
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                logger.error("{}, GetLogFileTask, exception = {}", TAG, e.getMessage());
                useSecondTryProcedure = true;
            }
            if (useSecondTryProcedure) {
                // fall back to the current log file only
                try {
                    StringBuilder logBuffer = new StringBuilder();
                    readFileInto(findCurrentLogFile(), logBuffer);
                    mLogFileContent = logBuffer.toString().getBytes();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    logger.error("{}, GetLogFileTask, exception = {}", TAG, e.getMessage());
                }
            }
            logger.debug("{}, finish read log file", TAG);
            logger.debug("{}, start send report data...", TAG);
            sendErrorReport();
            logger.debug("{}, finish send report data...", TAG);
        }

        /**
         * Returns the active file of the first RollingFileAppender on any logger, or "" when there
         * is none. readFileInto skips "".
         */
        private String findCurrentLogFile() {
            LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
            for (ch.qos.logback.classic.Logger l : lc.getLoggerList()) {
                Iterator<Appender<ILoggingEvent>> appenderIterator = l.iteratorForAppenders();
                while (appenderIterator.hasNext()) {
                    Appender<ILoggingEvent> appender = appenderIterator.next();
                    if (appender instanceof RollingFileAppender) {
                        RollingFileAppender<ILoggingEvent> rfAppender = (RollingFileAppender<ILoggingEvent>) appender;
                        return rfAppender.getFile();
                    }
                }
            }
            return "";
        }

        /**
         * Reads the whole file into one array sized by its length. A missing file or an I/O error
         * gives an empty array, so the caller never gets null.
         */
        private byte[] readDbFileBytes(String dbFilePath) {
            byte[] content = null;
            try {
                RandomAccessFile file = new RandomAccessFile(dbFilePath, "r");
                content = new byte[(int) file.length()];
                file.read(content);
                file.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                content = new byte[0];
            } catch (IOException e) {
                e.printStackTrace();
                content = new byte[0];
            }

            logger.debug("readDBFileToBytes, file={}, log.length={}", dbFilePath, content.length);
            return content;
        }

        /**
         * Skips a null or empty path and a file that does not exist. Lines are re-joined with
         * '\n', so "\r\n" endings become "\n". An I/O error leaves whatever lines were already
         * appended. Out-of-memory errors are thrown again so run() can switch to its fallback.
         */
        private void readFileInto(String filePath, StringBuilder logBuffer) {
            if (filePath == null || filePath.length() <= 0) {
                return;
            }
            try {
                File file = new File(filePath);
                logger.debug("readFileToString, file={}, isExist={}", filePath, file.exists());
                if (file.exists()) {
                    FileInputStream fis = new FileInputStream(file);
                    try {
                        InputStreamReader isr = new InputStreamReader(fis);
                        BufferedReader br = new BufferedReader(isr);
                        String line = null;
                        while ((line = br.readLine()) != null) {
                            logBuffer.append(line);
                            logBuffer.append('\n');
                        }
                    } finally {
                        // Closing the file stream releases the file even when reading fails
                        // partway. The reader and buffered reader only wrap this stream.
                        fis.close();
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                logger.error("{}, GetLogFileTask, FileNotFoundException, error msg={}", TAG, e.getMessage());
            } catch (IOException e) {
                e.printStackTrace();
                logger.error("{}, GetLogFileTask, IOException, error msg={}", TAG, e.getMessage());
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                logger.error("{}, GetLogFileTask, exception = {}", TAG, e.getMessage());
                throw e;
            }
        }
    }

    /**
     * Posted after the timeout to show the cancel button. showSendButton restores the send button
     * when a new send starts.
     */
    private class CancelTimeoutTask implements Runnable {
        @Override
        public void run() {
            showSendOrCancel(false);
        }

        public void showSendButton() {
            showSendOrCancel(true);
        }
    }

    /**
     * Registers itself as a bitmap listener as soon as it is built and stays registered until
     * releasePicker. It fills the photo preview and mAttachPhotoByteArray.
     */
    private class PickPictureHandler implements BitmapCallbacks.BitmapListener {

        public PickPictureHandler() {
            BitmapCallbacks.addListener(this);
        }

        private void startPicker() {
            ResumeCallbacks.notifyResume();
        }

        private void releasePicker() {
            // Dropping the bytes here means a photo picked before release is not sent.
            mAttachPhotoByteArray = null;
            BitmapCallbacks.removeListener(this);
        }

        @Override
        public void onBitmapReady(Bitmap bitmap, File file) {
            // The bytes are cleared first, so a failed read below leaves no photo from an earlier
            // pick, and buildReportData then sends an empty array.
            mAttachPhotoByteArray = null;
            try {
                mCatchViewPhotoImage.setImageBitmap(bitmap);
                mCatchViewPhotoName.setText(file.getName());
                mCatchViewComment.setVisibility(View.GONE);
                mCatchViewPhotoArea.setVisibility(View.VISIBLE);
                mCatchViewDeleteArea.setVisibility(View.VISIBLE);
                // The extension is the text after the last dot, lower-cased. For example,
                // "IMG_01.JPG" gives "jpg", and a name without a dot gives the whole name.
                String[] segs = file.getName().toLowerCase().split("\\.");
                mCaptureFormat = segs[segs.length - 1];

                // The file is read with one read call into an array sized by its length. Any
                // exception is only logged, so the preview may show while the bytes stay null.
                int fileSize = (int) file.length();
                byte[] fileBytes = new byte[fileSize];
                BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
                buf.read(fileBytes, 0, fileBytes.length);
                buf.close();
                mAttachPhotoByteArray = fileBytes;
            } catch (Exception e) {
                e.printStackTrace();
                logger.error("{}, onPickPictureResult, error.msg={}", TAG, e.getMessage());
            }
        }
    }

    /**
     * Sends the report and receives the upload callbacks. mIsCancel blocks both a new upload in
     * sendReport and result handling in the callbacks, and only resetCancel clears it.
     */
    private class ErrorReportHandler implements ReportService.UploadCallback {
        private boolean mIsCancel = false;

        /**
         * Used by cancelSending. It sets the same flag as markCancelled but also logs the cancel.
         */
        private void cancel() {
            logger.debug("{}, ErrorReportHandler, cancel", TAG);
            this.mIsCancel = true;
        }

        private void resetCancel() {
            this.mIsCancel = false;
        }

        /**
         * Builds the data at the moment of sending, so the current field values, photo bytes and
         * log bytes are what get uploaded.
         */
        private void sendReport() {
            if (!this.mIsCancel) {
                ReportData reportData = buildReportData();
                ReportService.getInstance().upload(reportData, mCaptureFormat, this);
            }
        }

        private void markCancelled() {
            this.mIsCancel = true;
        }

        /**
         * Collects the timestamp, phone, email, type name, description, account id, photo and log.
         * The description gets a "[Test]" prefix when the servers are not the defaults; for
         * example, "crash" becomes "[Test]crash". The id is the Facebook id for an FB login and
         * the user id for any other login.
         */
        private ReportData buildReportData() {
            String time = currentTimestamp();
            String phone = (mPhoneField.getT_ext().length() > 0) ? mPhoneField.getT_ext() : "";
            String email = (mEmailField.getT_ext().length() > 0) ? mEmailField.getT_ext() : "";
            String type = mContentType.name;
            String desc = (ServerRegistry.isDefaultServers() ? "" : "[Test]") +
                    ((EditTextReader.readText(mContentEdittext).toString().length() > 0) ? EditTextReader.readText(mContentEdittext).toString() : "");
            String id = (TradeAuthManager.getInstance2().getCurrentLogin().mLoginType == LoginType.FB) ? TradeAuthManager.getInstance2().getCurrentLogin().mFacebookID : TradeAuthManager.getInstance2().getCurrentLogin().mUserID;
            byte[] photo = mAttachPhotoByteArray != null ? mAttachPhotoByteArray : new byte[0];
            byte[] log;
            try {
                // The log is included only while the attach box tag is true. Otherwise an empty
                // array is sent.
                log = (boolean) mAttachFileBox.getTag() ? mLogFileContent : new byte[0];
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                log = new byte[0];
            }
            logger.debug("{}, buildErrorReportData, time={}, tel={}, email={}, type={}, desc={}, log={}, attachBox={}",
                    TAG,
                    time, phone, email, type, desc, log.length, (boolean) mAttachFileBox.getTag());
            return new ReportData(time, phone, email, type, desc, id, photo, log);
        }

        /**
         * Current local time as an eight-digit date, a dash and a six-digit time.
         */
        private String currentTimestamp() {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd-HHmmss");
            Calendar calendar = Calendar.getInstance();
            return formatter.format(calendar.getTime());
        }


        /**
         * Restores the inputs, hides the progress bar and shows the send button before any dialog
         * appears. A success shows the sequence number after the success prefix. A failure shows
         * errorMsg followed by errorCode in brackets, for example "Timeout(504)". A null result is
         * only logged after the same reset.
         */
        protected void handleResult(ReportService.ReportResult resultData) {
            mRefreshProgressBar.setVisibility(INVISIBLE);
            setInputsEnabled(true);
            showSendOrCancel(true);
            if (resultData != null) {
                logger.debug("{}, onBugReportFinish, result.isSuccess={}, result.seqNo={}, result.errMsg={}",
                        TAG, resultData.isSucceseful, resultData.seqNo, resultData.errorMsg);
                MessageBox messageBox = resultData.isSucceseful ?
                        MessageBox.MessageBoxFactory.create(getContext(), true)
                                .setType(MessageBox.MessageType.MB_OK)
                                .setTitleWithSeparator(
                                        getContext().getResources().getString(
                                                StringRes.string_widget_bug_report_result_success_msgbox_title),
                                        Gravity.CENTER, false)
                                .setMessage(
                                        getContext().getResources().getString(
                                                StringRes.string_widget_bug_report_result_success_msgbox_message_prefix)
                                                + resultData.seqNo, Gravity.CENTER)
                                .buildAndShow()
                        : MessageBox.MessageBoxFactory.create(getContext(), true)
                        .setType(MessageBox.MessageType.MB_OK)
                        .setTitleWithSeparator(
                                getContext().getResources().getString(
                                        StringRes.string_widget_bug_report_result_fail_msgbox_title),
                                Gravity.CENTER, false)
                        .setMessage(resultData.errorMsg + "(" + resultData.errorCode + ")", Gravity.CENTER).buildAndShow();
                messageBox.setResultCallback(new MessageBox.ResultCallback() {

                    @Override
                    public void onResult(MessageBox.DialogResult result, Object obj) {
                        // On OK, the handler is marked cancelled so later callbacks are ignored,
                        // and then the screen navigates back.
                        if (result == MessageBox.DialogResult.IDOK) {
                            markCancelled();
                            CommandBus.dispatchCommandId(CommandId.NAV_BACK);
                        }
                    }
                });
            } else {
                logger.error("{}, onBugReportFinish, resultData is null", TAG);
            }
        }

        @Override
        public void onSuccess(ReportService.UploadHandle handle, ReportService.ReportResult result) {
            // Removes the pending timeout so the cancel button does not appear after the upload
            // has ended. This happens even after a cancel.
            if (mCancelBtnHandlerTask != null) {
                mHandler.removeCallbacks(mCancelBtnHandlerTask);
            }
            if (!mIsCancel) {
                handleResult(result);
            }
        }

        @Override
        public void onProgress(int progress) {
        }

        @Override
        public void onFailure(ReportService.UploadHandle handle, ReportService.ReportResult result) {
            if (mCancelBtnHandlerTask != null) {
                mHandler.removeCallbacks(mCancelBtnHandlerTask);
            }
            if (!mIsCancel) {
                handleResult(result);
            }
        }
    }

    /**
     * Outcome of one check. msg is "" when valid, and otherwise holds the localized message to
     * show.
     */
    private class ValidationResult {
        public boolean isValid;
        public String msg;
    }
}
