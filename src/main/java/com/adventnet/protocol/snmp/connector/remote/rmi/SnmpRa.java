/*
 * Remote interface a client reaches over RMI: it gets an int client id, opens SnmpRmiInteraction
 * objects for a connection spec, reads loaded MIBs and MIB elements as Vectors, registers an
 * SnmpRmiListener for callbacks and closes by id, with every call able to throw RemoteException.
 */
package com.adventnet.protocol.snmp.connector.remote.rmi;

import com.adventnet.protocol.snmp.connector.cci.SnmpConnectionSpec;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Vector;

public interface SnmpRa extends Remote{

    public int getClientID() throws RemoteException;

    public SnmpRmiInteraction createInteraction(SnmpConnectionSpec connection_spec,int cid)
                                                throws RemoteException;

    public Vector getLoadedMibs() throws RemoteException;
    public Vector getMibElements(String mibname) throws RemoteException;

    public void registerForNotifications(SnmpRmiListener snmplis,int cid) 
                                                throws RemoteException;
    public void close(int cid) throws RemoteException;

}
