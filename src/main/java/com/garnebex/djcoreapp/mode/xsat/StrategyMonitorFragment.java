/*
 * Drives the auto-trade monitor screen: it builds the title bar, pull-to-refresh, search box,
 * update time, strategy list, connection banner and stop-all button, and forwards user actions and
 * lifecycle changes to a StoppedStrategyPresenter. The presenter answers through the View2
 * methods, which switch between list, empty, error and loading states and run the stop progress
 * dialogs. A stop runs in a fixed order: a confirm dialog with a clear-orders checkbox, then
 * showStoppingProgress opens the progress dialog, and only after that may showCommandSent,
 * showSendError, showStopAllSent or showStopAllError run, because each uses that dialog. Send
 * errors offer a resend that repeats the same presenter call.
 */
package com.garnebex.djcoreapp.mode.xsat;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garnebex.djappbase.controller.titlebar.TitleBar;
import com.garnebex.djcore.data.model.NotifyType;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.mode.DalnoRoBase;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeEvent;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.util.DateUtils;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.mode.xsat.model.StoppedListResponse;
import com.garnebex.djcoreapp.mode.xsat.view.StoppedStrategyFragment;
import com.garnebex.djcoreview.util.ShadowTextWatcher;
import com.garnebex.djcoreview.view.StatusViewHelper;
import com.garnebex.djcoreview.widget.dialog3.CheckBoxDialog;
import com.garnebex.djcoreview.widget.dialog3.DialogFactory;
import com.garnebex.djcoreview.widget.dialog3.ProgressDialog2;
import com.garnebex.webservice.ServiceException;

import java.util.Date;
import java.util.List;

public class StrategyMonitorFragment extends DalnoRoBase implements StrategyMonitorContract.View2 {

    /**
     * Matched in onAction for ModeEvent.AppDefined events; the attach object must then be a
     * Boolean, because it is unboxed into the connected flag.
     */
    public static final String XSAT_CONNECTION_ACTION = "XSAT_CONNECTION_ACTION";

    private StrategyMonitorContract.Presenter mPresenter;
    private StatusViewHelper mStatusViewController;

    private SwipeRefreshLayout mRefreshLayout;
    private TitleBar mTitleBar;
    private ImageView mSearchImageView;
    private EditText mSearchEditText;
    private TextView mUpdateTimeTextView;
    private RecyclerView mRecyclerView;
    private StrategyListAdapter mListAdapter;
    private TextView mStopAllTextView;
    /**
     * The layout's own colour state list, saved once in setupStopAllTextView before any code
     * changes the colour.
     */
    private ColorStateList mStopAllTextColors;
    private View mConnectionErrorView;
    private TextView mConnectionErrorTextView;
    /**
     * Created in showStoppingProgress and used by the four stop result callbacks; it is null until
     * the first stop starts.
     */
    private ProgressDialog2 mProcessingDialog;

    public StrategyMonitorFragment(Context context) {
        super(context);
    }

    @Override
    protected View onCreateModeView(LayoutInflater inflater, ViewGroup container, boolean attachToRoot) {
        View rootView = inflater.inflate(AppResources.LayoutRes.layout_xsat_mode, container, attachToRoot);
        setupViews(rootView);
        // The presenter is made after setupViews, so every view field is already assigned by the
        // time it exists.
        mPresenter = new StoppedStrategyPresenter(this);
        return rootView;
    }

    @Override
    protected Object onAction(ModeEvent modeEvent, Object action, List<?> params, Object attach) {
        if (ModeEvent.AppDefined == modeEvent) {
            if (XSAT_CONNECTION_ACTION.equals(action)) {
                mPresenter.onConnectionChanged((boolean) attach);
                // Returning true marks the action handled; every other event or action goes to the
                // base class.
                return true;
            }
        }
        return super.onAction(modeEvent, action, params, attach);
    }

