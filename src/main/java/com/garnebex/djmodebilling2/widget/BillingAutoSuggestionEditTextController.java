/*
 * Slides a top and a bottom touch mask in around an edit control, docks a suggestion ListView
 * between them, and later slides the masks out again. Static showSuggestionList finds the
 * controller view inside the first EventBus receiver registered under
 * AUTOSUGGESTION_CONTROLLER_FRAMELAYOUT, copies the caller's parameter and runs startInAnimation;
 * hideSuggestionList runs startOutAnimation on the controller last shown. The static flags
 * gSuggestionListInOpen and gSuggestionListInClose are shared by every instance and steer
 * MaskAnimationListener. That listener reveals the edit container once both masks are in, notifies
 * the callback registered for the parameter's ProductType, and uses a static count of live
 * TypedTranslateAnimation objects to know when closing is finished.
 */
package com.garnebex.djmodebilling2.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcoreview.widget.XProgressBar;
import com.garnebex.djcoreview.widget.layoututil.RequestLayoutBlockRelativeLayout;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The overlay layout itself; most state is static, so show and hide act on whichever instance
 * getInstance resolves, not on a reference the caller holds.
 */
public class BillingAutoSuggestionEditTextController extends RequestLayoutBlockRelativeLayout {
	/**
	 * Receives true after both masks have slid in and false after both have slid out, looked up
	 * per ProductType when the debounced task runs.
	 */
	public interface AnimationCallback {
		void onVisibilityChanged(boolean isShow);
	}

	private static final Logger logger = LoggerFactory.getLogger(BillingAutoSuggestionEditTextController.class);

	/**
	 * EventBus key for the host layout; getInstance reads only the first receiver under this key.
	 */
	public static final String AUTOSUGGESTION_CONTROLLER_FRAMELAYOUT 			= "AutoSuggestionControllerFrameLayout";
	public static final String AUTOSUGGESTION_CONTROLLER_SHOW_SUGGESTION_LIST 	= "AutoSuggestionControllerShowSuggestionList";
	public static final String AUTOSUGGESTION_CONTROLLER_HIDE_SUGGESTION_LIST 	= "AutoSuggestionControllerHideSuggestionList";

	//Touch Mask:		遮罩擋住其下之 View 元件，點擊時關閉自動完成清單
	private RelativeLayout mTopMask 			= null;
	private RelativeLayout mBottomMask 			= null;
	//自動完成清單容器
	private ViewGroup mDropDownSuggestionListDock = null;
	//自動完成輸入匡容器:	動畫時隱藏，上下遮罩都顯示後才顯示
	private View mAutoSuggestionEdittextContainer = null;

	/**
	 * Static, so each constructed instance overwrites the value left by the previous one.
	 */
	private static Context mContext;
	private static DataManager mSymbolSvc;
	private AutoSuggestionParameter mParameter = null;	
	/**
	 * Static and reassigned on inflate and on each show, so showProgressBar and hideProgressBar
	 * act on the bar of the controller inflated or shown most recently; a controller must have
	 * been inflated before either is called.
	 */
	private static XProgressBar mDropDownListProgressbar = null;

	//目前上半部會移動多少
	private int mMoveUpViewMargin = 0;
	/**
	 * Buffers for getLocationOnScreen, reused on every animation run; index 0 holds x and index 1
	 * holds y, in screen pixels.
	 */
	private int[]												mEditControlScreenLocation 		   = new int[2];
	private int[]												mEditScreenLocation 			   = new int[2];
	private int[]					 							mTopViewScreenLocation 	   	      = new int[2];
	private int[]												mDropdownListScreenLocation 	   = new int[2];
	private int[]												mAutoSuggestionContainerLocation   = new int[2];

	private FrameLayout mFrameLayout = null;

	/**
	 * Set together by showSuggestionList and hideSuggestionList so at most one is true while a
	 * transition is running; the listener reads them to decide whether an ended animation belongs
	 * to opening or closing.
	 */
	private static boolean			gSuggestionListInOpen 					= false;
	private static boolean			gSuggestionListInClose 					= false;
	private MaskAnimationListener	mAnimationListener 						= null;
	/**
	 * Duration in milliseconds applied to every mask slide, both in and out.
	 */
	private static int      		gAnimationDuration 						= 400;
	private static final String 	MOVE_UP_ANIMATION 						= "MOVE_UP_ANIMATION";
	private static final String 	TOP_MASK_ANIMATION 						= "TOP_MASK_ANIMATION";
	private static final String 	BOTTOM_MASK_ANIMATION 					= "BOTTOM_MASK_ANIMATION";
	private static final String 	DROPDOWN_LIST_ANIMATION 				= "DROPDOWN_LIST_ANIMATION";

