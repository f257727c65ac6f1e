/*
 * Stand-in for the web client framework's PersonalizationUtil: a view shows its customization
 * controls while the session is in personalize mode (session attribute PERSONALIZE "TRUE", which the
 * pages set from the request parameter of that name). Saving a customization stores the account's
 * copy of the view, <view>_PERSVIEW_<account id> (its ViewConfiguration and layout rows), with the
 * children the customization page posts; the view model shows that copy to the account
 * (UserPersonalizationAPI.removePersonalizedView restores the view).
 */
package com.adventnet.client.components.util.web;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import javax.servlet.http.HttpServletRequest;

public class PersonalizationUtil {
    public static boolean isCustomizable(HttpServletRequest request, ViewContext viewContext) {
        return "TRUE".equals(request.getSession(true).getAttribute("PERSONALIZE"));
    }

    /** The grid's boxes become the views of selectedViewList, in their order. */
    public static void updateGridForAccount(String viewName, long accountId, HttpServletRequest request) throws DataAccessException {
        updateChildrenForAccount(viewName, accountId, request, "ACGridLayoutChildConfig");
    }

    /** The tabs become the views of selectedViewList, in their order. */
    public static void updateTabForAccount(String viewName, long accountId, HttpServletRequest request) throws DataAccessException {
        updateChildrenForAccount(viewName, accountId, request, "ACTabChildConfig");
    }

    /** The account's copy of the view gets the views of selectedViewList as its children (rows of the table), in their order. */
    private static void updateChildrenForAccount(String viewName, long accountId, HttpServletRequest request, String table) throws DataAccessException {
        DataObject copy = personalize(viewName, accountId, table);
        List<String> views = values(request, "selectedViewList");
        for (int i = 0; i < views.size(); i++) {
            copy.addRow(child(table, copy, i, views.get(i)));
        }
        DataAccess.add(copy);
    }

    /** The cells become the views of TL_VIEWNAMES at TL_ROWINDEX/TL_COLUMNINDEX with TL_ROWSPAN/TL_COLSPAN. */
    public static void updateTableLayoutForAccount(String viewName, long accountId, HttpServletRequest request) throws DataAccessException {
        DataObject copy = personalize(viewName, accountId, "ACTableLayoutChildConfig");
        List<String> views = values(request, "TL_VIEWNAMES");
        String[][] places = {values(request, "TL_ROWINDEX").toArray(new String[0]), values(request, "TL_COLUMNINDEX").toArray(new String[0]),
            values(request, "TL_ROWSPAN").toArray(new String[0]), values(request, "TL_COLSPAN").toArray(new String[0])};
        String[] columns = {"ROWINDEX", "COLUMNINDEX", "ROWSPAN", "COLSPAN"};
        for (int i = 0; i < views.size(); i++) {
            Row cell = new Row("ACTableLayoutChildConfig");
            cell.set("VIEWNAME", copy.getFirstValue("ViewConfiguration", "VIEWNAME"));
            cell.set("CHILDVIEWNAME", views.get(i));
            for (int c = 0; c < columns.length; c++) {
                if (i < places[c].length && !places[c][i].isEmpty()) {
                    cell.set(columns[c], Integer.valueOf(places[c][i]));
                }
            }
            copy.addRow(cell);
        }
        DataAccess.add(copy);
    }

    /** The account's new copy of the view's configuration (an earlier copy is dropped), without its rows of childTable. */
    public static DataObject personalize(String viewName, long accountId, String childTable) throws DataAccessException {
        String copyName = viewName + "_PERSVIEW_" + accountId;
        DataObject original = configuration(viewName);
        if (!original.containsTable("ViewConfiguration")) {
            throw new DataAccessException("no view " + viewName);
        }
        DataAccess.delete(new Criteria(new Column("ViewConfiguration", "VIEWNAME"), copyName, QueryConstants.EQUAL));
        DataObject copy = new WritableDataObject();
        for (String table : Arrays.asList("ViewConfiguration", "ACGridLayoutConfig", "ACGridLayoutChildConfig", "ACTableLayoutChildConfig", "ACTabChildConfig")) {
            if (table.equals(childTable)) {
                continue;
            }
            for (Iterator it = original.getRows(table); it.hasNext();) {
                Row row = (Row) it.next();
                Row c = new Row(table);
                for (Object col : row.getColumns()) {
                    c.set((String) col, row.get((String) col));
                }
                c.set("VIEWNAME", copyName);
                copy.addRow(c);
            }
        }
        return copy;
    }

    public static Row child(String table, DataObject copy, int index, String childView) throws DataAccessException {
        Row r = new Row(table);
        r.set("VIEWNAME", copy.getFirstValue("ViewConfiguration", "VIEWNAME"));
        r.set("CHILDINDEX", index);
        r.set("CHILDVIEWNAME", childView);
        return r;
    }

    /** The values of a parameter, each possibly a comma-separated list. */
    static List<String> values(HttpServletRequest request, String name) {
        List<String> list = new ArrayList<>();
        String[] given = request.getParameterValues(name);
        for (String v : given == null ? new String[0] : given) {
            for (String part : v.split(",")) {
                if (!part.trim().isEmpty()) {
                    list.add(part.trim());
                }
            }
        }
        return list;
    }

    /** The stored configuration of a view (its ViewConfiguration and layout rows). */
    public static DataObject configuration(String viewName) throws DataAccessException {
        return DataAccess.get(Arrays.asList("ViewConfiguration", "ACGridLayoutConfig", "ACGridLayoutChildConfig", "ACTableLayoutChildConfig",
                "ACTabChildConfig"), new Criteria(new Column("ViewConfiguration", "VIEWNAME"), viewName, QueryConstants.EQUAL));
    }
}
