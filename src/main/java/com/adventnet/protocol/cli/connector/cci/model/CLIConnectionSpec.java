package com.adventnet.protocol.cli.connector.cci.model;

import com.adventnet.protocol.connector.cci.CciConnectionSpec;

/**
 * The connection spec of the CLI resource adapter: the transport protocol (for example TELNET, with
 * its provider and options classes), the transport parameters (RemoteHost, RemotePort, LoginName,
 * Password, LoginPrompt, PasswordPrompt, Prompt), whether special characters are dropped from
 * responses, the interrupt command and the keep-alive timeout in seconds. The protocol is "CLI".
 */
public class CLIConnectionSpec extends CciConnectionSpec
{
    private CLITransportProtocol transportProtocol;

    public CLIConnectionSpec()
    {
        setProtocol("CLI");
        setDedicatedConnection(false);
        setIgnoreSplChar(Boolean.FALSE);
        setKeepAliveTimeout(Integer.valueOf(60));
    }

    public void setDedicatedConnection(Boolean dedicated)
    {
        setDedicatedConnection(dedicated != null && dedicated.booleanValue());
    }

    /** Same as isDedicatedConnection. */
    public boolean getDedicatedConnection()
    {
        return isDedicatedConnection();
    }

    public void setTransportProtocolName(String name) { put("TransportProtocolName", name); }
    public String getTransportProtocolName() { return (String) get("TransportProtocolName"); }

    public void setIgnoreSplChar(Boolean ignore) { put("IgnoreSplChar", Boolean.valueOf(ignore != null && ignore.booleanValue())); }
    public boolean getIgnoreSplChar() { return Boolean.TRUE.equals(get("IgnoreSplChar")); }

    public void setInterruptCmd(String cmd) { put("InterruptCmd", cmd); }
    public String getInterruptCmd() { return (String) get("InterruptCmd"); }

    public void setKeepAliveTimeout(Integer seconds) { put("KeepAliveTimeout", seconds == null ? Integer.valueOf(0) : seconds); }
    public int getKeepAliveTimeout() { return ((Integer) get("KeepAliveTimeout")).intValue(); }

    public void setTransportProtocol(CLITransportProtocol protocol)
    {
        transportProtocol = protocol;
        if (protocol != null)
        {
            setTransportProtocolName(protocol.getTransportProtocolName());
        }
    }

    public CLITransportProtocol getTransportProtocol() { return transportProtocol; }

    public void setTransportParameters(CLITransportParameters params) { setTransportParams(params); }
    public CLITransportParameters getTransportParameters() { return (CLITransportParameters) getTransportParams(); }

    public Object clone()
    {
        return super.clone();
    }
}
