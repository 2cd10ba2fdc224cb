/*
 * Hosts a page whose content is either a set of named panes built from a ModeConfig or, when no
 * config is set, a single page view driven by a ParallelModeContainer. Whether mPageData is null
 * picks the path: lifecycle calls, attach and detach notices, commands, actions, key events and
 * back presses go to the panes in insertion order, or else to the mode container. The expected
 * order is setPageData, then create, which stores the context and builds the panes, then
 * createView, then start, pause, resume and stop, and finally destroy, which tears everything
 * down. Service getters read from the BaseApp singleton, and outgoing commands and notifications
 * go up to the PageWindowListener host.
 */
package com.garnebex.djappbase.page;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnebex.djappbase.AppResources;
import com.garnebex.djappbase.app.BaseApp;
import com.garnebex.djappbase.pane.DJPaneBase;
import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.DataStorage;
import com.garnebex.djcore.data.SystemStatus;
import com.garnebex.djcore.data.TradeDataManager;
import com.garnebex.djcore.data.quote.QuoteService;
import com.garnebex.djcore.mode.DataElem.EPane;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeConfig;
import com.garnebex.djcore.mode.ModeEvent;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.mode.ModeMarker;
import com.garnebex.djcore.util.UrlCommand;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreview.mode.container.ParallelModeContainer;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/***
 * provide common interface in same page with same pane name
 *
 */
public class PageBase implements PageNotifyListener, ModeHost
{

    private final static Logger logger = LoggerFactory.getLogger(PageBase.class);

    /**
     * Receives outgoing commands and mode-window notifications; null until setPageHost and reset
     * to null by terminate, and while null those sends are dropped.
     */
    protected PageWindowListener mIPageHost = null;
    /**
     * Non-null selects the pane-based path in every dispatch method below; null selects the
     * mode-container path.
     */
    protected ModeConfig mPageData;
    // NamedPane
    protected LinkedHashMap<String, DJPaneBase> mPaneMap = new LinkedHashMap<>();
    /**
     * Replaced as a whole on each setArguments call rather than merged.
     */
    protected HashMap<String, String> mArguments = new HashMap<String, String>();

    /**
     * Static, so one counter serves all instances in the process: default IDs run Page_1, Page_2
     * and so on, and AtomicInteger keeps concurrent constructors from getting the same number.
     */
    private static AtomicInteger mIDMaker = new AtomicInteger(0);

    protected Object mUserObj = null;

    /**
     * Created only in the no-config branch of onCreateView; destroyed and nulled in terminate.
     */
    protected ParallelModeContainer mModeContainer;

    protected Context mContext = null;

    protected View mRootView = null;

    /**
     * Inflated only in the config branch of onCreateView.
     */
    protected PaneLayoutContainer mLayout = null;

    protected ViewGroup mPageView = null;
    protected View mCustomizedView = null;

    /**
     * -1 means no background; any value of 0 or more is passed to ViewUtils.getColor as a color
     * resource id.
     */
    protected int mBackgroundColorId = -1;

    /**
     * True between start and stop.
     */
    protected boolean mIsStarted = false;

    protected String mPageID = "";

    public Context getContext()
    {
        return mContext;
    }

    public String getPageID()
    {
        return mPageID;
    }

    public PageBase()
    {
        // incrementAndGet returns the new value, so the first page built this way is "Page_1".
        mPageID = "Page_" + mIDMaker.incrementAndGet();
    }

    public PageBase(String pageId)
    {
        // The caller's id is used as given, with no uniqueness check against the counter-made ids.
        mPageID = pageId;
    }

    public void setPageHost(PageWindowListener host)
    {
        mIPageHost = host;
    }

    @Override
    public String getModeHostID()
    {
        return mPageID;
    }

    public void setPageData(ModeConfig data)
    {
        mPageData = data;
    }

    public void setBackgroundColor(int resId)
    {
        mBackgroundColorId = resId;
    }

    protected void initPanes()
    {
        // With no page data this does nothing and leaves any existing panes in the map.
        if (mPageData != null)
        {
            // Cleared first so a repeated create does not keep panes from an earlier config.
            mPaneMap.clear();

            if (mPageData != null)
            {
                initPanesWithPageData();
            }
        }
    }

    protected void initPanesWithPageData()
    {
        // Builds one pane per EPane in config order. A later pane with a duplicate ID replaces the
        // earlier one, but LinkedHashMap keeps the position of the first insertion.
        for (int i = 0; i < mPageData.Panes.size(); i++)
        {
            EPane pane = mPageData.Panes.get(i);
            // Default builds a plain DJPaneBase from mContext, so mContext must already be set;
            // onCreate sets it before calling initPanes.
            DJPaneBase pl = getCustomizedPane(pane);

            pl.setIPaneHost(this);
            pl.setPaneData(pane);
            pl.setModesData(mPageData.Modes);
            pl.getBackButtonResName();

            mPaneMap.put(pane.ID, pl);
        }
    }

