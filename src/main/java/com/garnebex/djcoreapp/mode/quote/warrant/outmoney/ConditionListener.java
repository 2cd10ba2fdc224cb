package com.garnebex.djcoreapp.mode.quote.warrant.outmoney;

import com.garnebex.djcore.data.warrant.model.Condition;

/**
 * 出入價比分頁view控制接口
 *
 */
public interface ConditionListener {

	/**
	 * 傳遞要搜尋的類別及條件
	 *
	 * @param condition
	 */
	void setCondition(Condition condition);
}
