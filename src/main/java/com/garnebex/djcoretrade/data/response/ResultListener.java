package com.garnebex.djcoretrade.data.response;

import com.garnebex.djcoretrade.spotref.ServiceRef;

/**
 * Result listener for common trading queries.
 *
 */
public interface ResultListener {

    /**
     * Called when the request finished successfully. Result is a DetailsResult object.
     *
     * @param serviceRef the service object that sent the request
     * @param result the parsed result of the request
     */
    void onSuccess(ServiceRef serviceRef, DetailsResult result);

    /**
     * Called when the request fails.
     *
     * @param serviceRef the service object that sent the request
     * @param errorMessage the error message describing the failure
     */
    void onFailure(ServiceRef serviceRef, String errorMessage);
}
