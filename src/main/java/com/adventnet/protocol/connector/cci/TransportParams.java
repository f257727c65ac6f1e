package com.adventnet.protocol.connector.cci;

import java.util.HashMap;

/**
 * The transport parameters of a connection spec (host, port, ...). Each field is stored in the map
 * under its name, so that placeholders in the values can be substituted like any map entry.
 */
public class TransportParams extends HashMap
{
    public void setTransportParamsID(String transportParamsID)
    {
        put("TransportParamsID", transportParamsID);
    }

    public String getTransportParamsID()
    {
        return (String) get("TransportParamsID");
    }
}
