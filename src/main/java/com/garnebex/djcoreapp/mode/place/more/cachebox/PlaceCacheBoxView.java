/*
 * Shows the cached orders of one group in a panning list, made of a fixed symbol column and
 * scrollable columns, together with an account picker and an action bar for the current selection.
 * It builds its presenter in the constructor and forwards user actions to it, while the presenter
 * calls back through the view contract. The selection lives in the adapter, and mSelectedIndexList
 * mirrors it so it can be saved on deactivate and reapplied on activate after the presenter
 * reloads. The check-all box and action bar are kept in step by updateSelectionState, which
 * detaches the box's listener while changing it so the change does not feed back into the
 * selection.
 */
package com.garnebex.djcoreapp.mode.place.more.cachebox;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.view.place.neworder.BaseOrderPresenter;
import com.garnebex.djcoretrade.defaults.ActiveAccountManager;
import com.garnebex.djcoreview.trade.widget.TradeQueryToolbarView;
import com.garnebex.djcoreview.widget.toast.ToastHelper;
import com.garnebex.djcoreview.widget.dialog.ActionSheet;
import com.garnebex.djcoreview.widget.listview.PanableRecycleView;
import com.garnebex.djcoreview.widget.text.FieldTextView;
import com.garnebex.djcoreview.widget.text.ShadowTextView;

import java.util.ArrayList;
import java.util.List;

