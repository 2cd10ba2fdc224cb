/*
 * Receives one result as four strings: a code, content, and the resultAt and resultByQT values.
 */
package com.garnebex.djcoretrade.holding.result;

public interface ResultHandler {
	public void handleResult(String pvResultCode, String pvContent, String pvResultAt, String pvResultByQT);
}
