package com.adventnet.protocol.connector.cci;

import java.io.Serializable;
import javax.resource.cci.ConnectionSpec;

/**
 * A connection specification of a protocol resource adapter. The protocol names the adapter: its
 * connection factory is bound at "java:/connector/" + protocol.
 */
public interface ProtocolConnectionSpec extends ConnectionSpec, Serializable
{
    public String getProtocol();
}
