package com.adventnet.protocol.snmp.connector.cci;

import com.adventnet.protocol.snmp.connector.spi.SnmpManagedConnection;
import com.adventnet.snmp.mibs.MibOperations;
import com.adventnet.snmp.snmp2.SecurityProvider;
import com.adventnet.snmp.snmp2.SnmpSession;
import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionMetaData;
import javax.resource.cci.Interaction;
import javax.resource.cci.LocalTransaction;
import javax.resource.cci.ResultSetInfo;

/**
 * The application's handle on a pooled SNMP managed connection (one SNMP session with an agent).
 * Closing it gives the managed connection back to the pool.
 */
public class SnmpConnection implements Connection
{
    private SnmpManagedConnection mc;

    public SnmpConnection(SnmpManagedConnection mc)
    {
        this.mc = mc;
    }

    public Interaction createInteraction() throws ResourceException
    {
        return new SnmpInteraction(this);
    }

    public SecurityProvider getSecurityProvider()
    {
        return getSnmpSession().getSnmpAPI().getSecurityProvider();
    }

    /** The session with the agent, or IllegalStateException once this handle is closed. */
    public SnmpSession getSnmpSession()
    {
        if (mc == null)
        {
            throw new IllegalStateException("The connection is closed");
        }
        return mc.getSnmpSession();
    }

    public SnmpConnectionSpec getConnectionSpec()
    {
        return mc.getConnectionSpec();
    }

    /** The MIBs loaded in the adapter, used to resolve OID names. */
    public MibOperations getMibOperations()
    {
        return mc.getMibOperations();
    }

    public void close() throws ResourceException
    {
        if (mc != null)
        {
            SnmpManagedConnection m = mc;
            mc = null;
            m.connectionClosed(this);
        }
    }

    /** Detaches the handle when its managed connection is cleaned up or destroyed. */
    public void invalidate()
    {
        mc = null;
    }

    public ConnectionMetaData getMetaData() throws ResourceException
    {
        return new ConnectionMetaData()
        {
            public String getEISProductName() { return "SNMP agent"; }
            public String getEISProductVersion() { return String.valueOf(getConnectionSpec().getSnmpVersion()); }
            public String getUserName() { return getConnectionSpec().getCommunity(); }
        };
    }

    public LocalTransaction getLocalTransaction() throws ResourceException
    {
        throw new NotSupportedException("SNMP has no transactions");
    }

    public ResultSetInfo getResultSetInfo() throws ResourceException
    {
        throw new NotSupportedException("SNMP has no result sets");
    }
}
