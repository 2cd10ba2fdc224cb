package com.garnebex.djmodetrade2.query;

/**
 * DefaultOrderValidator - 沿用 TradeQueryController 的實作
 */
public class DefaultOrderValidator extends TradeQueryController {
}
