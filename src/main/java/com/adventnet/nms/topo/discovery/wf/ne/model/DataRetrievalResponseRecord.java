package com.adventnet.nms.topo.discovery.wf.ne.model;

import com.adventnet.protocol.connector.cci.ProtocolResponseRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.resource.cci.Connection;
import javax.resource.cci.Interaction;

/**
 * <code>DataRetrievalResponseRecord</code> holds the answers of one data retrieval: the response
 * record of each record id, and the interactions and connections that gave them.
 */
public class DataRetrievalResponseRecord
{
    private HashMap responseMap = new HashMap();
    private List interactions = new ArrayList();
    private List connections = new ArrayList();

    public DataRetrievalResponseRecord()
    {
    }

    public void addResponse(String recordId, ProtocolResponseRecord response)
    {
        responseMap.put(recordId, response);
    }

    /** The responses by record id. */
    public HashMap getResponseMap()
    {
        return responseMap;
    }

    public void addInteraction(Interaction interaction)
    {
        interactions.add(interaction);
    }

    public List getInteractions()
    {
        return interactions;
    }

    public void addConnection(Connection connection)
    {
        connections.add(connection);
    }

    public List getConnections()
    {
        return connections;
    }
}
