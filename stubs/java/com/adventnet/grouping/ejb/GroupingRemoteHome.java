/* Stand-in for the grouping session bean's home. */
package com.adventnet.grouping.ejb;

import java.rmi.RemoteException;
import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface GroupingRemoteHome extends EJBHome {
    GroupingRemote create() throws CreateException, RemoteException;
}
