/* Stand-in for the select-query notification session bean (JNDI "selectquerynotification", "syncselectquerynotification"). */
package com.adventnet.ds.notification;

import com.adventnet.ds.query.SelectQuery;

public interface SelectQueryNotification {
    void registerForNotification(String selectQueryID, SelectQuery query, String listenerID) throws NotificationServiceException;

    void unRegister(String listenerID);

    void unRegister(String selectQueryID, String listenerID);

    SelectQuery getSelectQuery(String selectQueryID, String listenerID);
}
