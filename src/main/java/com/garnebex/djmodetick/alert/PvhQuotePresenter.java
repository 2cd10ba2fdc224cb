/*
 * Presents the PVH view for one symbol and keeps a PVH reference on the symbol key only while the
 * view is visible. Becoming visible adds the reference, requests PVH data and gives the key to the
 * view; becoming hidden drops pending default messages and the reference. Matching quote, PVH and
 * SunRise events, quote table updates and handler messages all pass the key to the view again.
 * release creates the view, and tearDown drops the reference, the key and the handler.
 */
package com.garnebex.djmodetick.alert;

import android.content.Context;
import android.os.Message;
import android.view.View;

import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.data.quote.QuoteValue;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.mode.MessageHandler;
import com.garnebex.djmodetick.view.pvh.PvhTickView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Presenter of the PVH (price volume) view of one symbol.
 */
public class PvhQuotePresenter extends SymbolModeBase {
    private static final Logger logger = LoggerFactory.getLogger(PvhQuotePresenter.class);
    protected PvhTickView mPVHView;
    /**
     * Tracks whether this presenter holds a PVH reference, so addPvhRef and removePvhRef stay
     * paired however often visibility changes.
     */
    boolean mAddPvhRef = false;
    private boolean mShowtitle = true;

    public PvhQuotePresenter(Context context, SymbolKey symbolKey, UIConfig
            uiConfig, boolean showtitle) {
        super(context, symbolKey, uiConfig);
        mShowtitle = showtitle;
        // processMessage acts only on messages whose what equals mMessageID.
        mHandler = new MessageHandler(this, mMessageID);
    }

    @Override
    public void release() {
        // Each call replaces the view with a new one, and getView returns null until the first
        // call.
        createView();
    }

    private void createView() {
        mPVHView = new PvhTickView(mContext, mShowtitle);
    }

    @Override
    public View getView() {
        return mPVHView;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
        if (isVisible) {
            showPvh();
        } else {
            hidePvh();
        }
    }

    @Override
    public void tearDown() {
        // The reference is dropped before the key is cleared, because unregisterPvhRef does
        // nothing once mSymbolKey is null.
        unregisterPvhRef();
        mSymbolKey = null;
        if (mHandler != null) {
            mHandler.clearHandler();
            // After this mHandler is null, so a later hidePvh skips it.
            mHandler = null;
        }
    }

    private void registerPvhRef() {
        if (mAddPvhRef == false && mSymbolKey != null) {
            mSymbolKey.addPvhRef();
            mAddPvhRef = true;
            mSymbolKey.requestPvh(mSymbolKey.getPvhData());
        }
    }

    private void unregisterPvhRef() {
        if (mAddPvhRef == true && mSymbolKey != null) {
            mSymbolKey.removePvhRef();
            mAddPvhRef = false;
        }
    }

    /**
     * The view must already exist (see release). The key is passed with a null event kind, and a
     * progress indicator is shown only if the view has no values yet.
     */
    private void showPvh() {
        if (mSymbolKey != null) {
            registerPvhRef();
            mPVHView.setSymbolKey(mSymbolKey, null);

            if (!mPVHView.hasAnyValue()) {
                mPVHView.showRefreshProgress(true);
            }
        }
    }


    private void hidePvh() {
        if (mHandler != null) {
            mHandler.removeDefaultMessages();
        }
        unregisterPvhRef();
    }


    @Override
    public void onDataUpdate(SymbolKey iSymbolKey, Object eventObj) {
        // Hidden presenters ignore events. Quote, PVH and SunRise are handled alike, each only
        // when the event's symbol string matches the key; other kinds are ignored.
        if (!isVisible()) {
            return;
        }

        if (mSymbolKey == null) {
            return;
        }

        DataEvent event = (DataEvent) eventObj;
        switch (event.mKind) {
            case Quote: {
                if (!mSymbolKey.matchesSymbol((String) event.mTypeObj)) {
                    return;
                }
                updatePvh(event.mKind);
                break;
            }
            case PVH: {
                if (!mSymbolKey.matchesSymbol((String) event.mTypeObj)) {
                    return;
                }
                updatePvh(event.mKind);
                break;
            }
            case SunRise: {
                if (!mSymbolKey.matchesSymbol((String) event.mTypeObj)) {
                    return;
                }
                updatePvh(event.mKind);
                break;
            }
        }
    }

    @Override
    public void onQuoteTableUpdate(String symbolID, SettleState state, com.garnebex.djcore.data.quote.QuoteValue[]
            valueList, Field[] fieldList) {
        // Visibility is not checked here, because updatePvh returns early when the presenter is
        // hidden.
        if (mSymbolKey == null) {
            return;
        }
        if (mSymbolKey.matchesSymbol(symbolID)) {
            updatePvh(DataEvent.DataEventKind.Quote);
        }
    }

    private void updatePvh(DataEvent.DataEventKind kind) {
        if (isVisible()) {
            logger.debug("onPVHDataUpdate {}", mSymbolKey.getStockDetail().getDisplayName());
            mPVHView.setSymbolKey(mSymbolKey, kind);
        }
    }


    @Override
    protected boolean processMessage(Message msg) {
        // msg.obj must be a DataEvent.DataEventKind. Other message ids return false so they can be
        // handled elsewhere.
        if (msg.what == mMessageID) {
            updatePvh((DataEvent.DataEventKind) msg.obj);
        } else {
            return false;
        }
        return true;
    }

}
