/*
 * Builds an enable=1 or enable=0 fragment from the parameter's enabled flag.
 */
package com.garnebex.djtamodule.tacoreview.ta.param;

public class TAParamEnableText {

	public static String getEnableText(TAParam taParam) {
		String enableStr = "";
		// 設定enable
		enableStr = "enable=" + (taParam.isEnable() ? "1" : "0");
		return enableStr;
	}

}
