package com.adventnet.nms.topo.discovery;

import com.adventnet.nms.topo.TopoException;

/**
 * <code>LinkDiscovery</code> finds the links between the discovered devices. The DiscoveryService
 * loads an implementation by its class name and creates it with its no-argument constructor.
 */
public interface LinkDiscovery
{
    public void discoverLayer2Links() throws TopoException;

    public void discoverLayer3Links() throws TopoException;

    public void analyzeDiscoveredDevices() throws TopoException;
}
