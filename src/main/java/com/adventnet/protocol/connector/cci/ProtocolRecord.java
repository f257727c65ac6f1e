package com.adventnet.protocol.connector.cci;

import javax.resource.cci.Record;

/**
 * An input record of a protocol resource adapter; the protocol names the adapter that stores and
 * executes it.
 */
public interface ProtocolRecord extends Record
{
    public String getProtocol();
}
