/*
 * Stand-in for the table navigator's DefaultTableNavigatorModel: rows (Vectors) and column names,
 * sortable by columns; it holds all rows and keeps the page length its viewer asks for.
 */
package com.adventnet.idioms.tablenavigator;

import com.adventnet.beans.rangenavigator.NavigationModel;
import com.adventnet.beans.xtable.SortColumn;
import java.util.Comparator;
import java.util.Vector;
import javax.swing.table.DefaultTableModel;

public class DefaultTableNavigatorModel extends DefaultTableModel implements NavigationModel, TableNavigatorModel {
    /** 0 until set: all rows (DefaultTableModel's constructor sizes the rows by getRowCount before this is set). */
    private long pageLength;

    public DefaultTableNavigatorModel(Vector rows, Vector columns) {
        super(rows, columns);
    }

    public long getTotalRecordsCount() {
        return getDataVector().size();
    }

    public void setPageLength(long pageLength) {
        this.pageLength = pageLength;
    }

    public long getPageLength() {
        return pageLength == 0 ? Long.MAX_VALUE : pageLength;
    }

    public int getRowCount() {
        return (int) Math.min(super.getRowCount(), getPageLength());
    }

    public void sortView(SortColumn[] columns) {
        Comparator<Vector> order = (a, b) -> 0;
        for (SortColumn sc : columns) {
            Comparator<Vector> by = (a, b) -> compare(a.get(sc.getColumnIndex()), b.get(sc.getColumnIndex()));
            order = order.thenComparing(sc.isAscending() ? by : by.reversed());
        }
        getDataVector().sort((Comparator) order);
        fireTableDataChanged();
    }

    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }
}
