/*
 * Enumerates realtime response codes; each constant carries a short string code that getName
 * returns.
 */
package com.garnebex.djdatasvc.SymbolService.cache;

import com.garnebex.djcore.util.NamedMap;
import com.garnebex.djcore.version.NamedItem;

/**
 * RealTime 錯誤代碼大全
 */
public enum ResponseCode implements NamedItem {

    DupUser("X007"),
    NoTick("T003"),
    PvhHuge("P001"),
    NoNews("N002"),
    PollERR_Param("H001"),	// 呼叫 Poll() 時參數不對
    PollERR_Key("H002"),	// 呼叫 Poll() 時使用不存在的 key 值
    PollERR_Internal("H003"),
    PollERR_CtxClose("H004"),
    PollERR_ReqPkt("H005"),
    PollERR_EmptyKey("H006"),
    PollERR_EmptyCtx("H007"),
    PollERR_NullRTSvc("H009");

    /**
     * Built once from every constant; fromValue hands the lookup of a code string to this map.
     */
    static NamedMap<ResponseCode> BY_VALUE_MAP = new NamedMap<>(ResponseCode.values());
    private String value = "";

    ResponseCode(String val) {
        value = val;
    }

    @Override
    public String getName() {
        return value;
    }

    public static ResponseCode fromValue(String name) {
        return BY_VALUE_MAP.get(name);
    }

}
