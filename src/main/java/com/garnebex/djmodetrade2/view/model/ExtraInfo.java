/*
 * Holder that pairs an ExtraType tag with a Vector of untyped objects; nothing here links the two,
 * so readers cast the objects themselves.
 */
package com.garnebex.djmodetrade2.view.model;

import java.util.Vector;

public class ExtraInfo {

    public enum ExtraType {
        EXTRA_TYPE_STOCK_MARGIN_INFO,
        EXTRA_TYPE_VISIBLE,
        EXTRA_TYPE_QTY_RULE_PARAM,
        EXTRA_TYPE_OVERSEA_AREA
    }

    public ExtraType          mType;
    public Vector<Object>     mTypeObjs;
}