    @Override
    public void onDataEvent(DataEvent event) {
        if(DataEvent.DataEventKind.UserDataUpdate == event.mKind){
            if(event.mTypeObj instanceof Object[]){
                Object[] userDataUpdateCheckList = (Object[]) event.mTypeObj;
                // An empty array has no first element to test, so it is ignored.
                if(userDataUpdateCheckList.length == 0){
                    return;
                }
                // Only an auto-trade status change in the first slot reaches the presenter; any
                // other notify type or event kind is dropped.
                if (NotifyType.AutoTradeStatusChange == userDataUpdateCheckList[0]) {
                    mPresenter.onUserDataUpdate();
                }
            }
        }
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        mPresenter.onVisible();
    }

    @Override
    protected void onInVisible() {
        super.onInVisible();
        // The keyboard is closed before the presenter is told, so the search keyboard does not
        // stay open after the screen goes away.
        hideKeyboard();
        mPresenter.onInvisible();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);//強制(0)隱藏鍵盤
    }

    private void setupViews(View rootView) {
        setupTitleBar(rootView);
        setupRefreshLayout(rootView);
        setupSearchViews(rootView);
        setupUpdateTimeViews(rootView);
        setupRecyclerView(rootView);
        setupConnectionErrorViews(rootView);
        setupStopAllTextView(rootView);
        mStatusViewController = new StatusViewHelper(rootView);
    }

    private void setupConnectionErrorViews(View rootView) {
        mConnectionErrorView = rootView.findViewById(AppResources.IdRes.id_xsat_view_connectionErrorView);
        mConnectionErrorTextView = rootView.findViewById(AppResources.IdRes.id_xsat_view_connectionErrorTextView);
    }

    private void setupTitleBar(View rootView) {
        mTitleBar = new TitleBar(rootView);
        mTitleBar.showImageButtons();
        mTitleBar.setTitle(AppResources.StringRes.string_xsat_autoTradeMonitor);
        mTitleBar.setRightImageResource(AppResources.DrawableRes.drawable_28_f_38);
        mTitleBar.setRightImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the keyboard before the full-screen view covers this one.
                hideKeyboard();
                openFullScreenStack();
            }
        });
    }

    private void openFullScreenStack() {
        // The presenter hears about the switch before the host is asked to push a new
        // StoppedStrategyFragment as a full-screen stack view.
        mPresenter.onOpenFullScreen();
        StoppedStrategyFragment fragment = new StoppedStrategyFragment(getContext());
        mHost.onModeWindowNotify(this, ModeAction.StartFullScreenStackView, null, fragment);
    }

    private void setupRefreshLayout(View rootView) {
        mRefreshLayout = rootView.findViewById(AppResources.IdRes.id_xsat_view_refreshLayout);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPresenter.refresh();
                // The swipe spinner is cleared at once instead of waiting for the request; loading
                // and result states come from the View2 callbacks.
                mRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void setupSearchViews(View rootView) {
        mSearchImageView = rootView.findViewById(AppResources.IdRes.id_xsat_view_searchImageView);
        mSearchEditText = rootView.findViewById(AppResources.IdRes.id_xsat_view_searchEditText);

        // Two watchers run on each edit, the ShadowTextWatcher first and then the search watcher
        // below, in the order they were added.
        mSearchEditText.addTextChangedListener(new ShadowTextWatcher(mSearchEditText));
        mSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each change, including clearing the box, re-runs the search with the full
                // current text, so an empty string is passed too.
                setSearchIconVisible(s.length() > 0);
                mPresenter.search(s.toString());
            }
        });
    }

    private void setSearchIconVisible(boolean visible) {
        // true hides the icon and false shows it, so the icon appears only while the box is empty.
        mSearchImageView.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    private void setupUpdateTimeViews(View rootView) {
        mUpdateTimeTextView = rootView.findViewById(AppResources.IdRes.id_xsat_view_updateTimeTextView);
    }

    private void setupRecyclerView(View rootView) {
        mListAdapter = new StrategyListAdapter(getContext());
        mListAdapter.setStopStrategyClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the item set by the adapter's applyStopButton; a tap whose tag is
                // anything else is ignored.
                if (!(v.getTag() instanceof StoppedListResponse.StoppedListResult.StoppedStrategyItem)) {
                    return;
                }
                StoppedListResponse.StoppedListResult.StoppedStrategyItem data =
                        (StoppedListResponse.StoppedListResult.StoppedStrategyItem) v.getTag();
                showStopStrategyDialog(data);
            }
        });
        mRecyclerView = rootView.findViewById(AppResources.IdRes.id_xsat_view_recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mListAdapter);
    }

    private void showStopStrategyDialog(StoppedListResponse.StoppedListResult.StoppedStrategyItem data) {
        // The stop label and the name are joined with no separator, so a label X and a name Y make
        // XY.
        String message = getContext().getString(AppResources.StringRes.string_xsat_stop) + data.getName();
        final CheckBoxDialog dialog = DialogFactory.getInstance().createCheckBoxDialog(getContext());
        dialog.setIconResource(AppResources.DrawableRes.icon_d_03)
                .setMessage(message)
                .setCheckBoxText(AppResources.StringRes.string_xsat_delete_order_check_tip)
                .setChecked(true)
                .setMainActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The checkbox starts checked, so orders are cleared unless the user
                        // unchecks it; its state at the moment of the tap becomes isClearOrder.
                        mPresenter.stopStrategy(data, dialog.isChecked());
                    }
                })
                .show();
    }

    private void setupStopAllTextView(View rootView) {
        mStopAllTextView = rootView.findViewById(AppResources.IdRes.id_xsat_view_stopAllTextView);
        mStopAllTextColors = mStopAllTextView.getTextColors();
        mStopAllTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showStopAllDialog();
            }
        });
    }

    private void showStopAllDialog() {
        final CheckBoxDialog dialog = DialogFactory.getInstance().createCheckBoxDialog(getContext());
        dialog.setIconResource(AppResources.DrawableRes.icon_d_03)
                .setMessage(AppResources.StringRes.string_xsat_stop_strategy_tip)
                .setMessageTextSize(AppResources.DimenRes.dimen_size_text_20sp)
                .setCheckBoxText(AppResources.StringRes.string_xsat_delete_order_check_tip)
                .setCheckBoxTextSize(AppResources.DimenRes.dimen_size_text_18sp)
                .setChecked(true)
                .setMainActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same checkbox rule as a single stop: its state when tapped becomes
                        // isClearOrder for stopAll.
                        mPresenter.stopAll(dialog.isChecked());
                    }
                })
                .show();
    }

    @Override
    public void showContent() {
        // Shows the status helper's loading state; the list itself appears later through
        // showStrategies.
        mStatusViewController.showLoading();
    }

    @Override
    public void showUpdateTime(StoppedListResponse data) {
        // A missing response or result keeps the previous time text, and so does a time that
        // parses to null.
        if (data == null || data.getResult() == null) {
            return;
        }
        Date date = DateUtils.parseCompactDateTime(data.getResult().getTime());
        if (date != null) {
            mUpdateTimeTextView.setText(getContext().getString(
                    AppResources.StringRes.string_xsat_update_time_xxx, DateUtils.formatDateMinute(date)));
        }
    }

    @Override
    public void showConnectionError(boolean isConnect, String pcName) {
        // The message is filled even when connected; only the banner's visibility follows
        // isConnect.
        mConnectionErrorTextView.setText(getContext().getString(
                AppResources.StringRes.string_xsat_connection_with_XX_PC_error, pcName));
        mConnectionErrorView.setVisibility(isConnect ? View.GONE : View.VISIBLE);
    }

    @Override
    public void showStrategies(List<StoppedListResponse.StoppedListResult.StoppedStrategyItem> stoppingStrategyList, boolean isStopAllSent) {
        // Hides every status overlay before showing the list, then rebinds the whole list at once.
        mStatusViewController.hideAll();
        mRecyclerView.setVisibility(View.VISIBLE);
        mListAdapter.setStrategies(stoppingStrategyList);
        mListAdapter.notifyDataSetChanged();
        // Restores the original text color that showRequestError may have greyed, then sets the
        // enabled state.
        mStopAllTextView.setTextColor(mStopAllTextColors);
        mStopAllTextView.setEnabled(!isStopAllSent);
    }

    @Override
    public void showNoData() {
        // For an empty result the message replaces the list, the adapter is emptied so its count
        // is zero, and stop-all is disabled; the button colour is left as it was.
        mStatusViewController.showNoData(getContext().getString(
                AppResources.StringRes.string_xsat_no_monitoring_data));
        mRecyclerView.setVisibility(View.GONE);
        mListAdapter.setStrategies(null);
        mListAdapter.notifyDataSetChanged();
        mStopAllTextView.setEnabled(false);
    }

    @Override
    public void showRequestError(ServiceException e) {
        // A timeout gets its own message; every other service error shows the general request
        // error.
        if (DjHelper.isTimeout(e)) {
            mStatusViewController.showTimeOut(getContext().getString(
                    AppResources.StringRes.string_xsat_request_timeout));
        } else {
            mStatusViewController.showError(getContext().getString(
                    AppResources.StringRes.string_xsat_request_error));
        }
        mRecyclerView.setVisibility(View.GONE);
        mListAdapter.setStrategies(null);
        mListAdapter.notifyDataSetChanged();
        // Greys stop-all and disables it; showStrategies later puts back the saved colours.
        mStopAllTextView.setTextColor(ContextCompat.getColor(getContext(), AppResources.ColorRes.color_default_FF4D4D4D));
        mStopAllTextView.setEnabled(false);
    }

    @Override
    public void showStoppingProgress() {
        // Each call builds a new progress dialog and replaces the field, so the result callbacks
        // act on the latest one.
        mProcessingDialog = (ProgressDialog2) DialogFactory.getInstance().createProgressDialog2(getContext())
                .showProgress()
                .setMessageRes(AppResources.StringRes.string_xsat_stopping_strategy_tip)
                .apply();
    }

    @Override
    public void showCommandSent(StoppedListResponse.StoppedListResult.StoppedStrategyItem item) {
        mProcessingDialog.setMessageRes(AppResources.StringRes.string_xsat_command_send_tip)
                .setIconRes(AppResources.DrawableRes.icon_d_02)
                .showIcon();
        // After the success icon, the dialog closes 1000 ms later; the runnable reads the field
        // when it runs, so it closes whatever dialog the field holds at that moment.
        MainThread.postDelayed(new Runnable() {
            @Override
            public void run() {
                mProcessingDialog.dismiss();
            }
        }, 1000);
    }

    @Override
    public void showSendError(StoppedListResponse.StoppedListResult.StoppedStrategyItem data, final boolean isClearOrder) {
        // The progress dialog closes before the retry dialog opens; resend calls stopStrategy
        // again with the same item and flag, which starts the stop sequence over.
        mProcessingDialog.dismiss();
        DialogFactory.getInstance().createIconMessageDialog2(getContext())
                .setMessage(AppResources.StringRes.string_xsat_send_error_tip)
                .setMainAction(AppResources.StringRes.string_xsat_resend, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPresenter.stopStrategy(data, isClearOrder);
                    }
                })
                .show();
    }

    @Override
    public void showStopAllSent() {
        // Same success display and one-second close as showCommandSent, here for the stop-all
        // command.
        mProcessingDialog.setMessageRes(AppResources.StringRes.string_xsat_command_send_tip)
                .setIconRes(AppResources.DrawableRes.icon_d_02)
                .showIcon();
        MainThread.postDelayed(new Runnable() {
            @Override
            public void run() {
                mProcessingDialog.dismiss();
            }
        }, 1000);
    }

    @Override
    public void showStopAllError(final boolean isClearOrder) {
        // Resend repeats stopAll with the flag chosen in the first dialog.
        mProcessingDialog.dismiss();
        DialogFactory.getInstance().createIconMessageDialog2(getContext())
                .setMessage(AppResources.StringRes.string_xsat_send_error_tip)
                .setMainAction(AppResources.StringRes.string_xsat_resend, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPresenter.stopAll(isClearOrder);
                    }
                })
                .show();
    }

}
