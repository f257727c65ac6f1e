package com.adventnet.protocol.connector.cci;

import javax.resource.cci.InteractionSpec;

/**
 * An interaction specification of a protocol resource adapter. The protocol names the adapter that
 * executes it.
 */
public interface ProtocolInteractionSpec extends InteractionSpec
{
    public String getInteractionID();

    public String getProtocol();
}
