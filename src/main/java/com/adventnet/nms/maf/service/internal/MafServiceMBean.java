/*
 * Exposes MafService's testNetworkMS operation alongside the inherited service lifecycle methods.
 */
package com.adventnet.nms.maf.service.internal;

import com.adventnet.nms.maf.MafException;
import com.adventnet.service.ServiceMBean;

public interface MafServiceMBean extends ServiceMBean {

    public void testNetworkMS(long resourceId) throws MafException;
}
