/*
 * Drives an option symbol-selection box and its companion option menu for one trade type.
 * Subclasses supply the concrete box view, its first parameters, how it is attached and how an
 * open search is closed. openSymbolBox or a menu pick goes through setSelection into
 * createSymbolBox. That method rebuilds the menu and the box, hands the box to attachSymbolBox and
 * then starts loading the group tree for the CID. The group lookup runs on a worker handler and
 * returns to the main thread to fill the box through refreshSymbolBox; when no tree is cached yet,
 * a GroupHelper listener retries once the group is reported.
 */
package com.garnebex.djcoreview.trade.symbolselect.widget.controller;

import android.content.Context;
import android.text.TextUtils;

import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.model.DataCategory;
import com.garnebex.djcore.data.model.OptionKey;
import com.garnebex.djcore.data.model.SymbolNode;
import com.garnebex.djcore.data.model.SymbolTree;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.data.trade.option.ContractRepository;
import com.garnebex.djcore.data.trade.option.FullOptionData;
import com.garnebex.djcore.data.trade.option.IOptionContract;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.mode.DataEventDispatcher;
import com.garnebex.djcore.mode.ModeWindowListener;
import com.garnebex.djcore.mode.WorkerMessageHandler;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoretrade.dataagent.model.TradeDataConverter;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.symbol.SymbolInfo;
import com.garnebex.djcoretrade.symbol.SymbolUtils;
import com.garnebex.djcoreview.trade.callback.TradeRefreshListener;
import com.garnebex.djcoreview.trade.symbolselect.widget.FullScreenButtonListener;
import com.garnebex.djcoreview.trade.symbolselect.widget.OptionMenuListener;
import com.garnebex.djcoreview.trade.symbolselect.widget.SymbolSelectMenuView;
import com.garnebex.djcoreview.trade.symbolselect.widget.TradeSymbolSelectView;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractSymbolSelect {

    protected static final Logger logger = LoggerFactory.getLogger(AbstractSymbolSelect.class);
    /**
     * Passed to SymbolUtils.resolveName as the default name when openSymbolBox derives the CID.
     */
    protected static final String DEFAULT_SYMBOL_SELECT_LISTID = "TXON";
    protected static final OptionKey DEFAULT_SYMBOL_SELECT_GTYPE = OptionKey.OptionIndex;

    /**
     * Menu CID used by getCidOrDefault when the selection's CID is empty, as with a menu pick that
     * carries neither a node nor symbol info.
     */
    protected static final String DEFAULT_SYMBOL_SELECT_MENU_LISTID = "TXON";
    /**
     * Created lazily by loadGroupData and unregistered only in clearState, so one listener is
     * reused across reloads until then.
     */
    private GroupHelper mGroupHelper;

    protected Context mContext;
    protected ModeWindowListener mIModeHost;
    protected DataManager mISymbolService;
    protected ProductType mTradeType;

    protected WorkerMessageHandler mWorkerHandler;
    protected String mCID, mTitle;
    protected OptionKey mGType;
    /**
     * mIsNeedOpenSymbolBox is set only by openSymbolBox and cleared by clearState, and both posted
     * group steps check it before touching the box. mIsInitGroup lets the delayed group load run
     * once per openSymbolBox call.
     */
    protected boolean mIsFromMenu = false, mIsNeedOpenSymbolBox = false, mIsInitGroup = false;
    protected SymbolSelectMenuView mFoTradeSelectMenuView;

    /**
     * Filled by refreshSymbolBox; releaseOptionInfo calls reload on it before dropping it.
     */
    protected ContractRepository mTradeOptionInfo;

    protected TradeSymbolSelectView mTradeSelectSymbolBox;

    public AbstractSymbolSelect(Context ui, ModeWindowListener modeHost, DataManager service, ProductType tradeType) {
        mContext = ui;
        mIModeHost = modeHost;
        mISymbolService = service;
        mTradeType = tradeType;
    }

    /**
     * openSymbolBox dereferences mISymbolService, so the object must not be reused after this.
     */
    public void release() {
        clearState();
        mContext = null;
        mIModeHost = null;
        mISymbolService = null;
        mTradeType = null;
    }

    /**
     * Unlike releaseSymbolBox, this hides the box without calling closeSearch. It also leaves
     * mIsInitGroup as it is.
     */
    protected void clearState() {
        if (mTradeSelectSymbolBox != null) {
            mTradeSelectSymbolBox.hide();
            mTradeSelectSymbolBox = null;
        }
        if (mGroupHelper != null) {
            mGroupHelper.unregister();
            mGroupHelper = null;
        }
        mCID = null;
        mGType = null;
        mIsFromMenu = false;
        mTitle = null;
        mFoTradeSelectMenuView = null;
        mIsNeedOpenSymbolBox = false;
        releaseWorkerHandler();
        releaseOptionInfo();
    }

    /**
     * Returns a receiver only when exactly one is registered under the key; with none, or with two
     * or more, it returns null so an ambiguous registration is never used.
     */
    protected Object findUniqueItem(String key) {
        List list = EventBus.getReceivers(key);
        if (list.size() == 1) {
            return list.get(0);
        }
        return null;
    }

    public void openSymbolBox(final TradeSymbolInfo info) {
        // Clearing an existing box also resets mIsNeedOpenSymbolBox, which is then set again for
        // the new open.
        if (mTradeSelectSymbolBox != null) {
            clearState();
        }
        mIsInitGroup = false;
        mIsNeedOpenSymbolBox = true;
        String cid = SymbolUtils.resolveName(info, DEFAULT_SYMBOL_SELECT_LISTID);
        OptionKey gType = DEFAULT_SYMBOL_SELECT_GTYPE;
        final ContractRepository tradeOption = mISymbolService.getContractRepository(gType, cid);
        // The title is the group's contract name when the repository knows the group, otherwise
        // the CID itself.
        String gName = (tradeOption != null && tradeOption.getOptionGroup(cid) != null) ? tradeOption.getOptionGroup(cid).getContractName() : cid;
        setSelection(cid, gType, gName, false);
    }


    /**
     * The selection is stored before createSymbolBox so that buildBoxParams and isNotFromMenu read
     * the new title and menu flag.
     */
    protected void setSelection(String cid, OptionKey gType, String gName, boolean isFromMenu) {
        this.mCID = cid;
        this.mGType = gType;
        this.mTitle = gName;
        this.mIsFromMenu = isFromMenu;
        createSymbolBox(mCID, isFromMenu);
    }

    /**
     * A null or empty CID skips loading, so the box is shown with only its initial empty data.
     */
    protected void initGroupIfNotEmpty(String cid) {
        if (!DjHelper.isNullOrEmpty(cid)) {
            loadGroupData(cid);
        }
    }

    /**
     * A missing repository aborts. A missing contract is only logged, and the box is still updated
     * with the title and with chain and contract data converted from null.
     */
    protected void refreshSymbolBox(String cid, OptionKey gType) {
        if (mTradeSelectSymbolBox == null) return;

        mTradeOptionInfo = mISymbolService.getContractRepository(gType, cid);
        if (mTradeOptionInfo == null) {
            logger.error("launchSymbolSelBox, mTradeOptionInfo=null");
            return;
        }

        final IOptionContract fullOptionData = mTradeOptionInfo.getOptionContract(cid, true);
        if (fullOptionData == null) {
            logger.error("launchSymbolSelBox, cid={}, gType={}, fullOptionData=null", cid, gType);
        }

        String gName = mTradeOptionInfo.getOptionGroup(cid) != null ? mTradeOptionInfo.getOptionGroup(cid).getContractName() : cid;
        List optionChains = fullOptionData != null ? fullOptionData.getFullOptProductRowList() : null;
        mTradeSelectSymbolBox.setParams(gName,
                TradeDataConverter.toOptionChains(optionChains),
                TradeDataConverter.toContractInfo(fullOptionData),
                mFoTradeSelectMenuView, isNotFromMenu());
    }

    protected boolean isNotFromMenu() {
        return !mIsFromMenu;
    }

    /**
     * The old box is released, closing any open search, before the new menu and box are created,
     * wired and attached. Group loading starts last so the box exists when results arrive.
     */
    protected void createSymbolBox(String cid, boolean isFromMenu) {
        if (mTradeSelectSymbolBox != null) {
            releaseSymbolBox();
        }
        mFoTradeSelectMenuView = new SymbolSelectMenuView(mIModeHost, mContext, mISymbolService, mTradeType, new OptionMenuListener() {
            @Override
            public void onOptionMenuSelect(SymbolNode node, SymbolInfo symbolInfo) {
                // The defaults cover a call with both arguments null. symbolInfo overrides the
                // node's CID and key, but the title still comes from the node code. For example,
                // node code X with symbol ID Y gives cid Y and title X.
                String cid = "";
                OptionKey gType = OptionKey.Null;
                if (node != null) {
                    cid = node.getSymbol();
                    gType = node.getGroupInfo().getOptionKey();
                }
                if (symbolInfo != null) {
                    cid = symbolInfo.getSymbolID();
                    gType = symbolInfo.getGType();
                }
                String gName = node != null ? node.getCode() : cid;
                // Marking the pick as from the menu recreates the box, and the box receives false
                // for its not-from-menu flag.
                setSelection(cid, gType, gName, true);
            }

            @Override
            public void onOptionMenuDismiss() {
                // Closing the menu after the box was released does nothing.
                if (mTradeSelectSymbolBox != null) {
                    mTradeSelectSymbolBox.show();
                }
            }
        });
        mFoTradeSelectMenuView.setCID(getCidOrDefault(cid));

        mTradeSelectSymbolBox = newSymbolBoxView();
        mTradeSelectSymbolBox.setOnFOTradeSelectBoxFullScreenButtonClickListener(new FullScreenButtonListener() {
            @Override
            public void onCancelBtnClick() {
                // Cancel tears down the box and all selection state.
                cancelSearch();
            }
        });
        mTradeSelectSymbolBox.setCloseTradeSymbolSearchListenerForFOMenu(new TradeRefreshListener() {
            @Override
            public void refresh() {
                // Closing the search inside the box also hides the option menu if one is still
                // held.
                if (mFoTradeSelectMenuView != null) {
                    mFoTradeSelectMenuView.hideMenu();
                }
            }
        });
        mTradeSelectSymbolBox.setParams(buildBoxParams(isFromMenu));

        attachSymbolBox(mTradeType, mTradeSelectSymbolBox);

        initGroupIfNotEmpty(cid);
    }

    protected String getCidOrDefault(String cid) {
        return TextUtils.isEmpty(cid) ? DEFAULT_SYMBOL_SELECT_MENU_LISTID : cid;
    }

    /**
     * releaseSymbolBox closes the search and nulls the box first, so clearState then skips its own
     * box branch and resets the rest.
     */
    protected void cancelSearch() {
        releaseSymbolBox();
        clearState();
    }

    protected void releaseSymbolBox() {
        closeSearch();
        if (mTradeSelectSymbolBox != null) {
            mTradeSelectSymbolBox.hide();
            mTradeSelectSymbolBox = null;
        }
    }

    protected abstract TradeSymbolSelectView newSymbolBoxView();

    protected abstract Object[] buildBoxParams(boolean isFromMenu);

    protected abstract void closeSearch();

    private void releaseOptionInfo() {
        if (mTradeOptionInfo == null) return;

        mTradeOptionInfo.reload();
        mTradeOptionInfo = null;
    }

    private void releaseWorkerHandler() {
        if (mWorkerHandler != null) {
            mWorkerHandler.clearHandler();
            mWorkerHandler = null;
        }
    }

    /**
     * loadGroupData releases the old handler just before this, so each load gets a new handler.
     */
    private WorkerMessageHandler getWorkerHandler() {
        if (mWorkerHandler == null) {
            mWorkerHandler = new WorkerMessageHandler();
        }
        return mWorkerHandler;
    }

    protected abstract void attachSymbolBox(ProductType type, TradeSymbolSelectView tradeSelectSymbolBox);

    /**
     * With a cached tree, the CID's node is looked up on the worker handler. Without one, the
     * group category is recorded so that GroupHelper can retry the load when that group is
     * reported.
     */
    protected void loadGroupData(final String cid) {
        if (mGroupHelper == null) mGroupHelper = new GroupHelper();
        mGroupHelper.setCID(cid);

        if (DjHelper.isNullOrEmpty(cid)) return;

        SymbolTree tree = mISymbolService.getGroup(SymbolUtils.toTradePageKind(mTradeType));
        if (tree != null) {
            final SymbolNode rootGroup = SymbolUtils.copyNodeTree(null, tree);
            releaseWorkerHandler();
            mWorkerHandler = getWorkerHandler();
            mWorkerHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Bails out if clearState ran between posting and running.
                    if (!mIsNeedOpenSymbolBox) {
                        return;
                    }
                    // Only the root's direct children are searched, matched by name against the
                    // CID.
                    SymbolNode node = SymbolUtils.findNodeByName(rootGroup.getChildren(), cid);
                    if (node != null) {
                        openGroupSymbol(node);
                    }
                }
            });
        } else {
            // No tree yet: onGroupChanged reruns initGroupIfNotEmpty when the recorded category's
            // group arrives.
            mGroupHelper.bindGroupCategory();
        }
    }

    private void openGroupSymbol(final SymbolNode node) {
        // The node values are read on the worker; mCID and mGType are set on the main thread
        // when the refresh runs.
        final String cid = node.getSymbol();
        final OptionKey gType = node.getGroupInfo().getOptionKey();
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                // Checked again because clearState may run between the worker post and this
                // main-thread run.
                if (!mIsNeedOpenSymbolBox) {
                    return;
                }
                mCID = cid;
                mGType = gType;
                refreshSymbolBox(mCID, mGType);
            }
        });
    }

    // Waits for the group data of the trade type, then loads the group of the stored CID
    // and forwards ATM exercise updates of that contract to the symbol box.
    private class GroupHelper implements DataEventDispatcher.SymbolDataListener {

        /**
         * Separate from the outer mCID: it keeps the CID for the delayed retry, while the ATM
         * check reads the outer field.
         */
        String mCID;
        DataCategory mGroupCategory;

        public GroupHelper() {
            DataEventDispatcher.addListener(this);
        }

        public void setCID(String cid) {
            mCID = cid;
        }

        public void bindGroupCategory() {
            if (!DjHelper.isNullOrEmpty(mCID)) {
                mGroupCategory = SymbolUtils.toTradePageKind(mTradeType);
                mISymbolService.removeRequest(mGroupCategory);
            }
        }

        /**
         * The group name is mapped to a category and compared by identity with the one recorded in
         * bindGroupCategory.
         */
        public void onGroupChanged(String groupName) {
            if (mIsInitGroup) return;

            DataCategory cat = mISymbolService.getRequestKey(groupName);
            if (cat != mGroupCategory) return;

            initGroupIfNotEmpty(mCID);
            // Set after the load so that later group events are ignored until openSymbolBox resets
            // it.
            mIsInitGroup = true;
        }

        /**
         * Called from clearState; it stops event delivery and forgets the stored CID and category.
         */
        public void unregister() {
            DataEventDispatcher.removeListener(this);
            mCID = null;
            mGroupCategory = null;
        }

        @Override
        public void onSymbolDataEventCallback(final DataEvent evt) {
            switch (evt.mKind) {
                case Group: {
                    // The payload's string form is used as the group name.
                    onGroupChanged(evt.mTypeObj.toString());
                }
                break;
                case TradeFullOptionExecurise: {
                    // Runs on the main thread. It is ignored if the box is gone, if the payload
                    // has no option data, or if its contract ID differs from the current outer
                    // CID, compared ignoring case.
                    MainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mTradeSelectSymbolBox == null) return;
                            Pair2<FullOptionData, String> resp = (Pair2<FullOptionData, String>) evt.mTypeObj;
                            if (resp.first == null) return;
                            if (!resp.first.getContractID().equalsIgnoreCase(AbstractSymbolSelect.this.mCID)) return;

                            mTradeSelectSymbolBox.setOptionAtmExercise(resp.second);

                        }// run
                    });// MainThread.post
                }
                break;
            }
        }//onSymbolDataEventCallback
    }//class GroupHelper
}
