/*
 * Presents a SymbolTickMode controller as a mode page. onInitialize builds the controller from the
 * host and registers events, and onCreate hands it the context and mode data. onCreateView gives
 * it a full-size FrameLayout to draw into, and onActive shows or hides it. Data events, symbol
 * changes, animation notices and sub-mode switches are passed straight to the controller. Most
 * callbacks use mSymbolTickModeController without a null check, so onInitialize has to run before
 * onCreate, onCreateView and the event callbacks. mStarted pairs each show with one hide, and
 * mSubModeName keeps the sub-mode the controller was on when last shown or hidden.
 */
package com.garnebex.dalnoro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garnebex.djcore.data.uiconfig.ViewType;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.mode.DalnoRoBase;
import com.garnebex.djcore.mode.ModeEvent;
import com.garnebex.djmodetick.SymbolTickMode;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DJTickMode extends DalnoRoBase {

    private static final Logger logger = LoggerFactory.getLogger(DJTickMode.class);

    protected FrameLayout mLayout = null;
    /**
     * True between the show in onActive and the matching hide, so repeated activations never call
     * show or hide twice in a row.
     */
    protected boolean mStarted = false;
    /**
     * Sub-mode last read from or sent to the controller; onUIReset clears it to empty.
     */
    protected String mSubModeName = "";
    public interface IOptionMenuView {
        void changeSubMode(String name);
        String getCurrentSubMode();
        String getCurrentSubModeName();
        List<ViewType> getSubModeList();
    }
    public SymbolTickMode mSymbolTickModeController;

    public DJTickMode(Context ctx) {
        super(ctx);
    }

    @Override
    protected void onInitialize() {
        super.onInitialize();
        mSymbolTickModeController = new SymbolTickMode(mHost);
        registerEvent();
    }

    @Override
    protected void onTerminate() {
        // The controller is hidden before events are unregistered and before the base class tears
        // down.
        mSymbolTickModeController.hide();
        unregisterEvent();
        super.onTerminate();
    }

    @Override
    public void onCreate(Context ctx) {
        super.onCreate(ctx);
        mSymbolTickModeController.setContext(ctx);
        mSymbolTickModeController.setModeData(mModeData);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // The FrameLayout is built once and reused, so every later call hands the same container
        // to the controller.
        if (mLayout == null) {
            mLayout = new FrameLayout(mContext);
            mLayout.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            ));
        }
        mSymbolTickModeController.setViewContainer(mLayout);
        return mLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected Object onAction(ModeEvent name, Object sender, List<?> paramList, Object arg) {
        // The base class gets the first chance; only when it returns null are the events below
        // handled here.
        Object retval = super.onAction(name, sender, paramList, arg);
        if (retval == null) {
            switch (name) {
                case GetOptionMenuView:
                    // The controller itself serves as the option menu view for the host.
                    return mSymbolTickModeController;
                case ChangeToSubMode:
                    // The first parameter carries the sub-mode name and must be a String.
                    mSubModeName = (String)paramList.get(0);
                    // The user object is handed over (or held until its helper is registered)
                    // before the switch, so the new sub-mode starts with it in place.
                    mSymbolTickModeController.setModeUserObject(mSubModeName, arg);
                    mSymbolTickModeController.changeSubMode(mSubModeName);
                    break;
                case AnimationStart:
                    // arg must be a Boolean here, and the same holds for AnimationEnd.
                    mSymbolTickModeController.onAnimationStart((Boolean)arg);
                    break;
                case AnimationEnd:
                    mSymbolTickModeController.onAnimationEnd((Boolean) arg);
                    break;
                default:
                    retval = null;
                    break;
            }
        }
        return retval;
    }

    @Override
    protected void onUIReset() {
        super.onUIReset();
        mSubModeName = "";
    }

    @Override
    public void onDataEvent(DataEvent de) {
        mSymbolTickModeController.onDataEvent(de);
    }

    @Override
    protected void onActive(boolean bInactive, boolean bModeView) {
        super.onActive(bInactive, bModeView);
        Context ctx = getContext();
        // Without a context nothing is shown or hidden.
        if (ctx == null) {
            return;
        }

        // Both flags true means the mode view is becoming active: quotes are resumed and, if not
        // already started, the controller is shown. Both flags false hides it and keeps its
        // sub-mode. Mixed values change nothing here.
        if (bInactive && bModeView) {
            mHost.QuoteSvc().setPaused(false);
            if (mStarted == false) {
                // The controller's own current sub-mode is set as its default, so show starts
                // where the controller already is.
                mSubModeName = mSymbolTickModeController.getCurrentSubMode();
                mSymbolTickModeController.setDefaultSubMode(mSubModeName);
                mSymbolTickModeController.show();
                mStarted = true;
            }
        }
        else if (bInactive == false && bModeView == false) {
            if (mStarted == true) {
                mSubModeName = mSymbolTickModeController.getCurrentSubMode();
                mSymbolTickModeController.hide();
                mStarted = false;
            }
        }
    }

    @Override
    protected void onModeViewVisible() {
        super.onModeViewVisible();
    }

    @Override
    protected void onSymbolIDChange(String symbolID, String oldSymbol, String symbolName) {
        super.onSymbolIDChange(symbolID, oldSymbol, symbolName);
        mSymbolTickModeController.setSymbol(symbolID, oldSymbol, symbolName);
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed only while the controller reports a busy helper; otherwise the host
        // handles it.
        return mSymbolTickModeController.checkHelperBusy();
    }

    public void setUseSymbolViewPagerGesture(boolean yesno) {
        // The null check lets this run before onInitialize has built the controller.
        if (mSymbolTickModeController != null) {
            mSymbolTickModeController.setUseSymbolViewPagerGesture(yesno);
        }
    }

}
