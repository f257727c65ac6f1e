/* Stand-in for the persistence framework's OperationInfo: the payload published on topic/DataModelTopic after a write. */
package com.adventnet.persistence;

import java.io.Serializable;

public class OperationInfo implements Serializable {
    private final DataObject dataObject;

    public OperationInfo(DataObject dataObject) {
        this.dataObject = dataObject;
    }

    /** The written rows, with the changes as its operations. */
    public DataObject getDataObject() {
        return dataObject;
    }

    public String toString() {
        return "OperationInfo " + dataObject.getOperations();
    }
}
