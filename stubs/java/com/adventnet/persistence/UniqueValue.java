/*
 * Part of the persistence stand-in: stands for a value the database will generate
 * (AUTO_INCREMENT) in a row not yet added; DataAccess replaces it everywhere in the DataObject
 * once the row is inserted, so rows copied from it get the generated id too.
 */
package com.adventnet.persistence;

import java.io.Serializable;
import java.util.UUID;

final class UniqueValue implements Serializable {
    private final String id = UUID.randomUUID().toString();
    private final String column;

    UniqueValue(String column) {
        this.column = column;
    }

    public boolean equals(Object o) {
        return o instanceof UniqueValue && ((UniqueValue) o).id.equals(id);
    }

    public int hashCode() {
        return id.hashCode();
    }

    /** A new placeholder for the same column (a copied row's own generated value). */
    UniqueValue fresh() {
        return new UniqueValue(column);
    }

    public String toString() {
        return "<generated " + column + ">";
    }
}
