package com.adventnet.protocol.snmp.connector.cci;

import java.io.Serializable;

/**
 * One index of an OID instance: its name and value (a number, or "$name" filled from the caller's
 * context). Param index tells which get or set param it belongs to.
 */
public class IndexOIDParam implements Serializable
{
    private int paramIndex;
    private String name;
    private String value;

    public IndexOIDParam()
    {
    }

    public IndexOIDParam(String name, String value)
    {
        this.name = name;
        this.value = value;
    }

    public IndexOIDParam(int paramIndex, String name, String value)
    {
        this(name, value);
        this.paramIndex = paramIndex;
    }

    public void setParamIndex(int paramIndex) { this.paramIndex = paramIndex; }
    public int getParamIndex() { return paramIndex; }
    public void setName(String name) { this.name = name; }
    public String getName() { return name; }
    public void setValue(String value) { this.value = value; }
    public String getValue() { return value; }

    public String toString()
    {
        return name + "=" + value;
    }
}