    protected void initPaneContainer()
    {
        // Clears any earlier page contents before binding, so rebinding does not stack old panes.
        termView();

        if (mLayout != null)
        {
            mLayout.bindPageData(mPageData, mPaneMap);
        }
    }

    public final void setArguments(HashMap<String, String> map, Object userObj)
    {
        logger.debug("setArguments {}", map, userObj);

        // Old arguments are always dropped; a null map leaves the argument map empty.
        mArguments.clear();
        if (map != null)
            mArguments.putAll(map);

        mUserObj = userObj;

        // The hook runs after both the arguments and the user object are updated.
        onSetArguments();
    }

    protected void onSetArguments()
    {

    }

    ;

    public DJPaneBase getPane(int index)
    {
        // Walks the map in insertion order, so for panes A, B, C index 1 returns B; out-of-range
        // or negative indexes return null.
        if (index < 0 || mPaneMap == null || mPaneMap.size() == 0)
        {
            return null;
        }
        if (index >= mPaneMap.size())
        {
            return null;
        }

        int i = 0;
        for (DJPaneBase pane : mPaneMap.values())
        {
            if (index == i++)
                return pane;
        }

        return null;
    }

    public DJPaneBase getPane(String id)
    {
        // A null or empty id returns null without a map lookup.
        if (id != null && !id.isEmpty() && mPaneMap != null)
            return mPaneMap.get(id);

        return null;
    }

    public void showPane()
    {
        logger.debug("showPane");
        // Requires mLayout, which exists only after onCreateView has run with page data set.
        mLayout.showPanes();
    }

    public View getView()
    {
        return mRootView;
    }

    public void setCustomizedView(View customizedView)
    {
        mCustomizedView = customizedView;
    }

    public final View createView(ViewGroup container)
    {
        // Returns null before create() and after destroy(), since terminate nulls mContext.
        if (mContext == null)
        {
            return null;
        }

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mRootView = onCreateView(inflater, container);
        return mRootView;
    }

    protected DJPaneBase getCustomizedPane(EPane pane)
    {
        return new DJPaneBase(mContext);
    }

    // for extension
    protected View onCreateView(LayoutInflater inflater, ViewGroup container)
    {
        // Both branches cache their view, so later calls return the existing view instead of
        // rebuilding it.
        if (mPageData == null)
        {
            if (mPageView != null)
                return mPageView;
            mPageView = createPageView(inflater, container, false);

            if (mBackgroundColorId >= 0)
                mPageView.setBackgroundColor(ViewUtils.getColor(mContext, mBackgroundColorId));

            if (mCustomizedView != null)
            {
                // A view may have only one parent, and addView throws if the child is still
                // attached elsewhere, so it is detached first.
                if (mCustomizedView.getParent() != null)
                {
                    ((ViewGroup) mCustomizedView.getParent()).removeView(mCustomizedView);
                }
                mPageView.addView(mCustomizedView);
            }

            // The container is built over the page view after the customized view has been added
            // to it.
            mModeContainer = new ParallelModeContainer(mPageView);
            mModeContainer.init(this);

            return mPageView;
        }
        else
        {
            if (mLayout != null)
                return mLayout;

            // The inflated root must be a PaneLayoutContainer, or the cast throws.
            mLayout = (PaneLayoutContainer) inflater.inflate(AppResources.AppLayout.layout_djpage_base, container, false);

            if (mBackgroundColorId >= 0)
                mLayout.setBackgroundColor(ViewUtils.getColor(mContext, mBackgroundColorId));

            // Binding config and panes into the layout must come before showPane.
            initPaneContainer();

            showPane();

            return mLayout;
        }
    }

    private ViewGroup createPageView(LayoutInflater inflater, ViewGroup container, boolean attachToRoot)
    {
        return onCreatePageView(inflater, container, attachToRoot);
    }

    protected ViewGroup onCreatePageView(LayoutInflater inflater, ViewGroup container, boolean attachToRoot)
    {
        // onCreateView calls this only when mPageData is null, so on that path it inflates
        // layout_djpage_base_2.
        if (mPageData != null)
            return (ViewGroup) inflater.inflate(AppResources.AppLayout.layout_djpage_base, container, attachToRoot);
        else
            return (ViewGroup) inflater.inflate(AppResources.AppLayout.layout_djpage_base_2, container, attachToRoot);
    }

