/*
 * Runs an online document-signing flow for a trading account, from listing the account's sign
 * items to submitting one signing order per consent. A SpotOnlineSigningController queries the
 * item list into mSignItemList, which an OnlineSignView shows. Clicking an item builds a
 * SignConsentManager that collects the consents to sign, fetches their contents one request at a
 * time, and shows the merged HTML in an OnlineSignDetailsView. After the user confirms, one order
 * per unsigned document is sent. The presenter registers itself for every controller callback, and
 * each result either starts the next request in the chain or updates a view. The expected call
 * order is setAccountList and setActiveAccount, then showSignItemsView, then startSignFlow.
 */
package com.garnebex.djcoreview.view.onlinesigning;

import android.content.Context;
import android.view.Gravity;

import com.garnebex.djcore.data.TradeDataManager;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.trade.config.broker.BrokerList;
import com.garnebex.djcore.error.ErrorCode;
import com.garnebex.djcore.event.NamedItem;
import com.garnebex.djcore.status.CancelStatus;
import com.garnebex.djcore.status.CommandStatus;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeWindowListener;
import com.garnebex.djcore.util.FullScreenHelper;
import com.garnebex.djcore.util.UrlCommand;
import com.garnebex.djcoretrade.data.cert.CAInfo;
import com.garnebex.djcoretrade.data.cert.CASignType;
import com.garnebex.djcoretrade.data.cert.CertCenter;
import com.garnebex.djcoretrade.data.cert.ICertOperationCallback;
import com.garnebex.djcoretrade.data.cert.ICertOperationResult;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.DealType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djcoretrade.data.order.ValidityType;
import com.garnebex.djcoretrade.data.order2.CertSignature;
import com.garnebex.djcoretrade.data.order2.NewOrder;
import com.garnebex.djcoretrade.data.order2.OrderResponse;
import com.garnebex.djcoretrade.dataagent.attr.callback.DetailResponseListener;
import com.garnebex.djcoretrade.dataagent.attr.callback.ResponseListener;
import com.garnebex.djcoretrade.dataagent.attr.callback.SignItem;
import com.garnebex.djcoretrade.dataagent.billing.spotagent.DetailsResult;
import com.garnebex.djcoretrade.dataagent.billing.spotagent.SpotOrderCallback;
import com.garnebex.djcoretrade.service.TradeServiceHost;
import com.garnebex.djcoretrade.holding.list.core.ResponseCallback;
import com.garnebex.djcoretrade.holding.request.RequestListener;
import com.garnebex.djcoretrade.spot.connection.SpotConnectionManager;
import com.garnebex.djcoretrade.spotref.ServiceRef;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.view.onlinesigning.spot.SpotOnlineSigningController;
import com.garnebex.djcoreview.widget.messagebox.MessageBox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements all controller and view listener interfaces so that one instance can be handed to
 * every setter in createSignController and to both views.
 */
