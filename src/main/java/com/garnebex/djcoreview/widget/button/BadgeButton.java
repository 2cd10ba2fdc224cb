/*
 * Overlays a top and a bottom text badge on a content view inside a RelativeLayout. The
 * constructor inflates the badge views and builds a gradient template. The content comes either
 * from the XML child found in onFinishInflate or from attachContent, and both give it a fixed id
 * and align the badges to it. A layout pass that changes the height sizes both badges from the
 * smaller side, and text watchers recompute a badge's width when its text changes.
 */
package com.garnebex.djcoreview.widget.button;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreview.view.ResourceIds;

public class BadgeButton extends RelativeLayout
{
	/**
	 * onFinishInflate treats the child at this index as the content, relying on the views inflated
	 * from LAYOUT_BADGE_VIEW filling the indices below it.
	 */
	private static final int CONTENT_VIEW_INDEX = 2; 

	protected static final int			LAYOUT_BADGE_VIEW	= ResourceIds.LayoutIds.layout_widget_badge;
	protected static ThemeManager		mUITheme			= ThemeManager.getInstance();
	protected LayoutInflater		mLayoutInflater;
	protected TextView				mTopBadage;
	protected TextView				mBottomBadage;
	/**
	 * A template only: layoutBadge sets its corner radius and gives each badge a mutated copy as
	 * its background.
	 */
	protected GradientDrawable		mBackground;
	protected String				mLastTopBadgeText;
	protected String				mLastBottomBadgeText;
	/**
	 * Height at the last badge resize; a change in width alone keeps the old badge size.
	 */
	protected int					mHeight;
	/**
	 * Badge side from the last resize and also the minimum badge width; it is 0 before the first
	 * layout with a positive height.
	 */
	protected int					mBadgeSize;
	protected float					mBackgroundPadding;
	protected Context mContext;
	protected View mContentView;


	public BadgeButton(Context context)
	{
		super(context);
		mContext = context;
		initViews();
	}

