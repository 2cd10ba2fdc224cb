package com.garnebex.djcore.event;

/**
 * 提供 name 和 code 的介面
 */
public interface NameCodeItem {
    /**
     * Implementations supply a display name and a code; nothing here requires either to be
     * non-null.
     */
    String getName();
    String getCode();
}
