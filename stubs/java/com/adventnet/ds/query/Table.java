/* Stand-in for the persistence framework's Table: a table of a query, with an optional alias. */
package com.adventnet.ds.query;

import java.io.Serializable;
import java.util.Objects;

public class Table implements Serializable, Cloneable {
    private final String tableName;
    private final String tableAlias;

    public Table(String tableName) {
        this(tableName, tableName);
    }

    public Table(String tableName, String tableAlias) {
        this.tableName = tableName;
        this.tableAlias = tableAlias == null ? tableName : tableAlias;
    }

    public String getTableName() {
        return tableName;
    }

    public String getTableAlias() {
        return tableAlias;
    }

    public boolean equals(Object o) {
        return o instanceof Table && ((Table) o).tableName.equals(tableName) && ((Table) o).tableAlias.equals(tableAlias);
    }

    public int hashCode() {
        return Objects.hash(tableName, tableAlias);
    }

    public String toString() {
        return tableName.equals(tableAlias) ? tableName : tableName + " " + tableAlias;
    }
}
