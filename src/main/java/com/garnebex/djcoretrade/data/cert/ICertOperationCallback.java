/*
 * Collects the host-app hooks the certificate code depends on: the current Activity and app name,
 * custom dialogs and popups, and display strings for flow titles and result codes. It also covers
 * login and account lookups, the provider class, app id and sign string for a host name and
 * authority, and order cookie building. It extends ICertFlowCallback, so one implementing object
 * receives both these requests and the flow events. An instance is handed to
 * ICertCenter.setOperationCallback.
 */
package com.garnebex.djcoretrade.data.cert;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.garnebex.djcore.base.request.CommandRequest;
import com.garnebex.djcore.base.request.SignatureVerifyRequest;
import com.garnebex.djcore.crypto.CertAuthority;
import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.account.TaskCallback;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcoretrade.data.order2.CertSignature;
import com.garnebex.djcoretrade.data.order2.ModifyOrder;
import com.garnebex.djcoretrade.data.order2.NewOrder;
import com.garnebex.djcoretrade.data.order2.OrderRequest;

public interface ICertOperationCallback extends ICertFlowCallback {

  Activity onGetAppActivity();

  String onGetAppName();

  void onShowCustomCertNotify(String title, String text, String okBtnText, String cancelBtnText,
                              View.OnClickListener okCB, View.OnClickListener cancelCB);

  void onShowCustomCertMessage(String title, String text, View.OnClickListener callback);

  void onShowCustomCertErrorMessage(String title, String text, View.OnClickListener mCallback);

  void onShowCancelMessage(ICertOperationResult result);

  void checkCASign(LoginInfo loginInfo, SignatureVerifyRequest request, TaskCallback taskCallback);

  void checkPWD(LoginInfo mLoginInfo, CommandRequest request, TaskCallback mTaskCallback);

  TradeAccount getTradeAccount(String brokerID, String custID);

  void showRealTradeAccountDetail(String brokerID, String custID);

  String getCertFlowTitleString(CertFlowContext.FlowCode code);

  String getCertStatusString(ICertOperationResult.CertResultCode resultCode);

  /**
   * Older form that takes only the flow code; the overload below also takes the CA app id and the
   * certificate authority.
   */
  @Deprecated
  String getCertApiName(CertFlowContext.FlowCode flowCode);

  String getCertApiName(CertFlowContext.FlowCode flowCode, final String CA_APPID, CertAuthority certAuthority);

  /**
   * Returns one of the three CertFlowStatus outcomes for the given provider and flow context;
   * forceUpdateStatus is handed in by the caller.
   */
  CertFlowStatus onCertFlowPrepareData(final ICertProvider certProvider, final CertFlowContext certFlowContext, final boolean forceUpdateStatus);

  /**
   * Outcomes of onCertFlowPrepareData, with PENDING alongside the final FAILURE and SUCCESS.
   */
  enum CertFlowStatus {
      FAILURE, SUCCESS, PENDING
  };

  void onRefreshTradeAccList();

  LoginInfo getTradeUserLoginParam(String hostname, String usrId);

  void signData(String input, Object callbackInfo);

  boolean isCaExists(TradeAccount tradeAccount);

  void showInputPopup9Dialog(String title, String detail, String password, View.OnClickListener okCB, String cancelBtnTitle, View.OnClickListener cancelCB);

  boolean isNeedAutoSendOrder(String hostname);

  /**
   * Same query as ICertCenter.isUseCAIDasPassword, here answered by the host.
   */
  boolean isUseCAIDasPassword(String hostName);

  boolean isNeedGetServerStatus(String hostname, CertAuthority certAuthority);

  void onCertNotify(final ICertProvider certProvider, final ICertOperationResult result, final TradeAccount tradeAccount, final LoginInfo loginInfo, final ICertFlowCallback cb);

  void showInputPopup10Dialog(String password, String normalizedPhone, View.OnClickListener okBtnCallback, String cancelBtnText, View.OnClickListener signActionCallback);

  String onGetPlatFormName();

  void showAlertDialog(AlertDialog dialog);

  String onGetCAAppID(String hostname, CertAuthority certAuthority);

  /**
   * These lookups are all keyed by host name and CertAuthority. The Class returned by
   * onGetProviderLibClassImpl is the same type that ICertProvider.init takes as its libImpl
   * argument.
   */
  String onGetProviderClassName(String hostname, CertAuthority certAuthority);

  Class onGetProviderLibClassImpl(String hostname, CertAuthority certAuthority);

  /**
   * Builds the string to sign from an OrderRequest for the given host and authority.
   */
  String onGetProviderSignString (String hostname, CertAuthority certAuthority, OrderRequest signContent);

  String getEncryptUserFullIDForFileName(String CA_APPID);

  void confirmCaActivate(TradeAccount tradeAccount, ICertActivateCallback certActivatecb);

  /**
   * Each cookie method comes in two forms: one reports through ICertOperationResultCallback, the
   * other returns the cookie string directly. New orders take a NewOrder and modifications take a
   * ModifyOrder.
   */
  void getOrderNewCookie(TradeAccount tradeAccount, NewOrder orderInfo, CertSignature certSignature, Object certInfo, ICertOperationResultCallback certOpCallback);
  String getOrderNewCookie(TradeAccount tradeAccount, NewOrder orderInfo, CertSignature certSignature, Object certInfo);

  void getOrderModCookie(TradeAccount tradeAccount, ModifyOrder orderInfo, CertSignature certSignature, Object certInfo, ICertOperationResultCallback certOpCallback);
  String getOrderModCookie(TradeAccount tradeAccount, ModifyOrder orderInfo, CertSignature certSignature, Object certInfo);

  public void setTradeCertPWDVerify(String connId, String password, boolean showRegDialog);

  void checkLocalCA(TradeAccount tradeAccount, String certSN);

  void checkServerCA(TradeAccount tradeAccount, String appId, String userId, String certSN, boolean needProgress, final ICertFlowCallback certFlowCallback);

  void deleteCaFile(TradeAccount tradeAccount, ICertOperationResultCallback cb);

  /**
   * Lets the host update its display of an account's certificate status from a result.
   */
  void refreshUICAStatus(TradeAccount tradeAccount, ICertOperationResult result);
}
