/*
 * Hosts a set of switchable mode views inside one Android pane and drives their lifecycle. Mode
 * descriptors come from pane data filtered by its tabs, or, when none are given, modes are found
 * by walking the inflated view tree; both paths fill an ordered map keyed by mode ID. Callers are
 * expected to set pane and mode data, then call addPaneLayout to inflate the holder layouts, then
 * getBackButtonResName to build the modes, and then startPane to show the active one. pausePane,
 * resumePane and shutdown forward to the current mode, and shutdown tears everything down.
 */
package com.garnebex.djappbase.pane;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.garnebex.djappbase.R;
import com.garnebex.djappbase.app.BaseApp;
import com.garnebex.djappbase.page.PageNotifyListener;
import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.DataStorage;
import com.garnebex.djcore.data.SystemStatus;
import com.garnebex.djcore.data.TradeDataManager;
import com.garnebex.djcore.data.quote.QuoteService;
import com.garnebex.djcore.mode.DalnoRoBase;
import com.garnebex.djcore.mode.DataElem.EMode;
import com.garnebex.djcore.mode.DataElem.EPane;
import com.garnebex.djcore.mode.DataElem.ETab;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeEvent;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.util.UrlCommand;
import com.garnebex.djcore.util.UrlParser;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class DJPaneBase extends FrameLayout implements ModeHost {
    private static final Logger logger = LoggerFactory.getLogger(DJPaneBase.class);
    /**
     * Shared by every pane instance, so generated IDs are unique across the process rather than
     * per pane.
     */
    private static AtomicInteger mIDMaker = new AtomicInteger(0);
    protected PageNotifyListener mIPaneHost = null;
    protected EPane mPaneData = null;
    protected String mPaneName = "";
    protected String mPaneID = null;

    /**
     * Position of the active mode in mModes or in the map; -1 means none is chosen.
     */
    protected int mActiveModeIndex = -1;
    protected DalnoRoBase mCurrentActiveMode = null;
    /**
     * When null, initModes falls back to scanning the view tree, and index-based lookups use the
     * map size instead.
     */
    protected Vector<EMode> mModes = null;
    /**
     * Insertion order is what getModeByIndex counts through, so a mode whose creation failed
     * shifts later indices down.
     */
    protected LinkedHashMap<String, DalnoRoBase> mDalnoRoMap = new LinkedHashMap<String, DalnoRoBase>();
    /**
     * Only when this is true does createModeBar build any buttons.
     */
    protected boolean mCreateModeBar = false;

    protected LinearLayout mModeBarHolderLayout = null;
    protected LinearLayout mPaneBarHolderLayout = null;
    protected ViewGroup mPaneBaseLayout = null;
    protected ViewGroup mModeHolderLayout = null;

    protected Context mContext = null;

    protected View mView = null;

    /**
     * Filled from the pane_parameters attribute, parsed as a URL query string.
     */
    protected HashMap<String, String> mParameterMap = new HashMap<>();

    public DJPaneBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // The ID is assigned before the attributes are read, so the branch below always replaces
        // it.
        mPaneID = Integer.toString(mIDMaker.incrementAndGet());
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DJPaneBase, defStyleAttr, 0);
        try {
            int strIndex = ta.getResourceId(R.styleable.DJPaneBase_pane_name, 0);
            if (strIndex > 0) {
                mPaneName = getContext().getString(strIndex);
            } else {
                mPaneName = "";
            }

            if (ta.hasValue(com.garnebex.djcore.R.styleable.DJPaneBase_pane_id)) {
                mPaneID = ta.getString(com.garnebex.djcore.R.styleable.DJPaneBase_pane_id);
            } else {
                // Without a pane_id attribute the counter is advanced a second time, so the first
                // pane built this way gets "2", not "1".
                mPaneID = Integer.toString(mIDMaker.incrementAndGet());
            }

            if (ta.hasValue(R.styleable.DJPaneBase_pane_parameters)) {
                String parameters = ta.getString(com.garnebex.djcore.R.styleable.DJPaneBase_pane_parameters);
                if (parameters != null && !parameters.isEmpty()) {
                    mParameterMap.putAll(UrlParser.parseQueryString(parameters));
                }
            }
        } finally {
            // The TypedArray is recycled even if parsing throws.
            ta.recycle();
        }
    }

    public DJPaneBase(Context context) {
        this(context, null);
    }

    public DJPaneBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setIPaneHost(PageNotifyListener iPaneHost) {
        this.mIPaneHost = iPaneHost;
    }

    public void setPaneData(EPane paneData) {
        this.mPaneData = paneData;
        // Pane data overrides any ID taken from XML attributes, and its active tab index becomes
        // the index startPane will try first.
        mPaneID = this.mPaneData.ID;
        mActiveModeIndex = mPaneData.Tabs.Active;
    }

    public String getPaneID() {
        return mPaneID;
    }

    public EPane getPaneData() {
        return mPaneData;
    }

    /**
     * Requires setPaneData first, since it reads mPaneData's tabs. The result follows tab order
     * with a case-insensitive ID match. For example, tabs [B, A] and modes [a, b, c] give [b, a];
     * c is dropped, and a mode listed in two tabs is added twice.
     */
    public void setModesData(List<EMode> iModes) {

        mModes = new Vector<EMode>();
        for (int i = 0; i < mPaneData.Tabs.Tabs.size(); ++i) {
            ETab tab = mPaneData.Tabs.Tabs.get(i);
            for (EMode mode : iModes) {
                if (mode.ID.compareToIgnoreCase(tab.ModeID) == 0) {
                    mModes.add(mode);
                }
            }
        }
    }

    public List<EMode> getModeData() {
        return mModes;
    }

    /**
     * Called from createContentView, so mModes must be set before addPaneLayout, or no bar
     * appears.
     */
    public void createModeBar(LayoutInflater inflater, ViewGroup layout) {
        if (mCreateModeBar == false) {
            return;
        }
        if (mModes == null) {
            return;
        }
        HorizontalScrollView sview = new HorizontalScrollView(getContext());
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        sview.addView(linearLayout);
        for (EMode mode : mModes) {
            Button btnNewMode = new Button(getContext());
            // The mode ID stored in the tag is what the click handler passes to
            // setActiveModeByModeID.
            btnNewMode.setTag(mode.ID);
            btnNewMode.setText(mode.Name);
            btnNewMode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setActiveModeByModeID((String) v.getTag());
                }
            });
            linearLayout.addView(btnNewMode, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        layout.addView(sview);
    }

    /**
     * Builds the mode instances through initWithContext; it must run after addPaneLayout when
     * modes are discovered from the view tree, because that scan starts at mView.
     */
    public final void getBackButtonResName() {
        initWithContext(getContext());
    }

    /**
     * Inflates the base layout into this FrameLayout; setActiveMode does nothing until this has
     * set mModeHolderLayout.
     */
    public final void addPaneLayout() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = createContentView(inflater, this);
        addView(mView);
    }

    /**
     * Activates the stored index on first start; later starts only restart the mode already
     * active.
     */
    public final void startPane() {
        createPage();
    }

    public final void stopPane() {
        // Stops the current mode, if any, without releasing it.
        getPageTag();
    }

    public final void pausePane() {
        pauseActiveMode();
    }

    public final void resumePane() {
        resumeActiveMode();
    }

    /**
     * Stops first, so the active mode is stopped before releaseResources deactivates and destroys
     * it.
     */
    public final void shutdown() {
        stopPane();
        destroy();
    }

    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        // Inflating only once means repeated calls return the same layout without rebuilding the
        // bars.
        if (mPaneBaseLayout == null) {
            mPaneBaseLayout = (ViewGroup) inflater.inflate(R.layout.layout_djpane_base, container, false);
            mModeBarHolderLayout = (LinearLayout) mPaneBaseLayout.findViewById(R.id.id_mode_bar_holder);
            mPaneBarHolderLayout = (LinearLayout) mPaneBaseLayout.findViewById(R.id.id_pane_bar_holder);
            mModeHolderLayout = (ViewGroup) mPaneBaseLayout.findViewById(R.id.id_djpane_mode_container);
            createPaneBar(inflater, mPaneBarHolderLayout);
            createModeBar(inflater, mModeBarHolderLayout);
        }
        return mPaneBaseLayout;
    }

    public void createPaneBar(LayoutInflater inflater, ViewGroup layout) {

    }

    protected void initWithContext(Context context) {
        mContext = context;
        initModes();
    }

    protected void destroy() {
        releaseResources();
    }

    protected void createPage() {
        // No mode has been shown yet, so pick one by index; an invalid index falls back to 0 in
        // setActiveModeByIndex.
        if (mCurrentActiveMode == null) {
            setActiveModeByIndex(mActiveModeIndex);
        } else {
            mCurrentActiveMode.start();
        }
    }

    protected void getPageTag() {
        if (mCurrentActiveMode != null) {
            mCurrentActiveMode.stop();
        }
    }

    protected void pauseActiveMode() {
        if (mCurrentActiveMode != null) {
            mCurrentActiveMode.pause();
        }
    }

    protected void resumeActiveMode() {
        if (mCurrentActiveMode != null) {
            mCurrentActiveMode.resume();
        }
    }

    protected DalnoRoBase getModeByID(String iModeID) {
        return mDalnoRoMap.get(iModeID);
    }

    protected DalnoRoBase findMode(EMode mode) {
        return getModeByID(mode.ID);
    }

    /**
     * Mode classes live under com.garnebex.dalnoro and need a public constructor taking a Context.
     * Any failure is logged and yields null.
     */
    protected DalnoRoBase onCreateItem(String iClassName) {
        try {
            // For example, a class value of "QuoteMode" resolves to
            // com.garnebex.dalnoro.QuoteMode.
            String strClassName = String.format("com.garnebex.dalnoro.%s", iClassName);
            // The chart mode is served by the TA mode of djcoreapp
            if (iClassName.compareTo("DJChartMode") == 0) {
                String strPackage = "com.garnebex.djcoreapp.mode.symbol.ta.";
                String strTaMode = "DaqSymbolTaMode";
                strClassName = String.format("%s%s", strPackage, strTaMode);
            }
            Class<?> cls = Class.forName(strClassName);
            if (cls != null) {
                Constructor<?> cst = cls.getConstructor(new Class[]{Context.class});
                return (DalnoRoBase) cst.newInstance(mContext);
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("Unsupported Mode class: %s {}", e);
        }
        return null;
    }

    protected DalnoRoBase createMode(EMode mode) {
        try {
            // The returned mode is wired to this pane as host and given its descriptor before
            // initModes stores and initializes it.
            DalnoRoBase itemHandler = onCreateItem(mode.Class);
            if (itemHandler != null) {
                itemHandler.setIModeHost(this);
                itemHandler.setModeData(mode);
                return itemHandler;
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.info("{}", e);
        }
        return null;
    }

    /**
     * With descriptors, each mode is created by reflection and registered under its descriptor ID;
     * modes that fail to create are skipped. Without descriptors, existing views of the mode type
     * are collected from the content view.
     */
    protected void initModes() {
        logger.debug("initModes");
        if (mModes != null) {
            for (EMode mode : mModes) {
                DalnoRoBase itemHandler = createMode(mode);
                if (itemHandler != null) {
                    mDalnoRoMap.put(mode.ID, itemHandler);
                    itemHandler.Initialize();
                }
            }
        } else {
            registerModes(mView);
        }
    }

    /**
     * Depth-first walk; a mode view that is also a ViewGroup is registered and then its children
     * are searched too. A later mode with the same ID replaces the earlier entry in the map but
     * keeps the earlier insertion position.
     */
    protected void registerModes(View iRoot) {
        if (iRoot instanceof DalnoRoBase) {
            DalnoRoBase mode = (DalnoRoBase) iRoot;
            mDalnoRoMap.put(mode.getModeID(), mode);
        }

        if (iRoot instanceof ViewGroup) {
            final ViewGroup viewGroup = (ViewGroup) iRoot;
            for (int i = 0; i < viewGroup.getChildCount(); ++i) {
                registerModes(viewGroup.getChildAt(i));
            }
        }
    }

    /**
     * Linear walk over the map in insertion order; out-of-range indices are logged and give null.
     */
    public DalnoRoBase getModeByIndex(int iIndex) {

        logger.debug("getModeVewByIndex {}", iIndex);
        if (iIndex < 0 || iIndex >= mDalnoRoMap.size()) {
            logger.error("getModeVewByIndex error {} {}", iIndex, mDalnoRoMap.size());
            return null;
        }

        DalnoRoBase item = null;
        int Index = 0;
        for (DalnoRoBase mode : mDalnoRoMap.values()) {
            if (Index == iIndex) {
                item = mode;
                break;
            }
            ++Index;
        }
        return item;
    }

    /**
     * Unlike setActiveMode, this shows and starts the mode in any given parent without changing
     * mCurrentActiveMode or pausing the old mode.
     */
    public View attachModeView(ViewGroup iParent, int iIndex) {

        logger.debug("getModeVewByIndex {}", iIndex);
        if (iIndex < 0 || iIndex >= mDalnoRoMap.size()) {
            logger.error("getModeVewByIndex error {} {}", iIndex, mDalnoRoMap.size());
            return null;
        }

        DalnoRoBase item = getModeByIndex(iIndex);
        if (item  == null) {
            return null;
        }

        item.createView();
        if (item.getParent() == null) {
            iParent.addView(item);
        }
        item.start();
        item.setModeViewVisible(true);
        return item;
    }

    /**
     * Out-of-range indices fall back to the first mode: with three modes, index 5 or -1 selects
     * index 0. With no modes at all, nothing changes.
     */
    public void setActiveModeByIndex(int iIndex) {

        logger.debug("setActiveModeByIndex {}", iIndex);
        int count = (mModes != null) ? mModes.size() : mDalnoRoMap.size();
        if (iIndex < 0 || iIndex >= count) {
            logger.error("setActiveModeByIndex error {} {}", iIndex, count);
            if (count == 0) {
                return;
            }
            iIndex = 0;
        }

        mActiveModeIndex = iIndex;

        if (mModes != null) {
            // With descriptors, the mode is found by ID, so a descriptor whose class failed to
            // load gives null and the active mode stays as it was.
            setActiveMode(mModes.get(iIndex));
        } else {
            setActiveMode(getModeByIndex(iIndex));
        }
    }

    /**
     * The index is advanced before each comparison, so on a match it equals that mode's position.
     * The match here is case-sensitive, unlike the tab matching in setModesData. When nothing
     * matches, the index is reset to -1 but the current mode keeps running.
     */
    public void setActiveModeByModeID(String iModeID) {

        logger.debug("setActiveModeByModeID {}", iModeID);
        mActiveModeIndex = -1;
        if (mModes != null) {
            for (EMode mode : mModes) {
                mActiveModeIndex++;
                if (mode.ID.equals(iModeID)) {
                    setActiveMode(mode);
                    return;
                }
            }
        } else {
            for (DalnoRoBase mode : mDalnoRoMap.values()) {
                mActiveModeIndex++;
                if (mode.getModeID().equals(iModeID)) {
                    setActiveMode(mode);
                    return;
                }
            }
        }

        mActiveModeIndex = -1;
        logger.error("setActiveModeByModeID {}", iModeID);
    }

    /**
     * Works only with descriptors, matching the class name exactly; on a miss the index becomes -1
     * and the current mode is unchanged.
     */
    public void setActiveModeByModeClass(String iModeClass) {

        if (mModes == null) {
            return;
        }

        logger.debug("setActiveModeByModeClass {}", iModeClass);
        mActiveModeIndex = -1;
        for (EMode mode : mModes) {
            mActiveModeIndex++;
            if (mode.Class.equals(iModeClass)) {
                setActiveMode(mode);
                return;
            }
        }

        mActiveModeIndex = -1;
        logger.error("setActiveModeByModeClass {}", iModeClass);
    }

    /**
     * Sends an Activate event with two Boolean parameters in fixed order: activate first, then
     * will-be-visible.
     */
    protected void activateMode(DalnoRoBase item, boolean iActivate, boolean iWillVisible) {
        if (item != null) {
            List<Object> params = new ArrayList<>();
            params.add(Boolean.valueOf(iActivate));
            params.add(Boolean.valueOf(iWillVisible));
            item.action(ModeEvent.Activate, this, params, null);
        }
    }

    protected void setActiveMode(EMode mode) {
        logger.info("setActiveMode {}", mode);
        if (mModeHolderLayout == null) {
            return;
        }

        setActiveMode(findMode(mode));
    }

    /**
     * Order matters: the new view is created and attached before the old mode is hidden, paused
     * and stopped, and only then is the new one started, resumed and shown. Selecting the mode
     * that is already active does nothing.
     */
    protected void setActiveMode(DalnoRoBase newMode) {
        if (newMode == null) {
            return;
        }

        logger.info("setActiveMode {}", newMode.mModeID);
        if (mModeHolderLayout == null) {
            return;
        }
        if (mCurrentActiveMode == newMode) {
            return;
        }

        DalnoRoBase oldMode = mCurrentActiveMode;
        mCurrentActiveMode = newMode;
        newMode.createView();
        if (newMode.getParent() == null) {
            mModeHolderLayout.addView(newMode);
        }

        if (oldMode != null) {
            oldMode.setModeViewVisible(false);
            oldMode.pause();
            oldMode.stop();
        }
        newMode.start();
        newMode.resume();
        newMode.setModeViewVisible(true);
    }

    @Override
    public String getModeHostID() {
        return mPaneData.ID;
    }

    /**
     * Each service accessor returns the corresponding service from the BaseApp singleton, so all
     * panes share them.
     */
    @Override
    public DataManager SymbolSvc() {
        return BaseApp.getInstance().getSymbolService();
    }

    @Override
    public SystemStatus UserSvc() {
        return BaseApp.getInstance().getUserService();
    }

    @Override
    public TradeDataManager TradeSvc() {
        return BaseApp.getInstance().getTradeService();
    }

    @Override
    public QuoteService QuoteSvc(){
        return BaseApp.getInstance().getQuoteService();
    }

    @Override
    public DataStorage BundleManager() {
        return BaseApp.getInstance().getDataStorage();
    }

    /**
     * Broadcasts to every registered mode, not only the active one; their results are discarded
     * and null is always returned.
     */
    public Object dispatchAction(ModeEvent iEventID, Object iSender, List<?> iParams, Object iTask) {
        for (DalnoRoBase mode : mDalnoRoMap.values()) {
            mode.action(iEventID, iSender, iParams, iTask);
        }
        return null;
    }

    @Override
    public void onModeWindowNotify(Object sender, ModeAction action, List<?> params, Object task) {
        if (mIPaneHost != null) {
            mIPaneHost.onModeWindowNotify(sender, action, params, task);
        }
    }

    public String getBackButtonResource() {
        return "";
    }

    public void setBackButtonDrawable(Drawable drawable) {

    }

    /**
     * Asks modes in map order and stops at the first that consumes the event, so a non-active mode
     * can claim it.
     */
    public boolean handleBackPressed() {
        for (DalnoRoBase mode : mDalnoRoMap.values()) {
            if (mode != null && mode.onBackPressed()) {
                return true;
            }
        }
        return false;
    }

    public void onCommand(UrlCommand urlCommand) {
        if (urlCommand == null) {
            return;
        }
        // No command is handled at the pane level
        switch (urlCommand.mCmdID) {
            default:
                break;
        }
    }

    /**
     * Sends Activate(false, false) without pausing or stopping the mode.
     */
    public void deactivate() {
        if (mCurrentActiveMode != null) {
            activateMode(mCurrentActiveMode, false, false);
        }
    }

    public void activate() {
        if (mCurrentActiveMode != null) {
            activateMode(mCurrentActiveMode, true, true);
        }
    }

    /**
     * Deactivates the current mode, destroys every registered mode, then clears all state and
     * views. Afterwards pane data must be set again before getModeHostID or index-based activation
     * is used.
     */
    protected void releaseResources() {

        if (mCurrentActiveMode != null) {
            activateMode(mCurrentActiveMode, false, false);
        }

        for (DalnoRoBase mode : mDalnoRoMap.values()) {
            if (mode != null) {
                mode.destroy();
            }
        }

        mDalnoRoMap.clear();
        mCurrentActiveMode = null;
        mActiveModeIndex = -1;
        mModes = null;
        mIPaneHost = null;
        mPaneData = null;

        if (mModeHolderLayout != null) {
            mModeHolderLayout.removeAllViews();
            mModeHolderLayout = null;
        }

        if (mPaneBarHolderLayout != null) {
            mPaneBarHolderLayout.removeAllViews();
            mPaneBarHolderLayout = null;
        }

        if (mPaneBaseLayout != null) {
            mPaneBaseLayout.removeAllViews();
            mPaneBaseLayout = null;
        }

        if (mView != null && mView instanceof ViewGroup) {
            ((ViewGroup)mView).removeAllViews();
            mView = null;
        }
    }

    /**
     * Key-down and key-up pass the same event to the active mode; the KeyEvent itself carries
     * which one it is. A null result counts as not handled.
     */
    public boolean dispatchKeyDown(int keyCode, KeyEvent event) {
        if (mCurrentActiveMode != null) {
            Object res =  mCurrentActiveMode.action(ModeEvent.KeyEvent, this, null, event);
            if (res != null) {
                return (Boolean)res;
            }
        }
        return false;
    }

    public boolean dispatchKeyUp(int keyCode, KeyEvent event) {
        if (mCurrentActiveMode != null) {
            Object res =  mCurrentActiveMode.action(ModeEvent.KeyEvent, this, null, event);
            if (res != null) {
                return (Boolean)res;
            }
        }
        return false;
    }

    /**
     * Returns an empty string, not null, when no mode is active.
     */
    public String getActiveModeID() {
        if (mCurrentActiveMode != null) {
            return mCurrentActiveMode.mModeID;
        }
        return "";
    }

    public DalnoRoBase getActiveMode() {
        return mCurrentActiveMode;
    }
}