	public BadgeButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mContext = context;
		initViews();
	}

	public BadgeButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		initViews();
	}
	/**
	 * The rule added to both badges against the content id; the default lines up each badge's
	 * right edge with the content's. It is read only when updateBadgePositions runs.
	 */
	protected int mAlignType = RelativeLayout.ALIGN_RIGHT;
	
	/**
	 * Index 0 keeps the content beneath the already inflated badges in drawing order, and the
	 * fixed id is what the badge rules point to.
	 */
	public void attachContent(View content, ViewGroup.LayoutParams cParams){
        mContentView = content;
        mContentView.setId(ResourceIds.IdRes.id_badge_button_content_view);
        addView(mContentView,0,cParams);
		updateBadgePositions();
	}
	
	public View getContentView(){
		return mContentView;
	}
	
  /**
   * Adds rules to the badges' existing params without requesting a layout itself, relying on the
   * layout pass that adding the content already triggers; without content it does nothing.
   */
  private void updateBadgePositions() {
	  if(mContentView == null)
		  return;
	  
	  if(mTopBadage!=null){
		  RelativeLayout.LayoutParams lp = (LayoutParams) mTopBadage.getLayoutParams();
		  lp.addRule(mAlignType, mContentView.getId());
	  }

	  if(mTopBadage!=null){
		  RelativeLayout.LayoutParams lp2 = (LayoutParams) mBottomBadage.getLayoutParams();
		  lp2.addRule(mAlignType, mContentView.getId());
	  }
	  
	}


	@Override
	public void addView(View child) {
		super.addView(child);
	}

	/**
	 * Re-adds the badges after the content view so they are drawn above it.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		View contentView = this.getChildAt(CONTENT_VIEW_INDEX);
		if(contentView != null){
			mContentView = contentView;
			mContentView.setId(ResourceIds.IdRes.id_badge_button_content_view);
			if (this.getChildCount() > CONTENT_VIEW_INDEX) {
				if(mTopBadage != null && mBottomBadage != null){
					this.removeView(mTopBadage);
					this.removeView(mBottomBadage);
					this.addView(mTopBadage);
					this.addView(mBottomBadage);
				}
			}
			
			updateBadgePositions();
		}
		
	}


	@Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    int height = getHeight();
    // Zero height means the view is not yet measured. layoutBadge resets layout params, which asks
    // for another layout, so the mHeight check keeps this from repeating. Example: 100 x 80 gives
    // round(80 * 0.38) = 30.
    if (height > 0 && height != mHeight) {
      mHeight = height;
      int width = getWidth();
      float padding = 0.38f;
      int min = Math.min(width, height);
      int size = Math.round(min * padding);
      layoutBadge(mTopBadage, size);
      layoutBadge(mBottomBadage, size);
    }
  }

	public TextView getTopBadge()
	{
		return mTopBadage;
	}

	public TextView getBottomBadge()
	{
		return mBottomBadage;
	}

	/**
	 * In edit mode nothing is inflated, so the badge fields and getters are null there.
	 */
	private void initViews() {
		if (isInEditMode()) {
			return;
		}
		mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLayoutInflater.inflate(LAYOUT_BADGE_VIEW, this);
		mTopBadage = ((TextView) (findViewById(ResourceIds.IdRes.id_widget_badge_top_badge_number)));
		mBottomBadage = ((TextView) (findViewById(ResourceIds.IdRes.id_widget_badge_bottom_badge_number)));
		Resources res = mContext.getResources();
		float density = res.getDisplayMetrics().density;
		mBackgroundPadding = 2 * density;
		mBackground = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] {
				ViewUtils.getColor( getContext(),ResourceIds.ColorIds.badge_button_gradient_start ),
				ViewUtils.getColor( getContext(), ResourceIds.ColorIds.badge_button_gradient_end ) } );
		mBackground.setStroke(Math.round(1 * density), ViewUtils.getColor( getContext(), ResourceIds.ColorIds.badge_button_stroke ));
	
		mTopBadage.addTextChangedListener(new TextWatcher() {

	      @Override
	      public void onTextChanged(CharSequence s, int start, int before, int count) { }

	      @Override
	      public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

	      @Override
	      public void afterTextChanged(Editable s) {
	        String text = s.toString();
	        // Empty text is ignored without touching mLastTopBadgeText, so restoring the previous
	        // text after clearing it causes no re-measure.
	        if (!text.equals(mLastTopBadgeText) && !text.equals("")) {
	        	mLastTopBadgeText = text;
	        	updateBadgeWidth(mTopBadage);
	        }
	      }
	    });
		mBottomBadage.addTextChangedListener(new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) { }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

      @Override
      public void afterTextChanged(Editable s) {
        String text = s.toString();
        if (!text.equals(mLastBottomBadgeText) && !text.equals("")) {
        	mLastBottomBadgeText = text;
        	updateBadgeWidth(mBottomBadage);
        }
      }
    });

	}

	/**
	 * Example with 4 px padding on a 30 px badge: text measuring 20 px gives max(30, 36) = 36,
	 * while 10 px text gives 26, so the width stays at 30.
	 */
	private void updateBadgeWidth(TextView textView){
		  Paint paint = new Paint();
	      paint.set(textView.getPaint());
	      int textWidth = Math.round(paint.measureText(textView.getText().toString()));
	      int width = Math.max(mBadgeSize, Math.round(textWidth + (mBackgroundPadding * 4)));
	      LayoutParams params = (LayoutParams) textView.getLayoutParams();
	      params.width = width;
	      textView.setLayoutParams(params);
	}
	
	private void layoutBadge(TextView badage, int size) {
		if (badage == null) {
			return;
		}
		mBadgeSize = size;
		// Example: density 2 gives 4 px padding, so 12 px comes off and a 30 px badge gets 18 px
		// text.
		int paddingLeft = Math.round(mBackgroundPadding * 3);
		int textSize = size - paddingLeft;
		badage.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		RelativeLayout.LayoutParams lp = (LayoutParams) badage.getLayoutParams();
		
		lp.height = size;
		badage.setMinWidth(size);
		updateBadgeWidth(badage);
		// Each badge gets its own copy of the drawable with the corner radius set here.
		mBackground.setCornerRadius(size / 2f);
		ViewUtils.setBackground( badage, (GradientDrawable) mBackground.getConstantState().newDrawable().mutate() );
	}
}
