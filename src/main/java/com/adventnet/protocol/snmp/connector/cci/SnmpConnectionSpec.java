/*
 * Stores each SNMP setting as a map entry under its own key, numbers as Integer and the flag as
 * Boolean, so the inherited map equality compares specs setting by setting.
 */
package com.adventnet.protocol.snmp.connector.cci;

import com.adventnet.protocol.connector.cci.CciConnectionSpec;

/**
 * The connection spec of the SNMP resource adapter: SNMP version (0 v1, 1 v2c, 3 v3), read and
 * write community, inter-packet delay, thread priority, automatic inform acknowledgement, and the
 * IPParameters of the agent. The protocol is "SNMP".
 */
public class SnmpConnectionSpec extends CciConnectionSpec
{
    public SnmpConnectionSpec()
    {
        setProtocol("SNMP");
        // Stored explicitly, so every spec from this constructor has a SnmpVersion entry, which
        // counts in map equality.
        setSnmpVersion(0);
    }

    public void setSnmpVersion(int version)
    {
        put("SnmpVersion", Integer.valueOf(version));
    }

    public int getSnmpVersion()
    {
        return intValue("SnmpVersion");
    }

    public void setCommunity(String community)
    {
        put("Community", community);
    }

    public String getCommunity()
    {
        return (String) get("Community");
    }

    public void setWriteCommunity(String community)
    {
        put("WriteCommunity", community);
    }

    public String getWriteCommunity()
    {
        return (String) get("WriteCommunity");
    }

    public void setInterPacketDelay(int delay)
    {
        put("InterPacketDelay", Integer.valueOf(delay));
    }

    public int getInterPacketDelay()
    {
        return intValue("InterPacketDelay");
    }

    public void setThreadPriority(int priority)
    {
        put("ThreadPriority", Integer.valueOf(priority));
    }

    public int getThreadPriority()
    {
        return intValue("ThreadPriority");
    }

    public void setAutoInformAck(boolean ack)
    {
        put("AutoInformAck", Boolean.valueOf(ack));
    }

    public boolean isAutoInformAck()
    {
        // A missing entry gives false.
        return Boolean.TRUE.equals(get("AutoInformAck"));
    }

    /**
     * Expects an Integer, as the setters store it, and gives 0 for a missing key; a String under
     * the key would fail the cast.
     */
    int intValue(String key)
    {
        Object value = get(key);
        return value == null ? 0 : ((Integer) value).intValue();
    }

    public Object clone()
    {
        // CciConnectionSpec's clone also copies the transport params, so changing the clone's
        // IPParameters leaves this spec unchanged.
        return super.clone();
    }
}
