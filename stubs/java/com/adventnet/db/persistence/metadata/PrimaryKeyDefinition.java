/* Stand-in for the persistence framework's PrimaryKeyDefinition: the primary-key columns of a table. */
package com.adventnet.db.persistence.metadata;

import java.io.Serializable;
import java.util.List;

public class PrimaryKeyDefinition implements Serializable {
    private final List<String> columns;

    public PrimaryKeyDefinition(List<String> columns) {
        this.columns = columns;
    }

    /** The names of the primary-key columns, in order. */
    public List<String> getColumnList() {
        return columns;
    }
}
