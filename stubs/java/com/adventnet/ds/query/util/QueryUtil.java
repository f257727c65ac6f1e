/*
 * Stand-in for the persistence framework's QueryUtil: a stored select query by its id. Queries are
 * stored as rows of SelectTable (QUERYID, TABLENAME): all columns of that table.
 */
package com.adventnet.ds.query.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;

public class QueryUtil {
    public static SelectQuery getSelectQuery(long queryId) throws DataAccessException {
        String table = (String) DataAccess.get("SelectTable", new Criteria(new Column("SelectTable", "QUERYID"), queryId, 0))
                .getFirstValue("SelectTable", "TABLENAME");
        if (table == null) {
            throw new DataAccessException("no stored query " + queryId);
        }
        SelectQuery query = new SelectQueryImpl(new Table(table));
        query.addSelectColumn(new Column(table, "*"));
        return query;
    }
}
