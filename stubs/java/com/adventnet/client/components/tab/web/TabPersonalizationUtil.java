/*
 * Stand-in for the web client framework's tab personalization (the AddTab page): a new tab or box
 * is a new, empty grid view of the given name (its title the name with "_" shown as spaces), added
 * after the other tabs or boxes of the account's copy of the view (see PersonalizationUtil).
 */
package com.adventnet.client.components.tab.web;

import com.adventnet.client.components.util.web.PersonalizationUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TabPersonalizationUtil {
    public static void addNewViewToGrid(String viewName, long accountId, String newViewName) throws DataAccessException {
        add(viewName, accountId, newViewName, "/components/jsp/layout/Grid.jsp", "ACGridLayoutChildConfig");
    }

    public static void addNewTab(String viewName, long accountId, String newViewName, String url) throws DataAccessException {
        add(viewName, accountId, newViewName, url, "ACTabChildConfig");
    }

    private static void add(String viewName, long accountId, String newViewName, String url, String childTable) throws DataAccessException {
        if (!PersonalizationUtil.configuration(newViewName).containsTable("ViewConfiguration")) {
            DataObject view = new WritableDataObject();
            Row r = new Row("ViewConfiguration");
            r.set("VIEWNAME", newViewName);
            r.set("TITLE", newViewName.replace('_', ' '));
            r.set("URL", url);
            view.addRow(r);
            Row grid = new Row("ACGridLayoutConfig");
            grid.set("VIEWNAME", newViewName);
            view.addRow(grid);
            DataAccess.add(view);
        }
        DataObject current = PersonalizationUtil.configuration(viewName + "_PERSVIEW_" + accountId);
        if (!current.containsTable("ViewConfiguration")) {
            current = PersonalizationUtil.configuration(viewName);
        }
        List<Row> children = new ArrayList<>();
        for (Iterator it = current.getRows(childTable); it.hasNext();) {
            children.add((Row) it.next());
        }
        children.sort((a, b) -> (Integer) a.get("CHILDINDEX") - (Integer) b.get("CHILDINDEX"));
        DataObject copy = PersonalizationUtil.personalize(viewName, accountId, childTable);
        int index = 0;
        for (Row child : children) {
            Row c = PersonalizationUtil.child(childTable, copy, index++, (String) child.get("CHILDVIEWNAME"));
            if (child.get("BOXTYPE") != null) {
                c.set("BOXTYPE", child.get("BOXTYPE"));
            }
            copy.addRow(c);
        }
        copy.addRow(PersonalizationUtil.child(childTable, copy, index, newViewName));
        DataAccess.add(copy);
    }
}
