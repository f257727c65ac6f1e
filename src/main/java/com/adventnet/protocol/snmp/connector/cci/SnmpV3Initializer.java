package com.adventnet.protocol.snmp.connector.cci;

import com.adventnet.snmp.snmp2.SnmpException;
import com.adventnet.snmp.snmp2.SnmpSession;

/**
 * Sets up an SNMP session for the security model of a v3 connection spec; the security model
 * params name the implementing class.
 */
public interface SnmpV3Initializer
{
    public void initialize(SnmpV3ConnectionSpec sv3, SnmpSession session) throws SnmpException;
}
