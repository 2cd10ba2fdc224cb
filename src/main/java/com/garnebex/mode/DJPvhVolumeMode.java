/*
 * Shows a price-volume (PVH) panel for the current symbol and decides, for each symbol, whether
 * that panel is supported. The host calls onSymbolIDChange, which swaps the held SymbolKey;
 * updateSymbolState then checks the UI config view mapping and shows or hides the mode.
 * activatePvh and releasePvhRef keep one PVH reference on the key while the mode is visible.
 * loadSymbolSupport fills two maps shared between UI and background threads under this object's
 * lock, and isSymbolAvailable answers the full-price popup from that cache.
 */
package com.garnebex.mode;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.data.uiconfig.ViewConfig;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.mode.DalnoRoBase;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.thread.TaskRunner;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.userlogger.UserLogConstants;
import com.garnebex.djcore.util.userlogger.UserLogDispatcher;
import com.garnebex.djmodesymbol.SymbolResources;
import com.garnebex.djmodesymbol.pvh.DJPVHVolumeView;
import com.garnebex.djmodesymbol.pvh.DJPvhFullPricePopupView;

import java.util.ArrayList;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DJPvhVolumeMode extends DalnoRoBase implements DJPvhFullPricePopupView.SymbolChangedListener {

    private final Logger logger = LoggerFactory.getLogger(DJPvhVolumeMode.class);

    protected DJPVHVolumeView mPVHView;
    protected View mTitleBar;
    protected View mMoreButton;
    protected UIConfig mUIConfig = null;
    /**
     * An empty string means no symbol is loaded, because clearSymbol resets it here; the equals
     * checks below rely on it never being null.
     */
    protected String mSymbolID = "";
    protected String mListID;
    protected SymbolKey mSymbolKey = null;
    protected StockDetail mSymbolInfo = null;
    protected String mSymbolChangeSrc;
    /**
     * Resolved support flag per symbol id, filled by updateSymbolState and loadSymbolSupport and
     * read by isSymbolAvailable; guarded by this object's lock.
     */
    protected HashMap<String, Boolean> mSupportSymbolMap = new HashMap<>();
    /**
     * Keys acquired for symbols whose support could not be resolved yet, held so a later retry
     * reuses them; every key left here is released in onDestroy.
     */
    protected HashMap<String, SymbolKey> mSymbolKeyMap = new HashMap<>();
    protected boolean mEnablePVH = true;
    /**
     * True while this mode holds a PVH reference on mSymbolKey, so addPvhRef and removePvhRef
     * calls stay paired one to one.
     */
    protected boolean mAddPvhRef = false;

    public DJPvhVolumeMode(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Read once; both support checks look up the view mapping through this config.
        mUIConfig = (UIConfig) AppObjectStore.get(DataTableType.UIConfig);
    }

    public DJPvhVolumeMode(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected View onCreateView(final LayoutInflater inflater, final ViewGroup viewGroup) {
        // The view is inflated only once and reused on later calls.
        if (mView == null) {
            mView = inflater.inflate(SymbolResources.LayoutRes.layout_mode_symbol_pvh_volume, viewGroup, false);
            mPVHView = (DJPVHVolumeView) mView.findViewById(SymbolResources.IdRes.id_symbol_mode_pvh_view);

            mTitleBar = mView.findViewById(SymbolResources.IdRes.id_symbol_mode_pvh_title_bar);
            mMoreButton = mView.findViewById(SymbolResources.IdRes.id_symbol_mode_pvh_title_bar_more_button);
            if(mMoreButton != null) {
                mMoreButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showFullPricePopup();
                        UserLogDispatcher.logEvent(this, UserLogConstants.PageId.PAGE_SYMBOL_PVH_MODE_BUTTON.getValue());
                    }
                });
            }

            if(mTitleBar != null) {
                mTitleBar.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showFullPricePopup();
                    }
                });
            }
        }
        return mView;
    }

    public void showFullPricePopup()
    {
        DJPvhFullPricePopupView view = new DJPvhFullPricePopupView(getContext());
        view.setSymbolInfo(mSymbolID, mListID, mSymbolChangeSrc);
        view.setSymbolChangedListener(this);
        // The popup is not shown directly; the host receives it and opens it full screen, and
        // symbol picks come back through onSymbolChanged.
        mHost.onModeWindowNotify(this, ModeAction.StartFullScreenPopupView, null, view);
    }

    @Override
    protected void onSymbolIDChange(String symbolID, String listID, String symbolSrc) {
        super.onSymbolIDChange(symbolID, listID, symbolSrc);

        logger.debug("onSymbolIDChange {} {}", symbolID, listID);

        this.mListID = listID;
        this.mSymbolChangeSrc = symbolSrc;
        // The whole source string is compared with the previous symbol id, and each
        // comma-separated id is checked off the UI thread; for "A,B,C" loadSymbolSupport runs for
        // A, B and C in turn.
        if(!DjHelper.isNullOrEmpty(symbolSrc) && !mSymbolID.equals(mSymbolChangeSrc)) {
            TaskRunner.runTask(new Runnable() {
                @Override
                public void run() {
                    String[] symbolArr = mSymbolChangeSrc.split(",");
                    for (String symbol : symbolArr) {
                        loadSymbolSupport(symbol);
                    }
                }
            });
        }

        // The list id and source are still updated above even when the symbol is unchanged.
        if(mSymbolID.equals(symbolID)) {
            return;
        }

        // The PVH reference must be dropped before clearSymbol releases and nulls the key, or
        // removePvhRef could no longer be called on it.
        releasePvhRef();
        clearSymbol();

        this.mSymbolID = symbolID;
        mSymbolKey = mHost.SymbolSvc().acquireSymbolKey(mSymbolID);
        // With no key the mode keeps its previous visibility and no PVH data is requested.
        if (mSymbolKey == null) {
            return;
        }

        updateSymbolState();
    }

    protected void clearSymbol() {
        if (mSymbolKey != null) {
            mHost.SymbolSvc().releaseSymbolKey(mSymbolKey);
            mSymbolKey = null;
        }
        mSymbolInfo = null;
        mSymbolID = "";

        if (mPVHView != null) {
            // The key is null here, so the panel is detached from the old symbol.
            mPVHView.setSymbolKey(mSymbolKey);
        }
    }

    public void updateSymbolState() {
        if (mSymbolKey == null)
            return;
        mSymbolKey.refresh();
        mSymbolInfo = mSymbolKey.getSymbolInfo();
        // Starts hidden and disabled; only a mapping that lists value 5 turns it back on. For
        // views [1,5,3] the mode becomes visible, for [1,3] it stays gone.
        mEnablePVH = false;
        setVisibility(View.GONE);
        if(mSymbolInfo != null) {
            if (mSymbolInfo.hasMarketType()) { // check if symbol has PVH view
                ViewConfig.ViewMappingItem vmi = mUIConfig.getSymbolSummaryViewMapping(mSymbolInfo.getMarketType().getVersionCode(), mSymbolInfo.getMarket().getKey(), mSymbolInfo.getSubSymbolType());
                if (vmi != null && vmi.views != null && vmi.views.length > 0) {
                    for (int i = 0; i < vmi.views.length; i++) {
                        if (vmi.views[i] == 5) { // show PVH view
                            setVisibility(View.VISIBLE);
                            mEnablePVH = true;
                        }
                    }
                }

                // Only symbols with a market type are cached; otherwise onVisible retries later.
                synchronized (this) {
                    mSupportSymbolMap.put(mSymbolID, mEnablePVH);
                }
            }
        }
        if (mEnablePVH) {
            mPVHView.setSymbolKey(mSymbolKey);
        }
        // An inactive mode skips the reference here; onVisible adds it later.
        if (isModeActive()) {
            activatePvh();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearSymbol();
        synchronized (this) {
            // Keys parked by loadSymbolSupport were never handed back, so they are released here
            // before both caches are emptied.
            if(mSymbolKeyMap != null) {
                for (SymbolKey key : mSymbolKeyMap.values()) {
                    mHost.SymbolSvc().releaseSymbolKey(key);
                }
                mSymbolKeyMap.clear();
            }
            if(mSupportSymbolMap != null) {
                mSupportSymbolMap.clear();
            }
        }
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // Retries the support check for a symbol whose info had arrived without a market type.
        if (mSymbolInfo != null && !mSymbolInfo.hasMarketType()) {
            updateSymbolState();
        }
        activatePvh();
    }

    @Override
    protected void onInVisible() {
        super.onInVisible();
        // Dropping the reference while hidden lets the key stop PVH data; onVisible adds it again.
        releasePvhRef();
    }

    @Override
    public void onDataEvent(DataEvent d) {
        // Events are ignored while the mode is inactive or has no symbol.
        if(!isModeActive())
            return;
        if (mSymbolKey == null)
            return;

        switch (d.mKind) {
            case Quote:
            case PVH:
            case SunRise:
                // These events carry the symbol id as a string; only ones matching the current key
                // redraw the panel.
                if (!mSymbolKey.matches((String) d.mTypeObj))
                    return;
                refreshPVHView();
                break;
            case SymbolInfo:
                // The pair's first element is a comma-separated list of ids whose info changed;
                // the current symbol is re-evaluated if it is among them.
                if(d.mTypeObj != null && d.mTypeObj instanceof Pair2 && !DjHelper.isNullOrEmpty(mSymbolID)) {
                    final String[] symbolArr = ((String)((Pair2) d.mTypeObj).first).split(",");
                    for(String symbol : symbolArr){
                        if( mSymbolID.equals(symbol)){
                            updateSymbolState();
                            break;
                        }
                    }

                    // Pending symbols are retried on a background task only when some keys are
                    // still parked; already cached ids return at once inside loadSymbolSupport.
                    if(symbolArr.length > 0 && !mSymbolKeyMap.isEmpty()) {
                        TaskRunner.runTask(new Runnable() {
                            @Override
                            public void run() {
                                for (String symbol : symbolArr) {
                                    loadSymbolSupport(symbol);
                                }
                            }
                        });
                    }
                }
                break;
            default:
                break;
        }
    }

    private void refreshPVHView() {
        if (isModeActive()) {
            mPVHView.setSymbolKey(mSymbolKey);
        }
    }

    private void activatePvh() {
        // Nothing is requested when the current symbol has no PVH support.
        if (mSymbolKey == null || !mEnablePVH) {
            return;
        }

        if(!mAddPvhRef && mSymbolKey != null) {
            mSymbolKey.addPvhRef();
            mAddPvhRef = true;
            // The refresh follows the new reference so the key starts fetching PVH data.
            mSymbolKey.refresh();
        }

        // The panel is redrawn only while it has no volume fields yet; later updates come from
        // onDataEvent.
        if (!mPVHView.hasVolumeFields()) {
            refreshPVHView();
        }
    }

    private void releasePvhRef() {
        if(mAddPvhRef && mSymbolKey != null) {
            mSymbolKey.removePvhRef();
            mAddPvhRef = false;
        }
    }

    /**
     * Decides PVH support for one symbol and caches the result. A symbol that is not suspended is
     * cached as false. A halted one is cached from the view mapping. Any other suspended state
     * keeps its key in mSymbolKeyMap to retry later. If symbol info is null, nothing is cached and
     * the key is also kept in mSymbolKeyMap.
     */
    protected synchronized void loadSymbolSupport(String symbolId){
        SymbolKey _key = null;
        // Ids already cached are never looked up again, so a cached result is final until
        // onDestroy clears the map.
        if (!mSupportSymbolMap.containsKey(symbolId)) {
            if (mSymbolKeyMap.containsKey(symbolId)) {
                _key = mSymbolKeyMap.get(symbolId);
            } else {
                _key = mHost.SymbolSvc().acquireSymbolKey(symbolId);
            }
            if (_key == null) {
                return;
            }
            _key.refresh();
            final StockDetail di = _key.getSymbolInfo();
            if(di != null) {
                if (!di.isValid()) {
                    mSupportSymbolMap.put(symbolId, false);
                    mHost.SymbolSvc().releaseSymbolKey(_key);
                    mSymbolKeyMap.remove(symbolId);
                } else if (di.hasMarketType()) { // check if halted symbol has PVH view
                    boolean _enablePVH = false;
                    ViewConfig.ViewMappingItem vmi = mUIConfig.getSymbolSummaryViewMapping(di.getMarketType().getVersionCode(), di.getMarket().getKey(), di.getSubSymbolType());
                    if (vmi != null && vmi.views != null && vmi.views.length > 0) {
                        for (int i = 0; i < vmi.views.length; i++) {
                            if (vmi.views[i] == 5) { // show PVH view
                                _enablePVH = true;
                                break;
                            }
                        }
                    }
                    mSupportSymbolMap.put(symbolId, _enablePVH);
                    // The key is released and dropped from the parked keys once the result is
                    // known.
                    mHost.SymbolSvc().releaseSymbolKey(_key); // remove from mSymbolKeyMap
                    mSymbolKeyMap.remove(symbolId);
                } else { // keep the key until its state is known
                    mSymbolKeyMap.put(symbolId, _key);
                }
            } else {
                mSymbolKeyMap.put(symbolId, _key);
            }
        }
    }

    @Override
    public void onSymbolChanged(String output) {
        if(!DjHelper.isNullOrEmpty(output) && !mSymbolID.equals(output)) {
            // Host payload order is new symbol id, list id, then symbol source, the same three
            // values onSymbolIDChange later receives.
            ArrayList _input = new ArrayList();
            _input.add(output);
            _input.add(mListID);
            _input.add(mSymbolChangeSrc);
            mHost.onModeWindowNotify(this, ModeAction.ChangeSymbolID, _input, null);
        }
    }

    @Override
    public synchronized boolean isSymbolAvailable(String symbolId){
        if(mSupportSymbolMap.containsKey(symbolId)){
            return mSupportSymbolMap.get(symbolId);
        } else {
            loadSymbolSupport(symbolId);
            if(mSupportSymbolMap.containsKey(symbolId)) {
                return mSupportSymbolMap.get(symbolId);
            } else {
                // An unresolved symbol, such as one whose info is still null, reports false until
                // a later call resolves it.
                return false;
            }
        }
    }
}
