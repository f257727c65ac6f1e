/*
 * Stand-in for the web client framework's UserPersonalizationAPI: an account's preferences (table
 * ACUserPreference) and its personalized views (the copies <view>_PERSVIEW_<account id> that
 * PersonalizationUtil stores; removing one restores the view).
 */
package com.adventnet.client.view;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;

public class UserPersonalizationAPI {
    public static String getUserPreference(String name, long accountId) throws DataAccessException {
        Criteria c = new Criteria(new Column("ACUserPreference", "ACCOUNTID"), accountId, QueryConstants.EQUAL)
                .and(new Criteria(new Column("ACUserPreference", "PREFNAME"), name, QueryConstants.EQUAL));
        return (String) DataAccess.get("ACUserPreference", c).getFirstValue("ACUserPreference", "PREFVALUE");
    }

    public static void removePersonalizedView(String viewName, long accountId) throws DataAccessException {
        DataAccess.delete(new Criteria(new Column("ViewConfiguration", "VIEWNAME"), viewName + "_PERSVIEW_" + accountId, QueryConstants.EQUAL));
    }
}
