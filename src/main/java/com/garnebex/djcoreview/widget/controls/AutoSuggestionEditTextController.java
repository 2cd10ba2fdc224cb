/*
 * Opens a drop-down suggestion list over the current screen and closes it again. Four mask views
 * are placed around an aligned view, and a supplied view is shifted up so the list fits above the
 * soft keyboard. One controller is shared, found through the EventBus receivers registered under
 * AUTOSUGGESTION_CONTROLLER_FRAMELAYOUT, and static flags track whether it is opening or closing.
 * Opening runs showSuggestionList, then openSuggestionList, then an optional keyboard poll, then
 * startInAnimation, which sizes the masks, moves the list view into the dock and animates. A
 * counted animation listener shows the list when every open animation has ended, and clears the
 * masks, shifted view and parameters when every close animation has ended.
 */
package com.garnebex.djcoreview.widget.controls;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.thread.TaskRunner;
import com.garnebex.djcoreview.view.R;
import com.garnebex.djcoreview.widget.XProgressBar;

import java.util.LinkedList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 下拉式建議列表Controller
 * AutoSuggestionEditText 元件配合使用
 */
public class AutoSuggestionEditTextController extends FrameLayout{
	/**
	 * Shared by the nested animation classes, which log through it as well.
	 */
	public static final Logger logger = LoggerFactory.getLogger(AutoSuggestionEditTextController.class);
	
	/**
	 * Controller that owns the list currently shown; set by showSuggestionList and set back to
	 * null in finishOutAnimation.
	 */
	private static AutoSuggestionEditTextController gAutoSuggestionEditTextController = null;
	/**
	 * True from showSuggestionList until closeSuggestionList; the animation listener reads it to
	 * decide whether an ending animation belongs to opening.
	 */
	private static boolean gSuggestionListInOpen = false;
	/**
	 * True from closeSuggestionList until finishOutAnimation; also makes repeated close calls
	 * return early.
	 */
	private static boolean gSuggestionListInClose = false;
	
	/**
	 * Duration in milliseconds given to every mask and move animation.
	 */
	private static int gAnimationDuration = 400;
	
	/**
	 * True while an animated open has not yet finished; onListOpen clears it, and
	 * startOutAnimation returns early while it is set.
	 */
	public static boolean isShowListAnimationEnable = false;
	
	public static final String MOVE_UP_ANIMATION = "MOVE_UP_ANIMATION";
	
	private View mTopLeftMask = null;
	private View mTopMidMask = null;
	private View mTopRightMask = null;
	private View mBottomMask = null;
	private ViewGroup mDropDownSuggestionListDock = null;

	private static XProgressBar mDropDownListProgressbar;
	
	private View mAutoSuggestionEditTextContainer = null;
	
	private static final String TOP_LEFT_MASK_ANIMATION = "TOP_LEFT_MASK_ANIMATION";
	private static final String TOP_MID_MASK_ANIMATION = "TOP_MID_MASK_ANIMATION";
	private static final String TOP_RIGHT_MASK_ANIMATION = "TOP_RIGHT_MASK_ANIMATION";
	private static final String BOTTOM_MASK_ANIMATION = "BOTTOM_MASK_ANIMATION";
	
	/**
	 * Settings of the list now shown; null before the first open and after finishOutAnimation, and
	 * most methods return early on null.
	 */
	private DropDownSettings mParameter = null;
	
	/**
	 * Screen-location buffers reused on every open; after adjustment, index 1 of the list and mask
	 * arrays holds the y offset from this view's top, not from the screen top.
	 */
	private int[] mListAlignViewScreenLocation = new int[2];
	private int[] mMaskAlignViewScreenLocation = new int[2];
	private int[] mTopViewScreenLocation = new int[2];
	private int[] mDropdownListScreenLocation = new int[2];
	private MaskAnimationListener mAnimationListener = new MaskAnimationListener();
	/**
	 * Original layout height of the drop-down list view; read only while it is 0, so a second
	 * startInAnimation does not read the height it already shrank. startOutAnimation restores the
	 * list height from it and resets it to 0.
	 */
	private int mDropdownListHeightCatch = 0;
	/**
	 * Amount the list is shortened when shifting the view up would cover the top toolbar; computed
	 * by computeTopMaskY.
	 */
	private int mDropdownListHeightDiffer = 0;

	/**
	 * Y of the shifted view before opening, put back by restoreMoveUpView.
	 */
	private float mMoveUpViewYCatch = 0f;
	/**
	 * Keyboard height measured by KeyboardPollTask as root height minus the visible frame bottom;
	 * 0 until measured, and reset to 0 after closing.
	 */
	private int mKeyboardHeight = 0;
	
	/**
	 * Running keyboard poll, or null; cancelKeyboardPoll clears it.
	 */
	private KeyboardPollTask mShowSuggestionListTask = null;
	
	private static DataManager mSymbolSvc;
	
