package com.adventnet.protocol.connector.cci;

import com.adventnet.protocol.config.ProtocolConfigurationFactory;
import com.adventnet.protocol.config.RAXMLConfigurationParser;
import javax.resource.ResourceException;
import javax.resource.cci.ConnectionFactory;

/**
 * The connection factory of a protocol resource adapter, bound at "java:/connector/" + protocol.
 * Besides connections it gives the adapter's configuration factory (which stores and reads its
 * specs and records), its record factory and its connection spec factory.
 */
public interface ProtocolConnectionFactory extends ConnectionFactory
{
    public ProtocolConfigurationFactory getProtocolConfigurationFactory() throws ResourceException;

    public void setProtocolConfigurationFactory(ProtocolConfigurationFactory protoConfigFactory);

    public ProtocolRecordFactory getProtocolRecordFactory() throws ResourceException;

    public ProtocolConnectionSpecFactory getProtocolConnectionSpecFactory() throws ResourceException;

    public RAXMLConfigurationParser getRAXMLConfigurationParser() throws ResourceException;
}
