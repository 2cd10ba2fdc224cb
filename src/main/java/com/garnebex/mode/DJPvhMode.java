/*
 * Shows a DJPVHView for one symbol inside a mode, with an optional title bar. XML attributes set
 * display flags at construction, and these are pushed into the child views once the layout is
 * inflated. loadSymbol drops the previous symbol key and PVH reference, requests a new key, and
 * shows the mode only when the UI config's view mapping for the symbol's market lists view 5. A
 * PVH reference is held while the mode is visible and dropped when it goes invisible or the symbol
 * changes; mAddPvhRef keeps each add paired with one remove. Data events for the current symbol
 * refresh the view, and symbol-info events naming it reload it.
 */
package com.garnebex.mode;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.data.uiconfig.ViewConfig;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.mode.DalnoRoBase;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.symbol.SymbolId;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoreview.widget.text.AutoFitTextView;
import com.garnebex.djmodesymbol.R;
import com.garnebex.djmodesymbol.pvh.DJPVHView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DJPvhMode extends DalnoRoBase {
    private final Logger logger = LoggerFactory.getLogger(DJPvhMode.class);

    protected DJPVHView mPVHView;
    protected View mMoreButton;

    protected View mTitleBar;
    protected AutoFitTextView mTitle;

    protected UIConfig mUIConfig = null;
    protected String mSymbolID = "";
    protected SymbolKey mSymbolKey = null;
    protected StockDetail mSymbolInfo = null;
    /**
     * Reset to false on every load and set true only when the mapping lists view 5; it gates both
     * startPvhUpdate and handing the key to the view.
     */
    protected boolean mEnablePVH = true;
    /**
     * True between addPvhRef and removePvhRef, so the key never gets a second add or a remove
     * without an add.
     */
    protected boolean mAddPvhRef = false;
    protected boolean mShowTitleBar = false;
    protected boolean mShowHeader = true;
    protected boolean mShowBestPriceOnly = false;
    protected boolean mReplaceHeaderTimeToModeName = false;


    public DJPvhMode(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public DJPvhMode(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);

        TypedArray array = context.obtainStyledAttributes(attr, R.styleable.DJPvhMode);
        mShowTitleBar = array.getBoolean(R.styleable.DJPvhMode_showTitleBar, false);
        mShowHeader = array.getBoolean(R.styleable.DJPvhMode_showHeader, true);
        mShowBestPriceOnly = array.getBoolean(R.styleable.DJPvhMode_showBestPriceOnly, false);
        // The default is the field's initial value, false.
        mReplaceHeaderTimeToModeName = array.getBoolean(R.styleable.DJPvhMode_replaceHeaderTimeToPvhName, mReplaceHeaderTimeToModeName);

        // A TypedArray must be recycled once its values have been read.
        array.recycle();
        // Read once here; loadSymbol dereferences it for the view mapping.
        mUIConfig = (UIConfig) AppObjectStore.get(DataTableType.UIConfig);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup parent) {
        // The layout is inflated only once; later calls return the same view.
        if (mView == null) {
            mView = inflater.inflate(R.layout.layout_mode_symbol_pvh, parent, false);

            mPVHView = (DJPVHView) mView.findViewById(R.id.id_symbol_mode_pvh_view);
            mTitleBar = mView.findViewById(R.id.id_symbol_mode_pvh_title_bar);
            mTitle = (AutoFitTextView) mView.findViewById(R.id.id_symbol_mode_pvh_title_bar_text);
            // The flags read in the constructor are applied here, because the child views do not
            // exist until inflation.
            setShowTitleBar(mShowTitleBar);
            mPVHView.setShowHeader(mShowHeader);
            mPVHView.setShowBestPriceOnly(mShowBestPriceOnly);
            mPVHView.setReplaceHeaderTimeToModeName(mReplaceHeaderTimeToModeName);
            mMoreButton = mView.findViewById(R.id.id_symbol_mode_pvh_title_bar_more_button);
            // The layout may leave out the more button, so the listener is attached only when it
            // is found.
            if (mMoreButton != null) {
                mMoreButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMoreClick();
                    }
                });
            }
        }

        return mView;
    }


    /**
     * Does nothing in this class; the more button's listener calls it.
     */
    public void onMoreClick() {

    }

    public void setShowBestPriceOnly(boolean enable) {
        mShowBestPriceOnly = enable;
    }

    public void setShowTitleBar(boolean enable) {
        mShowTitleBar = enable;
        // Before inflation this only stores the flag, and onCreateView applies it later.
        if (mTitleBar != null && mPVHView != null) {
            if (enable) {
                mTitleBar.setVisibility(VISIBLE);
            }
            else {
                mTitleBar.setVisibility(GONE);
            }
        }
    }

    @Override
    protected void onSymbolIDChange(String symbolID, String listID, String source) {
        super.onSymbolIDChange(symbolID, listID, source);

        logger.debug("onSymbolIDChange {} {}", symbolID, listID);

        // The same id does nothing. releaseSymbol resets mSymbolID to "", so the next change after
        // a release always reloads.
        if (mSymbolID.equals(symbolID))
            return;

        loadSymbol(symbolID);
    }

    /**
     * Returns the key to the symbol service and passes null to the PVH view. This dereferences
     * mPVHView, so the view must already be inflated.
     */
    protected void releaseSymbol() {
        if (mSymbolKey != null) {
            mHost.SymbolSvc().releaseSymbolKey(mSymbolKey);
            mSymbolKey = null;
        }
        mSymbolInfo = null;
        mSymbolID = "";
        mPVHView.setSymbolKey(mSymbolKey);
    }

    public void loadSymbol(String sid) {
        // The PVH reference is dropped first, while releaseSymbol has not yet cleared the old key
        // it belongs to.
        releasePvhRef();
        releaseSymbol();

        mSymbolID = sid;
        mSymbolKey = mHost.SymbolSvc().requestSymbolKey(mSymbolID);
        // If no key is given, the new id is kept, but visibility and mEnablePVH are left as they
        // were.
        if (mSymbolKey == null)
            return;
        mSymbolKey.refresh();
        mSymbolInfo = mSymbolKey.getSymbolInfo();


        // The mode starts hidden and stays hidden if the symbol info is not ready; a later
        // SymbolInfo event naming this id reloads it.
        mEnablePVH = false;
        setVisibility(GONE);
        if (mSymbolInfo != null && mSymbolInfo.isReady()) {
            ViewConfig.ViewMappingItem viewMappingItem = mUIConfig.getSymbolSummaryViewMapping(
                    mSymbolInfo.getMarketType().getCode(),
                    mSymbolInfo.getMarket().getID(),
                    mSymbolInfo.getSubSymbolType());

            if (viewMappingItem != null && viewMappingItem.views != null && viewMappingItem.views.length > 0) {
                for (int j = 0; j < viewMappingItem.views.length; j++) {
                    // view 5 is the PVH view
                    if (viewMappingItem.views[j] == 5) {
                        setVisibility(VISIBLE);
                        mEnablePVH = true;
                    }
                }
            }
        }

        if (mEnablePVH) {
            mPVHView.setSymbolKey(mSymbolKey);
        }

        // If the mode is already active, updates start now instead of waiting for onVisible.
        if (isModeActive())
            startPvhUpdate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseSymbol();
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        startPvhUpdate();
    }

    @Override
    protected void onInVisible() {
        super.onInVisible();
        releasePvhRef();
    }

    @Override
    public void onDataEvent(DataEvent event) {
        // Events are ignored while the mode is inactive or no key is held.
        if (!isModeActive())
            return;
        if (mSymbolKey == null)
            return;

        switch (event.mKind) {
            case Quote:
            case PVH:
            case SunRise: {
                // For these kinds, mTypeObj is the source symbol id, and matchesSymbol decides
                // whether it is this symbol.
                String dataSourceSymbolID = (String) event.mTypeObj;
                if (mSymbolKey.matchesSymbol(dataSourceSymbolID)) {
                    refreshPVH();
                }
                break;
            }

            case SymbolInfo:
                // The pair's first value is a comma-separated id list; for example, "A,B" reloads
                // the mode only if mSymbolID is A or B. Calling loadSymbol directly skips the
                // same-id check in onSymbolIDChange.
                if (event.mTypeObj != null && event.mTypeObj instanceof Pair2) {
                    if (!DjHelper.isNullOrEmpty(mSymbolID)) {
                        String stockSids = (String) ((Pair2) event.mTypeObj).first;
                        String[] symbolIDList = stockSids.split(",");
                        for (String sid : symbolIDList) {
                            if (mSymbolID.equals(sid)) {
                                loadSymbol(mSymbolID);
                                break;
                            }
                        }
                    }
                }
                break;
        }
    }

    private void refreshPVH() {
        if (isModeActive()) {

            mPVHView.setSymbolKey(mSymbolKey);
        }
    }

    private void startPvhUpdate() {
        // Nothing starts without a key or when the mapping did not enable the view.
        if (mSymbolKey == null || !mEnablePVH)
            return;

        if (!mAddPvhRef && mSymbolKey != null) {
            mSymbolKey.addPvhRef();
            mAddPvhRef = true;
            mSymbolKey.refresh();
        }

        // When the view lacks significant data, it shows its refresh indicator and is handed the
        // key again.
        if (!mPVHView.hasSignificantData()) {

            mPVHView.setRefreshVisible(true);
            refreshPVH();

        }
    }

    private void releasePvhRef() {
        if (mAddPvhRef && mSymbolKey != null) {
            mSymbolKey.removePvhRef();
            mAddPvhRef = false;
        }
    }

    public String getSymbolName() {
        String result = "";
        if (mSymbolInfo != null) {
            // The display name is used by default. For a non-standard exchange, the trade id is
            // used instead, falling back to the normalized base of the symbol id when the trade id
            // is null or empty. The result is empty when no symbol info is loaded.
            boolean isNonStandardExchange = QuoteFormatUtil.isNonStandardExchange(mSymbolInfo.getMarketType(), mSymbolInfo.getMarket());
            result = mSymbolInfo.getName();
            if (isNonStandardExchange) {
                result = mSymbolInfo.getTradeId();
                if (result == null || result.isEmpty()) {
                    result = SymbolId.normalizeBaseId(mSymbolInfo.getSymbolId());
                }
            }

        }
        return result;
    }


}
