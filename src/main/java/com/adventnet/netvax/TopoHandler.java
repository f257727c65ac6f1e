package com.adventnet.netvax;

import com.adventnet.netvax.client.util.NVCPersistenceUtil;

/**
 * Asks the topology side about the discoveries the scans start.
 */
public class TopoHandler
{
    /**
     * A scan discovers its hosts first, under the scan's id. The discovery is completed when none
     * of its discovery jobs is still in progress.
     */
    public static boolean isDiscoveryCompleted(Long discoveryID) throws Exception
    {
        return NVCPersistenceUtil.isDiscoveryCompleted(String.valueOf(discoveryID));
    }
}
