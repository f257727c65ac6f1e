/*
 * Holds column names and rows of objects in memory, read one row at a time through a cursor. Rows
 * are appended with addRow and read after next has moved the cursor; close only rewinds it, so the
 * same rows can be read again.
 */
package com.adventnet.protocol.cli.connector.cci.internal;

import com.adventnet.protocol.connector.cci.ProtocolTableRecord;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import javax.resource.ResourceException;

/**
 * The rows a CLI response parser found, read like a result set (columns from 0).
 */
public class CLITableRecord implements ProtocolTableRecord, Serializable
{
    private final String[] columns;
    private final List rows = new ArrayList();
    /**
     * -1 means before the first row, so getObject fails until next has returned true.
     */
    private int cursor = -1;

    public CLITableRecord(String[] columns)
    {
        this.columns = columns;
    }

    public void addRow(Object[] row) { rows.add(row); }
    public int getRowCount() { return rows.size(); }

    public boolean next()
    {
        // With three rows the cursor goes 0, 1, 2; the fourth call returns false and leaves the
        // cursor on the last row.
        if (cursor + 1 < rows.size())
        {
            cursor++;
            return true;
        }
        return false;
    }

    public void close() { cursor = -1; }
    public int getColumnCount() { return columns.length; }
    public String getColumnName(int column) { return columns[column]; }
    public String getColumnLabel(int column) { return columns[column]; }

    public Object getObject(int column) throws ResourceException
    {
        if (cursor < 0 || cursor >= rows.size())
        {
            throw new ResourceException("No current row");
        }
        // Columns run from 0; an index outside the row's array throws
        // ArrayIndexOutOfBoundsException rather than a ResourceException.
        return ((Object[]) rows.get(cursor))[column];
    }
}
