/*
 * Publishes an SnmpRaImpl as an RMI remote object through JNDI. setURL must run before create,
 * which exports the object and binds it under that name. stop unbinds the name, and start and
 * destroy do nothing.
 */
package com.adventnet.protocol.snmp.connector.remote.rmi;

import java.rmi.server.UnicastRemoteObject;

import javax.naming.InitialContext;

import org.jboss.system.ServiceMBeanSupport;

public class SnmpRaRmi extends ServiceMBeanSupport implements SnmpRaRmiMBean
{
	private String rmiURL = null;

	public void setURL(String url)
	{
		this.rmiURL = url;
	}

	public String getName()
	{
		return "SnmpRaRmi";
	}

	public int getState()
	{
		// The reported state is fixed, whatever create or stop has done.
		return 3;
	}

	public String getStateString()
	{
		return "STARTED";
	}

	public void create() throws java.lang.Exception
	{
		InitialContext ctx = new InitialContext();
		SnmpRaImpl rmi_impl = new SnmpRaImpl();
		UnicastRemoteObject.exportObject(rmi_impl);
		// rebind replaces any object already bound under this name instead of failing.
		ctx.rebind(rmiURL,rmi_impl);
	}

	public void start() throws java.lang.Exception
	{
	}

	public void stop()
	{
		try
                {
                        InitialContext ctx = new InitialContext();
                        ctx.unbind(rmiURL);
                }
		catch(Throwable th)
		{
			th.printStackTrace();
		}
	}

	public void destroy()
	{
	}
}
