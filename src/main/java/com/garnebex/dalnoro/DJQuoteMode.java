/*
 * Runs a quote screen that pairs a sidebar of symbol groups with a quote table for the selected
 * group. It swaps among a plain list controller, an option T-quote controller and a warrant
 * controller, depending on the kind of group chosen. onCreate reads the list ID and the stored
 * keys; onCreateView builds the list controller, the sidebar and the group ID finder; onActive
 * fetches the group tree the first time the mode is shown. A sidebar selection goes through
 * onGroupSelected, which stores the choice, picks a controller through checkQuoteListView and
 * requests quotes. Host data events go to whichever controller mQuoteViewController currently
 * points at, and style keys and the last group are kept in preferences keyed by the group type.
 */
package com.garnebex.dalnoro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garnebex.djcore.base.callbacks.LoginStateCallbacks;
import com.garnebex.djcore.base.callbacks.MessageCallbacks;
import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.AppPreferences;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.fieldtable.FieldDefinition;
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
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.data.quote.QuoteService;
import com.garnebex.djcore.data.quote.QuoteValue;
import com.garnebex.djcore.data.warrant.model.ConditionList;
import com.garnebex.djcore.data.titletable.FieldItem;
import com.garnebex.djcore.data.titletable.FieldItemList;
import com.garnebex.djcore.data.titletable.SegmentList;
import com.garnebex.djcore.data.titletable.TitleTableManager;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.mode.DalnoRoBase;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeEvent;
import com.garnebex.djcore.params.SearchParams;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.SelectGroupUtil;
import com.garnebex.djcoreview.view.quote.BrowseRecordStore;
import com.garnebex.djcoreview.view.quote.GroupNameContainer;
import com.garnebex.djcoreview.view.quote.GroupNavigationView;
import com.garnebex.djcoreview.view.quote.QuoteBaseView;
import com.garnebex.djcoreview.view.quote.QuoteEditAction;
import com.garnebex.djcoreview.view.quote.QuoteToolbarView;
import com.garnebex.djcoreview.view.quote.SimpleSubGroupView;
import com.garnebex.djcoreview.view.quote.column.QuoteDataAccess;
import com.garnebex.djcoreview.view.quote.column.SubGroupRecord;
import com.garnebex.djcoreview.view.quote.column.SubGroupRecordList;
import com.garnebex.djcoreview.view.quote.field.FieldDatasource;
import com.garnebex.djcoreview.view.quote.field.QuoteFieldItem;
import com.garnebex.djcoreview.view.quote.field.QuoteFieldOptionView;
import com.garnebex.djcoreview.view.quote.setting.QuoteSettingView;
import com.garnebex.djcoreview.widget.listview.QuoteListView;
import com.garnebex.djcoreview.widget.listview.TQuoteTitleView;
import com.garnebex.djcoreview.widget.listview.TQuoteView;
import com.garnebex.djcoreview.widget.messagebox.MessageBox;
import com.garnebex.djcoreview.widget.h.PopupView;
import com.garnebex.djcoretrade.callback.MatchReportCallbacks;
import com.garnebex.djcoretrade.group.GroupKey;
import com.garnebex.djcoretrade.group.GroupType;
import com.garnebex.djcoretrade.spotref.tree.TreeNode;
import com.garnebex.djmodequote.GroupIdFinder;
import com.garnebex.djmodequote.R;
import com.garnebex.djmodequote.SymbolQuoteListView;
import com.garnebex.djmodequote.TQuoteMonthController;
import com.garnebex.djmodequote.WarrantQuoteViewController;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DJQuoteMode extends DalnoRoBase implements QuoteService.QuoteFieldListener,
        GroupNavigationView.GroupNavViewEventListener, QuoteToolbarView.QuoteToolbarListener,
        QuoteBaseView.OnInitFinishedListener, WarrantQuoteViewController.WarrantQuoteViewControllerListener {

    /**
     * Parameter names read through getParameter. "TypeStr" is compared with a group's type string
     * to decide whether an option group gets the T-quote view, and "QuoteModeStyle" supplies the
     * initial style key of the list view.
     */
    protected static final String PARAMXML_TQUOTE_TYPE = "TypeStr";
    protected static final String PARAMXML_QUOTE_MODE_STYLE = "QuoteModeStyle";

    /**
     * Title-table group IDs used while the warrant or option controller is shown. mTitleKey is
     * switched to one of these, so field configuration for that view is looked up under the
     * matching title group.
     */
    private static final String TITLE_ID_WARRANT = "WARRANT_QUOTE";
    private static final String TITLE_ID_OPTION = "OPTION";

    /**
     * Fallback style for the T-quote view. initTQuoteViewController accepts only "3" or "4" from
     * preferences and uses this value for anything else.
     */
    protected static final String DEFAULT_TQUOTE_STYLE = "4";
    protected static final String OPTION_STYLE_KEY = "option";
    /**
     * Code of the frequently-used group node in the symbol tree. getTargetSymbolGroup will not
     * search when the root itself carries this code, and the add and remove favourite flows wait
     * for a web API response tagged with it.
     */
    protected static final String GROUP_FREQ_NAME = "FREQACT";
    /**
     * Preference key suffixes. The stored key is the group type's string form followed by the
     * suffix, so portfolio mode and symbol-group mode keep separate values.
     */
    protected static final String GROUP_PARENT_NAME = PreferenceKey.QUOTE_GROUP_PARENT_NAME.getKey();
    protected static final String LAST_GROUP_ROOT_ID = PreferenceKey.QUOTE_LAST_GROUP_ROOT_ID.getKey();


    private static final Logger logger = LoggerFactory.getLogger(DJQuoteMode.class);

    /**
     * Shared static theme manager that supplies localized UI text to the favourite dialogs.
     */
    private static ThemeManager mUITheme = ThemeManager.getInstance();

    // Widgets
    private QuoteListView mQuoteListView;
    protected MessageBox mMessageBox;

    /**
     * mQuoteViewController points to the controller currently on screen. mQuoteListViewController
     * holds the plain list controller built in onCreateView until onDestroy. Identity checks such
     * as mQuoteViewController == mTQuoteViewController are how the code tells which view is
     * active.
     */
    protected SymbolQuoteListView mQuoteViewController;
    protected SymbolQuoteListView mQuoteListViewController;

    /**
     * Style key of the list and warrant views. onRowModeSelected writes "0" for single row, "1"
     * for multi row, "2" for grid and "20" for multi-symbol, and onOptionButtonClick maps these
     * keys back to row modes.
     */
    private String mStyleKey;

    private QuoteToolbarView mQTableToolbar;
    protected String mTitleKey;

    /**
     * Both controllers are created lazily by checkQuoteListView the first time an option group or
     * a warrant group is selected, and they stay null until then.
     */
    protected TQuoteMonthController mTQuoteViewController;
    protected WarrantQuoteViewController mWarrantQuoteViewController;

    /**
     * mQuoteType is fixed in onCreate: Portfolio when the list ID is "PORTFOLIO", otherwise
     * SymbolGroup. mQuoteGroup is the group currently shown and stays null until the first
     * selection.
     */
    protected GroupType mQuoteType;
    protected GroupKey mQuoteGroup;

    /**
     * Group key string, restored from preferences under "QUOTEKEY" plus the type or replaced by
     * handleChangeListID. It is passed to the list and warrant controllers as their initial key.
     */
    protected String mQuoteKeyStr;

    protected UIConfig mUiConfig;
    protected String mInitGroupParentName;
    protected String mLastGroupRootID;
    private RelativeLayout mQuoteListViewContainer;
    protected GroupIdFinder mGroupIDFinder;

    protected EncryptedPreference mPrefs;
    protected AppPreferences mAppPref = (AppPreferences) AppObjectStore.get(DataTableType.AppPreference);


    private SymbolNode mCurrentGroupRowData;    // 記錄被按下的Group的資料
    private View mQuoteLoadingView;
    private QuoteSettingView mQuoteSettingView;
    private FieldDatasource<QuoteFieldItem> mQuoteFieldDs;
    private PopupView mPopupView;
    private GroupNavigationView mGroupSidebar;
    private TQuoteView mTQuoteView;
    /**
     * Set to true when the user picks a row mode from the settings popup, and cleared in
     * onGroupSelected after the controller check. On the next group switch, replaceStyleKey uses
     * it to map T-quote styles "3" and "4" back to list styles.
     */
    protected boolean mIsChangeViewModeInSameGroup;
    private ListType mGroupNodeType;
    private TitleTableManager mEntryTitleConfig;
    private FieldTableLoader mEntryFieldConfig;
    /**
     * True from the moment an add or remove favourite request is sent until the matching web API
     * response arrives. The loading view stays visible for that whole span.
     */
    private boolean mWaitForWebAPIResponse = false;
    /**
     * Set when handleChangeListID cannot find the requested list. updateGroup retries the lookup
     * once the group tree refreshes and clears the flag on success.
     */
    protected boolean mNotFoundChangeListID;


    private String mTQuoteStyleKey;
    protected String mDefaultQuotekeyValue = "";
    protected boolean mIsUpGroupItem;
    protected SymbolTree mSymbolGroup;
    private String mDefaultTitleKey;
    private boolean mIsFirstActive = true;       // 用來控制是不是第一次進入畫面。
    protected boolean mIsUpdateGroup; // 用來等待群組ID 是否完成
    /**
     * Set when the list ID changes while the mode is hidden. onActive then re-applies the group
     * and requests quotes, and onGroupSelected skips its same-group shortcut while the flag is
     * set.
     */
    protected boolean mChangeListIDInInvisible;
    protected int mSimTradeDatePolicy;
    List<String> mUpdateGruopList = new ArrayList<>();
    /**
     * Guards onActive so that show and hide work runs once per transition, even when the same
     * state is reported repeatedly.
     */
    private boolean mIsModeActive;
    private KeyEventListener mKeyEventListener;
    /**
     * Preference key for the sidebar's browse positions, read from the "UserNaviListKey"
     * parameter. handleChangeListID also uses it to find the last portfolio sub-group the user
     * browsed.
     */
    protected String mSidebarBrowsePreferenceKey;

    public DJQuoteMode(Context ctx) {
        super(ctx);
    }

    public DJQuoteMode(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
    }

    public DJQuoteMode(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
    }

    /**
     * Registers for events after base initialization. onTerminate unregisters before base
     * teardown, so the two calls mirror each other.
     */
    @Override
    protected void onInitialize() {
        super.onInitialize();
        registerEvent();
    }

    @Override
    protected void onTerminate() {
        unregisterEvent();
        super.onTerminate();
    }

    @Override
    protected void onCreate(Context savedInstanceState) {
        super.onCreate(savedInstanceState);

        mHost.QuoteSvc().addListener(this);

        mSidebarBrowsePreferenceKey = getParameter("UserNaviListKey");
        if (mModeData != null) {
            mDefaultQuotekeyValue = mModeData.Params.ListID;
        } else {
            mDefaultQuotekeyValue = getParameter("ListID");
        }
        if (mDefaultQuotekeyValue.equals("PORTFOLIO")) {
            mTitleKey = "PORTFOLIO";
            mQuoteType = GroupType.Portfolio;
        } else {
            mTitleKey = "QUOTE";
            mQuoteType = GroupType.SymbolGroup;
        }

        mDefaultTitleKey = mTitleKey;

        mPrefs = AppContextHolder.getAppSetting();
        // When no last group root ID is stored for this type, the first-init value is copied in so
        // a first launch opens the configured root. The first-init keys carry an underscore
        // between the type and the key; the working keys do not.
        if (DjHelper.isNullOrEmpty(mPrefs.getString(mQuoteType + PreferenceKey.QUOTE_LAST_GROUP_ROOT_ID.getKey(), false))) {
            String firstInitGroupRootID = mPrefs.getString(mQuoteType + "_" + PreferenceKey.QUOTE_FIRST_INIT_GROUP_ROOT_ID.getKey(), false);
            if (!DjHelper.isNullOrEmpty(firstInitGroupRootID)) {
                mPrefs.putString(mQuoteType + PreferenceKey.QUOTE_LAST_GROUP_ROOT_ID.getKey(), firstInitGroupRootID, false);
            }
        }
        // Same seeding for the selected group key: a missing "QUOTEKEY" plus type entry is filled
        // from the type's first-init group ID when one exists.
        if (DjHelper.isNullOrEmpty(mPrefs.getStringOrDefault("QUOTEKEY" + mQuoteType, "", false))) {
            String firstInitGroupID = mPrefs.getString(mQuoteType + "_" + PreferenceKey.QUOTE_FIRST_INIT_GROUP_ID.getKey(), false);
            if (!DjHelper.isNullOrEmpty(firstInitGroupID)) {
                mPrefs.putString("QUOTEKEY" + mQuoteType, firstInitGroupID, false);
            }
        }

        mUiConfig = (UIConfig) AppObjectStore.get(DataTableType.UIConfig);
        mEntryFieldConfig = (FieldTableLoader) AppObjectStore.get(DataTableType.QuoteFieldSchema);
        mEntryTitleConfig = (TitleTableManager) AppObjectStore.get(DataTableType.TitleTable);
        // The initial style comes from the mode parameter, but a style already stored under
        // "STYLEID" plus the type wins through findLastStyleID.
        String styleKey = getParameter(PARAMXML_QUOTE_MODE_STYLE);
        mStyleKey = findLastStyleID(mTitleKey, styleKey);

        // Volume-key group switching starts enabled and is turned off while the sidebar reports
        // that it is shown.
        mKeyEventListener = new KeyEventListener();
        mKeyEventListener.setAllowChangeGroup(true);
    }

    /**
     * Returns the stored style key, or initStyleKey when none is stored, after
     * getCustomizeStyleKey maps "1" to the configured multi style. If the title group has no such
     * style, T-quote keys are translated: "3" becomes "0" and "4" becomes "1", and any other
     * missing style falls back to initStyleKey. For example, a stored "4" with no "4" style under
     * "QUOTE" returns "1"; this fallback "1" is not passed through the multi-style mapping again.
     */
    private String findLastStyleID(String titleId, String initStyleKey) {
        String styleKey = mPrefs.getStringOrDefault("STYLEID" + mQuoteType, initStyleKey, false);
        styleKey = getCustomizeStyleKey(styleKey);
        if (mEntryTitleConfig.findGroupOrNew(titleId).getStyle(styleKey) == null) {
            // 若為 "3" 切換樣式
            if (styleKey.equalsIgnoreCase("3")) {
                styleKey = "0";
            } else if (styleKey.equalsIgnoreCase("4")) {
                styleKey = "1";
            } else {
                styleKey = initStyleKey;
            }
        }
        return styleKey;
    }

    @SuppressLint("InflateParams")
    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // The view is built once. Later calls return the cached view, so the controllers, sidebar
        // and finder are not created a second time.
        if (mView != null)
            return mView;

        View tblContainer = inflater.inflate(R.layout.layout_quote_symbol, container, false);
        mQuoteLoadingView = tblContainer.findViewById(R.id.id_quote_progressbar);

        mQuoteListViewContainer = (RelativeLayout) tblContainer.findViewById(R.id.id_quote_quotelistview_container);

        // The group key and the parent name are read from preferences only when they are still
        // null, so values that handleChangeListID set before the view existed are kept.
        if (mQuoteKeyStr == null)
            mQuoteKeyStr = mPrefs.getStringOrDefault("QUOTEKEY" + mQuoteType, mDefaultQuotekeyValue, false);

        if (mInitGroupParentName == null)
            mInitGroupParentName = mPrefs.getString(mQuoteType + GROUP_PARENT_NAME, false);

        mLastGroupRootID = mPrefs.getString(mQuoteType + LAST_GROUP_ROOT_ID, false);
        mQuoteLoadingView = tblContainer.findViewById(R.id.id_quote_progressbar);
        mQuoteListView = (QuoteListView) tblContainer.findViewById(R.id.id_quote_view);
        mQTableToolbar = (QuoteToolbarView) tblContainer.findViewById(R.id.id_quote_toolbar_view);

        mQuoteListView.setIsShowHintText(true);
        mQTableToolbar.setOnButtonClickListener(this);

        // Swiping the toolbar's group name moves the sidebar selection to the next or previous
        // group. The neighbour list IDs shown during a swipe come from the sidebar, and none are
        // supplied when there is no sidebar.
        mQTableToolbar.setGroupNameSwipeListener(new GroupNameContainer.GroupNameSwipeListener() {

            @Override
            public void onSwipeOut(GroupNameContainer.SwipeDirection direction) {
                if (mGroupSidebar != null) {
                    mGroupSidebar.selectAdjacentGroup(direction == GroupNameContainer.SwipeDirection.Next);
                }
            }

            @Override
            public Pair2<String, String> getPreviousAndNextGroupListID(GroupNameContainer.SwipeDirection direction) {
                if (mGroupSidebar != null) {
                    return mGroupSidebar.getPreviousAndNextGroupListID();
                }

                return null;
            }
        });

        // The plain list controller starts out as the current controller. Both fields reference
        // it, so a later swap away from a warrant or T-quote view can restore it.
        mQuoteViewController = mQuoteListViewController = new SymbolQuoteListView(getContext(),
                mQuoteListView, mTitleKey, mStyleKey, mQuoteKeyStr, mEntryTitleConfig, mEntryFieldConfig, mHost);

        // Subtitles are enabled only in portfolio mode.
        if (mQuoteType == GroupType.Portfolio) {
            mQuoteViewController.setSubtitleFunctionEnabled(true);
        }

        mQuoteViewController.setEnableCacheMode(true);
        mQuoteViewController.setQuotelistviewControllerListener(this);
        mQuoteViewController.setSymbolSource(getGroupCategory(mQuoteType));
        mQuoteViewController.load();

        // Kept so that handleSimTradeDatePolicyChange can tell whether the policy actually
        // changed.
        mSimTradeDatePolicy = mAppPref.getSimTradeDataPolicy();
        mGroupSidebar = new GroupNavigationView(mContext);
        mGroupSidebar.setISymbolService(mHost.SymbolSvc());
        // The sidebar is told the type, the remembered parent name, the default list ID and the
        // current key, so it can open on the last used group.
        mGroupSidebar.setSidebarGroupList(mQuoteType, mInitGroupParentName, mDefaultQuotekeyValue, mQuoteKeyStr);
        mGroupSidebar.setBrowsePositionPreferenceKey(mSidebarBrowsePreferenceKey);
        mGroupSidebar.setGroupNavViewEventListener(this);

        // The finder is primed with the last root ID and the type. It reports a ready group ID
        // through onGroupReady, which reloads the tree through updateGroup.
        mGroupIDFinder = new GroupIdFinder();
        mGroupIDFinder.setSymbolSvc(mHost.SymbolSvc());
        mGroupIDFinder.setLastGroupRootID(mLastGroupRootID);
        mGroupIDFinder.setQuoteType(mQuoteType);
        mGroupIDFinder.setGroupIDFinderListener(new GroupIdFinder.GroupIdFinderListener() {
            @Override
            public void onGroupReady(String groupID) {
                updateGroup(groupID);
            }
        });
        mView = tblContainer;
        return tblContainer;
    }

    /**
     * Builds the option T-quote controller with its own style preference, "STYLEID" plus type plus
     * "_option". Only "3" and "4" are accepted, so a stored "1" becomes "4". The controller's
     * group key comes from preferences rather than from mQuoteKeyStr.
     */
    private void initTQuoteViewController() {
        String keyStr = mPrefs.getStringOrDefault("QUOTEKEY" + mQuoteType, mDefaultQuotekeyValue, false);
        //取得選擇報價表格組態之Title
        mTQuoteView = new TQuoteView(getContext());
        mTQuoteStyleKey = mPrefs.getStringOrDefault("STYLEID" + mQuoteType + "_" + OPTION_STYLE_KEY, DEFAULT_TQUOTE_STYLE, false);
        if (!mTQuoteStyleKey.equalsIgnoreCase("3") && !mTQuoteStyleKey.equalsIgnoreCase("4")) {
            mTQuoteStyleKey = DEFAULT_TQUOTE_STYLE;
        }

        mTQuoteViewController = new TQuoteMonthController(getContext(), mTQuoteView,
                TITLE_ID_OPTION, mTQuoteStyleKey, keyStr, mEntryTitleConfig, mEntryFieldConfig, mHost);
        mTQuoteViewController.setEnableCacheMode(true);
        mTQuoteViewController.setQuotelistviewControllerListener(this);
        mTQuoteViewController.setSymbolSource(getGroupCategory(mQuoteType));
        mTQuoteViewController.load();
    }

    /**
     * Builds the warrant controller on a new list view that is not attached anywhere yet;
     * repleaceQuoteViewController later puts its view into the container. This mode is registered
     * as both controller listener and warrant listener, which is why onDestroy clears both.
     */
    private void initWarrantViewController() {
        QuoteListView quoteListView = new QuoteListView(mContext);
        quoteListView.setIsShowHintText(true);
        mWarrantQuoteViewController = new WarrantQuoteViewController(getContext(), quoteListView,
                TITLE_ID_WARRANT, mStyleKey, mQuoteKeyStr, mEntryTitleConfig, mEntryFieldConfig, mHost);
        mWarrantQuoteViewController.setEnableCacheMode(true);
        mWarrantQuoteViewController.setQuotelistviewControllerListener(this);
        mWarrantQuoteViewController.setSymbolSource(getGroupCategory(mQuoteType));
        mWarrantQuoteViewController.setListener(this);
        mWarrantQuoteViewController.load();
    }

    @Override
    protected void onDestroy() {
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
        mQuoteViewController = null;

        // Each getGroup result is paired with releaseGroup. mSymbolGroup holds the single
        // reference that is still outstanding.
        if (mSymbolGroup != null) {
            mHost.SymbolSvc().releaseGroup(mSymbolGroup);
            mSymbolGroup = null;
        }
        if (mGroupSidebar != null) {
            mGroupSidebar.release();
            mGroupSidebar = null;
        }
        if (mQTableToolbar != null) {
            mQTableToolbar.setOnButtonClickListener(null);
        }

        mKeyEventListener = null;

        if (mGroupIDFinder != null) {
            mGroupIDFinder.clear();
            mGroupIDFinder = null;
        }

        mHost.QuoteSvc().removeListener(this);
        super.onDestroy();
    }

    @Override
    protected Object onAction(ModeEvent event, Object sender, List<?> data, Object callbackSender) {
        Object result = super.onAction(event, sender, data, callbackSender);
        if (result != null)
            return result;

        switch (event) {
            case ChangeListID:
                handleChangeListID(data);
                break;
            case WarrantSearchCondition:
                handleWarrantConditionResult(data);
                break;
            case ShowSymbolStatusChanged:
                handleShowSymbolStatusChange(data);
                break;
            case KeyEvent:
                return handleKeyEvent((KeyEvent) callbackSender);
            case ActivateClick:
                openRootGroupSideBar();
                break;
            case SimTradeDatePolicyChange:
                handleSimTradeDatePolicyChange(data);
                break;
            case SidebarStateChange:
                handleSidebarStateChange(data);
                break;
            default:
                break;
        }

        return null;
    }

    /**
     * Returns false once onDestroy has cleared the listener.
     */
    protected boolean handleKeyEvent(KeyEvent event) {
        return mKeyEventListener != null && mKeyEventListener.onKeyEvent(event);
    }

    /**
     * data[0] is the sidebar's shown flag. While the sidebar is shown, volume-key group switching
     * is disabled, and the sidebar hears about the keyboard state only when this mode is active.
     * In every case each existing controller leaves the sliding state that a click in
     * onGroupSelected turned on.
     */
    protected void handleSidebarStateChange(List<?> data) {
        if (data != null && data.size() > 0) {
            boolean isShown = (boolean) data.get(0);
            if (isShown) {
                if (mGroupSidebar != null && isModeActive()) {
                    mGroupSidebar.setKeyboardShown(true);
                }
                mKeyEventListener.setAllowChangeGroup(false);
            } else {
                if (mGroupSidebar != null && isModeActive()) {
                    mGroupSidebar.setKeyboardShown(false);
                }
                mKeyEventListener.setAllowChangeGroup(true);
            }
        }

        if (mQuoteListViewController != null) {
            mQuoteListViewController.setSidebarSliding(false);
        }

        if (mTQuoteViewController != null) {
            mTQuoteViewController.setSidebarSliding(false);
        }

        if (mWarrantQuoteViewController != null) {
            mWarrantQuoteViewController.setSidebarSliding(false);
        }
    }

    /**
     * data[0] must be an Integer policy. Quotes are restored only when it differs from the stored
     * one: going from 0 to 1 calls restoreQuote, while a repeated 1 does nothing.
     */
    protected void handleSimTradeDatePolicyChange(List<?> data) {
        int newSimTradeDatePolicy = (Integer) data.get(0);
        if (newSimTradeDatePolicy != mSimTradeDatePolicy) {
            mSimTradeDatePolicy = newSimTradeDatePolicy;
            if (mQuoteViewController != null) {
                mQuoteViewController.restoreQuote();
            }
        }
    }

    /**
     * data[0] is the list ID, and an optional data[1] holds a "true" or "false" string that forces
     * a group change. A portfolio ID is looked up among the root's direct children; any other ID
     * is searched anywhere in the tree. When no change is forced, a group is selected and the
     * found tree contains it, nothing happens.
     */
    protected void handleChangeListID(List<?> data) {
        String listID = (String) data.get(0);
        boolean isChangeGroup = false;
        if (data.size() > 1) {
            isChangeGroup = Boolean.parseBoolean((String) data.get(1));
        }

        SymbolTree symbolTree = null;

        if ("PORTFOLIO".equalsIgnoreCase(listID)) {
            symbolTree = getTargetSymbolGroup(listID, false);
        } else {
            symbolTree = getTargetSymbolGroup(listID, true);
        }

        // Example: an ID that is not found leaves symbolTree null, so this branch runs and
        // mNotFoundChangeListID is set for updateGroup to retry later.
        if (isChangeGroup || mCurrentGroupRowData == null || (symbolTree == null || !symbolTree.hasCode(mCurrentGroupRowData.getId()))) {
            mInitGroupParentName = "";
            mLastGroupRootID = "";
            if (symbolTree != null) {
                listID = symbolTree.getCode();
                if (symbolTree.getParent() != null) {
                    mInitGroupParentName = symbolTree.getParent().getTitle();
                }
            } else {
                mNotFoundChangeListID = true;
            }
            // With no key yet, because the view has not been created, only mQuoteKeyStr is updated
            // at the end, and onCreateView picks it up.
            if (mQuoteKeyStr != null) {
                // Compares against the current group's ID when a group is selected, otherwise
                // against the stored key string. Either match returns without touching the tree.
                if (mQuoteGroup != null) {
                    if (mQuoteGroup.getGroupID().equals(listID)) {
                        return;
                    }
                } else if (mQuoteKeyStr.equalsIgnoreCase(listID)) {
                    return;
                }

                if (mSymbolGroup != null) {
                    mHost.SymbolSvc().releaseGroup(mSymbolGroup);
                }

                // The previous tree reference is released before a new one is taken, so only one
                // stays held.
                mSymbolGroup = mHost.SymbolSvc().getGroup(getGroupCategory(mQuoteType));
                if (mSymbolGroup != null) {
                    SymbolTree tree = mSymbolGroup.findChild(listID);
                    if (tree != null) {
                        SymbolTree parent = tree.getParent();
                        String parentTitle = parent != null ? parent.getTitle() : null;
                        // For the portfolio root, the sidebar should open on the portfolio
                        // sub-group the user last browsed. The stored browse records are scanned,
                        // and the last portfolio record with a selected ID wins, with the
                        // portfolio node's title as the parent title.
                        if ("PORTFOLIO".equalsIgnoreCase(listID)) {
                            SubGroupRecordList subGroupRecordList = BrowseRecordStore.loadBrowseRecord(mSidebarBrowsePreferenceKey);
                            if (subGroupRecordList != null && subGroupRecordList.mSubGroupRecords != null) {
                                for (SubGroupRecord record : subGroupRecordList.mSubGroupRecords) {
                                    if (record == null || !"PORTFOLIO".equalsIgnoreCase(record.mSubGroupRootID) || DjHelper.isNullOrEmpty(record.mSelectedID)) {
                                        continue;
                                    }
                                    listID = record.mSelectedID;
                                    parentTitle = tree.getTitle();
                                }
                            }
                        }
                        mGroupSidebar.setSidebarGroupList(mQuoteType, parentTitle, mDefaultQuotekeyValue, listID);
                        mGroupSidebar.setGroups(mSymbolGroup);
                        // While hidden, the quote refresh is deferred to onActive
                        if (!mIsActive) {
                            mChangeListIDInInvisible = true;
                        }
                    }
                }
            }
            // Stored even when the group was not found, so later views and the retry in
            // updateGroup use the requested ID.
            mQuoteKeyStr = listID;
        }
    }

    /**
     * Fetches the root for the current type and searches either all descendants or only the direct
     * children. It returns a copy, so both the found node and the root can go back to the symbol
     * service before returning. The result is null when there is no root, when the root is the
     * frequently-used group, or when the ID is absent.
     */
    private SymbolTree getTargetSymbolGroup(String listID, boolean isAllSymbol) {

        SymbolTree root = mHost.SymbolSvc().getGroup(getGroupCategory(mQuoteType));
        SymbolTree targetSymbolGroup = null;
        if (root != null) {
            SymbolTree targetGroup = null;
            if (!root.getCode().equals(GROUP_FREQ_NAME)) {
                targetGroup = isAllSymbol ? root.findDescendant(listID) : root.findChild(listID);
            }

            targetSymbolGroup = targetGroup != null ? targetGroup.copy() : null;
            if (targetGroup != null) {
                mHost.SymbolSvc().releaseGroup(targetGroup);
            }

            mHost.SymbolSvc().releaseGroup(root);
        }
        return targetSymbolGroup;
    }

    /**
     * Ignores null or empty data. data[0] is a Boolean flag passed to the current controller's
     * adapter.
     */
    protected void handleShowSymbolStatusChange(List<?> data) {
        if ((data == null) || (data.size() == 0))
            return;

        Boolean isShowSymbolStatus = (Boolean) data.get(0);

        if (mQuoteViewController != null)
            mQuoteViewController.setAdapterFlag(isShowSymbolStatus);
    }

    /**
     * The condition list is applied only while the warrant controller is shown; otherwise it is
     * dropped.
     */
    protected void handleWarrantConditionResult(List<?> data) {
        if (mQuoteViewController == mWarrantQuoteViewController) {
            mWarrantQuoteViewController.setCurrentCondition((ConditionList) data.get(0));
        }
    }

    @Override
    public void onSymbolDataEventCallback(DataEvent evt) {
        if (evt.mKind == DataEvent.DataEventKind.Group || evt.mKind == DataEvent.DataEventKind.GroupItems) {
            onDataEvent(evt);
        } else {
            super.onSymbolDataEventCallback(evt);
        }
    }

    @Override
    protected void onActive(boolean fromUser, boolean isActive) {
        super.onActive(fromUser, isActive);
        if (mQuoteViewController == null) {
            return;
        }
        if (fromUser && isActive) {
            if (mIsModeActive) {
                return;
            }
            mIsModeActive = true;

            mHost.QuoteSvc().setPaused(true);

            mHost.onModeWindowNotify(this, ModeAction.ChangeSideBar, null, mGroupSidebar);
            mQuoteViewController.onShow();
            if (mIsFirstActive) {
                mIsFirstActive = false;

                if (mSymbolGroup != null)
                    mHost.SymbolSvc().releaseGroup(mSymbolGroup);

                mSymbolGroup = mHost.SymbolSvc().getGroup(getGroupCategory(mQuoteType));
                if (mSymbolGroup != null) {
                    mIsUpdateGroup = true;
                    mGroupIDFinder.enableUpdateGroup();
                    mGroupSidebar.setGroups(mSymbolGroup);
                } else {
                    mQuoteViewController.setListLoading(true);
                }
            }

            // Re-applies the current group and requests quotes when a list change happened while
            // the mode was hidden, or when the controller reports that it skipped its last
            // request.
            if (mChangeListIDInInvisible || mQuoteViewController.isIgnoreRunRequestQuote()) {
                if (mQuoteViewController != null && mQuoteGroup != null) {
                    mQuoteViewController.changeGroup(mQuoteGroup);
                    mQuoteViewController.runRequestQuote();
                }

                if (mChangeListIDInInvisible) {
                    mChangeListIDInInvisible = false;
                }
            }
        } else {
            if (mIsModeActive == false)
                return;

            mIsModeActive = false;
            mQuoteViewController.onHide();
        }
    }

    @Override
    public void onDataEvent(DataEvent e) {

        switch (e.mKind) {
            case SunRise:
                handleSunRise(e.mTypeObj);
                break;

            case Sort:
                handleSort(e.mTypeObj);
                break;

            case Group:
                handleGroup(e.mTypeObj);
                break;

            case GroupItems:
                handleGroupItems(e.mTypeObj);
                break;

            case Tick:
                handleTick(e.mTypeObj);
                break;

            case TickList:
                List<ArrayList> ticks = (List<ArrayList>) e.mTypeObj;
                for (ArrayList tick: ticks) {
                    handleTick(tick);
                }
                break;

            case MinTick:
                handleMinTick(e.mTypeObj);
                break;

            case WebAPIResponse:
                handleWebAPIResponse(e.mTypeObj);
                break;

            case SymbolInfo:
                handleSymbolInfo(e.mTypeObj);
                break;
            case TradeMonthOption:
                handleTradeMonthOptionUpdate(e.mTypeObj);
                break;
            case TradeOptionExecurise:
                handleTradeOptionExecuriseUpdate(e.mTypeObj);
                break;
            case TradeOptLibReady:
                handleTradeOptLibReady();
                break;
            default:
                break;

        }
    }

    /**
     * Option-month, exercise and library-ready events are acted on only while the T-quote
     * controller is the current one.
     */
    protected void handleTradeMonthOptionUpdate(Object typeObj) {
        if (mQuoteViewController != null && mQuoteViewController == mTQuoteViewController) {
            mTQuoteViewController.onQuoteInfoChanged(typeObj);
        }
    }

    protected void handleTradeOptionExecuriseUpdate(Object typeObj) {
        if (mQuoteViewController != null && mQuoteViewController == mTQuoteViewController) {
            mTQuoteViewController.onCurrentSymbolChanged(typeObj);
        }
    }

    protected void handleTradeOptLibReady() {
        if (mQuoteViewController != null && mQuoteViewController == mTQuoteViewController) {
            mTQuoteViewController.isChartSupported();
        }
    }

    protected void handleSymbolInfo(Object typeObj) {
        if (mQuoteViewController != null) {
            mQuoteViewController.onSymbolUpdate(typeObj);
        }
    }

    protected void handleTick(Object typeObj) {
        if (mQuoteViewController != null) {
            mQuoteViewController.onSymbolListChanged(typeObj);
        }
    }

    /**
     * Minute ticks go to the plain list controller even while another controller is on screen.
     */
    protected void handleMinTick(Object typeObj) {
        if (mQuoteListViewController != null) {
            mQuoteListViewController.onChartDataUpdate(typeObj);
        }
    }

    /**
     * A sunrise event refreshes the plain list controller's chart, then asks the current
     * controller for fresh quotes.
     */
    protected void handleSunRise(Object typeObj) {
        if (mQuoteListViewController != null) {
            mQuoteListViewController.onChartRefresh(typeObj);
        }
        if (mQuoteViewController != null) {
            mQuoteViewController.requestQuote();
        }
    }

    @Override
    public void onQuoteTableUpdate(String dataID, SettleState settle, QuoteValue[] values, Field[] fields) {

        if (mQuoteViewController != null)
            mQuoteViewController.updateSymbolRow(dataID);
    }

    /**
     * Group-change events are forwarded to the finder, which decides when the group is ready and
     * then calls updateGroup through its listener.
     */
    protected void handleGroup(Object typeObj) {
        String groupID = (String) typeObj;
        logger.info("handleGroup {}", groupID);
        mGroupIDFinder.onGroupChanged(groupID);
    }

    /**
     * Re-fetches the tree for the current type and releases the previous reference; groupID is
     * only logged, and handleWebAPIResponse calls this with null. A tree whose single child has no
     * pairs is not pushed to the sidebar. Otherwise the toolbar title is refreshed if the current
     * group is still present, a pending list lookup is retried, and the sidebar receives the tree.
     */
    private void updateGroup(String groupID) {
        logger.info("handleGroup {}", groupID);
        mGroupIDFinder.enableUpdateGroup();
        mIsUpdateGroup = true;
        if (mSymbolGroup != null)
            mHost.SymbolSvc().releaseGroup(mSymbolGroup);

        mSymbolGroup = mHost.SymbolSvc().getGroup(getGroupCategory(mQuoteType));
        if (mSymbolGroup != null) {
            if (!(mSymbolGroup.getChildren().size() == 1 && mSymbolGroup.getChildAt(0).getPairs().size() == 0)) {
                if (mCurrentGroupRowData != null) {
                    SymbolTree findChild = mSymbolGroup.findChild(mCurrentGroupRowData.getSymbol());
                    if (findChild != null) {
                        updateGroupTitle(mCurrentGroupRowData);
                    }
                }

                if (mNotFoundChangeListID && !DjHelper.isNullOrEmpty(mQuoteKeyStr)) {
                    SymbolTree targetSymbolGroup = getTargetSymbolGroup(mQuoteKeyStr, true);
                    if (targetSymbolGroup != null) {
                        if (targetSymbolGroup.getParent() != null) {
                            mInitGroupParentName = targetSymbolGroup.getParent().getTitle();
                        }
                        mNotFoundChangeListID = false;
                    }
                }
                mGroupSidebar.setGroups(mSymbolGroup);
            }
        }
    }

    /**
     * The boolean returned by onGroupChanged is kept in mIsUpGroupItem.
     */
    protected void handleGroupItems(Object typeObj) {
        if (mQuoteViewController != null) {
            String groupID = (String) typeObj;
            mIsUpGroupItem = mQuoteViewController.onGroupChanged(groupID);
        }
    }

    /**
     * The event object for a sort must be a QuoteFilter.
     */
    protected void handleSort(Object typeObj) {
        mQuoteViewController.updateSymbols((QuoteFilter) typeObj);
    }

    @Override
    public void onOptionButtonClick(View view) {

        if (mQuoteGroup == null || mSymbolGroup == null)
            return;

        PopupView popWindow = new PopupView(getContext().getApplicationContext());
        LayoutInflater inflater;
        inflater = (LayoutInflater) getContext().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup popContentView = (ViewGroup) inflater.inflate(R.layout.layout_option_quote_setting_view, null);

        popWindow.setContentView(popContentView);
        popWindow.setFocusable(false);
        popWindow.setAnimationStyle(2);
        popWindow.show(view, true, PopupView.PopupAlignment.ALIGN_RIGHT);

        mQuoteSettingView = (QuoteSettingView) popContentView.findViewById(R.id.id_quote_setting_view);
        mQuoteSettingView.setOnItemClickListener(new QuoteSettingViewListener(popWindow));

        QuoteSettingView.RowMode rowMode = QuoteSettingView.RowMode.SINGLE;

        // T-quote style "4" shows as MULTI, anything else as SINGLE. List style "1" is MULTI, "2"
        // is GRID, and "20" is MULTI_SYMBOL only when app config enables multi-symbol rows; every
        // other key stays SINGLE.
        if (mQuoteViewController == mTQuoteViewController) {
            if (mTQuoteStyleKey.equalsIgnoreCase("4")) {
                rowMode = QuoteSettingView.RowMode.MULTI;
            }
        } else {
            boolean enableMultiSymbolStyle = AppConfig.getBooleanParameter("QUOTE_ENABLE_MULTI_SYMBOL_ROW_STYLE", false);
            mQuoteSettingView.setEnableMultiSymbolStyle(enableMultiSymbolStyle);

            if (mStyleKey.equalsIgnoreCase("1")) {
                rowMode = QuoteSettingView.RowMode.MULTI;
            } else if (mStyleKey.equalsIgnoreCase("2")) {
                rowMode = QuoteSettingView.RowMode.GRID;
            } else if (mStyleKey.equalsIgnoreCase("20") && enableMultiSymbolStyle) {

                rowMode = QuoteSettingView.RowMode.MULTI_SYMBOL;
            }
        }
        mQuoteSettingView.setViewMode(rowMode);
        mQuoteSettingView.setGroupRowData(mCurrentGroupRowData);

        if (mQuoteViewController == mTQuoteViewController && mTQuoteViewController.hasQuoteInfo()) {

            mQuoteSettingView.setTQuoteMode(mTQuoteView.getTQuoteTitleView().getTitleMode());
        }

        // subMode is 0 for portfolio, 1 for symbol and popup symbol groups, and -1 for any other
        // type.
        int subMode = -1;
        switch (mQuoteType) {
            case Portfolio:
                if (mQuoteGroup != null) {
                    subMode = 0;
                    mQuoteSettingView.setSubMode(mQuoteGroup.getGroupType());
                    mQuoteSettingView.setPortfolioGroup(mHost.SymbolSvc().isPortfolioGroup(mQuoteGroup.getGroupID()));

                }
                break;

            case PopupSymbolGroup:
            case SymbolGroup:
                subMode = 1;

                // A group counts as favourite when its symbol ID is found anywhere under the
                // frequently-used node. It counts as pinned unless the current group is itself of
                // the frequency type.
                SymbolTree freqGroup = mSymbolGroup.findChild(GROUP_FREQ_NAME);
                if (freqGroup != null && mCurrentGroupRowData != null) {
                    boolean isFavGroup = freqGroup.findDescendant(mCurrentGroupRowData.getGroupInfo().getSymbolId()) != null;
                    boolean isPinGroup = mGroupNodeType != ListType.FREQUENCY_ACT;
                    mQuoteSettingView.setFavGroupState(isFavGroup, isPinGroup);
                }

                break;

            default:
                break;
        }

        if (mCurrentGroupRowData != null) {
            if (mCurrentGroupRowData.getListType() != null) {
                mQuoteSettingView.setWarrantType(mCurrentGroupRowData.getGroupInfo().getSearchType());
            }
        }

        mQuoteSettingView.setQuoteMode(subMode);
        mQuoteSettingView.refresh();

        boolean addPortfolioEnable = false;
        if (mQuoteViewController != null) {
            QuoteDataAccess data = mQuoteViewController.getSymbolIDList();
            if (data != null && data.getSymbolIds().size() > 0) {
                addPortfolioEnable = true;
            }
        }
        mQuoteSettingView.setAddPortfolioEnable(addPortfolioEnable);
    }

    @Override
    public void onSearchButtonClick() {
        SearchParams params = new SearchParams();
        params.mModeID = "1";
        params.mTradeType = ProductType.None;

        mHost.onModeWindowNotify(this, ModeAction.SymbolSearch, null, params);
    }

    @Override
    public void onMenuButtonClick() {
        mHost.onModeWindowNotify(this, ModeAction.SideBar, null, null);
    }

    @SuppressLint("InflateParams")
    @Override
    public void onSymbolNameClick(View view) {
        if (mGroupSidebar == null)
            return;

        SymbolNode selectedGroup = mGroupSidebar.getSelectedGroup();
        if (selectedGroup == null || selectedGroup.getParent() == null)
            return;

        if (mSymbolGroup == null)
            return;

        SymbolTree targetGroup = mSymbolGroup.findChild(selectedGroup.getParent().getSymbol());
        SimpleSubGroupView subGroupView = null;
        if (targetGroup != null) {
            SymbolNode node = new TreeNode(targetGroup);
            // The node's parent is set to an empty node before it is given to the sub-group view.
            node.setParentNode(new TreeNode());
            subGroupView = new SimpleSubGroupView(mContext);
            subGroupView.setSymbolService(mHost.SymbolSvc());
            subGroupView.setSimpleSubGroupViewListener(new SimpleSubGroupView.SimpleSubGroupListener() {

                @Override
                public void onGroupSelected(SymbolNode groupRowData) {
                    if (mGroupSidebar != null) {
                        mGroupSidebar.selectGroupById(groupRowData.getSymbol());
                    }

                    if (mPopupView != null) {
                        mPopupView.dismiss();
                        mPopupView = null;
                    }
                }

                @Override
                public void onAction(QuoteEditAction action) {
                    DJQuoteMode.this.onAction(action);
                }

                @Override
                public void onClose() {
                    if (mPopupView != null) {
                        mPopupView.dismiss();
                        mPopupView = null;
                    }
                }
            });

            subGroupView.setGroupData(node, selectedGroup.getSymbol());
        }

        LinearLayout popContentView = new LinearLayout(mContext);
        int padding = mContext.getResources().getDimensionPixelSize(R.dimen.margin_Large);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        popContentView.setPadding(padding, 0, padding, padding);

        if (subGroupView != null)
            popContentView.addView(subGroupView, params);

        mPopupView = new PopupView(getContext().getApplicationContext());
        mPopupView.setContentView(popContentView);

        // 13 dp converted to pixels with the theme's display metrics; at density 2.0, for example,
        // the popup is 26 px shorter than the list container.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, ThemeManager.getInstance().getDisplayMetrics2());
        mPopupView.setSize(ViewGroup.LayoutParams.MATCH_PARENT, mQuoteListViewContainer.getHeight() - margin);
        mPopupView.setFocusable(true);
        mPopupView.setAnimationStyle(3);
        mPopupView.show(view, true, PopupView.PopupAlignment.ALIGN_CENTER);
        // Clearing the field on dismiss lets the sub-group callbacks tell whether the popup is
        // still open.
        mPopupView.setOnDismissListener(new PopupView.PopupViewDismissListener() {

            @Override
            public void onDismiss() {

                mPopupView = null;
            }
        });
    }

    @Override
    public void onGroupSelected(SymbolNode groupRowData, boolean isClick) {
        SelectGroupUtil.fillGroupType(groupRowData, mHost.SymbolSvc());
        if (isClick) {
            LoginStateCallbacks.notifyLoginStateChanged(false);

            if (mQuoteListViewController != null) {
                mQuoteListViewController.setSidebarSliding(true);
            }

            if (mTQuoteViewController != null) {
                mTQuoteViewController.setSidebarSliding(true);
            }

            if (mWarrantQuoteViewController != null) {
                mWarrantQuoteViewController.setSidebarSliding(true);
            }
        }
        mCurrentGroupRowData = groupRowData;

        updateGroupTitle(groupRowData);

        if (!mChangeListIDInInvisible && isSameGroupSelect(mQuoteGroup, groupRowData))
            return;

        saveGroupParentName(groupRowData);

        updateGroupTitleSwipeState();

        checkQuoteListView(groupRowData);

        mIsChangeViewModeInSameGroup = false;
        mQuoteGroup = new GroupKey(groupRowData.getListType(), groupRowData.getSymbol());
        // Without a controller, because the view does not exist yet, the key is kept in memory but
        // not saved.
        if (mQuoteViewController == null)
            return;
        mPrefs.putString("QUOTEKEY" + mQuoteType, mQuoteGroup.toString(), false);
        mGroupNodeType = mQuoteGroup.getGroupType();
        // The T-quote and warrant controllers need the full row data, not just the key, before
        // they change group.
        if (mQuoteViewController == mTQuoteViewController) {
            mTQuoteViewController.setGroupRowData(mCurrentGroupRowData);
        } else if (mQuoteViewController == mWarrantQuoteViewController) {
            mWarrantQuoteViewController.setGroupRowData(mCurrentGroupRowData);
        }

        mQuoteViewController.changeGroup(mQuoteGroup);
        mQuoteViewController.runRequestQuote();

        // After the group change, the controller's style is brought back in line with the mode's
        // style key for its kind: mTQuoteStyleKey for T-quote, mStyleKey otherwise.
        if (mQuoteViewController == mTQuoteViewController) {
            if (!mQuoteViewController.getCurrentStyleKey().equalsIgnoreCase(mTQuoteStyleKey)) {
                mQuoteViewController.changeStyleKey(mTQuoteStyleKey);
            }
        } else {
            if (!mQuoteViewController.getCurrentStyleKey().equalsIgnoreCase(mStyleKey)) {
                mQuoteViewController.changeStyleKey(mStyleKey);
            }
        }
    }

    /**
     * The title is the group code. Warrant groups whose search type is SameBase or SameBroker get
     * a localized prefix, so a code "ABC" is shown as the prefix followed by "ABC".
     */
    protected void updateGroupTitle(SymbolNode groupRowData) {
        if (mQTableToolbar == null)
            return;

        String title = groupRowData.getCode();
        if (SelectGroupUtil.isWarrantGroup(groupRowData)) {
            GroupInfo groupInfo = groupRowData.getGroupInfo();
            if (groupInfo != null && groupInfo.getSearchType() != null) {
                SearchType searchType = groupInfo.getSearchType();
                switch (searchType) {
                    case SameBase:
                        title = String.format("%s%s", mContext.getResources().getString(R.string.warrant_quote_title_same_base),
                                title);
                        break;

                    case SameBroker:
                        title = String.format("%s%s", mContext.getResources().getString(R.string.warrant_quote_title_same_broker)
                                , title);
                        break;
                    default:
                        break;
                }
            }
        }
        mQTableToolbar.setGroupListName(title);
    }

    /**
     * Swiping the group name is enabled only when canChangeGroup finds at least two sibling lists.
     */
    protected void updateGroupTitleSwipeState() {
        if (mQTableToolbar == null)
            return;
        mQTableToolbar.setSwipeEnabled(canChangeGroup());
    }

    @Override
    public void onAction(QuoteEditAction action) {
        if (action == null) {
            return;
        }

        switch (action) {
            case EditPortfolio:
                onEditPortfolio();
                break;

            case EditTradeAccount:
                LoginStateCallbacks.notifyLoginStateChanged(false);
                mHost.onModeWindowNotify(this, ModeAction.OpenTradeAccount, null, null);
                break;
            default:
                break;
        }
    }

    /**
     * Counts siblings of the selected group that are symbol lists and returns true as soon as the
     * count reaches two. With siblings [list, folder, list] it returns true on the third node. A
     * selection with no parent returns false.
     */
    private boolean canChangeGroup() {
        SymbolNode selectedGroup = mGroupSidebar.getSelectedGroup();
        List<SymbolNode> nodes = (selectedGroup != null && selectedGroup.getParent() != null)
                ? selectedGroup.getParent().getChildren()
                : null;

        if (nodes == null) {
            return false;
        }

        int groupCount = 0;
        for (SymbolNode node : nodes) {
            if (node.getKind() == SymbolTree.NodeKind.SymbolList) {
                groupCount++;
            }
            if (groupCount >= 2) {
                return true;
            }
        }

        return false;
    }

    /**
     * An option group qualifies only when its type string and the "TypeStr" parameter are both
     * non-empty and equal ignoring case; "abc" against "ABC" passes. A group without group info
     * never qualifies.
     */
    private boolean isEnableTQuote(SymbolNode groupRowData) {
        if (SelectGroupUtil.isOptionGroup(groupRowData)) {
            GroupInfo groupInfo = groupRowData.getGroupInfo();
            if (groupInfo == null) {
                return false;
            }

            String typeString = getParameter(PARAMXML_TQUOTE_TYPE);
            return !DjHelper.isNullOrEmpty(groupInfo.getTypeStr()) &&
                    !DjHelper.isNullOrEmpty(typeString) && groupInfo.getTypeStr().equalsIgnoreCase(typeString);
        }
        return false;
    }


    /**
     * Checked in priority order: warrant (only when the build enables warrant quotes), then
     * T-quote, then the plain list. Each branch sets the title key and style key before lazily
     * creating its controller, so creation sees the new style, then swaps. Nothing happens when
     * the right controller is already shown.
     */
    private void checkQuoteListView(SymbolNode groupRowData) {
        if (SelectGroupUtil.isWarrantGroup(groupRowData) && AppContextHolder.getAppBuildInfo().mEnableWarrantQuote) {
            if (mWarrantQuoteViewController == null || mQuoteViewController != mWarrantQuoteViewController) {
                mTitleKey = TITLE_ID_WARRANT;
                replaceStyleKey(groupRowData);

                if (mWarrantQuoteViewController == null)
                    initWarrantViewController();

                repleaceQuoteViewController(mWarrantQuoteViewController);
            }
        } else if (isEnableTQuote(groupRowData)) {
            if (mTQuoteViewController == null || mQuoteViewController != mTQuoteViewController) {
                mTitleKey = TITLE_ID_OPTION;
                replaceStyleKey(groupRowData);
                if (mTQuoteViewController == null) {
                    initTQuoteViewController();
                }
                repleaceQuoteViewController(mTQuoteViewController);
            }
        } else if (mQuoteViewController != mQuoteListViewController) {
            mTitleKey = mDefaultTitleKey;
            replaceStyleKey(groupRowData);
            repleaceQuoteViewController(mQuoteListViewController);
        }
    }

    /**
     * The value returned by applyPendingUpdates is used as the controller's view. It is detached
     * from any previous parent before being added, since an Android view can have only one parent.
     * The old controller's data is reset and the container emptied first. The new controller
     * becomes current and is shown only if it differs from the old one.
     */
    private void repleaceQuoteViewController(SymbolQuoteListView quoteView) {
        if (quoteView != null && quoteView.applyPendingUpdates() != null) {
            if (mQuoteViewController != null)
                mQuoteViewController.resetQuoteData();

            mQuoteListViewContainer.removeAllViews();

            ViewParent oldParent = quoteView.applyPendingUpdates().getParent();
            if (oldParent != null) {
                ((ViewGroup) oldParent).removeView(quoteView.applyPendingUpdates());
            }
            mQuoteListViewContainer.addView(quoteView.applyPendingUpdates());

            if (quoteView != mQuoteViewController) {
                mQuoteViewController = quoteView;
                mQuoteViewController.onShow();
            }
        }
    }

    /**
     * T-quote groups leave mStyleKey unchanged, since they use mTQuoteStyleKey. Warrant groups
     * force "0". For other groups, list styles "0", "1" and "2" are kept. After a row-mode change
     * in the same group, "3" becomes "0" and "4" becomes the configured multi style; otherwise the
     * plain list controller's current style is taken, or "0" when it is empty. For example, "20"
     * with the list controller on "1" becomes "1".
     */
    public void replaceStyleKey(SymbolNode groupRowData) {
        if (isEnableTQuote(groupRowData)) {

        } else if (SelectGroupUtil.isWarrantGroup(groupRowData)) {
            mStyleKey = "0";
        } else if (!mStyleKey.equalsIgnoreCase("0") && !mStyleKey.equalsIgnoreCase("1") && !mStyleKey.equalsIgnoreCase("2")) {
            if (mIsChangeViewModeInSameGroup && mStyleKey.equalsIgnoreCase("3")) {
                mStyleKey = "0";
            } else if (mIsChangeViewModeInSameGroup && mStyleKey.equalsIgnoreCase("4")) {
                mStyleKey = getCustomizeStyleKey("1");
            } else {
                String styleKey = mQuoteListViewController != null ? mQuoteListViewController.getCurrentStyleKey() : null;
                if (!DjHelper.isNullOrEmpty(styleKey)) {
                    mStyleKey = styleKey;
                } else {
                    mStyleKey = "0";
                }
            }
        }
    }

    /**
     * Compares group IDs only; the list type is ignored.
     */
    private boolean isSameGroupSelect(GroupKey currentGroup, SymbolNode groupRowData) {
        return currentGroup != null && currentGroup.getGroupID().equals(groupRowData.getSymbol());
    }

    /**
     * Saves the parent's code, which is empty for a node without a parent, and the ID of the
     * top-level ancestor, both keyed by type.
     */
    private void saveGroupParentName(SymbolNode groupRowData) {
        String selectedGroupParentName = groupRowData.getParent() != null ? groupRowData.getParent().getCode() : "";
        mPrefs.putString(mQuoteType + GROUP_PARENT_NAME, selectedGroupParentName, false);
        String lastGroupRootID = getLastGroupRootID(groupRowData);
        mPrefs.putString(mQuoteType + LAST_GROUP_ROOT_ID, lastGroupRootID, false);
    }

    /**
     * Walks up until it reaches the node whose parent has no parent, and returns that node's
     * symbol. For root, A, B, C with C selected, it recurses through B and A and returns A's
     * symbol. A node directly under the root returns its own symbol; a node with no parent returns
     * "".
     */
    private String getLastGroupRootID(SymbolNode groupRowData) {
        SymbolNode parentData = groupRowData.getParent();

        if (parentData == null) {
            return "";
        }

        if (parentData.getParent() == null) {
            return groupRowData.getSymbol();
        }

        return getLastGroupRootID(parentData);
    }

    @Override
    public void onCloseSideBar() {
        LoginStateCallbacks.notifyLoginStateChanged(false);
    }

    public void onEditPortfolio() {
        onCloseSideBar();
        mHost.onModeWindowNotify(this, ModeAction.EditPortfolio, null, null);
    }

    @Override
    public void onInitFinished() {
        if (mQuoteGroup != null) {
            mQuoteViewController.requestQuote();
        }
    }

    @Override
    public void onGroupNameChange(String oldName, String newName) {
        if (mGroupSidebar != null) {
            mGroupSidebar.renameGroup(oldName, newName);
        }

        if (mQTableToolbar != null) {
            if (oldName.equalsIgnoreCase(mCurrentGroupRowData.getSymbol())) {
                mQTableToolbar.setGroupListName(newName);
            }
        }
    }


    protected void openRootGroupSideBar() {
        // Puts the sidebar into root mode before asking the host to open it.
        if (mGroupSidebar != null) {
            mGroupSidebar.enterRootMode();
            mHost.onModeWindowNotify(this, ModeAction.SideBar, null, null);
        }
    }

    private void setLoadingViewVisible(boolean isVisible) {
        mQuoteLoadingView.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }

    private void showMessage(String content) {
        // One message box is created lazily and reused; later calls only replace its text and show
        // it again.
        if (mMessageBox == null) {
            mMessageBox = MessageBox.MessageBoxFactory.create(getContext(), true);
            mMessageBox.setTitle(getContext().getString(R.string.app_name));
            mMessageBox.setType(MessageBox.MessageType.MB_OK);
            mMessageBox.buildAndShow();
        }
        mMessageBox.setMessage(content);
        mMessageBox.show();
    }

    /**
     * Symbol and popup symbol groups use the sidebar category, and portfolio uses its own. Any
     * other type yields null, which is passed on as the controllers' symbol source.
     */
    private DataCategory getGroupCategory(GroupType groupType) {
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
    public int[] getQuoteDataItemFieldID() {
        return null;
    }

    @Override
    public int[] getQuoteFieldID() {
        return null;
    }

    /**
     * obj is a Pair2 of a success flag and a tag. A frequently-used tag that arrives while a
     * favourite request is pending ends the wait and hides the loading view, whatever the flag
     * says. A tag equal to the last root ID reloads the tree only on failure. Anything else goes
     * to the current controller, so a frequently-used tag with no request pending falls through to
     * the later branches.
     */
    private void handleWebAPIResponse(Object obj) {
        Pair2<Boolean, String> result = (Pair2<Boolean, String>) obj;

        if (result.second.contentEquals(GROUP_FREQ_NAME) && mWaitForWebAPIResponse) {

            boolean flag = result.first;
            mWaitForWebAPIResponse = false;

            setLoadingViewVisible(false);
            return;
        } else if (!DjHelper.isNullOrEmpty(result.second) && result.second.equalsIgnoreCase(mLastGroupRootID)) {

            if (result.first == false) {
                updateGroup(null);
                return;
            }
        } else {
            if (mQuoteViewController != null) {
                mQuoteViewController.onQuoteEvent(obj);
                return;
            }
        }
    }

    /**
     * Only "1" is replaced, by the "QUOTE_STYLE_MULTI" app config value, which defaults to "1".
     * Every other key is returned unchanged.
     */
    private String getCustomizeStyleKey(String styleKey) {
        String styleKeyMulti = "1";//切換至多欄
        if (styleKeyMulti.equalsIgnoreCase(styleKey)) {
            styleKey = AppConfig.getStringParameter("QUOTE_STYLE_MULTI", styleKey);
        }
        return styleKey;
    }

    /**
     * Maps the volume keys to group switching. Press events for either volume key are reported as
     * consumed. On release, volume up moves the toolbar to the previous group and volume down to
     * the next one, but only while switching is allowed, the toolbar exists and there are at least
     * two sibling lists. Both keys are still reported as consumed when no move happens, and other
     * keys return false.
     */
    class KeyEventListener {
        private boolean mAllowChangeGroup;

        public boolean isAllowChangeGroup() {
            return mAllowChangeGroup;
        }

        public void setAllowChangeGroup(boolean isAllowChangeGroup) {
            this.mAllowChangeGroup = isAllowChangeGroup;
        }

        public boolean onKeyEvent(KeyEvent event) {
            if (event == null) {
                return false;
            }
            boolean result = false;
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                result = onKeyDown(event.getKeyCode());
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                result = onKeyUp(event.getKeyCode());
            }
            return result;
        }

        private boolean onKeyUp(int keyCode) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                if (mAllowChangeGroup && mQTableToolbar != null) {
                    if (canChangeGroup()) {
                        mQTableToolbar.swipeByDirection(GroupNameContainer.SwipeDirection.Pervious);
                    }
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                if (mAllowChangeGroup && mQTableToolbar != null) {
                    if (canChangeGroup()) {
                        mQTableToolbar.swipeByDirection(GroupNameContainer.SwipeDirection.Next);
                    }
                }
                return true;
            } else {
                return false;
            }
        }

        private boolean onKeyDown(int keyCode) {
            return keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN;
        }
    }

    /**
     * Handles choices from the settings popup. It holds the popup so that each handler can dismiss
     * it.
     */
    private class QuoteSettingViewListener implements QuoteSettingView.Listener {

        protected PopupView mPopWindow;

        public QuoteSettingViewListener(PopupView popWindow) {
            mPopWindow = popWindow;
        }

        @Override
        public void onTQuoteTitleDisplayClick(TQuoteTitleView.TitleMode titleMode) {
            mTQuoteViewController.setTitleMode2(titleMode);
            mPopWindow.dismiss();
        }

        @Override
        public void onRowModeSelected(QuoteSettingView.RowMode mode) {

            String newStyleKey = "";

            switch (mode) {
                case SINGLE:
                    if (isEnableTQuote(mCurrentGroupRowData)) {
                        mTQuoteStyleKey = "3";
                        newStyleKey = mTQuoteStyleKey;
                    } else {
                        mStyleKey = "0";
                        newStyleKey = mStyleKey;
                    }

                    break;
                case MULTI:
                    if (isEnableTQuote(mCurrentGroupRowData)) {
                        mTQuoteStyleKey = DEFAULT_TQUOTE_STYLE;
                        newStyleKey = mTQuoteStyleKey;
                    } else {
                        mStyleKey = "1";
                        newStyleKey = mStyleKey;
                    }

                    break;
                case GRID:
                    mStyleKey = "2";
                    newStyleKey = mStyleKey;
                    break;
                case MULTI_SYMBOL:
                    mStyleKey = "20";
                    newStyleKey = mStyleKey;
                    break;
                default:
                    break;
            }

            if (!DjHelper.isNullOrEmpty(newStyleKey)) {
                saveStyleKey(newStyleKey);
            }
            onModelStyleClick();
        }

        /**
         * T-quote styles are saved under "STYLEID" plus type plus "_option", and other styles
         * under "STYLEID" plus type. These match the reads in initTQuoteViewController and
         * findLastStyleID.
         */
        private void saveStyleKey(String newStyleKey) {
            if (mQuoteViewController == mTQuoteViewController) {
                mPrefs.putString("STYLEID" + mQuoteType + "_" + OPTION_STYLE_KEY, newStyleKey, false);
            } else {
                mPrefs.putString("STYLEID" + mQuoteType, newStyleKey, false);
            }
        }


        private void onModelStyleClick() {
            // The flag set here affects the next group switch, where replaceStyleKey runs before
            // onGroupSelected clears it again.
            mIsChangeViewModeInSameGroup = true;
            if (mQuoteViewController == mTQuoteViewController) {
                mQuoteViewController.changeStyleKey(mTQuoteStyleKey);
            } else {
                mQuoteViewController.changeStyleKey(mStyleKey);
            }
            mPopWindow.dismiss();
        }

        @Override
        public void onAddFavClick() {
            mPopWindow.dismiss();
            if (mCurrentGroupRowData == null) {
                return;
            }

            String message = String.format(mUITheme.getUIText(R.string.string_QUO_QuoteAddFavDesc),
                    mCurrentGroupRowData.getCode());

            MessageBox msgBox = buildMessageBox();
            msgBox.setMessage(message);
            msgBox.setResultCallback(new MessageBox.ResultCallback() {

                @Override
                public void onResult(MessageBox.DialogResult result, Object userData) {

                    if (result == MessageBox.DialogResult.IDOK) {
                        if (mSymbolGroup == null) {
                            return;
                        }
                        int maxCount = mUiConfig.getMaxFreqQuoteGroup();

                        SymbolTree tree = mSymbolGroup.findChild(DJQuoteMode.GROUP_FREQ_NAME);
                        if (tree == null) {
                            return;
                        }

                        int nowCount = tree.getChildCount();
                        if (nowCount >= maxCount) {
                            showMessage(String.format(mUITheme.getUIText(R.string.string_QUO_QuoteFavItemMax), maxCount));
                            return;
                        }

                        setLoadingViewVisible(true);
                        mHost.SymbolSvc().addFreqUseGroups(new String[]{mCurrentGroupRowData.getGroupInfo().getSymbolId()});
                        mWaitForWebAPIResponse = true;
                    }
                }
            });
        }

        @Override
        public void onRemoveFavClick() {
            mPopWindow.dismiss();
            if (mCurrentGroupRowData == null) {
                return;
            }

            String message = String.format(mUITheme.getUIText(R.string.string_QUO_QuoteRemoveFavDesc), mCurrentGroupRowData.getCode());
            MessageBox msgBox = buildMessageBox();
            msgBox.setMessage(message);
            msgBox.setResultCallback(new MessageBox.ResultCallback() {

                @Override
                public void onResult(MessageBox.DialogResult result, Object userData) {
                    if (result == MessageBox.DialogResult.IDOK) {
                        setLoadingViewVisible(true);
                        mHost.SymbolSvc().removeFreqUseGroups(new String[]{mCurrentGroupRowData.getGroupInfo().getSymbolId()});
                        mWaitForWebAPIResponse = true;
                    }
                }
            });
        }

        /**
         * Builds and shows an OK/Cancel box; the callers set its message and result callback after
         * it is already shown.
         */
        private MessageBox buildMessageBox() {
            MessageBox msgBox = MessageBox.MessageBoxFactory.create(getContext(), true);
            msgBox.setTitle(getContext().getString(R.string.app_name));
            msgBox.setType(MessageBox.MessageType.MB_OKCANCEL);
            msgBox.setButtonText(MessageBox.ButtonType.OK, R.string.string_UIT_Submit);
            msgBox.setButtonText(MessageBox.ButtonType.CANCEL, R.string.string_UIT_Cancel);
            msgBox.buildAndShow();
            return msgBox;
        }

        @Override
        public void onEditPortfolioClick() {
            mPopWindow.dismiss();
            List<String> groupID = new ArrayList<>();
            groupID.add(mQuoteGroup.getGroupID());

            mHost.onModeWindowNotify(this, ModeAction.EditPortfolioItem, groupID, null);
        }

        @Override
        public void onAddPortfolio() {
            mPopWindow.dismiss();
            SearchParams sp = new SearchParams();
            sp.mHideSearchPaneBar = true;           // No tool bar on mode
            sp.mOnlySearchMode = true;              // Only search modeview
            sp.mShowAddSinglePageToPortfolioUI = true;
            sp.mLookupGroupForTreasuryStock = true;
            sp.mHideRelatedSymbolItem = true;
            sp.mItemClickToAddPortfolio = true;
            sp.mListID = mCurrentGroupRowData.getSymbol();
            sp.mModeID = "1";
            sp.mTradeType = ProductType.None;

            mHost.onModeWindowNotify(this, ModeAction.SymbolSearch, null, sp);
        }

        @SuppressLint("InflateParams")
        @Override
        public void onTitleQuoteClick() {
            mPopWindow.dismiss();

            SegmentList fields;
            if (mQuoteViewController == mTQuoteViewController) {
                fields = mEntryTitleConfig.findGroupOrNew(mTitleKey).getStyle(mTQuoteStyleKey).getSegments();
            } else {
                fields = mEntryTitleConfig.findGroupOrNew(mTitleKey).getStyle(mStyleKey).getSegments();
            }
            mQuoteFieldDs = new FieldDatasource<>(fields);

            for (FieldItemList row : fields) {
                for (FieldItem col : row) {
                    int fieldID = col.getFieldID();
                    FieldDefinition fieldDefine = mEntryFieldConfig.getField(fieldID);

                    if (fieldDefine == null || fieldDefine.getDisplay(AppContextHolder.getAppBuildInfo().getAppUserLogInfo().toString()).equals("")) {
                        continue;
                    }

                    if (col.isFixed()) {
                        // 固定欄位(ex:強制顯示之欄位須進行處理)
                    } else {
                        int cFID = fieldDefine.getFID();

                        String cTitle = fieldDefine.getDisplay(AppContextHolder.getAppBuildInfo().getAppUserLogInfo().toString());
                        boolean cVisible = col.isVisible();

                        mQuoteFieldDs.add(new QuoteFieldItem(cFID, cTitle, cVisible));
                    }
                }
            }

            LayoutInflater inflater = (LayoutInflater) getContext().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup popContentView = (ViewGroup) inflater.inflate(R.layout.layout_quote_field_view, null);
            popContentView.setBackgroundResource(R.drawable.quote_field_view_border);

            QuoteFieldOptionView fieldOptionView = (QuoteFieldOptionView) popContentView.findViewById(R.id.id_quote_field_option_table);
            fieldOptionView.setDatasource(mQuoteFieldDs);
            fieldOptionView.setOnButtonClickListener(new QuoteFieldOptionViewListener(popContentView));

            if (mQuoteViewController == mTQuoteViewController) {
                fieldOptionView.setDragEnable(false);
            }

            fieldOptionView.refresh();
            mHost.onModeWindowNotify(this, ModeAction.StartFullScreenPopupView, null, popContentView);
        }

        @Override
        public void onRename() {
            if (mPopWindow != null) {
                mPopWindow.dismiss();
            }
            if (mQuoteViewController == mWarrantQuoteViewController) {
                mWarrantQuoteViewController.openRenameDialog();
            }
        }

        @Override
        public void onSaveAs() {
            if (mPopWindow != null) {
                mPopWindow.dismiss();
            }
            if (mQuoteViewController == mWarrantQuoteViewController) {
                mWarrantQuoteViewController.showSaveAsMenu();
            }
        }

        /**
         * Registers for key events and match report callbacks when created. Each exit path,
         * whether back key, cancel, submit or a notification tap, ends the full-screen popup and
         * unregisters from the key events. Submit builds segments from the datasource, applies
         * them to the current controller, stores them under the title key and active style, and
         * broadcasts the title key.
         */
        private class QuoteFieldOptionViewListener implements com.garnebex.djcore.base.callbacks.KeyEventListener, MatchReportCallbacks.MatchReportListener,
                QuoteFieldOptionView.OnButtonClickListener {
            protected ViewGroup mOptionView;

            public QuoteFieldOptionViewListener(ViewGroup optionView) {
                mOptionView = optionView;
                EventBus.register("CALLBACK_KEYEVENT", this);
                MatchReportCallbacks.addListener(this);
            }

            @Override
            public boolean onKeyUp(int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (mOptionView != null)) {
                    mHost.onModeWindowNotify(this, ModeAction.EndFullScreenPopupView, null, null);
                    EventBus.unregister("CALLBACK_KEYEVENT", this);
                    MatchReportCallbacks.removeListener(this);
                }
                // Every key release is reported as consumed while this listener is registered, not
                // only the back key.
                return true;
            }

            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                return false;
            }

            @Override
            public void onCancelClick() {
                mHost.onModeWindowNotify(this, ModeAction.EndFullScreenPopupView, null, null);
                EventBus.unregister("CALLBACK_KEYEVENT", this);
                MatchReportCallbacks.removeListener(this);
            }

            @Override
            public void onSubmitClick() {
                mHost.onModeWindowNotify(this, ModeAction.EndFullScreenPopupView, null, null);
                EventBus.unregister("CALLBACK_KEYEVENT", this);

                SegmentList segList = mQuoteFieldDs.buildSegment();

                mQuoteViewController.applyColumnConfig(segList);
                if (mQuoteViewController == mTQuoteViewController) {
                    mEntryTitleConfig.updateQuoteFields(mTitleKey, mTQuoteStyleKey, segList);
                } else {
                    mEntryTitleConfig.updateQuoteFields(mTitleKey, mStyleKey, segList);
                }

                // 更新設定檔
                MessageCallbacks.notifyMessage(mTitleKey);
                MatchReportCallbacks.removeListener(this);
            }

            @Override
            public void onMatchReportNotificationClick(PushMsgType type) {
                // Tapping a match report notification closes the field editor the same way cancel
                // does, without applying changes.
                onCancelClick();
            }

            @Override
            public boolean onMatchReportShowLeaveDialog() {
                return true;
            }
        }
    }
}
