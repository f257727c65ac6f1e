package com.adventnet.sd.pm.server.device;

import com.adventnet.sd.pm.server.DataHandler;

import java.util.Properties;

/**
 * A way of reaching a managed system: through its agent, or agentless. Made by
 * <code>DeviceCommunicationFactory</code> from the device's mode and type.
 */
public interface DeviceCommunication
{
    /**
     * Processes the data received from the device.
     */
    public void processData(byte[] data);

    /**
     * Sends a request of the given type (a <code>DeviceCommunicationConstant</code> code) to the
     * device; the reply goes to the data handler. Returns 0 when the request went out, -1 when it
     * failed.
     */
    public int sendRequest(int requestType, byte[] data, DataHandler dataHandler, int requestID) throws Exception;

    /**
     * Sets the properties of the device: mode, type, host, osName, port, credentials, protocol.
     */
    public void init(Properties prop);
}
