/*
 * A mutable pair of display text and an optional IntegerProvider state. TickRow sets both by field
 * position and casts the state to PriceTrend or VolumeTrend.
 */
package com.garnebex.djcoretrade.h.model;

import com.garnebex.djcore.theme.IntegerProvider;

public class ValueCell {
    private String m_sValue;
    private IntegerProvider m_state; // 欄位狀態
    public ValueCell(String value, IntegerProvider state) {
            this.m_sValue = value;
            this.m_state = state;
    }
    public String getValue(){
            return m_sValue;
    }
    public IntegerProvider getState(){
            return m_state;
    }
    public void setValue(String value){
            m_sValue = value;
    }
    public void setState(IntegerProvider f){
            this.m_state = f;
    }
    @Override
    public String toString(){
            // Returns the raw value, which may be null.
            return m_sValue;
    }
}
