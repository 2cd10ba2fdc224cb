/*
 * A FrameLayout that acts as a DalnoRo hosting other modes. Its XML attributes give an optional
 * inner container layout, a tab bar, an initial index, a name and an ID. init must run before the
 * other calls have any effect. It builds a ModeContainer (single-active by default) over this
 * frame or the referenced child. It wraps that container in a LayoutMode that supplies this view's
 * ID, name, visibility and lifecycle forwarding, and it fills the optional DJTabBar with mode
 * names. Tab clicks and setActiveModeBy* pick the active mode, and refreshTabBar copies the
 * container's getPriority into the tab selection.
 */
package com.garnebex.djcoreview.mode.layout.framelayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garnebex.djcore.mode.DalnoRo;
import com.garnebex.djcore.mode.ModeEvent;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcoreview.mode.container.ModeContainer;
import com.garnebex.djcoreview.mode.layout.LayoutMode;
import com.garnebex.djcoreview.mode.layout.ModeContainerProvider;
import com.garnebex.djcoreview.mode.container.SingleActiveModeContainer;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.widget.tab.DJTabBar;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DJFrameLayoutModeContainer extends FrameLayout implements
        DalnoRo ,
        ModeContainerProvider,
        DJTabBar.TabClickListener {

    private final static Logger logger = LoggerFactory.getLogger(DJFrameLayoutModeContainer.class);


    protected String mName = "";
    protected String mID = "";
    protected ModeContainer mModeContainer = null;
    protected DJTabBar mModeTabBar = null;
    /**
     * 0 means unset, in which case the frame itself is the parent given to the mode container.
     */
    protected int mModeContainerLayoutID = 0;
    protected int mModeTabBarResID = 0;
    /**
     * Initial mode index from XML, applied by start while the container reports an empty mode
     * name.
     */
    protected int mActiveIndex = 0;
    protected LayoutMode mLayoutModeContainerHost = null;
    protected ModeHost  mModeHost = null;


    public DJFrameLayoutModeContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public DJFrameLayoutModeContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(
                attrs, ResourceIds.Styleable.DJFrameLayoutModeContainer, defStyle, 0);
        try {
            // Each attribute replaces its default only when it is present in XML.
            if (a.hasValue(ResourceIds.Styleable.DJFrameLayoutModeContainer_mode_container_layout_id)) {
                mModeContainerLayoutID = a.getResourceId(
                        ResourceIds.Styleable.DJFrameLayoutModeContainer_mode_container_layout_id, 0);
            }
            if (a.hasValue(ResourceIds.Styleable.DJFrameLayoutModeContainer_mode_tab_bar_id)) {
                mModeTabBarResID = a.getResourceId(
                        ResourceIds.Styleable.DJFrameLayoutModeContainer_mode_tab_bar_id, 0);
            }
            if (a.hasValue(ResourceIds.Styleable.DJFrameLayoutModeContainer_active_mode_index)) {
                String strIndex = a.getString(
                        ResourceIds.Styleable.DJFrameLayoutModeContainer_active_mode_index);
                if(strIndex != null && !strIndex.isEmpty()){
                    // Integer.decode accepts decimal, "0x"/"#" hex and leading-zero octal, so
                    // "0x2" gives 2; a non-numeric string throws NumberFormatException out of the
                    // constructor.
                    mActiveIndex  = Integer.decode(strIndex);
                }
            }
            if (a.hasValue(ResourceIds.Styleable.DJFrameLayoutModeContainer_container_name)) {
                mName = a.getString(
                        ResourceIds.Styleable.DJFrameLayoutModeContainer_container_name);
            }
            if (a.hasValue(ResourceIds.Styleable.DJFrameLayoutModeContainer_container_id)) {
                mID = a.getString(
                        ResourceIds.Styleable.DJFrameLayoutModeContainer_container_id);
            }


        } finally {
            // Recycling in finally releases the TypedArray even when decode throws.
            a.recycle();
        }
    }

    /**
     * child class can override this function
     */
    protected ModeContainer createModeContainer(ViewGroup parent){
        // The default is single-active; DJFrameLayoutMultipleActiveModeContainer overrides this to
        // use a parallel container.
        return new SingleActiveModeContainer(parent);
    }


    @Override
    protected void onFinishInflate() {
        // ever child view inflated in frame layout.
        super.onFinishInflate();
    }

    // ModeContainerProvider
    @Override
    public ModeContainer getModeContainerBase() {
        return mModeContainer;
    }


    @Override
    public void init(ModeHost modeHost)
    {
        logger.debug("init {}", this);
        mModeHost = modeHost;
        if(mModeTabBarResID != 0) {
            // findViewById searches this frame and its descendants; the found view must be a
            // DJTabBar or the cast throws.
            mModeTabBar = (DJTabBar) findViewById(mModeTabBarResID);
        }
        // take container layout id first
        ViewGroup content = this;
        if(mModeContainerLayoutID != 0){
            // When set, the referenced child rather than this frame becomes the container's parent
            // view.
            content = (ViewGroup) findViewById(mModeContainerLayoutID);
        }

        mModeContainer = createModeContainer(content);
        // The LayoutMode's layout is this frame, so setModeViewVisible hides or shows the whole
        // frame, tab bar included.
        mLayoutModeContainerHost = new LayoutMode(this, mModeContainer);
        // Non-empty XML values replace the generated "LayoutMode<n>" ID and name.
        if(mID != null && !mID.isEmpty()) {
            mLayoutModeContainerHost.setModeID(mID);
        }
        if(mName != null && !mName.isEmpty()) {
            mLayoutModeContainerHost.setModeName(mName);
        }

        if(mModeContainer != null)
        {
            mModeContainer.init(mModeHost);
            if(mModeTabBar != null)
            {
                mModeTabBar.addTabClickListener(this);
                // Tab names are filled from the container's modes, keyed by mode ID, only when the
                // tab bar has no preset tabs.
                if(!mModeTabBar.hasPresetTab()){
                    for(DalnoRo mode : mModeContainer.getModes()){
                        mModeTabBar.setTabName(mode.getModeID(), mode.getModeName());
                    }
                }
            }
        }
    }

    @Override
    public String getModeID() {
        if(mLayoutModeContainerHost != null) {
            return mLayoutModeContainerHost.getModeID();
        }
        else{
            return "";
        }
    }

    @Override
    public String getModeName() {
        if(mLayoutModeContainerHost != null) {
            return mLayoutModeContainerHost.getModeName();
        }
        else{
            return "";
        }
    }

    @Override
    public void start() {
        logger.debug("start {}", this);
        // An empty name means no mode is selected yet (SingleActiveModeContainer returns ""), so
        // the first start selects mActiveIndex, which also starts that mode. Later starts go
        // through LayoutMode.start to the container.
        if(mModeContainer != null && mModeContainer.getModeName().isEmpty()) {
            mModeContainer.onModeIndexChanged(mActiveIndex);
        }
        else if(mLayoutModeContainerHost != null) {
            mLayoutModeContainerHost.start();
        }

        if(mModeTabBar != null && mModeContainer != null)
        {
            // change tab bar
            mModeTabBar.selectTabAt(mModeContainer.getPriority());
        }
    }

    @Override
    public void stop() {
        logger.debug("stop {}", this);
        // stop, pause and resume pass through the LayoutMode wrapper to the container and do
        // nothing before init.
        if(mLayoutModeContainerHost != null) {
            mLayoutModeContainerHost.stop();
        }
    }

    @Override
    public void pause() {
        logger.debug("pause {}", this);
        if(mLayoutModeContainerHost != null) {
            mLayoutModeContainerHost.pause();
        }
    }

    @Override
    public void resume() {
        logger.debug("resume {}", this);
        if(mLayoutModeContainerHost != null) {
            mLayoutModeContainerHost.resume();
        }
    }

    @Override
    public void setModeViewVisible(boolean bVisible) {
        if(mLayoutModeContainerHost != null) {
            mLayoutModeContainerHost.setModeViewVisible(bVisible);
        }
    }

    @Override
    public Object action(ModeEvent action, Object target, List<?>urlParams, Object anyObject ) {
        if(mLayoutModeContainerHost != null) {
            return mLayoutModeContainerHost.action(action, target, urlParams, anyObject);
        }
        return null;
    }

    @Override
    public boolean onBackPressed() {
        // Back presses go straight to the container, while action goes through LayoutMode; both
        // end at the same container.
        if(mModeContainer != null)
        {
            return mModeContainer.onBackPressed();
        }
        return  false;
    }

    @Override
    public void destroy() {
        logger.debug("destroy {}", this);
        // Clearing this reference first does not skip teardown, since LayoutMode.destroy still
        // destroys the container through its own reference.
        mModeContainer = null;
        if(mModeTabBar != null) {
            mModeTabBar.release();
            mModeTabBar = null;
        }
        if(mLayoutModeContainerHost != null) {
            mLayoutModeContainerHost.destroy();
            mLayoutModeContainerHost  = null;
        }
    }


    /**
     * Adds the child view and registers it with the mode container.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params)
    {
        // The child is always added to this frame, but it is registered as a mode only once init
        // has created the container. Children added earlier, such as XML children added during
        // inflation, are not registered here.
        super.addView(child,index,params);
        ModeContainer modeContainerBase = getModeContainerBase();
        if (modeContainerBase != null) {
            modeContainerBase.addMode(child);
        }
    }

    @Override
    public void removeView(View view) {
        super.removeView(view);
        ModeContainer modeContainerBase = getModeContainerBase();
        if (modeContainerBase != null) {
            modeContainerBase.removeMode(view);
        }
    }

    @Override
    public void removeViewAt(int index) {
        // An out-of-range index is ignored instead of reaching super. The child is fetched before
        // removal because the index points elsewhere afterwards.
        if(index < 0 || index >= getChildCount()){
            return;
        }
        View rmView = getChildAt(index);
        super.removeViewAt(index);
        ModeContainer  modeContainerBase = getModeContainerBase();
        if(modeContainerBase!= null)
        {
            modeContainerBase.removeMode(rmView);
        }
    }

    public void setContainerID(boolean bUpdateTabBar, String removeComponentID)
    {

        if(mModeContainer != null) {
            // Removes the mode whose ID matches removeComponentID. If bUpdateTabBar is set, the
            // tabs are cleared and rebuilt from the remaining modes, but only when no preset tabs
            // exist; with preset tabs they stay cleared.
            mModeContainer.removeMode(removeComponentID);
            if(mModeTabBar != null && bUpdateTabBar ) {
                mModeTabBar.clearTabs();

                if(!mModeTabBar.hasPresetTab()){
                    for(DalnoRo mode : mModeContainer.getModes()){
                        mModeTabBar.setTabName(mode.getModeID(), mode.getModeName());
                    }
                }
            }
        }
    }

    @Override
    public void onTabBarItemClick(int index, String ID, View clickView)
    {
        if(mModeContainer != null)
        {
            // The tab position is used directly as the mode index, and SingleActiveModeContainer
            // clamps it if out of range. The tab selection is not refreshed here, unlike
            // setActiveModeByIndex.
            mModeContainer.onModeIndexChanged(index);
        }
    }

    @Override
    public boolean onPreTabBarItemClick(int index, String ID, View clickView)
    {
        return false;
    }

    public void setActiveModeByIndex(int index)
    {
        if(mModeContainer != null) {
            mModeContainer.onModeIndexChanged(index);
        }
        // Refreshing afterwards makes the tab match the clamped result; index 7 with 3 modes
        // selects tab 2.
        refreshTabBar();
    }
    public void setActiveModeByID(String modeID)
    {
        if(mModeContainer != null) {
            mModeContainer.onModeIdChanged(modeID);
        }
        // An unknown ID leaves the active mode unchanged, so the refresh re-selects its current
        // tab.
        refreshTabBar();
    }

    public void refreshTabBar(){
        if(mModeTabBar != null && mModeContainer != null) {
            mModeTabBar.selectTabAt(mModeContainer.getPriority());
        }
    }

}
