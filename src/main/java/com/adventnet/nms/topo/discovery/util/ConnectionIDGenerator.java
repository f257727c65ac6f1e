package com.adventnet.nms.topo.discovery.util;

import com.adventnet.protocol.connector.cci.CciConnectionSpec;
import com.adventnet.protocol.connector.cci.ProtocolConnectionSpec;

/**
 * Names a protocol connection to one host: the configured (template) connection id, the protocol
 * and the host, joined by "_" ("$SNMP_SNMP_127.0.0.1"), the form DiscoverComponent rebuilds from a
 * configured connection and cuts at the last "_" to compare connections.
 */
public class ConnectionIDGenerator
{
    public static String getConnectionID(ProtocolConnectionSpec spec, String remoteHost)
    {
        return ((CciConnectionSpec) spec).getConnectionID() + "_" + spec.getProtocol() + "_" + remoteHost;
    }
}
