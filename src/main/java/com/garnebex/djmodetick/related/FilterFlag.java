package com.garnebex.djmodetick.related;

/**
 * 條件規格狀態
 *
 */
public enum FilterFlag {
    /**
     * 不在意
     */
    NOT_CARE,
    /**
     * 符合
     */
    YES,
    /**
     * 不符合
     */
    NO
}
