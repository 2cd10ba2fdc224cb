/*
 * Creates a single order request with a certificate signature, or a batch request from order
 * batches; each one reports to a listener and returns an ActiveCheck.
 */
package com.garnebex.djcoretrade.holding.request;

import com.garnebex.djcoretrade.data.order2.CertSignature;
import com.garnebex.djcoretrade.data.order2.NewOrder;
import com.garnebex.djcoretrade.data.order2.OrderBatch;

import java.util.ArrayList;

public interface RequestFactory {
	public ActiveCheck createRequest(NewOrder pvOrder, CertSignature pvCertSignature, RequestListener pvListener);
	public ActiveCheck createBatchRequest(ArrayList<OrderBatch<NewOrder>> mBatchList, RequestListener pvListener);
}
