/*
 * Stand-in for the web client framework's menu iterator tag: its body is shown once for each item
 * of the menu (table MenuItem, rows with the MENUID), with the item's row as a DataObject in the
 * page attribute MenuItemDO of the context it is given.
 */
package com.adventnet.client.components.action.web;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MenuIteratorTag extends BodyTagSupport {
    private String menuId;
    private String uniqueId;
    private Iterator<Row> items;

    public void setMenuId(String menuId) {
        this.menuId = menuId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public int doStartTag() throws JspException {
        List<Row> rows = new ArrayList<>();
        try {
            DataObject menu = DataAccess.get("MenuItem", new Criteria(new Column("MenuItem", "MENUID"), menuId, QueryConstants.EQUAL));
            for (Iterator it = menu.getRows("MenuItem"); it.hasNext();) {
                rows.add((Row) it.next());
            }
        } catch (Exception e) {
            throw new JspException(e);
        }
        items = rows.iterator();
        return nextItem() ? EVAL_BODY_INCLUDE : SKIP_BODY;
    }

    public int doAfterBody() {
        return nextItem() ? EVAL_BODY_AGAIN : SKIP_BODY;
    }

    private boolean nextItem() {
        if (!items.hasNext()) {
            return false;
        }
        DataObject item = new WritableDataObject();
        try {
            item.addRow(items.next());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        pageContext.setAttribute("MenuItemDO", item);
        return true;
    }
}
