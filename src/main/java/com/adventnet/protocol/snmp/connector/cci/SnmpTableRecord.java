package com.adventnet.protocol.snmp.connector.cci;

import com.adventnet.protocol.connector.cci.ProtocolTableRecord;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import javax.resource.ResourceException;

/**
 * The values of an SNMP response as a table: a column per param (name = OID, label = the param's
 * label), a row per instance. Read like a result set: next() moves to the next row, getObject(i)
 * gives the value of column i (Integer, Long or String). getVariables() gives every varbind of the
 * response in order ("oid = value").
 */
public class SnmpTableRecord implements ProtocolTableRecord, Serializable
{
    private final List<String> names = new ArrayList<>();
    private final List<String> labels = new ArrayList<>();
    private final List<Object[]> rows = new ArrayList<>();
    private final Vector variables = new Vector();
    private int cursor = -1;
    private int fetchSize;

    public void setFetchSize(int fetchSize) { this.fetchSize = fetchSize; }
    public int getFetchSize() { return fetchSize; }

    /** Adds a column. */
    public void addColumn(String name, String label)
    {
        names.add(name);
        labels.add(label);
    }

    /** Adds a row of values, one per column. */
    public void addRow(Object[] values)
    {
        rows.add(values);
    }

    /** Adds a varbind to the variables of the response. */
    public void addVariable(String variable)
    {
        variables.addElement(variable);
    }

    public int getRowCount() { return rows.size(); }

    /** Puts the cursor before row index (from 0), so that next() moves onto it. */
    public void absolute(int index)
    {
        cursor = index - 1;
    }

    public boolean next()
    {
        if (cursor + 1 < rows.size())
        {
            cursor++;
            return true;
        }
        return false;
    }

    public void close()
    {
        cursor = -1;
    }

    public Vector getVariables()
    {
        return variables;
    }

    public int getColumnCount() { return names.size(); }
    public String getColumnName(int column) { return names.get(column); }
    public String getColumnLabel(int column) { return labels.get(column); }

    public Object getObject(int column) throws ResourceException
    {
        if (cursor < 0 || cursor >= rows.size())
        {
            throw new ResourceException("No current row");
        }
        return rows.get(cursor)[column];
    }

    public String toString()
    {
        StringBuilder sb = new StringBuilder("columns ").append(labels).append(" rows [");
        for (Object[] row : rows)
        {
            sb.append(java.util.Arrays.toString(row));
        }
        return sb.append("]").toString();
    }
}
