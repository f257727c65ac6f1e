/*
 * Stand-in for the web client framework's TableViewModel: the rows of a table view's query for the
 * page asked for. The query is the view's configuration (ACTableViewConfig: base table; ACTableJoin:
 * the joins; ACColumnConfiguration: the columns in COLUMNINDEX order), run through RelationalAPI,
 * sorted by the chosen column; rows are kept whose searched columns contain the search texts; the
 * page is cut from them. The request parameters FROMINDEX, PAGELENGTH, SORTCOLUMN, SORTORDER
 * (ASC/DESC) and SEARCH_<column> choose, and are kept in the view state for the next request; a
 * parameter named like a column keeps the rows with that value (a view of one row). A custom view
 * (CustomViewConfiguration row) keeps the rows its stored query's criteria match.
 */
package com.adventnet.client.components.table.web;

import com.adventnet.client.components.rangenavigator.web.NavigationConfig;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.idioms.tablenavigator.TableNavigatorModel;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import javax.servlet.http.HttpServletRequest;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public class TableViewModel {
    private final Row tableViewConfigRow;
    /** ACColumnConfiguration rows in COLUMNINDEX order: the model's columns. */
    final List<Row> columns = new ArrayList<>();
    final Map<String, String> searchValues = new HashMap<>();
    private final String sortedColumn;
    private final boolean sortedDescending;
    private final PageModel tableModel;
    private final NavigationConfig navigationConfig;
    private final TableTransformerContext transformerContext;
    private final TableIterator tableIterator;

    public TableViewModel(ViewContext ctx, HttpServletRequest request) throws Exception {
        DataObject conf = ctx.getModel().getViewConfiguration();
        tableViewConfigRow = conf.getFirstRow("ACTableViewConfig");
        for (Iterator it = conf.getRows("ACColumnConfiguration"); it.hasNext();) {
            columns.add((Row) it.next());
        }
        columns.sort(Comparator.comparing(r -> (Integer) r.get("COLUMNINDEX")));

        String sortColumn = choose(ctx, request, "SORTCOLUMN", (String) tableViewConfigRow.get("SORTCOLUMN"));
        String sortOrder = choose(ctx, request, "SORTORDER", (String) tableViewConfigRow.get("SORTORDER"));
        int pageLength = Integer.parseInt(choose(ctx, request, "PAGELENGTH", String.valueOf(tableViewConfigRow.get("PAGELENGTH"))));
        int fromIndex = Integer.parseInt(choose(ctx, request, "FROMINDEX", "1"));

        String base = (String) tableViewConfigRow.get("TABLENAME");
        SelectQuery query = new SelectQueryImpl(new Table(base));
        List<Row> joins = new ArrayList<>();
        for (Iterator it = conf.getRows("ACTableJoin"); it.hasNext();) {
            joins.add((Row) it.next());
        }
        joins.sort(Comparator.comparing(r -> (Integer) r.get("JOININDEX")));
        for (Row j : joins) {
            query.addJoin(new Join((String) j.get("TABLENAME"), (String) j.get("REFTABLENAME"),
                    new String[] {(String) j.get("COLUMNNAME")}, new String[] {(String) j.get("REFCOLUMNNAME")},
                    "LEFT".equals(j.get("JOINTYPE")) ? Join.LEFT_JOIN : Join.INNER_JOIN));
        }
        Vector<String> names = new Vector<>();
        Criteria exact = null;
        String sortedName = null;
        for (Row c : columns) {
            String name = propertyName(c);
            query.addSelectColumn(new Column((String) c.get("TABLENAME"), (String) c.get("COLUMNNAME"), name));
            names.add(name);
            if (name.equals(sortColumn) && (Boolean.TRUE.equals(c.get("SORTENABLED")) || name.equals(tableViewConfigRow.get("SORTCOLUMN")))) {
                query.addSortColumn(new SortColumn(new Column((String) c.get("TABLENAME"), (String) c.get("COLUMNNAME")), !"DESC".equals(sortOrder)));
                sortedName = name;
            }
            if (request.getParameter(name) != null) {
                Criteria is = new Criteria(new Column((String) c.get("TABLENAME"), (String) c.get("COLUMNNAME")), request.getParameter(name), QueryConstants.EQUAL);
                exact = exact == null ? is : exact.and(is);
            }
            if (Boolean.TRUE.equals(c.get("SEARCHENABLED"))) {
                String v = choose(ctx, request, "SEARCH_" + name, "");
                searchValues.put(name, v);
            }
        }
        Row cv = com.adventnet.persistence.DataAccess.get("CustomViewConfiguration", new Criteria(new Column("CustomViewConfiguration", "CVNAME"),
                ctx.getModel().getViewName(), QueryConstants.EQUAL)).getFirstRow("CustomViewConfiguration");
        Criteria stored = cv == null ? null : com.adventnet.ds.query.util.QueryUtil.getSelectQuery((Long) cv.get("QUERYID")).getCriteria();
        query.setCriteria(stored == null ? exact : exact == null ? stored : stored.and(exact));
        sortedColumn = sortedName;
        sortedDescending = "DESC".equals(sortOrder);

        Vector<Vector> all = new Vector<>();
        try (Connection con = RelationalAPI.getInstance().getConnection()) {
            DataSet ds = RelationalAPI.getInstance().executeQuery(query, con);
            try {
                while (ds.next()) {
                    Vector<Object> row = new Vector<>();
                    boolean found = true;
                    for (int i = 0; i < names.size(); i++) {
                        Object v = ds.getValue(i + 1);
                        String search = searchValues.get(names.get(i));
                        if (search != null && !search.isEmpty() && (v == null || !v.toString().toLowerCase().contains(search.toLowerCase()))) {
                            found = false;
                        }
                        row.add(v);
                    }
                    if (found) {
                        all.add(row);
                    }
                }
            } finally {
                ds.close();
            }
        }
        if (fromIndex > all.size()) {
            fromIndex = Math.max(1, all.size() - (all.size() - 1) % pageLength);
        }
        Vector<Vector> page = new Vector<>(all.subList(Math.min(fromIndex - 1, all.size()), Math.min(fromIndex - 1 + pageLength, all.size())));
        tableModel = new PageModel(page, names, all.size());
        navigationConfig = new NavigationConfig(all.size(), fromIndex, pageLength);
        transformerContext = new TableTransformerContext(this);
        tableIterator = new TableIterator(this);
    }

    /** A column's name: its alias, else its column name. */
    static String propertyName(Row column) {
        return column.get("COLUMNALIAS") != null ? (String) column.get("COLUMNALIAS") : (String) column.get("COLUMNNAME");
    }

    /** The request's value of the parameter, else the one kept in the view state, else the default; kept. */
    private static String choose(ViewContext ctx, HttpServletRequest request, String name, String def) {
        String v = request.getParameter(name);
        if (v == null) {
            v = (String) ctx.getStateParameter(name);
        }
        if (v == null) {
            v = def;
        }
        ctx.setStateParameter(name, v);
        return v;
    }

    public TableModel getTableModel() {
        return tableModel;
    }

    public TableTransformerContext getTableTransformerContext() {
        return transformerContext;
    }

    public TableIterator getTableIterator() {
        return tableIterator;
    }

    public NavigationConfig getNavigationConfig() {
        return navigationConfig;
    }

    public Row getTableViewConfigRow() {
        return tableViewConfigRow;
    }

    public String getSortedColumn() {
        return sortedColumn;
    }

    boolean isSortedDescending() {
        return sortedDescending;
    }

    /** The rows of one page, which knows how many rows the query gave in all. */
    static class PageModel extends DefaultTableModel implements TableNavigatorModel {
        private final long total;

        PageModel(Vector rows, Vector names, long total) {
            super(rows, names);
            this.total = total;
        }

        public long getTotalRecordsCount() {
            return total;
        }
    }
}
