/* Stand-in for the select-query notification's ViewNotificationInfo: the changes of one registered query's result. */
package com.adventnet.ds.notification;

import java.io.Serializable;
import java.util.List;

public class ViewNotificationInfo implements Serializable {
    private final String selectQueryID;
    private final List viewRowActions;

    public ViewNotificationInfo(String selectQueryID, List viewRowActions) {
        this.selectQueryID = selectQueryID;
        this.viewRowActions = viewRowActions;
    }

    public String getSelectQueryID() {
        return selectQueryID;
    }

    public List getViewRowActions() {
        return viewRowActions;
    }

    public String toString() {
        return selectQueryID + viewRowActions;
    }
}
