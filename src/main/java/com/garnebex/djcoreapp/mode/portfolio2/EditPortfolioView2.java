/*
 * Shows the portfolio editing screen, in one of two modes. EDIT_PORTFOLIO renames, adds and
 * reorders groups. ADD_PORTFOLIO copies a list of pending symbol ids into the groups the user
 * picks. Groups sit in a PortfolioLocalCache created on the first refreshView; each group list
 * adapter built there wraps it, and the item view edits one group of it at a time. The presenter
 * calls refreshView first, since it creates mGroupAdapter, then delivers data through
 * setSymbolListItem. A save sends the presenter a copied tree, and the result comes back through
 * onPortfolioSaved or onPortfolioSaveFailed. The Edit/Save and Cancel/Back/Close captions double
 * as state, because the click handlers branch on the text shown.
 */
package com.garnebex.djcoreapp.mode.portfolio2;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnebex.djcore.data.model.DefaultSymbolGroup;
import com.garnebex.djcore.data.model.GroupInfo;
import com.garnebex.djcore.data.model.SymbolTree;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.util.userlogger.UserLogConstants;
import com.garnebex.djcore.util.userlogger.UserLogDispatcher;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.AppResources.StringRes;
import com.garnebex.djcoreapp.controller.portfolio.PortfolioLocalCache;
import com.garnebex.djcoreapp.controller.portfolio.PortfolioNetworkStatusDialog;
import com.garnebex.djcoreapp.controller.portfolio.PortfolioUtils;
import com.garnebex.djcoreapp.controller.portfolio.PortfolioView2;
import com.garnebex.djcoreapp.controller.portfolio.SelectState;
import com.garnebex.djcoreapp.mode.portfolio.EditPortfolioView;
import com.garnebex.djcoreapp.mode.portfolio.PortfolioContract;
import com.garnebex.djcoreview.view.touchlist.DragSortListView;
import com.garnebex.djcoreview.widget.toast.ToastHelper;
import com.garnebex.djcoreview.widget.dialog3.EditTextDialog;
import com.garnebex.djcoreview.widget.messagebox.MessageBox.MessageBoxFactory;
import com.garnebex.djcoretrade.callback.MatchReportCallbacks;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves as the view of PortfolioContract: the presenter pushes data in through the interface
 * methods, and the view answers through mPresenter. While in edit state it is also registered with
 * MatchReportCallbacks, and the cancel, save and leave paths unregister it.
 */
public class EditPortfolioView2 extends FrameLayout implements View.OnClickListener, AdapterView.OnItemClickListener, PortfolioContract.PortfolioViewContract, MatchReportCallbacks.MatchReportListener {

    protected static final int DEFAULT_FONT_INDEX = 0;
    private static final Logger logger = LoggerFactory.getLogger(EditPortfolioView.class);
    protected static final PortfolioView2.ListStyle DEFAULT_PORTFOLIO_STYLE = PortfolioView2.ListStyle.GROUP;
    protected static final PortfolioView2.DisplayMode DEFAULT_PORTFOLIO_DISPLAY_MODE = PortfolioView2.DisplayMode.EDIT_PORTFOLIO;
    protected static final PortfolioView2.GroupListMode DEFAULT_PORTFOLIO_GROUP_LIST_MODE = PortfolioView2.GroupListMode.NON_EDIT;
    protected static final PortfolioView2.GroupListMode DEFAULT_PORTFOLIO_ITEM_LIST_MODE = PortfolioView2.GroupListMode.EDIT;
    /**
     * Set by every refreshView. Add mode lets the user tick groups to receive symbols; edit mode
     * allows renaming, reordering and item editing.
     */
    protected PortfolioView2.DisplayMode mDisplayMode;
    /**
     * Set to true by every getSymbolList call. When true, addGroup inserts a new group at index 0;
     * otherwise at the end of the list.
     */
    protected boolean mIsEnableDrag;
    /**
     * When set before a save, a successful onPortfolioSaved closes the page instead of going back
     * to the group list. Success and failure both clear it.
     */
    protected boolean mIsWaitResultForClosePortfolioView;
    private ThemeManager mUITheme = ThemeManager.getInstance();

    private final String TAG = getClass().getSimpleName();

    protected PortfolioNetworkStatusDialog mNetworkStatusView = null;
    protected InputMethodManager mInputMethodManager = null;
    /**
     * Symbol ids waiting to be added. setSymbolIDsToAdd refills this same list object, which is
     * also handed to the adapter and to bindPortfolio.
     */
    private List<String> mAddPortfolioSymbolIDList = new ArrayList<>();
    /**
     * Only tested for emptiness. When non-empty, a tap on a group opens its items directly, and
     * finishing an item edit saves and then waits to close the page.
     */
    private String mEditPortfolioList = "";
    protected int mFontIndex = DEFAULT_FONT_INDEX;
    /**
     * Estimated from window size by updateKeyboardShownState while the layout listener is
     * attached. toggleKeyboard also sets it directly.
     */
    protected boolean mIsKeyboardShown = false;
    protected boolean mHasDisconnect = false;
    protected boolean mIsDisconnect = false;
    /**
     * True from savePortfolio until a result arrives or closePage runs; onPortfolioSaved does
     * nothing while it is false.
     */
    protected boolean mIsSendSavePortfolio = false;
    /**
     * True until the first setSymbolListItem completes, so the first data delivery is applied even
     * when the group list is already in EDIT mode.
     */
    protected boolean forceUpdate = true;

    protected PortfolioContract.PortfolioPresenter mPresenter;

    protected PortfolioGroupAdapter mGroupAdapter = null;

    protected TextView mPortfolioTitle = null;
    protected TextView mPortfolioCancelButton = null;
    protected TextView mPortfolioEditButton = null;
    protected TextView mAddSymbolCountDescTv = null;
    protected ViewGroup mAddPortfolioGroupRow = null;
    protected DragSortListView mPortfolioGroupListView = null;
    protected ViewGroup mRefreshProgress = null;
    protected ViewGroup mTitleContainer;
    protected ImageView mEditIv;

    protected PortfolioView2.ListStyle mListStyle;
    protected PortfolioView2.GroupListMode mGroupListMode;
    protected PortfolioView2.GroupListMode mItemListMode;

