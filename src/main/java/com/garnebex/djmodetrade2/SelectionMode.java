package com.garnebex.djmodetrade2;

public enum SelectionMode {
    //單一選擇
    SINGLE,
    //複選, 類似checkbox的方式
    MULTI
}
