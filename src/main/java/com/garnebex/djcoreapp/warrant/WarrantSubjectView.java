/*
 * Panel that lets the user pick one subject for a warrant search condition from a symbol group,
 * with a search box to narrow the list. The caller sets the condition with setEditCondition, then
 * calls loadSubjectGroup and loadSubjects, both of which read the condition's items. The adapter
 * shares mSubjectList, so each loader clears and refills it and then notifies the adapter. Typing
 * starts an asynchronous symbol search whose result replaces the rows, and clearing the text
 * restores the full group. Complete writes the adapter's chosen symbol id into the condition and
 * reports it to the listener before closing; Cancel only closes.
 */
package com.garnebex.djcoreapp.warrant;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.garnebex.djcore.data.field.result.RowLoader;
import com.garnebex.djcore.data.model.DataCategory;
import com.garnebex.djcore.data.model.SymbolNode;
import com.garnebex.djcore.data.model.SymbolTree;
import com.garnebex.djcore.data.warrant.model.Condition;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreview.util.SoftKeyboardHelper;
import com.garnebex.djcoreview.widget.button.XButton;
import com.garnebex.djcoreview.widget.button.XIconButton;
import com.garnebex.djcoreview.widget.clearable.edittext.ClearableEditText;
import com.garnebex.djcoreview.widget.text.AutoFitTextView;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoretrade.symbol.SymbolUtils;
import com.garnebex.djdatasvc.SymbolService.SymbolDataManager;
import com.garnebex.theme.ThemeResources;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WarrantSubjectView extends RelativeLayout implements TextWatcher, View.OnClickListener, SoftKeyboardHelper.KeyboardStateListener {
	private static final Logger logger = LoggerFactory.getLogger(WarrantSubjectView.class);

	protected static final int LAYOUT_WARRANT_SEARCH_SUBJECT_VIEW = AppResources.LayoutRes.layout_warrant_subject_view;
	protected static final int LAYOUT_WARRANT_SEARCH_SUBJECT_ROW_VIEW = AppResources.LayoutRes.layout_warrant_search_subject_row_view;
	
	protected static final int ID_WARRANT_SEARCH_SUBJECT_TITLE = AppResources.IdRes.id_warrant_search_subject_title;
	protected static final int ID_WARRANT_SEARCH_SUBJECT_COMPLETE_BTN = AppResources.IdRes.id_warrant_search_subject_complete;
	protected static final int ID_WARRANT_SEARCH_SUBJECT_CANCEL_BTN = AppResources.IdRes.id_warrant_search_subject_cancel;
	protected static final int ID_WARRANT_SEARCH_SUBJECT_EDITTEXT = AppResources.IdRes.id_warrant_search_subject_edittext;
	protected static final int ID_WARRANT_SEARCH_SUBJECT_SOFRWARE_KEYBOARD = AppResources.IdRes.id_warrant_search_subject_keyboard_button;
	
	protected static final int ICON_CHECK = AppResources.DrawableRes.icon_check_gold;
	protected static final int ICON_KEYBOARD_SHOW = AppResources.DrawableRes.icon_keyboard_show;
	protected static final int ICON_KEYBOARD_HIDE = AppResources.DrawableRes.icon_keyboard_hide;
	
	
	protected ViewGroup mContentView = null;
	protected Context mContext = null;
	protected LayoutInflater mInflater = null;
	
	protected AutoFitTextView mTitle = null;
	protected XButton mCompleteBtn = null;
	protected XButton mCancelBtn = null;
	
	protected XIconButton mSoftwareKeyboard = null;
	
	protected ClearableEditText mEditText = null;
	protected ListView mSubjecListView = null;	
	protected WarrantSubjectAdapter mAdapter = null;
	
	protected WarrantSearchListener mWarrantSearchChangeListener = null;
		
	protected Condition mEditCondition = null;	
	/**
	 * Same list instance the adapter draws from; replace its contents, never the reference.
	 */
	protected List<Pair2<String, String>> mSubjectList = new ArrayList<Pair2<String,String>>();
	
	/** 標的 樹形結構 */
	protected SymbolNode mSubjectGroup = null;
	/** 搜尋到的標的 */
	protected SymbolNode mSubjectSearchGroup = null;
	
	/**
	 * Tracks keyboard state; its isKeyboardOpened drives toggleKeyboard and setKeyboardVisible.
	 */
	protected SoftKeyboardHelper mKeyboardStateWatcher = null;
	
	/**
	 * Copied into the adapter in initViews, so later changes here do not reach the rows.
	 */
	protected int mFontIndex = 0;
	
	/** 字的顏色 */
	protected final int COLOR_SELECT = ThemeManager.getInstance().getUiColor(ThemeResources.ColorRes.color_Warrant_Search_text_default).foreground;
	protected final int COLOR_NORMAL = ThemeManager.getInstance().getUiColor(ThemeResources.ColorRes.color_Warrant_Search_text_select).foreground;
	
	public WarrantSubjectView(Context context, WarrantSearchListener listener) {
		super(context);
		mContext = context;
		mWarrantSearchChangeListener =  listener;
        mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        initViews();
	}
	
	public void setEditCondition(Condition condition) {
		mEditCondition = condition;
	}
	
	private void initViews() {
		// Content
        mContentView = (ViewGroup) mInflater.inflate(LAYOUT_WARRANT_SEARCH_SUBJECT_VIEW, null);
        addView(mContentView);
        mTitle = (AutoFitTextView) findViewById(ID_WARRANT_SEARCH_SUBJECT_TITLE);
		mTitle.setText(getResources().getString(AppResources.StringRes.string_warrant_search_subject_title));
		
		mSoftwareKeyboard = (XIconButton) findViewById(ID_WARRANT_SEARCH_SUBJECT_SOFRWARE_KEYBOARD);
		mSoftwareKeyboard.setOnClickListener(this);
		
		mCompleteBtn = (XButton) findViewById(ID_WARRANT_SEARCH_SUBJECT_COMPLETE_BTN);
		mCancelBtn = (XButton) findViewById(ID_WARRANT_SEARCH_SUBJECT_CANCEL_BTN);
		
		mCompleteBtn.setOnClickListener(this);
		mCancelBtn.setOnClickListener(this);
		
		mEditText = (ClearableEditText) findViewById(ID_WARRANT_SEARCH_SUBJECT_EDITTEXT);
		mEditText.addTextWatcher(this);
		mEditText.setHint(getResources().getString(AppResources.StringRes.string_warrant_search_subject_hint));

		// Listening starts at once, and from then on onKeyboardShown and onKeyboardHidden follow
		// keyboard changes.
		mKeyboardStateWatcher = new SoftKeyboardHelper((RelativeLayout) mContentView.findViewById(AppResources.IdRes.id_warrant_search_subject), this);
		mKeyboardStateWatcher.setListening(true);
		
		mSubjecListView = (ListView) findViewById(AppResources.IdRes.id_warrant_search_subject_listview);
		mSubjecListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// The adapter gets the shared mSubjectList and the font index as it is now (0).
		mAdapter = new WarrantSubjectAdapter(getContext(), LAYOUT_WARRANT_SEARCH_SUBJECT_ROW_VIEW, mSubjectList, mFontIndex);
		mSubjecListView.setAdapter(mAdapter);
		
		setupItemClickListener();
	}
	
	public void loadSubjects() {
		// Both setEditCondition and loadSubjectGroup must have run first; otherwise the list is
		// left unchanged.
		if (mEditCondition == null || mSubjectGroup == null) {
			return;
		}
		
		mSubjectList.clear();
		
		// Row 0 is the "all" entry. It takes the name of the condition's first item and an empty
		// symbol id, which applySubjectSelection turns into AllValue.
		mSubjectList.add(Pair2.of(mEditCondition.items.get(0).Name, ""));

		for (SymbolNode symNode : mSubjectGroup.getChildren()) {
			mSubjectList.add(Pair2.of(symNode.getGroupInfo().getName(), symNode.getGroupInfo().getSymbolId()));
		}
		
		// The selection is set before notifying, so the first redraw already shows it.
		selectCurrentSubject(mEditCondition);
		
		mAdapter.notifyDataSetChanged();
	}	
	
	/** Select current subject */
	private void selectCurrentSubject(Condition condition) {
		if (condition == null) {
			return;
		}
		
		// A SetValue equal to AllValue (ignoring case) selects the empty id, which is row 0. Any
		// other value is used as a symbol id, and if no row carries it, no row is marked.
		if (condition.SetValue.equalsIgnoreCase(condition.AllValue)) {
			mAdapter.setSelectSymbol("");
		}
		else {
			mAdapter.setSelectSymbol(condition.SetValue);
		}
	}
	
	/**
	 * Builds the same rows as loadSubjects but keeps the adapter's selection as the user last set
	 * it, so clearing the search text does not undo a pick.
	 */
	public void refreshSubjects() {
		if (mEditCondition == null || mSubjectGroup == null) {
			return;
		}
		
		mSubjectList.clear();
		
		mSubjectList.add(Pair2.of(mEditCondition.items.get(0).Name, ""));

		for (SymbolNode symNode : mSubjectGroup.getChildren()) {
			mSubjectList.add(Pair2.of(symNode.getGroupInfo().getName(), symNode.getGroupInfo().getSymbolId()));
		}
		mAdapter.notifyDataSetChanged();
	}
		
	/** Update filter by input text */
	private void onSearchTextUpdated() {
		showSearchResults();
	}
	
	public void showSearchResults() {
		// Does nothing until a search callback has stored a result.
		if (mSubjectSearchGroup == null) {
			return;
		}
		
		// Search rows have no "all" entry, so row 0 here is the first match.
		mSubjectList.clear();
		for (SymbolNode symNode : mSubjectSearchGroup.getChildren()) {
			mSubjectList.add(Pair2.of(symNode.getGroupInfo().getName(), symNode.getGroupInfo().getSymbolId()));
		}
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onClick(View view) {
		// Complete applies the choice before closing, so the listener sees the updated condition
		// first. Cancel closes without touching the condition, though a row tapped meanwhile stays
		// selected in the adapter.
		if(view.getId() == ID_WARRANT_SEARCH_SUBJECT_COMPLETE_BTN) {
			applySubjectSelection();
			mWarrantSearchChangeListener.onSearchFinished();
		} 
		else if (view.getId() == ID_WARRANT_SEARCH_SUBJECT_CANCEL_BTN) {
			mWarrantSearchChangeListener.onSearchFinished();
		}
		else if (view.getId() == ID_WARRANT_SEARCH_SUBJECT_SOFRWARE_KEYBOARD) {
			toggleKeyboard();
		}
	}
	
	private void setupItemClickListener() {
		// main list view
		mSubjecListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The selection follows the tapped row's symbol id, so it stays on the same symbol
				// when the rows are rebuilt or filtered.
				mAdapter.setSelectSymbol(mSubjectList.get(position).second);		
				mAdapter.notifyDataSetChanged();
			}
		});
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
		
	public void loadSubjectGroup() {
		/** retrieve SymbolTree data */
		SymbolTree root = SymbolDataManager.getInstance().getGroup(DataCategory.Sidebar);
		// Without the sidebar tree, mSubjectGroup keeps its previous value (null at first), and
		// loadSubjects then does nothing.
		if (root == null) {
			return;
		}
		
		// Requires setEditCondition with at least two items; the second item's Param names the
		// node to look up.
		SymbolTree categoryNode = root.findDescendant(mEditCondition.items.get(1).Param);
		if (categoryNode != null) {
			// The group is built from the found node's parent, so the rows come from the parent's
			// level rather than from the node itself.
			mSubjectGroup = SymbolUtils.copyNodeTree(null, categoryNode.getParent());
		}		
	}
	
	/** Apply 標的 condition. */
	private void applySubjectSelection() {	
		String selectedSymbolID = mAdapter.getSelectSymbol();
		// Row 0's empty id means "all" and is stored as AllValue; any other id is stored as is.
		if (DjHelper.isNullOrEmpty(selectedSymbolID)) { // 全部
			mEditCondition.SetValue = mEditCondition.AllValue;	
		}
		else {
			mEditCondition.SetValue = selectedSymbolID;	
		}		
		// The same condition object is changed in place and handed to the listener.
		mWarrantSearchChangeListener.onConditionChanged(mEditCondition);
	}
	
	/**
	 * Toggle software keyboard.
	 */
	private void toggleKeyboard() {
		if (!mKeyboardStateWatcher.isKeyboardOpened()) {
			// The window resize mode is set before opening, so the layout shrinks instead of being
			// covered.
			setSoftInputAdjust();
			setKeyboardVisible(true);
		} 
		else {
			setKeyboardVisible(false);
		}
	}
	
	
	/**
	 * Open/close the keyboard, and request (or clear) focus accordingly
	 */
	public void setKeyboardVisible(boolean visible) {
		// Acts only when the requested state differs from the helper's, so a repeat call changes
		// nothing, not even the icon.
		if (visible != mKeyboardStateWatcher.isKeyboardOpened()) {
			mKeyboardStateWatcher.setKeyboardVisible(visible);
			if (visible) {
				mEditText.requestInputFocus();
				setSoftInputAdjust();
			} else {
				mEditText.clearInputFocus();
				setSoftInputAdjust();
			}
			updateKeyboardIcon(visible);
		}
	}
	
	
	/**
	 * Update show/hide keyboard icon
	 * 
	 * @param showing
	 *            Whether the keyboard would be shown
	 */
	private void updateKeyboardIcon(boolean showing) {
		if (showing) {
			mSoftwareKeyboard.setIcon(ICON_KEYBOARD_SHOW);
		} 
		else {
			mSoftwareKeyboard.setIcon(ICON_KEYBOARD_HIDE);
		}
	}
	
	@Override
	public void afterTextChanged(Editable text) {
		// Empty text restores the full group; any other text starts a new search over
		// mSubjectGroup, one search per edit.
		if (DjHelper.isNullOrEmpty(text.toString())) {
			refreshSubjects();
		}
		else {
			RowLoader rowLoader = SymbolDataManager.getInstance().createSearchHost();
			// Each callback overwrites mSubjectSearchGroup, so whichever result arrives last is
			// the one shown.
			rowLoader.loadRows(mSubjectGroup, text.toString(), new RowLoader.RowLoaderCallback() {
				@Override
				public void onRowsLoaded(RowLoader loader,
						SymbolNode newRootNode) {
					mSubjectSearchGroup = newRootNode;
					onSearchTextUpdated();
				}
			});
		}		
	}
	
	@Override
	public void onKeyboardShown() {
		// Applies the same focus, resize and icon steps as setKeyboardVisible when the helper
		// reports the keyboard opening.
		mEditText.requestInputFocus();
		setSoftInputAdjust();
		updateKeyboardIcon(true);
	}

	@Override
	public void onKeyboardHidden() {
		// The resize mode is left as it is when the keyboard hides.
		mEditText.clearInputFocus();
		updateKeyboardIcon(false);
	}
	
	/**
	 * Makes the window resize for the soft keyboard.
	 */
	private void setSoftInputAdjust() {
		// The view's context must be an Activity; any other context fails this cast.
		final Window window = ((Activity) getContext()).getWindow();
		// The mode is written only when it differs from the current one.
		if (window.getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE){ 
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
	}
}
