/*
 * Embeds an alert monitor page in a symbol mode and ties it to the mode's lifecycle. init builds
 * the controller in symbol state, so it must run before onCreateView, which simply returns the
 * controller's view. Becoming visible resumes the controller and becoming invisible pauses it.
 * Symbol changes update its filter, and terminate stops monitoring and drops the reference.
 */
package com.garnebex.djcoreapp.mode.symbol.alert;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnebex.djcore.mode.DalnoRoBase;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcoreapp.controller.alert.monitor.AlertMonitorController;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DaqSymbolAlertConditionMode extends DalnoRoBase {

    private static final Logger logger = LoggerFactory.getLogger(DaqSymbolAlertConditionMode.class);

    /**
     * Created in init and cleared in onTerminate, so its value is null before init and after
     * terminate.
     */
    private AlertMonitorController mAlertMonitorPage;

    public DaqSymbolAlertConditionMode(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DaqSymbolAlertConditionMode(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSymbolIDChange(String oldSymbolId, String newSymbolId, String updateName) {
        logger.debug("KgiSymbolAlertConditionMode onSymbolIDChange");
        super.onSymbolIDChange(oldSymbolId, newSymbolId, updateName);

        // The base class handles the change first. The null check skips the filter update when
        // init has not run yet or terminate has already cleared the page.
        if (mAlertMonitorPage != null) {
            mAlertMonitorPage.applySymbolFilter(oldSymbolId);
            logger.debug("KgiSymbolAlertConditionMode setFilterSymbolId");
        }
    }

    @Override
    public void init(ModeHost host) {
        super.init(host);
        logger.debug("KgiSymbolAlertConditionMode init");

        // An anonymous subclass with no overrides, so it behaves exactly like
        // AlertMonitorController.
        mAlertMonitorPage = new AlertMonitorController(getContext(), mHost) {

        };
        // Symbol state is switched on right after construction, before any view is created from
        // the controller.
        mAlertMonitorPage.setSymbolState(true);

    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        logger.debug("KgiSymbolAlertConditionMode onCreateView");
        return mAlertMonitorPage.getView();
    }

    @Override
    protected void onActive(boolean isVisiable, boolean isFromCreate) {
        super.onActive(isVisiable, isFromCreate);
        if (isVisiable && isFromCreate) {
            logger.debug("KgiSymbolAlertConditionMode onActive");
        }
    }

    @Override
    protected void onVisible() {
        logger.debug("KgiSymbolAlertConditionMode Visible");
        super.onVisible();
        // Resuming comes after the base class's visibility handling, and onInVisible mirrors this
        // by pausing after it.
        mAlertMonitorPage.onResume();
    }

    @Override
    protected void onInVisible() {
        logger.debug("KgiSymbolAlertConditionMode InVisible");
        super.onInVisible();
        mAlertMonitorPage.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onTerminate() {
        super.onTerminate();
        // Monitoring is stopped before the reference is dropped. Once the field is null, later
        // symbol changes skip the filter update.
        if (mAlertMonitorPage != null) {
            mAlertMonitorPage.stopMonitor();
            mAlertMonitorPage = null;
        }
    }
}
