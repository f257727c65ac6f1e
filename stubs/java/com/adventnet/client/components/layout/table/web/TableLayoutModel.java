/*
 * Stand-in for the web client framework's TableLayoutModel: the children of a table layout view
 * (ACTableLayoutChildConfig rows in ROWINDEX, COLUMNINDEX order); get(i) gives the row's i-th
 * column (2 the child view, 5-8 its colspan, rowspan, width and height).
 */
package com.adventnet.client.components.layout.table.web;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import javax.servlet.http.HttpServletRequest;

public class TableLayoutModel {
    private final List<Row> children = new ArrayList<>();
    private final HttpServletRequest request;

    public TableLayoutModel(DataObject viewConfiguration, HttpServletRequest request) throws com.adventnet.persistence.DataAccessException {
        this.request = request;
        for (Iterator it = viewConfiguration.getRows("ACTableLayoutChildConfig"); it.hasNext();) {
            children.add((Row) it.next());
        }
        children.sort(Comparator.comparing((Row r) -> (Integer) r.get("ROWINDEX")).thenComparing(r -> (Integer) r.get("COLUMNINDEX")));
    }

    public TableLayoutIterator getIterator() {
        return new TableLayoutIterator();
    }

    public int getChildCount() {
        return children.size();
    }

    public class TableLayoutIterator {
        private int index = -1;

        public boolean next() {
            return ++index < children.size();
        }

        private Object rowOf(int i) {
            return children.get(i).get("ROWINDEX");
        }

        public boolean isRowStart() {
            return index == 0 || !rowOf(index).equals(rowOf(index - 1));
        }

        public boolean isRowEnd() {
            return index == children.size() - 1 || !rowOf(index).equals(rowOf(index + 1));
        }

        public Object get(int column) {
            return children.get(index).get(column);
        }

        public String getBoxType() {
            return (String) children.get(index).get("BOXTYPE");
        }

        /** The context the child view is shown with. */
        public ViewContext getChildCtx() {
            String child = (String) get(2);
            return ViewContext.getViewContext(child, child, request);
        }
    }
}
