/*
 * Local EJB home whose create() returns an IPLocalAPI session reference.
 */
package com.adventnet.protocol.ip.ejb;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface IPLocalHome extends EJBLocalHome
{
    public IPLocalAPI create() throws CreateException;
}
