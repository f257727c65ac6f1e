/*
 * Stand-in for the web client framework's WebClientUtil: a menu item (table MenuItem) is open to a
 * signed-in user who has the item's role, or to every signed-in user when it names none.
 */
package com.adventnet.client.util.web;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import javax.servlet.http.HttpServletRequest;

public class WebClientUtil {
    public static boolean isMenuItemAuthorized(String menuItemId, HttpServletRequest request) throws DataAccessException {
        Row item = DataAccess.get("MenuItem", new Criteria(new Column("MenuItem", "MENUITEMID"), menuItemId, QueryConstants.EQUAL))
                .getFirstRow("MenuItem");
        if (item == null || request.getUserPrincipal() == null) {
            return false;
        }
        String role = (String) item.get("ROLENAME");
        return role == null || request.isUserInRole(role);
    }
}
