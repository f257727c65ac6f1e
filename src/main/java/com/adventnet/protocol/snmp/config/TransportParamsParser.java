package com.adventnet.protocol.snmp.config;

import java.util.Collection;
import org.w3c.dom.Node;

/**
 * Reads the transport params of a TransportParamsList element; CSpecXMLParser loads the class
 * named by its TransportParamsParserClassName attribute (UDPParser by default).
 */
public interface TransportParamsParser
{
    public Collection getTransportParams(Node transportParamsList) throws Exception;
}
