package com.garnebex.djcoretrade.schema;

import com.garnebex.djcore.base.BasePresenter;

public interface SortOptions extends BasePresenter.View2 {
    enum SortDirection {
        Asc, Desc, Normal;
    }

    /**
     * Sort request for one column, identified by both field id and field name.
     */
    class SortItem {
        public int fid;
        public String fieldName;
        public SortDirection direction;

        // whether the selected row is moved to the top after sorting
        public boolean moveToTopAfterSort = true;
    }
}
