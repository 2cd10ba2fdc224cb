/*
 * Runs the quote list screen. onCreate reads the list id, quote type, saved keys and style keys;
 * onCreateView builds the toolbar, the plain list controller, the group sidebar with its
 * presenter, and a GroupIdFinder. The first user activation loads the group tree into the sidebar.
 * A selection in the sidebar comes back through onGroupSelected to onSymbolGroupChanged, which
 * picks the controller, saves the choice and reloads quotes. Data events, web replies and quote
 * table updates go to the active controller, or to a named controller when the event belongs to
 * it. Volume keys and toolbar swipes move the sidebar selection among sibling lists.
 */
package com.garnebex.djcoreapp.mode.quote;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.garnebex.djcore.base.callbacks.LoginStateCallbacks;
import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.AppPreferences;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.fieldtable.FieldTableLoader;
import com.garnebex.djcore.data.model.DataCategory;
import com.garnebex.djcore.data.model.GroupInfo;
import com.garnebex.djcore.data.model.ListType;
import com.garnebex.djcore.data.model.QuoteFilter;
import com.garnebex.djcore.data.model.SearchType;
import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.data.model.SymbolNode;
import com.garnebex.djcore.data.model.SymbolTree;
import com.garnebex.djcore.data.preference.EncryptedPreference;
import com.garnebex.djcore.data.preference.PreferenceKey;
import com.garnebex.djcore.data.quote.QuoteService;
import com.garnebex.djcore.data.quote.QuoteValue;
import com.garnebex.djcore.data.titletable.TitleTableManager;
import com.garnebex.djcore.data.warrant.model.ConditionList;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.mode.DalnoRoBase;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeEvent;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.SelectGroupUtil;
import com.garnebex.djcore.util.userlogger.UserLogConstants;
import com.garnebex.djcore.util.userlogger.UserLogDispatcher;
import com.garnebex.djcoreapp.mode.quote.sidebar.GroupNavigationView3;
import com.garnebex.djcoreapp.mode.quote.sidebar.SidebarPresenter;
import com.garnebex.djcoreapp.mode.quote.sidebar.SidebarPresenterInterface;
import com.garnebex.djcoreapp.mode.quote.sidebar.SidebarView;
import com.garnebex.djcoreapp.mode.quote.toolbar.QuoteToolbar;
import com.garnebex.djcoreapp.mode.quote.toolbar.QuoteToolbarContract;
import com.garnebex.djcoretrade.group.GroupKey;
import com.garnebex.djcoretrade.group.GroupType;
import com.garnebex.djcoreview.view.quote.GroupNameContainer;
import com.garnebex.djcoreview.view.quote.QuoteBaseView;
import com.garnebex.djcoreview.view.quote.QuoteEditAction;
import com.garnebex.djcoreview.widget.listview.QuoteListView;
import com.garnebex.djcoreview.widget.listview.TQuoteView;
import com.garnebex.djmodequote.FutureOptionUtils;
import com.garnebex.djmodequote.GroupIdFinder;
import com.garnebex.djmodequote.R;
import com.garnebex.djmodequote.SymbolQuoteListView;
import com.garnebex.djmodequote.TQuoteMonthController;
import com.garnebex.djmodequote.WarrantQuoteViewController;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The quote list mode: a toolbar with the group name, a group sidebar fed by a sidebar presenter,
 * and one of three list controllers (plain list, warrant list, option T-quote) chosen by the
 * selected group. Subclasses choose the layout, the toolbar presenter, the sidebar and the
 * controllers through the create/init hooks.
 */