	/**
	 * Controller last shown; hideSuggestionList targets it and then clears it, and a mismatch in
	 * showSuggestionList resets the open flag.
	 */
	private static BillingAutoSuggestionEditTextController gAutoSuggestionEditTextController = null;
	/**
	 * Static so registrations outlive any one controller view; at most one callback per
	 * ProductType.
	 */
	protected static Map<ProductType, AnimationCallback> mOnAnimationCallback= new HashMap<ProductType, AnimationCallback>();

	public BillingAutoSuggestionEditTextController(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext 	= context;
	}


	public BillingAutoSuggestionEditTextController(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		mContext 	= context;
	}

	/**
	 * Keeps the first registration: a second call for a type already present is ignored until
	 * unregisterAnimationCallback removes it. A null type is ignored, but a null callback is
	 * stored and later skipped by the null check in the callback task.
	 */
	public static void registerAnimationCallback(ProductType tradeType, AnimationCallback callback) {
		if (tradeType == null) {
			return;
		}

		if(!mOnAnimationCallback.containsKey(tradeType)) {
			mOnAnimationCallback.put(tradeType, callback);
		}
	}

	/**
	 * A null type or a type with no entry leaves the map unchanged.
	 */
	public static void unregisterAnimationCallback(ProductType tradeType) {
		if (tradeType == null) {
			return;
		}

		if(mOnAnimationCallback.containsKey(tradeType)) {
			mOnAnimationCallback.remove(tradeType);
		}
	}

	private AnimationCallback getAnimationCallback(ProductType tradeType) {
		if (tradeType != null) {
			return mOnAnimationCallback.get(tradeType);
		} else {
			return null;
		}
	}

	public static void setSymbolSvc(DataManager symbolSvc) {
		mSymbolSvc 						= symbolSvc;
	}	
	/**
	 * Only touches visibility when it actually changes, avoiding redundant invalidation.
	 */
	public static void showProgressBar() {
		if (mDropDownListProgressbar.getVisibility() != View.VISIBLE) {
			mDropDownListProgressbar.setVisibility(View.VISIBLE);
		}
	}
	public static void hideProgressBar() {
		if (mDropDownListProgressbar.getVisibility() == View.VISIBLE) {
			mDropDownListProgressbar.setVisibility(View.INVISIBLE);
		}		
	}	
	/**
	 * Repeated calls while the list is open return early without applying the new parameter. When
	 * getInstance resolves a different controller than the last one shown, the open flag is reset
	 * first so the new controller animates even if the old one was still marked open.
	 */
	public static void showSuggestionList(Context context
			, AutoSuggestionParameter parameter
			) {
		logger.debug("showSuggestionList");
		BillingAutoSuggestionEditTextController autoSuggestionEditTextController = getInstance();
		if (gAutoSuggestionEditTextController != autoSuggestionEditTextController) {
			gAutoSuggestionEditTextController = autoSuggestionEditTextController;
			gSuggestionListInOpen = false;
		}
		logger.debug("showSuggestionList, gSuggestionListInOpen={}", gSuggestionListInOpen);
		if (gSuggestionListInOpen) {
			return;
		}
		gSuggestionListInOpen = true;
		gSuggestionListInClose = false;

		autoSuggestionEditTextController.setParameter(parameter);
		
		autoSuggestionEditTextController.runShowAnimation();
	}

	/**
	 * Returns early while a close is already running, leaving the stored controller in place;
	 * otherwise starts the slide-out and clears the reference so the next show re-resolves the
	 * controller and resets the open flag.
	 */
	public static void hideSuggestionList() {
		BillingAutoSuggestionEditTextController autoSuggestionEditTextController = gAutoSuggestionEditTextController;
		if (autoSuggestionEditTextController != null) {
			if (gSuggestionListInClose) {
				return;
			}
			gSuggestionListInOpen = false;
			gSuggestionListInClose = true;

			autoSuggestionEditTextController.startOutAnimation();
		}
		gAutoSuggestionEditTextController = null;
	}

