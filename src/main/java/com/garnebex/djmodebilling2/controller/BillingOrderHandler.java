/*
 * Builds billing order requests from a selected row of the active billing view and sends them, and
 * also opens the trade page from a row. placeOrder and modifyOrder both follow one path: a
 * view-specific builder reads the row from the data provider, a signature is produced (an empty
 * CertSignature when the account has no CA), a cookie is attached and the request goes to the
 * view's SpotOrderAgent. This handler is passed along as the RequestListener, so responses come
 * back to the callbacks at the bottom, which forward them to an optional OrderResultListener. The
 * account, config and data provider are fixed in the constructor and shared by every builder.
 */
package com.garnebex.djmodebilling2.controller;

import android.content.Context;
import android.view.View;

import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.event.NamedItem;
import com.garnebex.djcore.status.CancelStatus;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DateUtils;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.FullScreenHelper;
import com.garnebex.djcoretrade.config.BillingConfigManager;
import com.garnebex.djcoretrade.config.QueryConfig;
import com.garnebex.djcoretrade.data.cert.CASignType;
import com.garnebex.djcoretrade.data.cert.CertCenter;
import com.garnebex.djcoretrade.data.cert.CertFlowContext;
import com.garnebex.djcoretrade.data.cert.ICertFlowCallback;
import com.garnebex.djcoretrade.data.cert.ICertOperationCallback;
import com.garnebex.djcoretrade.data.cert.ICertOperationResult;
import com.garnebex.djcoretrade.data.cert.ICertProvider;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.DealType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.data.order.ValidityType;
import com.garnebex.djcoretrade.data.order2.CertSignature;
import com.garnebex.djcoretrade.data.order2.ModifyOrder;
import com.garnebex.djcoretrade.data.order2.NewOrder;
import com.garnebex.djcoretrade.data.order2.OrderAction;
import com.garnebex.djcoretrade.data.order2.OrderRequest;
import com.garnebex.djcoretrade.data.order2.OrderResponse;
import com.garnebex.djcoretrade.dataagent.DataAgentFactory;
import com.garnebex.djcoretrade.dataagent.billing.spotagent.SpotOrderAgent;
import com.garnebex.djcoretrade.dataagent.trade.SubSvcType;
import com.garnebex.djcoretrade.defaults.SymbolTradeHelper;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.holding.request.RequestFactory;
import com.garnebex.djcoretrade.holding.request.RequestListener;
import com.garnebex.djcoreview.widget.dialog3.DialogFactory;
import com.garnebex.djcoreview.widget.dialog3.TitleMessageDialog;
import com.garnebex.djcoreview.widget.dialog3.TitleMessageDialog2;
import com.garnebex.djmodebilling2.BillingModeBase;
import com.garnebex.djmodebilling2.BillingResources;
import com.garnebex.djmodebilling2.entry.SpotEntryAgentHolder.SpotEntryAgent;

import java.util.Date;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 單獨處理下單作業的command
 */
public class BillingOrderHandler implements RequestListener {
	/**
	 * Used by parseTradeDate and sendOrderFromRow to log failures that they swallow.
	 */
	private static final  Logger logger = LoggerFactory.getLogger(BillingOrderHandler.class);
	/**
	 * Row source for every builder; the first argument of each lookup is always
	 * mModelConfig.mViewID, so a handler only reads its own view.
	 */
	protected BillingDataProvider mBillingDataProvider;
	protected BillingModeBase     mBillingHelper;
	protected QueryConfig         mModelConfig;
	/**
	 * Receives order outcomes. onResponse clears it after one successful response, so it must be
	 * set again before each order.
	 */
	protected OrderResultListener mOrderResultListener;
	/**
	 * Captured once in the constructor; all later orders, signatures and service lookups use this
	 * account even if the helper's current account changes afterwards.
	 */
	protected TradeAccount        mCurrentAccount;

	/**
	 * The billing helper comes from the BillingConfigManager singleton and must be a
	 * BillingModeBase, or the cast throws. The account and data provider are read from it here, so
	 * the helper needs to be ready before construction.
	 */
	public BillingOrderHandler(QueryConfig modelConfig)
	{
		mModelConfig   = modelConfig;
		mBillingHelper = (BillingModeBase)BillingConfigManager.getInstance().getBillingHelper();

		mCurrentAccount = mBillingHelper.getCurrentAccount();
		mBillingDataProvider = mBillingHelper.getModelDataProvider(mModelConfig);
	}

