/* Stand-in for the select-query notification's ViewRowAction: a result row added (1), changed (2, with its old values) or removed (3). */
package com.adventnet.ds.notification;

import java.io.Serializable;

public class ViewRowAction implements Serializable {
    public static final int ADD = 1;
    public static final int UPDATE = 2;
    public static final int DELETE = 3;

    private final int operation;
    private final ViewRow row;
    private final ViewRow oldRow;

    public ViewRowAction(int operation, ViewRow row, ViewRow oldRow) {
        this.operation = operation;
        this.row = row;
        this.oldRow = oldRow;
    }

    public int getViewOperation() {
        return operation;
    }

    /** The new values; for a delete, the removed row's. */
    public ViewRow getRow() {
        return row;
    }

    /** The values before an update; null otherwise. */
    public ViewRow getOldRow() {
        return oldRow;
    }

    public String toString() {
        return operation + ":" + oldRow + "->" + row;
    }
}
