/*
 * Shows the selected trade account in a toolbar and lets the user switch among the accounts of one
 * account type, optionally narrowed by a TSID, through an action sheet or a centered popup list;
 * in sub-company mode the click opens a separate popup instead. Mode, style and the
 * no-account-style switch must be set before initView, which inflates the matching layout, settles
 * the selection and registers this view for account add, remove and reauth callbacks.
 * setAccountTypeAndTsid then loads the list from AccountService, reconciles the selection and
 * registers a single default-account listener on the EventBus. Every selection passes through
 * setSelectedTradeAccount, which ignores accounts missing from mAccountList. Unread counts are
 * kept per "TSID,AccKey" key and copied into the popup rows when the popup is built.
 */
package com.garnebex.djcoreview.trade.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.TradeDataManager;
import com.garnebex.djcore.data.account.AccountService;
import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.data.trade.config.broker.BrokerList;
import com.garnebex.djcore.data.uiconfig.TextStyle;
import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoretrade.callback.MatchReportCallbacks;
import com.garnebex.djcoretrade.dataagent.DataAgentFactory;
import com.garnebex.djcoretrade.data.setting.DefaultTradeAccountHandler;
import com.garnebex.djcoretrade.data.setting.TradeAccountChangeListener;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.service.FlagListener;
import com.garnebex.djcoretrade.service.StatusListener;
import com.garnebex.djcoreview.trade.Releasable;
import com.garnebex.djcoreview.widget.dialog.ActionSheet;
import com.garnebex.djcoreview.widget.h.MaskPopup;
import com.garnebex.djcoreview.widget.h.PopupTracker;
import com.garnebex.djcoreview.widget.imageview.XImageView;
import com.garnebex.djcoreview.widget.text.FieldTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The three interfaces supply the match-report and account callbacks overridden below: account
 * add, remove and reauth reload the list, and a match-report notification click closes the account
 * popup.
 */
public class TradeQueryToolbarView extends RelativeLayout implements MatchReportCallbacks.MatchReportListener, StatusListener, FlagListener {

    private static final Logger logger = LoggerFactory.getLogger(TradeQueryToolbarView.class);
    /**
     * The popup adapter reports at least this many rows, so a short account list is padded with
     * empty rows.
     */
    private final static int NUM_ACCOUNT_ITEMS = 5;
    protected final static float MULTIPLE_FONT_HEIGHT = 1.8f;
    private final static int ON_EVENT_MESSAGE = 0x69;
    private final static int INIT_FONT_INDEX = 15;
    private final static float INIT_LINE_NUM = 1.7f;

    /**
     * Read by inflateLayout, so the mode must be set before initView; a later change does not
     * re-inflate the layout.
     */
    private ToolbarMode mMode = ToolbarMode.MODE_ACCOUNT;
    /**
     * Picks the inflated layout, and is read again whenever an account is selected, the popup is
     * built or a row is colored.
     */
    private ToolbarStyle mStyle = ToolbarStyle.STYLE_BLACK;

    /**
     * Shown only when more than one account is loaded and account selection is enabled; otherwise
     * GONE.
     */
    protected View mArrowIcon;
    protected TextView mAccountText;
    public ButtonClickListener mButtonClickListener;
    public AccountChangeListener mAccountChangeListener;
    /**
     * Kept so that opening the popup again can dismiss a window that is still showing.
     */
    private PopupWindow mSubCompanyPopupWindow;
    /**
     * Non-null once registerDefaultAccountListener has run; this guard keeps the EventBus
     * registration to a single one.
     */
    private TradeAccountChangeListener mDefaultAccountChangeListener;
    /**
     * Remembered together with mTSID so that the account callbacks reload the list with the same
     * filter.
     */
    private AccountType mCurAccountType;
    /**
     * These three defaults are captured in inflateLayout only when the no-account style is
     * enabled, and applyNoAccountStyle(false) restores them.
     */
    private Drawable mDefaultViewAccountBg;
    private float mDefaultAccountTextSize;
    private int mDefaultAccountTextColor;

    /**
     * Replaced on every loadAccounts call; its order sets the row and sheet positions that map
     * clicks back to accounts.
     */
    protected List<TradeAccount> mAccountList = new ArrayList<>();
    protected ViewGroup mViewAccount;
    /**
     * Rebuilt each time the account popup opens; updateUnreadCount patches the matching item so
     * the open popup can refresh.
     */
    protected List<AccountItem> mAccountItems;
    protected TradeAccount mSelectedAccount; // currently selected account.
    /**
     * The key is formatted as "%s,%s", so TSID "T1" with AccKey 12 gives "T1,12".
     */
    protected HashMap<String, Integer> mMapNotifyCount = new HashMap<>();   // {TSID,AccKey} and unread count pair
    private PopupWindow mAccountPopupWindow;
    protected AccountItemAdapter mAccountItemAdapter;
    /**
     * The constructor overwrites this initializer with the actionSheet attribute, which defaults
     * to true.
     */
    protected boolean mInActionSheet = false;   // show ActionSheet instead of PopupWindow

    /**
     * Zero means not set: inflateLayout applies the color only when non-zero and the size only
     * when positive.
     */
    protected int mAcctTextColor = 0;
    protected int mAcctTextSize = 0;
    /**
     * Only the border-translucent layout has this label; inflateLayout resets it to null for every
     * other style, and each use checks for null.
     */
    protected TextView mAccountType;

