/* Stand-in for the persistence framework's UnionQueryImpl: the UNION (ALL when asked) of two select queries. */
package com.adventnet.ds.query;

import java.io.Serializable;
import java.util.List;

public class UnionQueryImpl implements Serializable {
    private final SelectQuery first;
    private final SelectQuery second;
    private final boolean retainDuplicates;

    public UnionQueryImpl(SelectQuery first, SelectQuery second, boolean retainDuplicates) {
        this.first = first;
        this.second = second;
        this.retainDuplicates = retainDuplicates;
    }

    /** The SQL of the union, with the values appended to params. */
    public String toSQL(List<Object> params) throws QueryConstructionException {
        SelectQueryImpl a = (SelectQueryImpl) first;
        SelectQueryImpl b = (SelectQueryImpl) second;
        return "(" + a.toSQL(a.getExpandedColumns(), params) + ") UNION " + (retainDuplicates ? "ALL " : "")
                + "(" + b.toSQL(b.getExpandedColumns(), params) + ")";
    }
}
