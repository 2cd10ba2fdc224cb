/*
 * A RelativeLayout that inflates a hint layout, keeps the TextView found in it, and lets callers
 * set that text and read the size it needs. Both constructors inflate straight away, so mHintText
 * is ready before any public method runs, provided the layout holds the hint-text id.
 */
package com.garnebex.djtamodule.tacoreview.ta;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DelayQuoteHintWindow extends RelativeLayout {

	private final String TAG = this.getClass().getSimpleName();

	private static final Logger logger = LoggerFactory.getLogger(DelayQuoteHintWindow.class);

	protected Context mContext;

	protected static final int LAYOUT_DELAY_QUOTE_HINT_WINDOW = com.garnebex.djcoreview.view.ViewResourceIds.LayoutIds.layout_delay_quote_hint_window;

	protected static final int ID_DELAY_QUOTE_GINT_TEXT = com.garnebex.djcoreview.view.ViewResourceIds.IdRes.id_delay_quote_hint_text;

	protected ViewGroup		mContentView;
    protected TextView mHintText = null;

	public DelayQuoteHintWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setContentView(LAYOUT_DELAY_QUOTE_HINT_WINDOW);
	}

	public DelayQuoteHintWindow(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		setContentView(LAYOUT_DELAY_QUOTE_HINT_WINDOW);
	}

	/**
	 * The layout is inflated with a null root and then added, so the root element's own XML layout
	 * attributes are not applied; this view's defaults are used instead.
	 */
	private void setContentView(int id) {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContentView = (ViewGroup) inflater.inflate(id, null);
		addView(mContentView);
		
		if(inflater!=null) {
		
			// The lookup runs after addView because findViewById searches only views already
			// attached under this layout.
			mHintText = (TextView)findViewById(ID_DELAY_QUOTE_GINT_TEXT);		
		}
	}
	
	/**
	 * A NullPointerException is thrown here if the inflated layout had no view with the hint-text
	 * id.
	 */
	public void setDisplayText(String text){
		
		mHintText.setText(text);
	}


		
		/**
		 * MeasureSpec.UNSPECIFIED is 0, so passing it as a whole spec means size 0 with no limit.
		 * The text reports the width it needs on one pass, whatever the current layout allows.
		 */
		public int getDisplayWidth(){

			mHintText.measure(MeasureSpec.UNSPECIFIED,MeasureSpec.UNSPECIFIED);
			return(mHintText.getMeasuredWidth());
		}
		
		/**
		 * Same unconstrained measure as getDisplayWidth, so the height is the text's natural
		 * height. Each call measures again, so the result always reflects the latest
		 * setDisplayText.
		 */
		public int getDisplayHeight(){

			mHintText.measure(MeasureSpec.UNSPECIFIED,MeasureSpec.UNSPECIFIED);
			return(mHintText.getMeasuredHeight());
		}
}
