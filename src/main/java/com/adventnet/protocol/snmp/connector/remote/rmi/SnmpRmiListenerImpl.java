/*
 * Serializable SnmpRmiListener that forwards each event and debug string to a local
 * SnmpRaRmiListener, adapting the remote interface to the local one.
 */
package com.adventnet.protocol.snmp.connector.remote.rmi;

import com.adventnet.protocol.connector.cci.InteractionEvent;

import java.io.Serializable;
import java.rmi.RemoteException;

public class SnmpRmiListenerImpl implements  SnmpRmiListener,
                                             Serializable{

    /**
     * Transient, so a deserialized copy holds null and both methods then do nothing; only the
     * constructed instance forwards.
     */
    private transient SnmpRaRmiListener srl=null;

    public SnmpRmiListenerImpl(SnmpRaRmiListener srl){
        this.srl = srl;
    }
    public void callback(InteractionEvent ie) throws RemoteException{
        // Any exception from the delegate is caught and dropped, so neither method passes it on to
        // the caller.
        try{
            if(srl != null){
                srl.callback(ie);
            }
        }
        catch(Exception exp){

        }
    }

    public void debugPrint(String str) throws RemoteException{
        try{
            if(srl != null) {
                srl.debugPrint(str);
            }
        }
        catch(Exception exp){
        }

    }

}
