package com.adventnet.protocol.snmp.connector.cci;

import java.io.Serializable;
import java.util.List;

/**
 * One object of an SNMP record: its OID (numbers, or a MIB name), the label its value gets in the
 * response, and the indexes that make up its instance.
 */
public class SnmpGetParam implements Serializable
{
    private int paramIndex;
    private String oidName;
    private String label;
    private String recordID;
    private List indexes;

    public SnmpGetParam()
    {
    }

    public SnmpGetParam(int paramIndex, String oidName)
    {
        this.paramIndex = paramIndex;
        this.oidName = oidName;
    }

    public void setParamIndex(int paramIndex) { this.paramIndex = paramIndex; }
    public int getParamIndex() { return paramIndex; }
    public void setOIDName(String oidName) { this.oidName = oidName; }
    public String getOIDName() { return oidName; }
    public void setLabel(String label) { this.label = label; }
    public String getLabel() { return label; }
    public void setRecordID(String recordID) { this.recordID = recordID; }
    public String getRecordID() { return recordID; }
    public void setIndexes(List indexes) { this.indexes = indexes; }
    public List getIndexes() { return indexes; }

    public String toString()
    {
        return oidName + (indexes == null || indexes.isEmpty() ? "" : indexes.toString());
    }
}
