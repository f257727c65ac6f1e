/*
 * Adapts an SnmpRmiListener to the InteractionListener interface: each callback event goes to the
 * wrapped listener, a null listener drops it, and exceptions are printed instead of propagated.
 */
package com.adventnet.protocol.snmp.connector.remote.rmi;

import com.adventnet.protocol.connector.cci.InteractionEvent;
import com.adventnet.protocol.connector.cci.InteractionListener;

public class InteractionListenerImpl implements InteractionListener
{
	SnmpRmiListener srl                          =  null;

	public InteractionListenerImpl(SnmpRmiListener srl)
	{
		this.srl = srl;
	}

	public void callback(InteractionEvent ie)
	{
		if ( srl != null)
		{
			try
			{
				srl.callback(ie);
			}
			catch (Exception exp)
			{
				exp.printStackTrace();
			}
		}
	}
}
