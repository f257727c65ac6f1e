/*
 * Creates the SNMP connection factory and the managed connections, and holds the MIB loader that
 * every connection consults through getMibOperations. The config setters run before use:
 * setMibDeployer creates the named deployer and hands it this factory's loader, and
 * setLoadingOption passes through to that same loader. createConnectionFactory attaches a newly
 * created protocol configuration factory when a class is configured. The pool then calls
 * createManagedConnection or matchManagedConnections with an SnmpConnectionRequestInfo to open or
 * reuse sessions.
 */
package com.adventnet.protocol.snmp.connector.spi;

import com.adventnet.protocol.config.ProtocolConfigurationFactory;
import com.adventnet.protocol.snmp.connector.cci.SnmpConnectionFactory;
import com.adventnet.protocol.snmp.connector.cci.SnmpConnectionSpec;
import com.adventnet.snmp.mibs.MibOperations;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.resource.ResourceException;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;
import javax.security.auth.Subject;

/**
 * The managed connection factory of the SNMP resource adapter. It owns the adapter's MIB loader
 * (with its MIB deployer, which loads the MIBs of deployed modules) and creates the connection
 * factory bound at java:/connector/SNMP with the configured protocol configuration factory.
 * Connections are matched by their connection spec, unless the spec asks for a dedicated one.
 *
 * Config properties: ProtocolConfigurationFactory (class name), MibDeployer (class name),
 * LoadingOption of the MIB loader.
 */
public class SnmpManagedConnectionFactory implements ManagedConnectionFactory
{
    private static final Logger out = Logger.getLogger("SNMPOUT");
    private transient PrintWriter logWriter;
    /**
     * Created together with the factory, so the deployer and the loading option always act on the
     * same loader instance.
     */
    private transient MIBLoader mibLoader = new MIBLoader();
    private transient MIBDeployer mibDeployer;
    private String protocolConfigurationFactory;

    public SnmpManagedConnectionFactory()
    {
    }

    public void setProtocolConfigurationFactory(String className)
    {
        protocolConfigurationFactory = className;
    }

    public String getProtocolConfigurationFactory()
    {
        return protocolConfigurationFactory;
    }

    /** Creates the deployer of that class and gives it this factory's MIB loader. */
    public void setMibDeployer(String className) throws Exception
    {
        // The class needs a public no-argument constructor. If the class is missing or
        // construction fails, the exception is thrown to the caller and any earlier deployer stays
        // in place.
        mibDeployer = (MIBDeployer) Class.forName(className).getDeclaredConstructor().newInstance();
        mibDeployer.setMibLoader(mibLoader);
    }

    public void setLoadingOption(String option)
    {
        mibLoader.setLoadingOption(option);
    }

    public MIBLoader getMibLoader()
    {
        return mibLoader;
    }

    public Object createConnectionFactory(ConnectionManager cm) throws ResourceException
    {
        SnmpConnectionFactory cf = new SnmpConnectionFactory(this, cm);
        // A new configuration factory instance is created for each connection factory. With no
        // class configured, the connection factory is returned without one.
        if (protocolConfigurationFactory != null)
        {
            try
            {
                cf.setProtocolConfigurationFactory((ProtocolConfigurationFactory)
                    Class.forName(protocolConfigurationFactory).getDeclaredConstructor().newInstance());
            }
            catch (Exception e)
            {
                // The failure is logged as a warning and also thrown, with the original exception
                // linked.
                out.log(Level.WARNING, "ProtocolConfigurationFactory " + protocolConfigurationFactory, e);
                ResourceException re = new ResourceException("Cannot create " + protocolConfigurationFactory + ": " + e);
                re.setLinkedException(e);
                throw re;
            }
        }
        return cf;
    }

    public Object createConnectionFactory() throws ResourceException
    {
        throw new javax.resource.NotSupportedException("The SNMP adapter runs under a connection manager");
    }

    public ManagedConnection createManagedConnection(Subject subject, ConnectionRequestInfo cri) throws ResourceException
    {
        // Only an SnmpConnectionRequestInfo carries a spec, so any other request info, or a null
        // one, is refused. A null spec inside it reaches SnmpManagedConnection, which rejects it.
        if (!(cri instanceof SnmpConnectionRequestInfo))
        {
            throw new ResourceException("An SnmpConnectionSpec is needed to connect");
        }
        return new SnmpManagedConnection(this, ((SnmpConnectionRequestInfo) cri).getConnectionSpec());
    }

    public ManagedConnection matchManagedConnections(Set connections, Subject subject, ConnectionRequestInfo cri)
        throws ResourceException
    {
        if (!(cri instanceof SnmpConnectionRequestInfo))
        {
            return null;
        }
        SnmpConnectionSpec spec = ((SnmpConnectionRequestInfo) cri).getConnectionSpec();
        // Returning null makes the pool create a new connection, which is how a dedicated spec
        // always gets its own session.
        if (spec == null || spec.isDedicatedConnection())
        {
            return null;
        }
        for (Iterator it = connections.iterator(); it.hasNext();)
        {
            Object mc = it.next();
            // The first connection whose spec equals the requested one is returned; for v3 specs,
            // equality includes the security params.
            if (mc instanceof SnmpManagedConnection && spec.equals(((SnmpManagedConnection) mc).getSpec()))
            {
                return (ManagedConnection) mc;
            }
        }
        return null;
    }

    public Vector getLoadedMibs()
    {
        Vector names = new Vector();
        // Copies the module names into a new Vector, so callers get a snapshot rather than the
        // live enumeration.
        for (java.util.Enumeration en = mibLoader.getMibOperations().getMibModuleNames(); en.hasMoreElements();)
        {
            names.addElement(en.nextElement());
        }
        return names;
    }

    public MibOperations getMibOperations()
    {
        return mibLoader.getMibOperations();
    }

    public Vector getLoadedMibFiles() throws Exception
    {
        return mibLoader.getLoadedMibFiles();
    }

    public void setLogWriter(PrintWriter out) { logWriter = out; }
    public PrintWriter getLogWriter() { return logWriter; }
}
