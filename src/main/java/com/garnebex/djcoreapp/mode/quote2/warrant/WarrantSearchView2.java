/*
 * Runs a form that lists warrant search conditions and lets the user edit each one in its own
 * editor, rename the condition set, clear all conditions, and confirm or cancel. The presenter
 * pushes a list in through setWarrantSearchConditionList. That method keeps the list being edited
 * plus a copy as the baseline. Edited conditions arrive through copyCondition, which merges the
 * change into the list and recomputes whether anything differs from that baseline. The change
 * flag, together with a rename that stays pending until confirmation, decides whether Complete
 * acts. Completing writes the pending name into the list, asks the presenter to rename, and then
 * passes the list to onSearchConfirmed.
 */
package com.garnebex.djcoreapp.mode.quote2.warrant;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garnebex.djappbase.page.ModePageListener;
import com.garnebex.djcore.data.warrant.model.Condition;
import com.garnebex.djcore.data.warrant.model.ConditionList;
import com.garnebex.djcore.data.warrantsearch.WarrantSearchHistory;
import com.garnebex.djcore.data.model.SearchType;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreapp.AppResources.ColorRes;
import com.garnebex.djcoreapp.AppResources.IdRes;
import com.garnebex.djcoreapp.AppResources.LayoutRes;
import com.garnebex.djcoreapp.AppResources.StringRes;
import com.garnebex.djcoreapp.mode.quote.warrant.ConditionPicker;
import com.garnebex.djcoreapp.mode.quote.warrant.WarrantSearchListener;
import com.garnebex.djcoreapp.mode.quote.warrant.WarrantSearchPresenter;
import com.garnebex.djcoreapp.mode.quote.warrant.WarrantSearchUi;
import com.garnebex.djcoreapp.mode.quote.warrant.WarrantSearchViewBase;
import com.garnebex.djcoreapp.mode.quote.warrant.broker.BrokerView;
import com.garnebex.djcoreapp.mode.quote.warrant.outmoney.ConditionListener;
import com.garnebex.djcoreapp.mode.quote.warrant.subview.ConditionBindable;
import com.garnebex.djcoreapp.mode.quote.warrant.subject.SubjectView;
import com.garnebex.djcoreapp.mode.quote.warrant.volume.VolumeView;
import com.garnebex.djcoreapp.warrant.WarrantSearchView;
import com.garnebex.djcoreview.widget.XProgressBar;
import com.garnebex.djcoreview.widget.dialog3.EditTextMessageDialog;
import com.garnebex.djcoreview.widget.messagebox.MessageBox;
import com.garnebex.djcoreview.widget.toast.ToastHelper;
import com.garnebex.djmodequote.R;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WarrantSearchView2 extends WarrantSearchViewBase implements View.OnClickListener, AdapterView.OnItemClickListener, WarrantSearchUi, WarrantSearchListener {

    private static ThemeManager mUITheme = ThemeManager.getInstance();
    private static final Logger logger = LoggerFactory.getLogger(WarrantSearchView.class);

    protected Context mContext = null;
    protected ListView mWarrantSearchListView = null;
    protected TextView mTitle = null;
    protected TextView mCompleteBtn = null;
    protected TextView mCancelBtn = null;
    protected TextView mCleanAllConditionBtn = null;
    protected XProgressBar mProcessBar = null;

    /**
     * The list shown in the form. Edits are merged into it in place, and it is what Complete sends
     * to the presenter.
     */
    protected ConditionList mOriginalWarrantSearchConditionList = null;
    /**
     * Copy of the list as last loaded. It is the baseline copyCondition compares against to decide
     * whether anything really changed.
     */
    protected ConditionList mCompareConditionList = null;
    protected boolean mIsAutoValueCondition = false;
    protected WarrantSearchHistory mWarrantRecent = null;

    protected SearchType mCurrentGroupType = null;
    /**
     * Name typed in the rename dialog and shown in the title but not yet written to the list; null
     * means no rename is pending. Complete, Cancel and Clean each clear it.
     */
    protected String mUpdatedConditionName = null;
    protected WarrantSearchAdapter mWarrantSearchAdapter = null;
    protected ImageView mEditTitleIv;

    /**
     * Whether the form differs from what was loaded; enableCompleteButton does nothing while this
     * is false.
     */
    protected boolean mIsChangedSetting;
    protected int mCompleteBtnColorEnable;
    protected int mCompleteBtnColorDisable;
    /**
     * Complete is never disabled as a view, only recolored, so onClick reads this flag to decide
     * whether a tap confirms.
     */
    protected boolean mEnableCompleteBtn;

    public WarrantSearchView2(final Context context) {
        this(context, null);
    }

    public WarrantSearchView2(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WarrantSearchView2(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initViews();
    }

    private void initViews() {
        // Inflated with this view as the root, so the findViewById calls below search the inflated
        // children.
        LayoutInflater.from(getContext()).inflate(LayoutRes.layout_warrant_search2, this);

        setClickable(true);
        mWarrantSearchListView = (ListView) findViewById(IdRes.id_warrant_search_listview);
        mWarrantSearchListView.setOnItemClickListener(this);
        // No list has been set at this point; setWarrantSearchConditionList hands the adapter its
        // data later.
        mWarrantSearchAdapter = new WarrantSearchAdapter(getContext(), LayoutRes.layout_quote_warrant_search_item, mOriginalWarrantSearchConditionList, 0);
        mWarrantSearchListView.setAdapter(mWarrantSearchAdapter);

        mTitle = (TextView) findViewById(IdRes.id_warrant_search_title);
        mTitle.setTextColor(mUITheme.getUiColor(ColorRes.color_GEN_color_GEN_WarrantFilterClearableEditTextBG).background);
        mTitle.setText(mUITheme.getUIText(StringRes.string_warrant_search));

        mEditTitleIv = (ImageView) findViewById(IdRes.id_warrant_search_edit_title);
        mEditTitleIv.setOnClickListener(this);

        mCompleteBtn = (TextView) findViewById(IdRes.id_warrant_search_complete_button);
        mCancelBtn = (TextView) findViewById(IdRes.id_warrant_search_cancel_button);
        mCompleteBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);

        mCleanAllConditionBtn = (TextView) findViewById(IdRes.id_warrant_search_clean_all_condition);
        mCleanAllConditionBtn.setOnClickListener(this);

        mProcessBar = (XProgressBar) findViewById(IdRes.id_warrant_search_progress_bar);

        // Complete is drawn in one of these two colors, and enableCompleteButton and
        // disableCompleteButton switch between them.
        mCompleteBtnColorEnable = ThemeManager.getInstance().getColor(ColorRes.color_default_31);
        mCompleteBtnColorDisable = ThemeManager.getInstance().getColor(ColorRes.color_default_35);
    }

    @Override
    protected WarrantSearchPresenter createPresenter() {
        // applyRename casts the presenter to WarrantSearchPresenter2, so the presenter built here
        // has to implement that interface for a rename to be confirmed.
        return new WarrantGroupController(this);
    }

    @Override
    protected void attachPage(ModePageListener page, List<?> data) {
        mPresenter.bind(page, data);
    }

    @Override
    public void initRecent() {
        super.initRecent();

        // Each fresh session starts with no pending rename and no change, so Complete begins in
        // its disabled color.
        mUpdatedConditionName = null;
        mIsChangedSetting = false;
        // The in/out-money and match-day editors receive this history when they are created.
        mWarrantRecent = mPresenter.getRecentUse();

        disableCompleteButton();
    }

    @Override
    public void setWarrantSearchConditionList(ConditionList list) {
        // A null list is ignored, which leaves the progress bar and the previous list in place.
        if (list != null) {
            mProcessBar.setVisibility(View.INVISIBLE);
            mOriginalWarrantSearchConditionList = list;
            // Taken before any edit, so copyCondition can tell a real change from an edit that was
            // undone.
            mCompareConditionList = mOriginalWarrantSearchConditionList.copy();
            mWarrantSearchAdapter.setList(list);
            notifyAdapterChanged();

            String title = mUITheme.getUIText(StringRes.string_warrant_search);
            // The title follows the group type set earlier, and setCurrentGroupType does not
            // refresh it itself, so the type must be set before the list arrives. Types other than
            // the three below, or no type, keep the default search title.
            if (mCurrentGroupType != null) {
                switch (mCurrentGroupType) {
                    case SameBase:
                        title = mUITheme.getUIText(StringRes.string_warrant_quote_title_same_base);
                        mTitle.setPadding(0, 0, 0, 0);
                        mEditTitleIv.setVisibility(GONE);
                        break;
                    case SameBroker:
                        mTitle.setPadding(0, 0, 0, 0);
                        title = mUITheme.getUIText(StringRes.string_warrant_quote_title_same_broker);
                        mEditTitleIv.setVisibility(GONE);
                        break;
                    // Only a user search shows its own name and the icon for renaming; the
                    // fixed-title groups hide the icon.
                    case Search:
                        title = list.Name;
                        mEditTitleIv.setVisibility(VISIBLE);
                        break;
                }
            }
            mTitle.setText(title);
        }
    }

    @Override
    public void setIsAutoValueCondition(boolean isAutoValueCondition) {
        mIsAutoValueCondition = isAutoValueCondition;
    }

    @Override
    public void enableCompleteButton() {
        // onConditionUpdated calls this before the change flag is recomputed, so this only
        // recolors Complete once the flag is already true.
        if (!mIsChangedSetting) {
            return;
        }
        if (mCompleteBtn != null) {
            mCompleteBtn.setTextColor(mCompleteBtnColorEnable);
            mEnableCompleteBtn = true;
        }
    }

    @Override
    public void enableCleanButton() {
        if (mCleanAllConditionBtn != null) {
            mCleanAllConditionBtn.setEnabled(true);
        }
    }

    @Override
    public void disableCleanButton() {
        if (mCleanAllConditionBtn != null) {
            mCleanAllConditionBtn.setEnabled(false);
        }
    }

    public void disableCompleteButton() {
        if (mCompleteBtn != null) {
            mCompleteBtn.setTextColor(mCompleteBtnColorDisable);
            mEnableCompleteBtn = false;
        }
    }

    private void showEmptySettingAlert() {
        ToastHelper.showWarning(
                getContext(),
                ThemeManager.getInstance().getUIText(StringRes.string_warrant_search_empty_setting_alert));
    }

    @Override
    public void onClick(final View view) {
        if (view.getId() == IdRes.id_warrant_search_complete_button) {
            // A tap on Complete while it is off does nothing, unless every condition is still at
            // its default; in that case a warning says nothing is set.
            if (mEnableCompleteBtn) {
                // The pending name is written into the list first, so the confirmed list carries
                // it.
                applyRename();
                mPresenter.onSearchConfirmed(mOriginalWarrantSearchConditionList);
                mUpdatedConditionName = null;
            } else if (isAllDefault(mOriginalWarrantSearchConditionList)) {
                showEmptySettingAlert();
            }
        } else if (view.getId() == IdRes.id_warrant_search_cancel_button) {
            mUpdatedConditionName = null;
            mPresenter.onCancel();
        } else if (view.getId() == IdRes.id_warrant_search_clean_all_condition) {
            mUpdatedConditionName = null;
            disableCleanButton();
            // Keeps a reference to the current list so it can be compared after clearing; this
            // only tells something if loadConditionList puts in a new list object.
            ConditionList fromList = mOriginalWarrantSearchConditionList;
            mPresenter.loadConditionList();

            // A change found earlier is kept. Otherwise Complete turns on only if the reload
            // produced a list that differs from the one before clearing.
            if (!mIsChangedSetting) {
                mIsChangedSetting = hasChangedConditions(fromList, mOriginalWarrantSearchConditionList);
            }

            updateCompleteButton();
        } else if (view.getId() == IdRes.id_warrant_search_edit_title) {
            showRenameDialog();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position is used directly as an index into the conditions, so the adapter's rows
        // have to keep the same order.
        Condition condition = mOriginalWarrantSearchConditionList.conditions.get(position);
        createRowView(condition, mCurrentGroupType, mWarrantRecent);

        // The list stays disabled for 200 ms after an editor opens, so a quick second tap cannot
        // open another editor on top.
        mWarrantSearchListView.setEnabled(false);
        mWarrantSearchListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mWarrantSearchListView.setEnabled(true);
            }
        }, 200);
    }

    protected void showRenameDialog() {
        if (mOriginalWarrantSearchConditionList == null) {
            return;
        }
        // The current name fills the dialog title and the edit box, and the cursor is placed after
        // its last character.
        final String conditionName = mOriginalWarrantSearchConditionList.Name;

        final EditTextMessageDialog popupDialog = new EditTextMessageDialog(mContext);
        popupDialog.setTitle(conditionName);
        popupDialog.setMessage(StringRes.warrant_rename_desc);
        popupDialog.getEditText().setText(conditionName);
        if (!DjHelper.isNullOrEmpty(conditionName)) {
            popupDialog.getEditText().setSelection(conditionName.length());
        }
        popupDialog.setMainAction(StringRes.string_UIT_Submit, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submitting only records a pending name; nothing reaches the presenter until
                // Complete.
                applyConditionName(popupDialog.getEditText().getText().toString());
            }
        });
        popupDialog.setSubActionText(StringRes.string_UIT_Cancel);
        // Waits for the first layout of the edit box and removes itself so it runs once, then asks
        // for the keyboard 100 ms later.
        popupDialog.getEditText().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewUtils.removeGlobalLayoutListener(popupDialog.getEditText(), this);
                popupDialog.getEditText().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showKeyboard();
                    }
                }, 100);
            }
        });
        popupDialog.show();
    }

    protected void applyConditionName(String enterText) {
        // Whitespace is stripped only for this test. An input of three spaces becomes empty and
        // shows the error, while a name such as " A " is accepted and kept with its spaces.
        if (enterText != null && !DjHelper.isNullOrEmpty(enterText.replaceAll("\\s", ""))) {
            // A change only in letter case does not count: renaming "Mine" to "MINE" updates the
            // title and the pending name but leaves the change flag as it was. A list with no name
            // never sets the flag here.
            if (mOriginalWarrantSearchConditionList != null && mOriginalWarrantSearchConditionList.Name != null && !mOriginalWarrantSearchConditionList.Name.equalsIgnoreCase(enterText)) {
                mIsChangedSetting = true;
                updateCompleteButton();
            }

            String renameText = enterText;
            mUpdatedConditionName = renameText;
            mTitle.setText(renameText);
        } else {
            showErrorDialog(mContext.getResources().getString(R.string.warrant_rename_empty_desc));
        }
    }

    private void showErrorDialog(String message) {
        // Builds an OK-only message box titled with the app name.
        MessageBox messageBox = MessageBox.MessageBoxFactory.create(mContext, true);
        messageBox.setTitle(mContext.getResources().getString(R.string.app_name));
        messageBox.setType(MessageBox.MessageType.MB_OK);
        messageBox.buildAndShow();
        messageBox.setMessage(message);
        messageBox.show();
    }

    protected void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // toggleSoftInput flips the keyboard state, so it shows the keyboard only when the
            // keyboard is currently hidden.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected SubjectView createBaseView() {
        // Each editor built in these factory methods gets this view as its callback target. The
        // in/out-money and match-day editors also get the recent-use history as it stands when
        // they are created.
        return new WarrantSubjectSearchView(getContext(), this);
    }

    @Override
    protected BrokerView createBrokerView() {
        return new WarrantBrokerView(getContext(), this);
    }

    @Override
    protected ConditionListener createPdRatioView() {
        return new WarrantInOutMoneyView(getContext(), mWarrantRecent, this);
    }

    @Override
    protected ConditionBindable createMatchDView() {
        return new WarrantMatchDayView(getContext(), mWarrantRecent, this);
    }

    @Override
    protected VolumeView createWVolView() {
        return new WarrantVolumeView(getContext(), this);
    }

    @Override
    protected ConditionPicker createSimpleView() {
        ConditionPicker picker = new ConditionPicker(getContext());
        picker.setListener(this);
        return picker;
    }

    @Override
    public void setCurrentGroupType(SearchType type) {
        // The adapter gets the type as well and is refreshed so its rows redraw for it.
        mCurrentGroupType = type;
        if (mWarrantSearchAdapter != null) {
            mWarrantSearchAdapter.setType(mCurrentGroupType);
            mWarrantSearchAdapter.notifyDataSetChanged();
        }
    }

    /**
     * An editor closed: the full-screen popup that attachView opened is ended.
     */
    @Override
    public void onDismiss() {
        if (mPresenter != null) {
            mPresenter.endFullScreen();
        }
    }

    @Override
    public void copyCondition(final Condition condition) {
        // Merges the edit into the shown list and calls enableCompleteButton under the old flag.
        // The flag recomputed below then settles the button through updateCompleteButton.
        onConditionUpdated(condition);
        notifyAdapterChanged();
        // The change flag is recomputed against the loaded copy, so undoing an edit disables
        // Complete again.
        // A pending rename still counts as a change.
        mIsChangedSetting = hasChangedConditions(mCompareConditionList, mOriginalWarrantSearchConditionList)
                || (mUpdatedConditionName != null && mOriginalWarrantSearchConditionList != null
                && mOriginalWarrantSearchConditionList.Name != null
                && !mOriginalWarrantSearchConditionList.Name.equalsIgnoreCase(mUpdatedConditionName));
        // A form with every condition at its default never counts as changed, even with a pending
        // rename. For example, every SetValue equal to its AllValue plus a new name still leaves
        // Complete off.
        if (isAllDefault(mOriginalWarrantSearchConditionList)) {
            mIsChangedSetting = false;
        }
        updateCompleteButton();
    }

    /**
     * 判斷 dataSource 中與 condition 相同 ID 的條件，設定值是否不同
     *
     * @return true: 設定值有變更
     */
    protected boolean hasChangedCondition(ConditionList dataSource, Condition condition) {
        // Checks every entry whose ID matches, ignoring case, and compares SetValue ignoring case.
        // Null against null is unchanged, while null on either side against a value, such as null
        // against "5", is a change. An ID absent from dataSource, a null dataSource or a null
        // condition gives false.
        if (dataSource != null) {
            if (condition == null) {
                return false;
            }
            List<Condition> list = dataSource.conditions;
            for (int index = 0, size = list.size(); index < size; index++) {
                Condition c1 = list.get(index);
                if (c1.ID.equalsIgnoreCase(condition.ID)) {
                    if (c1.SetValue == null) {
                        if (condition.SetValue != null) {
                            return true;
                        }
                    } else {
                        if (!c1.SetValue.equalsIgnoreCase(condition.SetValue)) {
                            return true; //改變一個則直接 true
                        }
                    }
                }
            }
        }
        return false;
    }

    protected boolean hasChangedConditions(ConditionList source, ConditionList compare) {
        // A null source with a present compare counts as changed. Both null, or a null compare,
        // count as unchanged.
        if (source == null && compare != null) {
            return true;
        }

        if (source != null && compare != null) {
            if ((source.conditions != null) && (compare.conditions != null)) {
                // Names are compared, ignoring case, only when the source has one; a null source
                // name is never a change.
                if (source.Name != null) {
                    if (!source.Name.equalsIgnoreCase(compare.Name)) {
                        return true;
                    }
                }

                // Only the conditions of compare are looked up in source, so a condition present
                // only in source is not checked.
                List<Condition> list = compare.conditions;
                for (Condition condition : list) {
                    if (hasChangedCondition(source, condition)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    protected boolean isAllDefault(ConditionList conditionList) {
        // A null list or a null condition list counts as all default, and so does an empty one.
        // Each condition must have SetValue equal to AllValue, ignoring case; for example,
        // AllValue "ALL" with SetValue "all" counts as default.
        if (conditionList != null && conditionList.conditions != null) {
            List<Condition> list = conditionList.conditions;
            for (Condition condition : list) {
                if (!condition.AllValue.equalsIgnoreCase(condition.SetValue)) {
                    return false;
                }
            }
        }
        return true;
    }

    private void updateCompleteButton() {
        // enableCompleteButton also checks the flag, so both branches follow mIsChangedSetting.
        if (mIsChangedSetting) {
            enableCompleteButton();
        } else {
            disableCompleteButton();
        }
    }

    public void refreshData() {
        // Asks the presenter to reload; with no presenter yet, nothing happens.
        if (mPresenter != null) {
            mPresenter.loadConditionList();
        }
    }

    private void notifyAdapterChanged() {
        if (mWarrantSearchAdapter != null) {
            mWarrantSearchAdapter.notifyDataSetChanged();
        }
    }

    private void applyRename() {
        // There is nothing to write when no rename is pending or no list is loaded.
        if (mUpdatedConditionName == null) {
            return;
        }
        if (mOriginalWarrantSearchConditionList != null) {
            // The name is set on the list before the presenter is told, so both the rename call
            // and the later confirmed list carry the new name.
            mOriginalWarrantSearchConditionList.Name = mUpdatedConditionName;
            ((WarrantSearchPresenter2) mPresenter).renameCondition(mOriginalWarrantSearchConditionList.Name);
        }
    }

    /**
     * Handles the {@link Condition} when the child view notify that the item has been updated.
     *
     * @param condition condition
     */
    private void onConditionUpdated(final Condition condition) {
        // Both buttons are switched on after an edit, though enableCompleteButton still depends on
        // the change flag.
        updateCondition(mOriginalWarrantSearchConditionList, condition);
        enableCleanButton();
        enableCompleteButton();
    }
}
