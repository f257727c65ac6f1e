/*
 * Keeps a pool of managed connections for a protocol resource adapter and listens to their
 * connection events. getConnection reuses a matching pooled connection, or creates and registers a
 * new one, then marks it in use. Close events let a connection go idle, and error events have it
 * destroyed. getConnection, the listeners and printAllManagedConnections all lock mcPool while
 * touching the pool.
 */
package com.adventnet.protocol.connector.spi;

import java.util.Iterator;
import java.util.Set;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionEvent;
import javax.resource.spi.ConnectionEventListener;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;
import javax.security.auth.Subject;

import org.jboss.system.ServiceMBeanSupport;

/**
 * The <code>JCAMCPoolManager</code> is used to manage the connection
 * pool using <code> JCAMCPool </code> class. The <code> JCAMCPoolManager</code>
 * class uses <code>ServiceMBeanSupport</code> of JBoss. 
 * 
 *
 */

public class JCAMCPoolManager extends ServiceMBeanSupport implements JCAMCPoolManagerMBean, ConnectionEventListener
{
	JCAMCPool mcPool = null;	
	public JCAMCPoolManager()
	{
		mcPool = new JCAMCPool();
	}
	
	public void startService() throws Exception
	{
		
	}
	
	public void stopService() throws Exception 
	{
		super.stopService();
	}
	
	protected void destroyService() throws Exception
	{
		
	}
	
	/** 
	 * Set the idle timeout.
	 * Call <code>MCHolder.setIdleTimeout</code>.
	 */
	public void setIdleTimeoutInMinutes(int idleTimeout)
	{
		// The timeout is static in MCHolder, so it applies to every pooled connection that goes
		// idle after this call.
		MCHolder.setIdleTimeout(idleTimeout);
	}
	
	public JCAMCPoolManager getMCPoolManager()
	{
		// Exposes this instance as an attribute, so another service can fetch a direct reference
		// to it through the MBean server.
		return this;
	}	
	public String printAllManagedConnections()
	{
		String nl = "\n";
		StringBuffer sb = new StringBuffer();
		synchronized(mcPool)
		{
			Set mconns = mcPool.getSet();
			Iterator it = mconns.iterator();
			sb.append(nl);
			sb.append("List of ManagedConnections maintained by PoolManager. ").append("Total MC = ").append(mconns.size()).append(".").append(nl);
			int i=1;
			while(it.hasNext())
			{
				sb.append("    ").append(i++).append(". ").append(it.next().toString());
			}
		}
		return sb.toString();	
	}
	
	Object getConnection(ManagedConnectionFactory mcf, ConnectionRequestInfo cri, Subject subject) throws ResourceException
	{	
		ManagedConnection mc  = null;
		synchronized(mcPool)
		{
			Set mconns = mcPool.getSet();
			// Matching is skipped on an empty pool; either no attempt or a null match falls
			// through to creating a new connection.
			if(mconns.size() > 0)
			{
				mc = mcf.matchManagedConnections(mconns, subject, cri);
			}
			if(mc == null)
			{
				mc = mcf.createManagedConnection(subject, cri);
				// This listener is registered before the connection is pooled, so close and error
				// events from the new connection reach the pool state.
				registerConnectionEventListener(mc);
				mcPool.addToPool(mc);
			}
			mcPool.changeMCState(mc, MCHolder.GET_CONNECTION);
				
		}
		// The connection handle is obtained outside the lock, after the state change has marked
		// the connection in use.
		return mc.getConnection(subject, cri);
	}	
	
	private void registerConnectionEventListener(ManagedConnection mc)
	{
		mc.addConnectionEventListener(this);
	}
	
	public void connectionClosed(ConnectionEvent ce)
	{
		ManagedConnection mc = (ManagedConnection)ce.getSource();
		synchronized(mcPool)
		{
			mcPool.changeMCState(mc, MCHolder.ALL_CONNECTIONS_CLOSED);
		}
	}
	
	public void localTransactionStarted(ConnectionEvent ce)
	{
	}
	
	public void localTransactionCommitted(ConnectionEvent ce)
	{
	}
	
	public void localTransactionRolledback(ConnectionEvent ce)
	{
	}
	public void connectionErrorOccurred(ConnectionEvent ce)
	{
		ManagedConnection mc = (ManagedConnection)ce.getSource();
		// The listener is removed before the state change destroys the connection, so this pool
		// stops receiving events from it.
		mc.removeConnectionEventListener(this);
		synchronized(mcPool)
		{
			mcPool.changeMCState(mc, MCHolder.CONNECTION_ERROR);
		}
	}
	
	void closeAllConnections()
	{
		mcPool.closeAllConnections();
	}
}
