/*
 * Shows the stopped-strategy screen and implements View2 so StoppedStrategyListPresenter can drive
 * it. Becoming visible or pulling to refresh triggers the presenter's fetch, and each change to
 * the search box filters the presenter's cached list. isClosing separates a close started by the
 * user, through the back key or the title-bar button, from any other loss of visibility. Only the
 * latter dispatches NAV_BACK. Error and empty states hide the list and empty the adapter, and
 * showList hides the status views and shows the list.
 */
package com.garnebex.djcoreapp.mode.xsat.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garnebex.webservice.ServiceException;
import com.garnebex.djappbase.controller.titlebar.TitleBar;
import com.garnebex.djappbase.page.CommandBus;
import com.garnebex.djcore.mode.DalnoRoBase;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcore.util.DateUtils;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.UrlCommand;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.mode.xsat.StrategyListAdapter;
import com.garnebex.djcoreapp.mode.xsat.model.StoppedListResponse;
import com.garnebex.djcoreapp.mode.xsat.model.StoppedListResponse.StoppedListResult.StoppedStrategyItem;
import com.garnebex.djcoreview.util.ShadowTextWatcher;
import com.garnebex.djcoreview.view.StatusViewHelper;

import java.util.Date;
import java.util.List;

/**
 * ### 已停止策略清單
 */
public class StoppedStrategyFragment extends DalnoRoBase implements StoppedStrategyContract.View2 {
    /**
     * Set before a user-started close, so the onInVisible that follows does not dispatch NAV_BACK
     * again. No shown code sets it back to false.
     */
    private boolean isClosing = false;
    private StoppedStrategyContract.Presenter mPresenter;
    private StatusViewHelper mStatusViewController;

    private TitleBar mTitleBar;
    private SwipeRefreshLayout mRefreshLayout;
    private EditText mSearchEditText;
    private ImageView mSearchImageView;
    private TextView mUpdateTimeTextView;
    private RecyclerView mRecyclerView;
    private StrategyListAdapter mListAdapter;


    public StoppedStrategyFragment(Context context) {
        super(context);
    }

    @Override
    protected View onCreateModeView(LayoutInflater inflater, ViewGroup container, boolean attachToRoot) {
        View root = inflater.inflate(AppResources.LayoutRes.layout_stopped_xsat_mode, container, attachToRoot);
        initViews(root);
        // Must be set before onVisible or any text change, because both call mPresenter.
        mPresenter = new StoppedStrategyListPresenter(this);
        return root;
    }

    @Override
    public boolean onBackPressed() {
        // The back key marks the close as user-started.
        isClosing = true;
        return super.onBackPressed();
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        mPresenter.onVisible();
    }

    @Override
    protected void onInVisible() {
        super.onInVisible();
        // The keyboard is hidden on every loss of visibility.
        hideKeyboard();
        // When this screen is hidden without a user-started close, a NAV_BACK command is
        // dispatched through CommandBus.
        if (!isClosing) {
            CommandBus.dispatchCommand(new UrlCommand(CommandId.NAV_BACK));
        }
    }

    private void hideKeyboard() {
        // Uses this view's window token with no flags.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    private void initViews(View root) {

        setupTitleBar(root);
        setupRefreshLayout(root);
        setupSearchViews(root);
        setupRecyclerView(root);
        mUpdateTimeTextView = root.findViewById(AppResources.IdRes.id_stopped_xsat_mode_updateTimeTextView);
        // Created from the inflated root after the other views are found. The show methods use it.
        mStatusViewController = new StatusViewHelper(root);
    }

    private void setupTitleBar(View root) {
        mTitleBar = new TitleBar(root);
        mTitleBar.showImageButtons();
        mTitleBar.setTitle(AppResources.StringRes.string_xsat_stopped_strategy);
        mTitleBar.setRightImageVisible(false);
        mTitleBar.setLeftImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before navigateBack, so the onInVisible it causes sees true.
                isClosing = true;
                mTitleBar.navigateBack();
            }
        });
    }


    private void setupRefreshLayout(View root) {
        mRefreshLayout = root.findViewById(AppResources.IdRes.id_stopped_xsat_mode_refreshLayout);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //call xsat
                mPresenter.onVisible();
                // The spinner is hidden at once and does not wait for the reply.
                mRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void setupSearchViews(View root) {
        mSearchEditText = root.findViewById(AppResources.IdRes.id_stopped_xsat_mode_searchEditText);
        mSearchImageView = root.findViewById(AppResources.IdRes.id_stopped_xsat_mode_searchImageView);
        EditText editText = mSearchEditText;
        editText.addTextChangedListener(new ShadowTextWatcher(editText));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every change, clearing included. Empty text makes the presenter show the
                // full cached list.
                setSearchIconVisible(s.length() > 0);
                mPresenter.search(s.toString());
            }
        });
    }

    private void setSearchIconVisible(boolean visible) {
        // A true argument makes the icon GONE, so the icon is visible only while the box is empty.
        // Typing "a" passes true and hides it.
        mSearchImageView.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    private void setupRecyclerView(View root) {
        mListAdapter = new StrategyListAdapter(getContext());
        mListAdapter.setStoppedMode(true);
        mRecyclerView = root.findViewById(AppResources.IdRes.id_stopped_xsat_mode_recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mListAdapter);
    }

    @Override
    public void showLoading() {
        mStatusViewController.showLoading();
    }

    @Override
    public void showUpdateTime(StoppedListResponse body) {
        // A null body, a null result or a time that fails to parse leaves the previous text in
        // place.
        if (body != null && body.getResult() != null) {
            Date date = DateUtils.parseCompactDateTime(body.getResult().getTime());
            if (date != null) {
                mUpdateTimeTextView.setText(getContext().getString(
                        AppResources.StringRes.string_xsat_update_time_xxx,
                        DateUtils.formatDateMinute(date)));
            }
        }
    }

    @Override
    public void showError(ServiceException serviceException) {
        // Timeouts get their own message, and all other errors share one.
        if (DjHelper.isTimeout(serviceException)) {
            mStatusViewController.showTimeOut(getContext().getString(AppResources.StringRes.string_xsat_request_timeout));
        } else {
            mStatusViewController.showError(getContext().getString(AppResources.StringRes.string_xsat_request_error));
        }
        mRecyclerView.setVisibility(View.GONE);
        // The adapter is emptied as well as hidden, so old rows do not reappear when the list is
        // shown again.
        mListAdapter.setStrategies(null);
        mListAdapter.notifyDataSetChanged();
    }

    @Override
    public void showEmpty() {
        mStatusViewController.showNoData(getContext().getString(AppResources.StringRes.string_xsat_no_stopped_data));
        mRecyclerView.setVisibility(View.GONE);
        mListAdapter.setStrategies(null);
        mListAdapter.notifyDataSetChanged();
    }

    @Override
    public void showList(List<StoppedStrategyItem> list) {
        mStatusViewController.hideAll();
        mRecyclerView.setVisibility(View.VISIBLE);
        // The list given here is the presenter's copy or a filtered list, never its cache itself.
        mListAdapter.setStrategies(list);
        mListAdapter.notifyDataSetChanged();
    }

}
