/*
 * Holds the settings for opening an in-app web view: URL, titles, extra hosts, menu options,
 * animation and listeners. Setters fill it, getters let the view read it back, and package-private
 * fields let classes in the same package assign the client, front page, JS bridge and close
 * listener directly. toCommand wraps the options in an OPEN_BROWSER UrlCommand that carries this
 * object, so the receiver gets every setting.
 */
package com.garnebex.djappbase.widget.inappwebview;

import android.net.Uri;

import com.garnebex.djappbase.page.PageTransition;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.IdItemMap;
import com.garnebex.djcore.util.UrlCommand;
import com.garnebex.djcore.util.UrlScheme;
import com.garnebex.djcore.version.VersionedItem;

import java.util.Map;

public class InAppWebViewOptions {
	
	public static final PageTransition DEFAULT_IN_OUT_ANIM = PageTransition.in_right_out_right;
	
	/**
	 * Each option is a single bit, and its version code is that bit; BY_VALUE_MAP is built from
	 * every constant.
	 */
	public static enum MenuOption implements VersionedItem {
		ExtBrowse(0b0001), ClipUrl(0b0010), Reload(0b0100);
		static IdItemMap<MenuOption> BY_VALUE_MAP = new IdItemMap<>(MenuOption.values());
		int key;
		MenuOption(int k) {
			key = k;
		}
		@Override
		public int getVersionCode() {
			return key;
		}
	}
	public static final String ARG_FIXED_TITLE = "FixedTitle";
	public static final String ARG_TITLE = "Title";
	
	/**
	 * Bit flags for the match report action; a value may combine both, for example 3.
	 */
	public static final short MATCH_REPORT_NOTIFICATION_ENABLE_DIALOG = 1;
	public static final short MATCH_REPORT_NOTIFICATION_CLOSE_VIEW = 2;
	
	/**
	 * OR of every option bit, 0b0111 = 7, so all menu entries are on by default.
	 */
	static final int defaultMenuOption;
	static {
		int option = 0;
		for(MenuOption o: MenuOption.values()) {
			option |= o.key;
		}
		defaultMenuOption = option;
	}
	
	
	private String mUrl;
	String[] mExtraHosts;
	private String mTitle;
	private String mFixedTitle = null;
	private InAppWebViewLoader mUrlLoader = null;
	/**
	 * 0 means no action; the setter only stores values that have bit 1 or bit 2 set.
	 */
	private short mMatchReportNotificationAction = 0;
	
	private Map<String, String> mHeaders = null;
	private byte[] mPostData = null;
	private String mContent = null;
	private String mContentEncoding = null;
	
	InAppFrontPage mFrontPage;
	InAppWebViewClient mWebViewClient;
	JsBridge mJsInjector;
	CloseListener mCloseListener;
	private boolean mDismissWhenLeave = false;
	private boolean mProcessAppLink = true;
	
	/**
	 * Bit set of MenuOption keys; starts with every option enabled.
	 */
	int mMenuOption = defaultMenuOption;
	
	private PageTransition mInOutAnim;
	
	
	public InAppWebViewOptions() {
		this.mUrl = null;
	}
	
	public InAppWebViewOptions(String url) {
		this.mUrl = url;
	}
	
	public void setFixedTitle(String title) {
		this.mFixedTitle = title;
	}
	
	public void setTitle(String title) {
		this.mTitle = title;
	}
	
	/**
	 * Whether intent:// app links met in the page are opened in their apps (the default).
	 */
	public void setProcessAppLink(boolean process) {
		mProcessAppLink = process;
	}
	
	public void setUrlLoader(InAppWebViewLoader urlLoader) {
		mUrlLoader = urlLoader;
	}
	
	public void setMatchReportNotificationAction(short action) {
		if(isValidMatchAction(action)) {
			mMatchReportNotificationAction = action;
		}
	}
	
