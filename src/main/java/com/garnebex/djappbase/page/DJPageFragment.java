/*
 * Hosts a set of PageBase sub-pages inside one fragment and shows one of them at a time. A page is
 * opened either from a ModeConfig, cached under its caption and built with createPage, or by an ID
 * registered through addCustomizedPage. When the fragment is not yet added, the request is stored
 * and replayed in onCreateView. replacePage attaches the target's view, starts and resumes it,
 * then pauses and stops the previous page, with the data event dispatcher and quote service paused
 * for the switch. Fragment lifecycle, key, back and animation events go to the current page and
 * are reported to the PageContainer, while commands and mode-window notifications go to the host
 * listener.
 */
package com.garnebex.djappbase.page;

import android.animation.Animator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.garnebex.djappbase.AppResources;
import com.garnebex.djappbase.app.BaseApp;
import com.garnebex.djcore.event.ErrorInfo;
import com.garnebex.djcore.event.EventCallback;
import com.garnebex.djcore.mode.DataEventDispatcher;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeConfig;
import com.garnebex.djcore.mode.ModeEvent;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcore.util.UrlCommand;
import com.garnebex.djdatasvc.QuoteService.DJQuoteService;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DJ superclass page fragment.
 */
public abstract class DJPageFragment extends Fragment implements Animator.AnimatorListener, PageWindowListener {
    private static final Logger logger = LoggerFactory.getLogger(DJPageFragment.class);

    /**
     * Receives commands and mode-window notifications. It is null until setPageContainerHost is
     * called and is cleared again by terminate.
     */
    protected ModePageListener mIPageContainerHost = null;
    /**
     * Cache of created pages, keyed by ModeConfig caption or by customized page ID, so each page
     * is built once and reused. dispatchModeAction reaches every entry, and terminate destroys
     * every entry.
     */
    protected HashMap<String, PageBase> mPageMap = new HashMap<String, PageBase>();
    /**
     * Maps a page caption to the context string passed to openLastPage; it is only written in this
     * class.
     */
    protected HashMap<String, String> mPageNameMap = new HashMap<String, String>();
    /**
     * The page now shown; lifecycle, key, back and animation callbacks are forwarded to it, and it
     * is null before the first open and after terminate.
     */
    protected PageBase mCurrentDJPageBase = null;
    /**
     * Root view, inflated once in onCreateView and returned again on later calls; terminate sets
     * it to null, so a later onCreateView inflates a new one.
     */
    protected PreventLayoutFrameLayout mLayout = null;
    /**
     * Target view for transition animators, taken from the container stack; no animator is built
     * while this or mLayout is null.
     */
    protected ViewGroup mPageContainerHolder = null;
    protected PageContainer mDJPageContainerStack = null;
    /**
     * Pending transition styles with the newest first; each onCreateAnimator call takes one from
     * the head.
     */
    protected LinkedList<PageTransition> mAnimationStyle = new LinkedList<PageTransition>();
    protected boolean mPopupable = true;
    /**
     * True from animation start or repeat until end or cancel; isPageActive reports false
     * meanwhile.
     */
    protected boolean mIsAnimating = false;
    /**
     * Enter flag of the last animator created, passed to the current page when the animation
     * starts and ends.
     */
    protected boolean mIsEnterAnimation = false;
    protected boolean mPauseDataEvent = false;
    protected boolean mResume = false;
    protected boolean mTerminated = false;
    protected boolean mForceStopped = false;
    /**
     * Deferred open request, set when the fragment was not added; queuePage and openLastPage clear
     * it first, so only the latest request survives.
     */
    protected PageOpenParameter mOpenPageParameter = null;
    /**
     * LinkedHashMap keeps registration order; IDs found here are opened directly by navigatePage
     * without asking the PageManager.
     */
    protected HashMap<String, PageBase> mCustomizedPageMap = new LinkedHashMap<String, PageBase>();
    protected HashMap<String, Integer> mCustomizedPageNameIDMap = new LinkedHashMap<String, Integer>();

    /**
     * initialize runs inside the constructor, before any subclass field initializers, so an
     * override must not depend on its own class's initialized fields.
     */
    public DJPageFragment() {
        initialize();
    }

    /**
     * The same instance is reused each time the ID opens; once shown it is cached in mPageMap, so
     * re-registering the ID afterwards does not change what showPageById displays.
     */
    protected void addCustomizedPage(String id, PageBase page) {
        mCustomizedPageMap.put(id, page);
    }

