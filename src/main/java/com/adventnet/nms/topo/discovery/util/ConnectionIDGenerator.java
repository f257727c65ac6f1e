package com.adventnet.nms.topo.discovery.util;

import com.adventnet.protocol.connector.cci.CciConnectionSpec;
import com.adventnet.protocol.connector.cci.ProtocolConnectionSpec;

/**
 * Names a protocol connection to one host: protocol, host and, for a connection spec that has
 * one, the remote port ("SNMP:127.0.0.1:161").
 */
public class ConnectionIDGenerator
{
    public static String getConnectionID(ProtocolConnectionSpec spec, String remoteHost)
    {
        String id = spec.getProtocol() + ":" + remoteHost;
        if (spec instanceof CciConnectionSpec)
        {
            id = id + ":" + ((CciConnectionSpec) spec).getRemotePort();
        }
        return id;
    }
}
