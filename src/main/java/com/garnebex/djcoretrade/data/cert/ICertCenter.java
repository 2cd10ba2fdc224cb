/*
 * Declares the contract that trade code calls to check, fetch, sign with and delete a trade
 * account's certificate, and to run certificate flows with their dialogs. Many queries come in
 * pairs. One form returns an ICertOperationResult directly. The other takes an
 * ICertOperationResultCallback and reports through onComplete. Provider lookups hand back
 * ICertProvider objects, and the host hooks set through setOperationCallback are read back by
 * getOperationCallback.
 */
package com.garnebex.djcoretrade.data.cert;

import com.garnebex.djcore.crypto.CertAuthority;
import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcoretrade.data.order2.CertSignature;
import com.garnebex.djcoretrade.data.order2.OrderRequest;

public interface ICertCenter {

  void clear();

  void checkCertStatus(TradeAccount acc, LoginInfo loginInfo);

  ICertOperationResult getCertData(TradeAccount tradeAccount);

  /**
   * Callback form of the call above: the result comes through onComplete, together with the
   * account, rather than as a return value.
   */
  void getCertData(TradeAccount tradeAccount, ICertOperationResultCallback certOpCallback);

  ICertOperationResult getCertData2(String userId, String caAccId);

  ICertOperationResult getCertDataForTrade(TradeAccount tradeAccount);

  void getCertDataForTrade(TradeAccount tradeAccount, ICertOperationResultCallback certOpCallback);

  ICertOperationResult getCertStatus(TradeAccount tradeAccount, boolean forceRefresh);

  void getCertStatus(TradeAccount tradeAccount, boolean forceRefresh, ICertOperationResultCallback certOpCallback);

  /**
   * Unlike getCertStatus, the caller supplies the provider together with the server address and a
   * tsid; ICertProvider.getTSID exposes a value under the same name.
   */
  ICertOperationResult getCertStatusByServer(ICertProvider certProvider, TradeAccount tradeAccount, String serverIP, String tsid);

  void checkCAStatusForServer(TradeAccount tradeAccount, String serverIP, String tsid, String connId, boolean showNotice, ICertFlowCallback myTradeCallback); //帶入trade account


  void checkCertStatusByStatus(TradeAccount tradeAccount, LoginInfo loginInfo, String appIp, String hostName, boolean showNotice, ICertFlowCallback cb);

  @Deprecated
  String getCertDigest(TradeAccount tradeAccount);

  /**
   * Takes an OrderRequest and a flow callback and returns the wrapped result, while signData2
   * takes a raw input string and a connection id and returns a CertSignature directly.
   */
  ICertOperationResult signData(TradeAccount tradeAccount, OrderRequest data, ICertFlowCallback myTradeCallback, CASignType signType);

  CertSignature signData2(String input, String userId, String connId, CASignType signType);

  void performCertFlow(final CertFlowContext.FlowCode flowCode, TradeAccount tradeAccount, final ICertFlowCallback certFlowCallback);

  void setShowNoticeMsg(boolean isShowNoticeMsg);

  boolean getIsShowNoticeMsg();

  void performDummyDeleteCertFlow(final TradeAccount tradeAccount, final ICertFlowCallback certFlowCallback);

  void cleanCatchCAProcessAcc();

  /**
   * The object stored here is what getOperationCallback returns; its type extends
   * ICertFlowCallback, so the same object can also be passed where a flow callback is needed.
   */
  void setOperationCallback(ICertOperationCallback ioperationCallback);

  ICertOperationCallback getOperationCallback();

  /**
   * Two ways to obtain a provider, each with the host name: by connection id, or by certificate
   * authority.
   */
  ICertProvider getCertProvider(String hostname, String connId);

  ICertProvider getCertProvider(String hostname, CertAuthority certAuthority);

  void showProgressbarDialog(String showMsg);

  void showCertMessage(final CertFlowContext certFlowContext, ICertOperationResult result, final String title, final String btnText);

  void showCertMessage(final CertFlowContext certFlowContext, ICertOperationResult result, final String title, final String btnText, ICertFlowCallback cb);

  void dismissProgressBar();

  void showCertFlowAlert();

  void deleteCAFolder();

  String getCAFolder(String folderName);

  void checkLocalCAStatus(TradeAccount acc, String certSN);

  void remoteCAStatus(final TradeAccount tradeAccount, final String connId, final boolean needProgress);

  void deleteCaFile(TradeAccount tradeAccount);

  boolean isUseCAIDasPassword(String hostName);
}
