/*
 * Parses and writes one field token of the form "FID", "#FID", "-FID" or "-#FID". A leading "-"
 * hides the field and a following "#" marks it fixed. FieldItemList applies this to each
 * "|"-separated part.
 */
package com.garnebex.djcore.data.titletable;

import com.garnebex.djcore.util.DjHelper;

import dj.util.StringUtil;

public class FieldItem {

    /**
     * With these defaults (not fixed, visible), a plain "12" parses to a visible, unfixed field
     * 12.
     */
    private boolean m_bFixed = false;
    private boolean m_bVisible = true;
    private int m_nFieldID;

    public boolean isFixed() {
        return this.m_bFixed;
    }

    public boolean isVisible() {
        return this.m_bVisible;
    }

    public void setVisible( boolean bVisible ) {
        this.m_bVisible = bVisible;
    }

    public int getFieldID() {
        return this.m_nFieldID;
    }

    /*
        "-FID", "-#FID", "#FID", "FID"
     */
    public boolean parse( String strFielID ) {
        // A lone "-" leaves an empty string, which is rejected after the marker is stripped.
        if ( DjHelper.isNullOrEmpty( strFielID ) ) {
            return false;
        }

        char chA = strFielID.charAt( 0 );
        if ( chA == '-' ) {
            this.m_bVisible = false;
            strFielID = strFielID.substring( 1 );
            if ( DjHelper.isNullOrEmpty( strFielID ) ) {
                return false;
            }
        }

        // The "#" test runs on the text left after any "-", so "-#7" comes out both hidden and
        // fixed.
        chA = strFielID.charAt( 0 );
        boolean bFixed = false;
        if ( chA == '#' ) {
            bFixed = true;
        }
        this.m_bFixed = bFixed;

        // 分析 FieldID
        this.m_nFieldID = StringUtil.fastParseInt( bFixed ? strFielID.substring( 1 ) : strFielID );
        return true;
    }

    /**
     * Writes the hidden marker before the fixed marker, the order parse reads them in. A hidden
     * fixed field 7 becomes "-#7" and parses back to the same state.
     */
    public String serialize() {
        // 序列化
        String sHide = "";
        if ( ! this.m_bVisible ) {
            sHide = "-";
        }
        String sFixed = "";
        if ( this.m_bFixed ) {
            sFixed = "#";
        }
        return sHide + sFixed + this.m_nFieldID;
    }

}
