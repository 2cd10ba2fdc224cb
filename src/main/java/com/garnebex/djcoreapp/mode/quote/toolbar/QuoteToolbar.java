/*
 * Runs the quote screen's toolbar actions: option, search, menu, name tap and name long press.
 * Search, menu and long press only forward an action to the mode host. The option button builds a
 * settings popup from the quote host's active controller, style keys and symbol group tree, and
 * routes that popup's clicks to PopupActionListener. That listener turns a chosen row mode into a
 * style key, stores it under a per-user preference key and reapplies it to the active list
 * controller; it also runs the favourite add/remove confirmations and the column editor. The
 * column editor opens a full-screen view and keeps a FieldOptionCallback registered for key and
 * match-report events until cancel, submit or back closes it.
 */
package com.garnebex.djcoreapp.mode.quote.toolbar;

import android.content.Context;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.AppPreferences;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.fieldtable.FieldDefinition;
import com.garnebex.djcore.data.fieldtable.FieldTableLoader;
import com.garnebex.djcore.data.titletable.FieldItem;
import com.garnebex.djcore.data.titletable.FieldItemList;
import com.garnebex.djcore.data.titletable.SegmentList;
import com.garnebex.djcore.data.titletable.TitleTableManager;
import com.garnebex.djcore.data.model.ListType;
import com.garnebex.djcore.data.model.SymbolNode;
import com.garnebex.djcore.data.model.SymbolTree;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.data.preference.EncryptedPreference;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.base.callbacks.KeyEventListener;
import com.garnebex.djcore.base.callbacks.MessageCallbacks;
import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.params.SearchParams;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoretrade.callback.MatchReportCallbacks;
import com.garnebex.djcoretrade.group.GroupKey;
import com.garnebex.djcoretrade.spotref.tree.TreeNode;
import com.garnebex.djcoreview.view.quote.SimpleSubGroupView;
import com.garnebex.djcoreview.view.quote.QuoteEditAction;
import com.garnebex.djcoreview.view.quote.column.QuoteDataAccess;
import com.garnebex.djcoreview.view.quote.field.FieldDatasource;
import com.garnebex.djcoreview.view.quote.field.QuoteFieldItem;
import com.garnebex.djcoreview.view.quote.field.QuoteFieldOptionView;
import com.garnebex.djcoreview.view.quote.setting.QuoteSettingView;
import com.garnebex.djcoreview.widget.h.PopupView;
import com.garnebex.djcoreview.widget.listview.TQuoteTitleView;
import com.garnebex.djcoreview.widget.messagebox.MessageBox;
import com.garnebex.djcoreapp.mode.quote.QuoteModeHost;
import com.garnebex.djcoreapp.mode.quote.sidebar.SidebarView;
import com.garnebex.djmodequote.FutureOptionUtils;
import com.garnebex.djmodequote.R;
import com.garnebex.djmodequote.SymbolQuoteListView;
import com.garnebex.djmodequote.TQuoteMonthController;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter for the quote toolbar. Most state is read from the two hosts on each call; only the
 * name popup and the shared message box are kept here between calls.
 */
public class QuoteToolbar implements QuoteToolbarContract.ToolbarPresenter {

    /**
     * Parameter name passed to the host's getParameter. Its value is compared with the current
     * group row by FutureOptionUtils.isSameSymbol to decide whether a row mode becomes a TQuote
     * style key or a plain style key.
     */
    protected static final String PARAMXML_TQUOTE_TYPE = "TypeStr";
    /**
     * Suffix added to the style preference key while the TQuote controller is active, so that its
     * style is stored apart from the plain list style of the same quote type.
     */
    protected static final String OPTION_STYLE_KEY = "option";

    protected Context mContext;
    protected QuoteModeHost mIQuoteMode;
    protected ModeHost mIModeHost;
    /**
     * Fetched once in the constructor and used only to turn style preference keys into per-user
     * keys.
     */
    private AppPreferences mAppPref;
    
    /**
     * Sub-group popup opened by onNameClick. It is set back to null by the dismiss listener, by a
     * group selection and by onClose.
     */
    private PopupView mPopupView;
    /**
     * OK-only message box created on first use by showMessage and reused afterwards; only its text
     * changes between calls.
     */
    private MessageBox mMessageBox;