	/**
	 * AutoSuggestionEditText自行實現 建構子
	 */
	public AutoSuggestionEditTextController(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * AutoSuggestionEditText自行實現 建構子
	 */
	public AutoSuggestionEditTextController(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// Skips the lookups in the layout editor preview.
		if (isInEditMode()) {
			return;
		}
		
		// Every mask shares the same behaviour on click: tell the listener, then close with
		// animation.
		mTopLeftMask = findViewById(R.id.id_autosuggestion_edittext_top_left_mask);
		mTopLeftMask.setOnClickListener(createMaskClickListener());
				
		mTopMidMask = findViewById(R.id.id_autosuggestion_edittext_top_mid_mask);
		mTopMidMask.setOnClickListener(createMaskClickListener());
		
		mTopRightMask = findViewById(R.id.id_autosuggestion_edittext_top_right_mask);
		mTopRightMask.setOnClickListener(createMaskClickListener());
		
		mBottomMask = findViewById(R.id.id_autosuggestion_edittext_bottom_mask);
		mBottomMask.setOnClickListener(createMaskClickListener());

		mDropDownSuggestionListDock = (ViewGroup) findViewById(R.id.id_autosuggestion_dropdown_list_dock);
		
		// Held in a static field, so the static show/hide methods act on the view found by the
		// controller inflated last.
		mDropDownListProgressbar = (XProgressBar) findViewById(R.id.id_autosuggestion_dropdown_list_progressbar);
		
		mAutoSuggestionEditTextContainer = findViewById(R.id.id_autosuggestion_edittext_container);
		
		logger.debug("onFinishInflate, this={}, mDropDownSuggestionListDock={}", this, mDropDownSuggestionListDock);
	}
	
	public static void setSymbolSvc(DataManager symbolSvc) {
		mSymbolSvc = symbolSvc;
	}
	
	/**
	 * 取得 AutoSuggestionEditTextController,
	 * 所有已實現AutoSuggestionEditText 的業務都使用同一個 AutoSuggestionEditTextController 實體
	 * @return
	 */
	public static AutoSuggestionEditTextController getInstance(){
		// Takes the first registered receiver as a layout and finds the controller inside it by
		// id, so every caller gets the same instance; returns null, after logging, when nothing is
		// registered.
		LinkedList<Object> vReceivers = EventBus.getReceivers(AUTOSUGGESTION_CONTROLLER_FRAMELAYOUT);
		if(vReceivers != null && vReceivers.size() > 0){
			View layout = (View) vReceivers.get(0);
			AutoSuggestionEditTextController controller = (AutoSuggestionEditTextController) layout.findViewById(R.id.id_autosuggestion_edittext_controller);
			
			return controller;
		} else {
			logger.error("Not register AUTOSUGGESTION_CONTROLLER_FRAMELAYOUT");
		}
		
		return null;
	}
	
	/**
	 * EventParameters to {@link AutoSuggestionEditTextController#showSuggestionList(Context, DropDownSettings)}
	 * 
	 * @see DropDownSettings
	 */
	public static final String AUTOSUGGESTION_CONTROLLER_FRAMELAYOUT = "AutoSuggestionControllerFrameLayout";
	public static final String AUTOSUGGESTION_CONTROLLER_RECEIVER = "AutoSuggestionControllerReceiver";
	public static final String AUTOSUGGESTION_CONTROLLER_SHOW_MASK = "AutoSuggestionControllerShowMask";
	public static final String AUTOSUGGESTION_CONTROLLER_HIDE_MASK = "AutoSuggestionControllerHideMask";
	public static final String AUTOSUGGESTION_CONTROLLER_SHOW_SUGGESTION_LIST = "AutoSuggestionControllerShowSuggestionList";
	public static final String AUTOSUGGESTION_CONTROLLER_HIDE_SUGGESTION_LIST = "AutoSuggestionControllerHideSuggestionList";
	
	private Context mContext;
	
	/***************************************
	 * public method
	 ***************************************/	
	public static void showProgressBar() {
		// Throws if no controller has been inflated yet, since the static field is still null.
		mDropDownListProgressbar.setVisibility(View.VISIBLE);
	}
	
	public static void hideProgressBar() {
		mDropDownListProgressbar.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * 開啟Select Symbol 控制項，
	 * 
	 * @param context
	 * @param parameter
	 * @see DropDownSettings
	 */
	public static void showSuggestionList(Context context, DropDownSettings parameter) {
		logger.debug("showSuggestionList");
		
		// Looks up the shared controller anew on each call.
		AutoSuggestionEditTextController controller = getInstance();
		
		if(controller == null){
			logger.error("showSuggestionList ： AutoSuggestionEditTextController Instance為Null");
			return;
		}

		// A different controller instance means a new screen, so its open flag is reset before the
		// already-open check below.
		if(gAutoSuggestionEditTextController != controller) {
			//如果連開 切換控制項
			gAutoSuggestionEditTextController = controller;
			gSuggestionListInOpen = false; //属性初始状态
		}
		
		logger.debug("showSuggestionList, gSuggestionListInOpen={}", gSuggestionListInOpen);
		
		//已經在开启 不做任何动作
		if(gSuggestionListInOpen == true) return;
		
		// Marks the list as opening and cancels any pending close state before the open starts.
		gSuggestionListInOpen = true;
		gSuggestionListInClose = false;

		controller.setParameter(parameter);
		controller.openSuggestionList();
		
		// Tells the receivers that the masks are shown; this happens right away, not after the
		// animations.
		EventBus.post(AUTOSUGGESTION_CONTROLLER_RECEIVER, AUTOSUGGESTION_CONTROLLER_SHOW_MASK, null);
	}
	
	/**
	 * 关闭symbol选择
	 * 
	 * @deprecated 請改用 closeSuggestionList(boolean)
	 * @see AutoSuggestionEditTextController#closeSuggestionList(boolean)
	 */
	@Deprecated
	public static void hideSuggestionList() {
		if(gAutoSuggestionEditTextController != null && gAutoSuggestionEditTextController.mParameter != null){
			// Closes with the same animation choice that was used to open.
			closeSuggestionList(gAutoSuggestionEditTextController.mParameter.mAnimationEnabled);
		}
	}
	
	/**
	 * Returns without action when nothing was opened, the parameters are already cleared, or a
	 * close is already in progress. Otherwise it stops any keyboard poll first, so a late poll
	 * result cannot reopen the list.
	 */
	public static void closeSuggestionList(boolean hasAnimation) {
		if(gAutoSuggestionEditTextController == null){
			return;
		}
		
		if(gAutoSuggestionEditTextController.mParameter == null){
			return;
		}
		
		if(gSuggestionListInClose){
			return;
		}
		
		gSuggestionListInOpen = false;
		gSuggestionListInClose = true;
		
		gAutoSuggestionEditTextController.cancelKeyboardPoll();
		
		if(hasAnimation) {
			// Animated close; the masks are cleared by finishOutAnimation once the animation count
			// drops to 0.
			gAutoSuggestionEditTextController.startOutAnimation();
		}
		else {
			// Non-animated close: finishes at once if no animation is counted, otherwise clears
			// the running animations.
			gAutoSuggestionEditTextController.clearMaskAnimations();
		}
		
		EventBus.post(AUTOSUGGESTION_CONTROLLER_RECEIVER, AUTOSUGGESTION_CONTROLLER_HIDE_MASK, null);
	}
	
	/**
	 * Reports the open flag, which turns false as soon as a close starts, not when it finishes.
	 */
	public static boolean isSuggestionListOpen() {
		return gSuggestionListInOpen;
	}
	
	/**
	 * Event callback listener
	 *
	 */
	public interface SuggestionEventListener {
		public void onMaskClick();
		public void onMaskAnimationEnd(boolean isShow);
	}
	
	/**
	 * @see DropDownSettings
	 * 
	 * @param parameter
	 */
	public void setParameter(DropDownSettings parameter) {
		// Must be called before openSuggestionList, which dereferences the settings without a null
		// check.
		mParameter = parameter;
	}
	
	/**
	 * Picks one of four paths from the animation and keyboard flags. When the keyboard will open,
	 * startInAnimation waits for the poll to see its height settle; with animation off it also
	 * runs once right away and again after the poll. With animation on, isShowListAnimationEnable
	 * blocks an animated close until the open has finished.
	 */
	public void openSuggestionList() {
		if(mParameter.mAnimationEnabled == true && mParameter.mWillKeyboardOpen == true){
			isShowListAnimationEnable = true;
			
			//Loop task and delay action
			mShowSuggestionListTask = new KeyboardPollTask();
			TaskRunner.runTask(mShowSuggestionListTask);
		}
		else if(mParameter.mAnimationEnabled == true && mParameter.mWillKeyboardOpen == false){
			isShowListAnimationEnable = true;
			startInAnimation();
		}
		else if(mParameter.mAnimationEnabled == false && mParameter.mWillKeyboardOpen == true){
			startInAnimation();
			
			//Loop task and delay action
			mShowSuggestionListTask = new KeyboardPollTask();
			TaskRunner.runTask(mShowSuggestionListTask);
		}
		else {
			startInAnimation();
		}
	}
	
	private Runnable createStartInRunnable() {
		return new Runnable() {

			@Override
			public void run() {
				startInAnimation();
			}
		};
	}
	
	/**
	 * Sizes and places the four masks, the list dock and the list container from the aligned views
	 * and the keyboard height, then animates them in or sets them in place. Returns when no
	 * settings are present.
	 */
	private void startInAnimation() {
		if(mParameter == null) return;
		
		((View)getParent()).setVisibility(View.VISIBLE);
		
		// Fetched again here so the static progress bar points at this controller's view.
		mDropDownListProgressbar = (XProgressBar) findViewById(R.id.id_autosuggestion_dropdown_list_progressbar);
		logger.debug("startInAnimation, this={}, mDropDownListProgressbar={}", this, mDropDownListProgressbar);
		
		//設定Controller Container Height
		//catch height
		if(mDropdownListHeightCatch == 0){
			mDropdownListHeightCatch = mParameter.mDropDownListView.getLayoutParams().height;
		}
		
		getLocationOnScreen(mTopViewScreenLocation);
		
		// Converted to int by truncation; it serves as the gap between the mask align view and the
		// list.
		int contianerMarginTopBottom = (int) ThemeManager.getInstance().getDimension(R.dimen.dimen_auto_suggestion_control_margin_top_bottom);
		
		int maskViewHeight = mParameter.mMaskAlignView.getHeight();
		
		// Adds this view's screen y to the keyboard height, since the mask y used below is
		// measured from this view's top while screenHeight is the full root height; 0 when no
		// keyboard is expected.
		int currentKeyboardHeight = mParameter.mWillKeyboardOpen ? getKeyboardHeight() + mTopViewScreenLocation[1] : 0;
		int screenHeight = getScreenHeight();
		int screenWidth = getScreenWidth();
		int marketInfoContainerHeight = ThemeManager.getInstance().getDimensionPixels(R.dimen.trade_toolbar_dock_height);
		// An extra margin of 0 falls back to the container margin just below.
		int topMaskExtraMargin = mParameter.mTopMaskExtraMargin;
		
		mDropDownSuggestionListDock.getLocationOnScreen(mDropdownListScreenLocation);
		mParameter.mMaskAlignView.getLocationOnScreen(mMaskAlignViewScreenLocation);
		mMaskAlignViewScreenLocation[1] = mMaskAlignViewScreenLocation[1] - mTopViewScreenLocation[1];
		mParameter.mListAlignView.getLocationOnScreen(mListAlignViewScreenLocation);
		mListAlignViewScreenLocation[1] = mListAlignViewScreenLocation[1] - mTopViewScreenLocation[1];
		
		if(topMaskExtraMargin == 0)
			topMaskExtraMargin = contianerMarginTopBottom;
		
		// How far the shifted view must move up so the list ends above the keyboard; it may also
		// set mDropdownListHeightDiffer.
		int keyboardHeightDiffer = computeTopMaskY(maskViewHeight, contianerMarginTopBottom, currentKeyboardHeight, screenHeight, topMaskExtraMargin, marketInfoContainerHeight);
		//catch move up view
		mMoveUpViewYCatch = mParameter.mMoveUpView.getY();
		
		//設定各模組遮罩View內容
		Pair<Integer, Integer> topBottomMaskHeights = computeMaskOffsets(keyboardHeightDiffer, topMaskExtraMargin, marketInfoContainerHeight);
		
		int topMiddleMaskHeight = topBottomMaskHeights.first;
		// Without left and right masks, the middle mask spans the full width, and the right mask
		// width below stays 0.
		int topMiddleMaskWidth = mParameter.mIsLeftRightMaskEnabled ? mParameter.mMaskAlignView.getWidth() : ViewGroup.LayoutParams.MATCH_PARENT;
		
		int bottomMaskHeight = topBottomMaskHeights.second;
		// The extra bottom height from computeMaskOffsets is capped at the extra margin.
		bottomMaskHeight = bottomMaskHeight > topMaskExtraMargin ? topMaskExtraMargin : bottomMaskHeight;
		
		//設定 middle 與 bottom 遮罩
		setViewSize(mTopMidMask, topMiddleMaskWidth, topMiddleMaskHeight);
		setViewMargin(mTopMidMask, mMaskAlignViewScreenLocation[0], 0, 0, 0);
		mTopMidMask.setVisibility(View.VISIBLE);
		
		//設定左右遮罩
		int topLeftMaskHeight = topMiddleMaskHeight;
		
		if(mParameter.mIsLeftRightMaskEnabled){
			// With side masks on, the left and right masks reach past the mask align view.
			// Example: 380 + 10 + 100 + 10 = 500.
			topLeftMaskHeight = topLeftMaskHeight + topMaskExtraMargin + mParameter.mMaskAlignView.getHeight() + contianerMarginTopBottom;
		}
		
		int topRightMaskHeight = topLeftMaskHeight;

		int topLeftMaskWidth = mMaskAlignViewScreenLocation[0];
		int topRightMaskWidth = 0;
		
		if(mParameter.mIsLeftRightMaskEnabled){
			// Right mask fills from the mask align view's right edge to the root width.
			topRightMaskWidth = screenWidth - mParameter.mMaskAlignView.getWidth() - mMaskAlignViewScreenLocation[0];
		}
		
		//設定左右遮罩
		setViewSize(mTopLeftMask, topLeftMaskWidth, topLeftMaskHeight);
		mTopLeftMask.setVisibility(View.VISIBLE);
		
		setViewSize(mTopRightMask, topRightMaskWidth, topRightMaskHeight);
		mTopRightMask.setVisibility(View.VISIBLE);
		
		//底部遮罩可能要合併計算
		bottomMaskHeight = getHeight() - topMiddleMaskHeight - topMaskExtraMargin - maskViewHeight - contianerMarginTopBottom + bottomMaskHeight;
		
		setViewSize(mBottomMask, ViewGroup.LayoutParams.MATCH_PARENT, bottomMaskHeight);
		mBottomMask.setVisibility(View.VISIBLE);
		
		//copy dropdownlistview to suggestionlist container
		addListToDropDownDock();
		
		//設定ListView Height
		setViewSize(mParameter.mDropDownListView, ViewGroup.LayoutParams.MATCH_PARENT, mDropdownListHeightCatch - mDropdownListHeightDiffer);
		
		//根據ListAlignView Align Container
		int containerMarginLeftRightBottom = ThemeManager.getInstance().getDimensionPixels(R.dimen.dimen_auto_suggestion_container_margin_left_right_bottom);
		// Places the list container just below the mask align view after the shift. Example: 600 +
		// 100 + 10 - 210 = 500.
		int containerTopMargin = mMaskAlignViewScreenLocation[1] + maskViewHeight + contianerMarginTopBottom - keyboardHeightDiffer;
		int containerLeftMargin = mParameter.mIsDropDownListWidthMatchParent ? containerMarginLeftRightBottom : mListAlignViewScreenLocation[0];
		// When not full width, the right margin lines the container up with the list align view's
		// right edge.
		int containerRightMargin = !mParameter.mIsDropDownListWidthMatchParent ? getWidth() - (mListAlignViewScreenLocation[0] + mParameter.mListAlignView.getWidth()) : containerMarginLeftRightBottom; 
		
		setViewMargin(mAutoSuggestionEditTextContainer, containerLeftMargin, containerTopMargin, containerRightMargin, 0);
		
		if(mParameter.mAnimationEnabled){
			// Top masks slide down from one own height above, and the bottom mask slides up from
			// one full controller height below.
			startTranslateAnimation(mTopMidMask, TOP_MID_MASK_ANIMATION, 0f, 0f, -topMiddleMaskHeight, 0f);
			startTranslateAnimation(mTopLeftMask, TOP_LEFT_MASK_ANIMATION, 0f, 0f, -topLeftMaskHeight, 0f);
			startTranslateAnimation(mTopRightMask, TOP_RIGHT_MASK_ANIMATION, 0f, 0f, -topRightMaskHeight, 0f);
			startTranslateAnimation(mBottomMask, BOTTOM_MASK_ANIMATION, 0f, 0f, getHeight(), 0f);
			// Moves the shifted view up by keyboardHeightDiffer through setY; this is the fifth
			// counted animation.
			startMoveAnimation(mParameter.mMoveUpView, MOVE_UP_ANIMATION, -keyboardHeightDiffer, 0f, 0f, 0f, 0f);
		}
		else {
			//setting position
			float viewY = -keyboardHeightDiffer;
			mParameter.mMoveUpView.setY(viewY);
			
			// No animation will end, so the open is finished here directly.
			mAnimationListener.onListOpen();
		}
		
		logger.debug("TradeOrderSelectSymbolControl, startInAnimation trigger, bottomMaskHeight={}, mTopView.getHeight()={}, dropdownlist.topMidMaskHeight={}", 
				bottomMaskHeight, getHeight(), topMiddleMaskHeight);
	}
	
	/**
	 * Shift is mask y + mask height + margin + list height + keyboard - screen, floored at 0.
	 * Example: 600 + 100 + 10 + 400 + 700 - 1600 = 210. If the shift would lift the mask above the
	 * toolbar (600 - 210 - 10 = 380 < 400), the shift becomes 600 - 400 - 10 = 190, and the list
	 * is shortened by 210 - 190 - 0 = 20.
	 */
	private int computeTopMaskY(int maskViewHeight, int contianerMarginTopBottom, int currentKeyboardHeight, int screenHeight, int topMaskExtraMargin, int marketInfoContainerHeight) {
		int keyboardHeightDiffer = mMaskAlignViewScreenLocation[1] + maskViewHeight + contianerMarginTopBottom + mDropdownListHeightCatch + currentKeyboardHeight - screenHeight;
		mDropdownListHeightDiffer = 0;
		
		if(keyboardHeightDiffer < 0) keyboardHeightDiffer = 0;
		//上移時不要蓋掉頂部的工具列，改為縮短列表高度
		else if((mMaskAlignViewScreenLocation[1] - keyboardHeightDiffer - topMaskExtraMargin) < marketInfoContainerHeight){
			int newMidMaskNegativeHeight = mMaskAlignViewScreenLocation[1] - marketInfoContainerHeight - topMaskExtraMargin;
			// Part of the overflow that remains even without the list, floored at 0, so it is not
			// counted as list shortening.
			int remainHeightDiffer = mMaskAlignViewScreenLocation[1] + maskViewHeight  + currentKeyboardHeight - screenHeight;
			if(remainHeightDiffer < 0) remainHeightDiffer = 0;
			mDropdownListHeightDiffer = keyboardHeightDiffer - newMidMaskNegativeHeight - remainHeightDiffer;
			keyboardHeightDiffer = newMidMaskNegativeHeight;
		}
		return keyboardHeightDiffer;
	}

	/**
	 * Both branches give a top-middle height of mask y - shift - extra margin. Example: 600 - 210
	 * - 10 = 380. A negative height becomes 0, and a height below the minimum is raised to the
	 * minimum, with the difference returned as the second value. Example: a minimum of 400 gives
	 * (400, 20).
	 */
	private Pair<Integer, Integer> computeMaskOffsets(int keyboardHeightDiffer, int topMaskExtraMargin, int topMaskMinHeight) {
		int topMiddleMaskHeight = 0;
		int bottomMaskHeight = 0;
		if(keyboardHeightDiffer == 0) {
			//不需上移
			topMiddleMaskHeight = mMaskAlignViewScreenLocation[1] - topMaskExtraMargin;
		} else {
			//需上移 keyboardHeightDiffer
			topMiddleMaskHeight = mMaskAlignViewScreenLocation[1] - keyboardHeightDiffer - topMaskExtraMargin;
		}
		
		//計算並設定各模組遮罩View內容
		//根據Margin將top mask 扣除Margin高度
		if(topMiddleMaskHeight < 0) {
			topMiddleMaskHeight = 0;
		}
		else if(topMiddleMaskHeight < topMaskMinHeight) {
			bottomMaskHeight = topMaskMinHeight - topMiddleMaskHeight;
			topMiddleMaskHeight  = topMaskMinHeight;
		}

		return new Pair<Integer, Integer>(topMiddleMaskHeight, bottomMaskHeight);
	}
	
	/**
	 * A view can have only one parent, so the list view is detached from its current parent before
	 * it is added to the emptied dock.
	 */
	private void addListToDropDownDock() {
		if(mParameter == null){
			logger.error("addListToDropDownListViewDock ： Parameter為Null");
			return;
		}
		
		if(mParameter.mDropDownListView == null){
			logger.error("addListToDropDownListViewDock ： DropDownListView為Null");
			return;
		}
		
		if(mParameter.mDropDownListView.getParent() != null){
			((ViewGroup) mParameter.mDropDownListView.getParent()).removeView(mParameter.mDropDownListView);
		}
		
		mDropDownSuggestionListDock.removeAllViews();
		mDropDownSuggestionListDock.addView(mParameter.mDropDownListView);
	}
	
	/**
	 * The view must already have layout params, or this throws.
	 */
	private void setViewSize(View view, int width, int height) {
		if(view == null){
			logger.error("setViewHeight ： View為Null");
			return;
		}
			
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = width;
		params.height = height;
		view.setLayoutParams(params);
	}
	
	/**
	 * The view's layout params must be MarginLayoutParams, or the cast throws.
	 */
	private void setViewMargin(View view, int left, int top, int right, int bottom) {
		if(view == null){
			logger.error("setViewMargin ： View為Null");
			return;
		}
		
		ViewGroup.LayoutParams params = view.getLayoutParams();
		MarginLayoutParams marginParams = (MarginLayoutParams) params;
		marginParams.leftMargin = left;
		marginParams.topMargin = top;
		marginParams.rightMargin = right;
		marginParams.bottomMargin = bottom;
		
		view.setLayoutParams(marginParams);
	}
	
	/**
	 * The three float deltas go to the base TranslateAnimation; the real movement is setY from the
	 * view's Y at construction by topMargin over the animation.
	 */
	private void startMoveAnimation(View view, String type, int topMargin, float fromX, float toX, float fromY, float toY) {
		if(view == null){
			logger.error("startTopMarginAnimation ： View為Null");
			return;
		}
		
		MarginMoveAnimation animation = new MarginMoveAnimation(view, topMargin, type, fromX, toX, fromY, toY);
		animation.setDuration(gAnimationDuration);
		animation.setAnimationListener(mAnimationListener);
		view.startAnimation(animation);
	}
	
	/**
	 * Each new animation raises the shared count, and the shared listener lowers it at the end.
	 */
	private void startTranslateAnimation(View view, String type, float fromX, float toX, float fromY, float toY) {
		if(view == null){
			logger.error("startAnimation ： View為Null");
			return;
		}
		
		TranslateAnimationWithType animation = new TranslateAnimationWithType(type, fromX, toX, fromY, toY);
		animation.setDuration(gAnimationDuration);
		animation.setAnimationListener(mAnimationListener);
		view.startAnimation(animation);
	}
	
	/**
	 * Slides every mask back out and returns the shifted view to Y 0. It does nothing until an
	 * animated open has finished. The list container is hidden right away, while the mask views
	 * are hidden later by finishOutAnimation.
	 */
	private void startOutAnimation(){
		if(mParameter == null) return;
		
		//顯示列表的動畫尚未結束時不做任何動畫
		if(isShowListAnimationEnable){
			return;
		}
		
		logger.debug("startOutAnimation trigger");
		getLocationOnScreen(mTopViewScreenLocation);

		// Moves by minus the current Y, so the view ends at Y 0; restoreMoveUpView later puts back
		// the saved Y.
		startMoveAnimation(mParameter.mMoveUpView, MOVE_UP_ANIMATION, -(int)mParameter.mMoveUpView.getY(), 0f, 0f, 0f, 0f);
		startTranslateAnimation(mTopLeftMask, TOP_LEFT_MASK_ANIMATION, 0f, 0f, 0f, -mTopLeftMask.getHeight());
		startTranslateAnimation(mTopMidMask, TOP_MID_MASK_ANIMATION, 0f, 0f, 0f, -mTopMidMask.getHeight());
		startTranslateAnimation(mTopRightMask, TOP_RIGHT_MASK_ANIMATION, 0f, 0f, 0f, -mTopRightMask.getHeight());
		startTranslateAnimation(mBottomMask, BOTTOM_MASK_ANIMATION, 0f, 0f, mBottomMask.getHeight(), getHeight());
		mAutoSuggestionEditTextContainer.setVisibility(View.INVISIBLE);
		
		//reset listview height
		setViewSize(mParameter.mDropDownListView, mParameter.mDropDownListView.getWidth(), mDropdownListHeightCatch);
		mDropdownListHeightCatch = 0;
		
		logger.debug("startOutAnimation trigger");
	}
	
	private void clearMaskAnimations() {
		if(mParameter == null && gAutoSuggestionEditTextController == null) return;
		
		cancelKeyboardPoll();
		
		//if animation is ended
		if(TranslateAnimationWithType.gAnimationCount == 0){
			gAutoSuggestionEditTextController.mAnimationListener.finishOutAnimation();
			return;
		}
				
		mTopLeftMask.clearAnimation();
		mTopMidMask.clearAnimation();
		mTopRightMask.clearAnimation();
		mBottomMask.clearAnimation();
		
		if(mParameter.mMoveUpView != null){
			mParameter.mMoveUpView.clearAnimation();
		}
	}

	private int getScreenHeight() {
		return getRootView().getHeight();
	}
	
	private int getScreenWidth(){
		return getRootView().getWidth();
	}
	
	/**
	 * Returns the height last measured by the poll task, or 0 if none.
	 */
	private int getKeyboardHeight() {
		return mKeyboardHeight;
	}
	
	/**
	 * Part of the check that decides which onMaskAnimationEnd value is sent.
	 */
	private boolean areTopMasksVisible() {
		return mTopLeftMask != null && mTopMidMask != null && mTopRightMask != null 
				&& mTopLeftMask.getVisibility() == View.VISIBLE && mTopMidMask.getVisibility() == View.VISIBLE 
				&& mTopRightMask.getVisibility() == View.VISIBLE;
	}
	
	private boolean isBottomMaskVisible() {
		return mBottomMask != null && mBottomMask.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * Puts back the Y saved at open, then resets the saved value to 0.
	 */
	private void restoreMoveUpView() {
		if(mParameter == null || mParameter.mMoveUpView == null)
			return;
		
		mParameter.mMoveUpView.setY(mMoveUpViewYCatch);
		mMoveUpViewYCatch = 0;
	}
	
	/**
	 * Polls the keyboard height every 25 ms until it changes and then stays the same for two reads
	 * in a row, then posts startInAnimation. Example: reads of 0, 300, 700, 700 open on the fourth
	 * read. On the 80th run it posts a non-animated close instead.
	 */
	private class KeyboardPollTask implements Runnable {
		private final int delayMillis = 25;
		private final int discardCount = 80;
		
		private boolean isKeyboardOpen = false;
		private boolean isFirstRun = true;
		private int count = 0;
		private boolean isClear = false;
		
		@Override
		public void run() {
			// Set by cancel, so a run already posted through postDelayed stops here.
			if(isClear == true) return;
			
			count++;
			
			if(count ==  discardCount){
				MainThread.post(createCloseRunnable(false));
				return;
			}
			
			Rect rectgle= new Rect();
			
			getWindowVisibleDisplayFrame(rectgle);
			// Height covered by the keyboard: root height minus the bottom of the visible frame.
			int currentKeyboardHeight = getRootView().getHeight() - rectgle.bottom;
			
			if(isFirstRun){
				// The first read only sets the baseline.
				mKeyboardHeight = currentKeyboardHeight;
				isFirstRun = false;
			}
			else{
				if(mKeyboardHeight != currentKeyboardHeight){
					isKeyboardOpen = true;
				}
				
				//鍵盤高度變化後，等到高度不再變化才開始顯示列表
				if(isKeyboardOpen){
					if(mKeyboardHeight == currentKeyboardHeight){
						// Stops polling before posting, so no later run posts a second open.
						cancelKeyboardPoll();
						MainThread.post(createStartInRunnable());
						
						return;
					}
					else {
						mKeyboardHeight = currentKeyboardHeight;
					}
				}
			}
			
			// Posts through this view's handler.
			postDelayed(this, delayMillis);
		}
		
		public void cancel() {
			isClear = true;
		}
	}
	
	private void cancelKeyboardPoll() {
		if(mShowSuggestionListTask != null){
			// Cancels through TaskRunner and also marks the task, since a run may already be
			// queued through postDelayed.
			TaskRunner.cancelTask(mShowSuggestionListTask);
			mShowSuggestionListTask.cancel();
			mShowSuggestionListTask = null;
		}
	}
	
	private OnClickListener createMaskClickListener() {
		return new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mParameter != null && mParameter.mEventListener != null) {
					mParameter.mEventListener.onMaskClick();
				}
				// Closes with animation even when no listener is set.
				closeSuggestionList(true);
			}
		};
	}
	