	/**
	 * Returns true only when the request was handed to the spot agent. False covers an unknown
	 * view, a signing failure, a missing certificate (after the dialog is shown), a missing
	 * placement service or a missing spot entry. The result of the order arrives later through the
	 * RequestListener callbacks.
	 */
	public boolean placeOrder(final int selectedRow, final HashMap<String, String> params)
	{
		NewOrder            requestData = null;
		CertSignature       certDatas;
		RequestFactory      placeOrderAgent;
		ICertOperationCallback cCallback;

		// The view ID picks the builder. An unlisted view leaves requestData null, so nothing is
		// sent.
		switch (mModelConfig.mViewID)
		{
			case "BILLING_1005":
				requestData = buildTradeOrder(selectedRow, params);
				break ;
			case "BILLING_2052":
				requestData = buildBankOrder(selectedRow, params);
				break ;
			case "BILLING_2053":
				requestData = buildBankNoOrder(selectedRow, params);
				break ;
			case "BILLING_3052":
				requestData = buildInstantBankOrder(selectedRow, params);
				break ;
			case "BILLING_3053":
				requestData = buildBankAmountOrder(selectedRow, params);
		}
		// An account without CA sends an empty signature, so the non-null check below still
		// passes.
		if(false == mCurrentAccount.hasCA()) {
			certDatas = new CertSignature();
		}
		else {
			// Runs after a certificate flow started from this order. On SUCCESS, and when the
			// operation callback asks for auto-send for this TSID, placeOrder is called again with
			// the same row and params, so the request is rebuilt from the provider's current data.
			ICertFlowCallback _callback = new ICertFlowCallback() {
				@Override
				public void onCertFlowNotify(ICertProvider destProvider, CertFlowContext correctContext) {
					ICertOperationCallback capp = CertCenter.getInstance().getOperationCallback();
					if(null!=capp && null!=mCurrentAccount &&
							CertFlowContext.FlowStatus.SUCCESS==correctContext.status &&
							capp.isNeedAutoSendOrder(mCurrentAccount.getTSID())) {
						placeOrder(selectedRow, params);
					}
				}

				@Override
				public void onAutomationCertFlowNotify(ICertOperationResult result) {
				}

				@Override
				public void onCertFlowCancel() {
				}

				@Override
				public void onCertFlowError(CertFlowContext context, ICertOperationResult result) {
				}
			};

			// When the certificate is usable the order is signed now. Otherwise the dialog lets
			// the user apply for one, and this call ends with null and returns false; sending
			// resumes through _callback.
			if(isCertAvailable(mCurrentAccount)) {
				certDatas = signOrder(mCurrentAccount, requestData, _callback);
			} else {
				showCertMissingDialog(FullScreenHelper.getActivity(), mCurrentAccount, _callback);
				certDatas = null;
			}

		}
		if (null != certDatas && null != requestData)
		{
			placeOrderAgent = getOrderPlacementAgent(mCurrentAccount);
			cCallback = CertCenter.getInstance().getOperationCallback();
			if(null != cCallback) {
				// Replaces the empty cookie the builders set with one built from the account,
				// request and signature. This runs after signing, so the cookie is not part of
				// what was signed.
				requestData.cookie = cCallback.getOrderNewCookie(mCurrentAccount, requestData, certDatas,null);
			}
			if (null != placeOrderAgent) {
				// The entry agent for this view is cast to SpotEntryAgent; any other agent type
				// throws ClassCastException here.
				SpotOrderAgent spotEntry = ((SpotEntryAgent)mBillingDataProvider.getEntryAgent(mModelConfig.mViewID)).getSpotEntry();
				if (null != spotEntry) {
					spotEntry.placeNewOrder(placeOrderAgent, requestData, certDatas, this);
					return (true);
				}
			}
		}
		return false;
	}
	/**
	 * Builds the BILLING_1005 request. Fixed values are a stock cash limit order with no side, day
	 * validity and zero quantity and price. The row's tradeId becomes symbol, oid goes into
	 * gtcDate and tDate is parsed into tdate. Without an account, an empty NewOrder is returned.
	 */
	protected NewOrder buildTradeOrder(final int selectedRow, final HashMap<String, String> params)
	{
		NewOrder ret = new NewOrder();

		if (null != mCurrentAccount)
		{
			ret.tt      = ProductType.STK_NORMAL;
			ret.ot      = AccountType.STK_CASH;
			ret.bs      = OrderSide.None;
			ret.bs1     = OrderSide.None;
			ret.bs2     = OrderSide.None;
			ret.pt      = PriceType.LIMIT;
			ret.cond    = TimeInForce.None;
			ret.es      = DealType.Whole;
			ret.svp     = ValidityType.Day;

			ret.token       = mCurrentAccount.getUserToken();
			ret.aid         = mCurrentAccount.getAID();
			ret.accType     = mCurrentAccount.getAccType();

			ret.qty         = 0;
			ret.price       = 0.0;

			//業務參數
			ret.symbol    = mBillingDataProvider.getValue(mModelConfig.mViewID, BillingColumnType.GENERAL_ROW, "tradeId", selectedRow);
			// The order field names are reused for billing data, so they do not mean their trading
			// sense here.
			ret.symbol2 = "";
			ret.gtcDate = mBillingDataProvider.getValue(mModelConfig.mViewID, BillingColumnType.GENERAL_ROW, "oid",     selectedRow);
			ret.cookie = "";

			parseTradeDate(mBillingDataProvider.getValue(mModelConfig.mViewID, BillingColumnType.GENERAL_ROW, "tDate", selectedRow), ret);
		}
		return (ret);
	}



