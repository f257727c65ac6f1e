/*
 * Local callback pair that receives interaction events and debug text.
 */
package com.adventnet.protocol.snmp.connector.remote.rmi;

import com.adventnet.protocol.connector.cci.InteractionEvent;

public interface SnmpRaRmiListener{
    public void callback(InteractionEvent ie);
    public void debugPrint(String str);
}
