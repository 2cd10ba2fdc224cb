/*
 * Provides the portfolio screen used both to edit the user's portfolio groups and to add symbols
 * into chosen groups. It shows a drag-sortable group list and a per-group item view, and switches
 * between group, item and search list styles and between edit and non-edit modes. The presenter
 * pushes the saved tree through setSymbolListItem into the adapter's PortfolioLocalCache.
 * Renaming, adding or selecting groups changes only that cache. Complete builds a new tree from
 * the cache and hands it to the presenter, and a status view stays attached until onPortfolioSaved
 * or onPortfolioSaveFailed arrives. The group adapter exists only after refreshView, so
 * refreshView and setPresenter must run before any other call that touches the list.
 */
package com.garnebex.djcoreapp.mode.portfolio;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Build;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.garnebex.djcore.data.model.DefaultSymbolGroup;
import com.garnebex.djcore.data.model.GroupInfo;
import com.garnebex.djcore.data.model.SymbolTree;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.portfolio.PortfolioGroupAdapter;
import com.garnebex.djcoreapp.controller.portfolio.PortfolioItemView;
import com.garnebex.djcoreapp.controller.portfolio.PortfolioItemView.ItemViewListener;
import com.garnebex.djcoreapp.controller.portfolio.PortfolioLocalCache;
import com.garnebex.djcoreapp.controller.portfolio.PortfolioNetworkStatusDialog;
import com.garnebex.djcoreapp.controller.portfolio.PortfolioUtils;
import com.garnebex.djcoreapp.controller.portfolio.PortfolioView2.DisplayMode;
import com.garnebex.djcoreapp.controller.portfolio.PortfolioView2.GroupListMode;
import com.garnebex.djcoreapp.controller.portfolio.PortfolioView2.ListStyle;
import com.garnebex.djcoreapp.controller.portfolio.SelectState;
import com.garnebex.djcoreview.view.touchlist.DragSortListView;
import com.garnebex.djcoreview.widget.button.XButton;
import com.garnebex.djcoreview.widget.clearable.edittext.ClearableEditText;
import com.garnebex.djcoreview.widget.dialog.DialogTracker;
import com.garnebex.djcoreview.widget.imageview.XImageView;
import com.garnebex.djcoreview.widget.messagebox.MessageBox.MessageBoxFactory;
import com.garnebex.djcoreview.widget.text.FieldTextView;
import com.garnebex.djcoreview.widget.text.UIFontTextView;
import com.garnebex.djcoretrade.callback.MatchReportCallbacks;
import com.garnebex.djcoretrade.callback.MatchReportCallbacks.MatchReportListener;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 【檔案】 EditPortfolioView.java <BR>
 * 【功能】 自選(編輯)首頁<BR>
 * 【功能描述】 顯示自選清單
 *			                       <BR>
 * <BR>
 *
 */
