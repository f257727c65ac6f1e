/*
 * Stand-in for the table navigator's TableNavigatorModel: a table model shown a page at a time,
 * which knows how many rows there are in all.
 */
package com.adventnet.idioms.tablenavigator;

import javax.swing.table.TableModel;

public interface TableNavigatorModel extends TableModel {
    long getTotalRecordsCount();
}