	private Runnable createCloseRunnable(final boolean hasAnimation) {
		return new Runnable() {
			
			@Override
			public void run() {
				closeSuggestionList(hasAnimation);
			}
		};
	}
	
	/**
	 * Translate animation that carries a type label and counts instances in a static counter
	 * shared by every subclass.
	 */
	static class TranslateAnimationWithType extends TranslateAnimation {
		public String mType;
		
		TranslateAnimationWithType(String type, float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
			super(fromXDelta, toXDelta, fromYDelta, toYDelta);
			mType = type;
			gAnimationCount++;
			
			logger.debug("TranslateAnimationWithType, gAnimationCount={}", gAnimationCount);
		}

		/**
		 * Number of animations created and not yet ended; the listener checks it against 0 to tell
		 * when an open or close has finished.
		 */
		static int gAnimationCount = 0;
	}
	
	/**
	 * One shared listener for every mask and move animation; it assumes each animation is a
	 * TranslateAnimationWithType.
	 */
	private class MaskAnimationListener implements Animation.AnimationListener {

		@Override
		public void onAnimationStart(Animation animation) {
			TranslateAnimationWithType myAnimation = (TranslateAnimationWithType) animation;
			logger.debug("onAnimationStart {}", myAnimation.mType);
			
			if(gSuggestionListInOpen) {
				onListOpening();
			}
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			TranslateAnimationWithType myAnimation = (TranslateAnimationWithType) animation;
			
			// Lowered on every end, then the open or close is finished once it reaches 0.
			TranslateAnimationWithType.gAnimationCount--;
			logger.debug("onAnimationEnd {}, TranslateAnimationWithType.gAnimationCount={}, gSuggestionListInOpen={}, gSuggestionListInClose={}", 
					myAnimation.mType, TranslateAnimationWithType.gAnimationCount, gSuggestionListInOpen, gSuggestionListInClose);
			
			if(gSuggestionListInOpen == true)
				checkInAnimationDone();
			else if(gSuggestionListInClose == true)
				checkOutAnimationDone();
		}