public class DJQuoteModeBase extends DalnoRoBase implements QuoteModeHost, QuoteService.QuoteFieldListener,
        GroupNavigationView3.OnGroupSelectedListener, QuoteBaseView.OnInitFinishedListener,
        WarrantQuoteViewController.WarrantQuoteViewControllerListener {

    private static final Logger logger = LoggerFactory.getLogger(DJQuoteModeBase.class);

    /**
     * Parameter whose value isEnableTQuote compares with an option group to decide whether the
     * T-quote view is used.
     */
    protected static final String PARAMXML_TQUOTE_TYPE = "TypeStr";
    protected static final String PARAMXML_QUOTE_MODE_STYLE = "QuoteModeStyle";
    /**
     * Title table ids that become mTitleKey while the warrant or the option list is shown.
     */
    protected static final String TITLE_ID_WARRANT = "WARRANT_QUOTE";
    protected static final String TITLE_ID_OPTION = "OPTION";
    /**
     * Style the T-quote uses when the saved one is missing, or is neither "3" nor "4".
     */
    protected static final String DEFAULT_TQUOTE_STYLE = "4";
    protected static final String OPTION_STYLE_KEY = "option";
    /**
     * Code of the frequent group. findSymbolGroup does not search a root with this code, and a web
     * reply carrying this id ends a favourite-change wait.
     */
    protected static final String GROUP_FREQ_NAME = "FREQACT";
    /**
     * Key suffixes. The quote type is put in front of them, so portfolios and symbol groups each
     * keep their own parent name and root id.
     */
    protected static final String GROUP_PARENT_NAME = PreferenceKey.QUOTE_GROUP_PARENT_NAME.getKey();
    protected static final String LAST_GROUP_ROOT_ID = PreferenceKey.QUOTE_LAST_GROUP_ROOT_ID.getKey();

    /**
     * Portfolio or symbol group. It is part of most preference keys, so the two kinds keep
     * separate saved state.
     */
    protected GroupType mQuoteType;
    /**
     * Key of the group the list shows. It is null until a group is chosen, and quotes are not
     * requested while it is null.
     */
    protected GroupKey mQuoteGroup;
    protected ListType mGroupNodeType;
    /**
     * List id to select: the saved or default id read in onCreateView, or the last id given to
     * onChangeListID. It stays null until one of these sets it.
     */
    protected String mQuoteKeyStr;
    /**
     * "PORTFOLIO" or "QUOTE" for the plain list; the warrant or option title id while one of those
     * lists is shown.
     */
    protected String mTitleKey;
    protected String mDefaultTitleKey;
    /**
     * The plain and warrant lists use mStyleKey and the T-quote uses mTQuoteStyleKey; both are
     * read from preferences in onCreate.
     */
    protected String mStyleKey;
    protected String mTQuoteStyleKey;
    /**
     * Never null after onCreate: the list id from the mode data or from the ListID parameter, or
     * "" when neither gives one.
     */
    protected String mDefaultQuotekeyValue = "";
    protected String mInitGroupParentName;
    protected String mLastGroupRootID;
    protected String mSidebarBrowsePreferenceKey;

    protected EncryptedPreference mPrefs;
    protected AppPreferences mAppPref = (AppPreferences) AppObjectStore.get(DataTableType.AppPreference);
    protected TitleTableManager mEntryTitleConfig;
    protected FieldTableLoader mEntryFieldConfig;

    protected QuoteToolbarContract.ToolbarView mQTableToolbar;
    protected ViewGroup mQuoteListViewContainer;
    protected View mQuoteLoadingView;
    protected SidebarView mGroupSidebar;
    protected SidebarPresenterInterface mSidebarPresenter;
    protected GroupIdFinder mGroupIDFinder;

    /** The controller whose list is shown; one of the three below. */
    protected SymbolQuoteListView mActiveQuoteViewController;
    protected SymbolQuoteListView mQuoteListViewController;
    protected WarrantQuoteViewController mWarrantQuoteViewController;
    protected TQuoteMonthController mTQuoteViewController;
    protected TQuoteView mTQuoteView;

    protected SymbolTree mSymbolGroup;
    /** The group the list shows, as picked in the sidebar. */
    protected SymbolNode mCurrentGroupRowData;

    /**
     * Set by the host through setChangeViewModeInSameGroup and cleared on each real group change.
     * replaceStyleKey reads it to map the T-quote styles back to list styles.
     */
    protected boolean mIsChangeViewModeInSameGroup;
    /**
     * A list id changed while the mode was hidden. Both the next activation and the next pick of
     * the same group then reload, and refreshQuoteGroup or onSymbolGroupChanged clear it.
     */
    protected boolean mChangeListIDInInvisible;
    /**
     * The last list id given to onChangeListID was not in the tree. updateGroup looks it up again
     * with each new tree until it is found.
     */
    protected boolean mNotFoundChangeListID;
    protected boolean mIsUpdateGroup;
    /**
     * Set by the host while a favourite change waits for its reply. The frequent group's reply
     * clears it and hides the spinner.
     */
    protected boolean mWaitForWebAPIResponse;
    /** Whether each activation logs the page of the shown group again. */
    protected boolean mSaveLogInOnActive = true;
    /**
     * Last sim trade date policy seen. A change event carrying the same value is ignored.
     */
    protected int mSimTradeDatePolicy;

    /**
     * The tree is fetched on the first user activation only. mIsModeActive makes a repeated show,
     * or a repeated hide, do nothing.
     */
    private boolean mIsFirstActive = true;
    private boolean mIsModeActive;
    private KeyEventListener mKeyEventListener;

    public DJQuoteModeBase(Context context) {
        super(context);
    }

    public DJQuoteModeBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DJQuoteModeBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onInitialize() {
        super.onInitialize();
        registerEvent();
    }

    @Override
    protected void onTerminate() {
        // Unregisters before the base terminates, in the reverse order of onInitialize.
        unregisterEvent();
        super.onTerminate();
    }

    @Override
    protected void onCreate(Context context) {
        super.onCreate(context);
        // Removed again in onDestroy; onQuoteTableUpdate calls can arrive between the two.
        mHost.QuoteSvc().addListener(this);

        mSidebarBrowsePreferenceKey = getParameter("UserNaviListKey");
        if (mModeData != null) {
            // Mode data takes priority over the parameter, and a null result becomes "", so later
            // code never sees a null default id.
            mDefaultQuotekeyValue = mModeData.Params.ListID;
        } else {
            mDefaultQuotekeyValue = getParameter("ListID");
        }
        if (mDefaultQuotekeyValue == null) {
            mDefaultQuotekeyValue = "";
        }
        // A subclass may have fixed the type in onInitialize; otherwise the list id decides.
        if (mQuoteType == null) {
            // Example: list id "PORTFOLIO" gives GroupType.Portfolio and title key "PORTFOLIO";
            // any other id, "" included, gives a symbol group and "QUOTE".
            mQuoteType = "PORTFOLIO".equals(mDefaultQuotekeyValue) ? GroupType.Portfolio : GroupType.SymbolGroup;
        }
        mTitleKey = mQuoteType == GroupType.Portfolio ? "PORTFOLIO" : "QUOTE";
        mDefaultTitleKey = mTitleKey;

        mPrefs = AppContextHolder.getAppSetting();
        // The first-run group is seeded only when nothing has been saved yet.
        String lastRootKey = mQuoteType + LAST_GROUP_ROOT_ID;
        if (DjHelper.isNullOrEmpty(mPrefs.getString(lastRootKey, false))) {
            String firstRoot = mPrefs.getString(mQuoteType + "_" + PreferenceKey.QUOTE_FIRST_INIT_GROUP_ROOT_ID.getKey(), false);
            if (!DjHelper.isNullOrEmpty(firstRoot)) {
                mPrefs.putString(lastRootKey, firstRoot, false);
            }
        }
        // The saved list id is seeded the same way, under the key from getQuoteKeyPreference.
        String quoteKey = getQuoteKeyPreference();
        if (DjHelper.isNullOrEmpty(mPrefs.getStringOrDefault(quoteKey, "", false))) {
            String firstGroup = mPrefs.getString(mQuoteType + "_" + PreferenceKey.QUOTE_FIRST_INIT_GROUP_ID.getKey(), false);
            if (!DjHelper.isNullOrEmpty(firstGroup)) {
                mPrefs.putString(quoteKey, firstGroup, false);
            }
        }

        mEntryFieldConfig = (FieldTableLoader) AppObjectStore.get(DataTableType.QuoteFieldSchema);
        mEntryTitleConfig = (TitleTableManager) AppObjectStore.get(DataTableType.TitleTable);
        // Must come after mEntryTitleConfig is loaded, because findLastStyleKey checks the key
        // against the title table.
        mStyleKey = findLastStyleKey(mTitleKey, getParameter(PARAMXML_QUOTE_MODE_STYLE));
        // The T-quote style has its own key with an "_option" suffix and defaults to "4".
        mTQuoteStyleKey = mPrefs.getStringOrDefault(mAppPref.getUserKeyFor("STYLEID" + mQuoteType + "_" + OPTION_STYLE_KEY), DEFAULT_TQUOTE_STYLE, false);

        mKeyEventListener = new KeyEventListener();
        // Volume keys may switch groups until onSidebarStateChange reports the sidebar as shown.
        mKeyEventListener.setAllowChangeGroup(true);
    }

    private String getQuoteKeyPreference() {
        // One key per quote type, passed through getUserKeyFor. onCreate seeds it, onCreateView
        // and initOptionView read it, and onSymbolGroupChanged writes it.
        return mAppPref.getUserKeyFor("QUOTEKEY" + mQuoteType);
    }

    /**
     * The saved style key of this quote type, or the parameter's; a key the title table does not
     * know maps "3" to "0", "4" to "1" and anything else to the parameter's key.
     */
    private String findLastStyleKey(String titleId, String initStyleKey) {
        if (initStyleKey == null) {
            initStyleKey = "0";
        }
        String styleKey = mPrefs.getStringOrDefault(mAppPref.getUserKeyFor("STYLEID" + mQuoteType), initStyleKey, false);
        styleKey = getCustomizeStyleKey(styleKey);
        // The key is checked after getCustomizeStyleKey, so a "1" may already have been replaced.
        // Example: a saved "4" that the title group lacks becomes "1", and a saved "7" becomes the
        // parameter's key, or "0" with no parameter. The mapped key is not checked again.
        if (mEntryTitleConfig != null && mEntryTitleConfig.findGroupOrNew(titleId).getStyle(styleKey) == null) {
            if ("3".equalsIgnoreCase(styleKey)) {
                styleKey = "0";
            } else if ("4".equalsIgnoreCase(styleKey)) {
                styleKey = "1";
            } else {
                styleKey = initStyleKey;
            }
        }
        return styleKey;
    }

    /**
     * Only key "1" can be replaced, by the QUOTE_STYLE_MULTI config value.
     */
    protected String getCustomizeStyleKey(String styleKey) {
        if ("1".equalsIgnoreCase(styleKey)) {
            return AppConfig.getStringParameter("QUOTE_STYLE_MULTI", styleKey);
        }
        return styleKey;
    }

    /**
     * Subclasses may return another layout. It must hold the progress bar, list container and list
     * view ids read below; the toolbar view is optional.
     */
    protected View inflateQuoteLayout(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.layout_quote_symbol, parent, false);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // The view is built once and reused.
        if (mView != null) {
            return mView;
        }
        View view = inflateQuoteLayout(inflater, container);
        mQuoteLoadingView = view.findViewById(R.id.id_quote_progressbar);
        mQuoteListViewContainer = (ViewGroup) view.findViewById(R.id.id_quote_quotelistview_container);

        // Values set before the view exists, for example by onChangeListID, win over the saved ones.
        if (mQuoteKeyStr == null) {
            // With nothing saved, the default list id is used.
            mQuoteKeyStr = mPrefs.getStringOrDefault(getQuoteKeyPreference(), mDefaultQuotekeyValue, false);
        }
        if (mInitGroupParentName == null) {
            mInitGroupParentName = mPrefs.getString(mQuoteType + GROUP_PARENT_NAME, false);
        }
        // Read from preferences on each build, whether or not it was set before.
        mLastGroupRootID = mPrefs.getString(mQuoteType + LAST_GROUP_ROOT_ID, false);

        View toolbar = view.findViewById(R.id.id_quote_toolbar_view);
        // Without a toolbar view of this type the mode runs with no title, swipe or toolbar
        // presenter; later toolbar calls check mQTableToolbar for null.
        if (toolbar instanceof QuoteToolbarContract.ToolbarView) {
            mQTableToolbar = (QuoteToolbarContract.ToolbarView) toolbar;
            mQTableToolbar.setIQuoteToolbarPresenter(createToolbarPresenter());
            mQTableToolbar.setGroupNameSwipeListener(new GroupNameContainer.GroupNameSwipeListener() {
                @Override
                public Pair2<String, String> getPreviousAndNextGroupListID(GroupNameContainer.SwipeDirection direction) {
                    // The direction is not used; both swipe directions get the same previous and
                    // next pair.
                    return getAdjacentGroupIDs();
                }

                @Override
                public void onSwipeOut(GroupNameContainer.SwipeDirection direction) {
                    selectAdjacentGroup(direction == GroupNameContainer.SwipeDirection.Next);
                }
            });
        }

        // Subclasses may build the list controller their own way; it is started here for all.
        setupQuoteListView(view);
        // load runs on the plain controller whatever setupQuoteListView did, and that controller
        // stays active until a group picks another.
        mQuoteListViewController.load();
        mActiveQuoteViewController = mQuoteListViewController;

        mSimTradeDatePolicy = mAppPref.getSimTradeDataPolicy();
        mGroupSidebar = createGroupSidebar();
        mSidebarPresenter = createSidebarPresenter();
        // The presenter and the view are linked both ways before the query params are set.
        mSidebarPresenter.attachView(mGroupSidebar);
        mGroupSidebar.setPresenter(mSidebarPresenter);
        if (mGroupSidebar instanceof GroupNavigationView3) {
            GroupNavigationView3 navigationView = (GroupNavigationView3) mGroupSidebar;
            navigationView.setISymbolService(mHost.SymbolSvc());
            navigationView.setBrowsePositionPreferenceKey(mSidebarBrowsePreferenceKey);
            navigationView.setGroupNavViewEventListener(this);
        }
        // The saved parent name and list id go in as query params. The tree itself is handed over
        // later through setGroups, in onActive or updateGroup.
        mSidebarPresenter.setQueryParams(mQuoteType, mInitGroupParentName, mDefaultQuotekeyValue, mQuoteKeyStr);

        mGroupIDFinder = new GroupIdFinder();
        mGroupIDFinder.setSymbolSvc(mHost.SymbolSvc());
        mGroupIDFinder.setLastGroupRootID(mLastGroupRootID);
        mGroupIDFinder.setQuoteType(mQuoteType);
        // When the finder reports a group id, the tree is reloaded through updateGroup.
        mGroupIDFinder.setGroupIDFinderListener(new GroupIdFinder.GroupIdFinderListener() {
            @Override
            public void onGroupReady(String groupID) {
                updateGroup(groupID);
            }
        });
        // Set last, so a repeated call returns the finished view through the guard at the top.
        mView = view;
        return view;
    }

    protected QuoteToolbarContract.ToolbarPresenter createToolbarPresenter() {
        return new QuoteToolbar(mContext, this, mHost);
    }

    protected SidebarView createGroupSidebar() {
        return new GroupNavigationView3(mContext);
    }

    protected SidebarPresenterInterface createSidebarPresenter() {
        return new SidebarPresenter(mContext, mHost);
    }

    /**
     * Creates the plain list controller in the list view of the layout and sets it up.
     */
    protected void setupQuoteListView(View view) {
        initQuoteListView(view);
        if (mQuoteType == GroupType.Portfolio) {
            // Only portfolio lists get subtitles.
            mQuoteListViewController.setSubtitleFunctionEnabled(true);
        }
        mQuoteListViewController.setEnableCacheMode(true);
        mQuoteListViewController.setQuotelistviewControllerListener(this);
        // The symbol source follows the quote type; it is null for types that have no tree.
        mQuoteListViewController.setSymbolSource(getSidebarType(mQuoteType));
    }

    protected void initQuoteListView(View view) {
        QuoteListView quoteListView = (QuoteListView) view.findViewById(R.id.id_quote_view);
        quoteListView.setIsShowHintText(true);
        mQuoteListViewController = new SymbolQuoteListView(getContext(), quoteListView, mTitleKey, mStyleKey,
                mQuoteKeyStr, mEntryTitleConfig, mEntryFieldConfig, mHost);
    }

    protected void initWarrantQuoteView() {
        // Unlike the plain list, this list view is created in code, and replaceQuoteViewController
        // puts it into the container.
        QuoteListView quoteListView = new QuoteListView(mContext);
        quoteListView.setIsShowHintText(true);
        mWarrantQuoteViewController = new WarrantQuoteViewController(getContext(), quoteListView,
                TITLE_ID_WARRANT, mStyleKey, mQuoteKeyStr, mEntryTitleConfig, mEntryFieldConfig, mHost);
        mWarrantQuoteViewController.setEnableCacheMode(true);
        mWarrantQuoteViewController.setQuotelistviewControllerListener(this);
        mWarrantQuoteViewController.setSymbolSource(getSidebarType(mQuoteType));
        mWarrantQuoteViewController.setListener(this);
        mWarrantQuoteViewController.load();
    }

    /**
     * The option T-quote view accepts only styles "3" and "4"; anything else becomes "4".
     */
    protected void initOptionView() {
        // The list id comes from preferences, not from mQuoteKeyStr.
        String quoteKey = mPrefs.getStringOrDefault(getQuoteKeyPreference(), mDefaultQuotekeyValue, false);
        mTQuoteView = new TQuoteView(getContext());
        if (!"3".equalsIgnoreCase(mTQuoteStyleKey) && !"4".equalsIgnoreCase(mTQuoteStyleKey)) {
            // The corrected key is kept in mTQuoteStyleKey, which onSymbolGroupChanged later
            // compares with the controller's style.
            mTQuoteStyleKey = DEFAULT_TQUOTE_STYLE;
        }
        mTQuoteViewController = new TQuoteMonthController(getContext(), mTQuoteView, TITLE_ID_OPTION,
                mTQuoteStyleKey, quoteKey, mEntryTitleConfig, mEntryFieldConfig, mHost);
        mTQuoteViewController.setEnableCacheMode(true);
        mTQuoteViewController.setQuotelistviewControllerListener(this);
        mTQuoteViewController.setSymbolSource(getSidebarType(mQuoteType));
        mTQuoteViewController.load();
    }

    /**
     * Symbol groups read the sidebar tree, portfolios the portfolio tree; other types have none.
     */
    protected DataCategory getSidebarType(GroupType groupType) {
        if (groupType == null) {
            return null;
        }
        switch (groupType) {
            case SymbolGroup:
            case PopupSymbolGroup:
                return DataCategory.Sidebar;
            case Portfolio:
                return DataCategory.SidebarPortfolio;
            default:
                return null;
        }
    }

    @Override
    protected void onDestroy() {
        // Controllers are torn down first, then the finder and the held tree; the quote listener
        // is removed last before the base's onDestroy.
        if (mWarrantQuoteViewController != null) {
            mWarrantQuoteViewController.setQuotelistviewControllerListener(null);
            mWarrantQuoteViewController.setListener(null);
            mWarrantQuoteViewController.destroy();
            mWarrantQuoteViewController = null;
        }
        if (mTQuoteViewController != null) {
            mTQuoteViewController.destroy();
            mTQuoteViewController = null;
        }
        if (mQuoteListViewController != null) {
            mQuoteListViewController.destroy();
            mQuoteListViewController = null;
        }
        mActiveQuoteViewController = null;
        if (mGroupIDFinder != null) {
            mGroupIDFinder.clear();
            mGroupIDFinder = null;
        }
        if (mSymbolGroup != null) {
            // A tree held in mSymbolGroup is given back with releaseGroup here, and also before
            // each replacement in onChangeListID, onActive and updateGroup.
            mHost.SymbolSvc().releaseGroup(mSymbolGroup);
            mSymbolGroup = null;
        }
        mKeyEventListener = null;
        mHost.QuoteSvc().removeListener(this);
        super.onDestroy();
    }

    /**
     * Sends a notification to the host; subclasses may hold some back.
     */
    protected void notifyModeWindow(Object sender, ModeAction action, List<?> data, Object info) {
        if (mHost != null) {
            mHost.onModeWindowNotify(sender, action, data, info);
        }
    }

    @Override
    protected Object onAction(ModeEvent event, Object sender, List<?> data, Object param) {
        // The base handles the event first, and any non-null result it gives is returned without
        // reaching the switch.
        Object result = super.onAction(event, sender, data, param);
        if (result != null) {
            return result;
        }
        switch (event) {
            case ChangeListID:
                onChangeListID(data);
                break;
            case WarrantSearchCondition:
                onWarrantSearchCondition(data);
                break;
            case ShowSymbolStatusChanged:
                onShowSymbolStatusChanged(data);
                break;
            case KeyEvent:
                // Only key events return a value here: whether the key was consumed.
                return handleKeyEvent((KeyEvent) param);
            case ActivateClick:
                onActivateClick();
                break;
            case SimTradeDatePolicyChange:
                onSimTradeDatePolicyChange(data);
                break;
            case SidebarStateChange:
                onSidebarStateChange(data);
                break;
            default:
                break;
        }
        return null;
    }

    protected boolean handleKeyEvent(KeyEvent event) {
        // False once onDestroy has cleared the listener.
        return mKeyEventListener != null && mKeyEventListener.onKeyEvent(event);
    }

    /**
     * Expects a Boolean at index 0: while the sidebar is shown the volume keys do not switch
     * groups. Every call ends the sliding state of all controllers.
     */
    protected void onSidebarStateChange(List<?> data) {
        if (data != null && data.size() > 0 && mKeyEventListener != null) {
            boolean isShown = (Boolean) data.get(0);
            mKeyEventListener.setAllowChangeGroup(!isShown);
        }
        // Runs even without data, clearing the sliding state that onGroupSelected set on every
        // controller.
        for (SymbolQuoteListView controller : getControllers()) {
            controller.setSidebarSliding(false);
        }
    }

    /**
     * Expects an Integer at index 0; quotes are restored only when the policy changes.
     */
    protected void onSimTradeDatePolicyChange(List<?> data) {
        if (data == null || data.size() == 0) {
            return;
        }
        int policy = (Integer) data.get(0);
        // Example: with a stored policy of 1, an event carrying 1 does nothing, while 2 is stored
        // and makes the active list restore its quotes.
        if (policy != mSimTradeDatePolicy) {
            mSimTradeDatePolicy = policy;
            if (mActiveQuoteViewController != null) {
                mActiveQuoteViewController.restoreQuote();
            }
        }
    }

    protected void onShowSymbolStatusChanged(List<?> data) {
        if (data == null || data.size() == 0) {
            return;
        }
        Boolean isShowSymbolStatus = (Boolean) data.get(0);
        // Only the active controller gets the flag.
        if (mActiveQuoteViewController != null) {
            mActiveQuoteViewController.setAdapterFlag(isShowSymbolStatus);
        }
    }

    /**
     * A condition is applied only while the warrant list is shown.
     */
    protected void onWarrantSearchCondition(List<?> data) {
        if (mWarrantQuoteViewController != null && mActiveQuoteViewController == mWarrantQuoteViewController
                && data != null && data.size() > 0) {
            mWarrantQuoteViewController.setCurrentCondition((ConditionList) data.get(0));
        }
    }

    protected void onActivateClick() {
        if (mGroupSidebar != null) {
            // Asks the host to show the sidebar, but only once onCreateView has created it.
            notifyModeWindow(this, ModeAction.SideBar, null, null);
        }
    }

    /**
     * Index 0 holds the list id; an optional "true" at index 1 forces the group change.
     */
    protected void onChangeListID(List<?> data) {
        if (data == null || data.size() == 0) {
            return;
        }
        String listID = (String) data.get(0);
        // Example: ["A1", "true"] forces the change, while ["A1"] or ["A1", "no"] does not.
        // String.valueOf accepts either a Boolean or a String at index 1.
        boolean isChangeGroup = data.size() > 1 && Boolean.parseBoolean(String.valueOf(data.get(1)));

        // The portfolio root is matched among direct children only, any other id anywhere.
        SymbolTree target = findSymbolGroup(listID, !"PORTFOLIO".equalsIgnoreCase(listID));
        // Without forcing, a target whose hasCode matches the shown group's id means nothing
        // changes.
        if (!isChangeGroup && mCurrentGroupRowData != null && target != null && target.hasCode(mCurrentGroupRowData.getId())) {
            return;
        }
        // The saved parent name and root id are cleared. The parent name is refilled below only
        // when the target has a parent.
        mInitGroupParentName = "";
        mLastGroupRootID = "";
        String groupID = null;
        if (target != null) {
            // From here on the list id is the found node's code.
            listID = target.getCode();
            if (target.getParent() != null) {
                groupID = target.getParent().getTitle();
                mInitGroupParentName = groupID;
            }
        } else {
            mNotFoundChangeListID = true;
        }
        // While mQuoteKeyStr is still null (the view is not built yet), the sidebar is not touched
        // and only the assignment at the end runs.
        if (mQuoteKeyStr != null) {
            // An id equal to the shown group's id, or, before any group, to the stored id ignoring
            // case, ends here without being stored.
            if (mQuoteGroup != null ? mQuoteGroup.getGroupID().equals(listID) : mQuoteKeyStr.equalsIgnoreCase(listID)) {
                return;
            }
            if (mSymbolGroup != null) {
                mHost.SymbolSvc().releaseGroup(mSymbolGroup);
            }
            mSymbolGroup = mHost.SymbolSvc().getGroup(getSidebarType(mQuoteType));
            if (mSymbolGroup != null && target != null && mSidebarPresenter != null) {
                setDefaultGroup(target, groupID, listID);
                // While hidden, the quote refresh waits for the next activation.
                if (!mIsActive) {
                    mChangeListIDInInvisible = true;
                }
            }
        }
        // Stored even when the id was not found, so updateGroup can look it up again.
        mQuoteKeyStr = listID;
    }

    /**
     * Hands the tree to the sidebar with the group to select.
     */
    protected void setDefaultGroup(SymbolTree targetTree, String groupID, String listID) {
        mSidebarPresenter.setQueryParams(mQuoteType, groupID, mDefaultQuotekeyValue, listID);
        mSidebarPresenter.setGroups(mSymbolGroup);
    }

    /**
     * A copy of the group with this id, searched in the whole tree or among the direct children;
     * null when not found or when the tree is the frequent group itself.
     */
    protected SymbolTree findSymbolGroup(String listID, boolean isAllSymbol) {
        // Each call takes a fresh tree and gives back both it and the found node before returning;
        // only a copy of the found node leaves this method.
        SymbolTree root = mHost.SymbolSvc().getGroup(getSidebarType(mQuoteType));
        SymbolTree result = null;
        if (root != null) {
            SymbolTree found = null;
            // A root with the frequent group's code is not searched, so the result is null.
            if (!GROUP_FREQ_NAME.equals(root.getCode())) {
                found = isAllSymbol ? root.findDescendant(listID) : root.findChild(listID);
            }
            result = found != null ? found.copy() : null;
            if (found != null) {
                mHost.SymbolSvc().releaseGroup(found);
            }
            mHost.SymbolSvc().releaseGroup(root);
        }
        return result;
    }

    @Override
    public void onSymbolDataEventCallback(DataEvent evt) {
        // Group and item-list events go to this mode's onDataEvent; the base handles the other
        // symbol events.
        if (evt.mKind == DataEvent.DataEventKind.Group || evt.mKind == DataEvent.DataEventKind.GroupItems) {
            onDataEvent(evt);
        } else {
            super.onSymbolDataEventCallback(evt);
        }
    }

    /**
     * The first activation loads the group tree into the sidebar; later ones reload the list when
     * it changed while hidden.
     */
    @Override
    protected void onActive(boolean fromUser, boolean isActive) {
        super.onActive(fromUser, isActive);
        // No controller exists before onCreateView or after onDestroy, so activation is ignored
        // then.
        if (mActiveQuoteViewController == null) {
            return;
        }
        if (fromUser && isActive) {
            // Already active, for example after a second show with no hide in between.
            if (mIsModeActive) {
                return;
            }
            mIsModeActive = true;
            notifyModeWindow(this, ModeAction.ChangeSideBar, null, mGroupSidebar);
            mActiveQuoteViewController.onShow();
            if (mIsFirstActive) {
                mIsFirstActive = false;
                if (mSymbolGroup != null) {
                    mHost.SymbolSvc().releaseGroup(mSymbolGroup);
                }
                mSymbolGroup = mHost.SymbolSvc().getGroup(getSidebarType(mQuoteType));
                // With no tree yet, the list shows loading. mIsFirstActive is already false, so a
                // later tree arrives only through updateGroup.
                if (mSymbolGroup != null) {
                    mIsUpdateGroup = true;
                    mGroupIDFinder.enableUpdateGroup();
                    mSidebarPresenter.setGroups(mSymbolGroup);
                } else {
                    mActiveQuoteViewController.setListLoading(true);
                }
            } else if (mSaveLogInOnActive && mCurrentGroupRowData != null) {
                onGroupRowChanged(mCurrentGroupRowData);
            }
            // Reloads now when a list id changed while hidden, or when the controller reports
            // isIgnoreRunRequestQuote.
            if (mChangeListIDInInvisible || mActiveQuoteViewController.isIgnoreRunRequestQuote()) {
                refreshQuoteGroup();
            }
        } else {
            if (!mIsModeActive) {
                return;
            }
            mIsModeActive = false;
            mActiveQuoteViewController.onHide();
        }
    }

    /**
     * Reloads the shown group into the active controller.
     */
    protected void refreshQuoteGroup() {
        // Unlike refreshActiveQuoteList, this also clears the hidden-change flag, even when
        // nothing was reloaded.
        if (mActiveQuoteViewController != null && mQuoteGroup != null) {
            mActiveQuoteViewController.changeGroup(mQuoteGroup);
            mActiveQuoteViewController.runRequestQuote();
        }
        mChangeListIDInInvisible = false;
    }

    /**
     * Asks the active controller for the quotes of the shown group.
     */
    protected void refreshActiveQuoteList() {
        if (mActiveQuoteViewController != null && mQuoteGroup != null) {
            mActiveQuoteViewController.changeGroup(mQuoteGroup);
            mActiveQuoteViewController.runRequestQuote();
        }
    }

    @Override
    public void onDataEvent(DataEvent e) {
        switch (e.mKind) {
            case SunRise:
                if (mQuoteListViewController != null) {
                    // The plain list refreshes its charts even while another controller is shown;
                    // only the active controller asks for quotes again.
                    mQuoteListViewController.onChartRefresh(e.mTypeObj);
                }
                if (mActiveQuoteViewController != null) {
                    mActiveQuoteViewController.requestQuote();
                }
                break;
            case Sort:
                if (mActiveQuoteViewController != null) {
                    mActiveQuoteViewController.updateSymbols((QuoteFilter) e.mTypeObj);
                }
                break;
            case Group:
                onGroupEvent(e.mTypeObj);
                break;
            case GroupItems:
                if (mActiveQuoteViewController != null) {
                    mActiveQuoteViewController.onGroupChanged((String) e.mTypeObj);
                }
                break;
            case Tick:
                if (mActiveQuoteViewController != null) {
                    mActiveQuoteViewController.onSymbolListChanged(e.mTypeObj);
                }
                break;
            case TickList:
                // A tick list is a batch of single ticks, handled in order.
                if (mActiveQuoteViewController != null) {
                    // The payload must be a List; each element goes through the same path as a
                    // single Tick.
                    for (Object tick : (List<?>) e.mTypeObj) {
                        mActiveQuoteViewController.onSymbolListChanged(tick);
                    }
                }
                break;
            case MinTick:
                // Chart data goes to the plain list controller only.
                if (mQuoteListViewController != null) {
                    mQuoteListViewController.onChartDataUpdate(e.mTypeObj);
                }
                break;
            case WebAPIResponse:
                onWebAPIResponse(e.mTypeObj);
                break;
            case SymbolInfo:
                if (mActiveQuoteViewController != null) {
                    mActiveQuoteViewController.onSymbolUpdate(e.mTypeObj);
                }
                break;
            case TradeMonthOption:
                // T-quote events reach it only while it is the shown controller; otherwise they
                // are dropped.
                if (mTQuoteViewController != null && mActiveQuoteViewController == mTQuoteViewController) {
                    mTQuoteViewController.onQuoteInfoChanged(e.mTypeObj);
                }
                break;
            case TradeOptionExecurise:
                if (mTQuoteViewController != null && mActiveQuoteViewController == mTQuoteViewController) {
                    mTQuoteViewController.onCurrentSymbolChanged(e.mTypeObj);
                }
                break;
            case TradeOptLibReady:
                if (mTQuoteViewController != null && mActiveQuoteViewController == mTQuoteViewController) {
                    mTQuoteViewController.isChartSupported();
                }
                break;
            default:
                break;
        }
    }

    /**
     * A group of the tree changed on the server; the finder decides when the tree is reloaded.
     */
    protected void onGroupEvent(Object groupRowData) {
        String groupID = (String) groupRowData;
        logger.info("onGroupEvent {}", groupID);
        if (mGroupIDFinder != null) {
            mGroupIDFinder.onGroupChanged(groupID);
        }
    }

    /**
     * Reloads the tree into the sidebar; a tree whose only child has no items is not loaded yet
     * and keeps the sidebar as it is.
     */
    private void updateGroup(String groupID) {
        logger.info("updateGroup {}", groupID);
        // The finder is enabled again before the reload, as onActive does for the first tree.
        mGroupIDFinder.enableUpdateGroup();
        mIsUpdateGroup = true;
        if (mSymbolGroup != null) {
            mHost.SymbolSvc().releaseGroup(mSymbolGroup);
        }
        mSymbolGroup = mHost.SymbolSvc().getGroup(getSidebarType(mQuoteType));
        // With no tree, the sidebar keeps what it has.
        if (mSymbolGroup == null) {
            return;
        }
        // Example: a root with one child that has no children yet returns here; mSymbolGroup stays
        // held but is not handed to the sidebar.
        if (mSymbolGroup.getChildCount() == 1 && mSymbolGroup.getChildAt(0) != null && mSymbolGroup.getChildAt(0).getChildCount() == 0) {
            return;
        }
        // A list id not found when it arrived is looked up again with every new tree.
        if (mNotFoundChangeListID && !DjHelper.isNullOrEmpty(mQuoteKeyStr)) {
            SymbolTree target = findSymbolGroup(mQuoteKeyStr, true);
            if (target != null) {
                String groupTitle = target.getParent() != null ? target.getParent().getTitle() : null;
                mSidebarPresenter.setQueryParams(mQuoteType, groupTitle, mDefaultQuotekeyValue, mQuoteKeyStr);
                mNotFoundChangeListID = false;
            }
        }
        mSidebarPresenter.setGroups(mSymbolGroup);
    }

    /**
     * Replies are routed by the id in the second slot: the frequent group's reply ends the wait
     * of a favourite change, a failed reply for the remembered root reloads the tree, others go
     * to the active controller.
     */
    @SuppressWarnings("unchecked")
    protected void onWebAPIResponse(Object obj) {
        Pair2<Boolean, String> result = (Pair2<Boolean, String>) obj;
        // The frequent group's reply counts only while waiting; otherwise it falls through to the
        // later branches.
        if (GROUP_FREQ_NAME.equals(result.second) && mWaitForWebAPIResponse) {
            mWaitForWebAPIResponse = false;
            setLoadingViewVisible(false);
        } else if (!DjHelper.isNullOrEmpty(result.second) && result.second.equalsIgnoreCase(mLastGroupRootID)) {
            // Example: a reply (false, saved root id) reloads the tree, while (true, saved root
            // id) is dropped without reaching the controller.
            if (!result.first) {
                updateGroup(null);
            }
        } else if (mActiveQuoteViewController != null) {
            mActiveQuoteViewController.onQuoteEvent(obj);
        }
    }

    @Override
    public void onQuoteTableUpdate(String dataID, SettleState settle, QuoteValue[] values, Field[] fields) {
        if (mActiveQuoteViewController != null) {
            // Only the row of dataID is updated; the values and fields passed in are not used
            // here.
            mActiveQuoteViewController.updateSymbolRow(dataID);
        }
    }

    @Override
    public int[] getQuoteDataItemFieldID() {
        // The mode names no fields of its own, so both field lists are null.
        return null;
    }

    @Override
    public int[] getQuoteFieldID() {
        return null;
    }

    /**
     * A group picked in the sidebar: a user's pick closes the sidebar first.
     */
    @Override
    public void onGroupSelected(SymbolNode group, boolean isClick) {
        if (group == null) {
            return;
        }
        if (isClick) {
            LoginStateCallbacks.notifyLoginStateChanged(false);
            // Sliding is set on every controller that exists; onSidebarStateChange clears it
            // again.
            for (SymbolQuoteListView controller : getControllers()) {
                controller.setSidebarSliding(true);
            }
            closeGroupSidebar();
        }
        // A pick that was not a click skips closing the sidebar but still changes the group,
        // unforced.
        onSymbolGroupChanged(group, false);
    }

    protected void closeGroupSidebar() {
        if (mGroupSidebar != null) {
            mGroupSidebar.setSidebarVisible(false);
        }
    }

    /**
     * Shows the group: picks the controller for it, keeps the choice and reloads the list. The
     * same group again only updates the title, unless forced or changed while hidden.
     */
    public void onSymbolGroupChanged(SymbolNode node, boolean forced) {
        // The node's group type is filled in before the title and the controller choice read it.
        SelectGroupUtil.fillGroupType(node, mHost.SymbolSvc());
        mCurrentGroupRowData = node;
        updateToolbarTitle(node);
        // The row data and the title are already updated, even when the same group returns here.
        // Example: picking the shown list again stops here unless onChangeListID marked a change
        // while hidden.
        if (!forced && !mChangeListIDInInvisible && isSameQuoteGroup(mQuoteGroup, node)) {
            return;
        }
        saveGroupParentName(node);
        updateToolbarSwipeState();
        // Must run before the rest, because it may switch mActiveQuoteViewController, which the
        // following steps target.
        checkQuoteListView(node);

        mIsChangeViewModeInSameGroup = false;
        // The key is built from the node's list type and symbol; isSameQuoteGroup later compares
        // its group id with a node's symbol.
        mQuoteGroup = new GroupKey(node.getListType(), node.getSymbol());
        mGroupNodeType = mQuoteGroup.getGroupType();
        if (mActiveQuoteViewController == null) {
            return;
        }
        // The key's text is saved under the same preference that onCreateView reads back into
        // mQuoteKeyStr.
        mPrefs.putString(getQuoteKeyPreference(), mQuoteGroup.toString(), false);
        if (mActiveQuoteViewController == mTQuoteViewController) {
            mTQuoteViewController.setGroupRowData(node);
        } else if (mActiveQuoteViewController == mWarrantQuoteViewController) {
            mWarrantQuoteViewController.setGroupRowData(node);
        }
        refreshActiveQuoteList();
        mChangeListIDInInvisible = false;

        // The T-quote keeps its own style key; the list and warrant views share mStyleKey.
        String styleKey = mActiveQuoteViewController == mTQuoteViewController ? mTQuoteStyleKey : mStyleKey;
        // Runs after the reload; the style changes only when it differs from the controller's
        // current style, ignoring case.
        if (!styleKey.equalsIgnoreCase(mActiveQuoteViewController.getCurrentStyleKey())) {
            mActiveQuoteViewController.changeStyleKey(styleKey);
        }
        onGroupRowChanged(node);
    }

    /**
     * Logs the page of the group now shown.
     */
    protected void onGroupRowChanged(SymbolNode groupRowData) {
        trackPageView(groupRowData);
    }

    protected void trackPageView(SymbolNode symbolNode) {
        UserLogConstants.PageId pageId = mQuoteType == GroupType.Portfolio
                ? UserLogConstants.PageId.PAGE_PORTFOLIO : UserLogConstants.PageId.PAGE_QUOTE;
        UserLogDispatcher.logEventWithTag(this, pageId.getValue(), "");
    }

    protected boolean isSameQuoteGroup(GroupKey currentGroup, SymbolNode node) {
        // Compares the group id with the node's symbol, with case counting.
        return currentGroup != null && node != null && currentGroup.getGroupID().equals(node.getSymbol());
    }

    /**
     * Whether the group belongs to the Taiwan stock tree; the base has no such tree.
     */
    public boolean isTwStockGroup() {
        return false;
    }

    /**
     * Warrant groups with a same-base or same-broker search get a prefix before their code.
     */
    protected void updateToolbarTitle(SymbolNode node) {
        if (mQTableToolbar == null) {
            return;
        }
        // Example: a same-base warrant group shows the same-base string followed by the node's
        // code; any other group shows its code alone.
        String title = node.getCode();
        if (SelectGroupUtil.isWarrantGroup(node)) {
            GroupInfo groupInfo = node.getGroupInfo();
            SearchType searchType = groupInfo != null ? groupInfo.getSearchType() : null;
            if (searchType == SearchType.SameBase) {
                title = mContext.getResources().getString(R.string.warrant_quote_title_same_base) + title;
            } else if (searchType == SearchType.SameBroker) {
                title = mContext.getResources().getString(R.string.warrant_quote_title_same_broker) + title;
            }
        }
        mQTableToolbar.setGroupListName(title);
    }

    protected void updateToolbarSwipeState() {
        if (mQTableToolbar != null) {
            // Swipe is enabled only with at least two sibling lists.
            mQTableToolbar.setSwipeEnabled(getAdjacentGroupIDs() != null);
        }
    }

    /**
     * The symbol lists next to the selected one; null when there are fewer than two.
     */
    protected Pair2<String, String> getAdjacentGroupIDs() {
        List<SymbolNode> lists = getSiblingLists();
        if (lists.size() < 2) {
            return null;
        }
        int index = indexOfSelected(lists);
        int size = lists.size();
        // Example: with 3 lists and the selection at index 0 the pair is (list 2, list 1); with
        // the selection at index 2 it is (list 1, list 0).
        return new Pair2<>(lists.get((index - 1 + size) % size).getSymbol(), lists.get((index + 1) % size).getSymbol());
    }

    /**
     * Selects the next or previous symbol list among the siblings, wrapping round.
     */
    protected void selectAdjacentGroup(boolean next) {
        List<SymbolNode> lists = getSiblingLists();
        if (lists.size() < 2 || mGroupSidebar == null) {
            return;
        }
        int index = indexOfSelected(lists);
        int size = lists.size();
        SymbolNode target = lists.get(next ? (index + 1) % size : (index - 1 + size) % size);
        // Moves the sidebar's selection rather than changing the list directly.
        mGroupSidebar.selectGroup(target.getSymbol());
    }

    private List<SymbolNode> getSiblingLists() {
        List<SymbolNode> lists = new ArrayList<>();
        SymbolNode selected = mGroupSidebar != null ? mGroupSidebar.getSelectedGroup() : null;
        // Only siblings of the selected node whose kind is SymbolList count; nodes of other kinds
        // are skipped.
        if (selected == null || selected.getParent() == null || selected.getParent().getChildren() == null) {
            return lists;
        }
        for (SymbolNode node : selected.getParent().getChildren()) {
            if (node.getKind() == SymbolTree.NodeKind.SymbolList) {
                lists.add(node);
            }
        }
        return lists;
    }

    private int indexOfSelected(List<SymbolNode> lists) {
        String selectedID = mGroupSidebar.getSelectedGroup().getSymbol();
        for (int i = 0; i < lists.size(); i++) {
            if (lists.get(i).getSymbol().equalsIgnoreCase(selectedID)) {
                return i;
            }
        }
        // A selection not found among the lists, compared ignoring case, counts as index 0.
        return 0;
    }

    /**
     * T-quote only for option groups whose type matches the TypeStr parameter.
     */
    protected boolean isEnableTQuote(SymbolNode node) {
        return FutureOptionUtils.isSameSymbol(node, getParameter(PARAMXML_TQUOTE_TYPE));
    }

    /**
     * Warrant groups (when the build enables them) take the warrant controller, option groups the
     * T-quote, the rest the plain list with the default title.
     */
    protected void checkQuoteListView(SymbolNode node) {
        // The warrant test comes first. When the build disables warrant quotes, a warrant group
        // still goes on to the T-quote and plain-list tests.
        if (SelectGroupUtil.isWarrantGroup(node) && AppContextHolder.getAppBuildInfo().mEnableWarrantQuote) {
            // Nothing changes when the warrant controller already exists and is shown.
            if (mWarrantQuoteViewController == null || mActiveQuoteViewController != mWarrantQuoteViewController) {
                mTitleKey = TITLE_ID_WARRANT;
                replaceStyleKey(node);
                if (mWarrantQuoteViewController == null) {
                    initWarrantQuoteView();
                }
                replaceQuoteViewController(mWarrantQuoteViewController);
            }
        } else if (isEnableTQuote(node)) {
            if (mTQuoteViewController == null || mActiveQuoteViewController != mTQuoteViewController) {
                // mStyleKey is left alone here, because the T-quote uses mTQuoteStyleKey.
                mTitleKey = TITLE_ID_OPTION;
                if (mTQuoteViewController == null) {
                    initOptionView();
                }
                replaceQuoteViewController(mTQuoteViewController);
            }
        } else if (mActiveQuoteViewController != mQuoteListViewController) {
            mTitleKey = mDefaultTitleKey;
            replaceStyleKey(node);
            replaceQuoteViewController(mQuoteListViewController);
        }
    }

    /**
     * Puts the controller's list into the container; the old controller's data is reset first.
     */
    private void replaceQuoteViewController(SymbolQuoteListView controller) {
        // A missing controller, or one without a list view, leaves the active controller as it is.
        if (controller == null || controller.applyPendingUpdates() == null) {
            return;
        }
        if (mActiveQuoteViewController != null) {
            // The old controller's data is reset before its view leaves the container.
            mActiveQuoteViewController.resetQuoteData();
        }
        View listView = controller.applyPendingUpdates();
        mQuoteListViewContainer.removeAllViews();
        ViewParent oldParent = listView.getParent();
        // A view still inside another parent is detached first, because an Android view can have
        // only one parent.
        if (oldParent != null) {
            ((ViewGroup) oldParent).removeView(listView);
        }
        mQuoteListViewContainer.addView(listView);
        // onShow runs only on an actual switch of controller.
        if (controller != mActiveQuoteViewController) {
            mActiveQuoteViewController = controller;
            mActiveQuoteViewController.onShow();
        }
    }

    /**
     * Keeps mStyleKey valid for the list about to be shown: warrant lists use "0"; the plain list
     * keeps "0", "1", "2", "20" and "21" and maps the T-quote keys back.
     */
    protected void replaceStyleKey(SymbolNode node) {
        if (SelectGroupUtil.isWarrantGroup(node)) {
            mStyleKey = "0";
        } else if (!"0".equals(mStyleKey) && !"1".equals(mStyleKey) && !"2".equals(mStyleKey)
                && !"20".equals(mStyleKey) && !"21".equals(mStyleKey)) {
            // Example: after a view-mode change in the same group, "3" becomes "0" and "4" becomes
            // "1" or its configured replacement. Otherwise an unknown key such as "7" takes the
            // plain list's current key, or "0" when that is empty.
            if (mIsChangeViewModeInSameGroup && "3".equals(mStyleKey)) {
                mStyleKey = "0";
            } else if (mIsChangeViewModeInSameGroup && "4".equals(mStyleKey)) {
                mStyleKey = getCustomizeStyleKey("1");
            } else {
                String styleKey = mQuoteListViewController != null ? mQuoteListViewController.getCurrentStyleKey() : null;
                mStyleKey = DjHelper.isNullOrEmpty(styleKey) ? "0" : styleKey;
            }
        }
    }

    /**
     * Saves the parent code and the root id under the keys onCreateView reads back.
     */
    private void saveGroupParentName(SymbolNode node) {
        String parentName = node.getParent() != null ? node.getParent().getCode() : "";
        // A node without a parent saves "" as its parent name.
        mPrefs.putString(mQuoteType + GROUP_PARENT_NAME, parentName, false);
        mPrefs.putString(mQuoteType + LAST_GROUP_ROOT_ID, getLastGroupRootID(node), false);
    }

    /**
     * The symbol of the ancestor just below the root; "" for the root itself.
     */
    private String getLastGroupRootID(SymbolNode node) {
        // Example: for root, A, B, node (each the parent of the next), the calls climb until the
        // parent is the root and return A's symbol. A child of the root returns its own symbol.
        SymbolNode parent = node.getParent();
        if (parent == null) {
            return "";
        }
        if (parent.getParent() == null) {
            return node.getSymbol();
        }
        return getLastGroupRootID(parent);
    }

    private List<SymbolQuoteListView> getControllers() {
        // The order is always plain, T-quote, warrant, and only the controllers created so far are
        // included.
        List<SymbolQuoteListView> controllers = new ArrayList<>();
        if (mQuoteListViewController != null) {
            controllers.add(mQuoteListViewController);
        }
        if (mTQuoteViewController != null) {
            controllers.add(mTQuoteViewController);
        }
        if (mWarrantQuoteViewController != null) {
            controllers.add(mWarrantQuoteViewController);
        }
        return controllers;
    }

    /**
     * Quotes are asked for only once a group is chosen.
     */
    @Override
    public void onInitFinished() {
        if (mQuoteGroup != null && mActiveQuoteViewController != null) {
            mActiveQuoteViewController.requestQuote();
        }
    }

    /**
     * A renamed warrant group keeps its title when it is the one shown.
     */
    @Override
    public void onGroupNameChange(String oldName, String newName) {
        if (mQTableToolbar != null && mCurrentGroupRowData != null
                && oldName.equalsIgnoreCase(mCurrentGroupRowData.getSymbol())) {
            mQTableToolbar.setGroupListName(newName);
        }
    }

    // QuoteModeHost

    @Override
    public GroupKey getQuoteGroup() {
        return mQuoteGroup;
    }

    @Override
    public GroupType getQuoteType() {
        return mQuoteType;
    }

    @Override
    public SymbolTree getISymbolGroup() {
        return mSymbolGroup;
    }

    @Override
    public SymbolNode getCurrentGroupRowData() {
        return mCurrentGroupRowData;
    }

    @Override
    public ListType getGroupNodeType() {
        return mGroupNodeType;
    }

    @Override
    public SymbolQuoteListView getActiveQuoteListViewController() {
        return mActiveQuoteViewController;
    }

    @Override
    public TQuoteMonthController getTQuoteViewController() {
        return mTQuoteViewController;
    }

    @Override
    public WarrantQuoteViewController getWarrantQuoteViewController() {
        return mWarrantQuoteViewController;
    }

    @Override
    public TQuoteView getTQuoteView() {
        return mTQuoteView;
    }

    @Override
    public SidebarView getGroupSidebar() {
        return mGroupSidebar;
    }

    @Override
    public View getQuoteListViewContainer() {
        return mQuoteListViewContainer;
    }

    @Override
    public String getTitleKey() {
        return mTitleKey;
    }

    @Override
    public String getStyleKey() {
        return mStyleKey;
    }

    @Override
    public void setStyleKey(String styleKey) {
        mStyleKey = styleKey;
    }

    @Override
    public String getTQuoteStyleKey() {
        return mTQuoteStyleKey;
    }

    @Override
    public void setTQuoteStyleKey(String styleKey) {
        mTQuoteStyleKey = styleKey;
    }

    @Override
    public List<String> getCurrentAllSymbolId() {
        return mActiveQuoteViewController != null ? mActiveQuoteViewController.getSymbolIDs() : null;
    }

    @Override
    public boolean isSidebarVisible() {
        return mGroupSidebar != null && mGroupSidebar.isSidebarVisible();
    }

    @Override
    public void setChangeViewModeInSameGroup(boolean changed) {
        mIsChangeViewModeInSameGroup = changed;
    }

    /**
     * INVISIBLE keeps the spinner's place in the layout.
     */
    @Override
    public void setLoadingViewVisible(boolean visible) {
        if (mQuoteLoadingView != null) {
            mQuoteLoadingView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void setWaitForWebAPIResponse(boolean wait) {
        mWaitForWebAPIResponse = wait;
    }

    @Override
    public void dispatchViewEvent(QuoteEditAction action) {
        if (mSidebarPresenter != null) {
            // Edit actions go to the sidebar presenter; before onCreateView there is none, and
            // they are dropped.
            mSidebarPresenter.handleEvent(action);
        }
    }

    /**
     * Volume keys switch to the previous or next group while allowed; both keys are taken even
     * when switching is blocked, so the volume does not change.
     */
    class KeyEventListener {
        private boolean mAllowChangeGroup;

        public void setAllowChangeGroup(boolean allow) {
            mAllowChangeGroup = allow;
        }

        public boolean onKeyEvent(KeyEvent event) {
            if (event == null) {
                return false;
            }
            int keyCode = event.getKeyCode();
            // Returns true for both volume keys on both down and up events, and only the up event
            // switches, so one press moves one group.
            boolean isVolumeKey = keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN;
            // Volume down selects the next list and volume up the previous one, wrapping round.
            if (isVolumeKey && event.getAction() == KeyEvent.ACTION_UP && mAllowChangeGroup) {
                selectAdjacentGroup(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN);
            }
            return isVolumeKey;
        }
    }
}
