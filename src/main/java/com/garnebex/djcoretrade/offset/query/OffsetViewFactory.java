/*
 * Creates offset views from a page size and callback. queryOffsetsBy also takes a price passed as
 * a string.
 */
package com.garnebex.djcoretrade.offset.query;

import com.garnebex.djcoretrade.holding.list.core.ResponseCallback;

public interface OffsetViewFactory {
    OffsetView<OffsetQueryParam> queryOffsets(int pageSize, ResponseCallback callback);
    OffsetView<OffsetQueryParam> queryOffsetsBy(int pageSize, ResponseCallback callback, String price);
}
