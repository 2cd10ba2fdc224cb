/*
 * Android screen for the group-then-branch picker, built on the shared provider select view and
 * paired with the GroupSelectPresenter created in load. Typing in the search box feeds
 * filterByKeyword. Tapping the selected-group header or the title bar's right button returns to
 * the group list. Each state toggles the search bar, the selected-group header, the list and the
 * status messages. A branch choice ends in a LoginDialog that shows a branch spinner.
 */
package com.garnebex.djcoreapp.controller.trade.account.select.group;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnebex.djappbase.controller.titlebar.TitleBar;
import com.garnebex.djcore.data.trade.config.broker.BrokerList;
import com.garnebex.djcoreapp.AppResources.AnimRes;
import com.garnebex.djcoreapp.AppResources.IdRes;
import com.garnebex.djcoreapp.AppResources.LayoutRes;
import com.garnebex.djcoreapp.AppResources.StringRes;
import com.garnebex.djcoreapp.controller.trade.account.ViewController;
import com.garnebex.djcoreapp.controller.trade.account.login.spinner.LoginDialog;
import com.garnebex.djcoreapp.controller.trade.account.select.AbstractProviderSelectView;
import com.garnebex.djcoreapp.controller.trade.account.select.ProviderItem;
import com.garnebex.djcoreapp.controller.trade.account.select.SelectContract;
import com.garnebex.djcoretrade.response.SubCompanyResult;
import com.garnebex.djcoretrade.response.SubGroupResult;

import java.util.List;

