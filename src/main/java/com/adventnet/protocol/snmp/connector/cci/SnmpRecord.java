package com.adventnet.protocol.snmp.connector.cci;

import com.adventnet.protocol.connector.cci.ProtocolRecord;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An input record of the SNMP resource adapter: its params (SnmpGetParam or SnmpSetParam) and the
 * indices common to all of them. Type is "GET" or "SET"; the protocol is "SNMP".
 */
public abstract class SnmpRecord implements ProtocolRecord, Serializable
{
    private String recordID;
    private String type;
    private String recordName;
    private String description;
    private String protocol = "SNMP";
    private List params = new ArrayList();
    private List commonIndices = new ArrayList();

    public void setRecordID(String recordID) { this.recordID = recordID; }
    public String getRecordID() { return recordID; }
    public void setType(String type) { this.type = type; }
    public String getType() { return type; }
    public void setParams(List params) { this.params = params; }
    public List getParams() { return params; }
    public void setCommonIndices(List commonIndices) { this.commonIndices = commonIndices; }
    public List getCommonIndices() { return commonIndices; }
    public void setProtocol(String protocol) { this.protocol = protocol; }
    public String getProtocol() { return protocol; }

    /** The name set, else the record id, else the type. */
    public String getRecordName()
    {
        return recordName != null ? recordName : recordID != null ? recordID : type;
    }

    public void setRecordName(String name) { recordName = name; }
    public String getRecordShortDescription() { return description; }
    public void setRecordShortDescription(String description) { this.description = description; }

    /** A copy whose param and index lists (and their elements) are new, so that customizing it leaves this one alone. */
    public Object clone()
    {
        try
        {
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            new java.io.ObjectOutputStream(bytes).writeObject(this);
            return new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())).readObject();
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    public String toString()
    {
        return getClass().getSimpleName() + "[" + recordID + " " + params + " common " + commonIndices + "]";
    }
}