    /**
     * nameId is a string resource ID, resolved through Context.getString in getCustomizedPageName.
     */
    protected void addCustomizedPageNameId(String id, int nameId) {
        mCustomizedPageNameIDMap.put(id, nameId);
    }

    // 每一個PageBase會把自己所產生的view,放入mPageHolder內
    protected int getContainerId() {
        // replacePage looks this ID up inside mLayout to find where page views are added.
        return getDefaultContainerId();
    }

    protected int getDefaultContainerId() {
        return AppResources.AppId.id_default_page_container_page_holder;
    }

    // 建立一個page
    protected PageBase createPage() {
        // Used only for ModeConfig-based pages, once per caption, since later opens reuse the
        // cached page.
        return new PageBase();
    }

    // 如果要定制化一個Activity內的PageBase,可以複寫此function, 根據pageID回傳pageBase.
    // 通常這個新的PageBase會是一個customized的PageBase
    protected PageBase getCustomizedPage(String pageID) {
        // Returns null for an unregistered ID, and showPageById then shows nothing and keeps the
        // current page.
        if (mCustomizedPageMap.containsKey(pageID)) return mCustomizedPageMap.get(pageID);
        logger.error("getCustomizedPage null, pageID = {}", pageID);
        return null;
    }

    public void setPopupable(boolean b) {
        mPopupable = b;
    }

    public boolean isPopupable() {
        return mPopupable;
    }

    public void setPageContainerHost(ModePageListener host) {
        mIPageContainerHost = host;
    }

    public void setPageContainerStack(PageContainer djPageContainerStack) {
        mDJPageContainerStack = djPageContainerStack;
        // The stack must be non-null here; its fragment container is captured now for use as the
        // animation target.
        mPageContainerHolder = mDJPageContainerStack.getFragmentContainer();
    }

    public void addAnimationStyle(PageTransition s) {
        // 希望最新的在最前面
        mAnimationStyle.addFirst(s);
    }

