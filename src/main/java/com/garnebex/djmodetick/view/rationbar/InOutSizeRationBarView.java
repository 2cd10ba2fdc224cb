/*
 * Shows a two-sided percentage bar of in-size against out-size ratios, with a themed placeholder
 * panel in its place when no ratio is available. The constructor reads a font index and color key
 * from XML attributes, then inflates the layout, finds the child views and styles the bar from
 * theme colors. Callers hand quote fields to setFields, which stores them in mQuoteData, and then
 * call refreshData to read them and switch between placeholder and bar. The other setters restyle
 * the bar or placeholder later, and onMeasure pins the height to the chosen font's height when the
 * parent gives only an upper bound.
 */
package com.garnebex.djmodetick.view.rationbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.data.uiconfig.TextStyle;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoreview.symbolquote.SymbolQuoteData;
import com.garnebex.djcoreview.widget.PercentageBar;
import com.garnebex.djcoreview.widget.text.FieldTextView;
import com.garnebex.djmodetick.TickResourceIds;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InOutSizeRationBarView extends RelativeLayout {
	
	private static final Logger logger = LoggerFactory.getLogger(InOutSizeRationBarView.class);
	private static ThemeManager mUITheme = ThemeManager.getInstance();
    
    /**
     * Text views for the raw in and out sizes; refreshData writes into their fields, but they stay
     * GONE until setInOutSizeVisibility(true) is called.
     */
    protected FieldTextView mInSizeText;
    protected FieldTextView mOutSizeText;
    /**
     * Holds the percentage bar; exactly one of this dock and mInOutRationBarDefault is made
     * visible, and the other is set INVISIBLE rather than GONE, so it still reserves its layout
     * space.
     */
    protected ViewGroup mInOutRationBarDock;        
    protected PercentageBar mInOutRationBar;
    
    // default
    protected ViewGroup mInOutRationBarDefault;
    protected FieldTextView mInOutRationBarDefaultText;
    
    /**
     * Created with the view, so calling refreshData before any setFields reads an empty
     * SymbolQuoteData, and any exception that causes ends in the placeholder.
     */
    SymbolQuoteData mQuoteData = new SymbolQuoteData();
    
    protected ColorPair mColorPair;
    /**
     * Index into the theme's font list, used both for the bar text and for the height forced in
     * onMeasure.
     */
    protected int mFontIndex;
    
    /*
     * predefined default style setting
     */
    protected static final int DEFAULT_FONT_INDEX = 0;
    protected static final int DEFAULT_COLOR_KEY = TickResourceIds.ColorKeys.color_CHA_BG;
    
    protected static final int COLOR_DEFAULT_RATIONBAR = TickResourceIds.ColorKeys.color_SYM_DefaultRationBarBG;
    /*
     * Rationbar bar style
     */
    protected static final int COLOR_KEY_INOUT_RATIONBAR_BORDER = TickResourceIds.ColorKeys.color_GEN_RationBarBorderBG;
    protected static final int COLOR_KEY_INOUT_RATIONBAR_LEFT = TickResourceIds.ColorKeys.color_GEN_DefaultPercentageLeftBarBG;
    protected static final int COLOR_KEY_INOUT_RATIONBAR_RIGHT = TickResourceIds.ColorKeys.color_GEN_DefaultPercentageRightBarBG;
    protected static final int COLOR_KEY_INOUT_RATIONBAR_TEXT = TickResourceIds.ColorKeys.color_GEN_DefaultPercentageBarTextFG;
    
    protected static final int DEFAULT_BORDER_WIDTH = 2;

    public InOutSizeRationBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        // Absent attributes fall back to DEFAULT_FONT_INDEX and DEFAULT_COLOR_KEY; both values
        // must be read before initViews, which applies mFontIndex and mColorPair.
        TypedArray a = context.obtainStyledAttributes(attrs, TickResourceIds.RationbarStyleable.RationbarView);
        mFontIndex = a.getInteger(TickResourceIds.RationbarStyleable.RationbarView_fontIndex, DEFAULT_FONT_INDEX);
        mColorPair = mUITheme.getUiColor(a.getInteger(TickResourceIds.RationbarStyleable.RationbarView_colorKey, DEFAULT_COLOR_KEY));
        // Recycling hands the TypedArray back to the system, so it must not be read after this
        // point.
        a.recycle();
        
        doNothing();
        
        initViews();
    }
    
    private void doNothing(){}
    
    /**
     * Only stores the fields; nothing on screen changes until refreshData is called.
     */
    public void setFields(Field[] fields) {
    	mQuoteData.copyFields(fields);
    }
    
    private void initViews(){
    	
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as root attaches the layout's children directly, so the
        // findViewById calls below search them.
        mInflater.inflate(TickResourceIds.LayoutIds.layout_tick_rationbar_view, this);
        
        if(null != mColorPair) {
            this.setBackgroundColor(mColorPair.background);
        }
        
        ColorPair mDefaultRationBarColorPair = mUITheme.getUiColor(TickResourceIds.ColorKeys.color_SYM_DefaultRationBarBG);
        
        /*
         * Find views
         */
        mInOutRationBarDefault = (ViewGroup)findViewById(TickResourceIds.IdKeys.id_symbol_inout_rationbar_default);
        mInOutRationBarDefaultText = (FieldTextView)findViewById(TickResourceIds.IdKeys.id_symbol_inout_rationbar_default_text);
        mInOutRationBarDock = (ViewGroup)findViewById(TickResourceIds.IdKeys.id_symbol_inout_rationbar_dock);        
        mInOutRationBar = (PercentageBar)findViewById(TickResourceIds.IdKeys.id_symbol_inout_rationbar);
        mInSizeText = (FieldTextView)findViewById(TickResourceIds.IdKeys.id_symbol_inout_rationbar_insize_text);
        mOutSizeText = (FieldTextView)findViewById(TickResourceIds.IdKeys.id_symbol_inout_rationbar_outsize_text);
        
        /* 
         * init parts
         */
        mInOutRationBarDefault.setBackgroundColor(mDefaultRationBarColorPair.background);
        mInOutRationBarDefault.setVisibility(View.VISIBLE);
        mInOutRationBarDefault.setBackgroundColor(mUITheme.getUiColor(COLOR_DEFAULT_RATIONBAR).background);
        mInOutRationBarDefaultText.setField(new TextField(
        		mUITheme.getUIText(TickResourceIds.StringKeys.string_FIN_RationBar)));
        
        mInSizeText.setField(new TextField(""));
        mOutSizeText.setField(new TextField(""));
        // The bar starts hidden behind the placeholder and is shown only once refreshData finds a
        // nonzero ratio.
        mInOutRationBarDock.setVisibility(View.INVISIBLE);
        
        mInOutRationBar.setFontIndex(mFontIndex);
        mInOutRationBar.setBorderWidth(DEFAULT_BORDER_WIDTH);
        mInOutRationBar.setBorderColor(mUITheme.getUiColor(COLOR_KEY_INOUT_RATIONBAR_BORDER).background);
        // Both side labels share one foreground color, while each side gets its own fill color
        // from the theme.
        ColorPair textColorPair = mUITheme.getUiColor(COLOR_KEY_INOUT_RATIONBAR_TEXT);
        mInOutRationBar.setLeftBarTextColor(textColorPair.foreground);
        mInOutRationBar.setRightBarTextColor(textColorPair.foreground);
        mInOutRationBar.setLeftBarColor(mUITheme.getUiColor(COLOR_KEY_INOUT_RATIONBAR_LEFT).background);
        mInOutRationBar.setRightBarColor(mUITheme.getUiColor(COLOR_KEY_INOUT_RATIONBAR_RIGHT).background);
        
        // Sizes start hidden with GONE, so they take no space.
        setInOutSizeVisibility(false);

    }
    
    /**
     * Visibility is only set when it differs from the wanted state; the hide branch only acts on
     * VISIBLE texts, so an INVISIBLE text stays INVISIBLE.
     */
    public void setInOutSizeVisibility(boolean isVisible) {
    	if (isVisible) {
            if (mInSizeText.getVisibility() != View.VISIBLE) {
                mInSizeText.setVisibility(View.VISIBLE);
            }
            if (mOutSizeText.getVisibility() != View.VISIBLE) {
            	mOutSizeText.setVisibility(View.VISIBLE);
            }
    	} else {
    		if (mInSizeText.getVisibility() == View.VISIBLE) {
                mInSizeText.setVisibility(View.GONE);
            }
            if (mOutSizeText.getVisibility() == View.VISIBLE) {
            	mOutSizeText.setVisibility(View.GONE);
            }
    	}
    }
    
    /**
     * Stores the index so the next onMeasure uses that font's height, and passes it on to the bar.
     */
    public void setFontIndex(int fontIndex) {
        this.mFontIndex = fontIndex;
        
        if (mInOutRationBar!=null) {
        	mInOutRationBar.setFontIndex(fontIndex);
        }
    }
    
    public void setIsShowBorder(boolean isShow) {
    	if (mInOutRationBar!=null) {
    		mInOutRationBar.setIsShowBorder(isShow);
    	}
    }
    
    public void setDefaultBarColor(int color) {
    	if (mInOutRationBarDefault!=null) {
    		mInOutRationBarDefault.setBackgroundColor(color);
    	}
    }
    
    public void setLeftBarColor(int color) {
    	if (mInOutRationBar!=null) {
    		mInOutRationBar.setLeftBarColor(color);
    	}
    }
    
    /**
     * Passes an empty label, so showing it here gives blank text until refreshData supplies the
     * percentage.
     */
    public void setIsShowLeftBarText(boolean isShow) {
    	if (mInOutRationBar!=null) {
    		mInOutRationBar.setLeftBarText(isShow, "");
    	}
    }
    
    public void setRightBarColor(int color) {
    	if (mInOutRationBar!=null) {
    		mInOutRationBar.setRightBarColor(color);
    	}
    }
    
    public void setIsShowRightBarText(boolean isShow) {
    	if (mInOutRationBar!=null) {
    		mInOutRationBar.setRightBarText(isShow, "");
    	}
    }
    
    /**
     * Example: ratios "60" and "40" show the dock with a left ratio of 60.0 labelled "60.0"
     * followed by the theme's percentage text; ratios "0" and "0" show the placeholder instead.
     */
    public void refreshData(){
        if(null != mQuoteData) {
            try {
                // fields 14/15: in/out size, 2001/2002: in/out size ratio
                String inSizeStr = mQuoteData.getField(14).value;
                String outSizeStr = mQuoteData.getField(15).value;
                
                mInSizeText.getField().value = inSizeStr;
                mOutSizeText.getField().value = outSizeStr;

                // Float.valueOf throws NumberFormatException for non-numeric text and
                // NullPointerException for null; both are caught below.
                float inSizeRatio = Float.valueOf(mQuoteData.getField(2001).value);
                float outSizeRatio = Float.valueOf(mQuoteData.getField(2002).value);
                
                logger.debug("refreshWithDataUpdate, inSize={}, outSize={}, inSizeRatio={}, outSizeRatio={}", 
                		inSizeStr, outSizeStr, inSizeRatio, outSizeRatio);
                
                // Two zero ratios count as having no split to draw, so the placeholder is shown
                // instead of an empty bar.
                if (inSizeRatio==0 && outSizeRatio==0) {
                	mInOutRationBarDefault.setVisibility(View.VISIBLE);
                    mInOutRationBarDock.setVisibility(View.INVISIBLE);
                    
                } else {
                    mInOutRationBarDefault.setVisibility(View.INVISIBLE);
                    mInOutRationBarDock.setVisibility(View.VISIBLE);
                    
                    mInOutRationBar.setLeftBarRatio(inSizeRatio);
                    mInOutRationBar.setLeftBarText(true, inSizeRatio + mUITheme.getUIText(TickResourceIds.StringKeys.string_GEN_Percentage));
                    mInOutRationBar.setRightBarRatio(outSizeRatio);
                    mInOutRationBar.setRightBarText(true, outSizeRatio + mUITheme.getUIText(TickResourceIds.StringKeys.string_GEN_Percentage));
                    
                    // Forces a redraw so the new ratios and labels appear.
                    mInOutRationBar.invalidate();
                }
                
            } catch(Exception e){
            	// Any failure while reading or parsing falls back to the placeholder; by then the
            	// size texts may already hold the new values.
            	mInOutRationBarDefault.setVisibility(View.VISIBLE);
                mInOutRationBarDock.setVisibility(View.INVISIBLE);
            }
        }
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        TextStyle fontStyle = mUITheme.getFont(mFontIndex);
        
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int height = getMeasuredHeight();
        
        // Example: a parent allowing at most 200 px with a font height of 17.6 gets an exact
        // height of 18; EXACTLY and UNSPECIFIED specs pass through unchanged.
        if (modeHeight == MeasureSpec.AT_MOST) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.round(fontStyle.fontHeight), MeasureSpec.EXACTLY);
        }
               
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