    /**
     * Gates openAccountManage when the account view is clicked while no account is selected.
     */
    protected boolean mIsShowAccountManageView = true;
    /**
     * When false, clicks on the account view are ignored and loadAccounts keeps the arrow hidden.
     */
    private boolean mEnableSelectAccount = true;
    /**
     * Set by the account callbacks and snapshotted in refreshAccountState before refreshSelection
     * resets it to true; that snapshot decides whether mAccountChangeListener fires.
     */
    protected boolean mIsRemoveAccountHandleFinished = false;
    private boolean mApplyNoAccountStyle = false; //沒有帳號時，是否要改變帳號按鈕外觀

    /**
     * Null when the type is set through setAccountType; passed as-is to AccountService on every
     * reload.
     */
    protected String mTSID = null;
    protected int mFontIndex;
    /**
     * Zero means no line count from the attributes; only positive values change the text's line
     * count.
     */
    protected float mLineNum;

    // ToolbarMode Enum
    public enum ToolbarMode {
        MODE_ACCOUNT,
        MODE_SUB_COMPANY
    }

    // ToolbarStyle Enum
    public enum ToolbarStyle {
        STYLE_BLACK,
        STYLE_WHITE,
        TRANSLUCENT, //半透明風格
        TYPE_BORDER_TRANSLUCENT //透明且按鈕有邊框風格
    }

    /**
     * Called after a user pick in the sheet or popup, after a default-account change and after
     * each account add, remove or reauth.
     */
    public interface ButtonClickListener {
        void onButtonClick();
    }

    /**
     * Called only from refreshAccountState, and only when the flag snapshot taken before
     * refreshSelection was true, so an added account does not trigger it.
     */
    public interface AccountChangeListener {
        void onAccountChanged();
    }

