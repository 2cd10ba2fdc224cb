/*
 * Screen for picking a branch: a title bar, a search box and a list of branches. Typing filters
 * the full list case-insensitively by display name and shows either the matches or a no-match
 * status message. Tapping a row passes the branch to the listener and then dispatches a
 * navigate-back command. The full list in mDataList is never changed; each filter builds a new
 * list for the adapter.
 */
package com.garnebex.djcoreapp.controller.login.subcompany;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnebex.djappbase.controller.titlebar.TitleBar;
import com.garnebex.djappbase.page.CommandBus;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.UrlCommand;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoretrade.response.SubCompanyResult;
import com.garnebex.djcoreview.util.ShadowTextWatcher;
import com.garnebex.djcoreview.view.StatusViewHelper;

import java.util.ArrayList;
import java.util.List;

public class SubCompanyView extends LinearLayout {

    private TitleBar mTitleBar;
    private ImageView mSearchImageView;
    private EditText mSearchEditText;
    private RecyclerView mRecyclerView;
    private SubCompanyListAdapter mListAdapter;

    private SubCompanyResult.Branch mSelectedInfo;
    private List<SubCompanyResult.Branch> mDataList;

    private OnSubCompanySelectedListener mListener;
    private StatusViewHelper mStatusViewController;

    public SubCompanyView(Context context, SubCompanyResult.Branch selectedInfo, List<SubCompanyResult.Branch> dataList) {
        super(context);

        mSelectedInfo = selectedInfo;
        mDataList = dataList;

        // The layout is inflated into this view before init, since init looks up its child views.
        inflate(context, AppResources.LayoutRes.layout_select_subcompany_view, this);
        setBackgroundResource(AppResources.ColorRes.color_default_black);
        setOrientation(VERTICAL);

        init();
    }

    private void init() {
        initTitleBar();
        initSearch();
        initList();

        // Created after the list, so it wraps the already built views.
        mStatusViewController = new StatusViewHelper(this);
    }

    private void initTitleBar() {
        mTitleBar = new TitleBar(this);
        mTitleBar.showImageButtons();
        // The left image is hidden but still has a handler that hides the keyboard before
        // navigating back.
        mTitleBar.setLeftImageVisible(false);
        mTitleBar.setTitle(AppResources.StringRes.string_login_select_sub_company);
        mTitleBar.setLeftImageClickListener(v -> {
            hideKeyboard();
            mTitleBar.navigateBack();
        });
    }

    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    private void initSearch() {
        mSearchImageView = findViewById(AppResources.IdRes.id_select_subcompany_searchImageView);
        mSearchEditText = findViewById(AppResources.IdRes.id_select_subcompany_searchEditText);
        // Two watchers run on each change; the second updates the search icon and the list.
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
                // The search icon hides while any text is entered.
                mSearchImageView.setVisibility(s.length() > 0 ? GONE : VISIBLE);
                filterBranches(s.toString());
            }
        });
    }

    private void filterBranches(String keyword) {
        // An empty keyword restores the full list.
        if (DjHelper.isNullOrEmpty(keyword)) {
            showBranches(mDataList);
        } else {
            List<SubCompanyResult.Branch> matches = findMatches(keyword);

            if (matches.isEmpty()) {
                showNoMatch();
            } else {
                showBranches(matches);
            }
        }
    }

    private List<SubCompanyResult.Branch> findMatches(String keyword) {
        // Both sides are lowercased, e.g. keyword "ab" matches the display name "xAbc".
        String lowerCaseKeyword = keyword.toLowerCase();

        List<SubCompanyResult.Branch> matches = new ArrayList<>();
        // mDataList must not be null once a keyword is typed.
        for (SubCompanyResult.Branch branch : mDataList) {
            if (branch.branchDispXQM.toLowerCase().contains(lowerCaseKeyword)) {
                matches.add(branch);
            }
        }

        return matches;
    }

    private void showNoMatch() {
        mStatusViewController.showNoData(getContext().getString(AppResources.StringRes.string_login_no_match_sub_company));

        // Hides the list and empties the adapter so no stale rows remain behind the status
        // message.
        mRecyclerView.setVisibility(GONE);
        mListAdapter.setDataList(new ArrayList<>());
        mListAdapter.notifyDataSetChanged();
    }

    private void showBranches(List<SubCompanyResult.Branch> matches) {
        // Clears any status message before showing rows.
        mStatusViewController.hideAll();

        mRecyclerView.setVisibility(VISIBLE);
        mListAdapter.setDataList(matches);
        mListAdapter.notifyDataSetChanged();
    }

    private void initList() {
        mListAdapter = new SubCompanyListAdapter(getContext());
        // Selection is fixed at construction; the adapter starts with the same full list.
        mListAdapter.setSelectedInfo(mSelectedInfo);
        mListAdapter.setDataList(mDataList);

        mListAdapter.setItemClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // check if the item has tagged the information
                if (!(v.getTag() instanceof SubCompanyResult.Branch)) return;

                // Without a listener the tap does nothing, including no navigation.
                if (mListener != null) {
                    mListener.onSelected((SubCompanyResult.Branch) v.getTag());
                    // Navigates back only after the listener has the branch.
                    CommandBus.dispatchCommand(new UrlCommand(CommandId.NAV_BACK));
                }
            }
        });

        mRecyclerView = findViewById(AppResources.IdRes.id_select_subcompany_recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mListAdapter);
    }

    public void setSelectSubCompanyListener(OnSubCompanySelectedListener listener) {
        mListener = listener;
    }


    /**
     * Receives the branch the user tapped.
     */
    public interface OnSubCompanySelectedListener {
        void onSelected(SubCompanyResult.Branch branch);
    }
}
