/*
 * Provides a branch picker for the login screen, backed by a list that SubCompanyAgent fetches and
 * filtered as the user types. init creates and starts the agent, and the list is requested lazily
 * whenever a method finds mAllSubCompanyList null. onResult stores the list and then resumes, in
 * that order of priority, a pending keyword selection, a pending prepareToShow or a drop-down
 * refresh. The drop-down is opened and closed by posting DropDownSettings or a hide message on
 * EventBus, and the edit-mode callback tracks whether it is open in mIsShowDropDownList. Typed
 * text is debounced through TextChangeTask on a main-looper Handler, and searches write into
 * mDataList, which the inner adapter reads directly.
 */
package com.garnebex.djcoreapp.controller.trade.login;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garnebex.djcore.base.callbacks.KeyEventListener;
import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoretrade.dataagent.subcompany.SubCompanyAgent;
import com.garnebex.djcoretrade.response.SubCompanyCallback;
import com.garnebex.djcoretrade.response.SubCompanyResult;
import com.garnebex.djcoreview.widget.clearable.edittext.XKeyboardEditText;
import com.garnebex.djcoreview.widget.controls.AutoSuggestionEditTextControl;
import com.garnebex.djcoreview.widget.controls.AutoSuggestionEditTextController;
import com.garnebex.djcoreview.widget.controls.DropDownSettings;
import com.garnebex.djcoreview.widget.imageview.XImageView;
import com.garnebex.djcoreview.widget.text.UIFontTextView;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Listens for clicks on its own drop-down ListView, for key events only while registered on
 * EventBus under "CALLBACK_KEYEVENT" (from show until hide or cancel), and for results from
 * SubCompanyAgent.
 */
public class TradeGameNumberEditControl extends LinearLayout implements AdapterView.OnItemClickListener, KeyEventListener, SubCompanyCallback
{
	private final Logger logger = LoggerFactory.getLogger(getClass());
	private String TAG = getClass().getSimpleName();
	
	private static final int DELAY_OPEN_SYMBOL_SEARCH = 25;
    /**
     * Delay in milliseconds before a typed keyword is searched, used when scheduleTextChange is
     * called with isDelay true.
     */
    private static final int DELAY_HANDLE_KEYWORD_CHANGE = 300;
	/**
	 * EventBus target for every show and hide request this control posts.
	 */
	public static final String GAME_NUMBER_EDIT_CONTROL_RECEIVER = "GameNumberEditControlReceiver";
	
	private static final int MAX_COUNT_RECENT_SYMBOL_ITEM_LIST = 75;
    
    /**
     * Built by loadSubCompanyInfo and released in destroy; requests are silently skipped while it
     * is null.
     */
    protected SubCompanyAgent mSubCompanyInfoController;
    /**
     * Null means "not loaded": every reader then triggers a query instead of using it. onResult
     * fills it with a copy, and clearData sets it back to null.
     */
    protected List<SubCompanyResult.Branch> mAllSubCompanyList = null;
    /**
     * Reused buffer that searchSubCompany clears and refills; getBranchName and getBranchDisp read
     * only its first entry.
     */
    protected List<SubCompanyResult.Branch> mSearchSubCompanyResultList = new ArrayList<SubCompanyResult.Branch>();
    
	/**
	 * True while the edit mask is shown; set only by onEditModeChanged, cleared there or by
	 * hideDropDownList, and it gates text handling and the show and hide calls.
	 */
	protected boolean mIsShowDropDownList = false;
	/**
	 * Makes getListData show the whole list regardless of typed text; reset whenever the list is
	 * hidden or the selection is cancelled.
	 */
	protected boolean mForceShowAllSubCompany = false;
	/**
	 * Starts true so the first query is sent; cleared only after a successful onResult.
	 */
	protected boolean mIsSubCompanyInfoDirty = true;
	/**
	 * Backing list for DropDownListAdapter; its identity must stay the same because the adapter
	 * reads this field, so writers clear and refill it.
	 */
	protected List<SubCompanyResult.Branch> mDataList = new ArrayList<SubCompanyResult.Branch>();
	
    /**
     * Last keyword passed to forceOrderWithKeyword, used to drop repeats and to redo the selection
     * once the list arrives.
     */
    protected String mEditGameNumber;
    /**
     * Kept so onResult can rerun prepareToShow with the same parameters after a deferred load.
     */
    private LoginInfo mLoginParam;
    
    public interface OnEventListener
    {
	}

	public OnEventListener mOnEventListener;
	
    protected String mKeyword;
    private AutoSuggestionEditTextControl mGameNumberEditControl;
    private ListView mDropDownSuggestionList;
    /**
     * Pixel height applied to the list's layout params on each show.
     */
    private int mDropDownListViewHeight = 0;
    /**
     * The row font and line multiplier are shared by the height calculation and getView, so the
     * list height fits exactly five rows.
     */
    private int mDropDownListFontIndex = 1;
    private float mDropDownListRowLineNum = 1.5f;
    private DropDownListAdapter mDropDownListAdapter;
    
