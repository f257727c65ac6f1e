package com.adventnet.sd.pm.server.device.remote.windows;

import com.adventnet.sd.pm.server.DataHandler;
import com.adventnet.sd.pm.server.device.DeviceCommunication;

import java.util.Properties;

/**
 * Agentless communication with a desktop system. Reaching such a system without its agent needs
 * the system's own remote management service, which this server does not speak: every request
 * fails, and the task reports the failure.
 */
public class WindowsDeviceCommunicator implements DeviceCommunication
{
    private Properties prop = null;

    public void processData(byte[] data)
    {
    }

    public int sendRequest(int requestType, byte[] data, DataHandler dataHandler, int requestID) throws Exception
    {
        if(prop == null)
        {
            throw new Exception("The communicator is not initialised.");
        }
        throw new Exception("The system " + prop.getProperty("host") + " cannot be reached without an agent.");
    }

    public void init(Properties prop)
    {
        this.prop = prop;
    }
}
