/*
 * Drives a full-screen portfolio editor that shows the list of portfolio groups and, for a chosen
 * group, its symbol items. A row click, the Edit/Complete button and the Cancel/Back/Close button
 * move the view between the group, item and search list styles; the button labels themselves
 * decide what each press does. Group adds and renames go only into the group adapter's local
 * cache. On Complete, if the cache reports changes, a fresh tree is built from it and handed to
 * the save listener while a network status overlay is shown; the host then calls onSaveFinished,
 * onSaveCancelled or hideNetworkStatus to remove it. In add-portfolio mode, a list of selection
 * states kept parallel to the cache decides which groups receive the pending symbol ids.
 */
package com.garnebex.djcoreapp.controller.portfolio;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.RelativeLayout;

import com.garnebex.djcore.data.model.GroupInfo;
import com.garnebex.djcore.data.model.DefaultSymbolGroup;
import com.garnebex.djcore.data.model.SymbolTree;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreapp.AppResources.ColorRes;
import com.garnebex.djcoreapp.AppResources.FontIds;
import com.garnebex.djcoreapp.AppResources.IdRes;
import com.garnebex.djcoreapp.AppResources.LayoutRes;
import com.garnebex.djcoreapp.AppResources.StringRes;
import com.garnebex.djcoreapp.AppResources.Styleable;
import com.garnebex.djcoretrade.callback.MatchReportCallbacks;
import com.garnebex.djcoreview.view.touchlist.DragSortListView;
import com.garnebex.djcoreview.widget.button.XButton;
import com.garnebex.djcoreview.widget.clearable.edittext.ClearableEditText;
import com.garnebex.djcoreview.widget.dialog.DialogTracker;
import com.garnebex.djcoreview.widget.imageview.XImageView;
import com.garnebex.djcoreview.widget.messagebox.MessageBox.MessageBoxFactory;
import com.garnebex.djcoreview.widget.text.FieldTextView;
import com.garnebex.djcoreview.widget.text.UIFontTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Edits only local copies of group data until Complete is pressed, and registers itself as a match
 * report listener while in edit mode.
 */