    /**
     * Most recent pending search, kept so the next schedule can cancel it.
     */
    private TextChangeTask mTextChangeTask;
    /**
     * Main looper, so debounced searches run on the UI thread together with the view updates.
     */
    private Handler mTextChangeHandler = new Handler(Looper.getMainLooper());
    
    /**
     * Set when prepareToShow had to wait for the list; onResult then calls prepareToShow again.
     */
    private boolean mIsPrepareToShow;
    /**
     * Current choice; it marks the checked row in getView and is restored by cancelSelection.
     */
    private SubCompanyResult.Branch mSelectedSubCompany;
    private String mTSID;
    /**
     * Sent with every list request, so it must be set before the list is queried to have effect.
     */
    private String mGroupID;
	
	/**
	 * Views are built immediately, but no data is loaded until init creates the agent and a query
	 * is made.
	 */
	public TradeGameNumberEditControl(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
        initView();
    }
	
	/**
	 * Must be called before any list can load, because querySubCompanyInfo does nothing without an
	 * agent.
	 */
	public void init(String tsID)
	{
		logger.debug("init, tsID={}", tsID);
		loadSubCompanyInfo(tsID);
	}
	
	public void setGroupID(String groupID)
	{
		this.mGroupID = groupID;
	}
	
	public void setFontIndex(int fontIndex)
	{
		mGameNumberEditControl.setTextViewFontIndex(fontIndex);
		mGameNumberEditControl.setEditTextFontIndex(fontIndex);
	}
	
	public void setTextGravity(int gravity)
	{
		mGameNumberEditControl.setTextViewGravity(gravity);
	}
	
	/**
	 * A new agent is made when none exists or when a non-empty tsID differs from the stored one.
	 * For example, init("A") twice reuses one agent, init("B") then replaces it, and init("")
	 * keeps the existing agent.
	 */
	private void loadSubCompanyInfo(String tsID)
	{	
		if (mSubCompanyInfoController == null || (!DjHelper.isNullOrEmpty(tsID) && !tsID.equals(mTSID)))
		{
			mTSID = tsID;
			mSubCompanyInfoController = new SubCompanyAgent(tsID);
			mSubCompanyInfoController.start();
		}
	}
	
    /**
     * The request goes out only when the data is dirty and an agent exists; the answer comes back
     * through onResult.
     */
    private void querySubCompanyInfo(boolean isDirty)
    {
    	if (isDirty)
    	{
    		mIsSubCompanyInfoDirty = true;
    	}
    	
    	logger.debug("querySubCompanyInfo, mIsSubCompanyInfoDirty={}, mSubCompanyInfoController={}", mIsSubCompanyInfoDirty, mSubCompanyInfoController);
        if (mIsSubCompanyInfoDirty && mSubCompanyInfoController != null)
        {
            Object userArg = new Object();
            mSubCompanyInfoController.requestSubCompanyInfo(this, userArg, mGroupID);
        }
    }
	
