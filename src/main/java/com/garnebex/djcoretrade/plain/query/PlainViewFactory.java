/*
 * Creates plain views from a page size and callback. The entries variant is typed by
 * PlainRidQueryParam, while the other two use PlainQueryParam.
 */
package com.garnebex.djcoretrade.plain.query;

import com.garnebex.djcoretrade.holding.list.core.ResponseCallback;

public interface PlainViewFactory {
    PlainView<PlainQueryParam> queryPlains(int pageSize, ResponseCallback callback);
    PlainView<PlainQueryParam> queryPlainDetails(int pageSize, ResponseCallback callback);
    PlainView<PlainRidQueryParam> queryPlainEntries(int pageSize, ResponseCallback callback);
}
