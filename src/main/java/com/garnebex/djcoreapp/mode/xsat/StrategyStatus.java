/*
 * Maps the string state codes carried by list items to named statuses. fromCode searches linearly
 * and returns ERROR for any code it does not know.
 */
package com.garnebex.djcoreapp.mode.xsat;

public enum StrategyStatus {
    /** 0 停止*/
    STOPPED("0"),
    /** 1 啟動中*/
    STARTING("1"),
    /** 2 執行中*/
    PROCESSING("2"),
    /** 3 啟動失敗*/
    START_FAIL("3"),
    /** 4 停止中*/
    STOPPING("4"),
    /** 5 錯誤*/
    ERROR("5");

    private String mStatus;

    StrategyStatus(String status) {
        mStatus = status;
    }

    public String getStatus() {
        return mStatus;
    }

    /**
     * equals is called on the constant's code, so a null or unknown input such as "7" gives ERROR.
     */
    public static StrategyStatus fromCode(String status) {
        for (StrategyStatus type : values()) {
            if (type.getStatus().equals(status)) {
                return type;
            }
        }
        return ERROR;
    }
}
