/*
 * Lookup from a field id or schema name to a column index.
 */
package com.garnebex.djcoretrade.schema;

public interface FieldIndexMap {
    int getIndexByFid(int fid);
    int getIndexBySchema(String schemaName);
}
