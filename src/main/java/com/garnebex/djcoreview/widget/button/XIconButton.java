/*
 * A button built from child views that BaseButton places in its bottom, middle and top slots. The
 * icon is a plain ImageView, or a CheckedImageView when the button is checkable; an optional
 * FieldTextView sub text and optional indicator placeholders complete it. The constructor reads
 * the styled attributes and creates the children, then initDrawables picks a slot layout from the
 * flag combination and may install a gradient background. Later setters store the new value and
 * forward it to whichever child exists. Measurement sizes both sides from font height times line
 * count.
 */
package com.garnebex.djcoreview.widget.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.data.uiconfig.TextStyle;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.view.draw.Alignment;
import com.garnebex.djcoreview.widget.chekablebutton.CheckedChangeListener;
import com.garnebex.djcoreview.widget.chekablebutton.CheckedImageView;
import com.garnebex.djcoreview.widget.text.FieldTextView;

public class XIconButton extends BaseButton
{
	
	private final String  TAG = this.getClass().getSimpleName();
	
	/**
	 * One shared theme instance supplies fonts, UI texts and color pairs to every button.
	 */
	protected static ThemeManager  mUITheme = ThemeManager.getInstance();
	
	protected static int KEEP_SPACE = 1;
	protected int	mMargin = 0;	
	protected boolean mIsChecked = false;
	

	protected  CheckedChangeListener   mCheckChangeListener;
	
	
	protected String mText ;
	protected int mTextColorKey ;
	//FieldTextView
	protected int mFontIndex;
	protected  TextStyle     mFont;
	protected  ColorPair     mTextColorPair;
	protected float  mLineNum;
	protected boolean mCheckable ;
	protected Alignment.HorizontalAlignment  mHAlignment ;
	protected Alignment.VerticalAlignment    mVAlignment;
	//IconButton
	protected int mIconSrc;
	protected boolean mShowSubText;
	protected String  mEstWidthText ;
	protected boolean mUseGradientBG ;
	protected boolean mShowIndicator ;
	//Paint
	protected Paint mPaint;
	protected StateListDrawable mStateListDrawable;
	
	protected IndicatorView  mIndicatorIcon;

	protected CheckedChangeListener  mOnCheckedChangeWidgetListener;
	
	protected int m_nMsnCount=0;
	protected String m_strUrl="";
	
	protected FieldTextView         mSubText;
	
	protected ImageView          mIcon;
	protected CheckedImageView   mCheckedIcon;
	protected RectangleImageView   mIndicatorButtomTemp;
	protected RectangleImageView   mIndicatorTopTemp;

	public XIconButton(Context context)
	{
		this(context, null);
	}
	
	public XIconButton(Context context, AttributeSet attrs) 
	{
		this(context, attrs, 0);
	}
	
	public XIconButton(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);		
		
