package com.adventnet.protocol.cli.connector.cci.model;

import java.io.Serializable;

/**
 * A CLI transport protocol by name, with the CLI API classes that carry it: the transport provider
 * and the protocol options.
 */
public class CLITransportProtocol implements Serializable
{
    private String transportProtocolName;
    private String transportProviderClassName;
    private String protocolOptionsClassName;

    public void setTransportProtocolName(String name) { transportProtocolName = name; }
    public String getTransportProtocolName() { return transportProtocolName; }
    public void setTransportProviderClassName(String name) { transportProviderClassName = name; }
    public String getTransportProviderClassName() { return transportProviderClassName; }
    public void setProtocolOptionsClassName(String name) { protocolOptionsClassName = name; }
    public String getProtocolOptionsClassName() { return protocolOptionsClassName; }
}
