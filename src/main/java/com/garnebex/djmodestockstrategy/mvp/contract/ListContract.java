package com.garnebex.djmodestockstrategy.mvp.contract;

import com.garnebex.djmodestockstrategy.model.filter.FilterResultResponse;
import com.garnebex.djmodestockstrategy.model.filter.FilterSymbolResult;
import com.garnebex.djmodestockstrategy.mvp.ActionView;

import java.util.List;

/**
 * 選股結果清單綱頁
 */
public class ListContract {

    /**
     * 選股結果清單頁面
     */
    public interface ListView2 extends ActionView{

        /**
         * 顯示選股結果清單
         *
         * @param result 選股結果清單清單
         */
        void showList(List<FilterSymbolResult> result);

        /**
         * 顯示選股結果細項
         *
         * @param result 選股結果細項清單
         */
        void showDetail(FilterResultResponse result);
    }

    /**
     * 清單細項選取 callback
     */
    public interface ListItemCallback extends Callbacks.ItemCallback, ListView2 {}

    /**
     * 完成清單動作
     */
    public interface ListCompletion extends Callbacks.ActionCallback {}
}
