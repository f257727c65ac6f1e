/*
 * Remote handle that runs an SNMP request described by an interaction spec and input record,
 * returning the reply as a remote SnmpRmiResponseRecord; close ends it.
 */
package com.adventnet.protocol.snmp.connector.remote.rmi;

import com.adventnet.protocol.snmp.connector.cci.SnmpInteractionSpec;
import com.adventnet.protocol.snmp.connector.cci.SnmpRecord;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface SnmpRmiInteraction extends Remote{

    public SnmpRmiResponseRecord execute(SnmpInteractionSpec interaction_spec,
                                        SnmpRecord input) throws RemoteException;

    public void close() throws RemoteException;
}
