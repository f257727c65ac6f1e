/* Stand-in for the persistence framework's SelectQuery: a query over a table and its joins. */
package com.adventnet.ds.query;

import java.util.List;

public interface SelectQuery extends Cloneable, java.io.Serializable {
    void addSelectColumn(Column column);

    void addSelectColumns(List columns);

    List getSelectColumns();

    void addJoin(Join join);

    List getJoins();

    List getTableList();

    void setCriteria(Criteria criteria);

    Criteria getCriteria();

    void addSortColumn(SortColumn sortColumn);

    List getSortColumns();

    void setGroupByClause(GroupByClause groupBy);

    void setLock(boolean lock);

    Object clone();
}