public class PlaceCacheBoxView extends LinearLayout implements View.OnClickListener, CheckBox.OnCheckedChangeListener, PlaceCacheBoxContract.ViewContract,
        ActionSheet.OnItemClickListener {
    protected TradeQueryToolbarView mTradeQueryToolbarView;
    protected ImageView mAddIv;
    /**
     * Shown only while adding is disabled; clicking it shows the maximum-count toast instead of
     * adding.
     */
    protected View mDisabledAddIvClickTrigger;
    protected ShadowTextView mTitleTv;
    protected ShadowTextView mDescTv;
    protected ShadowTextView mCancelTv;
    protected ShadowTextView mEditTv;
    protected ShadowTextView mDeleteTv;
    protected ShadowTextView mPlaceTv;
    protected ViewGroup mActionLayout;
    protected ViewGroup mBackContainer;
    protected ViewGroup mDownArrow;

    protected PlaceCacheBoxListener mPlaceCacheBoxViewListener;
    protected PlaceCacheBoxContract.PresenterContract mPresenter;

    protected PanableRecycleView mPanableRecycleView;
    protected RecyclerView mContentRv;
    protected CacheOrderAdapter mPlaceCacheOrderAdapter;
    protected CheckBox mCheckAll;
    protected ViewGroup mCheckAllContainer;
    /**
     * Format with one placeholder, filled with the number of selected rows in
     * updateSelectionState.
     */
    protected String mActionStrFormat;
    /**
     * Copy of the adapter's selected indexes, refreshed on each selection change and on
     * deactivate, and reapplied by activate.
     */
    protected List<Integer> mSelectedIndexList = new ArrayList<>();

    public PlaceCacheBoxView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The presenter must exist before initViews, because initViews ends by passing the picked
        // account to it; createPresenter therefore runs while every view field is still null.
        inflateContent();
        mPresenter = createPresenter();
        initViews();
    }

    public PlaceCacheBoxView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    protected void inflateContent() {
        LayoutInflater.from(getContext()).inflate(AppResources.LayoutRes.layout_place_cache_box, this);
    }

    /**
     * Hook for subclasses to supply another presenter; it is called from the constructor before
     * any view is looked up, so it must not touch view fields.
     */
    protected PlaceCacheBoxContract.PresenterContract createPresenter() {
        return new CacheBoxPresenter(getContext(), this);
    }

    /**
     * Forwarded straight to the presenter; the view keeps no copy.
     */
    public void setOrderHelper(BaseOrderPresenter helper) {
        mPresenter.setOrderHelper(helper);
    }

    public void setAccountType(AccountType type) {
        mPresenter.setAccountType(type);
    }

    protected void initViews() {
        setOrientation(VERTICAL);
        setBackgroundColor(ContextCompat.getColor(getContext(), AppResources.ColorRes.color_default_01));

        mBackContainer = findViewById(AppResources.IdRes.id_place_cache_box_back);
        mAddIv = findViewById(AppResources.IdRes.id_place_cache_box_add);
        mDisabledAddIvClickTrigger = findViewById(AppResources.IdRes.id_place_cache_box_disabled_add_click_trigger);
        mTitleTv = findViewById(AppResources.IdRes.id_place_cache_box_title);
        mTradeQueryToolbarView = findViewById(AppResources.IdRes.id_place_temp_cache_account_picker);
        mTradeQueryToolbarView.setToolbarStyle(TradeQueryToolbarView.ToolbarStyle.TYPE_BORDER_TRANSLUCENT);
        mPanableRecycleView = findViewById(AppResources.IdRes.id_place_cache_box_content);
        mContentRv = mPanableRecycleView.getRecycleView();
        mDescTv = findViewById(AppResources.IdRes.id_place_cache_box_action_desc);
        mCancelTv = findViewById(AppResources.IdRes.id_place_cache_box_action_cancel);
        mEditTv = findViewById(AppResources.IdRes.id_place_cache_box_action_edit);
        mDeleteTv = findViewById(AppResources.IdRes.id_place_cache_box_action_delete);
        mPlaceTv = findViewById(AppResources.IdRes.id_place_cache_box_action_place);
        mActionLayout = findViewById(AppResources.IdRes.id_place_cache_action_container);
        mDownArrow = findViewById(AppResources.IdRes.id_place_cache_box_down_arrow);

        mBackContainer.setOnClickListener(this);
        mDeleteTv.setOnClickListener(this);
        mCancelTv.setOnClickListener(this);
        mAddIv.setOnClickListener(this);
        mDisabledAddIvClickTrigger.setOnClickListener(this);
        mEditTv.setOnClickListener(this);
        mTitleTv.setOnClickListener(this);
        mPlaceTv.setOnClickListener(this);
        mDownArrow.setOnClickListener(this);

        initHeaderViews();

        mActionStrFormat = getContext().getResources().getString(AppResources.StringRes.string_place_cache_action_desc);

        mPlaceCacheOrderAdapter = new CacheOrderAdapter(getContext());
        mPlaceCacheOrderAdapter.setScrollListener(mPanableRecycleView.getColumnScrollListener());
        // Row taps update the action bar and check-all box first, then replace the saved copy of
        // the selection.
        mPlaceCacheOrderAdapter.setPlaceCacheOrderListener(new CacheOrderAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged(List<Integer> selectedIndexList) {
                updateSelectionState(selectedIndexList);
                mSelectedIndexList.clear();
                mSelectedIndexList.addAll(selectedIndexList);
            }
        });

        mContentRv.setLayoutManager(new LinearLayoutManager(getContext()));

        mContentRv.setAdapter(mPlaceCacheOrderAdapter);

        // account picker
        mTradeQueryToolbarView.setOnButtonClickListener(new TradeQueryToolbarView.ButtonClickListener() {
            @Override
            public void onButtonClick() {
                mPresenter.selectAccount(mTradeQueryToolbarView.getSelectedAccount());
                ActiveAccountManager.setActiveAccount(mTradeQueryToolbarView.getSelectedAccount());

            }
        });

        mTradeQueryToolbarView.setOnAccountChangeListener(new TradeQueryToolbarView.AccountChangeListener() {
            @Override
            public void onAccountChanged() {
                mPresenter.selectAccount(mTradeQueryToolbarView.getSelectedAccount());
                ActiveAccountManager.setActiveAccount(mTradeQueryToolbarView.getSelectedAccount());
            }
        });

        mTradeQueryToolbarView.initView();
        // The picker is fixed to stock accounts here, whatever account type the mode was given,
        // and it preselects the active stock account only when one exists.
        mTradeQueryToolbarView.setAccountType(AccountType.Stock);
        TradeAccount account = ActiveAccountManager.getActiveAccountFor(AccountType.Stock);
        if(account != null){
            mTradeQueryToolbarView.setSelectedTradeAccount(account);
        }
        mPresenter.selectAccount(mTradeQueryToolbarView.getSelectedAccount());
    }

    private void initHeaderViews() {
        // The header is built in two parts: a fixed part with the check-all box and the name
        // title, and a scrollable part with the remaining column titles.
        View headFixedView = LayoutInflater.from(getContext()).inflate(AppResources.LayoutRes.layout_place_cache_box_header_fixed, this, false);
        mCheckAll = headFixedView.findViewById(AppResources.IdRes.id_place_cache_box_item_check);
        mCheckAllContainer = headFixedView.findViewById(AppResources.IdRes.id_place_cache_box_item_check_container);
        // Tapping anywhere in the container flips the box, which then fires onCheckedChanged
        // through the listener set below.
        mCheckAllContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mCheckAll.setChecked(!mCheckAll.isChecked());
            }
        });
        mCheckAll.setOnCheckedChangeListener(this);

        View symbolIdView = headFixedView.findViewById(AppResources.IdRes.id_place_cache_box_item_symbol_id);
        // The symbol id cell is hidden in the header, so the fixed column shows only the name
        // title.
        symbolIdView.setVisibility(GONE);

        FieldTextView fieldTextView = headFixedView.findViewById(AppResources.IdRes.id_place_cache_box_item_symbol_name);
        TextField nameTextField = new TextField();
        nameTextField.value = getContext().getResources().getString(AppResources.StringRes.string_place_cache_title_symbol_name);
        // Every title cell gets the same grey colour key with UI colouring turned off.
        fieldTextView.setUIColorEnabled(false);
        fieldTextView.setOptionalColorKey(AppResources.ColorRes.color_default_FFB3B3B3);
        fieldTextView.setField(nameTextField);

        mPanableRecycleView.addHeaderView(headFixedView);

        View headScView = LayoutInflater.from(getContext()).inflate(AppResources.LayoutRes.layout_place_cache_box_header_scrollable, this, false);
        fieldTextView = headScView.findViewById(AppResources.IdRes.id_place_cache_box_item_symbol_tt);
        TextField ttTextField = new TextField();
        ttTextField.value = getContext().getResources().getString(AppResources.StringRes.string_place_cache_title_tt);
        fieldTextView.setOptionalColorKey(AppResources.ColorRes.color_default_FFB3B3B3);
        fieldTextView.setUIColorEnabled(false);
        fieldTextView.setField(ttTextField);

        fieldTextView = headScView.findViewById(AppResources.IdRes.id_place_cache_box_item_symbol_bs);
        TextField bsTextField = new TextField();
        bsTextField.value = getContext().getResources().getString(AppResources.StringRes.string_place_cache_title_bs);
        fieldTextView.setOptionalColorKey(AppResources.ColorRes.color_default_FFB3B3B3);
        fieldTextView.setUIColorEnabled(false);
        fieldTextView.setField(bsTextField);

        fieldTextView = headScView.findViewById(AppResources.IdRes.id_place_cache_box_item_symbol_cond);
        TextField condTextField = new TextField();
        condTextField.value = getContext().getResources().getString(AppResources.StringRes.string_place_cache_title_cond);
        fieldTextView.setOptionalColorKey(AppResources.ColorRes.color_default_FFB3B3B3);
        fieldTextView.setUIColorEnabled(false);
        fieldTextView.setField(condTextField);

        fieldTextView = headScView.findViewById(AppResources.IdRes.id_place_cache_box_item_symbol_order_price);
        TextField priceTextField = new TextField();
        priceTextField.value = getContext().getResources().getString(AppResources.StringRes.string_place_cache_title_order_price);
        fieldTextView.setOptionalColorKey(AppResources.ColorRes.color_default_FFB3B3B3);
        fieldTextView.setUIColorEnabled(false);
        fieldTextView.setField(priceTextField);

        fieldTextView = headScView.findViewById(AppResources.IdRes.id_place_cache_box_item_symbol_order_qty);
        TextField qtyTextField = new TextField();
        qtyTextField.value = getContext().getResources().getString(AppResources.StringRes.string_place_cache_title_order_qty);
        fieldTextView.setOptionalColorKey(AppResources.ColorRes.color_default_FFB3B3B3);
        fieldTextView.setUIColorEnabled(false);
        fieldTextView.setField(qtyTextField);

        fieldTextView = headScView.findViewById(AppResources.IdRes.id_place_cache_box_item_symbol_price);
        TextField popPriceTextField = new TextField();
        popPriceTextField.value = getContext().getResources().getString(AppResources.StringRes.string_place_cache_title_price);
        fieldTextView.setOptionalColorKey(AppResources.ColorRes.color_default_FFB3B3B3);
        fieldTextView.setUIColorEnabled(false);
        fieldTextView.setField(popPriceTextField);

        mPanableRecycleView.addContentView(headScView);
    }

    /**
     * Null input is ignored. With 0 rows selected, the action bar hides and the box is unchecked,
     * and the labels are left as they were. With 1 row, edit shows and the singular delete and
     * place labels are used. With 2 or more rows, edit is invisible and the plural labels are
     * used. For example, selecting rows 2 and 5 formats the description with 2 and shows the
     * delete-all and place-all labels.
     */
    private void updateSelectionState(List<Integer> selectedIndexList) {
        if (selectedIndexList == null) return;

        mDescTv.setText(String.format(mActionStrFormat, selectedIndexList.size()));
        mActionLayout.setVisibility(selectedIndexList.size() == 0 ? View.GONE : View.VISIBLE);
        // INVISIBLE rather than GONE keeps edit's space reserved, so the other actions do not
        // shift.
        mEditTv.setVisibility(selectedIndexList.size() == 1 ? View.VISIBLE : View.INVISIBLE);
        // the check-all box is updated with its listener detached so that no selection change is triggered
        switch (selectedIndexList.size()) {
            case 0: {
                if (mCheckAll.isChecked()) {
                    mCheckAll.setOnCheckedChangeListener(null);
                    mCheckAll.setChecked(false);
                    mCheckAll.setOnCheckedChangeListener(this);
                }
                break;
            }
            // Any non-empty selection shows the box checked, even when not every row is selected.
            case 1: {
                mDeleteTv.setText(AppResources.StringRes.string_place_cache_delete);
                mPlaceTv.setText(AppResources.StringRes.string_place_cache_place);
                if (!mCheckAll.isChecked()) {
                    mCheckAll.setOnCheckedChangeListener(null);
                    mCheckAll.setChecked(true);
                    mCheckAll.setOnCheckedChangeListener(this);
                }
                break;
            }
            default: {
                mDeleteTv.setText(AppResources.StringRes.string_place_cache_delete_all);
                mPlaceTv.setText(AppResources.StringRes.string_place_cache_place_all);
                if (!mCheckAll.isChecked()) {
                    mCheckAll.setOnCheckedChangeListener(null);
                    mCheckAll.setChecked(true);
                    mCheckAll.setOnCheckedChangeListener(this);
                }
                break;
            }
        }
    }

    public void setPlaceCacheBoxViewListener(PlaceCacheBoxListener listener) {
        mPlaceCacheBoxViewListener = listener;
    }

    /**
     * The host is kept by the presenter, not by the view.
     */
    public void setIModeHost(ModeHost host) {
        mPresenter.setHost(host);
    }

    /**
     * The presenter reloads first, then the saved selection is reapplied to the reloaded adapter;
     * an empty saved list is skipped. The active stock account is read again so a change made
     * through ActiveAccountManager is picked up and passed to the presenter.
     */
    public void activate() {
        mPresenter.load();

        if (mSelectedIndexList.size() != 0) {
            mPlaceCacheOrderAdapter.replaceSelection(mSelectedIndexList);
        }
        TradeAccount account = ActiveAccountManager.getActiveAccountFor(AccountType.Stock);
        if(account != null){
            mTradeQueryToolbarView.setSelectedTradeAccount(account);
            mPresenter.selectAccount(mTradeQueryToolbarView.getSelectedAccount());
        }
    }

    /**
     * The adapter's selection is copied after the presenter is released, so activate can restore
     * it.
     */
    public void deactivate() {
        mPresenter.release();
        mSelectedIndexList.clear();
        mSelectedIndexList.addAll(mPlaceCacheOrderAdapter.getSelectedIndexList());
    }

    /**
     * Returns true, letting back proceed, only when the presenter reports no changes. Otherwise it
     * returns false: when there is a selection or the box is checked, the selection is cleared
     * first, and when there is neither, nothing else happens.
     */
    public boolean handleBackPressed() {
        if (!mPresenter.hasChanges()) return true;

        if (!mCheckAll.isChecked() && mPlaceCacheOrderAdapter.getSelectedIndexList().size() == 0) {
            return false;
        } else {
            uncheckAll();
            return false;
        }
    }

    @Override
    public void showCacheBox(PlaceOrderGroup placeOrderGroup) {
        // The group name is also the title, and showPlaceMenu matches it without regard to case to
        // mark the current group.
        mTitleTv.setText(placeOrderGroup.mName);
        mPlaceCacheOrderAdapter.setPlaceOrderEntry(placeOrderGroup);
        mPlaceCacheOrderAdapter.notifyDataSetChanged();
    }

    @Override
    public void refreshItem(int itemIndex) {
        // Passing the quote payload asks RecyclerView for a partial rebind of that one row instead
        // of a full rebind.
        mPlaceCacheOrderAdapter.notifyItemChanged(itemIndex, CacheOrderAdapter.PayloadType2.Quote);
    }

    @Override
    public void setAddButtonEnable(boolean enable) {
        mAddIv.setEnabled(enable);
        // Disabling also shows the trigger view, whose click shows the limit toast.
        mDisabledAddIvClickTrigger.setVisibility(enable ? GONE : VISIBLE);
    }

    @Override
    public void resetSelection() {
        uncheckAll();
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id; the title and the down arrow both open the group menu.
        int i = v.getId();
        if (i == AppResources.IdRes.id_place_cache_box_back) {
            onBackClicked();
        } else if (i == AppResources.IdRes.id_place_cache_box_add) {
            mPresenter.addItem();
        } else if (i == AppResources.IdRes.id_place_cache_box_title || i == AppResources.IdRes.id_place_cache_box_down_arrow) {
            showPlaceMenu();
        } else if (i == AppResources.IdRes.id_place_cache_box_action_cancel) {
            uncheckAll();
        } else if (i == AppResources.IdRes.id_place_cache_box_action_edit) {
            // Edit needs exactly one selected row; any other count is ignored.
            if (mPlaceCacheOrderAdapter.getSelectedIndexList().size() != 1) return;
            mPresenter.editItem(mPlaceCacheOrderAdapter.getSelectedIndexList().get(0));
        } else if (i == AppResources.IdRes.id_place_cache_box_action_delete) {
            // The second argument is always true, whatever number of rows is selected.
            mPresenter.deleteItems(mPlaceCacheOrderAdapter.getSelectedIndexList(), true);
        } else if (i == AppResources.IdRes.id_place_cache_box_action_place) {
            // Places the selected rows with the account currently shown in the picker.
            mPresenter.placeOrders(mPlaceCacheOrderAdapter.getSelectedIndexList(), mTradeQueryToolbarView.getSelectedAccount());
        } else if (i == AppResources.IdRes.id_place_cache_box_disabled_add_click_trigger) {
            ToastHelper.show(getContext(), ThemeManager.getInstance().getUIText(AppResources.StringRes.string_place_cache_max_count), 2000);
        }
    }

    public void onBackClicked() {
        // Without a listener nothing happens, not even clearing the selection; with one, the
        // selection is cleared after the back callback runs.
        if (mPlaceCacheBoxViewListener != null) {
            mPlaceCacheBoxViewListener.onBack();
            uncheckAll();
        }
    }

    protected void showPlaceMenu() {
        // Lists every group from the presenter and tags each entry with its index, which
        // onItemClick2 passes to selectItem. Each entry whose name matches the title, ignoring
        // case, is marked selected, so duplicate names would all be marked.
        ActionSheet actionSheet = new ActionSheet(getContext()).create();
        List<PlaceOrderGroup> placeOrderGroupList = mPresenter.getPlaces();
        String currentPlaceGroup = mTitleTv.getText().toString();
        for (int i = 0; i < placeOrderGroupList.size(); i++) {
            PlaceOrderGroup placeOrderGroup = placeOrderGroupList.get(i);

            if (currentPlaceGroup.equalsIgnoreCase(placeOrderGroup.mName)) {
                actionSheet.addItem(placeOrderGroup.mName, ActionSheet.ItemColor.Selected, this, i);
            } else {
                actionSheet.addItem(placeOrderGroup.mName, ActionSheet.ItemColor.Normal, this, i);
            }
        }

        actionSheet.show();
    }

    /**
     * The listener is reattached first in case it was left detached. Then setChecked fires it, or,
     * when the box is already off, onCheckedChanged is called directly, so the adapter and action
     * bar are cleared in either case.
     */
    protected void uncheckAll() {
        mCheckAll.setOnCheckedChangeListener(this);
        if (mCheckAll.isChecked()) {
            mCheckAll.setChecked(false);
        } else {
            onCheckedChanged(mCheckAll, false);
        }
    }

    @Override
    public void onItemClick2(int position, int tag) {
        mPresenter.selectItem(tag);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Selects or clears every row, then reads back the selection the adapter actually holds
        // and mirrors it into the saved copy.
        mPlaceCacheOrderAdapter.selectAll(isChecked);

        List<Integer> selectedIndexList = mPlaceCacheOrderAdapter.getSelectedIndexList();
        mSelectedIndexList.clear();
        mSelectedIndexList.addAll(selectedIndexList);

        // Checking the box on an empty list selects nothing, so the box is turned back off with
        // its listener detached, and updateSelectionState then hides the action bar for a count of
        // 0.
        if (isChecked && selectedIndexList.size() == 0) {
            mCheckAll.setOnCheckedChangeListener(null);
            mCheckAll.setChecked(false);
            mCheckAll.setOnCheckedChangeListener(this);
        }

        updateSelectionState(selectedIndexList);
    }

    /**
     * Callback for leaving the screen, set by the owning mode.
     */
    public interface PlaceCacheBoxListener {
        void onBack();
    }
}
