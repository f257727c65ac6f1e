/*
 * Stand-in for the web client framework's WebClientUtil: a menu item (table MenuItem) is open to a
 * signed-in user who has the item's role, or to every signed-in user when it names none. The account
 * is the signed-in user's (AuthUtil, set for the request by the sign-in filter).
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

    public static long getAccountId() {
        return com.adventnet.authentication.util.AuthUtil.getUserCredential().getUserId();
    }

    /** The text with the characters that would end an HTML attribute or a JavaScript string escaped. */
    public static String getEscapedString(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }
}