		private void checkInAnimationDone() {
			if(TranslateAnimationWithType.gAnimationCount == 0){
				onListOpen();
			}
		}

		private void onListOpening() {
		}

		/**
		 * Shows the list container, allows animated closing again, and reports to the listener.
		 */
		private void onListOpen() {
			mAutoSuggestionEditTextContainer.setVisibility(View.VISIBLE);
			isShowListAnimationEnable = false;
			sendMaskAnimationCallback();
		}
		
		private void checkOutAnimationDone() {
			if(TranslateAnimationWithType.gAnimationCount == 0){
				finishOutAnimation();
			}
		}
		
		/**
		 * Hides every mask, then reports before mParameter is cleared, because the callback
		 * returns early on null. It also restores the shifted view and drops the controller
		 * reference, so the next show starts fresh.
		 */
		private void finishOutAnimation() {
			mTopLeftMask.setVisibility(View.INVISIBLE);
			mTopMidMask.setVisibility(View.INVISIBLE);
			mTopRightMask.setVisibility(View.INVISIBLE);
			
			mBottomMask.setVisibility(View.INVISIBLE);
			mAutoSuggestionEditTextContainer.setVisibility(View.INVISIBLE);
			
			sendMaskAnimationCallback();
			gSuggestionListInClose = false;
			
			((View)getParent()).setVisibility(View.INVISIBLE);
			
			//restore move up view
			restoreMoveUpView();
			
			mKeyboardHeight = 0;
			mParameter = null;
			gAutoSuggestionEditTextController = null;
		}
		
