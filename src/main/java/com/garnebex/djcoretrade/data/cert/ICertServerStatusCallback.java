/*
 * Reports a server status check as either a bare error or a success with the provider and result.
 */
package com.garnebex.djcoretrade.data.cert;

public interface ICertServerStatusCallback {

  void onStatusCheckError();

  void onStatusCheckSuccess(ICertProvider certProvider, ICertOperationResult result);

}
