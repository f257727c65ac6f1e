/*
 * Stand-in for the web client framework's custom-view step of the view controller, for a view whose
 * page is CVCreationForm.jsp (/<form view>.cc?CVC_PARENT_VIEWNAME=<table view> creates a custom view
 * of that table view, &CVC_CURRENT_VIEWNAME=<custom view> edits one). GET sets the attributes the
 * form reads: the view's columns (VIEW_COLUMNS, VIEW_COLUMNS_VISIBILITY, CRITERIA_*; a criteria
 * field's value is TABLENAME.COLUMNNAME) and the stored criterion (CUSTOM_VIEW_DETAILS). The form
 * posts back to the same URL: customviewname, searchfieldN/textconditionN/searchtextN (text
 * conditions "is" and "isn't", ANDed) and selectedColumns ("<column>:<display name>"). The custom
 * view is stored as a table view (copy of the parent's configuration; the chosen columns VISIBLE)
 * with a CustomViewConfiguration row whose stored query (SelectQuery, SelectTable, RelationalCriteria) holds the
 * criterion TableViewModel applies; an edit replaces it. The answer is a redirect to the view.
 */
package com.adventnet.client.view.web;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

final class CustomViewForm {
    /** The form's text conditions at the index of their QueryConstants comparator. */
    private static final List<String> COMPARATORS = Arrays.asList("is", "isn't");

    private CustomViewForm() {
    }

