/*
 * Centered vertical panel that shows an icon, a hint text and a button for an empty state, styled
 * from XML attributes and ThemeManager colors, fonts and texts. The constructor reads the styled
 * attributes into fields. initView then inflates getLayoutResId() into this layout, looks up the
 * three children, and applies the font and hint-text colors through the public setters. Subclasses
 * pick a different layout by overriding getLayoutResId, which runs inside this constructor before
 * any subclass field is assigned. The int overload of setHintText and setHintImg defer their work
 * through MainThread.post, while the other setters act at once.
 */
package com.garnebex.djcoreview.view.nodata;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoreview.view.ResourceIds.ColorIds;
import com.garnebex.djcoreview.view.ResourceIds.DrawableRes;
import com.garnebex.djcoreview.view.ResourceIds.IdRes;
import com.garnebex.djcoreview.view.ResourceIds.LayoutIds;
import com.garnebex.djcoreview.view.ResourceIds.StringResources;
import com.garnebex.djcoreview.view.ResourceIds.Styleable;
import com.garnebex.djcoreview.widget.button.XButton;
import com.garnebex.djcoreview.widget.text.ShadowTextView;

/** Base vertical layout with an image icon, a text view and an optional button 
 *  A standard way to display No/Empty Data message
 **/
public class NoDataView extends LinearLayout {
	
	/**
	 * Static, so one ThemeManager reference taken at class load is shared by every instance.
	 */
	private static ThemeManager mUITheme = ThemeManager.getInstance();
	
	protected static final int DEFAULT_COLOR_KEY = ColorIds.color_GEN_DefaultNoDataViewBG;
	protected static final int DEFAULT_HINT_TEXT_COLOR_KEY = ColorIds.color_GEN_DefaultNoDataHintTextFG;
	
	protected static final int DEFAULT_FONT_INDEX = 0;
	protected static final int DEFAULT_HINT_TEXT_KEY = StringResources.string_GEN_DefaultNoData;
	protected static final int DEFAULT_HINT_IMG = DrawableRes.icon_no_data;
	
	protected ImageView mHintImgView;
	protected ShadowTextView mHintTextView;
	protected XButton mButton;
	
	protected int mFontIndex;
	protected ColorPair mColorPair;
	protected String mHintText;
	protected int mHintTextColorKey;
	protected int mHintImg;
	
	public NoDataView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// In the layout editor the constructor stops here: nothing is inflated and the child view
		// fields stay null.
		if (isInEditMode()) {
            return;
        }
		
		TypedArray a = context.obtainStyledAttributes(attrs, Styleable.NoDataView);

	    mFontIndex = a.getInteger(Styleable.NoDataView_fontIndex, DEFAULT_FONT_INDEX);
	    
	    // When the attribute is absent, the default key is used; the background of the resulting
	    // pair becomes this view's background in initView.
	    int colorKey = a.getResourceId(Styleable.NoDataView_colorKey, DEFAULT_COLOR_KEY);
	    mColorPair = mUITheme.getUiColor(colorKey);
	    
	    mHintTextColorKey = a.getResourceId(Styleable.NoDataView_hintTextColorKey, DEFAULT_HINT_TEXT_COLOR_KEY);
	    
	    // A result of 0 means there is no hintText attribute, so mHintText stays null and the text
	    // view is given null.
	    int uiKey = a.getResourceId(Styleable.NoDataView_hintText, 0);
	    if (uiKey > 0) {
	    	mHintText = ThemeManager.getInstance().getUIText(uiKey);
	    }
	  
	    mHintImg = a.getResourceId(Styleable.NoDataView_hintImg, DEFAULT_HINT_IMG);
	    // Every attribute has already been read into a field, so the TypedArray is released before
	    // the views exist.
	    a.recycle();
		
		initView();
	}
	
	protected int getLayoutResId() {
		return LayoutIds.layout_nodata_view;
	}
	
	private void initView() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
		// Children are attached to this view itself, so the findViewById lookups below must come
		// after this call.
		inflater.inflate(getLayoutResId(), this);
		setBackgroundColor(mColorPair.background);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		mHintImgView = (ImageView) findViewById(IdRes.id_nodata_hint_img);
		mHintTextView = (ShadowTextView) findViewById(IdRes.id_nodata_hint_text);
		mButton = (XButton) findViewById(IdRes.id_nodata_button);
		mHintImgView.setImageResource(mHintImg);
		mHintTextView.setText(mHintText);
		
		setFontIndex(mFontIndex);
		setHintTextColorKey(mHintTextColorKey);
	}
	
	public XButton getActionButton(){
		return mButton;
	}
	
	/**
	 * Only the new pair's background is applied; mColorPair keeps the value read from XML.
	 */
	public void setDefaultColorKey(int colorKey){
		ColorPair pair = mUITheme.getUiColor(colorKey);
		setBackgroundColor(pair.background);
	}

	public void setFontIndex(int fontIndex){
		// The size is taken as raw pixels, so the theme's sizeInPx is applied without density or
		// font scaling.
		mHintTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mUITheme.getFont(fontIndex).sizeInPx);
	}

	/** pass in resource key (uiKey) */
	public void setHintText(final int hintTextUiKey) {
		
		// The theme text lookup and setText run later, inside the posted Runnable, whereas the
		// String overload sets the text at once.
		MainThread.post(new Runnable() {
			@Override
			public void run() {
				mHintTextView.setText(mUITheme.getUIText(hintTextUiKey));
				
			}
		});
	}
	
	public void setHintText(String hintText) {
		mHintTextView.setText(hintText);
	}
	
	/**
	 * 
	 * @param hintTextColorKey color key of background & foreground
	 */
	public void setHintTextColorKey(int hintTextColorKey) {
		ColorPair pair = mUITheme.getUiColor(hintTextColorKey);
		mHintTextView.setTextColor(pair.foreground);
		mHintTextView.setBackgroundColor(pair.background);
	}

	public void setHintTextGravity(int gravity) {
		mHintTextView.setGravity(gravity);
	}
	
	public void setHintImg(final int resId) {
		MainThread.post(new Runnable() {
			@Override
			public void run() {
				mHintImgView.setImageResource(resId);
			}
		});
	}
	
	public void setHintTextAutoFit(boolean autoFit) {
		// no-op
	}
	
	public void setBackgroundId(int backgroundResId){
		setBackgroundResource(backgroundResId);
	}
	
	public void setHintTextMultipleLines(boolean multipleLines) {
		mHintTextView.setSingleLine(!multipleLines);
	}
	
	public void setButtonVisible(boolean visible) {
		// Hiding uses INVISIBLE, not GONE, so the button keeps its space and the icon and text do
		// not shift.
		if(visible)
			mButton.setVisibility(View.VISIBLE);
		else
			mButton.setVisibility(View.INVISIBLE);
	}
	
	public void setButtonText(String buttonText){
		mButton.setText(buttonText);
	}

	public void setHintImgVisible(boolean visible) {
		if (mHintImgView != null){
			mHintImgView.setVisibility(visible? View.VISIBLE : View.INVISIBLE);
		}
	}
}
