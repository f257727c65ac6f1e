package com.adventnet.protocol.connector.spi;

import org.jboss.system.ServiceMBean;

/**
 * Management interface of the pool manager of the protocol resource adapters.
 */
public interface JCAMCPoolManagerMBean extends ServiceMBean
{
    /** The pool manager itself, which the connection managers read as attribute MCPoolManager. */
    public JCAMCPoolManager getMCPoolManager();

    /** Minutes an idle connection is kept before it is destroyed. */
    public void setIdleTimeoutInMinutes(int idleTimeout);

    public String printAllManagedConnections();
}
