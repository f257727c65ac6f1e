/*
 * Wraps a CLIManagedConnection as the application-side CCI Connection and hands out CLIInteraction
 * objects bound to it. The mc field is the only state. close, broken and invalidate each clear it,
 * and after that getManagedConnection throws, so every interaction call made through this handle
 * fails. close reports a normal release and broken reports an error to the managed connection,
 * each at most once.
 */
package com.adventnet.protocol.cli.connector.cci.internal;

import com.adventnet.protocol.cli.connector.spi.internal.CLIManagedConnection;
import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionMetaData;
import javax.resource.cci.Interaction;
import javax.resource.cci.LocalTransaction;
import javax.resource.cci.ResultSetInfo;

/**
 * The application's handle on a pooled CLI session; closing it gives the session back to the pool.
 */
public class CLIConnection implements Connection
{
    private CLIManagedConnection mc;

    public CLIConnection(CLIManagedConnection mc)
    {
        this.mc = mc;
    }

    public Interaction createInteraction() throws ResourceException
    {
        return new CLIInteraction(this);
    }

    /**
     * Package-private access for interactions; a closed handle throws here rather than returning
     * null.
     */
    CLIManagedConnection getManagedConnection() throws ResourceException
    {
        if (mc == null)
        {
            throw new ResourceException("The connection is closed");
        }
        return mc;
    }

    public void close() throws ResourceException
    {
        if (mc != null)
        {
            CLIManagedConnection m = mc;
            // mc is cleared before the callback, so a close or broken call reached again during
            // the callback finds null and does not report twice.
            mc = null;
            m.connectionClosed(this);
        }
    }

    /** The session broke: the pool drops it. */
    void broken(Exception e)
    {
        if (mc != null)
        {
            CLIManagedConnection m = mc;
            mc = null;
            m.connectionError(this, e);
        }
    }

    public void invalidate()
    {
        // Drops the handle without telling the managed connection, unlike close and broken.
        mc = null;
    }

    public ConnectionMetaData getMetaData() throws ResourceException
    {
        // Fails on a closed handle; the returned object keeps its own reference, so it still
        // answers after a later close.
        final CLIManagedConnection m = getManagedConnection();
        return new ConnectionMetaData()
        {
            public String getEISProductName() { return "CLI device"; }
            public String getEISProductVersion() { return m.getConnectionSpec().getTransportProtocolName(); }
            public String getUserName() { return (String) m.getConnectionSpec().getTransportParameters().get("LoginName"); }
        };
    }

    public LocalTransaction getLocalTransaction() throws ResourceException
    {
        // Always throws, as does getResultSetInfo below.
        throw new NotSupportedException("CLI has no transactions");
    }

    public ResultSetInfo getResultSetInfo() throws ResourceException
    {
        throw new NotSupportedException("CLI has no result sets");
    }
}
