package com.adventnet.sd.pm.server.device;

import com.adventnet.sd.pm.server.device.remote.RemoteCommunicator;
import com.adventnet.sd.pm.server.device.remote.windows.WindowsDeviceCommunicator;
import com.adventnet.sd.pm.server.device.tcp.AgentCommunicator;
import com.adventnet.sd.pm.server.device.tcp.WindowsAgentCommunicator;
import com.adventnet.sd.pm.server.util.PMUtil;

import java.util.Properties;

/**
 * This is the factory class for the <code> DeviceCommunication </code> object. On querying the <code> getDeviceCommunication </code>,
 * depending on the mode of communication and the platform, this returns different instances of the <code> DeviceCommunication </code> object.
 *
 *
 */


public class DeviceCommunicationFactory {

    private DeviceCommunicationFactory(){}

    /**
     * The method returns an instance of the <code> DeviceCommunication </code> for a particular communication mode.
     * @param prop the properties object
     * @return DeviceCommunication the DeviceCommunication object for a particular communication mode
     */
    public static DeviceCommunication getDeviceCommunication(Properties prop) {
        DeviceCommunication dc = null;
        String mode = prop.getProperty("mode");
        String type = prop.getProperty("type");
        if ( mode == null || type == null ) {
            return null;
        }
        if ( DeviceCommunicationConstant.AGENT_MODE.equals(mode)) {
            if ( type.equals(DeviceCommunicationConstant.LINUX_PLATFORM) ) {
                dc = new AgentCommunicator();
            } else if ( type.equals(DeviceCommunicationConstant.WINDOWS_PLATFORM) ) {
                dc = new WindowsAgentCommunicator();
            } else {
                return null;
            }
            // Agent mode looks up the port for the "host" property and stores it as "port" in
            // prop. This changes the caller's Properties object. The agent communicators parse
            // "port" in sendRequest.
            Integer port = PMUtil.getDeviceListeningPort(prop.getProperty("host"));
            if ( port == null ) {
                return null;
            }
            prop.setProperty("port",port.toString());
        } else if ( DeviceCommunicationConstant.AGENTLESS_MODE.equals(mode) ) {
            if ( type.equals(DeviceCommunicationConstant.LINUX_PLATFORM) ) {
                dc = new RemoteCommunicator();
            } else if ( type.equals(DeviceCommunicationConstant.WINDOWS_PLATFORM) ) {
                dc = new WindowsDeviceCommunicator();
            } else {
                return null;
            }
        } else {
            return null;
        }

        // dc is always non-null here because every other branch has returned. init receives the
        // same prop, including any added "port".
        dc.init(prop);
        return dc;
    }
}
