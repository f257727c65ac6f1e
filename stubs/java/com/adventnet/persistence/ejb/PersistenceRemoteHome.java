/* Stand-in for the home of the persistence framework's Persistence session bean. */
package com.adventnet.persistence.ejb;

import java.rmi.RemoteException;
import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface PersistenceRemoteHome extends EJBHome {
    PersistenceRemote create() throws CreateException, RemoteException;
}