public class EditPortfolioView extends RelativeLayout implements View.OnClickListener, AdapterView.OnItemClickListener,  PortfolioContract.PortfolioViewContract, MatchReportListener {
    private final static Logger logger = LoggerFactory.getLogger(EditPortfolioView.class);
    private ThemeManager mUITheme = ThemeManager.getInstance();
    private final String TAG = getClass().getSimpleName();
    protected static final int BACKGROUND_COLOR_KEY = AppResources.ColorRes.color_GEN_Portfolio;
    protected static final int TITLE_TEXT_COLOR = AppResources.ColorRes.color_GEN_PortfolioClearableEditTextBG;
    protected LayoutInflater mInflater = null;
    protected ViewGroup mContentView = null;
    protected PortfolioNetworkStatusDialog mNetworkStatusView = null;
    protected static final ListStyle DEFAULT_PORTFOLIO_STYLE = ListStyle.GROUP;
    protected static final DisplayMode DEFAULT_PORTFOLIO_DISPLAY_MODE = DisplayMode.EDIT_PORTFOLIO;
    protected static final GroupListMode DEFAULT_PORTFOLIO_GROUP_LIST_MODE = GroupListMode.NON_EDIT;
    protected static final GroupListMode DEFAULT_PORTFOLIO_ITEM_LIST_MODE = GroupListMode.EDIT;
    /**
     * Regex character class: a group name containing any one of backslash, slash, colon, asterisk,
     * question mark, double quote, angle brackets, pipe, apostrophe or ampersand fails
     * isValidGroupName.
     */
    protected static final String INVALID_STRING = "[\\\\/:*?\"<>|'&]";
    protected static final int DEFAULT_FONT_INDEX = 0;
    protected ListStyle mListStyle;
    protected InputMethodManager mInputMethodManager = null;
    protected DisplayMode mDisplayMode;
    /**
     * The same list object is handed to the group adapter and the item view, and setSymbolIDsToAdd
     * refills it in place instead of replacing it, so those holders keep the same reference.
     */
    private List<String> mAddPortfolioSymbolIDList = new ArrayList<>();
    protected GroupListMode mGroupListMode;
    protected GroupListMode mItemListMode;
    protected int mFontIndex = DEFAULT_FONT_INDEX;
    /**
     * Written by the global layout listener through updateKeyboardState and by toggleKeyboard, and
     * read before each hide or show request so the keyboard is not toggled into the wrong state.
     */
    protected boolean mIsKeyboardShown = false;
    /**
     * Only reset in onCancelClicked; nothing in this class sets it.
     */
    protected boolean mHasDisconnect = false;
    /**
     * Read by setSymbolListItem to keep the refresh spinner visible after data arrives.
     */
    protected boolean mIsDisconnect = false;
    /**
     * Set when a save request goes out and cleared when the status view is removed by the save
     * result or by closePage.
     */
    protected boolean mIsSendSavePortfolio = false;
    /**
     * True until the first setSymbolListItem, so the first push loads even while the group list is
     * in edit mode; later pushes are skipped during group editing.
     */
    protected boolean forceUpdate = true;
    /**
     * Set to true by every getGroupItems call; submitNewGroup puts a new group at index 0 when it
     * is true and at the end of the list otherwise.
     */
    protected boolean mIsEnableDrag;
    protected PortfolioGroupAdapter mGroupAdapter = null;
    protected UIFontTextView mPortfolioTitle = null;
    protected XButton mPortfolioCancelButton = null;
    protected XButton mPortfolioEditButton = null;
    protected ViewGroup mPortfolioGroupView = null;
    protected ClearableEditText mEditPortfolioGroupEditText = null;
    protected ViewGroup mAddPortfolioGroupRow = null;
    protected UIFontTextView mAddPortfolioGroupRowString = null;
    protected ClearableEditText mAddPortfolioGroupEditText = null;
    protected PortfolioItemView mPortfolioItemView;
    protected DragSortListView mPortfolioGroupListView = null;
    protected RelativeLayout mRefreshProgress = null;
    protected ViewGroup mProcessingView = null;
    protected PortfolioContract.PortfolioPresenter mPresenter;
    /**
     * Index of the clicked group, -1 until the first click; switchListStyle refuses to open the
     * item view while it is -1.
     */
    protected int mCurrentSelectedPos = -1;
    /**
     * Set by scrollToPosition; when true, finishing, cancelling or saving from the item view
     * closes the add page through the presenter instead of returning to the group list.
     */
    protected boolean mIsChooseGroup = false;
    /**
     * Created by the first refreshView and reused afterwards, so groups and selection states
     * survive later refreshView calls that rebuild the adapter.
     */
    protected PortfolioLocalCache mTempCache = null;
    // one instance, so that onHidden removes the listener added in onVisible
    private final ViewTreeObserver.OnGlobalLayoutListener mKeyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            updateKeyboardState();
        }
    };


    public EditPortfolioView(Context context) {
        this(context, null);
    }

    /**
     * Valid only after construction, because initViews assigns mPortfolioTitle.
     */
    public void setTitleTextColor(int color) {
        mPortfolioTitle.setTextColor(color);
    }

    public EditPortfolioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TypedArray a = context.obtainStyledAttributes(attrs, AppResources.Styleable.PortfolioView);
        // The font index defaults to 0 when the attribute is absent; refreshView passes it to the
        // group adapter and the item view.
        mFontIndex = a.getInteger(AppResources.Styleable.PortfolioView_fontIndex, DEFAULT_FONT_INDEX);
        a.recycle();
        // Defaults must be set before the views are wired, and initViews needs mInflater from the
        // line above.
        initDefaults();
        initViews();
    }

    public PortfolioItemView getPortfolioItemView() {
        return mPortfolioItemView;
    }

    @Override
    public void setPresenter(PortfolioContract.PortfolioPresenter presenter) {
        mPresenter = presenter;
    }

    private void initDefaults() {
        mListStyle = DEFAULT_PORTFOLIO_STYLE;
        mDisplayMode = DEFAULT_PORTFOLIO_DISPLAY_MODE;
        mGroupListMode = DEFAULT_PORTFOLIO_GROUP_LIST_MODE;
        mItemListMode = DEFAULT_PORTFOLIO_ITEM_LIST_MODE;
        mInputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private void initViews() {

        // Inflated without a parent and then added with explicit params, so the layout's own root
        // params are not used.
        mContentView = (ViewGroup) mInflater.inflate(AppResources.LayoutRes.layout_portfolio_view, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The content height is the screen height less 4%; for a 2000 px screen bottomSpace is 80
        // and the content is 1920 px tall.
        int bottomSpace = (int)(getContext().getResources().getDisplayMetrics().heightPixels * 0.04);
        params.height = getContext().getResources().getDisplayMetrics().heightPixels - bottomSpace;
        addView(mContentView, params);
        ColorPair portfolioBgColorPair = mUITheme.getUiColor(BACKGROUND_COLOR_KEY);
        // The main view keeps its layout background when the theme has no colour for this key.
        if (portfolioBgColorPair != null) {
            ViewGroup portfolioMainView = (ViewGroup) mContentView.findViewById(AppResources.IdRes.id_portfolio_main_view);
            portfolioMainView.setBackgroundColor(portfolioBgColorPair.background);
        }
        mPortfolioTitle = (UIFontTextView) mContentView.findViewById(AppResources.IdRes.id_portfolio_title);
        // The title colour is taken from the background slot of the TITLE_TEXT_COLOR pair.
        mPortfolioTitle.setTextColor(mUITheme.getUiColor(TITLE_TEXT_COLOR).background);
        mPortfolioCancelButton = (XButton) mContentView.findViewById(AppResources.IdRes.id_portfolio_cancel_button);
        mPortfolioEditButton = (XButton) mContentView.findViewById(AppResources.IdRes.id_portfolio_edit_button);
        mPortfolioGroupView = (ViewGroup) mContentView.findViewById(AppResources.IdRes.id_portfolio_list_table_view);
        mAddPortfolioGroupRow = (ViewGroup) mContentView.findViewById(AppResources.IdRes.id_add_portfolio_group_row);
        mAddPortfolioGroupRowString = (UIFontTextView) mContentView.findViewById(AppResources.IdRes.id_add_portfolio_group_row_string);
        ViewGroup addGroupRowDivider = (ViewGroup) mContentView.findViewById(AppResources.IdRes.id_add_portfolio_group_row_bottom_divider);
        addGroupRowDivider.setBackgroundColor(mUITheme.getUiColor(AppResources.ColorRes.color_GEN_AddPortfolioRowBottomDividerBG).background);
        mPortfolioGroupListView = (DragSortListView) mContentView.findViewById(AppResources.IdRes.id_portfolio_list_table);
        mPortfolioItemView = (PortfolioItemView) mContentView.findViewById(AppResources.IdRes.id_portfolio_item_view);
        ViewGroup addItemDivider = (ViewGroup) mContentView.findViewById(AppResources.IdRes.id_add_portfolio_item_row_bottom_divider);
        addItemDivider.setBackgroundColor(mUITheme.getUiColor(AppResources.ColorRes.color_GEN_AddPortfolioRowBottomDividerBG).background);

        mRefreshProgress = (RelativeLayout) mContentView.findViewById(AppResources.IdRes.id_portfolio_refresh_progress_layout);
        // Passing this as root with attachToRoot false gives RelativeLayout params without
        // attaching the view; onClick has no branch for its id, so a click on it does nothing.
        mProcessingView = (ViewGroup) mInflater.inflate(AppResources.LayoutRes.layout_portfolio_processing_view, this, false);
        ColorPair processingColorPair = mUITheme.getUiColor(AppResources.ColorRes.color_GEN_PortfolioProcessingViewBG);
        mProcessingView.setBackgroundColor(processingColorPair.background);

        // Placed below the header and attached only by savePortfolio, so the header stays visible
        // while a save is pending.
        mNetworkStatusView = new PortfolioNetworkStatusDialog(getContext());
        RelativeLayout.LayoutParams statusParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        statusParams.addRule(RelativeLayout.BELOW, AppResources.IdRes.id_portfolio_header);
        mNetworkStatusView.setLayoutParams(statusParams);

        mPortfolioCancelButton.setOnClickListener(this);
        mPortfolioEditButton.setOnClickListener(this);
        mAddPortfolioGroupRow.setOnClickListener(this);
        mPortfolioGroupListView.setOnItemClickListener(this);
        mProcessingView.setOnClickListener(this);
    }

    /**
     * Null passes through unchanged; callers check for null or empty after trimming.
     */
    private String trimText(String groupName) {
        if (groupName == null) return groupName;
        return groupName.trim();
    }

    @Override
    public void refreshView(DisplayMode mode, SymbolTree symbolList, boolean isShowOrderSearch) {
        logger.debug(TAG + " setDisplayMode: " + mode.toString());
        this.mDisplayMode = mode;
        boolean renewCache = false;
        // Only the first call creates the cache; renewCache marks that call for the initial group
        // switch and for leaving the spinner on.
        if (mTempCache == null) {
            mTempCache = new PortfolioLocalCache();
            renewCache = true;
        }
        DisplayMode test = DisplayMode.EDIT_PORTFOLIO;
        // In add mode the symbols being added are stored in the cache so the adapter can show them
        // against each group.
        if (mDisplayMode == DisplayMode.ADD_PORTFOLIO) {
            if (mAddPortfolioSymbolIDList == null) {
                mAddPortfolioSymbolIDList = new ArrayList<>();
            }
            mTempCache.setAddPortfolioItem(symbolList);
        }
        mGroupAdapter = new PortfolioGroupAdapter(getContext(), AppResources.LayoutRes.layout_portfolio_group_list_item, mTempCache, mDisplayMode,mGroupListMode, mFontIndex);
        mPortfolioGroupListView.setAdapter(mGroupAdapter);
        mGroupAdapter.setAddSymbolIdList(mAddPortfolioSymbolIDList);
        mPortfolioItemView.setFontIdex(mFontIndex);
        // onEdit with isAddPortfolioMode true writes the edited group back into the cache, then
        // either returns to the group list (add mode) or saves at once (edit mode); with false it
        // closes or goes back without saving.
        mPortfolioItemView.setPortfolioItemViewListener(new ItemViewListener() {
            @Override
            public void onEdit(SymbolTree addItem, int groupIndex, boolean isAddPortfolioMode) {
                if (isAddPortfolioMode) {
                    // An index past the cache's end skips the write instead of replacing a missing
                    // slot.
                    if (groupIndex < mGroupAdapter.getCache().getLocalCache().size()) {
                        mGroupAdapter.getCache().replaceLocalCache(groupIndex, addItem);
                    }

                    if(mDisplayMode == DisplayMode.ADD_PORTFOLIO){
                        setNonEditMode();
                        switchListStyle(ListStyle.GROUP);
                    }else{
                        savePortfolio();
                    }

                } else {
                    if(mIsChooseGroup){
                        mPresenter.closeAddPortfolio();
                    }else{
                        switchListStyle(ListStyle.GROUP);
                        MatchReportCallbacks.removeListener(EditPortfolioView.this);
                    }

                }
            }

            @Override
            public void onCancel() {
                resetToGroupList();
            }

            @Override
            public void onAdd(List<String> list) {
                mPresenter.openSymbolSearch(list);
            }
        });

        // Add mode always starts on the group list, whatever style was active before.
        if (mDisplayMode == DisplayMode.ADD_PORTFOLIO) {
            mListStyle = ListStyle.GROUP;
        }

        // Group style is redrawn only when the cache is new, while item style is rebuilt on every
        // call so the item view binds to the new adapter's data.
        if (mListStyle == ListStyle.GROUP) {
            if (renewCache) {
                switchListStyle(ListStyle.GROUP);
            }
        } else if (mListStyle == ListStyle.ITEM) {
            switchListStyle(ListStyle.ITEM);
        }

        // The spinner is attached and then removed again unless the cache is new, so on the first
        // call it stays up until setSymbolListItem hides it.
        setRefreshVisible(true);
        if(!renewCache){
            setRefreshVisible(false);
        }
    }

    /**
     * 返回群組列表
     */
    protected void resetToGroupList() {
        // When the add page was opened for a chosen group, the page closes; otherwise add mode
        // restores the saved selection state of the current row and edit mode reloads the groups
        // from the presenter's tree, dropping unsaved edits.
        if(mIsChooseGroup){
            mPresenter.closeAddPortfolio();
        }else{
            // Runs while mListStyle is still the old style, so it resets the item list buttons
            // before switchListStyle moves to the group list.
            setNonEditMode();
            if(mDisplayMode == DisplayMode.ADD_PORTFOLIO){
                mGroupAdapter.restoreItemState(mCurrentSelectedPos);
            }else if(mDisplayMode == DisplayMode.EDIT_PORTFOLIO){
                mGroupAdapter.getCache().setLocalCache(getGroupItems(mPresenter.getSymbolListItem()));
            }
            switchListStyle(ListStyle.GROUP);
        }
    }


    @Override
    public void onVisible() {
        // Registers the single listener instance so the keyboard state is measured on each layout
        // pass while visible.
        getViewTreeObserver().addOnGlobalLayoutListener(mKeyboardLayoutListener);
    }

    @Override
    public void onHidden() {
        // removeOnGlobalLayoutListener exists from API 16; older releases only have the
        // removeGlobalOnLayoutListener name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getViewTreeObserver().removeOnGlobalLayoutListener(mKeyboardLayoutListener);
        } else {
            getViewTreeObserver().removeGlobalOnLayoutListener(mKeyboardLayoutListener);
        }
    }

    /**
     * Compares the root view height with the visible window frame. For example, with a 1920 px
     * root, a 1000 px visible frame and 1920 heightPixels, the difference 920 is above 640, so the
     * keyboard is marked shown.
     */
    private void updateKeyboardState() {
        Rect r = new Rect();
        getWindowVisibleDisplayFrame(r);
        int screenHeight = getRootView().getHeight();
        int heightDifference = screenHeight - (r.bottom - r.top);
        // the keyboard counts as shown when it covers more than a third of the screen
        if (heightDifference > getContext().getResources().getDisplayMetrics().heightPixels / 3) {
            mIsKeyboardShown = true;
        } else if (heightDifference == 0) {
            mIsKeyboardShown = false;
        } else {
            mIsKeyboardShown = false;
        }
    }

    /**
     * Acts only when the requested state differs from the tracked one: it toggles the input
     * method, hides it from this window, and stores the requested state until the next measured
     * layout pass overwrites it.
     */
    public void toggleKeyboard(boolean isShown) {
        if (mIsKeyboardShown != isShown) {
            mInputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            mInputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
            mIsKeyboardShown = isShown;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is stored first because switchListStyle and refreshListView read it to find
        // the selected group.
        mCurrentSelectedPos = position;
        if (mDisplayMode == DisplayMode.ADD_PORTFOLIO) {
            // In add mode a click toggles the row's selection through its drag image and then
            // opens that group's items.
            mGroupAdapter.selectItem((XImageView) view.findViewById(AppResources.IdRes.id_item_drag_image), position);
            switchListStyle(ListStyle.ITEM);
        } else if (mGroupListMode == GroupListMode.NON_EDIT) {
            switchListStyle(ListStyle.ITEM);
        } else if (mGroupListMode == GroupListMode.EDIT) {
            // groups "1" and "2" cannot be renamed
            SymbolTree item = mGroupAdapter.getCache().getLocalCache().get(position);
            // A null group in the cache is ignored; get itself would throw for a position outside
            // the list.
            if (item == null) return;
            if (!item.getUrl().equals("1") && !item.getUrl().equals("2")) {
                showEditGroupDialog();
            }
        }
    }

    /**
     * Builds and shows the rename dialog for the selected group. The edit text starts with
     * TYPE_NULL and is switched to TYPE_CLASS_TEXT in the delayed step below, together with
     * opening the keyboard.
     */
    private void showEditGroupDialog() {
        ViewGroup view = (ViewGroup) mInflater.inflate(AppResources.LayoutRes.layout_portfolio_edit_group_view, null);
        FieldTextView title = (FieldTextView) view.findViewById(AppResources.IdRes.id_edit_portfolio_group_title);
        title.setField(new TextField(getContext().getResources().getString(AppResources.StringRes.string_portfolio_group_title)));

        FieldTextView subtitle = (FieldTextView) view.findViewById(AppResources.IdRes.id_edit_portfolio_group_subtitle);
        subtitle.setField(new TextField(getContext().getResources().getString(AppResources.StringRes.string_edit_portfolio_group_subtitle)));

        final XButton cancelBtn = (XButton) view.findViewById(AppResources.IdRes.id_edit_portfolio_group_cancel_btn);
        final XButton submitBtn = (XButton) view.findViewById(AppResources.IdRes.id_edit_portfolio_group_submit_btn);

        mEditPortfolioGroupEditText = (ClearableEditText) view.findViewById(AppResources.IdRes.id_edit_portfolio_group_edittext);
        mEditPortfolioGroupEditText.setInputType(InputType.TYPE_NULL);
        mEditPortfolioGroupEditText.setHint(getContext().getResources().getString(AppResources.StringRes.string_hint_portfolio_group));
        // Returns before any dialog is created when the stored position is past the end of the
        // cache.
        SymbolTree item = getCurrentSelectedSymbolGroup();
        if (item == null) return;
        final String currentGroupName = item.getTitle();
        if (currentGroupName != null) {
            mEditPortfolioGroupEditText.setText(currentGroupName);
        }
        // Puts the cursor after the current name; a null title gives length 0.
        int len = currentGroupName != null ? currentGroupName.length() : 0;
        mEditPortfolioGroupEditText.setSelection(len);
        final Dialog myDialog = new Dialog(getContext(), AppResources.FontIds.Dialog);
        myDialog.setContentView(view);
        // Outside touches do not close the dialog, so only the two buttons can end it.
        myDialog.setCanceledOnTouchOutside(false);

        // The button listeners are attached once the dialog is shown, and each one hides the
        // keyboard before dismissing.
        myDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                cancelBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mIsKeyboardShown) {
                            toggleKeyboard(false);
                            logger.debug("handleSoftKeyboardShowHide");
                        }
                        myDialog.dismiss();
                    }
                });
                submitBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A name that differs only in case closes without saving; for example
                        // "Tech" changed to "tech" matches with equalsIgnoreCase, so the group
                        // keeps "Tech".
                        if (currentGroupName.equalsIgnoreCase(mEditPortfolioGroupEditText.getT_ext())) {
                            if (mIsKeyboardShown) {
                                toggleKeyboard(false);
                                logger.debug("handleSoftKeyboardShowHide");
                            }
                            myDialog.dismiss();
                        } else {
                            // A failed validation keeps the dialog open so the user can correct
                            // the name.
                            if (saveEditedGroupName()) {
                                if (mIsKeyboardShown) {
                                    toggleKeyboard(false);
                                    logger.debug("handleSoftKeyboardShowHide");
                                }
                                myDialog.dismiss();
                            }
                        }
                    }
                });
            }
        });
        DialogTracker.show(myDialog, null);
        // The 100 ms delay lets the dialog reach the screen before the keyboard is requested and
        // the input type is enabled.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mIsKeyboardShown) {
                    toggleKeyboard(true);
                    mEditPortfolioGroupEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                }
            }
        }, 100);

    }

    /**
     * Validates the trimmed name in order: empty, forbidden characters, duplicate. Each failure
     * shows its own message and returns false. On success the group at mCurrentSelectedPos is
     * renamed and marked modified, and true is returned even when the cache has no list.
     */
    private boolean saveEditedGroupName() {
        String newName = trimText(mEditPortfolioGroupEditText.getT_ext());
        if (newName == null || newName.equals("")) {
            // groupName is Empty
            MessageBoxFactory.showMessage(getContext(), mUITheme.getUIText(AppResources.StringRes.string_POR_ERR_GroupNameEmpty), true);
            return false;
        }
        // Because the duplicate check compares against every group, including the one being
        // renamed, a change that only adds surrounding spaces trims back to the old name and is
        // reported as duplicated.
        if (!isValidGroupName(newName)) {
            // groupName contain invalid string
            MessageBoxFactory.showMessage(getContext(), mUITheme.getUIText(AppResources.StringRes.string_POR_ERR_GroupInvalidString), true);
            return false;
        } else if (isDuplicateGroupName(newName)) {
            // groupName Duplicate
            MessageBoxFactory.showMessage(getContext(), mUITheme.getUIText(AppResources.StringRes.string_POR_ERR_GroupDuplicated), true);
            return false;
        } else {
            if (mGroupAdapter.getCache().getLocalCache() != null)  {
                SymbolTree item = mGroupAdapter.getCache().getLocalCache().get(mCurrentSelectedPos);
                if (item != null) {
                    // 修改成功
                    item.getGroupInfo().setName(newName);
                    item.markModified();
                    mGroupAdapter.notifyDataSetChanged();
                }
            }
            return true;
        }

    }

    /**
     * find() rejects a name if any single character anywhere matches; "A&B" fails, "A-B" passes,
     * and null counts as invalid.
     */
    private boolean isValidGroupName(String groupName) {
        boolean isValid = false;
        if (groupName != null) {
            if (!Pattern.compile(INVALID_STRING).matcher(groupName).find()) {
                isValid = true;
            }
        }
        return isValid;
    }

    /**
     * Exact, case-sensitive comparison against every group name in the cache, so "Tech" and "tech"
     * count as different names; a null cache list means no duplicate.
     */
    private boolean isDuplicateGroupName(String groupName) {
        boolean isDuplicate = false;
        if (mGroupAdapter.getCache().getLocalCache() != null) {
            for (SymbolTree item : mGroupAdapter.getCache().getLocalCache()) {
                if (item.getGroupInfo().getName().equals(groupName)) {
                    isDuplicate = true;
                    break;
                }
            }
        }
        return isDuplicate;
    }

    /**
     * Dispatches on view id; the processing view has no branch and falls through.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == AppResources.IdRes.id_portfolio_cancel_button) {
            // The keyboard is hidden before the cancel logic so it is not left open over the group
            // list.
            if (mIsKeyboardShown) {
                toggleKeyboard(false);
            }
            onCancelClicked(v);
        } else if (v.getId() == AppResources.IdRes.id_portfolio_edit_button) {
            onEditClicked(v);
        } else if (v.getId() == AppResources.IdRes.id_add_portfolio_group_row) {
            refreshGroupList();
        }
    }

    /**
     * The action depends on the button's current label. "Edit" enters edit mode. "Complete"
     * (except in search style) applies add-mode selections and then either saves, if the cache has
     * changes, or leaves the page.
     */
    private void onEditClicked(View v) {
        XButton button = (XButton) v;
        if (button.getText().equals(mUITheme.getUIText(AppResources.StringRes.string_UIT_Edit))) {
            // 進入編輯模式
            setEditMode();
        } else if (button.getText().equals(mUITheme.getUIText(AppResources.StringRes.string_UIT_Complete))) {
            if (mListStyle != ListStyle.SEARCH) {
                if (mDisplayMode == DisplayMode.ADD_PORTFOLIO) {
                    // Index i of the group state list is taken as the index of the same group in
                    // the local cache; setSymbolListItem and submitNewGroup insert states at
                    // matching indexes to keep the two lists aligned.
                    List list = mGroupAdapter.getCache().getGroupStateList();
                    for (int i = 0; i < list.size(); i++) {
                        // Each selected group is marked changed and modified and receives the
                        // pending symbol IDs, so hasChanges below becomes true when at least one
                        // group is selected.
                        if (((Pair2) list.get(i)).second == SelectState.STATE_SELECT) {
                            mGroupAdapter.getCache().setCacheChanged(true);
                            SymbolTree item = mGroupAdapter.getCache().getLocalCache().get(i);
                            item.markModified();
                            PortfolioUtils.setSymbolIds(item, mAddPortfolioSymbolIDList);
                        }
                    }

                }
                if(mGroupAdapter.getCache().hasChanges()){
                    savePortfolio();
                }else{

                    // Without changes, add mode closes the page, while edit mode returns to the
                    // group list and stops listening for match reports.
                    if(mDisplayMode == DisplayMode.ADD_PORTFOLIO){
                        mPresenter.closeAddPortfolio();
                    }else{
                        switchListStyle(ListStyle.GROUP);
                        MatchReportCallbacks.removeListener(this);
                    }

                }
            }
        }
    }

    /**
     * Sends a snapshot of the cache to the presenter and attaches the status view until a result
     * arrives. The change flags are cleared as soon as the request is sent, before any result.
     */
    protected void savePortfolio() {
        mPresenter.saveSymbolListItem(createPortfolioFromGroups());
        mIsSendSavePortfolio = true;
        // addView throws when the view already has a parent, so any earlier attachment is removed
        // first.
        if(mNetworkStatusView.getParent() != null){
            removeView(mNetworkStatusView);
        }
        addView(mNetworkStatusView);
        mGroupAdapter.getCache().clearChangeFlags();
    }

    @Override
    public void onPortfolioSaved() {
        // A result that arrives after the status view was detached, for example by closePage, is
        // ignored.
        if (mNetworkStatusView.getParent() != null) {
            removeView(mNetworkStatusView);
            mIsSendSavePortfolio = false;
            if(mIsChooseGroup) {
                mPresenter.closeAddPortfolio();
            }else{
                MatchReportCallbacks.removeListener(this);
                switchListStyle(ListStyle.GROUP);
            }
        }
    }

    @Override
    public void onPortfolioSaveFailed() {
        if (mNetworkStatusView.getParent() != null) {
            removeView(mNetworkStatusView);
            mIsSendSavePortfolio = false;
        }
    }

    @Override
    public void refreshGroupList() {
        ViewGroup view = (ViewGroup) mInflater.inflate(AppResources.LayoutRes.layout_portfolio_add_group_view, null);
        FieldTextView title = (FieldTextView) view.findViewById(AppResources.IdRes.id_add_portfolio_group_title);
        if (mDisplayMode == DisplayMode.ADD_PORTFOLIO) {
            title.setText(mUITheme.getUIText(AppResources.StringRes.string_POR_AddPortfolio));
        } else {
            title.setText(mUITheme.getUIText(AppResources.StringRes.string_POR_Portfolio));
        }
        FieldTextView subtitle = (FieldTextView) view.findViewById(AppResources.IdRes.id_add_portfolio_group_subtitle);
        subtitle.setField(new TextField(getContext().getResources().getString(AppResources.StringRes.string_add_portfolio_group_subtitle)));

        mAddPortfolioGroupEditText = (ClearableEditText) view.findViewById(AppResources.IdRes.id_add_portfolio_group_edittext);
        mAddPortfolioGroupEditText.setHint(mUITheme.getUIText(AppResources.StringRes.string_POR_PortfolioGroupName));

        ViewGroup groupSeperator = (ViewGroup) view.findViewById(AppResources.IdRes.id_add_portfolio_group_seperator);
        groupSeperator.setBackgroundColor(mUITheme.getUiColor(AppResources.ColorRes.color_GEN_AddPortfolioSeperatorBG).background);

        // The default name is the portfolio label plus the group count, bumped until unique; with
        // label L and 3 groups it tries L3, and if L3 exists it tries L4.
        int addNo = mGroupAdapter.getCache().getLocalCache().size();
        String defStr = mUITheme.getUIText(AppResources.StringRes.string_POR_Portfolio) + addNo;
        while (isDuplicateGroupName(defStr)) {
            addNo++;
            defStr = mUITheme.getUIText(AppResources.StringRes.string_POR_Portfolio) + addNo;
        }
        mAddPortfolioGroupEditText.setText(defStr);
        mAddPortfolioGroupEditText.setSelection(defStr.length());

        final XButton cancelBtn = (XButton) view.findViewById(AppResources.IdRes.id_add_portfolio_group_cancel_btn);
        final XButton submitBtn = (XButton) view.findViewById(AppResources.IdRes.id_add_portfolio_group_submit_btn);
        final Dialog myDialog = new Dialog(getContext(), AppResources.FontIds.Dialog);
        myDialog.setContentView(view);
        myDialog.setCanceledOnTouchOutside(false);

        myDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                cancelBtn.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if (mIsKeyboardShown) {
                            toggleKeyboard(false);
                        }
                        myDialog.dismiss();
                    }
                });
                submitBtn.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if (mIsKeyboardShown) {
                            toggleKeyboard(false);
                        }
                        // Validation failure keeps the dialog open; the keyboard has already been
                        // hidden either way.
                        if (submitNewGroup()) {
                            myDialog.dismiss();
                        }
                    }
                });
            }
        });
        DialogTracker.show(myDialog,null);
        // The same 100 ms delay as the rename dialog, so the keyboard opens after the dialog is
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
     * A random UUID serves as the new group's id, so ids do not depend on group names or
     * positions.
     */
    private String generateUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * Builds the tree sent on save: a fresh root is marked modified when the cache reports
     * changes, and each group is copied into it in cache order. numberChildren then runs over the
     * copied groups, and a null list yields an empty root.
     */
    private SymbolTree createPortfolioFromGroups() {
        SymbolTree newPortfolio = new DefaultSymbolGroup();
        List<SymbolTree> list = mGroupAdapter.getCache().getLocalCache();
        // A changed cache sends the root in the modified state.
        if(mGroupAdapter.getCache().isCacheChanged()){
            newPortfolio.markModified();
        }
        if (list != null) {
            for (SymbolTree item : list) {
                newPortfolio.copyFrom((DefaultSymbolGroup) item.copy());
            }
        }
        newPortfolio.numberChildren();
        return newPortfolio;
    }

    /**
     * Same validation order as renaming. On success a new list-kind group with a UUID id and flag
     * "0" is inserted into the cache; in add mode a selected state is inserted at the same index.
     */
    private boolean submitNewGroup() {
        String groupName = trimText(mAddPortfolioGroupEditText.getT_ext());
        if (groupName == null || groupName.equals("")) {
            // groupName is Empty
            MessageBoxFactory.showMessage(getContext(), mUITheme.getUIText(AppResources.StringRes.string_POR_ERR_GroupNameEmpty), true);
            return false;
        }
        if (!isValidGroupName(groupName)) {
            // groupName contain invalid string
            MessageBoxFactory.showMessage(getContext(), mUITheme.getUIText(AppResources.StringRes.string_POR_ERR_GroupInvalidString), true);
            return false;
        } else if (isDuplicateGroupName(groupName)) {
            // groupName Duplicate
            MessageBoxFactory.showMessage(getContext(), mUITheme.getUIText(AppResources.StringRes.string_POR_ERR_GroupDuplicated), true);
            return false;
        } else {
            String uuid = generateUuid();
            GroupInfo groupInfo = new GroupInfo(uuid, groupName);
            groupInfo.setFlag("0");
            DefaultSymbolGroup item = new DefaultSymbolGroup(groupInfo);
            item.Type = SymbolTree.NodeKind.SymbolList;
            int index = 0;
            // With drag enabled the new group goes first; otherwise it is appended after the
            // current last group.
            if (!mIsEnableDrag) {
                index = mGroupAdapter.getCache().getLocalCache().size();
            }
            mGroupAdapter.getCache().insertLocalItem(index, item);
            // Inserting the state at the same index keeps the state list aligned with the cache,
            // and the new group starts selected so Complete adds the symbols to it.
            if (mDisplayMode == DisplayMode.ADD_PORTFOLIO) {
                Pair2 state = new Pair2(item, SelectState.STATE_SELECT);
                mGroupAdapter.getCache().insertGroupState(index, state);
            }
            mGroupAdapter.notifyDataSetChanged();
            return true;
        }
    }

    @Override
    public void setEditPortfolioList(String newList) {
    }

    @Override
    public void setSearchComplete(List<String> symbols) {
    }

    @Override
    public void setSymbolListItem(SymbolTree item) {
        if (!forceUpdate && mListStyle == ListStyle.GROUP && mGroupListMode == GroupListMode.EDIT
                || (mListStyle == ListStyle.ITEM && mItemListMode == GroupListMode.EDIT)) return;
        // The cache is cleared before the new groups are set, so none of the previous groups
        // remain.
        mGroupAdapter.getCache().clear();
        mGroupAdapter.getCache().setLocalCache(getGroupItems(item));
        if(mDisplayMode == DisplayMode.ADD_PORTFOLIO){
            // Add mode never allows reordering; edit mode enables drag and tells the adapter
            // whether dragging applies.
            mPortfolioGroupListView.setDragEnabled(false);
        }else{
            mPortfolioGroupListView.setDragEnabled(true);
            mGroupAdapter.setIsEnableDrag(mIsEnableDrag);
        }

        if (mDisplayMode == DisplayMode.ADD_PORTFOLIO) {
            for (int i = 0; i < mGroupAdapter.getCount(); i++) {
                SymbolTree groupItem = mGroupAdapter.getCache().getLocalCache().get(i);
                if (groupItem != null) {
                    Pair2 state;
                    // A group already holding the single symbol being added gets NONE, and any
                    // other group starts unselected.
                    if (containsAddingSymbol(groupItem)) {
                        state = new Pair2(groupItem, SelectState.NONE);
                    } else {
                        state = new Pair2(groupItem, SelectState.STATE_NO_SELECT);
                    }
                    mGroupAdapter.getCache().insertGroupState(i, state);
                    // The cache-changed flag is reset after each inserted state, so a freshly
                    // loaded list starts unchanged.
                    mGroupAdapter.getCache().setCacheChanged(false);
                }
            }
        }

        refreshListView(ListStyle.GROUP);
        // The spinner stays up while disconnected, and any other push removes it.
        if (mIsDisconnect) {
            setRefreshVisible(true);
        } else {
            setRefreshVisible(false);
        }
        // After the first push, edits in progress are no longer overwritten by later pushes.
        forceUpdate = false;
    }

    @Override
    public void scrollToPosition(int position) {
        // The flag is set even for a negative position, so later exits from the item view still
        // close the add page.
        mIsChooseGroup = true;
        if(position >= 0){
            // The position is the list index, not a child index of the list view.
            onItemClick(mPortfolioGroupListView, ViewUtils.getRowView(mPortfolioGroupListView, mGroupAdapter, position), position, position);
        }
    }

    @Override
    public void setSymbolIDsToAdd(List<String> symbolIDs) {
        // A null or empty argument leaves the list empty rather than replacing it.
        mAddPortfolioSymbolIDList.clear();
        if (symbolIDs != null && symbolIDs.size() > 0) {
            mAddPortfolioSymbolIDList.addAll(symbolIDs);
        }
    }

    /**
     * 加入單一商品時 檢查該自選群組是否已含有此商品 <BR>
     *
     * @param item
     *            自選群組
     * @return 已含有時回傳 true
     */
    private boolean containsAddingSymbol(SymbolTree item) {
        // Returns false whenever more than one symbol is being added, so a multi-symbol add never
        // marks a group NONE. Only pairs whose second value is the empty string and whose first
        // value is among the pending IDs count as a match.
        if (mAddPortfolioSymbolIDList == null || mAddPortfolioSymbolIDList.size() > 1) return false;
        List<? extends Pair2> pairList = item.getPairs();
        for (Pair2 pair : pairList) {
            if (((String) pair.second).equals("") && mAddPortfolioSymbolIDList.contains(pair.first)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the node's child groups, or null for a null node, and also sets mIsEnableDrag to
     * true on every call.
     */
    private List<SymbolTree> getGroupItems(SymbolTree node) {
        mIsEnableDrag = true;
        List<SymbolTree> buttonList = null;
        if (node != null) {
            buttonList = node.getChildren();

        }
        return buttonList;
    }

    /**
     * mListStyle is updated first so that setEditMode and setNonEditMode called below act on the
     * new style.
     */
    private void switchListStyle(ListStyle style) {
        mListStyle = style;
        if (style == ListStyle.GROUP) {
            if (mDisplayMode == DisplayMode.EDIT_PORTFOLIO) {
                mPortfolioTitle.setText(mUITheme.getUIText(AppResources.StringRes.string_POR_EditPortfolioTitle));
            } else if (mDisplayMode == DisplayMode.ADD_PORTFOLIO) {
                mPortfolioTitle.setText(mUITheme.getUIText(AppResources.StringRes.string_POR_AddPortfolioTitle));
            }
            mPortfolioItemView.setVisibility(View.INVISIBLE);
            showGroupList();
        } else if (style == ListStyle.ITEM) {
            // Without a selected row the item view is not opened, and the style field still reads
            // ITEM.
            if (mCurrentSelectedPos != -1) {
                mPortfolioGroupView.setVisibility(View.INVISIBLE);
                showItemList();
            }
        } else if (style == ListStyle.SEARCH) {
            mPortfolioTitle.setText(mUITheme.getUIText(AppResources.StringRes.string_POR_AddPortfolioItemTitle));
        }
    }

    /**
     * Add mode keeps the group list in edit mode so groups can be selected and added, while edit
     * mode shows the read-only list.
     */
    private void showGroupList() {
        if (mDisplayMode == DisplayMode.ADD_PORTFOLIO) {
            setEditMode();
        } else {
            setNonEditMode();
        }
        refreshListView(ListStyle.GROUP);
        mPortfolioGroupView.setVisibility(View.VISIBLE);
    }

    /**
     * Sets button labels that onCancelClicked and onEditClicked later compare against: "Edit" on
     * the edit button, and "Close" (group style) or "Back" (item style) on the cancel button.
     */
    private void setNonEditMode() {
        logger.debug(TAG + " handleNonEditMode");
        mPortfolioEditButton.setText(mUITheme.getUIText(AppResources.StringRes.string_UIT_Edit));
        // In group style the add-group row is hidden and drag is turned off, so groups can be
        // neither added nor reordered.
        if (mListStyle == ListStyle.GROUP) {
            mPortfolioCancelButton.setText(mUITheme.getUIText(AppResources.StringRes.string_UIT_Close));
            mAddPortfolioGroupRow.setVisibility(View.GONE);
            setGroupListMode(GroupListMode.NON_EDIT);
            mPortfolioGroupListView.setDragEnabled(false);
        } else if (mListStyle == ListStyle.ITEM) {
            mPortfolioCancelButton.setText(mUITheme.getUIText(AppResources.StringRes.string_UIT_Back));
            setItemListMode(GroupListMode.NON_EDIT);
        }
    }

    /**
     * The item view always opens in edit mode, so its list is set to edit before binding.
     */
    private void showItemList() {
        setEditMode();
        refreshListView(ListStyle.ITEM);
        mPortfolioItemView.setVisibility(View.VISIBLE);
    }

    /**
     * Registers for match reports and sets the "Complete" and "Cancel" labels that onEditClicked
     * and onCancelClicked key on. Reordering is allowed only outside add mode.
     */
    private void setEditMode() {
        MatchReportCallbacks.addListener(this);
        mPortfolioEditButton.setText(mUITheme.getUIText(AppResources.StringRes.string_UIT_Complete));
        mPortfolioCancelButton.setText(mUITheme.getUIText(AppResources.StringRes.string_UIT_Cancel));
        if (mListStyle == ListStyle.GROUP) {
            mAddPortfolioGroupRow.setVisibility(View.VISIBLE);
            setGroupListMode(GroupListMode.EDIT);
            if(mDisplayMode == DisplayMode.ADD_PORTFOLIO){
                mPortfolioGroupListView.setDragEnabled(false);
            }else{
                mPortfolioGroupListView.setDragEnabled(true);
            }
        } else if (mListStyle == ListStyle.ITEM) {
            setItemListMode(GroupListMode.EDIT);
        }
    }

    @Override
    public void closePage() {
        onCancelClicked(mPortfolioCancelButton);
        if (mNetworkStatusView.getParent() != null){
            removeView(mNetworkStatusView);
            mIsSendSavePortfolio = false;
        }
    }

    /**
     * Chooses the action from the cancel button's label. "Cancel" unregisters match reports and
     * undoes edits, "Back" returns from items to groups, and "Close" closes the page from the
     * group list. In item style a "Cancel" label only unregisters the listener here.
     */
    private void onCancelClicked(View v) {
        XButton button = (XButton) v;
        if (button.getText().equals(mUITheme.getUIText(AppResources.StringRes.string_UIT_Cancel))) {
            MatchReportCallbacks.removeListener(this);
            if (mListStyle == ListStyle.GROUP) {
                if (mGroupListMode == GroupListMode.EDIT) {
                    if(mDisplayMode == DisplayMode.ADD_PORTFOLIO){
                        mPresenter.closeAddPortfolio();
                    }else{
                        setNonEditMode();
                        // Reloading from the presenter's tree discards renames, additions and
                        // reordering done in edit mode.
                        mGroupAdapter.getCache().setLocalCache(getGroupItems(mPresenter.getSymbolListItem()));
                        mGroupAdapter.notifyDataSetChanged();
                    }

                }
            } else if (mListStyle == ListStyle.SEARCH) {
                switchListStyle(ListStyle.ITEM);
            }
        } else if (button.getText().equals(mUITheme.getUIText(AppResources.StringRes.string_UIT_Back))) {
            // 回上一層
            if (mListStyle == ListStyle.ITEM) {
                switchListStyle(ListStyle.GROUP);
            }
        } else if (button.getText().equals(mUITheme.getUIText(AppResources.StringRes.string_UIT_Close))) {
            if (mListStyle == ListStyle.GROUP) {
                mPresenter.closeAddPortfolio();
            }
        }
        mHasDisconnect = false;
    }

    /**
     * The group mode is passed to the adapter as well, so rows redraw for edit or non-edit.
     */
    private void setGroupListMode(GroupListMode mode) {
        mGroupListMode = mode;
        mGroupAdapter.setPortfolioMode(mode);
    }

    /**
     * Only stored here; setSymbolListItem and refreshListView read it.
     */
    private void setItemListMode(GroupListMode mode) {
        mItemListMode = mode;
    }

    /**
     * Group style only redraws the adapter; item style rebinds the item view to the selected group
     * with its index, the current modes and the pending symbol IDs.
     */
    private void refreshListView(ListStyle style) {
        if (style.equals(ListStyle.GROUP)) {
            if (mGroupAdapter != null) {
                mGroupAdapter.notifyDataSetChanged();
            }
        } else if (style == ListStyle.ITEM) {
            if (mPortfolioItemView != null) {
                SymbolTree group = getCurrentSelectedSymbolGroup();
                if (group == null) return;
                mPortfolioItemView.setCurrentSymbolGroupIndex(mCurrentSelectedPos);
                mPortfolioItemView.bind(group, mItemListMode, mDisplayMode, mAddPortfolioSymbolIDList);
            }
        }
    }

    /**
     * A position past the end returns null. A position of -1 passes that check, so callers use
     * this only after onItemClick has set a position; switchListStyle checks for -1 before the
     * item view path reaches it.
     */
    private SymbolTree getCurrentSelectedSymbolGroup() {
        final List<SymbolTree> items = mGroupAdapter.getCache().getLocalCache();
        return mCurrentSelectedPos < items.size() ? items.get(mCurrentSelectedPos) : null;
    }


    @Override
    public void showAddPortfolio() {
        // Only records the style; the next refreshView re-enters item style unless the display
        // mode is ADD_PORTFOLIO, which forces the group list.
        mListStyle = ListStyle.ITEM;
    }

    @Override
    public void showEditPortfolio() {
        if (mPortfolioItemView != null) {
            // Adds the presenter's current user portfolio list to the item view.
            mPortfolioItemView.addSymbols(mPresenter.getUserPortfolioList());
        }
    }

    /**
     * Showing moves the spinner from its current parent to the end of this layout, so it draws
     * above the other children; hiding detaches it from whatever parent it has.
     */
    public void setRefreshVisible(boolean visible) {
        if (visible) {
            if (mRefreshProgress.getParent() != null) {
                ViewGroup viewGroup = (ViewGroup) mRefreshProgress.getParent();
                viewGroup.removeView(mRefreshProgress);
                addView(mRefreshProgress);
            } else {
                addView(mRefreshProgress);
            }
        } else {
            if (mRefreshProgress.getParent() != null) {
                ViewGroup viewGroup = (ViewGroup) mRefreshProgress.getParent();
                viewGroup.removeView(mRefreshProgress);
                removeView(mRefreshProgress);
            }
        }
    }

    @Override
    public DisplayMode getDisplayMode() {
        return mDisplayMode;
    }

    @Override
    public void onMatchReportNotificationClick(PushMsgType type) {
        // A tapped match-report notification is handled as a back press by the presenter.
        mPresenter.handleBackPressed();
    }

    @Override
    public void showResponse(Object resp) {
        if (mPortfolioItemView != null) {
            mPortfolioItemView.onSymbolsChanged(resp);
        }
    }

    @Override
    public boolean isSearchMode(){
        if (mListStyle == ListStyle.ITEM) {
            resetToGroupList();
             return true;
        } else {
            MatchReportCallbacks.removeListener(this);
        }
        return false;
    }

    @Override
    public boolean onMatchReportShowLeaveDialog() {
        return true;
    }
}