		/**
		 * Reports true only when all four masks are visible, false only when all four are hidden;
		 * mixed states report nothing.
		 */
		private void sendMaskAnimationCallback() {
			if(mParameter == null){
				logger.error("sendMaskAnimationCallback ： Parameter為Null");
				return;
			}
			
			if(mParameter.mEventListener == null) return;
			
			if( areTopMasksVisible() && isBottomMaskVisible()) {
				mParameter.mEventListener.onMaskAnimationEnd(true);
			}
			else if( !areTopMasksVisible() && !isBottomMaskVisible()) {
				mParameter.mEventListener.onMaskAnimationEnd(false);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
	}
	
	/**
	 * Counted animation that moves a view by setY instead of by the animation transform.
	 */
	static class MarginMoveAnimation extends TranslateAnimationWithType {
		private View mView = null;
		private int mMarginToMove = 0;
		private int mLastY = 0;
		
		private MarginMoveAnimation(View view, int margin, String type, float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
			super(type, fromXDelta, toXDelta, fromYDelta, toYDelta);

			mView = view;
			mMarginToMove = margin;
			// Start Y read at construction and truncated to int; each frame sets Y to start +
			// distance × progress.
			mLastY = (int) view.getY();
		}
		
		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			mView.setY(mLastY + mMarginToMove * interpolatedTime);
		}
	}

}
