/*
 * Remote form of SnmpRaRmiListener's two callbacks, each declaring RemoteException so it can be
 * invoked across RMI.
 */
package com.adventnet.protocol.snmp.connector.remote.rmi;

import com.adventnet.protocol.connector.cci.InteractionEvent;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface SnmpRmiListener extends Remote{
    public void callback(InteractionEvent ie) throws RemoteException;
    public void debugPrint(String str)throws RemoteException;
}
