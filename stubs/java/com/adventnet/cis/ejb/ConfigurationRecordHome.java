/* Stand-in for the configuration-record session bean's home (JNDI "ConfigurationRecord"). */
package com.adventnet.cis.ejb;

import java.rmi.RemoteException;
import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface ConfigurationRecordHome extends EJBHome {
    ConfigurationRecord create() throws CreateException, RemoteException;
}
