/*
 * Stand-in for the persistence framework's Join: joins a referenced table (under an optional alias)
 * to a table already in the query, on column pairs or on a Criteria.
 */
package com.adventnet.ds.query;

import java.io.Serializable;
import java.util.List;

public class Join implements Serializable {
    public static final int LEFT_JOIN = 1;
    public static final int LEFT_OUTER_JOIN = 1;
    public static final int INNER_JOIN = 2;

    private final String baseTableAlias;
    private final Table referencedTable;
    private final String[] baseColumns;
    private final String[] referencedColumns;
    private final Criteria criteria;
    private final int joinType;

    public Join(String baseTable, String referencedTable, String[] baseColumns, String[] referencedColumns, int joinType) {
        this(baseTable, referencedTable, baseColumns, referencedColumns, baseTable, referencedTable, joinType);
    }

    public Join(String baseTable, String referencedTable, String[] baseColumns, String[] referencedColumns,
            String baseTableAlias, String referencedTableAlias, int joinType) {
        this.baseTableAlias = baseTableAlias;
        this.referencedTable = new Table(referencedTable, referencedTableAlias);
        this.baseColumns = baseColumns;
        this.referencedColumns = referencedColumns;
        this.criteria = null;
        this.joinType = joinType;
    }

    public Join(String baseTable, String referencedTable, Criteria criteria, int joinType) {
        this.baseTableAlias = baseTable;
        this.referencedTable = new Table(referencedTable);
        this.baseColumns = null;
        this.referencedColumns = null;
        this.criteria = criteria;
        this.joinType = joinType;
    }

    public String getBaseTableAlias() {
        return baseTableAlias;
    }

    public String[] getBaseColumns() {
        return baseColumns;
    }

    public String[] getReferencedColumns() {
        return referencedColumns;
    }

    public Table getReferencedTable() {
        return referencedTable;
    }

    /** The JOIN clause, with criteria values appended to params. */
    public String toSQL(List<Object> params) {
        String on;
        if (criteria != null) {
            on = criteria.toSQL(params);
        } else {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < baseColumns.length; i++) {
                sb.append(i == 0 ? "" : " AND ").append(new Column(baseTableAlias, baseColumns[i]).toSQL())
                  .append(" = ").append(new Column(referencedTable.getTableAlias(), referencedColumns[i]).toSQL());
            }
            on = sb.toString();
        }
        return (joinType == INNER_JOIN ? " INNER JOIN `" : " LEFT JOIN `") + referencedTable.getTableName() + "` `"
                + referencedTable.getTableAlias() + "` ON (" + on + ")";
    }

    public String toString() {
        return toSQL(new java.util.ArrayList<>());
    }
}
