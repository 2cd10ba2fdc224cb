package com.garnebex.djcore.data.alert;

import com.garnebex.djcore.util.Pair2;

import java.util.List;

/**
 * 用來從不同來原，來產生不同的通知資料來源
 */
public interface AlertDataSource {
    /**
     * 取得所有通知類型的Key
     */
    List<Pair2<String, String>> getKeyPairs();

    /**
     * 取得所有屬於指定類型的通知條件
     */
    List<AlertCondition> getConditionsByType(ConditionCategory type);

    /**
     * 取得逾時到下一頁通知資料
     *
     * @param key     主通知類型
     * @param subPage 次通知類型
     */
    List<AlertCondition> getConditionsPage(ConditionCategory key, int page, int pageSize, int subPage);

    /**
     * 以指定的通知條件類型，取得現有的通知條件定義
     */
    List<AlertCondition> getConditionsByKey(String key);

    /**
     * 以指定的條件代碼，取得現有的通知條件定義
     */
    AlertCondition getCondition(String condId);

    /**
     * 將以字串表示的翻譯字串，在本地化，轉成對應的字串，已迎合不同的顯示語系
     *
     * @param key 可為通知主類型以及次通知類型(potes)
     */
    String getLocalizedText(String key);
}
