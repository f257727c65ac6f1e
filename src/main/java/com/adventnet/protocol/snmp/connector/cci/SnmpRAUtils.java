package com.adventnet.protocol.snmp.connector.cci;

import javax.resource.ResourceException;

/**
 * Helpers of the SNMP resource adapter.
 */
public class SnmpRAUtils
{
    public SnmpRAUtils()
    {
    }

    /** Throws a ResourceException with the message of e and e as the linked exception. */
    public void throwResourceException(Exception e) throws ResourceException
    {
        ResourceException re = new ResourceException(e.getMessage());
        re.setLinkedException(e);
        re.initCause(e);
        throw re;
    }
}
