/*
 * Contract for the model behind a quote list: symbol ids, load state with reload and refresh, rows
 * as string pairs, edit and delete permission per QuoteFilter, the sort field, order and type,
 * subtitle visibility and per-position fields. Only the interface is declared here, so all
 * behavior belongs to implementations.
 */
package com.garnebex.djcoreview.view.quote.column;

import com.garnebex.djcore.data.model.DataCategory;
import com.garnebex.djcore.data.model.FieldValue;
import com.garnebex.djcore.data.model.QuoteFilter;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.util.Pair2;

import java.util.List;

/**
 * 負責Loading List 的 Model Data Access
 */
public interface QuoteDataAccess {

    /**
     * @return 此次報價代碼
     */
    List<String> getSymbolIds();

    /** 是否已載入 */
    boolean isLoaded();

    /**
     * 載入代碼列表或等待狀態
     */
    void reload();

    /** 重新整理 */
    void refresh();

    /**
     * 取列報價 Row
     */
    List<Pair2<String, String>> getRows();

    /**
     * Same row form as getRows, but taken for the given category and region.
     */
    List<Pair2<String, String>> getRowsFor(DataCategory config, String region);

    DataCategory getConfig();

    /**
     * 是否可設定群組
     */
    boolean canEdit(QuoteFilter qf);

    /**
     * 是否可刪除商品
     */
    boolean canDelete(QuoteFilter qf);

    /** 清除內部資料，釋放記憶體 */
    void clear();

    /**
     * @return 取出目前的排序欄位
     */
    FieldValue getSortField();
    /**
     * Sort key that goes with getSortField and getSortType.
     */
    SymbolKey getSortOrder();
    /**
     * @return 排序方式
     */
    int getSortType();

    /** 設定是否顯示子標題 */
    void setShowSubtitle(boolean enableSubtitle);
    boolean isShowingSubtitle();

    void addItem(String tempHashcode, String symbolId, int optInt, FieldValue optField);

    /** 設定指定位置的欄位 */
    void setField(int index, FieldValue field);
}
