/*
 * Exposes the propagation-mode setter for management, alongside the base service operations.
 */
package com.adventnet.nms.topo.spgn.service;

import com.adventnet.service.ServiceMBean;

public interface StatusPropagationServiceMBean extends ServiceMBean {
	/**
	 * The mode is read only when subscribing in startService, so changes apply at the next start.
	 */
	public void setPropagationMode(String mode);
}
