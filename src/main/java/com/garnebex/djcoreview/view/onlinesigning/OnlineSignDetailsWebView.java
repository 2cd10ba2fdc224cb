/*
 * WebView for showing HTML text passed in as a string. Each constructor installs a WebViewClient
 * that copies the zoom scale into mCurrentScale and sets mbLoadFinished when a page finishes.
 * loadHtmlContent clears that flag, strips a CDATA wrapper and, through the shared HtmlFormatter,
 * wraps bare text in HTML before loading it. Scroll changes are passed on to the optional
 * ScrollListener after the base class handles them.
 */
package com.garnebex.djcoreview.view.onlinesigning;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garnebex.djcore.util.DeviceInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OnlineSignDetailsWebView extends WebView {
	
    private static final Logger logger = LoggerFactory.getLogger(OnlineSignDetailsWebView.class);
    
    public float		mCurrentScale 			= 1.0f;	
    
	private HtmlFormatter 	mFormater				= HtmlFormatter.getInstance();
	
	/**
	 * False from the start of each loadHtmlContent call until onPageFinished fires for the loaded
	 * data.
	 */
	public boolean			mbLoadFinished			= false;
	
	public interface ScrollListener {
		public void onScrolled(int left, int top, int oldLeft, int oldTop);
	}
	
	public ScrollListener mScrollInterface;

	public OnlineSignDetailsWebView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                super.onScaleChanged(view, oldScale, newScale);
                mCurrentScale			= newScale ;
            }
            
            @Override
            public void onPageFinished(WebView view, String url) {
            	super.onPageFinished(view, url);
            	mbLoadFinished			= true;
            }
        });
	}

	public OnlineSignDetailsWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                super.onScaleChanged(view, oldScale, newScale);
                mCurrentScale			= newScale ;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
            	super.onPageFinished(view, url);
            	mbLoadFinished			= true;
            }            
        });
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		
		if (mScrollInterface != null) {
			mScrollInterface.onScrolled(l, t, oldl, oldt);
		}
		 
	}

	public void setOnCustomScroolChangeListener(ScrollListener l) {
		this.mScrollInterface = l;
	}
	
	public void setupWebView(int backgroundColor) 
	{
		getSettings().setJavaScriptEnabled(true);
		setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		setScrollbarFadingEnabled(true); 
		
		getSettings().setLoadWithOverviewMode(true);
		
        getSettings().setSupportZoom(true);

        getSettings().setUseWideViewPort(true);
        getSettings().setBuiltInZoomControls(true);
			
		getSettings().setJavaScriptEnabled(true);
		setBackgroundColor(backgroundColor);
		getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		
		// When DeviceInfo.isNotMi2() returns false, the view is switched to a software layer
		// instead of hardware rendering.
		if ( !DeviceInfo.isNotMi2() ) {
			this.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		}
	}

	public void loadHtmlContent(String htmlContent, String mimeType, String encoding, String fontSize) 
	{
			mbLoadFinished			= false;
			
			String html				= htmlContent ;
			html 					= mFormater.stripCdata(html);
		
			boolean bHtmlWrapped = mFormater.isHtmlWrapped(html);
			
			// Content that already carries its own html tags keeps the current default font size;
			// only bare text gets fontSize applied.
			if ( bHtmlWrapped == false )
			{
				// fontSize must be a decimal integer string such as "14"; anything else makes
				// Integer.valueOf throw NumberFormatException.
				int sizeDefaultFont = Integer.valueOf(fontSize);
				
				getSettings().setDefaultFontSize(sizeDefaultFont);
								
				html = mFormater.wrapInHtml(html, fontSize);
			}
			
			// Example: "<![CDATA[Hi\nall]]>" with fontSize "14" is stripped to "Hi\nall", gets
			// default size 14 and loads as "<html><font>Hi<br>all</font></html>" with a null base
			// URL.
			loadDataWithBaseURL(null, html, mimeType, encoding, null);					
	}

}