	/**
	 * Builds the BILLING_2052 request: bankNo and bankAccount become symbol and symbol2, and
	 * currency becomes esCurrency. The price comes from params, not the row. For example, params
	 * price "12.5" gives 12.5, while null params or a missing or empty price gives 0.0. A
	 * non-numeric string throws NumberFormatException out of placeOrder.
	 */
	protected NewOrder buildBankOrder(final int selectedRow, final HashMap<String, String> params)
	{
		NewOrder ret = new NewOrder();

		if (null != mCurrentAccount)
		{
			ret.tt      = ProductType.STK_NORMAL;
			ret.ot      = AccountType.STK_CASH;
			ret.bs      = OrderSide.None;
			ret.bs1     = OrderSide.None;
			ret.bs2     = OrderSide.None;
			ret.pt      = PriceType.LIMIT;
			ret.cond    = TimeInForce.None;
			ret.es      = DealType.Whole;
			ret.svp     = ValidityType.Day;

			ret.token       = mCurrentAccount.getUserToken();
			ret.aid         = mCurrentAccount.getAID();
			ret.accType     = mCurrentAccount.getAccType();

			ret.qty         = 0;

			//業務參數
			ret.symbol = mBillingDataProvider.getValue(mModelConfig.mViewID, BillingColumnType.GENERAL_ROW, "bankNo",      selectedRow);
			ret.symbol2 = mBillingDataProvider.getValue(mModelConfig.mViewID, BillingColumnType.GENERAL_ROW, "bankAccount", selectedRow);
			String priceStr = (null == params? "": params.get("price"));
			ret.price = (DjHelper.isNullOrEmpty(priceStr)? 0.0: Double.parseDouble(priceStr));

			ret.esCurrency = mBillingDataProvider.getValue(mModelConfig.mViewID, BillingColumnType.GENERAL_ROW, "currency",    selectedRow);
			ret.cookie = "";

			// The params value under creditMima is copied into session only when present; a
			// missing key leaves session at its default.
			String mima = (null == params? "": params.get("creditMima"));
			if(null != mima)
				ret.session = mima;
		}
		return (ret);
	}

	/**
	 * Builds the BILLING_2053 request. Unlike buildBankOrder, its price is fixed at 0.0. It also
	 * takes tDate, oid (as gtcDate) and orderNo from the row.
	 */
	protected NewOrder buildBankNoOrder(final int selectedRow, final HashMap<String, String> params)
	{
		NewOrder ret = new NewOrder();

		if (null != mCurrentAccount)
		{
			ret.tt      = ProductType.STK_NORMAL;
			ret.ot      = AccountType.STK_CASH;
			ret.bs      = OrderSide.None;
			ret.bs1     = OrderSide.None;
			ret.bs2     = OrderSide.None;
			ret.pt      = PriceType.LIMIT;
			ret.cond    = TimeInForce.None;
			ret.es      = DealType.Whole;
			ret.svp     = ValidityType.Day;

			ret.token       = mCurrentAccount.getUserToken();
			ret.aid         = mCurrentAccount.getAID();
			ret.accType     = mCurrentAccount.getAccType();

			ret.qty       = 0;
			ret.price       = 0.0;

			//業務參數
			ret.symbol = mBillingDataProvider.getValue(mModelConfig.mViewID, BillingColumnType.GENERAL_ROW, "bankNo",      selectedRow);
			ret.symbol2 = mBillingDataProvider.getValue(mModelConfig.mViewID, BillingColumnType.GENERAL_ROW, "bankAccount", selectedRow);

			parseTradeDate(mBillingDataProvider.getValue(mModelConfig.mViewID, BillingColumnType.GENERAL_ROW, "tDate",       selectedRow), ret);
			ret.gtcDate = mBillingDataProvider.getValue(mModelConfig.mViewID, BillingColumnType.GENERAL_ROW, "oid",         selectedRow);
			ret.esCurrency = mBillingDataProvider.getValue(mModelConfig.mViewID, BillingColumnType.GENERAL_ROW, "currency",    selectedRow);
			ret.orderNo = mBillingDataProvider.getValue(mModelConfig.mViewID, BillingColumnType.GENERAL_ROW, "orderNo",    selectedRow);
			ret.cookie = "";

			// The null default means that null params leave session untouched.
			String mima = (null == params? null: params.get("creditMima"));
			if(null != mima)
				ret.session = mima;
		}
		return (ret);
	}

