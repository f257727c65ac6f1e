/*
 * Stand-in for the web client framework's MenuVariablesGenerator: a script that gives the client the
 * items of a menu (table MenuItem) the signed-in user may use, as the variable <menuId>_items
 * (item id, display name, script function).
 */
package com.adventnet.client.action.web;

import com.adventnet.client.util.web.WebClientUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import java.util.Iterator;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

public class MenuVariablesGenerator {
    public static String generateMenuVariableScript(String menuId, PageContext pageContext) throws DataAccessException {
        HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
        StringBuilder script = new StringBuilder("<script>var " + menuId + "_items = [");
        Iterator it = DataAccess.get("MenuItem", new Criteria(new Column("MenuItem", "MENUID"), menuId, QueryConstants.EQUAL))
                .getRows("MenuItem");
        String sep = "";
        while (it.hasNext()) {
            Row item = (Row) it.next();
            String id = (String) item.get("MENUITEMID");
            if (WebClientUtil.isMenuItemAuthorized(id, request)) {
                script.append(sep).append("['").append(js(id)).append("','").append(js((String) item.get("DISPLAYNAME")))
                        .append("','").append(js((String) item.get("JSMETHOD"))).append("']");
                sep = ",";
            }
        }
        return script.append("];</script>").toString();
    }

    private static String js(String s) {
        return s == null ? "" : s.replace("\\", "\\\\").replace("'", "\\'").replace("<", "\\x3c");
    }
}