public class GroupSelectView extends AbstractProviderSelectView
    implements GroupSelectContract.View2 {

  /**
   * The same object that load returns, kept with its group-specific type for clearSelection,
   * showGroupList and filterByKeyword.
   */
  private GroupSelectContract.Presenter mPresenter;
  /**
   * Builds the title bar with the left image hidden; its right image returns to the group list
   * through showGroupList.
   */
  @Override protected void showResult() {
    mTitleBar = new TitleBar(this);
    mTitleBar.showImageButtons();
    mTitleBar.setLeftImageVisible(false);
    mTitleBar.setRightImageClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        showGroupList();
      }
    });
  }

  private EditText mSearchEditText;

  private View mSearchLayout;

  private ImageView mSearchImageView;

  private View mSelectedGroupLayout;

  private TextView mSelectedGroupNameTextView;

  public GroupSelectView(Context context, ViewController controller) {
    super(context, controller);
  }

  @Override
  protected SelectContract.Presenter load() {
    // Keeps a typed reference before the base class receives the presenter as a plain select
    // presenter.
    mPresenter = new GroupSelectPresenter(this);
    return mPresenter;
  }

  @Override
  protected int getLayoutResource() {
    return LayoutRes.layout_trade_account_select_group;
  }

  @Override protected void showGroupList() {
    super.showGroupList();
    // Setting the text fires the watcher, which shows the search icon again and makes the
    // presenter filter with an empty keyword.
    mSearchEditText.setText("");
    hideKeyboard();
    // Without this, the next tap would still be read as a branch of the previous group.
    mPresenter.clearSelection();
  }

  private void hideKeyboard() {
    InputMethodManager imm =
            (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(getWindowToken(), 0);
  }

  @Override
  protected void setupViews(Context context) {
    super.setupViews(context);
    bindSearchViews();
    bindSelectedGroupViews();
  }

  private void bindSearchViews() {
    mSearchLayout = findViewById(IdRes.id_trade_account_select_group_searchLayout);
    mSearchEditText = (EditText)findViewById(IdRes.id_trade_account_select_group_searchEditText);
    mSearchImageView = (ImageView)findViewById(IdRes.id_trade_account_select_group_searchImageView);
    mSearchEditText.addTextChangedListener(new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        // The magnifier icon shows only while the box is empty, and every edit, clearing included,
        // filters again.
        mSearchImageView.setVisibility(s.length() > 0 ? View.GONE : View.VISIBLE);
        mPresenter.filterByKeyword(s.toString());
      }
    });
  }

  private void bindSelectedGroupViews() {
    mSelectedGroupLayout = findViewById(IdRes.id_trade_account_select_group_selectedGroupLayout);
    // A header tap goes straight to the presenter, unlike the title bar button, so the search text
    // and the keyboard are left as they are.
    mSelectedGroupLayout.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        mPresenter.showGroupList();
      }
    });
    mSelectedGroupNameTextView = (TextView)findViewById(
        IdRes.id_trade_account_select_group_selectedGroupNameTextView);
  }

  @Override
  public void clearSelection() {
    // Puts the add-account string back as the title bar text.
    mTitleBar.setTitle(StringRes.string_trade_account_addSimAccount);
  }

  @Override
  protected void clearProviders() {
    super.clearProviders();
    mSearchLayout.setVisibility(GONE);
    mSelectedGroupLayout.setVisibility(GONE);
  }

  @Override
  public void showProviders(List<ProviderItem> entities) {
    // A provider list means groups are being shown, so the selected-group header is hidden.
    mSelectedGroupLayout.setVisibility(GONE);
    super.showProviders(entities);
  }

  @Override
  public void showEmpty() {
    // The empty and no-match states both hide the list and the header; they differ only in the
    // message shown.
    mRecyclerView.setVisibility(GONE);
    mStatusViewController.showNoData(getContext().getString(StringRes.string_trade_account_no_campus_data));
    mSelectedGroupLayout.setVisibility(GONE);
  }

  @Override
  public void showLoading() {
    mStatusViewController.showLoading();
  }

  @Override
  public void hideLoading() {
    mStatusViewController.hideAll();
  }

  @Override
  public void showSearchLayout() {
    mSearchLayout.setVisibility(VISIBLE);
  }

  @Override
  public void hideSearchLayout() {
    mSearchLayout.setVisibility(GONE);
  }

  @Override
  public void animateIn() {
    mRootLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), AnimRes.slide_in_from_right));
  }

  @Override
  public void animateOut() {
    mRootLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), AnimRes.slide_out_to_right));
  }

  @Override
  public void showNoMatchData() {
    mRecyclerView.setVisibility(GONE);
    mStatusViewController.showNoData(getContext().getString(StringRes.string_trade_account_no_match_campus_data));
    mSelectedGroupLayout.setVisibility(GONE);
  }

  @Override
  public void showBranchList(SubGroupResult.SubGroup groupInfo, List<ProviderItem> items) {
    // loadBranches showed the loading state, so it is hidden here, and the header names the group
    // these branches belong to.
    hideLoading();
    mSelectedGroupLayout.setVisibility(VISIBLE);
    mSelectedGroupNameTextView.setText(groupInfo.groupName);
    // Rows are swapped in the existing adapter rather than through showProviders, because that
    // override would hide the header again.
    mListAdapter.setProviders(items);
    mListAdapter.notifyDataSetChanged();
  }

  @Override
  public String getViewID() {
    return "TRADE_ACC_SELECT_GROUP";
  }

  @Override
  public void openBranchTrade(BrokerList.Broker broker, String currentBranch, List<SubCompanyResult.Branch> subCompanyList, SubGroupResult.SubGroup currentGroup) {
    launchTradeActivity(broker, currentBranch, subCompanyList, currentGroup);
  }

  /**
   * 以選中的分校開啟登入對話框
   *
   * @param broker 交易系列的{@link BrokerList.Broker} 代表該卷商提供的功能
   */
  private void launchTradeActivity(BrokerList.Broker broker, String branchID, List<SubCompanyResult.Branch> branchInfList, SubGroupResult.SubGroup groupInf) {

    // The dialog gets the broker, branch and group ids and the group's branch list, and is told to
    // show its branch spinner.
    LoginDialog.LoginDialogParams params = new LoginDialog.LoginDialogParams();
    params.brokerID = broker.tsid;
    params.branchID = branchID;
    params.groupID = groupInf.groupID;
    params.branchInfList = branchInfList;
    params.isBranchSpinnerVisible = true;

    LoginDialog loginDialog = new LoginDialog(getContext(), params);
    loginDialog.show();
  }
}
