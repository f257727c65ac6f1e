/* Stand-in for the persistence framework's TableDefinition: a table of the schema. */
package com.adventnet.db.persistence.metadata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TableDefinition implements Serializable {
    private final String tableName;
    private final List<ColumnDefinition> columns = new ArrayList<>();
    private final List<ForeignKeyDefinition> foreignKeys = new ArrayList<>();
    private final List<List<String>> uniqueKeys = new ArrayList<>();
    private PrimaryKeyDefinition primaryKey = new PrimaryKeyDefinition(new ArrayList<>());

    public TableDefinition(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }

    public List<ColumnDefinition> getColumnList() {
        return columns;
    }

    public List<String> getColumnNames() {
        List<String> names = new ArrayList<>();
        for (ColumnDefinition c : columns) {
            names.add(c.getColumnName());
        }
        return names;
    }

    public ColumnDefinition getColumnDefinitionByName(String name) {
        int i = getColumnIndex(name, false);
        return i < 1 ? null : columns.get(i - 1);
    }

    /** The 1-based position of the column, or -1; caseSensitive false matches ignoring case. */
    public int getColumnIndex(String name, boolean caseSensitive) {
        for (int i = 0; i < columns.size(); i++) {
            String n = columns.get(i).getColumnName();
            if (caseSensitive ? n.equals(name) : n.equalsIgnoreCase(name)) {
                return i + 1;
            }
        }
        return -1;
    }

    public PrimaryKeyDefinition getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(PrimaryKeyDefinition primaryKey) {
        this.primaryKey = primaryKey;
    }

    public List<ForeignKeyDefinition> getForeignKeyList() {
        return foreignKeys;
    }

    public List<List<String>> getUniqueKeys() {
        return uniqueKeys;
    }

    public String toString() {
        return "TableDefinition " + tableName + getColumnNames();
    }
}
