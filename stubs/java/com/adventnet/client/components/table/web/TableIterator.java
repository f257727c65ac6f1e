/*
 * Stand-in for the web client framework's TableIterator: walks the visible columns of a table view
 * (ACColumnConfiguration VISIBLE) and moves the transformer context to each.
 */
package com.adventnet.client.components.table.web;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public class TableIterator implements Iterator {
    private final TableViewModel model;
    private final List<Integer> visible = new ArrayList<>();
    private int position = -1;

    TableIterator(TableViewModel model) {
        this.model = model;
        for (int i = 0; i < model.columns.size(); i++) {
            if (!Boolean.FALSE.equals(model.columns.get(i).get("VISIBLE"))) {
                visible.add(i);
            }
        }
    }

    void reset() {
        position = -1;
    }

    public boolean hasNext() {
        return position + 1 < visible.size();
    }

    /** Moves to the next visible column; gives its name. */
    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        position++;
        model.getTableTransformerContext().columnIndex = visible.get(position);
        return model.getTableTransformerContext().getPropertyName();
    }

    public void setCurrentColumn(String columnName) {
        for (int i = 0; i < visible.size(); i++) {
            if (TableViewModel.propertyName(model.columns.get(visible.get(i))).equals(columnName)) {
                position = i;
                model.getTableTransformerContext().columnIndex = visible.get(i);
                return;
            }
        }
        throw new IllegalArgumentException("No visible column " + columnName);
    }

    public boolean isLastColumn() {
        return position == visible.size() - 1;
    }
}
