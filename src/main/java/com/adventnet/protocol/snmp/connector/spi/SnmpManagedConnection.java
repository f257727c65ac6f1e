/*
 * Wraps one open SNMP session for the connector pool and hands out SnmpConnection handles that
 * share it. The constructor builds and opens the session from the spec and runs the v3 initializer
 * when one is needed. getConnection records each handle; connectionClosed removes it and notifies
 * the pool listeners once none remain. cleanup invalidates outstanding handles but keeps the
 * session, while destroy also closes the session and the API. The handle list and the listener
 * list are each guarded by locking on the list itself.
 */
package com.adventnet.protocol.snmp.connector.spi;

import com.adventnet.protocol.snmp.connector.cci.IPParameters;
import com.adventnet.protocol.snmp.connector.cci.SnmpConnection;
import com.adventnet.protocol.snmp.connector.cci.SnmpConnectionSpec;
import com.adventnet.protocol.snmp.connector.cci.SnmpV3ConnectionSpec;
import com.adventnet.protocol.snmp.connector.cci.SnmpV3Initializer;
import com.adventnet.snmp.mibs.MibOperations;
import com.adventnet.snmp.snmp2.SnmpAPI;
import com.adventnet.snmp.snmp2.SnmpException;
import com.adventnet.snmp.snmp2.SnmpSession;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.spi.ConnectionEvent;
import javax.resource.spi.ConnectionEventListener;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.LocalTransaction;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionMetaData;
import javax.security.auth.Subject;
import javax.transaction.xa.XAResource;

/**
 * One SNMP session with an agent, opened from a connection spec: peer and port from its
 * IPParameters, version and communities; for v3 the security model's initializer (SnmpUSMInitializer
 * for USM) sets the user up. Handles given out are SnmpConnections; when the last one closes, the
 * pool is told (connectionClosed) and keeps the session for the next caller.
 */
public class SnmpManagedConnection implements ManagedConnection
{
    private final SnmpManagedConnectionFactory mcf;
    private final SnmpConnectionSpec spec;
    private final SnmpAPI api;
    private final SnmpSession session;
    private final List listeners = new ArrayList();
    /**
     * Handles currently given out; it is read and changed only while synchronized on this list.
     */
    private final List handles = new ArrayList();
    private PrintWriter logWriter;

    SnmpManagedConnection(SnmpManagedConnectionFactory mcf, SnmpConnectionSpec spec) throws ResourceException
    {
        this.mcf = mcf;
        this.spec = spec;
        // Rejects a null spec, or one whose transport is not IP, before any SNMP object is
        // created, so nothing needs closing on this path.
        if (spec == null || !(spec.getTransportParams() instanceof IPParameters))
        {
            throw new ResourceException("An SnmpConnectionSpec with IPParameters is needed: " + spec);
        }
        IPParameters ip = (IPParameters) spec.getTransportParams();
        api = new SnmpAPI();
        session = new SnmpSession(api);
        session.setPeername(ip.getRemoteHost());
        // A port of zero or less counts as unset and falls back to 161. For example, remote port 0
        // gives 161, while 1161 stays 1161.
        session.setRemotePort(ip.getRemotePort() > 0 ? ip.getRemotePort() : 161);
        session.setVersion(spec.getSnmpVersion());
        session.setCommunity(spec.getCommunity());
        session.setWriteCommunity(spec.getWriteCommunity());
        try
        {
            // The session is opened before the v3 context and user are applied, so the initializer
            // works on an open session.
            session.open();
            if (spec instanceof SnmpV3ConnectionSpec)
            {
                SnmpV3ConnectionSpec v3 = (SnmpV3ConnectionSpec) spec;
                session.setContextName(v3.getContextName());
                // When params are present they are cast to SnmpUSMParams. Any other params type
                // raises a ClassCastException, which the catch below turns into a
                // ResourceException. The name is null only when no params are set.
                String initializer = v3.getSnmpSecurityModelParams() == null ? null
                    : ((com.adventnet.protocol.snmp.connector.cci.SnmpUSMParams) v3.getSnmpSecurityModelParams())
                        .getSnmpSecurityModelInitializerClassName();
                if (initializer == null)
                {
                    throw new SnmpException("The v3 connection spec " + v3.getConnectionID() + " has no USM params");
                }
                ((SnmpV3Initializer) Class.forName(initializer).getDeclaredConstructor().newInstance()).initialize(v3, session);
            }
        }
        catch (Exception e)
        {
            // Releases the API on any failure, including one in the v3 setup, before rethrowing.
            // The linked exception and the cause both point at the original error.
            api.close();
            ResourceException re = new ResourceException("SNMP session to " + ip.getRemoteHost() + ": " + e.getMessage());
            re.setLinkedException(e);
            re.initCause(e);
            throw re;
        }
    }

