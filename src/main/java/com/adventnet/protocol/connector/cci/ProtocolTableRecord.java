package com.adventnet.protocol.connector.cci;

import javax.resource.ResourceException;

/**
 * The tabular data of a response, read like a result set: next() moves to the next row, columns
 * are numbered from 0.
 */
public interface ProtocolTableRecord
{
    public boolean next() throws ResourceException;

    public void close() throws ResourceException;

    public int getColumnCount() throws ResourceException;

    public String getColumnName(int column) throws ResourceException;

    public String getColumnLabel(int column) throws ResourceException;

    public Object getObject(int column) throws ResourceException;
}
