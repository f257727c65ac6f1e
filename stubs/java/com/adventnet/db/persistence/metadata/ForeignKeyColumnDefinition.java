/* Stand-in for the persistence framework's ForeignKeyColumnDefinition: one local/referenced column pair. */
package com.adventnet.db.persistence.metadata;

import java.io.Serializable;

public class ForeignKeyColumnDefinition implements Serializable {
    private final ColumnDefinition local;
    private final ColumnDefinition referenced;

    public ForeignKeyColumnDefinition(ColumnDefinition local, ColumnDefinition referenced) {
        this.local = local;
        this.referenced = referenced;
    }

    public ColumnDefinition getLocalColumnDefinition() {
        return local;
    }

    public ColumnDefinition getReferencedColumnDefinition() {
        return referenced;
    }
}
