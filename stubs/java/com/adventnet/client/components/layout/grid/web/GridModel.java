/*
 * Stand-in for the web client framework's GridModel: the children of a grid layout view
 * (ACGridLayoutChildConfig, in CHILDINDEX order) filling ACGridLayoutConfig COLUMNS columns row by
 * row, each shown in a box of its BOXTYPE under the child view's title.
 */
package com.adventnet.client.components.layout.grid.web;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class GridModel {
    private final List<Row> children = new ArrayList<>();
    private final int columns;

    public GridModel(DataObject viewConfiguration) throws DataAccessException {
        for (Iterator it = viewConfiguration.getRows("ACGridLayoutChildConfig"); it.hasNext();) {
            children.add((Row) it.next());
        }
        children.sort(Comparator.comparing(r -> (Integer) r.get("CHILDINDEX")));
        columns = Math.max(1, (Integer) viewConfiguration.getFirstValue("ACGridLayoutConfig", "COLUMNS"));
    }

    public GridIterator getIterator() {
        return new GridIterator();
    }

    public int getChildCount() {
        return children.size();
    }

    /** Each column's share of the width. */
    public String getColWidth() {
        return (100 / columns) + "%";
    }

    public class GridIterator {
        private int index = -1;

        public boolean next() {
            return ++index < children.size();
        }

        public boolean isRowStart() {
            return index % columns == 0;
        }

        public boolean isRowEnd() {
            return index % columns == columns - 1 || index == children.size() - 1;
        }

        public int getChildIndex() {
            return index;
        }

        public String getCurrentView() {
            return (String) children.get(index).get("CHILDVIEWNAME");
        }

        public String getBoxType() {
            return (String) children.get(index).get("BOXTYPE");
        }

        /** The child view's title. */
        public String getTitle() throws DataAccessException {
            return (String) DataAccess.get("ViewConfiguration", new Criteria(new Column("ViewConfiguration", "VIEWNAME"), getCurrentView(), 0))
                    .getFirstValue("ViewConfiguration", "TITLE");
        }
    }
}
