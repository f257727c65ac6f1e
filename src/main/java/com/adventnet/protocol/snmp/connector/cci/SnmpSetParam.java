package com.adventnet.protocol.snmp.connector.cci;

/**
 * One object of an SNMP set record: besides the OID, the type of the value (INTEGER, STRING,
 * OID, IPADDRESS, COUNTER, GAUGE, TIMETICKS, ...), the value, and an optional instance (".0").
 */
public class SnmpSetParam extends SnmpGetParam
{
    private String type;
    private String value;
    private String instance;

    public SnmpSetParam()
    {
    }

    public SnmpSetParam(int paramIndex, String oidName, String type, String value)
    {
        super(paramIndex, oidName);
        this.type = type;
        this.value = value;
    }

    public void setType(String type) { this.type = type; }
    public String getType() { return type; }
    public void setValue(String value) { this.value = value; }
    public String getValue() { return value; }
    public void setInstance(String instance) { this.instance = instance; }
    public String getInstance() { return instance; }
}