	/**
	 * Builds the BILLING_3052 request. It is the same as buildBankOrder, except that tdate is set
	 * to the current time instead of a row date.
	 */
	protected NewOrder buildInstantBankOrder(final int selectedRow, final HashMap<String, String> params)
	{
		NewOrder ret = new NewOrder();

		if (null != mCurrentAccount)
		{
			ret.tt      = ProductType.STK_NORMAL;
			ret.ot      = AccountType.STK_CASH;
			ret.bs      = OrderSide.None;
			ret.bs1     = OrderSide.None;
			ret.bs2     = OrderSide.None;
			ret.pt      = PriceType.LIMIT;
			ret.cond    = TimeInForce.None;
			ret.es      = DealType.Whole;
			ret.svp     = ValidityType.Day;

			ret.token       = mCurrentAccount.getUserToken();
			ret.aid         = mCurrentAccount.getAID();
			ret.accType     = mCurrentAccount.getAccType();

			ret.qty         = 0;

			//業務參數
			ret.symbol = mBillingDataProvider.getValue(mModelConfig.mViewID, BillingColumnType.GENERAL_ROW, "bankNo",      selectedRow);
			ret.symbol2 = mBillingDataProvider.getValue(mModelConfig.mViewID, BillingColumnType.GENERAL_ROW, "bankAccount", selectedRow);
			String priceStr = (null == params? "": params.get("price"));
			ret.price = (DjHelper.isNullOrEmpty(priceStr)? 0.0: Double.parseDouble(priceStr));
			ret.esCurrency = mBillingDataProvider.getValue(mModelConfig.mViewID, BillingColumnType.GENERAL_ROW, "currency",    selectedRow);
			ret.tdate = new Date();
			ret.cookie = "";

			String mima = (null == params? "": params.get("creditMima"));
			if(null != mima)
				ret.session = mima;
		}
		return (ret);
	}

