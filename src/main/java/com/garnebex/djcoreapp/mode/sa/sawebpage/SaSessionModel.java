package com.garnebex.djcoreapp.mode.sa.sawebpage;

import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.mode.ModeWindowListener;

import java.util.List;

/**
 * SA頁面資料的對外控制Interface
 */
public interface SaSessionModel {
    //取得商品Id
    String getSymbolId();

    //設定商品Id
    void setSymbolId(String symbolId);

    //設定SAMode所需要的參數
    void setSaParams(SaWebPageParam saParam);

    //取得SA Url 網址
    String getUrl();

    //取得標題
    String getTitle();

    //取得商品資訊
    StockDetail getSymbolInfo();

    //取得交易所
    String getExchange();

    //取得JDKey
    String getJDKey();

    //取得交易所清單
    List<String> getExchs();

    //取得SA資訊
    SaJavaScriptApi getSaData();

    //清除SA暫存
    void clearSession();

    //重整SA Session
    void refreshSession();

    //取得SA參數
    SaWebPageParam getSaParams();

    //取得ModeHost
    ModeWindowListener getModeHost();
}
