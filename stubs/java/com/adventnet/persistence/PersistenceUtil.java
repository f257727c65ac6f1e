/* Stand-in for the persistence framework's PersistenceUtil. */
package com.adventnet.persistence;

import java.util.List;

public class PersistenceUtil {
    private PersistenceUtil() {
    }

    /** The changes (ActionInfo: add, update, delete of rows) that turn the old data object into the new one. */
    public static List diff(DataObject oldData, DataObject newData) throws DataAccessException {
        return oldData.diff(newData).getOperations();
    }
}
