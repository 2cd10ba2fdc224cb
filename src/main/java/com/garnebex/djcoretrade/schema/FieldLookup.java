/*
 * Resolves Field objects by numeric id or schema name, plus section text.
 */
package com.garnebex.djcoretrade.schema;

import com.garnebex.djcore.field.Field;

public interface FieldLookup {
    Field getFieldByFID(int fid);
    Field getFieldBySchemaName(String schemaName);
    String getSectionText();
}
