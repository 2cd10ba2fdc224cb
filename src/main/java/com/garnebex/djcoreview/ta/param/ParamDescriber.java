/*
 * Builds a one-field description of a TAParam's enabled flag, for example "enable=1" when
 * isEnable() is true and "enable=0" otherwise.
 */
package com.garnebex.djcoreview.ta.param;

public class ParamDescriber {

    public static String describeEnable(TAParam param) {
        String enable;
        enable = "enable="+ (param.isEnable() ? "1" : "0");
        StringBuilder info = new StringBuilder();
        info.append(enable);
        return info.toString();
    }

}
