/*
 * Holds the FieldItems of one segment, read from and written to a "|"-separated string such as
 * "#1|2|-3".
 */
package com.garnebex.djcore.data.titletable;

import android.text.TextUtils;

import com.garnebex.djcore.util.DjHelper;

import java.util.ArrayList;

public class FieldItemList extends ArrayList<FieldItem> {

    public boolean hasFixed() {
        for ( FieldItem fi : this ) {
            if ( fi.isFixed() ) {
                return true;
            }
        }
        return false;
    }

    /**
     * For a null or empty string it returns false and keeps the current items. Otherwise it
     * replaces them and returns true, even if no token parses. Tokens that FieldItem rejects are
     * dropped, so "1||-" keeps only 1.
     */
    public boolean parse( String strFielIDs ) {
        if ( DjHelper.isNullOrEmpty( strFielIDs ) ) {
            return false;
        }

        this.clear();
        String[] items = strFielIDs.split( "\\|" );
        for ( String item : items ) {
            FieldItem fi = new FieldItem();
            if ( fi.parse( item ) ) {
                this.add( fi );
            }
        }

        return true;
    }

    /**
     * An empty list gives an empty string.
     */
    public String serialize() {
        String[] items = new String[ this.size() ];
        for ( int i=0; i<this.size(); i++ ) {
            FieldItem fi = this.get( i );
            String s = fi.serialize();
            items[i] = s;
        }
        return TextUtils.join( "|", items );
    }

}
