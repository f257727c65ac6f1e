/*
 * Remote view of an SNMP response: the whole SnmpResponseRecord can be fetched, or a Vector of
 * updated results requested with an int max argument.
 */
package com.adventnet.protocol.snmp.connector.remote.rmi;

import com.adventnet.protocol.snmp.connector.cci.SnmpResponseRecord;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Vector;

public interface SnmpRmiResponseRecord extends Remote{

    public SnmpResponseRecord getResponseRecord() throws RemoteException;

    public Vector getUpdatedResponseRecord(int max) throws RemoteException; 
    
    
    
}
