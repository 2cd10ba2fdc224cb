/*
 * Declares the per-authority certificate backend. It is initialised with the center, a CA app id
 * and a library class. It then applies for, extends, checks, registers, activates, deletes and
 * signs with certificates, and reports server status. Most operations return an
 * ICertOperationResult, and some also take a flow or result callback; getCAType reports which
 * CertAuthority the provider serves.
 */
package com.garnebex.djcoretrade.data.cert;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.garnebex.djcore.crypto.CertAuthority;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcoretrade.data.order2.CertSignature;

public interface ICertProvider {

  /**
   * libImpl is the kind of Class that ICertOperationCallback.onGetProviderLibClassImpl returns.
   */
  boolean init(ICertCenter certCenter, String caAppId, Class libImpl);

  void setTradeAccount(TradeAccount tradeAccount);

  void cleanCertCenterCAProcessAcc();

  void term();

  ICertOperationResult caApply(TradeAccount tradeAccount, ICertFlowCallback callback);

  ICertOperationResult caExtend(String cDigest, String caAppID, String caSN, String hostName, String apiName, ICertFlowCallback callback);

  ICertOperationResult caCheck(TradeAccount tradeAccount, String apiName, ICertFlowCallback callback, boolean isDefaultAsync);

  ICertOperationResult caRegister(final String cDigest, String hostName, String apiName, ICertFlowCallback callback);

  ICertOperationResult caActivate(String tsid, String caseID, String code, String apiName, ICertFlowCallback callback);

  ICertOperationResult caDelete(TradeAccount tradeAccount, ICertFlowCallback callback, boolean isWriteLog);

  boolean isShowNoticeMsg();

  CertAuthority getCAType();

  /**
   * Runs a whole CertFlowContext; the loopj AsyncHttpResponseHandler passed in handles the HTTP
   * response of the request.
   */
  ICertOperationResult performFlowContext(final CertFlowContext certFlowContext, AsyncHttpResponseHandler applyCb);

  ICertOperationResult.CertResultCode certStatusResultCode(String sn, String passWord);

  void getCAData(TradeAccount tradeAccount, ICertOperationResultCallback cb);

  ICertOperationResult getCAData(String userID, String hostname, String csn);

  String getCADigest(TradeAccount tradeAccount);

  /**
   * Signing comes in three forms: with api name and host, returning a result; with an account,
   * reporting through a callback; and by connection id, returning a CertSignature.
   */
  ICertOperationResult signData(String apiName, String input, String username, String hostname, CASignType signType);

  void signData(TradeAccount tradeAccount, String toSign, CASignType signType, ICertOperationResultCallback cb);

  CertSignature signData2(String input, String connId, CASignType signType);

  ICertOperationResult resetCAData();

  /**
   * Takes both the host hooks and an ICertServerStatusCallback, whose two methods report a failed
   * or a successful check.
   */
  ICertOperationResult getServerStatus(final TradeAccount tradeAccount, String httpUrl,
                                       ICertOperationCallback certFlowCallback,
                                       ICertServerStatusCallback statusCallback);

  String getTSID();
}