	/**
	 * Resolves the controller by id inside the first registered host view, so the host must be
	 * registered on the EventBus and contain the controller layout.
	 */
	public static BillingAutoSuggestionEditTextController getInstance() {
		LinkedList<Object> savedLinkedList = EventBus.getReceivers(AUTOSUGGESTION_CONTROLLER_FRAMELAYOUT);
		if (null==savedLinkedList || savedLinkedList.size()<=0) {
			logger.error("Not register AUTOSUGGESTION_CONTROLLER_FRAMELAYOUT");
		}
		View frameLayout = (View)savedLinkedList.get(0);
		BillingAutoSuggestionEditTextController autoSuggestionEditTextController = (BillingAutoSuggestionEditTextController)frameLayout.findViewById(com.garnebex.djmodebilling2.BillingResources.id.id_billing_autosuggestion_edittext_controller);
		logger.debug("getInstance, this={}, mDropDownSuggestionListDock={}", autoSuggestionEditTextController, autoSuggestionEditTextController.findViewById(com.garnebex.djmodebilling2.BillingResources.id.id_billing_autosuggestion_dropdown_list_dock));

		return autoSuggestionEditTextController;
	}
	
	/**
	 * Copies the caller's four references into a new holder, so later reassignment of the caller's
	 * fields does not affect a running animation; the referenced views themselves are shared.
	 */
	public void setParameter(AutoSuggestionParameter parameter) {
		mParameter 	= new AutoSuggestionParameter(parameter);
	}


