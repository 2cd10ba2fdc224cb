/*
 * Data for one row in a provider list: a tsid, a display name, a view type and a keyword test.
 */
package com.garnebex.djcoreapp.controller.trade.account.select;

import com.garnebex.djcoreapp.controller.trade.account.item.ItemType;

/**
 * 此類代表在選擇提供商時，每個列表項目的data
 */

public interface ProviderItem extends ItemType {
    String getTsid();

    CharSequence getName();

    /**
     * 照keyword來檢查此item是否符合
     */
    boolean matches(String keyword);

}
