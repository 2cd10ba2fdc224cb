/*
 * Wraps a FieldTable loaded from a stream or a string and looks up field definitions by FID. A
 * loader made with the implicit constructor holds an empty table whose lookups return null.
 */
package com.garnebex.djcore.data.fieldtable;

import com.garnebex.djcore.util.AppFileUtil;

import dj.util.Charsets;

import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FieldTableLoader {
    private static final Logger logger = LoggerFactory.getLogger( FieldTableLoader.class );

    // Data
    private FieldTable m_tblField = new FieldTable();

    public static FieldTableLoader load( InputStream inputStream ) throws Exception {
        // The stream goes to AppFileUtil.readText with UTF-8, and the returned text goes through
        // loadFromString.
        return FieldTableLoader.loadFromString(AppFileUtil.readText( inputStream, Charsets.UTF_8 ));
    }

    public static FieldTableLoader loadFromString( String text ) {
        FieldTableLoader loader = new FieldTableLoader();
        loader.m_tblField = FieldTable.fromJson2( text );
        return loader;
    }

    public FieldDefinition getField( int FID ) {
        return m_tblField.getFieldByFID( FID );
    }

}
