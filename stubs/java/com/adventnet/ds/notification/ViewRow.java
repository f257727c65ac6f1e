/* Stand-in for the select-query notification's ViewRow: the values of one result row, in select-column order. */
package com.adventnet.ds.notification;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ViewRow implements Serializable {
    private final List values;

    public ViewRow(List values) {
        this.values = new ArrayList(values);
    }

    public List getValues() {
        return values;
    }

    public String toString() {
        return values.toString();
    }
}