			// In the layout editor, construction stops before any attribute is read, so all fields
			// stay at their defaults; onMeasure defers to super in that mode for the same reason.
			if (isInEditMode())
				return;
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, ResourceIds.Styleable.XIconButton, 0, defStyle);
		
		try 
		{	
			// A resource id of 0 means no text was given; mText then becomes "" rather than null.
			int text = a.getResourceId(ResourceIds.Styleable.XIconButton_text,0);
			if (text > 0)
				mText =ThemeManager.getInstance().getUIText(text);
			else 
				mText ="";
							
			mTextColorKey=a.getResourceId(ResourceIds.Styleable.XIconButton_textColorKey, 0);
			// Font index 7 is the default when the attribute is absent; the index is resolved to a
			// TextStyle through the theme.
			mFontIndex = 	a.getInteger(ResourceIds.Styleable.XIconButton_fontIndex, 7);			
			mFont = mUITheme.getFont(mFontIndex);
			mTextColorPair = mUITheme.getUiColor(mTextColorKey);
			// The line count is kept as a float: onMeasure multiplies by the full value, while
			// FieldTextView receives it truncated, so 1.5 gives 1 line.
			mLineNum = a.getFloat(ResourceIds.Styleable.XIconButton_lineNum, (float) 1);
			mCheckable = a.getBoolean(ResourceIds.Styleable.XIconButton_checkable, false);		
			int h = a.getInteger(ResourceIds.Styleable.XIconButton_hAlignment, 
					Alignment.HorizontalAlignment.CENTER.getValue());
			int v = a.getInteger(ResourceIds.Styleable.XIconButton_vAlignment, 
					Alignment.VerticalAlignment.CENTER.getValue());
			
			// Both alignments default to CENTER when the attributes are absent.
			mHAlignment = Alignment.HorizontalAlignment.fromValue(h);
			mVAlignment = Alignment.VerticalAlignment.fromValue(v);
			mIconSrc = a.getResourceId(ResourceIds.Styleable.XIconButton_iconSrc, 0);
			mShowSubText = a.getBoolean(ResourceIds.Styleable.XIconButton_showSubText, false);
			// getString returns null when the attribute is absent, so mEstWidthText may be null
			// here.
			mEstWidthText = a.getString(ResourceIds.Styleable.XIconButton_estWidthText);
			mUseGradientBG = a.getBoolean(ResourceIds.Styleable.XIconButton_useGradientBG, false);
			mShowIndicator = a.getBoolean(ResourceIds.Styleable.XIconButton_showIndicator, false);
			
			//初始化iterms
			if (mShowSubText)
			{
				mSubText = new FieldTextView(getContext());
	            mSubText.setUIFont(mFont);
	            mSubText.setHAlignment(mHAlignment);
	            mSubText.setVAlignment(mVAlignment);
	            mSubText.setText(mText);
	            mSubText.setEstWidthText(mEstWidthText);
	            mSubText.setLineNum((int) mLineNum);
	            mSubText.setOptionalColorKey(mTextColorKey);
			}
			else
				mSubText = null;
			
			// Two empty RectangleImageViews without backgrounds act as placeholders for the bottom
			// and top slots in indicator layouts.
			if (mShowIndicator)
			{
				//Dummy
				mIndicatorButtomTemp = new RectangleImageView(context, null);
				mIndicatorTopTemp = new RectangleImageView(context, null);
				ViewUtils.setBackground(mIndicatorButtomTemp, null);
				ViewUtils.setBackground(mIndicatorTopTemp, null);
			}
			
			// Only one of mCheckedIcon and mIcon is created and the other stays null, which is why
			// setColorFilter and setEnabled check both.
			if (mCheckable)
			{
				mCheckedIcon = new CheckedImageView(context, attrs);
				mCheckedIcon.setImageResource(mIconSrc);
			}
			else
			{
				mIcon = new ImageView(context,null);	
				mIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
				mIcon.setImageResource(mIconSrc);
			}
		
		}
		finally {
			// Recycling in finally returns the TypedArray even if a theme lookup above throws.
			a.recycle();
		}
		
		// Must run last because it reads every flag and child view set above.
		initDrawables();
	}
		
	
	/**
     * create paint & initialize value by using {@link #XIconButton(Context)}, {@link #XIconButton(Context, AttributeSet)}
     * and {@link #XIconButton(Context, AttributeSet, int)};
     */
    private void initDrawables() 
    {
    	// The paint must exist before setUIFont, which writes the typeface and size into it.
    	mPaint = new Paint();
    	
    	setUIFont(mFont);
    	
    	// Sub text without indicator puts text at the bottom and the icon in the middle. An
    	// indicator uses the bottom placeholder, plus a top placeholder and the checked icon when
    	// checkable. With neither, the icon goes alone into the bottom slot. Other combinations,
    	// such as sub text on a checkable button, attach nothing here.
    	if (mShowSubText && mSubText!=null && !mShowIndicator && !mCheckable)
    	{
    		setBottomView(mSubText); 
    		setMiddleView(mIcon);
    	}
    	else if(!mShowSubText && mSubText == null && mShowIndicator && !mCheckable)
    	{
    		setBottomView(mIndicatorButtomTemp); 
    		setMiddleView(mIcon);
    	}
    	else if(!mShowSubText && mSubText == null && mShowIndicator && mCheckable)
    	{
    		setBottomView(mIndicatorButtomTemp); 
    		setMiddleView(mCheckedIcon);
    		setTopView(mIndicatorTopTemp);
    	}
    	else if(!mShowSubText && mSubText == null && !mShowIndicator)
    	{
    		setBottomView(mCheckable ? mCheckedIcon : mIcon);
    	}
    		
    	if (mUseGradientBG)
    		setupGradientBackground();
    		

    }
    
    public void setColorFilter(int color)
    {
        // SRC_ATOP tints only the icon's drawn pixels, so its outline stays intact.
        if( mCheckable && mCheckedIcon != null)
            mCheckedIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        else if (mIcon != null)
            mIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Set estWidthText to calculate the ideal position.
     */
    public void setEstWidthText(String estWidthText)
    {
    	// A null argument is ignored and the previous estimate is kept.
    	if (estWidthText == null)
    		return;
    	mEstWidthText = estWidthText.toString();
    	if (mSubText != null)
    	{
    		mSubText.setEstWidthText(mEstWidthText);
    	}
    }//End of public void setEstWidthText(String estWidthText)
    
    /**
     * Set text resource color key
     */
    public void setTextColorKey(int nKey)
    {
    	// The key and its resolved color pair are updated together; only the key is forwarded to
    	// the sub text, which is then redrawn.
    	mTextColorKey = nKey;
    	mTextColorPair = mUITheme.getUiColor(nKey);
    	if (mSubText != null)
    	{
    		mSubText.setOptionalColorKey(mTextColorKey);
    		mSubText.invalidate();
    	}
    }//End of public void setTextColorKey(int nKey)
    
    public void setUIFont(TextStyle font)
    {
	    	mFont = font;
	    	// Only the button's own paint changes here; the sub text keeps the font it was built
	    	// with. The font must be non-null because its fields are read at once.
	    	mPaint.setTypeface(mFont.typeface);
	    	mPaint.setTextSize(mFont.sizeInPx);
    }//End of public void setUIFont(TextStyle font)

    /**
     * Set Icon to button and show the button.
     */
    public void setIcon(Drawable drawable)
    {
    	// Each view is detached from its current parent before being added again, because Android
    	// refuses to add a view that already has a parent. The slot layout then matches the sub
    	// text case of initDrawables.
    	mIcon.setImageDrawable(drawable);
    	if(mShowSubText && !(mSubText == null))
    	{
    		if(mSubText.getParent() != null)
    			((ViewGroup)mSubText.getParent()).removeView(mSubText);
    		if(mIcon.getParent() != null)
    			((ViewGroup)mIcon.getParent()).removeView(mIcon);
    		setBottomView(mSubText); 
    		setMiddleView(mIcon);
    	}
    	else
    	{
    		if(mIcon.getParent() != null)
    			((ViewGroup)mIcon.getParent()).removeView(mIcon);
    		setBottomView(mIcon);
    	}
    }
    
    /**
     * Same re-attachment as the Drawable overload, loading the image from a resource id.
     */
    public void setIcon(int icon)
    {
    	mIcon.setImageResource(icon);
    	if(mShowSubText && !(mSubText == null))
    	{
    		if(mSubText.getParent() != null)
    			((ViewGroup)mSubText.getParent()).removeView(mSubText);
    		if(mIcon.getParent() != null)
    			((ViewGroup)mIcon.getParent()).removeView(mIcon);
    		setBottomView(mSubText); 
    		setMiddleView(mIcon);
    	}
    	else
    	{
    		if(mIcon.getParent() != null)
    			((ViewGroup)mIcon.getParent()).removeView(mIcon);
    		setBottomView(mIcon);
    	}
    }
    
    public void setShowSubText(boolean subtext)
    {
    	mShowSubText = subtext;
	    	// The first call with true builds and attaches the sub text; later calls reattach it
	    	// only when it has no parent, and passing false never removes it.
	    	if (!subtext)
	    		return;
	    	if(mSubText == null)
	    	{
	        	// Built with the same settings the constructor uses, taken from the current field
	        	// values.
	        	mSubText = new FieldTextView(getContext());
	            mSubText.setUIFont(mFont);
	            mSubText.setHAlignment(mHAlignment);
	            mSubText.setVAlignment(mVAlignment);
	            mSubText.setText(mText);
	            mSubText.setEstWidthText(mEstWidthText);
	            mSubText.setLineNum((int) mLineNum);
	            mSubText.setOptionalColorKey(mTextColorKey);
	            mSubText.invalidate();
	    		setBottomView(mSubText); 
	    	}
	    	else if(mSubText.getParent() == null)
	    	{
	    		setBottomView(mSubText); 
	    	}
    }
    
    /**
     * Set text and show the it.
     */
    public void setText(String text)
    {
        // mSubText is null unless sub text was enabled, so only the stored text changes on a
        // button without sub text.
        mText = text;
        if (mSubText != null)
        {
            mSubText.setField(new TextField(text));
            mSubText.invalidate();
        }
        // A new layout pass is requested because the text may change the measured content.
        super.requestLayout();
    }
    //===Set and Get Url
    public void setUrl(String strUrl)
    {
    	m_strUrl=strUrl;
    }
    public String getUrl()
    {
    	return m_strUrl;
    }
    @Override
    public void setEnabled(boolean enabled)
    {
    	// Forwarding to whichever icon exists keeps the child's state-based drawables in step with
    	// the button.
    	super.setEnabled(enabled);
    	if (mCheckedIcon != null)
    	{
    		mCheckedIcon.setEnabled(enabled);
    	}
    	if (mIcon != null)
    	{
    		mIcon.setEnabled(enabled);
    	}
    }
    
    public void setIconResource(int resId, boolean isWhite)
    {    	
    	// The drawable is loaded here and passed on together with the isWhite flag to BaseButton's
    	// setPressedDrawable.
    	setPressedDrawable(getResources().getDrawable(resId), isWhite);
    }
    
    public void setChecked(boolean isChecked) 
    {
        // The first call on an indicator button creates the IndicatorView and puts it in the
        // bottom slot. Later calls only toggle its visibility and redraw. mIsChecked is stored in
        // every case.
        mIsChecked=isChecked;
    	if (mShowIndicator)
    	{
    		if(mIndicatorIcon ==null)
    		{
    			mIndicatorIcon =   new IndicatorView(getContext(), isChecked);
    			setBottomView(mIndicatorIcon);
    		}
    		else
    		{
    			mIndicatorIcon.setIsShow(isChecked);  
    			mIndicatorIcon.invalidate();
    			super.requestLayout();
    		}
    	}	
    	if (mCheckedIcon != null)
    		mCheckedIcon.setChecked(isChecked);
    }
    
    
    private void setupGradientBackground()
    {
        mStateListDrawable  = new StateListDrawable();
        // Three vertical gradients with corner radius 5 are built for the pressed, selected and
        // default states.
        GradientDrawable pressedGradientDrawable = 
                new GradientDrawable(
                        GradientDrawable.Orientation.TOP_BOTTOM, 
                        new int[]{ 0xFF303030 ,0xFF000000, 0xFF101010});
        pressedGradientDrawable.setCornerRadius(5);

        GradientDrawable normalGradientDrawable = 
                new GradientDrawable(
                        GradientDrawable.Orientation.TOP_BOTTOM, 
                        new int[]{ 0xFF606060 ,0xFF101010, 0xFF1A1A1A});
        normalGradientDrawable.setCornerRadius(5);

        GradientDrawable selectedGradientDrawable = 
                new GradientDrawable(
                        GradientDrawable.Orientation.TOP_BOTTOM, 
                        new int[]{ 0xFF808080 ,0xFF202020, 0xFF1A1A1A});
        selectedGradientDrawable.setCornerRadius(5);
        
        // StateListDrawable uses the first entry that matches, so pressed-and-enabled wins over
        // selected. EMPTY_STATE_SET matches any state and must stay last as the fallback.
        mStateListDrawable.addState(PRESSED_ENABLED_STATE_SET, pressedGradientDrawable);
        mStateListDrawable.addState(SELECTED_STATE_SET, selectedGradientDrawable);
        mStateListDrawable.addState(EMPTY_STATE_SET, normalGradientDrawable);
        ViewUtils.setBackground(this, mStateListDrawable);

    }//End of private void setupGradientBackground()

    
    public void setLineNum(float nLineNum)
    {
    	mLineNum = nLineNum;
    	if (mSubText != null)
    		mSubText.setLineNum((int) mLineNum);
    	// Relayout is needed because onMeasure derives the minimum size from mLineNum.
    	requestLayout();
    }

    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
    {
    	//debug canvas
        if (isInEditMode())
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        
    	final int widthContent = View.MeasureSpec.getMode(widthMeasureSpec);
        final int heightContent = View.MeasureSpec.getMode(heightMeasureSpec);
        
        float width = View.MeasureSpec.getSize(widthMeasureSpec);
        float height = View.MeasureSpec.getSize(heightMeasureSpec);
        
        // The same minimum is used for width and height. With fontHeight 20 and mLineNum 2 it is
        // 40: AT_MOST 100 gives 40, EXACTLY keeps the given size, and UNSPECIFIED gives 40.
        float minHeight = mFont.fontHeight * mLineNum;
        
        float sizeHeight = 0;
        float sizeWidth = 0;        
        
        
    	switch(widthContent)
    	{
	        case MeasureSpec.EXACTLY:
	        	sizeWidth = width;
	            break;
	        case MeasureSpec.AT_MOST:
	            sizeWidth = Math.min(minHeight, width);
	            break;
	        case MeasureSpec.UNSPECIFIED:
	        	sizeWidth = minHeight;
	            break;   
    	}
    	
    	switch(heightContent)
    	{
	        case MeasureSpec.EXACTLY:
	        	sizeHeight = height;
	            break;
	        case MeasureSpec.AT_MOST:
	            sizeHeight = Math.min(minHeight, height);
	            break;
	        case MeasureSpec.UNSPECIFIED:
	        	sizeHeight = minHeight;
	            break; 
        }

        // The float sizes are truncated to whole pixels, so 40.8 becomes 40.
        setMeasuredDimension((int)sizeWidth, (int)sizeHeight);
    }//End of protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    
    /**
     * Resource text color
     * @param color
     */
    public void setTextColor( int color )
    {
    	// Has an effect only when sub text exists. The sub text's UI color is switched off before
    	// the value is passed as its optional color key.
    	if( mSubText != null )
    	{
    		mSubText.setUIColorEnabled( false );
    		mSubText.setOptionalColorKey( color );
    		mSubText.invalidate();
    	}        
    }

/////////FieldpIcon Indicator Inner Class  ///////////////             
	private class IndicatorView extends View
	{
		/**
		 * Set at construction from the checked state and toggled by setChecked.
		 */
		protected boolean mIsShow=false;

		public IndicatorView(Context context, boolean isChecked)
		{
			super(context);
			mIsShow = isChecked;
		} 	
		
		public void setIsShow(boolean isShow)
		{
			mIsShow = isShow;
		}
		
		@Override
		protected void onDraw(Canvas canvas)
		{
			super.onDraw(canvas);
			// The indicator color is looked up from the theme on every draw.
			if (mIsShow)
			{
				final Paint bgPaint = new Paint();
				bgPaint.setColor(mUITheme.getUiColor(ResourceIds.ColorIds.color_SYM_SymbolIndicatorBG).background);
				
				final int w = canvas.getWidth();
				final int h = canvas.getHeight();	
				
				Path path = new Path();
				// A triangle pointing down in the middle fifth of the width: for 100x40 the points
				// are (60,10), (50,30) and (40,10).
				path.moveTo(w*6/10, h/4);
				path.lineTo(w/2, h*3/4);
				path.lineTo(w*4/10, h/4);
				path.close();		
				canvas.drawPath(path, bgPaint);
			}
			else
			{
				Paint paint = new Paint();
				// CLEAR mode erases the whole canvas, so a hidden indicator leaves nothing
				// visible.
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
				canvas.drawPaint(paint);
			}
		}
	}	
		
}
