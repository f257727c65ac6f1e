package com.adventnet.protocol.cli.connector.cci.model;

import com.adventnet.protocol.connector.cci.TransportParams;

/**
 * The transport parameters of a CLI connection, name to value (RemoteHost, RemotePort, LoginName,
 * Password, LoginPrompt, PasswordPrompt, Prompt, ...); each is stored as a row of
 * CLITransportParameters. The id and the protocol name are kept apart from them.
 */
public class CLITransportParameters extends TransportParams
{
    private String transportParamsID;
    private String transportProtocol;

    public void setTransportParamsID(String id) { transportParamsID = id; }
    public String getTransportParamsID() { return transportParamsID; }
    public void setTransportProtocol(String protocol) { transportProtocol = protocol; }
    public String getTransportProtocol() { return transportProtocol; }
}
