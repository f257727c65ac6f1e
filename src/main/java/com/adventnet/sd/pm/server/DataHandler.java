package com.adventnet.sd.pm.server;

/**
 * Processes the data a device sends back: an agent's reply over TLS or the agentless collector's
 * output.
 */
public interface DataHandler
{
    public void processData(byte[] data);
}
