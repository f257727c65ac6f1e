package com.adventnet.protocol.config;

/**
 * Base of the protocol configuration factories (SNMP, CLI), which define the methods by segment
 * themselves.
 */
public class ProtocolConfigurationFactoryAdapter implements ProtocolConfigurationFactory
{
    public ProtocolConfigurationFactoryAdapter()
    {
    }
}
