/*
 * Full-screen editor for a new or existing alert condition, wrapping an AlertConditionSettingView
 * with title, cancel, clear and save controls. It follows the symbol chosen in the inner view,
 * holding one quote subscription at a time in mQuoteSymbolId and passing that symbol's updates to
 * the inner view on the main thread. Saving sends the inner view's condition through the alert
 * controller, and the outcome arrives later as a SetUserConditionData event. setIAlertSvc must run
 * before the symbol can change, because it obtains the quote service and registers listeners.
 * closeView undoes that and asks the host to end the popup.
 */
package com.garnebex.djmodealert;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.data.alert.AlertCallback;
import com.garnebex.djcore.data.alert.AlertController;
import com.garnebex.djcore.data.alert.CondsResponse;
import com.garnebex.djcore.data.alert.Cond;
import com.garnebex.djcore.data.model.SymbolInfo;
import com.garnebex.djcore.data.quote.QuoteService;
import com.garnebex.djcore.data.quote.QuoteTable;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.mode.BackPressListener;
import com.garnebex.djcore.mode.DataEventDispatcher;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeWindowListener;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreview.widget.XProgressBar;
import com.garnebex.djcoreview.widget.button.XButton;
import com.garnebex.djcoreview.widget.dialog2.CustomAlertDialog;
import com.garnebex.djcoreview.widget.messagebox.MessageBox;
import com.garnebex.djcoreview.widget.text.ShadowTextView;
import com.garnebex.djdatasvc.QuoteService.DJQuoteService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlertConditionSettingViewContainer extends RelativeLayout implements View.OnClickListener, QuoteService.CalculateFieldListener, BackPressListener, DataEventDispatcher.SymbolDataListener {
    private static final Logger logger = LoggerFactory.getLogger(AlertConditionSettingViewContainer.class);

    private QuoteService mQuoteService = null;
    private AlertController mIAlertSvc;
    /**
     * Outside listener; only onDataLoaded is passed on to it, the other inner callbacks are
     * handled here.
     */
    private AlertCallback mAlertConditionSettingViewListener;
    private ViewGroup mTopContainer;
    private ShadowTextView mCancelText;
    private ShadowTextView mTitleText;
    private ShadowTextView mSaveText;
    private XButton mBackButton;
    private AlertConditionSettingView mAlertConditionSettingView;
    private XButton mCancelButton;
    private XButton mClearButton;
    private Button mSubmitButton;
    private ModeWindowListener mHost = null;
    /**
     * Symbol currently subscribed for quotes: empty after registration while none is subscribed,
     * null after unregistering.
     */
    private String mQuoteSymbolId;
    private XProgressBar mXProgressBar;
    protected MessageBox mMessageBox;

    public AlertConditionSettingViewContainer(Context context) {
        super(context);
        initViews(context);
    }

    public AlertConditionSettingViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public AlertConditionSettingViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is inflated into this view itself, so the lookups below search its own
        // children.
        View vsconfigView = inflater.inflate(R.layout.layout_alert_condition_setting_container, this);
        ViewUtils.setBackgroundColor(context, this, R.color.bg_black);

        mTopContainer = (ViewGroup) findViewById(R.id.alert_condition_top_container);
        mCancelText = (ShadowTextView) findViewById(R.id.alert_condition_setting_title_cancel);
        mSaveText = (ShadowTextView) findViewById(R.id.alert_condition_setting_title_save);
        mTitleText = (ShadowTextView) findViewById(R.id.alert_condition_setting_title);
        mBackButton = (XButton) findViewById(R.id.alert_condition_setting_back);
        mAlertConditionSettingView = (AlertConditionSettingView) findViewById(R.id.alert_condition_setting_view);
        mCancelButton = (XButton) findViewById(R.id.alert_condition_cancel);
        mClearButton = (XButton) findViewById(R.id.alert_condition_clear);
        mSubmitButton = (Button) findViewById(R.id.alert_condition_submit);
        mXProgressBar = (XProgressBar) findViewById(R.id.alert_progressbar);
        mCancelButton.setOnClickListener(this);
        mCancelText.setOnClickListener(this);
        mClearButton.setOnClickListener(this);
        mSaveText.setOnClickListener(this);

        // The inner view reports back through this callback: enabling save, loading data, and
        // changing or dropping the symbol whose quotes are followed.
        mAlertConditionSettingView.setAlertConditionSettingViewListener(new AlertCallback() {
            @Override
            public void onEnabledChanged(boolean enable) {
                mSaveText.setEnabled(enable);
            }

            @Override
            public void onDataLoaded(SymbolInfo symbol) {
                if (mAlertConditionSettingViewListener != null) {
                    mAlertConditionSettingViewListener.onDataLoaded(symbol);
                }
            }

            @Override
            public void onValueChanged(String symbolID) {
                // Only a non-empty symbol different from the current one changes the subscription.
                // For example, going from "A" to "B" unsubscribes "A", subscribes "B" and stores
                // "B", while a repeated "B" does nothing.
                if (symbolID != null && !symbolID.equals("") && !symbolID.equals(mQuoteSymbolId)) {
                    if (!mQuoteSymbolId.equals("")) {
                        mQuoteService.unsubscribe(mQuoteSymbolId);
                    }
                    mQuoteService.subscribe(symbolID);
                    mQuoteSymbolId = symbolID;
                }
            }

            @Override
            public void onMessage(String symbolID) {
                // The given symbol is always unsubscribed, but the tracked id is cleared only if
                // it was that symbol, so a later onValueChanged for it subscribes again.
                mQuoteService.unsubscribe(symbolID);
                if (symbolID.equals(mQuoteSymbolId)) {
                    mQuoteSymbolId = "";
                }
            }
        });

        // Save starts disabled until the inner view reports the condition can be saved, or edit
        // mode enables it.
        mSaveText.setEnabled(false);
    }

    public void setAlertConditionSettingViewListener(AlertCallback alertConditionSettingViewListener) {
        this.mAlertConditionSettingViewListener = alertConditionSettingViewListener;
    }

    public void setModeWindowHost(ModeWindowListener host) {
        this.mHost = host;
        mAlertConditionSettingView.setModeWindowHost(host);
    }

    public void setIAlertSvc(AlertController IAlertSvc) {
        this.mIAlertSvc = IAlertSvc;
        // The quote service lookup and listener registration happen here, not in the constructors.
        registerListeners();
    }

    private void registerListeners() {
        DataEventDispatcher.addListener(this);
        mQuoteService = DJQuoteService.getInstance();
        mQuoteService.addListener(this);
        mQuoteSymbolId = "";
    }

    private void unregisterListeners() {
        DataEventDispatcher.removeListener(this);
        // An empty or null id means nothing is subscribed, so there is nothing to drop.
        if (mQuoteSymbolId != null && !mQuoteSymbolId.equals("")) {
            mQuoteService.unsubscribe(mQuoteSymbolId);
        }
        mQuoteService.removeListener(this);
        mQuoteSymbolId = null;

        // Every AlertConditionCallback receiver under that name is told the editor has closed;
        // receivers of other types are skipped.
        List<Object> listeners = EventBus.getReceivers(AlertConditionCallback.NAME);
        for (Object listener : listeners) {
            if (!(listener instanceof AlertConditionCallback))
                continue;

        ((AlertConditionCallback)listener).onUnregistered();
        }

    }

    public void setEditState(boolean isEditState) {
        // A new condition keeps save disabled and lets the symbol be changed; edit mode enables
        // save at once and fixes the symbol.
        if (!isEditState) {
            mTitleText.setText(R.string.alert_condition_setting_title);
        } else {
            mTitleText.setText(R.string.alert_condition_setting_title_edit);
            mSaveText.setEnabled(true);
        }
        mAlertConditionSettingView.setChangeSymbol(!isEditState);
    }

    public void setSymbolChangeable(boolean changeable) {
        mAlertConditionSettingView.setChangeSymbol(changeable);
    }

    public AlertConditionSettingView getAlertConditionSettingView() {
        return mAlertConditionSettingView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.alert_condition_cancel || id == R.id.alert_condition_setting_title_cancel) {
            closeView();
        } else if (id == R.id.alert_condition_setting_title_save) {
            submitCondition();
        } else if (id == R.id.alert_condition_clear) {
            // Clear only refreshes the inner view; the subscription stays and the editor stays
            // open.
            mAlertConditionSettingView.refreshView();
        }
    }

    protected void submitCondition() {
        // resetSettingValues runs before the condition is read, and a null condition stops the
        // save before any progress is shown.
        mAlertConditionSettingView.resetSettingValues();
        Cond alertUserSubscribe = mAlertConditionSettingView.getAlertUserSubscribe();

        if (alertUserSubscribe == null) {
            return;
        }

        if (mIAlertSvc != null) {
            // The progress bar stays up until the SetUserConditionData event hides it; with no
            // alert controller nothing is sent.
            mXProgressBar.setVisibility(VISIBLE);
            mIAlertSvc.addAlert(alertUserSubscribe);
        }
    }

    @Override
    public void onSymbolDataEventCallback(DataEvent de) {
        // Only the reply to a save is handled, and the progress bar is hidden before the null
        // check so a missing response still clears it.
        if (de.mKind == DataEvent.DataEventKind.SetUserConditionData) {
            CondsResponse alertSetStatus = (CondsResponse)de.mTypeObj;
            mXProgressBar.setVisibility(GONE);

            if (alertSetStatus == null) {
                return;
            }

            // Success closes the editor; failure shows the status message and leaves the editor
            // open.
            if (alertSetStatus.isSuccess()) {
                logger.debug("SetUserConditionData OK");
                closeView();
            }
            else {
                logger.debug("SetUserConditionData fail: {}", alertSetStatus.StatusMsg);
                showErrorDialog(alertSetStatus.StatusMsg);
            }
        }
    }

    private void closeView() {
        // The keyboard is hidden first, while this view still has its window token, then listeners
        // are removed, then the host ends the popup.
        hideKeyboard();
        unregisterListeners();
        mHost.onModeWindowNotify(this, ModeAction.EndFullScreenPopupView, null, this);
    }

    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager .hideSoftInputFromWindow(this.getWindowToken(), 0);
    }

    private void showErrorDialog(String errorMessage) {
        CustomAlertDialog dlg = new CustomAlertDialog(getContext());
        dlg.setIconVisible(true).setTitle(getContext().getString(R.string.app_name))
                .setContent(errorMessage).setCancelButtonVisible(false)
                .show();

    }

    @Override
    public void onQuoteTableUpdate(String symbolID, QuoteTable quoteDataTable) {
        // The update is posted to the main thread before any view is touched.
        MainThread.post(new QuoteTableUpdateTask(symbolID, quoteDataTable));
    }

    class QuoteTableUpdateTask implements Runnable {
        private QuoteTable mQuoteDataTable;
        private String mSymbolID;
        public QuoteTableUpdateTask(String symbolID, QuoteTable quoteDataTable) {
            mSymbolID = symbolID;
            mQuoteDataTable = quoteDataTable;
        }

        @Override
        public void run() {
            logger.debug("onQuoteTableUpdate symbolID:{} mQuoteSymbolId:{}", mSymbolID, mQuoteSymbolId);
            // The comparison runs when the task executes, so an update for a symbol replaced in
            // the meantime is dropped.
            if (mSymbolID.equals(mQuoteSymbolId)) {
                if (mAlertConditionSettingView != null) {
                    mAlertConditionSettingView.onQuoteUpdated(mSymbolID, mQuoteDataTable);
                }
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back always closes the editor and is always consumed.
        closeView();
        return true;
    }

    @Override
    public int[] getCalculateFieldID() {
        // No calculated fields are requested.
        return new int[0];
    }
}
