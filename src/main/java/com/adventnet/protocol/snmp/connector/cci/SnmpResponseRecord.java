package com.adventnet.protocol.snmp.connector.cci;

import com.adventnet.protocol.connector.cci.ProtocolResponseRecord;
import com.adventnet.protocol.connector.cci.ProtocolTableRecord;
import java.io.Serializable;

/**
 * The response of an SNMP interaction: status (SUCCESS once the agent answered, ERROR with the
 * reason as short description otherwise), the values as a table (one row for a get, one per
 * instance for a table get) and, in debug mode, the decoded PDUs.
 */
public class SnmpResponseRecord extends ProtocolResponseRecord implements Serializable
{
    private SnmpTableRecord tableRecord = new SnmpTableRecord();
    private String debugMessage;

    public SnmpResponseRecord()
    {
        setRecordName("SnmpResponseRecord");
    }

    public ProtocolTableRecord getTabularData()
    {
        return tableRecord;
    }

    public void setDebugMessage(String debugMessage)
    {
        this.debugMessage = debugMessage;
    }

    public String getDebugMessage()
    {
        return debugMessage;
    }

    public String toString()
    {
        return "SnmpResponseRecord[status=" + getStatus() + ", " + getRecordShortDescription() + ", " + tableRecord + "]";
    }
}
