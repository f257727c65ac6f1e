/* Stand-in for the table bean's SortColumn: a column index and its sort direction. */
package com.adventnet.beans.xtable;

import java.io.Serializable;

public class SortColumn implements Serializable {
    private final int columnIndex;
    private final boolean ascending;

    public SortColumn(int columnIndex, boolean ascending) {
        this.columnIndex = columnIndex;
        this.ascending = ascending;
    }

    public int getColumnIndex() {
        return columnIndex;
    }

    public boolean isAscending() {
        return ascending;
    }
}