    /**
     * Index into the cache's group list of the group being edited. -1 means none has been chosen,
     * and setListStyle(ITEM) then does nothing visible.
     */
    protected int mCurrentSelectedPos = -1;
    protected PortfolioItemView2 mPortfolioItemView;
    /**
     * Set by scrollToPosition. Once set, finishing or cancelling an item edit closes the page
     * instead of returning to the group list.
     */
    protected boolean mIsChooseGroup = false;
    /**
     * True only during the setListStyle(ITEM) call made right after a new group is added in edit
     * mode; bindPortfolio receives it.
     */
    protected boolean mEnableShowSearchIfPortfolioItemEmpty = false;
    /**
     * Created once, by the first refreshView, and reused by every later adapter, so edits survive
     * repeated refreshes.
     */
    protected PortfolioLocalCache mTempCache = null;

    // 同一個監聽器才能在隱藏時移除
    private final ViewTreeObserver.OnGlobalLayoutListener mKeyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            updateKeyboardShownState();
        }
    };

    public EditPortfolioView2(Context context) {
        this(context, null);
    }

    /**
     * Reads the fontIndex attribute (defaulting to 0) and recycles the TypedArray, then sets
     * default modes and binds the inflated child views.
     */
    public EditPortfolioView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray arr = context.obtainStyledAttributes(attrs, AppResources.Styleable.PortfolioView);
        mFontIndex = arr.getInteger(AppResources.Styleable.PortfolioView_fontIndex, DEFAULT_FONT_INDEX);
        arr.recycle();
        initFields();
        initViews();
    }

    @Override
    public void setPresenter(PortfolioContract.PortfolioPresenter presenter) {
        mPresenter = presenter;
    }

    private void initFields() {
        mListStyle = DEFAULT_PORTFOLIO_STYLE;
        mDisplayMode = DEFAULT_PORTFOLIO_DISPLAY_MODE;
        mGroupListMode = DEFAULT_PORTFOLIO_GROUP_LIST_MODE;
        mItemListMode = DEFAULT_PORTFOLIO_ITEM_LIST_MODE;
        mInputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private void initViews() {
        // Inflates into this FrameLayout, so the findViewById calls below find the layout's
        // children directly.
        LayoutInflater.from(getContext()).inflate(AppResources.LayoutRes.layout_portfolio_view2, this);
        mPortfolioTitle = (TextView) findViewById(AppResources.IdRes.id_portfolio_title);
        mPortfolioCancelButton = (TextView) findViewById(AppResources.IdRes.id_portfolio_cancel_button);
        mPortfolioEditButton = (TextView) findViewById(AppResources.IdRes.id_portfolio_edit_button);
        mAddSymbolCountDescTv = (TextView) findViewById(AppResources.IdRes.id_portfolio_add_symbol_count_desc);


        mTitleContainer = findViewById(AppResources.IdRes.id_portfolio_title_container);
        mEditIv = findViewById(AppResources.IdRes.id_portfolio_title_icon);
        mEditIv.setVisibility(View.GONE);

        mRefreshProgress = (ViewGroup) findViewById(AppResources.IdRes.id_portfolio_refresh_progress_layout);
        mNetworkStatusView = findViewById(AppResources.IdRes.portfolio_network_status_view);
        mPortfolioGroupListView = (DragSortListView) findViewById(AppResources.IdRes.id_portfolio_list_table);
        mPortfolioItemView = (PortfolioItemView2) findViewById(AppResources.IdRes.id_portfolio_item_view);
        mAddPortfolioGroupRow = (ViewGroup) findViewById(AppResources.IdRes.id_add_portfolio_group_row);
        mPortfolioCancelButton.setOnClickListener(this);
        mPortfolioEditButton.setOnClickListener(this);
        mAddPortfolioGroupRow.setOnClickListener(this);
        mPortfolioGroupListView.setOnItemClickListener(this);

        // One-shot listener that removes itself on the first layout pass and caps the title width
        // to leave room for the icon. Example: container 300, icon 40, margins 8 and 8 give a
        // title max width of 244. If the container width is still 0 then, it returns with no cap,
        // and the listener is already gone.
        mTitleContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewUtils.removeGlobalLayoutListener(mTitleContainer, this);
                int containerWidth = mTitleContainer.getWidth();
                if (containerWidth == 0)
                    return;
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mEditIv.getLayoutParams();
                containerWidth -= mEditIv.getWidth() + params.leftMargin + params.rightMargin;
                mPortfolioTitle.setMaxWidth(containerWidth);
            }
        });
    }

    @Override
    public void setSearchComplete(List<String> symbolIdList) {
        // Search results go straight to the presenter, which decides how to add them.
        mPresenter.onSymbolsAdded(symbolIdList);
    }

    /**
     * 重新整理這個自選主視圖
     *
     * @param displayMode 如果是編輯;不是-->那麼就是新增
     * @param tree        自選清單的tree;新增時存入暫存
     */
    @Override
    public void refreshView(PortfolioView2.DisplayMode displayMode, SymbolTree tree, boolean isRefresh) {
        logger.debug(TAG + " setDisplayMode: " + displayMode.toString());
        // isUpdate is true only on the call that creates the cache. It later decides whether the
        // group style is re-applied and the progress bar left showing.
        mDisplayMode = displayMode;
        boolean isUpdate = false;
        if (mTempCache == null) {
            mTempCache = new PortfolioLocalCache();
            isUpdate = true;
        }
        if (mDisplayMode == PortfolioView2.DisplayMode.ADD_PORTFOLIO) {
            if (mAddPortfolioSymbolIDList == null)
                mAddPortfolioSymbolIDList = new ArrayList<String>();
            // In add mode the incoming tree is stored in the cache as the add item.
            mTempCache.setAddPortfolioItem(tree);
            // The count caption appears only when symbols are pending, and Save is disabled until
            // a group is ticked (onSelectionChanged turns it back on). Example: one id uses the
            // single-symbol text; three ids fill the format string with "3".
            if (mAddPortfolioSymbolIDList.size() > 0) {
                mAddSymbolCountDescTv.setVisibility(View.VISIBLE);
                mPortfolioEditButton.setEnabled(false);
                if (mAddPortfolioSymbolIDList.size() == 1) {
                    mAddSymbolCountDescTv.setText(getContext().getResources().getString(AppResources.StringRes.string_edit_portfolio_add_symbol_count_single_desc));
                } else {
                    String addCountDesc = getContext().getResources().getString(
                            AppResources.StringRes.string_edit_portfolio_add_symbol_count_desc);
                    mAddSymbolCountDescTv.setText(String.format(addCountDesc, String.valueOf(mAddPortfolioSymbolIDList.size())));
                }
            }
        } else {
            mAddSymbolCountDescTv.setVisibility(View.GONE);
        }
        // A new adapter is built on each refresh around the same cache, so both listeners below
        // are attached again every time.
        mGroupAdapter = new PortfolioGroupAdapter(getContext(),
                AppResources.LayoutRes.layout_portfolio_group_list_item2,
                mTempCache,
                mDisplayMode,
                mGroupListMode,
                mFontIndex);
        mPortfolioGroupListView.setAdapter(mGroupAdapter);
        mGroupAdapter.setAddSymbolIDList(mAddPortfolioSymbolIDList);
        mGroupAdapter.setGroupListener(new PortfolioGroupAdapter.GroupListener() {
            @Override
            public void onEditClicked(int position) {
                mCurrentSelectedPos = position;
                setListStyle(PortfolioView2.ListStyle.ITEM);
            }

            @Override
            public void onSelectionChanged(int totalCount, int currentCount) {
                // In add mode Save stays enabled only while at least one group is ticked.
                if (mDisplayMode == PortfolioView2.DisplayMode.ADD_PORTFOLIO) {
                    mPortfolioEditButton.setEnabled(currentCount != 0);
                }
            }
        });

        mPortfolioItemView.setFontIdex(mFontIndex);
        mPortfolioItemView.setPortfolioItemViewListener(new PortfolioItemView2.PortfolioItemViewListener() {
            @Override
            public void onEditRequested(SymbolTree targetGroup, int targetGroupIndex, boolean isFromAddGroup) {
                if (isFromAddGroup) {
                    if (targetGroupIndex < mGroupAdapter.getCache().getLocalCache().size()) {
                        mGroupAdapter.getCache().replaceLocalCache(targetGroupIndex, targetGroup);
                    }
                    if (mDisplayMode == PortfolioView2.DisplayMode.ADD_PORTFOLIO) {
                        handleNonEditMode();
                    } else {
                        if (!DjHelper.isNullOrEmpty(mEditPortfolioList)) {
                            mIsWaitResultForClosePortfolioView = true;
                            savePortfolio();
                            return;
                        } else {
                            savePortfolio();
                        }
                    }
                    setListStyle(PortfolioView2.ListStyle.GROUP);
                } else {
                    // When the group was chosen through scrollToPosition, the page closes.
                    // Otherwise it saves only when the cache reports changes, returns to the group
                    // list and stops listening for match reports.
                    if (mIsChooseGroup) {
                        mPresenter.closeAddPortfolio();
                    } else {
                        if (mGroupAdapter.getCache().hasChanges()) {
                            savePortfolio();
                        }
                        setListStyle(PortfolioView2.ListStyle.GROUP);
                        MatchReportCallbacks.removeListener(EditPortfolioView2.this);
                    }
                }
            }

            @Override
            public void onCancel() {
                returnToGroupList();
            }

            @Override
            public void onSymbolsSelected(List<String> symbolIdList) {
                mPresenter.openSymbolSearch(symbolIdList);
            }

            @Override
            public void onGroupTitleClicked(int groupIndex) {
                // Title taps beyond the end of the cache are ignored, so the rename dialog opens
                // only for an existing group.
                if (groupIndex < mGroupAdapter.getCache().getLocalCache().size()) {
                    mCurrentSelectedPos = groupIndex;
                    showEditGroupNameDialog();
                }
            }

        });

        // Add mode always starts on the group list, whatever style was recorded earlier.
        if (mDisplayMode == PortfolioView2.DisplayMode.ADD_PORTFOLIO) {
            mListStyle = PortfolioView2.ListStyle.GROUP;
        }


        // The GROUP style is re-applied only on the first refresh, while ITEM is re-shown on every
        // refresh to rebind the selected group.
        if (mListStyle == PortfolioView2.ListStyle.GROUP) {
            if (isUpdate) {
                setListStyle(PortfolioView2.ListStyle.GROUP);
            }
        } else if (mListStyle == PortfolioView2.ListStyle.ITEM) {
            setListStyle(PortfolioView2.ListStyle.ITEM);
        }
        //先顯示進度條,若非首次建立暫存則隨即關閉
        setRefreshProgressVisible(true);
        if (!isUpdate) {
            setRefreshProgressVisible(false);
        }
    }

    /**
     * Leaves item editing without keeping its changes. Add mode resets the cached entry at the
     * selected position. Edit mode reloads the cache from the presenter's current symbol list. The
     * buttons are reset before switching to the group style.
     */
    protected void returnToGroupList() {
        if (mIsChooseGroup) {
            mPresenter.closeAddPortfolio();
        } else {
            handleNonEditMode();
            if (mDisplayMode == PortfolioView2.DisplayMode.ADD_PORTFOLIO) {
                mGroupAdapter.resetCatchItem(mCurrentSelectedPos);
            } else if (mDisplayMode == PortfolioView2.DisplayMode.EDIT_PORTFOLIO) {
                mGroupAdapter.getCache().setLocalCache(
                        getSymbolList(mPresenter.getSymbolListItem()));
            }
            setListStyle(PortfolioView2.ListStyle.GROUP);
        }
    }

    @Override
    public void onVisible() {
        // onVisible and onHidden form a pair; removal works only because the same listener
        // instance that was added is passed back.
        getViewTreeObserver().addOnGlobalLayoutListener(mKeyboardLayoutListener);
    }

    @Override
    public void onHidden() {
        // removeOnGlobalLayoutListener exists from API 16; older platforms only have the
        // deprecated removeGlobalOnLayoutListener.
        if (Build.VERSION.SDK_INT >= 16) {
            getViewTreeObserver().removeOnGlobalLayoutListener(mKeyboardLayoutListener);
        } else {
            getViewTreeObserver().removeGlobalOnLayoutListener(mKeyboardLayoutListener);
        }
    }

    private void updateKeyboardShownState() {
        Rect r = new Rect();
        getWindowVisibleDisplayFrame(r);
        // heightDiff is the root view height minus the visible window height. The keyboard counts
        // as shown when this exceeds a third of the screen height. Example: a 1920-pixel screen
        // has a threshold of 640; a visible height of 1100 gives a difference of 820, so shown; a
        // difference of 150 means hidden.
        int heightDiff = getRootView().getHeight() - (r.bottom - r.top);
        if (heightDiff > getContext().getResources().getDisplayMetrics().heightPixels / 3) {
            mIsKeyboardShown = true;
        } else if (heightDiff == 0) {
            mIsKeyboardShown = false;
        } else {
            mIsKeyboardShown = false;
        }
    }

    //切換軟鍵盤顯示狀態
    public void toggleKeyboard(boolean show) {
        // Acts only when the requested state differs from the tracked one, and records the new
        // state at once rather than waiting for the next layout pass.
        if (mIsKeyboardShown != show) {
            mInputMethodManager.toggleSoftInput(0, 2);
            mInputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
            mIsKeyboardShown = show;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In add mode a tap toggles the row's check state through the adapter, using the row's
        // drag image as the check mark. In edit mode it opens the group's items when a group id is
        // set or the group list is in EDIT mode; otherwise it only records the position.
        mCurrentSelectedPos = position;
        if (mDisplayMode == PortfolioView2.DisplayMode.ADD_PORTFOLIO) {
            ImageView checkImage = (ImageView) view.findViewById(AppResources.IdRes.id_item_drag_image);
            mGroupAdapter.updateCheckState(checkImage, position);
        } else {
            if (!DjHelper.isNullOrEmpty(mEditPortfolioList)) {
                setListStyle(PortfolioView2.ListStyle.ITEM);
            } else {
                if (mGroupListMode == PortfolioView2.GroupListMode.EDIT)
                    setListStyle(PortfolioView2.ListStyle.ITEM);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Cancel hides the keyboard before handleCancelOrBack reads the button caption.
        if (v.getId() == AppResources.IdRes.id_portfolio_cancel_button) {
            if (mIsKeyboardShown) {
                toggleKeyboard(false);
            }
            handleCancelOrBack((TextView) v);
        } else if (v.getId() == AppResources.IdRes.id_portfolio_edit_button) {
            handleEditOrSave((TextView) v);
        } else if (v.getId() == AppResources.IdRes.id_add_portfolio_group_row) {
            UserLogDispatcher.logEventWithTag(this, UserLogConstants.PageId.PAGE_PORTFOLIO_NEW_PORTFOLIO_GROUP.getValue(), "");
            refreshGroupList();
        }
    }

    private void handleEditOrSave(TextView button) {
        // The caption set by enterEditMode or handleNonEditMode decides the action, so it must
        // equal the ThemeManager text exactly. Save does nothing while in SEARCH style.
        if (button.getText().equals(mUITheme.getUIText(AppResources.StringRes.string_UIT_Edit))) {
            enterEditMode();
        } else if (button.getText().equals(mUITheme.getUIText(AppResources.StringRes.string_UIT_Save))) {
            if (mListStyle == PortfolioView2.ListStyle.SEARCH) {
                return;
            }
            if (mDisplayMode == PortfolioView2.DisplayMode.ADD_PORTFOLIO) {
                List<Pair2<SymbolTree, SelectState>> groupCategories = mGroupAdapter.getCache().getGroupStateList();
                // Each group the user selected gets the pending symbol ids written into it and is
                // marked modified. The cache is flagged as changed, so hasChanges below leads to
                // a save.
                for (int i = 0; i < groupCategories.size(); i++) {
                    if (groupCategories.get(i).second == SelectState.STATE_SELECT) {
                        mGroupAdapter.getCache().setCacheChanged(true);
                        SymbolTree symbolTree = mGroupAdapter.getCache().getLocalCache().get(i);
                        symbolTree.markModified();
                        PortfolioUtils.setSymbolIds(symbolTree, mAddPortfolioSymbolIDList);
                    }
                }
            }

            // Either saves and waits for the result to close the page, or closes at once when
            // nothing changed. Selection and the match-report listener are dropped in both cases,
            // before any save result arrives.
            if (mGroupAdapter.getCache().hasChanges()) {
                mIsWaitResultForClosePortfolioView = true;
                savePortfolio();
            } else {
                mPresenter.closeAddPortfolio();
            }
            mGroupAdapter.clearAddGroupSelection();
            MatchReportCallbacks.removeListener(this);
        }
    }

    /**
     * Group types are renumbered before the tree to send is built from copies of the groups.
     * The sent copies therefore carry the types of the current order.
     */
    protected void savePortfolio() {
        updateItemIndexes();
        SymbolTree tree = buildPortfolioFromGroups();
        logger.info("EditPortfolio => save portfolio: {}", joinSymbolNames(tree).toString());
        // The presenter gets the copied tree. The network status view stays visible until
        // onPortfolioSaved or onPortfolioSaveFailed hides it.
        mPresenter.saveSymbolListItem(tree);
        mIsSendSavePortfolio = true;
        mNetworkStatusView.setVisibility(View.VISIBLE);
        // Change flags are cleared in onPortfolioSaved, when the save succeeds. A failed
        // save therefore keeps the pending-changes marker.
        if (mDisplayMode == PortfolioView2.DisplayMode.ADD_PORTFOLIO) {
            // In add mode the success toast appears as soon as the request is sent, before any
            // result.
            showAddSuccessToast();
        }
    }

    /**
     * Numbers the groups from 1 in list order: three groups get 1, 2 and 3. A null cache list is
     * skipped.
     */
    protected void updateItemIndexes() {
        List<SymbolTree> localCache = mGroupAdapter.getCache().getLocalCache();
        int type = 1;
        if (localCache != null) {
            for (SymbolTree group : localCache) {
                group.setSortIndex(type); // 依順序置入type編號
                type++;
            }
        }
    }

    private void showUpdateSuccessToast() {
        ToastHelper.show(getContext(), getContext().getResources().getString(
                AppResources.StringRes.string_edit_portfolio_update_success), 2000);
    }

    private void showAddSuccessToast() {
        ToastHelper.show(getContext(), getContext().getResources().getString(
                AppResources.StringRes.string_edit_portfolio_add_success), 2000);
    }

    @Override
    public void onPortfolioSaved() {
        // Results arriving while no save from this view is pending are ignored.
        if (!mIsSendSavePortfolio) {
            return;
        }
        mNetworkStatusView.setVisibility(View.INVISIBLE);
        mIsSendSavePortfolio = false;
        mGroupAdapter.getCache().clearChangeFlags();
        // The page closes first, and the update toast follows 500 ms later. Otherwise the view
        // returns to the group list, which stays open for further edits.
        if (mIsChooseGroup || mIsWaitResultForClosePortfolioView) {
            mIsWaitResultForClosePortfolioView = false;
            mPresenter.closeAddPortfolio();
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    showUpdateSuccessToast();
                }
            }, 500);
        } else {
            setListStyle(PortfolioView2.ListStyle.GROUP);
        }
    }

    @Override
    public void onPortfolioSaveFailed() {
        // Hides the status view and drops any close-after-save intent; the cache keeps its change
        // flags, so a later save still sends the edits.
        mNetworkStatusView.setVisibility(View.INVISIBLE);
        mIsWaitResultForClosePortfolioView = false;
        mIsSendSavePortfolio = false;
    }

    @Override
    public void refreshGroupList() {
        final EditTextDialog dialog = new EditTextDialog(getContext());
        dialog.setTitle(StringRes.string_POR_AddPortfolioGroup);
        final String defaultGroupName = mUITheme.getUIText(StringRes.string_POR_Portfolio) + "1";
        String currentGroupName = defaultGroupName;
        for (int i = 1; true; i++) {
            if (!com.garnebex.djcoreapp.mode.portfolio.PortfolioUtils.containsName(mGroupAdapter.getCache().getLocalCache(), currentGroupName)) {
                break;
            } else {
                currentGroupName = mUITheme.getUIText(StringRes.string_POR_Portfolio) + i;
            }
        }
        dialog.setInputText(currentGroupName);
        // Places the cursor after the prefilled name.
        dialog.getEditText().setSelection(currentGroupName.length());
        dialog.setMainAction(StringRes.string_UIT_Confirm, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // On success the keyboard is hidden. Edit mode then opens the item list for
                // position 0 with search allowed on an empty group; add mode enables Save if the
                // cache reports changes. A rejected name keeps the dialog open.
                if (addGroup(dialog.getInputText())) {
                    if (mIsKeyboardShown) {
                        toggleKeyboard(false);
                    }
                    if (mDisplayMode == PortfolioView2.DisplayMode.EDIT_PORTFOLIO) {
                        mCurrentSelectedPos = 0;
                        mEnableShowSearchIfPortfolioItemEmpty = true;
                        setListStyle(PortfolioView2.ListStyle.ITEM);
                        mEnableShowSearchIfPortfolioItemEmpty = false;
                    } else {
                        if (mDisplayMode == PortfolioView2.DisplayMode.ADD_PORTFOLIO) {
                            if (mGroupAdapter.getCache().hasChanges()) {
                                mPortfolioEditButton.setEnabled(true);
                            }
                        }
                    }
                } else {
                    dialog.setDismissOnMainAction(false);
                }

            }
        });
        dialog.setSubAction(StringRes.string_UIT_Cancel, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsKeyboardShown) {
                    toggleKeyboard(false);
                }
            }
        });
        dialog.show();
        // Requests the keyboard 100 ms after the dialog is shown, unless it is already tracked as
        // shown.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mIsKeyboardShown) {
                    toggleKeyboard(true);
                }
            }
        }, 100);
    }

    /**
     * Checks the trimmed name in this order: empty, invalid, then duplicate. Each failure shows a
     * message and returns false. A new group gets a random UUID id and the SymbolList kind, and is
     * inserted at 0 when drag is enabled, otherwise at the end.
     */
    private boolean addGroup(String name) {
        String newGroupName = com.garnebex.djcoreapp.mode.portfolio.PortfolioUtils.trimString(name);
        int index = 0;
        if (newGroupName == null || newGroupName.equals("")) {
            MessageBoxFactory.showMessage(getContext(), mUITheme.getUIText(StringRes.string_POR_ERR_GroupNameEmpty), true);
            return false;
        } else if (!com.garnebex.djcoreapp.mode.portfolio.PortfolioUtils.isValidName(newGroupName)) {
            MessageBoxFactory.showMessage(getContext(), mUITheme.getUIText(StringRes.string_POR_ERR_GroupInvalidString), true);
            return false;
        }
        if (com.garnebex.djcoreapp.mode.portfolio.PortfolioUtils.containsName(mGroupAdapter.getCache().getLocalCache(), newGroupName)) {
            MessageBoxFactory.showMessage(getContext(), mUITheme.getUIText(StringRes.string_POR_ERR_GroupDuplicated), true);
            return false;
        }
        String groupID = generateUuid(); // 創一個自選清單編號做為 groupID
        GroupInfo groupInfo = new GroupInfo(groupID, newGroupName);
        groupInfo.setFlag("0");
        DefaultSymbolGroup group = new DefaultSymbolGroup(groupInfo);
        group.Type = SymbolTree.NodeKind.SymbolList;
        if (!mIsEnableDrag) {
            index = mGroupAdapter.getCache().getLocalCache().size();
        }
        mGroupAdapter.getCache().insertLocalItem(index, group);
        // In add mode the new group's state is inserted at the same index, already selected, so
        // the pending symbols go into it on save.
        if (mDisplayMode == PortfolioView2.DisplayMode.ADD_PORTFOLIO) {
            Pair2<SymbolTree, SelectState> catchItem = new Pair2<SymbolTree, SelectState>(group, SelectState.STATE_SELECT);
            mGroupAdapter.getCache().insertGroupState(index, catchItem);
        }
        mGroupAdapter.notifyDataSetChanged();
        return true;
    }


    /**
     * Returns before showing anything when no group exists at the selected position.
     */
    private void showEditGroupNameDialog() {
        final EditTextDialog dialog = new EditTextDialog(getContext());
        dialog.setTitle(StringRes.string_edit_portfolio_edit_group_name);
        SymbolTree symbolGroup = getCurrentSelectedSymbolGroup();
        if (symbolGroup == null) {
            return;
        }
        final String currentGroupName = symbolGroup.getTitle();
        dialog.setInputText(currentGroupName);
        int cursorLocation = currentGroupName.length();
        dialog.getEditText().setSelection(cursorLocation);
        dialog.setMainAction(StringRes.string_UIT_Confirm, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A name identical to the current one, or differing only in letter case, skips
                // renameGroup's checks and is applied directly. Any other name must pass
                // renameGroup, or the dialog stays open.
                boolean isCaseOnlyChange = currentGroupName.equalsIgnoreCase(dialog.getInputText());
                if (isCaseOnlyChange) {
                    mPortfolioItemView.updateTitle(dialog.getInputText());
                }
                if (isCaseOnlyChange || renameGroup(dialog.getInputText())) {
                    if (mIsKeyboardShown) {
                        toggleKeyboard(false);
                        logger.debug("handleSoftKeyboardShowHide");
                    }
                } else {
                    dialog.setDismissOnMainAction(false);
                }
            }
        });
        dialog.setSubAction(StringRes.string_UIT_Cancel, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsKeyboardShown) {
                    toggleKeyboard(false);
                }
            }
        });
        dialog.show();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mIsKeyboardShown) {
                    toggleKeyboard(true);
                }
            }
        }, 100);
    }

    /**
     * Runs the same three checks as addGroup. On success it only updates the title shown by the
     * item view; this method does not modify the cache.
     */
    private boolean renameGroup(String name) {
        String newGroupName = com.garnebex.djcoreapp.mode.portfolio.PortfolioUtils.trimString(name);
        if (newGroupName == null || newGroupName.equals("")) {
            MessageBoxFactory.showMessage(getContext(), mUITheme.getUIText(StringRes.string_POR_ERR_GroupNameEmpty), true);
            return false;
        } else if (!com.garnebex.djcoreapp.mode.portfolio.PortfolioUtils.isValidName(newGroupName)) {
            MessageBoxFactory.showMessage(getContext(), mUITheme.getUIText(StringRes.string_POR_ERR_GroupInvalidString), true);
            return false;
        }
        if (com.garnebex.djcoreapp.mode.portfolio.PortfolioUtils.containsName(mGroupAdapter.getCache().getLocalCache(), newGroupName)) {
            MessageBoxFactory.showMessage(getContext(), mUITheme.getUIText(StringRes.string_POR_ERR_GroupDuplicated), true);
            return false;
        }
        if (mGroupAdapter.getCache().getLocalCache() != null) {
            mPortfolioItemView.updateTitle(newGroupName);
        }
        return true;
    }


    //組出要儲存的自選清單
    private SymbolTree buildPortfolioFromGroups() {
        // Builds a fresh root, adds a copy of each cached group, then numbers the children once
        // all of them are attached.
        SymbolTree portfolio = new DefaultSymbolGroup();
        List<SymbolTree> pbcTree = this.mGroupAdapter.getCache().getLocalCache();
        // The new root is marked modified only when the cache is marked as changed. Each group is
        // copied, so changes made to the cache afterwards do not reach the tree being saved.
        if (this.mGroupAdapter.getCache().isCacheChanged()) {
            portfolio.markModified();
        }
        if (pbcTree != null) {
            for (SymbolTree group : pbcTree) {
                portfolio.addChild((DefaultSymbolGroup) group.copy());
            }
        }
        portfolio.numberChildren();
        return portfolio;
    }

    @Override
    public void setSymbolListItem(SymbolTree tree) {
        // Skips incoming data while the user is editing. Because && binds tighter than ||, this is
        // true for GROUP style in EDIT mode after the first delivery, or for ITEM style in EDIT
        // mode at any time. Example: on the first call, GROUP+EDIT proceeds, but ITEM+EDIT still
        // returns.
        if (!forceUpdate && mListStyle == PortfolioView2.ListStyle.GROUP && mGroupListMode == PortfolioView2.GroupListMode.EDIT
                || mListStyle == PortfolioView2.ListStyle.ITEM && mItemListMode == PortfolioView2.GroupListMode.EDIT) {
            return;
        }
        logger.info("EditPortfolio => onPortfolioDataReady: {}", joinSymbolNames(tree).toString());
        // The cache is emptied before being refilled with the tree's children, so nothing stale
        // remains.
        mGroupAdapter.getCache().clear();
        mGroupAdapter.getCache().setLocalCache(getSymbolList(tree));

        if (mDisplayMode == PortfolioView2.DisplayMode.ADD_PORTFOLIO) {  // 若是表示從加入自選來的
            mPortfolioGroupListView.setDragEnabled(false);
        } else {  // 若是表示從自選清單編輯來的
            mPortfolioGroupListView.setDragEnabled(true);
            mGroupAdapter.setEnableDrag(mIsEnableDrag);
        }
        // 是否有出現在自選清單
        if (mDisplayMode == PortfolioView2.DisplayMode.ADD_PORTFOLIO) {
            // In add mode, each group gets state NONE if it already holds a pending symbol,
            // otherwise STATE_NO_SELECT. The change flag is then reset so these initial states do
            // not count as edits.
            for (int i = 0; i < mGroupAdapter.getCount(); i++) {
                SymbolTree itemPfGroup = mGroupAdapter.getCache().getLocalCache().get(i);
                if (itemPfGroup != null) {
                    Pair2<SymbolTree, SelectState> catchItem;
                    if (containsAddSymbol(itemPfGroup)) {
                        catchItem = new Pair2<SymbolTree, SelectState>(itemPfGroup, SelectState.NONE);
                    } else {
                        catchItem = new Pair2<SymbolTree, SelectState>(itemPfGroup, SelectState.STATE_NO_SELECT);
                    }
                    mGroupAdapter.getCache().insertGroupState(i, catchItem);
                    mGroupAdapter.getCache().setCacheChanged(false);
                }
            }
        }
        refreshListView(PortfolioView2.ListStyle.GROUP);
        // While disconnected, the progress bar stays over the list even after data arrives.
        if (mIsDisconnect) {// 斷線中則顯示進度條
            setRefreshProgressVisible(true);
        } else {
            setRefreshProgressVisible(false);
        }
        forceUpdate = false;

    }

    /**
     * Joins the titles of the tree's direct children for logging, each followed by a comma. A null
     * tree gives an empty builder.
     */
    private StringBuilder joinSymbolNames(SymbolTree tree) {
        StringBuilder sb = new StringBuilder();
        if (tree != null) {
            for (SymbolTree child : tree.getChildren()) {
                if (child != null) {
                    sb.append(child.getTitle());
                    sb.append(",");
                }
            }
        }
        return sb;
    }

    @Override
    public void scrollToPosition(int position) {
        // The flag is set even for a negative position. Otherwise the tap on the row at that
        // position is simulated, which opens or toggles it as onItemClick would.
        mIsChooseGroup = true;
        if (position >= 0) {
            onItemClick(mPortfolioGroupListView, ViewUtils.getRowView(mPortfolioGroupListView, mGroupAdapter, position), position, position);
        }
    }

    @Override
    public void setSymbolIDsToAdd(List<String> symbolIdList) {
        // Clears and refills rather than replacing, so the adapter and item view keep working with
        // the same list object.
        mAddPortfolioSymbolIDList.clear();
        if (symbolIdList != null && symbolIdList.size() > 0) {
            mAddPortfolioSymbolIDList.addAll(symbolIdList);
        }
    }

    @Override
    public void setEditPortfolioList(String groupID) {
        mEditPortfolioList = groupID;
    }

    /**
     * Checked only when at most one symbol is pending. It looks for a pair whose second element is
     * the empty string and whose first is that pending id. With two or more pending ids it returns
     * false.
     */
    private boolean containsAddSymbol(SymbolTree tree) {
        if (mAddPortfolioSymbolIDList != null && mAddPortfolioSymbolIDList.size() <= 1) {
            List<Pair2<String, String>> pairs = tree.getPairs();
            for (Pair2<String, String> pair : pairs) {
                if (pair.second.equals("") && mAddPortfolioSymbolIDList.contains(pair.first)) {
                    return true;
                }
            }
        }
        return false;
    }

    private List<SymbolTree> getSymbolList(SymbolTree tree) {
        // Every load of data through here turns drag on, which also moves where addGroup inserts
        // new groups.
        mIsEnableDrag = true;
        if (tree != null) {
            return tree.getChildren();
        }
        return null;
    }

    /**
     * GROUP sets the title by display mode, hides the item view and puts the group list into edit
     * state. ITEM shows the item view only once a group has been selected; otherwise only the
     * style is recorded.
     */
    private void setListStyle(PortfolioView2.ListStyle listStyle) {
        mListStyle = listStyle;
        if (listStyle == PortfolioView2.ListStyle.GROUP) {
            if (mDisplayMode == PortfolioView2.DisplayMode.EDIT_PORTFOLIO) {
                mPortfolioTitle.setText(getContext().getResources().getString(AppResources.StringRes.string_edit_portfolio_edit_group_title));
            } else {
                if (mDisplayMode == PortfolioView2.DisplayMode.ADD_PORTFOLIO) {
                    mPortfolioTitle.setText(getContext().getResources().getString(AppResources.StringRes.string_edit_portfolio_add_group_name));
                }
            }
            mPortfolioItemView.setVisibility(INVISIBLE);
            refreshGroupView();
        } else if (listStyle == PortfolioView2.ListStyle.ITEM) {
            if (mCurrentSelectedPos != -1) { // 若使用者曾按過
                showItemView();
            }
        }
    }

    private void refreshGroupView() {
        // The group list is put into edit state every time it is shown.
        enterEditMode();
        refreshListView(PortfolioView2.ListStyle.GROUP);
    }

    @Override
    public void showAddPortfolio() {
        // Only records the style. The next refreshView applies it, unless that refresh is in add
        // mode, which forces GROUP.
        mListStyle = PortfolioView2.ListStyle.ITEM;
    }

    @Override
    public void showEditPortfolio() {
        if (mPortfolioItemView != null) {
            // Passes the presenter's user portfolio list to the item view.
            mPortfolioItemView.addSymbols(mPresenter.getUserPortfolioList());
        }
    }

    /**
     * Sets the captions that make the next Edit tap call enterEditMode. The group list shows
     * Close, hides the add row and disables drag; the item list shows Back.
     */
    private void handleNonEditMode() {
        logger.debug(TAG + " handleNonEditMode");
        // EditBtn
        mPortfolioEditButton.setText(mUITheme.getUIText(StringRes.string_UIT_Edit));
        // Close Or Back
        if (mListStyle == PortfolioView2.ListStyle.GROUP) {
            mPortfolioCancelButton.setText(mUITheme.getUIText(StringRes.string_UIT_Close));
            mAddPortfolioGroupRow.setVisibility(GONE);
            setGroupListMode(PortfolioView2.GroupListMode.NON_EDIT);
            mPortfolioGroupListView.setDragEnabled(false);
        } else if (mListStyle == PortfolioView2.ListStyle.ITEM) {
            mPortfolioCancelButton.setText(mUITheme.getUIText(StringRes.string_UIT_Back));
            setItemListMode(PortfolioView2.GroupListMode.NON_EDIT);
        }
    }

    private void showItemView() {
        enterEditMode();
        refreshListView(PortfolioView2.ListStyle.ITEM);
        mPortfolioItemView.setVisibility(VISIBLE);
    }

    /**
     * Registers for match reports, and the cancel, save and leave paths unregister again. On the
     * group list it shows the add row and turns on drag only outside add mode.
     */
    private void enterEditMode() {
        MatchReportCallbacks.addListener(this);
        // EditBtn
        mPortfolioEditButton.setText(mUITheme.getUIText(StringRes.string_UIT_Save));
        // Close Or Back
        mPortfolioCancelButton.setText(mUITheme.getUIText(StringRes.string_UIT_Cancel));
        if (mListStyle == PortfolioView2.ListStyle.GROUP) {
            mAddPortfolioGroupRow.setVisibility(VISIBLE);
            setGroupListMode(PortfolioView2.GroupListMode.EDIT);
            if (mDisplayMode == PortfolioView2.DisplayMode.ADD_PORTFOLIO) {
                mPortfolioGroupListView.setDragEnabled(false);
            } else {
                mPortfolioGroupListView.setDragEnabled(true);
            }
        } else if (mListStyle == PortfolioView2.ListStyle.ITEM) {
            setItemListMode(PortfolioView2.GroupListMode.EDIT);
        }
    }

    @Override
    public void closePage() {
        handleCancelOrBack(mPortfolioCancelButton);
        mNetworkStatusView.setVisibility(INVISIBLE);
        mIsSendSavePortfolio = false;
    }

    /**
     * Cancel on the group list clears the selection and closes the page; in SEARCH it returns to
     * ITEM; on the item list it only unregisters the listener. Back goes from ITEM to GROUP, and
     * Close in GROUP closes the page.
     */
    private void handleCancelOrBack(TextView button) {
        if (button.getText().equals(mUITheme.getUIText(StringRes.string_UIT_Cancel))) {
            MatchReportCallbacks.removeListener(this);// 移除prompt
            if (mListStyle == PortfolioView2.ListStyle.GROUP) {
                mGroupAdapter.clearAddGroupSelection();
                mPresenter.closeAddPortfolio();
            } else if (mListStyle == PortfolioView2.ListStyle.SEARCH) {
                setListStyle(PortfolioView2.ListStyle.ITEM);
            }
        } else if (button.getText().equals(mUITheme.getUIText(StringRes.string_UIT_Back))) {
            if (mListStyle == PortfolioView2.ListStyle.ITEM) {
                setListStyle(PortfolioView2.ListStyle.GROUP);
            }
        } else if (button.getText().equals(mUITheme.getUIText(StringRes.string_UIT_Close))) {
            if (mListStyle == PortfolioView2.ListStyle.GROUP) {
                mPresenter.closeAddPortfolio();
            }
        }
        mHasDisconnect = false;
    }

    private void setGroupListMode(PortfolioView2.GroupListMode viewMode) {
        mGroupListMode = viewMode;
        // Keeps the adapter's mode in step with the field; it requires the adapter created by
        // refreshView.
        mGroupAdapter.setPortfolioMode(viewMode);
    }

    private void setItemListMode(PortfolioView2.GroupListMode viewMode) {
        mItemListMode = viewMode;
    }

    /**
     * GROUP only notifies the adapter. ITEM rebinds the selected group with the current item mode,
     * display mode, pending ids and search flag. GROUP with no adapter does nothing.
     */
    private void refreshListView(PortfolioView2.ListStyle listStyle) {
        if (listStyle.equals(PortfolioView2.ListStyle.GROUP)) {
            if (mGroupAdapter != null) {
                mGroupAdapter.notifyDataSetChanged();
                return;
            }
        }
        if (listStyle == PortfolioView2.ListStyle.ITEM) {
            if (mPortfolioItemView != null) {
                SymbolTree group = getCurrentSelectedSymbolGroup();
                if (group != null) {
                    mPortfolioItemView.setCurrentSymbolGroupIndex(mCurrentSelectedPos);
                    mPortfolioItemView.bindPortfolio(group, mItemListMode, mDisplayMode, mAddPortfolioSymbolIDList, mEnableShowSearchIfPortfolioItemEmpty);
                }
            }
        }
    }

    /**
     * Returns null when the position lies past the end of the cache list.
     */
    private SymbolTree getCurrentSelectedSymbolGroup() {
        List<SymbolTree> localGroup = mGroupAdapter.getCache().getLocalCache();
        if (mCurrentSelectedPos < localGroup.size()) {
            return localGroup.get(mCurrentSelectedPos);
        }
        return null;
    }

    /**
     * Make the progress bar visible/gone
     **/
    public void setRefreshProgressVisible(boolean visible) {
        // Showing detaches the progress layout from any parent and adds it as this view's last
        // child, so the FrameLayout draws it on top. Hiding detaches it.
        if (visible) {
            if (mRefreshProgress.getParent() != null) {
                ((ViewGroup) mRefreshProgress.getParent()).removeView(mRefreshProgress);
                addView(mRefreshProgress);
            } else {
                addView(mRefreshProgress);
            }
        } else {
            if (mRefreshProgress.getParent() != null) {
                ((ViewGroup) mRefreshProgress.getParent()).removeView(mRefreshProgress);
                removeView(mRefreshProgress);
            }
        }
    }

    @Override
    public PortfolioView2.DisplayMode getDisplayMode() {
        return mDisplayMode;
    }

    @Override
    public void onMatchReportNotificationClick(PushMsgType type) {
        // Tapping a match report notification is treated like a back press through the presenter.
        mPresenter.handleBackPressed();
    }

    @Override
    public void showResponse(Object object) {
        // Forwards the response object to the item view, if present.
        if (mPortfolioItemView != null) {
            mPortfolioItemView.updateFromPair(object);
        }
    }

    private String generateUuid() {
        // A random UUID string serves as the id of each newly created group.
        UUID uuid = UUID.randomUUID();
        return uuid.toString();
    }

    @Override
    public boolean isSearchMode() {
        // In ITEM style it discards item edits, returns to the group list and reports true.
        // Otherwise it clears the group selection, unregisters from match reports and reports
        // false.
        if (mListStyle == PortfolioView2.ListStyle.ITEM) {
            returnToGroupList();
            return true;
        } else {
            mGroupAdapter.clearAddGroupSelection();
            MatchReportCallbacks.removeListener(this);// 移除prompt
            return false;
        }
    }

    @Override
    public boolean onMatchReportShowLeaveDialog() {
        // Returns true unconditionally.
        return true;
    }
}
