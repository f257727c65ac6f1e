/*
 * Stand-in for the persistence framework's RelationalAPI: JDBC connections of the data source
 * (the current transaction's connection when one is active) and queries that return a DataSet.
 */
package com.adventnet.db.api;

import com.adventnet.db.adapter.DBAdapter;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.UnionQueryImpl;
import com.adventnet.persistence.DataAccess;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import javax.sql.DataSource;

public class RelationalAPI {
    private static RelationalAPI instance;
    private final DBAdapter dbAdapter;
    private final DataSource dataSource;

    /** Becomes the instance getInstance returns. */
    public RelationalAPI(DBAdapter dbAdapter, DataSource dataSource) {
        this.dbAdapter = dbAdapter;
        this.dataSource = dataSource;
        instance = this;
    }

    public static RelationalAPI getInstance() {
        return instance;
    }

    public DBAdapter getDBAdapter() {
        return dbAdapter;
    }

    /** A connection for the current transaction (closing it leaves the transaction's open), else an autocommit one. */
    public Connection getConnection() throws SQLException {
        return DataAccess.getConnection(dataSource);
    }

    public String getSelectSQL(SelectQuery query) throws QueryConstructionException {
        SelectQueryImpl q = (SelectQueryImpl) query;
        return q.toSQL(q.getExpandedColumns(), new ArrayList<>());
    }

    public DataSet executeQuery(SelectQuery query, Connection connection) throws QueryConstructionException, SQLException {
        SelectQueryImpl q = (SelectQueryImpl) query;
        List<Object> params = new ArrayList<>();
        DataSet rows = execute(q.toSQL(q.getExpandedColumns(), params), params, connection);
        java.util.Set<String> counts = new java.util.HashSet<>();
        for (com.adventnet.ds.query.Column c : q.getExpandedColumns()) {
            if ("COUNT".equals(c.getFunction())) {
                counts.add(c.getColumnAlias());
            }
        }
        return counts.isEmpty() ? rows : new DataSet(rows.getStatement(), rows.getResultSet(), counts);
    }

    public DataSet executeQuery(UnionQueryImpl query, Connection connection) throws QueryConstructionException, SQLException {
        List<Object> params = new ArrayList<>();
        return execute(query.toSQL(params), params, connection);
    }

    private static DataSet execute(String sql, List<Object> params, Connection connection) throws SQLException {
        PreparedStatement ps = connection.prepareStatement(sql);
        for (int i = 0; i < params.size(); i++) {
            ps.setObject(i + 1, params.get(i));
        }
        return new DataSet(ps, ps.executeQuery());
    }
}
