/*
 * Symbol search bar: an edit text with search and clear buttons that shows a result list while the
 * user types, filled from a SymbolFilterList, and covers the rest of the screen with two masks
 * that close the list when clicked. The result view, mask container, data provider and listener
 * are all injected through setters, and results appear only once both the mask container and the
 * result view are set. Committing a search by search button, IME done, enter key or picking a
 * result hides the list and the keyboard and reports the text to the listener; the clear button
 * empties the bar and reports onFilterCleared. Soft keyboard events resize the list and move the
 * bottom mask, and the back key closes the list while it is open.
 */
package com.garnebex.djcoreview.view.quote;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnebex.djcore.base.callbacks.KeyEventListener;
import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.symbol.SymbolId;
import com.garnebex.djcoreview.util.SoftKeyboardHelper;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.widget.button.XIconButton;

import java.util.ArrayList;
import java.util.List;

public class SymbolFilterView extends RelativeLayout implements KeyEventListener, SoftKeyboardHelper.KeyboardStateListener
{
    public interface SymbolFilterListener
    {
        void onFilterSearch(String strFilter);

        void onFilterCleared();
    }

	private EditText mFilterSymbol;
	private XIconButton mFilterSymbolSearch;
	private XIconButton mFilterSymbolClear;
	private FilterSymbolResultView mFilterSymbolResultView;
	private FrameLayout mTopMask;
	private FrameLayout mBottomMask;
	private ViewGroup mMaskContainer;

