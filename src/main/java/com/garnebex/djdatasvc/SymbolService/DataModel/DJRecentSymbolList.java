/*
 * Holds a recent-symbols list that Gson reads from JSON. The top-level key "list" holds objects,
 * and each object carries a "symbol" string. loadFromStream reads the whole stream as UTF-8 text
 * and passes it to loadFromJson. loadFromJson builds a Gson set to version 1.0, so only fields
 * marked @Since 1.0 or lower are read. getSymbolIDs then flattens the parsed entries into plain
 * codes.
 */
package com.garnebex.djdatasvc.SymbolService.DataModel;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;
import com.garnebex.djcore.util.AppFileUtil;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 最近商品清單的 json 資料格式
 */
public class DJRecentSymbolList {

    private static final Logger logger = LoggerFactory.getLogger(DJRecentSymbolList.class);

    private final static double _VERSION = 1.0;

    @SerializedName("list")
    @Since(_VERSION)
    public ArrayList<SymbolID> symbolIDs = new ArrayList<>();

    /**
     * 載入json資料
     *
     * @return DJRecentSymbolList of success
     */
    public static DJRecentSymbolList loadFromStream(InputStream stream) {
        String json = "";
        try {
            json = AppFileUtil.readText(stream, Charset.forName("UTF-8"));
            return DJRecentSymbolList.loadFromJson(json);

        } catch (Exception e) {
            e.printStackTrace();
            logger.error("DJRecentSymbolList.load() exception={}", e);
        }

        return new DJRecentSymbolList();
    }

    public static DJRecentSymbolList loadFromJson(String str) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setVersion(_VERSION);
        Gson gson = gsonBuilder.create();

        DJRecentSymbolList result = null;
        try {
            result = gson.fromJson(str, DJRecentSymbolList.class);
        } catch (Exception e) {
            e.printStackTrace();
            logger.debug(e.getMessage());
        }

        // Stays null when fromJson throws; the error is only logged at debug level.
        return result;
    }

    /**
     * 取得不重複的商品代碼清單
     */
    public List<String> getSymbolIDs() {
        ArrayList<String> list = new ArrayList<>();

        // Keeps first-seen order; for example, entries A, B, A give [A, B].
        for(SymbolID symbolID : symbolIDs){
            // 略過重複的商品代碼
            if ( !list.contains(symbolID.symbol) ) {
                list.add(symbolID.symbol);
            }
        }

        return list;
    }

    public class SymbolID {
        @SerializedName("symbol")
        @Since(_VERSION)
        public String symbol;
    }

}
