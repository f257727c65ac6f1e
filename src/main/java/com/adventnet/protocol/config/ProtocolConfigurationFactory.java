package com.adventnet.protocol.config;

/**
 * The configuration factory of a protocol resource adapter: it stores and reads the adapter's
 * connection specs, interaction specs and records. NmsProtocolConfigurationFactory gives the
 * methods by segment; a connection factory hands its configuration factory out as this type.
 */
public interface ProtocolConfigurationFactory
{
}
