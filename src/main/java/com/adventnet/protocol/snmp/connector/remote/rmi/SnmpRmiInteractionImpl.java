/*
 * Exports one SnmpInteraction to a remote client: execute runs the request locally and returns the
 * reply wrapped as a remote response record, and close shuts down the interaction and then its
 * connection.
 */
package com.adventnet.protocol.snmp.connector.remote.rmi;

import com.adventnet.protocol.snmp.connector.cci.SnmpInteraction;
import com.adventnet.protocol.snmp.connector.cci.SnmpInteractionSpec;
import com.adventnet.protocol.snmp.connector.cci.SnmpRecord;
import com.adventnet.protocol.snmp.connector.cci.SnmpResponseRecord;

import java.rmi.RemoteException;

import javax.resource.cci.Connection;

public class SnmpRmiInteractionImpl extends java.rmi.server.UnicastRemoteObject implements SnmpRmiInteraction
{
	private int clientID                                                              = 0;

	/**
	 * transient so it is left out of serialization; the two-argument constructor sets it and close
	 * clears it.
	 */
	private transient SnmpInteraction snmpInteraction                                 = null;

	public SnmpRmiInteractionImpl() throws RemoteException
	{
	}

	public SnmpRmiInteractionImpl(int clientID, SnmpInteraction in) throws RemoteException
	{
		this.clientID = clientID;
		snmpInteraction = in;
	}

	public SnmpInteraction getInteraction()
	{
		return snmpInteraction;
	}

	public SnmpRmiResponseRecord execute(SnmpInteractionSpec spec, SnmpRecord record) throws RemoteException
	{
		SnmpRmiResponseRecordImpl rr                                                    = null;
		try
		{
			// Any failure, including a reply that is not an SnmpResponseRecord, becomes a
			// RemoteException with only the message.
			SnmpResponseRecord srr                                                          = (SnmpResponseRecord)snmpInteraction.execute(spec,record);
			rr                                                                              = new SnmpRmiResponseRecordImpl(srr);
			return rr;
		}
		catch ( Throwable th )
		{
			throw new RemoteException(th.getMessage());
		}
	}

	public void close() throws RemoteException
	{
		try
		{
			// The connection is taken before the interaction closes and is closed after it; once
			// the field is null, a later execute or close fails with a RemoteException.
			Connection con                                                                  = snmpInteraction.getConnection();
			snmpInteraction.close();
			con.close();
			snmpInteraction                                                                 = null;
			con                                                                             = null;
		}
		catch ( Throwable th )
		{
			throw new RemoteException(th.getMessage());
		}
	}
}