	/**
	 * Text to restore into the bar after the result list closes; empty after a reset.
	 */
	private String mLastDisplaySymbol;
	private List<Pair2<String,String>> mSymbolFilterList = new ArrayList<Pair2<String,String>>();
	private SymbolFilterList mSymbolFilterDataProvider;
	private SymbolFilterListener mSymbolFilterViewListener;
	
	
	public SymbolFilterView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
		setupViews();
	}
	
	public SymbolFilterView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		setupViews();
	}
	
	public void setSymbolFilterViewListener(SymbolFilterListener filterListener)
	{
		mSymbolFilterViewListener = filterListener;
	}
	
	public void setSymbolFilterDataProvider(SymbolFilterList dataprovider)
	{
		mSymbolFilterDataProvider = dataprovider;
	}
	
	public void setFilterSymbolResultView(FilterSymbolResultView rs)
	{
		mFilterSymbolResultView = rs;
		bindResultListener();
	}
	
	public void setMaskContainer(ViewGroup container)
	{
		mMaskContainer = container;
		// The container's screen position is sampled once here and used as the origin that turns
		// screen y values into container y for the masks, so it stays correct only while the
		// container does not move.
		container.getLocationOnScreen(mMaskContainerLocation);
	}

	private void setupViews()
	{
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(ResourceIds.LayoutIds.layout_symbol_filter, this);
	
		
		// Both masks are inflated detached; setResultVisibility adds them to the mask container
		// and the hide animation removes them again.
		mTopMask = getMaskView();
		mTopMask.setOnClickListener(new OnClickListener() {
			public void onClick(View v)
			{
				setResultVisibility(false);
			}
		});
		
		mBottomMask = getMaskView();
		mBottomMask.setOnClickListener(new OnClickListener() {
			public void onClick(View v)
			{
				setResultVisibility(false);
			}
		});
		
		mFilterSymbol = (EditText)this.findViewById(ResourceIds.IdRes.orderquery_filter_symbol);
		
		mFilterSymbolClear = (XIconButton)this.findViewById(ResourceIds.IdRes.orderquery_filter_symbol_clear);
		mFilterSymbolClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				resetFilter(true);
			}
		});
		
		mFilterSymbolSearch = (XIconButton)this.findViewById(ResourceIds.IdRes.orderquery_filter_symbol_search);
		mFilterSymbolSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				searchSymbol();
			}
		});

		mFilterSymbol.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				if (actionId == EditorInfo.IME_ACTION_DONE)
				{
					searchSymbol();
					return true;
				}
				return false;
			}
		});

		mFilterSymbol.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Rewrites made while the field is disabled, such as the delayed restore in
				// setResultVisibility, skip reopening and refiltering the results.
				if(!mFilterSymbol.isEnabled())
					return;
				
				if(mFilterSymbolResultView != null && 
				   mFilterSymbolResultView.getVisibility() == View.GONE)
					setResultVisibility(true);
					
				// Any typing puts the search button back, since the shown text no longer matches
				// the last search.
				mFilterSymbolSearch.setVisibility(View.VISIBLE);
				mFilterSymbolClear.setVisibility(View.INVISIBLE);
				
				updateResults(s.toString());
			}
		});
		
		mFilterSymbol.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Gaining focus subscribes this view to key events; it is unsubscribed only
					// when the results are hidden.
					EventBus.register("CALLBACK_KEYEVENT", SymbolFilterView.this); 
				}
			}
		});
	}
	
	private FrameLayout getMaskView()
	{
		LayoutInflater inflater = LayoutInflater.from(getContext());
		return (FrameLayout)inflater.inflate(ResourceIds.LayoutIds.layout_filter_symbol_result_mask, null);
	}
	
	private void resetFilter(boolean notify)
	{
		mLastDisplaySymbol = "";
		// This runs while the field may still be enabled, so it can fire afterTextChanged and open
		// the results; setResultVisibility(false) below closes them again.
		mFilterSymbol.setText("");	
		mFilterSymbol.setFocusable(true);
		mFilterSymbol.setFocusableInTouchMode(true);
		mFilterSymbol.setEnabled(true);
		mFilterSymbolSearch.setVisibility(View.VISIBLE);
		mFilterSymbolClear.setVisibility(View.INVISIBLE);
		setResultVisibility(false);
		
		// Only the clear button passes true; clearFilter resets without a callback.
		if(notify & mSymbolFilterViewListener != null)
			mSymbolFilterViewListener.onFilterCleared();
	}
	
	public void clearFilter()
	{
		resetFilter(false);
	}
	
	private boolean searchSymbol()
	{
		String filterStr = mFilterSymbol.getText().toString();
		
		// An empty bar is not searched and returns false, so the enter key stays unconsumed in
		// onKeyUp.
		if(DjHelper.isNullOrEmpty(filterStr))
		{
			return false;
		}
		else
		{
			mLastDisplaySymbol = filterStr;
		}
		
		// Start search
		startSearch(filterStr);
		return true;
	}
	
	private void startSearch(final String filterStr)
	{
		mFilterSymbolSearch.setVisibility(View.INVISIBLE);
		mFilterSymbolClear.setVisibility(View.VISIBLE);

		setResultVisibility(false);
		
		// Hiding the keyboard waits 250 ms, the same delay the hide path uses before restoring the
		// text.
		postDelayed(new Runnable(){
			public void run()
			{
				hideSoftKeyboard();
			}
		}, 250);
		
		// The listener gets filterStr, which for a picked result is the raw value rather than the
		// displayed text.
		if(mSymbolFilterViewListener != null && !DjHelper.isNullOrEmpty(filterStr))
			mSymbolFilterViewListener.onFilterSearch(filterStr);
	}
	
	private void hideSoftKeyboard()
	{
		 InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		 imm.hideSoftInputFromWindow(mFilterSymbol.getWindowToken(), 0);		
	}
	
	private void bindResultListener()
	{
		if(mFilterSymbolResultView == null)
			return;
		
		mFilterSymbolResultView.setFileterSymbolResultListener(new FilterSymbolResultView.FilterSymbolResultListener(){

			@Override
			public void onSymbolSelected(int position, String code, String value)
			{
				// The bar shows the normalized base id followed by the code, while the search uses
				// the raw value; setText here fires afterTextChanged, and startSearch then closes
				// the results that it reopens.
				mLastDisplaySymbol = SymbolId.normalizeBaseId(value) + " " + code;
				mFilterSymbol.setText(mLastDisplaySymbol);
				startSearch(value);
			}
			
		});
		
	}
	
	private void updateResults(String filterStr)
	{
		if(mFilterSymbolResultView == null)
			return;
			
		ArrayList<String[]> resultArray = new ArrayList<String[]>();
		
		if(mSymbolFilterDataProvider != null)
		{
			List<Pair2<String,String>> filteredList = mSymbolFilterDataProvider.filterReversedPairs(filterStr);
			
			// A null list from the provider leaves the previous results on screen, while a missing
			// provider sends an empty list and clears them.
			if(filteredList == null)
				return;
			
			for(Pair2<String,String> pair : filteredList)
			{
				String code = pair.first;
				String value = pair.second;
				
				// A pair is dropped only when both code and value are empty; a pair with one empty
				// side is still listed.
				if(!(DjHelper.isNullOrEmpty(code) && DjHelper.isNullOrEmpty(value)))
					resultArray.add(new String[]{code, value});
			}
		}
			
		if(mFilterSymbolResultView != null)
			mFilterSymbolResultView.setFilterSymbolResultData(resultArray);
	}
		
	private void setResultVisibility(boolean isVisible)
	{
		// Without a mask container or result view nothing is shown or hidden, so both setters must
		// run before the results can appear.
		if(mMaskContainer == null || mFilterSymbolResultView == null)
			return;
		
		// The keyboard watcher is created on first use, bound to the result view with this view as
		// its listener.
		if(mSoftKeyboardStateWatcher == null)
			mSoftKeyboardStateWatcher = new SoftKeyboardHelper(mFilterSymbolResultView, this);
		
		// Location on screen
		int[] maskViewLocationOnScreen = new int[2];
		getLocationOnScreen(maskViewLocationOnScreen);
		
		// Showing attaches the keyboard watcher and registers for key events each time, but the
		// masks are added only while the top mask is detached, which the hide animation does when
		// it ends.
		if(isVisible)
		{	
			// listen to soft keyboard state
			mSoftKeyboardStateWatcher.attachListener();
			// Key event response
			EventBus.register("CALLBACK_KEYEVENT", SymbolFilterView.this);
			
			// Add masks only if they have not been added yet
			if(mTopMask.getParent() == null)
			{
				// Show mask containers
				mMaskContainer.setVisibility(View.VISIBLE);
				
				// Init mask
				mTopMask.setVisibility(View.INVISIBLE);
				mBottomMask.setVisibility(View.INVISIBLE);
				
				// The top mask spans from the container's top down to this bar: with the bar at
				// screen y 300 and the container at y 100 it is 200 pixels high.
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
			            ViewGroup.LayoutParams.MATCH_PARENT, 
			            maskViewLocationOnScreen[1] - mMaskContainerLocation[1]);
				mMaskContainer.addView(mTopMask, params);
				
				ViewGroup.LayoutParams bottomMaskParams = new ViewGroup.LayoutParams(
			            ViewGroup.LayoutParams.MATCH_PARENT, 
			            ViewGroup.LayoutParams.MATCH_PARENT);
				// The bottom mask is full size; animateMasks positions it below the result list.
				mMaskContainer.addView(mBottomMask, bottomMaskParams);
				
				animateMasks(true, maskViewLocationOnScreen[1] - mMaskContainerLocation[1]);
			}
		}
		else
		{
			// Hiding detaches the keyboard watcher and stops key events before starting the exit
			// animations.
			mSoftKeyboardStateWatcher.detachListener();
			EventBus.unregister("CALLBACK_KEYEVENT", SymbolFilterView.this); 
			
			animateMasks(false, maskViewLocationOnScreen[1] - mMaskContainerLocation[1]);
			
			// disable focus
			postDelayed(new Runnable(){
				public void run()
				{
					// After 250 ms the last shown text is written back with the field disabled so
					// afterTextChanged ignores it, then focus and input are enabled again.
					mFilterSymbol.setEnabled(false);
					mFilterSymbol.setFocusable(false);
					mFilterSymbol.setFocusableInTouchMode(false);
					mFilterSymbol.setText(mLastDisplaySymbol);
					mFilterSymbol.setFocusable(true);
					mFilterSymbol.setFocusableInTouchMode(true);
					mFilterSymbol.setEnabled(true);
				}
			}, 250);
		}
			
		// After a committed search the clear button stays visible whether the list opens or
		// closes.
		if(!DjHelper.isNullOrEmpty(mLastDisplaySymbol))
		{
			mFilterSymbolSearch.setVisibility(View.INVISIBLE);
			mFilterSymbolClear.setVisibility(View.VISIBLE);
		}
		
		// Show results
		mFilterSymbolResultView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Screen position of the mask container, zero until setMaskContainer is called.
	 */
	private int[] mMaskContainerLocation = new int[2];
	protected SoftKeyboardHelper mSoftKeyboardStateWatcher = null;
	
	@Override
	public void onKeyboardShown() 
	{
		if(mFilterSymbolResultView == null)
			return;
		
		// Soft keyboard state listener
		int[] maskViewLocationOnScreen = new int[2];
		mFilterSymbolResultView.getLocationOnScreen(maskViewLocationOnScreen);
		
		Rect rect = new Rect();
		mFilterSymbolResultView.getWindowVisibleDisplayFrame(rect);
		
		// Space from the list's top to the bottom of the visible window frame; outside full screen
		// the container's y is added back. Example: frame height 1000, list at y 400 and container
		// at y 60 give 1000 - 400 + 60 = 660.
		int heightDiff = rect.height() - maskViewLocationOnScreen[1];
		
		// Resize listView
		if(!isFullScreen())
			heightDiff += mMaskContainerLocation[1];
		
		// Resize listview
		ViewGroup.LayoutParams params = mFilterSymbolResultView.getLayoutParams();
		params.height = heightDiff;
		mFilterSymbolResultView.setLayoutParams(params);
		
		// Show bottom mask
		mBottomMask.setY(rect.bottom);
		mBottomMask.setVisibility(View.VISIBLE);
		// Animate
		ObjectAnimator animator = ObjectAnimator.ofFloat(mBottomMask, "y", 
				maskViewLocationOnScreen[1] + heightDiff - mMaskContainerLocation[1]);
		// The bottom mask starts at the frame bottom and slides to the list's new bottom in
		// container coordinates, 400 + 660 - 60 = 1000 in the example above.
		animator.setDuration(200);
		animator.start();
	}
	
	 @Override
	 public void onKeyboardHidden()
	 {
		// Only moves the bottom mask back under the list's current bottom edge; the list height
		// set in onKeyboardShown is kept.
		if(mBottomMask.getParent() != null && mFilterSymbolResultView != null)
		{
			int[] maskviewLocation = new int[2];
			mFilterSymbolResultView.getLocationOnScreen(maskviewLocation);
			float targetY = maskviewLocation[1] + mFilterSymbolResultView.getHeight() - mMaskContainerLocation[1];
			mBottomMask.setY(targetY);
		}
	 }

	@SuppressWarnings("deprecation")
	private void animateMasks(boolean isShow, int height)
	{
		if(isShow)
		{
			// The top mask starts its own height above the container, using the height from
			// setResultVisibility, and slides down to y 0 over 200 ms.
			mTopMask.setY(-height);
			mTopMask.setVisibility(View.VISIBLE);
			ObjectAnimator animator = ObjectAnimator.ofFloat(mTopMask, "y", 0f);
			animator.setDuration(200);
			animator.start();
			
			
			Rect rect = new Rect();
			mFilterSymbolResultView.getWindowVisibleDisplayFrame(rect);
			
			// Show bottom mask
			mBottomMask.setY(rect.bottom);
			mBottomMask.setVisibility(View.VISIBLE);
			
			// Animate bottommask
			int[] maskViewLocationOnScreen = new int[2];
			mFilterSymbolResultView.getLocationOnScreen(maskViewLocationOnScreen);
			// The bottom mask jumps to the visible frame's bottom, then slides up to the result
			// list's bottom converted to container y.
			float targetY = maskViewLocationOnScreen[1] + mFilterSymbolResultView.getHeight() - mMaskContainerLocation[1];
			ObjectAnimator bottomMaskAnimator = ObjectAnimator.ofFloat(mBottomMask, "y", targetY);
			bottomMaskAnimator.setDuration(200);
			bottomMaskAnimator.start();
		}
		else
		{
			// The top mask slides up by its own height; when it ends, the container is hidden and
			// the top mask removed, which lets the next show add both masks again.
			ObjectAnimator animator = ObjectAnimator.ofFloat(mTopMask, "y", -mTopMask.getHeight());
			animator.setDuration(200);
			animator.addListener(new Animator.AnimatorListener(){
				public void onAnimationEnd(Animator animation)
				{
					mMaskContainer.setVisibility(View.INVISIBLE);
					if(mTopMask.getParent() != null)
						mMaskContainer.removeView(mTopMask);
				}
				
				public void onAnimationCancel(Animator animation)
				{
					
				}
				public void onAnimationRepeat(Animator animation)
				{
					
				}
				public void onAnimationStart(Animator animation)
				{
					
				}
			});
			animator.start();
			
	
			// Bottommask animation
			ObjectAnimator bottomMaskAnimator = ObjectAnimator.ofFloat(mBottomMask, "y", mMaskContainer.getHeight());
			bottomMaskAnimator.addListener(new Animator.AnimatorListener(){
						
				public void onAnimationEnd(Animator animation)
				{
					// The bottom mask slides to the container's bottom edge and is detached when
					// it arrives.
					if(mBottomMask.getParent() != null)
						mMaskContainer.removeView(mBottomMask);
				}
				
				public void onAnimationCancel(Animator animation)
				{
					
				}
				public void onAnimationRepeat(Animator animation)
				{	
				}
				public void onAnimationStart(Animator animation)
				{
					
				}
			});
			bottomMaskAnimator.setDuration(200);
			bottomMaskAnimator.start();			
		}
		
	}
	
	private boolean isFullScreen()
	{
		// Requires the view's context to be an Activity, whose window attributes supply the
		// full-screen flag.
		return (((Activity)getContext()).getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{
		/* Key event UP */
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back is consumed only while the list is visible, closing it; otherwise the event
			// passes on.
			if(mFilterSymbolResultView != null && mFilterSymbolResultView.getVisibility() == View.VISIBLE)
			{
				setResultVisibility(false);
				return true;
			}
			else
				return false;
		}
		else if (keyCode == KeyEvent.KEYCODE_ENTER)
		{
			return searchSymbol();
		}

		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key-down events are never consumed; all handling is in onKeyUp.
		return false;
	}
}
