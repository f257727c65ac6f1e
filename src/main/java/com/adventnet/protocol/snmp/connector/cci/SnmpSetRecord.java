package com.adventnet.protocol.snmp.connector.cci;

/**
 * The input record of a set: its params are SnmpSetParams.
 */
public class SnmpSetRecord extends SnmpRecord
{
    public SnmpSetRecord()
    {
        setType("SET");
    }
}
