package com.adventnet.protocol.snmp.connector.cci;

import com.adventnet.protocol.connector.cci.CciInteractionSpec;

/**
 * The interaction spec of the SNMP resource adapter: function (GET, GETNEXT, GETBULK, SET,
 * TABLE_GET, ...), verb, request timeout in ms (the CCI Timeout), retries, the number of varbinds
 * per request, debug, and the fetch size of the response table. The protocol is "SNMP".
 */
public class SnmpInteractionSpec extends CciInteractionSpec
{
    public SnmpInteractionSpec()
    {
        setProtocol("SNMP");
        setRetries(0);
        put("VarBindCount", "0");
        put("FetchSize", "0");
        put("Debug", "false");
    }

    /** The request timeout is the spec's Timeout. */
    public void setRequestTimeout(int timeout)
    {
        setTimeout(timeout);
    }

    public int getRequestTimeout()
    {
        return getTimeout();
    }

    public void setVarBindCount(int count)
    {
        put("VarBindCount", String.valueOf(count));
    }

    public int getVarBindCount()
    {
        return Integer.parseInt((String) get("VarBindCount"));
    }

    public void setDebug(boolean debug)
    {
        put("Debug", String.valueOf(debug));
    }

    public boolean isDebug()
    {
        return Boolean.parseBoolean((String) get("Debug"));
    }

    public void setFetchSize(int size)
    {
        put("FetchSize", String.valueOf(size));
    }

    public int getFetchSize()
    {
        return Integer.parseInt((String) get("FetchSize"));
    }
}
