/*
 * Wraps a symbol HTML view, either SymbolHtmlModeView or LegacySAView as an AppConfig flag decides
 * at initialization, inside a DalnoRoBase mode. onInitialize builds the view and registers this
 * mode with the symbol service's subscription manager, and onTerminate removes it again. The mode
 * hands the view a FrameLayout to fill and forwards activity changes, symbol data events, symbol
 * id changes and sub-mode actions to it. Any subscription update makes the view run onDestroy.
 */
package com.garnebex.dalnoro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.alert.SubscribeUpdateListener;
import com.garnebex.djcore.data.uiconfig.UiModeConfig;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.mode.DalnoRoBase;
import com.garnebex.djcore.mode.ModeEvent;
import com.garnebex.djmodesymbolhtml.view.old.LegacySAView;
import com.garnebex.djmodesymbolhtml.view.type.view.BaseSAView;
import com.garnebex.djmodesymbolhtml.view.type.view.SymbolHtmlModeView;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DJSymbolHTMLMode
        extends DalnoRoBase
        implements SubscribeUpdateListener {

    private static final Logger logger = LoggerFactory.getLogger(DJSymbolHTMLMode.class);
    /**
     * Key read from the mode's param XML to give the new view its calendar item id.
     */
    private static final String PARAMXML_KEY_CALENDARITEMID = "CalendarItemID";

    //==============================================================================================
    // # Public Type(s)
    //==============================================================================================

    public interface ISAOptionMenuView {
        /**
         * Menu contract for a view that offers HTML modes: it lists modes and mapping maps,
         * reports the current mode, and switches mode by key, by key and name, or to a custom mode
         * list.
         */
        List<UiModeConfig.Mode> getModeList();

        String getCurrentModeName();

        Map<String, UiModeConfig.ModeMapping> getModeMappingList();

        Map<String, UiModeConfig.ModeMapping> getItemGroupMapMappingMap();

        String getCurrentMode();

        void changeHtmlMode(final String key);

        void changeHtmlMode(String key, String name);

        void useCustomModeList(final List<UiModeConfig.Mode> modeList);
    }

    //==============================================================================================
    // # Protected Property(ies)
    //==============================================================================================
    protected BaseSAView mSymbolHtmlController;


    @Override
    protected void onInitialize() {
        super.onInitialize();

        // The flag is read once here, and only the new view receives the calendar item id; the
        // legacy view never gets one.
        if (AppConfig.mEnableNewSymbolPageHTMLMenu) {
            mSymbolHtmlController = new SymbolHtmlModeView(mHost);
            mSymbolHtmlController.setCalenderItemId(mModeData.getParamXmlValue(PARAMXML_KEY_CALENDARITEMID));
        }
        else {
            mSymbolHtmlController = new LegacySAView(mHost);
        }

        // Registration happens at initialization rather than on activation, so subscription
        // updates reach the view even while the mode is inactive, until onTerminate.
        registerEvent();
    }

    @Override
    protected void registerEvent() {
        super.registerEvent();

        mHost.SymbolSvc().getSubscriptionManager().addListener(this);
    }

    @Override
    protected void unregisterEvent() {
        // The listener is removed before the base cleanup, the reverse of the order in
        // registerEvent.
        mHost.SymbolSvc().getSubscriptionManager().removeListener(this);

        super.unregisterEvent();
    }

    @Override
    protected void onTerminate() {
        unregisterEvent();

        super.onTerminate();
    }
    //==============================================================================================
    // # Constructor(s).
    //==============================================================================================

    public DJSymbolHTMLMode(Context context) {
        super(context);

        logger.debug("DJSymbolHTMLMode()");
    }

    //==============================================================================================
    // # Interface Implementation
    //==============================================================================================

    @Override
    protected void onCreate(Context context) {
        super.onCreate(context);

        // onInitialize must have run before onCreate, since the view is used here without a null
        // check.
        mSymbolHtmlController.setContext(context);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {

        // A new FrameLayout is built and handed to the view on every call, and the view places its
        // content in it.
        FrameLayout fl = new FrameLayout(getContext());

        mSymbolHtmlController.setViewContainer(fl);

        return fl;
    }

    @Override
    protected void onActive(boolean isActiveWnd, boolean isActiveMode) {
        super.onActive(isActiveWnd, isActiveMode);

        // show runs only when window and mode are both active and hide only when both are
        // inactive; mixed states change nothing.
        if (isActiveWnd && isActiveMode) {
            mSymbolHtmlController.show();

        } else if (!isActiveWnd && !isActiveMode) {
            mSymbolHtmlController.hide();
        }
    }

    @Override
    protected void onModeViewVisible() {
        super.onModeViewVisible();
    }

    @Override
    protected Object onAction(ModeEvent action, Object obj, List<?> argv, Object sender) {
        // Only actions the base class leaves unanswered, returning null, are handled here.
        Object result = super.onAction(action, obj, argv, sender);
        if (result == null) {
            switch (action) {
                // argv must hold the sub-mode key as a String in its first element; the returned
                // result stays null.
                case ChangeToSubMode:
                    // indicate changing sub mode
                    mSymbolHtmlController.changeHtmlMode((String) argv.get(0));
                    break;

                case GetOptionMenuView:
                    // The view itself serves as the option menu view returned to the caller.
                    return mSymbolHtmlController;

                case Refresh: {
                    // Refresh only releases the new view; the legacy view is left alone and null
                    // is returned.
                    if (mSymbolHtmlController instanceof SymbolHtmlModeView) {
                        ((SymbolHtmlModeView) mSymbolHtmlController).release();
                    }
                    break;
                }
            }

        }

        return result;
    }

    //==============================================================================================
    // # Interface Implementation
    //==============================================================================================

    @Override
    public void onSymbolDataEventCallback(DataEvent evt) {
        super.onSymbolDataEventCallback(evt);

        if (AppDebug.isLogEnabled()) {
            logger.debug("onSymbolDataEventCallback, evt.mKind={}", evt.mKind);
        }

        // Only SymbolInfo events reach the view, their payload passed on unchanged.
        switch (evt.mKind) {
            case SymbolInfo:
                logger.debug("event = SymbolInfo");
                mSymbolHtmlController.onUserData(evt.mTypeObj);
                break;

            default:
                break;
        }
    }

    //==============================================================================================
    // # Overrided Method(s)
    //==============================================================================================

    @Override
    protected void onSymbolIDChange(String oldId, String newId, String name) {
        super.onSymbolIDChange(oldId, newId, name);

        logger.debug("updateSAViewWithSymbolInfo, onSymbolIDChange, symbolID={}", oldId);

        mSymbolHtmlController.setSymbolId(oldId);
    }

    //==============================================================================================
    // # Interface Implementation - SubscribeUpdateListener
    //==============================================================================================

    @Override
    public void onSyncSubscribeUpdate() {
        logger.debug("onSyncSubscribeUpdate");
        // Both subscription callbacks tear the view down the same way; the event itself is only
        // logged.
        mSymbolHtmlController.onDestroy();
    }

    @Override
    public void onSubscribeUpdate(DataEvent evt) {
        logger.debug("onSubscribeUpdate, evt.mKind={}", evt.mKind);
        mSymbolHtmlController.onDestroy();
    }

    //==============================================================================================
    // # Public Method(s)
    //==============================================================================================

    public List<UiModeConfig.Mode> getConfigModeList() {
        // Delegates to the view without a null check, so it is callable only after onInitialize
        // has built it.
        return mSymbolHtmlController.getDefaultModeList();
    }

    public void setUseGestureChangeMode(boolean enableUseGestureChangeMode) {
        // Guarded, so a call before onInitialize is ignored instead of failing.
        if (mSymbolHtmlController != null) {
            mSymbolHtmlController.setUseGestureChangeMode(enableUseGestureChangeMode);
        }
    }
}
