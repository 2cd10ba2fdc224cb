package com.garnebex.djcore.event;

/**
 * 自訂消費者介面
 *
 * @param <T> 泛型類型，代表消費的物件類型
 */
public interface ThrowingConsumer<T> {
    /**
     * 接收物件並進行處理
     *
     * @param input 輸入物件
     * @throws Exception 指示在處理過程中發生例外狀況
     */
    void accept(T input) throws Exception;
}
