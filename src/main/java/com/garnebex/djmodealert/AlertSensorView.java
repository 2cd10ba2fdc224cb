/*
 * Stacks one SensorAlertView per push message type, keyed by type name, plus a separate search
 * view, and keeps exactly one of them visible according to search mode and the selected type. A
 * sidebar list backed by AlertSidebarAdapter picks the type: in normal mode it switches the shown
 * list, in search mode it only retypes the search view. Everything is built by setIModeHost, so it
 * must be called before the other methods. The lifecycle, exit and connection callbacks are fanned
 * out to each list view, and to the search view where search mode applies.
 */
package com.garnebex.djmodealert;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.garnebex.djcore.base.callbacks.ExitCallbacks;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.data.pushmsg.model.PushMsgRegistry;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcoretrade.spot.connection.SpotConnectionManager;
import com.garnebex.djcoretrade.net.endpoint.ConnectionInfo;

import java.util.HashMap;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 警示記錄的外殼視圖, 依推播類型切換各列表, 並提供 sidebar 與搜尋模式。
 * 呼叫 {@link #setIModeHost(ModeHost)} 後才建立內容。
 */
public class AlertSensorView extends FrameLayout implements
        ExitCallbacks.ExitListener,
        SensorAlertView.CloseSearchListener,
        AlertSidebarAdapter.OnAddClickListener {
    private static final Logger logger = LoggerFactory.getLogger(AlertSensorView.class);

    protected ModeHost mIModeHost = null;
    protected boolean mSearchMode = false;
    /**
     * updateSelection looks up the list by mPushMsgType's name, so the selected type must have an
     * entry here.
     */
    protected HashMap<String, SensorAlertView> mListViewMap = new HashMap<>();
    protected SensorAlertView mListViewSearchMode = null;
    protected ListView mSidebarListView = null;
    protected View mSidebarView = null;
    protected AlertSidebarAdapter mAlertSensorTypeAdapter = null;
    /**
     * Normal mode and search mode keep separate selections, so closing a search shows the type
     * that was selected before it.
     */
    protected PushMsgType mPushMsgType = PushMsgType.SC_ALL;
    protected PushMsgType mSearchModePushMsgType = PushMsgType.SC_ALL;
    /**
     * Set by initSidebar before any list view is created, and each new view copies it.
     */
    protected boolean mIsSideBarVisible = false;

    public AlertSensorView(Context context) {
        super(context);
    }

    /**
     * initSidebar runs first because it sets mIsSideBarVisible, which addListView reads, and
     * creates the sidebar adapter updateSelection needs; it also reads mIModeHost, so the host
     * must already be set.
     */
    protected void setupViews() {
        // 初始化 sidebar
        initSidebar();
        // All
        addListView(PushMsgType.SC_ALL, true);

        // Dynamic
        Set<String> availableTypeSet = PushMsgRegistry.getInstance().getVisibleTypes();
        for (String type : availableTypeSet) {
            addListView(PushMsgType.fromValue(type), false);
        }

        // With exactly one visible type, that type replaces SC_ALL as the starting selection in
        // both modes, so the single dynamic list is shown instead of the all-types list.
        if (availableTypeSet.size() == 1) {
            mPushMsgType = PushMsgType.fromValue(availableTypeSet.iterator().next());
            mSearchModePushMsgType = mPushMsgType;
        }

        // 搜尋用 SensorAlertView
        mListViewSearchMode = new SensorAlertView(getContext(), false, PushMsgType.SC_ALL);
        mListViewSearchMode.setHost(mIModeHost);
        mListViewSearchMode.setSidebarVisible(mIsSideBarVisible);
        addView(mListViewSearchMode.getRootView());
        mListViewSearchMode.setRootVisibility(INVISIBLE);
        mListViewSearchMode.setCloseSearchListener(this);

        ExitCallbacks.addListener(this);
    }

    // 根據 PushMsgType 創建 listview
    protected void addListView(PushMsgType pushMsgType, boolean showAlertEnableSetting) {
        SensorAlertView alertSensorView = new SensorAlertView(getContext(), showAlertEnableSetting, pushMsgType);
        // Only the SC_Alert and SC_ALL lists are enabled explicitly; other types keep the view's
        // default.
        if (pushMsgType == PushMsgType.SC_Alert || pushMsgType == PushMsgType.SC_ALL) {
            alertSensorView.setEnabled(true);
        }
        mListViewMap.put(pushMsgType.getName(), alertSensorView);
        alertSensorView.setSidebarVisible(mIsSideBarVisible);
        alertSensorView.setHost(mIModeHost);
        // Each list starts invisible; updateSelection reveals the selected one.
        alertSensorView.setRootVisibility(INVISIBLE);
        addView(alertSensorView.getRootView());
    }

    public void setIModeHost(ModeHost hostModel) {
        mIModeHost = hostModel;
        setupViews();
    }

    /**
     * Selecting the current type again does nothing; otherwise every list is hidden before
     * updateSelection shows the new one.
     */
    public void setPushTypeMode(PushMsgType pushMsgType) {
        if (mPushMsgType != pushMsgType) {
            mPushMsgType = pushMsgType;
            for (SensorAlertView sav : mListViewMap.values()) {
                sav.setRootVisibility(INVISIBLE);
            }
            updateSelection();
        }
    }

    /**
     * The sidebar position from indexOfType drives both the list scroll and the adapter's
     * highlight, so both stay in step with the shown view.
     */
    protected void updateSelection(){
         if (mSearchMode) {
             mListViewSearchMode.setRootVisibility(VISIBLE);
             for(SensorAlertView sav : mListViewMap.values()){
                 sav.setRootVisibility(INVISIBLE);
             }
             int pos = mAlertSensorTypeAdapter.indexOfType(mSearchModePushMsgType);
             mSidebarListView.setSelection(pos);
             mAlertSensorTypeAdapter.setSelectPosition(pos);
         }else {
             mListViewSearchMode.setRootVisibility(INVISIBLE);
             mListViewMap.get(mPushMsgType.getName()).setRootVisibility(VISIBLE);
             int pos = mAlertSensorTypeAdapter.indexOfType(mPushMsgType);
             mSidebarListView.setSelection(pos);
             mAlertSensorTypeAdapter.setSelectPosition(pos);
         }
    }

    /**
     * Afterwards mListViewSearchMode is null, so the methods that use it should not be called on
     * this view again.
     */
    public void destroy() {
        for (SensorAlertView sav : mListViewMap.values()) {
            sav.hideDetail();
        }

        mListViewSearchMode.hideDetail();
        mListViewSearchMode = null;

        if (mSidebarListView != null) {
            mSidebarListView.setOnItemSelectedListener(null);
        }

        removeAllViews();

        ExitCallbacks.removeListener(this);
    }

    /**
     * Visibility is reapplied before clearing the lists, and the sidebar view is handed to the
     * host only when there are enough sidebar entries to show it.
     */
    public void onResume() {
        updateSelection();
        if (mSearchMode) {
            mListViewSearchMode.clear();
        }
        for (SensorAlertView sav : mListViewMap.values()) {
            sav.clear();
        }
        if (mIsSideBarVisible) {
            mIModeHost.onModeWindowNotify(this, ModeAction.ChangeSideBar, null, mSidebarView);
        }
    }

    /**
     * The search view is included only while search mode is on; the type lists always are.
     */
    public void onPause() {
        if (mSearchMode) {
            mListViewSearchMode.showDetail();
        }
        for (SensorAlertView sav : mListViewMap.values()) {
            sav.showDetail();
        }
    }

    public void startSearch(String keywordSymbol, String startSearchMsg) {
        mListViewSearchMode.setSymbolAndKeyword(keywordSymbol, startSearchMsg);
        // A new search always starts on SC_ALL whatever type was chosen before, and the sidebar
        // highlights it.
        mSearchModePushMsgType = PushMsgType.SC_ALL;
        mListViewSearchMode.setPushMsgType(PushMsgType.SC_ALL);
        mListViewSearchMode.setRootVisibility(VISIBLE);
        mListViewSearchMode.clear();
        // Set before updateSelection so it takes the search branch and hides every type list.
        mSearchMode = true;
        updateSelection();
    }

    @Override
    public void onCloseSearch(SensorAlertView search) {
        // Cleared first so updateSelection shows the list for mPushMsgType, which the search never
        // changed.
        mSearchMode = false;
        mListViewSearchMode.setRootVisibility(INVISIBLE);
        mListViewSearchMode.showDetail(); // 要重新show出來
        updateSelection();
    }

    public void onStop() {
        if (mSearchMode) {
            mListViewSearchMode.scrollToTop();
        }
        for (SensorAlertView sav : mListViewMap.values()) {
            sav.scrollToTop();
        }
    }

    /**
     * Both the sidebar item click and the add click send this action to close the sidebar.
     */
    protected void notifySideBar() {
        mIModeHost.onModeWindowNotify(this, ModeAction.SideBar, null, null);
    }

    protected void initSidebar() {
        // Inflated without a parent and not added to this layout; the host receives it through
        // ChangeSideBar in onResume.
        mSidebarView = LayoutInflater.from(getContext()).inflate(R.layout.layout_alert_sidebar, null);
        mSidebarListView = mSidebarView.findViewById(R.id.id_alert_sidebar_list_view);
        mSidebarListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // close sidebar
                notifySideBar();

                mAlertSensorTypeAdapter.setSelectPosition(position);

                PushMsgType selectType = mAlertSensorTypeAdapter.getType(position);

                // In search mode the click only retypes the search view and leaves the normal
                // selection untouched.
                if (mSearchMode) {
                    mSearchModePushMsgType = selectType;
                    mListViewSearchMode.setPushMsgType(selectType);
                } else {
                    setPushTypeMode(selectType);
                }
            }
        });
        mAlertSensorTypeAdapter = new AlertSidebarAdapter(getContext(), mIModeHost.BundleManager(), this);
        mSidebarListView.setAdapter(mAlertSensorTypeAdapter);
        // The sidebar is shown only with more than two entries, so a count of two keeps it hidden.
        mIsSideBarVisible = (mAlertSensorTypeAdapter.getCount() > 2);
    }

    @Override
    public void onAddClick(PushMsgType enable) {
        logger.debug("onAlertSensorTypeAdapterAddIconClicked {}", enable);
        // close sidebar
        notifySideBar();

        mIModeHost.onModeWindowNotify(this, ModeAction.SC_AlertConditionSettingView, null, null);
    }

    @Override
    public void onExit() {
        for (SensorAlertView sav : mListViewMap.values()) {
            sav.notifyAdapterChanged();
        }
    }

    /**
     * Connection changes reach every type list, and the search view only while search mode is on.
     */
    public void onUpdate(Object parent, String message, SpotConnectionManager.SpotStatus state, ConnectionInfo connectionInfo) {
        for (SensorAlertView alertSensorView : mListViewMap.values()) {
            alertSensorView.onConnectionStateChanged(parent, message, state, connectionInfo);
        }
        if(mSearchMode){
            mListViewSearchMode.onConnectionStateChanged(parent, message, state, connectionInfo);
        }
    }
}
