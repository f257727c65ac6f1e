/* Stand-in for the persistence framework's SortColumn: an ORDER BY column of a query. */
package com.adventnet.ds.query;

import java.io.Serializable;

public class SortColumn implements Serializable {
    private final Column column;
    private final boolean ascending;

    public SortColumn(Column column, boolean ascending) {
        this.column = column;
        this.ascending = ascending;
    }

    public SortColumn(String tableAlias, String columnName, boolean ascending) {
        this(new Column(tableAlias, columnName), ascending);
    }

    public String toString() {
        return column.toSQL() + (ascending ? " ASC" : " DESC");
    }
}
