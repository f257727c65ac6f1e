package com.adventnet.protocol.snmp.connector.cci;

import java.io.Serializable;

/**
 * The parameters of an SNMPv3 security model, known by their id.
 */
public abstract class SnmpSecurityModelParams implements Serializable
{
    private String id = null;

    public void setSnmpSecurityModelParamsID(String id)
    {
        this.id = id;
    }

    public String getSnmpSecurityModelParamsID()
    {
        return id;
    }
}