    /**
     * Only reads the XML attributes; the layout is not inflated here, so initView has to run
     * before any method that touches the account text.
     */
    public TradeQueryToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.TradeQueryToolbar);
        mFontIndex = a.getInteger(ResourceIds.Styleable.TradeQueryToolbar_fontIndex, -1);
        mLineNum = a.getFloat(ResourceIds.Styleable.TradeQueryToolbar_lineNum, 0f);
        mInActionSheet = a.getBoolean(ResourceIds.Styleable.TradeQueryToolbar_actionSheet, true);

        // textColor may be a resource reference or a literal: a positive resource id is resolved
        // through ViewUtils, otherwise the literal color is read, with 0 when it is absent.
        int acctTextResId = a.getResourceId(ResourceIds.Styleable.TradeQueryToolbar_android_textColor, 0);
        if (acctTextResId > 0) {
            mAcctTextColor = ViewUtils.getColor(getContext(), acctTextResId);
        } else {
            mAcctTextColor = a.getColor(ResourceIds.Styleable.TradeQueryToolbar_android_textColor, 0);
        }

        // Same split as the color: a referenced dimension is resolved through ThemeManager, a
        // literal one is read in pixels, and 0 is used when absent.
        int acctTextSizeResId = a.getResourceId(ResourceIds.Styleable.TradeQueryToolbar_android_textSize, 0);
        if (acctTextSizeResId > 0) {
            mAcctTextSize = ThemeManager.getInstance().getDimensionPixelSize(acctTextSizeResId);
        } else {
            mAcctTextSize = a.getDimensionPixelSize(ResourceIds.Styleable.TradeQueryToolbar_android_textSize, 0);
        }

        // The TypedArray has to be recycled after its last read; every value is copied into a
        // field first.
        a.recycle();
    }

    public TradeAccount getSelectedAccount() {
        return mSelectedAccount;
    }

    /**
     * Returns the internal list itself; a later loadAccounts clears this list object and then
     * assigns a new one.
     */
    public List<TradeAccount> getAllAccount() {
        return mAccountList;
    }

    public void setOnButtonClickListener(ButtonClickListener aListener) {
        mButtonClickListener = aListener;
    }

    public void setOnAccountChangeListener(AccountChangeListener aListener) {
        mAccountChangeListener = aListener;
    }

    public void setToolbarMode(ToolbarMode aMode) {
        mMode = aMode;
    }

    public void setToolbarStyle(ToolbarStyle aStyle) {
        mStyle = aStyle;
    }

    public void setApplyNoAccountButtonStyle(boolean aIsApplyNoAccountButton) {
        mApplyNoAccountStyle = aIsApplyNoAccountButton;
    }

    /**
     * Acts only after inflation, and only when the account view uses LinearLayout or
     * RelativeLayout params; any other params type is left unchanged.
     */
    public void setAccountMargins(int l, int t, int r, int b) {
        if (mViewAccount != null) {
            if (mViewAccount.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mViewAccount.getLayoutParams();
                lp.setMargins(l, t, r, b);
            } else if (mViewAccount.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) mViewAccount.getLayoutParams();
                rp.setMargins(l, t, r, b);
            }
        }
    }

    /**
     * Pads the inner account view rather than this layout; calls made before inflation have no
     * effect.
     */
    @Override
    public void setPadding(int l, int t, int r, int b) {
        if (mViewAccount != null) {
            mViewAccount.setPadding(l, t, r, b);
        }
    }

    /**
     * The return value determines whether the leave dialog is shown.
     */
    @Override
    public boolean onMatchReportShowLeaveDialog() {
        return true;
    }

    /**
     * Order matters: refreshSelection dereferences mAccountText, so inflation must come first.
     * With the list still empty, it clears the selection and shows the no-account hint.
     */
    public void initView() {
        inflateLayout(getContext());
        refreshSelection();
        // Registers as both the account-change and the reauth listener, so onAccountAdded,
        // onAccountRemoved and onAccountReauth reach this view.
        DataAgentFactory.getTradeManager("").addAccountChangeListener(this);
        DataAgentFactory.getTradeManager("").addReAuthListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * A removal sets the flag so that refreshAccountState also calls mAccountChangeListener.
     */
    @Override
    public void onAccountRemoved(Object sender, String aid, String aidName) {
        mIsRemoveAccountHandleFinished = true;
        refreshAccountState(false);

    }

    /**
     * An addition clears the flag, so only mButtonClickListener hears about it.
     */
    @Override
    public void onAccountAdded(Object sender, String errorMsg, String extraErrorInfo) {
        mIsRemoveAccountHandleFinished = false;
        refreshAccountState(false);

    }

    /**
     * Reauth notifies mAccountChangeListener only when the boot flow runs, and asks
     * refreshAccountState to rebind the selection by AID.
     */
    @Override
    public void onAccountReauth(Object sender, String aid, boolean isRunBootFlow) {
        mIsRemoveAccountHandleFinished = isRunBootFlow;
        refreshAccountState(true);

    }

    /**
     * Reloads with the remembered type and TSID. After a reauth, the selected account is looked up
     * again by AID in the new list, giving null when it is gone. mButtonClickListener is called
     * every time.
     */
    private void refreshAccountState(boolean isAccountServiceChanged) {
        loadAccounts(mCurAccountType, mTSID);
        if (isAccountServiceChanged && mSelectedAccount != null) {
            mSelectedAccount = findAccountById(mSelectedAccount.getAID());
        }
        // Snapshot taken because refreshSelection sets the flag to true; reading it afterwards
        // would notify on every account add as well.
        boolean isHandleFinished = mIsRemoveAccountHandleFinished;
        refreshSelection();
        if (isHandleFinished && mAccountChangeListener != null) {
            mAccountChangeListener.onAccountChanged();
        }
        if (mButtonClickListener != null) {
            mButtonClickListener.onButtonClick();
        }
    }

    /**
     * If a current selected account doesn't exists in the account list, we should select the first one from account list.
     */
    private void refreshSelection() {
        // With accounts, the text is left-aligned and the first account is chosen when the current
        // selection is not in the list. With none, the selection is cleared, the text is centered
        // and the login hint is shown.
        if (mAccountList.size() != 0) {
            mAccountText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            boolean isFond = false;

            for (TradeAccount account : mAccountList) {
                if (account.isSameAccount(mSelectedAccount)) {
                    isFond = true;
                    break;
                }
            }

            if (!isFond) {
                setSelectedTradeAccount(mAccountList.get(0));
            }
        } else {
            //清空目前選取的帳號
            mSelectedAccount = null;
            mAccountText.setGravity(Gravity.CENTER);
            showNoAccountHint(true);
        }

        // Set after every pass; the callbacks set their own value before their next refresh, so
        // only the snapshot in refreshAccountState reads it.
        mIsRemoveAccountHandleFinished = true;
    }


    /**
     * Inflates into this view, so the toolbar's children come from the layout chosen by mMode and
     * mStyle; it is called once, from initView.
     */
    private void inflateLayout(Context ctx) {
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mAccountType = null;

        if (mMode == ToolbarMode.MODE_ACCOUNT) {
            if (mStyle == ToolbarStyle.STYLE_WHITE) {
                inflater.inflate(ResourceIds.LayoutIds.trade_query_toolbar_white, this);
            } else if (ToolbarStyle.TRANSLUCENT == mStyle) {
                inflater.inflate(ResourceIds.LayoutIds.trade_query_toolbar_translucent, this);
            } else if (ToolbarStyle.TYPE_BORDER_TRANSLUCENT == mStyle) {
                inflater.inflate(ResourceIds.LayoutIds.trade_query_toolbar_type_border_translucent, this);
                // The type label stays hidden until an account with a known type is selected.
                mAccountType = (TextView) findViewById(ResourceIds.IdRes.id_account_select_acct_type);
                mAccountType.setVisibility(View.GONE);
            } else {
                inflater.inflate(ResourceIds.LayoutIds.trade_query_toolbar, this);
            }

            mAccountText = (TextView) findViewById(ResourceIds.IdRes.id_account_select_text);
            // Login hint shown until setSelectedTradeAccount replaces it with an account name.
            mAccountText.setText(ThemeManager.getInstance().getString(ResourceIds.StringResources.string_login_hint));
            // Attribute overrides apply only when set; for example, a lineNum of 1.7 rounds to 2
            // lines.
            if (mLineNum > 0f) {
                mAccountText.setLines(Math.round(mLineNum));
            }
            if (mAcctTextSize > 0) {
                mAccountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mAcctTextSize);
            }
            if (mAcctTextColor != 0) {
                mAccountText.setTextColor(mAcctTextColor);
            }
            mViewAccount = (ViewGroup) findViewById(ResourceIds.IdRes.id_account_select);
            mViewAccount.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    //先通知要不要開啟，若指示不開啟則不開啟
                    if (!mEnableSelectAccount) {
                        return;
                    }

                    // One account leaves nothing to switch to. Several accounts with a selection
                    // open the sheet or the popup. Any other case, such as an empty list, opens
                    // account management when the config flag and mIsShowAccountManageView allow
                    // it.
                    if (mAccountList == null || mAccountList.size() == 1) {
                        return;
                    } else if (mSelectedAccount != null && mAccountList.size() > 1) {
                        if (mInActionSheet) {
                            showAccountSheet(ctx, v);

                        } else {
                            showAccountPopup(ctx, v);
                        }
                    } else {
                        AppContextHolder.getAppBuildInfo();
                        if (!AppConfig.mForceNoAccountNoAction && mIsShowAccountManageView) {
                            openAccountManage();
                        }
                    }

                }
            });

            mArrowIcon = findViewById(ResourceIds.IdRes.btn_select_down);
        } else if (mMode == ToolbarMode.MODE_SUB_COMPANY) {
            // Sub-company mode always uses the white layout, whatever mStyle is, and starts with
            // empty text.
            inflater.inflate(ResourceIds.LayoutIds.trade_query_toolbar_white, this);
            mAccountText = (TextView) findViewById(ResourceIds.IdRes.id_account_select_text);
            mAccountText.setText("");
            mViewAccount = (ViewGroup) findViewById(ResourceIds.IdRes.id_account_select);
            mViewAccount.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSubCompanyPopup(ctx, v);
                }
            });
            // The row height is theme font 11's fontHeight rounded to pixels (42.6 becomes 43).
            // The new RelativeLayout params replace the inflated ones, so any rules or margins
            // from the XML are dropped.
            float flFontSize = ThemeManager.getInstance().getFont(11).fontHeight * 1.0f;
            int listRowSize = Math.round(flFontSize);
            mViewAccount.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, listRowSize));
            mArrowIcon = findViewById(ResourceIds.IdRes.btn_select_down);
        }
        // The current text size, color and background must be captured before the no-account style
        // overwrites them, because applyNoAccountStyle(false) restores exactly these values;
        // setApplyNoAccountButtonStyle therefore has to come before initView.
        if (mApplyNoAccountStyle) {
            mDefaultAccountTextSize = mAccountText.getTextSize();
            mDefaultAccountTextColor = mAccountText.getCurrentTextColor();
            mDefaultViewAccountBg = mViewAccount.getBackground();
            applyNoAccountStyle(true);
        }
    }

    /**
     * Needs the inflated text view; values of zero or below are ignored, and 2.4 rounds to 2
     * lines.
     */
    public void setLines(float aLine) {
        if (aLine > 0f) {
            mLineNum = aLine;
            mAccountText.setLines(Math.round(aLine));
        }
    }

    /**
     * When the current account's type differs from the wanted one, it looks for an account of that
     * type sharing the current AID or PID (ignoring case). Failing that, it takes the first
     * account of that type among the unrelated accounts. For example, with current Stock PID "p1"
     * and list [Future PID "p9", Future PID "p1"], the second account wins. No listener is
     * notified, and aCurrentAccount must be non-null.
     */
    public void selectAccountByType(TradeAccount aCurrentAccount, AccountType aDefaultType) {
        boolean bIsTypeNotFound = true;

        if (aCurrentAccount.getAccType() != aDefaultType) {
            TradeAccount defaultAccount = null;

            for (TradeAccount account : mAccountList) {
                if (account.getAID().compareToIgnoreCase(aCurrentAccount.getAID()) == 0 ||
                        account.getPID().compareToIgnoreCase(aCurrentAccount.getPID()) == 0) {
                    if (account.getAccType() == aDefaultType) {
                        setSelectedTradeAccount(account);
                        bIsTypeNotFound = false;
                        break;
                    }
                } else {
                    if (account.getAccType() == aDefaultType) {
                        if (defaultAccount == null) {
                            defaultAccount = account;
                        }
                    }

                }
            }
            // Falls back only when no related account matched; when neither exists, the selection
            // is left as it was.
            if (defaultAccount != null && bIsTypeNotFound) {
                setSelectedTradeAccount(defaultAccount);
            }
        } else {
            setSelectedTradeAccount(aCurrentAccount);
        }
    }

    /**
     * The single path for changing the selection. It rejects null and accounts missing from
     * mAccountList without any change, and it notifies no listener (setSelectedAccountAndNofity
     * does).
     */
    public void setSelectedTradeAccount(TradeAccount aAccount) {
        if (!isAccountInList(aAccount)) {
            // 如果要設定的 account 不在 list 中, 就不做事
            return;
        }

        if (aAccount != null) {
            mSelectedAccount = aAccount;
            // Looked up here when no account text view is cached yet, such as in sub-classes that
            // select before inflateLayout runs.
            if (mAccountText == null) {
                mAccountText = (TextView) findViewById(ResourceIds.IdRes.id_account_select_text);
            }
            mAccountText.setText(getAccountDisplayName(mSelectedAccount));
            // Runs before the style branch, so the white style's black text overrides the restored
            // default color.
            applyNoAccountStyle(false);

            if (mStyle == ToolbarStyle.STYLE_WHITE) {
                mAccountText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                mAccountText.setTextColor(Color.BLACK);
            } else if (mStyle == ToolbarStyle.TYPE_BORDER_TRANSLUCENT) {
                // Shows a short type label for Stock, Future and Sub; None, other types or a null
                // type hide it.
                if (aAccount.getAccType() != null && mAccountType != null) {
                    mAccountType.setVisibility(View.VISIBLE);
                    switch (aAccount.getAccType()) {
                        case Stock:
                            mAccountType.setText(ResourceIds.StringResources.string_account_type_stock_short);
                            break;
                        case Future:
                            mAccountType.setText(ResourceIds.StringResources.string_account_type_future_short);
                            break;
                        case Sub:
                            mAccountType.setText(ResourceIds.StringResources.string_account_type_sub_short);
                            break;
                        case None:
                        default:
                            mAccountType.setVisibility(View.GONE);
                            break;
                    }
                } else if (mAccountType != null) {
                    mAccountType.setVisibility(GONE);
                }

            }
        }
    }

    /**
     * @param aAccount
     * @return true, 如果 aAccount 存在於 account list
     */
    private boolean isAccountInList(TradeAccount aAccount) {
        // Membership is decided by isSameAccount, and the result is false for a null account or a
        // null list.
        boolean isFound = false;
        if (mAccountList != null && aAccount != null) {
            for (TradeAccount account : mAccountList) {
                if (account.isSameAccount(aAccount)) {
                    isFound = true;
                    break;
                }
            }
        }
        return isFound;
    }

    /**
     * mButtonClickListener is notified even when the account was rejected and the selection stayed
     * the same.
     */
    public void setSelectedAccountAndNofity(TradeAccount aAccount) {
        setSelectedTradeAccount(aAccount);
        if (mButtonClickListener != null) {
            mButtonClickListener.onButtonClick();
        }
    }

    /**
     * Despite its name, a true argument shows the login hint and the no-account style, unless the
     * config forces the text to be cleared; false always empties the text.
     */
    public void showNoAccountHint(boolean disableMovingTxtView) {
        AppContextHolder.getAppBuildInfo();
        boolean isForceClearNoAccountHintText = AppConfig.mForceClearNoAccountHintText;

        if (mAccountType != null) {
            mAccountType.setVisibility(GONE);
        }

        if (isForceClearNoAccountHintText || !disableMovingTxtView) {
            mAccountText.setText("");
        } else {
            mAccountText.setText(ThemeManager.getInstance().getString(ResourceIds.StringResources.string_login_hint));
            applyNoAccountStyle(true);
        }

        // The white style centers the text and uses the empty-account color in both branches.
        if (mStyle == ToolbarStyle.STYLE_WHITE) {
            mAccountText.setGravity(Gravity.CENTER);
            mAccountText.setTextColor(ViewUtils.getColor(getContext(), ResourceIds.ColorIds.TradeQueryToolbarEmptyAccountBG));
        }
    }

    /**
     * @param aIsShow true 顯示帳號管理, false不顯示
     */
    public void setShowAccountManageView(boolean aIsShow) {
        mIsShowAccountManageView = aIsShow;
    }

    /**
     * Update unread count in account popup list.
     */
    public void updateUnreadCount(String aTsid, String aAccKey, Integer aUnreadCount) {
        // Stays empty unless an account matches both TSID and AccKey; item keys always contain a
        // comma, so an unmatched update changes no row.
        String key = "";

        for (TradeAccount account : mAccountList) {
            // AccKey is compared as a string, so TSID "T1" with aAccKey "12" matches an account
            // whose AccKey is 12.
            if (account.getTSID().equals(aTsid) && String.valueOf(account.getAccKey()).equals(aAccKey)) {
                key = String.format("%s,%s", aTsid, aAccKey);
                mMapNotifyCount.put(key, aUnreadCount);
                break;
            }
        }

        // Only items from a popup that has already been built exist here; a popup built later
        // reads the counts from mMapNotifyCount instead.
        if (mAccountItems != null) {
            for (AccountItem item : mAccountItems) {
                String itemKey = String.format("%s,%s", item.account.getTSID(), item.account.getAccKey());
                if (itemKey.equals(key)) {
                    item.unreadCount = aUnreadCount;
                    if (mAccountItemAdapter != null) {
                        mAccountItemAdapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
        }

        refreshNotifyCount();
    }

    /**
     * Acts only when exactly one receiver is registered under this name; that receiver must be
     * Releasable or the cast throws. Zero or several receivers do nothing.
     */
    private void openAccountManage() {
        LinkedList<Object> holders = EventBus.getReceivers("TRADE_OPEN_MANAGE_ACCOUNT");
        if (holders.size() == 1) {
            ((Releasable) holders.get(0)).release();
        }
    }

    private void showAccountSheet(Context ctx, View anchorView) {
        ActionSheet sheet = new ActionSheet(getContext()).create();
        ActionSheet.OnItemClickListener selector = new ActionSheet.OnItemClickListener() {
            @Override
            public void onItemClick2(int position, int itemId) {
                // Positions are treated as one-based: with three accounts, position 3 selects
                // index 2, while 0 and 4 are ignored.
                if (position > 0 && position <= mAccountList.size()) {
                    setSelectedTradeAccount(getAccountAt(position - 1));
                    if (mButtonClickListener != null) {
                        mButtonClickListener.onButtonClick();
                    }
                }
            }
        };

        // Rows are added in list order so positions line up with mAccountList; the selected
        // account gets the Selected color.
        for (TradeAccount account : mAccountList) {
            if (mSelectedAccount != null && account.isSameAccount(mSelectedAccount)) {
                // mark current selection with different color.
                sheet.addItem(getAccountDisplayName(account), ActionSheet.ItemColor.Selected, selector, 0);
            } else {
                sheet.addItem(getAccountDisplayName(account), ActionSheet.ItemColor.Normal, selector, 0);
            }
        }
        sheet.show();
    }

    private void showAccountPopup(Context ctx, View anchorView) {
        // Registered for the popup's lifetime so that a match-report notification click closes it;
        // the dismiss listener below removes the registration.
        MatchReportCallbacks.addListener(this);
        MaskPopup.showMask(anchorView);

        // Dismissed first so two popups never stack; its dismiss listener hides the mask again.
        if (mAccountPopupWindow != null && mAccountPopupWindow.isShowing()) {
            mAccountPopupWindow.dismiss();
        }

        refreshNotifyCount();

        ViewGroup popupLayout;
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (mStyle == ToolbarStyle.STYLE_WHITE) {
            popupLayout = (ViewGroup) inflater.inflate(ResourceIds.LayoutIds.layout_account_list_white, null);
        } else {
            popupLayout = (ViewGroup) inflater.inflate(ResourceIds.LayoutIds.layout_account_list, null);
        }

        // One item per account, in list order, starting at zero unread and taking the stored count
        // from mMapNotifyCount when its "TSID,AccKey" key is present.
        mAccountItems = new ArrayList<AccountItem>();
        for (TradeAccount account : mAccountList) {
            AccountItem item = new AccountItem(account, 0);
            String key = String.format("%s,%s", account.getTSID(), account.getAccKey());
            Integer unreadCount = mMapNotifyCount.get(key);

            if (unreadCount != null) {
                item.unreadCount = unreadCount;
            }

            mAccountItems.add(item);
        }

        mAccountItemAdapter = new AccountItemAdapter(getContext(), mAccountItems);
        ListView listview = (ListView) popupLayout.findViewById(ResourceIds.IdRes.id_account_list);
        listview.setAdapter(mAccountItemAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Closes first. Positions past the list are padding rows, so with two accounts a
                // tap on rows 2 to 4 only closes the popup.
                mAccountPopupWindow.dismiss();
                if (position >= mAccountList.size()) {
                    return;
                }
                setSelectedTradeAccount(getAccountAt(position));
                if (mButtonClickListener != null) {
                    mButtonClickListener.onButtonClick();
                }
            }
        });



		/* Calculate the popup window width and height */
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // The window is the display width minus 10dp and half the display height; for example,
        // 1080x1920 at density 3 gives 1050x960 px.
        int width = display.getWidth() - Math.round(10f * getContext().getResources().getDisplayMetrics().density);
        int height = display.getHeight() / 2;

        mAccountItemAdapter.setPopWindowSize(width);

		/* Create popup window */
        mAccountPopupWindow = new PopupWindow(popupLayout, width, height, true);
        // A background drawable together with setOutsideTouchable lets a touch outside the window
        // dismiss it.
        mAccountPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mAccountPopupWindow.setOutsideTouchable(true);
        mAccountPopupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
        PopupTracker.trackWindow(mAccountPopupWindow);
        PopupTracker.addWindowDismissListener(mAccountPopupWindow, new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mAccountPopupWindow.setOnDismissListener(null);
                MaskPopup.hideMask();
                MatchReportCallbacks.removeListener(TradeQueryToolbarView.this); //移除委申通知監聽
            }
        });

        // Without a selection or rows, the list keeps its top position.
        if (mSelectedAccount == null || mAccountItems.size() <= 0) {
            return;
        }

        // Scrolls the list to the selected account's row.
        for (int i = 0; i < mAccountItems.size(); i++) {
            AccountItem item = mAccountItems.get(i);
            if (item.account.isSameAccount(mSelectedAccount)) {
                listview.setSelection(i);
                break;
            }
        }

    }

    /**
     * Sized and masked like the account popup, but no match-report listener is registered, so a
     * notification click does not close this window. The adapter size is updated only if an
     * account popup has already created the adapter.
     */
    private void showSubCompanyPopup(final Context ctx, View anchorView) {
        MaskPopup.showMask(anchorView);

        if (mSubCompanyPopupWindow != null && mSubCompanyPopupWindow.isShowing()) {
            mSubCompanyPopupWindow.dismiss();
        }

        refreshNotifyCount();

        ViewGroup popupLayout;
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        popupLayout = (ViewGroup) inflater.inflate(ResourceIds.LayoutIds.layout_account_list_white, null);

		/* Calculate the popup window width and height */
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width = display.getWidth() - Math.round(10f * getContext().getResources().getDisplayMetrics().density);
        int height = display.getHeight() / 2;

        if (mAccountItemAdapter != null) {
            mAccountItemAdapter.setPopWindowSize(width);
        }

		/* Create popup window */
        mSubCompanyPopupWindow = new PopupWindow(popupLayout, width, height, true);
        mSubCompanyPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mSubCompanyPopupWindow.setOutsideTouchable(true);
        mSubCompanyPopupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
        PopupTracker.trackWindow(mSubCompanyPopupWindow);
        PopupTracker.addWindowDismissListener(mSubCompanyPopupWindow, new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                MaskPopup.hideMask();
            }
        });
    }

    private void refreshNotifyCount() {

        for (Map.Entry<String, Integer> entry : mMapNotifyCount.entrySet()) {
        }

    }

    /**
     * Walks the list by position; returns null for a negative index or one at or past the size,
     * such as 3 in a three-account list.
     */
    private TradeAccount getAccountAt(int aIndex) {
        int i = 0;

        for (TradeAccount account : mAccountList) {
            if (i == aIndex) {
                return account;
            }
            i++;
        }

        return null;
    }

    /**
     * Same as setAccountTypeAndTsid with a null TSID.
     */
    public boolean setAccountType(AccountType accountType) {
        return setAccountTypeAndTsid(accountType, null);
    }

    /**
     * Remembers the filter for the later account callbacks, reloads, reconciles the selection and
     * registers the default-account listener once. It must follow initView, because
     * refreshSelection uses the inflated text view, and the result is the value of loadAccounts,
     * which is true in every case.
     */
    public boolean setAccountTypeAndTsid(AccountType accountType, String tsid) {
        mCurAccountType = accountType;
        mTSID = tsid;
        boolean result = loadAccounts(accountType, tsid);
        refreshSelection();
        registerDefaultAccountListener();
        return result;
    }

    /**
     * The first call registers a listener under this name. A default-account change then reselects
     * that account and notifies mButtonClickListener.
     */
    private void registerDefaultAccountListener() {
        // Repeated type changes reuse the first listener, so a default-account change is handled
        // only once.
        if (mDefaultAccountChangeListener != null) {
            return;
        }
        mDefaultAccountChangeListener = new TradeAccountChangeListener() {

            @Override
            public void onDefaultAccountChanged(AccountType aType,
                                                String aDefaultAccountAid) {
                // The AID passed in is not used: the default is read again for aType, and a
                // default missing from the list still notifies mButtonClickListener while the
                // selection stays unchanged.
                setSelectedAccountAndNofity(getDefaultAccount(aType));
            }
        };

        EventBus.register("DefaultTradeAccountChangeListener", mDefaultAccountChangeListener);
    }

    public TradeAccount getDefaultAccount(AccountType type) {


        // With no accounts loaded there is nothing to match, so this returns null.
        if (mAccountList == null || mAccountList.isEmpty()) {
            return null;
        }

        String defaultAcctName;
        if (AccountType.None == type) {
            defaultAcctName = getDefaultAccountName(AccountType.Stock); // None 時以 Stock 的預設帳號為準
        } else {
            defaultAcctName = getDefaultAccountName(type);
        }
        // Null when the stored default AID is empty or does not match an account in the current
        // list.
        return findAccountById(defaultAcctName);
    }

    private String getDefaultAccountName(AccountType type) {
        return DefaultTradeAccountHandler.getInstance().getDefaultAccount(type);
    }

    /**
     * Exact, case-sensitive AID match returning the first hit; selectAccountByType, by contrast,
     * compares ignoring case.
     */
    private TradeAccount findAccountById(String aid) {
        if (DjHelper.isNullOrEmpty(aid)) {
            return null;
        }
        for (TradeAccount account : mAccountList) {
            if (account.getAID().equals(aid)) {
                return account;
            }
        }
        return null;
    }

    /**
     * 是否顯示向下圖示,如果帳號數大於1個顯示icon_select_down,若小於直,則隱藏
     *
     * @param aIsExternInvisible 是否有隱藏圖示的需求
     */
    private void updateArrowVisibility(List<TradeAccount> aAccountList, boolean aIsExternInvisible) {
        // Visibility is written only when it changes. A hidden arrow is GONE, so it takes no
        // space: two accounts make it visible, while one account or a forced hide makes it GONE.
        if (!aIsExternInvisible) {
            if (aAccountList != null && aAccountList.size() > 1) {
                if (mArrowIcon.getVisibility() != View.VISIBLE) {
                    mArrowIcon.setVisibility(View.VISIBLE);
                }
            } else {
                if (mArrowIcon.getVisibility() == View.VISIBLE) {
                    mArrowIcon.setVisibility(View.GONE);
                }
            }
        } else {
            if (mArrowIcon.getVisibility() == View.VISIBLE) {
                mArrowIcon.setVisibility(View.GONE);
            }
        }
    }

    public AccountType getAccountType() {
        return mCurAccountType;
    }

    public String getTSID() {
        return mTSID;
    }

    private boolean loadAccounts(AccountType accountType, String tsid) {

        if (mAccountList.size() > 0) {
            mAccountList.clear();
            mAccountList = null;
        }

        // The new list comes from AccountService for the given type and TSID.
        mAccountList = AccountService.getInstance().getAccountsByType(accountType, tsid);

        // A kept selection stays the old object, matched through isSameAccount, and is set again
        // to refresh its label. When neither it nor the default is in the list, the old value
        // remains until the caller's refreshSelection picks the first account.
        if (isAccountInList(mSelectedAccount)) {
            // 選取 currently selected account.
            setSelectedTradeAccount(mSelectedAccount);
        } else {
            setSelectedTradeAccount(getDefaultAccount(accountType));
        }

        //依照mEnableSelectAccount開關決定帳號icon_select_down顯示
        if (!mEnableSelectAccount) {
            updateArrowVisibility(mAccountList, true);
        } else {
            updateArrowVisibility(mAccountList, false);
        }

        return true;
    }

    private String getAccountDisplayName(TradeAccount aAccount) {
        // The broker is looked up by TSID. With a default-broker build and a known broker, the
        // name is "shortName displayAID", such as "ABC 98765", or only the display AID when the
        // short name is empty; otherwise TradeUtil builds the name.
        BrokerList.Broker broker = TradeDataManager.getInstance().getTradeCache().brokers.findBroker(aAccount.getTSID());
        if (AppContextHolder.getAppBuildInfo().isDefaultBroker() && broker != null) {
            if (!DjHelper.isNullOrEmpty(broker.shortName)) {
                return String.format("%s %s", broker.shortName, aAccount.getDisplayAID());
            } else {
                return aAccount.getDisplayAID();
            }
        } else {
            return TradeUtil.getBrokerDisplayName(aAccount);
        }
    }


    /**
     * The white style uses a black check icon; every other style uses the quote-field check.
     */
    private void updateCheckIcon(XImageView aCheckIcon) {
        int resId = ResourceIds.DrawableRes.icon_quote_field_checked;
        if (mStyle == ToolbarStyle.STYLE_WHITE) {
            resId = ResourceIds.DrawableRes.icon_checked_black;
        }
        aCheckIcon.setImageResource(resId);
    }

    /**
     * Picks one of four theme foreground colors from the checked state and whether the style is
     * white.
     */
    private void applyItemTextColor(TextView aTextView, boolean aIsChecked) {
        ThemeManager themeManager = ThemeManager.getInstance();

        if (aIsChecked) {
            if (mStyle == ToolbarStyle.STYLE_WHITE) {
                aTextView.setTextColor(themeManager.getColorStyle(ResourceIds.ColorIds.color_TRA_TradeOrderAccountPopupWhiteSelectFG).foreground);
            } else {
                aTextView.setTextColor(themeManager.getColorStyle(ResourceIds.ColorIds.color_QUO_FieldSelectedFG).foreground);
            }
        } else {
            if (mStyle == ToolbarStyle.STYLE_WHITE) {
                aTextView.setTextColor(themeManager.getColorStyle(ResourceIds.ColorIds.color_TRA_TradeOrderAccountPopupWhiteUnSelectFG).foreground);
            } else {
                aTextView.setTextColor(themeManager.getColorStyle(ResourceIds.ColorIds.color_QUO_FieldUnSelectedFG).foreground);
            }
        }
    }

    /**
     * Cached row views, stored as the row's tag so that recycled rows skip findViewById.
     */
    static class AccountViewHolder {
        XImageView icon;
        TextView displayName;
        FieldTextView unReadCount;
    }

    /**
     * Pairs an account with the unread count shown in its popup row; toString returns null when
     * there is no account.
     */
    private class AccountItem {
        TradeAccount account;
        int unreadCount;

        public AccountItem(TradeAccount aAccount, int aUnreadCount) {
            account = aAccount;
            unreadCount = aUnreadCount;
        }

        @Override
        public String toString() {
            if (account == null) {
                return null;
            }
            return String.format("TSID: %s, ACCKey: %s, DisplayID: %s, unreadCount: %d",
                    account.getTSID(),
                    account.getAccKey(),
                    account.getDisplayName(),
                    unreadCount);
        }
    }

    /**
     * Rows come from accountItemList by position; positions past its end render as blank padding
     * rows.
     */
    private class AccountItemAdapter extends BaseAdapter {

        private List<AccountItem> accountItemList;
        private LayoutInflater layoutInflater;
        private Context context;
        private int popWindowSize;  // account popup window size (height and width are same)

        public AccountItemAdapter(Context aContext, List<AccountItem> list) {
            accountItemList = list;
            layoutInflater = (LayoutInflater) aContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            context = aContext;
        }

        public void setPopWindowSize(int aSize) {
            popWindowSize = aSize;
        }

        @Override
        public int getCount() {
            // For example, three items give five rows and seven items give seven.
            int count = NUM_ACCOUNT_ITEMS;
            if (accountItemList != null && accountItemList.size() > NUM_ACCOUNT_ITEMS) {
                count = accountItemList.size();
            }

            return count;
        }

        @Override
        public Object getItem(int position) {
            // Clicks are resolved by position against mAccountList, so neither item objects nor
            // ids are supplied.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AccountViewHolder holder;
            View rowView = convertView;

            if (convertView == null) {
                holder = new AccountViewHolder();
                rowView = layoutInflater.inflate(ResourceIds.LayoutIds.layout_account_popup_item, null);
                holder.icon = (XImageView) rowView.findViewById(ResourceIds.IdRes.id_acc_select_icon);
                holder.displayName = (TextView) rowView.findViewById(ResourceIds.IdRes.id_account_text);
                holder.unReadCount = (FieldTextView) rowView.findViewById(ResourceIds.IdRes.id_account_unread_count);
                // The badge gets its TextField once, when the row is created, before binding calls
                // setFieldValue.
                holder.unReadCount.setField(new TextField());

                // The unread badge becomes a square of font size times line count, such as 12px
                // times 1.8, rounded to 22px per side.
                if (popWindowSize > 0) {
                    TextStyle unreadStyle = holder.unReadCount.getUIFont();
                    float lineNum = holder.unReadCount.getLineNum();
                    int unreadSize = Math.round(unreadStyle.sizeInPx * lineNum);
                    holder.unReadCount.getLayoutParams().width = unreadSize;
                    holder.unReadCount.getLayoutParams().height = unreadSize;
                }

                rowView.setTag(holder);
            } else {
                holder = (AccountViewHolder) rowView.getTag();
            }

            // Padding rows hide the check icon and the badge; real rows show the check only for
            // the selected account and show the badge only for a non-zero count.
            if (position < accountItemList.size()) {
                updateCheckIcon(holder.icon);

                AccountItem accountItem = accountItemList.get(position);
                if (accountItem != null) {
                    holder.displayName.setText(getAccountDisplayName(accountItem.account));
                    holder.unReadCount.setFieldValue(String.valueOf(accountItem.unreadCount));

                    boolean isChecked = accountItem.account.isSameAccount(mSelectedAccount);
                    // INVISIBLE rather than GONE keeps the name aligned across checked and
                    // unchecked rows.
                    holder.icon.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
                    holder.unReadCount.setVisibility(accountItem.unreadCount != 0 ? View.VISIBLE : View.GONE);
                    applyItemTextColor(holder.displayName, isChecked);
                }
            } else {
                holder.icon.setVisibility(View.INVISIBLE);
                holder.unReadCount.setVisibility(View.GONE);
            }

            return rowView;
        }
    }

    /**
     * Does nothing unless the no-account style is enabled. True applies the 18sp dimension, a
     * fixed color and the button selector background; false restores the defaults captured in
     * inflateLayout.
     */
    private void applyNoAccountStyle(boolean aIsNoAccount) {
        if (!mApplyNoAccountStyle) {
            return;
        }
        if (aIsNoAccount) {
            mAccountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(ResourceIds.DimenIds.dimen_size_18sp));
            mAccountText.setTextColor(ViewUtils.getColor(getContext(), ResourceIds.ColorIds.color_default_31));
            mViewAccount.setBackgroundResource(ResourceIds.DrawableRes.selector_no_account_button_bg);
        } else {
            mAccountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mDefaultAccountTextSize);
            mAccountText.setTextColor(mDefaultAccountTextColor);
            mViewAccount.setBackground(mDefaultViewAccountBg);
        }
    }

    /**
     * Closes the account popup so that the notification's own screen can take over; the popup's
     * dismiss listener then removes this view from MatchReportCallbacks.
     */
    @Override
    public void onMatchReportNotificationClick(PushMsgType pushMsgType) {
        // 關閉委申號彈跳視窗
        if (null != mAccountPopupWindow) {
            mAccountPopupWindow.dismiss();
        }
    }

    /**
     * No header text is supplied, so this returns null.
     */
    public String getHeaderText() {
        return null;
    }
}
