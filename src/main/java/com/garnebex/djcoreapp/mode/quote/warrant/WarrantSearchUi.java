/*
 * Operations the view exposes for updating its condition list, auto-value flag, complete and clean
 * buttons, and current condition group type.
 */
package com.garnebex.djcoreapp.mode.quote.warrant;

import com.garnebex.djcore.data.model.SearchType;
import com.garnebex.djcore.data.warrant.model.ConditionList;

public interface WarrantSearchUi {
    /**
     * 設定篩選條件列表
     */
    void setWarrantSearchConditionList(ConditionList conditionList);

    void setIsAutoValueCondition(boolean isAuto);

    /**
     * 設置完成button能否點擊
     */
    void enableCompleteButton();

    /**
     * 能否清除
     */
    void enableCleanButton();

    /**
     * 不能否清除
     */
    void disableCleanButton();

    /**
     * 設定目前條件類別
     */
    void setCurrentGroupType(SearchType currentGroupType);
}