    public String getSimpleClassName() {
        return this.getClass().getSimpleName();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        logger.info("onAttach {}", getPageTag());
        if (mDJPageContainerStack != null) mDJPageContainerStack.onPageHidden(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        logger.info("onDetach {}", getPageTag());
        if (mDJPageContainerStack != null) mDJPageContainerStack.onPageResumed(this);
        System.gc();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logger.info("onDestroy {}", getPageTag());
        if (mDJPageContainerStack != null) mDJPageContainerStack.onPageDestroyed(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mResume = false;
        logger.info("onPause {}", getPageTag());
        if (mCurrentDJPageBase != null) mCurrentDJPageBase.pause();
    }

    @Override
    public void onStart() {
        super.onStart();
        logger.info("onStart {}", getPageTag());
        if (mCurrentDJPageBase != null) mCurrentDJPageBase.start();
        if (mDJPageContainerStack != null) mDJPageContainerStack.finishWaitStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        logger.info("onStop {}", getPageTag());
        if (mCurrentDJPageBase != null) mCurrentDJPageBase.stop();
        if (mDJPageContainerStack != null) mDJPageContainerStack.onPageShown(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        mResume = true;
        logger.info("onResume {}", getPageTag());
        if (mCurrentDJPageBase != null) mCurrentDJPageBase.resume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mLayout == null) {
            // Inflated only when mLayout is null, so a recreated fragment view returns the same
            // layout and keeps the sub-page views already inside it.
            mLayout = (PreventLayoutFrameLayout) inflater.inflate(AppResources.AppLayout.layout_djpage_container_base, container, false);
            // Disabling saving on the layout and content view stops the framework from saving or
            // restoring their view state.
            mLayout.setSaveEnabled(false);
            mLayout.setSaveFromParentEnabled(false);
            View contentView = createContentView(inflater, null);
            if (contentView != null) {
                contentView.setSaveEnabled(false);
                contentView.setSaveFromParentEnabled(false);
                // remove content view from parent
                if (contentView.getParent() != null)
                    ((ViewGroup) contentView.getParent()).removeView(contentView);

                if (contentView.getParent() == null)
                    mLayout.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }

        // Pending opens are replayed only now, because replacePage needs mLayout to find the page
        // holder; a stored ModeConfig takes priority over a stored page ID.
        if (mOpenPageParameter != null) {
            if (mOpenPageParameter.mPd != null) openPage(mOpenPageParameter.mPd, mOpenPageParameter.mArgs, mOpenPageParameter.mUserObject);
            else openPageById(mOpenPageParameter.mPageID, mOpenPageParameter.mArgs, mOpenPageParameter.mUserObject);
            // Cleared so a later onCreateView does not open the same page again.
            mOpenPageParameter = null;
        }

        if (mDJPageContainerStack != null) mDJPageContainerStack.onPageStopped(this);
        return mLayout;
    }

    // 這個page是否可見、已resume且沒有在動畫
    public boolean isPageActive() {
        // Any running transition makes the page inactive even when it is visible and resumed.
        if (!isVisible()) return false;
        if (!isResumed()) return false;
        if (!isAnimationIdle()) return false;
        return true;
    }

    // 透過pagename來查詢pagebase
    protected PageBase getPage(String name) {
        if (mPageMap.containsKey(name)) {
            return mPageMap.get(name);
        }

        return null;
    }

    // 透過pageID來取得pageName
    protected String getCustomizedPageName(Context context, String pageID) {
        if (mCustomizedPageNameIDMap.containsKey(pageID)) {
            // The stored value is a string resource ID; unregistered IDs yield an empty string.
            return context.getString(mCustomizedPageNameIDMap.get(pageID));
        }
        return "";
    }

    private void showPageData(ModeConfig pd, HashMap<String, String> args, Object uo) {
        // The first open creates the page, sets host and config and calls create; later opens with
        // the same caption only pass new arguments and show it again.
        PageBase pagebase = getPage(pd.mPageInfo.Caption);

        if (pagebase == null) {
            // create
            logger.info("create DJPageBase {}", pd.mPageInfo.Caption);
            pagebase = createPage();
            pagebase.setPageHost(this);
            pagebase.setPageData(pd);
            pagebase.create(getActivity());
            mPageMap.put(pd.mPageInfo.Caption, pagebase);
        }

        pagebase.setArguments(args, uo);
        replacePage(pagebase);
    }

    private void showPageById(String pageID, HashMap<String, String> args, Object uo) {
        // A customized page is hosted and created only the first time; after that it comes from
        // mPageMap.
        PageBase pagebase = getPage(pageID);

        if (pagebase == null) {
            // create
            logger.info("create DJPageBase {}", pageID);
            pagebase = getCustomizedPage(pageID);
            if (pagebase != null) {
                pagebase.setPageHost(this);
                pagebase.create(getActivity());
                mPageMap.put(pageID, pagebase);
            }
        }

        if (pagebase != null) {
            pagebase.setArguments(args, uo);
            replacePage(pagebase);
        }
    }

    protected void onPageReplaced(PageBase page) {
        // Pauses global data dispatch and quotes during a switch; every path through replacePage
        // ends in onPageShown, which resumes them.
        DataEventDispatcher.pause();
        DJQuoteService.getInstance().pause();
    }

    protected void onPageShown() {
        DataEventDispatcher.resume();
        DJQuoteService.getInstance().resume();
        if (mCurrentDJPageBase == null) return;
        // The services resume even when the fragment is not added; only the page resume depends on
        // isAdded.
        if (isAdded()) mCurrentDJPageBase.resume();
    }

    private void replacePage(PageBase pagebase) {
        if (pagebase != null) {
            ViewGroup viewgroup = null;
            logger.info("replacePage {}", pagebase.getPageID());
            onPageReplaced(pagebase);

            final PageBase from = mCurrentDJPageBase;
            final PageBase to = pagebase;

            // Reopening the shown page skips view creation and visibility changes and only
            // refreshes arguments and restarts it.
            if (from == to) {
                // 同一個page,重push進來
                from.updateArguments();
                from.start();
                from.resume();
                onPageShown();
                return;
            }

            // A page's view is created the first time it is shown; later switches only toggle
            // visibility. If createView returns null the page is still started and made current.
            if (to.getView() == null) {
                viewgroup = (ViewGroup) mLayout.findViewById(getContainerId());

                View pageview = to.createView(viewgroup);
                if (pageview != null) {
                    pageview.setSaveEnabled(false);
                    pageview.setSaveFromParentEnabled(false);
                    viewgroup.addView(pageview, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                } else {
                    logger.error("{} createView null", to.getPageID());
                }
            }

            // The new page is started and shown before the old one is paused and stopped, so both
            // are resumed for a moment.
            to.updateArguments();
            to.start();
            to.resume();
            to.setPageViewVisible(true);

            // from is null when the first page is shown.
            if (from != null) {
                from.pause();
                from.stop();
                from.setPageViewVisible(false);
            }

            mCurrentDJPageBase = to;
            onPageShown();
        }
    }

    protected PageBase getCurrentPage() {
        return mCurrentDJPageBase;
    }

    protected void openPage(ModeConfig pd, HashMap<String, String> args, Object uo) {
        showPageData(pd, args, uo);
    }

    protected void openPageById(String pageID, HashMap<String, String> args, Object uo) {
        showPageById(pageID,args,uo);
    }

    protected void openLastPage(String ctx, ModeConfig pd, HashMap<String, String> args, Object uo) {
        // A null config, such as a PageManager result without a page, is ignored.
        if (pd == null) return;

        logger.info("openPage last {} {}", pd.mPageInfo.Caption, args);

        mPageNameMap.put(pd.mPageInfo.Caption, ctx);
        mOpenPageParameter = null;
        // Opens at once when the fragment is added; otherwise onCreateView opens it later.
        if (isAdded()) openPage(pd, args, uo);
        else mOpenPageParameter = new PageOpenParameter(pd, args, uo);
    }

    // 若fragment已加入則直接開啟頁面,否則先記下參數,等onCreateView時再開啟
    public void queuePage(String pageid, HashMap<String, String> args, Object uo) {
        // Clearing first keeps only the newest request: queueing A then B before the fragment is
        // added opens only B.
        mOpenPageParameter = null;
        if (isAdded()) openPageById(pageid, args, uo);
        else mOpenPageParameter = new PageOpenParameter(pageid, args, uo);
    }

    public void navigatePage(final UrlCommand djCmd) {
        logger.info("navigatePage {}", djCmd.mUrl);

        // 先看這個activity有無定義此URL,如果有則不管PageManager直接呼叫queuePage內的openPageByID
        if (mCustomizedPageMap.containsKey(djCmd.mCtx)) {
            queuePage(djCmd.mCtx, djCmd.mArgs, djCmd.mUserObj);
            return;
        }

        // Otherwise the config is loaded asynchronously and opened in the callback through
        // openLastPage.
        BaseApp.getInstance().getPageManager().loadPageFor(djCmd, new EventCallback() {
            @Override
            public void onResult(final Object result) {
                // A failure while opening, including a ClassCastException when the result is not a
                // ModeConfig, is logged and not rethrown.
                try {
                    openLastPage(djCmd.mCtx, (ModeConfig) result, djCmd.mArgs, djCmd.mUserObj);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    logger.error("{}", ex);
                }
            }

            @Override
            public void onError(ErrorInfo ei) {
            }
        });
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // One queued style is used per call, for enter and exit alike; with an empty queue the
        // transition is none.
        PageTransition _trans = PageTransition.none;
        if (!mAnimationStyle.isEmpty()) _trans = mAnimationStyle.removeFirst();
        return createAnimator(_trans, enter);
    }

    private Animator createAnimator(PageTransition trans, boolean enter) {
        Animator nimator = null;
        // Returns null while the views are missing, before onCreateView or after terminate, so the
        // fragment changes without a custom animator.
        if (mLayout != null && mPageContainerHolder != null) {
            mIsEnterAnimation = enter;
            nimator = PageTransitionAnimator.createAnimator(mPageContainerHolder, trans, enter);
            // This fragment listens so the animation callbacks below can track mIsAnimating and
            // notify the page and stack.
            if (nimator != null) nimator.addListener(this);
        }
        return nimator;
    }

    // 轉向到我的host去執行
    @Override
    public void onCommand(UrlCommand djcmd) {
        if (mIPageContainerHost != null) {
            mIPageContainerHost.onCommand(djcmd);
        } else {
            Toast.makeText(getContext(), "Need to call setIPageContainerHost", Toast.LENGTH_LONG).show();
        }
    }

    public Object dispatchModeAction(ModeEvent event, Object extra, List<?> values, Object tr) {
        // Sent to every cached page, not only the current one; the result is always null.
        for (PageBase page : mPageMap.values()) page.action(event, extra, values, tr);
        return null;
    }

    @Override
    public void onModeWindowNotify(Object extra, ModeAction action, List<?> values, Object tr) {
        logger.debug("onModeWindowNotify {} {} {} {}", extra, action, values, tr);
        if (mIPageContainerHost != null) {
            mIPageContainerHost.onModeWindowNotify(extra, action, values, tr);
        } else {
            Toast.makeText(getContext(), "Need to call setIPageContainerHost", Toast.LENGTH_LONG).show();
        }
    }

    public boolean onBackPressed() {
        PageBase djpagebase = getCurrentPage();
        // Without a current page it returns false, leaving back handling to the caller.
        if (djpagebase != null) return djpagebase.onBackPressed();
        return false;
    }

    protected final void navigateBack() {
        if (canNavigateBack()) {
            // Sends NAV_BACK through the host when canNavigateBack allows it.
            mIPageContainerHost.onCommand(new UrlCommand(CommandId.NAV_BACK));
        }
    }

    public void terminate() {
        logger.info("terminate {}", getPageTag());

        // Each cached page is hidden, stopped and destroyed without a pause call; references are
        // then dropped and mTerminated is set.
        for (PageBase base : mPageMap.values()) {
            base.setPageViewVisible(false);
            base.stop();
            base.destroy();
        }

        mPageMap.clear();
        mCurrentDJPageBase = null;
        mIPageContainerHost = null;
        mLayout = null;
        mPageContainerHolder = null;
        mDJPageContainerStack = null;
        mTerminated = true;
    }

    public boolean dispatchKeyDown(int keyCode, KeyEvent event) {
        PageBase djpagebase = getCurrentPage();
        // Key events go to the current page's pre-handlers; with no page they are reported as
        // unhandled.
        if (djpagebase != null) return djpagebase.onPreKeyDown(keyCode, event);
        return false;
    }

    public boolean dispatchKeyUp(int keyCode, KeyEvent event) {
        PageBase djpagebase = getCurrentPage();
        if (djpagebase != null) return djpagebase.onPreKeyUp(keyCode, event);
        return false;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        logger.info("{} onAnimationStart {}", getPageTag(), mIsEnterAnimation);
        // The stack is told first, then the flag is set, then the current page learns whether this
        // is an enter animation.
        if (mDJPageContainerStack != null) mDJPageContainerStack.startAnimating(this);
        mIsAnimating = true;
        if (mCurrentDJPageBase != null) mCurrentDJPageBase.onAnimationStart(mIsEnterAnimation);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        logger.info("{} onAnimationEnd {}", getPageTag(), mIsEnterAnimation);
        mIsAnimating = false;
        if (mCurrentDJPageBase != null) mCurrentDJPageBase.onAnimationEnd(mIsEnterAnimation);
        if (mDJPageContainerStack != null) mDJPageContainerStack.finishAnimating(this);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        logger.error("{} onAnimationCancel", getPageTag());
        mIsAnimating = false;
        // A cancel is handled like an end, so the page and the stack always see the animation
        // finish.
        if (mCurrentDJPageBase != null) mCurrentDJPageBase.onAnimationEnd(mIsEnterAnimation);
        if (mDJPageContainerStack != null) mDJPageContainerStack.finishAnimating(this);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        logger.debug("onAnimationRepeat");
        mIsAnimating = true;
    }

    public boolean isAnimationIdle() {
        return !mIsAnimating;
    }

    public void forceStop() {
        mForceStopped = true;
        // Only stops the current page; it is not paused and other cached pages are untouched.
        if (mCurrentDJPageBase != null) mCurrentDJPageBase.stop();
    }

    protected void initialize() {
    }

    protected boolean canNavigateBack() {
        // Returning false makes navigateBack do nothing.
        return true;
    }

    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        // Returning null leaves the container layout without extra content.
        return null;
    }

    public void onBackgroundChanged(Drawable drawable) {
    }

    /**
     * The tag identifies this fragment in all lifecycle and animation log lines.
     */
    protected abstract String getPageTag();

    public void onPageIdSet(int pageID) {
    }

    public String getBackButtonResName() {
        // Default back button resource name.
        return "navi_general_back_btn";
    }

    /**
     * Holds a deferred open request; the ModeConfig constructor leaves the page ID at its default,
     * and onCreateView uses mPd whenever it is non-null.
     */
    private static class PageOpenParameter {
        String mPageID = "";
        ModeConfig mPd;
        HashMap<String, String> mArgs;
        Object mUserObject;

        public PageOpenParameter(ModeConfig pd, HashMap<String, String> args, Object uo) {
            mPd = pd;
            mArgs = args;
            mUserObject = uo;
        }

        public PageOpenParameter(String pageid, HashMap<String, String> args, Object uo) {
            mPageID = pageid;
            mArgs = args;
            mUserObject = uo;
        }
    }// class
}// class
