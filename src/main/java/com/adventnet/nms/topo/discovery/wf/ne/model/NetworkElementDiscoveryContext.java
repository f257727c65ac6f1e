/*
 * Holds the per-element discovery state that the workflow tasks read and write through the shared
 * ObjectStore. The start task fills in the remote host, the NEContext row, the rediscovery flag
 * and the discovered DataObject before the workflow runs, and identification tasks then add to the
 * discovered-properties map. Every member is a plain getter/setter pair with no checks, so callers
 * share the very map and list objects the context holds. The success connection and interaction
 * are transient, so a serialized copy keeps the response record but loses the live session
 * handles.
 */
package com.adventnet.nms.topo.discovery.wf.ne.model;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.protocol.connector.cci.ProtocolResponseRecord;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import javax.resource.cci.Connection;
import javax.resource.cci.Interaction;

/**
 * <code>NetworkElementDiscoveryContext</code> carries the state of the discovery of one network
 * element through the tasks of its workflow, under the ObjectStore key
 * "NetworkElementDiscoveryContext": the address probed, the NEContext row of the element, the
 * protocol connections to try and the one that answered, and the DataObject discovered so far.
 */
public class NetworkElementDiscoveryContext implements Serializable
{
    /**
     * The probed address: logged by the identification task and printed by toString.
     */
    private String remoteHost = null;
    private Row neContext = null;
    private boolean rediscovery = false;
    private List connectionList = null;
    private List previousConnectionList = null;
    /**
     * Starts as an empty map, not null, but the setter accepts null.
     */
    private HashMap jcaProperties = new HashMap();
    private ProtocolResponseRecord successResponse = null;
    /**
     * Transient with the interaction below: both are null in a deserialized copy, so a task that
     * runs after serialization cannot reuse the session.
     */
    private transient Connection successConnection = null;
    private transient Interaction successInteraction = null;
    /**
     * Starts as an empty map, but the setter can replace it with null, which is why the
     * identification task checks for null and installs a fresh map.
     */
    private HashMap currentDiscoveredProperties = new HashMap();
    private String currentPersonality = null;
    private DataObject discoveredDO = null;

    public NetworkElementDiscoveryContext()
    {
    }

    public String getRemoteHost()
    {
        return remoteHost;
    }

    public void setRemoteHost(String remoteHost)
    {
        this.remoteHost = remoteHost;
    }

    /** The NEContext row of the element (NETWORKELEMENTID, IPADDRESS, NETWORKID, TYPENAME, TYPE). */
    public Row getNEContext()
    {
        return neContext;
    }

    public void setNEContext(Row neContext)
    {
        this.neContext = neContext;
    }

    /** True when the element is already in the model, so the result updates it. */
    public boolean isRediscovery()
    {
        return rediscovery;
    }

    public void setRediscovery(boolean rediscovery)
    {
        this.rediscovery = rediscovery;
    }

    public List getConnectionList()
    {
        return connectionList;
    }

    public void setConnectionList(List connectionList)
    {
        this.connectionList = connectionList;
    }

    public List getPreviousConnectionList()
    {
        return previousConnectionList;
    }

    public void setPreviousConnectionList(List previousConnectionList)
    {
        this.previousConnectionList = previousConnectionList;
    }

    public HashMap getJCAProperties()
    {
        return jcaProperties;
    }

    public void setJCAProperties(HashMap jcaProperties)
    {
        this.jcaProperties = jcaProperties;
    }

    /**
     * Returns Object although the field is a ProtocolResponseRecord, so callers must cast.
     */
    public Object getSuccessResponse()
    {
        return successResponse;
    }

    public void setSuccessResponse(ProtocolResponseRecord successResponse)
    {
        this.successResponse = successResponse;
    }

    public Connection getSuccessConnection()
    {
        return successConnection;
    }

    public void setSuccessConnection(Connection successConnection)
    {
        this.successConnection = successConnection;
    }

    public Interaction getSuccessInteraction()
    {
        return successInteraction;
    }

    public void setSuccessInteraction(Interaction successInteraction)
    {
        this.successInteraction = successInteraction;
    }

    public HashMap getCurrentDiscoveredProperties()
    {
        // Returns the live map, not a copy: entries put by one task are seen by every later task
        // sharing this context.
        return currentDiscoveredProperties;
    }

    public void setCurrentDiscoveredProperties(HashMap currentDiscoveredProperties)
    {
        this.currentDiscoveredProperties = currentDiscoveredProperties;
    }

    public String getCurrentPersonality()
    {
        return currentPersonality;
    }

    public void setCurrentPersonality(String currentPersonality)
    {
        this.currentPersonality = currentPersonality;
    }

    public DataObject getDiscoveredDO()
    {
        return discoveredDO;
    }

    public void setDiscoveredDO(DataObject discoveredDO)
    {
        this.discoveredDO = discoveredDO;
    }

    public String toString()
    {
        // Prints only the host, the NEContext row and the rediscovery flag; connections and
        // discovered properties are left out.
        return "NetworkElementDiscoveryContext[" + remoteHost + ", " + neContext + ", rediscovery=" + rediscovery + "]";
    }
}
