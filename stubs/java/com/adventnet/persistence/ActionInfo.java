/* Stand-in for the persistence framework's ActionInfo: one change recorded in a DataObject (1 insert, 2 update, 3 delete). */
package com.adventnet.persistence;

import java.io.Serializable;

public class ActionInfo implements Serializable {
    public static final int INSERT = 1;
    public static final int UPDATE = 2;
    public static final int DELETE = 3;

    private final int operation;
    private final Row value;
    private final Object cause;

    public ActionInfo(int operation, Row value, Object cause) {
        this.operation = operation;
        this.value = value;
        this.cause = cause;
    }

    public int getOperation() {
        return operation;
    }

    public Row getValue() {
        return value;
    }

    public Object getCause() {
        return cause;
    }

    public String toString() {
        return (operation == INSERT ? "insert " : operation == UPDATE ? "update " : "delete ") + value;
    }
}
