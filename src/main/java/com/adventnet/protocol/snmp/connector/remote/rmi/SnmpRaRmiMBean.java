/*
 * Exposes the JNDI binding name setter as a managed attribute.
 */
package com.adventnet.protocol.snmp.connector.remote.rmi;

import org.jboss.system.ServiceMBean;

public interface SnmpRaRmiMBean extends ServiceMBean
{
	public void setURL(String url);
}
