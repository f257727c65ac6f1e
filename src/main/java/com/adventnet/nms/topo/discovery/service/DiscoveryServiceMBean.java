/*
 * Management interface for DiscoveryService: CIS-listening configuration, three operations that
 * each take a LinkDiscovery class name, and a manual discovery start.
 */
package com.adventnet.nms.topo.discovery.service;

import com.adventnet.nms.topo.TopoException;
import com.adventnet.service.ServiceMBean;

public interface DiscoveryServiceMBean extends ServiceMBean
{
	public void setListenCISNotification(String v);
	public void discoverLayer2Links(String className) throws TopoException;
	public void discoverLayer3Links(String className) throws TopoException;
	public void analyzeDiscoveredDevices(String className) throws TopoException;
	public void startDiscovery() throws TopoException;
}
