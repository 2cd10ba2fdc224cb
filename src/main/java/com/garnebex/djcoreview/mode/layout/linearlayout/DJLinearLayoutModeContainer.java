/*
 * Hosts a set of modes inside a LinearLayout, all run in parallel, and lets the layout itself act
 * as one mode for its host. The constructor reads a container name, an ID and an optional inner
 * container view ID from XML attributes. onFinishInflate then wraps the chosen ViewGroup in a
 * ParallelModeContainer and wraps that in a LayoutMode. Lifecycle, visibility and action calls go
 * to the LayoutMode, while init, tab clicks and back presses go to the ParallelModeContainer.
 * Views added or removed after inflation are also added to or removed from the mode container, so
 * the view tree and the mode list change together.
 */
package com.garnebex.djcoreview.mode.layout.linearlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garnebex.djcore.mode.DalnoRo;
import com.garnebex.djcore.mode.ModeEvent;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcoreview.mode.container.ModeContainer;
import com.garnebex.djcoreview.mode.container.ParallelModeContainer;
import com.garnebex.djcoreview.mode.layout.LayoutMode;
import com.garnebex.djcoreview.mode.layout.ModeContainerProvider;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.widget.tab.DJTabBar;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DJLinearLayoutModeContainer extends LinearLayout implements DalnoRo, ModeContainerProvider, DJTabBar.TabClickListener {

    private static final Logger logger = LoggerFactory.getLogger(DJLinearLayoutModeContainer.class);

    protected String mName = "";
    protected String mID = "";

    //parallel mode 容器
    protected ParallelModeContainer mModeContainer = null;

    //指定mode containr layout id, 若有設定優先使用, 沒有的話使用根view
    protected int mModeContainerLayoutID = 0;

    //module 包EM
    protected LayoutMode mLayoutModeContainerHost = null;
    protected ModeHost mModeHost = null;

    public DJLinearLayoutModeContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Each attribute keeps its default when absent, and the TypedArray is recycled in finally even
     * if a read throws.
     */
    public DJLinearLayoutModeContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.styleable.DJLinearLayoutModeContainer, defStyle, 0);

        try {

            if (a.hasValue(ResourceIds.styleable.DJLinearLayoutModeContainer_mode_container_layout_id)) {
                // A resource ID of 0 means no inner container, and onFinishInflate then uses this
                // layout itself.
                mModeContainerLayoutID = a.getResourceId(ResourceIds.styleable.DJLinearLayoutModeContainer_mode_container_layout_id, 0);
            }

            if (a.hasValue(ResourceIds.styleable.DJLinearLayoutModeContainer_container_name)) {
                mName = a.getString(ResourceIds.styleable.DJLinearLayoutModeContainer_container_name);
            }

            if (a.hasValue(ResourceIds.styleable.DJLinearLayoutModeContainer_container_id)) {
                mID = a.getString(ResourceIds.styleable.DJLinearLayoutModeContainer_container_id);
            }

        } finally {

            a.recycle();
        }

    }

    @Override
    protected void onFinishInflate() {
        // The inflater calls this after adding all XML children, so the inner container found by
        // ID already exists. Before this point both wrappers are null, and the guarded methods
        // below do nothing or return empty values.
        super.onFinishInflate();

        ViewGroup container = null;

        if (mModeContainerLayoutID != 0) {
            // findViewById searches only this view and its descendants, so the attribute must name
            // a view inside this layout.
            container = findViewById(mModeContainerLayoutID);
        } else {
            //預設, 使用自己
            container = this;
        }

        mModeContainer = new ParallelModeContainer(container);
        // From here on the LayoutMode carries the mode ID and name reported by getModeID and
        // getModeName; empty attribute values are not passed to it.
        mLayoutModeContainerHost = new LayoutMode(this, mModeContainer);

        //init method name, id
        if (mID != null && !mID.isEmpty()) {
            mLayoutModeContainerHost.setModeID(mID);
        }
        if (mName != null && !mName.isEmpty()) {
            mLayoutModeContainerHost.setModeName(mName);
        }

    }

    @Override
    public ModeContainer getModeContainerBase() {
        return mModeContainer;
    }

    /////////////////////////////////////////////////////////////////////////////
    //     region start ModuleBase
    @Override
    public void init(ModeHost modeHost) {
        logger.debug("init {}", this);
        // Only the child modes are initialised here. If this runs before onFinishInflate,
        // mModeContainer is still null and the children are skipped.
        mModeHost = modeHost;

        //init child mode
        if (mModeContainer != null) {
            mModeContainer.init(modeHost);
        }
    }
    @Override
    public String getModeID() {

        // Returns an empty string before inflation finishes and again after destroy.
        if (mLayoutModeContainerHost != null) {
            return mLayoutModeContainerHost.getModeID();
        }
        return "";
    }

    @Override
    public String getModeName() {

        if (mLayoutModeContainerHost != null) {
            return mLayoutModeContainerHost.getModeName();
        }
        return "";
    }

    @Override
    public void start() {
        logger.debug("start {}", this);
        //module start
        if (mLayoutModeContainerHost != null) {
            mLayoutModeContainerHost.start();
        }

    }

    @Override
    public void stop() {
        logger.debug("stop {}", this);
        //module stop
        if (mLayoutModeContainerHost != null) {
            mLayoutModeContainerHost.stop();
        }

    }

    @Override
    public void pause() {
        logger.debug("pause {}", this);
        //module pause
        if (mLayoutModeContainerHost != null) {
            mLayoutModeContainerHost.pause();
        }

    }

    @Override
    public void resume() {
        logger.debug("resume {}", this);
        //module resume
        if (mLayoutModeContainerHost != null) {
            mLayoutModeContainerHost.resume();
        }

    }

    @Override
    public void setModeViewVisible(boolean visible) {

        //module setModeViewVisible
        if (mLayoutModeContainerHost != null) {
            mLayoutModeContainerHost.setModeViewVisible(visible);
        }

    }

    @Override
    public Object action(ModeEvent event, Object data, List<?> args, Object oriTag) {

        // Returns null when no LayoutMode exists, that is before inflation finishes or after
        // destroy.
        if (mLayoutModeContainerHost != null) {
            //module action
            return mLayoutModeContainerHost.action(event, data, args, oriTag);
        }
        return null;
    }

    @Override
    public void destroy() {
        logger.debug("destroy {}", this);
        // Once this is null, getModeContainerBase returns null, so later addView and removeView
        // calls change only the view tree.
        mModeContainer = null;

        if (mLayoutModeContainerHost != null) {
            mLayoutModeContainerHost.destroy();
            mLayoutModeContainerHost = null;
        }
    }
    //     region end ModuleBase
    /////////////////////////////////////////////////////////////////////////////

    /***
     * 動態加入
     * @param view
     * @param idx
     * @param layoutParams
     */
    @Override
    public void addView(View view, int idx, ViewGroup.LayoutParams layoutParams) {
        // ViewGroup routes its other addView overloads through this three-argument form, so every
        // added child reaches this point. Children added during XML inflation arrive before the
        // mode container exists and are not registered here; later additions become modes as soon
        // as they join the view tree.
        super.addView(view, idx, layoutParams);

        //二次新增, 仍加入
        {
            ModeContainer container = getModeContainerBase();
            if (container != null) {

                container.addMode(view);
            }
        }
    }

    @Override
    public void removeView(View view) {
        super.removeView(view);

        ModeContainer container = getModeContainerBase();
        if (container != null) {
            container.removeMode(view);
        }
    }

    @Override
    public void removeViewAt(int idx) {

        // An out-of-range index is ignored without error. The child is read before removal because
        // afterwards the index no longer points to it.
        if (idx >= 0 && idx < getChildCount()) {
            View view = getChildAt(idx);
            super.removeViewAt(idx);

            ModeContainer container = getModeContainerBase();
            if (container != null) {
                container.removeMode(view);
            }
        }
    }

    /////////////////////////////////////////////////////////////////////////////
    //     region start TabClickListener
    @Override
    public boolean onPreTabBarItemClick(int index, String tag, View view) {
        return false;
    }

    @Override
    public void onTabBarItemClick(int index, String tag, View view) {

        if (mModeContainer != null) {
            // The tab index is passed straight through as a mode index, so tab order is expected
            // to follow the container's mode order.
            mModeContainer.onModeIndexChanged(index);
        }

    }
    //     region end TabClickListener
    /////////////////////////////////////////////////////////////////////////////

    /////////////////////////////////////////////////////////////////////////////
    //     region start BackPressListener
    @Override
    public boolean onBackPressed() {
        // Back handling is left to the ParallelModeContainer; false is returned before inflation
        // finishes and after destroy.
        if (mModeContainer != null) {
            return mModeContainer.onBackPressed();
        }
        return false;
    }
    //     region end BackPressListener
    /////////////////////////////////////////////////////////////////////////////
}