    public QuoteToolbar(Context context, QuoteModeHost host, ModeHost modeHost) {
        mContext = context;
        mIQuoteMode = host;
        mIModeHost = modeHost;
        mAppPref = (AppPreferences) AppObjectStore.get(DataTableType.AppPreference);
    }

    @Override
    public void onOptionClick(View view) {
        // Both values are needed below, for the portfolio sub-mode and the favourite lookup, so
        // the popup is not built at all when either one is missing.
        GroupKey groupKey = mIQuoteMode.getQuoteGroup();
        SymbolTree rootGroup = mIQuoteMode.getISymbolGroup();

        if(groupKey == null || rootGroup == null)
            return;

        // A new popup is built on each click and handed to PopupActionListener, which dismisses
        // it. It is not stored in mPopupView.
        PopupView popupView = new PopupView(mContext.getApplicationContext());
        LayoutInflater inflater = (LayoutInflater) mContext.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup mainView = (ViewGroup) inflater.inflate(R.layout.layout_option_quote_setting_view, null);

        // set view
        popupView.setContentView(mainView);
        // Outside touches are set not to dismiss this popup, so it is closed by the dismiss calls
        // in PopupActionListener.
        popupView.setDismissOnTouchOutside(false);
        popupView.setAnimationStyle(2);
        // The popup is shown before the setting view is configured, so every setter below acts on
        // a view that is already on screen.
        popupView.show(view, true, PopupView.PopupAlignment.ALIGN_RIGHT);

        QuoteSettingView settingView = (QuoteSettingView) mainView.findViewById(R.id.id_quote_setting_view);
        settingView.setOnItemClickListener(new PopupActionListener(popupView));

        SymbolQuoteListView currentQuoteListViewController = mIQuoteMode.getActiveQuoteListViewController();
        TQuoteMonthController tQuoteMonthControlle= mIQuoteMode.getTQuoteViewController();

        String tQuoteStyleKey = mIQuoteMode.getTQuoteStyleKey();
        String styleKey = mIQuoteMode.getStyleKey();

        SymbolNode selectedTreeNode = mIQuoteMode.getCurrentGroupRowData();
        ListType groupNodeType = mIQuoteMode.getGroupNodeType();
        int settingQuotetype = -1;

        // setup RowMode
        QuoteSettingView.RowMode rowMode = QuoteSettingView.RowMode.SINGLE;
        // The TQuote controller is detected by comparing object identity with the active
        // controller. For it, style key "4" gives MULTI and any other key stays SINGLE, which
        // matches onRowModeSelected storing "3" for SINGLE and "4" for MULTI.
        if( currentQuoteListViewController == tQuoteMonthControlle) {
            if( tQuoteStyleKey.equalsIgnoreCase("4"))
                rowMode = QuoteSettingView.RowMode.MULTI;
        } else {
            // The multi-symbol style is offered only when this config flag is on, and key "20"
            // maps to MULTI_SYMBOL only then. With the flag off, a stored "20" falls back to
            // SINGLE. Keys "1" and "2" give MULTI and GRID; any other key, such as "0", gives
            // SINGLE.
            boolean enableMulitSymbolRow = AppConfig.getBooleanParameter("QUOTE_ENABLE_MULTI_SYMBOL_ROW_STYLE", false);
            if( enableMulitSymbolRow) {
                settingView.setEnableMultiSymbolStyle(true);
            } else {
                settingView.setEnableMultiSymbolStyle(false);
            }

            if("1".equalsIgnoreCase(styleKey))
                rowMode = QuoteSettingView.RowMode.MULTI;
            else if("2".equalsIgnoreCase(styleKey))
                rowMode = QuoteSettingView.RowMode.GRID;
            else if("20".equalsIgnoreCase(styleKey) && enableMulitSymbolRow)
                rowMode = QuoteSettingView.RowMode.MULTI_SYMBOL;
        }
        settingView.setViewMode(rowMode);

        settingView.setGroupRowData(selectedTreeNode);

        // setup title mode option
        if(currentQuoteListViewController == tQuoteMonthControlle) {
            // A title mode is passed only when the TQuote controller already has quote info;
            // otherwise setTQuoteMode is not called.
            if(tQuoteMonthControlle.hasQuoteInfo()) {
                settingView.setTQuoteMode(mIQuoteMode.getTQuoteView().getTQuoteTitleView().getTitleMode());
            }
        }

        /**
         * give view to determine what item would be enable/disable, or pop/push.
         * 1. record type?(Portfolio, SymbolGroup)
         * 2. symbol attribute for specify item
         * 3. load portfolio group if group type is portfolio group(for addSymbol symbol name)
         */
        switch (mIQuoteMode.getQuoteType()) {
            // For symbol groups, the row counts as a favourite when its symbol ID is found
            // anywhere under the root's "FREQACT" child. Adding is disabled while the current
            // group node is itself the frequency-act list. When that child or the group info is
            // missing, setFavGroupState is not called. Quote mode 1 is used for both group types.
            case SymbolGroup:
            case PopupSymbolGroup:
                SymbolTree freqActTree = rootGroup.findChild("FREQACT");
                if(freqActTree != null) {
                    if(selectedTreeNode != null && selectedTreeNode.getGroupInfo() != null) {
                        boolean bIsInFav = freqActTree.findDescendant(selectedTreeNode.getGroupInfo().getSymbolId()) != null;
                        boolean bEnableAdd = groupNodeType != ListType.FREQUENCY_ACT;
                        settingView.setFavGroupState(bIsInFav, bEnableAdd);
                    }
                }

                settingQuotetype = 1;
                break;
            // For portfolios, the group type is passed as the sub-mode and the symbol service
            // decides the portfolio-group flag from the group ID; quote mode is 0. Any other quote
            // type leaves settingQuotetype at -1.
            case Portfolio:
                settingView.setSubMode(groupKey.getGroupType());
                settingView.setPortfolioGroup(mIModeHost.SymbolSvc().isPortfolioGroup(groupKey.getGroupID()));

                settingQuotetype = 0;
                break;
        }
        // The warrant type is set for every quote type whenever the row has group info.
        if(selectedTreeNode != null && selectedTreeNode.getGroupInfo() != null) {
            settingView.setWarrantType(selectedTreeNode.getGroupInfo().getWarrantType());
        }

        settingView.setQuoteMode(settingQuotetype);
        settingView.refresh();

        // check is current quoteListViewController symbols is empty
        boolean hasSymbols = false;
        // Adding to a portfolio is enabled only when the active controller exists and its symbol
        // ID list has at least one entry. A null controller or null data access counts as empty.
        if(currentQuoteListViewController != null) {
            QuoteDataAccess dataAccess = currentQuoteListViewController.getSymbolIDList();
            if(dataAccess != null && dataAccess.getSymbolIds().size() > 0) {
                hasSymbols = true;
            }
        }
        settingView.setAddPortfolioEnable(hasSymbols);
    }