    SnmpConnectionSpec getSpec()
    {
        return spec;
    }

    public SnmpSession getSnmpSession()
    {
        return session;
    }

    public SnmpConnectionSpec getConnectionSpec()
    {
        return spec;
    }

    public MibOperations getMibOperations()
    {
        return mcf.getMibOperations();
    }

    /**
     * Every call makes a new handle over the same session; neither the subject nor the request
     * info is consulted.
     */
    public Object getConnection(Subject subject, ConnectionRequestInfo cri) throws ResourceException
    {
        SnmpConnection handle = new SnmpConnection(this);
        synchronized (handles)
        {
            handles.add(handle);
        }
        return handle;
    }

    /** A handle was closed: when none is left, the listeners (the pool) hear that the connection is free. */
    public void connectionClosed(SnmpConnection handle)
    {
        boolean last;
        synchronized (handles)
        {
            handles.remove(handle);
            last = handles.isEmpty();
        }
        // Only the close that empties the list fires an event. For example, with two handles out,
        // the first close is silent and the second notifies the pool; the event carries that last
        // handle.
        if (last)
        {
            ConnectionEvent event = new ConnectionEvent(this, ConnectionEvent.CONNECTION_CLOSED);
            event.setConnectionHandle(handle);
            Object[] ls;
            synchronized (listeners)
            {
                // Listeners are called on a copy, outside the lock, so a listener that removes
                // itself during the call does not disturb the loop.
                ls = listeners.toArray();
            }
            for (int i = 0; i < ls.length; i++)
            {
                ((ConnectionEventListener) ls[i]).connectionClosed(event);
            }
        }
    }

    /**
     * Invalidates the handles first, then closes the session, and finally closes the API that
     * created it.
     */
    public void destroy() throws ResourceException
    {
        cleanup();
        session.close();
        api.close();
    }

    /**
     * Invalidates and forgets every handle but leaves the session open, so the pool can give the
     * same connection to its next caller.
     */
    public void cleanup() throws ResourceException
    {
        synchronized (handles)
        {
            for (int i = 0; i < handles.size(); i++)
            {
                ((SnmpConnection) handles.get(i)).invalidate();
            }
            handles.clear();
        }
    }

    public void associateConnection(Object connection) throws ResourceException
    {
        throw new NotSupportedException("SNMP handles are not moved between connections");
    }

    public void addConnectionEventListener(ConnectionEventListener listener)
    {
        synchronized (listeners)
        {
            listeners.add(listener);
        }
    }

    public void removeConnectionEventListener(ConnectionEventListener listener)
    {
        synchronized (listeners)
        {
            listeners.remove(listener);
        }
    }

    public XAResource getXAResource() throws ResourceException
    {
        throw new NotSupportedException("SNMP has no transactions");
    }

    public LocalTransaction getLocalTransaction() throws ResourceException
    {
        throw new NotSupportedException("SNMP has no transactions");
    }

    public ManagedConnectionMetaData getMetaData() throws ResourceException
    {
        return new ManagedConnectionMetaData()
        {
            public String getEISProductName() { return "SNMP agent"; }
            public String getEISProductVersion() { return String.valueOf(spec.getSnmpVersion()); }
            // Under the connector contract, zero means no known limit on connections.
            public int getMaxConnections() { return 0; }
            // Reports the read community as the user name.
            public String getUserName() { return spec.getCommunity(); }
        };
    }

    public void setLogWriter(PrintWriter out) { logWriter = out; }
    public PrintWriter getLogWriter() { return logWriter; }

    public String toString()
    {
        return "SnmpManagedConnection[" + spec.getConnectionID() + " " + session.getPeername() + ":"
            + session.getRemotePort() + " v" + spec.getSnmpVersion() + "]\n";
    }
}
