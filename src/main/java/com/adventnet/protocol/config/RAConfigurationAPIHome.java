package com.adventnet.protocol.config;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/*
 * This following class is the ejb home interface for the 
 * RAConfigurationAPI and associated methods
 */

public interface RAConfigurationAPIHome extends EJBHome 
{
    /**
     * Returns a new RAConfigurationAPI reference; failure to create one surfaces as
     * CreateException.
     */
    RAConfigurationAPI create() throws RemoteException, CreateException;
}
