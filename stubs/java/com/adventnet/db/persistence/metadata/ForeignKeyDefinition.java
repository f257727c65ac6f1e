/* Stand-in for the persistence framework's ForeignKeyDefinition: a table's reference to its master table. */
package com.adventnet.db.persistence.metadata;

import java.io.Serializable;
import java.util.List;

public class ForeignKeyDefinition implements Serializable {
    private final String name;
    private final String slaveTableName;
    private final String masterTableName;
    private final List<ForeignKeyColumnDefinition> columns;
    final boolean cascade;

    public ForeignKeyDefinition(String name, String slaveTableName, String masterTableName,
            List<ForeignKeyColumnDefinition> columns, boolean cascade) {
        this.name = name;
        this.slaveTableName = slaveTableName;
        this.masterTableName = masterTableName;
        this.columns = columns;
        this.cascade = cascade;
    }

    public String getName() {
        return name;
    }

    public String getSlaveTableName() {
        return slaveTableName;
    }

    public String getMasterTableName() {
        return masterTableName;
    }

    public List<ForeignKeyColumnDefinition> getForeignKeyColumns() {
        return columns;
    }

    public boolean isCascade() {
        return cascade;
    }
}
