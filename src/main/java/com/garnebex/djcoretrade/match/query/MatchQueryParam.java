/*
 * Query criteria for match lists, adding sort, summary filter, refresh, detail and rid settings to
 * the BaseQuery fields. The copy constructor gives the copy its own SortOption, so re-sorting one
 * instance does not touch the other. equals compares the base fields and then all five added
 * settings.
 */
package com.garnebex.djcoretrade.match.query;

import com.garnebex.djcoretrade.base.BaseQuery;
import com.garnebex.djcoretrade.holding.list.core.SortOption;
import com.garnebex.djcoretrade.holding.list.core.SummaryMode;

public class MatchQueryParam extends BaseQuery {
    public SortOption sortParam;
    public SummaryMode filterSum;
    public boolean refresh;
    public boolean queryDetail;

    public String rid;

    /**
     * Defaults are summary mode Sum, a fresh SortOption, both flags false and a null rid.
     */
    public MatchQueryParam() {
        super();
        filterSum = SummaryMode.Sum;
        sortParam = new SortOption();
        refresh = false;
        queryDetail = false;
    }

    public MatchQueryParam(MatchQueryParam p) {
        super(p);
        filterSum = p.filterSum;
        sortParam = new SortOption(p.sortParam);
        rid = p.rid;
        refresh = p.refresh;
        queryDetail = p.queryDetail;
    }

    @Override
    public boolean equals(Object obj) {
        // Base fields are compared first. Rid is compared null-safely: two null rids match, but
        // one null against a value does not.
        if (!super.equals(obj))
            return false;
        if (obj == null || !(obj instanceof MatchQueryParam))
            return false;

        MatchQueryParam that = (MatchQueryParam)obj;
        return this.filterSum == that.filterSum && this.sortParam.equals(that.sortParam) &&
                (this.rid == null ? that.rid == null : this.rid.equals(that.rid)) &&
                this.refresh == that.refresh &&
                    this.queryDetail == that.queryDetail;
    }
}
