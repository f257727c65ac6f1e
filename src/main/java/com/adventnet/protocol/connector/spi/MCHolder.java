package com.adventnet.protocol.connector.spi;

import java.util.Date;
import java.util.TimerTask;

import javax.resource.spi.ManagedConnection;

/**
 * MCHolder class is a holder class to encapsulate the <code>ManagedConnection</code>
 * and <code>JCAMCPool</code> instances. 
 * 
 *
 */

class MCHolder extends TimerTask
{
	/**
	 * States and events reuse the values 1 to 4 but are separate sets. changeMCState takes events
	 * only.
	 */
	static final int INIT = 1;
	static final int ACTIVE = 2;
	static final int IDLE = 3;
	static final int CLOSED = 4;
	static final int GET_CONNECTION = 1;
	static final int ALL_CONNECTIONS_CLOSED = 2;
	static final int CONNECTION_ERROR = 3;
	static final int IDLE_TIMEOUT = 4;
	ManagedConnection mc = null;
	/**
	 * The timeout is in minutes and defaults to 1. It is static and shared by all holders.
	 */
	static int idleTimeout = 1;
	int state = INIT;
	JCAMCPool mcPool = null;
	/**
	 * Set the idle timeout for the connections. The connections
	 * idle for timeout specified in minutes by {@link #setIdleTimeout}
	 * will be closed.
	 * @param timeout Idle Timeout in minutes.
	 */	
	public static void setIdleTimeout(int timeout)
	{
		idleTimeout = timeout;
	}	
	
	MCHolder(ManagedConnection mc, JCAMCPool mcPool)
	{
		this.mc = mc;
		this.mcPool = mcPool;
	}
	
	/**
	 * Changes the current state of <code>ManagedConnection</code> according to
	 * the event-driven.
	 */ 
	synchronized void changeMCState(int event)
	{
		switch(event)
		{
			case GET_CONNECTION:
			getConnection();
			break;
			
			case ALL_CONNECTIONS_CLOSED:
			putIntoIdle();
			break;
			
			case CONNECTION_ERROR:
			closeMC();
			break;
			
			case IDLE_TIMEOUT:
			idleTimeOut();
			break;
		}
	}
	
	private void getConnection()
	{
		// Both IDLE and INIT become ACTIVE. A CLOSED holder stays closed.
		if(state == IDLE)
		{
			state = ACTIVE;
		}
                else if (state == INIT) {
                        state = ACTIVE;
                }
	}
	
	private void putIntoIdle()
	{
		if(state == ACTIVE)
		{
			state = IDLE;
			// For example, idleTimeout 5 schedules the timeout 300000 ms from now.
			Date scheduleTime = new Date(System.currentTimeMillis() + idleTimeout * 1000 * 60);
			mcPool.schedule(this, scheduleTime);
		}
	}
	
	private void idleTimeOut()
	{
		// The timer only closes a connection that is still idle. One reactivated in the meantime
		// stays open.
		if(state == IDLE && state != CLOSED)
		{
			closeMC();
		}
	}
	
	/**
	 * The <code>ManagedConnection</code> will be closed.
	 * Invokes <code> JCAMCPool.remove() </code>.
	 */
	private void closeMC()
	{
		// The state is set first, so later events see CLOSED even if destroy throws.
		state = CLOSED;
		try
		{
			mc.destroy();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		mcPool.remove(mc);
		mc = null;
		mcPool = null;		
	}
	
	/**
	 * Timer task will call into this method , when the 
	 * timer is time-out. 
	 * <code>changeMCState()</code> method will be invoked, to 
	 * change the state which will destroy the connection
	 */
	public void run()
	{
		// The pool is locked before the holder, the same order as JCAMCPoolManager, so the two
		// locks are never taken in opposite orders.
		synchronized(mcPool)
		{
			changeMCState(IDLE_TIMEOUT);
		}
	}
}