public class OnlineSignPresenter implements DetailResponseListener, ResponseCallback, ResponseListener, RequestListener,
                                            SpotOrderCallback,
                                            OnlineSignDetailsListener, OnlineSignItemsListener {
    private static final Logger logger = LoggerFactory.getLogger(OnlineSignPresenter.class);



    /**
     * Keys for the parameter map carried in UrlCommand.mUserObj; of these, only
     * PARAM_ACTIVE_ACCOUNT is read here, in extractActiveAccount.
     */
    public static final String PARAM_SUPPORT_ACCOUNT_TYPE = "PARAM_SUPPORT_ACCOUNT_TYPE";
    public static final String PARAM_ACTIVE_ACCOUNT = "ACTIVE_ACCOUNT";
    public static final String PARAM_ENABLE_SWITCH_ACCOUNT = "ENABLE_SWITCH_ACCOUNT";

    /**
     * Static copy of the active account, written by setActiveAccount; because it is static, every
     * presenter shares it and the last one to set an account wins.
     */
    public static TradeAccount mParam_ActiveAccount = null;



    /**
     * Sign status codes held as strings and matched with exact compareTo in
     * getSignButtonBackground; only codes "1" to "4" get their own colour there, and the others
     * keep the default background.
     */
    public static String SIGN_STATUS_REMOVE_SIGN = "0";
    public static String SIGN_STATUS_NO_SIGN = "1";
    public static String SIGN_STATUS_APPLYING = "2";
    public static String SIGN_STATUS_OLD_VERSION = "3";
    public static String SIGN_STATUS_SIGNED = "4";
    public static String SIGN_STATUS_OVERTIME_NO_SIGN = "5";
    public static String SIGN_STATUS_CAN_NOT_SIGN = "6";
    /**
     * Qualification codes for a sign item; only QUALIFIED_SIGN_CAN_NOT_SIGN is tested in
     * getSignButtonBackground, and it takes priority over any sign status.
     */
    public static String QUALIFIED_SIGN_NO_NEED_SIGN = "0";
    public static String QUALIFIED_SIGN_CAN_SIGN = "1";
    public static String QUALIFIED_SIGN_CAN_NOT_SIGN = "2";
    /**
     * Shared by reference with OnlineSignView and SignConsentManager and filled by the controller
     * in onDetailData; releaseResources sets it to null, so that call must be the last one made on
     * the presenter.
     */
    private ArrayList<SignItem> mSignItemList = new ArrayList<>();
    private Context mContext = null;
    private ModeWindowListener mModeWindowNotify = null;

    private ArrayList<TradeAccount> mAccountList = new ArrayList<>();

    private TradeAccount mActiveAccount = null;



    private int mCurrSignIndex = -1;
    private boolean mbEnableSwitchAccount = true;

    private OnlineSignView mSignItemsView = null;

    private OnlineSignDetailsView mDetailsView = null;
    /**
     * Countdown length and consent waiting type for the current details view, read from the broker
     * config each time showSignDetails runs.
     */
    private int mDetailsViewCountDownSec = 0;
    private String mDetailsViewSignWaitingType = WAITING_TYPE_ACTIVE_RIGHTAWAY;



    /**
     * Identifier handed to both views; it comes from showSignItemsView and is replaced by the
     * account's display AID when the account is switched.
     */
    private String mID = null;

    /**
     * The controller of the current query; any older one is detached before a new one is created,
     * so only one controller issues requests at a time.
     */
    SpotOnlineSigningController mOnlineSignController = null;
    /**
     * Tracks the consents for the item being signed; it is rebuilt on every item click and is read
     * by the content and signing chains.
     */
    SignConsentManager mOnlineSignMultiConsentMgr = null;

    /**
     * HTML templates: the title wraps one consent name through %s, and the separator is placed
     * between consecutive consents in buildConsentDocument.
     */
    private String FORMAT_CONSENT_TITLE = "<BR><FONT size = \"+2\"> %s </FONT></BR>\n";
    private String FORMAT_SEPARATOR = "\n\n<HR color=\"#888888\" size=\"2\">";



    public OnlineSignPresenter(Context context, ModeWindowListener modeWindowNotify) {
		mContext = context;
		mModeWindowNotify = modeWindowNotify;
    }

    /**
     * Drops the item list and detaches the controller; the views and the consent manager are left
     * as they are.
     */
    public void releaseResources() {
        if (mSignItemList != null) {
            mSignItemList.clear();
            mSignItemList = null;
        }

        if (mOnlineSignController != null) {
            mOnlineSignController.detach();
            mOnlineSignController = null;
        }
    }


    /**
     * Looks up the broker by TSID in the trade cache and returns its consent countdown if one is
     * configured; with no broker or no signConsent the default is returned, for example 0 when
     * called from showSignDetails.
     */
    private int getSignCountDownSeconds(String tsid, int default_seconds) {
        int nSec = default_seconds;
        BrokerList.Broker broker = TradeDataManager.getInstance().getTradeCache().brokers.getBroker(tsid);

        if(broker != null && broker.signConsent != null)
            nSec = broker.signConsent.countDownSeconds;

        return nSec;
    }

    /**
     * Same lookup as the countdown, but the default is also kept when the broker has a signConsent
     * whose type is null.
     */
    private String getSignConsentType(String tsid, String default_type) {

        String sType = default_type;
        BrokerList.Broker broker = TradeDataManager.getInstance().getTradeCache().brokers.getBroker(tsid);

        if(broker != null && broker.signConsent != null) {
            if(broker.signConsent.type != null)
            sType = broker.signConsent.type;
        }

        return sType;
    }


    /**
     * Casts mUserObj to a HashMap without checking, so any other object type throws
     * ClassCastException; a map without the active-account key yields null.
     */
    public TradeAccount extractActiveAccount(UrlCommand command) {
        if (command != null && command.mUserObj != null) {
            HashMap<String, Object> param_objList = (HashMap<String, Object>) command.mUserObj;
            Object objGroups = param_objList.get(PARAM_ACTIVE_ACCOUNT);
            return (TradeAccount) objGroups;
        }
        return null;
    }

    /**
     * The Boolean is auto-unboxed into the field, so passing null throws NullPointerException.
     */
    public void setSwitchAccountEnabled(Boolean state) { mbEnableSwitchAccount = state; }

    /**
     * Copies the entries into the presenter's own list, so later changes to the caller's list are
     * not seen; a null argument leaves the list empty.
     */
    public void setAccountList(ArrayList<TradeAccount> list) {
        mAccountList.clear();
        if(list == null) return;
        mAccountList.addAll(list);
    }

    public void setActiveAccount(TradeAccount acct) {
        mActiveAccount = acct;
        mParam_ActiveAccount = mActiveAccount;
    }

    /**
     * Returns false and changes nothing when the service is disconnected or the account is null.
     * Otherwise it makes the account active, replaces the controller and sends a query of kind
     * qtype; requestNextConsentContent passes a sign item's ID here.
     */
    public boolean startSignFlow(TradeAccount acct, String qtype) {

        SpotConnectionManager.SpotStatus ConnectionStatus = TradeServiceHost.getConnectionStatus("");
        if(!SpotConnectionManager.SpotStatus.isConnectedState(ConnectionStatus)) {
            return false;
        }

        if (acct == null) {
            return false;
        }

        setActiveAccount(acct);

        // Detaches the previous controller first so that an earlier query does not stay bound to
        // this presenter alongside the new one.
        if(mOnlineSignController != null) {
            mOnlineSignController.detach();
            mOnlineSignController = null;
        }
        mOnlineSignController = createSignController();

        mOnlineSignController.setQueryKind(qtype);
        mOnlineSignController.requestData2();
        return true;
    }

    /**
     * Builds a controller that reports every result type to this presenter and is bound to
     * mActiveAccount, so setActiveAccount must run before this.
     */
    private SpotOnlineSigningController createSignController() {
        SpotOnlineSigningController controller = new SpotOnlineSigningController();
        controller.setDataParseStatusCallback(this);
        controller.setQueryCallback(this);
        controller.setSigningResultCallback(this);
        controller.setDetailsQueryCallback(this);
        controller.setTradeAccount(mActiveAccount);

        return controller;
    }

    /**
     * Shows a new item view for id, dismissing any earlier one. When an earlier view exists,
     * mSignItemList is replaced by an empty list before the new view is built.
     */
    public void showSignItemsView(String id) {
        mID = id;
        if (mSignItemsView != null) {
            mSignItemsView.dismiss();
            // The earlier view keeps a reference to the old list object, which is emptied here;
            // the new view receives a fresh list.
            mSignItemList.clear();
            mSignItemList = new ArrayList<>();
        }

        mSignItemsView = new OnlineSignView(mContext, null, mSignItemList, mID);
        mSignItemsView.setOnlineSignItemsViewListener(this);
        mSignItemsView.setAccountList(mAccountList);
        mSignItemsView.setActiveAccount(mActiveAccount);
        mSignItemsView.refreshCombobox(mbEnableSwitchAccount);

        // Asks the host to show the list view as a full-screen popup; this requires
        // mModeWindowNotify to be non-null.
        mModeWindowNotify.onModeWindowNotify(OnlineSignPresenter.this, ModeAction.StartFullScreenPopupView, null, mSignItemsView);

        // Shows the spinner only when connected, because startSignFlow does not query while
        // disconnected and nothing would hide the spinner.
        SpotConnectionManager.SpotStatus ConnectionStatus = TradeServiceHost.getConnectionStatus("");
        if(SpotConnectionManager.SpotStatus.isConnectedState(ConnectionStatus))
            mSignItemsView.setProgressVisible(true);
    }

    /**
     * Expects currIndex to be valid in mSignItemList, mOnlineSignMultiConsentMgr to be set and
     * mActiveAccount to be non-null; onSignItemClick meets all three before it calls this. Any
     * details view already open is dismissed first.
     */
    public void showSignDetails(int currIndex) {
        mCurrSignIndex = currIndex;
        if (mDetailsView != null) {
            mDetailsView.dismiss();
            mDetailsView = null;
        }

        SignItem si = mSignItemList.get(currIndex);

        String docId = si.mID;
        String docTitle = si.mTitle;
        String docDetails = si.mContent;
        // hasDetails is true when mCanSign is 1 or higher; for example, 0 gives false and 2 gives
        // true.
        boolean hasDetails = (si.mCanSign >= 1) ? true:false;

        String version = si.mVersion;
        String docStatus = si.mStatus;
        String docStatusDesc = si.mStatusDesc;

        String docQualifiedStatus = si.mQualifiedStatus;
        String docQualifiedDesc = si.mQualifiedApplicantDesc;

        mDetailsView = new OnlineSignDetailsView(mContext, null, mID, docDetails, hasDetails,
                                                docStatus, docStatusDesc,
                                                docQualifiedStatus, docQualifiedDesc);
        // When the broker has no consent config, the view gets a 0-second countdown and the
        // right-away waiting type.
        mDetailsViewCountDownSec = getSignCountDownSeconds(mActiveAccount.getTSID(), 0);
        mDetailsViewSignWaitingType = getSignConsentType(mActiveAccount.getTSID(), WAITING_TYPE_ACTIVE_RIGHTAWAY);
        mDetailsView.init4(mDetailsViewCountDownSec, mDetailsViewSignWaitingType);
        mDetailsView.setListener(this);

        mDetailsView.setDocumentId(docId);

        mDetailsView.setDocumentTitle(docTitle);

        mDetailsView.setDocumentVersion(version);

        // The merged text is set here only when every consent's content is already cached;
        // otherwise onResult4 sets it once the last content arrives.
        if(mOnlineSignMultiConsentMgr.isAllContentReady()) {
            mDetailsView.setDocumentDeatils(buildConsentDocument());
        }

        mModeWindowNotify.onModeWindowNotify(this, ModeAction.StartFullScreenPopupView, null, mDetailsView);
        mDetailsView.showProgress(true);
    }

    /**
     * Returns false only when no consent manager exists; otherwise it collects the consents to
     * sign and returns true.
     */
    public boolean requestSignDetails() {

        if(mOnlineSignMultiConsentMgr == null) return false;
        mOnlineSignMultiConsentMgr.collectSignConsents();
        return true;
    }

    /**
     * Starts a fetch for the first consent, in HashMap iteration order, whose content is missing,
     * then stops, so only one content request is in flight at a time. onResult4 calls this again
     * after each content arrives. For example, with A ready and B and C missing, B is fetched
     * first and C on the next call. The method returns true whenever a manager exists, even when
     * nothing was requested.
     */
    public boolean requestNextConsentContent() {
        boolean bReady = false;

        Iterator<Map.Entry<String, SignItem>> sit;
        if(mOnlineSignMultiConsentMgr == null) return bReady;
        HashMap<String, SignItem> ToSignList = mOnlineSignMultiConsentMgr.getToSignConsents();
        sit = ToSignList.entrySet().iterator();

        while(sit.hasNext()) {
            Map.Entry<String, SignItem> entry = sit.next();
            SignItem item = entry.getValue();
            bReady = mOnlineSignMultiConsentMgr.isContentReady(item.mID);
            if(!bReady) {
                // Each fetch goes through startSignFlow, which replaces the controller, so the
                // query for the next consent discards the previous controller.
                startSignFlow(mActiveAccount, item.mID);
                break;
            }
        }
        return true;
    }

    /**
     * Puts the active consent first, with its title, and then each other consent after a
     * separator, with CDATA stripped from every body. For active A and others B and C the result
     * is title(A)+A, sep, title(B)+B, sep, title(C)+C, with B and C in map order. It returns an
     * empty string when there is no manager or the active item is not among the consents to sign.
     */
    public String buildConsentDocument() {
        String sDocument = "";

        if(mOnlineSignMultiConsentMgr == null) return sDocument;

        StringBuilder builder = new StringBuilder();
        HashMap<String, SignItem> ToSignList = mOnlineSignMultiConsentMgr.getToSignConsents();
        String activeID = mOnlineSignMultiConsentMgr.getActiveSignItem().mID;
        SignItem si = ToSignList.get(activeID);
        if(si == null) return sDocument;

        HtmlFormatter ds = HtmlFormatter.getInstance();
        String docDetails = si.mContent;
        docDetails = ds.stripCdata(docDetails);
        String title = String.format(FORMAT_CONSENT_TITLE, si.mTitle);
        builder.append(title);
        builder.append(docDetails);

        Iterator<Map.Entry<String, SignItem>> sit = ToSignList.entrySet().iterator();
        while(sit.hasNext()) {
            Map.Entry<String, SignItem> entry = sit.next();
            SignItem item = entry.getValue();
            // IDs are compared ignoring case, so an ID that differs from the active one only in
            // letter case is also skipped.
            if(item.mID.compareToIgnoreCase(activeID) == 0) continue;
            builder.append(FORMAT_SEPARATOR);
            title = String.format(FORMAT_CONSENT_TITLE, item.mTitle);
            builder.append(title);
            docDetails = ds.stripCdata(item.mContent);
            builder.append(docDetails);
        }


        sDocument = builder.toString();
        return sDocument;
    }

    /**
     * Formats each consent title with a themed template and adds the separator after every title
     * except the last counted one, then ends with a newline. For three consents, nItem runs 1, 2,
     * 3, giving T(A)+sep, T(B)+sep, T(C), then "\n". With a single consent the result is just T(A)
     * followed by "\n".
     */
    public String buildConsentTitles() {

        String sTitles = "";

        if(mOnlineSignMultiConsentMgr == null) return sTitles;

        StringBuilder builder = new StringBuilder();
        HashMap<String, SignItem> ToSignList = mOnlineSignMultiConsentMgr.getToSignConsents();
        String activeID = mOnlineSignMultiConsentMgr.getActiveSignItem().mID;
        SignItem si = ToSignList.get(activeID);
        if(si == null) return sTitles;

        String sTitleFormat = ThemeManager.getInstance().getUIText(ResourceIds.StringResources.online_sign_details_agree_multi_consent_item_title);
        String sSeperator = ThemeManager.getInstance().getUIText(ResourceIds.StringResources.online_sign_details_agree_multi_consent_item_title_seperator);

        String itemTitle = String.format(sTitleFormat, si.mTitle);
        int nTotal = ToSignList.size();
        int nItem = 1;
        if(nItem < nTotal) {
            itemTitle += sSeperator;
        }
        builder.append(itemTitle);


        Iterator<Map.Entry<String, SignItem>> sit = ToSignList.entrySet().iterator();
        while(sit.hasNext()) {
            Map.Entry<String, SignItem> entry = sit.next();
            SignItem item = entry.getValue();
            if(item.mID.compareToIgnoreCase(activeID) == 0) continue;
            nItem++;
            itemTitle = String.format(sTitleFormat, item.mTitle);
            if(nItem < nTotal) {
                itemTitle += sSeperator;
            }
            builder.append(itemTitle);
        }
        builder.append("\n");

        sTitles = builder.toString();
        return sTitles;
    }

    /**
     * Signs the active item first if it is still unsigned; otherwise it signs the first unsigned
     * consent in map order. Only one order is sent per call, and onData calls this again after
     * each success. It returns false when the manager or the active item is missing, and true
     * otherwise, even when every document is already signed.
     */
    public boolean requestNextSigningAction() {

        boolean bReady = false;
        Iterator<Map.Entry<String, SignItem>> sit;
        if(mOnlineSignMultiConsentMgr == null) return bReady;
        HashMap<String, SignItem> ToSignList = mOnlineSignMultiConsentMgr.getToSignConsents();



        SignItem activeItem = mOnlineSignMultiConsentMgr.getActiveSignItem();
        if(activeItem == null) {
            logger.error("requestNextSigningAction::Active SignItem not exist.");
            return false;
        }
        if(!mOnlineSignMultiConsentMgr.isDocumentSigned(activeItem.mID)) {
            signOrder(activeItem.mID, activeItem.mVersion);
            return true;
        }
        sit = ToSignList.entrySet().iterator();
        while(sit.hasNext()) {
            Map.Entry<String, SignItem> entry = sit.next();
            SignItem item = entry.getValue();
            if(!mOnlineSignMultiConsentMgr.isDocumentSigned(item.mID)) {
                signOrder(item.mID, item.mVersion);
                break;
            }
        }
        return true;
    }
    /**
     * Both arguments must be non-null because compareTo is called on them. For example, ("4", "2")
     * gives blue because qualification wins, ("4", "1") gives green, and ("0", "1") gives the
     * default background.
     */
    public static int getSignButtonBackground(String signStatus, String qualifiedStatus) {
        int nResourceId = ResourceIds.DrawableRes.xbutton_bg;


        if(qualifiedStatus.compareTo(QUALIFIED_SIGN_CAN_NOT_SIGN) == 0) {
            nResourceId = ResourceIds.DrawableRes.xbutton_bg_blue;
            return nResourceId;
        }

        if(signStatus.compareTo(SIGN_STATUS_NO_SIGN) == 0) {
            nResourceId = ResourceIds.DrawableRes.xbutton_bg_red;
        } else if(signStatus.compareTo(SIGN_STATUS_SIGNED) == 0) {
            nResourceId = ResourceIds.DrawableRes.xbutton_bg_green;
        } else if(signStatus.compareTo(SIGN_STATUS_OLD_VERSION) == 0) {
            nResourceId = ResourceIds.DrawableRes.xbutton_bg_tan;
        } else if(signStatus.compareTo(SIGN_STATUS_APPLYING) == 0) {
            nResourceId = ResourceIds.DrawableRes.xbutton_bg_purple;
        }
        return nResourceId;


    }

    /**
     * Sends one zero-quantity order that carries the document ID as its symbol and the document
     * version in esCurrency, as requestNextSigningAction passes them.
     */
    private void signOrder(String didt, String esCurrency) {

        NewOrder neworder = buildOrder(didt, esCurrency);

        CertSignature sig = null;
        // An account without a CA sends an empty CertSignature. An account with a CA needs
        // CertCenter to sign the order with NOERROR; any other result leaves sig null.
        if (!mActiveAccount.hasCA()) {
            sig = new CertSignature();
        }
        else {
            ICertOperationResult result = CertCenter.getInstance().signData(mActiveAccount, neworder, null, CASignType.UNDEFINED);
            if (result.resultCode() == ICertOperationResult.CertResultCode.NOERROR) {
                sig = (CertSignature)result.resultData();
            }
        }

        if (sig != null) {

            // The cookie is set only when CertCenter has an operation callback registered;
            // otherwise the order goes out without one.
            ICertOperationCallback callback = CertCenter.getInstance().getOperationCallback();
            if (callback != null) {
                neworder.cookie = callback.getOrderNewCookie(mActiveAccount, neworder, sig, null);
            }

            if (mOnlineSignController != null) {
                // An idle controller is refreshed before sending. The document ID goes with the
                // request, and onData expects a document ID as its data to mark that document
                // signed.
                if(mOnlineSignController.isSvcIdle())
                    mOnlineSignController.refresh();
                mOnlineSignController.sendRequest(neworder, sig, this, didt);
            }
        } else {
            // Reached when CA signing did not succeed; hiding the progress and re-enabling the
            // button lets the user try again after applying for a CA. mDetailsView must exist at
            // this point.
            mDetailsView.showProgress(false);
            mDetailsView.setSignBtnEnable(true);
            logger.info("no CA, need apply CA first.");
        }

    }

    /**
     * Fills fixed values for a plain stock cash order with no side, a limit price, a whole deal
     * and day validity, plus the account's token, AID and type. gtcDate holds the CA's SeqNO, or
     * an empty string when no cert data is returned. With no active account the order stays
     * unfilled.
     */
    private NewOrder buildOrder(String symbol, String esCurrency) {

        NewOrder oOrder = new NewOrder();
        if(mActiveAccount != null) {
            oOrder.tt 		= ProductType.STK_NORMAL;
            oOrder.ot 		= AccountType.STK_CASH;
            oOrder.bs 			= OrderSide.None;
            oOrder.bs1			= OrderSide.None;
            oOrder.bs2 		= OrderSide.None;
            oOrder.pt 		= PriceType.LIMIT;
            oOrder.cond 			= TimeInForce.None;
            oOrder.es 		= DealType.Whole;
            oOrder.svp 				= ValidityType.Day;
            oOrder.token = mActiveAccount.getUserToken();
            oOrder.aid = mActiveAccount.getAID();
            oOrder.accType = mActiveAccount.getAccType();
            oOrder.qty = 0;
            oOrder.price = 0;
            oOrder.symbol = symbol;
            oOrder.symbol2 = "";
            oOrder.esCurrency= esCurrency;

            if(mActiveAccount != null) {
                ICertOperationResult result = CertCenter.getInstance().getCertDataForTrade(mActiveAccount);

                String gtcdate = "";
                if(result != null) {
                    CAInfo si = (CAInfo) result.resultData();
                    if(si != null)
                        gtcdate = si.SeqNO();
                }

                oOrder.gtcDate = gtcdate;
            }
        }
        return oOrder;
    }

    /**
     * Does nothing unless a window listener exists. It replaces the consent manager with one built
     * from the clicked item and the full list, collects the consents, starts the first content
     * fetch and only then opens the details view, so that view can see content that is already
     * cached.
     */
    @Override
    public void onSignItemClick(int position) {
        if(mModeWindowNotify != null) {

            if(mOnlineSignMultiConsentMgr != null) {
                mOnlineSignMultiConsentMgr = null;
            }

            SignItem item = mSignItemList.get(position);
            mOnlineSignMultiConsentMgr = new SignConsentManager(this, item, mSignItemList);
            boolean bReady = requestSignDetails();
            if(!bReady) {
                logger.error("prepareSignDetailsContent fail, do nothing.");
            }

            bReady = requestNextConsentContent();
            if(!bReady) {
                logger.error("requestNextSignConsentContent fail, do nothing.");
            }
            showSignDetails(position);
        }
    }

    /**
     * The new account is applied and the list reset even when offline. The query and the view
     * updates run only when connected, and they use mSignItemsView without a null check, so the
     * list view must exist.
     */
    @Override
    public void onAccountSelected(TradeAccount acct) {

        setActiveAccount(acct);
        if(mSignItemsView != null) mSignItemsView.resetAdapter();

        SpotConnectionManager.SpotStatus ConnectionStatus = TradeServiceHost.getConnectionStatus("");
        if(!SpotConnectionManager.SpotStatus.isConnectedState(ConnectionStatus)) {
            return;
        }

        if(mOnlineSignController != null) {
            mOnlineSignController.detach();
            mOnlineSignController = null;
        }
        mOnlineSignController = createSignController();
        // Requests all lists for the newly selected account, the same kind of query as a fresh
        // list load.
        mOnlineSignController.setQueryKind(SpotOnlineSigningController.QUERY_ALL_LISTS);

        mOnlineSignController.requestData2();
        mSignItemsView.setAccountList(mAccountList);
        mSignItemsView.setActiveAccount(mActiveAccount);
        mSignItemsView.refreshCombobox(mbEnableSwitchAccount);
        // The identifier becomes the new account's display AID, and later views built by this
        // presenter use it.
        mID = mActiveAccount.getDisplayAID();

        mSignItemsView.setProgressVisible(true);
    }

    /**
     * Closes the list popup and drops the view reference, so a later onDetailData skips refreshing
     * it.
     */
    @Override
    public void onCancel() {
        if(mModeWindowNotify != null) {
            mModeWindowNotify.onModeWindowNotify(OnlineSignPresenter.this, ModeAction.EndFullScreenPopupView, null, null);
            mSignItemsView = null;
        }
    }

    /**
     * Query errors are shown to the user; only on a timeout is the details view's progress hidden
     * and its sign button disabled.
     */
    @Override
    public void onError(Object obj, NamedItem error) {
        logger.debug("onDataError");
        MessageBox.MessageBoxFactory.showMessage(FullScreenHelper.getActivity(), error.getName(), true);
        if(error.getCode() == ErrorCode.E_TIMEOUT.getCode()) {
            if(mDetailsView != null) {
                mDetailsView.showProgress(false);
                mDetailsView.setSignBtnEnable(false);
            }
        }
    }

    /**
     * Only logs; the list data is handled in onDetailData.
     */
    @Override
    public void onComplete2(Object obj, Object data) {
        logger.debug("onDataUpdate");
    }

    /**
     * Copies the parsed items into mSignItemList and refreshes the list view. The list view is
     * refreshed only if it still exists.
     */
    @Override
    public void onDetailData(Object obj, Object data) {
        logger.debug("onDataParseReady");
        if(mOnlineSignController != null) {
            // The controller receives the same list object that the view and consent manager hold,
            // so refreshSignItems shows the new items without a reassignment.
            mOnlineSignController.updateList(mSignItemList);

            if(mSignItemsView != null) {
                mSignItemsView.refreshSignItems();
                mSignItemsView.setProgressVisible(false);
            }
        } else {
            logger.error("onDataParseReady:: mOnlineSignController is null.");
        }
    }

    /**
     * Shows the parse error; the list spinner stays visible because nothing here hides it.
     */
    @Override
    public void onDetailError(Object obj, NamedItem error) {
        logger.debug("onDataParseFail code = " + error.getCode() + ", msg = " + error.getName());
        MessageBox.MessageBoxFactory.showMessage(FullScreenHelper.getActivity(), error.getName(), true);
    }

    /**
     * Runs once per consent content fetch; it needs an open details view and a consent manager and
     * otherwise logs and returns.
     */
    @Override
    public void onResult4(ServiceRef rc, DetailsResult results) {
        if(mDetailsView == null) {
            logger.error("onDataParseReady::mDetailsView should not be null.");
            return;
        }

        if(mOnlineSignMultiConsentMgr == null) {
            logger.error("onDataParseReady::mOnlineSignMultiConsentMgr is null.");
            return;
        }

        logger.debug("onDetailsQueryReady");
        // Only the first result row is read, as one fetch returns one contract.
        String docId = (String)results.getRowValue(0, "contractNo");
        String docVersion = (String)results.getRowValue(0, "sVersion");

        String docTitle = (String)results.getRowValue(0, "contractNameDesc");
        String detailDesc = (String)results.getRowValue(0, "contractDetailDesc");

        // Stores the content under its document ID along with its version. If other consents are
        // still missing, the next fetch starts; when all are in, the merged document is shown and
        // the view is marked ready.
        mOnlineSignMultiConsentMgr.setContent(docId, detailDesc, docVersion);
        boolean bReady = mOnlineSignMultiConsentMgr.isAllContentReady();
        if(!bReady) {
            requestNextConsentContent();
        } else {
            mDetailsView.setDocumentDeatils(buildConsentDocument());
            mDetailsView.showProgress(false);
            mDetailsView.setContentReady(true);
        }
    }

    /**
     * Shows the raw failure code from the details query; the details progress is left unchanged.
     */
    @Override
    public void onError(ServiceRef rc, String code) {
        logger.debug("onDetailsQueryFail code = " + code);
        MessageBox.MessageBoxFactory.showMessage(FullScreenHelper.getActivity(), code, true);
    }

    /**
     * Requires mOnlineSignMultiConsentMgr to be set. It picks the single-consent or multi-consent
     * message and fills it with the list of consent titles.
     */
    @Override
    public void onConfirm(String docId, String docVersion, String docTitle) {

        String msgTitle = ThemeManager.getInstance().getUIText(ResourceIds.StringResources.online_sign_details_agree_confirm_title);
        String msgDetails = !mOnlineSignMultiConsentMgr.hasMultipleConsents()?
                            ThemeManager.getInstance().getUIText(ResourceIds.StringResources.online_sign_details_agree_confirm_message)
                            :
                            ThemeManager.getInstance().getUIText(ResourceIds.StringResources.online_sign_details_agree_multi_consent_hint);

        String consentTitles = buildConsentTitles();
        // The titles string is always passed to String.format; a template without a format
        // specifier just ignores it.
        msgDetails = String.format(msgDetails, consentTitles);
        MessageBox.MessageBoxFactory.create(FullScreenHelper.getActivity(), false)
                .setType(MessageBox.MessageType.MB_YESNO)
                .setTitleWithSeparator(msgTitle, Gravity.CENTER, false)
                .setMessage(msgDetails, Gravity.CENTER)
                .setButtonText(MessageBox.ButtonType.OK, ResourceIds.StringResources.messageBoxConfirm)
                .setButtonText(MessageBox.ButtonType.CANCEL, ResourceIds.StringResources.messageBoxCancel)
                .buildAndShow()
                .setResultCallback(new MessageBox.ResultCallback() {
                    @Override
                    public void onResult(MessageBox.DialogResult code, Object obj) {
                        switch(code) {
                            case IDYES: {

                                SpotConnectionManager.SpotStatus ConnectionStatus = TradeServiceHost.getConnectionStatus("");
                                // The connection is checked again when the user confirms. If
                                // connected, the button is locked and the signing chain starts;
                                // otherwise a notice is shown and no order is sent.
                                if(SpotConnectionManager.SpotStatus.isConnectedState(ConnectionStatus)) {
                                    mDetailsView.showProgress(true);
                                    mDetailsView.setSignBtnEnable(false);
                                    requestNextSigningAction();
                                } else {
                                    String msgTitle = ThemeManager.getInstance().getUIText(ResourceIds.StringResources.online_sign_details_agree_network_disconnected);
                                    MessageBox.MessageBoxFactory.create(FullScreenHelper.getActivity(), false)
                                            .setType(MessageBox.MessageType.MB_OK)
                                            .setMessage(msgTitle, Gravity.CENTER)
                                            .setButtonText(MessageBox.ButtonType.OK, ResourceIds.StringResources.messageBoxConfirm)
                                            .buildAndShow()
                                            .setResultCallback(new MessageBox.ResultCallback() {
                                                @Override
                                                public void onResult(MessageBox.DialogResult code, Object obj) {
                                                    switch(code) {
                                                        // The network notice needs no follow-up, so OK does
                                                        // nothing.
                                                        case IDYES: {
                                                        }
                                                        break;
                                                    }
                                                }
                                            });
                                }
                            }
                            break;
                        }
                    }
                });
    }

    /**
     * Only logs the result; signing progress is handled in onData and onError2.
     */
    @Override
    public void onSuccess(Object obj, Object data, CommandStatus cancelStatus) {
        logger.debug("onReturn");
    }

    /**
     * Only logs the cancel status.
     */
    @Override
    public void onStatusChanged(CancelStatus cancelStatus) {
        logger.debug("onCancelReturn cancelStatus = " + cancelStatus);
    }

    /**
     * Only logs; message and message.error must be non-null, because both are dereferenced.
     */
    @Override
    public void onResponse(String url, boolean result, OrderResponse message) {
        logger.debug("onOrderResult " + message.state + ", error.getErrMsg=" + message.error.getName());
    }

    /**
     * Shows the order error and disables the sign button; the details progress is not hidden here.
     */
    @Override
    public void onError(NamedItem error) {
        logger.debug("onOrderError code = " + error.getCode() + ", msg = " + error.getName());
        MessageBox.MessageBoxFactory.showMessage(FullScreenHelper.getActivity(), error.getName(), true);
        if(mDetailsView != null)
            mDetailsView.setSignBtnEnable(false);
    }

    /**
     * Closes the details popup and drops its reference so that later callbacks skip updating it.
     */
    @Override
    public void onCancel2() {
        if(mModeWindowNotify != null) {
            mModeWindowNotify.onModeWindowNotify(OnlineSignPresenter.this, ModeAction.EndFullScreenPopupView, null, null);
            mDetailsView = null;
        }
    }

    /**
     * Signing success: data is the signed document's ID. Each success marks one document, then
     * either sends the next unsigned one or, once all are signed, shows a single success dialog.
     */
    @Override
    public void onData(Object obj, Object data) {

        if(data == null) {
            logger.error("unknown document id.");
            return;
        }
        // The consent manager must be set at this point, because it is dereferenced here without a
        // null check.
        mOnlineSignMultiConsentMgr.setDocumentSigned((String)data, true);
        if(!mOnlineSignMultiConsentMgr.isAllDocumentsSigned()) {
            requestNextSigningAction();
        } else {
            if (mDetailsView != null)
                mDetailsView.showProgress(false);

            String msgTitle = ThemeManager.getInstance().getUIText(ResourceIds.StringResources.online_sign_details_agree_sign_scuess);
            MessageBox.MessageBoxFactory.create(FullScreenHelper.getActivity(), true)
                    .setType(MessageBox.MessageType.MB_OK)
                    .setTitle(ThemeManager.getInstance().getUIText(ResourceIds.StringResources.app_name))
                    .setMessage(msgTitle, Gravity.CENTER)
                    .setButtonText(MessageBox.ButtonType.OK, ResourceIds.StringResources.messageBoxConfirm)
                    .buildAndShow()
                    .setResultCallback(new MessageBox.ResultCallback() {
                        @Override
                        public void onResult(MessageBox.DialogResult code, Object obj) {
                            switch (code) {
                                case IDYES: {
                                }
                                break;
                            }
                        }
                    });
            // The button stays disabled after every document is signed, which prevents the same
            // consents from being signed a second time.
            if (mDetailsView != null)
                mDetailsView.setSignBtnEnable(false);
        }
    }

    /**
     * After a failed signing the button stays disabled, so the user cannot retry from this view.
     * Both view calls are skipped when mDetailsView is null.
     */
    @Override
    public void onError2(Object obj, NamedItem error) {
        if (mDetailsView != null)
            mDetailsView.showProgress(false);
        MessageBox.MessageBoxFactory.showMessage(FullScreenHelper.getActivity(), error.getName(), true);
        if (mDetailsView != null)
            mDetailsView.setSignBtnEnable(false);
    }

    /**
     * Values of the broker consent type that are handed to OnlineSignDetailsView.init4;
     * WAITING_TYPE_ACTIVE_RIGHTAWAY is the fallback used in showSignDetails.
     */
    public static final String WAITING_TYPE_ACTIVE_RIGHTAWAY = "0";
    public static final String WAITING_TYPE_ACTIVE_SCROLL_TO_END = "1";
    public static final String WAITING_TYPE_ACTIVE_COUNTDOWN = "2";
    public static final String WAITING_TYPE_ACTIVE_SCROLL_TO_END_AND_COUNTDOWN = "3";

    /**
     * Does nothing; the data is reloaded through startSignFlow or onAccountSelected instead.
     */
    public void refresh() {}
}
