/*
 * Wraps an SnmpResponseRecord so a remote client can read it whole or pull the variables of one
 * table row from a given position onward.
 */
package com.adventnet.protocol.snmp.connector.remote.rmi;

import com.adventnet.protocol.connector.cci.ProtocolTableRecord;
import com.adventnet.protocol.snmp.connector.cci.SnmpResponseRecord;
import com.adventnet.protocol.snmp.connector.cci.SnmpTableRecord;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Vector;

public class SnmpRmiResponseRecordImpl extends UnicastRemoteObject implements SnmpRmiResponseRecord
{
	private SnmpResponseRecord responseRecord;
	
	public SnmpRmiResponseRecordImpl() throws RemoteException
	{
	}

	public SnmpRmiResponseRecordImpl(SnmpResponseRecord srr) throws RemoteException
	{
		this.responseRecord = srr;
		// fetch the tabular data; failures are only logged
		try
		{
			// Tabular data that is not an SnmpTableRecord raises ClassCastException, which is
			// caught here too, so construction still succeeds.
			SnmpTableRecord str = (SnmpTableRecord)srr.getTabularData();
		}
		catch (Exception exp)
		{
			exp.printStackTrace();
		}
	}

	public SnmpResponseRecord getResponseRecord() throws RemoteException
	{
		return responseRecord;
	}

	/**
	 * Moves the table cursor with absolute(index) and then next(); if a row is there, copies its
	 * variables from position index to the end, so index 2 with five variables yields elements 2,
	 * 3 and 4. Non-table data gives an empty vector, and on an exception it is printed and the
	 * vector is returned as built so far.
	 */
	public Vector getUpdatedResponseRecord(int index) throws RemoteException
	{
		Vector vec                = new Vector();
		try
		{
			ProtocolTableRecord ptr = responseRecord.getTabularData();
			if ( ptr instanceof SnmpTableRecord)
			{
				SnmpTableRecord str     = (SnmpTableRecord)ptr;
				str.absolute(index);
				if ( str.next() )
				{
					Vector v                    = str.getVariables();
					for (int i=index; i<v.size(); i++)
					{
						vec.addElement(v.elementAt(i));
					}
				}
			}
		}
		catch ( Exception exp)
		{
			exp.printStackTrace();
		}
		return vec;
	}

}
