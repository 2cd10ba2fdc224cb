/*
 * Holds one extension parameter's key, name, type and default, filled by
 * AlertCondition.parseDetails.
 */
package com.garnebex.djcore.data.alert;

public class AlertExtParam {

    public String ExtKey;
    public String ExtName;
    public String ExtType;
    public String ExtDefault;
}