	/**
	 * The drop-down ListView is created first, then the adapter that feeds it from mDataList, then
	 * the edit control whose callbacks drive the list's lifecycle.
	 */
	private void initView()
    {
		logger.debug("initView");
		
		createDropDownListView();
        
		final LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mDropDownListAdapter = new DropDownListAdapter(getContext(), inflater, AppResources.LayoutRes.layout_widget_game_number_edit_control_list_row);
		
		mGameNumberEditControl = new AutoSuggestionEditTextControl(getContext());
		mGameNumberEditControl.setSearchButtonVisible(true);
		mGameNumberEditControl.setSelectDownButtonVisible(false);
		mGameNumberEditControl.setExtraBtnVisible(false);
		mGameNumberEditControl.setHintText(getContext().getResources().getString(AppResources.StringRes.hint_game_number));
		mGameNumberEditControl.setImeOptions(EditorInfo.IME_ACTION_DONE);
		
		mGameNumberEditControl.setOnEventListener(new AutoSuggestionEditTextControl.SuggestionEventListener()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				logger.debug("TEST_SEARCH, onSelectSymbolTextChange, s={}, mIsShowDropDownList={}", s, mIsShowDropDownList);
				// Text changes outside edit mode are ignored.
				if (mIsShowDropDownList)
				{
					String keyword = mGameNumberEditControl.getEditTextString().trim();
					// Clearing the text shows the full list at once with no debounce.
					if (DjHelper.isNullOrEmpty(keyword))
					{
						clearDropDownList();
						updateDropDownListData(keyword);
					}
					else
					{
						// A non-empty keyword runs a substring search 300 ms after the last
						// change.
						scheduleTextChange(true, false);
					}
				}
			}
			
			@Override
			public void onEditorSubmit(String keyword)
			{
				logger.debug("TEST_FORCE_ORDER, doForceOrderWithKeyword, keyword={}", keyword);	
				// Submission passes through forceOrderWithKeyword, which ignores a repeat of the
				// last keyword.
				forceOrderWithKeyword(keyword);
			}
			
			@Override
			public void onFocusChanged(boolean hasFocus)
			{
				// Focus only requests the list; mIsShowDropDownList is set later, when the mask
				// callback reports it shown.
				if (hasFocus)
				{
					showDropDownList();
				}
				else
				{
					hideDropDownList();
				}
			}
			
			@Override
			public void onSelectDownClick()
			{
				// The flag is set before showing so that the getListData call triggered when the
				// mask appears uses the full list.
				mForceShowAllSubCompany = true;
				showAllDropDownList();
			}
			
			@Override
			public void onEditModeChanged(boolean isMaskShow)
			{
				logger.debug("onMaskAnimationFinished, isMaskShow={}", isMaskShow);
				// Entering edit mode drops the cached list through clearData, so getListData
				// triggers a fresh query, and onResult then calls getListData again with the
				// loaded data.
				if (isMaskShow)
				{
					mIsShowDropDownList = true;
					clearData();
					getListData();
				}
				else
				{
					// Leaving edit mode restores the displayed selection or the non-edit view.
					mIsShowDropDownList = false;
					cancelSelection();
				}
			}
			
			@Override
			public void onSearchClick()
			{
				
			}
		});
		
		addView(mGameNumberEditControl, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

    }
    
    /**
     * A null item is ignored. An item with an empty branchID clears the selection and, through
     * clearData, the cached list. Any other item becomes the selection, and its branchName is
     * shown in both the text view and the edit text.
     */
    public void setSelectedSubCompanyItem(SubCompanyResult.Branch subCompanyItem)
    {
    	if (subCompanyItem == null)
    	{
    		return;
    	}
    	
    	if (DjHelper.isNullOrEmpty(subCompanyItem.branchID))
    	{
    		mSelectedSubCompany = null;
    		mGameNumberEditControl.resetState();
    		clearData();
    	}
    	else
    	{
    		mSelectedSubCompany = subCompanyItem;
    		mGameNumberEditControl.setText(subCompanyItem.branchName);
    		mGameNumberEditControl.setEditTextString(subCompanyItem.branchName);
    	}
    }
    
    public SubCompanyResult.Branch getSelectedSubCompanyItem()
    {
    	return mSelectedSubCompany;
    }
    
	/**
	 * Builds a fresh Branch with type always set to "".
	 */
	public SubCompanyResult.Branch createSubCompanyItem(String mode, String branchID, String branchName, String branchDisp)
	{		
		SubCompanyResult.Branch subCompanyItem = new SubCompanyResult.Branch();
		subCompanyItem.type = "";
		subCompanyItem.mode = mode;
		subCompanyItem.branchID = branchID;
		subCompanyItem.branchName = branchName;
		subCompanyItem.branchDisp = branchDisp;
			
        return subCompanyItem;
	}
    
    /**
     * If the list is not loaded, a query is sent and the call is marked pending, so onResult
     * repeats it with the saved parameters. Otherwise the login branch ID is matched exactly, and
     * the field is either selected or reset.
     */
    public void prepareToShow(LoginInfo loginParam)
    {
    	if (loginParam == null)
    	{
    		return;
    	}
    	
    	logger.debug("prepareToShow, mAllSubCompanyList={}", mAllSubCompanyList);
    	mLoginParam = loginParam;
    	if (mAllSubCompanyList == null)
    	{
    		getAllSubCompanyItems();
    		mIsPrepareToShow = true;
    	}
    	else
    	{
    		// The exact search also replaces the drop-down contents as a side effect.
    		searchSubCompany(loginParam.mBranchID, true);
    		logger.debug("prepareToShow, mSearchSubCompanyResultList.size={}", mSearchSubCompanyResultList.size());
    		if (mSearchSubCompanyResultList.size() > 0)
    		{
    			// getBranchName and getBranchDisp each rerun the same exact search; the login mode
    			// ID is turned into a string by concatenation.
    			setSelectedSubCompanyItem(createSubCompanyItem("" + loginParam.mLoginModeID, loginParam.mBranchID, getBranchName(loginParam.mBranchID), getBranchDisp(loginParam.mBranchID)));
    		}
    		else
    		{
    			clearSelection();
    		}
    		
    		mIsPrepareToShow = false;
    	}
    }
    
    /**
     * Returns "" for an empty ID and the ID itself while the list is unloaded. Otherwise it
     * returns the branchDisp of the first exact match, or the ID unchanged when nothing matches.
     * For example, " A01 " finds ID "a01" with display "North" and returns "North".
     */
    public String getBranchDisp(String branchID)
    {
    	if (DjHelper.isNullOrEmpty(branchID))
    	{
    		return "";
    	}
    	else if (mAllSubCompanyList == null)
    	{
    		return branchID;
    	}
    	else if (!DjHelper.isNullOrEmpty(branchID))
    	{
    		searchSubCompany(branchID, true);
    		if (mSearchSubCompanyResultList != null && mSearchSubCompanyResultList.size() > 0)
    		{
    			branchID = mSearchSubCompanyResultList.get(0).branchDisp;
    		}
    	}
    	
    	return branchID;
    }
    
    /**
     * Same lookup as getBranchDisp but returns branchName. Because the exact search also compares
     * branchDisp, passing a display text can return that branch's name.
     */
    public String getBranchName(String branchID)
    {    	
    	logger.debug("getBranchName, branchID={}, mAllSubCompanyList={}", branchID, mAllSubCompanyList);
    	if (DjHelper.isNullOrEmpty(branchID))
    	{
    		return "";
    	}
    	else if (mAllSubCompanyList == null)
    	{
    		return branchID;
    	}
    	else if (!DjHelper.isNullOrEmpty(branchID))
    	{
    		searchSubCompany(branchID, true);
    		logger.debug("getBranchName, mSearchSubCompanyResultList={}, mSearchSubCompanyResultList.size={}", mSearchSubCompanyResultList, mSearchSubCompanyResultList.size());
    		if (mSearchSubCompanyResultList != null && mSearchSubCompanyResultList.size() > 0)
    		{
    			branchID = mSearchSubCompanyResultList.get(0).branchName;
    		}
    	}
    	
    	return branchID;
    }
    
    public void setOnEdittextKeyboardEventListener(XKeyboardEditText.OnKeyboardEventListener listener)
    {
		mGameNumberEditControl.setOnEditTextKeyboardEventListener(listener);
    }
    
    /**
     * Resets only the control's view state; mSelectedSubCompany is left as it was.
     */
    public void clearSelection()
    {
    	mGameNumberEditControl.resetState();
    }
    
    /**
     * The list is inflated with no parent and never added to this layout; it reaches the screen
     * only through DropDownSettings.
     */
    private void createDropDownListView()
    {    	
    	final LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final ViewGroup popupView = (ViewGroup)inflater.inflate(
				AppResources.LayoutRes.layout_autosuggestion_dropdown_list, null);
		
		mDropDownSuggestionList = (ListView)popupView.findViewById(AppResources.IdRes.id_autosuggestion_dropdown_list);
		logger.debug("createDropDownListView, setOnItemClickListener=this, mDropDownSuggestionList={}", mDropDownSuggestionList);
		mDropDownSuggestionList.setOnItemClickListener(this);
		
		updateDropDownListHeight();
    }
    
	// The drop-down list shows five rows of the list font
	private void updateDropDownListHeight()
	{
		// Example: a font height of 20 times 1.5 rounds to 30, and five rows give a height of 150.
		mDropDownListViewHeight = Math.round(ThemeManager.getInstance().getFont(mDropDownListFontIndex).fontHeight * mDropDownListRowLineNum) * 5;
	}
    
    /**
     * The old task is both flagged and removed from the queue, so at most one search is pending.
     * Typing "a", "ab" and "abc" within 300 ms runs a single search, which reads the text when it
     * runs.
     */
    private void scheduleTextChange(boolean isDelay, boolean checkMatch)
    {
    	if (mTextChangeTask != null)
    	{
    		mTextChangeTask.cancel();
    		mTextChangeHandler.removeCallbacks(mTextChangeTask);
    	}
    	
    	mTextChangeTask = new TextChangeTask(checkMatch);
    	if (isDelay)
    	{
    		mTextChangeHandler.postDelayed(mTextChangeTask, DELAY_HANDLE_KEYWORD_CHANGE);
    	}
    	else
    	{
    		mTextChangeHandler.post(mTextChangeTask);
    	}
    }
    
	/**
	 * Returns the cached list. When none is loaded, it sends a query, shows the progress bar and
	 * returns an empty placeholder that onResult later replaces.
	 */
	private List<SubCompanyResult.Branch> getAllSubCompanyItems()
	{
		logger.debug("getAllSubCompanyItems, mAllSubCompanyList={}", mAllSubCompanyList);
		if (mAllSubCompanyList == null)
		{
			querySubCompanyInfo(true);
			AutoSuggestionEditTextController.showProgressBar();
			
			return new ArrayList<SubCompanyResult.Branch>();
		}
		
		logger.debug("getAllSubCompanyItems, mAllSubCompanyList.size={}", mAllSubCompanyList.size());
		return mAllSubCompanyList;
	}
	
	/**
	 * Does nothing if the list is already open. Otherwise it registers for back-key events,
	 * applies the computed height and asks the controller to show the list aligned to the edit
	 * text.
	 */
	private void showDropDownList()
	{
		logger.debug("showDropDownList, mIsShowDropDownList={}", mIsShowDropDownList);
		if (mIsShowDropDownList)
		{
			return;
		}
		
		EventBus.register("CALLBACK_KEYEVENT", this);
		
		mDropDownSuggestionList.getLayoutParams().height = mDropDownListViewHeight;
		logger.debug("showDropDownList, height={}", mDropDownSuggestionList.getLayoutParams().height);
		DropDownSettings dropDownSettings = new DropDownSettings();
		dropDownSettings.setEventListener(mGameNumberEditControl.getAutoSuggestionEditTextControllerEventListener());
		dropDownSettings.setListAlignView(mGameNumberEditControl.getEditText());
		dropDownSettings.setMaskAlignView(mGameNumberEditControl);
		dropDownSettings.setDropDownListView(mDropDownSuggestionList);
		EventBus.post(GAME_NUMBER_EDIT_CONTROL_RECEIVER, "AutoSuggestionControllerShowSuggestionList", dropDownSettings);
	}
	
	/**
	 * Same as showDropDownList, but tells the controller that the keyboard will not open, for the
	 * select-down button path.
	 */
	private void showAllDropDownList()
	{
		if (mIsShowDropDownList)
		{
			return;
		}
		
		EventBus.register("CALLBACK_KEYEVENT", this);
		
		mDropDownSuggestionList.getLayoutParams().height = mDropDownListViewHeight;
		DropDownSettings dropDownSettings = new DropDownSettings();
		dropDownSettings.setEventListener(mGameNumberEditControl.getAutoSuggestionEditTextControllerEventListener());
		dropDownSettings.setListAlignView(mGameNumberEditControl.getEditText());
		dropDownSettings.setMaskAlignView(mGameNumberEditControl);
		dropDownSettings.setDropDownListView(mDropDownSuggestionList);
		dropDownSettings.setWillKeyboardOpen(false);
		EventBus.post(GAME_NUMBER_EDIT_CONTROL_RECEIVER, "AutoSuggestionControllerShowSuggestionList", dropDownSettings);
	}
			
	/**
	 * Used on back key and on mask hide. It restores the text of the current selection by
	 * reapplying a copy of it, or with no selection returns the control to its non-edit display.
	 */
	private void cancelSelection()
	{
		EventBus.unregister("CALLBACK_KEYEVENT", this);
		mForceShowAllSubCompany = false;
		if (mSelectedSubCompany != null)
		{
			setSelectedSubCompanyItem(createSubCompanyItem(mSelectedSubCompany.mode, mSelectedSubCompany.branchID, mSelectedSubCompany.branchName, mSelectedSubCompany.branchDisp));
		}
		else
		{
			mGameNumberEditControl.backToNonEditText();
		}
	}
	
	/**
	 * The force-all flag wins over typed text, a non-empty keyword searches at once without
	 * debounce, and empty text shows every branch.
	 */
	private void getListData()
	{
		if (mForceShowAllSubCompany)
		{
			updateDropDownListData("");
		}
		else
		{
			String keyword = mGameNumberEditControl.getEditTextString().trim();
			boolean isKeywordSearch = !DjHelper.isNullOrEmpty(keyword);
			logger.debug("getListData, isKeywordSearch={}", isKeywordSearch);
			if (isKeywordSearch)
			{
				scheduleTextChange(false, false);
			}
			else
			{
				updateDropDownListData(keyword);
			}
		}
	}
	
	/**
	 * An empty keyword loads the full list, which may be the empty placeholder until onResult. Any
	 * other keyword republishes the results of the last search.
	 */
	private void updateDropDownListData(String keyword)
	{
		logger.debug("updateDropDownListData, keyword={}", keyword);
        if (DjHelper.isNullOrEmpty(keyword))
        {
        	clearDropDownList();
        	mKeyword = keyword;
    		
    		AutoSuggestionEditTextController.hideProgressBar();
    		List<SubCompanyResult.Branch> subCompanyList = getAllSubCompanyItems();
    		
    		logger.debug("updateDropDownListData, subCompanyList.size={}", subCompanyList.size());
    		updateDataList(subCompanyList);
        }
        else
        {
        	updateDropDownListViewWithKeyword();
        }
	}

	// Matches the keyword against branch ID first, then branch display text
	private void searchSubCompany(String keyword, boolean checkMatch)
	{
		// An empty keyword changes nothing.
		if (DjHelper.isNullOrEmpty(keyword))
		{
			return;
		}
		
    	logger.debug("doSearchSubCompany, keyword={}, checkMatch={}, mAllSubCompanyList={}", keyword, checkMatch, mAllSubCompanyList);
    	// When the list is not loaded, this only requests it and returns; the search is not
    	// queued, but onResult's call to getListData repeats it.
    	if (mAllSubCompanyList == null)
		{
    		getAllSubCompanyItems();
		}
    	else
    	{
    		boolean isMatch = false;
    		// The progress bar shown here is hidden again by updateDropDownListViewWithKeyword at
    		// the end.
    		AutoSuggestionEditTextController.showProgressBar();
    		mSearchSubCompanyResultList.clear();
    		
			for (SubCompanyResult.Branch item : mAllSubCompanyList)
			{
				if (item == null)
				{
					continue;
				}
				
				isMatch = false;
				// The trim and lowercase are repeated on each pass, which leaves the keyword
				// unchanged after the first pass.
				keyword = keyword.trim().toLowerCase();
				
				// With checkMatch the comparison is an exact equality and stops at the first hit;
				// without it every substring hit is kept. For example, "ab" collects both ID "AB1"
				// and display "Cab".
				if (item.branchID != null)
				{
					String branchID = item.branchID.trim().toLowerCase();
					if (checkMatch)
					{
						if (branchID.equals(keyword))
						{
							mSearchSubCompanyResultList.add(item);
							isMatch = true;
							break;
						}
					}
					else
					{
						if (branchID.contains(keyword))
						{
							mSearchSubCompanyResultList.add(item);
							isMatch = true;
						}
					}
				}
				
				// isMatch stops an item already added by its ID from being added again by its
				// display text.
				if (!isMatch && item.branchDisp != null)
				{
					String branchName = item.branchDisp.trim().toLowerCase();
					if (checkMatch)
					{
						if (branchName.equals(keyword))
						{
							mSearchSubCompanyResultList.add(item);
							break;
						}
					}
					else
					{
						if (branchName.contains(keyword))
						{
							mSearchSubCompanyResultList.add(item);
						}
					}
				}
			}
			
			logger.debug("doSearchSubCompany, mSearchSubCompanyResultList.size={}", mSearchSubCompanyResultList.size());
			updateDropDownListViewWithKeyword();
    	}
	}
	
	/**
	 * Reattaching the adapter makes the ListView reload from mDataList.
	 */
	private void setDropDownListViewAdapter(DropDownListAdapter adapter)
	{
		if (mDropDownSuggestionList != null)
		{
			mDropDownSuggestionList.setAdapter(adapter);
		}
	}
	
	/**
	 * Empties the shared list and refreshes the view, leaving the cached full list untouched.
	 */
	private void clearDropDownList()
	{
		logger.debug("clearDropDownList");
        mDataList.clear();
		mDropDownListAdapter.notifyDataSetChanged();
		setDropDownListViewAdapter(mDropDownListAdapter);
	}
	
	/**
	 * Copies into the existing list rather than swapping the reference, because the adapter reads
	 * mDataList.
	 */
	private void updateDataList(List<SubCompanyResult.Branch> dataList)
	{
		logger.debug("updateSymbolDataEntryData, dataList.size={}", dataList.size());
		mDataList.clear();
		mDataList.addAll(dataList);
		mDropDownListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Acts only when the list is open: it clears both flags, stops key callbacks and posts a hide
	 * request with no payload.
	 */
	private void hideDropDownList()
	{
		logger.debug("hideDropDownList, mIsShowDropDownList={}", mIsShowDropDownList);
		if (!mIsShowDropDownList)
		{
			return;
		}
		
		mIsShowDropDownList = false;
		mForceShowAllSubCompany = false;
		EventBus.unregister("CALLBACK_KEYEVENT", this);
		EventBus.post(GAME_NUMBER_EDIT_CONTROL_RECEIVER, "AutoSuggestionControllerHideSuggestionList", null);
	}
	
	public void forceOrderWithKeyword(String keyword)
	{
		logger.debug("handleForceOrderWithKeyword, keyword={}, mEditGameNumber={}", keyword, mEditGameNumber);
		// A null keyword, or the same keyword as last time, is ignored; submitting "A01" twice
		// selects only once.
		if (keyword == null || keyword.equals(mEditGameNumber))
        {
            return;
        }
        
		// Stored before selecting so onResult can redo the selection if the list is still loading.
		mEditGameNumber = keyword;
        selectByKeyword(keyword);
	}
	
    /**
     * An empty keyword applies a blank item, which clears the selection. An unloaded list triggers
     * a query, and onResult retries with mEditGameNumber. Otherwise the first branch whose ID or
     * name contains the keyword is selected, so this path matches on branchName, not branchDisp.
     */
    private void selectByKeyword(String keyword)
    {
    	if (DjHelper.isNullOrEmpty(keyword))
    	{
    		setSelectedSubCompanyItem(createSubCompanyItem("", "", "", ""));
    	}
    	else if (mAllSubCompanyList == null)
    	{
    		getAllSubCompanyItems();
    	}
    	else
    	{   		
    		AutoSuggestionEditTextController.showProgressBar();
			for (SubCompanyResult.Branch item : mAllSubCompanyList)
			{
				if (item != null)
				{
					String lowerKeyword = keyword.trim().toLowerCase();
					
					if (item.branchID != null)
					{
						String symbolID = item.branchID.trim().toLowerCase();
						if (symbolID.contains(lowerKeyword))
						{
							setSelectedSubCompanyItem(item);
							return;
						}
					}
					
					if (item.branchName != null)
					{
						String symbolName = item.branchName.trim().toLowerCase();
						if (symbolName.contains(lowerKeyword))
						{
							setSelectedSubCompanyItem(item);
							return;
						}
					}
				}
			}
			
			// With no match, the typed text is kept as the ID, name and display of a new item.
			setSelectedSubCompanyItem(createSubCompanyItem("", keyword, keyword, keyword));
    	}
    }

	@Override
	public void onResult(SubCompanyResult result)
	{
		// A null result is dropped; an error result is only logged, leaving the list null and
		// still dirty so the next need retries.
		if (result == null)
		{
			return;
		}

		logger.debug("onSubCompanyInfoResult, result.error={}, result.mSubCompanyList.size={}, mIsPrepareToShow={}", result.error, result.mSubCompanyList.size(), mIsPrepareToShow);
		if (result.error == null)
		{
			// A copy is taken, so the clear() in clearData empties only this control's list.
			mAllSubCompanyList = new ArrayList<SubCompanyResult.Branch>(result.mSubCompanyList);
			logger.debug("onSubCompanyInfoResult, mAllSubCompanyList.size={}", mAllSubCompanyList.size());
			
			// A pending submitted keyword takes priority over a pending prepareToShow or a plain
			// list refresh.
			if (!DjHelper.isNullOrEmpty(mEditGameNumber))
			{
				selectByKeyword(mEditGameNumber);
				mIsSubCompanyInfoDirty = false;
			}
			else
			{
				if (mIsPrepareToShow)
				{
					prepareToShow(mLoginParam);
				}
				else
				{
					getListData();
				}
				
				mIsSubCompanyInfoDirty = false;
			}
		}
		else
		{
			logger.error("onSubCompanyInfoResult, error={}({})", result.error.getMessage(), result.error.getCode());
		}
	}
	
	/**
	 * Drops the submitted keyword, login params, search results and cached list, so the next use
	 * refetches. The selection, tsID and agent are kept.
	 */
	public void clearData()
	{
		logger.debug("clearData");
		mEditGameNumber = null;
		mKeyword = "";
		mLoginParam = null;
		mIsPrepareToShow = false;
		clearDropDownList();
		mSearchSubCompanyResultList.clear();
		if (mAllSubCompanyList != null)
		{
			mAllSubCompanyList.clear();
			mAllSubCompanyList = null;
		}
	}
	
	/**
	 * Full teardown; init must be called again before the control can load data.
	 */
	public void destroy()
	{
		logger.debug("destroy");
		clearData();
		mTSID = null;
		mSelectedSubCompany = null;
		EventBus.unregister("CALLBACK_KEYEVENT", this);
		// Discards any debounced search still queued.
		mTextChangeHandler.removeCallbacksAndMessages(null);
		
		if (mSubCompanyInfoController != null)
		{
			mSubCompanyInfoController.release();
			mSubCompanyInfoController = null;
		}
	}
	
	/**
	 * Publishes the last search results to the list and hides the progress bar; reattaching the
	 * adapter triggers the redraw.
	 */
	private void updateDropDownListViewWithKeyword()
	{
        if (mSearchSubCompanyResultList != null)
        {
    		AutoSuggestionEditTextController.hideProgressBar();
    		logger.debug("updateDropDownListViewWithKeyword, mSearchSubCompanyResultList.size={}", mSearchSubCompanyResultList.size());
    		
            mDataList.clear();
            mDataList.addAll(mSearchSubCompanyResultList);
            setDropDownListViewAdapter(mDropDownListAdapter);
        }

	}
    
	/**
	 * Debounced search that reads the edit text when it runs, not when it is scheduled.
	 */
	private class TextChangeTask implements Runnable
    {
    	private boolean isCancel = false;
    	private boolean checkMatch = false;
    	
    	public TextChangeTask(boolean checkMatch)
    	{
    		this.checkMatch = checkMatch;
    	}
    	
    	public void cancel()
    	{
    		isCancel = true;
    	}
		
    	@Override
		public void run()
		{
			// A cancelled task does nothing even if it was already dequeued.
			if (!isCancel)
			{
				String keyword = mGameNumberEditControl.getEditTextString().trim();
				logger.debug("TEST_SEARCH, mTextChangeHandler, keyword={}", keyword);
				if (!DjHelper.isNullOrEmpty(keyword))
				{
					searchSubCompany(keyword, checkMatch);
				}
			}
		}
    }
    
    /**
     * Draws rows from the outer mDataList and marks the row whose ID equals the current selection.
     */
    public class DropDownListAdapter extends BaseAdapter
    {
        private Context mContext;
        private LayoutInflater mInflater;
        private int mResourceID;
        
        private ThemeManager mUITheme = ThemeManager.getInstance();
        
		public DropDownListAdapter(Context context,
				LayoutInflater inflater, int resource)
		{
			super();
			mContext = context;
            mInflater = inflater;
            mResourceID = resource;
		}
		
		// At least five rows are reported so the list keeps its full height
		@Override
		public int getCount()
		{			
			// Three items give five rows, the last two blank; eight items give eight rows.
			if (mDataList == null || mDataList.size() <= 5)
			{
				return 5;
			}
			else
			{
				logger.debug("AutoSuggestionDropDownListAdapter, getCount, mDataList.size={}", mDataList.size());
				return mDataList.size();
			}
		}

		/**
		 * No item or ID is exposed; onItemClick indexes mDataList by position instead.
		 */
		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view;
            ViewHolder holder;
            // Font and line spacing are set only when a row is first inflated, because reused rows
            // keep them.
            if (convertView == null)
            {
                holder = new ViewHolder();
                view = mInflater.inflate(mResourceID, null);

                holder.icon = (XImageView)view.findViewById(AppResources.IdRes.id_order_select_symbol_control_row_icon);
                holder.subCompanyName = (UIFontTextView)view.findViewById(AppResources.IdRes.id_order_select_symbol_control_row_symbol_name);
                view.setTag(holder);
                holder.subCompanyName.setUIFont(mDropDownListFontIndex);
                holder.subCompanyName.setLineNum(mDropDownListRowLineNum);
            }
            else
            {
                view = convertView;
                holder = (ViewHolder)convertView.getTag();
            }
            
            String branchName = "";
            boolean iconVisibility = false;
            // Padding rows beyond the data show empty text and a hidden icon.
            if (mDataList != null && position < mDataList.size())
            {
            	SubCompanyResult.Branch subCompanyItem = mDataList.get(position);
            	branchName = subCompanyItem.branchName;
            	// IDs are trimmed and lowercased on both sides, so "A01 " and "a01" mark the same
            	// row.
            	String branchID = subCompanyItem.branchID.trim().toLowerCase();
            	if (mSelectedSubCompany != null)
            	{
            		iconVisibility = branchID.equals(mSelectedSubCompany.branchID.trim().toLowerCase());
                }
            	
            	logger.debug("getView, branchID={}, branchName={}, mSelectedSpinnerItem={}, iconVisibility={}", branchID, branchName, mSelectedSubCompany, iconVisibility);
            	holder.icon.setVisibility(iconVisibility ? VISIBLE : INVISIBLE);
            	setSubCompanyNameColor(holder.subCompanyName, iconVisibility);
            }
            else
            {
            	holder.icon.setVisibility(INVISIBLE);
            }
            
            holder.subCompanyName.setText(branchName);
            
			return view;
		}
		
		/**
		 * Selected and unselected rows take their text colors from two theme entries.
		 */
		private void setSubCompanyNameColor(TextView txtView, boolean iconVisibility)
		{
			if (iconVisibility)
			{
				txtView.setTextColor(mUITheme.getUiColor(
					AppResources.ColorRes.color_TRA_TradeOrderAccountPopupWhiteSelectFG).foreground);
			}
			else
			{
				txtView.setTextColor(mUITheme.getUiColor(
						AppResources.ColorRes.color_TRA_TradeOrderAccountPopupWhiteUnSelectFG).foreground);
			}
		}
		
		public class ViewHolder
        {
			XImageView icon;
			UIFontTextView subCompanyName;
        }
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		logger.debug("onItemClick, position={}", position);
		// Clicks on padding rows fall outside mDataList and are ignored; a valid click only sets
		// the selection and leaves the list open.
		if (parent.getId() == mDropDownSuggestionList.getId() && mDataList != null && position < mDataList.size())
		{
			setSelectedSubCompanyItem(mDataList.get(position));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Key-down events are never consumed.
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// While registered, which is only while the list is open, the back key is consumed to
		// restore the selection instead of passing on.
		if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            cancelSelection();
            return true;
        }
		
		return false;
	}
}
