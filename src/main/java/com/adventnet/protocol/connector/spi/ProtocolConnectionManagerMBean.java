package com.adventnet.protocol.connector.spi;

import javax.management.ObjectName;

import org.jboss.system.ServiceMBean;

/**
 * <code>ProtocolConnectionManagerMBean</code> represents
 * the MBean for <code>ProtocolConnectionManager</code>
 * service
 * 
 *
 */
public interface ProtocolConnectionManagerMBean extends ServiceMBean
{
	/**
	 * Set the <code>ObjectName</code> of MCPoolManager MBean
	 *
	 * @param poolMgrName ObjectName of the MCPoolManager
	 */
	public void setMCPoolManager(ObjectName poolMgrName);
	/**
	 * Sets the <code>ObjectName</code> of ManagedConnectionFactory Service
	 */
	public void setManagedConnectionFactoryName(ObjectName name);
	/**
	 * Sets the JNDI name of the Connection Manager service
	 */
	public void setJndiName(String name);
	/**
	 * Gets JNDI name of this Connection Manager service
	 */
	public String getJndiName();
}
