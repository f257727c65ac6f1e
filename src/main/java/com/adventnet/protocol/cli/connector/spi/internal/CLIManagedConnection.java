/*
 * Owns one CLISession that the constructor builds and opens, hands out CLIConnection handles on
 * it, and reports closed or failed handles to the registered event listeners. The constructor
 * loads the options and transport classes by name, copies the transport parameters into the
 * options, applies the spec's session settings and opens the session. Any failure along the way
 * becomes a ResourceException. Handles and listeners live in two lists, each guarded by its own
 * lock. cleanup invalidates the handles but leaves the session open, while destroy also closes it.
 */
package com.adventnet.protocol.cli.connector.spi.internal;

import com.adventnet.cli.CLISession;
import com.adventnet.cli.transport.CLIProtocolOptions;
import com.adventnet.cli.transport.CLITransportProvider;
import com.adventnet.protocol.cli.connector.cci.internal.CLIConnection;
import com.adventnet.protocol.cli.connector.cci.model.CLIConnectionSpec;
import com.adventnet.protocol.cli.connector.cci.model.CLITransportParameters;
import com.adventnet.protocol.cli.connector.cci.model.CLITransportProtocol;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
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
 * One logged-in CLI session with a device. The spec's transport protocol names the CLI API's
 * transport provider and protocol options classes; every transport parameter becomes an option
 * (RemoteHost, RemotePort, LoginName, Password, prompts). A login that fails ends in a
 * ResourceException ("Login failed ...") and no connection is made. When the last handle closes,
 * the pool hears that the session is free.
 */
public class CLIManagedConnection implements ManagedConnection
{
    private final CLIConnectionSpec spec;
    private final CLISession session;
    /**
     * Event listeners registered by the container; the list is copied under its lock before each
     * event is fired.
     */
    private final List listeners = new ArrayList();
    /**
     * Handles given out by getConnection that have not yet been closed, failed or cleaned up.
     */
    private final List handles = new ArrayList();
    /**
     * Only stored and returned; nothing here writes to it.
     */
    private PrintWriter logWriter;

    public CLIManagedConnection(CLIConnectionRequestInfo cri) throws ResourceException
    {
        // A null request info is caught by the same check below, as is a spec without a transport
        // protocol or without parameters.
        spec = cri == null ? null : cri.getConnectionSpec();
        if (spec == null || spec.getTransportProtocol() == null || spec.getTransportParameters() == null)
        {
            throw new ResourceException("A CLIConnectionSpec with transport protocol and parameters is needed: " + spec);
        }
        CLITransportProtocol protocol = spec.getTransportProtocol();
        try
        {
            // Both classes need a public no-argument constructor; a missing class or constructor
            // surfaces as the ResourceException below.
            CLIProtocolOptions options = (CLIProtocolOptions) Class.forName(protocol.getProtocolOptionsClassName())
                .getDeclaredConstructor().newInstance();
            CLITransportParameters params = spec.getTransportParameters();
            // Every parameter, LoginTimeout included, is set on the options under its own name; a
            // value that is not a String fails the cast.
            for (Iterator it = params.keySet().iterator(); it.hasNext();)
            {
                String name = (String) it.next();
                options.setProperty(name, (String) params.get(name));
            }
            CLITransportProvider transport = (CLITransportProvider) Class.forName(protocol.getTransportProviderClassName())
                .getDeclaredConstructor().newInstance();
            session = new CLISession(options, transport);
            session.setIgnoreSpecialCharacters(spec.getIgnoreSplChar());
            session.setKeepAliveTimeout(spec.getKeepAliveTimeout());
            session.setInterruptCmd(spec.getInterruptCmd());
            String timeout = (String) params.get("LoginTimeout");
            // Without a LoginTimeout parameter 10000 is passed; a value that is not a number
            // throws NumberFormatException, which becomes a ResourceException.
            session.open(timeout == null ? 10000 : Integer.parseInt(timeout));
        }
        catch (Exception e)
        {
            // The cause is kept both as the linked exception and as the standard cause, so either
            // way of reading the chain shows the original error.
            ResourceException re = new ResourceException(e.getMessage());
            re.setLinkedException(e);
            re.initCause(e);
            throw re;
        }
    }

