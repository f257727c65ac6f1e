/* Stand-in for the persistence framework's DataObject: rows of several tables, held in memory, with the changes made to them. */
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;
import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

public interface DataObject extends Serializable, Cloneable {
    boolean containsTable(String tableName);

    boolean isEmpty();

    List getTableNames();

    Row getRow(String tableName) throws DataAccessException;

    Row getRow(String tableName, Criteria criteria) throws DataAccessException;

    Row getFirstRow(String tableName) throws DataAccessException;

    Row getFirstRow(String tableName, Row key) throws DataAccessException;
    Row getFirstRow(String tableName, Row key, com.adventnet.ds.query.Join join) throws DataAccessException;
    void addJoin(com.adventnet.ds.query.Join join);

    Object getFirstValue(String tableName, String columnName) throws DataAccessException;

    Iterator get(String tableName, String columnName) throws DataAccessException;

    Iterator getRows(String tableName) throws DataAccessException;

    Iterator getRows(String tableName, Row key) throws DataAccessException;

    Iterator getRows(String tableName, Criteria criteria) throws DataAccessException;

    Row findRow(Row row) throws DataAccessException;

    DataObject getDataObject(List tableNames, Row row) throws DataAccessException;

    void addRow(Row row) throws DataAccessException;

    void updateRow(Row row) throws DataAccessException;

    void deleteRow(Row row) throws DataAccessException;

    void deleteRows(String tableName, Criteria criteria) throws DataAccessException;

    void set(String tableName, String columnName, Object value) throws DataAccessException;

    void merge(DataObject other) throws DataAccessException;

    List getOperations();

    DataObject diff(DataObject other) throws DataAccessException;

    Object clone();
}
