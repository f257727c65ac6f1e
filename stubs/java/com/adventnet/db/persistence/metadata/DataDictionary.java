/* Stand-in for the persistence framework's DataDictionary: a named set of table definitions (a module's schema). */
package com.adventnet.db.persistence.metadata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DataDictionary implements Serializable {
    private final String name;
    private final List<TableDefinition> tables = new ArrayList<>();

    public DataDictionary(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The tables in file order; a referenced table comes before the tables that refer to it. */
    public List<TableDefinition> getTableDefinitions() {
        return tables;
    }

    public TableDefinition getTableDefinitionByName(String tableName) {
        for (TableDefinition t : tables) {
            if (t.getTableName().equalsIgnoreCase(tableName)) {
                return t;
            }
        }
        return null;
    }
}