	/**
	 * Caches the child views by id once inflation finishes; the layout editor preview skips these
	 * lookups.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		if(isInEditMode()) {
			return;
		}

		//Touch Mask:		外部觸發關閉自動完成清單事件
		mTopMask = (RelativeLayout)findViewById(com.garnebex.djmodebilling2.BillingResources.id.id_billing_autosuggestion_edittext_top_mask);
		mBottomMask = (RelativeLayout)findViewById(com.garnebex.djmodebilling2.BillingResources.id.id_billing_autosuggestion_edittext_bottom_mask);
		//自動完成清單容器
		mDropDownSuggestionListDock = (ViewGroup)findViewById(com.garnebex.djmodebilling2.BillingResources.id.id_billing_autosuggestion_dropdown_list_dock);
		mDropDownListProgressbar = (XProgressBar)findViewById(com.garnebex.djmodebilling2.BillingResources.id.id_billing_autosuggestion_dropdown_list_progressbar);
		//自動完成輸入匡容器
		mAutoSuggestionEdittextContainer = findViewById(com.garnebex.djmodebilling2.BillingResources.id.id_billing_autosuggestion_edittext_container);

		logger.debug("onFinishInflate, this={}, mDropDownSuggestionListDock={}", this, mDropDownSuggestionListDock);
	}

	/**
	 * Requires setParameter to have run and the edit control, its EditText and the parent to be
	 * laid out, because all sizes come from current layout and screen positions. A fresh
	 * MaskAnimationListener is created on each run so its two mask-shown flags start false.
	 */
	protected void startInAnimation() {
		logger.debug("startInAnimation, mParameter.mDropDownListView.height={}", mParameter.mDropDownListView.getLayoutParams().height);
		//Show Parent Layer
		View parentView = (View)getParent();
		parentView.setVisibility(View.VISIBLE);
		int marginHalf = 0;
		int marginDouble = 0;
		// getDimension returns pixels; the cast truncates, and marginDouble is twice the truncated
		// value.
		marginHalf = (int)getContext().getResources().getDimension(com.garnebex.djmodebilling2.BillingResources.dimen.keyboard_margin);
		marginDouble = marginHalf * 2;

		//保存目前的動畫結束監聽器
		mAnimationListener = new MaskAnimationListener(mParameter.mTradeType);

		//Detect Display Size
		int editHeight = mParameter.mEdit.getEditText().getHeight();
		// The list height is read from its layout params, so it must be an explicit pixel height
		// rather than a wrap or match constant for the margin maths to hold.
		int dropdownListHeight = mParameter.mDropDownListView.getLayoutParams().height;
		//進行動畫之前必須先取得所有View的位置
		mParameter.mEdit.getLocationOnScreen(mEditControlScreenLocation);
		mParameter.mEdit.getEditText().getLocationOnScreen(mEditScreenLocation);
		parentView.getLocationOnScreen(mTopViewScreenLocation);
		// Tapping either mask closes the list through the static hide path.
		mTopMask.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BillingAutoSuggestionEditTextController.hideSuggestionList();
			}
		});

		mBottomMask.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BillingAutoSuggestionEditTextController.hideSuggestionList();
			}
		});

		mDropDownListProgressbar = (XProgressBar)findViewById(com.garnebex.djmodebilling2.BillingResources.id.id_billing_autosuggestion_dropdown_list_progressbar);
		logger.debug("startInAnimation, this={}, mDropDownListProgressbar={}", this, mDropDownListProgressbar);
		
		mDropDownSuggestionListDock.getLocationOnScreen(mDropdownListScreenLocation);

		//Caculate Top Mask Height
		//編輯框底部超過 606 時上半部需上移
		mMoveUpViewMargin = mEditScreenLocation[1]+mParameter.mEdit.getHeight() - 606 + marginHalf;
		// Shift needed when the edit control's bottom plus half a margin passes 606 screen pixels.
		// Example with EditText top y 500, control height 80, marginHalf 10: 500 + 80 - 606 + 10 =
		// -16, clamped to 0; with y 560 it gives 44.
		if (mMoveUpViewMargin < 0) {
			mMoveUpViewMargin = 0;
		}
		int topMaskHeight = 0;
		// With no shift, the top mask covers from the parent's top to half a margin above the
		// EditText, e.g. 500 - 50 - 10 = 440 for a parent at y 50. With a shift, for y 560 and
		// EditText height 60, it is 560 - 30 - 20 = 510.
		if (mMoveUpViewMargin == 0) {
			topMaskHeight = mEditScreenLocation[1] - mTopViewScreenLocation[1] - marginHalf;
		} else {
			//自動完成的上方保留半個輸入匡高度的空間
			topMaskHeight = mEditScreenLocation[1] - editHeight/2 - marginDouble;
		}

		ViewGroup.LayoutParams topMaskParams = mTopMask.getLayoutParams();
		topMaskParams.height = topMaskHeight;
		mTopMask.setLayoutParams(topMaskParams);
		// Y deltas are relative to the mask's laid-out position, so it slides down from one full
		// mask height above into place.
		TypedTranslateAnimation topMaskAnimation = new TypedTranslateAnimation(TOP_MASK_ANIMATION, 0, 0, -topMaskHeight, 0);
		topMaskAnimation.setDuration(gAnimationDuration);
		topMaskAnimation.setAnimationListener(mAnimationListener);
		int autoSuggestionEditTextContainerTopMargin = 0;
		// Places the container so the list sits above the edit control: control y minus half the
		// EditText height, the list height and two margins, e.g. 560 - 30 - 300 - 20 = 210.
		autoSuggestionEditTextContainerTopMargin = mEditControlScreenLocation[1] - editHeight/2 - dropdownListHeight - marginDouble;
		//進行自動完成清單高度的縮短
		if (autoSuggestionEditTextContainerTopMargin < 0) {
			// When the list would start above the parent, its height is shrunk to the top mask
			// height less two margins and the top margin is recomputed with that height, e.g.
			// control y 300 and list 400 give -150, so the list becomes topMaskHeight - 20.
			int maxHeight = topMaskHeight - marginDouble;
			mParameter.mDropDownListView.getLayoutParams().height = maxHeight;
			autoSuggestionEditTextContainerTopMargin = mEditControlScreenLocation[1] - editHeight/2 - maxHeight - marginDouble;
		}
		//清蝦內容物並重新加入自動完成清單
		if(null!=mParameter.mDropDownListView) {
			logger.debug("startInAnimation, this={}, mDropDownSuggestionListDock={}, mDropDownSuggestionList={}", this, mDropDownSuggestionListDock, mParameter.mDropDownListView);
			// A view can have only one parent, and addView throws if it is still attached
			// elsewhere, so the list is detached from any previous parent before being docked.
			if(mParameter.mDropDownListView.getParent()!=null) {
				ViewGroup parentViewGroup = (ViewGroup)mParameter.mDropDownListView.getParent();
				parentViewGroup.removeView(mParameter.mDropDownListView);
			}
			mDropDownSuggestionListDock.removeAllViews();
			mDropDownSuggestionListDock.addView(mParameter.mDropDownListView);
		}
		//Resize Bottom Mask and Move Bottom Half Layer
		RelativeLayout.LayoutParams autoSuggestionEditTextContainerParams = (RelativeLayout.LayoutParams)mAutoSuggestionEdittextContainer.getLayoutParams();
		// Aligns the container with the edit control horizontally; the right margin is whatever
		// width of the parent remains to the right of the control.
		autoSuggestionEditTextContainerParams.leftMargin = mEditControlScreenLocation[0];
		autoSuggestionEditTextContainerParams.topMargin = autoSuggestionEditTextContainerTopMargin;
		autoSuggestionEditTextContainerParams.rightMargin = parentView.getWidth() - (mEditControlScreenLocation[0] + mParameter.mEdit.getWidth());
		autoSuggestionEditTextContainerParams.width = mParameter.mEdit.getEditText().getLayoutParams().width;
		mAutoSuggestionEdittextContainer.setLayoutParams(autoSuggestionEditTextContainerParams);

		//compute	mAutoSuggestionContainerLocation
		mAutoSuggestionEdittextContainer.getLocationOnScreen(mAutoSuggestionContainerLocation);
		// Bottom mask takes the remaining height, e.g. 1200 - 60 - 440 - 20 = 680 for a 1200 pixel
		// parent.
		int bottomMaskHeight = parentView.getHeight() - editHeight - topMaskHeight - marginDouble;
		ViewGroup.LayoutParams bottomMaskParams = mBottomMask.getLayoutParams();
		bottomMaskParams.height = bottomMaskHeight;
		mBottomMask.setLayoutParams(bottomMaskParams);
		// Slides from fully below the parent's bottom up by its own height, ending at parent
		// height minus mask height relative to its laid-out top.
		TypedTranslateAnimation bottomMaskAnimation = new TypedTranslateAnimation(BOTTOM_MASK_ANIMATION, 0, 0, parentView.getHeight(), parentView.getHeight() - bottomMaskHeight);
		
		
		bottomMaskAnimation.setDuration(gAnimationDuration);
		bottomMaskAnimation.setAnimationListener(mAnimationListener);

		logger.debug("TradeOrderSelectSymbolControl, startInAnimation trigger, bottomMaskHeight={}, mTopView.getHeight()={}, dropdownlist.topMaskHeight={}",
				bottomMaskHeight, parentView.getHeight(), topMaskHeight);
		// Both masks start together; each constructor has already raised the shared animation
		// count by one.
		mTopMask.startAnimation(topMaskAnimation);
		mBottomMask.startAnimation(bottomMaskAnimation);
	}
	/**
	 * Returns early when no parameter is held, which is the case before any show and after a close
	 * has completed. Hides the edit container immediately, then slides each mask out by its
	 * current height.
	 */
	protected void startOutAnimation() {
		if (null==mParameter) {
			return;
		}
		logger.debug("startOutAnimation trigger");
		mAnimationListener = new MaskAnimationListener(mParameter.mTradeType);
		getLocationOnScreen(mTopViewScreenLocation);
		int viewHeight = getHeight();
		int dropdownListHeight = mAutoSuggestionEdittextContainer.getHeight();
		mAutoSuggestionEdittextContainer.setVisibility(View.INVISIBLE);
		ListView dropDownListView = mParameter.mDropDownListView;
		logger.debug("startOutAnimation, mDropDownSuggestionListDock={}, dropDownListView={}", mDropDownSuggestionListDock, dropDownListView);
		int topHeight = mTopMask.getHeight();
		TypedTranslateAnimation topMaskAnimation = new TypedTranslateAnimation(TOP_MASK_ANIMATION, 0, 0, 0, -topHeight);
		topMaskAnimation.setDuration(gAnimationDuration);
		topMaskAnimation.setAnimationListener(mAnimationListener);
		int bottomHeight = mBottomMask.getHeight();
		// Moves the bottom mask from an offset of its own height down to the full view height,
		// taking it off screen.
		TypedTranslateAnimation bottomMaskAnimation = new TypedTranslateAnimation(BOTTOM_MASK_ANIMATION, 0, 0, bottomHeight, viewHeight);
		bottomMaskAnimation.setDuration(gAnimationDuration);
		bottomMaskAnimation.setAnimationListener(mAnimationListener);

		logger.debug("startOutAnimation trigger");
		mTopMask.startAnimation(topMaskAnimation);
		mBottomMask.startAnimation(bottomMaskAnimation);
	}

	public void runShowAnimation() {
		startInAnimation();
	}

	/**
	 * Handles both show and close animations; a new instance is made per run, so its flags
	 * describe only that run.
	 */
	private class MaskAnimationListener implements Animation.AnimationListener{
		private AnimationCallbackTask mAnimationCallbackTask;
		private Handler mAnimationCallbackHandler;
		private boolean mIsTopMaskShow = false;
		private boolean mIsBottomMaskShow = false;
		private ProductType mTradeType;

		public MaskAnimationListener(ProductType tradeType) {
			mTradeType = tradeType;
			mAnimationCallbackHandler = new Handler(Looper.getMainLooper());
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			TypedTranslateAnimation translateAnimation = (TypedTranslateAnimation)animation;

			// Pairs with the increment in the TypedTranslateAnimation constructor; runs for every
			// ended animation, open or close.
			TypedTranslateAnimation.gAnimationCount--;
			logger.debug("onAnimationEnd {}, TranslateAnimationWithType.gAnimationCount={}, gSuggestionListInOpen={}, gSuggestionListInClose={}", translateAnimation.mType, TypedTranslateAnimation.gAnimationCount,
					gSuggestionListInOpen, gSuggestionListInClose);
			// On open, each mask's end marks it shown and schedules the combined-state callback.
			if (gSuggestionListInOpen) {
				if (translateAnimation.mType.equals(MOVE_UP_ANIMATION)) {							
				} else if (translateAnimation.mType.equals(TOP_MASK_ANIMATION)) {
					mIsTopMaskShow = true;

					mTopMask.setVisibility(View.VISIBLE);
					scheduleCallbackTask();
				} else if (translateAnimation.mType.equals(BOTTOM_MASK_ANIMATION)) {
					mIsBottomMaskShow = true;
					mBottomMask.setVisibility(View.VISIBLE);
					scheduleCallbackTask();
				} else if (translateAnimation.mType.equals(DROPDOWN_LIST_ANIMATION)) {
					//依編輯框位置擺放自動完成輸入匡容器
					int[] editTextLocation = new int[2];
					mParameter.mEdit.getEditText().getLocationOnScreen(editTextLocation);
					RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams)mAutoSuggestionEdittextContainer.getLayoutParams();
					containerParams.leftMargin = editTextLocation[0];
					containerParams.topMargin = editTextLocation[1];
					mAutoSuggestionEdittextContainer.setLayoutParams(containerParams);
				}

				int animationCount = TypedTranslateAnimation.gAnimationCount;
			} else if (gSuggestionListInClose) {
				// On close, each mask's end marks it hidden; the final teardown below waits for
				// the shared count.
				if (translateAnimation.mType.equals(MOVE_UP_ANIMATION)) {
				} else if (translateAnimation.mType.equals(TOP_MASK_ANIMATION)) {
					mIsTopMaskShow = false;
					mTopMask.setVisibility(View.INVISIBLE);
					scheduleCallbackTask();
				} else if (translateAnimation.mType.equals(BOTTOM_MASK_ANIMATION)) {
					mIsBottomMaskShow = false;
					mBottomMask.setVisibility(View.INVISIBLE);
					scheduleCallbackTask();
				} else if (translateAnimation.mType.equals(DROPDOWN_LIST_ANIMATION)) {
					mDropDownSuggestionListDock.setVisibility(INVISIBLE);
				}

				logger.debug("onAnimationEnd, gSuggestionListInClose, TranslateAnimationWithType.gAnimationCount={}", TypedTranslateAnimation.gAnimationCount);
				// The count covers every typed animation constructed and not yet ended, so if a
				// close starts before the open's slides end, teardown waits for all of them.
				// Teardown hides the parent layer and sets the top mask height to 0 so the next
				// show starts from a known size.
				if (TypedTranslateAnimation.gAnimationCount == 0) {
					gSuggestionListInClose = false;

					View parentView = (View)getParent();
					parentView.setVisibility(View.INVISIBLE);
					mParameter = null;

					//Reset Top Mask
					ViewGroup.LayoutParams topMaskParams = mTopMask.getLayoutParams();
					topMaskParams.height = 0;
					mTopMask.setLayoutParams(topMaskParams);						

					mParameter = null;
				}
			}
		}

		/**
		 * Debounces the two mask ends: each call cancels any pending task and posts a new one 10
		 * ms later, so when both finish close together only one task reports the combined state.
		 */
		private void scheduleCallbackTask() {
			if(mIsTopMaskShow && mIsBottomMaskShow) {
				mAutoSuggestionEdittextContainer.setVisibility(View.VISIBLE);
			}

			if(mAnimationCallbackTask != null){
				mAnimationCallbackTask.cancel();
				mAnimationCallbackHandler.removeCallbacks(mAnimationCallbackTask);
			}
			mAnimationCallbackTask = new AnimationCallbackTask();
			mAnimationCallbackHandler.postDelayed(mAnimationCallbackTask, 10);
		}

		/**
		 * The cancel flag stops a task already picked up for running; removeCallbacks handles one
		 * still queued.
		 */
		private class AnimationCallbackTask implements Runnable{
			private boolean isCancel = false;

			public void cancel() {
				isCancel = true;
			}

			@Override
			public void run() {
				if(!isCancel) {
					logger.debug("TradeOrderSelectSymbolControl, AnimationCallbackTask, mIsTopMaskShow={}, mIsBottomMaskShow={}", mIsTopMaskShow, mIsBottomMaskShow);
					// Reports true only when both masks are shown and false only when both are
					// hidden; a mixed state reports nothing.
					if (mIsTopMaskShow && mIsBottomMaskShow) {
						mAutoSuggestionEdittextContainer.setVisibility(View.VISIBLE);
						AnimationCallback callback = getAnimationCallback(mTradeType);
						if (callback != null) {
							callback.onVisibilityChanged(true);
						}
					} else if(!mIsTopMaskShow && !mIsBottomMaskShow) {
						AnimationCallback callback = getAnimationCallback(mTradeType);
						if (callback != null) {
							callback.onVisibilityChanged(false);
						}
					}
				}
			}			
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		/**
		 * On open, the EditText gets focus as each slide begins and the mask is made visible so it
		 * is drawn while moving; on close, focus is cleared.
		 */
		@Override
		public void onAnimationStart(Animation animation) {
			TypedTranslateAnimation translateAnimation = (TypedTranslateAnimation)animation;
			logger.debug("onAnimationStart {}", translateAnimation.mType);
			if (gSuggestionListInOpen) {
				mParameter.mEdit.getEditText().requestFocus();

				if (translateAnimation.mType.equals(MOVE_UP_ANIMATION)) {
				} else if (translateAnimation.mType.equals(TOP_MASK_ANIMATION)) {
					mTopMask.setVisibility(View.VISIBLE);
				} else if (translateAnimation.mType.equals(BOTTOM_MASK_ANIMATION)) {
					mBottomMask.setVisibility(View.VISIBLE);
				}
			} else if (gSuggestionListInClose) {
				mParameter.mEdit.getEditText().clearFocus();
			}
		}
	}

	/**
	 * Tags a translate animation with a type string that the listener branches on. The static
	 * count goes up per construction and down per end, shared across every instance.
	 */
	static class TypedTranslateAnimation extends TranslateAnimation {
		static public int gAnimationCount = 0;
		public String mType = "";
		public TypedTranslateAnimation(String type, float fromXDelta,
				float toXDelta, float fromYDelta, float toYDelta) {
			super(fromXDelta, toXDelta, fromYDelta, toYDelta);
			mType = type;
			gAnimationCount++;
			logger.debug("TranslateAnimationWithType, gAnimationCount={}", gAnimationCount);
		}


	}

	/**
	 * Inputs for one show: the edit control, the list to dock, an extra view and the ProductType
	 * that selects the callback.
	 */
	public static class AutoSuggestionParameter {
		public BillingAutoSuggestionEditTextControl mEdit 			= null;
		public ListView mDropDownListView 		= null;
		public View 	mViewToMoveUp 			= null;
		public ProductType mTradeType 				= null;

		public AutoSuggestionParameter(BillingAutoSuggestionEditTextControl autoSuggestionEditTextControl, ListView autoSuggestionEditTextControlController, View viewToMoveUp, ProductType tradeType) {
			mEdit 				= autoSuggestionEditTextControl;
			mDropDownListView 	= autoSuggestionEditTextControlController;
			mViewToMoveUp 		= viewToMoveUp;
			mTradeType 			= tradeType;
		}
	
		/**
		 * Shallow copy: the new holder refers to the same views and type as the source.
		 */
		public AutoSuggestionParameter(AutoSuggestionParameter source) {
			mEdit 	 			= source.mEdit;
			mDropDownListView 	= source.mDropDownListView;
			mViewToMoveUp 		= source.mViewToMoveUp;
			mTradeType 			= source.mTradeType;
		}

	}

}