    public CLISession getCLISession()
    {
        return session;
    }

    public CLIConnectionSpec getConnectionSpec()
    {
        return spec;
    }

    public Object getConnection(Subject subject, ConnectionRequestInfo cri) throws ResourceException
    {
        // Each call makes a new handle on the same session; the subject and the request info are
        // not read.
        CLIConnection handle = new CLIConnection(this);
        synchronized (handles)
        {
            handles.add(handle);
        }
        return handle;
    }

    /** A handle was closed: when none is left, the listeners (the pool) hear that the session is free. */
    public void connectionClosed(CLIConnection handle)
    {
        fire(handle, ConnectionEvent.CONNECTION_CLOSED);
    }

    /** The session broke (the device went away): the listeners (the pool) drop it. */
    public void connectionError(CLIConnection handle, Exception e)
    {
        fire(handle, ConnectionEvent.CONNECTION_ERROR_OCCURRED);
    }

    /**
     * The handle is removed first, and then a close is reported only if no handle is left, while
     * an error is always reported. With two handles open, closing the first sends nothing and
     * closing the second sends connectionClosed; an error on either one sends
     * connectionErrorOccurred at once.
     */
    private void fire(CLIConnection handle, int type)
    {
        boolean last;
        synchronized (handles)
        {
            handles.remove(handle);
            last = handles.isEmpty();
        }
        if (!last && type == ConnectionEvent.CONNECTION_CLOSED)
        {
            return;
        }
        ConnectionEvent event = new ConnectionEvent(this, type);
        event.setConnectionHandle(handle);
        Object[] ls;
        synchronized (listeners)
        {
            // Listeners are copied under the lock and called outside it, so a listener may add or
            // remove listeners while it is being notified.
            ls = listeners.toArray();
        }
        for (int i = 0; i < ls.length; i++)
        {
            if (type == ConnectionEvent.CONNECTION_CLOSED)
            {
                ((ConnectionEventListener) ls[i]).connectionClosed(event);
            }
            else
            {
                ((ConnectionEventListener) ls[i]).connectionErrorOccurred(event);
            }
        }
    }

    public void destroy() throws ResourceException
    {
        // cleanup runs first, so the handles are invalidated while the session is still open.
        cleanup();
        session.close();
    }

    public void cleanup() throws ResourceException
    {
        synchronized (handles)
        {
            // No events are fired here, unlike when a handle's user closes it.
            for (int i = 0; i < handles.size(); i++)
            {
                ((CLIConnection) handles.get(i)).invalidate();
            }
            handles.clear();
        }
    }

    public void associateConnection(Object connection) throws ResourceException
    {
        // Each handle stays bound to the managed connection that created it.
        throw new NotSupportedException("CLI handles are not moved between connections");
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
        throw new NotSupportedException("CLI has no transactions");
    }

    public LocalTransaction getLocalTransaction() throws ResourceException
    {
        throw new NotSupportedException("CLI has no transactions");
    }

    public ManagedConnectionMetaData getMetaData() throws ResourceException
    {
        // Each method reads the spec when called, so the values follow the spec this connection
        // holds.
        return new ManagedConnectionMetaData()
        {
            public String getEISProductName() { return "CLI device"; }
            public String getEISProductVersion() { return spec.getTransportProtocolName(); }
            // The maximum comes from the CLI API's shared resource manager, not from this
            // connection.
            public int getMaxConnections() { return com.adventnet.cli.CLIResourceManager.getInstance().getMaxConnections(); }
            // The user name is the LoginName transport parameter, or null when none is set.
            public String getUserName() { return (String) spec.getTransportParameters().get("LoginName"); }
        };
    }

    public void setLogWriter(PrintWriter out) { logWriter = out; }
    public PrintWriter getLogWriter() { return logWriter; }

    public String toString()
    {
        return "CLIManagedConnection[" + spec.getConnectionID() + " " + session.getCLIProtocolOptions().getID() + "]\n";
    }
}
