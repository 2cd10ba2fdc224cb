/*
 * A vertical layout with a title bar and a scroll-aware WebView that shows one announcement,
 * either loaded by URL or as HTML placed into a bundled template. show() sets up the title bar and
 * stores a Runnable that loads the content. That Runnable is posted only from onAnimationEnd, so
 * setData must be called before the show animation ends. Closing, by the title bar button or the
 * back key, goes through EventBus to every AnnounceManager registered under ANNOUNCE_CONTROLLER.
 * Links in the page are passed to the host as commands or browser requests. In agreement mode the
 * agree button stays disabled until the page is scrolled to the bottom.
 */
package com.garnebex.djappbase.controller.announce;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnebex.djappbase.R;
import com.garnebex.djappbase.app.BaseApp;
import com.garnebex.djappbase.controller.titlebar.TitleBar;
import com.garnebex.djappbase.page.ModePageListener;
import com.garnebex.djappbase.page.PageWindowListener;
import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.data.ContentType;
import com.garnebex.djcore.mode.BackPressListener;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.UrlCommand;
import com.garnebex.djcore.util.UrlParser;
import com.garnebex.djcore.util.UrlScheme;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.util.WebViewReflector;
import com.garnebex.djcoreview.view.StatusViewHelper;
import com.garnebex.djcoreview.view.announce.DetectScrollToButtonWebView;
import com.garnebex.djcoreview.view.announce.OverScrollListener;

import dj.util.Charsets;

