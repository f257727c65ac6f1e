package com.adventnet.protocol.connector.cci;

/**
 * The response of an interaction: a ResponseRecord (status SUCCESS, PARTIAL or ERROR, with a short
 * description) that carries its data as a table.
 */
public abstract class ProtocolResponseRecord extends ResponseRecord
{
    public abstract ProtocolTableRecord getTabularData();
}
