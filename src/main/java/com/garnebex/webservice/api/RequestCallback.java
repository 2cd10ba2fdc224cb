/*
 * Receives a request's outcome: onSuccess gets the typed Response, onError gets a
 * ServiceException.
 */
package com.garnebex.webservice.api;

import com.garnebex.webservice.ServiceException;

public interface RequestCallback<T> {

    void onSuccess(Response<T> response);

    void onError(ServiceException e);
}
