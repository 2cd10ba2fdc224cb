/*
 * Runs the option symbol-selection flow: a launch resolves a contract ID and title, creates a
 * symbol box and a menu view that subclasses supply and show, then finds the contract's group node
 * and fills the box with that contract's option chain. Group lookup takes one of two paths. When
 * the data service already holds the symbol tree, the node is searched in a task posted through
 * the worker handler, and a second task posted to MainThread fills the box. Otherwise the inner
 * GroupHelper waits for a Group data event and then repeats the lookup. The callbacks share mCID,
 * mGType, mTitle, mIsFromMenu and the box, while mIsNeedOpenSymbolBox, set at launch and cleared
 * by resetState, makes tasks that arrive after a dismiss do nothing.
 */
package com.garnebex.djcoreapp.view.place.symbolselect;

import android.content.Context;
import android.text.TextUtils;

import com.garnebex.djcore.base.eventbus.EventBus;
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
import com.garnebex.djcore.mode.DataEventDispatcher.SymbolDataListener;
import com.garnebex.djcore.mode.ModeWindowListener;
import com.garnebex.djcore.mode.WorkerMessageHandler;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreview.trade.callback.TradeRefreshListener;
import com.garnebex.djcoreview.trade.symbolselect.widget.FullScreenButtonListener;
import com.garnebex.djcoreview.trade.symbolselect.widget.OptionMenuListener;
import com.garnebex.djcoreview.trade.symbolselect.widget.SymbolSelectMenuView;
import com.garnebex.djcoreview.trade.symbolselect.widget.TradeSymbolSelectView;
import com.garnebex.djcoretrade.dataagent.model.TradeDataConverter;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.symbol.SymbolInfo;
import com.garnebex.djcoretrade.symbol.SymbolUtils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseSymbolSelect {
    protected static final Logger logger = LoggerFactory.getLogger(BaseSymbolSelect.class);

    /**
     * Default list ID passed to resolveName when a launch resolves its contract ID.
     */
    protected static final String DEFAULT_SYMBOL_SELECT_LISTID = "TXON";
    /**
     * Substituted by defaultCid when the menu view would otherwise get an empty ID.
     */
    protected static final String DEFAULT_SYMBOL_SELECT_MENU_LISTID = "TXON";
    /**
     * Every launchSymbolSelect looks up its repository with this group type; menu selections may
     * carry a different one.
     */
    protected static final OptionKey DEFAULT_SYMBOL_SELECT_GTYPE = OptionKey.OptionIndex;

    protected Context mContext;
    /**
     * Created lazily by loadGroups and registered with DataEventDispatcher from its constructor;
     * resetState unregisters and drops it.
     */
    private GroupHelper mGroupHelper;
    protected ModeWindowListener mIModeHost;
    protected DataManager mISymbolService;
    protected ProductType mTradeType;

    protected TradeSymbolSelectView mTradeSelectSymbolBox;
    protected String mCID;
    protected OptionKey mGType;
    protected String mTitle;
    /**
     * Set by openSymbolBox; true when the box was opened from a menu selection, and handed to the
     * box inverted through isNotFromMenu.
     */
    protected boolean mIsFromMenu = false;

    /**
     * Repository last fetched by launchSymbolSelBox; releaseOptionInfo calls reload on it before
     * dropping it.
     */
    protected ContractRepository mTradeOptionInfo;

    /**
     * Guard for posted tasks: true from launchSymbolSelect until resetState, so lookups and
     * launches queued before a dismiss stop when they run.
     */
    protected boolean mIsNeedOpenSymbolBox = false;

    protected SymbolSelectMenuView mFoTradeSelectMenuView;

    protected WorkerMessageHandler mWorkerHandler;

    /**
     * Set by GroupHelper after its first matching Group event so later Group events don't redo the
     * lookup; cleared again at each launch.
     */
    protected boolean mIsInitGroup = false;

    public BaseSymbolSelect(Context context, ModeWindowListener iModeHost, DataManager iSymbolService, ProductType tradeType) {
        mContext = context;
        mIModeHost = iModeHost;
        mISymbolService = iSymbolService;
        mTradeType = tradeType;
    }

    /**
     * Tears down the current box and group listener through resetState, then drops the context and
     * services; launchSymbolSelect dereferences mISymbolService, so the object can't be launched
     * again afterwards.
     */
    public void release() {
        resetState();

        mContext = null;
        mIModeHost = null;
        mISymbolService = null;
        mTradeType = null;
    }

    /**
     * Returns the object to idle: hides and drops the box, unregisters the group listener, clears
     * the selection fields and the flag that posted tasks check, so anything still queued exits.
     * launchSymbolSelect also calls it to discard a previous box before starting over.
     */
    protected void resetState() {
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
     * Gives the lone event-bus receiver for the action, or null when none or more than one is
     * registered; two receivers for the same action therefore count as no receiver.
     */
    protected Object querySingleResult(String action) {
        List<Object> list = EventBus.getReceivers(action);

        if (list.size() == 1) {
            return list.get(0);
        }

        return null;
    }

    /**
     * Entry point for a new selection. Example: if the resolved cid has an option group with a
     * contract name, that name becomes the title; without a repository or group, the cid itself is
     * the title.
     */
    public void launchSymbolSelect(TradeSymbolInfo symbolInfo) {
        if (mTradeSelectSymbolBox != null) {
            resetState();
        }

        // Both flags are reset before opening so the new launch accepts one Group event and its
        // posted tasks are allowed to run.
        mIsInitGroup = false;
        mIsNeedOpenSymbolBox = true;

        String cid = SymbolUtils.resolveName(symbolInfo, DEFAULT_SYMBOL_SELECT_LISTID);
        OptionKey gType = DEFAULT_SYMBOL_SELECT_GTYPE;
        String title = cid;

        ContractRepository info = mISymbolService.getContractRepository(gType, cid);
        if (info != null) {
            if (info.getOptionGroup(cid) != null) {
                title = info.getOptionGroup(cid).getContractName();
            }
        }

        openSymbolBox(cid, gType, title, false);
    }

    /**
     * Stores the selection fields before the box is built, because subclass getBoxParams reads
     * mTitle, and mIsFromMenu through isNotFromMenu.
     */
    protected void openSymbolBox(String cid, OptionKey gtype, String title, boolean isFromMenu) {
        mCID = cid;
        mGType = gtype;
        mTitle = title;
        mIsFromMenu = isFromMenu;

        createSymbolBox(cid, isFromMenu);
    }

    /**
     * Null or empty IDs skip group loading, leaving the box with only the params from
     * getBoxParams.
     */
    protected void openGroupIfValid(String cid) {
        if (!DjHelper.isNullOrEmpty(cid)) {
            loadGroups(cid);
        }
    }

    /**
     * Second stage, run after the group node is found: fills the existing box with the contract's
     * title, option chains and contract info. Returns early when there is no box or no repository;
     * a missing contract is only logged, and the converters then get a null row list and a null
     * contract.
     */
    protected void launchSymbolSelBox(String cid, OptionKey gType) {

        if (mTradeSelectSymbolBox == null) {
            return;
        }

        mTradeOptionInfo = mISymbolService.getContractRepository(gType, cid);

        if (mTradeOptionInfo == null) {
            logger.error("launchSymbolSelBox, mTradeOptionInfo=null");
            return;
        }

        IOptionContract fullOptionData = mTradeOptionInfo.getOptionContract(cid, true);
        if (fullOptionData == null) {
            logger.error("launchSymbolSelBox, cid={}, gType={}, fullOptionData=null", cid, gType);
        }

        String title = cid;
        if (mTradeOptionInfo.getOptionGroup(cid) != null) {
            title = mTradeOptionInfo.getOptionGroup(cid).getContractName();
        }
        List priceRowList = fullOptionData != null ? fullOptionData.getFullOptProductRowList() : null;
        mTradeSelectSymbolBox.setParams(title,
                                        TradeDataConverter.toOptionChains(priceRowList),
                                        TradeDataConverter.toContractInfo(fullOptionData),
                                        mFoTradeSelectMenuView,
                                        isNotFromMenu());
    }

    protected boolean isNotFromMenu() {
        return !mIsFromMenu;
    }

    /**
     * Builds a new box and menu view, replacing any open box. Order matters: the menu view must
     * exist before setParams because the box params include mFoTradeSelectMenuView, and group
     * loading starts only after the box is shown so launchSymbolSelBox has a box to fill.
     */
    protected void createSymbolBox(String cid, boolean isFromMenu) {
        if (mTradeSelectSymbolBox != null) closeSymbolBox();

        //Open SymbolBox
        mFoTradeSelectMenuView = new SymbolSelectMenuView(mIModeHost, mContext, mISymbolService, mTradeType, new OptionMenuListener() {
            @Override
            public void onOptionMenuSelect(SymbolNode optionTradeSearch, SymbolInfo info) {
                // When both arguments are given, the SymbolInfo's ID and group type win over the
                // node's; with neither, cid stays empty and the group type is Null, so
                // openGroupIfValid skips loading.
                String cid = "";
                OptionKey gType = OptionKey.Null;

                if (optionTradeSearch != null) {
                    cid = optionTradeSearch.getSymbol();
                    gType = optionTradeSearch.getGroupInfo().getCategory();
                }

                if (info != null) {
                    cid = info.getSymbolID();
                    gType = info.getGType();
                }

                // When a node is present, the title comes from the node's code even if the ID came
                // from info.
                String title = optionTradeSearch != null ? optionTradeSearch.getCode() : cid;

                // Reopening closes the current box and builds a new one marked as opened from the
                // menu; the group listener and mIsInitGroup are kept.
                openSymbolBox(cid, gType, title, true);
            }

            @Override
            public void onOptionMenuDismiss() {
                // Closing the menu after the box was released does nothing.
                if (mTradeSelectSymbolBox != null) {
                    mTradeSelectSymbolBox.show();
                }
            }
        });

        // Example: an empty or null cid gives the menu the ID TXON.
        mFoTradeSelectMenuView.setCID(defaultCid(cid));

        mTradeSelectSymbolBox = createTradeSelectBox();

        // Cancel in full-screen mode closes the box and resets all state.
        mTradeSelectSymbolBox.setOnFOTradeSelectBoxFullScreenButtonClickListener(new FullScreenButtonListener() {
            @Override
            public void onCancelBtnClick() {
                dismissAll();
            }
        });

        // When the box closes its search, the menu is hidden as well.
        mTradeSelectSymbolBox.setCloseTradeSymbolSearchListenerForFOMenu(new TradeRefreshListener() {
            @Override
            public void refresh() {
                if (mFoTradeSelectMenuView != null) {
                    mFoTradeSelectMenuView.hideMenu();
                }
            }
        });

        mTradeSelectSymbolBox.setParams(getBoxParams(isFromMenu));

        showSymbolBox(mTradeType, mTradeSelectSymbolBox);

        openGroupIfValid(cid);
    }

    /**
     * TextUtils.isEmpty treats null as empty, so both null and "" map to the menu default.
     */
    protected String defaultCid(String cid) {
        return TextUtils.isEmpty(cid) ? DEFAULT_SYMBOL_SELECT_MENU_LISTID : cid;
    }

    /**
     * Subclass hooks: build the box view, present it, and supply its initial params.
     */
    protected abstract TradeSymbolSelectView createTradeSelectBox();
    protected abstract void showSymbolBox(ProductType tradeType, TradeSymbolSelectView symbolBox);
    protected abstract Object[] getBoxParams(boolean isFromMenu);

    /**
     * closeSymbolBox runs first so subclasses get closeBox while the box still exists; resetState
     * then finds the box already null and only clears the rest.
     */
    protected void dismissAll() {
        closeSymbolBox();
        resetState();
    }

    /**
     * closeBox is called even when no box is open.
     */
    protected void closeSymbolBox() {
        closeBox();

        if (mTradeSelectSymbolBox != null) {
            mTradeSelectSymbolBox.hide();
            mTradeSelectSymbolBox = null;
        }
    }

    protected abstract void closeBox();

    /**
     * Does nothing when no repository was fetched.
     */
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
     * Reuses the current handler, or creates one on first use.
     */
    private WorkerMessageHandler getWorkerHandler() {
        if (mWorkerHandler == null) {
            mWorkerHandler = new WorkerMessageHandler();
        }

        return mWorkerHandler;
    }

    /**
     * Stores the ID in the helper even when it is empty, so a later Group event uses the latest
     * ID. The tree requested is the one for mTradeType's page kind.
     */
    protected void loadGroups(final String CID) {
        if (mGroupHelper == null) {
            mGroupHelper = new GroupHelper();
        }

        mGroupHelper.setCid(CID);

        if (DjHelper.isNullOrEmpty(CID)) return;

        SymbolTree symbolTree = mISymbolService.getGroup(SymbolUtils.toTradePageKind(mTradeType));
        if (symbolTree == null) {
            // 第一次請求, 必須等待 Group 回應
            mGroupHelper.loadGroupCategory();
        } else {
            // The node tree is built from the symbol tree here, before posting, and the task
            // searches its children.
            final SymbolNode rootGroup = SymbolUtils.copyNodeTree(null, symbolTree);

            // Dropping the old handler first clears any lookup still queued from an earlier call,
            // so only this one runs.
            releaseWorkerHandler();
            mWorkerHandler = getWorkerHandler();
            mWorkerHandler.post(new Runnable() {
                @Override
                public void run() {
                    // 已經重選或送出選擇操作
                    if (!mIsNeedOpenSymbolBox) return;

                    // 透過商品代號(CID) 查出 Group Node
                    SymbolNode groupNode = SymbolUtils.findNodeByName(rootGroup.getChildren(), CID);
                    if (groupNode != null) {
                        openGroupSymbol(groupNode);
                    }
                }
            });
        }
    }

    /**
     * 開啟 Group 選擇單
     */
    private void openGroupSymbol(SymbolNode symbolNode) {
        // Read here and stored on the main thread, so the launched box and the later
        // exercise-price filter use the group's own symbol.
        final String cid = symbolNode.getSymbol();
        final OptionKey gType = symbolNode.getGroupInfo().getCategory();

        MainThread.post(new Runnable() {
            @Override
            public void run() {
                // Checked again on the main thread, since a dismiss may happen between the two
                // posts.
                if (!mIsNeedOpenSymbolBox) return;

                mCID = cid;
                mGType = gType;
                launchSymbolSelBox(mCID, mGType);
            }
        });
    }

    /**
     * 監聽 Group 與履約價資料事件
     */
    private class GroupHelper implements SymbolDataListener {
        /**
         * ID to look up once the group arrives; it shadows the outer mCID, which the
         * exercise-price filter uses instead.
         */
        String mCID;

        /**
         * Category set by loadGroupCategory; Group events whose request key differs from it are
         * ignored.
         */
        DataCategory mGroupCategory;

        public GroupHelper() {
            DataEventDispatcher.addListener(this);
        }

        public void setCid(String cid) {
            mCID = cid;
        }

        /**
         * Acts only when the ID is non-empty: records the page-kind category used for matching in
         * onGroupSymbolChanged and calls removeRequest on the service for it.
         */
        public void loadGroupCategory() {
            if (!DjHelper.isNullOrEmpty(mCID)) {
                mGroupCategory = SymbolUtils.toTradePageKind(mTradeType);

                mISymbolService.removeRequest(mGroupCategory);
            }
        }

        public void unregister() {
            DataEventDispatcher.removeListener(this);

            mCID = null;
            mGroupCategory = null;
        }

        /**
         * Handles only the first Group event per launch whose request key matches mGroupCategory,
         * then reruns the lookup, this time with the tree available.
         */
        public void onGroupSymbolChanged(String ID) {
            if (mIsInitGroup) return;
            if (mISymbolService.getRequestKey(ID) != mGroupCategory) return;

            openGroupIfValid(mCID);
            mIsInitGroup = true;
        }

        @Override
        public void onSymbolDataEventCallback(final DataEvent evt) {
            switch (evt.mKind) {
                case Group:
                    onGroupSymbolChanged(evt.mTypeObj.toString());
                    break;
                // Runs on MainThread and applies the ATM exercise price only while a box exists
                // and only when the event's contract ID equals the outer mCID, ignoring case;
                // events for any other contract are dropped.
                case TradeFullOptionExecurise:
                    MainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mTradeSelectSymbolBox != null) {
                                // The payload is a Pair2 holding FullOptionData and the exercise
                                // price as a String; a null first element is ignored.
                                Pair2 pair = (Pair2) evt.mTypeObj;
                                if (pair.first == null) return;

                                if (!((FullOptionData) pair.first).getContractID().equalsIgnoreCase(BaseSymbolSelect.this.mCID)) return;

                                mTradeSelectSymbolBox.setOptionAtmExercise((String) pair.second);
                            }
                        }
                    });
                    break;

                default:
                    break;
            }
        }
    }


}
