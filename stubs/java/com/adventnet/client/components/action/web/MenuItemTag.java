/*
 * Stand-in for the web client framework's menu item tag: puts the item's MenuItemProperties (from
 * the DataObject it is given, or the MenuItem row of the id) in the page attribute CurrentMenuItem
 * of the context it is given, then shows its body once. An item whose role the signed-in user lacks
 * is shown disabled.
 */
package com.adventnet.client.components.action.web;

import com.adventnet.client.util.web.WebClientUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MenuItemTag extends BodyTagSupport {
    private DataObject menuItem;
    private String menuItemId;

    public void setMenuItem(DataObject menuItem) {
        this.menuItem = menuItem;
    }

    public void setMenuItemId(String menuItemId) {
        this.menuItemId = menuItemId;
    }

    public int doStartTag() throws JspException {
        try {
            DataObject item = menuItem != null ? menuItem
                    : DataAccess.get("MenuItem", new Criteria(new Column("MenuItem", "MENUITEMID"), menuItemId, QueryConstants.EQUAL));
            Row row = item.getFirstRow("MenuItem");
            if (row == null) {
                return SKIP_BODY;
            }
            boolean allowed = WebClientUtil.isMenuItemAuthorized((String) row.get("MENUITEMID"), (HttpServletRequest) pageContext.getRequest());
            pageContext.setAttribute("CurrentMenuItem", new MenuItemProperties(row, allowed ? 1 : 2));
        } catch (Exception e) {
            throw new JspException(e);
        }
        return EVAL_BODY_INCLUDE;
    }

    public int doAfterBody() {
        return SKIP_BODY;
    }
}
