package com.adventnet.protocol.snmp.connector.cci;

import com.adventnet.protocol.connector.cci.TransportParams;

/**
 * The UDP/IP transport params of an SNMP connection: remote host and port of the agent, local host
 * and port, subnet mask, receive buffer size. Stored in the map by name (RemoteHost, RemotePort,
 * ...) so that "$name" placeholders in them can be filled.
 */
public class IPParameters extends TransportParams
{
    public IPParameters()
    {
        setTransportProtocol("UDP/IP");
    }

    public void setTransportProtocol(String protocol) { put("TransportProtocol", protocol); }
    public String getTransportProtocol() { return (String) get("TransportProtocol"); }
    public void setLocalHost(String host) { put("LocalHost", host); }
    public String getLocalHost() { return (String) get("LocalHost"); }
    public void setRemoteHost(String host) { put("RemoteHost", host); }
    public String getRemoteHost() { return (String) get("RemoteHost"); }
    public void setLocalPort(int port) { put("LocalPort", String.valueOf(port)); }
    public int getLocalPort() { return intValue("LocalPort"); }
    public void setRemotePort(int port) { put("RemotePort", String.valueOf(port)); }
    public int getRemotePort() { return intValue("RemotePort"); }
    public void setSubNetMask(String mask) { put("SubNetMask", mask); }
    public String getSubNetMask() { return (String) get("SubNetMask"); }
    public void setReceiveBufferSize(int size) { put("ReceiveBufferSize", String.valueOf(size)); }
    public int getReceiveBufferSize() { return intValue("ReceiveBufferSize"); }

    private int intValue(String key)
    {
        Object value = get(key);
        return value == null ? 0 : Integer.parseInt(value.toString());
    }
}
