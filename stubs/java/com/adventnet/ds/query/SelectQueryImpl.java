/*
 * Stand-in for the persistence framework's SelectQueryImpl: holds the query and writes its
 * parameterised SQL (MariaDB); select columns "*" expand to the table's defined columns.
 */
package com.adventnet.ds.query;

import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import java.util.ArrayList;
import java.util.List;

public class SelectQueryImpl implements SelectQuery {
    private final Table baseTable;
    private ArrayList<Column> selectColumns = new ArrayList<>();
    private ArrayList<Join> joins = new ArrayList<>();
    private ArrayList<SortColumn> sortColumns = new ArrayList<>();
    private Criteria criteria;
    private GroupByClause groupBy;
    private boolean lock;

    public SelectQueryImpl(Table baseTable) {
        this.baseTable = baseTable;
    }

    public void addSelectColumn(Column column) {
        selectColumns.add(column);
    }

    public void addSelectColumns(List columns) {
        selectColumns.addAll(columns);
    }

    public List getSelectColumns() {
        return selectColumns;
    }

    public void addJoin(Join join) {
        joins.add(join);
    }

    public List getJoins() {
        return joins;
    }

    public List getTableList() {
        List<Table> tables = new ArrayList<>();
        tables.add(baseTable);
        for (Join j : joins) {
            tables.add(j.getReferencedTable());
        }
        return tables;
    }

    public void setCriteria(Criteria criteria) {
        this.criteria = criteria;
    }

    public Criteria getCriteria() {
        return criteria;
    }

    public void addSortColumn(SortColumn sortColumn) {
        sortColumns.add(sortColumn);
    }

    public List getSortColumns() {
        return sortColumns;
    }

    public void setGroupByClause(GroupByClause groupBy) {
        this.groupBy = groupBy;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    /** The table a name or alias of this query stands for. */
    public Table getTable(String alias) {
        for (Object t : getTableList()) {
            if (((Table) t).getTableAlias().equals(alias) || alias == null) {
                return (Table) t;
            }
        }
        return null;
    }

    /** The select columns with each "*" replaced by the table's columns. */
    public List<Column> getExpandedColumns() throws QueryConstructionException {
        List<Column> cols = new ArrayList<>();
        for (Column c : selectColumns) {
            if (!c.getColumnName().equals("*")) {
                cols.add(c);
                continue;
            }
            if (c.getTableAlias() == null) {
                for (Object t : getTableList()) {
                    cols.addAll(new SelectQueryImpl((Table) t) {{ addSelectColumn(new Column(((Table) t).getTableAlias(), "*")); }}.getExpandedColumns());
                }
                continue;
            }
            Table t = getTable(c.getTableAlias());
            TableDefinition td;
            try {
                td = MetaDataUtil.getTableDefinitionByName(t == null ? c.getTableAlias() : t.getTableName());
            } catch (MetaDataException e) {
                throw new QueryConstructionException(e.getMessage(), e);
            }
            for (String name : td.getColumnNames()) {
                cols.add(new Column(t.getTableAlias(), name));
            }
        }
        return cols;
    }

    /** The SQL of this query for the given columns, with the values appended to params. */
    public String toSQL(List<Column> columns, List<Object> params) {
        StringBuilder sb = new StringBuilder("SELECT ");
        for (int i = 0; i < columns.size(); i++) {
            Column c = columns.get(i);
            sb.append(i == 0 ? "" : ", ").append(c.toSQL());
            if (c.getFunction() != null || !c.getColumnAlias().equals(c.getColumnName())) {
                sb.append(" AS `").append(c.getColumnAlias()).append('`');
            }
        }
        sb.append(" FROM `").append(baseTable.getTableName()).append("` `").append(baseTable.getTableAlias()).append('`');
        for (Join j : joins) {
            sb.append(j.toSQL(params));
        }
        if (criteria != null) {
            sb.append(" WHERE ").append(criteria.toSQL(params));
        }
        if (groupBy != null) {
            sb.append(" GROUP BY ");
            for (int i = 0; i < groupBy.getGroupByColumns().size(); i++) {
                sb.append(i == 0 ? "" : ", ").append(groupBy.getGroupByColumns().get(i).toSQL());
            }
        }
        for (int i = 0; i < sortColumns.size(); i++) {
            sb.append(i == 0 ? " ORDER BY " : ", ").append(sortColumns.get(i));
        }
        return lock ? sb.append(" FOR UPDATE").toString() : sb.toString();
    }

    @SuppressWarnings("unchecked")
    public Object clone() {
        try {
            SelectQueryImpl q = (SelectQueryImpl) super.clone();
            q.selectColumns = (ArrayList<Column>) selectColumns.clone();
            q.joins = (ArrayList<Join>) joins.clone();
            q.sortColumns = (ArrayList<SortColumn>) sortColumns.clone();
            return q;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public String toString() {
        try {
            List<Object> params = new ArrayList<>();
            return toSQL(getExpandedColumns(), params) + " " + params;
        } catch (QueryConstructionException e) {
            return e.getMessage();
        }
    }
}