    public final void start()
    {
        // The final lifecycle wrappers update state and then call the overridable hook, so
        // subclasses cannot skip the flag change.
        mIsStarted = true;
        onStart();
    }

    public final void stop()
    {
        mIsStarted = false;
        onStop();
    }

    public final void pause()
    {
        onPause();
    }

    public final void resume()
    {
        onResume();
    }

    public void setPageViewVisible(boolean bVisible)
    {
        if (bVisible)
            onPageViewVisible();
        else
            onPageViewInvisible();
    }

    public final void create(Context context)
    {
        onCreate(context);
    }

    protected void onCreate(Context ctx)
    {
        logger.info("onCreate");
        // The context is stored before initPanes, because pane construction in getCustomizedPane
        // uses it.
        mContext = ctx;

        initPanes();

    }

    protected void updateArguments()
    {

    }

    public final void destroy()
    {
        onDestroy();
    }

    protected void onDestroy()
    {
        logger.info("onDestroy");
        // Destroy runs the full teardown in terminate.
        terminate();
    }

    protected void onStop()
    {
        logger.info("onStop");

        if (mPageData != null)
        {
            // Each pane is stopped in map order.
            for (DJPaneBase pane : mPaneMap.values())
            {
                pane.stopPane();
            }
        }
        else
        {
            if (mModeContainer != null)
                mModeContainer.stop();
        }
    }

    protected void onStart()
    {
        logger.info("onStart");

        if (mPageData != null)
        {
            for (DJPaneBase pane : mPaneMap.values())
            {
                pane.startPane();
            }
        }
        else
        {
            if (mModeContainer != null)
                mModeContainer.start();
        }
    }

    protected void onPause()
    {
        logger.info("onPause");

        if (mPageData != null)
        {
            for (DJPaneBase pane : mPaneMap.values())
            {
                pane.pausePane();
            }
        }
        else
        {
            if (mModeContainer != null)
                mModeContainer.pause();
        }
    }

    protected void onResume()
    {
        if (mPageData != null)
        {
            for (DJPaneBase pane : mPaneMap.values())
            {
                pane.resumePane();
            }
        }
        else
        {
            if (mModeContainer != null)
                mModeContainer.resume();
        }
    }

    protected void onPageViewVisible()
    {
        // Only the root view is toggled; INVISIBLE keeps its layout space, unlike GONE.
        if (mRootView != null)
            mRootView.setVisibility(View.VISIBLE);
    }

    protected void onPageViewInvisible()
    {
        if (mRootView != null)
            mRootView.setVisibility(View.INVISIBLE);
    }

    public void onParentDetachFromUI()
    {
        logger.debug("onParentDetachFromUI");

        if (mPageData != null)
        {
            for (DJPaneBase pane : mPaneMap.values())
            {
                pane.deactivate();
            }
        }
        else
        {
            if (mModeContainer != null)
                mModeContainer.onParentDetachFromUI();
        }
    }

    public void onParentAttachFromUI()
    {
        logger.debug("onParentAttachFromUI");

        if (mPageData != null)
        {
            for (DJPaneBase pane : mPaneMap.values())
            {
                pane.activate();
            }
        }
        else
        {
            if (mModeContainer != null)
                mModeContainer.onParentAttachFromUI();
        }
    }

    protected void commandToAllPane(UrlCommand cmd)
    {
        if (mPageData != null)
        {
            for (DJPaneBase pane : mPaneMap.values())
            {
                // Every pane gets the command; none can stop it reaching the others.
                pane.onCommand(cmd);
            }
        }
        else
        {
            if (mModeContainer != null)
                mModeContainer.executeCommand(cmd);
        }
    }

    @Override
    public void sendCommand(UrlCommand cmd)
    {
        // Sends upward to the host, the opposite direction from execCommand, which sends down to
        // the panes.
        if (mIPageHost != null)
        {
            mIPageHost.onCommand(cmd);
        }
    }

    public void execCommand(UrlCommand cmd)
    {
        if (cmd == null)
        {
            return;
        }

        // no command id gets special handling here; every command goes to the panes
        switch (cmd.mCmdID)
        {
            default:
                break;
        }

        commandToAllPane(cmd);
    }

    public Object action(ModeEvent evt, Object sender, List<?> postAction, Object data)
    {
        // The first non-null result wins and later panes are not called; null means no pane
        // returned a value, or no container exists on that path.
        if (mPageData != null)
        {
            for (DJPaneBase pane : mPaneMap.values())
            {
                if (pane != null)
                {
                    Object result = pane.dispatchAction(evt, sender, postAction, data);
                    if (result != null)
                        return result;
                }
            }
        }
        else
        {
            if (mModeContainer != null)
                return mModeContainer.action(evt, sender, postAction, data);
        }
        return null;
    }