    @Override
    public void onSearchClick() {
        // Opens symbol search with mode ID "1" and no product type; the mode host does the
        // navigation.
        SearchParams params = new SearchParams();
        params.mModeID = "1";
        params.mTradeType = ProductType.None;
        mIModeHost.onModeWindowNotify(this, ModeAction.SymbolSearch, null, params);
    }

    @Override
    public void onMenuClick() {
        // Asks the mode host to show the side bar; no data goes with the action.
        mIModeHost.onModeWindowNotify(this, ModeAction.SideBar, null, null);
    }

    @Override
    public void onNameClick(View view) {

        // The sidebar supplies the selected group. Without a sidebar, a selected group with group
        // info, or the root tree, no popup opens.
        SidebarView groupView = mIQuoteMode.getGroupSidebar();
        if(mIQuoteMode.getGroupSidebar() == null) {
            return;
        }

        SymbolTree rootGroup = mIQuoteMode.getISymbolGroup();

        /* build custom view for subgroups. */
        final SymbolNode selectedGroup = groupView.getSelectedGroup();
        if(selectedGroup == null || selectedGroup.getGroupInfo() == null || rootGroup == null) {
            return;
        }
        View subGpaView = null;
        // Sub-groups are looked up by the selected group's group ID among the root tree's
        // children. When none match, the popup still opens, but with only the empty padded layout
        // inside it.
        SymbolTree subGroupRoot = rootGroup.findChild(selectedGroup.getGroupInfo().getGroupId());
        if(subGroupRoot != null)
        {
            // The sub-group view gets a copy of the group whose parent is set to an empty node.
            SymbolNode group = new TreeNode(subGroupRoot);
            group.setParentNode(new TreeNode());

            SimpleSubGroupView subGroupView = new SimpleSubGroupView(mContext);
            subGroupView.setSymbolService(mIModeHost.SymbolSvc());
            // Picking a sub-group selects it in the sidebar by ID and closes the popup. Edit
            // actions go straight to the host's dispatchViewEvent and leave the popup open.
            subGroupView.setSimpleSubGroupViewListener(new SimpleSubGroupView.SimpleSubGroupListener() {
                @Override
                public void onGroupSelected(SymbolNode groupSelected) {
                    SidebarView sidebarView = mIQuoteMode.getGroupSidebar();
                    if(sidebarView != null) {
                        sidebarView.selectGroup(groupSelected.getId());
                    }
                    // mPopupView may already be null here, because the dismiss listener, onClose
                    // or an earlier selection clears it.
                    if(mPopupView != null) {
                        mPopupView.dismiss();
                        mPopupView = null;
                    }
                }

                @Override
                public void onAction(QuoteEditAction action) {
                    mIQuoteMode.dispatchViewEvent(action);
                }

                @Override
                public void onClose() {
                    if(mPopupView != null) {
                        mPopupView.dismiss();
                        mPopupView = null;
                    }
                }
            });
            subGroupView.setGroupData(group, selectedGroup.getId());

            subGpaView = subGroupView;
        }

        // Large margin padding goes on the left, right and bottom; the top gets none.
        int padding = mContext.getResources().getDimensionPixelSize(R.dimen.margin_Large);
        LinearLayout rootLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.setPadding(padding, 0, padding, padding);
        if(subGpaView != null)
            rootLayout.addView(subGpaView, layoutParams);

        // Stored in mPopupView, unlike the option popup, so that the sub-group listener above can
        // close it.
        mPopupView = new PopupView(mContext.getApplicationContext());
        mPopupView.setContentView(rootLayout);

        // The popup height is the quote list container's height minus 13dp in pixels, using the
        // theme's display metrics. For example, at density 3.0 a 1200px container gives 1200 - 39
        // = 1161px.
        int btnHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, ThemeManager.getInstance().getDisplayMetrics());
        mPopupView.setSize(ViewGroup.LayoutParams.MATCH_PARENT,
                mIQuoteMode.getQuoteListViewContainer().getHeight() - btnHeight
                 );
        // Outside touches close this popup, and the dismiss listener clears mPopupView so that the
        // next tap builds a new one.
        mPopupView.setDismissOnTouchOutside(true);
        mPopupView.setAnimationStyle(3);
        mPopupView.show(view, true, PopupView.PopupAlignment.ALIGN_CENTER);
        mPopupView.setOnDismissListener(new PopupView.PopupViewDismissListener() {
            @Override
            public void onDismiss() {
                mPopupView = null;
            }
        });
    }

    @Override
    public void onNameLongClick(View view) {
        // A long press sends the NAV_BACK command ID to the mode host.
        mIModeHost.onModeWindowNotify(this, ModeAction.CommandID, null, CommandId.NAV_BACK);
    }


    /**
     * Receives item clicks from the option settings popup; most handlers first dismiss the popup
     * they were given. The field data source is created for each column-editor session and read
     * back on submit.
     */
    public class PopupActionListener implements QuoteSettingView.Listener {

        protected PopupView mPopWindow;
        /**
         * Set by onTitleQuoteClick and read by FieldOptionCallback.onSubmitClick to build the new
         * segment layout.
         */
        private FieldDatasource<QuoteFieldItem> mQuoteFieldDs;

        public PopupActionListener(PopupView window) {
            mPopWindow = window;
        }

        @Override
        public void onTQuoteTitleDisplayClick(TQuoteTitleView.TitleMode displayMode) {
            mIQuoteMode.getTQuoteViewController().setTitleMode2(displayMode);
            mPopWindow.dismiss();
        }

        @Override
        public void onRowModeSelected(QuoteSettingView.RowMode rowMode) {

            // When the current row and the TypeStr parameter give the same symbol, SINGLE stores
            // TQuote key "3" and MULTI stores "4". Otherwise SINGLE gives "0", MULTI "1", GRID "2"
            // and MULTI_SYMBOL "20", each stored as the plain style key. Only one of the host's
            // two keys changes per selection.
            String styleKey = "";
            switch (rowMode) {
                case SINGLE:
                    if(FutureOptionUtils.isSameSymbol(mIQuoteMode.getCurrentGroupRowData(),
                            mIQuoteMode.getParameter(PARAMXML_TQUOTE_TYPE))) {
                        styleKey = "3";
                        mIQuoteMode.setTQuoteStyleKey(styleKey);
                    } else {
                        styleKey = "0";
                        mIQuoteMode.setStyleKey(styleKey);
                    }
                    break;
                case MULTI:
                    if(FutureOptionUtils.isSameSymbol(mIQuoteMode.getCurrentGroupRowData(),
                            mIQuoteMode.getParameter(PARAMXML_TQUOTE_TYPE))) {
                        styleKey = "4";
                        mIQuoteMode.setTQuoteStyleKey(styleKey);
                    } else {
                        styleKey = "1";
                        mIQuoteMode.setStyleKey(styleKey);
                    }
                    break;
                case GRID:
                    styleKey = "2";
                    mIQuoteMode.setStyleKey(styleKey);
                    break;
                case MULTI_SYMBOL:
                    styleKey = "20";
                    mIQuoteMode.setStyleKey(styleKey);
                    break;
            }

            // styleKey stays empty only when rowMode matches no case. Then nothing is saved, but
            // the view is still refreshed.
            if(!DjHelper.isNullOrEmpty(styleKey)) {
                saveStyleKey(styleKey);
            }

            refreshViewMode();
        }

        /**
         * The preference key is "STYLEID" followed by the quote type, plus "_option" while the
         * TQuote controller is active, and getUserKeyFor then makes it per-user. The branch is
         * chosen by which controller is active.
         */
        protected void saveStyleKey(String styleKey) {

            EncryptedPreference pref  = AppContextHolder.getAppSetting();

            if(mIQuoteMode.getActiveQuoteListViewController() == mIQuoteMode.getTQuoteViewController()) {
                String key = mAppPref.getUserKeyFor(
                        "STYLEID"
                        + mIQuoteMode.getQuoteType() + "_" + OPTION_STYLE_KEY);

                pref.putString(key, styleKey, false);
            } else {
                String key = mAppPref.getUserKeyFor(
                        "STYLEID"
                                + mIQuoteMode.getQuoteType());

                pref.putString(key, styleKey, false);
            }
        }

        /**
         * Tells the host that the view mode changed inside the same group. The active controller
         * is then given the host's TQuote or plain key, matching the branch used in saveStyleKey,
         * and the popup is closed.
         */
        protected void refreshViewMode() {
            mIQuoteMode.setChangeViewModeInSameGroup(true);

            if(mIQuoteMode.getActiveQuoteListViewController() == mIQuoteMode.getTQuoteViewController()) {
                mIQuoteMode.getActiveQuoteListViewController().changeStyleKey(mIQuoteMode.getTQuoteStyleKey());
            } else {
                mIQuoteMode.getActiveQuoteListViewController().changeStyleKey(mIQuoteMode.getStyleKey());
            }
            mPopWindow.dismiss();
        }

        @Override
        public void onAddFavClick() {
            // The popup is dismissed before anything else, even when there is no current row and
            // no dialog follows.
            mPopWindow.dismiss();

            SymbolNode node = mIQuoteMode.getCurrentGroupRowData();
            if(node == null) {
                return;
            }

            // The confirmation text is the localized add-favourite string formatted with the row's
            // code.
            String desc = String.format(ThemeManager.getInstance().getString(R.string.string_QUO_QuoteAddFavDesc), node.getCode());
            MessageBox confirmDialog = showConfirmDialog();
            confirmDialog.setMessage(desc);
            confirmDialog.setResultCallback(new MessageBox.ResultCallback() {
                @Override
                public void onResult(MessageBox.DialogResult result, Object view) {
                    // Only OK goes on. The group tree and its FREQACT child are read again at
                    // confirmation time. At or above the UIConfig maximum, for example 20 children
                    // with a maximum of 20, a message is shown instead of adding.
                    if (result == MessageBox.DialogResult.IDOK) {
                        SymbolTree groupTree = mIQuoteMode.getISymbolGroup();

                        if(groupTree == null) {
                            return;
                        }

                        UIConfig config = (UIConfig) AppObjectStore.get(DataTableType.UIConfig);
                        int maximum= config.getMaxFreqQuoteGroup();

                        SymbolTree favTree = groupTree.findChild("FREQACT");
                        if(favTree == null)
                            return;
                        if(favTree.getChildCount() >= maximum) {
                            String desc = String.format(ThemeManager.getInstance().getString(R.string.string_QUO_QuoteFavItemMax), maximum);
                            showMessage(desc);
                            return;
                        }

                        // The loading view is shown and the host is marked as waiting for the web
                        // API reply. The current row is read again, and its symbol ID is sent as a
                        // one-element array. Nothing in this class clears either flag.
                        mIQuoteMode.setLoadingViewVisible(true);
                        mIModeHost.SymbolSvc().addFreqUseGroups(
                                new String[]{
                                        mIQuoteMode.getCurrentGroupRowData().getGroupInfo().getSymbolId()
                                }
                        );

                        mIQuoteMode.setWaitForWebAPIResponse(true);
                    }
                }
            });
        }

        /**
         * Reuses the single mMessageBox, so building it and setting its title and type happen only
         * once.
         */
        private void showMessage(String message) {
            if(mMessageBox == null) {
                mMessageBox = MessageBox.MessageBoxFactory.create(mContext, true);
                mMessageBox.setTitle(mContext.getString(R.string.app_name));
                mMessageBox.setType(MessageBox.MessageType.MB_OK);
                mMessageBox.build();
            }

            mMessageBox.setMessage(message);
            mMessageBox.show();
        }

        @Override
        public void onRemoveFavClick() {
            mPopWindow.dismiss();

            SymbolNode node = mIQuoteMode.getCurrentGroupRowData();
            if(node == null) {
                return;
            }

            // The confirmation text is the localized remove-favourite string formatted with the
            // row's code.
            String desc = String.format(ThemeManager.getInstance().getString(R.string.string_QUO_QuoteRemoveFavDesc), node.getCode());
            MessageBox confirmDialog = showConfirmDialog();
            confirmDialog.setMessage(desc);
            confirmDialog.setResultCallback(new MessageBox.ResultCallback() {
                @Override
                public void onResult(MessageBox.DialogResult result, Object view) {
                    if (result == MessageBox.DialogResult.IDOK) {
                        mIQuoteMode.setLoadingViewVisible(true);
                        // Removal checks neither the group tree nor a maximum; the current row's
                        // symbol ID is sent as a one-element array while the same loading and
                        // waiting flags are set.
                        mIModeHost.SymbolSvc().removeFreqUseGroups(
                                new String[]{
                                        mIQuoteMode.getCurrentGroupRowData().getGroupInfo().getSymbolId()
                                }
                        );
                        mIQuoteMode.setWaitForWebAPIResponse(true);
                    }
                }
            });
        }

        /**
         * Builds a new OK/Cancel box on each call, with Submit and Cancel labels, and returns it
         * for the caller to set the message and result callback.
         */
        private MessageBox showConfirmDialog() {
            MessageBox confirmDialog = MessageBox.MessageBoxFactory.create(mContext, true);
            confirmDialog.setTitle(mContext.getString(R.string.app_name));
            confirmDialog.setType(MessageBox.MessageType.MB_OKCANCEL);
            confirmDialog.setButtonText(MessageBox.ButtonType.OK, R.string.string_UIT_Submit);
            confirmDialog.setButtonText(MessageBox.ButtonType.CANCEL, R.string.string_UIT_Cancel);
            confirmDialog.build();
            return confirmDialog;
        }

        @Override
        public void onEditPortfolioClick() {
            mPopWindow.dismiss();
            // The current quote group's ID is the only element passed with the edit action.
            List<Object> objectList = new ArrayList<>();
            objectList.add(mIQuoteMode.getQuoteGroup().getGroupID());
            mIModeHost.onModeWindowNotify(this, ModeAction.EditPortfolioItem, objectList, null);
        }

        @Override
        public void onAddPortfolio() {
            mPopWindow.dismiss();
            SearchParams searchParams = new SearchParams();
            // The chained assignment sets four search flags to true at once, and the list ID comes
            // from the current row's symbol.
            searchParams.mHideSearchPaneBar = searchParams.mOnlySearchMode = searchParams.mShowAddSinglePageToPortfolioUI = searchParams.mLookupGroupForTreasuryStock = true;
            searchParams.mHideRelatedSymbolItem = true;
            searchParams.mItemClickToAddPortfolio = true;
            searchParams.mListID = mIQuoteMode.getCurrentGroupRowData().getSymbol();
            searchParams.mModeID = "1";

            searchParams.mTradeType = ProductType.None;
            // Joins all current symbol IDs with commas and drops the last comma, so ["A","B"]
            // gives "A,B". An empty list gives "", and a null list also leaves pids as "".
            List<String> ids = mIQuoteMode.getCurrentAllSymbolId();
            String pids = "";
            if(ids != null) {
                StringBuilder sb = new StringBuilder();
                for (String s : ids) {
                    sb.append(s).append(",");
                }
                if(sb.length() != 0)
                    sb.setLength(sb.length() - 1);
                pids = sb.toString();
            }
            searchParams.mGivenSymbolIDList = pids;
            mIModeHost.onModeWindowNotify(this, ModeAction.SymbolSearchStackMode, null, searchParams);
        }

        @Override
        public void onTitleQuoteClick() {
            mPopWindow.dismiss();
            TitleTableManager titleTable = (TitleTableManager) AppObjectStore.get(DataTableType.TitleTable);

            SegmentList segmentList;
            // Columns are read from the title table group for the host's title key, using the
            // TQuote style key when that controller is active and the plain style key otherwise.
            if (mIQuoteMode.getActiveQuoteListViewController() == mIQuoteMode.getTQuoteViewController()) {
                segmentList = titleTable.findGroupOrNew(mIQuoteMode.getTitleKey())
                        .getStyle(mIQuoteMode.getTQuoteStyleKey())
                        .getSegments();
            } else {
                segmentList = titleTable.findGroupOrNew(mIQuoteMode.getTitleKey())
                        .getStyle(mIQuoteMode.getStyleKey())
                        .getSegments();
            }
            FieldTableLoader tableLoader = (FieldTableLoader) AppObjectStore.get(
                    DataTableType.QuoteFieldSchema);
            mQuoteFieldDs = new FieldDatasource<QuoteFieldItem>(segmentList);

            // Only fields that have a schema definition, a non-empty display name in the app
            // language and are not fixed go into the editor. Each keeps its current visibility,
            // and fixed fields never appear in the editable list.
            for (FieldItemList fieldList : segmentList) {
                for (FieldItem fieldItem : fieldList) {
                    FieldDefinition definition = tableLoader.getField(fieldItem.getFieldID());
                    if (definition != null &&
                            !definition.getDisplay(AppContextHolder.getAppBuildInfo().getLanguage().toString()).equals("") &&
                            !fieldItem.isFixed()) {
                        mQuoteFieldDs.add(new QuoteFieldItem(definition.getFID(),
                        definition.getDisplay(AppContextHolder.getAppBuildInfo().getLanguage().toString()),
                                fieldItem.isVisible()));
                    }
                }
            }

            LayoutInflater inflater = (LayoutInflater) mContext.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup optionView = (ViewGroup) inflater.inflate(R.layout.layout_quote_field_view, null);
            optionView.setBackgroundResource(R.drawable.quote_field_view_border);

            QuoteFieldOptionView childView = (QuoteFieldOptionView) optionView.findViewById(R.id.id_quote_field_option_table);
            childView.setDatasource(mQuoteFieldDs);
            childView.setOnButtonClickListener(new FieldOptionCallback(optionView));

            // Column dragging is turned off when the TQuote controller is active.
            if (mIQuoteMode.getActiveQuoteListViewController() == mIQuoteMode.getTQuoteViewController()) {
                childView.setDragEnable(false);
            }
            childView.refresh();

            // The editor goes to the mode host as a full-screen popup; FieldOptionCallback ends
            // it.
            mIModeHost.onModeWindowNotify(this, ModeAction.StartFullScreenPopupView, null, optionView);
        }

        @Override
        public void onRename() {
            // Null-checked, unlike the other handlers that call dismiss on this field directly.
            if(mPopWindow != null)
                mPopWindow.dismiss();

            // Rename, and Save As below, act only when the warrant controller is the active one;
            // otherwise only the popup closes.
            if(mIQuoteMode.getActiveQuoteListViewController()
                    == mIQuoteMode.getWarrantQuoteViewController()) {
                mIQuoteMode.getWarrantQuoteViewController().openRenameDialog();
            }
        }

        @Override
        public void onSaveAs() {
            if(mPopWindow != null)
                mPopWindow.dismiss();

            if(mIQuoteMode.getActiveQuoteListViewController()
                    == mIQuoteMode.getWarrantQuoteViewController()) {
                mIQuoteMode.getWarrantQuoteViewController().showSaveAsMenu();
            }
        }

        /**
         * Registers on the "CALLBACK_KEYEVENT" bus and with MatchReportCallbacks as soon as it is
         * built. Cancel, submit and back each end the full-screen popup and remove both
         * registrations.
         */
        private class FieldOptionCallback implements KeyEventListener, MatchReportCallbacks.MatchReportListener, QuoteFieldOptionView.OnButtonClickListener {

            protected ViewGroup mOptionView;
            public FieldOptionCallback(ViewGroup optionView) {
                mOptionView = optionView;
                EventBus.register("CALLBACK_KEYEVENT", this);
                MatchReportCallbacks.addListener(this);
            }

            @Override
            public void onCancelClick() {
                mIModeHost.onModeWindowNotify(this, ModeAction.EndFullScreenPopupView, null, null);
                EventBus.unregister("CALLBACK_KEYEVENT", this);

                MatchReportCallbacks.removeListener(this);
            }

            @Override
            public void onSubmitClick() {
                mIModeHost.onModeWindowNotify(this, ModeAction.EndFullScreenPopupView, null, null);
                EventBus.unregister("CALLBACK_KEYEVENT", this);

                // The data source is rebuilt into segments in the editor's order and applied to
                // the active controller. It is then stored under the title key and the style key
                // that matches that controller, and the title key is sent to MessageCallbacks
                // listeners.
                SegmentList segmentList = mQuoteFieldDs.buildSegment();
                // Updates and refreshes view
                SymbolQuoteListView symbolQuoteListViewController = mIQuoteMode.getActiveQuoteListViewController();
                symbolQuoteListViewController.applyColumnConfig(segmentList);
                // Saves changes.
                TitleTableManager titleTable = (TitleTableManager) AppObjectStore.get(DataTableType.TitleTable);
                if (symbolQuoteListViewController == mIQuoteMode.getTQuoteViewController()) {
                    titleTable.updateQuoteFields(mIQuoteMode.getTitleKey(), mIQuoteMode.getTQuoteStyleKey(), segmentList);
                } else {
                    titleTable.updateQuoteFields(mIQuoteMode.getTitleKey(), mIQuoteMode.getStyleKey(), segmentList);
                }
                MessageCallbacks.notifyMessage(mIQuoteMode.getTitleKey());

                MatchReportCallbacks.removeListener(this);
            }

            @Override
            public boolean onKeyUp(int keyCode, KeyEvent event) {
                // Back closes the editor; other keys change nothing. Every key-up returns true,
                // while onKeyDown always returns false.
                if( keyCode == KeyEvent.KEYCODE_BACK) {
                    if(mOptionView != null) {
                        mIModeHost.onModeWindowNotify(this, ModeAction.EndFullScreenPopupView, null, null);
                        EventBus.unregister("CALLBACK_KEYEVENT", this);

                        MatchReportCallbacks.removeListener(this);
                    }
                }
                return true;
            }

            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                return false;
            }

            @Override
            public boolean onMatchReportShowLeaveDialog() {
                // Answers true to the leave-dialog query. A tapped match-report notification goes
                // through onCancelClick, so column changes that were not submitted are not saved.
                return true;
            }

            @Override
            public void onMatchReportNotificationClick(PushMsgType msgInfo) {
                onCancelClick();
            }
        }
    }
}