    /** Stores a posted custom view and redirects to it (true), else sets the form's attributes (false). */
    static boolean handle(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String current = request.getParameter("CVC_CURRENT_VIEWNAME");
        String source = current != null ? current : request.getParameter("CVC_PARENT_VIEWNAME");
        DataObject conf = WebViewModel.configuration(source);
        Row cv = DataAccess.get("CustomViewConfiguration", new Criteria(new Column("CustomViewConfiguration", "CVNAME"), source, QueryConstants.EQUAL))
                .getFirstRow("CustomViewConfiguration");
        if ("POST".equals(request.getMethod())) {
            String name = request.getParameter("customviewname");
            if (current != null) {
                DataAccess.delete(new Criteria(new Column("ViewConfiguration", "VIEWNAME"), current, QueryConstants.EQUAL));
                if (cv != null) {
                    DataAccess.delete(new Criteria(new Column("SelectQuery", "QUERYID"), cv.get("QUERYID"), QueryConstants.EQUAL));
                }
            }
            List<String> chosen = Arrays.asList(request.getParameterValues("selectedColumns") == null ? new String[0] : request.getParameterValues("selectedColumns"));
            DataObject d = new WritableDataObject();
            for (String t : new String[] {"ViewConfiguration", "ACTableViewConfig", "ACTableJoin", "ACColumnConfiguration"}) {
                for (Iterator it = conf.getRows(t); it.hasNext();) {
                    Row r = (Row) ((Row) it.next()).clone();
                    r.set("VIEWNAME", name);
                    if (t.equals("ViewConfiguration")) {
                        r.set("TITLE", name);
                    } else if (t.equals("ACColumnConfiguration")) {
                        r.set("VISIBLE", chosen.contains(key(r) + ":" + r.get("DISPLAYNAME")));
                    }
                    d.addRow(r);
                }
            }
            Row query = new Row("SelectQuery");
            query.set("QUERYNAME", name);
            d.addRow(query);
            Row cvRow = new Row("CustomViewConfiguration");
            cvRow.set("CVNAME", name);
            cvRow.set("QUERYID", query.get("QUERYID"));
            d.addRow(cvRow);
            Row table = new Row("SelectTable");
            table.set("QUERYID", query.get("QUERYID"));
            table.set("TABLEALIAS", conf.getFirstValue("ACTableViewConfig", "TABLENAME"));
            table.set("TABLENAME", conf.getFirstValue("ACTableViewConfig", "TABLENAME"));
            d.addRow(table);
            Row criteria = new Row("Criteria");
            criteria.set("QUERYID", query.get("QUERYID"));
            criteria.set("CRITERIAID", 1);
            d.addRow(criteria);
            for (int i = 1; request.getParameter("searchfield" + i) != null; i++) {
                String field = request.getParameter("searchfield" + i);
                int comparator = COMPARATORS.indexOf(request.getParameter("textcondition" + i));
                if (field.indexOf('.') < 0 || comparator < 0) {
                    continue;
                }
                Row rel = new Row("RelationalCriteria");
                rel.set("QUERYID", query.get("QUERYID"));
                rel.set("CRITERIAID", 1);
                rel.set("RELCRITERIAID", i);
                rel.set("TABLEALIAS", field.substring(0, field.indexOf('.')));
                rel.set("COLUMNNAME", field.substring(field.indexOf('.') + 1));
                rel.set("COMPARATOR", comparator);
                rel.set("VALUE", request.getParameter("searchtext" + i));
                d.addRow(rel);
            }
            DataAccess.add(d);
            response.sendRedirect(request.getContextPath() + "/" + name + ".cc");
            return true;
        }
        LinkedHashMap<String, String> columns = new LinkedHashMap<>();
        LinkedHashMap<String, Boolean> visibility = new LinkedHashMap<>();
        LinkedHashMap<String, String> fields = new LinkedHashMap<>();
        LinkedHashMap<String, String> types = new LinkedHashMap<>();
        Vector<String> names = new Vector<>();
        Vector<String> comparators = new Vector<>();
        Vector<String> values = new Vector<>();
        Iterator rels = cv == null ? null : DataAccess.get("RelationalCriteria",
                new Criteria(new Column("RelationalCriteria", "QUERYID"), cv.get("QUERYID"), QueryConstants.EQUAL)).getRows("RelationalCriteria");
        for (Iterator it = conf.getRows("ACColumnConfiguration"); it.hasNext();) {
            Row c = (Row) it.next();
            columns.put(key(c), (String) c.get("DISPLAYNAME"));
            visibility.put(key(c), !Boolean.FALSE.equals(c.get("VISIBLE")));
            fields.put(key(c), c.get("TABLENAME") + "." + c.get("COLUMNNAME"));
            types.put(key(c), "T");
        }
        while (rels != null && rels.hasNext()) {
            Row r = (Row) rels.next();
            for (String k : fields.keySet()) {
                if (fields.get(k).equals(r.get("TABLEALIAS") + "." + r.get("COLUMNNAME"))) {
                    names.add(k);
                    comparators.add(COMPARATORS.get(((Number) r.get("COMPARATOR")).intValue()));
                    values.add((String) r.get("VALUE"));
                }
            }
        }
        Hashtable<String, Object> details = new Hashtable<>();
        details.put("column_name", names);
        details.put("column_comparator", comparators);
        details.put("column_value", values);
        details.put("logical_operator", new Vector<>(Arrays.asList("AND")));
        details.put("logical_operator_count", 1);
        request.setAttribute("VIEW_COLUMNS", columns);
        request.setAttribute("VIEW_COLUMNS_VISIBILITY", visibility);
        request.setAttribute("CRITERIA_TABLE_INFO", fields);
        request.setAttribute("CRITERIA_COLUMNS", columns);
        request.setAttribute("CRITERIA_COLUMNS_DATATYPE", types);
        request.setAttribute("SELECTQUERY_ID", cv == null ? -1L : ((Number) cv.get("QUERYID")).longValue());
        request.setAttribute("SHOW_PARENT_VIEW", current == null);
        request.setAttribute("CUSTOM_VIEW_DETAILS", details);
        return false;
    }

    /** A column's name in the form: its alias, else its column name. */
    private static String key(Row column) {
        return column.get("COLUMNALIAS") != null ? (String) column.get("COLUMNALIAS") : (String) column.get("COLUMNNAME");
    }
}