    @Override
    public DataManager SymbolSvc()
    {
        // Each service getter asks the BaseApp singleton at call time; nothing is cached here.
        return BaseApp.getInstance().getSymbolService();
    }

    @Override
    public SystemStatus UserSvc()
    {
        return BaseApp.getInstance().getUserService();
    }

    @Override
    public TradeDataManager TradeSvc()
    {
        return BaseApp.getInstance().getTradeService();
    }

    @Override
    public QuoteService QuoteSvc()
    {
        return BaseApp.getInstance().getQuoteService();
    }

    @Override
    public DataStorage BundleManager()
    {
        return BaseApp.getInstance().getDataStorage();
    }

    @Override
    public void onModeWindowNotify(Object sender, ModeAction evt, List<?> postAction, Object data)
    {
        logger.debug("onModeWindowNotify {} {} {} {}", sender, evt, postAction, data);
        if (mIPageHost != null)
        {
            // Forwards notifications from panes or modes unchanged to the host.
            mIPageHost.onModeWindowNotify(sender, evt, postAction, data);
        }
    }

    public boolean onBackPressed()
    {
        // Stops at the first pane that handles the press; an empty map returns false.
        if (mPageData != null)
        {
            for (DJPaneBase pl : mPaneMap.values())
            {
                if (pl != null)
                {
                    if (pl.handleBackPressed())
                    {
                        return true;
                    }
                }
            }
            return false;
        }
        else
        {
            // With no container the press is reported as not handled.
            return mModeContainer != null && mModeContainer.onBackPressed();
        }
    }

    protected void termView()
    {
        if (mLayout != null)
        {
            mLayout.clearPage();
        }
    }

    protected void terminate()
    {
        logger.info("terminate");
        // Teardown order: clear the layout, shut down panes, empty the map, remove the customized
        // view if it is a ModeMarker, destroy the container, then drop references.
        termView();

        for (DJPaneBase pane : mPaneMap.values())
        {
            if (pane != null)
            {
                pane.shutdown();
            }
        }

        mPaneMap.clear();

        if (mModeContainer != null)
        {
            // The customized view is removed from the container only when it implements
            // ModeMarker.
            if (mCustomizedView instanceof ModeMarker)
                mModeContainer.removeMode(mCustomizedView);

            mModeContainer.destroy();
            mModeContainer = null;
        }

        // After this the page has no context or views; create must run again before createView
        // returns anything.
        mIPageHost = null;
        mUserObj = null;
        mContext = null;

        // for view
        mRootView = null;
        mLayout = null;
        if (mPageView != null)
        {
            // Detaches all children, including the customized view, so it can be attached to
            // another parent later.
            mPageView.removeAllViews();
            mPageView = null;
        }
    }

    public boolean onPreKeyDown(int keyCode, KeyEvent event)
    {
        boolean result = false;

        if (mPageData != null)
        {
            for (DJPaneBase pl : mPaneMap.values())
            {
                if (pl != null)
                {
                    // Unlike the back press, every pane receives the key; OR-ing gives true if any
                    // pane handled it.
                    result |= pl.dispatchKeyDown(keyCode, event);
                }
            }
        }
        else
        {
            if (mModeContainer != null)
                result = mModeContainer.dispatchKeyDown(keyCode, event);
        }

        return result;
    }

    public boolean onPreKeyUp(int keyCode, KeyEvent event)
    {
        boolean result = false;
        if (mPageData != null)
        {
            for (DJPaneBase pl : mPaneMap.values())
            {
                if (pl != null)
                {
                    // Same rule as key down: all panes are called, and the result is true if any
                    // of them returned true.
                    result |= pl.dispatchKeyUp(keyCode, event);
                }
            }
        }
        else
        {
            if (mModeContainer != null)
                result = mModeContainer.dispatchKeyUp(keyCode, event);
        }

        return result;
    }

    public String getBackButtonResource()
    {
        // Dereferences mPageData, so page data must be set before this is called.
        return mPageData.mPageInfo.NavBackIcon;
    }

    // 导航栏左按钮。。
    public void setBackButtonDrawable(Drawable drawable)
    {

    }

    public void onAnimationStart(boolean bShow)
    {
        // bShow is boxed into the data argument; the action result is ignored.
        action(ModeEvent.AnimationStart, this, null, bShow);
    }

    public void onAnimationEnd(boolean bShow)
    {
        action(ModeEvent.AnimationEnd, this, null, bShow);
    }

    public void clearMemory()
    {
        // Goes through action, so on the pane path it stops at the first pane that returns a
        // non-null result.
        action(ModeEvent.ClearMemory, this, null, null);
    }

}
