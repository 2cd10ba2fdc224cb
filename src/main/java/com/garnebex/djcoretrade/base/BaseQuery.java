package com.garnebex.djcoretrade.base;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Filter part shared by the holding, match, offset and plain order queries: name/value pairs
 * sent to the trade server as one "name=value&name=value" filter parameter, in insertion order.
 */
public class BaseQuery {
    protected LinkedHashMap<String, String> mFilterMap = new LinkedHashMap<>();

    public BaseQuery() {
    }

    public BaseQuery(BaseQuery source) {
        mFilterMap = new LinkedHashMap<>(source.mFilterMap);
    }

    /**
     * Replaces the filter with a copy of the given pairs; null clears it.
     */
    public void setFilterMap(Map<String, String> filters) {
        mFilterMap = (filters == null) ? new LinkedHashMap<String, String>() : new LinkedHashMap<>(filters);
    }

    public LinkedHashMap<String, String> getFilterMap() {
        return mFilterMap;
    }

    /**
     * The filter as the server takes it, for example "aid=1&tt=0"; "" when no filter is set.
     */
    public String getFilterParam() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : mFilterMap.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BaseQuery)) {
            return false;
        }
        return mFilterMap.equals(((BaseQuery) o).mFilterMap);
    }

    @Override
    public int hashCode() {
        return mFilterMap.hashCode();
    }
}
