package com.adventnet.protocol.connector.cci;

import java.util.HashMap;

/**
 * Base of the protocol connection specs. Like CciInteractionSpec, each field is stored into the
 * hashmap with the field name as key, so two specs with the same fields are equal. The transport
 * parameters are held apart and copied by clone, so that a customized clone never changes the
 * stored spec.
 */
public class CciConnectionSpec extends HashMap implements ProtocolConnectionSpec
{
    private TransportParams transportParams = null;

    public void setConnectionID(String connectionID)
    {
        put("ConnectionID", connectionID);
    }

    public String getConnectionID()
    {
        return (String) get("ConnectionID");
    }

    public void setProtocol(String protocol)
    {
        put("Protocol", protocol);
    }

    public String getProtocol()
    {
        return (String) get("Protocol");
    }

    public void setTransportParamsID(String transportParamsID)
    {
        put("TransportParamsID", transportParamsID);
    }

    public String getTransportParamsID()
    {
        return (String) get("TransportParamsID");
    }

    public void setDedicatedConnection(boolean dedicated)
    {
        put("DedicatedConnection", Boolean.valueOf(dedicated));
    }

    public boolean isDedicatedConnection()
    {
        return Boolean.TRUE.equals(get("DedicatedConnection"));
    }

    public void setTransportParams(TransportParams transportParams)
    {
        this.transportParams = transportParams;
    }

    public TransportParams getTransportParams()
    {
        return transportParams;
    }

    /** The remote host of the transport parameters, or null. */
    public String getRemoteAddress()
    {
        return transportParams == null ? null : (String) transportParams.get("RemoteHost");
    }

    /** The remote port of the transport parameters, or 0. */
    public int getRemotePort()
    {
        Object port = transportParams == null ? null : transportParams.get("RemotePort");
        return port == null ? 0 : Integer.parseInt(port.toString());
    }

    public boolean equals(Object obj)
    {
        return super.equals(obj) && obj instanceof CciConnectionSpec
            && java.util.Objects.equals(transportParams, ((CciConnectionSpec) obj).transportParams);
    }

    public int hashCode()
    {
        return super.hashCode();
    }

    public Object clone()
    {
        CciConnectionSpec copy = (CciConnectionSpec) super.clone();
        if (transportParams != null)
        {
            copy.transportParams = (TransportParams) transportParams.clone();
        }
        return copy;
    }
}
