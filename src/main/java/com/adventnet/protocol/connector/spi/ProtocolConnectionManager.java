package com.adventnet.protocol.connector.spi;

import javax.management.ObjectName;
import javax.naming.InitialContext;
import javax.naming.Name;
import javax.resource.ResourceException;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnectionFactory;

import org.jboss.naming.NonSerializableFactory;
import org.jboss.system.ServiceMBeanSupport;

/**
 * The <code>ProtocolConnectionManager</code> is used as a Connection Manager
 * in the JCA Resource Adapter.
 * 
 *
 */
public class ProtocolConnectionManager extends ServiceMBeanSupport implements ProtocolConnectionManagerMBean, ConnectionManager
{
        private ManagedConnectionFactory mcf = null;
	private ObjectName managedConnectionFactoryName = null;
	private JCAMCPoolManager mcPoolMgr = null;
	private ObjectName mcPoolMgrName = null;

	/**
         * Sets the <code>ObjectName</code> of <code>MCPoolManager</code>
	 * 
	 * @param poolMgrName ObjectName of MCPoolManager
	 */
	public void setMCPoolManager(ObjectName poolMgrName)
	{
		mcPoolMgrName = poolMgrName;
	}
	String jndiName = null;
	/**
	 * Returns the JNDI name of this Resource 
	 * Adapter. 
	 */
	public String getJndiName() 
	{
		return jndiName;
	}
	/**
	 * Sets the JNDI name of this Resource Adapter.
	 */ 
	public void setJndiName(String jndiName) 
	{
		this.jndiName = jndiName;
	}
	/**
	 * Binds the connection factory for the Resource Adapter 
	 * into the given jndi name.
	 */ 
    	public void startService() throws Exception
   	{
		super.startService();
		// The factory is read from the MBean set through setManagedConnectionFactoryName, which
		// must be set before start.
		mcf  = (ManagedConnectionFactory ) getServer().getAttribute(managedConnectionFactoryName, "McfInstance");	
		// Bind JNDI factory	
		String bindName = "java:/" + jndiName;
		// This manager is passed in so connection requests from the factory come back to
		// allocateConnection.
		Object cf = mcf.createConnectionFactory(this);
		Name name = new InitialContext().getNameParser("").parse(bindName);
		// rebind replaces any existing binding. NonSerializableFactory allows binding an object
		// that is not serializable.
		NonSerializableFactory.rebind(name, cf, true);
		System.out.println("Bound connection factory for protocol resource adapter for ProtocolConnectionManager '" + serviceName
                   + " to JNDI name '" + bindName + "'");

		// setMCPoolManager must be called before start. Until this line runs, allocateConnection
		// has no pool manager.
		mcPoolMgr = (JCAMCPoolManager)getServer().getAttribute(mcPoolMgrName,"MCPoolManager");
		
	}

	/**
	 * When the Resource Adapter instance is stopped, closes all the connections.
	 */ 
    	public void stopService() throws Exception
	{
		shutdown();
		mcf  = null;
		// Closes every connection held by the pool manager's pool.
		mcPoolMgr.closeAllConnections();
		super.stopService();
    	}

    	protected void destroyService() throws Exception
	{

	}
	
	/**
	 * Allocates a connection from the pool of the MCPoolManager.
	 */
	public Object allocateConnection (ManagedConnectionFactory mcf, ConnectionRequestInfo cri) throws ResourceException 
	{
		// The subject is always null here, so matching and creation rely on cri alone.
		Object connection = mcPoolMgr.getConnection(mcf, cri,null);	
		return connection;
	}	
	/**
	 * set the <code>ObjectName</code> of the <code>ManagedConnectionFactory</code>.
	 */
	public void setManagedConnectionFactoryName(ObjectName name) 
	{
		managedConnectionFactoryName = name;
	}	
	/**
	 * Currently , no action is defined, when a connection manager instance is stopped. 
	 */ 
	private void shutdown()
	{

	}

}
