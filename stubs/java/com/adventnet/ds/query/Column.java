/*
 * Stand-in for the persistence framework's Column: a column of a query, named by its table (or
 * table alias) and column name ("*" for all columns), optionally under an aggregate function.
 */
package com.adventnet.ds.query;

import java.io.Serializable;
import java.util.Objects;

public class Column implements Serializable, Cloneable {
    private String tableAlias;
    private final String columnName;
    private String columnAlias;
    private String function;

    public Column(String tableAlias, String columnName) {
        this(tableAlias, columnName, null);
    }

    public Column(String tableAlias, String columnName, String columnAlias) {
        this.tableAlias = tableAlias;
        this.columnName = columnName;
        this.columnAlias = columnAlias;
    }

    public String getTableAlias() {
        return tableAlias;
    }

    public void setTableAlias(String tableAlias) {
        this.tableAlias = tableAlias;
    }

    public String getColumnName() {
        return columnName;
    }

    public String getColumnAlias() {
        return columnAlias != null ? columnAlias : function == null ? columnName : function + "_" + columnName;
    }

    public void setColumnAlias(String columnAlias) {
        this.columnAlias = columnAlias;
    }

    private String aggregatedTable;

    public String getFunction() {
        return function;
    }

    /** COUNT of this column. */
    public Column count() {
        return aggregate("COUNT");
    }

    /** MAX of this column. */
    public Column maximum() {
        return aggregate("MAX");
    }

    private Column aggregate(String fn) {
        Column c = new Column(tableAlias, columnName, columnAlias);
        c.function = fn;
        c.aggregatedTable = tableAlias;
        return c;
    }

    /** The SQL for this column: `T`.`C`, `T`.*, or FN(`T`.`C`). */
    public String toSQL() {
        String name = columnName.equals("*") ? "*" : "`" + columnName + "`";
        // an aggregate counts the column of the table it was made from; a table alias set on it later only names it
        String table = function != null && aggregatedTable != null ? aggregatedTable : tableAlias;
        String col = table == null ? name : "`" + table + "`." + name;
        return function == null ? col : function + "(" + col + ")";
    }

    public boolean equals(Object o) {
        if (!(o instanceof Column)) {
            return false;
        }
        Column c = (Column) o;
        return Objects.equals(tableAlias, c.tableAlias) && columnName.equals(c.columnName)
                && Objects.equals(columnAlias, c.columnAlias) && Objects.equals(function, c.function);
    }

    public int hashCode() {
        return Objects.hash(tableAlias, columnName, function);
    }

    public String toString() {
        return toSQL();
    }
}
