/* Stand-in for the persistence framework's DataSet: the rows of a query read from a JDBC result set (1-based). A COUNT column reads as an Integer. */
package com.adventnet.ds.query;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class DataSet {
    private final Statement statement;
    private final ResultSet resultSet;
    private java.util.Set<String> counts = java.util.Collections.emptySet();

    public DataSet(Statement statement, ResultSet resultSet) {
        this.statement = statement;
        this.resultSet = resultSet;
    }

    public DataSet(Statement statement, ResultSet resultSet, java.util.Set<String> countLabels) {
        this(statement, resultSet);
        this.counts = countLabels;
    }

    private Object value(String label, Object v) {
        return v instanceof Number && counts.contains(label) ? Integer.valueOf(((Number) v).intValue()) : v;
    }

    public boolean next() throws SQLException {
        return resultSet.next();
    }

    /** The number of the current row, from 1. */
    public int getRow() throws SQLException {
        return resultSet.getRow();
    }

    public int getColumnCount() throws SQLException {
        return resultSet.getMetaData().getColumnCount();
    }

    public String getColumnName(int index) throws SQLException {
        return resultSet.getMetaData().getColumnLabel(index);
    }

    public Object getValue(int index) throws SQLException {
        return value(resultSet.getMetaData().getColumnLabel(index), resultSet.getObject(index));
    }

    public Object getValue(String columnName) throws SQLException {
        return value(columnName, resultSet.getObject(columnName));
    }

    public int getInt(int index) throws SQLException {
        return resultSet.getInt(index);
    }

    public Statement getStatement() {
        return statement;
    }

    public ResultSet getResultSet() {
        return resultSet;
    }

    public void close() throws SQLException {
        statement.close();
    }
}
