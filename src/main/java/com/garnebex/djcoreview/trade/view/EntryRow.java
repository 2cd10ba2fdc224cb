/*
 * Adapts a FieldLookup entry to TradeDataSource, looking fields up by field ID and taking the name
 * from the entry's section text.
 */
package com.garnebex.djcoreview.trade.view;

import com.garnebex.djcore.field.Field;
import com.garnebex.djcoretrade.base.TradeDataSource;
import com.garnebex.djcoretrade.schema.FieldLookup;

public class EntryRow extends TradeDataSource {

    public EntryRow(FieldLookup entry) {
        mRow = entry;
    }

    @Override
    public Field getField(int fid) {
        // A null entry yields no field and an empty name instead of failing.
        if( mRow == null ) return null;
        return mRow.getFieldByFID( fid );
    }

    @Override
    public String getName() {
        return ( mRow == null ) ? "" : mRow.getSectionText();
    }

    @Override
    public boolean isEnabled() {
        return ( mRow == null );
    }

    public FieldLookup getRow() {
        return mRow;
    }

    protected FieldLookup mRow;
}