	public void setMenuOptions(MenuOption ... options) {
		// Replaces the current set: the given bits are OR-ed from 0. For example (ExtBrowse,
		// Reload) gives 0b0101 = 5, and no arguments gives 0, which disables every option. Null
		// and repeated options have no effect.
		mMenuOption = 0;
		if(options != null && options.length > 0) {
			for(MenuOption option: options) {
				if(option != null) {
					mMenuOption = mMenuOption | option.key; 
				}
			}
		}
	}
	
	public void setJsInjector(JsBridge jsInjector) {
		mJsInjector = jsInjector;
	}
	
	public void setDismissWhenLeave(boolean val) {
		mDismissWhenLeave = val;
	}
	/**
	 * set Extra out-side host names
	 * <br> e.g. https://www.google.com/help/ => www.google.com
	 * @param urls
	 */
	public void setExtraHosts(String ... urls) {
		if(urls != null) {
			String[] tempHosts = mExtraHosts;
			int j = tempHosts != null? tempHosts.length: 0;
			mExtraHosts = new String[urls.length + j];
			for(int i=0;i<mExtraHosts.length;i++) {
				String url = i<j ? tempHosts[i]: urls[i-j];
				if(!DjHelper.isNullOrEmpty(url)) {
					String lowercaseUrl = url.toLowerCase();
					if(lowercaseUrl.startsWith("http://") || lowercaseUrl.startsWith("https://")) {
						lowercaseUrl = Uri.parse(lowercaseUrl).getHost();
					}
					mExtraHosts[i] = lowercaseUrl;
				}
			}
		}
	}
	
	public void setInOutAnim(PageTransition anim) {
		mInOutAnim = anim;
	}
	
	public String getUrl() {
		return mUrl;
	}
	
	public String getFixedTitle() {
		return mFixedTitle;
	}
	
	public String getTitle() {
		return mTitle;
	}
	
	public InAppWebViewLoader getUrlLoader() {
		return mUrlLoader;
	}
	
	public short getMatchReportNotificationAction() {
		return mMatchReportNotificationAction;
	}
	
	public Map<String, String> getHeaders() {
		return mHeaders;
	}
	
	public byte[] getPostData() {
		return mPostData;
	}
	
	public boolean hasFrontPage() {
		return mFrontPage != null;
	}
	
	public String getContent() {
		return mContent;
	}
	
	public String getContentEncoding() {
		return mContentEncoding;
	}
	
	public boolean isDismissWhenLeave() {
		return mDismissWhenLeave;
	}
	
	public boolean isProcessAppLink() {
		return mProcessAppLink;
	}
	
	public String[] getExtraHosts() {
		return mExtraHosts;
	}
	
	public InAppWebViewClient getWebViewClient() {
		return mWebViewClient;
	}
	
	public PageTransition getInOutAnim() {
		return this.mInOutAnim;
	}
	
	public UrlCommand toCommand() {
		UrlCommand cmd = new UrlCommand();
		cmd.mScheme = UrlScheme.HTTP;
		cmd.mCmdID = CommandId.OPEN_BROWSER;
		cmd.mUrl = this.mUrl;
		// The fixed title takes priority; at most one of the two title arguments is added.
		if(!DjHelper.isNullOrEmpty(this.mFixedTitle)) {
			cmd.putArg(ARG_FIXED_TITLE, this.mFixedTitle);
		} else if(!DjHelper.isNullOrEmpty(mTitle)) {
			cmd.putArg(ARG_TITLE, this.mTitle);
		}
		// Carries the whole options object so the command's handler can read every setting.
		cmd.mUserObj = this;
		return cmd;
	}
	
	/**
	 * True when bit 1 or bit 2 is set: 1, 2 and 3 pass, while 0 and 4 are rejected.
	 */
	private boolean isValidMatchAction(short action) {
		return (action & MATCH_REPORT_NOTIFICATION_ENABLE_DIALOG) == MATCH_REPORT_NOTIFICATION_ENABLE_DIALOG || (action & MATCH_REPORT_NOTIFICATION_CLOSE_VIEW) == MATCH_REPORT_NOTIFICATION_CLOSE_VIEW;
	}
	
	
}
