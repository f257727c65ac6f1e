/* Stand-in for the persistence framework's GroupByClause: the GROUP BY columns of a query. */
package com.adventnet.ds.query;

import java.io.Serializable;
import java.util.List;

public class GroupByClause implements Serializable {
    private final List<Column> columns;

    public GroupByClause(List<Column> columns) {
        this.columns = columns;
    }

    public List<Column> getGroupByColumns() {
        return columns;
    }
}