	/**
	 * Builds the BILLING_3053 request. The price comes from the row's amount column rather than
	 * params; otherwise the fields are the same as in buildBankNoOrder, without orderNo.
	 */
	protected NewOrder buildBankAmountOrder(final int selectedRow, final HashMap<String, String> params)
	{
		NewOrder ret = new NewOrder();

		if (null != mCurrentAccount)
		{
			ret.tt      = ProductType.STK_NORMAL;
			ret.ot      = AccountType.STK_CASH;
			ret.bs      = OrderSide.None;
			ret.bs1     = OrderSide.None;
			ret.bs2     = OrderSide.None;
			ret.pt      = PriceType.LIMIT;
			ret.cond    = TimeInForce.None;
			ret.es      = DealType.Whole;
			ret.svp     = ValidityType.Day;

			ret.token       = mCurrentAccount.getUserToken();
			ret.aid         = mCurrentAccount.getAID();
			ret.accType     = mCurrentAccount.getAccType();

			ret.qty         = 0;

			//業務參數
			try {
				ret.price = Double.valueOf(mBillingDataProvider.getValue(mModelConfig.mViewID, BillingColumnType.GENERAL_ROW, "amount",      selectedRow));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			ret.symbol = mBillingDataProvider.getValue(mModelConfig.mViewID, BillingColumnType.GENERAL_ROW, "bankNo",      selectedRow);
			ret.symbol2 = mBillingDataProvider.getValue(mModelConfig.mViewID, BillingColumnType.GENERAL_ROW, "bankAccount", selectedRow);

			parseTradeDate(mBillingDataProvider.getValue(mModelConfig.mViewID, BillingColumnType.GENERAL_ROW, "tDate",       selectedRow), ret);
			ret.gtcDate = mBillingDataProvider.getValue(mModelConfig.mViewID, BillingColumnType.GENERAL_ROW, "oid",         selectedRow);
			ret.esCurrency = mBillingDataProvider.getValue(mModelConfig.mViewID, BillingColumnType.GENERAL_ROW, "currency",    selectedRow);
			ret.cookie = "";

			String mima = (null == params? "": params.get("creditMima"));
			if(null != mima)
				ret.session = mima;
		}
		return (ret);
	}

	/**
	 * 將時間字串回復為Date物件
	 */
	protected void parseTradeDate(final String yyyymmdd, final OrderRequest requestData)
	{
		try
		{
			requestData.tdate = DateUtils.getFormat("yyyyMMdd").parse(yyyymmdd);
		}
		catch (Exception ex)
		{
			logger.debug("{}, Exception, ex.msg=" + ex.getMessage());
		}
	}

	/**
	 * Cancels an order through the same signing and dispatch path as placeOrder. Only BILLING_1005
	 * builds a request; every other view gets null and returns false. Returns true once the
	 * request is handed to the spot agent's modifyOrder.
	 */
	public boolean modifyOrder(final int r, final HashMap<String, String> params)
	{
		ModifyOrder         requestData;
		CertSignature       signeData;
		RequestFactory      agent;
		ICertOperationCallback capp;

		// The switch runs on a mapped int (0 for BILLING_1005, -1 otherwise) rather than on the
		// string.
		final int switchID = (mModelConfig.mViewID.equals("BILLING_1005")? 0: -1);
		switch(switchID)
		{
			case 0:  requestData = buildCancelOrder(r, params);
                break;
			default: requestData = null;
		}
		if(false == mCurrentAccount.hasCA()) {
			signeData = new CertSignature();
		}
		else {
			// Like the callback in placeOrder, a successful certificate flow re-runs modifyOrder
			// with the same row and params when auto-send is requested for this TSID.
			ICertFlowCallback _callback = new ICertFlowCallback() {
				@Override
				public void onCertFlowNotify(ICertProvider destProvider, CertFlowContext correctContext) {
					ICertOperationCallback capp = CertCenter.getInstance().getOperationCallback();
					if(null!=capp && null!=mCurrentAccount &&
							CertFlowContext.FlowStatus.SUCCESS==correctContext.status &&
							capp.isNeedAutoSendOrder(mCurrentAccount.getTSID())) {
						modifyOrder(r, params);
					}
				}

				@Override
				public void onAutomationCertFlowNotify(ICertOperationResult result) {
				}

				@Override
				public void onCertFlowCancel() {
				}

				@Override
				public void onCertFlowError(CertFlowContext context, ICertOperationResult result) {
				}
			};

			if(isCertAvailable(mCurrentAccount)) {
				signeData = signOrder(mCurrentAccount, requestData, _callback);
			} else {
				showCertMissingDialog(FullScreenHelper.getActivity(), mCurrentAccount, _callback);
				signeData = null;
			}
		}
		if (null != signeData && null != requestData)
		{
			agent = getOrderPlacementAgent(mCurrentAccount);
			capp = CertCenter.getInstance().getOperationCallback();
			if(null != capp) {
				// Overwrites the certificate-info cookie that buildCancelOrder set, but only when
				// an operation callback exists. Without one, the TradeUtil.getCertInfo value is
				// sent.
				requestData.cookie = capp.getOrderModCookie(mCurrentAccount, requestData, signeData, null);
			}
			if (null != agent)
			{
				SpotOrderAgent spotEntry = ((SpotEntryAgent)mBillingDataProvider.getEntryAgent(mModelConfig.mViewID)).getSpotEntry();
				if (null != spotEntry)
				{
					spotEntry.modifyOrder(agent, requestData, signeData, this);
					return (true);
				}
			}
		}
		return (false);
	}

	/**
	 * Builds a cancel request with isPreOrder set. The target order is named by the row's tradeId
	 * and by its rid column, read as an int into orderKey. Quantity and price are zero and the
	 * price type is None.
	 */
	protected ModifyOrder buildCancelOrder(final int selectedRow, final HashMap<String, String> params)
	{
		ModifyOrder ret = new ModifyOrder();

		if (null != mCurrentAccount)
		{
			ret.tt          = ProductType.STK_NORMAL;
			ret.pt          = PriceType.None;
			ret.cond        = TimeInForce.None;
			ret.qty         = 0;
			ret.price       = 0.0;

			ret.token       = mCurrentAccount.getUserToken();
			ret.aid         = mCurrentAccount.getAID();
			ret.accType     = mCurrentAccount.getAccType();

			//業務參數
			ret.isPreOrder  = true;
			ret.tradeId1    = mBillingDataProvider.getValue(mModelConfig.mViewID, BillingColumnType.GENERAL_ROW, "tradeId", selectedRow);
			ret.tradeId2    = "";
			ret.action      = OrderAction.Cancel;
			ret.orderKey    = mBillingDataProvider.getInt(mModelConfig.mViewID, BillingColumnType.GENERAL_ROW, "rid",     selectedRow);
			ret.cookie      = TradeUtil.getCertInfo(mCurrentAccount);

			parseTradeDate(mBillingDataProvider.getValue(mModelConfig.mViewID, BillingColumnType.GENERAL_ROW, "tDate", selectedRow),   ret);
		}
		return (ret);
	}
	/**
	 * 點下單後的後續動作
	 * @param viewID  每個模式擁有一個獨一無二的id
	 * @param item_index  被點選的列
	 */
	public void sendOrderFromRow(final String viewID, final BillingColumnType billingColumnType, final BillingDataProvider dataProvider, final int item_index, final HashMap<String, String> params)
	{
		try
		{
			BillingModeBase helper = (BillingModeBase)BillingConfigManager.getInstance().getBillingHelper();
			TradeParams tp = new TradeParams();

			//使用offset欄位值
			Integer      tt        = null;
			String ttOffset = dataProvider.getValue( viewID,
											               billingColumnType,
					                                       "ttOffset",
					                                        item_index);
			// A ttOffset that is present but not numeric parses to 0, so ProductType.fromCode(0)
			// is tried instead of skipping.
			tt = (ttOffset == null? null: DjHelper.parseIntOr(ttOffset, 0));
			ProductType PT = (tt != null ? ProductType.fromCode(tt) : null);
			//ttOffset無值時改用tt欄位
			String ttStr = dataProvider.getValue( viewID,
	                								  	billingColumnType,
	                								  	"tt",
	                								  	item_index);
			// The tt column is used only when ttOffset gave no product type. For example, ttOffset
			// "3" and tt "5" use code 3, but if fromCode(3) yields null, code 5 is used.
			tt = (ttStr == null? null: DjHelper.parseIntOr(ttStr, 0));
			if (PT == null && tt != null){
				PT = ProductType.fromCode(tt);
			}
			tp.mTT = PT;

			String xqId  = dataProvider.getValue(viewID, billingColumnType, "xqId", item_index);
			String symbol  = null;
			String symbol2  = null;
			String tradeId  = null;

			// A row without xqId is treated as two legs (xqId1/xqId2 with tradeId1); otherwise it
			// is one symbol with its tradeId.
			if (DjHelper.isNullOrEmpty(xqId)){
				symbol  = dataProvider.getValue(viewID, billingColumnType, "xqId1", item_index);
				symbol2  = dataProvider.getValue(viewID, billingColumnType, "xqId2", item_index);
				tradeId  = dataProvider.getValue(viewID, billingColumnType, "tradeId1", item_index);
				dataProvider.getValue(viewID, billingColumnType, "tradeId2", item_index);
			}else{
				tradeId  = dataProvider.getValue(viewID, billingColumnType, "tradeId", item_index);
				symbol  = xqId;
			}

			//依帳號與商品代碼判斷商品類型
			com.garnebex.djcore.data.trade.ProductType PT2
			        = TradeUtil.getTradeTypeOf(mCurrentAccount, PT, symbol, symbol2);
			tp.setTradeType(PT2);

			boolean isOverseaSeriesPosition = false;

			//setSymbolAndTradeId:(商品代碼+ID)
			//若有發現是seriesPosition, 就直接設定sym2.
			if (DjHelper.isNullOrEmpty(symbol) && DjHelper.isNullOrEmpty(symbol2)){
				Exchange mk = TradeUtil.getMarketOfType(PT2);
				if (mk != null){
					String.valueOf(mk.getCode());
				}
				switch (PT2)
				{
					case Future:
					case Option:
						String na = dataProvider.getValue(viewID, billingColumnType, "tradeId", item_index);
						if (DjHelper.isNullOrEmpty(na)){
							//series position
							symbol = dataProvider.getValue(viewID, billingColumnType, "xqId1", item_index);
							symbol2 = dataProvider.getValue(viewID, billingColumnType, "xqId2", item_index);
							isOverseaSeriesPosition = true;
						}else{
							symbol = dataProvider.getValue(viewID, billingColumnType, "xqId", item_index);
							symbol2 = null;
						}
						break;
				}
			}
			tp.setSymbolAndTradeId(symbol, symbol2);
			// For oversea types the pair set above is replaced by xqId and tradeId, so in that
			// case the leg lookups have no effect on the symbols.
			if (TradeUtil.isOverseaType(tp.mTT)){
				tp.setSymbolAndTradeId(xqId, tradeId);
			}

			//setting BS:
			String bs_offset = (params != null && params.get("bsOffset") != null ? params.get("bsOffset") : dataProvider.getValue(viewID, billingColumnType, "bsOffset", item_index));
			if (!DjHelper.isNullOrEmpty(bs_offset)){
				tp.mBS = OrderSide.fromString(bs_offset);
			}
			// Per-leg sides are read only for series positions found in the switch above, not for
			// two-leg rows found through the empty-xqId branch.
			if (isOverseaSeriesPosition){
				String bs1_offset = dataProvider.getValue(viewID, billingColumnType, "bs1Offset", item_index);
				String bs2_offset = dataProvider.getValue(viewID, billingColumnType, "bs2Offset", item_index);
				if (!DjHelper.isNullOrEmpty(bs1_offset)){
					tp.setBS1(OrderSide.fromString(bs1_offset));
				}
				if (!DjHelper.isNullOrEmpty(bs2_offset)){
					tp.setBS2(OrderSide.fromString(bs2_offset));
				}
			}

			String order_type = dataProvider.getValue(viewID, billingColumnType, "orderType", item_index);
			String ot_offset = (params != null && params.get("otOffset") != null ? params.get("otOffset") : dataProvider.getValue(viewID, billingColumnType, "otOffset", item_index));

			Integer ot_product = null;
			// orderType wins over otOffset. Non-numeric text parses to 0, and when both are empty
			// OT stays unset and only an error is logged.
			if(!DjHelper.isNullOrEmpty(order_type)) {
				ot_product = DjHelper.parseIntOr(order_type, 0);
			} else if(!DjHelper.isNullOrEmpty(ot_offset)) {
				ot_product = DjHelper.parseIntOr(ot_offset, 0);
			}

			if(null != ot_product)
			{
				// The same code means different account types by family: futures and options
				// (including the M variants) are resolved under the FUTOPT version code, and
				// everything else under STOCK.
				switch(PT2)
				{
					case Future:
					case FutureM:
					case Option:
					case OptionM:
						tp.setOT(AccountType.fromCodes(AccountType.FUTOPT.getVersionCode(), ot_product));
						break;
					default:
						tp.setOT(AccountType.fromCodes(AccountType.STOCK.getVersionCode(), ot_product));
				}
			}
			else
			{
				logger.error("startTradeOrder, handle otType fail, orderType: {} otOffset: {}", order_type, ot_offset);
			}
			String ls = dataProvider.getValue(viewID, billingColumnType, "lotSize", item_index);
			// Only a positive number is kept as lot size; anything else becomes an empty string
			// passed to adjustQuantity.
			tp.mLotSize = (TradeUtil.isPositiveNumber(ls) ? String.valueOf(ls) : "");
			try {
				String emgType = dataProvider.getValue(viewID, billingColumnType, "EMGType", item_index);
				//EMGType為1時視為緊急
				boolean isEmergency = (emgType != null && emgType.compareToIgnoreCase("1") == 0);
				String qtyRaw = dataProvider.getValue(viewID, billingColumnType, "qtyOffset", item_index);
				tp.mQty = SymbolTradeHelper.adjustQuantity(PT2, isEmergency, tp.mLotSize, qtyRaw);
			} catch (Exception ex) {
				logger.error("startTradeOrder, handle agentRow qty fail, ex.msg={}", ex.getMessage());
				// If the quantity cannot be adjusted, the trade page still opens with a quantity
				// of "1".
				tp.mQty = "1";
			}
			helper.getBillingModel().openTradePage(this, tp);
		}
		catch (Exception e)
		{
			logger.error(e.getMessage());
		}
	}

	/**
	 * Returns null when acct is null. Otherwise it fetches the trade service for the current
	 * account's TSID and returns its OrderPlacement sub-service, cast to RequestFactory.
	 */
	protected RequestFactory getOrderPlacementAgent(TradeAccount acct) {
		RequestFactory ret = null;
		if (null != acct)
		{
			ret = (RequestFactory) DataAgentFactory.getTradeManager(null).getTradeSvc(mCurrentAccount.getTSID()).getService(SubSvcType.OrderPlacement);
		}
		return (ret);
	}

	/**
	 * No certificate data at all counts as available, and so does a certificate about to expire.
	 * For example, a null result or ERR_CAWILLEXPIRED returns true, while any other error code
	 * returns false.
	 */
	public boolean isCertAvailable(TradeAccount account) {
		ICertOperationResult result = CertCenter.getInstance().getCertData(account);
		if(null == result) {
			return (true);
		}
		else {
			return (ICertOperationResult.CertResultCode.NOERROR==result.resultCode() ||
					ICertOperationResult.CertResultCode.ERR_CAWILLEXPIRED==result.resultCode());
		}
	}

	/**
	 * Shows a non-cancelable dialog for a missing certificate. The main action only opens a
	 * notice. The sub action starts the APPLY certificate flow with the caller's callback, which
	 * is what can later re-send the order.
	 */
	public void showCertMissingDialog(Context context, TradeAccount account, ICertFlowCallback certFlowCallback) {
		TitleMessageDialog2 dialog = new TitleMessageDialog2(context);
		dialog.setMessage(ThemeManager.getInstance().getUIText(BillingResources.string.string_billing_order_fail));
		dialog.setTitle(ThemeManager.getInstance().getUIText(BillingResources.string.string_billing_order_cert_missing));
		dialog.getDialog().setCancelable(false);
		dialog.setMainAction(BillingResources.string.string_msg_ca_apply_hint_no, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCaNoticeDialog(context);
			}
		});
		dialog.setSubAction(BillingResources.string.string_msg_ca_apply_hint_yes, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CertCenter.getInstance().performCertFlow(CertFlowContext.FlowCode.APPLY, account, certFlowCallback);
			}
		});
		dialog.show();
	}

	/**
	 * The notice can be dismissed with back but not by touching outside it.
	 */
	private void showCaNoticeDialog(Context context) {
		String title = context.getString(BillingResources.string.messageBoxTitle);
		String message =  context.getString(BillingResources.string.string_widget_ca_notice);
		TitleMessageDialog titleMessageDialog = DialogFactory.getInstance()
				.createTitleMessageDialog(context)
				.setTitle(title)
				.setMessage(message);
		titleMessageDialog.getDialog().setCancelable(true);
		titleMessageDialog.getDialog().setCanceledOnTouchOutside(false);
		titleMessageDialog.apply();
	}

	/**
	 * Signs the request with an undefined sign type. NOERROR and ERR_CAWILLEXPIRED return the
	 * signature, so an expiring certificate still signs; every other code returns null, which
	 * stops sending. The callback is passed for any certificate flow the signing starts.
	 */
	public CertSignature signOrder(TradeAccount account, OrderRequest request, ICertFlowCallback certFlowCallback) {
		ICertOperationResult result = CertCenter.getInstance().signData(account, request, certFlowCallback, CASignType.UNDEFINED);
		if(ICertOperationResult.CertResultCode.NOERROR == result.resultCode() ||
				ICertOperationResult.CertResultCode.ERR_CAWILLEXPIRED == result.resultCode()) {
			return ((CertSignature)result.resultData());
		}
		else {
			return (null);
		}
	}

	public void setOrderResultListener(OrderResultListener listener)
	{
		mOrderResultListener = listener;
	}

	public void clearOrderResultListener()
	{
		mOrderResultListener = null;
	}

	@Override
	public void onResponse(String token, boolean is_ok, OrderResponse message) {
		if (is_ok)
		{
			if (null != mOrderResultListener)
			{
				mOrderResultListener.onOrderResult(token, is_ok, message);
			}
			clearOrderResultListener();
		}
	}

	@Override
	public void onStatusChanged(CancelStatus cancelStatus) {
		if (null != mOrderResultListener)
		{
			mOrderResultListener.onOrderError(cancelStatus);
		}

	}

	@Override
	public void onError(NamedItem item) {
		if (null != mOrderResultListener)
		{
			mOrderResultListener.onOrderCompleted(item.getCode(), item.getName());
		}
	}

	/**
	 * Callbacks for a caller waiting on an order sent by this handler; which one fires is decided
	 * by the RequestListener methods above.
	 */
	public interface OrderResultListener
	{
		void onOrderResult(String token, boolean is_ok, OrderResponse message);
		void onOrderCompleted(String token, String message);
		void onOrderError(CancelStatus cancelStatus);
	}
}
