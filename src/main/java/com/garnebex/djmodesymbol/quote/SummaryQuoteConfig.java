/*
 * Holds the summary FID list that the quote view uses to load its field schema. Each number is a
 * field id, and the comments beside some entries say how that field is labelled or shown.
 */
package com.garnebex.djmodesymbol.quote;

/**
 * 此为做即時報價摘要的檔案
 * 摘要資訊 FID 清單
 */
public class SummaryQuoteConfig {

	/**
	 * A shared instance created when the class loads; the class itself holds only static data.
	 */
	protected static SummaryQuoteConfig Empty_SymbolQuoteData2 = new SummaryQuoteConfig();

    /**
     * 摘要資訊 FID 清單
     */
    public final static int[] summaryQuoteFIDList = {
            //3：日期(yyyyMMdd, 顯示為 MM/dd)
            3,
            47,
            7,
            8,
            9,
            150,
            77,
            51,
            52,
            6,
            13,
            96,
            66,
            37,
            6006,
            6007,
            //6013:最佳买量(Bid Size)
            6013,
            //6014:最佳卖量(Ask Size)
            6014,
            6012,
            128,
            2001,
            2002,
            14,
            15,
            802,
            30103,
            30011,
            114,
            6011,
            225,
            150,
            802,
            30029,
            847,
            848,
            849,
            //851:盤中零股最高
            851,
            //852:盤中零股最低
            852,
            //850:盤中零股昨收
            850,
            30033,
            30026,
            30027,
            //866:盤中零股開盤
            866,
            181,
            30031,
            //30036:[TW]ETF淨值
            30036
    };
}