public class PortfolioView2 extends RelativeLayout implements
		OnClickListener, OnItemClickListener,
		MatchReportCallbacks.MatchReportListener {
	
	/**
	 * Receives the tree built from the local cache when Complete is pressed and the cache has
	 * changes.
	 */
	public interface SavePortfolioListener {
		/**
		 * Called with the portfolio to be saved.
		 */
		public void onSavePortfolio(SymbolTree newTree);
	}
	
	/**
	 * Supplies the symbol ids that updateSearchSymbols adds to the open group; it must be set
	 * before that call.
	 */
	public interface SymbolIdsListener {
		public List<String> getSymbolIds();
	}

	/**
	 * Which screen is active: the group list, the items of one group, or a symbol search over the
	 * items.
	 */
	public enum ListStyle {
	   GROUP, ITEM, SEARCH
	};

	/**
	 * Editing existing portfolios, or choosing groups to add pending symbols to.
	 */
	public enum DisplayMode {
		EDIT_PORTFOLIO, ADD_PORTFOLIO
	};

	/**
	 * Used for both the group list mode and the item list mode.
	 */
	public enum GroupListMode {
		EDIT, NON_EDIT
	};
	
	private static final Logger logger = LoggerFactory.getLogger(PortfolioView2.class);
	
	/**
	 * Regex character class; any one of backslash, slash, colon, asterisk, question mark, double
	 * quote, angle brackets, bar, apostrophe or ampersand makes a name invalid, so "A/B" is
	 * rejected.
	 */
	static final protected String INVALID_STRING = "[\\\\/:*?\"<>|'&]";

	protected static final int DEFAULT_FONT_INDEX = 0;

	protected static final int BACKGROUND_COLOR_KEY = ColorRes.color_GEN_Portfolio;

	protected static final int TITLE_TEXT_COLOR = ColorRes.color_GEN_PortfolioClearableEditTextBG;

	protected static final ListStyle DEFAULT_PORTFOLIO_STYLE = ListStyle.GROUP;

	protected static final DisplayMode DEFAULT_PORTFOLIO_DISPLAY_MODE = DisplayMode.EDIT_PORTFOLIO;

	protected static final GroupListMode DEFAULT_PORTFOLIO_GROUP_LIST_MODE = GroupListMode.NON_EDIT;
	/**
	 * Item lists start in edit mode while group lists start in non-edit mode; resetState restores
	 * both.
	 */
	protected static final GroupListMode DEFAULT_PORTFOLIO_ITEM_LIST_MODE = GroupListMode.EDIT;
	
	private ThemeManager mUITheme = ThemeManager.getInstance();
	
    /**
     * Only used as a prefix in debug logging.
     */
    private final String TAG = getClass().getSimpleName();

	protected ListStyle mListStyle;
	protected DisplayMode mDisplayMode;
	protected GroupListMode mGroupListMode;
	protected GroupListMode mItemListMode;
	/**
	 * Read by handleEditButton and updateSearchSymbols; updateSearchSymbols calls it without a
	 * null check.
	 */
	protected SymbolIdsListener mSymbolSearchListener;
	protected SavePortfolioListener mSavePortfolioListener;

	protected LayoutInflater mInflater = null;
	protected ViewGroup mContentView = null;
	/**
	 * Supplies the stored tree for cancel and closes or backs out of the screen; needed before any
	 * cancel, close or save-finish path runs.
	 */
	protected PortfolioHelper mHelper = null;

	protected PortfolioNetworkStatusDialog mNetworkStatusView = null;

	/**
	 * Found in the inflated layout; shown in the item style and bound by refreshList.
	 */
	protected PortfolioItemView mPortfolioItemView;

	protected InputMethodManager mInputMethodManager = null;

	/**
	 * Symbol ids waiting to be added; copied in by setSymbolIDsToAdd and replaced with a new empty
	 * list by resetState.
	 */
	private List<String> mAddPortfolioSymbolIDList = new ArrayList<String>();

	protected int mFontIndex = DEFAULT_FONT_INDEX;

	/**
	 * Tracked by this class only, not read back from the input method manager; toggleKeyboard
	 * keeps it in step.
	 */
	protected boolean mIsKeyboardShown = false;

	protected boolean mHasDisconnect = false;

	/**
	 * Read by setGroupData to decide whether the refresh progress layout is shown.
	 */
	protected boolean mIsDisconnect = false;
	
	/**
	 * True from the moment a save is sent until the status overlay is removed.
	 */
	protected boolean mIsSendSavePortfolio = false;

	/**
	 * Starts true so the first setGroupData always loads; set false after each load, after which
	 * edit-mode lists keep their local changes.
	 */
	protected boolean forceUpdate = true;

	/**
	 * Used without null checks by most list operations, so it must hold an adapter before data,
	 * clicks or dialogs arrive.
	 */
	protected PortfolioGroupAdapter mGroupAdapter = null;

	protected UIFontTextView mPortfolioTitle = null;

	protected XButton mPortfolioCancelButton = null;
	
	protected XButton mPortfolioEditButton = null;
	
	protected ViewGroup mPortfolioGroupView = null;

	protected ClearableEditText mEditPortfolioGroupEditText = null;
	protected ViewGroup mAddPortfolioGroupRow = null;
	protected UIFontTextView mAddPortfolioGroupRowString = null;
	protected ClearableEditText mAddPortfolioGroupEditText = null;
	
	protected DragSortListView mPortfolioGroupListView = null;
	protected RelativeLayout mRefreshProgress = null;
	protected ViewGroup mProcessingView = null;
	
	/**
	 * -1 means no group has been chosen; otherwise an index into the adapter's local cache.
	 */
	protected int mCurrentSelectedPos = -1;
	
	/**
	 * Set true by getGroups; when true new groups are inserted at the top of the list instead of
	 * the end.
	 */
	protected boolean mIsEnableDrag;
	
	/**
	 * Set by selectGroup; makes onSaveFinished close the screen instead of returning to the group
	 * list.
	 */
	protected boolean mIsChooseGroup = false;

    protected PortfolioLocalCache mTempCache = null;

    /**
     * Reads the font index attribute, falling back to 0, then recycles the TypedArray before it is
     * dropped; defaults are applied before views are inflated and wired.
     */
    public PortfolioView2(Context context, AttributeSet attrs) {
		super(context, attrs);

		mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		TypedArray array = context.obtainStyledAttributes(attrs,
				Styleable.PortfolioView);
		mFontIndex = array.getInteger(Styleable.PortfolioView_fontIndex,
				DEFAULT_FONT_INDEX);
		array.recycle();
		initDefaults();
		initViews();
	}

	/**
	 * Delegates with null attributes, so the styled attribute lookup falls back to its defaults.
	 */
	public PortfolioView2(Context context) {
		this(context, null);

	}
	
	/**
	 * Also fetches the input method manager that toggleKeyboard relies on.
	 */
	private void initDefaults() {
		mListStyle = DEFAULT_PORTFOLIO_STYLE;
		mDisplayMode = DEFAULT_PORTFOLIO_DISPLAY_MODE;
		mGroupListMode = DEFAULT_PORTFOLIO_GROUP_LIST_MODE;
		mItemListMode = DEFAULT_PORTFOLIO_ITEM_LIST_MODE;
		mInputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	public void setSymbolSearchListener(SymbolIdsListener l) {
		mSymbolSearchListener = l;
	}
	
	public void setSavePortfolioListener(SavePortfolioListener l) {
		mSavePortfolioListener = l;
	}

	/**
	 * Configure UI.
	 */
	private void initViews() {
		
		// Inflated without a parent so the explicit layout params below decide its size.
		mContentView = (ViewGroup) mInflater.inflate(LayoutRes.layout_portfolio_view, null);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// The content is 4% shorter than the screen: a 2000 px tall display gives extra 80 and
		// height 1920.
		int extraHeight = (int) (getContext().getResources().getDisplayMetrics().heightPixels * 0.04);
		params.height = getContext().getResources().getDisplayMetrics().heightPixels - extraHeight;
		addView(mContentView, params);
		ColorPair color = mUITheme.getUiColor(BACKGROUND_COLOR_KEY);
		// The background color is only applied when the theme has one for this key.
		if (color != null) {
			ViewGroup mainView = (ViewGroup) mContentView.findViewById(IdRes.id_portfolio_main_view);
			mainView.setBackgroundColor(color.background);
		}

		mPortfolioTitle = (UIFontTextView) mContentView.findViewById(IdRes.id_portfolio_title);
		// Only the background part of the theme's color pair is used as the title text color.
		mPortfolioTitle.setTextColor(mUITheme.getUiColor(TITLE_TEXT_COLOR).background);
		mPortfolioCancelButton = (XButton) mContentView.findViewById(IdRes.id_portfolio_cancel_button);
		mPortfolioEditButton = (XButton) mContentView.findViewById(IdRes.id_portfolio_edit_button);
		
		mPortfolioGroupView = (ViewGroup) mContentView.findViewById(IdRes.id_portfolio_list_table_view);
		mAddPortfolioGroupRow = (ViewGroup) mContentView
				.findViewById(IdRes.id_add_portfolio_group_row);
		mAddPortfolioGroupRowString = (UIFontTextView) mContentView
				.findViewById(IdRes.id_add_portfolio_group_row_string);
		ViewGroup bottomDivider = (ViewGroup) mContentView
				.findViewById(IdRes.id_add_portfolio_group_row_bottom_divider);
		bottomDivider.setBackgroundColor(mUITheme.getUiColor(
				ColorRes.color_GEN_AddPortfolioRowBottomDividerBG).background);
		mPortfolioGroupListView = (DragSortListView) mContentView
				.findViewById(IdRes.id_portfolio_list_table);
		
		mPortfolioItemView = (PortfolioItemView) mContentView.findViewById(IdRes.id_portfolio_item_view);
		
		// The same local variable is reused for the item row divider, which gets the same theme
		// color.
		bottomDivider = (ViewGroup) mContentView
				.findViewById(IdRes.id_add_portfolio_item_row_bottom_divider);
		bottomDivider.setBackgroundColor(mUITheme.getUiColor(
				ColorRes.color_GEN_AddPortfolioRowBottomDividerBG).background);
		mRefreshProgress = (RelativeLayout) mContentView.findViewById(IdRes.id_portfolio_refresh_progress_layout);
		
		// Inflated against this view for its layout params but not attached; it is only given a
		// click listener here.
		mProcessingView = (ViewGroup) mInflater.inflate(LayoutRes.layout_portfolio_processing_view, this, false);
		ColorPair processingViewBG = mUITheme
				.getUiColor(ColorRes.color_GEN_PortfolioProcessingViewBG);
		mProcessingView.setBackgroundColor(processingViewBG.background);
		
		// Positioned below the header to cover the content; it is attached only while a save is in
		// progress.
		mNetworkStatusView = new PortfolioNetworkStatusDialog(getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.BELOW, IdRes.id_portfolio_header);
        mNetworkStatusView.setLayoutParams(layoutParams);

		// All these clicks route into onClick or onItemClick of this class.
		mPortfolioCancelButton.setOnClickListener(this);
		mPortfolioEditButton.setOnClickListener(this);
		mAddPortfolioGroupRow.setOnClickListener(this);
		mPortfolioGroupListView.setOnItemClickListener(this);
		mProcessingView.setOnClickListener(this);
	}
	
	public void setTitleTextColor(int color) {
		mPortfolioTitle.setTextColor(color);
	}
	
	/**
	 * A negative argument keeps the current margin: setGroupMargins(-1, 10, -1, -1) changes only
	 * the top margin.
	 */
	public void setGroupMargins(int leftMargin, int TopMargin, int rightMargin, int bottonMargin) {
		LayoutParams layoutParams = (LayoutParams) mPortfolioGroupView.getLayoutParams();
		layoutParams.leftMargin = leftMargin < 0 ? layoutParams.leftMargin : leftMargin;
		layoutParams.topMargin = TopMargin < 0 ? layoutParams.topMargin : TopMargin;
		layoutParams.rightMargin = rightMargin < 0 ? layoutParams.rightMargin : rightMargin;
		layoutParams.bottomMargin = bottonMargin < 0 ? layoutParams.bottomMargin : bottonMargin;
		mPortfolioGroupView.setLayoutParams(layoutParams);
	}
	
	/**
	 * Exposes the portfolio item view.
	 */
	public PortfolioItemView getPortfolioItemView() {
		return mPortfolioItemView;
	}
	
	/**
	 * Does nothing when the requested state already matches the tracked flag; otherwise calls the
	 * input method manager and records the new state.
	 */
	public void toggleKeyboard(boolean show) {
		if (mIsKeyboardShown != show) {
			mInputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			mInputMethodManager.hideSoftInputFromWindow(getWindowToken(),0);
			mIsKeyboardShown = show;
		}
	}

	public void setHelper(PortfolioHelper helper) {
		mHelper = helper;
	}
	
	/**
	 * In add-portfolio mode a click selects the row's group and opens its items; in edit-portfolio
	 * mode it opens items when the group list is not in edit mode, or offers a rename when it is.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapter, View row, int pos, long rId) {
		mCurrentSelectedPos = pos ;
		
		if (mDisplayMode.equals(DisplayMode.ADD_PORTFOLIO)) {
			// The row's drag image view is passed so the adapter can update the selection
			// indicator on that row.
			mGroupAdapter.selectItem((XImageView) row.findViewById(IdRes.id_item_drag_image), pos);	
			setListStyle(ListStyle.ITEM);
		} else {
			if (mGroupListMode == GroupListMode.NON_EDIT) {
				setListStyle(ListStyle.ITEM);
			} else if (mGroupListMode == GroupListMode.EDIT) {
				SymbolTree symbolGroup = mGroupAdapter.getCache().getLocalCache().get(pos);
				if (symbolGroup != null) {
					// Groups whose url is "1" or "2" are never offered the rename dialog.
					if (!symbolGroup.getUrl().equals("1") && !symbolGroup.getUrl().equals("2")) {
						showEditGroupDialog();
					}
				}
			}
		}
	}
	
	/**
	 * Builds and shows the rename dialog for the selected group; it returns before showing
	 * anything if no group is selected.
	 */
	private void showEditGroupDialog() {
		final Dialog myDialog;
		final String currentGroupName;
		final XButton cancelBtn;
		final XButton submitBtn;
		
		ViewGroup viewContainer = (ViewGroup) mInflater.inflate(LayoutRes.layout_portfolio_edit_group_view, null);
		FieldTextView dialogTitle = (FieldTextView) viewContainer.findViewById(IdRes.id_edit_portfolio_group_title);
		dialogTitle.setField(new TextField(getContext().getResources().getString(StringRes.string_portfolio_group_title)));	
		FieldTextView dialogSubTitle = (FieldTextView) viewContainer.findViewById(IdRes.id_edit_portfolio_group_subtitle);
		dialogSubTitle.setField(new TextField(getContext().getResources().getString(StringRes.string_edit_portfolio_group_subtitle)));
		cancelBtn = (XButton) viewContainer.findViewById(IdRes.id_edit_portfolio_group_cancel_btn);
		submitBtn = (XButton) viewContainer.findViewById(IdRes.id_edit_portfolio_group_submit_btn);
		mEditPortfolioGroupEditText = (ClearableEditText) viewContainer.findViewById(IdRes.id_edit_portfolio_group_edittext);		
		// Input starts disabled so the field does not take text before the delayed keyboard toggle
		// below switches it to plain text.
		mEditPortfolioGroupEditText.setInputType(InputType.TYPE_NULL);
		mEditPortfolioGroupEditText.setHint(getContext().getResources().getString(StringRes.string_hint_portfolio_group));
		
		SymbolTree currentGroup = getCurrentSelectedSymbolGroup();	
		if (currentGroup == null)
			return;
		currentGroupName = currentGroup.getTitle();
		if (currentGroupName != null) {
			mEditPortfolioGroupEditText.setText(currentGroupName);
		}		
		int length = currentGroupName != null ? currentGroupName.length() : 0;
		// Places the cursor after the current name, or at 0 when the group has no title.
		mEditPortfolioGroupEditText.setSelection(length);
		myDialog = new Dialog(getContext() , FontIds.Dialog);
		myDialog.setContentView(viewContainer);
		myDialog.setCanceledOnTouchOutside(false);
		// Button listeners are attached when the dialog is shown; they dismiss the dialog and hide
		// the keyboard if it is tracked as shown.
		myDialog.setOnShowListener(new OnShowListener() {
			@Override			
			public void onShow(DialogInterface di) {				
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
						// A name equal to the old one ignoring case closes the dialog without
						// renaming: editing "Portfolio1" to "portfolio1" leaves the group
						// untouched, while any other name must pass renameGroup.
						if ((currentGroupName != null && currentGroupName.equalsIgnoreCase(mEditPortfolioGroupEditText.getT_ext())) || renameGroup()) {
							if (mIsKeyboardShown) {
								toggleKeyboard(false);
								logger.debug("handleSoftKeyboardShowHide");
							}
							myDialog.dismiss();
						}														
					}
				});				
			}
		});
		DialogTracker.show(myDialog, null);
		// After 100 ms, shows the keyboard and enables text input only if the keyboard is not
		// already tracked as shown.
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
	 * Null-safe trim: null stays null, so the callers' empty checks handle both cases.
	 */
	private String trimText(String text) {
		if (text == null)
			return text;
		return text.trim();
	}
	
	/**
	 * The name is trimmed before it is checked. On success the selected group is renamed in place
	 * and marked modified; nothing is saved until Complete is pressed.
	 */
	private boolean renameGroup() {
		// Checks run in order: empty, invalid characters, then duplicate; each failure shows a
		// message and keeps the dialog open by returning false.
		SymbolTree item;
		
		String newName = trimText(mEditPortfolioGroupEditText.getT_ext());
		
		if (newName == null || newName.equals("")) {
			MessageBoxFactory.showMessage(getContext(), mUITheme
					.getUIText(StringRes.string_POR_ERR_GroupNameEmpty), true);
			return false;
		} else if (!isValidName(newName)) {
			MessageBoxFactory.showMessage(getContext(), mUITheme
					.getUIText(StringRes.string_POR_ERR_GroupInvalidString), true);
			return false;
		} else if (isDuplicateName(newName)){
			MessageBoxFactory.showMessage(getContext(), mUITheme
					.getUIText(StringRes.string_POR_ERR_GroupDuplicated), true);
			return false;						
		} else {
			// The rename targets the row saved in mCurrentSelectedPos by the click that opened the
			// dialog.
			if (mGroupAdapter.getCache().getLocalCache() != null) {
				item = mGroupAdapter.getCache().getLocalCache().get(mCurrentSelectedPos);
				if (item != null) {
					item.getGroupInfo().setName(newName);
					item.markModified();
					
					mGroupAdapter.notifyDataSetChanged();				
				} 
			}
		}
		return true;
	}
	
	/**
	 * Returns true only when no character from INVALID_STRING appears anywhere in the name.
	 */
	private boolean isValidName(String itemName) {
		if (itemName == null) 
			return false;
		else {
			String TimePattern = INVALID_STRING;
			Pattern p = Pattern.compile(TimePattern);
			Matcher m = p.matcher(itemName);
			return (!m.find());
		}
	}	
		
	/**
	 * The comparison is exact and case sensitive, so "Tech" and "tech" are not duplicates here; an
	 * empty or null cache has no duplicates.
	 */
	private boolean isDuplicateName(String itemName) {
		if (mGroupAdapter.getCache().getLocalCache() != null) {
			for (SymbolTree item : mGroupAdapter.getCache().getLocalCache()) {
				if (item.getGroupInfo().getName().equals(itemName)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Dispatches by view id; the processing view is also registered but matches none of these
	 * branches.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == IdRes.id_portfolio_cancel_button) {
			// The keyboard is hidden before the cancel logic so it does not stay up over the list.
			if (mIsKeyboardShown) {
				toggleKeyboard(false);
			}
			
			handleCancelButton(v);
		} else if (v.getId() == IdRes.id_portfolio_edit_button) {
			handleEditButton(v);
		} else if (v.getId() == IdRes.id_add_portfolio_group_row) {
			showAddGroupDialog();
		}
	}
	
	/**
	 * The button's current label selects the action: Edit enters edit mode, Complete applies or
	 * saves; any other label does nothing.
	 */
	private void handleEditButton(View v) {
		XButton b = (XButton) v;
		if (b.getText().equals(mUITheme.getUIText(StringRes.string_UIT_Edit))) {
			setEditMode();
		} else if (b.getText().equals(
				mUITheme.getUIText(StringRes.string_UIT_Complete))) {
			// Complete in the search style with a search listener set does nothing here.
			if(mListStyle == ListStyle.SEARCH && 
					mSymbolSearchListener != null){
				
			}else {
				if (mDisplayMode.equals(DisplayMode.ADD_PORTFOLIO)) {
					// The state list and the local cache are indexed in parallel, so state i
					// belongs to cache entry i.
					List<Pair2<SymbolTree, SelectState>> list = mGroupAdapter.getCache().getGroupStateList();
					int size = list.size();
					for (int i = 0; i < size; i++) {
						if (list.get(i).second == SelectState.STATE_SELECT) {
							mGroupAdapter.getCache().setCacheChanged(true);
							SymbolTree group = mGroupAdapter.getCache().getLocalCache().get(i);
							group.markModified();
							// Each selected group is marked changed and given the pending symbol
							// ids, which makes hasChanges true below.
							PortfolioUtils.setSymbolIds(group, mAddPortfolioSymbolIDList);
						}
					}
				}
				
				if (mGroupAdapter.getCache().hasChanges()) {
					// The match report listener is dropped before saving because the screen leaves
					// edit mode.
					MatchReportCallbacks.removeListener(this);
					savePortfolio();
				} else {
					// With no changes, add-portfolio mode closes the screen while edit-portfolio
					// mode returns to the group list.
					if (mDisplayMode.equals(DisplayMode.ADD_PORTFOLIO)) {
						mHelper.closeAddPortfolio();
					} else {
						setListStyle(ListStyle.GROUP);
						MatchReportCallbacks.removeListener(this);
					}
				}
			}
		}
	}  //end of handle edit button
	
	/**
	 * Returns false without notifying anyone when the built tree has no children; otherwise hands
	 * a tree to the listener, shows the status overlay and clears change flags.
	 */
	protected boolean savePortfolio() {
		SymbolTree group = buildPortfolio();
		logger.info("savePortfolio: {}", PortfolioUtils.describeItems(group));
		
		if (group == null || group.getChildren() == null || group.getChildren().size() == 0) {
			int groups = 0;
			if (group.getChildren() != null) {
				groups = group.getChildren().size();
			}
			logger.info("savePortfolio error: group:{}, groups:{}, group size:{}", group, group.getChildren(), groups);
			return false;
		}

		// The listener receives a second tree built from the same cache, not the one checked
		// above.
		mSavePortfolioListener.onSavePortfolio(buildPortfolio());
		mIsSendSavePortfolio = true;
		
		// The overlay is detached first because a view that already has a parent cannot be added
		// again.
		if (mNetworkStatusView.getParent() != null)
			removeView(mNetworkStatusView);
        addView(mNetworkStatusView);		
        // Change flags are cleared once the save is sent, so a repeated Complete without edits
        // will not save again.
        mGroupAdapter.getCache().clearChangeFlags();
        
		return true;
	}
	
	/**
	 * Acts only while the status overlay is attached, so a finish after a cancel or hide does
	 * nothing.
	 */
	public void onSaveFinished() {
        if (mNetworkStatusView.getParent() != null) {
			removeView(mNetworkStatusView);
			mIsSendSavePortfolio = false;
			
			if (mIsChooseGroup) {
				mHelper.closeAddPortfolio();
			} else {
				setListStyle(ListStyle.GROUP);
			}
		}
	}

	/**
	 * Removes the overlay without changing the list style or closing the screen.
	 */
	public void hideNetworkStatus() {
        if (mNetworkStatusView.getParent() != null) {
			removeView(mNetworkStatusView);
			mIsSendSavePortfolio = false;
		}
	}
	
	/**
	 * The title depends on the display mode; the name field is prefilled with a suggested free
	 * name.
	 */
	private void showAddGroupDialog() {
		final Dialog myDialog;
		final String portfolioString;

		final XButton cancelBtn;
		final XButton submitBtn;
		
		ViewGroup viewContainer = (ViewGroup) mInflater.inflate(LayoutRes.layout_portfolio_add_group_view, null);
		FieldTextView dialogTitle = (FieldTextView) viewContainer.findViewById(IdRes.id_add_portfolio_group_title);
		if (mDisplayMode == DisplayMode.ADD_PORTFOLIO) {
			dialogTitle.setText(mUITheme.getUIText(StringRes.string_POR_AddPortfolio));						
		} else {
			dialogTitle.setText(mUITheme.getUIText(StringRes.string_POR_Portfolio));
		}
			
		FieldTextView dialogSubTitle = (FieldTextView) viewContainer.findViewById(IdRes.id_add_portfolio_group_subtitle);
		dialogSubTitle.setField(new TextField(getContext().getResources().getString(StringRes.string_add_portfolio_group_subtitle)));
		mAddPortfolioGroupEditText = (ClearableEditText) viewContainer.findViewById(IdRes.id_add_portfolio_group_edittext);
		mAddPortfolioGroupEditText.setHint(mUITheme.getUIText(StringRes.string_POR_PortfolioGroupName));
		
		ViewGroup seperator = (ViewGroup) viewContainer.findViewById(IdRes.id_add_portfolio_group_seperator);
		seperator.setBackgroundColor(mUITheme.getUiColor(ColorRes.color_GEN_AddPortfolioSeperatorBG).background);
		
		// Suggest the first default group name that is not taken yet
		int groupIndex = mGroupAdapter.getCache().getLocalCache().size();
		// Starts from the group count and counts up past taken names: with label P and 3 groups it
		// suggests P3, or P4 if P3 exists.
		portfolioString = mUITheme.getUIText(StringRes.string_POR_Portfolio) + groupIndex;
		String groupName = portfolioString;
		while(isDuplicateName(groupName)) {
			groupIndex++;
			groupName = mUITheme.getUIText(StringRes.string_POR_Portfolio) + groupIndex;
		}
		
		mAddPortfolioGroupEditText.setText(groupName);
		
		mAddPortfolioGroupEditText.setSelection(groupName.length());
					
		cancelBtn = (XButton) viewContainer.findViewById(IdRes.id_add_portfolio_group_cancel_btn);
		submitBtn = (XButton) viewContainer.findViewById(IdRes.id_add_portfolio_group_submit_btn);
		
		myDialog = new Dialog(getContext(), FontIds.Dialog);
		myDialog.setContentView(viewContainer);
		myDialog.setCanceledOnTouchOutside(false);
		
		myDialog.setOnShowListener(new OnShowListener() {	
			@Override
			public void onShow(DialogInterface di) {	
				cancelBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mIsKeyboardShown) 
							toggleKeyboard(false);
						
						myDialog.dismiss();
					}
				});
				
				// The keyboard is hidden on submit even if addNewGroup then rejects the name and
				// keeps the dialog open.
				submitBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mIsKeyboardShown) 
							toggleKeyboard(false);
						
						if (addNewGroup()) {
							myDialog.dismiss();	
						} 	
					}
				});
			}
		});
				
		DialogTracker.show(myDialog, null);
		
		// After 100 ms the keyboard is shown if it is not tracked as shown already.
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
	 * Builds a new root from copies of every cached group and numbers its children; the root is
	 * marked modified only if the cache says it changed.
	 */
	private SymbolTree buildPortfolio() {
		SymbolTree group = new DefaultSymbolGroup();
		List<SymbolTree> localCache = mGroupAdapter.getCache().getLocalCache();

		if (mGroupAdapter.getCache().isCacheChanged()) {
			group.markModified();
		}

		if (localCache != null) {
			for (SymbolTree item : localCache) {
				SymbolTree child = item.copy();
				group.copyFrom((DefaultSymbolGroup) child);
			}
		}
		group.numberChildren();
		
		return group;
	}
	
	/**
	 * Validates like renameGroup, then inserts a new symbol list group with a random id and code
	 * "0" into the local cache.
	 */
	private boolean addNewGroup() {
		DefaultSymbolGroup group;
		int position = 0;
		
		String newName = trimText(mAddPortfolioGroupEditText.getT_ext());
		
		if (newName == null || newName.equals("")) {
			MessageBoxFactory.showMessage(getContext(), mUITheme
					.getUIText(StringRes.string_POR_ERR_GroupNameEmpty), true);
			return false;
		} else if (!isValidName(newName)) {
			MessageBoxFactory.showMessage(getContext(), mUITheme
					.getUIText(StringRes.string_POR_ERR_GroupInvalidString), true);
			return false;
		} else if (isDuplicateName(newName)){
			MessageBoxFactory.showMessage(getContext(), mUITheme
					.getUIText(StringRes.string_POR_ERR_GroupDuplicated), true);
			return false;						
		} else {
			GroupInfo groupInfo = new GroupInfo(generateGroupId(), newName);
			groupInfo.setCode("0");
			group = new DefaultSymbolGroup(groupInfo);
			group.Type = SymbolTree.NodeKind.SymbolList;
			// Position 0 puts the group first; when drag is off it is appended after the last
			// group.
			if (!mIsEnableDrag) {
				position = mGroupAdapter.getCache().getLocalCache().size();
			} 
			mGroupAdapter.getCache().insertLocalItem(position, group);
			
			// In add-portfolio mode the new group gets a selected state at the same index, keeping
			// the state list parallel to the cache.
			if (mDisplayMode.equals(DisplayMode.ADD_PORTFOLIO)) {								
				Pair2<SymbolTree, SelectState> newItem = new Pair2<SymbolTree, SelectState>(group, SelectState.STATE_SELECT);
				mGroupAdapter.getCache().insertGroupState(position, newItem);
			} 
			
			mGroupAdapter.notifyDataSetChanged();
		}
	    return true;
	}
	
	/**
	 * 選取指定的Symbol tree node. 
	 */
	public void selectGroup(int position) {
		// The flag is set even for a negative position, which otherwise does nothing.
		mIsChooseGroup = true;
		if(position >= 0)
			onItemClick(mPortfolioGroupListView, ViewUtils.getRowView(mPortfolioGroupListView, mGroupAdapter, position), position, position);
	}
	
	/**
	 * Copies the ids into this view's own list; null or empty input leaves the list empty.
	 */
	public void setSymbolIDsToAdd(List<String> idList) {
		mAddPortfolioSymbolIDList.clear();
		if (idList != null && idList.size() > 0) {
			mAddPortfolioSymbolIDList.addAll(idList);
		}
	}

	/**
	 * Replaces the local cache with the tree's children and rebuilds selection states in
	 * add-portfolio mode, unless an edit-mode list is open and no forced update is pending.
	 */
	public void setGroupData(SymbolTree group) {

		// Lists in edit mode keep their local changes unless an update is forced
		if (!forceUpdate &&
				((mListStyle == ListStyle.GROUP && mGroupListMode == GroupListMode.EDIT) ||
				(mListStyle == ListStyle.ITEM && mItemListMode == GroupListMode.EDIT))) {
			return;
		}
		
		mGroupAdapter.getCache().clear();

		mGroupAdapter.getCache().setLocalCache(getGroups(group));			

		// Dragging to reorder is off in add-portfolio mode and on in edit-portfolio mode.
		if (mDisplayMode.equals(DisplayMode.ADD_PORTFOLIO)) {
			mPortfolioGroupListView.setDragEnabled(false);
		} else {
			mPortfolioGroupListView.setDragEnabled(true);
			mGroupAdapter.setIsEnableDrag(mIsEnableDrag);
		}

		if (mDisplayMode.equals(DisplayMode.ADD_PORTFOLIO)) {
			for (int i = 0; i < mGroupAdapter.getCount(); i++) {
				SymbolTree child = mGroupAdapter.getCache().getLocalCache().get(i);
				if (child != null) {
					Pair2<SymbolTree, SelectState> groupInfo = null;
					// A group that already holds the pending symbol gets NONE; every other group
					// starts unselected.
					if (hasAddSymbol(child)) {
						groupInfo = new Pair2<SymbolTree, SelectState>(child, SelectState.NONE);
					} else {
						groupInfo = new Pair2<SymbolTree, SelectState>(child, SelectState.STATE_NO_SELECT);
					}
					
					mGroupAdapter.getCache().insertGroupState(i, groupInfo);
					// Building states must not count as a user change, so the changed flag is
					// reset after each insert.
					mGroupAdapter.getCache().setCacheChanged(false);
				}
			}
		}
		refreshList(ListStyle.GROUP);

		// The refresh progress layout mirrors the disconnect flag on every load.
		if (mIsDisconnect) {
			setRefreshVisible(true);
		} else {
			setRefreshVisible(false);
		}

		forceUpdate = false;
	}
	
	/**
	 * Returns true only when at most one id is pending and the group has a pair with an empty
	 * second value whose first value is among the pending ids; more than one pending id always
	 * gives false.
	 */
	private boolean hasAddSymbol(SymbolTree group) {
		if (mAddPortfolioSymbolIDList == null || mAddPortfolioSymbolIDList.size() > 1) {
			return false;
		} else {
			List<Pair2<String, String>>  pairs = group.getPairs();
			for (Pair2<String, String> pair : pairs) {
				if (pair.second.equals("") && mAddPortfolioSymbolIDList.contains(pair.first)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns the children of the tree, or null for a null tree, and turns drag mode on in both
	 * cases.
	 */
	private List<SymbolTree> getGroups(SymbolTree group) {
		mIsEnableDrag = true;
		if (group != null) {
			return group.getChildren();
		} else {
			return null;
		}
	}

	/**
	 * Updates the style field first, since the mode helpers called below branch on it.
	 */
	private void setListStyle(ListStyle style) {
		mListStyle = style;
		
		if (style == ListStyle.GROUP) {
			if (mDisplayMode == DisplayMode.EDIT_PORTFOLIO) {
				mPortfolioTitle.setText(mUITheme.getUIText(StringRes.string_POR_EditPortfolioTitle));
			} else if (mDisplayMode == DisplayMode.ADD_PORTFOLIO) {
				mPortfolioTitle.setText(mUITheme.getUIText(StringRes.string_POR_AddPortfolioTitle));
			} 
			
			mPortfolioItemView.setVisibility(View.INVISIBLE);
			setNonEditMode();
		} else if (style == ListStyle.ITEM) {
			// The item style is only shown when a group has been selected; otherwise only the
			// style field changes.
			if (mCurrentSelectedPos != -1) {
				mPortfolioGroupView.setVisibility(View.INVISIBLE);
				showItemList();
			}
		} else if (style == ListStyle.SEARCH) {
			mPortfolioTitle.setText(mUITheme.getUIText(StringRes.string_POR_AddPortfolioItemTitle));
		}
	}
	
	/**
	 * In add-portfolio mode the group list stays in edit mode so groups can be chosen; otherwise
	 * buttons go back to Edit and Close or Back.
	 */
	private void setNonEditMode() {
		if (mDisplayMode.equals(DisplayMode.ADD_PORTFOLIO)) {			
			setEditMode();
		} else {			
			resetNonEditButtons();
		}
		refreshList(ListStyle.GROUP);
		
		mPortfolioGroupView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Depends on mListStyle being set: the group style gets Close and hides the add row, the item
	 * style gets Back.
	 */
	private void resetNonEditButtons() {
		logger.debug(TAG + " handleNonEditMode");
		
		mPortfolioEditButton.setText(mUITheme.getUIText(StringRes.string_UIT_Edit));
		if (mListStyle == ListStyle.GROUP) {
			mPortfolioCancelButton.setText(mUITheme
					.getUIText(StringRes.string_UIT_Close));
			mAddPortfolioGroupRow.setVisibility(View.GONE);
			setGroupListMode(GroupListMode.NON_EDIT);
			mPortfolioGroupListView.setDragEnabled(false);
		} else if (mListStyle == ListStyle.ITEM) {
			mPortfolioCancelButton.setText(mUITheme.getUIText(StringRes.string_UIT_Back));
			setItemListMode(GroupListMode.NON_EDIT);
		}
	}
	
	/**
	 * The item list always opens in edit mode before it is bound.
	 */
	private void showItemList() {
		setEditMode();
		
		refreshList(ListStyle.ITEM);
		mPortfolioItemView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Sets labels to Complete and Cancel, which handleEditButton and handleCancelButton later read
	 * to decide what to do.
	 */
	private void setEditMode() {
		MatchReportCallbacks.addListener(this);
		mPortfolioEditButton.setText(mUITheme.getUIText(StringRes.string_UIT_Complete));
		mPortfolioCancelButton.setText(mUITheme.getUIText(StringRes.string_UIT_Cancel));
		if (mListStyle == ListStyle.GROUP) {
			mAddPortfolioGroupRow.setVisibility(View.VISIBLE);
			setGroupListMode(GroupListMode.EDIT);
			if (mDisplayMode.equals(DisplayMode.ADD_PORTFOLIO)) {
				mPortfolioGroupListView.setDragEnabled(false);
			} else {
				mPortfolioGroupListView.setDragEnabled(true);
			}
		} else if (mListStyle == ListStyle.ITEM) {
			setItemListMode(GroupListMode.EDIT);
		}
	}
	
	/**
	 * Runs the cancel logic using the cancel button's current label, then removes the overlay if
	 * it is attached.
	 */
	public void onSaveCancelled() {
		handleCancelButton(mPortfolioCancelButton);
		if (mNetworkStatusView.getParent() != null) {
			removeView(mNetworkStatusView);
			mIsSendSavePortfolio = false;
		} 
	}
	
	/**
	 * The button label decides the action: Cancel leaves edit mode, Back returns to groups, Close
	 * closes the screen.
	 */
	private void handleCancelButton(View v) {	
		XButton b = (XButton) v;
		if (b.getText().equals(mUITheme.getUIText(StringRes.string_UIT_Cancel))) {
			MatchReportCallbacks.removeListener(this);
			if (mListStyle == ListStyle.GROUP) {
				if (mGroupListMode == GroupListMode.EDIT) {
					if (mDisplayMode == DisplayMode.ADD_PORTFOLIO) {
						// close on cancel
						mHelper.closeAddPortfolio();
					} else {
						resetNonEditButtons();
						// Edit-portfolio cancel discards local edits by reloading the groups from
						// the helper's stored tree.
						SymbolTree tree = mHelper.getSymbolListItem();
						mGroupAdapter.getCache().setLocalCache(getGroups(tree));
						mGroupAdapter.notifyDataSetChanged();
					}
				}
			} else if (mListStyle == ListStyle.SEARCH) {
				setListStyle(ListStyle.ITEM);
			}
		} else if (b.getText().equals(mUITheme.getUIText(StringRes.string_UIT_Back))) {
			if (mListStyle == ListStyle.ITEM) {
				setListStyle(ListStyle.GROUP);
			}
		} else if (b.getText().equals(mUITheme.getUIText(StringRes.string_UIT_Close))) {
			if (mListStyle == ListStyle.GROUP) {
				mHelper.closeAddPortfolio();
			}
		}
		mHasDisconnect = false;
	}

	/**
	 * The adapter is told the mode too so its rows match the list's mode.
	 */
	private void setGroupListMode(GroupListMode mode) {
		mGroupListMode = mode;
		mGroupAdapter.setPortfolioMode(mode);
	}
	
	private void setItemListMode(GroupListMode mode) {
		mItemListMode = mode;
	}
	
	/**
	 * The group style only redraws the adapter; the item style rebinds the item view to the
	 * selected group with the current modes and pending ids.
	 */
	private void refreshList(ListStyle style) {
	    if (style.equals(ListStyle.GROUP) && mGroupAdapter != null) {
			mGroupAdapter.notifyDataSetChanged();
		} else if (style == ListStyle.ITEM && mPortfolioItemView != null) {
			SymbolTree group = getCurrentSelectedSymbolGroup();
			if (group != null) {
				mPortfolioItemView.setCurrentSymbolGroupIndex(mCurrentSelectedPos);
				mPortfolioItemView.bind(group, mItemListMode, mDisplayMode, mAddPortfolioSymbolIDList);
			}
		}
	}
	
	/**
	 * Returns null when the selected position is at or past the end of the local cache.
	 */
	private SymbolTree getCurrentSelectedSymbolGroup() {
		SymbolTree group = null;
		List<SymbolTree> localCache = mGroupAdapter.getCache().getLocalCache();
		if(mCurrentSelectedPos < localCache.size())
			group = localCache.get(mCurrentSelectedPos);
		return group;
	}

	/**
	 * Changes only the style field; no views or buttons are updated.
	 */
	public void setItemStyle(){
		mListStyle = ListStyle.ITEM;
	}
	/**
	 * 取得搜尋結果的商品編號，加至目前的自選集中
	 */
	public void updateSearchSymbols() {
		if(mPortfolioItemView != null){
			mPortfolioItemView.addSymbols(mSymbolSearchListener.getSymbolIds());
		}
	}

	/**
	 * Showing always detaches the progress layout from its current parent and adds it to this
	 * view, so it ends up drawn last; hiding detaches it.
	 */
	public void setRefreshVisible(boolean visible) {
		if (visible) {
			if (mRefreshProgress.getParent() != null) {
				((ViewGroup) mRefreshProgress.getParent())
						.removeView(mRefreshProgress);
				addView(mRefreshProgress);
			} else {
				addView(mRefreshProgress);
			}
		} else {
			if (mRefreshProgress.getParent() != null) {
				((ViewGroup) mRefreshProgress.getParent())
						.removeView(mRefreshProgress);
				removeView(mRefreshProgress);
			}
		}
	}

	public DisplayMode getDisplayMode() {
		return mDisplayMode;
	}

    public void clearTempCache() {
        mTempCache = null;
    }

	/**
	 * Resets the state of this view.
	 */
	public void resetState() {
        if (mTempCache != null) {
            mTempCache.clear();
            mTempCache = null;
        }
		// A new list is created rather than cleared, so references to the old list keep their
		// contents.
		mAddPortfolioSymbolIDList = new ArrayList<String>();
		mListStyle = DEFAULT_PORTFOLIO_STYLE;
		mDisplayMode = DEFAULT_PORTFOLIO_DISPLAY_MODE;
		mGroupListMode = DEFAULT_PORTFOLIO_GROUP_LIST_MODE;
		mItemListMode = DEFAULT_PORTFOLIO_ITEM_LIST_MODE;
		mIsChooseGroup = false;
	}

	@Override 
	public boolean onMatchReportShowLeaveDialog() { 
		return true;
	}

	@Override 
	public void onMatchReportNotificationClick(PushMsgType pushMsgType) { 
		// A notification click sends the helper back out of this screen.
		mHelper.handleBack();
	} 
	
	/**
	 * Forwards symbol changes to the item view; nothing happens if it is absent.
	 */
	public void setItemData(Object itemData) {
		if (mPortfolioItemView != null) {
			mPortfolioItemView.onSymbolsChanged(itemData);
		}
	}
	
    /** Generates a random group id. */
	private String generateGroupId() {
        return UUID.randomUUID().toString();
	}
}