import java.util.LinkedList;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnnounceView extends LinearLayout implements Animator.AnimatorListener,
		BackPressListener {
	
	private final static Logger logger = LoggerFactory.getLogger(AnnounceView.class);
	
	/**
	 * Values for titleBarType: CLOSE shows the right image and BACK shows the left image.
	 */
	public static final String TITLE_BAR_TYPE_KEY = "TITLE_BAR_TYPE_KEY";
	public static final int TITLE_BAR_TYPE_CLOSE = 0;
	public static final int TITLE_BAR_TYPE_BACK = 1;
	
	private PageWindowListener mPageHost;
	private ModePageListener mPageContainerHost;
	
	protected TitleBar mTitleBar;
	protected DetectScrollToButtonWebView mWebView;
	private View mAgreeLayout;
	private TextView mCancelTextView;
	private TextView mAgreeTextView;
	private String mData;
	/**
	 * Set by show() and posted by onAnimationEnd. While it is null, nothing loads.
	 */
	private Runnable mRunnable;
	private boolean mIsAgreementMode = false;
	
	
	private StatusViewHelper mStatusViewController;
	
	public AnnounceView(Context context) {
		super(context);
		initView();
		
	}
	
	@Override
	public boolean onBackPressed() {
		// In agreement mode the back key is consumed without closing. Both branches return true,
		// so the key is never passed on.
		if(mIsAgreementMode){
			return true;
		}
		notifyCloseListeners();
		return true;
	}
	
	public void setPageHost(PageWindowListener pageHost) {
		mPageHost = pageHost;
	}	
	
	public void setPageContainerHost(ModePageListener pageContainerHost) {
		mPageContainerHost = pageContainerHost;
	}
			
	public void setData(String data) {
		this.mData = data;
	}
	
	/**
	 * A null or empty title falls back to the default announce string. In agreement mode both
	 * images are hidden. Otherwise a null titleBarType means CLOSE, and values other than 0 or 1
	 * leave the images as they are.
	 */
	private void updateTitleBar(boolean isAgreementMode, String twTitle2, Integer titleBarType) {
		if (DjHelper.isNullOrEmpty(twTitle2)) {
			mTitleBar.setTitle(R.string.string_widget_sysjust_announce);
		} else {
			mTitleBar.setTitle(twTitle2);
		}
		if(isAgreementMode){
			mTitleBar.setLeftImageVisible(false);
			mTitleBar.setRightImageVisible(false);
		}else{
			if(titleBarType==null) titleBarType = TITLE_BAR_TYPE_CLOSE;
			switch (titleBarType) {
			case TITLE_BAR_TYPE_CLOSE:	
				mTitleBar.setRightImageVisible(true);
				mTitleBar.setLeftImageVisible(false);
				break;
			case TITLE_BAR_TYPE_BACK:	
				mTitleBar.setRightImageVisible(false);
				mTitleBar.setLeftImageVisible(true);
				break;
				
			}
			
		}		
	}
	
	private void setViewByIsAgreementMode(boolean isAgreementMode){
		if(isAgreementMode){
			mIsAgreementMode = true;
			mAgreeLayout.setVisibility(View.VISIBLE);
			// In agreement mode the agree button starts disabled. updateAgreeButton enables it
			// once the page cannot scroll further down.
			mAgreeTextView.setEnabled(false);
		}else{
			mIsAgreementMode = false;
			mAgreeLayout.setVisibility(View.GONE);
		}		
	}
	
	public void show(String twTitle2, final ContentType contentType, Integer titleBarType) {
		setViewByIsAgreementMode(false);
		updateTitleBar(mIsAgreementMode, twTitle2, titleBarType);
		
		// content is loaded once the show animation ends
		mRunnable = new Runnable() {
			@Override
			public void run() {
				loadContent(contentType);
			}
		};
	}

	private void loadContent(ContentType contentType) {

		// The loading indicator is hidden by onPageCommitVisible, by the delayed onPageFinished
		// path, or by onReceivedError. For content types other than LINK and HTML nothing loads
		// and the indicator stays visible.
		mStatusViewController.showLoading();
		//Link
		if (contentType == ContentType.LINK) {
			WebViewReflector.loadUrl(mWebView, mData);
		//html 
		} else if (contentType == ContentType.HTML) {
			mData = applyTemplate(mData);
			mWebView.setBackgroundResource(R.color.color_default_black);
			// Loads with an empty base URL, the MIME type from contentType.getName(), and UTF-8
			// encoding.
			mWebView.loadDataWithBaseURL("", mData, contentType.getName(),
					"UTF-8", "");
		}
		

	}

	
	private String applyTemplate(String data){
		String content;
		// Every "{Content}" in the template is replaced with the data. If reading or decoding the
		// template throws, for example because it returns null, the raw data is used instead.
		byte[] allStringIn = BaseApp.getInstance().getBundleManager().readFile("AnnouncementTemplate");
		try {
			content = new String(allStringIn, Charsets.UTF_8);
			String replacedContent;
			replacedContent = content.replace("{Content}", data);
			content = replacedContent;
		} catch (Exception e) {
			logger.error("Get TemplateFail:{}", e);
			content = data;
		}
		return content;
	}
	
	private void initView() {		
		LayoutInflater.from(getContext()).inflate(
				R.layout.layout_widget_system_announce_view, this);
		setOrientation(LinearLayout.VERTICAL);
		initTitleBar();
				
		initWebView();	
		bindViews();
		mStatusViewController = new StatusViewHelper(this);
	}
	
	protected void initTitleBar() {
		mTitleBar = new TitleBar(findViewById(R.id.id_widget_system_announce_title_layout));
		mTitleBar.setTitle(R.string.string_widget_sysjust_announce);
		mTitleBar.showImageButtons();
		mTitleBar.setLeftImageVisible(false);		
		mTitleBar.setRightImageClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				notifyCloseListeners();				
			}
		});
	}
	
	/**
	 * Non-manager receivers are skipped. Every registered AnnounceManager has dismiss called on
	 * it.
	 */
	private void notifyCloseListeners() {
		final LinkedList<Object> receivers = EventBus
                .getReceivers(AnnounceManager.ANNOUNCE_CONTROLLER);
        if (receivers != null) {
            for (Object obj : receivers) {
                if (!(obj instanceof AnnounceManager)) {
                    continue;
                }
                final AnnounceManager receiver = (AnnounceManager) obj;
                receiver.dismiss();
            }
        }
	}
	
	protected void initWebView(){
		mWebView = (DetectScrollToButtonWebView) findViewById(R.id.id_widget_system_announce_webView);
		// Re-checks the agree button whenever the WebView reports an over-scroll.
		mWebView.addOverScrollListener(new OverScrollListener() {
			@Override
			public void onOverScroll() {
				updateAgreeButton();
			}
		});
		ViewUtils.configureWebView(mWebView);
		mWebView.clearCache(true);
		mWebView.clearHistory();
		mWebView.setBackgroundColor(Color.WHITE);
		// Called after setBackgroundColor, so this resource is the background that takes effect.
		mWebView.setBackgroundResource(R.color.color_default_black);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.setScrollbarFadingEnabled(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setDisplayZoomControls(false);
		mWebView.getSettings().setUseWideViewPort(true);
		
		mWebView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// djcmd URLs are sent to the host as Command actions and http or https URLs as
				// OpenBrowser actions. Both return true even when no host is set, in which case
				// the tap does nothing. Any other URL returns false and the WebView loads it
				// itself.
				UrlCommand ucmd = UrlParser.parseUrl(url);
                if (UrlScheme.DJCMD == ucmd.mScheme) {
        			if (mPageHost != null) {
        				mPageHost.onModeWindowNotify(this,
                                ModeAction.Command, null, url);
					} else if (mPageContainerHost != null) {
						mPageContainerHost.onModeWindowNotify(this,
								ModeAction.Command, null, url);
					}
        			return true;
                }
                // Lowercasing with Locale.US makes the scheme check case-insensitive regardless of
                // the device locale.
                String tempurl = url.toLowerCase(Locale.US);
                if (tempurl.startsWith("http://") || tempurl.startsWith("https://")) {
                	if (mPageHost != null) {
                    	mPageHost.onModeWindowNotify(this,
                                ModeAction.OpenBrowser, null, url);                    		
                	}else if (mPageContainerHost != null) {
                		mPageContainerHost.onModeWindowNotify(this,
                                ModeAction.OpenBrowser, null, url);
                	}
                	return true;
                }

				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				//在Lollipop版本是呼叫不到onPageCommitVisible透過這裡顯示畫面
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {	
					postDelayed(new Runnable() {
						@Override
						public void run() {
							mStatusViewController.hideAll();
							updateAgreeButton();
						}
					}, 2000);
				}
			}
			
			@Override
			public void onPageCommitVisible(WebView view, String url) {
				super.onPageCommitVisible(view, url);
				mStatusViewController.hideAll();
				updateAgreeButton();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// On a load error it hides the status views, replaces the page with about:blank
				// and clears the cache.
				mStatusViewController.hideAll();
				WebViewReflector.loadUrl(mWebView, "about:blank");
				mWebView.clearCache(true);
			}
		
		});
	}
	
	private void updateAgreeButton() {
		// canScrollVertically(1) is true while content remains below. In agreement mode that keeps
		// the button disabled. Outside agreement mode the button is always enabled.
		if (mIsAgreementMode && mWebView.canScrollVertically(1)) {
			mAgreeTextView.setEnabled(false);
		} else {
			mAgreeTextView.setEnabled(true);
		}
	}
	
	
	private void bindViews() {
		mAgreeLayout = findViewById(R.id.id_widget_system_announce_agreeLayout);
		mCancelTextView = (TextView) findViewById(R.id.id_widget_system_announce_cancelTextView);
		mAgreeTextView = (TextView) findViewById(R.id.id_widget_system_announce_agreeTextView);
	}


	@Override
	public void onAnimationCancel(Animator animation) {
	}
	
	/**
	 * Posting runs the load on a later pass of the main looper instead of inside the animation
	 * callback.
	 */
	@Override
	public void onAnimationEnd(Animator animation) {
		if (mRunnable != null) {
			this.post(mRunnable);
		}
	}


	@Override
	public void onAnimationRepeat(Animator animation) {
	}

	@Override
	public void onAnimationStart(Animator animation) {
		
	}

	public View getView() {
		return this;
	}

	

}
