/*
 * Pairs a display string with the value it stands for. The no-argument constructor leaves both
 * null, and toString prints both fields.
 */
package com.garnebex.djmodetrade2.view.model;

public class ViewStateItem {

    public String dispValue;
    public Object value;

    public ViewStateItem() {}

    public ViewStateItem(String dispValue, Object value) {
        this.dispValue = dispValue;
        this.value = value;
    }

    @Override
    public String toString() {
        return "OrderViewStateItem: {" +
            "dispValue=" + dispValue +
            ", value=" + value +
            "}";
    }
}
