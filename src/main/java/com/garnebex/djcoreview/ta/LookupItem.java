/*
 * One lookup row: a styled label and its styled value, both null until filled.
 */
package com.garnebex.djcoreview.ta;

import com.garnebex.djcore.util.Pair2;

import app.chart.style.api.DefaultTextStyle;

/**
 * 提示框資料容器
 */
public class LookupItem {
    public Pair2<String, DefaultTextStyle> mKey = null;    // 顯示項目
    public Pair2<String, DefaultTextStyle> mValue = null;  // 顯示內容
}
