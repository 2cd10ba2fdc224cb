/*
 * Groups view state items: a default item, a map from key to item, a reset-to-default flag and
 * extra parameters, all public and mutable.
 */
package com.garnebex.djmodetrade2.view.model;

import java.util.Map;
import java.util.Vector;

public class ViewStateItemGroup {
    public ViewStateItem defaultViewItem;
    public Map<Object, ViewStateItem> viewItemMap;
    public boolean resetToDefault = false;
    public Vector<Object> params;

    @Override
    public String toString() {
        // Calls viewItemMap.size(), so the map must be set before the group is printed.
        return "OrderViewStateItemGroup: {" +
            "defaultViewItem=" + defaultViewItem +
            ", viewItemMap.size=" + viewItemMap.size() +
            ", resetToDefault=" + resetToDefault +
            ", params=" + params +
            "}";
    }
}
